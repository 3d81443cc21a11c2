/*
 * Shows time series in a chart and an editable table, with optional statistics, longitudinal
 * profiles and modifier editing. The series come from a display-group plot, an explorer filter
 * selection or injected headers. Event handlers only change state and raise dirty flags
 * (timeSeriesDirty, uiDirty, chartBeanDirty, tableBeanDirty), pausing the loader thread with
 * breakLoadingTimeSeries and waking it with resumeLoadingTimeSeries. The loader polls every 10 ms,
 * reads the displayed sets through a TimeSeriesView into loadedTimeSeriesArrays and marks the UI
 * dirty; a 100 ms Swing timer then runs updateUi on the event thread, which adopts those arrays
 * and rebuilds chart, table, toolbar and status bar. run may be called once, after the
 * configuration setters, and builds the Swing parts, registers data store listeners and starts
 * timer and thread; dispose undoes this.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.castor.TimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.plugin.consumers.ForecastingModeConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.LocalRunStartedConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.RefreshGuiConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SegmentSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedPlotConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersCreationUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierTimeSeriesHeader;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.StatisticalChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.longitudinalprofile.LongitudinalProfileSeriesSets;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.ModifiedValueApplier;
import nl.ixvodex.fews.gui.plugin.timeseries.api.PeriodValueApplier;
import nl.ixvodex.fews.gui.plugin.slide.CustomEditType;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesDisplayTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.ChangeListener;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.FewsStatisticHeader;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.HistoricalEvent;
import nl.ixvodex.fews.system.data.config.region.HistoricalEventHeader;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.session.OCSession;
import nl.ixvodex.fews.system.synch.SynchException;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.util.App;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.Cursors;
import nl.ixvodex.util.swing.ImageIconProvider;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;
import org.jfree.data.Range;
import org.jfree.data.xy.IntervalXYDataset;

/**
 * Besides being an explorer plugin, the panel takes plot selections, local run starts, refresh
 * requests, forecasting mode changes and segment selections pushed in by the explorer, and listens
 * to window state changes to hide the status bar when docked.
 */
