/*
 * Lists statistic kinds; StatisticsSingleTimeFunction gets its kind from the configured function
 * object's name.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

public enum StatisticsType {
    COUNT, COUNT_FLAGS, KURTOSIS, MAX, MEAN, MEDIAN, MIN, PERCENTILE_EXCEEDENCE, PERCENTILE_NON_EXCEEDENCE, QUARTILE, RMSQ, RSQUARED, SKEWNESS, STANDARD_DEVIATION, SUM, VARIANCE,GEOMETRICMEAN
}
