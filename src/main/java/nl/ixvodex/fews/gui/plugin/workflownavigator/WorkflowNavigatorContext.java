/*
 * Declares the callbacks the workflow navigator uses to reach its host: closing itself, opening
 * config files paired with a CustomViewerType, showing time series sets, rating curves for
 * locations, messages for a tree node, and search results.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.HashMap;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

public interface WorkflowNavigatorContext {

    public void closeWorkflowNavigator();

    public void openConfigFiles(HashMap<ConfigFile, CustomViewerType> configFiles);

    public void openConfigFilesWithCustomViewer(HashMap<ConfigFile, CustomViewerType> selectedConfigFiles);

    public void showTimeSeries(TimeSeriesSets timeSeriesSets);

    public void showFilteredTimeSeries(TimeSeriesSets timeSeriesSets);

    public void showRatingCurves(Locations areas);

    public void showObjectMessages(WorkflowNavigatorTreeNode treeNode);

    void displaySearchResult(WorkflowNavigatorSearchResult searchResult);
}
