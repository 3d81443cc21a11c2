/*
 * Builds and drives the main explorer window, a Swing frame that keeps the filter, location,
 * parameter and qualifier selections as long bit sets beside their check-box trees, a map with
 * polygon, line and symbol layers, menus, toolbars, a status bar and dialogs. Timers, helper
 * threads, the tooltip helper, the map bean and lazily made dialogs are registered in disposables
 * as they are created. Listeners read the disableEvents guard first, so changes made while it is
 * on do not start a second round of updates. Changing a filter's period rewrites the period of the
 * filters, repaints the filter tree and marks all time series dirty in the collector. Fields read
 * by more than one thread are volatile or atomic.
 */
package nl.ixvodex.fews.gui.explorer;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesStatusEnumStringType;
import nl.ixvodex.fews.gui.BroTemporaryImportHandler;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ThumbnailsDialog;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.Displays;
import nl.ixvodex.fews.gui.plugin.dockable.mainwindow.LayoutManager;
import nl.ixvodex.fews.gui.plugin.timeseries.DateTimeSelectDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeriesCollector;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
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
import nl.ixvodex.util.Disposables;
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
import nl.ixvodex.util.swing.KeyboardUtils;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * As a frame that is also a FewsExplorerGuiEnvironment, it hands other explorer parts the GUI
 * services they need, while the listeners below mostly read and write the shared fields declared
 * here.
 */
