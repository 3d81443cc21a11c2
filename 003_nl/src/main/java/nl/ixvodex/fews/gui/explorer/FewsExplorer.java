/*
 * Holds the state of the explorer main window, a Swing frame that is also its own GUI environment:
 * the filter, location, parameter and qualifier check-box trees, the map layers, the task run list
 * and many flags and buffers that later updates read. The code here reacts to user input. A global
 * key dispatcher routes Alt+G and Alt+S combinations to thumbnail and segment navigation. The tree
 * listeners mark map shapes dirty and refresh icons and the selection, but do nothing while
 * `disableEvents` is set. The filter-period actions store overruling start and end times per
 * filter index, push the resulting period to open time series dialogs and mark the time series
 * infos dirty.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesStatusEnumStringType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.LayoutManager;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.IndexToolTipGenerator;
import nl.ixvodex.geomap.LayerPanel;
import nl.ixvodex.geomap.LineLayer;
import nl.ixvodex.geomap.MapBeanAndLegendSplitPane;
import nl.ixvodex.geomap.MapBeanToolBar;
import nl.ixvodex.geomap.PolygonLayer;
import nl.ixvodex.geomap.SymbolLayer;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;
import nl.ixvodex.util.swing.HyperlinkToolTip;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JTreeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the GUI environment interface itself, so the shown code reaches services through the
 * separate `environment` field.
 */
