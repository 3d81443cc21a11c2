/*
 * Runs the explorer frame's time, snapshot, shutdown and menu handling. The time shown in the
 * status bar and navigator follows the environment's system time. When that time changes and no
 * database snapshot is in use, all time series are marked dirty. The loaded time series infos are
 * written to a cache file at shutdown and read back later to seed the next session. Closing saves
 * user settings, then the plugin launcher is closed and disposed. Disposal runs once, and the
 * reinit resources are released last.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeriesCollector;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoReader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoWriter;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.util.Disposables;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Most state fields start at NONE constants or null and are filled later, so methods that
 * dereference them must run after they are filled.
 */
public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

	private static final Logger log = LogManager.getLogger();

	private final Disposables disposables = new Disposables();
	/**
	 * Swapped for a new instance by disposeReinit, so objects added later, such as the lazily
	 * created time dialog, are disposed in a separate batch from the frame-lifetime disposables.
	 */
	private Disposables reinitDisposables = new Disposables();

	private FewsExplorerEnvironment environment;

	/**
	 * Guards disposeChildren so a second call, from dispose or elsewhere, returns at once;
	 * volatile so a value set on one thread is seen by the others.
	 */
	private volatile boolean childrenDisposed = false;

	private TaskRunCompletedPopupWindow taskRunCompletedPopupWindow = null;

	private RegionConfig activeRegionConfig = null;
	/**
	 * When true, time changes and forecast menu actions skip markAllDirty,
	 * saveTimeSeriesInfosBackup does nothing, and loadTimeSeriesInfosBackup must not be called.
	 */
	private boolean databaseTimeSeriesSnapshotUsed = false;

	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerFilters filters = ExplorerFilters.NONE;
	private ExplorerOptions explorerOptions = new ExplorerOptions();

	/**
	 * NONE means no infos have been loaded, and saveTimeSeriesInfosBackup then writes nothing.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;

	// changes made in the temporary filter and qualifier dialogs
	private final AtomicBoolean temporaryFilterTimeSeriesInfosDirty = new AtomicBoolean(false);
	/**
	 * Dereferenced whenever databaseTimeSeriesSnapshotUsed is false, so it must be assigned before
	 * any time change or forecast menu action.
	 */
	private DirtyTimeSeriesCollector dirtyTimeSeriesCollector = null;

	// changes from the regular panels
	private final AtomicBoolean selectedFiltersTimeSeriesInfosDirty = new AtomicBoolean(false);

	/**
	 * While true, onSystemTimeChange returns before copying system time into displayTime, so the
	 * history navigator keeps its own selected time.
	 */
	private volatile boolean locationHistoryBarVisible = false;

	private Displays displays = null;

	private final JScrollPane filterScrollPane = new JScrollPane();
	private final JScrollPane locationScrollPane = new JScrollPane();
	private final JScrollPane parameterScrollPane = new JScrollPane();
	private final JScrollPane qualifierScrollPane = new JScrollPane();
	private final JScrollPane taskRunScrollPane = new JScrollPane();

	private MapBeanToolBar mapToolBar;
	/**
	 * Registered in disposables, so disposeChildren disposes it together with the other
	 * frame-lifetime objects.
	 */
	final BufferedMapBeanx bufferedMapBean = disposables.add(new BufferedMapBeanx());

	private JCheckBoxTree locationTree = null;

	private ExplorerDebugMenu debugMenu = null;

	private ExplorerPluginLauncher explorerPluginLauncher;

	private JPanel toolBars = null;
	private FewsToolBar toolBar = null;
	private FewsMenuBar menuBar;

	private DateTimeSelectDialog setCurrentTimeDialog = null;
	private SetTimesDialog filterPeriodDialog = null;
	private TimeNavigatorToolbar timeNavigatorToolbar = null;
	private HistoricalLocationsViewPeriodDialog historicalLocationsViewPeriodDialog = null;
	private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;

	private long displayTime; // display time is the currently selected time of the time navigator (due to history mode it may not be the system time)
	/**
	 * Starts at Long.MIN_VALUE so the first onSystemTimeChange sees a difference for any real
	 * environment time and runs the invalidation branch.
	 */
	private volatile long systemTime = Long.MIN_VALUE; // system time is the current time of the FEWS explorer

	private final LabelGenerator locationLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

	/**
	 * Interrupted and marked failed-to-stop in disposeChildren.
	 */
	private final ExtendedThread loadArchiveConnectionStatusThread = ThreadUtils.newThread(this::updateArchiveConnectionStatusRunnable, "_FewsExplorer Update archive connection Thread");

	// --------------------------------------
	// Navigator and system time methods
	// --------------------------------------

	private void currentSystemTimeStatusBarMouseClickedListener(final MouseEvent e) {
		final Component source = (Component) e.getSource();
		// Created on first click and added to reinitDisposables; disposeReinit nulls the field, so
		// the next click after a reinit builds a new dialog.
		if (setCurrentTimeDialog == null) {
			setCurrentTimeDialog = reinitDisposables.add(new DateTimeSelectDialog(this, environment.getSimpleEquidistantTimeStep(), environment.getDateFormat(), environment.getSelectableTimeZones(), environment.getInitialTimeZone()));
			setCurrentTimeDialog.setApplyListener(this::setTimesDialogApplyActionListener);
		}
		// The time is reset only when the dialog is hidden, so edits in an open dialog survive a
		// second click.
		if (!setCurrentTimeDialog.isVisible())
			setCurrentTimeDialog.setTime(systemTime);
		final Point point = source.getLocationOnScreen();
		// Shifting up by the dialog height places it directly above the clicked status bar
		// component. For example, a source at y=900 with a 200 px dialog gives y=700.
		point.translate(0, -setCurrentTimeDialog.getHeight());
		setCurrentTimeDialog.setLocation(point);
		// When the environment adjusts time automatically, only the time zone stays selectable.
		setCurrentTimeDialog.setDateTimeSelectionEnabled(!environment.isAdjustSystemTimeAutomatically());
		setCurrentTimeDialog.setVisible(true);
		setCurrentTimeDialog.repaint();
	}

	void onSystemTimeChange() {
		// The environment is the source of truth. If the cached time is 1000 and the environment
		// reports 2000, the cache is updated, the period dialog is told, and series are
		// invalidated. An equal time skips that branch but still refreshes displayTime and the UI.
		final long systemTime = environment.getSystemTime();
		if (this.systemTime != systemTime) {
			this.systemTime = systemTime;
			if (filterPeriodDialog != null)
				filterPeriodDialog.updateDisplayTime(systemTime);
			// invalidate all time series if we have no other mechanism to signal data changes
			if (!databaseTimeSeriesSnapshotUsed)
				dirtyTimeSeriesCollector.markAllDirty();
			temporaryFilterTimeSeriesInfosDirty.set(true);
		}
		if (locationHistoryBarVisible)
			return;
		displayTime = systemTime;
		locationLabelGenerator.setDisplayTime(displayTime);
		detectScheduledTaskSuspendsSoon();
		updateUI();
	}

	private void setTimesDialogApplyActionListener(final ActionEvent e) {
		// The dialog is expected to offer something editable: either manual time or more than one
		// selectable zone.
		assert !(environment.isAdjustSystemTimeAutomatically() && environment.getSelectableTimeZones().length <= 1);

		//Set timezone
		if (!TimeZone.getDefault().getID().equals(setCurrentTimeDialog.getTimeZone().getID())) {
			final TimeZone timeZone = setCurrentTimeDialog.getTimeZone();

			// Changes the JVM-wide default zone, saves it for the next start, and updates the
			// shared date format used by the dialogs.
			TimeZone.setDefault(timeZone);
			UserSettings.setString("FewsExplorer", "TimeZone", timeZone.getID());
			environment.getDateFormat().setTimeZone(timeZone);

			final String patternWithZone = getDateFormatWithTimeZone(timeZone);
			// The status bar pattern keeps its date and time part but gets a suffix for the new
			// zone.
			environment.getStatusBarSystemTimeDateFormat().applyPattern(patternWithZone);
			environment.getStatusBarSystemTimeDateFormat().setTimeZone(timeZone);

			// Captured before plugins are removed so focus can be returned to a plugin of the same
			// class once they are re-added.
			final Component lastSelectedComponent = explorerPluginLauncher.getLastSelectedComponent();
			final HashSet<Class<?>> closedPluginTypes = new HashSet<>();
			// The class of each plugin passed to the callback is collected, so addExplorerPlugins
			// can re-add exactly those types, first with false and then with true.
			explorerPluginLauncher.removePlugins(pp -> closedPluginTypes.add(pp.getClass()));
			explorerPluginLauncher.forEachRunningPlugin(plugin -> plugin.timeZoneChanged(timeZone));
			addExplorerPlugins(closedPluginTypes::contains, false);
			addExplorerPlugins(closedPluginTypes::contains, true);
			if (lastSelectedComponent != null) {
				explorerPluginLauncher.requestFocus(lastSelectedComponent.getClass());
			}

			updateStatusBar();
		}

		final long inputTime = setCurrentTimeDialog.getTime();
		// An unchanged time returns without calling setSystemTime, so applying only a zone change
		// does not touch system time.
		if (systemTime == inputTime)  // Nothing changed
			return;
		environment.setSystemTime(inputTime);
	}

	private String getDateFormatWithTimeZone(TimeZone timeZone) {
		String patternWithZone = environment.getStatusBarSystemTimeDateFormat().toPattern();
		// Keeps everything before the last space and appends the zone suffix. For example,
		// "dd-MM-yyyy HH:mm z" becomes "dd-MM-yyyy HH:mm " plus the suffix. The pattern must
		// contain a space, otherwise substring(0, -1) throws.
		patternWithZone = patternWithZone.substring(0, (patternWithZone.lastIndexOf(' '))) + " " + TimeZoneUtils.getTimeZonePatternAppend(timeZone);
		return patternWithZone;
	}

	@Override
	public void dispose() {
		// Children are released before the frame itself is disposed.
		disposeChildren();
		super.dispose();
	}

	void saveTimeSeriesInfosBackup() {
		// we are using a cached time series info set: either database or the persisted to file snapshot
		if (databaseTimeSeriesSnapshotUsed)
			return;
		if (timeSeriesInfos == TimeSeriesInfos.NONE)
			return;
		final File file = new File(environment.getDataStore().getCacheDir(), "explorerShutdownTimeSeriesInfoSnapshot.cbin");
		// Above 20 MiB (20,971,520 bytes) no snapshot is written. Any existing file is deleted so
		// the next start cannot load an outdated one.
		if (timeSeriesInfos.getMemorySize() > 20 *1024 * 1024) {
			ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(file));
			return;
		}
		// commit is reached only when write completes without an exception; any failure is logged
		// and not rethrown.
		try (Transaction transaction = new Transaction();
		     TimeSeriesInfoWriter timeSeriesInfoWriter = new TimeSeriesInfoWriter(FileUtils.newBufferedOutputStream(file, transaction), transaction)) {
			timeSeriesInfoWriter.write(timeSeriesInfos, environment.getDataStore().getRuns().getTimeSeriesBlobs(), activeRegionConfig.getModuleInstanceDescriptors());
			transaction.commit();
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Seeds timeSeriesInfos from the shutdown snapshot. The file must have been written by
	 * saveTimeSeriesInfosBackup; if it is missing, the current infos stay as they are.
	 */
	private void loadTimeSeriesInfosBackup(TimeSeriesView view, Filters filters) throws DataStoreException {
		assert !databaseTimeSeriesSnapshotUsed;
		final File file = new File(environment.getDataStore().getCacheDir(), "explorerShutdownTimeSeriesInfoSnapshot.cbin");
		if (!file.exists())
			return;
		final TimeSeriesInfos timeSeriesInfos;
		// Statistics are set to 0 for this read and restored to DEFAULT in finally, even when
		// readInfos throws.
		view.setCalculatedStatistics(0L);
		try {
			timeSeriesInfos = view.readInfos(filters);
		} finally {
			view.setCalculatedStatistics(TimeSeriesInfoStatistics.DEFAULT);
		}
		// The freshly read infos are handed to the reader as an array, together with thresholds,
		// module instances and runs from the active config.
		final TimeSeriesInfo[] timeSeriesInfoArray = TimeSeriesInfo.clasz.newArrayFrom((UnmodifiableList<TimeSeriesInfo>)timeSeriesInfos);
		try (final TimeSeriesInfoReader timeSeriesInfoReader = new TimeSeriesInfoReader(FileUtils.newBufferedInputStream(file))) {
			this.timeSeriesInfos = timeSeriesInfoReader.read(timeSeriesInfoArray, activeRegionConfig.getThresholdWarningLevels(), activeRegionConfig.getModuleInstanceDescriptors(), environment.getDataStore().getRuns());
			// The dirty flag is set only after a successful read. A failed read is logged at debug
			// level and leaves the previous infos in place.
			selectedFiltersTimeSeriesInfosDirty.set(true);
		} catch (Exception e) {
			log.debug(e.getMessage());
		}
	}

	// CLOSING PLUGINS
	boolean closeAndRemovePlugins() {
		if (bufferedMapBean != null) {
			// Saves map zoom, the selected filter and summed qualifiers before any plugin is
			// closed, so they are kept even if closing is refused.
			final int currentIndex = bufferedMapBean.getCurrentZoomExtendIndex();
			UserSettings.setInt("FewsExplorer","zoomExtendIndex",currentIndex);
		}
		final Filter selectedFilter = filters.getFirstSelected();
		if (selectedFilter != null) {
			UserSettings.setString("FewsExplorer", "selectedFilterId", selectedFilter.getId());
		} else {
			// With no selected filter the key is deleted, so an old filter id is not restored on
			// the next start.
			UserSettings.deleteValue("FewsExplorer", "selectedFilterId");
		}

		final String summedQualifiers = qualifiers.getSummedQualifierGroupsAsString();
		if (summedQualifiers.isEmpty()) {
			UserSettings.deleteValue("FewsExplorer", "summedQualifiers");
		} else {
			UserSettings.setString("FewsExplorer", "summedQualifiers", summedQualifiers);
		}

		// After disposeReinit, or before the launcher exists, there is nothing to close and true
		// is returned.
		if (explorerPluginLauncher == null)
			return true;

		// If closePlugins returns false, that result is passed up and the launcher and displays
		// are left undisposed.
		if (!explorerPluginLauncher.closePlugins())
			return false;
		ExceptionUtils.dispose(explorerPluginLauncher::dispose);

		if (displays != null)
			displays.dispose();

		return true;
	}

	private void savePanelSizePercentagesToUserSettings() {
		// Calculate percentages to save
		final int totalHeight =
				filterScrollPane.getHeight()
				+ locationScrollPane.getHeight()
				+ parameterScrollPane.getHeight()
				+ qualifierScrollPane.getHeight()
				+ taskRunScrollPane.getHeight();
		// Before layout all heights are 0; returning here avoids a division by zero and keeps the
		// previously saved values.
		if (totalHeight == 0) {
			return;
		}
		// Integer division truncates. Heights 100, 200, 100, 50 and 50 (total 500) give 20, 40,
		// 20, 10 and 10, but uneven heights can sum to less than 100.
		UserSettings.setInt("Explorer", "filterPanelPercentage", filterScrollPane.getHeight() * 100 / totalHeight);
		UserSettings.setInt("Explorer", "locationPanelPercentage", locationScrollPane.getHeight() * 100 / totalHeight);
		UserSettings.setInt("Explorer", "parameterPanelPercentage", parameterScrollPane.getHeight() * 100 / totalHeight);
		UserSettings.setInt("Explorer", "qualifierPanelPercentage", qualifierScrollPane.getHeight() * 100 / totalHeight);
		UserSettings.setInt("Explorer", "forecastPanelPercentage", taskRunScrollPane.getHeight() * 100 / totalHeight);
	}

	/**
	 * Deletes the same five keys that savePanelSizePercentagesToUserSettings writes.
	 */
	private static void removePanelPercentagesFromUserSettings() {
		UserSettings.deleteValue("Explorer", "filterPanelPercentage");
		UserSettings.deleteValue("Explorer", "locationPanelPercentage");
		UserSettings.deleteValue("Explorer", "parameterPanelPercentage");
		UserSettings.deleteValue("Explorer", "qualifierPanelPercentage");
		UserSettings.deleteValue("Explorer", "forecastPanelPercentage");
	}

	void disposeChildren() {
		if (childrenDisposed)
			return;
		childrenDisposed = true;

		// Frame-lifetime objects are disposed first, then the archive thread is stopped, then any
		// windows that were created, and the reinit batch last.
		disposables.dispose();

		loadArchiveConnectionStatusThread.interrupt();
		loadArchiveConnectionStatusThread.markFailedToStop();

		if (historicalLocationsViewPeriodDialog != null)
			historicalLocationsViewPeriodDialog.dispose();
		if (taskRunCompletedPopupWindow != null)
			taskRunCompletedPopupWindow.dispose();
		if (timeNavigatorToolbar != null)
			timeNavigatorToolbar.dispose();
		if (historicalTimeNavigatorTickFilterToolWindow != null)
			historicalTimeNavigatorTickFilterToolWindow.dispose();

		disposeReinit();
	}

	private void disposeReinit() {
		reinitDisposables.dispose();
		// A new container replaces the disposed one. The references are nulled so lazily created
		// objects are rebuilt, and closeAndRemovePlugins treats the launcher as absent.
		reinitDisposables = new Disposables();

		setCurrentTimeDialog = null;
		mapToolBar = null;
		toolBar = null;
		menuBar = null;
		debugMenu = null;
		explorerPluginLauncher = null;
		displays = null;
	}

	// --------------------------------------
	// Options methods widely used
	// --------------------------------------

	public void setExplorerOptionsNew() {
		final FewsOptionsDialog optionsDialog = new FewsOptionsDialog(this, environment.getSimpleEquidistantTimeStep(), environment.getDateFormat(), environment, this, explorerOptions, environment.getDataStore().getConfig().getSystemConfig().getColorSchemeIds());
		optionsDialog.showDialog();
		// The options the dialog returns replace the current ones and are then applied.
		explorerOptions = optionsDialog.getOptions();

		explorerOptionsActivate();
	}

	public void explorerOptionsActivate() {

		// In manual mode the system time from the options is pushed to the environment only when
		// it differs from the cached time.
		if (!environment.isAdjustSystemTimeAutomatically() && (systemTime != explorerOptions.getCurrentSystemTime()))
			environment.setSystemTime(explorerOptions.getCurrentSystemTime());

		configureStatusBar();
		applyExplorerOptionsToLayers();

		// explorerPluginLauncher is null after disposeReinit, so this must run only while the
		// launcher exists.
		explorerPluginLauncher.setToolBars(explorerOptions.isCombineToolbars() ? toolBars : null);
	}

	String getIdNameDescription(final String id, final String name, final String description) {
		// Without a debug menu only the plain name is shown.
		if (debugMenu == null)
			return name;
		return debugMenu.getIdNameDescription(id, name, description);
	}

	// --------------------------------------------
	// Menu methods (Shortcuts for menu items)
	// --------------------------------------------

	@Override
	public void openMostRecentCurrentForecastMenuItemListener(final ActionEvent ignored) {
		final ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
		// Returns silently if no latest current task run exists or the user may not view its
		// workflow. Otherwise the run is added, and system time moves to its time0.
		final TaskRunDescriptor descriptor = environment.getDataStore().getRuns().getTaskRunDescriptors().getLatestCurrent(moduleRunDescriptors);
		if (descriptor == null) {
			return;
		}
		if (!userHasViewWorkflowPermission(descriptor.getTaskDescriptor().getWorkflowId())) {
			return;
		}
		addTaskRuns(TaskRunDescriptorSelection.asSelection(descriptor));
		environment.setSystemTime(descriptor.getTime0());
		// invalidate all time series if we have no other mechanism to signal data changes
		if (!databaseTimeSeriesSnapshotUsed)
			dirtyTimeSeriesCollector.markAllDirty();
		updateUI();
	}

	@Override
	public void openMostRecentForecastMenuItemListener(final ActionEvent ignored) {
		// Same sequence as above, but for the latest task run that did not fully fail; null means
		// none exists.
		final TaskRunDescriptor forecast = environment.getDataStore().getRuns().getTaskRunDescriptors().getLatestNotFullyFailed();
		if (forecast == null)
			return;
		if (!userHasViewWorkflowPermission(forecast.getTaskDescriptor().getWorkflowId())) {
			return;
		}
		addTaskRuns(TaskRunDescriptorSelection.asSelection(forecast));
		environment.setSystemTime(forecast.getTime0());
		if (!databaseTimeSeriesSnapshotUsed)
			dirtyTimeSeriesCollector.markAllDirty();
		updateUI();
	}

	@Override
	public void openMostRecentRunningForecastMenuItemListener(final ActionEvent ignored) {
		// Same sequence, restricted to a running, not fully failed task run.
		final TaskRunDescriptor forecast = environment.getDataStore().getRuns().getTaskRunDescriptors().getLatestNotFullyFailedRunning();
		if (forecast == null)
			return;
		if (!userHasViewWorkflowPermission(forecast.getTaskDescriptor().getWorkflowId())) {
			return;
		}
		addTaskRuns(TaskRunDescriptorSelection.asSelection(forecast));
		environment.setSystemTime(forecast.getTime0());
		if (!databaseTimeSeriesSnapshotUsed)
			dirtyTimeSeriesCollector.markAllDirty();
		updateUI();
	}

	@Override
	public void openLastForecastForSelectionMenuItemListener(final ActionEvent ignored) {
		try {
			// Looks up the last forecast for the active time series sets with a new view. Any
			// exception from the lookup or the time change is logged and the action ends.
			final TimeSeriesSets selectedTimeSeriesSets = getActiveTimeSeriesSets(false);
			final TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
			timeSeriesView.getHeaderFactory().setThresholdsVisible(true);
			timeSeriesView.getHeaderFactory().setDisplayUnitsUsed(environment.isDisplayUnitsUsed());

			final TaskRunDescriptor forecast = timeSeriesView.getLastForecast(selectedTimeSeriesSets);
			// getLastForecast signals absence with the NONE constant rather than null.
			if (forecast == TaskRunDescriptor.NONE)
				return;
			if (!userHasViewWorkflowPermission(forecast.getTaskDescriptor().getWorkflowId())) {
				return;
			}
			addTaskRuns(TaskRunDescriptorSelection.asSelection(forecast));
			environment.setSystemTime(forecast.getTime0());
			if (!databaseTimeSeriesSnapshotUsed)
				dirtyTimeSeriesCollector.markAllDirty();
			updateUI();
		} catch (final Exception ex) {
			log.error(ex);
		}
	}

	@Override
	public void setSystemTimeToLastAvailableForSelectionMenuItemListener(final ActionEvent ignored)  {
		try {
			final TimeSeriesSets selectedTimeSeriesSets = getActiveTimeSeriesSets(false);
			final TimeSeriesView timeSeriesView = environment.createTimeSeriesView();
			timeSeriesView.getHeaderFactory().setThresholdsVisible(true);
			timeSeriesView.setCommentsVisible(false);
			timeSeriesView.getHeaderFactory().setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
			final long time = TimeSeriesViewUtils.getLastTime(timeSeriesView, selectedTimeSeriesSets);
			// Long.MIN_VALUE from getLastTime means no value was found, so system time stays
			// unchanged.
			if (time == Long.MIN_VALUE)
				return;
			environment.setSystemTime(time);
			if (!databaseTimeSeriesSnapshotUsed)
				dirtyTimeSeriesCollector.markAllDirty();
			updateUI();
		} catch (final Exception ex) {
			log.error(ex);
		}
	}

	public void exportTimeSeriesMenuItemListener(ActionEvent ignored) {
		environment.exportTimeSeriesMenuItemListener(ignored);
	}

	@Override
	public void deleteLocalDataStoreMenuItemListener(final ActionEvent ignored) {
		// Only reachable for an embedded local store; nothing is cleared unless the user answers
		// Yes.
		assert environment.getDataSource().getLocal().isEmbedded();
		if (JOptionPane.showConfirmDialog(this, Messages.get("FewsExplorer.DeleteDatastore"), "FEWS", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			return;
		environment.clearLocalDataStore();
	}

	public void showExplorerLocationDisplay(final String locationId) {
		// An unknown id logs a configuration warning and leaves the current selection untouched.
		final Location location = activeRegionConfig.getLocations().get(locationId);
		if (location == null) {
			log.warn("Explorer location is incorrect, check your configuration: " + locationId);
			return;
		}
		// Everything is deselected first so the location becomes the only selection. The tree is
		// refreshed to match before the selection listeners and double-click tasks run.
		locations.deselectAll();
		locations.select(location, false);
		locationTree.updateSelection();
		afterOnlyLocationSelectionChanged();
		menuBar.runDoubleClickTasks();
	}

	@Override
	public void reloadFilters() {
		// Locations, parameters, qualifiers and filters are rebuilt in this order. The temporary
		// flag then forces a recount, and only after that are the tree and UI rebuilt.
		initExplorerLocations();
		initExplorerParameters();
		initExplorerQualifiers();
		initExplorerFilters();
		temporaryFilterTimeSeriesInfosDirty.set(true);
		loadFilterTree();
		updateUI();
	}

	@Override
	public TimeSeriesInfos getTimeSeriesInfos() {
		// May return NONE before infos are loaded; the field is volatile, so other threads see the
		// latest assignment.
		return timeSeriesInfos;
	}

}
