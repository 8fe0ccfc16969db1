/*
 * Spring Boot command-line application that, for every argument, logs an API usage and a service
 * usage under that name. It blocks on each returned future, so both rows and their daily counters
 * are written before any report is read. It then prints the first page of the entity report and of
 * the service report as comma-separated rows. With no arguments nothing is logged, and the reports
 * show only rows already stored.
 */
package org.obnelor.example;

import java.util.Collections;

import org.obnelor.core.log.ApiUsageLogger;
import org.obnelor.core.log.ServiceUsageLogger;
import org.obnelor.core.usage.report.UsageReport;
import org.obnelor.datasource.logging.services.ApiUsageService;
import org.obnelor.datasource.logging.services.ServiceUsageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.domain.Page;

/**
 * Logs one API usage and one service usage for each name given, then prints both reports.
 */
@SpringBootApplication
public class UsageExample implements CommandLineRunner {

	@Autowired
	private ApiUsageLogger apiUsageLogger;
	@Autowired
	private ServiceUsageLogger serviceUsageLogger;
	@Autowired
	private ApiUsageService apiUsageService;
	@Autowired
	private ServiceUsageService serviceUsageService;

	public static void main(String[] args) {
		// Closing the context shuts the loggers' executor threads down; its exit code ends the JVM.
		System.exit(SpringApplication.exit(SpringApplication.run(UsageExample.class, args)));
	}

	@Override
	public void run(String... names) throws Exception {
		for (String name : names) {
			// Passes a null action class, the name as both entity object and entity name, no keys,
			// 120 as duration and "host" as source; get() rethrows a logging failure as
			// ExecutionException, which run passes on.
			apiUsageLogger.log("example", null, name, name, Collections.emptyList(), 120L, "host").get();
			serviceUsageLogger.log(name, 80, "example", name, name, "cache").get();
		}
		// Page index 0 is the first page of each report.
		print("Entity report", apiUsageService.getEntityReport(0));
		print("Service report", serviceUsageService.getServiceReport(0));
	}

	private static void print(String title, Page<UsageReport> report) {
		// An empty page prints only this header line.
		System.out.println(title + ": name, date, total, host, cache, error, average duration");
		for (UsageReport row : report) {
			System.out.println("  " + row.getName() + ", " + row.getDate() + ", " + row.getTotalCount() + ", "
					+ row.getHostCount() + ", " + row.getCacheCount() + ", " + row.getErrorCount() + ", "
					+ row.getDuration());
		}
	}
}
