/*
 * Lists the post-processing choices for time series, with NONE meaning none is applied.
 */
package nl.ixvodex.fews.system.data.config.region;

public enum TimeSeriesPostProcessingType {
    NONE,
    LONGITUDINAL_PROFILE,
    AREA_MASS_BALANCE,
    GRID_CELLS_AVERAGE,
    GRID_CELLS_AREA_TIMES_AVERAGE,
    GRID_CELLS_SUMMATION 
}
