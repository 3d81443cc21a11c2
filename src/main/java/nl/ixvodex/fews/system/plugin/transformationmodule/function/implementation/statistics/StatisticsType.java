package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

/**
 * Only EXCEEDENCE, NONEXCEEDENCE and QUARTILE get their own branch in the single-time statistics
 * function.
 */
public enum StatisticsType {
    COUNT,
    MAX,
    MEAN, //equal to average
    MEDIAN,
    MIN,
    STANDARDDEVIATION,
    SUM,
    EXCEEDENCE,
    NONEXCEEDENCE,
    QUARTILE,
    SKEWNESS,
    KURTOSIS,
    VARIANCE,
    RSQUARED
    //exceedence, quartile and nonexceedence have an extra input parameter (percentage or quartile number)
}
