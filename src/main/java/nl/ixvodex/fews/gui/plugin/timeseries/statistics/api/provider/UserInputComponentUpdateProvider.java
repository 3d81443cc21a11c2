/*
 * Adds a method that updates the already-provided input component for new TimeSeriesArrays and
 * reports the outcome as a boolean.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface UserInputComponentUpdateProvider extends UserInputComponentProvider {

    public boolean updateUserInputComponent(TimeSeriesArrays TimeSeriesArrays );
}
