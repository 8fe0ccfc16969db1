/*
 * Daily service counters, stored as the service_usage_counters entity without extra columns.
 */
package org.obnelor.core.usage;

import javax.persistence.Entity;

@Entity(name = "service_usage_counters")
public class ServiceUsageCounters extends UsageCounters {
}
