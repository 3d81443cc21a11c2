/*
 * Swing explorer frame code that sends menu actions to a forecast run or a system time, clears the
 * local data store, and saves and restores filter, location and parameter selections. The forecast
 * listeners share one sequence: find a task run, return quietly if there is none or the user may
 * not view its workflow, add the run, move the system time to the run's time0, flag the time
 * series infos as stale unless a database snapshot is used, then call updateUI. The stale flags
 * are AtomicBooleans and the infos field is volatile, so threads see each other's writes.
 * Tool-window methods cast displays to MyDoggyDisplays.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.MyDoggyDisplays;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.FilterUtils;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewUtils;
import nl.ixvodex.fews.util.ShapeResourceLayerDisplayUtils;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.LayerPanel;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.geomap.ShapeResourceLayer;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.branofen.xing.mydoggy.ToolWindow;
import org.branofen.xing.mydoggy.plaf.ui.content.MyDoggyTopToolBar;

@SuppressWarnings({"OverlyCoupledClass"})
public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
    private static final Logger log = LogManager.getLogger();

    private boolean userDashboardAllowed;
    private FewsExplorerEnvironment environment;
    private RegionConfig activeRegionConfig = null;
    private boolean databaseTimeSeriesSnapshotUsed = false; // in this case updating series infos is not necessary when change system time

    // The four explorer models start as NONE objects, not null, so getExplorerTreesMemorySize and
    // the selection code can call them before they are initialised.
    private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
    private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
    private ExplorerLocations locations = ExplorerLocations.NONE;
    private ExplorerFilters filters = ExplorerFilters.NONE;

    // Volatile so a reader on another thread sees a newly assigned infos object; the NONE object
    // stands in until infos are assigned.
    private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
    // Starts true, so the infos count as stale until something clears the flag; the listeners
    // below set it again after moving the system time.
    private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);

    // Set by reloadFilters after the explorer models are rebuilt, marking the temporary-filter
    // infos as stale.
    private final AtomicBoolean temporaryFilterTimeSeriesInfosDirty = new AtomicBoolean(false);

    // Null until assigned; the hide and show methods below cast it to MyDoggyDisplays and would
    // fail on null or on another Displays type.
    private Displays displays = null;

    private JPanel dataViewerPanel;
    private LayerPanel layerPanel = null;
    private MapBeanToolBar mapToolBar;
    BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
    private JCheckBoxTree filterTree = null;
    private JCheckBoxTree locationTree = null;
    private JCheckBoxTree parameterTree = null;
    // Its checked state decides whether applySavedSelection hides the locations that are not
    // selected.
    private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem = null;

    private ExplorerPluginLauncher explorerPluginLauncher;
    private FewsMenuBar menuBar;
    private volatile boolean loadingTimeSeriesInfos = false;

    // One label generator keyed on the predefined NAME attribute, handed out by
    // getQualifierLabelGenerator.
    private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

    // Looks up the latest current task run against the module run descriptors; a null result means
    // no current forecast.
    public void openMostRecentCurrentForecastMenuItemListener(ActionEvent event) {
        ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
        TaskRunDescriptor taskRun = environment.getDataStore().getRuns().getTaskRunDescriptors().getLatestCurrent(moduleRunDescriptors);
        if (taskRun == null)
            return; // no current forecast found
        if (!userHasViewWorkflowPermission(taskRun.getTaskDescriptor().getWorkflowId()))
            return; // permission denied to show current forecast

        addTaskRuns(TaskRunDescriptorSelection.asSelection(taskRun));
        environment.setSystemTime(taskRun.getTime0());
        // The snapshot's infos do not depend on the system time, so they stay valid after
        // setSystemTime.
        if (!databaseTimeSeriesSnapshotUsed)
            timeSeriesInfosDirty.set(true);
        updateUI();
    }

    // Same sequence as the current-forecast listener, but takes the latest run that did not fully
    // fail, without the module run descriptors.
    public void openMostRecentForecastMenuItemListener(ActionEvent event) {
        TaskRunDescriptor taskRun = environment.getDataStore().getRuns().getTaskRunDescriptors().getLatestNotFullyFailed();
        if (taskRun == null)
            return; // no relevant forecast found
        if (!userHasViewWorkflowPermission(taskRun.getTaskDescriptor().getWorkflowId()))
            return; // permission denied to show current forecast

        addTaskRuns(TaskRunDescriptorSelection.asSelection(taskRun));
        environment.setSystemTime(taskRun.getTime0());
        if (!databaseTimeSeriesSnapshotUsed)
            timeSeriesInfosDirty.set(true);
        updateUI();
    }

	// Same sequence again, restricted to the latest run that is still running and did not fully
	// fail.
	public void openMostRecentRunningForecastMenuItemListener(ActionEvent event) {
		TaskRunDescriptor taskRun = environment.getDataStore().getRuns().getTaskRunDescriptors().getLatestNotFullyFailedRunning();
		if (taskRun == null)
			return; // no relevant forecast found
		if (!userHasViewWorkflowPermission(taskRun.getTaskDescriptor().getWorkflowId()))
			return; // permission denied to show current forecast

		addTaskRuns(TaskRunDescriptorSelection.asSelection(taskRun));
		environment.setSystemTime(taskRun.getTime0());
		if (!databaseTimeSeriesSnapshotUsed)
			timeSeriesInfosDirty.set(true);
		updateUI();
	}

    // Asks a new TimeSeriesView, with thresholds and the environment's display-unit setting, for
    // the last forecast covering the selected time series sets; any exception is only logged.
    public void openLastForecastForSelectionMenuItemListener(ActionEvent event) {
        try {
            TimeSeriesSets timeSeriesSets = getActiveTimeSeriesSets(false);
            TimeSeriesView view = environment.createTimeSeriesView();
            view.setThresholdsVisible(true);
            view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
            TaskRunDescriptor taskRun = view.getLastForecast(timeSeriesSets);
            // This lookup reports "nothing found" with the NONE object, unlike the data store
            // lookups above, which return null.
            if (taskRun == TaskRunDescriptor.NONE)
                return; // no relevant forecast found
            if (!userHasViewWorkflowPermission(taskRun.getTaskDescriptor().getWorkflowId()))
                return; // permission denied to show current forecast

            addTaskRuns(TaskRunDescriptorSelection.asSelection(taskRun));
            environment.setSystemTime(taskRun.getTime0());
            if (!databaseTimeSeriesSnapshotUsed)
                timeSeriesInfosDirty.set(true);
            updateUI();
        } catch (Exception e) {
            log.error(e);
        }
    }

    // Moves the system time to the latest time that has data for the selected sets, without adding
    // any task run.
    public void setSystemTimeToLastAvailableForSelectionMenuItemListener(ActionEvent event) {
        try {
            TimeSeriesSets activeTimeSeriesSets = getActiveTimeSeriesSets(false);
            TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
            timeSeriesView.setThresholdsVisible(true);
            timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
            long time = TimeSeriesViewUtils.getLastTime(timeSeriesView, activeTimeSeriesSets);
            // getLastTime returns Long.MIN_VALUE when no selected series has data, so the system
            // time stays as it is.
            if (time == Long.MIN_VALUE)
                return; // nothing available for selection
            environment.setSystemTime(time);
            if (!databaseTimeSeriesSnapshotUsed)
                timeSeriesInfosDirty.set(true);
            updateUI();
        } catch (Exception e) {
            log.error(e);
        }
    }

    public void exportTimeSeriesMenuItemListener(ActionEvent event) {
        environment.exportTimeSeriesMenuItemListener(event);
    }

    // The assert checks, only when assertions are enabled, that the local store is embedded before
    // offering to delete it.
    public void deleteLocalDataStoreMenuItemListener(ActionEvent event) {
        assert environment.getDataSource().getLocal().isEmbedded();

        // Only YES_OPTION continues; choosing No or closing the dialog leaves the store untouched.
        if (!(JOptionPane.showConfirmDialog(this, Messages.get("FewsExplorer.DeleteDatastore"), "FEWS",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION))
            return;

        environment.clearLocalDataStore();
    }

    // Selects exactly one location by its id and then runs the menu bar's double-click tasks; an
    // unknown id is logged as a configuration problem and ignored.
    @SuppressWarnings("WeakerAccess")
    public void showExplorerLocationDisplay(String arg) {
        Location location = activeRegionConfig.getLocations().get(arg);
        if (location == null) {
            log.warn("Explorer location is incorrect, check your configuration: " + arg);
            return;
        }
        // Deselect first so the location becomes the only selection; the tree refresh and the
        // change callback come after the model is updated.
        locations.deselectAll();
        locations.select(location, false);
        locationTree.updateSelection();
        afterOnlyLocationSelectionChanged();
        menuBar.runDoubleClickTasks();
    }

    // Rebuilds the location, parameter, qualifier and filter models, marks the temporary-filter
    // infos as stale, then reloads the filter tree and the UI.
    public void reloadFilters() {
        initExplorerLocations();
        initExplorerParameters();
        initExplorerQualifiers();
        initExplorerFilters();

        temporaryFilterTimeSeriesInfosDirty.set(true);
        loadFilterTree();
        updateUI();
    }

    public TimeSeriesInfos getTimeSeriesInfos() {
        return timeSeriesInfos;
    }

    public LabelGenerator getQualifierLabelGenerator() {
        return qualifierLabelGenerator;
    }

    void hideToolWindows() {
        ((MyDoggyDisplays) displays).hideAllOpenToolWindows();
    }

    void showToolWindows() {
        ((MyDoggyDisplays) displays).showAllHiddenToolWindows();
    }

    // getToolWindow returns null when the panel has no tool window, in which case nothing changes.
    void hideDataViewer() {
        ToolWindow window = ((MyDoggyDisplays) displays).getToolWindow(dataViewerPanel);
        if (window != null) window.setVisible(false);
    }

    void showDataViewer() {
        ToolWindow window = ((MyDoggyDisplays) displays).getToolWindow(dataViewerPanel);
        if (window != null) window.setVisible(true);
    }

    void markTimeSeriesInfosDirty() {
        timeSeriesInfosDirty.set(true);
    }

    ExplorerPluginLauncher getExplorerPluginLauncher() {
        return explorerPluginLauncher;
    }

    public RegionConfig getRegionConfig() {
        return activeRegionConfig;
    }

    // Sums the reported sizes of the four explorer models; NONE models add whatever their
    // getMemorySize returns.
    public long getExplorerTreesMemorySize() {
        long size = 0;
        size += filters.getMemorySize();
        size += locations.getMemorySize();
        size += parameters.getMemorySize();
        size += qualifiers.getMemorySize();
        return size;
    }

    private enum TreeFilterOption {
        NONE, CURRENTLY_AVAILABLE, SOMEWHERE_AVAILABLE
    }

    // Copies the current filter, location and parameter selections into a new named SavedSelection
    // by index; an empty selection adds nothing of that kind.
    private DataViewerToolBar.SavedSelection getCurrentLocationParameterSelection(final String name) {
        DataViewerToolBar.SavedSelection selection = new DataViewerToolBar.SavedSelection(name);

        Filters filterSelection = filters.getSelection();
        int filterCount = filterSelection.size();
        for (int i = 0; i < filterCount; i++)
            selection.addFilter(filterSelection.get(i));

        Locations locationSelection = locations.getSelection();
        int locationCount = locationSelection.size();
        for (int i = 0; i < locationCount; i++)
            selection.addLocation(locationSelection.get(i));

        Parameters parameterSelection = parameters.getSelection();
        int parameterCount = parameterSelection.size();
        for (int i = 0; i < parameterCount; i++)
            selection.addParameter(parameterSelection.get(i));

        return selection;
    }

    // Filters are replaced only when the saved selection lists some, so a selection saved without
    // filters keeps the current filter; parameters and locations are always replaced.
    private void applySavedSelection(final DataViewerToolBar.SavedSelection selection) {

        String[] selectedFilterIds = selection.getFilterIDs();
        if (selectedFilterIds.length > 0) {
            filters.deselectAll();
            filters.select(FilterUtils.get(activeRegionConfig.getFilters(), selectedFilterIds), false);
            applyActiveFilter();
        }

        parameters.deselectAll();
        parameters.select(ParameterUtils.get(activeRegionConfig.getParameters(), selection.getParameterIDs()));

        locations.deselectAll();
        // In show-only-selected mode, everything is unhidden first so locations hidden for the old
        // selection do not stay hidden; afterwards each visible location is hidden again unless it
        // or one of its children is selected.
        if (locationTreeShowOnlySelectedLocationsMenuItem.isSelected())
            locations.forEach(location -> location.setPersistentHidden(false));
        locations.select(LocationUtils.get(activeRegionConfig.getLocations(), selection.getLocationIDs()), false);
        if (locationTreeShowOnlySelectedLocationsMenuItem.isSelected())
            locations.forEachWhere(ExplorerLocation::isVisible, location -> location.setPersistentHidden(!location.isThisOrAnyChildSelected()));

        // The trees are refreshed only after all three models have changed, so each tree shows the
        // final selection.
        filterTree.updateSelection();
        locationTree.updateSelection();
        parameterTree.updateSelection();

        panToSelection(0);

        updateFewsExplorerSelection();

        updateUI();
    }

    // Lets the docking framework take the map toolbar out of this panel and put it back at the
    // panel's north edge.
    private final class MapPanel extends JPanel  implements MyDoggyTopToolBar {
        public JComponent detachTopToolbar() {
            remove(mapToolBar);
            return mapToolBar;
        }
        public JComponent attachTopToolbar() {
            add(mapToolBar, BorderLayout.NORTH);
            return mapToolBar;
        }
    }

    // Highlights the shape on the map; the layer panel is updated only when it exists.
    public void highlight(ShapeResourceLayer shapeLayer, int shapeIndex) {
        ShapeResourceLayerDisplayUtils.highlightShapeOnMap(shapeLayer, shapeIndex, bufferedMapBean);
        if (layerPanel != null)
            layerPanel.setSelectedShapeLayer(shapeLayer, shapeIndex);
    }

    public void deleteDashboard(int index) {
        menuBar.deleteDashboard(index);
    }

    void unhideSegmentSelectionMenuItems() {
        menuBar.unhideSegmentSelectionMenuItems();
    }

    boolean isLoadingTimeSeriesInfos() {
        return loadingTimeSeriesInfos;
    }

    boolean isUserDashboardAllowed() {
        return userDashboardAllowed;
    }
}