public class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
	private static final Logger log = LogManager.getLogger();

	private boolean showLocationsOutsideVisibilityPeriod;
	private boolean userDashboardAllowed;

	private final ImageIcon invisibleIcon = FewsIcons.getIcon("invisible.gif");

	private FewsExplorerEnvironment environment;

	private String implementationVersion = FewsGuiUtil.getImplementationVersion();

	private volatile boolean childrenDisposed = false;

	private TaskRunCompletedPopupWindow taskRunCompletedPopupWindow = null;
	/**
	 * While this is set, all three tree selection listeners below return at once, leaving the map,
	 * icons and selection untouched.
	 */
	private final AutoOff disableEvents = new AutoOff();
	private boolean reintializing = false;
	private RegionConfig activeRegionConfig = null;

	private Dimension largestThresholdIconSize = new Dimension(16, 16);
	private Dimension largestLocationIconSize = new Dimension(16, 16);

	// configuration for this explorer
	private ExplorerComplexType activeExplorerConfig = null;
	private boolean databaseTimeSeriesSnapshotUsed = false;
	private boolean scheduledTaskSuspendsSoon = false;

	private ExplorerTaskDescriptors taskDescriptors = null;

	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;

	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;

	private ExplorerLocations locations = ExplorerLocations.NONE;
	private AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos = null;


	private ExplorerFilters filters = ExplorerFilters.NONE;

	/**
	 * Bit sets packed into long arrays; like the buffers that follow, they start as empty arrays
	 * rather than null.
	 */
	private long[] selectedFiltersBitSet = Clasz.longs.emptyArray();
	private long[] selectedFiltersLocationsBitSet = Clasz.longs.emptyArray();
	private long[][] selectedFiltersLocationsBitSets = null;
	private long[] locationBitSetBuffer = Clasz.longs.emptyArray();
	private long[] selectedFiltersParametersBitSet = Clasz.longs.emptyArray();
	private long[] selectedFilterQualifiersBitSet = Clasz.longs.emptyArray();
	private long[] qualifierSetBitSetBuffer = Clasz.longs.emptyArray();
	private int currentFilterMapExtentIndex = -1;

	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();

	// runtime showXXX options
	private ExplorerOptions explorerOptions = new ExplorerOptions();

	private EditableGeoPoint editableGeoPoint = null;

	private DecimalFormat mouseCoordinateDecimalFormat = new DecimalFormat("#0");

	private RelativePeriod currentRelativeViewPeriod;

	/**
	 * Volatile, and starting at the NONE constants rather than null, so readers on other threads
	 * never see a missing value.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile TimeSeriesInfos temporaryFilterTimeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;

	/**
	 * Starts true. Both filter-period actions set it again after changing filter periods.
	 */
	private final AtomicBoolean timeSeriesInfosDirty = new AtomicBoolean(true);
	private final AtomicBoolean temporaryFilterTimeSeriesInfosDirty = new AtomicBoolean(false);

	private final HashSet<TimeSeriesGroup> dirtyTimeSeries = new HashSet<>();
	private final HashSet<String> dirtyModuleInstanceIdsOrPrefixedGroupIds = new HashSet<>();
	private final HashSet<String> dirtyExternalForecastProductIds = new HashSet<>();

	private final AtomicBoolean selectedFiltersTimeSeriesInfosDirty = new AtomicBoolean(false);

	private boolean reloadLocationTree = true;
	private boolean locationsInMapExtentDirty = true;

	private boolean initialUpdateFewsExplorerSelectionFired = false;
	private final Timer statusBarTimer;
	private final Timer updateIconsTimer;

	private volatile boolean locationHistoryBarVisible = false;
	private long locationHistoryOverruledT0 = Long.MIN_VALUE;

	protected final boolean docking;
	private Displays displays = null;
	private LayoutManager layoutManager = null;
	private JSplitPane rightSplitPane = null;
	private JSplitPane horizontalSplitPane = null;

	private JPanel dataViewerPanel;

	private DataViewerToolBar dataViewerToolBar;
	private List<JMenuItem> showDataViewerToolBarMenuItems = new ArrayList<>();

	private JPanel contentPane;

	private final JScrollPane filterScrollPane = new JScrollPane();
	private final JScrollPane locationScrollPane = new JScrollPane();
	private final JScrollPane parameterScrollPane = new JScrollPane();
	private final JScrollPane qualifierScrollPane = new JScrollPane();
	private final JScrollPane taskRunScrollPane = new JScrollPane();
	private JPanel mapPanel;
	private LayerPanel layerPanel = null;
	private MapBeanAndLegendSplitPane mapAndLegend = null;
	private MapBeanToolBar mapToolBar;
	private final HyperlinkToolTip hyperlinkToolTip = new HyperlinkToolTip();

	private int lastLocationToolTipRow = -1;
	private final ExplorerLoggingPanel loggingPanel;

	/**
	 * Package-private. Every tree listener calls markShapeLocationsDirty on it before doing
	 * anything else.
	 */
	BufferedMapBeanx bufferedMapBean = new BufferedMapBeanx();
	private JCheckBoxTree filterTree = null;
	private JCheckBoxTree locationTree = null;
	private JCheckBoxTree parameterTree = null;
	private JCheckBoxTree qualifierTree = null;
	private JMenuItem locationTreeCheckBoxSelectionMenuItem = null;
	private JMenuItem locationTreeShowOnlySelectedLocationsMenuItem = null;
	private JMenuItem locationTreeShowAllLocationsMenuItem = null;
	private JMenuItem locationTreeHideUnselectedOutsideMapMenuItem = null;
	private JMenuItem parameterTreeCheckBoxSelectionMenuItem = null;
	private JMenuItem qualifierTreeCheckBoxSelectionMenuItem = null;

	private JPopupMenuPlus mapContextMenu = null;
	private JMenuItem locationCurrentlyAvailableMenuItem = null;
	private JMenuItem locationSomewhereAvailableMenuItem = null;
	private JMenuItem parameterCurrentlyAvailableMenuItem = null;
	private JMenuItem parameterSomewhereAvailableMenuItem = null;
	private JMenuItem qualifierCurrentlyAvailableMenuItem = null;
	private JMenuItem qualifierSomewhereAvailableMenuItem = null;
	private JMenuItem locationConfigDiffModeMenuItem;
	private JList<ExplorerTaskRun> taskRunList = null;
	private final JPopupMenu taskRunPopupMenu = new JPopupMenu();
	private ExplorerDebugMenu debugMenu = null;
	private final DefaultListModel taskRunListModel = new DefaultListModel();

	private Comparator<ExplorerParameter> parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
	private Comparator<ExplorerQualifier> qualifiersSortOption = ExplorerQualifier::byNameComparator;

	private ExplorerPluginLauncher explorerPluginLauncher;

	private JPanel toolBars = null;
	private FewsToolBar toolBar = null;
	private FewsMenuBar menuBar;

	private final FewsStatusBar statusBar = new FewsStatusBar(true);

	private DateTimeSelectDialog setCurrentTimeDialog = null;
	private SetTimesDialog filterPeriodDialog = null;

	/**
	 * Overruling start and end times keyed by filter index. `applyNewFilterPeriod` writes both for
	 * a filter, and a null entry means that filter has no overruling time.
	 */
	private final AtomicSparseArray<RelativeTime> overrulingFilterStartTimes = RelativeTime.clasz.newAtomicSparseArray(0);
	private final AtomicSparseArray<RelativeTime> overrulingFilterEndTimes = RelativeTime.clasz.newAtomicSparseArray(0);
	private PolygonLayer polygonLayer;
	private LineLayer lineLayer;
	private SymbolLayer<ExplorerLocation> symbolLayer;

	private final AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);
	private final AtomicBoolean timeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean ensembleTimeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean sampleTimeSeriesAdded = new AtomicBoolean(false);

	private final JPopupMenuPlus filterTreeContextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus locationTreeContextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus parameterTreeContextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus qualifierTreeContextMenu = new JPopupMenuPlus();

	private volatile boolean loadingTimeSeriesInfos = false;
	private volatile boolean initializing = true;

	private JToggleButton showWarningIconsButton = null;
	private boolean warningIconsVisible = true;

	private JDropDownToggleButton labelDropDownToggleButton = null;
	private JMenuItem valueLabelMenuItem = null;
	private JMenuItem unitLabelMenuItem = null;
	private JMenuItem locationLabelMenuItem = null;


	private JToggleButton showTimeNavigatorToggleButton = null;
	private TimeNavigatorToolbar timeNavigatorToolbar = null;
	private JButton timeButton = null;
	private JButton historyTimeNavigatorTickFilterButton = null;
	private Period historicalLocationViewPeriod = null;
	private JButton selectTimeZeroButton = null;
	private JButton extendViewPeriodButton = null;
	private HistoricalLocationsViewPeriodDialog historicalLocationsViewPeriodDialog = null;
	private HistoricalTimeNavigatorTickFilterToolWindow historicalTimeNavigatorTickFilterToolWindow = null;

	private long displayTime;
	private volatile long systemTime = Long.MIN_VALUE;
	private volatile String archiveName = null;

	// how many times we have tried to get a connection to the archive while application startup.
	private volatile int archiveConnectionRetryCount = 0;

	private volatile boolean archiveCatalogueIsRunning = false;
	private volatile String archiveVersion = "none";

	private Timeout archiveConnectErrorMessageTimeout = Timeout.EXPIRED;

	private final LabelGenerator filterLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

	private final LabelGenerator locationLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

	private final LabelGenerator parameterLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

	private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(AttributeDef.Predefined.NAME);

	/**
	 * Builds a symbol's tooltip by mapping its object index back to the ExplorerLocation key. The
	 * tooltip uses that location and its first parameter's time series info, and the assert
	 * requires every index to have a key.
	 */
	private final IndexToolTipGenerator symbolLayerToolTipGenerator = new IndexToolTipGenerator() {
		@Override
		public String getToolTip(int objectIndex) {
			final ExplorerLocation key = symbolLayer.getKey(objectIndex);
			assert key != null;
			return getLocationToolTipText(key.getLocation(), key.getFirstParameterTimeSeriesInfo());
		}
	};

	private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);

	/**
	 * Created with the frame. Each thread runs a runnable method of this class.
	 */
	private final Thread updateSystemTimeToLastForecastTimeThread = ThreadUtils.newThread(this::updateSystemTimeToLastForecastTimeRunnable, "_FewsExplorer Update System Time To Last Forecast Time Thread");

	private final Thread loadTimeSeriesInfosThread = ThreadUtils.newThread(this::loadTimeSeriesInfosRunnable, "_FewsExplorer Load Time Series Info Thread");


	private final ExtendedThread loadArchiveConnectionStatusThread = ThreadUtils.newThread(this::updateArchiveConnectionStatusRunnable,
		"_FewsExplorer Update archive connection Thread");


	/**
	 * Handles only KEY_PRESSED events. Returning false lets every other event, and any key without
	 * a matching shortcut, continue through normal dispatch.
	 */
	private final KeyEventDispatcher keyEventDispatcher = new KeyEventDispatcher() {
		@SuppressWarnings("DuplicateBooleanBranch")
		public boolean dispatchKeyEvent(KeyEvent event) {
			if (event.getID() != KeyEvent.KEY_PRESSED) {
				return false; // event has to be passed on.
			}

			final ThumbnailsDialog display =
				(ThumbnailsDialog) environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());

			// The check without Shift must come first, because the next branch tests only Alt.
			// Alt+G goes to the next thumbnail, and Alt+Shift+G falls through to the previous one.
			if (event.getKeyCode() == KeyEvent.VK_G && event.isAltDown() && !event.isShiftDown()) {
				// No thumbnails display may be open; the key is still consumed in that case.
				if (display != null) {
					display.goToNext();
				}
				event.consume();
				return true; // event has been handled and has to be consumed.
			}
			else if (event.getKeyCode() == KeyEvent.VK_G && event.isAltDown()) {
				if (display != null) {
					display.goToPrevious();
				}
				event.consume();
				return true; // event has been handled and has to be consumed.
			}
			else if (event.getKeyCode() == KeyEvent.VK_S && event.isAltDown() && !event.isShiftDown()) {
				// The S shortcuts follow the same order: Alt+S moves to the next segment and
				// Alt+Shift+S to the previous one.
				environment.getSegmentSelection().gotoNextSegment();
				event.consume();
				return true; // event has been handled and has to be consumed.
			}
			else if (event.getKeyCode() == KeyEvent.VK_S && event.isAltDown()) {
				environment.getSegmentSelection().gotoPreviousSegment();
				event.consume();
				return true; // event has been handled and has to be consumed.
			}
			else {
				return false; // event has to be passed on.
			}
		}
	};

	/**
	 * Shows a wait cursor on the glass pane and zooms to the filter extent at once. It then defers
	 * the UI, selection and saved-selections update to a later event.
	 */
	private void filterTreeSelectionListener(JCheckBoxTree tree) {
		assert tree != null;
		if (disableEvents.isSet()) {
			return;
		}
		bufferedMapBean.markShapeLocationsDirty();
		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		getGlassPane().setVisible(true);
		zoomToFilterExtent();
		// Queued behind the current event, so the glass pane and wait cursor take effect before
		// the update runs.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					updateUI();
					updateFewsExplorerSelection();
					updateSavedSelectionsComboBox();
				} finally {
					getGlassPane().setVisible(false);
					getGlassPane().setCursor(null);
				}
			}
		});
	}

	/**
	 * Several menu items mirror the same toolbar toggle, so each one is set to the clicked item's
	 * state.
	 */
	private void showDataViewerToolBarMenuItemListener(ActionEvent event) {
		JMenuItem source = (JMenuItem) event.getSource();
		dataViewerToolBar.setVisible(source.isSelected());
		for (JMenuItem item : showDataViewerToolBarMenuItems) {
			item.setSelected(source.isSelected());
		}
		// Only the hidden state is stored; showing the toolbar deletes the setting instead of
		// writing true.
		if (source.isSelected()) {
			UserSettings.deleteValue("FewsExplorer", "showDataViewerToolBar");
		}
		else {
			UserSettings.setBoolean("FewsExplorer", "showDataViewerToolBar", false);
		}
	}

	/**
	 * Opens the period dialog for the filter selected in the filter tree; with no tree selection
	 * it does nothing.
	 */
	private void filterPeriodMenuItemListener(ActionEvent event) {
		final TreePath treePath = filterTree.getSelectionPath();
		if (treePath == null) {
			return;
		}

		@SuppressWarnings("deprecation")
		final ExplorerFilter explorerFilter = (ExplorerFilter) ((CheckBoxGroupTreeNode) treePath.getLastPathComponent()).getUserObject();

		// The dialog is built once and reused. Its owner and display time are refreshed on each
		// open.
		if (filterPeriodDialog == null) {
			filterPeriodDialog = new SetTimesDialog(this, environment.getDateFormat(), Messages.get("FewsExplorer.AdjustFilterPeriod"));
			filterPeriodDialog.hideDisplayTimeFields();
			WindowUtils.centerToOwner(filterPeriodDialog);
		}

		filterPeriodDialog.updateOwner(this);
		filterPeriodDialog.updateDisplayTime(systemTime);

		RelativePeriod relativePeriod = explorerFilter.getFilter().getRelativePeriod();
		// Filters without a usable period get a default of -3600000 to 0 ms, that is, one hour
		// back to zero.
		if (relativePeriod == RelativePeriod.NEVER || relativePeriod == null) {
			relativePeriod = new RelativePeriod(-3600000L, 0L);
		}

		filterPeriodDialog.updateRelativePeriod(relativePeriod);

		final RelativePeriod overrulingPeriod = explorerFilter.getOverrulingPeriod();
		// An existing overruling period is shown as the manual choice.
		if (overrulingPeriod != null) {
			filterPeriodDialog.setManualRelativePeriod(overrulingPeriod);
		}

		// Re-registered on each open, so Apply always uses the current dialog values.
		filterPeriodDialog.setApplyListener(e -> FewsExplorer.this.applyNewFilterPeriod());

		filterPeriodDialog.setVisible(true);
	}

	/**
	 * Clears the overruling start and end times of the filters by passing nulls. It then
	 * recomputes the snapshot flag, which is true only when the explorer's time-series status is
	 * VALUE_1 and the data source is not embedded.
	 */
	private void resetAllFiltersPeriodsMenuItemListener(ActionEvent event) {
		filters.apply(filter -> applyNewFilterPeriod(filter, null, null), true, true);
		JTreeUtils.invalidateNodeSizes(filterTree);
		filterTree.repaint();
		databaseTimeSeriesSnapshotUsed = activeExplorerConfig.getTimeSeriesStatus() == TimeSeriesStatusEnumStringType.VALUE_1 && !environment.getDataSource().isEmbedded();
		timeSeriesInfosDirty.set(true);
	}

	/**
	 * When the dialog period is manual, its start and end are turned into RelativeTimes rounded to
	 * their units. Otherwise both stay null, which clears the filters' overrides just like a
	 * reset, except that the snapshot flag is forced to false.
	 */
	private void applyNewFilterPeriod() {
		final RelativeTime overRulingStart = filterPeriodDialog.isRelativePeriodManual()
			? toRelativeTime(filterPeriodDialog.getRelativePeriod().getRelativeStartTime(), filterPeriodDialog.getStartTimeUnit())
			: null;
		final RelativeTime overRulingEnd = filterPeriodDialog.isRelativePeriodManual()
			? toRelativeTime(filterPeriodDialog.getRelativePeriod().getRelativeEndTime(), filterPeriodDialog.getEndTimeUnit())
			: null;
		filters.apply(filter -> applyNewFilterPeriod(filter, overRulingStart, overRulingEnd), true, false);
		JTreeUtils.invalidateNodeSizes(filterTree);
		filterTree.repaint();
		databaseTimeSeriesSnapshotUsed = false;
		timeSeriesInfosDirty.set(true);
	}

	/**
	 * Rounds the time to the unit's minimum millis and counts whole units. With a unit whose
	 * minimum is 3600000 ms, -7200000 ms gives a count of -2.
	 */
	private static RelativeTime toRelativeTime(final long unroundedTime, final TimeUnit unit) {
		final long roundedTime = DateUtils.roundTime(unroundedTime, 0L, unit.getMinimumMillis());
		final int unitCount = (int) (roundedTime / unit.getMinimumMillis());
		return new RelativeTime(unit, unitCount, 1);
	}

	/**
	 * Records the overrides in two places: the index-keyed sparse arrays and the filter itself. If
	 * either time is null it stops after storing, so the entries are cleared. Otherwise it
	 * converts the pair to an absolute period with the date format's calendar. Each open
	 * TimeSeriesDialog is then zoomed to that period and reloaded, so on every call that reaches
	 * the loop the dialogs take that filter's period.
	 */
	@SuppressWarnings("deprecation")
	private void applyNewFilterPeriod(ExplorerFilter filter, RelativeTime overrulingStartTime, RelativeTime overrulingEndTime) {
		// map by index
		final int index = filter.getFilter().getIndex();
		overrulingFilterStartTimes.set(index, overrulingStartTime);
		overrulingFilterEndTimes.set(index, overrulingEndTime);

		filter.setOverrulingStartTime(overrulingStartTime);
		filter.setOverrulingEndTime(overrulingEndTime);

		if (overrulingStartTime == null || overrulingEndTime == null) {
			return;
		}

		final Period overrulingPeriod = toPeriod(overrulingStartTime, overrulingEndTime, environment.getDateFormat().getCalendar());
		// `toPeriod` can yield null; then no dialog is touched.
		if (overrulingPeriod == null) {
			return;
		}

		final List allDisplays = environment.getAllDisplays();
		for (int i = 0, size = allDisplays.size(); i < size; i++) {
			final Component display = (Component) allDisplays.get(i);
			if (display instanceof TimeSeriesDialog) {
				TimeSeriesDialog timeSeriesDialog = (TimeSeriesDialog) display;
				timeSeriesDialog.setZoomedPeriod(overrulingPeriod);
				timeSeriesDialog.reloadTimeSeries();
			}
		}

	}

	/**
	 * Ignores right clicks. Any other click pans the map to the selection, and only a double click
	 * outside the 10-pixel root-handle strip runs the double-click tasks.
	 */
	private void locationTreeMouseClickedListener(MouseEvent event) {
		assert event != null;

		if (SwingUtilities.isRightMouseButton(event)) {
			return;
		}
		panToSelection(0);
		if (event.getClickCount() != 2) {
			return; // not a double click
		}
		if (locationTree.getShowsRootHandles() && event.getX() < 10) {
			return; // click on the root handle
		}
		menuBar.runDoubleClickTasks();
	}

	/**
	 * After marking shapes dirty, hands the rest of the refresh to
	 * `afterOnlyLocationSelectionChanged`.
	 */
	private void locationTreeSelectionListener(JCheckBoxTree tree) {
		assert tree != null;
		if (disableEvents.isSet()) {
			return;
		}

		bufferedMapBean.markShapeLocationsDirty();
		afterOnlyLocationSelectionChanged();
	}

	/**
	 * Runs every refresh step synchronously, in this order: location icons, map icons, location
	 * tree, qualifier icons, explorer selection, and finally the saved-selections combo box.
	 */
	private void parameterTreeSelectionListener(JCheckBoxTree tree) {
		assert tree != null;

		if (disableEvents.isSet()) {
			return;
		}
		bufferedMapBean.markShapeLocationsDirty();

		final int size = getLocationSelection().size();
		// Shows the wait cursor when the location selection is empty or larger than ten. For
		// example, 0 or 11 selected locations show it, while 1 to 10 do not.
		final boolean warning = size == 0 || size > 10;
		if (warning) {
			parameterTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		updateLocationIcons();
		updateMapIcons();
		updateLocationTree();
		updateQualifierIcons(false);
		updateFewsExplorerSelection();

		if (warning) {
			parameterTree.setCursor(null);
		}

		updateSavedSelectionsComboBox();
	}

}
