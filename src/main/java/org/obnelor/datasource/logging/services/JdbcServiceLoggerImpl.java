package org.obnelor.datasource.logging.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.obnelor.core.exceptions.NotImplementedException;
import org.obnelor.core.log.ApiLogger;
import org.obnelor.core.log.ServiceUsageLogger;
import org.obnelor.core.usage.ServiceUsage;
import org.obnelor.core.usage.ServiceUsageCounters;
import org.obnelor.datasource.logging.properties.OLUsageProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes service usage rows and daily counters on the executor, off the caller's thread. Each call
 * returns a Future of the updated counters.
 */
public class JdbcServiceLoggerImpl implements ServiceUsageLogger {

	private static final Logger log = LoggerFactory.getLogger(JdbcServiceLoggerImpl.class);
	private final ServiceUsageService serviceUsageService;
	private final OLUsageProperties olUsageProperties;
	private final ExecutorService executorService;
	private boolean ownsExecutorService;
	private final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Creates instance of {@code JdbcServiceLoggerImpl} with default executor service
	 * implemented from {@link Executors#newSingleThreadExecutor()}.
	 *
	 * @param serviceUsageService the service usage service
	 * @param olUsageProperties the OpenLegacy usage properties
	 */
	public JdbcServiceLoggerImpl(ServiceUsageService serviceUsageService, OLUsageProperties olUsageProperties) {
		// A single worker thread runs submitted tasks one at a time, in the order they were
		// submitted.
		this(serviceUsageService, olUsageProperties, Executors.newSingleThreadExecutor());
		this.ownsExecutorService = true;
	}

	/**
	 * Creates instance of {@code JdbcServiceLoggerImpl} with custom executor service.
	 *
	 * @param serviceUsageService the service usage service
	 * @param olUsageProperties the OpenLegacy usage properties
	 * @param executorService the executor service
	 */
	public JdbcServiceLoggerImpl(ServiceUsageService serviceUsageService,
								 OLUsageProperties olUsageProperties,
								 ExecutorService executorService) {

		this.serviceUsageService = serviceUsageService;
		this.olUsageProperties = olUsageProperties;
		// A null executor fails here, at construction, rather than on the first log or error call.
		this.executorService = Objects.requireNonNull(executorService,
				"ExecutorService cannot be null. Provide an ExecutorService or consider using the 2 parameters constructor available.");
	}

	@Override
	public Future<ServiceUsageCounters> log(String serviceName,
											long duration,
											String sessionId,
											Object inputFields,
											Object result,
											String source) {


		// Runs later on the executor, so the row's date is when the task runs. The input fields
		// and result objects are serialized at that time, not at call time.
		return executorService.submit(() -> {
			ServiceUsage serviceUsage = new ServiceUsage();
			serviceUsage.setDate(new Date());
			serviceUsage.setDuration(duration);
			serviceUsage.setLevel(olUsageProperties.getServiceUsageLevel().toString());
			serviceUsage.setName(serviceName);
			serviceUsage.setSessionId(sessionId);
			serviceUsage.setSource(source);

			// Both fields share one try block. If the input fields fail to serialize, the result
			// is not attempted, and the row is still saved with the message logged.
			if (olUsageProperties.getServiceUsageLevel() == ApiLogger.Level.TRACE) {
				try {
					serviceUsage.setInputFields(objectMapper.writeValueAsString(inputFields));
					serviceUsage.setResult(objectMapper.writeValueAsString(result));
				} catch (JsonProcessingException e) {
					log.error(e.getMessage());
				}
			}

			// save ServiceUsage line to database
			serviceUsageService.save(serviceUsage);
			log.debug(serviceUsage.toString());

			// Only the exact values "host" and "cache" raise those counters. Any other source,
			// including null, still adds 1 to the total.
			int host = source != null && source.equals("host") ? 1 : 0;
			int cache = source != null && source.equals("cache") ? 1 : 0;

			// save aggregates
			ServiceUsageCounters serviceUsageCounters = serviceUsageService.insertOrUpdateCounters(serviceName,
					duration,
					host,
					cache,
					0);
			log.debug(serviceUsageCounters.toString());
			return serviceUsageCounters;
		});
	}

	@Override
	public Future<ServiceUsageCounters> error(Exception e,
											  String serviceName,
											  String sessionId) {


		return executorService.submit(() -> {

			// save error to serviceUsage
			ServiceUsage serviceUsage = new ServiceUsage();
			serviceUsage.setDate(new Date());
			serviceUsage.setDuration(0);
			serviceUsage.setLevel(ApiLogger.Level.ERROR.toString());
			serviceUsage.setName(serviceName);
			serviceUsage.setSessionId(sessionId);
			serviceUsage.setSource("error");
			serviceUsageService.save(serviceUsage);
			log.debug(serviceUsage.toString());

			// Save update for ServiceUsageCounters
			ServiceUsageCounters serviceUsageCounters = serviceUsageService.insertOrUpdateCounters(serviceName,
					0,
					0,
					0,
					1);
			log.debug(serviceUsageCounters.toString());

			// The exception message is written only to this log, after the counters are saved; the
			// stored row does not hold it.
			String message = "service: " + serviceName + "; duration: 0; sessionId: " + sessionId + "; source: error; result: " + e.getMessage();
			log.error(message);
			return serviceUsageCounters;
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
