/*
 * Builds a Swing component for user input from the given TimeSeriesArrays and returns it as a
 * JComponent.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

import javax.swing.JComponent;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface UserInputComponentProvider {

    public JComponent provideUserInputComponent(TimeSeriesArrays TimeSeriesArrays );
}
