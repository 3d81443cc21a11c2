/*
 * Checks a TimeSeriesArrays input and tells the caller, as a boolean, whether it passes
 * validation.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface InputValidationProvider {

    public boolean validateInputTimeSeries( TimeSeriesArrays TimeSeriesArrays );
}