public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {
	private static final Logger log = LogManager.getLogger();

	private final Disposables disposables = new Disposables();
	private Disposables reinitDisposables = new Disposables();
	private boolean showLocationsOutsideVisibilityPeriod;
	private boolean userDashboardAllowed;
	private boolean loadValidationIcons = false;

	private FewsExplorerEnvironment environment;

	private String implementationVersion = FewsGuiUtil.getImplementationVersion();
	private volatile boolean childrenDisposed = false;

	// popup window
	private TaskRunCompletedPopupWindow taskRunCompletedPopupWindow = null;
	// events
	private final AutoOff disableEvents = new AutoOff();
	private boolean reintializing = false; //flag to indicate if the explorer is reintializing (init has been called while not initializing/initializing for the first time)
	//config
	private RegionConfig activeRegionConfig = null;
	//CHECKSTYLE:OFF
	private Dimension largestThresholdIconSize = new Dimension(SwingUtils.scale(16), SwingUtils.scale(16));
	/**
	 * Both largest icon sizes start at 16 pixels passed through SwingUtils.scale, so on a scaled
	 * display the starting size grows with the scale factor.
	 */
	private Dimension largestLocationIconSize = new Dimension(SwingUtils.scale(16), SwingUtils.scale(16));
	//CHECKSTYLE:ON
	private ExplorerComplexType activeExplorerConfig = null;
	//data
	private boolean databaseTimeSeriesSnapshotUsed = false;
	private boolean scheduledTaskSuspendsSoon = false;
	private ExplorerTaskDescriptors taskDescriptors = null;
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private AggregatedTimeSeriesInfos aggregatedTimeSeriesInfos = null;

	private ExplorerFilters filters = ExplorerFilters.NONE;

	/**
	 * Every selection bit set starts as the shared empty long array, not null;
	 * selectedFiltersLocationsBitSets is the one exception and stays null until a per-filter set
	 * is built.
	 */
	private long[] selectedFiltersBitSet = Clasz.longs.emptyArray();
	private long[] selectedFiltersLocationsBitSet = Clasz.longs.emptyArray();
	private long[][] selectedFiltersLocationsBitSets = null; // Per filter location bit set
	/**
	 * The symbol tooltip generator reads this buffer: only locations whose bit is on here can be
	 * named in a symbol's tooltip.
	 */
	private long[] locationBitSetBuffer = Clasz.longs.emptyArray();
	private long[] selectedFiltersParametersBitSet = Clasz.longs.emptyArray();
	private long[] selectedFilterQualifiersBitSet = Clasz.longs.emptyArray();
	private long[] qualifierSetBitSetBuffer = Clasz.longs.emptyArray();

	private int currentFilterMapExtentIndex = -1; // used for  zoom out to fit toolbar button to toggle between filter extent and all locations extent

	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
	private ExplorerOptions explorerOptions = new ExplorerOptions();

	private EditableGeoPoint editableGeoPoint = null;

	//CHECKSTYLE:OFF magic numbers
	private DecimalFormat mouseCoordinateDecimalFormat = new DecimalFormat("#0");
	private RelativePeriod currentRelativeViewPeriod;
	/**
	 * Volatile, so a value written by one thread is seen by the others without locking; each
	 * starts as TimeSeriesInfos.NONE rather than null.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile TimeSeriesInfos temporaryFilterTimeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
	/**
	 * Dirty flags are AtomicBooleans so that setting and clearing them from different threads
	 * needs no lock.
	 */
	private final AtomicBoolean temporaryFilterTimeSeriesInfosDirty = new AtomicBoolean(false);
	private DirtyTimeSeriesCollector dirtyTimeSeriesCollector = null;

	private final AtomicBoolean selectedFiltersTimeSeriesInfosDirty = new AtomicBoolean(false);
	private boolean reloadLocationTree = true;
	private boolean locationsInMapExtentDirty = true;
	private boolean initialUpdateFewsExplorerSelectionFired = false; // updateFewsExplorerSelection is lazy and deferred, in case filters selected while loading time series infos
	private AtomicBoolean addWebServiceClients = new AtomicBoolean(false);
	/**
	 * Both timers are registered in disposables with Timer::stop as their disposal action; the
	 * status bar timer fires every 200 ms and the icon timer every 500 ms.
	 */
	private final Timer statusBarTimer = disposables.add(new Timer(200, this::updateStatusBarTimerActionListener), Timer::stop);
	private final Timer updateIconsTimer = disposables.add(new Timer(500, this::updateIconsTimerActionListener), Timer::stop);
	private volatile boolean locationHistoryBarVisible = false;
	private long locationHistoryOverruledT0 = Long.MIN_VALUE;
	//CHECKSTYLE:ON magic numbers
	protected final boolean docking;
	private Displays displays = null;
	private LayoutManager layoutManager = null;
	private JSplitPane rightSplitPane = null;
	private JSplitPane horizontalSplitPane = null;
	private JPanel dataViewerPanel;
	private DataViewerToolBar dataViewerToolBar;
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
	private BroTemporaryImportHandler broTemporaryImportHandler = null;
	@SuppressWarnings("rawtypes")
	private final HyperlinkToolTip hyperlinkToolTip = disposables.add(new HyperlinkToolTip());
	private int lastLocationToolTipRow = -1;

	private final ExplorerLoggingPanel loggingPanel;
	// mapping
	final BufferedMapBeanx bufferedMapBean = disposables.add(new BufferedMapBeanx());
	// tree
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
	// menus
	private JPopupMenuPlus mapContextMenu = null;
	private JMenuItem locationCurrentlyAvailableMenuItem = null;
	private JMenuItem locationSomewhereAvailableMenuItem = null;
	private JMenuItem locationOnlyDoubtfulAndUnreliableMenuItem = null;

	private JMenuItem parameterCurrentlyAvailableMenuItem = null;
	private JMenuItem parameterSomewhereAvailableMenuItem = null;
	private JMenuItem parameterOnlyDoubtfulAndUnreliableMenuItem = null;

	private JMenuItem qualifierCurrentlyAvailableMenuItem = null;
	private JMenuItem qualifierSomewhereAvailableMenuItem = null;
	private JMenuItem qualifierOnlyDoubtfulAndUnreliableMenuItem = null;

	private JMenuItem locationConfigDiffModeMenuItem;

	private JList<ExplorerTaskRun> taskRunList = null;
	private final JPopupMenu taskRunPopupMenu = new JPopupMenu();
	private ExplorerDebugMenu debugMenu = null;

	private final DefaultListModel taskRunListModel = new DefaultListModel<ExplorerTaskRun>();

	/**
	 * Parameters start in their original order and qualifiers sorted by name; each is a Comparator
	 * that can be swapped to change the tree order.
	 */
	private Comparator<ExplorerParameter> parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
	private Comparator<ExplorerQualifier> qualifiersSortOption = ExplorerQualifier::byNameComparator;
	private ExplorerPluginLauncher explorerPluginLauncher;
	private JPanel toolBars = null;
	private FewsToolBar toolBar = null;
	private FewsMenuBar menuBar;
	private final FewsStatusBar statusBar = new FewsStatusBar(true);

	//date time dialog (for set current time)
	private DateTimeSelectDialog setCurrentTimeDialog = null;
	// Period Dialog
	private SetTimesDialog filterPeriodDialog = null;
	/**
	 * Overruling start and end times are held in two sparse atomic arrays, created with an initial
	 * size of 0.
	 */
	private final AtomicSparseArray<RelativeTime> overrulingFilterStartTimes = RelativeTime.clasz.newAtomicSparseArray(0);
	private final AtomicSparseArray<RelativeTime> overrulingFilterEndTimes = RelativeTime.clasz.newAtomicSparseArray(0);
	// layers
	private PolygonLayer polygonLayer;
	private LineLayer lineLayer;
	private SymbolLayer<ExplorerLocation> symbolLayer;
	//CHECKSTYLE:OFF
	private final AtomicBoolean timeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean ensembleTimeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean sampleTimeSeriesAdded = new AtomicBoolean(false);

	private final JPopupMenuPlus filterTreeContextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus locationTreeContextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus parameterTreeContextMenu = new JPopupMenuPlus();
	private final JPopupMenuPlus qualifierTreeContextMenu = new JPopupMenuPlus();
	//CHECKSTYLE:ON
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
	// Update systemTime
	private volatile long systemTime = Long.MIN_VALUE;
	private volatile String archiveName = null;

	private final AtomicInteger archiveConnectionRetryCount = new AtomicInteger();
	private volatile boolean archiveCatalogueIsRunning = false;
	private volatile String archiveVersion = "none";
	private Timeout archiveConnectErrorMessageTimeout = Timeout.EXPIRED;

	/**
	 * Each of the four label generators starts with only the NAME attribute, so labels are built
	 * from that one attribute until they are set up otherwise.
	 */
	private final LabelGenerator filterLabelGenerator = new LabelGenerator(new AttributeDef[] {AttributeDef.Predefined.NAME});
	private final LabelGenerator locationLabelGenerator = new LabelGenerator(new AttributeDef[] {AttributeDef.Predefined.NAME});
	private final LabelGenerator parameterLabelGenerator = new LabelGenerator(new AttributeDef[] {AttributeDef.Predefined.NAME});
	private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(new AttributeDef[] {AttributeDef.Predefined.NAME});

	/**
	 * Builds an HTML tooltip for a map symbol by finding a selected location behind it and listing
	 * every attribute of the active region config with that location's value.
	 */
	private final IndexToolTipGenerator symbolLayerToolTipGenerator = new IndexToolTipGenerator() {
		@Override
		public String getToolTip(int index) {

			// The symbol's iterator returns the first location index whose bit is on in
			// locationBitSetBuffer; a negative result means no location of this symbol is in the
			// buffer, so no tooltip text is returned.
			final int locationIndex = symbolLayer.getBolIterator(index).findFirstBitTurnedOn(locationBitSetBuffer);
			if (locationIndex < 0) {
				return null;
			}
			// Each attribute adds "name:value<br>"; an attribute with no value for this location
			// gives a null from the map, which the buffer appends as the text "null". For
			// attributes a and b with values 1 and none the result is
			// "<html>a:1<br>b:null<br></html>".
			final StringBuffer sb = new StringBuffer();
			final Map<String, String> attributes = locations.getAttributeValues(locationIndex);

			// Rows follow the order of the region config's attribute list, and activeRegionConfig
			// must be set by now since it starts as null.
			for (AttributeDef attr : activeRegionConfig.getAttributeDefList()) {
				String attrName = attr.getName();
				sb.append(attrName);
				sb.append(':');
				sb.append(attributes.get(attrName));
				sb.append("<br>");
			}

			return "<html>" + sb + "</html>";
		}
	};

	private final AtomicBoolean systemTimeToLastForecastTimeDirty = new AtomicBoolean(false);
	/**
	 * Each of the three worker threads runs one of this class's runnables and is registered in
	 * disposables so it goes away with the frame.
	 */
	private final ExtendedThread updateSystemTimeToLastForecastTimeThread = disposables.add(ThreadUtils.newThread(
			this::updateSystemTimeToLastForecastTimeRunnable, "_FewsExplorer Update System Time To Last Forecast Time Thread"));
	private final ExtendedThread loadTimeSeriesInfosThread = disposables.add(ThreadUtils.newThread(this::loadTimeSeriesInfosRunnable,
			"_FewsExplorer Load Time Series Info Thread"));
	private final ExtendedThread loadArchiveConnectionStatusThread = disposables.add(ThreadUtils.newThread(this::updateArchiveConnectionStatusRunnable,
			"_FewsExplorer Update archive connection Thread"));

	// keyboard shortcuts for navigating thumbnails (ALT+G) and segments (ALT+S)
	private final KeyEventDispatcher keyEventDispatcher = event -> {
		if (event.getID() != KeyEvent.KEY_PRESSED) return false;
		// The thumbnails display is looked up by its simple class name on every pressed key; when
		// none is open, ALT+G and ALT+SHIFT+G still consume the key but do nothing.
		ThumbnailsDialog display = (ThumbnailsDialog) environment.getDockingDisplays().getDisplay(ThumbnailsDialog.class.getSimpleName());
		if (KeyboardUtils.equals(KeyStrokes.ALT_G, event)) {
			if (display != null) display.goToNext();
			event.consume();
			return true;
		}
		if (KeyboardUtils.equals(KeyStrokes.ALT_SHIFT_G, event)) {
			if (display != null) display.goToPrevious();
			event.consume();
			return true;
		}
		if (KeyboardUtils.equals(KeyStrokes.ALT_S, event)) {
			environment.getSegmentSelection().gotoNextSegment();
			event.consume();
			return true;
		}
		if (KeyboardUtils.equals(KeyStrokes.ALT_SHIFT_S, event)) {
			environment.getSegmentSelection().gotoPreviousSegment();
			event.consume();
			return true;
		}
		return false;
	};

	/**
	 * Reacts to a change of the filter tree selection by showing a wait cursor, zooming to the
	 * filter extent and then updating the UI, the selection event and the saved selections in a
	 * later event.
	 */
	private void filterTreeSelectionListener(JCheckBoxTree tree) {
		assert tree != null;
		//bail out
		if (disableEvents.isSet()) return;
		//mark all shape locations dirty, the filter selection has impact on possibly all locations
		bufferedMapBean.markShapeLocationsDirty();
		// set cursor
		getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The glass pane covers the frame with a wait cursor; the finally block in the deferred
		// task clears it even if an update throws.
		getGlassPane().setVisible(true);
		//reset extent
		zoomToFilterExtent();
		// update
		//noinspection TimerThreadLocalContextGuiEventListener
		EventQueue.invokeLater(() -> {
			// The order matters: the UI is rebuilt first, then other explorer panels are told of
			// the new selection, then the saved selections combo box is brought in line.
			try {
				// update UI
				updateUI();
				// fire event for other explorer panels
				updateFewsExplorerSelection();
				// saved selections
				updateSavedSelectionsComboBox();
			}
			finally {
				// reset cursor
				getGlassPane().setVisible(false);
				getGlassPane().setCursor(null);
			}
		});
	}

	/**
	 * Shows or hides the data viewer toolbar from a check menu item and mirrors the new state onto
	 * the item with the same text in all four tree context menus.
	 */
	private void showDataViewerToolBarMenuItemListener(ActionEvent event) {
		//bail out on disabled events
		if (disableEvents.isSet()) return;
		// get source
		JMenuItem source = (JMenuItem)event.getSource();
		// show or hide toolbar
		dataViewerToolBar.setVisible(source.isSelected());
		// find JMenuItem in all popup menus
		final String s = Messages.get("DataViewer.ShowToolBar");
		// update all other menu items
		disableEvents.runOn(() -> {
			filterTreeContextMenu.forEachWhere(item -> s.equals(((JMenuItem)item).getText()), item -> ((JMenuItem)item).setSelected(source.isSelected()));
			locationTreeContextMenu.forEachWhere(item -> s.equals(((JMenuItem)item).getText()), item -> ((JMenuItem)item).setSelected(source.isSelected()));
			parameterTreeContextMenu.forEachWhere(item -> s.equals(((JMenuItem)item).getText()), item -> ((JMenuItem)item).setSelected(source.isSelected()));
			qualifierTreeContextMenu.forEachWhere(item -> s.equals(((JMenuItem)item).getText()), item -> ((JMenuItem)item).setSelected(source.isSelected()));
		});
		// save value
		if (source.isSelected()) {
			UserSettings.deleteValue("FewsExplorer", "showDataViewerToolBar");
		} else {
			UserSettings.setBoolean("FewsExplorer", "showDataViewerToolBar", false);
		}
	}

	/**
	 * Opens the period dialog for the filter that has tree focus, starting it from that filter's
	 * relative period and overruling period.
	 */
	private void filterPeriodMenuItemListener(ActionEvent event) {
		// check selection
		TreePath selectionPath = filterTree.getSelectionPath();
		// The highlighted tree path is used, not the checked nodes; with nothing highlighted the
		// menu item does nothing.
		if (selectionPath == null) return;
		final ExplorerFilter userObject = (ExplorerFilter)((CheckBoxGroupTreeNode)selectionPath.getLastPathComponent()).getUserObject();

		// The dialog is made once, registered in disposables and centered only on first creation;
		// later openings reuse it and only update its owner and display time.
		if (filterPeriodDialog == null) {
			filterPeriodDialog = disposables.add(new SetTimesDialog(this, environment.getDateFormat(), environment.getSimpleEquidistantTimeStep(),
					Messages.get("FewsExplorer.AdjustFilterPeriod")));
			filterPeriodDialog.hideDisplayTimeFields();
			WindowUtils.centerToOwner(filterPeriodDialog);
		}
		filterPeriodDialog.updateOwner(this);
		filterPeriodDialog.updateDisplayTime(systemTime);
		// apply current relative period
		RelativePeriod relativePeriod = userObject.getFilter().getRelativePeriod();
		// A filter with no period, or RelativePeriod.NEVER, gets a default of -3600000 ms to 0,
		// one hour before up to the reference time.
		if (relativePeriod == RelativePeriod.NEVER || relativePeriod == null) {
			relativePeriod = new RelativePeriod(-3600000L, 0L);
		}
		filterPeriodDialog.updateRelativePeriod(relativePeriod);
		// dis/enable manual mode
		RelativePeriod overrulingPeriod;
		// A filter that already has an overruling period opens the dialog in manual mode with that
		// period.
		if ((overrulingPeriod = userObject.getOverrulingPeriod()) != null) {
			filterPeriodDialog.setManualRelativePeriod(overrulingPeriod);
		}
		// set apply
		filterPeriodDialog.setApplyListener(applyEvent -> applyNewFilterPeriod());

		filterPeriodDialog.setVisible(true);

	}

	/**
	 * Clears the overruling period of the filters by applying null start and end times, then
	 * restores the snapshot flag from config and marks all time series dirty.
	 */
	private void resetAllFiltersPeriodsMenuItemListener(ActionEvent event) {
		filters.apply(filter -> applyNewFilterPeriod((ExplorerFilter)filter, null, null), true, true);
		JTreeUtils.invalidateNodeSizes(filterTree);
		filterTree.repaint();
		// The snapshot flag is true only when the explorer config's time series status is VALUE_1
		// and the data source is not embedded; applyNewFilterPeriod, by contrast, always sets it
		// false.
		databaseTimeSeriesSnapshotUsed = activeExplorerConfig.getTimeSeriesStatus() == TimeSeriesStatusEnumStringType.VALUE_1 &&  // Initially values fetched from database ?
				!environment.getDataSource().isEmbedded();      // and not the embedded FEWS VM
		// dirtyTimeSeriesCollector starts as null, so it must be set up before any period menu
		// item can be used.
		dirtyTimeSeriesCollector.markAllDirty();
	}

	/**
	 * Clears the selection in all four models, then pulls the filter tree's check state from the
	 * models before the UI is rebuilt.
	 */
	private void deselectAllMenuItemListener(ActionEvent event) {
		//bail out when events are disabled
		if (disableEvents.isSet()) return;
		//deselect all filters, locations, parameters and qualifiers
		filters.deselectAll();
		locations.deselectAll();
		parameters.deselectAll();
		qualifiers.deselectAll();
		//update filter tree UI, all nodes become deselected
		filterTree.updateSelection();
		updateUI();
	}

	/**
	 * Converts the dialog's manual start and end to RelativeTime values in the chosen units and
	 * applies them to the filters; when the dialog is not manual both are null, which drops
	 * overruling periods as the reset does.
	 */
	private void applyNewFilterPeriod() {
		final RelativeTime relativeStartTime = filterPeriodDialog.isRelativePeriodManual() ? toRelativeTime(filterPeriodDialog.getRelativePeriod().getRelativeStartTime(), filterPeriodDialog.getStartTimeUnit()) : null;
		final RelativeTime relativeEndTime = filterPeriodDialog.isRelativePeriodManual() ? toRelativeTime(filterPeriodDialog.getRelativePeriod().getRelativeEndTime(), filterPeriodDialog.getEndTimeUnit()) : null;
		filters.apply(filter -> applyNewFilterPeriod((ExplorerFilter)filter, relativeStartTime, relativeEndTime), true, false);
		JTreeUtils.invalidateNodeSizes(filterTree);
		filterTree.repaint();
		// Periods set by hand no longer match any database snapshot, so the flag is cleared before
		// all time series are marked dirty for reloading.
		databaseTimeSeriesSnapshotUsed = false;
		dirtyTimeSeriesCollector.markAllDirty();
	}

	/**
	 * Rounds a millisecond offset to the unit's minimum length with origin 0, then divides to get
	 * a whole count of units. With an hour unit of 3600000 ms, -7200000 gives -2 and the default
	 * -3600000 gives -1; the int cast truncates a count beyond the int range.
	 */
	private static RelativeTime toRelativeTime(long timeMilliS, TimeUnit timeUnit) {
		final int relativeTime = (int)(DateUtils.roundTime(timeMilliS, 0L, timeUnit.getMinimumMillis()) / timeUnit.getMinimumMillis());
		return new RelativeTime(timeUnit, relativeTime, 1);
	}

}
