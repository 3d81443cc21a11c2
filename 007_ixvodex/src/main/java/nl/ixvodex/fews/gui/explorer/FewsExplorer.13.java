/*
 * The main explorer window: it holds the active region configuration, the selection models for
 * filters, locations, parameters and qualifiers, and the check-box trees that show them. Menu
 * listeners change the system time or the selection, set timeSeriesInfosDirty unless a database
 * snapshot is in use, and then call updateUI. A dedicated thread runs loadTimeSeriesInfosRunnable,
 * and pauseTimeSeriesInfoThreadTillReinitialized stops it through loadingTimeSeriesInfos and the
 * dirty flag. The icon helpers look up each tree node's aggregated time series info, enable or
 * disable the node from it and build the node's icons.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mydoggy.MyDoggyDisplays;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.FilterUtils;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JOptionPanePlus;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.branofen.xing.mydoggy.ToolWindow;

public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment {
	private static final Logger log = LogManager.getLogger();
	// dependencies
	private FewsExplorerEnvironment environment;
	/**
	 * Set to true by pauseTimeSeriesInfoThreadTillReinitialized before it interrupts the loading
	 * thread; nothing shown here sets it back to false.
	 */
	private boolean reintializing = false;

	private RegionConfig activeRegionConfig = null;
	/**
	 * When true, the listeners that change the system time or the filters leave
	 * timeSeriesInfosDirty alone, so the current infos stay in use.
	 */
	private boolean databaseTimeSeriesSnapshotUsed = false;
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos = null;
	private ExplorerFilters filters = ExplorerFilters.NONE;
	/**
	 * Volatile because the loading thread replaces it while the GUI reads it through
	 * getTimeSeriesInfos.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	/**
	 * Starts as true, so the infos count as stale until a load clears the flag; every setter here
	 * only ever sets it to true.
	 */
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
	/**
	 * Chooses the branch in locationIcon: history bar icons at displayTime, or icons built from
	 * the aggregated infos.
	 */
	private volatile boolean locationHistoryBarVisible;
	private Displays displays = null;
	private JPanel dataViewerPanel;

	BufferedMapBeanx bufferedMapBean;

	private JCheckBoxTree filterTree;
	private JCheckBoxTree locationTree;
	private JCheckBoxTree parameterTree;

	private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem;
	private JPopupMenuPlus mapContextMenu;

	private ExplorerPluginLauncher explorerPluginLauncher;
	private FewsMenuBar menuBar;
	/**
	 * Polled by pauseTimeSeriesInfoThreadTillReinitialized, which waits until it becomes false.
	 */
	private volatile boolean loadingTimeSeriesInfos;
	private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow;
	/**
	 * Time at which the history bar decides whether a location is visible and which icon it gets.
	 */
	private long displayTime;

	{
		this.bufferedMapBean = new BufferedMapBeanx();
		this.filterTree = null;
		this.locationTree = null;
		this.parameterTree = null;
		this.locationTreeShowOnlySelectedLocationsMenuItem = null;
		this.mapContextMenu = null;
		this.loadingTimeSeriesInfos = false;
		this.historicalTimeNavigatorTickFilterToolWindow = null;
	}

	private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.NAME});
	/**
	 * Named thread bound to loadTimeSeriesInfosRunnable; only
	 * pauseTimeSeriesInfoThreadTillReinitialized uses it here, to interrupt it.
	 */
	private final Thread loadTimeSeriesInfosThread = new Thread(this::loadTimeSeriesInfosRunnable
		, "_FewsExplorer Load Time Series Info Thread");


	private enum TreeFilterOption {
		NONE, CURRENTLY_AVAILABLE, SOMEWHERE_AVAILABLE
	}

	@Override
	public void openLastForecastForSelectionMenuItemListener(ActionEvent event) {
		try {
			TimeSeriesSets timeSeriesSets = getActiveTimeSeriesSets(false);
			TimeSeriesView view = environment.createTimeSeriesView();
			view.setThresholdsVisible(true);
			view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
			final TaskRunDescriptor latestTaskRunDescriptor = view.getLastForecast(timeSeriesSets);
			// NONE means no forecast was found for the active sets, so the time and task runs stay
			// as they are.
			if (latestTaskRunDescriptor == TaskRunDescriptor.NONE) return;
			// The user must be allowed to view the forecast's workflow before its run is added or
			// the time moves.
			if (! userHasViewWorkflowPermission(latestTaskRunDescriptor.getTaskDescriptor()
				.getWorkflowId())) return;
			// The run is added before the system time is set to its time0, so the refresh after it
			// shows the new run at that time.
			addTaskRuns( TaskRunDescriptorSelection.asSelection(latestTaskRunDescriptor ));
			environment.setSystemTime(latestTaskRunDescriptor.getTime0());
			if (!databaseTimeSeriesSnapshotUsed) timeSeriesInfosDirty.set(true);
			updateUI();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void setSystemTimeToLastAvailableForSelectionMenuItemListener(ActionEvent event) {
		try {
			TimeSeriesSets timeSeriesSets = getActiveTimeSeriesSets(false);
			TimeSeriesView view = environment.createTimeSeriesView();
			view.setThresholdsVisible(true);
			view.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
			long latestDataTime = TimeSeriesViewUtils.getLastTime(view, timeSeriesSets);
			// Long.MIN_VALUE is the sentinel for no data in the selection, and in that case the
			// system time is left unchanged.
			if (latestDataTime == Long.MIN_VALUE) return;
			environment.setSystemTime(latestDataTime);
			if (!databaseTimeSeriesSnapshotUsed) timeSeriesInfosDirty.set(true);
			updateUI();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public void exportTimeSeriesMenuItemListener(ActionEvent event) {
		environment.exportTimeSeriesMenuItemListener(event);
	}

	@Override
	public void deleteLocalDataStoreMenuItemListener(ActionEvent event) {
		// Only checked when assertions are enabled; otherwise the dialog opens whatever the data
		// source is.
		assert environment.getDataSource().getLocal().isEmbedded();
		String[] options = new String[]{"JOptionPanePlus.yes", "JOptionPanePlus.no"};
		// The dialog returns the index of the chosen option, so only 0 (yes) continues; "no"
		// returns 1 and closing the dialog returns -1, and both leave the store as it is.
		if(JOptionPanePlus.showOptionDialog(this,
				Messages.getGlobal().getString("FewsExplorer.DeleteDatastore"), "FEWS", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]) != 0) {
			return;
		}
		environment.clearLocalDataStore();
	}

	public void showExplorerLocationDisplay(String locationId) {
		// Requires activeRegionConfig to be set; an unknown id only logs a warning and leaves the
		// selection unchanged.
		Location location = activeRegionConfig.getLocations().get(locationId);
		if (location == null) {
			log.warn("Explorer location is incorrect, check your configuration: " + locationId);
			return;
		}
		// Clearing the selection first makes the given location the only one selected, and the
		// tree is updated to match the model before the change handlers and double-click tasks
		// run.
		locations.deselectAll();
		locations.select(location);
		locationTree.updateSelection();
		afterOnlyLocationSelectionChanged();
		menuBar.runDoubleClickTasks();
	}

	@Override
	public void reloadFilters() {
		// The filters are rebuilt before the tree reloads, so the tree shows the new filter model,
		// and the dirty flag makes the infos reload for them.
		initExplorerFilters();
		if (!databaseTimeSeriesSnapshotUsed) timeSeriesInfosDirty.set(true);
		loadFilterTree();
		updateUI();
	}

	@Override
	public TimeSeriesInfos getTimeSeriesInfos() {
		return timeSeriesInfos;
	}

	public LabelGenerator getQualifierLabelGenerator() {
		return qualifierLabelGenerator;
	}

	void hideToolWindows() {
		((MyDoggyDisplays)displays).hideAllOpenToolWindows();
	}

	void showToolWindows() {
		((MyDoggyDisplays)displays).showAllHiddenToolWindows();
	}

	void hideDataViewer() {
		final ToolWindow toolWindow = ((MyDoggyDisplays)displays).getToolWindow(dataViewerPanel);
		if (toolWindow != null) toolWindow.setVisible(false);
	}

	void showDataViewer() {
		final ToolWindow toolWindow = ((MyDoggyDisplays)displays).getToolWindow(dataViewerPanel);
		if (toolWindow != null) toolWindow.setVisible(true);
	}

	void markTimeSeriesInfosDirty() {
		timeSeriesInfosDirty.set(true);
	}

	/**
	 * Interrupts the loading thread and then polls every 100 ms until loadingTimeSeriesInfos is
	 * false; setting the dirty flag afterwards makes the infos load again once loading resumes.
	 */
	public void pauseTimeSeriesInfoThreadTillReinitialized() {
		this.reintializing = true;
		loadTimeSeriesInfosThread.interrupt();
		while (this.loadingTimeSeriesInfos) ThreadUtils.sleep(100);
		this.timeSeriesInfosDirty.set(true);
	}

	ExplorerPluginLauncher getExplorerPluginLauncher() {
		return this.explorerPluginLauncher;
	}

	public RegionConfig getRegionConfig() {
		return this.activeRegionConfig;
	}
	@Override
	public long getExplorerTreesMemorySize() {
		// Sum of the memory sizes reported by the four selection models behind the trees.
		return filters.getMemorySize() + locations.getMemorySize() + parameters.getMemorySize() +
			qualifiers.getMemorySize();
	}

	/**
	 * Copies the current filter, location and parameter selections, in model order, into a new
	 * named SavedSelection; the elements are cast to Location and Parameter.
	 */
	private DataViewerToolBar.SavedSelection getCurrentLocationParameterSelection(String name) {
		DataViewerToolBar.SavedSelection savedSelection = new DataViewerToolBar.SavedSelection(name);
		Filters filters = this.filters.getSelection();
		for (int i = 0, count = filters.size(); i < count; i++)
			savedSelection.addFilter(filters.get(i));
		Locations locations = this.locations.getSelection();
		for (int i = 0, count = locations.size(); i < count; i++)
			savedSelection.addLocation((Location) locations.get(i));
		Parameters parameters = this.parameters.getSelection();
		for (int i = 0, count = parameters.size(); i < count; i++)
			savedSelection.addParameter((Parameter) parameters.get(i));
		return savedSelection;
	}

	private void applySavedSelection(DataViewerToolBar.SavedSelection savedSelection) {
		String[] filterIDs = savedSelection.getFilterIDs();
		// A saved selection with no filter ids keeps the current filters; otherwise they are
		// replaced and the active filter is applied before locations and parameters are chosen.
		if (filterIDs.length > 0) {
			this.filters.deselectAll();
			this.filters.select(FilterUtils.get(this.activeRegionConfig.getFilters(), filterIDs), false);
			applyActiveFilter();
		}
		this.parameters.deselectAll();
		this.parameters.select(ParameterUtils.get(this.activeRegionConfig.getParameters(), savedSelection.getParameterIDs()));
		this.locations.deselectAll();
		final boolean onlySelectedLocations = this.locationTreeShowOnlySelectedLocationsMenuItem.isSelected();
		// In the show-only-selected mode every location is unhidden first, so the saved locations
		// can be selected even if they were hidden before.
		if (onlySelectedLocations) this.locations.forEach(location -> location.setPersistentHidden(false));
		this.locations.select(LocationUtils.get(this.activeRegionConfig.getLocations(), savedSelection.getLocationIDs()));
		// Then each visible location is hidden again unless it or one of its children is selected;
		// for example a parent whose only selected location is a child stays shown.
		if (onlySelectedLocations) this.locations.forEachWhere(ExplorerLocation::isVisible,
				location -> location.setPersistentHidden(!location.isThisOrAnyChildSelected()));
		// The three trees are updated from their models only after every model change above, then
		// the map pans to the selection and the UI refreshes.
		this.filterTree.updateSelection();
		this.locationTree.updateSelection();
		this.parameterTree.updateSelection();
		panToSelection(0);
		updateFewsExplorerSelection();
		updateUI();
	}

	void unhideSegmentSelectionMenuItems() {
		menuBar.unhideSegmentSelectionMenuItems();
	}

	/**
	 * Passes the time zone only to plugins that implement TimeZoneConsumer; other plugins are
	 * skipped.
	 */
	private static void applyTimeZone(TimeZone timeZone, FewsExplorerPlugin plugin) throws Error {
		if (plugin instanceof TimeZoneConsumer) ((TimeZoneConsumer)plugin).setTimeZone(timeZone);
	}

	private static boolean isNotTimeZoneConsumer(FewsExplorerPlugin plugin) throws Error {
		return !(plugin instanceof TimeZoneConsumer);
	}

	/**
	 * The qualifier is enabled only when its index has aggregated info; without info the flags
	 * become i | DISABLED and the icon is drawn with no base image.
	 */
	private Icon qualifierIcon(int i, int j, int k, ExplorerQualifier explorerQualifier)
		throws Error {
		TimeSeriesInfo timeSeriesInfo = aggregatedTimeSeriesInfos.toTimeSeriesInfo(explorerQualifier.getQualifier()
			.getIndex());
		final boolean timeSeriesInfoFound = timeSeriesInfo != TimeSeriesInfo.NONE;
		explorerQualifier.setEnabled(timeSeriesInfoFound);
		final int disabledFlag = timeSeriesInfoFound ? 0 : FewsIcons.DISABLED;
		return FewsIcons.getTimeSeriesIcon(FewsIcons.INVISIBLE, timeSeriesInfo, i | disabledFlag, j, k);
	}

	private Icon locationIcon(Parameters parameters, int i, int j, int k, ExplorerLocation explorerLocation)
		throws Error {
		// In history bar mode the location's visibility at displayTime decides whether it is
		// enabled, the tree and map get the same history bar icon, and the first-parameter info is
		// cleared.
		if (locationHistoryBarVisible) {
			explorerLocation.setEnabled(explorerLocation.getLocation().isVisible(displayTime));
			Icon historyBarTimeSeriesIcon = historicalTimeNavigatorTickFilterToolWindow.getHistoryBarTimeSeriesIcon(
				explorerLocation.getLocation(), 0, 0, displayTime);
			explorerLocation.setMapIcon((BufferedImageIcon)historyBarTimeSeriesIcon);
			explorerLocation.setIconImportanceLevel(historicalTimeNavigatorTickFilterToolWindow
				.getHistoryBarIconImportanceLevel(explorerLocation.getLocation(), displayTime));
			explorerLocation.setFirstParameterTimeSeriesInfo(TimeSeriesInfo.NONE);
			return historyBarTimeSeriesIcon;
		} else {
			TimeSeriesInfo timeSeriesInfo = aggregatedTimeSeriesInfos.toTimeSeriesInfo(explorerLocation.getLocation()
				.getIndex());
			// The info is stored as the first-parameter info only when exactly one parameter is
			// passed in; with two or more it is set to NONE.
			if (parameters.size() == 1) {
				explorerLocation.setFirstParameterTimeSeriesInfo(timeSeriesInfo);
			} else {
				explorerLocation.setFirstParameterTimeSeriesInfo(TimeSeriesInfo.NONE);
			}

			final boolean timeSeriesInfoFound = timeSeriesInfo != TimeSeriesInfo.NONE;
			explorerLocation.setEnabled(timeSeriesInfoFound);
			final int disabledFlag = timeSeriesInfoFound ? 0 : FewsIcons.DISABLED;
			// The map icon keeps every flag bit, threshold overlay included, and is requested with
			// 0, 0 for j and k, while the importance level uses the same flags.
			explorerLocation.setMapIcon((BufferedImageIcon)FewsIcons.getTimeSeriesIcon(explorerLocation.getLocation().getIcon()
				, timeSeriesInfo, i | disabledFlag, 0, 0));
			explorerLocation
				.setIconImportanceLevel(FewsIcons.getTimeSeriesIconImportanceLevel(timeSeriesInfo, i | disabledFlag));

			// The tree icon clears THRESHOLD_OVERLAY_VISIBLE from i but keeps the disabled flag,
			// and passes j and k through, so only the map shows threshold overlays.
			return FewsIcons.getTimeSeriesIcon(explorerLocation.getLocation().getIcon(), timeSeriesInfo
				, (i & ~FewsIcons.THRESHOLD_OVERLAY_VISIBLE) | disabledFlag, j, k);
		}
	}

	/**
	 * Works the same way as qualifierIcon, but for the parameter's index: the node is enabled only
	 * when info exists, and its icon has no base image.
	 */
	private Icon parameterIcon(int i, int j, int k, ExplorerParameter explorerParameter)
		throws Error {
		TimeSeriesInfo timeSeriesInfo = aggregatedTimeSeriesInfos.toTimeSeriesInfo(explorerParameter.getParameter()
			.getIndex());

		final boolean timeSeriesInfoFound = timeSeriesInfo != TimeSeriesInfo.NONE;
		explorerParameter.setEnabled(timeSeriesInfoFound);
		final int disabledFlag = timeSeriesInfoFound ? 0 : FewsIcons.DISABLED;
		return FewsIcons.getTimeSeriesIcon(FewsIcons.INVISIBLE, timeSeriesInfo, i | disabledFlag, j, k);
	}

	/**
	 * Only a right-button event opens the map context menu, placed at the click's position on the
	 * map bean.
	 */
	private void handleRightMouseClick(MouseEvent ev) {
		if (SwingUtilities.isRightMouseButton(ev)) {
			mapContextMenu.show(bufferedMapBean, ev.getX(), ev.getY());
		}
	}

}
