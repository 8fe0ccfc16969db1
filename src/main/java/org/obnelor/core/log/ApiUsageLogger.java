/*
 * Contract for recording an entity's API usage or error, each returning a Future of that entity's
 * counters row, plus helpers that implementations can share for trimming names, joining keys and
 * writing JSON.
 */
package org.obnelor.core.log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.obnelor.core.SessionAction;
import org.obnelor.core.usage.ApiUsageCounters;

public interface ApiUsageLogger {

	Future<ApiUsageCounters> log(String orchestratedKey, Class<? extends SessionAction<?>> actionClass, Object entity,
			String entityName, List<Object> keys, Long duration, String source);

	Future<ApiUsageCounters> error(Exception e, String orchestratedKey, Class<? extends SessionAction<?>> actionClass,
			Object entity);

	void warning(String message);

	/**
	 * The part after the last '.', so a qualified name and a simple class name count as one.
	 */
	default String formatName(String name) {
		// "shop.Order" gives "Order"; with no dot, lastIndexOf returns -1, so the whole name is
		// kept.
		return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
	}

	default String getKeys(List<Object> keys) {
		// A null list gives empty text; elements go through String.valueOf, so ["o1", 2] becomes
		// "o1,2".
		return keys == null ? "" : keys.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	default String serializeOutputEntity(Object entity, ObjectMapper objectMapper) throws JsonProcessingException {
		// Jackson's failure is passed to the caller as JsonProcessingException.
		return objectMapper.writeValueAsString(entity);
	}
}
