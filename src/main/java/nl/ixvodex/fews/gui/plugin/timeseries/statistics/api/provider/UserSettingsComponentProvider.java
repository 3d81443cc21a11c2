/*
 * Supplies a Swing component for user settings, built from the given time series arrays.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

import javax.swing.JComponent;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface UserSettingsComponentProvider {
	JComponent provideUserSettingsComponent(TimeSeriesArrays timeSeriesArrays);
}
