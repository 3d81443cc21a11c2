/*
 * Adds an update call to the settings component provider, taking new time series arrays and
 * returning a boolean.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface UserSettingsComponentUpdateProvider extends UserSettingsComponentProvider {
	boolean updateUserSettingsComponent(TimeSeriesArrays timeSeriesArrays);
}