public class TimeSeriesDialog extends JPanel
		implements FewsExplorerPlugin,
				   SelectedPlotConsumer,
				   LocalRunStartedConsumer,
				   RefreshGuiConsumer,
				   ImageIconProvider,
				   TitleProvider,
				   WindowStateListener,
				   ForecastingModeConsumer, SegmentSelectionConsumer {

	private static final Logger log = Logger.getLogger(TimeSeriesDialog.class);
	private static final ImageIcon IMAGE_ICON = new ImageIcon(TimeSeriesDialog.class.getResource("icons/chart.gif"));
	private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
	/**
	 * Size of the gaps that addSeparator puts between the toolbar's button groups.
	 */
	private static final Dimension DEFAULT_SEPARATOR_DIMENSION = new Dimension(15, 25);
	private StatisticsToolBar statisticsToolBar = null;
	private DescriptiveStatisticsPanel descriptiveStatisticsFrame = null;

	private HistoricEventsTool historicEventsTool = null;
	/**
	 * Raised by the blob change listener from the data store's notification thread;
	 * loadInBackground consumes it with getAndSet so each burst of changes triggers one reload
	 * decision.
	 */
	private AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(false);
	/**
	 * Raised by the insert-or-delete listener; together with the changed flag it tells
	 * loadInBackground that blobs were inserted, in which case the reload may be postponed.
	 */
	private AtomicBoolean timeSeriesBlobsInserted = new AtomicBoolean(false);
	/**
	 * Time the last measured load finished; with loadDurationTime it forms the back-off window in
	 * loadInBackground: an insert arriving less than loadDurationTime after this moment is
	 * postponed instead of reloading at once.
	 */
	private long loadFinishedTime = System.currentTimeMillis();
	/**
	 * Long.MIN_VALUE until the first read by the loader thread has completed.
	 */
	private long lastTimeSeriesLoadedFinishTime = Long.MIN_VALUE;
	/**
	 * Duration of the last measured load in milliseconds, starting at 5000 so the first inserts
	 * are also postponed for up to five seconds.
	 */
	private long loadDurationTime = 5000;
	/**
	 * While true, table edits become modifiers in apply, only the selected series are editable,
	 * and readTimeSeriesArrays keeps the loaded arrays instead of reading again.
	 */
	private boolean modifyingMode = false;
	/**
	 * One-shot request, set by cancel, to read the series again even in modifying mode;
	 * readTimeSeriesArrays clears it when it uses it.
	 */
	private AtomicBoolean reloadTimeSeries = new AtomicBoolean(false);
	/**
	 * When set, setSegment, setSelection and setSelectedTimeSeriesHeaders return without changing
	 * anything, so a docked dialog keeps showing its series while the explorer selection moves on.
	 */
	private boolean lockedForChange = false;
	private boolean timeSeriesSetsEditPermission = true;
	private boolean axisTitlesVisible = true;
	private boolean ifdEnvironment = false;
	/**
	 * Read once at construction from the same property that isDocking reads on every call.
	 */
	private boolean docking = GlobalProperties.getBoolean("docking", false);
	/**
	 * When true, readTimeSeriesArrays returns the arrays handed to
	 * setModifierPanelTimeSeriesInjected instead of reading the data store.
	 */
	private boolean modifierPanelTimeSeriesInjected = false;
	private TimeSeriesArrays selectedSeries = null;
	private ThumbnailCallback thumbnailCallback = null;
	private SegmentNode thumbnailSegment = null;
	/**
	 * thumbnailIndex is the plot index of the segment being rendered, or -1 when no thumbnail run
	 * is active.
	 */
	private int thumbnailIndex = -1, thumbnailWidth = 0, thumbnailHeight = 0;
	private boolean modifierPanel = false;
	private boolean nonDockableDialog = false;
	private boolean primaryDialog = false;
	/**
	 * Shared by the chart's duration-curve axis and the table's date column; updateUi sets its
	 * period to the period of the loaded arrays on every pass.
	 */
	private DurationCurveNumberFormat durationCurveNumberFormat = new DurationCurveNumberFormat();
	private boolean loginQuestionForBlobDownloadAsked = false;
	private String startupGroup = null;
	private String startupDisplay = null;
	/**
	 * Created and started in run; fires every 100 ms on the event thread.
	 */
	private Timer updateUiTimer = null;
	/**
	 * Read by the loader thread on each loop; dispose sets it false so the loop ends after its
	 * current pass.
	 */
	private volatile boolean alive = true;
	private boolean verticalLegend = true, legendVisible = true;
	/**
	 * Number of thresholds drawn above and below the series: 0 for none, 1 for the closest,
	 * Integer.MAX_VALUE for all, as set by the three threshold buttons.
	 */
	private int maxThresholdsIncluded = Integer.MAX_VALUE;
	/**
	 * Passed to the view as forecast search count; 0 normally, 5 when the debug item for recent
	 * forecasts is checked, otherwise taken from the plot node.
	 */
	private int nrOfRecentForecasts = 0;
	private int legendFontSize = 11, axisTitleFontSize = 10, tickLabelFontSize = 9;
	private String chartTitle = null;
    /**
     * While true the loader loop skips its work and loadInBackground returns early, so the EDT can
     * change the state that a read depends on.
     */
    private volatile boolean loadTimeSeriesThreadInterrupted = false;
	/**
	 * Starts at -1 so the first loadTimeSeries always sees a change against nrOfRecentForecasts.
	 */
	private int loadedNrOfRecentForecasts = -1;
	/**
	 * The table for scalar series; timeSeriesTableBean points either to it or to the longitudinal
	 * table, depending on what setSuitableTable last chose.
	 */
	private TimeSeriesTableBean timeSeriesScalarTableBean = null;
	private ModifiedValueApplier modifiedValueApplier = null;
	/**
	 * Optional, set before run; receives the selected table period and every chart double click.
	 */
	private PeriodValueApplier valueApplier = null;
	private boolean slideDisplayPanel = false;
	private boolean useStartupDisplayGroupNodeAlways = false;
	private boolean closeHelpButtonsVisible = true;
	private boolean statusBarVisible = true;
	private boolean shortcutsButtonVisible = true;
	private Color plotBackgroundColor = null;
	private TimeSeriesObjectTableBean timeSeriesLongitudinalTableBean = null;
	private TimeSeriesDisplayTableBean timeSeriesTableBean = null;
	private TimeSeriesChartBean timeSeriesChartBean = null;
	private StatisticalChartBean statisticalPanel = null;
	/**
	 * Whichever of timeSeriesChartBean and statisticalPanel is currently in chartPanel, as swapped
	 * by setSuitableChart.
	 */
	private JPanel displayChartBean = null;
	/**
	 * Held request for what to show; readTimeSeriesArrays only uses its headers or descriptors
	 * while displayedTimeSeriesSets is the very same sets object.
	 */
	private Selection selection = null;
	/**
	 * loadedTimeSeriesSets records which sets the last read was for; loadTimeSeries compares the
	 * two by identity to detect that a new set has to be shown.
	 */
	private TimeSeriesSets displayedTimeSeriesSets = null, loadedTimeSeriesSets = null;
	private TaskRunDescriptors selectedTaskRunDescriptors = null;
	/**
	 * Last time zero seen from the environment; loadInBackground compares it on every pass and
	 * shifts the periods when the environment's time zero moves.
	 */
	private long systemTime = Long.MIN_VALUE;
	/**
	 * Long.MIN_VALUE until run or setDisplayTime gives it a value.
	 */
	private long displayTime = Long.MIN_VALUE;
	private boolean datumLocal = true;
	private String forecastLegend = null;
	private boolean unreliableValuesIncluded = false;
	private boolean dataLabelsIncluded = false;
	private SetTimesDialog timeDialog = null;
	private DataStore dataStore = null;
	/**
	 * In a Chinese locale a SansSerif font of the default size is used; otherwise the default
	 * Swing font.
	 */
	private static final Font DEFAULT_FONT = "zh".equalsIgnoreCase(Locale.getDefault().getLanguage()) ?
			new Font("SansSerif", Font.PLAIN, SwingUtils.DEFAULT_FONT.getSize()) : SwingUtils.DEFAULT_FONT;

	private enum Type {
		TABLE,
		CHART
	}

	/**
	 * Set from the run arguments: TABLE makes the table editable and visible, CHART starts with
	 * only the chart.
	 */
	private Type type = Type.CHART;
	private JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();

	private String title;
	private JToolBarPlus toolBar = new JToolBarPlus();
	private TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();
	private JButtonPanel closeHelpButtonPanel = null;
	/**
	 * Holds the display groups tree, table, descriptive statistics panel and chart, laid out by
	 * initTripleSplitPane.
	 */
	private TSDTripleSplitPane tripleSplitPane = new TSDTripleSplitPane();
	/**
	 * Period from the display options or setConfiguredUnzoomedRelativePeriod, relative to the
	 * display time.
	 */
	private volatile RelativePeriod configuredUnzoomedRelativePeriod = null;
	/**
	 * The configured period unless the user picked another in the time dialog; when both are equal
	 * and the chart is not zoomed, the tree uses each plot's own configured period.
	 */
	private volatile RelativePeriod overruledUnzoomedRelativePeriod = null;
    /**
     * Absolute period the chart shows when fully zoomed out; the periods are volatile because the
     * loader thread and the event thread both read and replace them.
     */
    private volatile Period unzoomedPeriod = null;
	/**
	 * Absolute period currently visible; equal to unzoomedPeriod when not zoomed, which several
	 * methods test with equals.
	 */
	private volatile Period zoomedPeriod = null;
	/**
	 * Written by the loader thread and copied into displayedTimeSeriesArrays by updateUi; starts
	 * as an empty list of FewsTimeSeriesHeader arrays.
	 */
	private TimeSeriesArrays loadedTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
	private IntervalXYDataset statisticDataset = null;
	/**
	 * Period that had been edited in the table when the last read started; updateUi re-reads only
	 * when later edits fall outside it.
	 */
	private Period editedPeriodBeforeLoadingTimeSeries = Period.NEVER;
	private TimeSeriesArrays displayedTimeSeriesArrays = null;
	private LongitudinalProfileSeriesSets longitudinalProfileSeriesSets = null;
	/**
	 * Starts true so the loader reads as soon as it runs.
	 */
	private volatile AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
	private volatile boolean loadingTimeSeries = false;
	private volatile AtomicBoolean uiDirty = new AtomicBoolean(true);
	/**
	 * Time of the last user zoom; for one second after it updateUi asks the tree to repaint as for
	 * a recent zoom change.
	 */
	private volatile long lastAutoLoadChartViewPeriodTimerFired = 0;
	private volatile boolean forecastsDirty = true;
	private volatile boolean viewModeMenuDirty = true;
	private AtomicBoolean tableBeanDirty = new AtomicBoolean(true);
	private AtomicBoolean chartBeanDirty = new AtomicBoolean(true);
	/**
	 * True while updateUi rebuilds profile views; loadInBackground returns at once while it is
	 * set.
	 */
	private volatile boolean creatingLongProfiles = false;
	/**
	 * Sorted forecast times of the displayed series without duplicates, drawn as time zero
	 * markers.
	 */
	private long[] timeZeros = null;
	/**
	 * The previous values let setSuitableTable and setSuitableChart swap components only when the
	 * kind of series changes.
	 */
	private boolean timeSeriesScalar = true, previousTimeSeriesScalar = true;
	private boolean statisticalXYFunction = false, previousStatisticalXYFunction = false;
	private JPanel tablePanel = new JPanel(new BorderLayout());
	private JPanel chartPanel = new JPanel(new BorderLayout());
	private DisplayGroupsTreePanel displayGroupsTree = null;
	private JToolBarPlus tableToolBar = new JToolBarPlus();
	private TimeSeriesStatusBar statusBar = null;
	private DateFormat dateFormat = null;
	private FewsEnvironment environment = null;
	private TimeSeriesDisplayOptions displayOptions = null;
	private RegionConfig regionConfig = null;
	/**
	 * Set around programmatic changes to buttons, tree and navigator so their listeners return at
	 * once instead of reacting to changes made by this class.
	 */
	private volatile boolean disableEvents = false;
	private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
	private TimeSeriesView loadTimeSeriesView = null;

	public TimeSeriesDialog() throws HeadlessException {
		// The title comes from the language messages.
		this(MESSAGES.getString("Global.TimeSeriesEditor"));
	}

	public TimeSeriesDialog(String title) throws HeadlessException {
		this.title = title;
	}

	public boolean isModifierPanel() {
		return modifierPanel;
	}

	public void setModifierPanel(boolean modifierPanel) {
		this.modifierPanel = modifierPanel;
	}

	public boolean isLockedForChange() {
		return lockedForChange;
	}

	public void setSelectedPlot(SegmentNode segmentNode, int plotIndex) {
		// The plot index is taken from the segment selection again in setSegment; the assertion
		// checks the caller passes the same index.
		assert environment.getSegmentSelection().getSelectedPlotIndex() == plotIndex;
		setSegment(segmentNode);
	}

	public void setSegment(SegmentNode node) {
		// A locked dialog keeps its current plot.
		if (lockedForChange)
			return;

		if (node == null)
			return;

		// Pending modifier edits of the current selection are stored before the plot changes.
		saveModifiers();

		// The primary dialog follows the topology, so the tree's cached information is refreshed
		// for the new segment.
		if(primaryDialog)
			displayGroupsTree.markDirty();
		// Without a tree node for the segment at the selected plot index nothing changes.
		int index = environment.getSegmentSelection().getSelectedPlotIndex();
		DefaultMutableTreeNode plotNode = displayGroupsTree.getSegmentPlotNode(node, index);

		if (plotNode == null)
			return;
		// Events are disabled so the tree's action listener does not apply the node as well; it is
		// applied explicitly below.
		disableEvents = true;
		try {
			displayGroupsTree.setSelectedPlotNode(plotNode);
		} finally {
			disableEvents = false;
		}
		applyDisplayGroupToChart((DisplayGroups.PlotNode) plotNode.getUserObject());
	}

	private boolean isDocking() {
		// Reads the property on every call, so a change after construction is seen here but not in
		// the docking field.
		String isDockingText = GlobalProperties.get("docking", String.valueOf(false));
		return Boolean.parseBoolean(isDockingText);
	}

	private ActionListener setTimeActionListener = new ActionListener() {
		// Fills the time dialog with the current display time and the environment's time zero and
		// opens it near the pressed button; its apply listener calls applyTimeDialogSettings.
		public void actionPerformed(ActionEvent e) {
			timeDialog.setDisplayTime(displayTime);
			timeDialog.setSystemTime(new Date(environment.getTimeZero()));
			timeDialog.setLocationRelativeTo((Component) e.getSource());
			Point point = timeDialog.getLocation();
			timeDialog.setLocation(point);
			timeDialog.saveStartValues();
			timeDialog.show();
		}
	};

	private ChangeListener timeSeriesBlobsChangeListener = new ChangeListener() {
		// Only raises a flag; the loader thread decides what to reload, so no work is done on the
		// data store's notification thread.
		public void changed() {
			timeSeriesBlobsChanged.set(true);
		}
	};

	private ChangeListener timeSeriesBlobInsertOrDeleteListener = new ChangeListener() {
		public void changed() {
			timeSeriesBlobsInserted.set(true);
		}
	};

	private ChangeListener taskRunChangeListener = new ChangeListener() {
		// A task run whose completed status changed can change what the plots show, so series and
		// tree information are read again.
		public void changed() {
			timeSeriesDirty.set(true);
			displayGroupsTree.markDirty();
		}
	};

	private ChangeListener taskRunCurrentsChangeListener = new ChangeListener() {
		// Changed current runs also change the forecasts shown, so forecastsDirty makes updateUi
		// rebuild time zeros, forecast legend and historic event menu.
		public void changed() {
			timeSeriesDirty.set(true);
			displayGroupsTree.markDirty();
			forecastsDirty = true;
		}
	};

	public long getLastTimeSeriesLoadedFinishTime() {
		return lastTimeSeriesLoadedFinishTime;
	}

	/**
	 * Table cursor time last pushed to the chart; the timer compares against it to detect a cursor
	 * move.
	 */
	private long cursorTime = Long.MIN_VALUE;

	private ActionListener updateUiTimerActionListener = new ActionListener() {
		// Runs every 100 ms on the event thread and applies what the loader and the handlers
		// requested.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			// Hidden dialogs are not updated unless they are primary or render thumbnails, because
			// those still need current charts.
			if (!isVisible() && !isPrimaryDialog() && thumbnailCallback == null)
				return;
			// Blob changes without inserts wake the loader at once; the pair of calls interrupts
			// its sleep twice and leaves the pause flag cleared.
			if (timeSeriesBlobsChanged.get() && !timeSeriesBlobsInserted.get()) {
				breakLoadingTimeSeries();
				resumeLoadingTimeSeries();
			}
			updateMouseCursor();

			// The cursor is synchronised only when no rebuild is pending; listeners hear every
			// move except a move to no selected time (Long.MIN_VALUE).
			if (!uiDirty.get() && timeSeriesTableBean.getSelectedTime() != cursorTime) {
				cursorTime = timeSeriesTableBean.getSelectedTime();
				timeSeriesChartBean.setCursorTime(timeSeriesTableBean.getSelectedTime());
				timeSeriesChartBean.repaint();
				if (cursorTime != Long.MIN_VALUE) {
					for (java.util.function.LongConsumer listener : cursorTimeChangeListeners) listener.accept(cursorTime);
				}
			}
			// The flag is cleared before updateUi runs, so a flag raised during the update
			// triggers another update on the next tick.
			if (uiDirty.getAndSet(false))
				updateUi();
			// True for one second after the last zoom change.
			boolean zoomPeriodRecentlyChanged = System.currentTimeMillis() - lastAutoLoadChartViewPeriodTimerFired < 1000;
			displayGroupsTree.repaintIfNeeded(zoomPeriodRecentlyChanged);
		}
	};

	public boolean isPrimaryDialog() {
		return primaryDialog;
	}

	public void markAsPrimaryDialog() {
		// Must follow run, because displayGroupsTree is created in initSwing.
		primaryDialog = true;
		lockedForChange = false;
		// and remove lock button from toolbar
		toolBar.setVisible(lockButtonActionListener, false);
		// The primary dialog is then driven by the topology panel rather than by its own tree
		// selection.
		displayGroupsTree.setTopologyPanelNotified(true);
	}

	public void markAsNonDockableDialog() {
		nonDockableDialog = true;
	}

	private void updateMouseCursor() {
		// The modifier panel keeps its cursor; elsewhere the cursor shows a wait state while a
		// read or a chart rebuild is pending.
		if(modifierPanel)
			return;
		// Called both from the timer on the event thread and from the loader thread after a read.
		boolean busy = chartBeanDirty.get() || timeSeriesDirty.get() || loadingTimeSeries;
		Cursor cursor = busy ? Cursors.ARROW_WAIT : Cursor.getDefaultCursor();
		// Returning when the cursor is unchanged avoids resetting it on every 100 ms tick.
		if (getCursor() == cursor)
			return;
		setCursor(cursor);
		displayGroupsTree.setCursor(cursor);
	}

	private Thread loadTimeSeriesThread = new Thread("TimeSeriesDialog.loadTimeSeriesThread") {
		// errorCount and lastErrorTime implement the error budget of the loop below.
		int errorCount = 0;
		long lastErrorTime = 0;

		public void run() {
			// Polls every 10 ms; breakLoadingTimeSeries and resumeLoadingTimeSeries interrupt the
			// sleep so the next pass starts at once.
			while (alive) {
				try {
					sleep(10);
				} catch (InterruptedException e) {
					// An interrupt only ends the thread after dispose cleared alive; otherwise it
					// just cuts the sleep short.
					if (!alive)
						return;
				}
				if (environment.isCompacting() || loadTimeSeriesThreadInterrupted) // don't load during database compacting

					continue;
				try {
					loadInBackground();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					// The counter restarts after five quiet minutes, so only 100 errors with gaps
					// under five minutes stop the thread; 99 errors in a row leave it running, the
					// 100th ends it.
					if (System.currentTimeMillis() - lastErrorTime > 5 * 60 * 1000) // reset error count if 5 min without errors
						errorCount = 0;
					lastErrorTime = System.currentTimeMillis();
					if (++errorCount < 100)
						continue;
					TimeSeriesDialog.log.error("Too many errors in time series dialog, background thread terminated");
					return;
				}
			}
		}
	};

	private void loadInBackground() throws Exception {
		// Only the loader thread may call this method; it performs reads that can take long.
		assert Thread.currentThread() == loadTimeSeriesThread;
		// Skips while updateUi rebuilds profiles or the user edits a table cell, so the arrays are
		// not swapped underneath.
		if (creatingLongProfiles)
			return;
		if (timeSeriesTableBean.isEditing())
			return;

		// Blob notifications are handled only when no local task is running; a running task defers
		// them until it ends.
		if (!environment.isLocalTaskRunning() && timeSeriesBlobsChanged.getAndSet(false)) {
			if (timeSeriesBlobsInserted.getAndSet(false)) {
				// An insert arriving within the last load's duration after that load finished is
				// postponed by raising both flags again; with a 3000 ms load that finished 1000 ms
				// ago, the reload waits about 2000 ms.
				if (System.currentTimeMillis() - loadFinishedTime < loadDurationTime) {
					timeSeriesBlobsInserted.set(true);
					timeSeriesBlobsChanged.set(true);
				} else {
					timeSeriesDirty.set(true);
					displayGroupsTree.markDirty();
				}
			} else {
				// Changes without inserts reload the series but only refresh the tree entries that
				// need a download.
				timeSeriesDirty.set(true);
				displayGroupsTree.markOnlyDownloadRequiredDirty();
			}
		}

		// When the environment's time zero moves, the unzoomed period keeps its position relative
		// to the display time; a period from 2 days before to 5 days after the old time becomes
		// the same offsets around the new time.
		if (systemTime != environment.getTimeZero()) {
			RelativePeriod relativeUnzoomedPeriod = unzoomedPeriod.toRelativePeriod(displayTime);
			systemTime = environment.getTimeZero();
			displayTime = systemTime;

			unzoomedPeriod = relativeUnzoomedPeriod.getPeriod(displayTime);
			// Always put zoomed period equal to unzoomed period to prevent weird zooms when
			// refreshing chart
			zoomedPeriod = unzoomedPeriod;
			// reload time series

			timeSeriesDirty.set(true);
 			// The tree reads its information for the new display time.
 			displayGroupsTree.setDisplayTime(displayTime);
			displayGroupsTree.markDirty();
		}

		// clear the interrupt flag of this thread before reading
		Thread.interrupted();
        // Long.MIN_VALUE means no read is due, so only real loads are timed.
        long startTime = Long.MIN_VALUE;

		if (timeSeriesDirty.get() || displayGroupsTree.isDirty())
			startTime = System.currentTimeMillis();
        // The view is reused while session and system time stay the same, and gets the current
        // zoom and view mode each pass.
        loadTimeSeriesView = updateTimeSeriesView(loadTimeSeriesView, zoomedPeriod);
        // A read happens only for a visible, primary or thumbnail dialog; getAndSet clears the
        // flag first so a request raised during the read causes another read.
        if ((thumbnailCallback != null || isVisible() || primaryDialog) && timeSeriesDirty.getAndSet(false)) {
			loadingTimeSeries = true;
            loadTimeSeries(loadTimeSeriesView);
			lastTimeSeriesLoadedFinishTime = System.currentTimeMillis();
			loadingTimeSeries = false;
            // time series were marked dirty again during the read, load again
			if (timeSeriesDirty.get())
				return;
            // interrupted while reading, keep time series dirty and return immediately
            if (loadTimeSeriesThreadInterrupted) {
                // An interrupted read may be incomplete, so the series stay dirty and are read
                // again after resume.
                timeSeriesDirty.set(true);
                return;
            }
			// All three flags make the next timer tick rebuild table and chart from the new
			// arrays.
			uiDirty.set(true);
			chartBeanDirty.set(true);
			tableBeanDirty.set(true);
		}
		updateMouseCursor();
		// The tree's information is read without display units, unlike the series read above.
		loadTimeSeriesView.setDisplayUnitsUsed(false);
		// When not zoomed and the user has not chosen another period, the tree uses each plot's
		// own configured period.
		boolean usePerPlotConfiguredPeriods = zoomedPeriod.equals(unzoomedPeriod) && overruledUnzoomedRelativePeriod.equals(configuredUnzoomedRelativePeriod);
		displayGroupsTree.loadTimeSeriesInfos(loadTimeSeriesView, usePerPlotConfiguredPeriods); // this can take some time
		if (loadTimeSeriesThreadInterrupted)
            return;
		// Only timed passes update the back-off values used for inserts.
		if (startTime != Long.MIN_VALUE) {
			long currentTime = System.currentTimeMillis();
			loadDurationTime = currentTime - startTime;
			loadFinishedTime = currentTime;
			// For thumbnails the timer restarts with no delay so the next plot is rendered right
			// after its data are read.
			if (thumbnailCallback != null) {
				updateUiTimer.stop();
				updateUiTimer.setInitialDelay(0);
				updateUiTimer.start();
			}
		}
	}

	public void localRunStarted() {
		// Modifier edits are stored before a local run starts, so the run uses them.
		if(!modifyingMode)
			return;
		saveModifiers();
	}

	public void switchToDurationCurveFormat() {
		// Chart and scalar table both show the time axis as duration-curve positions formatted by
		// the shared number format.
		DurationCurveDateFormat dateFormat = new DurationCurveDateFormat(durationCurveNumberFormat);
		timeSeriesChartBean.setDateFormat(dateFormat);
		timeSeriesScalarTableBean.setDateFormat(dateFormat);
	}

	public boolean getIsDatumLocal() {
		return datumLocal;
	}

	/**
	 * Three ways to pick the series, tried in readTimeSeriesArrays in this order: explicit
	 * headers, then sets with per-set activity descriptors, forecast times and sample ids, then
	 * the sets alone. The arrays hold one entry per set.
	 */
	private static class Selection {
		TimeSeriesSets timeSeriesSets = null;
		FewsTimeSeriesHeaders timeSeriesHeaders = null; // headers given as such (e.g. grid cells); then used instead of the sets
		SystemActivityDescriptor[] systemActivityDescriptors = null;
		long[] externalForecastTimes = null;
		String[] sampleIds = null;
	}

	private javax.swing.event.ChangeListener timeNavigatorChangeListener = new javax.swing.event.ChangeListener() {
		// Only profiles use the time navigator: the selected time updates the profile values and
		// repaints, without reading again.
		public void stateChanged(ChangeEvent e) {
			if (timeSeriesScalar)
				return;
			if (disableEvents)
				return;
			if (environment.isCompacting())// don't load during database compacting
				return;
			longitudinalProfileSeriesSets.update(timeNavigatorToolbar.getSelectedTime());
			displayChartBean.repaint();
			timeSeriesLongitudinalTableBean.repaint();
		}
	};
    private ActionListener currentAndSelectedRunsActionListener = new ActionListener() {
		// Each view mode handler pauses the loader, sets the mode and marks series, tree, menu and
		// forecasts dirty before resuming, so the next read uses the new mode.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
            breakLoadingTimeSeries();
			viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
			viewModeMenuDirty = true;
			timeSeriesDirty.set(true);
			displayGroupsTree.markDirty();
			forecastsDirty = true;
            resumeLoadingTimeSeries();
		}
	};

	private ActionListener descriptiveStatisticsButtonActionListener = new ActionListener() {
		// Shows the statistics panel per the toggle; with no table column selected it shows
		// initial results, and with a selection it computes all functions for the first selected
		// series at the display time.
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			descriptiveStatisticsFrame.setVisible(toolBar.isSelected(this));
			if(toolBar.isSelected(this)
					&& timeSeriesScalarTableBean.getFirstSelectedColumn()<0)
				descriptiveStatisticsFrame.fillInitialDescriptiveFunctionsResults();
			if(toolBar.isSelected(this)
					&& selectedSeries!=null && !selectedSeries.isEmpty()
					&& descriptiveStatisticsFrame.isDescriptiveStatisticsVisible(timeSeriesScalar, toolBar.isSelected(descriptiveStatisticsButtonActionListener),statisticsToolBar.isDurationCurveSelected()))
				descriptiveStatisticsFrame.calculateAllDescriptiveStatisticsFunctions(selectedSeries.get(0),displayTime);
			// The split pane redistributes space for the changed panel visibility.
			tripleSplitPane.updateSplitPanes();
		}
	};

	private MouseListener displayGroupsMouseListener = new MouseAdapter() {
		// Remembered between clicks so the chooser reopens in the last chosen directory.
		private File lastSelectedDir = null;

		public void mousePressed(MouseEvent e) {
			// only a single non-left click saves the charts of the selected group
			if (e.getClickCount() > 1 || e.getButton() == MouseEvent.BUTTON1)
				return;

			// Every plot of the selected group is saved, one file per plot.
			List<DisplayGroups.PlotNode> plotNodes = displayGroupsTree.getSelectedGroupPlotNodes();
			if(plotNodes.isEmpty())
				return;

			JFileChooser fileChooser = new JFileChooser();
			if (lastSelectedDir != null)
				fileChooser.setCurrentDirectory(lastSelectedDir);
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			String message = MESSAGES.getString("TimeSeriesDialog.saveTimeSeriesChartsDialogTitle");
			fileChooser.setDialogTitle(message);
			int option = fileChooser.showSaveDialog(displayGroupsTree);
			if (option != JFileChooser.APPROVE_OPTION)
				return;
			File directory = fileChooser.getSelectedFile();
			// Saving applies each plot in turn, so the plot selected before is applied again
			// afterwards.
			DisplayGroups.PlotNode savedNode = displayGroupsTree.getSelectedPlotNode();
			lastSelectedDir = directory;
			try {
				for(int i=0, n=plotNodes.size(); i<n; i++)
					saveChartAsPng(directory, plotNodes.get(i));
			} catch (DataStoreException e1) {
				// Store failures abort the remaining files and propagate as unchecked exceptions.
				throw new RuntimeException(e1);
			}

			if(savedNode!=null) // restore selected plot
				applyDisplayGroupToChart(savedNode);
		}

	};

	private void saveChartAsPng(File directory, DisplayGroups.PlotNode displayNode) throws DataStoreException {
		// Runs on the event thread: the plot is applied and its series read synchronously, then
		// drawn in a separate chart bean so the visible chart is not changed.
		applyDisplayGroupToChart(displayNode);
		TimeSeriesView timeSeriesView = updateTimeSeriesView(null, zoomedPeriod);
		loadTimeSeries(timeSeriesView);
		TimeSeriesChartBean chartSaveBean = new TimeSeriesChartBean(unzoomedPeriod, dateFormat,
				MESSAGES.getString("Global.LocalDatum"), getGlobalDatumName(),
				MESSAGES.getString("Global.OriginBarToolTip"), MESSAGES.getString("Global.QualityBarToolTip"), MESSAGES.getString("Global.CommentBarToolTip"));
		chartSaveBean.addListener(chartBeanListener);
		try {
			// A new list holding the loaded arrays is handed to the saving chart.
			TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(loadedTimeSeriesArrays.getHeaderClass(), loadedTimeSeriesArrays.size());
			timeSeriesArrays.addAll(loadedTimeSeriesArrays);
			updateChartBean(chartSaveBean, timeSeriesArrays);
			// Slashes would create subdirectories, so a plot named "River/Stage" is written as
			// "River-Stage.png".
			String name = displayNode.toString().replaceAll("/", "-");
			File chartFile = new File(directory, name + ".png");
			// Always 1600 by 1000 pixels, regardless of the dialog size.
			chartSaveBean.saveChartAs(chartFile, 1600, 1000);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void refreshGui() {
		// The loader thread reads again on its next pass.
		timeSeriesDirty.set(true);
	}

    private void breakLoadingTimeSeries() {
        // The flag makes the loader skip its work; the interrupt cuts short a sleep in progress.
        loadTimeSeriesThreadInterrupted = true;
        loadTimeSeriesThread.interrupt();
    }

    private void resumeLoadingTimeSeries() {
        // Interrupting again wakes the loader at once instead of after its 10 ms sleep.
        loadTimeSeriesThreadInterrupted = false;
        loadTimeSeriesThread.interrupt();
    }

    private ActionListener currentRunsActionListener = new ActionListener() {
		// Same steps as for the combined mode, for the current runs only.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
            breakLoadingTimeSeries();
			viewMode = TimeSeriesViewMode.CURRENT_RUNS;
			viewModeMenuDirty = true;
			timeSeriesDirty.set(true);
			displayGroupsTree.markDirty();
			forecastsDirty = true;
            resumeLoadingTimeSeries();
        }
	};

	private ActionListener selectedRunsActionListener = new ActionListener() {
		// Same steps for selected runs only.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
            breakLoadingTimeSeries();
            viewMode = TimeSeriesViewMode.SELECTED_RUNS;
			viewModeMenuDirty = true;
			timeSeriesDirty.set(true);
			displayGroupsTree.markDirty();
			forecastsDirty = true;
            resumeLoadingTimeSeries();
        }
	};

	private ActionListener watchedBySelectedRunsActionListener = new ActionListener() {
		// Same steps for series watched by the selected runs.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
            breakLoadingTimeSeries();
			viewMode = TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS;
			viewModeMenuDirty = true;
			timeSeriesDirty.set(true);
			displayGroupsTree.markDirty();
			forecastsDirty = true;
            resumeLoadingTimeSeries();
        }
	};

	private ActionListener addedBySelectedRunsActionListener = new ActionListener() {
		// Same steps for series added by the selected runs.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
            breakLoadingTimeSeries();
			viewMode = TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS;
			viewModeMenuDirty = true;
			timeSeriesDirty.set(true);
			displayGroupsTree.markDirty();
			forecastsDirty = true;
            resumeLoadingTimeSeries();
        }
	};

	private ActionListener fiveMostRecentForecastsActionListener = new ActionListener() {
		// Toggles between the five most recent forecasts and none; the tree is not marked dirty
		// because only the series read changes.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
            breakLoadingTimeSeries();
			nrOfRecentForecasts = debugPopupMenu.isSelected(this) ? 5 : 0;
			timeSeriesDirty.set(true);
			forecastsDirty = true;
            resumeLoadingTimeSeries();
        }
	};

	private ActionListener showRatingCurvesPiActionListener = new ActionListener() {
		// Reads the rating curves of the displayed locations synchronously on the event thread and
		// shows them in a frame; read failures propagate as unchecked exceptions.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			try {
				TimeSeriesView timeSeriesView = updateTimeSeriesView(null, zoomedPeriod);
				FewsTimeSeriesHeaders headers = timeSeriesView.createReadRatingCurvesHeaders(displayedTimeSeriesSets.getLocations());
				TimeSeriesArrays arrays = timeSeriesView.read(headers);
				RatingCurveFrame frame = new RatingCurveFrame(regionConfig, arrays);
				frame.setVisible(true);
			} catch (Exception e1) {
				throw new RuntimeException(e1);
			}
		}
	};

	private ActionListener showRatingCurvesChartActionListener = new ActionListener() {
		// Does nothing until sets are displayed; otherwise opens a chart of the current rating
		// curves for their locations.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			if (displayedTimeSeriesSets == null)
				return;
			try {
				RatingCurveChartFrame chartFrame = new RatingCurveChartFrame(environment,
						displayedTimeSeriesSets.getLocations(),
						displayOptions,
						MESSAGES.getString("Global.LocalDatum"),
						getGlobalDatumName());
				chartFrame.setVisible(true);
			} catch (Exception e1) {
				throw new RuntimeException(e1);
			}
		}
	};

	private ActionListener rotateSplitterActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			tripleSplitPane.rotateTableChartSplitter();
		}
	};

	private ActionListener rotateLegendButtonActionListener = new ActionListener() {
		// Each press moves one step through the cycle: hidden, then vertical legend, then
		// horizontal legend, then hidden again.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			if (!legendVisible) {
				verticalLegend = true;
				legendVisible = true;
			} else if (verticalLegend) {
				verticalLegend = false;
			} else
				legendVisible = false;
			uiDirty.set(true);
			chartBeanDirty.set(true);
		}
	};

	private ActionListener lockButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			JToggleButton button = (JToggleButton) event.getSource();
			// The toggle state decides whether setSegment and the selection setters are ignored.
			lockedForChange = button.isSelected();
		}
	};

	private ActionListener shortCutsButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			// The tree follows the shortcuts toggle and the split pane makes room for it.
			displayGroupsTree.setVisible(toolBar.isSelected(this));
			tripleSplitPane.updateSplitPanes();
		}
	};

	private ActionListener zoomInActionListener = new ActionListener() {
		// The zoom buttons act on the chart, which reports the new period through
		// zoomPeriodChanged.
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			timeSeriesChartBean.zoom(true);
		}
	};

	private ActionListener zoomOutActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			timeSeriesChartBean.zoom(false);
		}
	};

	private ActionListener unzoomActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			timeSeriesChartBean.unzoom();
		}
	};

	private ActionListener tableButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			if (!toolBar.isSelected(chartsButtonActionListener) && !toolBar.isSelected(tableButtonActionListener)) {
				disableEvents = true;
				try {
					toolBar.setSelected(chartsButtonActionListener, true);
					chartPanel.setVisible(true);
				} finally {
					disableEvents = false;
				}
			}
			tablePanel.setVisible(toolBar.isSelected(this));
			tripleSplitPane.updateSplitPanes();
		}
	};

	private ActionListener chartsButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			// A statistical XY chart has no table view, so the table may not be used as the
			// remaining panel.
			boolean allowTableButton = !statisticalXYFunction;
			// With one of both still selected nothing more is needed; otherwise the table takes
			// over if allowed.
			if (toolBar.isSelected(chartsButtonActionListener) || toolBar.isSelected(tableButtonActionListener))
				;
			else {
				disableEvents = true;
				try {
					toolBar.setSelected(tableButtonActionListener, allowTableButton);
				} finally {
					disableEvents = false;
				}
				tablePanel.setVisible(allowTableButton);
			}
			// With a statistical XY chart the chart cannot be switched off, so deselecting it
			// selects it again.
			if (!allowTableButton)
				toolBar.setSelected(this, true);

			chartPanel.setVisible(toolBar.isSelected(this));
			tripleSplitPane.updateSplitPanes();
		}
	};

	private ActionListener noThresholdsButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			// None of the thresholds is drawn.
			maxThresholdsIncluded = 0;
			uiDirty.set(true);
			chartBeanDirty.set(true);
		}
	};

	private ActionListener closestThresholdsButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			// Only the closest threshold on each side is drawn.
			maxThresholdsIncluded = 1;
			uiDirty.set(true);
			chartBeanDirty.set(true);
		}
	};

	private ActionListener allThresholdsButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			// All thresholds are drawn.
			maxThresholdsIncluded = Integer.MAX_VALUE;
			uiDirty.set(true);
			chartBeanDirty.set(true);
		}
	};

	private ActionListener dataLabelsButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			// Toggles labels and rebuilds the chart on the next tick.
			dataLabelsIncluded = !dataLabelsIncluded;
			uiDirty.set(true);
			chartBeanDirty.set(true);
		}
	};

	private ActionListener unreliablesActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			// Toggles whether unreliable values count in the automatic axis range.
			unreliableValuesIncluded = !unreliableValuesIncluded;
			uiDirty.set(true);
			chartBeanDirty.set(true);
		}
	};

	private ActionListener multipleChartButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			// Toggles one plot per ensemble; table and chart are rebuilt because the layout of
			// series changes.
			chartBeanListener.setPlotPerEnsemble(!chartBeanListener.isPlotPerEnsemble());
			uiDirty.set(true);
			chartBeanDirty.set(true);
			tableBeanDirty.set(true);
		}
	};
	private ActionListener showWarningsButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (disableEvents)
				return;
			// Warning icons in the tree follow the toggle.
			displayGroupsTree.setWarningIconsVisible(toolBar.isSelected(showWarningsButtonActionListener));
		}
	};

	private final ActionListener closeButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			// dispose may keep the dialog open when the user cancels saving pending edits.
			dispose();
		}
	};

	private ActionListener backToPreviousZoomButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			// The chart keeps a history of x ranges; at the start of the history there is nothing
			// to go back to.
			Range range = timeSeriesChartBean.getPreviousXRange();
			if (range == null)
				return;
			timeSeriesChartBean.setRangeChart(range);
			uiDirty.set(true);
		}
	};

	private ActionListener forwardToNextZoomButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			// At the end of the history there is nothing to go forward to.
			Range range = timeSeriesChartBean.getNextXRange();
			if (range == null)
				return;
			timeSeriesChartBean.setRangeChart(range);
			uiDirty.set(true);
		}
	};

	private ActionListener displayGroupsTreeActionListener = new ActionListener() {
		// Called when the user selects a tree node; pending table edits are dropped, pending
		// modifier edits saved, then the plot is applied.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;

			if (tableToolBar.isEnabled(applyButtonActionListener))
				cancelButtonActonListener.actionPerformed(null);
			if (modifyingMode)
				applyButtonPressed();

			DisplayGroups.PlotNode plotNode = displayGroupsTree.getSelectedPlotNode();

			if (plotNode == null)
				return;

			if (type == Type.TABLE) {
				// In a table dialog the edit permission of the selected plot decides whether its
				// series may be edited.
				timeSeriesSetsEditPermission = Permissions.getInstance().hasPermission(displayGroupsTree.getEditPermission(plotNode));
			}
			applyDisplayGroupToChart(plotNode);
		}
	};

	private ActionListener statusBarDatumActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			// Toggles between local and global datum; the toolbar's datum button shows the
			// matching text.
			datumLocal = !datumLocal;
			String globalDatumText = statusBar.getGlobalDatumText(datumLocal);
			toolBar.setText(statusBarDatumActionListener, globalDatumText);
			uiDirty.set(true);
			chartBeanDirty.set(true);
			tableBeanDirty.set(true);
		}
	};

	private ActionListener startEditActionListener = new ActionListener() {
		// The first edit in a table enables apply and cancel.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			tableToolBar.setEnabled(applyButtonActionListener, true);
			tableToolBar.setEnabled(cancelButtonActonListener, true);
		}
	};

	/**
	 * Set by setUndoButtonActionListener; when present, cancel hands the whole event to it.
	 */
	private ActionListener modifierPanelCancelButtonActonListener = null;

	private ActionListener cancelButtonActonListener = new ActionListener() {
		// Drops table edits, asks for a fresh read even in modifying mode, and disables apply and
		// cancel until the next edit.
		@Override
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;

			if (modifierPanelCancelButtonActonListener != null) {
				//delegate to modifierPanelCancelButtonActonListener
				modifierPanelCancelButtonActonListener.actionPerformed(e);
				return;
			}

			// An open cell editor is stopped first so its value is included in the changes that
			// are dropped.
			if (timeSeriesTableBean.isEditing())
				timeSeriesTableBean.stopCellEditing();

			timeSeriesTableBean.forgetChanges();
			reloadTimeSeries.set(true);
			tableToolBar.setEnabled(applyButtonActionListener, false);
			tableToolBar.setEnabled(cancelButtonActonListener, false);
			// The table toolbar stays only for table dialogs outside modifier panels.
			tableToolBar.setVisible(type == Type.TABLE && !modifierPanel);
			timeSeriesDirty.set(true);
		}
	};

	private ActionListener runButtonActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			// Reruns the selected segment with the saved modifiers.
			environment.getSegmentSelection().getSegmentRunner().rerun();
        }
    };

	private ActionListener applyButtonActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			applyButtonPressed();
		}
	};

	private boolean applyButtonPressed() {
		// Returns false when nothing was decided (events disabled, the cell edit could not be
		// stopped or the user cancelled) and true when edits were applied or dropped.
		if (disableEvents)
			return false;
		// A failing stopCellEditing leaves an invalid cell value, so nothing is applied.
		if (timeSeriesTableBean.isEditing()) {
			boolean successful = timeSeriesTableBean.stopCellEditing();
			if (!successful)
				return false;
		}

		int result;
		// Modifying mode applies without asking; otherwise the user is asked, with answer 0 for
		// yes, 1 for no and 2 for cancel.
		if (modifyingMode)
			result = 0;
		else
			result = JOptionPane.showConfirmDialog(this, MESSAGES.getString("TimeSeriesDialog.5"));
		if (result == 2)
			return false;
		// The answer no drops the edits through the cancel handler.
		if (result == 1) {
			cancelButtonActonListener.actionPerformed(null);
			return true;
		}
		try {
			apply();
		} catch (DataStoreException e1) {
			// Store failures propagate as unchecked exceptions.
			throw new RuntimeException(e1);
		}
		return true;
	}

	private TimeSeriesObjectListener longitudinalProfileListener = new TimeSeriesObjectListener() {
		// Profile tables show the profile object kept for each key, or nothing while no profile
		// sets exist.
		public Object getSeriesObject(Object key, TimeSeriesArray externalNotNullArray) {
			if (longitudinalProfileSeriesSets != null)
				return longitudinalProfileSeriesSets.get(key);
			return null;
		}

		public String getSeriesObjectCaption(Object key, TimeSeriesArray externalNotNullArray) {
			return chartBeanListener.composeSeriesCaption(externalNotNullArray);
		}
	};

	private TimeSeriesTableBeanListener tableBeanListener = new TimeSeriesTableBeanListener() {

		public String getColumnCaption(TimeSeriesArray externalNotNullArray) {
			// Builds a multi-line caption separated by line feeds and carriage returns; for a
			// historical event a single line "parameter - location - event".
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) externalNotNullArray.getHeader();
			Parameter parameter = header.getParameter();
			Location location = header.getLocation();

			if (header instanceof HistoricalEventHeader) {
				String eventName = ((HistoricalEventHeader) header).getName();
				String parameterText = environment.getIdNameDescription(parameter.getId(), parameter.getShortName(), parameter.getName());
				String locationText = environment.getIdNameDescription(location.getId(), location.getName(), location.getDescription());
				return parameterText + " - " + locationText + " - " + eventName;
			}

			// Otherwise the caption lists parameter, unit, qualifiers, location name and id,
			// module instance, optional forecast index, forecast time and ensemble member.
			StringBuilder res = new StringBuilder(20);
			res.append(environment.getIdNameDescription(parameter.getId(), parameter.getShortName(), parameter.getName()) + '\n');

			res.append('(' + parameter.getGroup().getDisplayUnit() + ")\r");

			// Qualifiers appear only when the header has a qualifier set.
			if (header.getQualifierSet() != QualifierSet.NONE)
				res.append(header.getQualifierSet().getShortName() + '\r');

			res.append(environment.getIdNameDescription(null, location.getName(), location.getDescription()) + '\n');

			res.append(location.getId() + '\r');

			long time;
			// The forecast time line is shown only for external forecasts; Long.MIN_VALUE skips
			// it.
			if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
				time = externalNotNullArray.getForecastTime();
			else
				time = Long.MIN_VALUE;
			res.append(getModuleInstanceDescription(header) + '\n');

			// Forecast indexes appear for single task run views and simulated series, as given by
			// the chart listener.
			if (viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN || header.getTimeSeriesGroup().getTimeSeriesType().isSimulated()) {
				int forecastIndex = chartBeanListener.getForecastIndex(externalNotNullArray);
				res.append("[" + forecastIndex + "]\n");
			}

			if (time != Long.MIN_VALUE) {
				// Each space-separated part of the formatted time goes on its own line, so date
				// and time stack in the header.
				String timeText = dateFormat.format(new Date(time));
				String[] strings = TextUtils.split(timeText, ' ');
				for (String string : strings) {
					res.append(string + '\n');
				}
			}

			// Ensemble members add their ensemble id and member index.
			if (header.getEnsembleMember() != EnsembleMember.MAIN)
				res.append(header.getEnsembleId()).append("\n" + header.getEnsembleMemberIndex() + ' ');

			// Every branch ends the text with a separator, which is cut off; e.g. a main member
			// ends with the module line, whose final line feed is removed.
			return res.substring(0, res.length() - 1);
		}

		public Color getColumnHeaderColor(TimeSeriesArray externalNotNullArray) {
			// Column headers take the series colour from the chart, so table and chart match.
			return timeSeriesChartBean.getTimeSeriesArrayColor(externalNotNullArray);
		}

		public boolean isColumnEditable(TimeSeriesArray externalNotNullArray, long maximumEditableTime) {
			return isSeriesEditable(externalNotNullArray, maximumEditableTime);
		}

		// Recomputes descriptive statistics for the first selected series when the panel is shown.
		public void selectionChanged(TimeSeriesArrays timeSeriesArrays) {
			if (timeSeriesArrays != null
					&& !timeSeriesArrays.isEmpty()
					&& descriptiveStatisticsFrame.isDescriptiveStatisticsVisible(timeSeriesScalar, toolBar.isSelected(descriptiveStatisticsButtonActionListener), statisticsToolBar.isDurationCurveSelected()))
				descriptiveStatisticsFrame.calculateAllDescriptiveStatisticsFunctions(timeSeriesArrays.get(0),displayTime);
			// Selection also decides modifying mode: only chart dialogs in a topology environment,
			// in forecasting mode, with a modifiable selection shown from a display group.
			setSelectedTimeSeries(timeSeriesArrays);
			// do not allow modification when modifier panels
			// are not available or when the modifier is not
			// defined for the selected series
			setModifyingMode(type == Type.CHART
					&& ifdEnvironment
					&& environment.getSegmentSelection().isInForecastingMode()
					&& timeSeriesArrays != null
						&& ModifiersCreationUtil.checkIfSelectionsIsModifiable(timeSeriesArrays)
					&& chartBeanListener.isDisplayGroup());
		}

        /**
         * Validates the changed array for the current zoomed period and updates the chart.
         */
		public void changed(TimeSeriesArray externalNotNullArray) {
		    // Each edit is validated for the zoomed period against the original values, so undoing
		    // an earlier validation first avoids stacking flags.
		    try {
				FewsExplorerSelection selection = environment.getSelection();
				TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(selection.getSystemActivityDescriptor(), displayTime);
				timeSeriesView.setOverrulingViewPeriod(zoomedPeriod);
				timeSeriesView.setOverruleViewPeriodAlways(true);
				timeSeriesView.setThresholdsVisible(true);
				timeSeriesView.setDisplayUnitsUsed(true);
				timeSeriesView.setExtendIrregularTimeStepPeriod(true);
				timeSeriesView.setValidationEventLogged(false);
                externalNotNullArray.undoValidation(timeSeriesTableBean.getOriginalChangedTimeSeriesArrays().get(externalNotNullArray.getHeader()));
				timeSeriesView.validate(new TimeSeriesArrays(externalNotNullArray));
				// In modifying mode the change goes to all ensemble members of the set, and
				// completed unreliable values are made missing.
				if (modifyingMode) {
					copyToAllEnsembleMembers(externalNotNullArray);
					setCompletedUnreliablesToMissing(externalNotNullArray);
				}
				if (startEditActionListener != null)
					startEditActionListener.actionPerformed(null);
			} catch (DataStoreException e) {
				// A failed validation is logged, and the chart still shows the edited values.
				log.error(e.getMessage(), e);
			}

            timeSeriesChartBean.update(externalNotNullArray);
			timeSeriesChartBean.repaint();
			tableToolBar.setEnabled(applyButtonActionListener, true);
			tableToolBar.setEnabled(cancelButtonActonListener, true);
		}

		public Integer getPrecision(TimeSeriesArray externalNotNullArray) {
			// Precision depends on parameter, qualifiers, whether the time step is regular, and
			// ensemble member.
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) externalNotNullArray.getHeader();
			return displayOptions.getPrecision(header.getParameter(), header.getQualifierSet(), externalNotNullArray.getTimeStep().isRegular(), header.getEnsembleMember());
		}
	};

	private String getModuleInstanceDescription(FewsTimeSeriesHeader header) {
		// Headers without a module instance use the first descriptor of their time series set.
		ModuleInstanceDescriptor descriptor = header.getModuleInstanceDescriptor();
		if (descriptor == ModuleInstanceDescriptor.NONE) {// display first module descriptor if none is given
			descriptor = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0);
		}
		// A configured description wins over the descriptor's name.
		String res = displayOptions.getModuleInstanceDescription(descriptor.getId());
		if (res != null)
			return res;
		return descriptor.getName();
	}

    /**
     * Copies the changed ensemble member to the other displayed members of the same time series set.
	 */
	private void copyToAllEnsembleMembers(TimeSeriesArray externalNotNullArray) {
		// Only FEWS headers carry the time series set needed to find the other members.
		if (!FewsTimeSeriesHeader.class.isAssignableFrom(displayedTimeSeriesArrays.getHeaderClass()))
			return;
		FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) externalNotNullArray.getHeader();
		// Changing the main member is never copied to others.
		if (fewsHeader.getEnsembleMember() == EnsembleMember.MAIN) // no copy when MAIN is selected
			return;
		TimeSeriesSet sourceSet = fewsHeader.getTimeSeriesSet();
		// Members are matched by identity of their time series set, and the whole array is copied
		// from index 0.
		for (int i = 0, n = displayedTimeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray timeSeriesArray = displayedTimeSeriesArrays.get(i);
			if (timeSeriesArray == externalNotNullArray)
				continue;
			// copy only main modified series
			if (timeSeriesArray.getHeader() instanceof ModifierTimeSeriesHeader) {
				// Among modifier series only the modified ones receive the copy.
				ModifierTimeSeriesHeader.Type type = ((ModifierTimeSeriesHeader) timeSeriesArray.getHeader()).getType();
				if (type != ModifierTimeSeriesHeader.Type.MODIFIED)
					continue;
			}

			FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
			if (timeSeriesHeader.getTimeSeriesSet() == sourceSet) {
				timeSeriesArray.copy(0, externalNotNullArray, 0, externalNotNullArray.size());
			}
		}
		// Marks the series dirty so the copies are shown.
		refreshGui();
	}

	private boolean isSeriesEditable(TimeSeriesArray externalNotNullArray, long maximumEditableTime) {
		// The checks run in order and the first that applies decides.
		if (externalNotNullArray == null)
			return false;
		if (externalNotNullArray.getHeader() instanceof FewsStatisticHeader) // cannot modify statistical series
			return false;

		// In modifying mode only the series of the current selection may be edited, whatever the
		// dialog type.
		if (modifyingMode)
			return TimeSeriesModifierUtils.containsArray(selectedSeries, externalNotNullArray);
		// Outside modifying mode only table dialogs edit values.
		if (type != Type.TABLE)
			return false;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) externalNotNullArray.getHeader();
		if (header instanceof HistoricalEventHeader) // cannot modify historical series
			return false;
		if (header.getTimeSeriesSet().getReadWriteMode().isReadOnly()) // set does not allow to be edited
			return false;
		TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
		if (timeSeriesType.isSimulated()) // simulation series cannot be modified
			return false;
		// External forecasts may only be edited from their forecast time on; with a forecast time
		// of 12:00, a maximum editable time of 10:00 is refused.
		if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING && maximumEditableTime < header.getExternalForecastTime()) // modification before forecast time is not allowed
			return false;
		return true;
	}



	private static void setCompletedUnreliablesToMissing(TimeSeriesArray selectedSeries) {
		// Only the first value with flag 8 that still holds a number is reported and set missing;
		// the loop then stops.
		for (int i = 0; i < selectedSeries.size(); i++) {
			if (selectedSeries.getFlag(i) == 8 && !Float.isNaN(selectedSeries.getValue(i))) {
				JOptionPane.showMessageDialog(
						WindowUtils.findTopWindow(),
						"The value " + selectedSeries.getValue(i) + " is invalid", "", JOptionPane.ERROR_MESSAGE);
				selectedSeries.setValueMissing(i);
				break;
			}
		}
	}

	public TimeSeriesTableBeanListener getStandardTimeSeriesTableListener() {
		return tableBeanListener;
	}

	public void setTimeSeriesTableListener(TimeSeriesTableBeanListener timeSeriesTableListener) {
		// Replaces the standard listener of the scalar table only; the profile table keeps it.
		timeSeriesScalarTableBean.removeListener(tableBeanListener);
		timeSeriesScalarTableBean.addListener(timeSeriesTableListener);
	}

	public TimeSeriesChartBeanListener getStandardTimeSeriesChartBeanListener() {
		return chartBeanListener;
	}

	public void setTimeSeriesChartListener(TimeSeriesChartBeanListener timeSeriesChartBeanListener) {
		// The chart drops the standard listener in favour of the given one.
		timeSeriesChartBean.removeListener(chartBeanListener);
		timeSeriesChartBean.addListener(timeSeriesChartBeanListener);
	}

	/**
	 * The chart's listener, also used by the tree, captions and profiles for plot settings,
	 * forecast indexes and legends.
	 */
	private TSDChartBeanListener chartBeanListener = new TSDChartBeanListener() {

		public boolean isSeriesEditable(TimeSeriesArray externalNotNullArray) {
			// The chart's cursor time is used as the maximum editable time for external forecasts.
			return TimeSeriesDialog.this.isSeriesEditable(externalNotNullArray, timeSeriesChartBean.getCursorTime());
		}

		public void seriesDoubleClicked(TimeSeriesArray externalNotNullArray, long time, float value) {
			// Editable series take the clicked value through the modified-value applier; events
			// are disabled so the resulting table change does not echo back.
			if (isSeriesEditable(externalNotNullArray)) {
				disableEvents = true;
				try {
					modifiedValueApplier.addValue(time, value, externalNotNullArray);
				} finally {
					disableEvents = false;
				}
			}
			// The optional applier hears every double click, editable or not.
			if (valueApplier != null) valueApplier.seriesDoubleClicked(time, value, externalNotNullArray);

			// The table cursor follows the click only while the table is shown; a click beside any
			// series moves only its time.
			if (!toolBar.isSelected(tableButtonActionListener))
				return;
			if (externalNotNullArray == null) {
				disableEvents = true;
				try {
					timeSeriesTableBean.setCursorAt(time, null);
				} finally {
					disableEvents = false;
				}
				return;
			}
			disableEvents = true;
			try {
				timeSeriesTableBean.setCursorAt(time, externalNotNullArray.getHeader());
			} finally {
				disableEvents = false;
			}
		}

		public void zoomPeriodChanged(Period period) {
			// Ignored during programmatic changes, while a table cell is edited, or when the chart
			// reports the period already in use.
			if (disableEvents)
				return;
			if (timeSeriesTableBean.isEditing())
				return;
			Period chartPeriod = timeSeriesChartBean.getZoomedPeriod();
			if (chartPeriod.equals(zoomedPeriod))
				return;
            // The flag pauses the loader; the thread is interrupted only when no read is in
            // progress.
            loadTimeSeriesThreadInterrupted = true;
            if (!loadingTimeSeries)
                breakLoadingTimeSeries();
            // 3153600000000000 ms is 100000 years of 365 days times 86400000 ms; a larger zoom is
            // undone by putting the chart back to the previous period.
            try {
                // limit the zoomed period to 100000 years
                if (chartPeriod.getDuration() > 3153600000000000L) {
                    disableEvents = true;
                    try {
                        timeSeriesChartBean.setZoomedPeriod(zoomedPeriod);
                    } finally {
                        disableEvents = false;
                    }
                    return;
                }
                // The new period is read on the next pass, and the time is recorded for the tree
                // repaint hint.
                zoomedPeriod = chartPeriod;
                timeSeriesDirty.set(true);
                updateMouseCursor();
                displayGroupsTree.markDirty();
                lastAutoLoadChartViewPeriodTimerFired = System.currentTimeMillis();
            } finally {
                // Runs even on the early return so the loader never stays paused.
                resumeLoadingTimeSeries();
            }
        }

		public void selectionChanged(TimeSeriesArrays timeSeriesArrays) {
			// Selecting the same arrays again clears the selection, and with no selection
			// modifying mode ends.
			setSelectedTimeSeries(timeSeriesArrays);
			setModifyingMode(environment.getSegmentSelection().isInForecastingMode()
					&& ModifiersCreationUtil.checkIfSelectionsIsModifiable(timeSeriesArrays)
					&& selectedSeries != null);
		}

		public Object getSeriesObject(TimeSeriesArray externalNotNullArray) {
			// Chart series of profiles look up their profile object by header.
			if (longitudinalProfileSeriesSets != null)
				return longitudinalProfileSeriesSets.get(externalNotNullArray.getHeader());
			return null;
		}

	};

	private ActionListener timeDialogApplyActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Apply in the time dialog uses its display time and period.
			applyTimeDialogSettings(timeDialog.getDisplayTime(), timeDialog.getPeriod());
		}
	};

	private ActionListener timeDialogFromStatusBarActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The status bar offers the same display time and period settings.
			applyTimeDialogSettings(statusBar.getDisplayTime(), statusBar.getViewPeriod());
		}
	};

	private void applyTimeDialogSettings(final long selectedDisplayTime, final Period selectedPeriod) {
		if (disableEvents)
			return;
		breakLoadingTimeSeries();
		try {
			// The current choice is computed at the old display time, so a changed display time
			// with the same absolute period keeps the zoom.
			Period overruledZoomedOutPeriod = overruledUnzoomedRelativePeriod.getPeriod(displayTime);
			if (displayTime != selectedDisplayTime) {
				displayTime = selectedDisplayTime;
				// A new display time moves forecasts, so forecast state is rebuilt.
				forecastsDirty = true;
			}
			// apply zoomed out period only when the period is changed
			if (!overruledZoomedOutPeriod.equals(selectedPeriod)) {
				// A new period is stored relative to the new display time and resets the zoom to
				// it.
				overruledUnzoomedRelativePeriod = selectedPeriod.toRelativePeriod(displayTime);
				zoomedPeriod = selectedPeriod;
				unzoomedPeriod = zoomedPeriod;
			}
			toolBar.setToolTipText(setTimeActionListener, getToolTipDisplayTimeButton());
			timeSeriesDirty.set(true);
			displayGroupsTree.setDisplayTime(displayTime);
			displayGroupsTree.markDirty();
		} finally {
			resumeLoadingTimeSeries();
		}
	}

	private void updateViewModeMenuItems() {
		assert EventQueue.isDispatchThread();
		// Events are disabled so selecting the menu items does not run their view mode handlers.
		disableEvents = true;
		try {
			debugPopupMenu.setSelected(currentAndSelectedRunsActionListener, viewMode == TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
			debugPopupMenu.setSelected(currentRunsActionListener, viewMode == TimeSeriesViewMode.CURRENT_RUNS);
			debugPopupMenu.setSelected(selectedRunsActionListener, viewMode == TimeSeriesViewMode.SELECTED_RUNS);
			debugPopupMenu.setSelected(watchedBySelectedRunsActionListener, viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS);
			debugPopupMenu.setSelected(addedBySelectedRunsActionListener, viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS);
		} finally {
			disableEvents = false;
		}
	}

	private void loadTimeSeries(TimeSeriesView timeSeriesView) {
		// A new set of series or another forecast count drops the selected historical event.
		if (displayedTimeSeriesSets != loadedTimeSeriesSets || nrOfRecentForecasts != loadedNrOfRecentForecasts)
			historicEventsTool.deselect();

		try {
			// Taken before reading so later edits outside the read period can be detected.
			Period editedPeriod = getEditedPeriod();
			// A single task run view shows everything the run wrote, so no view period limits the
			// read.
			if (viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN) {
				timeSeriesView.setOverrulingViewPeriod(Period.NEVER);
				timeSeriesView.setMaximumViewPeriod(Period.ANY_TIME);
			}
			TimeSeriesArrays newTimeSeriesArrays = readTimeSeriesArrays(timeSeriesView);
			// null leaves the previous arrays as they are.
			if (newTimeSeriesArrays == null)
				return;
			editedPeriodBeforeLoadingTimeSeries = editedPeriod;
			loadedTimeSeriesArrays = newTimeSeriesArrays;

			// For single task run views the unzoomed period becomes the period read, and the zoom
			// follows unless the user zoomed.
			if (viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN) {
				boolean zoomed = !zoomedPeriod.equals(unzoomedPeriod);
				Period period = newTimeSeriesArrays.getPeriod();
				if (period != Period.NEVER) {
					unzoomedPeriod = period;
					if (!zoomed) // init zoomed period with unzoomed period
						zoomedPeriod = unzoomedPeriod;
				}
			}
			// when not zoomed, extend the unzoomed period so complete forecasts are shown
			if (zoomedPeriod.equals(unzoomedPeriod)) {
				// Forecasts longer than the unzoomed period widen it; with an unzoomed period of
				// days 1 to 10 and a forecast to day 12, the period becomes days 1 to 12.
				Period readCompleteForecastPeriod = getReadCompleteForecastPeriod(loadedTimeSeriesArrays);
				if (readCompleteForecastPeriod != Period.NEVER && !unzoomedPeriod.contains(readCompleteForecastPeriod)) {
					unzoomedPeriod = unzoomedPeriod.join(readCompleteForecastPeriod);
					zoomedPeriod = unzoomedPeriod;
					// Series with fixed view periods were read for the old period, so they are
					// read again for the widened one.
					if (containsFixedPeriods(loadedTimeSeriesArrays)) {
						timeSeriesDirty.set(true);
						return;
					}
				}
			}

			HistoricalEvent historicalEvent = historicEventsTool.getSelectedHistoricalEvent();
			// The selected historical event adds its series matching the arrays read.
			if (historicalEvent != null)
				loadedTimeSeriesArrays.addAll(historicalEvent.findTimeSeriesArrays(newTimeSeriesArrays));
			// Statistics are computed on the loaded arrays, including event series.
			statisticDataset = statisticsToolBar.calculateSelectedFunction(loadedTimeSeriesArrays);

			tableBeanDirty.set(true);
			chartBeanDirty.set(true);
		} catch (DataStoreException e) {
			// Failures leave an empty list so the dialog shows no stale series.
			loadedTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
			log.error(e.getMessage(), e);
		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			loadedTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
		}
		// Records what was read and triggers a full rebuild for the new sets.
		if (displayedTimeSeriesSets != loadedTimeSeriesSets || nrOfRecentForecasts != loadedNrOfRecentForecasts) {
			loadedTimeSeriesSets = displayedTimeSeriesSets;
			loadedNrOfRecentForecasts = nrOfRecentForecasts;
			uiDirty.set(true);
			forecastsDirty = true;
			chartBeanDirty.set(true);
		}
		else {
			// When zoomed, descriptive statistics of the shown selection are recomputed for the
			// new period.
			if (!zoomedPeriod.equals(unzoomedPeriod) &&
					selectedSeries != null && !selectedSeries.isEmpty() &&
					descriptiveStatisticsFrame.isDescriptiveStatisticsVisible(timeSeriesScalar, toolBar.isSelected(descriptiveStatisticsButtonActionListener), statisticsToolBar.isDurationCurveSelected())) {
				// Trigger calculation of already displayed functions
				descriptiveStatisticsFrame.calculateAllDescriptiveStatisticsFunctions(selectedSeries.get(0), displayTime);
			}
		}
	}

	/**
	 * Returns the period edited in the scalar table, read on the event dispatch thread.
	 *
	 * @return the edited period, or {@link Period#NEVER} when nothing is edited
	 */
	private Period getEditedPeriod() {
		// Without edits no dispatch to the event thread is needed.
		if (!timeSeriesScalarTableBean.isEdited()) {
			return Period.NEVER;
		}

		if (EventQueue.isDispatchThread()) {
			return timeSeriesScalarTableBean.getEditedPeriod();
		} else {
			// From the loader thread the table is read on the event thread; if that fails or is
			// interrupted, NEVER is returned.
			final Period[] res = {Period.NEVER};
			Runnable runnable = new Runnable() {
				public void run() {
					res[0] = timeSeriesScalarTableBean.getEditedPeriod();
				}
			};
			try {
				EventQueue.invokeAndWait(runnable);
			} catch (Exception ignored) {
			}
			return res[0];
		}
	}

	private TimeSeriesArrays readTimeSeriesArrays(TimeSeriesView timeSeriesView) throws DataStoreException {
		// Injected modifier panel series are never read from the store.
		if (modifierPanelTimeSeriesInjected)
			return loadedTimeSeriesArrays;

		if (modifyingMode && !reloadTimeSeries.getAndSet(false)) // when modifying reload series only at start or when requested by reload
			return loadedTimeSeriesArrays;

		FewsTimeSeriesHeaders timeSeriesHeaders;
		Selection s = selection;
		// Explicit headers take precedence over descriptors, and both only while the displayed
		// sets are this selection's sets.
		if (s != null && displayedTimeSeriesSets == s.timeSeriesSets && s.timeSeriesHeaders != null) {
			timeSeriesHeaders = s.timeSeriesHeaders;
		} else if (s != null && displayedTimeSeriesSets == s.timeSeriesSets && s.systemActivityDescriptors != null){
			timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(s.timeSeriesSets, s.systemActivityDescriptors, s.externalForecastTimes, s.sampleIds);
		} else {
			timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(displayedTimeSeriesSets);
		}
		// The step limit is spread over the headers: 40 headers read at most 2500 steps each.
		if (!timeSeriesHeaders.isEmpty()) // limit the max nr of time steps when much headers are requested
			timeSeriesView.setMaxNrOfTimeSteps(100000 / timeSeriesHeaders.size());
        // Blobs not present locally are scheduled for download, and the flag that records them is
        // cleared before each read.
        timeSeriesView.setDownloadScheduledOnDemand(true);
        timeSeriesView.resetDownloadRequiredBlobDetectedFlag();
		return timeSeriesView.read(timeSeriesHeaders);
	}

	private TimeSeriesView updateTimeSeriesView(TimeSeriesView res, Period period) throws DataStoreException {
		// A new view is created when none is given, the session changed or the system time moved;
		// otherwise the given one is updated.
		SystemActivityDescriptor session = environment.getSelection().getSystemActivityDescriptor();
        if ( res == null || res.getCreatorSystemActivityDescriptor() != session || res.getSystemTime() != systemTime )
			res = dataStore.createTimeSeriesView(session, displayTime);
		res.setForecastSearchCount(nrOfRecentForecasts);
		// Unzoomed reads have no maximum period; zoomed reads are limited to the zoom.
		res.setMaximumViewPeriod(zoomedPeriod.equals(unzoomedPeriod) ? Period.ANY_TIME : zoomedPeriod);
		res.setTaskRunSelection(selectedTaskRunDescriptors);
		// The given period is both the overruling and default period, and overrules always.
		res.setOverrulingViewPeriod(period);
		res.setDefaultViewPeriod(period);
		res.setOverruleViewPeriodAlways(true);
		res.setMissingSimulatedHistoricalVisible(false);
		res.setMissingSimulatedForecastVisible(false);
		res.setThresholdsVisible(true);
		res.setDisplayUnitsUsed(true);
		res.setExtendIrregularTimeStepPeriod(true);
		res.setViewMode(viewMode);
		return res;
	}

	public ImageIcon getImageIcon() {
		return IMAGE_ICON;
	}

	public String getTitle() {
		return title;
	}

	private ActionListener statisticsToolBarActionListener = new ActionListener() {
		// A changed statistical function only needs a new read; loadTimeSeries computes it.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			timeSeriesDirty.set(true);
		}
	};

	private ActionListener historicalEventToolActionListener = new ActionListener() {
		// A changed historical event is read and added in loadTimeSeries.
		public void actionPerformed(ActionEvent e) {
			if (disableEvents)
				return;
			timeSeriesDirty.set(true);
		}
	};

	private void initTableToolbar() {
		// Both buttons stay disabled until an edit starts.
		JButton cancelButton = new JButton();
		cancelButton.setMnemonic(MESSAGES.getMnemonic("Global.Cancel"));
		cancelButton.setText(MESSAGES.getString("Global.Cancel"));
		cancelButton.addActionListener(cancelButtonActonListener);
		cancelButton.setEnabled(false);

		JButton applyButton = new JButton();
		applyButton.setMnemonic(MESSAGES.getMnemonic("Global.Apply"));
		applyButton.setText(MESSAGES.getString("Global.Apply"));
		applyButton.addActionListener(applyButtonActionListener);
		applyButton.setEnabled(false);

		tableToolBar.setFloatable(false);
		tableToolBar.setRootPane(getRootPane());
		tableToolBar.add(cancelButton);
		tableToolBar.add(applyButton);
		// Only table dialogs show the table toolbar.
		tableToolBar.setVisible(type == Type.TABLE);
	}

	private void initCloseHelpButtonBar() {
		// Needs the root pane, so it is built when the panel is already placed.
		closeHelpButtonPanel = new JButtonPanel(getRootPane());
		closeHelpButtonPanel.addCloseButton(closeButtonListener);
		ActionListener helpTopicListener = FewsGuiUtil.createHelpTopicListener(WindowUtils.getParentFrame(this), 2,
						"Data Display and Data Editor");
		closeHelpButtonPanel.addHelpButton(helpTopicListener);

		// A dialog docked in a tabbed pane or used as modifier panel has no close and help
		// buttons.
		boolean docked = getParent() instanceof JTabbedPane ;
		closeHelpButtonPanel.setVisible(closeHelpButtonsVisible && !modifierPanel && !docked);

		// F1 opens help anywhere in the window.
		registerKeyboardAction(helpTopicListener, KeyStroke.getKeyStroke("F1"), WHEN_IN_FOCUSED_WINDOW);
	}

	private void initToolBar() {
		// Each button is registered under its listener, which later calls use as key for
		// visibility, state and text.
		toolBar.setRootPane(getRootPane());
		toolBar.setFloatable(false);
		toolBar.setIconResource(this.getClass(), "icons");
		// The lock shows only for ordinary docked dialogs.
		toolBar.add("lock.png", "lock_open.png", MESSAGES.getString("Global.Lock"), null, lockButtonActionListener, lockedForChange);
		toolBar.setVisible(lockButtonActionListener, docking && (!primaryDialog && !modifierPanel && !nonDockableDialog));
		// note lock button disappears when TimeSeriesDialogs turn into a primary TimeSeriesDialog

		toolBar.add("shortcuts.gif", MESSAGES.getString("Global.Shortcuts"), "F6", shortCutsButtonActionListener, displayGroupsTree.isVisible());
		// The shortcuts button hides when the tree has no display groups.
		toolBar.setVisible(shortCutsButtonActionListener, shortcutsButtonVisible && !displayGroupsTree.isEmpty());

		toolBar.add("table.gif", MESSAGES.getString("Global.Table"), "F7", tableButtonActionListener, tablePanel.isVisible());
		toolBar.add("chart.gif", MESSAGES.getString("Global.Chart"), "F8", chartsButtonActionListener, chartPanel.isVisible());
		toolBar.add("statistics.gif", MESSAGES.getString("DescriptiveStatistics.Tooltip"), "F10", descriptiveStatisticsButtonActionListener, descriptiveStatisticsFrame.isVisible());
		// The statistics button hides when no descriptive functions are configured.
		toolBar.setVisible(descriptiveStatisticsButtonActionListener, !displayOptions.getDescriptiveFunctions().isEmpty());
		toolBar.add("rotateSplitter.gif", MESSAGES.getString("Global.RotateSplitter"), "ctrl R", rotateSplitterActionListener);
		toolBar.addSeparator(DEFAULT_SEPARATOR_DIMENSION);
		toolBar.add("zoom_in.gif", MESSAGES.getString("Global.ZoomIn"), "ctrl EQUALS", zoomInActionListener);
		toolBar.add("zoom_out.gif", MESSAGES.getString("Global.ZoomOut"), "ctrl MINUS", zoomOutActionListener);
		toolBar.add("unzoom.gif", MESSAGES.getString("Global.Unzoom"), "ctrl 0", unzoomActionListener);
		toolBar.add("back_small.gif", MESSAGES.getString("Global.PreviousZoom"), "alt LEFT", backToPreviousZoomButtonListener);
		toolBar.add("forward_small.gif", MESSAGES.getString("Global.NextZoom"), "alt RIGHT", forwardToNextZoomButtonListener);
		toolBar.addSeparator(DEFAULT_SEPARATOR_DIMENSION);
		toolBar.add("rotateLegend.gif", MESSAGES.getString("Global.RotateLegend"), "ctrl L", rotateLegendButtonActionListener);

		toolBar.add("multiplePlots.gif", MESSAGES.getString("Global.ToggleGraph"), "ctrl G", multipleChartButtonActionListener, false); // only enabled for more than one series
		toolBar.add("unreliables.gif", MESSAGES.getString("Global.Unreliables"), "ctrl U", unreliablesActionListener, false);
		// Threshold buttons appear only when threshold value sets are configured; the current
		// choice follows maxThresholdsIncluded.
		if (regionConfig.getThresholdValueSets().getCount() > 0) {
			JToolBarPlus.PopupMenuButton thresholdsButton = toolBar.addPopupMenuButton("noThresholds.gif", MESSAGES.getString("Global.NoThresholds"), "ctrl 1", noThresholdsButtonActionListener);
			thresholdsButton.addMenuOption("closestThresholds.gif", MESSAGES.getString("Global.ClosestThresholds"), "ctrl 2", closestThresholdsButtonActionListener);
			thresholdsButton.addMenuOption("allThresholds.gif", MESSAGES.getString("Global.AllThresholds"), "ctrl 3", allThresholdsButtonActionListener);
			thresholdsButton.setCurrentAction(getCurrentThresholdAction());
		}
		toolBar.add("showLabels.gif", MESSAGES.getString("Global.DataLabels"), "ctrl D", dataLabelsButtonActionListener, false); // enabled for scalars
		toolBar.addSeparator(DEFAULT_SEPARATOR_DIMENSION);
		toolBar.add(timeNavigatorToolbar); // Only visible for profiles
		timeNavigatorToolbar.setVisible(false);

		toolBar.addSeparator(DEFAULT_SEPARATOR_DIMENSION);

		// Rerun, undo and save modifier buttons appear only in forecasting mode.
		boolean forecastingMode = environment.getSegmentSelection().isInForecastingMode();
		JButton rerunButton = toolBar.add("rerun.png",  MESSAGES.getString("timeseriesdialog.saverunmod"), runButtonActionListener);
		rerunButton.setToolTipText(MESSAGES.getString("timeseriesdialog.saverunmod"));
		toolBar.setVisible(runButtonActionListener, forecastingMode);
		JButton undoModButton = toolBar.add("undo.png", MESSAGES.getString("timeseriesdialog.undomod"), cancelButtonActonListener);
		undoModButton.setToolTipText(MESSAGES.getString("timeseriesdialog.undomod"));
		toolBar.setVisible(cancelButtonActonListener, forecastingMode);
		JButton saveModButton = toolBar.add("save.png",  MESSAGES.getString("timeseriesdialog.savemod"), applyButtonActionListener);
		saveModButton.setToolTipText(MESSAGES.getString("timeseriesdialog.savemod"));
		toolBar.setVisible(applyButtonActionListener, forecastingMode);

		toolBar.add(MESSAGES.getString("Global.LocalDatum"), statusBarDatumActionListener, "datum");
		// The datum button is in the toolbar only when docking, when the status bar is hidden.
		toolBar.setVisible(statusBarDatumActionListener, isDocking());
		toolBar.add("calendar.png", getToolTipDisplayTimeButton(), setTimeActionListener);
		toolBar.addSeparator(DEFAULT_SEPARATOR_DIMENSION);
		toolBar.add(null, historicEventsTool.getToolTipText(), null, "ctrl H", null, historicEventsTool);
		toolBar.add("warning.png",
				MESSAGES.getString("Global.Warnings"),
				"ctrl W",
				showWarningsButtonActionListener,
				true);
		// The statistics menu appears only with configured statistical functions.
		if (!displayOptions.getStatisticalFunctions().isEmpty())
			toolBar.add(MESSAGES.getString("Global.Statistics"), statisticsToolBar);

		// A modifier panel keeps only undo, table and chart buttons.
		if(modifierPanel){
			toolBar.hideAll();
			toolBar.setVisible(cancelButtonActonListener, true);
			toolBar.setVisible(tableButtonActionListener, true);
			toolBar.setVisible(chartsButtonActionListener, true);
		}

		// Table dialogs always show the undo button.
		if(type == Type.TABLE){
			toolBar.setVisible(cancelButtonActonListener, true);
		}
	}

	private String getToolTipDisplayTimeButton() {
		// The tooltip shows the display time formatted like the status bar system time.
		return MESSAGES.getString("TimeSeriesDialog.3") + environment.getStatusBarSystemTimeDateFormat().format(new Date(displayTime));
	}

	private ActionListener getCurrentThresholdAction() {
		// Any value other than 1 or Integer.MAX_VALUE maps to no thresholds; 0 and 5 both select
		// the none action.
		switch (maxThresholdsIncluded) {
			case 1:
				return closestThresholdsButtonActionListener;
			case Integer.MAX_VALUE:
				return allThresholdsButtonActionListener;
			default:
				return noThresholdsButtonActionListener;
		}
	}

	private void initDebugMenu() {
		// A debug menu for view modes, the forecast count and rating curves.
		debugPopupMenu.setInvoker(this);
		debugPopupMenu.registerAsDebugMenu();
		debugPopupMenu.add("Current and Selected Runs", "ctrl 1", viewMode == TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS, currentAndSelectedRunsActionListener);
		debugPopupMenu.add("Current Runs", "ctrl 2", viewMode == TimeSeriesViewMode.CURRENT_RUNS, currentRunsActionListener);
		debugPopupMenu.add("Selected Runs", "ctrl 3", viewMode == TimeSeriesViewMode.SELECTED_RUNS, selectedRunsActionListener);
		debugPopupMenu.add("Watched by Selected Runs", "ctrl 4", viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS, watchedBySelectedRunsActionListener);
		debugPopupMenu.add("Added by Selected Runs", "ctrl 5", viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS, addedBySelectedRunsActionListener);
		debugPopupMenu.add("Five most recent forecasts", "ctrl 6", false, fiveMostRecentForecastsActionListener);
		debugPopupMenu.add("Show rating curves in PI-format", "ctrl 7", showRatingCurvesPiActionListener);
		debugPopupMenu.add("Show current rating curves in chart", "ctrl 8", showRatingCurvesChartActionListener);
	}

	private void initSwing() {
		// Order matters: the tree precedes the toolbar, which reads its visibility; the beans
		// precede their panels; the split pane comes last.
		initTimeNavigatorToolbar();
		descriptiveStatisticsFrame = new DescriptiveStatisticsPanel(displayOptions.getDescriptiveFunctions());
		descriptiveStatisticsFrame.setVisible(false);
		statisticsToolBar = new StatisticsToolBar(displayOptions.getStatisticalFunctions());
		statisticsToolBar.setActionListener(statisticsToolBarActionListener);
		historicEventsTool = new HistoricEventsTool(regionConfig.getHistoricalEvents());
		historicEventsTool.setVisible(type == Type.CHART);
		historicEventsTool.setActionListener(historicalEventToolActionListener);
		historicEventsTool.setShiftMillis(environment.getSimpleEquidistantTimeStep().getMaximumStepMillis());
		initStatusBar();
		initDebugMenu();
		initCloseHelpButtonBar();
		initDisplayGroupsTree();
		initTableToolbar();
		initTableBean();
		initTablePanel();
		initChartBean();
		initChartPanel();
		initToolBar();
		initTripleSplitPane();

		setLayout(new BorderLayout());
		add(toolBar, BorderLayout.NORTH);
		add(tripleSplitPane, BorderLayout.CENTER);
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(closeHelpButtonPanel, BorderLayout.NORTH);
		bottomPanel.add(statusBar, BorderLayout.SOUTH);
		add(bottomPanel, BorderLayout.SOUTH);

		// Needs the scalar table, so it is created after initTableBean.
		modifiedValueApplier = new ModifiedValueApplier(timeSeriesScalarTableBean);
	}

	private void initChartPanel() {
		assert EventQueue.isDispatchThread();
		chartPanel.setVisible(true);
		chartPanel.add(timeSeriesChartBean, BorderLayout.CENTER);
	}

	private void initTablePanel() {
		assert EventQueue.isDispatchThread();
		// The table starts visible for table dialogs and modifier panels.
		tablePanel.setVisible(type == Type.TABLE || modifierPanel);
		tablePanel.add(tableToolBar, BorderLayout.NORTH);
		tablePanel.add(timeSeriesScalarTableBean, BorderLayout.CENTER);
	}

	private void initTripleSplitPane() {
		assert EventQueue.isDispatchThread();
		tripleSplitPane.init(displayGroupsTree, tablePanel, descriptiveStatisticsFrame, chartPanel);
		if(modifierPanel)
			tripleSplitPane.setTableChartDividerLocation(400);
		// With the tree shown, table and chart are stacked; without it, side by side.
		tripleSplitPane.setTableChartSplitOrientation(displayGroupsTree.isVisible() ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
	}

	private void initDisplayGroupsTree() {
		assert EventQueue.isDispatchThread();
		displayGroupsTree = new DisplayGroupsTreePanel(environment, displayTime);
		// A primary dialog's tree follows the topology plugin.
		displayGroupsTree.setTopologyPanelNotified(primaryDialog); // for primary dialog we want to be called from the topology plugin
		displayGroupsTree.setActionListener(displayGroupsTreeActionListener);
		displayGroupsTree.addMouseListener(displayGroupsMouseListener);
		displayGroupsTree.setDefaultRelativePeriod(displayOptions.getViewPeriod());

		// the displayGroupsTree is hidden when time series are injected
		boolean seriesInjected = selectedSeries != null || selection != null || modifierPanel;

		// for docking solution, the dockable time series dialog is wrapped in a
		// TabbedPane; the tree is hidden in that case
		boolean docked = getParent() instanceof JTabbedPane;
		// The tree hides when empty, when series are injected or when docked.
		displayGroupsTree.setVisible(!displayGroupsTree.isEmpty() && !seriesInjected && !docked);
	}

	private void initChartBean() {
		assert EventQueue.isDispatchThread();
		// Built for the unzoomed period, so run must set the periods first.
		timeSeriesChartBean = new TimeSeriesChartBean(unzoomedPeriod, dateFormat, MESSAGES.getString("Global.LocalDatum"), getGlobalDatumName(), MESSAGES.getString("Global.OriginBarToolTip"), MESSAGES.getString("Global.QualityBarToolTip"), MESSAGES.getString("Global.CommentBarToolTip"));
		chartBeanListener.setEnvironment(environment);
		chartBeanListener.setRegionConfig(regionConfig);
		chartBeanListener.setDisplayOptions(displayOptions);
		timeSeriesChartBean.addListener(chartBeanListener);
		// Only an explicit background colour overrides the chart default.
		if (plotBackgroundColor != null) timeSeriesChartBean.setPlotBackgroundColor(plotBackgroundColor);

		statisticalPanel = new StatisticalChartBean();
		// The statistical chart is swapped in later by setSuitableChart.
		displayChartBean = timeSeriesChartBean;
	}

    private void initTableBean() {
		assert EventQueue.isDispatchThread();
		timeSeriesScalarTableBean = new TimeSeriesTableBean(displayTime, dateFormat, MESSAGES.getString("TimeSeriesTableModel.date/time"));
		timeSeriesScalarTableBean.addListener(tableBeanListener);
		// Edits are kept when the arrays are updated.
		timeSeriesScalarTableBean.setKeepEditsOnUpdate(true);
		// Slide tables allow editing and removing times from the start.
		if (slideDisplayPanel) {
			// the slides are edited in the table: times are added and removed
			timeSeriesScalarTableBean.setEditingEnabled(true);
			timeSeriesScalarTableBean.setRemoveExistingTimesEnabled(true);
		}
		// The optional applier gets the table and every selected period, with the panel's frame as
		// owner.
		if (valueApplier != null) {
			valueApplier.setTimeSeriesTableBean(timeSeriesScalarTableBean);
			valueApplier.setCustomEditType(CustomEditType.CUSTOM_EDIT);
			timeSeriesScalarTableBean.setSelectedPeriodListener(period -> {
				valueApplier.setOwner(WindowUtils.getParentFrame(this));
				valueApplier.setSelectedPeriod(period);
			});
		}

		String requiredPermission;
		// Comment, label and value editing are restricted only when a permission is configured;
		// otherwise the table default stays.
		if ((requiredPermission = displayOptions.getCommentEditorPermission()) != null) {
			timeSeriesScalarTableBean.setCommentEditingEnabled(Permissions.getInstance().hasPermission(requiredPermission));
		}
		if ((requiredPermission = displayOptions.getLabelEditorPermission()) != null) {
			timeSeriesScalarTableBean.setLabelEditingEnabled(Permissions.getInstance().hasPermission(requiredPermission));
		}
		if ((requiredPermission = displayOptions.getValueEditorPermission()) != null) {
			boolean valueEditingPermitted = Permissions.getInstance().hasPermission(requiredPermission);
			timeSeriesScalarTableBean.setValueEditingEnabled(valueEditingPermitted);
		}

		timeSeriesScalarTableBean.initContextMenu();
		// The sample item is shown only for sets with samples, as updateTimeSeriesTableBean
		// decides.
		timeSeriesScalarTableBean.getContextMenu().add("Show Samples...", "F3", showSampleActionListener);
		timeSeriesScalarTableBean.getContextMenu().setConfig(dataStore.getConfig());
		// A negative gap means none was set, so the configured maximum is used.
		if (timeSeriesScalarTableBean.getMaxInterpolationGap() < 0)
			timeSeriesScalarTableBean.setMaxInterpolationGap(displayOptions.getMaximumInterpolationGap());

		// The profile table shares the caption listener and adds the profile object lookup.
		timeSeriesLongitudinalTableBean = new TimeSeriesObjectTableBean(displayTime, "Chainage");
		timeSeriesLongitudinalTableBean.addListener(tableBeanListener);
		timeSeriesLongitudinalTableBean.addListener(longitudinalProfileListener);
		timeSeriesLongitudinalTableBean.initContextMenu();
		timeSeriesTableBean = timeSeriesScalarTableBean;
		// Chart dialogs start with editing off; modifying mode enables it later.
		timeSeriesTableBean.setEditingEnabled(type != Type.CHART);
		timeSeriesTableBean.setStartEditActionListener(startEditActionListener);

	}

	private void initTimeNavigatorToolbar() {
		assert EventQueue.isDispatchThread();
		timeNavigatorToolbar.setDateFormat(dateFormat);
		timeNavigatorToolbar.setUseColoredSlider(false);
		// The navigator drives profile updates through timeNavigatorChangeListener.
		timeNavigatorToolbar.addChangeListener(timeNavigatorChangeListener);
	}

	private void initStatusBar() {
		assert EventQueue.isDispatchThread();
		statusBar = new TimeSeriesStatusBar(WindowUtils.getParentFrame(this), environment);
		statusBar.setPeriodSelectable(true);
		statusBar.setDisplayTime(displayTime);
		statusBar.setViewPeriod(zoomedPeriod);
		statusBar.setDisplayTimeAndPeriodActionListener(timeDialogFromStatusBarActionListener);
		statusBar.setDatumActionListener(statusBarDatumActionListener);
		statusBar.removeCoordinatesField();
		// The status bar hides for modifier panels, docking or when switched off.
		statusBar.setVisible(statusBarVisible && !modifierPanel && !isDocking());
	}

	public void setAllowHorizontalZoom(boolean allowZoom) {
		// These setters act on the chart bean, so they need run to have built it.
		timeSeriesChartBean.setAllowHorizontalZoom(allowZoom);
	}

	public void setAllowVerticalZoom(boolean allowZoom) {
		timeSeriesChartBean.setAllowVerticalZoom(allowZoom);
	}

	public void setDateTickUnit(TimeUnit timeUnit, int multiplier) {
		timeSeriesChartBean.setDateTickUnit(timeUnit, multiplier);
	}

	private void createModifiers(String type, TimeSeriesArrays timeSeriesArrays) {
		// Leaves modifying mode first so the following reads are not skipped.
		setModifyingMode(false);
		if(timeSeriesArrays.isEmpty())
			return;
		try {
			// Modifiers take the zoomed period relative to the display time; a false result
			// reports errors, and the segment is invalidated whenever no exception occurs.
			if(!ModifiersCreationUtil.createModifiers(type, timeSeriesArrays, environment.getSystemActivityDescriptor(), dataStore, environment.getTimeZero(),  zoomedPeriod.toRelativePeriod(displayTime)))
				JOptionPane.showMessageDialog(
						WindowUtils.findTopWindow(),
						"Error(s) detected while creating modifiers(s). Note the messages in the log-panel or in the in the log file !",
						title, JOptionPane.ERROR_MESSAGE);
			environment.getSegmentSelection()
					.getSelectedSegment()
					.setSegmentStatusToInvalid();
		} catch (DataStoreException e) {
			log.error(e);
			JOptionPane.showMessageDialog(
					WindowUtils.findTopWindow(),
					"Error(s) detected while creating modifiers(s):\n" + e.getMessage(),
					title, JOptionPane.ERROR_MESSAGE);
		}
		// All refresh consumers update, whether creation succeeded or not.
		FewsInstance.getLauncher().updateRefreshGuiConsumers();
	}

    private boolean isStatisticalXYFunction(){
	    // These four function types replace the time chart by a statistical chart; all others draw
	    // in the time chart.
	    if(statisticsToolBar.noFunctionSelected())
	        return false;
	    else
		    return statisticsToolBar.getSelectedFunction().getFunctionType() == TimeSeriesStatisticalFunction.FunctionType.FREQUENCYDISTRIBUTION
				    || statisticsToolBar.getSelectedFunction().getFunctionType() == TimeSeriesStatisticalFunction.FunctionType.GAUSSIANCURVE
				    || statisticsToolBar.getSelectedFunction().getFunctionType() == TimeSeriesStatisticalFunction.FunctionType.SCATTERPLOT
				    || statisticsToolBar.getSelectedFunction().getFunctionType() == TimeSeriesStatisticalFunction.FunctionType.BOXPLOT;
    }

	private void updateUi() {
		// Runs on the event thread when uiDirty was set; rebuilds what the dirty flags mark, in
		// dependency order.
		assert EventQueue.isDispatchThread();

		descriptiveStatisticsFrame.setVisible(descriptiveStatisticsFrame.isDescriptiveStatisticsVisible(timeSeriesScalar, toolBar.isSelected(descriptiveStatisticsButtonActionListener), statisticsToolBar.isDurationCurveSelected()));

		// Profile rebuilding pauses the loader until the end of this method.
		creatingLongProfiles = !timeSeriesScalar;

		displayedTimeSeriesArrays = loadedTimeSeriesArrays;

		// An empty list counts as scalar so the scalar table and chart stay in place.
		timeSeriesScalar = displayedTimeSeriesArrays.isEmpty() || displayedTimeSeriesArrays.containsScalars();

		statisticsToolBar.update(loadedTimeSeriesArrays);
		statisticalXYFunction = isStatisticalXYFunction();
		// Time zeros, forecast legend and historical event menu depend on the forecasts, so they
		// are rebuilt only when those changed.
		if (forecastsDirty) {
			updateTimeZeros();
			forecastLegend = chartBeanListener.getForecastLegend(displayedTimeSeriesArrays);

			// The event menu uses the zoom start, or the display time without a zoom.
			long startTime = zoomedPeriod == null ? displayTime : zoomedPeriod.getStartTime();
			historicEventsTool.updateEventsMenuAndButton(displayedTimeSeriesArrays, startTime);
			forecastsDirty = false;
		}

		boolean enableTableButton = true;

		// The chart is rebuilt only when marked, e.g. after a read or a display option change.
		if (chartBeanDirty.getAndSet(false)) {
			timeSeriesChartBean.setUnzoomedPeriod(unzoomedPeriod);
			timeSeriesChartBean.savePreviousRange();


			boolean singleLocation = displayedTimeSeriesArrays.getCommonLocationId() != null;

			// Single-location charts without title take the location name.
			if (singleLocation && chartTitle == null)
				chartTitle = displayedTimeSeriesArrays.get(0).getHeader().getLocationName();
			chartBeanListener.setChartTitleEqualsSingleLocationName(singleLocation && chartTitle.equals(displayedTimeSeriesArrays.get(0).getHeader().getLocationName()));
			setSuitableTable();
			setSuitableChart();
			updateButtons();
			updateSeriesTypeDependentControls();
			// A statistical XY chart disables and hides the table and forces the chart visible.
			if(statisticalXYFunction) {
				updateStatisticalChart();
				enableTableButton = false;
				if (toolBar.isSelected(tableButtonActionListener)) {
					tablePanel.setVisible(false);
					toolBar.setSelected(tableButtonActionListener, false);
				}
				chartPanel.setVisible(true);
				toolBar.setSelected(chartsButtonActionListener, true);
				tripleSplitPane.updateSplitPanes();
			} else
				updateChartBean(timeSeriesChartBean, displayedTimeSeriesArrays);

			// Without a zoom the chart shows the whole unzoomed period.
			if (unzoomedPeriod.equals(zoomedPeriod))
				timeSeriesChartBean.zoomOut();
		}
		toolBar.setEnabled(backToPreviousZoomButtonListener, timeSeriesChartBean.isPreviousZoomAvailable());
		toolBar.setEnabled(forwardToNextZoomButtonListener, timeSeriesChartBean.isNextZoomAvailable());
		toolBar.setEnabled(tableButtonActionListener, enableTableButton);

		// Edits outside the period read trigger a new read; the table is left alone until the read
		// marks it dirty again.
		Period editedPeriod = timeSeriesScalarTableBean.getEditedPeriod();
		if (editedPeriod != Period.NEVER && !editedPeriodBeforeLoadingTimeSeries.contains(editedPeriod)) {
            loadTimeSeriesThreadInterrupted = true;
            if (!loadingTimeSeries)
                breakLoadingTimeSeries();
            timeSeriesDirty.set(true); // re-read only when edits lie outside the period that was read
            tableBeanDirty.set(false);
            resumeLoadingTimeSeries();
        }

		// The duration curve axis spans the loaded period.
		durationCurveNumberFormat.setPeriod(loadedTimeSeriesArrays.getPeriod());

		if (tableBeanDirty.getAndSet(false)) {
			// The cursor time is taken from the new table to avoid a spurious cursor event on the
			// next tick.
			updateTimeSeriesTableBean();
			cursorTime = timeSeriesTableBean.getSelectedTime();
		}
		creatingLongProfiles = false;

		if (viewModeMenuDirty)
			updateViewModeMenuItems();

		updateStatusBar();
		// Plots per ensemble make sense only with more than one series.
		toolBar.setEnabled(multipleChartButtonActionListener, displayedTimeSeriesArrays != null && displayedTimeSeriesArrays.size() > 1);
		// Thumbnails are taken after the chart is current.
		createThumbnail();
	}

	private void updateStatusBar() {
		assert EventQueue.isDispatchThread();
		statusBar.setDisplayTime(displayTime);
		// The status bar shows the chosen period at the display time, not the zoom.
		statusBar.setViewPeriod(overruledUnzoomedRelativePeriod.getPeriod(displayTime));
		statusBar.setDatumLocal(datumLocal);
		statusBar.setLastRefreshTime(loadFinishedTime);
	}

	private void updateTimeSeriesTableBean() {
		assert EventQueue.isDispatchThread();
		// Edit permission applies only to table dialogs.
		if (type == Type.TABLE) {
			timeSeriesScalarTableBean.setValueEditingEnabled(timeSeriesSetsEditPermission);
			timeSeriesTableBean.setEditingEnabled(timeSeriesSetsEditPermission);
		}
		if (statisticsToolBar.isDurationCurveSelected())
			timeSeriesScalarTableBean.setDateFormat(new DurationCurveDateFormat(durationCurveNumberFormat));
		else
			timeSeriesScalarTableBean.setDateFormat(dateFormat);

		timeSeriesScalarTableBean.setTime0(displayTime);
		timeSeriesTableBean.setDatumLocal(datumLocal);
		// The sample item shows only when displayed sets contain samples.
		timeSeriesScalarTableBean.getContextMenu().get(showSampleActionListener).setVisible(displayedTimeSeriesSets != null && displayedTimeSeriesSets.contains(TimeSeriesValueType.SAMPLE));

		// The arrays are replaced only when they differ, so edits and scroll position stay
		// otherwise.
		if (!TimeSeriesModifierUtils.areArraysSame(timeSeriesTableBean.getTimeSeriesArrays(), displayedTimeSeriesArrays)) {
			// Editing is allowed over the zoom joined with the data period.
			Period maxEditablePeriod = zoomedPeriod.join(displayedTimeSeriesArrays.getPeriod());
			timeSeriesTableBean.updateTimeSeriesArrays(displayedTimeSeriesArrays, maxEditablePeriod);
			//after update selection has to be reselected which was lost after update
			if (selectedSeries != null && !selectedSeries.isEmpty()) {
				// Only selected series still shown are selected again; setting uiDirty and
				// chartBeanDirty false avoids another rebuild in the next tick.
				TimeSeriesArrays selectionFromArrays = getSelectionFromArrays(selectedSeries, loadedTimeSeriesArrays);

				selectedSeries = null;
				setSelectedTimeSeries(selectionFromArrays); //can contain less series than selectedSeries or empty or null!
				uiDirty.set(false);
				chartBeanDirty.set(false);
			}
		}
		timeSeriesTableBean.repaint();
	}

	private static TimeSeriesArrays getSelectionFromArrays(TimeSeriesArrays selection, TimeSeriesArrays arrays) {
		// Finds the current instances of the selected series by header.
		if(selection==null || arrays==null)
			return null;

		TimeSeriesArrays updatedArrays = null; // creates new array when necessary
		for (int i = 0, n = selection.size(); i < n; i++) {
			TimeSeriesArray updatedArray = arrays.get(selection.get(i).getHeader());
			if(updatedArray!=null) {
				// select only selected arrays that are still shown
				if(updatedArrays==null)
					updatedArrays = new TimeSeriesArrays(arrays.getHeaderClass(), selection.size());
				// Returns null when none of the selected series remain, so callers treat it as no
				// selection; 3 selected of which 2 remain gives 2.
				updatedArrays.add(updatedArray);
			}

		}
		return updatedArrays;
	}

	private void updateStatisticalChart() {
		// Draws the statistics computed in loadTimeSeries with the chart title.
		statisticalPanel.setTitle(chartTitle);
		statisticalPanel.createChartPanel(statisticDataset, statisticsToolBar.getSelectedFunction().getFunctionType());
	}

	private void updateChartBean(TimeSeriesChartBean timeSeriesChartBean, TimeSeriesArrays timeSeriesArrays) {
		// Configures whichever chart is passed, the visible one or a chart being saved, then calls
		// init last with all settings in place.
		assert EventQueue.isDispatchThread();

		chartBeanListener.setDisplayTime(displayTime);
		chartBeanListener.setViewMode(viewMode);

		// Builds or clears profiles before init, and returns their x-axis label.
		String xAxisLabel = initializeLongitudinalProfileSeriesSets();
		timeSeriesChartBean.removeTimeMarkers();

		timeSeriesChartBean.setDurationPlot(timeSeriesScalar && statisticsToolBar.isDurationCurveSelected());
		timeSeriesChartBean.setDurationCurveXAxisFormat(durationCurveNumberFormat);

		// Markers for time zeros, system time and display time are drawn in every chart.
		timeSeriesChartBean.putTimeMarker("timeZero", timeZeros);
		timeSeriesChartBean.putTimeMarker("systemTime", environment.getTimeZero());
		timeSeriesChartBean.putTimeMarker("displayTime", displayTime);
		addForecastConfidenceTimes();
		addPercentileTimeMarkers();
		timeSeriesChartBean.setUnzoomedPeriod(unzoomedPeriod);
		timeSeriesChartBean.setZoomedPeriod(zoomedPeriod);

		timeSeriesChartBean.setDatumLocal(datumLocal);
		timeSeriesChartBean.setMaxLowerThresholdsIncluded(maxThresholdsIncluded);
		timeSeriesChartBean.setMaxUpperThresholdsIncluded(maxThresholdsIncluded);

		timeSeriesChartBean.setVerticalLegend(verticalLegend);
		timeSeriesChartBean.setLegendVisible(legendVisible);
		timeSeriesChartBean.setTitle(chartTitle);
		timeSeriesChartBean.setLegendFont(DEFAULT_FONT.deriveFont((float) legendFontSize));
		// With axis titles off, as for thumbnails, the fonts get size 0.
		timeSeriesChartBean.setAxisTitleFont(DEFAULT_FONT.deriveFont(axisTitlesVisible ? axisTitleFontSize: 0f));
		timeSeriesChartBean.setBottomTitleFont(DEFAULT_FONT.deriveFont(axisTitlesVisible ? 12f: 0f));
		timeSeriesChartBean.setTickLabelFont(DEFAULT_FONT.deriveFont(axisTitlesVisible ? tickLabelFontSize: 0f));
		timeSeriesChartBean.setBottomTitle(forecastLegend);
		timeSeriesChartBean.setXAxisLabel(xAxisLabel);
		timeSeriesChartBean.setIncludeUnreliableValuesInAutoRange(unreliableValuesIncluded);
		timeSeriesChartBean.setIncludeDataLabels(dataLabelsIncluded);

		// The chart cursor follows the table's selected time.
		timeSeriesChartBean.setCursorTime(timeSeriesTableBean.getSelectedTime());
		timeSeriesChartBean.init(timeSeriesArrays);
	}

	private void addPercentileTimeMarkers() {
		// Percentile markers only for scalar duration curves.
		if(!timeSeriesScalar)
			return;
		if(!statisticsToolBar.isDurationCurveSelected())
			return;
		TimeSeriesDisplayOptions.ConfiguredTimeSeriesStatisticalFunction selectedFunction = statisticsToolBar.getSelectedFunction();
		NumberFormat percentileFormat = new DecimalFormat("0%");
		for (Float percentile : selectedFunction.getPercentiles()) {
			String keyAndLabel = percentileFormat.format(percentile);
			Period period = durationCurveNumberFormat.getPeriod();
			// A percentile maps to a time inside the duration period: for 100 days, 0.25 gives day
			// 25 labelled 25%.
			long time = (long)(period.getStartTime() + percentile * period.getDuration());
			timeSeriesChartBean.putTimeMarker(keyAndLabel, time);
		}
	}

	private void addForecastConfidenceTimes() {
		// Markers for the forecast confidence spans of the selected plot.
		DisplayGroups.PlotNode node = displayGroupsTree.getSelectedPlotNode();
		if(node==null)
			return;
		for(int i=0, n=node.size(); i<n; i++){
			TimeSeriesSet set = node.getSet(i);
			// Sets that are not forecasts give Long.MIN_VALUE and are skipped.
			long time0 = getEarliestTime0(set);
			if(time0==Long.MIN_VALUE)
				continue; // not a forecast
			DisplayGroups.SubPlot subPlot = node.getSeries(i).getSubPlot();
			// Each span not set to Long.MIN_VALUE adds a marker after the earliest time zero, e.g.
			// 06:00 plus 48 hours.
			if(subPlot.getForecastConfidenceTimeSpan1()!=Long.MIN_VALUE) {
				long time = time0 + subPlot.getForecastConfidenceTimeSpan1();
				timeSeriesChartBean.putTimeMarker("forecastConfidence1", subPlot, time);
			}

			if(subPlot.getForecastConfidenceTimeSpan2()!=Long.MIN_VALUE) {
				long time = time0 + subPlot.getForecastConfidenceTimeSpan2();
				timeSeriesChartBean.putTimeMarker("forecastConfidence2", subPlot, time);
			}

			if(subPlot.getForecastConfidenceTimeSpan3()!=Long.MIN_VALUE) {
				long time = time0 + subPlot.getForecastConfidenceTimeSpan3();
				timeSeriesChartBean.putTimeMarker("forecastConfidence3", subPlot, time);
			}
		}
	}

	private void setSuitableChart(){
		boolean chartSuitable = true;
		// Swaps only when the chart kind changes between time and statistical chart.
		if ((statisticalXYFunction && !previousStatisticalXYFunction) || (!statisticalXYFunction && previousStatisticalXYFunction))
			chartSuitable = false;
		if (!chartSuitable) {
			if (previousStatisticalXYFunction) {
				chartPanel.remove(statisticalPanel);
				displayChartBean = timeSeriesChartBean;
				chartPanel.add(timeSeriesChartBean, BorderLayout.CENTER);
			} else {
				chartPanel.remove(timeSeriesChartBean);
				displayChartBean = statisticalPanel;
				chartPanel.add(statisticalPanel, BorderLayout.CENTER);
			}
		}
		previousStatisticalXYFunction = statisticalXYFunction;
	}

	private void setSuitableTable(){
		boolean tableSuitable = true;
		// Swaps only when the series change between scalars and profiles.
		if ((timeSeriesScalar && !previousTimeSeriesScalar) || (!timeSeriesScalar && previousTimeSeriesScalar))
			tableSuitable = false;
		if (!tableSuitable) {
			if (previousTimeSeriesScalar) {
				tablePanel.remove(timeSeriesScalarTableBean);
				timeSeriesTableBean = timeSeriesLongitudinalTableBean;
				tablePanel.add(timeSeriesLongitudinalTableBean, BorderLayout.CENTER);
			} else {
				tablePanel.remove(timeSeriesLongitudinalTableBean);
				timeSeriesTableBean = timeSeriesScalarTableBean;
				tablePanel.add(timeSeriesScalarTableBean, BorderLayout.CENTER);
			}
		}
		previousTimeSeriesScalar = timeSeriesScalar;
	}

	private void updateButtons() {
		assert EventQueue.isDispatchThread();

		// Profiles have no data labels, zoom or descriptive statistics, so those buttons are
		// disabled.
		if (!timeSeriesScalar) { // not possible scalars
			dataLabelsIncluded = false;
			timeSeriesChartBean.setIncludeDataLabels(dataLabelsIncluded);
			toolBar.setEnabled(dataLabelsButtonActionListener, false);
			toolBar.setSelected(dataLabelsButtonActionListener, false);
			// zoom actions not possible for longitudinal profile series
			toolBar.setEnabled(zoomInActionListener, false);
			toolBar.setEnabled(zoomOutActionListener, false);
			toolBar.setEnabled(unzoomActionListener, false);

			// Disable Descriptive Statistics
			if (!descriptiveStatisticsFrame.getDescriptiveStatisticalFunctionsList().isEmpty()) {
				toolBar.setEnabled(descriptiveStatisticsButtonActionListener, false);
				toolBar.setSelected(descriptiveStatisticsButtonActionListener, false);
				descriptiveStatisticsFrame.setVisible(false);
			}
		} else {
			// Coming back to scalars, the buttons are enabled again once.
			if (!toolBar.isEnabled(dataLabelsButtonActionListener)) {
				toolBar.setEnabled(dataLabelsButtonActionListener, true);
				toolBar.setEnabled(zoomInActionListener, true);
				toolBar.setEnabled(zoomOutActionListener, true);
				toolBar.setEnabled(unzoomActionListener, true);
				// Enable Descriptive Statistics
				if (!descriptiveStatisticsFrame.getDescriptiveStatisticalFunctionsList().isEmpty())
					toolBar.setEnabled(descriptiveStatisticsButtonActionListener, true);
			}
		}
	}

	private static String resolveModifier() {
		// The first modifier type that can be created in the chart for time series, or an empty
		// name if none.
		ModifierEditorType[] modifierEditorTypes = ModifierEditorType.ALL;
		for (ModifierEditorType modifierEditorType : modifierEditorTypes) {
			if (modifierEditorType.isCreateInChart()
					&& modifierEditorType.getModifierBaseComplexType() instanceof TimeSeriesModifierComplexType)
				return modifierEditorType.getName();
		}
		return "";
	}

	private void apply() throws DataStoreException {
		assert EventQueue.isDispatchThread();
		// Modifier panels handle their own save; without enabled apply there is nothing to save.
		if(modifierPanel)
			return;
		if (!tableToolBar.isEnabled(applyButtonActionListener))
			return;
		if (timeSeriesTableBean.isEditing())
			timeSeriesTableBean.stopCellEditing();
		// Apply and cancel are disabled before saving so a second click does nothing.
		tableToolBar.setEnabled(applyButtonActionListener, false);
		tableToolBar.setEnabled(cancelButtonActonListener, false);

		TimeSeriesArrays changedTimeSeriesArrays = timeSeriesTableBean.getChangedTimeSeriesArrays();
		TimeSeriesArrays originalTimeSeriesArrays = timeSeriesTableBean.getOriginalChangedTimeSeriesArrays();

		// In modifying mode the changes become modifiers instead of being written.
		if (modifyingMode) {
			createModifiers(resolveModifier(), changedTimeSeriesArrays);


		} else {
			FewsExplorerSelection selection = environment.getSelection();
			// The write view logs validation events, unlike the view used while editing.
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(selection.getSystemActivityDescriptor(), displayTime);
			timeSeriesView.setOverrulingViewPeriod(zoomedPeriod);
			timeSeriesView.setOverruleViewPeriodAlways(true);
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setDisplayUnitsUsed(true);
			timeSeriesView.setExtendIrregularTimeStepPeriod(true);
			timeSeriesView.setValidationEventLogged(true);
            timeSeriesView.setViewMode(viewMode);
			timeSeriesView.setMissingSimulatedHistoricalVisible(false);
			timeSeriesView.setMissingSimulatedForecastVisible(false);

			// Changed and original arrays are paired by index; each changed array is cut to its
			// view period and its validation undone before writing.
			for (int i = 0, n = changedTimeSeriesArrays.size(); i < n; i++) {
				TimeSeriesArray array = changedTimeSeriesArrays.get(i);
				TimeSeriesArray originalArray = originalTimeSeriesArrays.get(i);
				FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) originalArray.getHeader();
				array.remainPeriod(timeSeriesHeader.getViewPeriod());
				array.undoValidation(originalArray);
			}

			timeSeriesView.write(changedTimeSeriesArrays);
		}

		// The store is flushed after writing or creating modifiers.
		dataStore.flush();
		// A logged-in operator client schedules the current forecast upload.
		if (environment.getClientTypeId().equals("Operator Client")) {
			OCSession ocs = (OCSession) environment.getSessionManager().getSession();
			if (ocs.isLoggedIn()) {
				try {
					environment.getSynchManager().scheduleCurrentForecastUpload(environment.getSystemActivityDescriptor().getId());
				} catch (SynchException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		FewsInstance.getLauncher().updateRefreshGuiConsumers();
		// Series are read again from the store, and the table forgets its edits.
		timeSeriesDirty.set(true); // do not trust array instances from TimeSeriesTableBean
		timeSeriesTableBean.forgetChanges();
	}

	public String toString() {
		return MESSAGES.getString("Global.TimeSeriesDialog");
	}

	public void run(FewsEnvironment environment, String arguments) {
		// A second call is refused, as dataStore is already set.
		if (dataStore != null)
			throw new IllegalStateException("Do not call run twice");
		parseArgs(arguments);

		dataStore = environment.getDataStore();
		// A topology with nodes at level 1 enables modifying mode.
		ifdEnvironment = !dataStore.getConfig().getDefaultRegionConfig().getTopology().getNodesAtLevel(1).isEmpty();
		this.environment = environment;
		systemTime = environment.getTimeZero();
		// A display time from setDisplayTime is kept.
		if (displayTime == Long.MIN_VALUE)
			displayTime = environment.getTimeZero();
		dateFormat = environment.getDateFormat();

		try {
			displayOptions = new TimeSeriesDisplayOptions(dataStore);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// A configured period from setConfiguredUnzoomedRelativePeriod wins over the display
		// options.
		if (configuredUnzoomedRelativePeriod == null) {
			configuredUnzoomedRelativePeriod = displayOptions.getViewPeriod();
		}
		overruledUnzoomedRelativePeriod = configuredUnzoomedRelativePeriod;
		unzoomedPeriod = configuredUnzoomedRelativePeriod.getPeriod(displayTime);
		zoomedPeriod = unzoomedPeriod;
		datumLocal = displayOptions.isLocalDatum();
		// Autoscaling for all thresholds shows all; otherwise only the closest.
		maxThresholdsIncluded = displayOptions.isAutoScaleForAllThresholds() ? Integer.MAX_VALUE : 1;
		legendVisible = displayOptions.isLegendVisible();
		verticalLegend = displayOptions.isLegendRight();
		legendFontSize = displayOptions.getLegendFontSize();
		axisTitleFontSize = displayOptions.getAxisTitleFontSize();
		tickLabelFontSize = displayOptions.getTickLabelFontSize();
		// A time dialog built earlier by initTimeDialog is kept.
		if (timeDialog == null) initTimeDialog(environment);
		regionConfig = dataStore.getConfig().getDefaultRegionConfig();
		selectedTaskRunDescriptors = environment.getSelection().getTaskRunDescriptors();
		// The explorer selection is used unless a selection was given or a startup group is
		// forced.
		if (selection == null && !(useStartupDisplayGroupNodeAlways && startupGroup != null))
			detectExplorerFilterSelection();
		displayedTimeSeriesSets = selection == null ? TimeSeriesSets.NONE : selection.timeSeriesSets;
		zoomedPeriod = unzoomedPeriod;

		// Only ordinary docked dialogs start locked.
		lockedForChange = docking && (!modifierPanel && !primaryDialog && !nonDockableDialog);

		initSwing();

		// Without injected series, a startup group selects its node with events disabled and
		// applies it directly. Without series and without any display groups, a dialog that is no
		// modifier panel (its series come later) disposes itself before listeners, timer and loader are started.
		if (selectedSeries == null && selection == null && !displayGroupsTree.isEmpty() && startupGroup != null) {
			// The startup node is selected without events and applied directly.
			DefaultMutableTreeNode startupNode = displayGroupsTree.getStartupNode(startupGroup, startupDisplay);

			disableEvents = true;
			try {
				displayGroupsTree.setSelectedPlotNode(startupNode);
			} finally {
				disableEvents = false;
			}
			if (startupNode.getUserObject() instanceof DisplayGroups.PlotNode && !modifierPanel)
				applyDisplayGroupToChart((DisplayGroups.PlotNode) startupNode.getUserObject());
		} else if (selectedSeries == null && selection == null && displayGroupsTree.isEmpty() && !modifierPanel) {
			// Without any series or display groups the dialog closes itself.
			log.error(MESSAGES.getString("TimeSeriesDialog.1"), null);
			dispose();
			return;
		}

		// Listeners are registered only after the Swing parts exist, since they touch the tree.
		Runs runs = dataStore.getRuns();
		runs.getTimeSeriesBlobs().addChangeListener(timeSeriesBlobsChangeListener);
		runs.getTimeSeriesBlobs().addInsertOrDeleteListener(timeSeriesBlobInsertOrDeleteListener);
		runs.getTaskRunDescriptors().addCompletedStatusChangeListener(taskRunChangeListener);
		runs.getModuleInstanceRunDescriptors().addCurrentsChangeListener(taskRunCurrentsChangeListener);
		updateUiTimer = new Timer(100, updateUiTimerActionListener);
		updateUiTimer.start();

		tablePanel.setMinimumSize(new Dimension(100, 50));
		chartPanel.setMinimumSize(new Dimension(100, 50));

		tripleSplitPane.updateSplitPanes();
		// Priority 4 keeps reading below the default priority 5.
		loadTimeSeriesThread.setPriority(4);
		loadTimeSeriesThread.start();

		// A visible table gets the focus.
		setVisible(true);
		if(tablePanel.isVisible())
			tablePanel.requestFocus();
	}

	private void detectExplorerFilterSelection() {
		// use the explorer filter selection as initial selection
		FewsExplorerSelection explorerSelection = environment.getSelection();
		// The explorer filters, parameters and locations give the sets to show.
		Filters filters = explorerSelection.getFilters();
		Parameters parameters = explorerSelection.getParameters();
		Locations locations = explorerSelection.getLocations();
		assert selectedTaskRunDescriptors != null;
		TimeSeriesSets sets = filters.createTimeSeriesSets(parameters, locations);
		// Empty, grid or polygon selections are not shown.
		if (sets.isEmpty())
			return;
		if (sets.contains(TimeSeriesValueType.GRID))
			return;
		if (sets.contains(TimeSeriesValueType.POLYGON))
			return;
		selection = new Selection();
		selection.timeSeriesSets = sets;
		// Only table dialogs check edit permissions.
		if (type != Type.TABLE)
			return;
		String[] editPermissions = regionConfig.getFilters().getEditPermissions(filters);
		if (editPermissions.length < 1)
			return;
		// All edit permissions of the filters are required; one missing forbids editing.
		timeSeriesSetsEditPermission = true;
		for (int i = 0; i < editPermissions.length; i++) {
			if (!Permissions.getInstance().hasPermission(editPermissions[i])) {
				timeSeriesSetsEditPermission = false;
				break;
			}
		}
	}

	private void parseArgs(String arguments) {
		if (arguments == null)
			return;
		// Words are split on spaces, with quotes grouping; "table displayGroup Rivers display
		// Flows" opens a table of plot Flows in group Rivers.
		String[] args = TextUtils.split(arguments, ' ', '\'');
		boolean nextArgIsGroup = false;
		boolean nextArgIsDisplay = false;
		for (String arg : args) {
			if (nextArgIsGroup) {
				startupGroup = arg;
				nextArgIsGroup = false;
			} else if (nextArgIsDisplay) {
				startupDisplay = arg;
				nextArgIsDisplay = false;
			} else if (arg.equalsIgnoreCase("table")) {
				type = Type.TABLE;
			} else if (arg.equalsIgnoreCase("chart")) {
				type = Type.CHART;
			} else if (arg.equalsIgnoreCase("shortcuts")) {
				// shortcuts also opens a chart.
				type = Type.CHART;
			} else if (arg.equals("displayGroup")) {
				nextArgIsGroup = true;
			} else if (arg.equals("display")) { //makes no sense without group
				nextArgIsDisplay = true;
			} else {
				// Unknown words are logged and ignored.
				log.error("Unknown time series dialog arg " + arg);
			}
		}
	}

	public boolean isAlive() {
		return alive;
	}

	private long getEarliestTime0(TimeSeriesSet timeSeriesSet) {
		// Only forecast sets have a time zero.
		if (!timeSeriesSet.getTimeSeriesType().isSimulatedForecastingOrTemporary())
			return Long.MIN_VALUE; // only for forecasts
		long res = Long.MIN_VALUE;
		try {
			TimeSeriesView timeSeriesView = updateTimeSeriesView(null, zoomedPeriod);
			timeSeriesView.setMissingSimulatedHistoricalVisible(false);
			timeSeriesView.setMissingSimulatedForecastVisible(false);
			FewsTimeSeriesHeaders timeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet);
			// The earliest time zero among the runs of the set's headers; time zeros 06:00 and
			// 00:00 give 00:00.
			for(int i=0, n=timeSeriesHeaders.size(); i<n; i++)   {
				FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(i);
				ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = timeSeriesHeader.getModuleInstanceRunDescriptor();
				if(moduleInstanceRunDescriptor!=ModuleInstanceRunDescriptor.NONE){
					long time0 = moduleInstanceRunDescriptor.getTaskRunDescriptor().getTime0();
					if(res==Long.MIN_VALUE || time0 < res)
						res = time0;
				}
			}
		} catch (DataStoreException e) {
			// Read failures count as no forecast.
			return Long.MIN_VALUE;
		}
		return res;
	}

	private void applyDisplayGroupToChart(DisplayGroups.PlotNode displayGroupNode) {
		// Plots are ignored while a statistical XY chart is shown.
		if(statisticalXYFunction)
			return;
        // The loader is paused while the plot settings change.
        breakLoadingTimeSeries();
        updateMouseCursor();
        try {
			// Plots needing a download without a synch manager ask once per dialog whether to log
			// in.
			if(displayGroupNode!=null
                    && displayGroupsTree.getTimeSeriesInfo(displayGroupNode) != null
                    && displayGroupsTree.getTimeSeriesInfo(displayGroupNode).isDownloadRequired()
            		&& environment.getSynchManager() == null
            		&& !loginQuestionForBlobDownloadAsked) {
			loginQuestionForBlobDownloadAsked = true;
			int answer = JOptionPane.showConfirmDialog(this, Application.getLanguage().getString("BlobDownload.LoginToMC"), "", JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				FewsExplorerEnvironment explorer = (FewsExplorerEnvironment) environment;
				try {
					explorer.login(false);
				} catch (Exception e) {
					log.warn("Warning: login error", e);
					JOptionPane.showMessageDialog(App.getMainWindow(), Application.getLanguage().getString("FewsMenuBar.3"), Application.getLanguage().getString("FewsMenuBar.4"), JOptionPane.WARNING_MESSAGE);
				}
			}
			}
			// A plot value of 1 keeps the current threshold choice.
			int nodeMaxThresholdsIncluded = displayGroupNode.getMaxThresholdsIncluded();
			if (nodeMaxThresholdsIncluded != 1)
				maxThresholdsIncluded = nodeMaxThresholdsIncluded;

			// A plot value of -1 uses the configured font size.
			legendFontSize = displayGroupNode.getLegendFontSize() == -1 ? displayOptions.getLegendFontSize() : displayGroupNode.getLegendFontSize();
			axisTitleFontSize = displayGroupNode.getAxisTitleFontSize() == -1 ? displayOptions.getAxisTitleFontSize() : displayGroupNode.getAxisTitleFontSize();
			tickLabelFontSize = displayGroupNode.getTickFontSize() == -1 ? displayOptions.getTickLabelFontSize() : displayGroupNode.getTickFontSize();

			// The debug recent forecasts toggle overrides the plot.
			if (!debugPopupMenu.isSelected(fiveMostRecentForecastsActionListener))
				nrOfRecentForecasts = displayGroupNode.getNrOfRecentForecastsPerSearchPeriod();

			chartTitle = displayGroupNode.toString();

			// The plot's settings go to the chart listener, which returns the sets to show.
			displayedTimeSeriesSets = chartBeanListener.applyPlotSettings(displayGroupNode);
			timeSeriesScalar = displayedTimeSeriesSets.containsOnlyScalarsAndSamples();

			// An existing zoom is kept; otherwise the zoom follows the plot's period.
			boolean zoomed = !zoomedPeriod.equals(unzoomedPeriod);
			unzoomedPeriod = DisplayGroupsTreePanel.getUnzoomedPlotPeriod(displayGroupNode, configuredUnzoomedRelativePeriod, overruledUnzoomedRelativePeriod).getPeriod(displayTime);
			if (!zoomed) // initial situation
				zoomedPeriod = unzoomedPeriod;
			timeSeriesDirty.set(true);
		} finally {
			resumeLoadingTimeSeries();
		}
	}

	private void updateSeriesTypeDependentControls() {
		assert EventQueue.isDispatchThread();
		// Scalars hide the time navigator and show statistics; profiles the opposite.
		if (timeSeriesScalar) {
			timeNavigatorToolbar.stopAnimation();
			timeNavigatorToolbar.setVisible(false);
			if (statisticsToolBar != null)
				statisticsToolBar.setVisible(true);
		} else {
			// Profiles navigate through all times of the displayed series.
			long[] times = displayedTimeSeriesArrays.toAllTimesArray();
			disableEvents = true;
			try {
				timeNavigatorToolbar.setTimes(times);
				setTimeNavigatorToolbarMarker(environment.getTimeZero(), "systemTime");
			} finally {
				disableEvents = false;
			}
			if (statisticsToolBar != null)
				statisticsToolBar.setVisible(false);
			timeNavigatorToolbar.setVisible(true);
		}
	}

	private void updateTimeZeros() {
		// update time zeros
		timeZeros = new long[displayedTimeSeriesArrays.size()];
		// Forecast times Long.MIN_VALUE and Long.MAX_VALUE are skipped; times t2, none, t1, t2
		// give t1, t2.
		int k = 0;
		for (int i = 0, n = displayedTimeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray array = displayedTimeSeriesArrays.get(i);
			TimeSeriesHeader header = array.getHeader();
			long time0 = header.getForecastTime();
			if (time0 == Long.MIN_VALUE || time0 == Long.MAX_VALUE)
				continue; // ignore time zeros without forecast times
			timeZeros[k++] = time0;
		}
		timeZeros = LongArrayUtils.resize(timeZeros, k);
		Arrays.sort(timeZeros);
		timeZeros = LongArrayUtils.removeDuplicates(timeZeros);
	}

	public void setModifierPanelTimeSeriesInjected(TimeSeriesArrays timeSeriesArrays) {
		// null or empty ends the injection so normal reads resume.
		modifierPanelTimeSeriesInjected = timeSeriesArrays != null && !timeSeriesArrays.isEmpty();
		if (!modifierPanelTimeSeriesInjected)
			return;
        // The injected arrays replace any selection and table edits.
        breakLoadingTimeSeries();
		selection = null;
		timeSeriesScalarTableBean.forgetChanges();
		// A new list holds the injected arrays.
		loadedTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.toArray());
        refreshGui();
        resumeLoadingTimeSeries();
    }

	/**
	 * The series shown, null until they have been loaded.
	 */
	public TimeSeriesArrays getDisplayedTimeSeries() {
		// Set in updateUi on the event thread.
		return displayedTimeSeriesArrays;
	}

	public TimeSeriesArrays getSelectedTimeSeries() {
		return selectedSeries;
	}

	/**
	 * The table of a slide (gate) display: the values are edited in it, times added and removed.
	 * Call before run, as the setters below.
	 */
	public void setSlideDisplayPanel(boolean slideDisplayPanel) {
		// Read in initTableBean, so it has to precede run.
		this.slideDisplayPanel = slideDisplayPanel;
	}

	/**
	 * Edits of the selected period and clicked values go to this applier.
	 */
	public void setValueApplier(PeriodValueApplier valueApplier) {
		// Read in initTableBean, so it has to precede run.
		this.valueApplier = valueApplier;
	}

	/**
	 * The startup display group node (run arguments) is shown also when the explorer has a selection.
	 */
	public void setUseStartupDisplayGroupNodeAlways(boolean useStartupDisplayGroupNodeAlways) {
		// Read in run, so it has to precede it.
		this.useStartupDisplayGroupNodeAlways = useStartupDisplayGroupNodeAlways;
	}

	public void setCloseHelpButtonsVisible(boolean closeHelpButtonsVisible) {
		this.closeHelpButtonsVisible = closeHelpButtonsVisible;
	}

	public void setStatusBarVisible(boolean statusBarVisible) {
		this.statusBarVisible = statusBarVisible;
	}

	public void setShortcutsButtonVisible(boolean shortcutsButtonVisible) {
		this.shortcutsButtonVisible = shortcutsButtonVisible;
	}

	public void setPlotBackgroundColor(Color plotBackgroundColor) {
		this.plotBackgroundColor = plotBackgroundColor;
	}

	public void setSelectedTimeSeries(TimeSeriesArrays selection) {
		// Modifier edits of the previous selection are saved first.
		saveModifiers();
		// Selecting the same arrays again clears the selection.
		if(TimeSeriesModifierUtils.areArraysSame(selectedSeries, selection))
			selection = null;
		modifiedValueApplier.setMultipleArrayHandling(selection);
		selectedSeries = selection;
		timeSeriesChartBean.setSelection(selection);
		timeSeriesTableBean.setSelection(selection);
		chartBeanDirty.set(true);
		uiDirty.set(true);
	}

	private void saveModifiers() {
		// changes to the previous selection are always saved
		if (selectedSeries != null && modifyingMode) {
			// Store failures propagate as unchecked exceptions.
			try {
				apply();
			} catch (DataStoreException e1) {
				throw new RuntimeException(e1);
			}
		}
	}

	public void setSelection(TimeSeriesSets timeSeriesSets, SystemActivityDescriptor[] systemActivityDescriptors, long[] externalForecastTimes, String[] sampleIds) {
		// A locked dialog ignores the selection.
		if(lockedForChange)
			return;
		breakLoadingTimeSeries();
		if (timeSeriesSets == null)
			throw new IllegalArgumentException("timeSeriesSets == null");

		// Each per-set array must have one entry per set.
		if (systemActivityDescriptors != null && systemActivityDescriptors.length != timeSeriesSets.size())
			throw new IllegalArgumentException("systemActivityDescriptors.length != timeSeriesSets.size()");

		if (externalForecastTimes != null && externalForecastTimes.length != timeSeriesSets.size())
			throw new IllegalArgumentException("externalForecastTimes.length != timeSeriesSets.size()");

		if (sampleIds != null && sampleIds.length != timeSeriesSets.size())
			throw new IllegalArgumentException("sampleIds.length != timeSeriesSets.size()");

		// The selection takes effect when showSelectedTimeSeriesSets or run makes its sets the
		// displayed ones.
		Selection s = new Selection();
		s.timeSeriesSets = timeSeriesSets;
		s.systemActivityDescriptors = systemActivityDescriptors;
		s.externalForecastTimes = externalForecastTimes;
		s.sampleIds = sampleIds;
		selection = s;

		// reset font sizes to the configured defaults
		if (displayOptions != null) {
			// Font sizes and plot settings return to the defaults for selections without a plot.
			legendFontSize = displayOptions.getLegendFontSize();
			axisTitleFontSize = displayOptions.getAxisTitleFontSize();
			tickLabelFontSize = displayOptions.getTickLabelFontSize();
			chartBeanListener.applyPlotSettings(null);
		}
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	/**
	 * Builds the dialog for the display time and period. Dialogs opened from another display call
	 * it before run; run builds it otherwise.
	 */
	public void initTimeDialog(FewsEnvironment environment) {
		// the frame of the active window (e.g. the modifiers display's confirm dialog while it selects the next modifier)
		Window top = WindowUtils.findTopWindow();
		while (top != null && !(top instanceof Frame)) top = top.getOwner();
		// The dialog's owner is the frame of the active window, or none when there is no frame.
		timeDialog = new SetTimesDialog((Frame) top, true, (SimpleDateFormat) environment.getDateFormat(), environment.getSimpleEquidistantTimeStep(), true);
		timeDialog.setApplyListener(timeDialogApplyActionListener);
	}

	/**
	 * Copy-on-write lets the timer iterate over a snapshot while listeners are added.
	 */
	private final List<java.util.function.LongConsumer> cursorTimeChangeListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

	/**
	 * The listener is told the time whenever the user moves the cursor time (the selected table
	 * time), for example to move the time of the display that opened this dialog along.
	 */
	public void addCursorTimeChangeListeners(java.util.function.LongConsumer listener) {
		// Listeners are notified from the timer on the event thread.
		cursorTimeChangeListeners.add(listener);
	}

	/**
	 * Shows exactly the given headers (for example grid cells picked in the grid display), which
	 * can not be derived again from their time series sets. Ignored when the dialog is locked.
	 */
	public void setSelectedTimeSeriesHeaders(FewsTimeSeriesHeaders timeSeriesHeaders) {
		// A locked dialog ignores the headers.
		if (lockedForChange)
			return;
		breakLoadingTimeSeries();
		if (timeSeriesHeaders == null)
			throw new IllegalArgumentException("timeSeriesHeaders == null");
		// The sets are taken from the headers, and the headers are used once those sets are
		// displayed.
		Selection s = new Selection();
		s.timeSeriesSets = timeSeriesHeaders.getTimeSeriesSets();
		s.timeSeriesHeaders = timeSeriesHeaders;
		selection = s;
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	private nl.ixvodex.libx.openmap.ClassBreaks classBreaks = null;

	/**
	 * The class breaks of the grid display that opened this dialog (null when none), kept with the
	 * dialog for its values.
	 */
	public void setClassBreaks(nl.ixvodex.libx.openmap.ClassBreaks classBreaks) {
		// Only stored and returned here.
		this.classBreaks = classBreaks;
	}

	public nl.ixvodex.libx.openmap.ClassBreaks getClassBreaks() {
		return classBreaks;
	}

	public void setConfiguredUnzoomedRelativePeriod(RelativePeriod configuredUnzoomedRelativePeriod) {
		// Read in run, so it has to precede it.
		this.configuredUnzoomedRelativePeriod = configuredUnzoomedRelativePeriod;
	}

	public void setDisplayTime(long displayTime) {
		// Read in run; after run it changes only the field.
		this.displayTime = displayTime;
	}

	public void setTimeNavigatorTime(long timeNavigatorTime) {
		timeNavigatorToolbar.selectNearestTime(timeNavigatorTime);
	}

	private String getGlobalDatumName() {
		String datumName = environment.getGlobalDatum();
		// An empty global datum name is replaced by the default message.
		if (datumName.length() < 1)
			datumName = MESSAGES.getString("Global.OrdnanceDatum");
		return datumName;
	}

	public void dispose() {
		// A second call does nothing.
		if (!alive) {
			return;
		}

		// Pending table edits are offered for saving; cancelling keeps the dialog open.
		if (!modifierPanel && timeSeriesTableBean != null && tableToolBar.isEnabled(applyButtonActionListener)) {
			boolean okToClose = applyButtonPressed();
			if (!okToClose) {
				return;
			}
		}

		removeAll();
		disableEvents = true;
		timeNavigatorToolbar.dispose();
		if (updateUiTimer != null)
			updateUiTimer.stop();
		if (statusBar != null)
			statusBar.dispose();
		// Ends the loader loop; the thread gets one second to finish.
		alive = false;
		loadTimeSeriesThread.interrupt();
		try {
			loadTimeSeriesThread.join(1000);
			if (loadTimeSeriesThread.isAlive())
				log.warn("Stopping time series load thread failed due time out, possible deadlock");
		} catch (InterruptedException e) {
		}
		// Data store listeners are removed so the store stops notifying this panel.
		if (timeSeriesBlobsChangeListener != null) {
			dataStore.getRuns().getTimeSeriesBlobs().removeChangeListener(timeSeriesBlobsChangeListener);
			dataStore.getRuns().getTimeSeriesBlobs().removeInsertOrDeleteListener(timeSeriesBlobInsertOrDeleteListener);
			dataStore.getRuns().getTaskRunDescriptors().removeCompletedStatusChangeListener(taskRunChangeListener);
			dataStore.getRuns().getModuleInstanceRunDescriptors().removeCurrentsChangeListener(taskRunCurrentsChangeListener);
		}
		if (displayGroupsTree != null)
			displayGroupsTree.dispose();
	}

	public void setTime(long selectedTime) {
		// Moves chart, table and navigator cursors to the time; the navigator change is made
		// without events.
		timeSeriesChartBean.setCursorTime(selectedTime);
		timeSeriesTableBean.setCursorAt(selectedTime, null);

		if (timeNavigatorToolbar != null) {
			int index = timeNavigatorToolbar.nearestIndexOf(selectedTime);
			if (index != -1) {
				disableEvents = true;
				try {
					timeNavigatorToolbar.setIndex(index);
				} finally {
					disableEvents = false;
				}
			}
		}
		// Profiles also show the values at the navigator's new time.
		if (longitudinalProfileSeriesSets != null && !timeSeriesScalar) {
			longitudinalProfileSeriesSets.update(timeNavigatorToolbar.getSelectedTime());
		}

		displayChartBean.repaint();
		timeSeriesLongitudinalTableBean.repaint();
	}

	public void setViewMode(TimeSeriesViewMode viewMode) {
		this.viewMode = viewMode;
	}

	private void setTimeNavigatorToolbarMarker(long time, String markerName) {
		// Markers outside the navigator's times are not drawn.
		if (!timeNavigatorToolbar.getPeriod().contains(time))
			return;
		int index = timeNavigatorToolbar.nearestIndexOf(time);
		timeNavigatorToolbar.setMarkerColor(index, displayOptions.getColor(markerName));
		String dateText = environment.getDateFormat().format(new Date(time));
		String label = displayOptions.getLabel(markerName);
		// The tooltip is the configured label followed by the date, or the date alone.
		String toolTip = label == null ? dateText : label + ' ' + dateText;
		timeNavigatorToolbar.setToolTip(index, toolTip);
	}

	private String initializeLongitudinalProfileSeriesSets() {
		String xAxisLabel;
		// Scalars have no profiles or chainage label.
		if (timeSeriesScalar) {
			longitudinalProfileSeriesSets = null;
			xAxisLabel = null;
		} else {
			// Stack plots and two line styles never draw branch characteristics.
			boolean neverDrawBranchCharacteristics = false;
			if(!displayedTimeSeriesArrays.isEmpty()){
				boolean isStackPlot = chartBeanListener.isStackPlot(displayedTimeSeriesArrays.get(0));
				String seriesLineStyle = chartBeanListener.getSeriesLineStyle(displayedTimeSeriesArrays.get(0));
				neverDrawBranchCharacteristics = isStackPlot
						|| ChartLineStyleEnumStringType.valueOf(seriesLineStyle).getType() == ChartLineStyleEnumStringType.VALUE_9.getType()
						|| ChartLineStyleEnumStringType.valueOf(seriesLineStyle).getType() == ChartLineStyleEnumStringType.VALUE_10.getType();
			}

			longitudinalProfileSeriesSets = new LongitudinalProfileSeriesSets(displayedTimeSeriesArrays, regionConfig, displayOptions, timeNavigatorToolbar.getSelectedTime(), neverDrawBranchCharacteristics);
			// The chainage unit defaults to m.
			String unit = displayOptions.getChainageUnit();
			if (unit == null)
				unit = "m";
			xAxisLabel = MESSAGES.getString("TimeSeriesDialog.Chainage") + " [" + unit + ']';
		}
		return xAxisLabel;
	}

	public void toFront() {
	}

	public void showSelectedTimeSeriesSets() {
		// Shows the held selection and resets the title, so updateUi derives a new one.
		breakLoadingTimeSeries();
		displayedTimeSeriesSets = selection == null ? TimeSeriesSets.NONE : selection.timeSeriesSets;
		chartTitle = null;
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setDurationCurveFormatPeriod(Period period) {
		// The duration curve axis period, overwritten in updateUi.
		durationCurveNumberFormat.setPeriod(period);
	}

	public Period getZoomedPeriod() {
		return zoomedPeriod;
	}

	public void setZoomedPeriod(Period zoomedPeriod) {
		// Only stores the period; a read follows on the next dirty flag.
		this.zoomedPeriod = zoomedPeriod;
	}

	private ActionListener showSampleActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Opens a frame of the sample at the selected table time and series, if one exists
			// there.
			if (disableEvents)
				return;
			try {
				long time = timeSeriesTableBean.getSelectedTime();
				if (time == Long.MIN_VALUE)
					return;
				TimeSeriesArray timeSeriesArray = timeSeriesTableBean.getSelectedTimeSeriesArray();
				if (timeSeriesArray == null)
					return;
				TimeSeriesView timeSeriesView = updateTimeSeriesView(null, zoomedPeriod);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
				String sampleId = timeSeriesView.getSampleId(header, time);
				if (sampleId == null)
					return;

				Map<Parameter, TimeSeriesArray> sampleValues = timeSeriesView.getSampleValues(sampleId, time);
				SampleFrame frame = new SampleFrame(sampleId, sampleValues, (FewsTimeSeriesHeader) timeSeriesArray.getHeader(), displayOptions, environment.getDateFormat());
				WindowUtils.centerToScreen(frame);
				frame.setVisible(true);
			} catch (DataStoreException e1) {
				throw new RuntimeException(e1);
			}
		}
	};

	private static boolean containsFixedPeriods(TimeSeriesArrays timeSeriesArrays) {
		// Any header with a view period other than ANY_TIME counts as fixed.
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
			if (timeSeriesHeader.getViewPeriod() != Period.ANY_TIME)
				return true;
		}
		return false;
	}

	private static Period getReadCompleteForecastPeriod(TimeSeriesArrays timeSeriesArrays) {
		// The envelope of all non-empty series without a fixed view period: days 1 to 5 and days 3
		// to 12 give days 1 to 12.
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;

		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)   {
			TimeSeriesArray array = timeSeriesArrays.get(i);
			if (array.getHeader() instanceof FewsTimeSeriesHeader) {
				FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
				if (timeSeriesHeader.getViewPeriod() == Period.ANY_TIME && !array.isEmpty()) {
					if (array.getStartTime() < startTime)
						startTime = array.getStartTime();
					if (array.getEndTime() > endTime)
						endTime = array.getEndTime();
				}
			}
		}
		// NEVER when no series qualifies.
		if (startTime == Long.MAX_VALUE)
			return Period.NEVER;
		return new Period(startTime, endTime);
	}

	public void windowStateChanged(WindowEvent evt) {
		// The status bar shows only outside a tabbed pane.
		if (evt == null) 
			return;

		// statusBar only visible when not in dockable mode (time series dialog is contained in a tabbed
		// pane).
		boolean docked = getParent() instanceof JTabbedPane;

		if (statusBar != null)
			statusBar.setVisible(!docked);

	}

	public void setForecastingMode(boolean forecastingMode) {
		// Only chart dialogs react; leaving forecasting mode drops pending edits.
		if (type != Type.CHART)
			return;
		if (!forecastingMode)
			cancelButtonActonListener.actionPerformed(null);
		toolBar.setVisible(runButtonActionListener, forecastingMode);
		toolBar.setVisible(applyButtonActionListener, forecastingMode);
		toolBar.setVisible(cancelButtonActonListener, forecastingMode);
		// Modifying mode follows the forecasting mode and the current selection.
		setModifyingMode(environment.getSegmentSelection().isInForecastingMode() && selectedSeries != null && ModifiersCreationUtil.checkIfSelectionsIsModifiable(selectedSeries));
		repaint();
	}

	public void startCreateSegmentThumbnails(SegmentNode segment, int width, int height, Period period, ThumbnailCallback callback) {
		// Renders each plot of the segment in turn, starting with plot 0.
		zoomedPeriod = period;
		DefaultMutableTreeNode plotNode = displayGroupsTree.getSegmentPlotNode(segment, 0);
		// A segment without plots finishes at once.
		if (plotNode == null) {
			callback.finished(segment);
			return;
		}
		thumbnailCallback = callback;
		thumbnailSegment = segment;
		thumbnailIndex = 0;
		thumbnailWidth = width;
		thumbnailHeight = height;
		// Thumbnails have no legend or axis titles.
		legendVisible = false;
		axisTitlesVisible = false;
		// Title size is height/13 capped at 12: 104 pixels give 8, 260 give 12.
		timeSeriesChartBean.setTitleFont(DEFAULT_FONT.deriveFont(Font.BOLD, Math.min(height / 13, 12)));
		chartBeanListener.setDisplaySeriesShapes(false);
		displayGroupsTree.setSelectedPlotNode(plotNode);
		chartBeanDirty.set(true);
	}

	private void createThumbnail() {
		// Local copies, because the fields are cleared before finished is called.
		ThumbnailCallback thumbnailCallback = this.thumbnailCallback;
		if (thumbnailCallback == null)
			return;
		SegmentNode thumbnailSegment = this.thumbnailSegment;

        BufferedImage image = timeSeriesChartBean.createBufferedImage(thumbnailWidth, thumbnailHeight);

		thumbnailCallback.plotCreated(thumbnailSegment, thumbnailIndex, image);
		// The next plot is selected, which starts its read; without a next plot the run ends.
		DefaultMutableTreeNode plotNode = displayGroupsTree.getSegmentPlotNode(thumbnailSegment, ++thumbnailIndex);
		if (plotNode != null) {
			displayGroupsTree.setSelectedPlotNode(plotNode);
		} else {
			this.thumbnailCallback = null;
			this.thumbnailSegment = null;
			thumbnailIndex = -1;
			thumbnailCallback.finished(thumbnailSegment);
		}
	}


	public void setModifyingMode(boolean modifyingMode) {
		// Nothing changes when the mode stays the same.
		if(modifyingMode == this.modifyingMode)
			return;
		this.modifyingMode = modifyingMode;
		// Editing and time removal follow the mode.
		timeSeriesTableBean.setEditingEnabled(modifyingMode);
		timeSeriesTableBean.setRemoveExistingTimesEnabled(modifyingMode);
		timeSeriesTableBean.repaint();
	}

	public void setUndoButtonActionListener(ActionListener listener) {
		// Cancel is then delegated entirely to this listener.
		modifierPanelCancelButtonActonListener = listener;
	}

	/**
	 * plotCreated is called for each plot of the segment in index order, finished once at the end.
	 */
	public interface ThumbnailCallback {

        void plotCreated(SegmentNode segmentNode, int plotIndex, Image image);
        void finished(SegmentNode segmentNode);
	}

}
