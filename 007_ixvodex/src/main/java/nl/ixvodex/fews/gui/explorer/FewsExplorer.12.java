/*
 * Main explorer window: it keeps the active region and explorer configuration, the selection
 * models (filters, locations, qualifiers) and a shared cache of time series infos with dirty
 * flags. System time changes arrive from the environment through onSystemTimeChange, which marks
 * the cache stale unless a database snapshot is in use and refreshes the display time and UI. The
 * status bar time dialog and the forecast menu actions push new system times back into the
 * environment. On shutdown closeAndRemovePlugins stores selections in user settings and
 * saveTimeSeriesInfosBackup writes the cache to a file that loadTimeSeriesInfosBackup can merge in
 * later. disposeChildren releases threads, timers and child windows once, and dispose runs it
 * before the frame itself.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.PanelHeadersComplexType;
import nl.ixvodex.fews.castor.PanelSizesComplexType;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoReader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoWriter;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.LayerPanel;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.swing.HyperlinkToolTip;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings({"StringContatenationInLoop", "AnonymousInnerClassMayBeStatic"})
public class FewsExplorer extends JFrame implements FewsExplorerGuiEnvironment {

	// Key in the "FewsExplorer" settings section for the summed qualifier groups;
	// closeAndRemovePlugins writes it, or deletes it when the string is empty.
	private static final String SUMMED_QUALIFIERS = "summedQualifiers";
	// Section used only for the panel height percentages, separate from the "FewsExplorer" section
	// used by the other settings here.
	private static final String EXPLORER_SECTION = "Explorer";

	private static final Logger log = LogManager.getLogger();
	private FewsExplorerEnvironment environment;
	// Set by the first disposeChildren call so later calls, such as the one from dispose, return
	// at once; volatile so the flag set on one thread is seen on others.
	private volatile boolean childrenDisposed = false;

	private TaskRunCompletedPopupWindow taskRunCompletedPopupWindow = null;

	private RegionConfig activeRegionConfig = null;
	private ExplorerComplexType activeExplorerConfig = null;
	// When true, system time changes and forecast openings do not mark the cache stale, and no
	// shutdown backup is written or read.
	private boolean databaseTimeSeriesSnapshotUsed = false;
	// These start as NONE constants rather than null, so closeAndRemovePlugins can query them
	// without null checks.
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerFilters filters = ExplorerFilters.NONE;
	private ExplorerOptions explorerOptions = new ExplorerOptions();

	// Replaced as a whole by the backup loader rather than changed in place; volatile so a newly
	// assigned reference is seen by other threads.
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	// Starts true, so the cache counts as stale from the start; time changes and forecast openings
	// set it again.
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
	// Set after a backup has been merged in, so data for the selected filters is treated as stale.
	private final AtomicBoolean selectedFiltersTimeSeriesInfosDirty = new AtomicBoolean(false);

	private final Timer statusBarTimer;
	private final Timer updateIconsTimer;

	// While true, the location header shows parent and child counts and system time changes stop
	// moving displayTime.
	private volatile boolean locationHistoryBarVisible = false;

	// GUI components
	protected final boolean docking;
	private Displays displays = null;
	private JSplitPane rightSplitPane = null;
	private JSplitPane horizontalSplitPane = null;
	private final JScrollPane filterScrollPane = new JScrollPane();
	private final JScrollPane locationScrollPane = new JScrollPane();
	private final JScrollPane parameterScrollPane = new JScrollPane();
	private final JScrollPane qualifierScrollPane = new JScrollPane();
	private final JScrollPane taskRunScrollPane = new JScrollPane();
	private LayerPanel layerPanel = null;
	private MapBeanToolBar mapToolBar;
	private final HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();
	private final ExplorerLoggingPanel loggingPanel;
	BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
	private ExplorerDebugMenu debugMenu = null;
	private ExplorerPluginLauncher explorerPluginLauncher;

	private FewsToolBar toolBar = null;
	private FewsMenuBar menuBar;
	private DateTimeSelectDialog setCurrentTimeDialog = null;
	private SetTimesDialog filterPeriodDialog = null;
	private TimeNavigatorToolbar timeNavigatorToolbar = null;
	private HistoricalLocationsViewPeriodDialog historicalLocationsViewPeriodDialog = null;
	private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;
	private long displayTime;
	// Long.MIN_VALUE makes the first onSystemTimeChange see a change for any other environment
	// time.
	private volatile long systemTime = Long.MIN_VALUE;

	private final LabelGenerator locationLabelGenerator = new LabelGenerator(AttributeDef.NAME);

	// These three threads are passed together to ThreadUtils.stop with a 10000 limit in
	// disposeChildren.
	private final Thread updateSystemTimeToLastForecastTimeThread
			= new Thread(this::updateSystemTimeToLastForecastTimeRunnable, "_FewsExplorer Update System Time To Last Forecast Time Thread");
	private final Thread loadTimeSeriesInfosThread
			= new Thread(this::loadTimeSeriesInfosRunnable, "_FewsExplorer Load Time Series Info Thread");
	private final Thread loadArchiveConnectionStatusThread
			= new Thread(this::updateArchiveConnectionStatus , "_FewsExplorer Update archive connection Thread");

	// Joins the configured header label and, while the history bar is visible, a
	// "(parents+children)" count with a space; for example "Locations" with 12 parent and 3 child
	// locations enabled gives "Locations (12+3)". activeExplorerConfig must already be set.
	private String getLocationPanelHeaderText() {
		PanelHeadersComplexType panelHeaderLabels = activeExplorerConfig.getPanelHeaderLabels();
		List<String> list = new ArrayList<String>(2);
		if (panelHeaderLabels != null && panelHeaderLabels.getLocationPanelHeader() != null) {
			list.add(panelHeaderLabels.getLocationPanelHeader());
		}
		if (locationHistoryBarVisible) {
			list.add("(" + locations.getParentEnabledCount()
					+ "+" + locations.getChildEnabledCount() + ")");
		}
		return TextUtils.join(list, ' ', '\0');
	}

	// Returns null when the explorer config has no panel header labels.
	private String getQualifierPanelHeaderText() {
		PanelHeadersComplexType panelHeaderLabels = activeExplorerConfig.getPanelHeaderLabels();
		if (panelHeaderLabels == null) {
			return null;
		}
		return panelHeaderLabels.getQualifierPanelHeader();
	}

	private String getTaskRunPanelHeaderText() {
		PanelHeadersComplexType panelHeaderLabels = activeExplorerConfig.getPanelHeaderLabels();
		if (panelHeaderLabels == null) {
			return null;
		}
		return panelHeaderLabels.getForecastPanelHeader();
	}

	// Configured sizes are percentages turned into split fractions; a lists size of 30 puts the
	// horizontal divider at 0.3. Docked layouts are left alone.
	private void initPanelSizes() {
		if (docking) {
			return;
		}
		PanelSizesComplexType panelSizes = activeExplorerConfig.getPanelSizes();
		// Without configured sizes the divider moves only when the logging panel holds an error,
		// to 0.2, giving the messages most of the space.
		if (panelSizes == null || !panelSizes.hasListsPanelSize()) { //no sizes specified in fews-explorer
			if (loggingPanel.containsError()) {
				rightSplitPane.setDividerLocation(0.2);
				rightSplitPane.setResizeWeight(0.2);
			}
			return;
		}

		horizontalSplitPane.setDividerLocation(panelSizes.getListsPanelSize() / 100.0);
		horizontalSplitPane.setResizeWeight(panelSizes.getListsPanelSize() / 100.0);

		// messages panel size
		int loggingPanelSize = panelSizes.hasLoggingPanelSize() ? panelSizes.getLoggingPanelSize() : 20;
		if (loggingPanel.containsError()) {
			loggingPanelSize = 80;
		}
		double margin = 1.0 - loggingPanelSize / 100.0;
		rightSplitPane.setDividerLocation(margin);
		rightSplitPane.setResizeWeight(margin);
	}

	// The dialog is built once and reused. Its time is reset to the system time only while hidden,
	// so an open dialog keeps the user's edits.
	private void currentSystemTimeStatusBarMouseClickedListener(MouseEvent event) {
		Component comp = (Component) event.getSource();
		if (setCurrentTimeDialog == null) {
			setCurrentTimeDialog = new DateTimeSelectDialog(this,
					environment.getSimpleEquidistantTimeStep(),
					environment.getDateFormat(),
					environment.getSelectableTimeZones(),
					environment.getInitialTimeZone());
			setCurrentTimeDialog.setApplyListener(this::setTimesDialogApplyActionListener);
		}
		if (!setCurrentTimeDialog.isVisible()) {
			setCurrentTimeDialog.setTime(systemTime);
		}
		Point loc = comp.getLocationOnScreen();
		// Moving up by the dialog height puts its bottom edge on the top of the clicked status bar
		// component.
		loc.translate(0, -setCurrentTimeDialog.getHeight());
		setCurrentTimeDialog.setLocation(loc);
		// In automatic mode the user may not pick a time here; the dialog can still be applied to
		// change the time zone.
		setCurrentTimeDialog.setDateTimeSelectionEnabled(!environment.isAdjustSystemTimeAutomatically());
		setCurrentTimeDialog.setVisible(true);
		setCurrentTimeDialog.repaint();
	}

	// Changes to the cache and filter dialog happen only when the time differs. The display time
	// and updateUI are applied on every call unless the history bar is visible, since that bar
	// keeps its own display time.
	void onSystemTimeChange() {
		long systemTime = environment.getSystemTime();
		if (this.systemTime != systemTime) {
			this.systemTime = systemTime;
			if (filterPeriodDialog != null) {
				filterPeriodDialog.updateDisplayTime(systemTime);
			}
			if (!databaseTimeSeriesSnapshotUsed) {
				timeSeriesInfosDirty.set(true);
			}
		}
		if (!locationHistoryBarVisible) {
			displayTime = systemTime;
			locationLabelGenerator.setDisplayTime(displayTime);
			updateUI();
		}
	}

	// A new time zone becomes the JVM default, is stored in user settings and is set on both date
	// formats before plugins and the status bar are updated. The system time is then pushed to the
	// environment only when it differs from the current one.
	private void setTimesDialogApplyActionListener(@SuppressWarnings("UnusedParameters") ActionEvent actionEvent) {
		// The dialog can only be applied in automatic mode when there is more than one time zone
		// to choose from.
		assert !environment.isAdjustSystemTimeAutomatically() || environment.getSelectableTimeZones().length > 1;
		if (!TimeZone.getDefault().getID().equals(setCurrentTimeDialog.getTimeZone().getID())) {
			TimeZone timeZone = setCurrentTimeDialog.getTimeZone();
			TimeZone.setDefault(timeZone);
			UserSettings.setString("FewsExplorer", "TimeZone", timeZone.getID());
			environment.getDateFormat().setTimeZone(timeZone);
			environment.getStatusBarSystemTimeDateFormat().setTimeZone(timeZone);

			explorerPluginLauncher.removePlugins(plugin -> _lambda$setTimesDialogApplyActionListener$36(plugin));
			explorerPluginLauncher.forEachRunningPlugin(plugin -> _lambda$setTimesDialogApplyActionListener$37(timeZone, plugin));
			updateStatusBar();
		}
		long time = setCurrentTimeDialog.getTime();
		if (systemTime == time) {
			return;
		}
		environment.setSystemTime(time);
	}

	@Override public void dispose() {
		// Children go first so the threads, timers and child windows are released before the frame
		// itself.
		disposeChildren();
		super.dispose();
	}

	// Nothing is written if a snapshot is used, nothing is loaded, the cache exceeds 20 * 1024 *
	// 1024 = 20971520 bytes, or the temp root lies outside the region directory.
	void saveTimeSeriesInfosBackup() {
		if (databaseTimeSeriesSnapshotUsed) return;
		if (timeSeriesInfos == TimeSeriesInfos.NONE) return;
		if (timeSeriesInfos.getMemorySize() > 20 * 1024 * 1024) return; // 20M
		if (!TempDirFactory.getRootTempDir().getPath().startsWith(FewsInstance.getRegionDir().getPath())) return;
		try (Transaction transaction = new Transaction();
				TimeSeriesInfoWriter writer = new TimeSeriesInfoWriter(
						FileUtils.newBufferedOutputStream(new File(environment.getDataStore()
								.getCacheDir(), "explorerShutdownTimeSeriesInfoSnapshot.cbin"), transaction))) {
			writer.write(timeSeriesInfos, environment.getDataStore().getRuns().getTimeSeriesBlobs(),
					activeRegionConfig.getModuleInstanceDescriptors());
			// Reached only when write returns normally; any failure is logged and not thrown, so
			// shutdown goes on.
			transaction.commit();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	// Reads fresh infos for the filters and merges the cached backup into them. A
	// DataStoreException from readInfos propagates, while backup read failures are logged only at
	// debug level and leave timeSeriesInfos unchanged.
	private void loadTimeSeriesInfosBackup(TimeSeriesView view, Filters filters) throws DataStoreException {
		assert !databaseTimeSeriesSnapshotUsed;

		File file = new File(environment.getDataStore().getCacheDir(), "explorerShutdownTimeSeriesInfoSnapshot.cbin");
		if (!file.exists()) return;

		TimeSeriesInfos infos;
		// Calculated statistics are set to 0 for this read, and the finally block restores the
		// default even if readInfos throws.
		view.setCalculatedStatistics(0L);
		try {
			infos = view.readInfos(filters);
		} finally {
			view.setCalculatedStatistics(TimeSeriesInfoStatistics.DEFAULT);
		}

		try (TimeSeriesInfoReader reader = new TimeSeriesInfoReader(FileUtils.newInputStream(file))) {
			timeSeriesInfos = reader.read(infos, activeRegionConfig.getThresholdWarningLevels(),
					activeRegionConfig.getModuleInstanceDescriptors(), environment.getDataStore().getRuns());
			selectedFiltersTimeSeriesInfosDirty.set(true);
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug(e.getMessage());
			}
		}
	}

	// Settings are stored before plugins are asked to close. If any plugin refuses, false is
	// returned and nothing is disposed; without a launcher the method returns true after saving.
	boolean closeAndRemovePlugins() {
		//store current zoom extend
		if (bufferedMapBean != null) {
			UserSettings.setInt("FewsExplorer", "zoomExtendIndex", bufferedMapBean.getCurrentZoomExtendIndex());
		}

		//store selected filter
		Filter filter = this.filters.getFirstSelected();
		if (filter != null) {
			UserSettings.setString("FewsExplorer", "selectedFilterId", filter.getId());
		} else {
			// Deleting the key when nothing is selected keeps an old filter id from lasting.
			UserSettings.deleteValue("FewsExplorer", "selectedFilterId");
		}

		//store used qualifier view
		String qualifierString = this.qualifiers.getSummedQualifierGroupsAsString();
		if (qualifierString.isEmpty()) {
			UserSettings.deleteValue("FewsExplorer", SUMMED_QUALIFIERS);
		} else {
			UserSettings.setString("FewsExplorer", SUMMED_QUALIFIERS, qualifierString);
		}

		if (explorerPluginLauncher == null) return true;
		if (!explorerPluginLauncher.closePlugins()) return false;
		explorerPluginLauncher.dispose();
		if (displays != null) displays.dispose();
		return true;
	}

	// Stores each list panel's height as an integer share of the total, truncated: heights 100,
	// 200, 300, 0 and 0 give 16, 33, 50, 0 and 0, so the sum can be under 100.
	private void savePanelSizePercentagesToUserSettings() {
		int height = filterScrollPane.getHeight()
				+ locationScrollPane.getHeight()
				+ parameterScrollPane.getHeight()
				+ qualifierScrollPane.getHeight()
				+ taskRunScrollPane.getHeight();
		// A total of zero, as before layout, would divide by zero, so nothing is stored.
		if (height == 0) {
			return;
		}
		UserSettings.setInt(EXPLORER_SECTION, "filterPanelPercentage", 100 * filterScrollPane.getHeight() / height);
		UserSettings.setInt(EXPLORER_SECTION, "locationPanelPercentage", 100 * locationScrollPane.getHeight() / height);
		UserSettings.setInt(EXPLORER_SECTION, "parameterPanelPercentage", 100 * parameterScrollPane.getHeight() / height);
		UserSettings.setInt(EXPLORER_SECTION, "qualifierPanelPercentage", 100 * qualifierScrollPane.getHeight() / height);
		UserSettings.setInt(EXPLORER_SECTION, "forecastPanelPercentage", 100 * taskRunScrollPane.getHeight() / height);
	}

	// Deletes the same five keys that savePanelSizePercentagesToUserSettings writes.
	private static void removePanelPercentagesFromUserSettings() {
		UserSettings.deleteValue(EXPLORER_SECTION, "filterPanelPercentage");
		UserSettings.deleteValue(EXPLORER_SECTION, "locationPanelPercentage");
		UserSettings.deleteValue(EXPLORER_SECTION, "parameterPanelPercentage");
		UserSettings.deleteValue(EXPLORER_SECTION, "qualifierPanelPercentage");
		UserSettings.deleteValue(EXPLORER_SECTION, "forecastPanelPercentage");
	}

	void disposeChildren() {
		if (childrenDisposed) return;
		childrenDisposed = true;
		// The background threads are stopped before the components and data store listeners are
		// released.
		ThreadUtils.stop(10000, loadTimeSeriesInfosThread, loadArchiveConnectionStatusThread,
				updateSystemTimeToLastForecastTimeThread);

		// Most fields are set lazily or only in some layouts, so each is checked for null before
		// disposal.
		if (setCurrentTimeDialog != null) setCurrentTimeDialog.dispose();
		if (filterPeriodDialog != null) filterPeriodDialog.dispose();
		if (mapToolBar != null) mapToolBar.dispose();
		if (layerPanel != null) layerPanel.dispose();
		if (historicalLocationsViewPeriodDialog != null) historicalLocationsViewPeriodDialog.dispose();
		if (bufferedMapBean != null) bufferedMapBean.dispose();
		if (statusBarTimer != null) statusBarTimer.stop();
		if (updateIconsTimer != null) updateIconsTimer.stop();
		if (taskRunCompletedPopupWindow != null) taskRunCompletedPopupWindow.dispose();
		if (setCurrentTimeDialog != null) setCurrentTimeDialog.dispose();
		if (toolBar != null) toolBar.dispose();
		if (menuBar != null) menuBar.dispose();
		if (debugMenu != null) debugMenu.dispose();
		// Unregisters this frame from the data store's listeners.
		if (environment != null) environment.getDataStore().removeListeners(this);
		if (timeNavigatorToolbar != null) timeNavigatorToolbar.dispose();
		if (historicalTimeNavigatorTickFilterToolWindow != null) historicalTimeNavigatorTickFilterToolWindow.dispose();
		if (loggingPanel != null) loggingPanel.dispose();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
		hyperlinkToolTip.dispose();
	}

	@Override
	public void setExplorerOptionsNew() {
		FewsOptionsDialog dialog = new FewsOptionsDialog(this,
				environment.getSimpleEquidistantTimeStep(), environment.getDateFormat(), environment, this,
				explorerOptions, environment.getDataStore().getConfig().getSystemConfig().getColorSchemeIds());
		// The options are read back after showDialog returns and applied straight away.
		dialog.showDialog();
		explorerOptions = dialog.getOptions();
		explorerOptionsActivate();
	}

	public void explorerOptionsActivate() {
		// The system time follows the options only in manual mode and only when it differs from
		// the current one.
		if (!environment.isAdjustSystemTimeAutomatically() && systemTime != explorerOptions.currentSystemTime)
			environment.setSystemTime(explorerOptions.currentSystemTime);
		configureStatusBar();
		applyExplorerOptionsToLayers();
	}

	String getIdNameDescription(String id, String name, String description) {
		ExplorerDebugMenu debugMenu = this.debugMenu;
		// Without a debug menu only the name is shown; with one, the menu builds the text from id,
		// name and description.
		return debugMenu == null ? name : debugMenu.getIdNameDescription(id, name, description);
	}

	@Override
	public void openMostRecentCurrentForecastMenuItemListener(ActionEvent evt) {
		ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
		TaskRunDescriptor taskRunDescriptor = environment.getDataStore().getRuns().
														getTaskRunDescriptors().
														getLatestCurrent(moduleRunDescriptors);
		if (taskRunDescriptor == null) return;
		if (!userHasViewWorkflowPermission(taskRunDescriptor.getTaskDescriptor().getWorkflowId())) return;

		addTaskRuns(TaskRunDescriptorSelection.asSelection(taskRunDescriptor));
		environment.setSystemTime(taskRunDescriptor.getTime0());
		if (!databaseTimeSeriesSnapshotUsed) {
			timeSeriesInfosDirty.set(true);
		}
		updateUI();
	}

	@Override
	public void openMostRecentForecastMenuItemListener(ActionEvent evt) {
		TaskRunDescriptor taskRunDescriptor = environment.getDataStore().getRuns().
														getTaskRunDescriptors().
														getLatestNotFullyFailed();
		if (taskRunDescriptor == null) return;
		if (!userHasViewWorkflowPermission(taskRunDescriptor.getTaskDescriptor().getWorkflowId())) return;

		addTaskRuns(TaskRunDescriptorSelection.asSelection(taskRunDescriptor));
		environment.setSystemTime(taskRunDescriptor.getTime0());
		if (!databaseTimeSeriesSnapshotUsed) {
			timeSeriesInfosDirty.set(true);
		}
		updateUI();
	}

	@Override
	public void openMostRecentRunningForecastMenuItemListener(ActionEvent evt) {
		TaskRunDescriptor taskRunDescriptor = environment.getDataStore().getRuns().
														getTaskRunDescriptors().
														getLatestNotFullyFailedRunning();
		if (taskRunDescriptor == null) return;

		if (!userHasViewWorkflowPermission(taskRunDescriptor.getTaskDescriptor().getWorkflowId())) return;
		addTaskRuns(TaskRunDescriptorSelection.asSelection(taskRunDescriptor));
		environment.setSystemTime(taskRunDescriptor.getTime0());
		if (!databaseTimeSeriesSnapshotUsed) {
			timeSeriesInfosDirty.set(true);
		}
		updateUI();
	}

}
