/*
 * Contract for an interpolator that works on a time series array and reports success as a boolean.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public interface SerialInterpolator {
    boolean interpolate(TimeSeriesArray timeSeriesArray);
}
