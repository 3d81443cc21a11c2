/*
 * Callbacks TrendDisplay implements: show data for a chosen parameter-location-module selection,
 * or recalculate from series already read.
 */
package nl.ixvodex.fews.gui.plugin.trend;

import java.util.ArrayList;

import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;

public interface TrendEnvironment {

    public void displayParametersLocationsData(ArrayList<ParameterLocationModule> selectedParLocsMods);

    public void recalculate();
}
