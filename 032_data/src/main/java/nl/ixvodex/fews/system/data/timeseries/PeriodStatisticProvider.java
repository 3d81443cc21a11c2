/*
 * Functional interface for computing PeriodStatistics of a series under given missing-value and
 * flag-mask options.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.util.timeseries.PeriodStatistics;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

@FunctionalInterface
interface PeriodStatisticProvider {
	PeriodStatistics getPeriodStatistics(TimeSeriesArray<?> series, float missingValue, boolean ignoreMissingValues, byte missingValuesDuringFlagMask);
}
