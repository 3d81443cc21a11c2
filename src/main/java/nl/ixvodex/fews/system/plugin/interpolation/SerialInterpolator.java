/*
 * Package-private contract for interpolating one time series in place, with a boolean result.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

interface SerialInterpolator {

    boolean interpolate(TimeSeriesArray timeSeriesArray);

}
