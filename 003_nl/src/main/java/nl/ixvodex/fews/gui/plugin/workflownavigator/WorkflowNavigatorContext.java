/*
 * Callbacks through which the workflow navigator asks its host to close it, open configuration
 * files, display time series, rating curves or gridded series, show node messages or search
 * results, open preferences and hide the info area.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.HashMap;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

public interface WorkflowNavigatorContext {
	void closeWorkflowNavigator();

	/**
	 * Each config file is paired with the viewer type it should open in.
	 */
	void openConfigFiles(HashMap<ConfigFile, CustomViewerType> configFiles);

	void openConfigFilesWithCustomViewer(HashMap<ConfigFile, CustomViewerType> configFiles);

	void showTimeSeries(TimeSeriesSets timeSeriesSets);

	void showFilteredTimeSeries(TimeSeriesSets timeSeriesSets, NavigatorTimeSeriesSelection selection);

	void addTimeSeriesToTimeSeriesDialog(TimeSeriesSets timeSeriesSets, NavigatorTimeSeriesSelection selection);

	void showRatingCurves(Locations locations);

	void showGriddedSeries(TimeSeriesSets timeSeriesSets);

	void showObjectMessages(WorkflowNavigatorTreeNode objectNode);

	void displaySearchResult(WorkflowNavigatorSearchResult searchResult);

	void showPreferences();

	void hideInfo();

}
