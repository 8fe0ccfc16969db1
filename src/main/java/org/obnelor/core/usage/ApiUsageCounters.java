/*
 * Daily API counters, stored as the api_usage_counters entity without extra columns.
 */
package org.obnelor.core.usage;

import javax.persistence.Entity;

@Entity(name = "api_usage_counters")
public class ApiUsageCounters extends UsageCounters {
}
