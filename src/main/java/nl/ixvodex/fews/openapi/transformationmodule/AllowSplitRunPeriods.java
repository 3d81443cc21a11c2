package nl.ixvodex.fews.openapi.transformationmodule;

/**
 * When this is specified and a MISSING_VALUE is encountered in the first expected period, everything before the last missing value is skipped.
 * Typically is to be used with a single calculate method on scalar input and output series.
 */
public interface AllowSplitRunPeriods {

}
