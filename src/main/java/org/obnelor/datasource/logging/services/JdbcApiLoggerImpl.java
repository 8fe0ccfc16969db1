package org.obnelor.datasource.logging.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.obnelor.core.SessionAction;
import org.obnelor.core.exceptions.NotImplementedException;
import org.obnelor.core.log.ApiLogger;
import org.obnelor.core.log.ApiUsageLogger;
import org.obnelor.core.usage.ApiUsage;
import org.obnelor.core.usage.ApiUsageCounters;
import org.obnelor.datasource.logging.properties.OLUsageProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes API usage rows and daily counters on the executor, off the caller's thread. Each call
 * returns a Future of the updated counters, and a failure inside the task shows up only through
 * that Future's get().
 */
public class JdbcApiLoggerImpl implements ApiUsageLogger {

	private static final Logger log = LoggerFactory.getLogger(JdbcApiLoggerImpl.class);
	private final ApiUsageService apiUsageService;
	private final OLUsageProperties olUsageProperties;
	private final ExecutorService executorService;
	private boolean ownsExecutorService;

	private final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Creates instance of {@code JdbcApiLoggerImpl} with default executor service
	 * implemented from {@link Executors#newSingleThreadExecutor()}.
	 *
	 * @param apiUsageService the API usage service
	 * @param olUsageProperties the OpenLegacy usage properties
	 */
	public JdbcApiLoggerImpl(ApiUsageService apiUsageService, OLUsageProperties olUsageProperties) {
		// A single worker thread runs submitted tasks one at a time, in the order they were
		// submitted.
		this(apiUsageService, olUsageProperties, Executors.newSingleThreadExecutor());
		this.ownsExecutorService = true;
	}

	/**
	 * Creates instance of {@code JdbcApiLoggerImpl} with custom executor service.
	 *
	 * @param apiUsageService the API usage service
	 * @param olUsageProperties the OpenLegacy usage properties
	 * @param executorService the executor service
	 */
	public JdbcApiLoggerImpl(ApiUsageService apiUsageService, OLUsageProperties olUsageProperties, ExecutorService executorService) {
		this.apiUsageService = apiUsageService;
		this.olUsageProperties = olUsageProperties;
		// A null executor fails here, at construction, rather than on the first log or error call.
		this.executorService = Objects.requireNonNull(executorService,
				"ExecutorService cannot be null. Provide an ExecutorService or consider using the 2 parameters constructor available.");
	}

	@Override
	public Future<ApiUsageCounters> log(String orchestratedKey,
										Class<? extends SessionAction<?>> actionClass,
										Object entity,
										String entityName,
										List<Object> keys,
										Long duration,
										String source) {


		// Everything below runs later on the executor. The row's date is when the task runs, and
		// entity and keys are read at that time rather than at call time.
		return executorService.submit(() -> {

			String formattedEntityName = formatName(entityName);
			// A missing action class is stored as the literal text "null".
			String actionName = actionClass == null ? "null" : actionClass.getSimpleName();

			ApiUsage apiUsage = new ApiUsage();
			apiUsage.setAction(actionName);
			apiUsage.setDate(new Date());
			apiUsage.setDuration(duration);
			apiUsage.setName(formattedEntityName);
			apiUsage.setLevel(olUsageProperties.getApiUsageLevel().toString());
			apiUsage.setSource(source);

			// Keys and the serialized result are stored only at TRACE level. If serialization
			// fails, the error is logged and the row is still saved without a result.
			if (olUsageProperties.getApiUsageLevel() == ApiLogger.Level.TRACE) {
				apiUsage.setKeys(getKeys(keys));

				try {
					apiUsage.setResult(serializeOutputEntity(entity, objectMapper));
				} catch (JsonProcessingException e) {
					log.error(e.getMessage(), e);
				}
			}
			// save ApiUsage line to database
			apiUsageService.save(apiUsage);
			log.debug(apiUsage.toString());

			// Only the exact values "host" and "cache" raise those counters. Any other source,
			// including null, adds 0 to both but still adds 1 to the total.
			int host = source != null && source.equals("host") ? 1 : 0;
			int cache = source != null && source.equals("cache") ? 1 : 0;
			// save aggregates
			ApiUsageCounters apiUsageCounters = apiUsageService.insertOrUpdateCounters(formattedEntityName,
					duration,
					host,
					cache,
					0);
			log.debug(apiUsageCounters.toString());
			return apiUsageCounters;
		});
	}

	@Override
	public Future<ApiUsageCounters> error(Exception e,
										  String orchestratedKey,
										  Class<? extends SessionAction<?>> actionClass,
										  Object entity) {


		return executorService.submit(() -> {
			// The error row is named after the entity's runtime class, and a null entity is stored
			// as "null".
			String entityName = entity != null ? formatName(entity.getClass().getSimpleName()) : "null";
			String actionName = actionClass == null ? "null" : actionClass.getSimpleName();

			// save error to ApiUsage
			ApiUsage apiUsage = new ApiUsage();
			apiUsage.setName(entityName);
			apiUsage.setAction(actionName);
			apiUsage.setSource("error");
			// Error rows carry source "error" and a zero duration. The counter update below adds 0
			// to duration and 1 to both the error and total counts.
			apiUsage.setDuration(0);
			apiUsage.setLevel(ApiLogger.Level.ERROR.toString());
			apiUsageService.save(apiUsage);
			log.debug(apiUsage.toString());

			// save update for ApiUsageCounters
			ApiUsageCounters apiUsageCounters = apiUsageService.insertOrUpdateCounters(entityName, 0, 0, 0, 1);
			log.debug(apiUsageCounters.toString());

			return apiUsageCounters;
		});
	}

	@Override
	public void warning(String message) {
		throw new NotImplementedException();
	}

	/**
	 * Shuts down the executor that the two-argument constructor created; a custom executor is left
	 * to its owner. As a bean's public shutdown method, Spring calls it when the context closes.
	 */
	public void shutdown() {
		if (ownsExecutorService) {
			executorService.shutdown();
		}
	}
}
