/*
 * Supplies the observed and simulated time series filters for auto-calibration; either may be
 * null.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

public interface AutoCalibrationTimeSeriesProvider {

    @Nullable
    TimeSeriesFilter provideAutoCalibrationObservedTimeSeries();

    @Nullable
    TimeSeriesFilter provideAutoCalibrationSimulationTimeSeries();

}
