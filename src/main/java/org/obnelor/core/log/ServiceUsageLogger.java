/*
 * Contract for recording a service call or error, each returning a Future of that service's
 * counters row.
 */
package org.obnelor.core.log;

import java.util.concurrent.Future;

import org.obnelor.core.usage.ServiceUsageCounters;

public interface ServiceUsageLogger {

	Future<ServiceUsageCounters> log(String serviceName, long duration, String sessionId, Object inputFields,
			Object result, String source);

	Future<ServiceUsageCounters> error(Exception e, String serviceName, String sessionId);

	void warning(String message);
}
