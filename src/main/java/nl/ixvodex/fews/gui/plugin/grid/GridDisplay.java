/*
 * Shows the spatial time series of configured grid plots on a map, with a tree of plot groups, a
 * legend, aggregation and layer-reference controls and a time navigator. Selecting a tree node
 * runs changePlot on the Swing event thread, which builds the coverage, track and animated WMS
 * layers and their series controls. A background thread, loadTimeSeriesRunnable, polls atomic
 * dirty flags every 100 ms, reads series arrays and tree icon infos, then sets uiDirty. A 100 ms
 * Swing timer applies loaded data to navigator, layers, labels and legend. UI actions pause the
 * loader with breakLoadingTimeSeries and resumeLoadingTimeSeries; run must come first, and dispose
 * stops the thread, timers and listeners.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
import java.text.DateFormat;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowStateListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicSliderUI;
import javax.swing.tree.DefaultMutableTreeNode;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.GridDisplayComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesStatusBar;
import nl.ixvodex.fews.system.data.ExternalDataSource;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.AttributeTree;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.AnimatedWmsLayerInfo;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreakLegendBean;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CornerLabelLayer;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LayerPanel;
import nl.ixvodex.libx.openmap.LogoLayer;
import nl.ixvodex.libx.openmap.MapBeanAndLegendSplitPane;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.libx.openmap.TileServerLayer;
import nl.ixvodex.libx.openmap.TrackLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import com.bbn.openmap.LatLonPoint;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.libx.openmap.LayerUtils;
import nl.ixvodex.util.HtmlUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.swing.Cursors;
import javax.swing.JOptionPane;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.UserDefinedColorSettings;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoSinglePoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import nl.ixvodex.util.function.BiFunction;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.util.App;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.FunctionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.swing.JTreeUtils;
import java.awt.EventQueue;
import nl.ixvodex.libx.openmap.LabelPaintUtils;
import nl.ixvodex.util.LeftAndRightIcons;
import nl.ixvodex.util.swing.ButtonUtils;
import java.io.IOException;
import java.util.Date;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType;
import nl.ixvodex.fews.gui.explorer.FewsExplorerEnvironment;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.libx.openmap.QuadtreeWaterLevelsLayer;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.swing.WrappingLayout;
import nl.ixvodex.util.swing.dropdownbutton.DropDownButtonModel;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import javax.swing.JSeparator;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.OpenArchiveExternalDataSourceFactory;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.ComponentHiddenAdapter;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.ComponentShownAdapter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import com.xduke.xswing.DataTipManager;
import java.awt.Font;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.TimeZone;
import javax.swing.Icon;
import javax.swing.JScrollBar;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeSelectionModel;
import nl.ixvodex.fews.castor.GridPlotGroupComplexType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.util.swing.MouseReleasedAdapter;
import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;
import nl.ixvodex.fews.castor.GridPlotGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;
import javax.swing.DefaultComboBoxModel;
import nl.ixvodex.fews.castor.ArrowClassBreaksChoice;
import nl.ixvodex.fews.castor.ClassBreaksChoice;
import nl.ixvodex.fews.castor.GridPlotBarLegendComplexType;
import nl.ixvodex.fews.castor.GridPlotLegendChoice;
import nl.ixvodex.fews.castor.types.GridPlotLegendStyleStringType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import java.awt.event.ComponentEvent;
import nl.ixvodex.fews.system.data.config.region.Grids;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import org.exolab.castor.xml.ValidationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Explorer plugin panel that acts as selection, config file and time zone consumer. The explorer
 * hands it the task run selection, the display config file and time zone changes, and it reacts by
 * marking series dirty for the loader thread or by reformatting its time labels.
 */
public class GridDisplay extends JPanel
    implements FewsExplorerPlugin, WindowStateListener, TitleProvider,
               FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {
	/**
	 * One logger for the class; configuration errors are logged with the display config file
	 * appended so the failing file can be found.
	 */
	private static final Logger log = LogManager.getLogger();
	/**
	 * Localised texts shared with GridDisplayUtils, so both look up keys in the same bundle.
	 */
	static final Messages MESSAGES = GridDisplayUtils.MESSAGES;

	/**
	 * A leaf of the plot tree. It holds the castor config of one grid plot, the ids of its
	 * enclosing groups and the time series sets resolved for the display time. It is an inner
	 * class because toString needs the display's environment.
	 */
	class GridPlot extends Node {
		/**
		 * Set by createGroupNode right after construction; every getter reads it, so a GridPlot is
		 * not usable before that assignment.
		 */
		GridPlotComplexType castor = null;
		/**
		 * Ids of all enclosing groups from the root down, including the direct parent; changePlot
		 * joins them with '/' in its missing-geo-map message.
		 */
		Set parentPlotGroupIds = null;
		/**
		 * Resolved in createGroupNode at the dialog's display time; loadTimeSeriesInfos reads
		 * infos for these sets to colour the tree icon.
		 */
		TimeSeriesSets timeSeriesSets = null;

		public String getId() {
			return castor.getId();
		}

		public String getName() {
			// Falls back to the id when the config has no name, so a plot without a name still
			// shows and saves a non-null label.
			return castor.getName() != null ? castor.getName() : castor.getId();
		}

		public String toString() {
			// The tree label, combining id and name in the form the environment is set to show.
			return environment.getIdNameDescription(castor.getId(), getName(), null);
		}

		/**
		 * The parameter of the first time series set, Parameter.NONE without sets.
		 */
		public Parameter getParameter() {
			return timeSeriesSets.isEmpty() ? Parameter.NONE : timeSeriesSets.get(0).getParameter();
		}

		/**
		 * Group of the first set's parameter, or ParameterGroup.NONE when the plot has no sets
		 * (for example a plot with only animated WMS layers).
		 */
		public ParameterGroup getParameterGroup() {
			return timeSeriesSets.isEmpty() ? ParameterGroup.NONE : timeSeriesSets.get(0).getParameter().getGroup();
		}
	}

	/**
	 * Volatile because the loader thread reads it (containsRunningTaskRuns) while the event thread
	 * replaces it in setFewsExplorerSelection.
	 */
	private volatile TaskRunDescriptorSelection selectedTaskRunDescriptors = TaskRunDescriptorSelection.NONE;
	/**
	 * NONE until start replaces it with the options for this data store and region config.
	 */
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

	private JToolBarPlus toolBar = null;
	private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();

	/**
	 * Set by the two change listeners after they record dirty groups or module ids; the loader
	 * consumes it with getAndSet and then checks whether those keys touch the shown sets.
	 */
	private final AtomicBoolean timeSeriesChanged = new AtomicBoolean(false);
	/**
	 * Consumed by the UI timer, which then breaks and resumes the loader so a pass in progress is
	 * restarted with fresh data.
	 */
	private final AtomicBoolean dataStoreChanged = new AtomicBoolean(false);
	/**
	 * Used as a concurrent set of changed groups. The loader swaps in an empty map with getAndSet,
	 * taking everything recorded so far as one batch while listeners keep writing into the new
	 * map.
	 */
	private final AtomicReference<ConcurrentHashMap<TimeSeriesGroup,TimeSeriesGroup>> dirtyTimeSeries = new AtomicReference<ConcurrentHashMap<TimeSeriesGroup,TimeSeriesGroup>>(new ConcurrentHashMap<TimeSeriesGroup,TimeSeriesGroup>());
	/**
	 * Same hand-over scheme as dirtyTimeSeries, keyed by the module instance id or prefixed group
	 * id of changed module runs.
	 */
	private final AtomicReference<ConcurrentHashMap<String,String>> dirtyModuleInstanceIdsOrPrefixedGroupIds = new AtomicReference<ConcurrentHashMap<String,String>>(new ConcurrentHashMap<String,String>());
	/**
	 * Time of the last completed info load, shown as the last refresh time in the status bar.
	 */
	private long loadTimeSeriesInfoFinishedTime = System.currentTimeMillis();

	/**
	 * Created at the end of start, right before the loader thread starts; loadTimeSeriesArrays
	 * schedules import requests for the loaded period on it.
	 */
	private ExternalDataSource externalDataSource;

	// GUI components
	private JTree tree = null;
	private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
	private JPopupMenuPlus contextMenu = null;
	private final JSplitPane horizontalSplitPane = new JSplitPane();
	private final JSplitPane verticalSplitPane = new JSplitPane();
	// gui
	private final JSplitPane treeAndLocationAttributesSplitPane = new JSplitPane();
	/**
	 * Divider position of the tree and attribute panel split, remembered when the attribute panel
	 * is hidden and restored when it is shown again; 200 until the user moves it.
	 */
	private int treeAndLocationAttributesSplitPaneDividerLocation = 200;
	private final JSplitPane spatialThumbnailsSplitPane = new JSplitPane();
	private SpatialThumbnailsPanel spatialThumbnailsPanel = null;
	private JPanel aggregationPanel = null;
	private final JLabel aggregationLabel = new JLabel();
	private final JLabel aggregationTimeSpanLabel = new JLabel();
	private final JCheckBox movingAggregationCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.moving"));
	private final JCheckBox ignoreMissingsCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.ignoreMissings"));
	private final JCheckBox lastValueCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.lastValue"));
	private final JComboBox<ClassBreaks> classBreaksComboBox = new JComboBox<ClassBreaks>();
	/**
	 * Whether the last available value is drawn at times without data; forced to false while
	 * aggregation steps exist (updateAggregation).
	 */
	private boolean currentUseLastValue=false;
	private JPanel mapAndFooter = new JPanel();
	private LayerPanel layerPanel = null;
	private MapBeanAndLegendSplitPane mapAndLegend = null;
	private final JLabel mapFooterText = new JLabel();
	/**
	 * A single space when no forecast legend exists; getFileText trims it, so it then adds nothing
	 * to exported file names.
	 */
	private String mapFooterString = " ";
	private final JSlider aggregationSlider = new JSlider();
	private final JLabel layerReferenceLabel = new JLabel();
	private final JSlider layerReferenceSlider = new JSlider(SwingConstants.VERTICAL);
	private final ImageCache imageCache = new ImageCache();
	private final ClassBreakLegendBean legendBean = new ClassBreakLegendBean();
	private JScrollPane locationAttributePanel = new JScrollPane();
	private AttributeTree<Location> locationAttributeTree = null;
	/**
	 * Location relations and attribute definitions from the plot's location filter config;
	 * changePlot refreshes both and the attribute tree offers them as filters.
	 */
	private LocationRelation[] locationFilterLocationRelations = LocationRelation.clasz.emptyArray();
	private AttributeDef[] locationFilterAttributeDefs = AttributeDef.clasz.emptyArray();

	private final JScrollPane tableLegendScrollPane = new JScrollPane(legendBean);
	private final JPanel aggregationAndLegendPanel = new JPanel();
	private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();
	/**
	 * True when any plot configures showThumbnailsPanel; then changePlot lets each plot's own
	 * setting select or deselect the thumbnails toggle.
	 */
	private boolean showSpatialThumbnailsPanelConfigured = false;
	private final JToggleButton locationFilterAttributesButton = new JToggleButton();
	private MapBeanToolBar mapBeanToolBar = null;
	private final JPanel southPanel = new JPanel();
	private TimeSeriesStatusBar statusBar = null;

	/**
	 * Guard for programmatic updates: listeners that check disableEvents.isSet() return at once
	 * while a try-with-resources block holds it, so setting a slider, combo box or tree selection
	 * from code does not trigger a reload.
	 */
	private final AutoOff disableEvents = new AutoOff();

	private GridDisplayComplexType config = null;
	/**
	 * ClassBreaks that is currently selected by user
	 */
	private ClassBreaks classBreaks = null;
	/**
	 * ClassBreaks restored when the user settings are reset
	 */
	private ClassBreaks originalClassBreaks = null;
	/**
	 * Class breaks the plot offers; the combo box is shown only when there are more than one.
	 */
	private ClassBreaks[] classBreaksList = ClassBreaks.clasz.emptyArray();
	/**
	 * Often the very same object as classBreaks; several methods compare the two by identity to
	 * keep the arrows in step when the main classification changes.
	 */
	private ClassBreaks arrowClassBreaks = null;
	/**
	 * Contour values of the first active defaults that configure any; null means no default
	 * contours for the plot.
	 */
	private float[] defaultContourValues = null;
	/**
	 * Fixed legends for quality and modifier flags; getAvailableClassBreaks returns the modifier
	 * one as is, and initCoverageLayers receives both.
	 */
	private final ClassBreaks defaultQualityFlagsClassBreaks = ClassBreaksUtils.createDefaultQualityFlagsClassBreaks();
	private final ClassBreaks defaultModifierFlagsClassBreaks = ClassBreaksUtils.createDefaultModifierFlagsClassBreaks();
	/**
	 * Built in start after initClassBreaks, because it takes the missing-value colour of the first
	 * classBreaks.
	 */
	private ClassBreaks defaultThresholdClassBreaks = null;
	/**
	 * Suffix of the user settings subjects "classBreak colors for ..." and "classBreak range for
	 * ..." and key under "classBreaks", so colours, range and chosen classification are stored per
	 * plot or defaults.
	 */
	private String classBreaksUserSettingsKey = null;
	/**
	 * Aggregation steps of the shown plot. Index 0 is treated as the unaggregated step: code
	 * elsewhere aggregates only when the current step's index is 1 or more.
	 */
	private TimeStep[] aggregationTimeSteps = TimeStep.clasz.emptyArray();
	private TimeStep currentAggregationTimeStep = null;
	private TimeSeriesAggregationUtils.AggregationType aggregationFunctionType = TimeSeriesAggregationUtils.AggregationType.NONE;

	private boolean currentIgnoreMissings = false;
	private boolean currentMovingAggregation = false;
	/**
	 * Time selected in the time chooser object
	 */
	private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
	/**
	 * Volatile because the navigator listener and setSelectedTime write it on the event thread
	 * while other code reads it.
	 */
	private volatile int currentTimeStepIndex = 0;
	/**
	 * Set by the loader when the selected task runs are still running; updateTimeNavigator then
	 * moves the selection to the newest time if the user was at the last step.
	 */
	private boolean keepSelectionAtLastAvailableTime = false;
	/**
	 * NaN until loadTimeSeriesArrays picks a value inside layerReferenceRange; the slider listener
	 * updates it.
	 */
	private float currentLayerReference = Float.NaN;
	/**
	 * Compared by identity with FloatRange.EMPTY: that value hides the vertical slider and makes
	 * getSnappedPoints keep the snapped z.
	 */
	private FloatRange layerReferenceRange = FloatRange.EMPTY;
	/**
	 * Set by the UI timer when a used location's visibility changes at the new display time; the
	 * one-second timer then rebuilds the tree.
	 */
	private final AtomicBoolean locationVisibilityDirty = new AtomicBoolean(false);
	private Timer updateLocationVisibilityTimer = null;
	/**
	 * Filled once by the first createNodes call; later calls only refresh
	 * usedLocationsVisibilities, index for index.
	 */
	private Location[] usedLocations = null;
	private boolean[] usedLocationsVisibilities = null;
	private Color contourColor = null;
	/**
	 * Whether the current parameter group supports a global datum; when false the view is forced
	 * to local datum.
	 */
	private boolean allowDatumGlobal = true;
	private boolean localDatum = true;
	private boolean displayUnitsUsed = false;
	/**
	 * Flags found by the last load; the loader replaces the whole set, and the quality and
	 * threshold legends are built from it.
	 */
	private IntSet availableFlags = new IntSet();
	private TileServerLayer[] animatedWmsLayers = TileServerLayer.clasz.emptyArray();
	private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
	private TrackLayer[] trackLayers = TrackLayer.clasz.emptyArray();
	private LegendBarLayer legendLayer = null;
	private CornerLabelLayer timeLabelsLayer = null;
	private CornerLabelLayer commentLayer = null;
	private LogoLayer logoLayer = null;

	private AnimatedWmsLayerInfo[] animatedWmsLayerInfos = AnimatedWmsLayerInfo.clasz.emptyArray();
	/**
	 * All time series.
	 */
	private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
	private Constraint locationFilter = Constraint.ALWAYS_VALID_CONSTRAINT;
	private TrackLayerTimeSeries[] trackLayerTimeSeries = TrackLayerTimeSeries.clasz.emptyArray();
	private TextAttributeFunction exportShapeIdFunction = null;
	private TimeSeriesSets timeSeriesSets = new TimeSeriesSets(TimeSeriesSet.clasz.emptyArray());
	private RegionConfig regionConfig = null;
	/**
	 * Key of the forecast shown (time, task run, ensemble member); null after changePlot until the
	 * UI timer picks the newest one available.
	 */
	private TripleBox<Long, TaskRunDescriptor, EnsembleMember> selectedForecast = null;
	/**
	 * The value type and geometry type seen at the previous updateSketchState call, used to decide
	 * whether the current sketch still fits the data.
	 */
	private TimeSeriesValueType timeSeriesValueType = null;
	private TimeSeriesValueType previousTimeSeriesValueType = null;
	private GeometryType currentGeometryType = null;
	private GeometryType previousGeometryType = null;
	private ParameterGroup currentParameterGroup = null;
	/**
	 * Reused points for coordinate display: editableMapBeanGeoPoint is recreated in changeMap for
	 * the map datum, editableCoverageGeoPoint in getCenterCoordinateText when the geometry datum
	 * differs.
	 */
	private EditableGeoPoint editableMapBeanGeoPoint = null;
	private EditableGeoPoint editableCoverageGeoPoint = null;
	private FewsEnvironment environment = null;
	private String title = null;
	/**
	 * True when the plot or its defaults ask for a bar legend painted on the map instead of the
	 * table legend.
	 */
	private boolean paintScaleLegend = false;

	/**
	 * Both start true so the loader's first pass reads series and icon infos without waiting for a
	 * change event.
	 */
	private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
	private final AtomicBoolean timeSeriesIconsDirty = new AtomicBoolean(true);
	/**
	 * The blobs and the module instance runs report a change without naming the changed groups
	 * or runs, so each change marks all infos and series dirty.
	 */
	private final nl.ixvodex.fews.system.data.ChangeListener timeSeriesBlobsChangeListener = this::markAllTimeSeriesChanged;
	/**
	 * Currents changes come without the changed runs as well, so they mark everything dirty the
	 * same way.
	 */
	private final nl.ixvodex.fews.system.data.ChangeListener currentsChangeListener = this::markAllTimeSeriesChanged;

	/**
	 * Sets three of the flags but not timeSeriesChanged: all infos are cleared and series reloaded
	 * without checking dirty keys, and dataStoreChanged makes the UI timer restart a loader pass
	 * already running.
	 */
	private void markAllTimeSeriesChanged() {
		timeSeriesIconsDirty.set(true);
		timeSeriesDirty.set(true);
		dataStoreChanged.set(true);
	}
	/**
	 * Set by the loader after it loads series; the UI timer clears it and refreshes navigator,
	 * layers, labels and legend.
	 */
	private final AtomicBoolean uiDirty = new AtomicBoolean(true);
	private final AtomicBoolean uiSpatialThumbnailsDirty = new AtomicBoolean(true);
	private final AtomicBoolean uiIconsDirty = new AtomicBoolean(true);
	/**
	 * Set when the tree selection changes; the UI timer then refreshes the docked time series
	 * display for the current point or line sketch.
	 */
	private final AtomicBoolean timeSeriesDialogDirty = new AtomicBoolean(false);

	/**
	 * Written by the loader, read on the event thread by updateAggregation to work out which
	 * aggregation steps fit the loaded period.
	 */
	private volatile Period loadedPeriodBeforeAggregation = Period.NEVER;
	private volatile boolean loadIconsFinished = false;
	/**
	 * True while loadTimeSeriesArrays runs, so the UI timer neither restarts the loader nor
	 * updates the series dialog halfway through a load.
	 */
	private volatile boolean loadingTimeSeries = false;
	/**
	 * Set by the renderer when a plot is painted for the first time; a full info pass then loads
	 * visible plots first.
	 */
	private volatile boolean treeNodeVisibilityChanged = false;
	/**
	 * Set between breakLoadingTimeSeries and resumeLoadingTimeSeries; the loader skips its passes
	 * while it is true.
	 */
	private volatile boolean loadTimeSeriesThreadInterrupted = false;
	/**
	 * Last mouse position on the map; context menu actions place points and start sketches there.
	 */
	private int mouseX = -1;
	private int mouseY = -1;

	/**
	 * A layer which holds the last selected geometry on the map.
	 */
	private SketchLayer sketchLayer = null;
	private GridPlot displayedGridPlot = null;
	private GridPlot firstGridPlot = null;
	private final List<FewsExplorerPluginFrame> timeSeriesDialogs = new ArrayList<FewsExplorerPluginFrame>();
	/**
	 * Repaint version of the map at the last animation frame, compared to skip frames until the
	 * previous one is painted.
	 */
	private int lastRepaintVersion = -1;
	/**
	 * Coordinates in the status text and tooltip use 0 decimals, changed to 3 in changeMap for a
	 * WGS 1984 map; z uses 3 decimals.
	 */
	private final DecimalFormat xyCoordinateDecimalFormat = new DecimalFormat("0");
	private final DecimalFormat zCoordinateDecimalFormat = new DecimalFormat("0.000");
	private boolean loginQuestionForBlobDownloadAsked = false;
	private FewsTimeSeriesHeaders selectedFewsTimeSeriesHeaders = null;
	private TimeSeriesViewMode viewMode = TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS;
	/**
	 * -1 so the first divider calculation is applied whatever its value.
	 */
	private int calculatedDividerLocation = -1;
	/**
	 * Flags mode restored when the flags toggle button is switched on again; defaults to quality
	 * flags.
	 */
	private CoverageLayerTimeSeries.FlagsType lastSelectedFlagsType = CoverageLayerTimeSeries.FlagsType.QUALITY;
	private int gapBetweenThumbnails = 1;
	/**
	 * More than 1 makes createTimeSeriesView select that many recent forecasts, and makes the
	 * thumbnails toggle trigger a reload.
	 */
	private int numberOfRecentForecasts = 1;
	private SetTimesDialog timeDialog = null;
	/**
	 * Created on the first aggregation; its temporary runs receive the aggregated coverages and
	 * are deleted before the next aggregation and in dispose.
	 */
	private SystemActivityDescriptor aggregationSystemActivityDescriptor = null;
	/**
	 * Docked mode sends extracted series to the launcher's time series display instead of opening
	 * dialogs owned by this panel; set from the global "docking" property, true by default.
	 */
	private final boolean docking = GlobalProperties.getBoolean("docking", true);
	private JButton timeButton = null;
	private JToggleButton toggleDatumButton = null;
	private JMenuItem localDatumMenuItem = null;
	private JMenuItem globalDatumMenuItem = null;
	private JMenuItem displayUnitsMenuItem = null;
	private JMenuItem noFlagsMenuItem = null;
	private JMenuItem qualityFlagsMenuItem = null;
	private JMenuItem modifierFlagsMenuItem = null;
	private JMenuItem thresholdsMenuItem = null;
	private JToggleButton spatialThumbnailsToggleButton = null;
	private JMenuItem drawPointMenuItem = null;
	private JMenuItem showScalarTimeSeriesMenuItem = null;
	private JMenuItem showVerticalProfileMenuItem = null;
	private JMenuItem drawLongitudinalProfileMenuItem = null;
	private JMenuItem showLongitudinalProfileMenuItem = null;
	private JMenuItem showLongitudinalProfileForCoordinatesMenuItem = null;
	private JMenuItem show2DLongitudinalProfileMenuItem = null;
	private JMenuItem show2DLongitudinalProfileForCoordinatesMenuItem = null;
	private JMenuItem drawAreaMenuItem = null;
	private JMenuItem calculateBudgetMenuItem = null;
	private JMenuItem deletePointMenuItem = null;
	private JMenuItem deleteSketchMenuItem = null;
	private JMenuItem loadSketchFromShapeFileMenuItem = null;
	private JMenuItem saveSketchAsShapeFileMenuItem = null;
	private JMenuItem saveContourAsShapeFileMenuItem = null;
	private JMenuItem saveGridLinesAsShapeFileMenuItem = null;
	private JMenuItem saveGridCellPolygonsAsShapeFileMenuItem = null;
	private JMenuItem saveFrameAsAsciiGridMenuItem = null;
	private JMenuItem saveFrameAsEsriShapeFileMenuItem = null;
	private JMenuItem resetUserSettingsMenuItem = null;
	private JMenuItem expandAllMenuItem = null;
	private JMenuItem collapseAllMenuItem = null;
	private JMenuItem systemUnitsMenuItem = null;
	private JDropDownToggleButton flagsDropDownToggleButton = null;
	private JMenuItem expandMenuItem = null;
	private JMenuItem collapseMenuItem = null;
	private JMenuItem rescaleClassBreaksMenuItem = null;
	private JMenuItem backToOriginalClassBreaksMenuItem = null;
	private JToggleButton contourButton = null;
	private JToggleButton gridLinesButton = null;
	private JDropDownToggleButton labelDropDownToggleButton = null;
	private JMenuItem locationLabelMenuItem = null;
	private JMenuItem valueLabelMenuItem = null;
	private JMenuItem addDecimalMenuItem = null;
	private JMenuItem removeDecimalMenuItem = null;
	private JMenuItem unitLabelMenuItem = null;
	/**
	 * Profile type of the last longitudinal profile request, reused when a click or tree change
	 * refreshes the profile.
	 */
	private TimeSeriesPostProcessingType lastLongitudinalProfileType = TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE;

	/**
	 * Created with the panel but started only at the end of start, after externalDataSource
	 * exists.
	 */
	private final Thread loadTimeSeriesThread = new Thread(this::loadTimeSeriesRunnable, "_GridDisplay.LoadTimeSeriesThread");

	private Timer updateUiTimer = null;

	/**
	 * Installed in initAggregation; aggregationSliderMouseReleasedListener moves the thumb to the
	 * clicked tick instead.
	 */
	private final BasicSliderUI aggregationSliderUI = new BasicSliderUI(aggregationSlider) {
		// clicking in the track does not move the slider
		protected void scrollDueToClickInTrack(int dir) { }
	};
	private GeoMapComplexType currentGeoMap = null;
	private JScrollPane treeScrollPane = null;
	private ConfigFile displayConfigFile = null;
	private boolean alive = true;
	private DefaultMutableTreeNode rootNode = null;
	/**
	 * True when any plot configures a contour colour; otherwise the contour button stays hidden
	 * and contours are not updated.
	 */
	private boolean anyContourPlotAvailable = false;
	/**
	 * Flat list of groups and plots in the order createGroupNode adds them: a group before its
	 * children, empty groups removed. loadTimeSeriesInfos walks it and treats each Group entry as
	 * a boundary between plots.
	 */
	private List<Node> nodes = new ArrayList<GridDisplay.Node>();


	/**
	 * updateOwner may return another dialog bound to the current parent frame, so the field is
	 * reassigned before the dialog is placed next to the pressed control and shown.
	 */
	private void setTimeButtonActionListener(ActionEvent e) {
		timeDialog = timeDialog.updateOwner(WindowUtils.getParentFrame(this));
		timeDialog.setLocationRelativeTo((Component) e.getSource());
		Point location = timeDialog.getLocation();
		timeDialog.setLocation(location);
		timeDialog.setVisible(true);
	}

	/**
	 * Body of the loader thread. It waits for the first refresh of the runs, then loops every 100
	 * ms over the dirty flags: it clears icon infos, checks changed keys against the shown sets,
	 * reloads series arrays and preloads tree infos. An Interruption restarts the loop while
	 * alive, and ends the thread after dispose.
	 */
	private void loadTimeSeriesRunnable() {
		final Runs runs = environment.getDataStore().getRuns();
		// An Interruption here comes from breakLoadingTimeSeries or dispose; the wait is repeated
		// unless the panel was disposed.
		while (!runs.isInitialRefreshFinished()) {
			try {
				runs.waitForInitialRefresh();
			} catch (Interruption e) {
				if (!alive)
					return;
			}
		}
		// Passed to each ThreadUtils.checkInterrupted call and replaced by its result, so the
		// check has the previous check time.
		long lastInterruptCheck = Long.MIN_VALUE;
		while (true) {
			try {
				while (alive) {
					ThreadUtils.sleep(100L);
					// Paused while a UI action runs between breakLoadingTimeSeries and
					// resumeLoadingTimeSeries.
					if (loadTimeSeriesThreadInterrupted) continue;
					// Nothing is loaded while the panel is not on screen; the flags stay set and
					// the work happens once it is shown again.
					if (!isShowing()) continue;
					if (environment.isRepairAndDefragRunning()) continue;

					// A full icon reset: every node's info is dropped and loadIconsFinished
					// cleared, so the infos are read again below.
					if (timeSeriesIconsDirty.getAndSet(false)) {
						GridDisplayUtils.clearTimeSeriesInfos(nodes);
						loadIconsFinished = false;
					}
					// With running task runs selected, changes are processed even while a local
					// task runs, so the display follows the run as it writes results.
					boolean refreshNeeded = selectedTaskRunDescriptors.containsRunningTaskRuns();
					if ((!environment.isLocalTaskRunning() || refreshNeeded)
							&& timeSeriesChanged.getAndSet(false)) {
						TimeSeriesView view;
						try {
							// A view at the current display time, used only to decide which shown
							// sets and tree infos the recorded changes touch.
							view = environment.createTimeSeriesView(timeDialog.getDisplayTime());
						} catch (DataStoreException e) {
							log.error(e.getMessage(), e);
							// A failure to create the view skips this pass only; the change stays
							// pending and is retried on the next pass.
							timeSeriesChanged.set(true);
							continue;
						}

						// Takes the batch recorded by the listeners and leaves empty maps for new
						// changes.
						Set<TimeSeriesGroup> dirtyTimeSeriesKeys = dirtyTimeSeries.getAndSet(new ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup>()).keySet();
						Set<String> dirtyModuleKeys = dirtyModuleInstanceIdsOrPrefixedGroupIds.getAndSet(new ConcurrentHashMap<String, String>()).keySet();
						// The arrays are reloaded only when the changed groups or module runs
						// touch the sets of the shown plot.
						if (timeSeriesSets != null && view.isDirty(timeSeriesSets, dirtyTimeSeriesKeys, dirtyModuleKeys))
							timeSeriesDirty.set(true);
						// Only infos hit by the changes are cleared, so the tree icons of
						// unaffected plots stay.
						GridDisplayUtils.clearTimeSeriesInfos(nodes, dirtyTimeSeriesKeys, dirtyModuleKeys, view);
						loadIconsFinished = false;
					}
					lastInterruptCheck = ThreadUtils.checkInterrupted(lastInterruptCheck);

					// getAndSet clears the flag before loading, so a change marked during the load
					// triggers another pass.
					if (timeSeriesDirty.getAndSet(false)) {
						loadingTimeSeries = true;
						try {
							// Brackets the read with markDatabaseReading and
							// markDatabaseReadingFinished; the inner finally makes sure the end
							// mark and loadingTimeSeries reset happen even when loading throws.
							environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReading();
							try {
								loadTimeSeriesArrays();
							} finally {
								loadingTimeSeries = false;
								environment.getDataStore().getRuns().getTimeSeriesBlobs().markDatabaseReadingFinished();
							}
						} catch (Interruption e) {
							timeSeriesDirty.set(true); // keep dirty so will be reloaded later
							throw e;
						}
						// After a refresh for running task runs, updateTimeNavigator keeps the
						// selection at the newest time.
						keepSelectionAtLastAvailableTime = refreshNeeded;
						uiDirty.set(true);
					}
					lastInterruptCheck = ThreadUtils.checkInterrupted(lastInterruptCheck);
					// During animation no icon work is done, so the loader does not compete with
					// frame loading.
					if (timeNavigatorToolbar.isAnimating()) continue;

					if (!loadIconsFinished) {
						// after reloading time series the icons need to be repainted
						uiIconsDirty.set(true);
					}
					// Tree infos are preloaded only in the normal tree mode, not when the panel
					// shows given headers.
					if (selectedFewsTimeSeriesHeaders == null && !loadIconsFinished) {
						// preload time series info and icons when no time series are selected
						try {
							loadTimeSeriesInfos();
						} catch (Exception e) {
							log.error(e.getMessage(), e);
						}
						loadIconsFinished = true;
						if (loadIconsFinished)
							uiIconsDirty.set(true);
					}
				}
				// alive turned false: the thread ends normally.
				return;
			} catch (Interruption e) {
				if (!alive)
					return;
			}
		}
	}

	/**
	 * Runs every second on the event thread. It rebuilds the nodes and tree when the UI timer
	 * found a location whose visibility changed at the new display time, then marks series, infos
	 * and UI dirty.
	 */
	private void updateLocationVisibilityTimerActionListener(ActionEvent actionEvent) {
		if (!isShowing()) return;
		if (!locationVisibilityDirty.getAndSet(false)) return;
		try {
			// createNodes throws ValidationException when no plot is left; a timer listener cannot
			// throw it, so it is wrapped.
			createNodes();
		} catch (ValidationException e) {
			throw new RuntimeException(e);
		}
		// The tree model is replaced under disableEvents, so the selection restored by updateTree
		// does not fire treeSelectionListener; updateTree shows the plot itself.
		try (AutoOff ignored = disableEvents.set()) {
			updateTree();
		}
		timeSeriesDirty.set(true);
		timeSeriesIconsDirty.set(true);

		uiDirty.set(true);
		uiIconsDirty.set(true);
	}

	/**
	 * Shows a wait cursor and the map's loading tag while series are dirty or loading, or while
	 * layers still need loading or cache updates outside animation. Returns early when the cursor
	 * is unchanged.
	 */
	private void updateMouseCursor() {
		final boolean busy = (timeSeriesDirty.get() || loadingTimeSeries ||
				!timeNavigatorToolbar.isAnimating() && (
						LayerUtils.isUpdateCacheOrLoadRequired(coverageLayers) ||
						LayerUtils.isUpdateCacheOrLoadRequired(animatedWmsLayers)));
		final Cursor cursor = busy ? Cursors.ARROW_WAIT : Cursor.getDefaultCursor();
		if (getCursor() == cursor) return;
		// While series are reloading, the coverages still drawn belong to the old data, so they
		// are cleared.
		if (timeSeriesDirty.get() || loadingTimeSeries) CoverageLayer.clearCoverages(coverageLayers);
		mapBean.setLoadingTagVisible(busy);
		setCursor(cursor);
	}

	/**
	 * Runs every 100 ms on the event thread. It updates the cursor, restarts the loader after data
	 * store changes, follows system and display time, and, when the loader set uiDirty, refreshes
	 * navigator, layers, labels, footer and legend in that order.
	 */
	private void updateUiTimerActionListener(ActionEvent actionEvent) {
		if (disableEvents.isSet()) return;
		if (!isShowing()) return;
		updateMouseCursor();
		// The docked series display is refreshed only when no UI refresh is pending, so it is
		// built from layers that match the loaded data.
		if (!uiDirty.get()) updateTimeSeriesDialog();
		// A data store change restarts a loader pass, but not while a local task runs or arrays
		// are being read; the flag then stays set for a later tick.
		if (!environment.isLocalTaskRunning() && !loadingTimeSeries) {
			if (dataStoreChanged.getAndSet(false)) {
				// restart the load time series process
				breakLoadingTimeSeries();
				resumeLoadingTimeSeries();
			}
		}
		if (uiIconsDirty.getAndSet(false)) tree.repaint();

		// The non-short-circuit | makes both updates run: display time and relative period can
		// change in the same tick and both must be applied.
		if (timeDialog.updateDisplayTime(environment.getSystemTime()) |
				timeDialog.updateRelativePeriod(displayOptions.getViewPeriod())) {
			// A new display time invalidates series, tree icon infos and the selected time; the
			// location visibility check can also trigger a tree rebuild.
			timeSeriesIconsDirty.set(true);
			timeSeriesDirty.set(true);
			selectedTimeStepTime.setTime(timeDialog.getDisplayTime());
			GridDisplayUtils.clearTimeSeriesInfos(nodes);
			loadIconsFinished = false;
			if (GridDisplayUtils.isLocationVisibilityChanged(usedLocations, usedLocationsVisibilities,
					timeDialog.getDisplayTime()))
				locationVisibilityDirty.set(true);

			statusBar.setDisplayTime(timeDialog.getDisplayTime());
		}
		// Everything below runs only after the loader loaded new series, or when another action
		// set uiDirty.
		if (!uiDirty.getAndSet(false)) return;

		statusBar.setLastRefreshTime(loadTimeSeriesInfoFinishedTime);
		// When the shown forecast is not among the loaded ones (or is null), the last entry of the
		// list is selected.
		TripleBox<Long, TaskRunDescriptor, EnsembleMember>[] runKeys = CoverageLayerTimeSeries.getForecasts(coverageLayerTimeSeries);
		if (runKeys.length > 0 && !ObjectArrayUtils.contains(runKeys, selectedForecast)) {
			selectedForecast = runKeys[runKeys.length - 1];
		}

		// updateTimeNavigator comes before loadCurrentTimeStep because it sets
		// selectedTimeStepTime to an available time, which the layer update then draws.
		if (uiSpatialThumbnailsDirty.getAndSet(false)) updateSpatialThumbnails();
		updateTimeNavigator();
		if (displayedGridPlot != null) updateAggregation(displayedGridPlot);
		updateLayerReference();
		loadCurrentTimeStep();
		updateTrackLayers();
		updateMapFooter();
		updateTimeLabelsLayer();
		updateCommentLayer();
		updateMouseCursor();
		updateLabelButtons();
		// Flag legends depend on the flags found in the last load, so they are rebuilt after each
		// load.
		if (getSelectedFlagsType() != CoverageLayerTimeSeries.FlagsType.NONE){
			updateClassBreaksInLegend();
			updateVerticalSplitPaneDividerLocation();
		}
		repaint();
	}

	/**
	 * Docked mode only. Waits until nothing is loading and no coverage layer is dirty, then, once
	 * per tree change, refreshes the shown series: a placed point gives a scalar series, a line
	 * sketch in editing mode a longitudinal profile.
	 */
	private void updateTimeSeriesDialog() {
		if (!docking || loadingTimeSeries || timeSeriesDirty.get() || coverageLayers == null)
			return;
		for (CoverageLayer layer : coverageLayers)
			if (layer.isDirty()) return;
		if (timeSeriesDialogDirty.getAndSet(false)) {
			if (!sketchLayer.isEditingMode() && !sketchLayer.isGeoPointsEmpty()) {
				showScalarTimeSeries(false);
			} else if (sketchLayer.isEditingMode() && !sketchLayer.isGeoMultiPointEmpty()) {
				// Sketch type 1 is a line (see updateVisibilityOfContextMenuOptions); an area
				// sketch has no automatic refresh.
				if (sketchLayer.getSketchType() == 1) {
					showLongitudinalProfileActionListener(null, lastLongitudinalProfileType); // xxx can null be avoided?
				}
			}
		}
	}

	private void mapBeanVisibleLayersChangedListener(BufferedMapBeanx mapBean) {
		uiSpatialThumbnailsDirty.set(true);
		uiDirty.set(true);
	}

	/**
	 * Branches are checked in order. A double click on the bar legend opens rescaling. A right
	 * click opens the context menu without the tree items. A single click in docked mode shows the
	 * series or profile. A double click outside editing places a point, and with Ctrl alone asks a
	 * vertical profile. A double click while editing finalises the sketch and computes a budget
	 * for an area.
	 */
	private void mapBeanMouseClickedListener(MouseEvent e) {
		if (e.getClickCount() == 2 && legendLayer != null && legendLayer.clickedAtLegend(e)) {
			rescaleClassBreakLowerValuesActionListener(null);
		} else if (SwingUtilities.isRightMouseButton(e)) {
			updateVisibilityOfContextMenuOptions();
			// Expand and collapse act on the tree, so they are hidden in the map's menu.
			contextMenu.get(expandMenuItem).setVisible(false);
			contextMenu.get(collapseMenuItem).setVisible(false);
			contextMenu.get(expandAllMenuItem).setVisible(false);
			contextMenu.get(collapseAllMenuItem).setVisible(false);
			contextMenu.show(mapBean, e.getX(), e.getY());
		} else if (e.getClickCount() == 1 && docking) {
			if (!sketchLayer.isEditingMode())
				showScalarTimeSeriesActionListener(null);
			else if (sketchLayer.getSketchType() == 1)
				showLongitudinalProfileActionListener(null, lastLongitudinalProfileType); // xxx can null be avoided?
		} else if (e.getClickCount() == 2 && !sketchLayer.isEditingMode()) {
			mouseX = e.getX();
			mouseY = e.getY();
			sketchLayer.setGeoPoint(mouseX, mouseY);
			if (e.isControlDown() && !e.isShiftDown() && !e.isAltDown())
				showVerticalProfileActionListener(null);
			else
				showScalarTimeSeriesActionListener(null);
			// After a double click the docked time series display gets focus.
			if (docking) FewsInstance.getLauncher().requestFocusUnlockedTSD();
		} else if (e.getClickCount() == 2) {
			sketchLayer.finalizeEditing();
			if (sketchLayer.getSketchType() == 2)
				calculateBudgetActionListener(null);
		}
	}

	/**
	 * Records the mouse position, with Shift in docked mode extracts the series under the cursor,
	 * updates the status bar coordinates and builds the map tooltip.
	 */
	private void mapBeanMouseMovedListener(MouseEvent e) {
		// Save mouse position
		mouseX = e.getX();
		mouseY = e.getY();
		if (timeNavigatorToolbar.isRecording()) return; // XXX todo: support hover tooltips
		// Shift-hover gives a live extraction of averaged grid cells under the cursor without
		// placing a sketch point.
		if (e.isShiftDown() && docking){
			CoverageLayerTimeSeries[] coverageLayerTimeSeries = getTreeSelectionCoverageData(false);
			LatLonPoint latLon = mapBean.getProjection().inverse(e.getX(), e.getY());
			final GeoPoint[] gp = new GeoPoint[]{GeoDatum.WGS_1984.createLatLongZ(latLon.getLatitude(), latLon.getLongitude(), 0)};
			Locations locations = CoverageLayerTimeSeries.getAllLocationsEverAt(this.coverageLayerTimeSeries, coverageLayers, gp, regionConfig.getLocations(), imageCache);
			FewsTimeSeriesHeaders fewsTimeSeriesHeaders = CoverageLayerTimeSeries.getTimeSeriesHeaders(coverageLayerTimeSeries, getSnappedPoints(coverageLayers, gp),
					locations, TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE, selectedForecast, timeDialog.getDisplayTime(), currentLayerReference);
			if (!fewsTimeSeriesHeaders.isEmpty())
				displayTimeSeriesDialog(fewsTimeSeriesHeaders, title);
		}
		// Generate a tooltip for the map bean
		displayMouseCoordinates(mouseX, mouseY);
		// Tooltip fallbacks: the map's own text, then a cell with a non-NaN value, then any cell
		// even with a NaN value.
		String toolTipText = mapBean.getDefaultToolTipText(e);
		if (toolTipText == null) toolTipText = getToolTip(e.getX(), e.getY(), "\n", false);
		if (toolTipText == null) toolTipText = getToolTip(e.getX(), e.getY(), "\n", true);
		// Multi-line tooltips are converted to HTML so Swing shows the line breaks.
		if (toolTipText != null && toolTipText.indexOf('\n') != -1)
			toolTipText = HtmlUtils.getMultiLineHtmlText(toolTipText);
		mapBean.setToolTipText(toolTipText);
		mapBean.markDirty();
		mapBean.repaint();
	}

	/**
	 * Right click on the tree: the map-only drawing items are hidden since the mouse position lies
	 * on the tree.
	 */
	private void treeMouseClickedListener(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			updateVisibilityOfContextMenuOptions();
			contextMenu.get(drawPointMenuItem).setVisible(false);
			contextMenu.get(drawLongitudinalProfileMenuItem).setVisible(false);
			contextMenu.get(drawAreaMenuItem).setVisible(false);
			contextMenu.show(tree, e.getX(), e.getY());
		}
	}

	/**
	 * Right click on the legend area: hides drawing and tree items, leaving the export and
	 * classification entries.
	 */
	private void aggregationAndLegendPanelMouseClickedListener(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			updateVisibilityOfContextMenuOptions();
			contextMenu.get(drawPointMenuItem).setVisible(false);
			contextMenu.get(drawLongitudinalProfileMenuItem).setVisible(false);
			contextMenu.get(drawAreaMenuItem).setVisible(false);
			contextMenu.get(expandMenuItem).setVisible(false);
			contextMenu.get(collapseMenuItem).setVisible(false);
			contextMenu.get(expandAllMenuItem).setVisible(false);
			contextMenu.get(collapseAllMenuItem).setVisible(false);
			contextMenu.show(aggregationAndLegendPanel, e.getX(), e.getY());
		}
	}


	/**
	 * Lets the user change a class colour by clicking the table legend, but not while flags are
	 * shown. The returned object is compared by identity to detect a change. Arrow breaks follow
	 * when they were the same object. Colours are saved to user settings only in tree mode, not
	 * when showing given headers.
	 */
	private void colourChooserMouseClickedListener(MouseEvent event) {
		if (getSelectedFlagsType() != CoverageLayerTimeSeries.FlagsType.NONE) return;
		ClassBreaks updatedClassBreaks = GridDisplayUtils.editClassBreakColorOnMouseEvent(classBreaks, event);
		if (updatedClassBreaks == classBreaks) return;
		if (classBreaks == arrowClassBreaks) arrowClassBreaks = updatedClassBreaks;
		classBreaks = updatedClassBreaks;
		updateClassBreaksInLegend();
		CoverageLayerTimeSeries.initCoverageLayers(coverageLayerTimeSeries, coverageLayers, classBreaks, arrowClassBreaks, defaultQualityFlagsClassBreaks, defaultModifierFlagsClassBreaks, defaultThresholdClassBreaks);
		timeSeriesDirty.set(true);
		uiSpatialThumbnailsDirty.set(true);
		if (selectedFewsTimeSeriesHeaders == null) UserDefinedColorSettings.saveToUserSettings("classBreak colors for " + classBreaksUserSettingsKey, classBreaks);
	}

	private void updateVisibilityOfContextMenuOptions() {
		// These checks decide which menu items are shown; a sketch is needed for the series and
		// profile items, and a single coverage layer for the area items.
		boolean hasGridData = CoverageLayerTimeSeries.contains(coverageLayerTimeSeries, TimeSeriesValueType.GRID);
		boolean hasRectangularGrid = CoverageLayer.containsRectangularGrid(coverageLayers);
		boolean hasPoints = CoverageLayer.containsPoints(coverageLayers);
		boolean hasPolygons = CoverageLayer.containsPolygons(coverageLayers);
		boolean hasProfile = CoverageLayer.containsProfile(coverageLayers);
		boolean hasTrack = TrackLayer.hasTrack(trackLayers);
		boolean isAPointSketched = sketchLayer.getGeoPoints() != null;
		// sketch type 1 is a line, 2 is an area
		boolean isALineSketched = !sketchLayer.isGeoMultiPointEmpty() && sketchLayer.getSketchType() == 1;
		boolean isAnAreaSketched = !sketchLayer.isGeoMultiPointEmpty() && sketchLayer.getSketchType() == 2;
		boolean isValidAreaData = isSelectedDataValidForAreaMassBalance() || isSelectedDataValidForAreaSummation() || isSelectedDataValidForAreaTimesAverage();
		boolean oneCoverageLayer = coverageLayers.length == 1;
		CoverageLayerTimeSeries.FlagsType flagsType = getSelectedFlagsType();
		contextMenu.get(drawPointMenuItem).setVisible(hasGridData || hasPoints || hasPolygons || hasProfile);
		contextMenu.get(showScalarTimeSeriesMenuItem).setVisible(isAPointSketched || hasTrack);
		contextMenu.get(drawLongitudinalProfileMenuItem).setVisible(hasPolygons);
		contextMenu.get(showVerticalProfileMenuItem).setVisible(CoverageLayerTimeSeries.containsAnyChildLocation(coverageLayerTimeSeries));
		contextMenu.get(showLongitudinalProfileMenuItem).setVisible(hasProfile || hasPolygons && isALineSketched);
		contextMenu.get(show2DLongitudinalProfileMenuItem).setVisible((hasProfile || hasPolygons && isALineSketched) && CoverageLayerTimeSeries.containsAnyChildLocation(coverageLayerTimeSeries));
		contextMenu.get(showLongitudinalProfileForCoordinatesMenuItem).setVisible((hasProfile || hasPolygons && isALineSketched));
		contextMenu.get(show2DLongitudinalProfileForCoordinatesMenuItem).setVisible((hasProfile || hasPolygons && isALineSketched) && CoverageLayerTimeSeries.containsAnyChildLocation(coverageLayerTimeSeries));
		// Drawing an area needs one coverage layer, a rectangular grid and data whose dimension
		// fits one of the budget calculations.
		contextMenu.get(drawAreaMenuItem).setVisible(oneCoverageLayer && isValidAreaData && hasRectangularGrid);
		// A budget also works without a sketch for POLYGON value types; for a rectangular grid an
		// area must be sketched.
		contextMenu.get(calculateBudgetMenuItem).setVisible(oneCoverageLayer && isValidAreaData && (timeSeriesValueType == TimeSeriesValueType.POLYGON || hasRectangularGrid && isAnAreaSketched));
		contextMenu.get(deleteSketchMenuItem).setVisible(!sketchLayer.isGeoMultiPointEmpty());
		contextMenu.get(loadSketchFromShapeFileMenuItem).setVisible(oneCoverageLayer);
		contextMenu.get(saveSketchAsShapeFileMenuItem).setVisible(!sketchLayer.isGeoMultiPointEmpty());
		contextMenu.get(saveFrameAsAsciiGridMenuItem).setVisible(hasGridData && CoverageLayer.isGridGeometryAvailable(coverageLayers));
		contextMenu.get(saveFrameAsEsriShapeFileMenuItem).setVisible(hasPolygons);
		contextMenu.get(saveContourAsShapeFileMenuItem).setVisible(CoverageLayer.isContourAvailable(coverageLayers));
		contextMenu.get(saveGridLinesAsShapeFileMenuItem).setVisible(CoverageLayer.isGridGeometryAvailable(coverageLayers));
		contextMenu.get(saveGridCellPolygonsAsShapeFileMenuItem).setVisible(CoverageLayer.isGridGeometryAvailable(coverageLayers));
		contextMenu.get(deletePointMenuItem).setVisible(sketchLayer.getGeoPoints() != null);
		// Reset is offered only when user colours were saved for this classification key and no
		// flags are shown.
		contextMenu.get(resetUserSettingsMenuItem).setVisible(UserSettings.subjectExists("classBreak colors for " + classBreaksUserSettingsKey) && flagsType == CoverageLayerTimeSeries.FlagsType.NONE);
		contextMenu.get(rescaleClassBreaksMenuItem).setVisible(flagsType == CoverageLayerTimeSeries.FlagsType.NONE);
		contextMenu.get(backToOriginalClassBreaksMenuItem).setVisible(flagsType == CoverageLayerTimeSeries.FlagsType.NONE);
		contextMenu.get(expandMenuItem).setVisible(true);
		contextMenu.get(collapseMenuItem).setVisible(true);
		contextMenu.get(expandAllMenuItem).setVisible(true);
		contextMenu.get(collapseAllMenuItem).setVisible(true);
	}

	/**
	 * Track clicks are disabled in the slider UI; this moves the thumb to the value under the
	 * release point. Setting the same value is skipped.
	 */
	private void aggregationSliderMouseReleasedListener(MouseEvent event) {
		BasicSliderUI ui = (BasicSliderUI) aggregationSlider.getUI();
		int value = ui.valueForXPosition(event.getX());
		if (aggregationSlider.getValue() == value) return;
		aggregationSlider.setValue(value);
		event.consume();
	}

	/**
	 * Places a single point at the last mouse position; in docked mode its series is shown at
	 * once.
	 */
	private void drawPointActionListener(ActionEvent event) {
		sketchLayer.setGeoPoint(mouseX, mouseY);
		if (!docking) return;
		showScalarTimeSeriesActionListener(null);
	}

	/**
	 * Adds another point to the current ones, keeping earlier points, so several cells are
	 * extracted together.
	 */
	private void addPointActionListener(ActionEvent event) {
		sketchLayer.addGeoPoint(mouseX, mouseY);
		if (!docking) return;
		showScalarTimeSeriesActionListener(null);
	}

	/**
	 * Starts a line sketch (type 1) at the last mouse position; later clicks add vertices until a
	 * double click finalises it.
	 */
	private void drawLongitudinalProfileActionListener(ActionEvent event) {
		if (sketchLayer != null) sketchLayer.startEditing(1, mouseX, mouseY);
	}

	/**
	 * Starts an area sketch (type 2); finishing it with a double click runs the budget
	 * calculation.
	 */
	private void drawAreaActionListener(ActionEvent event) {
		if (sketchLayer != null) sketchLayer.startEditing(2, mouseX, mouseY);
	}

	private void deleteSketchActionListener(ActionEvent event) {
		if (sketchLayer != null) sketchLayer.deleteSketch();
	}

	private void deletePointActionListener(ActionEvent event) {
		if (sketchLayer != null) sketchLayer.deleteGeoPoints();
	}

	/**
	 * Shared pattern of the show actions: wait for initialisation with a progress bar, pause the
	 * loader, extract, resume. Focus moves to the docked display only for menu or shortcut events,
	 * not for calls with a null event from clicks.
	 */
	private void showScalarTimeSeriesActionListener(ActionEvent event) {
		if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, false, false)) return;
		breakLoadingTimeSeries();
		boolean success = showScalarTimeSeries(true);
		resumeLoadingTimeSeries();
		if (success && docking && event != null) FewsInstance.getLauncher().requestFocusUnlockedTSD();
	}

	/**
	 * Asks the user for coordinates in the map datum; false when cancelled, else the sketch points
	 * are replaced by the entered point.
	 */
	private boolean setXYWithInputDialog() {
		Wgs1984Point wgs1984Point = GridDisplayUtils.showCoordinateDialog(this, mapBean.getGeoDatum());
		if (wgs1984Point == null) return false;
		sketchLayer.deleteGeoPoints();
		sketchLayer.setGeoPoint(wgs1984Point);
		return true;
	}

	/**
	 * Asks for profile coordinates, prefilled with the current line; false when cancelled, else
	 * the sketch is replaced by the entered polyline.
	 */
	private boolean setProfileWithInputDialog() {
		GeoMultiPoint geoMultiPoint = GridDisplayUtils.showProfilesCoordinatesDialog(this, mapBean.getGeoDatum(), sketchLayer.getGeoMultiPoint());
		if (geoMultiPoint == null) return false;
		sketchLayer.deleteSketch();
		sketchLayer.setMultiLine(geoMultiPoint);
		return true;
	}

	private void showLongitudinalProfileActionListener(ActionEvent event, TimeSeriesPostProcessingType type) {
		if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, false, false)) return;
		breakLoadingTimeSeries();
		boolean success = showLongitudinalProfile(type);
		resumeLoadingTimeSeries();
		if (success && docking && event != null) FewsInstance.getLauncher().requestFocusUnlockedTSD();
		lastLongitudinalProfileType = type;
	}

	private void showVerticalProfileActionListener(ActionEvent event) {
		if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, false, false)) return;
		breakLoadingTimeSeries();
		boolean success = showVerticalProfile();
		resumeLoadingTimeSeries();
		if (success && docking && event != null) FewsInstance.getLauncher().requestFocusUnlockedTSD();
	}

	private void calculateBudgetActionListener(ActionEvent event) {
		if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, false, false)) return;
		breakLoadingTimeSeries();
		boolean success = calculateBudget();
		resumeLoadingTimeSeries();
		if (success && docking && event != null) FewsInstance.getLauncher().requestFocusUnlockedTSD();
	}

	/**
	 * Extracts series at the sketched points and shows them. A track layer has priority and shows
	 * its own series. Returns false when nothing suitable is sketched or no header is found; a
	 * warning dialog appears only outside docked mode.
	 */
	private boolean showScalarTimeSeries(boolean warnIfCouldNotShow) {
		boolean hasGridData = CoverageLayerTimeSeries.contains(coverageLayerTimeSeries, TimeSeriesValueType.GRID);
		boolean hasPoints = CoverageLayer.containsPoints(coverageLayers);
		boolean hasPolygons = CoverageLayer.containsPolygons(coverageLayers);
		boolean hasProfile = CoverageLayer.containsProfile(coverageLayers);
		boolean hasTrack = TrackLayer.hasTrack(trackLayers);
		boolean isAPointSketched = sketchLayer != null && sketchLayer.getGeoPoints() != null;
		// Without a track, a sketched point and at least one of grid data, points, polygons or
		// profiles are needed.
		if (!hasTrack && (!isAPointSketched || !hasGridData && !hasPoints && !hasPolygons && !hasProfile)) return false;
		if (TrackLayer.hasTrack(trackLayers)) {
			FewsTimeSeriesHeaders trackTimeSeriesHeaders = TrackLayerTimeSeries.getHeaders(trackLayerTimeSeries);
			displayTimeSeriesDialog(trackTimeSeriesHeaders, "track");
			return true;
		}
		GeoPoint[] currentSketchedPoints = sketchLayer.getGeoPoints();
		// Locations ever at the points, so scalar series of locations under the cursor are
		// included as well as grid cells.
		Locations locationsEverAt = CoverageLayerTimeSeries.getAllLocationsEverAt(coverageLayerTimeSeries, coverageLayers, currentSketchedPoints, regionConfig.getLocations(), imageCache);
		FewsTimeSeriesHeaders gridTimeSeriesHeaders = CoverageLayerTimeSeries.getTimeSeriesHeaders(getTreeSelectionCoverageData(false), getSnappedPoints(coverageLayers, currentSketchedPoints), locationsEverAt, TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE, selectedForecast, timeDialog.getDisplayTime(), currentLayerReference);
		if (gridTimeSeriesHeaders.isEmpty() && !docking) {
			JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidPoint"), MESSAGES.getString("GridDisplayWarningTitle.CannotShowTimeSeries"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (gridTimeSeriesHeaders.isEmpty()) {
			if (warnIfCouldNotShow) log.info("Invalid point selected in spatial display. Cannot show extracted time series in time series display.");
			return false;
		}
		// The dialog title is the tooltip text at the last mouse position, with spaces as line
		// separators.
		String title = getToolTip(mouseX, mouseY, " ", false);
		if (title == null) title = getToolTip(mouseX, mouseY, " ", true);
		displayTimeSeriesDialog(gridTimeSeriesHeaders, title);
		return true;
	}

	/**
	 * Converts sketched points to map pixels and lets the coverage layers snap each to a cell
	 * point. If any point has no cell, an empty array is returned, so extraction is all or
	 * nothing. With a layer reference, z becomes the current layer reference.
	 */
	private GeoSinglePoint[] getSnappedPoints(CoverageLayer[] coverageLayers, GeoPoint[] currentSketchedPoints) {
		GeoSinglePoint[] result = new GeoSinglePoint[currentSketchedPoints.length];
		for (int i = 0, geoPointsLength = result.length; i < geoPointsLength; i++) {
			Point point = mapBean.getProjection().forward(new LatLonPoint((float) currentSketchedPoints[i].getLatitude(), (float) currentSketchedPoints[i].getLongitude()));
			GeoPoint snappedPoint = CoverageLayer.getGeoPoint(coverageLayers, point.x, point.y);
			if (snappedPoint == null) return (GeoSinglePoint[]) GeoSinglePoint.clasz.emptyArray();
			if (layerReferenceRange != FloatRange.EMPTY) snappedPoint = snappedPoint.getGeoDatum().createXYZ(snappedPoint.getX(), snappedPoint.getY(), currentLayerReference);
			result[i] = new GeoSinglePoint(snappedPoint);
		}
		return result;
	}

	private boolean showLongitudinalProfile(TimeSeriesPostProcessingType type) {
		boolean hasPolygons = CoverageLayer.containsPolygons(coverageLayers);
		boolean hasProfile = CoverageLayer.containsProfile(coverageLayers);
		boolean isALineSketched = sketchLayer != null && !sketchLayer.isGeoMultiPointEmpty() && sketchLayer.getGeoMultiPoint().size() >= 2 && sketchLayer.getSketchType() == 1;
		if (!hasProfile && (!hasPolygons || !isALineSketched)) return false;
		CoverageLayerTimeSeries[] treeSelectionCoverageData = getTreeSelectionCoverageData(false);
		GeoMultiPoint geoMultiPoint = sketchLayer.getGeoMultiPoint();
		FewsTimeSeriesHeaders multiPointTimeSeriesHeaders = CoverageLayerTimeSeries.getSingleMultiPointTimeSeriesHeaders(treeSelectionCoverageData, geoMultiPoint, getGridCellResolver(geoMultiPoint), type, selectedForecast, selectedTimeStepTime.getTime(), currentLayerReference);

		if (multiPointTimeSeriesHeaders.isEmpty()) {
			JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidProfile"), MESSAGES.getString("GridDisplayWarningTitle.CannotShowLongitudinalProfile"), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		String title = MESSAGES.getString("GridDisplayTitleForTimeSeriesDialog.LongitudinalProfile");
		displayTimeSeriesDialog(multiPointTimeSeriesHeaders, title);
		return true;
	}

	/**
	 * Precomputes, per layer geometry, the cells crossed by the polyline with their chainage.
	 * Geometries with fewer than 2 crossed cells are left out, and the first layer for a geometry
	 * wins. The resolver ignores its polyline argument and returns the precomputed box, or null
	 * for an unknown geometry.
	 */
	private BiFunction<Geometry, GeoMultiPoint, Box<int[], double[]>, Error> getGridCellResolver(GeoMultiPoint polyline) {
		HashMap<Geometry, Box<int[], double[]>> resultMap = new HashMap<Geometry, Box<int[], double[]>>();
		for (CoverageLayer coverageLayer : coverageLayers) {
			Geometry geometry = coverageLayer.getGeometry();
			if (geometry != null) {
				Box<int[], double[]> box = coverageLayer.getCellsWithChainageAtLine(polyline);
				if (box.getObject0().length >= 2) {
					resultMap.putIfAbsent(geometry, box);
				}
			}
		}
		return (Geometry geometry, GeoMultiPoint p) -> {
			return resultMap.get(geometry);
		};
	}

	/**
	 * Needs a sketched point and series with child locations. Uses the navigator's selected time
	 * and no location lookup, and snaps the points to cells first.
	 */
	private boolean showVerticalProfile() {
		boolean isAreaSelectedWhereThereAreTwoOrMoreTimeSeries = sketchLayer != null && sketchLayer.getGeoPoints() != null
				&& CoverageLayerTimeSeries.containsAnyChildLocation(coverageLayerTimeSeries);
		if (!isAreaSelectedWhereThereAreTwoOrMoreTimeSeries) {
			return false;
		}

		long selectedTime = timeNavigatorToolbar.getSelectedTime();
		Locations locations = Location.NONE;

		// make sure grid points are snapped before time series is obtained
		GeoSinglePoint [] geoSinglePoints = GridDisplay.this.getSnappedPoints(coverageLayers, sketchLayer.getGeoPoints());
		FewsTimeSeriesHeaders timeSeriesHeaders = CoverageLayerTimeSeries.getTimeSeriesHeaders(
			getTreeSelectionCoverageData(false), geoSinglePoints, locations, TimeSeriesPostProcessingType.VERTICAL_PROFILE,
			this.selectedForecast, selectedTime, currentLayerReference);

		if (timeSeriesHeaders.isEmpty()) {
			JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidPoint"),
					MESSAGES.getString("GridDisplayWarningTitle.CannotShowTimeSeries"), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		displayTimeSeriesDialog(timeSeriesHeaders, MESSAGES.getString("GridDisplayTitleForTimeSeriesDialog.VerticalProfile"));
		return true;
	}

	/**
	 * Checks the area lies inside the grid of the layer named coverage1, then tries summation,
	 * area times average and mass balance in that order. Discharge qualifies for both summation
	 * and mass balance, so summation is used for it.
	 */
	private boolean calculateBudget() {
		CoverageLayer layer = (CoverageLayer) this.mapBean.getLayer("coverage1");
		Geometry layer1Geometry = layer.getGeometry();
		boolean isValid = GridUtils.isPolygonInsideGrid(sketchLayer.getGeoMultiPoint(), layer1Geometry);
		if (!isValid) {
			JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidArea"),
				MESSAGES.getString("GridDisplayWarningTitle.CannotCalculateBudget"), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		if (this.isSelectedDataValidForAreaSummation()) {
			return showAreaSummation();
		} else if (this.isSelectedDataValidForAreaTimesAverage()) {
			return showAreaTimesAverage();
		} else if (this.isSelectedDataValidForAreaMassBalance()) {
			return showAreaMassBalance();
		}
		return false;
	}

	/**
	 * Sums the grid cells inside the sketched area over time; meant for discharge, volume and
	 * amount of substance.
	 */
	private boolean showAreaSummation() {
		FewsTimeSeriesHeaders timeSeriesHeaders = CoverageLayerTimeSeries.getSingleMultiPointTimeSeriesHeaders(
			getTreeSelectionCoverageData(true), sketchLayer.getGeoMultiPoint(), FunctionUtils.NULL_BI_FUNCTION,
				TimeSeriesPostProcessingType.GRID_CELLS_SUMMATION, selectedForecast,
				selectedTimeStepTime.getTime(), currentLayerReference);

		if (timeSeriesHeaders.isEmpty()) {
			JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidArea"),
					MESSAGES.getString("GridDisplayWarningTitle.CannotCalculateBudget"), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		displayTimeSeriesDialog(timeSeriesHeaders, MESSAGES.getString("GridDisplayTitleForTimeSeriesDialog.Budget"));
		return true;
	}

	/**
	 * Multiplies area by average; meant for velocity and length.
	 */
	private boolean showAreaTimesAverage() {
		FewsTimeSeriesHeaders timeSeriesHeaders = CoverageLayerTimeSeries.getSingleMultiPointTimeSeriesHeaders(
			getTreeSelectionCoverageData(true), sketchLayer.getGeoMultiPoint(), FunctionUtils.NULL_BI_FUNCTION,
				TimeSeriesPostProcessingType.GRID_CELLS_AREA_TIMES_AVERAGE, selectedForecast, selectedTimeStepTime.getTime(),
				currentLayerReference);

		if (timeSeriesHeaders.isEmpty()) {
			JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidArea"),
					MESSAGES.getString("GridDisplayWarningTitle.CannotCalculateBudget"), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		displayTimeSeriesDialog(timeSeriesHeaders, MESSAGES.getString("GridDisplayTitleForTimeSeriesDialog.Budget"));
		return true;
	}

	/**
	 * Mass balance first checks that grid cells fall inside the polygon, showing the empty-area
	 * warning when none do.
	 */
	private boolean showAreaMassBalance() {
		CoverageLayer layer = (CoverageLayer) this.mapBean.getLayer("coverage1");
		Geometry layer1Geometry = layer.getGeometry();
		int[] gridCells = GridUtils.getIndicesInsidePolygon(sketchLayer.getGeoMultiPoint(), layer1Geometry);
		if (gridCells == null) {
			JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.EmptyArea"),
					MESSAGES.getString("GridDisplayWarningTitle.CannotCalculateBudget"), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		FewsTimeSeriesHeaders timeSeriesHeaders = CoverageLayerTimeSeries.getSingleMultiPointTimeSeriesHeaders(
			getTreeSelectionCoverageData(true), sketchLayer.getGeoMultiPoint(), FunctionUtils.NULL_BI_FUNCTION,
				TimeSeriesPostProcessingType.AREA_MASS_BALANCE, selectedForecast, selectedTimeStepTime.getTime(),
				currentLayerReference);

		if (timeSeriesHeaders.isEmpty()) {
			JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidArea"),
					MESSAGES.getString("GridDisplayWarningTitle.CannotCalculateBudget"), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		displayTimeSeriesDialog(timeSeriesHeaders, MESSAGES.getString("GridDisplayTitleForTimeSeriesDialog.Budget"));
		return true;
	}

	/**
	 * In docked mode the headers go to the launcher together with navigator period and time. Class
	 * breaks are passed only for vertical and 2D longitudinal profiles, which use them to colour
	 * the values.
	 */
	private void displayTimeSeriesDialog(FewsTimeSeriesHeaders timeSeriesHeaders, String dialogTitle) {
		if (docking) {
			TimeSeriesSets timeSeriesSets = timeSeriesHeaders.getTimeSeriesSets();
			boolean convertFillValues = timeSeriesSets.containsPostProcessingType(TimeSeriesPostProcessingType.VERTICAL_PROFILE)
				|| timeSeriesSets.containsPostProcessingType(TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE);
			FewsInstance.getLauncher().updateGridDisplaySelectionConsumers(timeSeriesHeaders,
					null, timeNavigatorToolbar.getPeriod(), this.timeNavigatorToolbar.getSelectedTime(),
					null, this.mapBean.getGeoDatum(), convertFillValues ? this.classBreaks : null);
			FewsInstance.getLauncher().updateDisplayTimeConsumers(selectedTimeStepTime.getTime());
		} else {
			displayNonDockedTimeSeriesDialog(timeSeriesHeaders, dialogTitle);
		}
	}

	/**
	 * Non-docked mode: each request opens a new dialog synced to the display time, period and
	 * navigator time. Cursor moves in the dialog select the nearest time in this navigator.
	 */
	private void displayNonDockedTimeSeriesDialog(FewsTimeSeriesHeaders timeSeriesHeaders, String dialogTitle) {
		TimeSeriesDialog timeSeriesDialog = new TimeSeriesDialog(dialogTitle);
		timeSeriesDialog.initTimeDialog(this.environment);
		timeSeriesDialog.addCursorTimeChangeListeners(this.timeNavigatorToolbar::selectNearestTime);
		timeSeriesDialog.markAsNonDockableDialog();
		timeSeriesDialog.setSelectedTimeSeriesHeaders(timeSeriesHeaders);
		timeSeriesDialog.setViewMode(this.viewMode);
		timeSeriesDialog.setDisplayTime(this.timeDialog.getDisplayTime());
		timeSeriesDialog.setConfiguredUnzoomedRelativePeriod(timeNavigatorToolbar.getPeriod().toRelativePeriod(this.timeDialog.getDisplayTime()));
		timeSeriesDialog.setTimeNavigatorTime(this.timeNavigatorToolbar.getSelectedTime());

		GridDisplayUtils.removeInvisibleTimeSeriesDialogs(this.timeSeriesDialogs);
		FewsExplorerPluginFrame pluginFrame = new FewsExplorerPluginFrame(WindowUtils.getParentFrame((this)), timeSeriesDialog);
		GridDisplayUtils.removeInvisibleTimeSeriesDialogs(this.timeSeriesDialogs);
		try {
			pluginFrame.run(this.environment, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		timeSeriesDialog.setTime(this.timeNavigatorToolbar.getSelectedTime());
		timeSeriesDialog.setClassBreaks(this.classBreaks);
		this.timeSeriesDialogs.add(pluginFrame);
	}

	/**
	 * Builds a file name from plot name, selected time and footer text, joined with spaces;
	 * characters not allowed in file names become '_'. Parts that are missing are left out.
	 */
	private String getFileText() {
		List<String> list = new ArrayList<>();
		if (this.displayedGridPlot != null) {
			list.add(displayedGridPlot.getName());
		}
		if (timeNavigatorToolbar.getSelectedTime() != Long.MIN_VALUE) {
			list.add(this.environment.getDateFormat().format(timeNavigatorToolbar.getSelectedTime()));
		}
		if (mapFooterString != null && !mapFooterString.trim().isEmpty()) {
			list.add(mapFooterString.trim());
		}
		String text = TextUtils.join(list, ' ', (char)0);
		return FileUtils.replaceInvalidFileNameChars(text, '_');
	}

	/**
	 * Deletes the saved colours and puts the original classification back on the layers that used
	 * the current one. If the current lower values differ, the original is rescaled to the current
	 * first-to-last range. Example: current lowers 0, 5, 10 and original 0, 2, 4 give original
	 * colours over 0..10.
	 */
	private void resetUserSettingsActionListener(ActionEvent e) {
		assert (this.getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE);
		UserDefinedColorSettings.resetUserSettings("classBreak colors for " + classBreaksUserSettingsKey);
		float[] currentLowerBounds = classBreaks.getLowerValues();
		ObjectArrayUtils.forEachWhere(coverageLayers,
				this::usesCurrentClassBreaksForReset,
				this::resetToOriginalClassBreaks);
		classBreaks = originalClassBreaks;
		float[] defaultLowerBounds = originalClassBreaks.getLowerValues();
		if (currentLowerBounds != null && defaultLowerBounds != null) {
			if (!FloatArrayUtils.equals(currentLowerBounds, 0, currentLowerBounds.length, defaultLowerBounds, 0, defaultLowerBounds.length)) {
				rescaleClassBreakLowerValues(new FloatRange(currentLowerBounds[0], currentLowerBounds[currentLowerBounds.length - 1]));
			}
		}
		updateUIAfterClassBreakChange();
		// With a bar legend the table legend is hidden, so it is not repainted.
		if (paintScaleLegend) {
			return;
		}
		this.legendBean.repaint();
	}

	/**
	 * Copies the series at the sketched points to the explorer clipboard. The points are wrapped
	 * as they are, without snapping to cells; without points only the selected data without
	 * locations is used.
	 */
	private void copyTimeSeriesActionListener(ActionEvent e) {
		GeoSinglePoint[] geoSinglePoints = null;
		GeoPoint[] points = this.sketchLayer.getGeoPoints();
		if (points != null) {
			geoSinglePoints = new GeoSinglePoint[points.length];
			int i = 0, length = points.length;
			while (i < length) {
				geoSinglePoints[i] = new GeoSinglePoint(points[i]);
				i++;
			}
		}
		Locations locations = points == null ? Location.NONE : CoverageLayerTimeSeries.getAllLocationsEverAt(coverageLayerTimeSeries, coverageLayers, points, regionConfig.getLocations(), imageCache);

		long selectedTime = timeNavigatorToolbar.getSelectedTime();
		FewsTimeSeriesHeaders timeSeriesHeaders = CoverageLayerTimeSeries.getTimeSeriesHeaders(getTreeSelectionCoverageData(false),
			geoSinglePoints, locations, TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE,
			selectedForecast, selectedTime, currentLayerReference);

		if (timeSeriesHeaders.isEmpty()) {
			JOptionPane.showMessageDialog(mapBean, MESSAGES.getString("GridDisplayWarning.InvalidPoint"),
				MESSAGES.getString("GridDisplayWarningTitle.CannotCopyTimeSeries"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		FewsExplorerClipBoard fewsExplorerClipBoard = this.environment.getFewsExplorerClipBoard();
		try {
			fewsExplorerClipBoard.setSelectedTimeSeriesHeader(timeSeriesHeaders);
		} catch (Exception ee) {
			log.error(ee.getMessage(), ee);
		}
	}

	/**
	 * Expand and collapse deleting the sketched points so no extraction stays tied to a plot no
	 * longer in view.
	 */
	private void expandAllActionListener(ActionEvent e) {
		if(disableEvents.isSet() ) {
			return;
		}
		JTreeUtils.expandAll(tree);
		if(sketchLayer != null) sketchLayer.deleteGeoPoints();
	}

	private void collapseAllActionListener(ActionEvent e) {
		if(disableEvents.isSet() ) {
			return;
		}
		JTreeUtils.collapseAll(tree);
		// The root is hidden (setRootVisible(false)), so it is expanded again after collapsing,
		// otherwise no row would show.
		tree.expandPath(new TreePath(rootNode));

		if(sketchLayer != null) sketchLayer.deleteGeoPoints();
	}

	private void expandActionListener(ActionEvent e) {
		if(disableEvents.isSet() ) {
			return;
		}
		TreePath[] treePaths = tree.getSelectionPaths();
		if(treePaths == null || treePaths.length < 1) return;
		JTreeUtils.expand(tree,treePaths[0]);
		if(sketchLayer != null) sketchLayer.deleteGeoPoints();
	}

	private void collapseActionListener(ActionEvent e) {
		if(disableEvents.isSet() ) {
			return;
		}
		TreePath[] treePaths = tree.getSelectionPaths();
		if(treePaths == null || treePaths.length < 1) return;
		JTreeUtils.collapse(tree,treePaths[0]);
		// When the hidden root itself was collapsed, it is expanded again for the same reason.
		if(((TreeNode) treePaths[0].getLastPathComponent()).equals(rootNode)) {
			tree.expandPath(new TreePath(rootNode));
		}

		if(sketchLayer != null) sketchLayer.deleteGeoPoints();
	}

	/**
	 * Closing the window brings the main window to the front and disposes this panel.
	 */
	private void windowClosingListener(WindowEvent e) {
		App.getMainWindow().toFront();
		dispose();
	}

	/**
	 * Records changed groups for the loader. If the loader swaps the map while groups are added,
	 * the groups may have gone into the taken batch, so the loop repeats on the new map until the
	 * map is unchanged after the adds.
	 */
	private void timeSeriesChangeListener(TimeSeriesGroup[] timeSeriesGroups) {

		while (true) {
			ConcurrentHashMap<TimeSeriesGroup, TimeSeriesGroup> existing = dirtyTimeSeries.get();
			for (TimeSeriesGroup timeSeriesGroup : timeSeriesGroups) {
				// Adding stops once the map's reported shallow size reaches 1024 * 1024; the
				// change flags are still set, so the loader still runs.
				if (MemorySizeUtils.getShallowSizeOf(existing) >= 1024 * 1024) break;
				existing.putIfAbsent(timeSeriesGroup, timeSeriesGroup);
			}
			if (existing == dirtyTimeSeries.get()) break;
		}
		timeSeriesChanged.set(true);
		dataStoreChanged.set(true);
	}

	/**
	 * Same hand-over loop as timeSeriesChangeListener, recording the module instance or prefixed
	 * group ids of changed module runs, without a size limit.
	 */
	private void dataStoreCurrentsChangeListener(ModuleRunDescriptor[] moduleRunDescriptors) {
		while (true) {
			ConcurrentHashMap<String, String> existing = dirtyModuleInstanceIdsOrPrefixedGroupIds.get();
			for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
				String forecastId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
				existing.putIfAbsent(forecastId, forecastId);
			}
			if (existing == dirtyModuleInstanceIdsOrPrefixedGroupIds.get()) break;
		}
		timeSeriesChanged.set(true);
		dataStoreChanged.set(true);
	}

	@Override
	public void dispose()
	{
		// alive goes false first, so the loader thread leaves its loops instead of restarting on
		// the interrupt that follows.
		alive = false;
		if (toolBar != null)
		{
			// Toolbar button states are saved by name, to be restored by
			// loadButtonStatusFromUserSettings.
			UserSettings.setString("SpatialDisplay", "selectedButtons", TextUtils.join(toolBar.getSelectedButtonNames(), ';'));
			UserSettings.setString("SpatialDisplay", "deselectedButtons", TextUtils.join(toolBar.getDeselectedButtonNames(), ';'));
		}
		UserSettings.setBoolean("SpatialDisplay", "ignoreMissings", ignoreMissingsCheckBox.isSelected());
		if (tree != null)
		{
			// The selected plot is saved by its group and plot names;
			// setInitialPlotFromUserSettings finds it again by these names.
			Node selectedNode = GridDisplayUtils.getSelectedNode(tree);
			if (selectedNode instanceof GridPlot)
			{
				UserSettings.setString("SpatialDisplay", "groupName", selectedNode.getParent().getName());
				UserSettings.setString("SpatialDisplay", "plotName", selectedNode.getName());
			}
		}
		loadTimeSeriesThread.interrupt();
		mapBean.dispose();
		timeNavigatorToolbar.dispose();
		// Temporary aggregation runs are deleted; a failure is logged so the rest of the cleanup
		// still runs.
		if (aggregationSystemActivityDescriptor != null)
		{
			try
			{
				environment.getDataStore().getRuns().getTimeSeriesBlobs().deleteTemporaryRuns(aggregationSystemActivityDescriptor);
			}
			catch (DataStoreException e)
			{
				log.error(e.getMessage(), e);
			}
		}
		if (layerPanel != null)
		{
			layerPanel.dispose();
		}
		if (updateLocationVisibilityTimer != null)
		{
			updateLocationVisibilityTimer.stop();
		}
		if (updateUiTimer != null)
		{
			updateUiTimer.stop();
		}
		if (statusBar != null)
		{
			statusBar.dispose();
		}
		if (mapBeanToolBar != null)
		{
			mapBeanToolBar.dispose();
		}
		if (spatialThumbnailsPanel != null)
		{
			spatialThumbnailsPanel.dispose();
		}
		if (timeDialog != null)
		{
			timeDialog.dispose();
		}
		if (externalDataSource != null)
		{
			externalDataSource.dispose();
		}
		// Stops the loader after the interrupt, then removes the data store listeners so they no
		// longer mark a disposed display dirty.
		ThreadUtils.stop(new Thread[]{loadTimeSeriesThread});
		removeChangeListeners();
		GridDisplayUtils.disposeTimeSeriesDialogs(timeSeriesDialogs);
	}

	/**
	 * Handles navigator moves. While animating it skips the frame and refires the event until the
	 * previous frame is painted and layers have loaded, so frames are not dropped. It then updates
	 * the layers, docked or open dialogs, time labels and comments for the new time.
	 */
	private void timeNavigatorChangeListener(TimeNavigatorToolbar source)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		try
		{
			boolean loadOrUpdateRequired =
					LayerUtils.isUpdateCacheOrLoadRequired(coverageLayers) ||
					LayerUtils.isUpdateCacheOrLoadRequired(animatedWmsLayers);
			if (timeNavigatorToolbar.isAnimating() && (mapBean.getRepaintVersion() == lastRepaintVersion || loadOrUpdateRequired))
			{
				timeNavigatorToolbar.refireAnimationEvent(); // skip repainting and buffered updating, give it time to finish
				return;
			}
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		// Nothing is drawn while repair and defragmentation run.
		if (environment.isRepairAndDefragRunning())
		{
			return;
		}
		currentTimeStepIndex = timeNavigatorToolbar.getIndex();
		selectedTimeStepTime.setTime(timeNavigatorToolbar.getSelectedTime());
		loadCurrentTimeStep();
		updateTimeSeriesDialogTimes();
		updateTimeLabelsLayer();
		updateCommentLayer();
		// The repaint version is taken before repainting, so the next animation frame can see
		// whether this paint has happened.
		lastRepaintVersion = mapBean.getRepaintVersion(); // before repaint!
		TileServerLayer.setAnimationRunning(animatedWmsLayers, timeNavigatorToolbar.isAnimating());
		// With animated WMS layers, painting waits during animation until their tiles are loaded
		// or cached.
		mapBean.setRepaintDisabledIfLoadOrCacheRequired(
				animatedWmsLayers.length > 0 && timeNavigatorToolbar.isAnimating());
		mapBean.repaint();
	}

	/**
	 * Acts only when the datum support of the current parameter group changes. Without datum
	 * support the view is forced to local datum and the datum controls are disabled; otherwise the
	 * user's choice in this.localDatum is shown again.
	 */
	private void updateDatumToggleButton()
	{
		assert EventQueue.isDispatchThread();
		if (allowDatumGlobal == currentParameterGroup.hasDatum())
		{
			return;
		}
		allowDatumGlobal = currentParameterGroup.hasDatum();
		boolean localDatum = allowDatumGlobal ? this.localDatum : true;

		// The local and global datum menu items exist only when display unit conversions are
		// configured (see initToolBar).
		if (regionConfig.getParameters().getDisplayUnitConversions() != null)
		{
			ButtonUtils.setSelected(localDatumMenuItem, localDatum);
			ButtonUtils.setSelected(globalDatumMenuItem, !localDatum);
		}
		ButtonUtils.setSelected(toggleDatumButton, !localDatum);
		String datumText = TimeSeriesStatusBar.getDatumText(environment, localDatum);
		ButtonUtils.setToolTipText(toggleDatumButton, datumText);
		if (regionConfig.getParameters().getDisplayUnitConversions() != null)
		{
			ButtonUtils.setEnabled(localDatumMenuItem, allowDatumGlobal);
			ButtonUtils.setEnabled(globalDatumMenuItem, allowDatumGlobal);
		}
		else
		{
			ButtonUtils.setEnabled(toggleDatumButton, allowDatumGlobal);
		}
	}

	/**
	 * Toggles between local and global datum and reloads. When the group allows only local datum
	 * the toggle is undone.
	 */
	private void toggleDatumActionListener(ActionEvent event)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		if (!allowDatumGlobal)
		{ // undo the toggle, only local datum is allowed
			assert regionConfig.getParameters().getDisplayUnitConversions() != null;
			ButtonUtils.toggle(toggleDatumButton);
			return;
		}
		localDatum = !localDatum;
		if (regionConfig.getParameters().getDisplayUnitConversions() != null)
		{
			ButtonUtils.setSelected(localDatumMenuItem, localDatum);
			ButtonUtils.setSelected(globalDatumMenuItem, !localDatum);
		}
		String datumText = TimeSeriesStatusBar.getDatumText(environment, localDatum);
		ButtonUtils.setToolTipText(toggleDatumButton, datumText);
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	/**
	 * Radio items of the datum drop-down; they keep the toggle button in step and reload the
	 * series.
	 */
	private void localDatumActionListener(ActionEvent event)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		assert docking;
		assert allowDatumGlobal;

		localDatum = ButtonUtils.isSelected(localDatumMenuItem);
		ButtonUtils.setSelected(toggleDatumButton, !localDatum);
		String datumText = TimeSeriesStatusBar.getDatumText(environment, localDatum);
		ButtonUtils.setToolTipText(toggleDatumButton, datumText);
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	private void globalDatumActionListener(ActionEvent event)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		assert docking;
		assert allowDatumGlobal;

		localDatum = !ButtonUtils.isSelected(globalDatumMenuItem);
		ButtonUtils.setSelected(toggleDatumButton, !localDatum);
		String datumText = TimeSeriesStatusBar.getDatumText(environment, localDatum);
		ButtonUtils.setToolTipText(toggleDatumButton, datumText);
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	/**
	 * System and display units are radio items: choosing system units clears displayUnitsUsed. The
	 * class breaks are rebuilt because they are converted to system units when display units are
	 * off.
	 */
	private void systemUnitsActionListener(ActionEvent event)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		assert docking;
		displayUnitsUsed = !ButtonUtils.isSelected(systemUnitsMenuItem);
		updateClassBreaks();
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	private void displayUnitsActionListener(ActionEvent event)
	{
		if (disableEvents.isSet())
		{
			return;
		}
		assert docking;
		displayUnitsUsed = ButtonUtils.isSelected(displayUnitsMenuItem);
		updateClassBreaks();
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	/**
	 * The unit label item is shown only while value labels are on.
	 */
	private void valueLabelButtonActionListener(ActionEvent event)
	{
		unitLabelMenuItem.setVisible(ButtonUtils.isSelected(valueLabelMenuItem));
		uiDirty.set(true);
	}

	/**
	 * Raises the decimal count of each set by one, up to its maximum. Example: maximum 2, current
	 * 1, one click gives 2, a further click changes nothing.
	 */
	private void addDecimalButtonActionListener(ActionEvent event)
	{
		forEachTimeSeriesSet((set) ->
		{
			int maxFractionDigitCount = getMaxDecimalCount(set);
			int currentFractionDigitCount = getCurrentDecimalCount(set);
			if (currentFractionDigitCount < maxFractionDigitCount)
			{
				displayOptions.setValueFieldDecimalAdjustment(set, displayOptions.getValueFieldDecimalAdjustment(set) + 1);
			}
		});
		uiDirty.set(true);
	}

	/**
	 * Lowers the decimal count of each set by one while it is above 0.
	 */
	private void removeDecimalButtonActionListener(ActionEvent event)
	{
		forEachTimeSeriesSet((set) ->
		{
			int currentDecimalCount = getCurrentDecimalCount(set);
			if (currentDecimalCount > 0)
			{
				displayOptions.setValueFieldDecimalAdjustment(set, displayOptions.getValueFieldDecimalAdjustment(set) - 1);
			}
		});
		uiDirty.set(true);
	}

	/**
	 * Integer.MAX_VALUE marks a parameter without configured display digits; the maximum fraction
	 * digits of a default DecimalFormat are used then.
	 */
	private static int getMaxDecimalCount(TimeSeriesSet set)
	{
		int displayFractionDigitCount = set.getParameter().getDisplayFractionDigitCount(Integer.MAX_VALUE);
		if (displayFractionDigitCount == Integer.MAX_VALUE)
		{
			return new DecimalFormat().getMaximumFractionDigits();
		}
		return displayFractionDigitCount;
	}

	/**
	 * Integer.MIN_VALUE marks an unknown count; the default DecimalFormat maximum is used then.
	 */
	private int getCurrentDecimalCount(TimeSeriesSet set)
	{
		int decimalCount = LabelPaintUtils.getDecimalCount(set, displayOptions, true);
		if (decimalCount == Integer.MIN_VALUE)
		{
			return new DecimalFormat().getMaximumFractionDigits();
		}
		return decimalCount;
	}

	/**
	 * Rebuilds class breaks for the shown plot (for example after a unit change), shows them in
	 * the legend and puts them on the coverage layers.
	 */
	private void updateClassBreaks()
	{
		try
		{
			initClassBreaks(displayedGridPlot);
			updateClassBreaksInLegend();
			CoverageLayerTimeSeries.initCoverageLayers(
					coverageLayerTimeSeries,
					coverageLayers,
					classBreaks,
					arrowClassBreaks,
					defaultQualityFlagsClassBreaks,
					defaultModifierFlagsClassBreaks,
					defaultThresholdClassBreaks);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Toggles between no flags and the last chosen flags type, selecting the matching radio item,
	 * because getSelectedFlagsType reads the menu items.
	 */
	private void flagsButtonActionListener(ActionEvent event)
	{
		CoverageLayerTimeSeries.FlagsType type = getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE ? lastSelectedFlagsType : CoverageLayerTimeSeries.FlagsType.NONE;
		ButtonUtils.setSelected(noFlagsMenuItem, type == CoverageLayerTimeSeries.FlagsType.NONE);
		ButtonUtils.setSelected(qualityFlagsMenuItem, type == CoverageLayerTimeSeries.FlagsType.QUALITY);
		ButtonUtils.setSelected(modifierFlagsMenuItem, type == CoverageLayerTimeSeries.FlagsType.MODIFIER);
		ButtonUtils.setSelected(thresholdsMenuItem, type == CoverageLayerTimeSeries.FlagsType.THRESHOLDS);
		flagsDropDownToggleButton.repaint();
		updateFlagClassBreaks();
	}

	/**
	 * The menu items set the toggle state and remember their type for the next toggle, and rebuild
	 * the flag legend.
	 */
	private void noFlagsButtonListener(ActionEvent event)
	{
		ButtonUtils.setSelected(flagsDropDownToggleButton, false);
		updateFlagClassBreaks();
	}

	private void qualityFlagsButtonListener(ActionEvent event)
	{
		ButtonUtils.setSelected(flagsDropDownToggleButton, true);
		flagsDropDownToggleButton.setIcon(new LeftAndRightIcons(
				qualityFlagsMenuItem.getIcon(),
				((LeftAndRightIcons)flagsDropDownToggleButton.getIcon()).getRightIcon()));
		lastSelectedFlagsType = CoverageLayerTimeSeries.FlagsType.QUALITY;
		updateFlagClassBreaks();
	}

	private void modifierFlagsButtonListener(ActionEvent event)
	{
		ButtonUtils.setSelected(flagsDropDownToggleButton, true);
		flagsDropDownToggleButton.setIcon(new LeftAndRightIcons(
				modifierFlagsMenuItem.getIcon(),
				((LeftAndRightIcons)flagsDropDownToggleButton.getIcon()).getRightIcon()));
		lastSelectedFlagsType = CoverageLayerTimeSeries.FlagsType.MODIFIER;
		updateFlagClassBreaks();
	}

	private void thresholdsButtonListener(ActionEvent event)
	{
		ButtonUtils.setSelected(flagsDropDownToggleButton, true);
		flagsDropDownToggleButton.setIcon(new LeftAndRightIcons(
				thresholdsMenuItem.getIcon(),
				((LeftAndRightIcons)flagsDropDownToggleButton.getIcon()).getRightIcon()));
		lastSelectedFlagsType = CoverageLayerTimeSeries.FlagsType.THRESHOLDS;
		updateFlagClassBreaks();
	}

	/**
	 * Applies a flags type change. availableFlags is cleared to be refilled by the next load,
	 * series get the new type, aggregation and class breaks are recalculated, layers reinitialised
	 * and series marked for reload.
	 */
	private void updateFlagClassBreaks()
	{
		availableFlags.clear();
		CoverageLayerTimeSeries.setFlagsType(coverageLayerTimeSeries, getSelectedFlagsType());
		try
		{
			updateAggregation(displayedGridPlot);
			initClassBreaks(displayedGridPlot);
		}
		catch (Exception e)
		{
			// invalid class breaks are ignored here, the coverage layers are initialized anyway
			if (e instanceof RuntimeException) throw (RuntimeException) e;
		}
		CoverageLayerTimeSeries.initCoverageLayers(
				coverageLayerTimeSeries,
				coverageLayers,
				classBreaks,
				arrowClassBreaks,
				defaultQualityFlagsClassBreaks,
				defaultModifierFlagsClassBreaks,
				defaultThresholdClassBreaks);
		updateClassBreaksInLegend();
		updateVerticalSplitPaneDividerLocation();
		timeSeriesDirty.set(true);
	}

	/**
	 * With more than one recent forecast the series are reloaded, since the view then reads
	 * several forecasts; otherwise only the thumbnails are refreshed.
	 */
	private void spatialThumbnailsToggleButtonListener(ActionEvent event)
	{
		if (spatialThumbnailsToggleButton.isSelected())
		{
			if (numberOfRecentForecasts > 1)
			{
				timeSeriesDirty.set(true);
			}
			else
			{
				uiSpatialThumbnailsDirty.set(true);
				uiDirty.set(true);
			}
		}
		else
		{
			uiSpatialThumbnailsDirty.set(true);
			uiDirty.set(true);
		}
	}

	/**
	 * Applies new times from the dialog: display time and relative period are updated, the
	 * selected time reset to the display time, then series and infos reloaded.
	 */
	private void timeDialogApplyListener(ActionEvent event)
	{
		breakLoadingTimeSeries();
		timeDialog.updateDisplayTime(environment.getSystemTime());
		timeDialog.updateRelativePeriod(displayOptions.getViewPeriod());
		selectedTimeStepTime.setTime(timeDialog.getDisplayTime());
		statusBar.setDisplayTime(timeDialog.getDisplayTime());
		timeButton.setToolTipText(getToolTipDisplayTimeButton());
		timeSeriesDirty.set(true);
		timeSeriesIconsDirty.set(true);
		resumeLoadingTimeSeries();
	}

	/**
	 * Moving aggregation is saved in user settings and the series reloaded.
	 */
	private void movingCheckBoxActionListener(ActionEvent e) {
		if (disableEvents.isSet()) return;
		currentMovingAggregation = movingAggregationCheckBox.isSelected();
		UserSettings.setBoolean("SpatialDisplay", "movingAggregation", currentMovingAggregation);
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	/**
	 * Ignore missings is saved in dispose, not here; the series are reloaded with the new setting.
	 */
	private void ignoreMissingsCheckBoxActionListener(ActionEvent e) {
		currentIgnoreMissings = ignoreMissingsCheckBox.isSelected();
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	private void lastValueCheckBoxActionListener(ActionEvent e) {
		currentUseLastValue = lastValueCheckBox.isSelected();
		UserSettings.setBoolean("SpatialDisplay", "lastValueCheckBox", currentUseLastValue);
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	/**
	 * The slider value indexes aggregationTimeSteps; only a different step reloads the series.
	 */
	private void aggregationSliderChangeListener(ChangeEvent e) {
		if (disableEvents.isSet()) return;
		TimeStep timeStep = aggregationTimeSteps[aggregationSlider.getValue()];
		if (timeStep == currentAggregationTimeStep) return;
		currentAggregationTimeStep = timeStep;
		breakLoadingTimeSeries();
		aggregationTimeSpanLabel.setText(GridDisplayUtils.getAggregationLabelText(currentAggregationTimeStep));
		timeSeriesDirty.set(true);
		resumeLoadingTimeSeries();
	}

	/**
	 * Maps the slider's 0..10000 linearly onto layerReferenceRange; 10000 returns the upper value
	 * exactly. Example: range 2..12 and slider 2500 give 2 + 10 * 2500 / 10000 = 4.5. A new value
	 * only updates the layers' value buffers, no reload.
	 */
	private void layerReferenceSliderChangeListener(ChangeEvent e) {
		if (disableEvents.isSet()) return;
		final float layerReference;
		if (layerReferenceSlider.getValue() == 10000) layerReference = layerReferenceRange.getUpperValue();
		else
			layerReference = (float) (layerReferenceRange.getLowerValue() + layerReferenceRange.getExtent() * layerReferenceSlider.getValue() / 10000.0);
		if (currentLayerReference == layerReference) return;
		currentLayerReference = layerReference;
		CoverageLayerTimeSeries.updateLayerReference(coverageLayerTimeSeries, layerReference);
		ObjectArrayUtils.forEach(coverageLayers, CoverageLayer::markValueBufferDirty);
		mapBean.markDirty();
		mapBean.repaint();
		if (spatialThumbnailsToggleButton.isSelected()) updateSpatialThumbnails();
		updateLayerReferenceLabel();
	}

	/**
	 * At most 3 fraction digits: 5 configured digits give 3, 1 gives 1. The unit follows the
	 * display or system unit choice.
	 */
	private void updateLayerReferenceLabel() {
		Parameter layerReferenceParameter = CoverageLayerTimeSeries.getLayerReferenceParameter(coverageLayerTimeSeries);
		int maxFractionDigitCount = Math.min(3, layerReferenceParameter.getDisplayFractionDigitCount(3));
		ParameterGroup parameterGroup = layerReferenceParameter.getGroup();
		String displayUnit = displayUnitsUsed ? parameterGroup.getDisplayUnit() : parameterGroup.getUnit();
		layerReferenceLabel.setText(TextUtils.format(currentLayerReference, TextUtils.getDecimalSeparator(), maxFractionDigitCount, maxFractionDigitCount, new char[20]) + " " + displayUnit);
	}

	private void statusBarDatumListener(ActionEvent e) {
		// execute when datum changed by user
	}

	/**
	 * Also called with a null event by the location filter code; it reads the selection from the
	 * tree. The loader is paused while the plot changes.
	 */
	private void treeSelectionListener(TreeSelectionEvent e) {
		if (disableEvents.isSet()) return;
		breakLoadingTimeSeries();
		try {
			TreePath path = tree.getSelectionPath();
			if (path == null) return;
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			displayGridPlotForNode(node);
			updateMapExtent(node);
			timeSeriesDialogDirty.set(true);
		} finally {
			resumeLoadingTimeSeries();
		}
	}

	/**
	 * Zooms to the plot's map extent, or to the one from active defaults; an unknown id (-1) or
	 * the extent already in use changes nothing.
	 */
	private void updateMapExtent(DefaultMutableTreeNode node) {
		if (!(node.getUserObject() instanceof GridPlot)) return;
		GridPlot gridPlot = (GridPlot) node.getUserObject();
		String mapExtentId = gridPlot.castor.getMapExtentId();
		if (mapExtentId == null) {
			GridDisplayDefaultsComplexType defaultsComplexType = GridDisplayUtils.getActiveDefaults(config, gridPlot, item -> item.getMapExtentId() != null);
			if (defaultsComplexType == null) return;
			mapExtentId = defaultsComplexType.getMapExtentId();
		}
		int extentIndex = mapBean.getExtentIndex(mapExtentId);
		if (extentIndex == -1) return;
		if (mapBean.getCurrentZoomExtendIndex() == extentIndex) return;
		mapBean.zoomToExtent(extentIndex);
	}

	/**
	 * Errors from changePlot are shown and logged with the config file; the divider is adjusted
	 * either way.
	 */
	private void displayGridPlotForNode(DefaultMutableTreeNode node) {
		if (!(node.getUserObject() instanceof GridPlot)) return;
		GridPlot gridPlot = (GridPlot) node.getUserObject();
		displayedGridPlot = gridPlot;
		try {
			changePlot(gridPlot);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, MESSAGES.getString("GridDisplay.4") + " " + ExceptionUtils.getMessage(e));
			log.error("Config.Error " + e.getMessage() + "\n" + displayConfigFile, e);
		}
		updateVerticalSplitPaneDividerLocation();
	}

	/**
	 * Track points are checked first; then the coverage layers from the last to the first, and the
	 * first layer with a cell under the pixel gives the text. isRequestedOnPoint false skips NaN
	 * values.
	 */
	private String getToolTip(int pixelX, int pixelY, String lineSeparatorAsHtml, boolean isRequestedOnPoint) {
		for (TrackLayer trackLayer : trackLayers) {
			int pointIndex = trackLayer.getPointIndexAt(pixelX, pixelY);
			if (pointIndex == -1) continue;
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) trackLayer.getValueSeries().getHeader();
			float value = trackLayer.getValue(pointIndex);
			if (!isRequestedOnPoint && Float.isNaN(value)) continue;

			String displayUnit = displayUnitsUsed ? currentParameterGroup.getDisplayUnit() : currentParameterGroup.getUnit();
			// Values on an aggregated step (index 1 or more) are labelled as averages.
			boolean avg = ObjectArrayUtils.indexOf(aggregationTimeSteps, currentAggregationTimeStep) >= 1;
			long time = trackLayer.getTime(pointIndex);
			return environment.getDateFormat().format(new Date(time)) + ' ' + LabelPaintUtils.formatValue(header, value, displayUnit, header.getAggregationMillis(),
					displayOptions, regionConfig.getThresholdGroups(), avg, time);
		}

		for (int i = coverageLayers.length - 1; i >= 0; i--) {
			String info = getGridCellInfo(pixelX, pixelY, lineSeparatorAsHtml, coverageLayers[i], coverageLayerTimeSeries[i], isRequestedOnPoint);
			if (info != null) return info;
		}

		return null;
	}

	/**
	 * Builds the cell text by value type: scalars and samples name the location, grids add centre
	 * and row/column, polygons give no text, longitudinal profiles give the cell label.
	 */
	private String getGridCellInfo(int pixelX, int pixelY, String lineSeparatorAsHtml, CoverageLayer coverageLayer, CoverageLayerTimeSeries coverageLayerTimeSeries, boolean isRequestedOnPoint) {
		int cellIndex = coverageLayer.getCellIndexAtXY(pixelX, pixelY);
		if (cellIndex == -1) return null;

		float value = getValue(coverageLayer, coverageLayerTimeSeries, pixelX, pixelY);
		if (!isRequestedOnPoint && Float.isNaN(value)) return null;

		DecimalFormat decimalFormat = LabelPaintUtils.createDecimalFormat(coverageLayerTimeSeries.getValueOrUTimeSeriesSets().get(0), displayOptions, true);
		String displayUnit = displayUnitsUsed ? currentParameterGroup.getDisplayUnit() : currentParameterGroup.getUnit();
		// Quadtree subgrid velocity layers always show m/s.
		if (coverageLayer.isQuadtreeSubgridVelocitiesLayer()) displayUnit = "m/s";
		String text = decimalFormat.format(value) + ' ' + displayUnit;
		float angle = coverageLayer.getAngle(cellIndex, pixelX, pixelY);
		// Direction values add the rounded angle in degrees.
		if (!Float.isNaN(angle)) text += ' ' + String.valueOf(Math.round(angle)) + " deg";
		TimeSeriesValueType valueType = coverageLayerTimeSeries.getValueType();
		if (valueType.isScalarOrSample()) {
			// For scalars and samples the geometry label of a cell is the location id.
			String locationId = coverageLayer.getGeometry().getLabel(cellIndex);
			Location location = regionConfig.getLocations().get(locationId);
			return text + GridDisplayUtils.getClassBreakLabel(coverageLayer, value) + ' ' + MESSAGES.getString("GridDisplay.at") + ' ' + location.getName();
		} else if (valueType == TimeSeriesValueType.GRID) {
			Geometry geometry = coverageLayer.getGeometry();
			if (coverageLayer.isQuadtreeSubgridVelocitiesLayer()) {
				QuadtreeWaterLevelsLayer quadtreeWaterLevelsLayer = coverageLayer.getQuadtreeWaterLevelsLayer();
				geometry = quadtreeWaterLevelsLayer != null ? quadtreeWaterLevelsLayer.getQuadtreeGeometry() : null;
			}
			if (geometry == null) return null;

			String centerCoordinates = getCenterCoordinateText(geometry, cellIndex);
			if (geometry.getType().isGrid()) {
				// Cells are numbered row by row. Example: 100 columns and cell 250 give row 2,
				// column 50, shown 1-based as 3, 51.
				int row = cellIndex / geometry.getCols();
				int col = cellIndex % geometry.getCols();
				String rowAndColumn = MESSAGES.getString("GridDisplay.row") + ", " + MESSAGES.getString("GridDisplay.col") + "=" + (row + 1) + ", " + (col + 1);
				String lengthOfProfile = "";
				if (sketchLayer.isEditingMode()) {
					double profileLengthMeters = sketchLayer.getProfileLengthMeters();
					// While drawing a profile, its length in metres is added.
					lengthOfProfile = Double.isNaN(profileLengthMeters) ? "" : MESSAGES.getString("GridDisplay.LengthOfProfile") + ' ' + Math.round(profileLengthMeters) + " m";
				}
				return text + GridDisplayUtils.getClassBreakLabel(coverageLayer, value) + lineSeparatorAsHtml + centerCoordinates + lineSeparatorAsHtml + rowAndColumn + lineSeparatorAsHtml + lengthOfProfile;
			}
			String modifierText = getModifierDescriptorText(getModifiersDescriptors(coverageLayer, coverageLayerTimeSeries, pixelX, pixelY));
			return text + GridDisplayUtils.getClassBreakLabel(coverageLayer, value) + lineSeparatorAsHtml + centerCoordinates + modifierText;
		} else if (valueType == TimeSeriesValueType.POLYGON) {
			return null;
		} else if (valueType == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
			Coverage coverage = coverageLayer.getCoverage();
			if (coverage == null) return null;
			return coverage.getGeometry().getLabel(cellIndex);
		} else throw new UnsupportedOperationException("unknown value type " + valueType);
	}

	/**
	 * Converts the cell centre from the geometry's datum to the map's datum via copyFrom; the
	 * editable point is recreated when the geometry datum differs from the last one.
	 */
	private String getCenterCoordinateText(Geometry geometry, int cellIndex) {
		if (editableCoverageGeoPoint == null || editableCoverageGeoPoint.getGeoDatum() != geometry.getGeoDatum())
			editableCoverageGeoPoint = geometry.getGeoDatum().createEditablePoint();
		editableCoverageGeoPoint.setXYZ(geometry.getX(cellIndex), geometry.getY(cellIndex), geometry.getZ(cellIndex));
		editableMapBeanGeoPoint.copyFrom(editableCoverageGeoPoint);
		if (editableMapBeanGeoPoint.isZAvailable()) return MESSAGES.getString("GridDisplay.center")
				+ " x, y, z =" + xyCoordinateDecimalFormat.format(editableMapBeanGeoPoint.getX()) + ", " + xyCoordinateDecimalFormat.format(editableMapBeanGeoPoint.getY()) + ", " + zCoordinateDecimalFormat.format(editableMapBeanGeoPoint.getZ());
		else
			return MESSAGES.getString("GridDisplay.center") + " x, y=" + xyCoordinateDecimalFormat.format(editableMapBeanGeoPoint.getX()) + ", " + xyCoordinateDecimalFormat.format(editableMapBeanGeoPoint.getY());
	}

	/**
	 * One line per modifier with type, user and creation time, placed after a newline.
	 */
	private String getModifierDescriptorText(ModifierDescriptor[] modifierDescriptors) {
		if (modifierDescriptors.length == 0) return "";
		String[] lines = new String[modifierDescriptors.length];
		for (int i = 0; i < modifierDescriptors.length; i++) {
			ModifierDescriptor modifierDescriptor = modifierDescriptors[i];
			lines[i] = "Modifier " + modifierDescriptor.getModType() + " by " + modifierDescriptor.getUserId() + " at " + environment.getDateFormat().format(modifierDescriptor.getCreationTime());
		}
		return '\n' + TextUtils.join(lines, '\n', '\0');
	}

	/**
	 * Modifiers are looked up only with modifier flags shown and for scalar or sample series; a
	 * missing array, no cell or a data store error gives none.
	 */
	private ModifierDescriptor[] getModifiersDescriptors(CoverageLayer coverageLayer, CoverageLayerTimeSeries coverageLayerTS, int pixelX, int pixelY) {
		if (!modifierFlagsMenuItem.isEnabled() || !modifierFlagsMenuItem.isSelected()) return ModifierDescriptor.clasz.emptyArray();
		if (!coverageLayerTS.getValueType().isScalarOrSample()) return ModifierDescriptor.clasz.emptyArray();
		try {
			CoverageLayerTimeSeries.CoverageArrays coverageArrays = coverageLayerTS.getCoverageArrays(selectedForecast);
			if (coverageArrays == null) return ModifierDescriptor.clasz.emptyArray();
			int cellIndex = coverageLayer.getCellIndexAtXY(pixelX, pixelY);
			if (cellIndex == -1) return ModifierDescriptor.clasz.emptyArray();
			FewsTimeSeriesHeader header = coverageArrays.getValueOrUTimeSeriesHeaders().get(cellIndex);
			return createTimeSeriesView().getModifierDescriptors(new FewsTimeSeriesHeaders(header));
		} catch (DataStoreException e) {
			return ModifierDescriptor.clasz.emptyArray();
		}
	}

	/**
	 * With flags shown on scalar or sample series, the value comes from the coverage arrays at the
	 * selected time, cell and pixel depth instead of the layer; a read error gives NaN.
	 */
	private float getValue(CoverageLayer coverageLayer, CoverageLayerTimeSeries coverageLayerTS, int pixelX, int pixelY) {
		if (getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE || !coverageLayerTS.getValueType().isScalarOrSample())
			return coverageLayer.getValue(pixelX, pixelY);
		try {
			CoverageLayerTimeSeries.CoverageArrays coverageArrays = coverageLayerTS.getCoverageArrays(selectedForecast);
			if (coverageArrays == null) return Float.NaN;
			int cellIndex = coverageLayer.getCellIndexAtXY(pixelX, pixelY);
			if (cellIndex == -1) return Float.NaN;
			float pixelZ = coverageLayer.getPixelZ(pixelX, pixelY);
			return coverageArrays.getValue(selectedTimeStepTime.getTime(), cellIndex, pixelZ);
		} catch (IOException e) {
			return Float.NaN;
		}
	}

	/**
	 * Converts the pixel to the map datum and shows it in the status bar and, in the explorer, in
	 * its status bar.
	 */
	private void displayMouseCoordinates(int pixelX, int pixelY) {
		LatLonPoint p = mapBean.getProjection().inverse(pixelX, pixelY);
		editableMapBeanGeoPoint.setLatLongZ(p.getLatitude(), p.getLongitude(), 0.0);
		statusBar.setCoordinates(editableMapBeanGeoPoint.getX(), editableMapBeanGeoPoint.getY());
		if (environment instanceof FewsExplorerEnvironment)
			((FewsExplorerEnvironment) environment).setCoordinatesInStatusBar(editableMapBeanGeoPoint);
	}

	private String getToolTipDisplayTimeButton()
	{
		return MESSAGES.getString("GridDisplay.11") + environment.getStatusBarSystemTimeDateFormat().format(new Date(timeDialog.getDisplayTime()));
	}

	/**
	 * Builds the plot toolbar. The last argument of each button is its name for saving selection
	 * state. The datum control is a plain toggle, or a drop-down with datum and unit radio items
	 * when display unit conversions are configured.
	 */
	private void initToolBar()
	{
		toolBar = new JToolBarPlus();
		toolBar.setLayout(new WrappingLayout(0, 1, 1));
		toolBar.setRootPane(this);
		toolBar.setFloatable(false);

		toolBar.setIconResource(getClass(), "icons");
		contourButton = toolBar.add("contours.gif", MESSAGES.getString("GridDisplay.Contours"), null, e -> uiDirty.set(true), false, "contour");
		gridLinesButton = toolBar.add("grid.gif", MESSAGES.getString("GridDisplay.GridLines"), null, e -> uiDirty.set(true), false, "gridLines");
		labelDropDownToggleButton = toolBar.addToggleDropDownToggleButton("labels.gif", MESSAGES.getString("GridDisplay.Labels"), null, e -> uiDirty.set(true), false,
				"labelButton");
		DropDownButtonModel dropDownButtonModel = labelDropDownToggleButton.getDropDownButtonModel();
		valueLabelMenuItem = dropDownButtonModel.addSelectableMenu("values.png", MESSAGES.getString("GridDisplay.ValueLabel"), null, this::valueLabelButtonActionListener, true,
				"valueLabel");
		addDecimalMenuItem = dropDownButtonModel.addNonSelectableMenu("increase-decimals.png", MESSAGES.getString("GridDisplay.AddDecimal"), null,
				this::addDecimalButtonActionListener);
		removeDecimalMenuItem = dropDownButtonModel.addNonSelectableMenu("decrease-decimals.png", MESSAGES.getString("GridDisplay.RemoveDecimal"), null,
				this::removeDecimalButtonActionListener);
		unitLabelMenuItem = dropDownButtonModel.addSelectableMenu("unit.png", MESSAGES.getString("GridDisplay.UnitLabel"), null, e -> uiDirty.set(true), true, "unitLabel");
		dropDownButtonModel.addSeparator();
		locationLabelMenuItem = dropDownButtonModel.addSelectableMenu("location_ids.png", MESSAGES.getString("GridDisplay.LocationLabel"), null, e -> uiDirty.set(true), false,
				"locationLabel");
		if(regionConfig.getParameters().getDisplayUnitConversions() == null)
			toggleDatumButton = toolBar.add("peilschaal.png", TimeSeriesStatusBar.getDatumText(environment, localDatum), "ctrl O", this::toggleDatumActionListener, !localDatum,
					"datumLocal");
		else
		{
			JDropDownToggleButton button = toolBar.addToggleDropDownToggleButton("peilschaal.png", TimeSeriesStatusBar.getDatumText(environment, localDatum), "ctrl O",
					this::toggleDatumActionListener, !localDatum, "datumLocal");
			DropDownButtonModel dropDownButtonModel1 = button.getDropDownButtonModel();
			localDatumMenuItem = dropDownButtonModel1.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDatumText(environment, true), null, this::localDatumActionListener, localDatum,
					"datum", "localDatum");
			globalDatumMenuItem = dropDownButtonModel1.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDatumText(environment, false), null, this::globalDatumActionListener,
					!localDatum, "datum", "globalDatum");
			dropDownButtonModel1.addSeparator();
			displayUnitsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getDisplayUnitsText(environment), null, this::displayUnitsActionListener,
					displayUnitsUsed, "units", "displayUnits");
			systemUnitsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem(null, TimeSeriesStatusBar.getSystemUnitsText(environment), null, this::systemUnitsActionListener,
					!displayUnitsUsed, "units", "systemUnits");
			toggleDatumButton = button;
		}

		flagsDropDownToggleButton = toolBar.addToggleDropDownToggleButton("quality.png", MESSAGES.getString("GridDisplay.Flags"), null, this::flagsButtonActionListener, false, "flags");
		DropDownButtonModel dropDownButtonModel1 = flagsDropDownToggleButton.getDropDownButtonModel();
		noFlagsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem(null, MESSAGES.getString("GridDisplay.NoFlags"), "ctrl 1", this::noFlagsButtonListener, true, "flags", "noflags");
		// The no-flags item is hidden and disabled; the toggle button switches flags off.
		noFlagsMenuItem.setVisible(false);
		noFlagsMenuItem.setEnabled(false);
		qualityFlagsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem("quality.png", MESSAGES.getString("GridDisplay.Quality"), "ctrl 2", this::qualityFlagsButtonListener, false, "flags", "qualityflags");
		modifierFlagsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem("modifiers.png", MESSAGES.getString("GridDisplay.Modifiers"), "ctrl 3", this::modifierFlagsButtonListener, false, "flags", "modifierflags");
		thresholdsMenuItem = dropDownButtonModel1.addRadioButtonMenuItem("thresholds.png", MESSAGES.getString("GridDisplay.Thresholds"), "ctrl 4", this::thresholdsButtonListener, false, "flags", "thresholds");
		spatialThumbnailsToggleButton = toolBar.add("spatial_thumbnails.png", MESSAGES.getString("GridDisplay.ShowSpatialThumbnails"), null, this::spatialThumbnailsToggleButtonListener, false,
				"spatialThumbnails");

		// Saved states are applied after every button exists.
		loadButtonStatusFromUserSettings();
	}

	/**
	 * Restores button states, then derives localDatum from the datum toggle (selected means
	 * global) and the unit choice from the menu. Errors are logged so a bad setting does not stop
	 * start.
	 */
	private void loadButtonStatusFromUserSettings()
	{
		try
		{
			String[] ss = TextUtils.split(UserSettings.getString("SpatialDisplay", "selectedButtons", ""), ';');
			String[] ss1 = TextUtils.split(UserSettings.getString("SpatialDisplay", "deselectedButtons", ""), ';');
			toolBar.selectButtons(ss);
			toolBar.deselectButtons(ss1);

			localDatum = !ButtonUtils.isSelected(toggleDatumButton);
			String datumText = TimeSeriesStatusBar.getDatumText(environment, localDatum);
			ButtonUtils.setToolTipText(toggleDatumButton, datumText);

			if(regionConfig.getParameters().getDisplayUnitConversions() != null)
				displayUnitsUsed = ButtonUtils.isSelected(displayUnitsMenuItem);
			unitLabelMenuItem.setVisible(ButtonUtils.isSelected(valueLabelMenuItem));
		}
		catch(Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * FewsExplorerPlugin.run declares no checked exceptions, so a failing start is passed on
	 * unchecked.
	 */
	@Override
	public void run(FewsEnvironment environment, String fileName) {
		try {
			start(environment, fileName);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets up the panel in order: environment, config file and time dialog, toolbar, task run
	 * check, context menu, config, layout and tree, initial plot and map, class breaks and
	 * legends. Then timers, listeners, initial selection, external data source, and finally the
	 * loader thread.
	 */
	private void start(FewsEnvironment environment, String fileName) throws Exception {
		this.environment = environment;
		// A config file given through setConfigFile has priority.
		if (displayConfigFile == null)
			displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, fileName, getClass());

		timeDialog = new SetTimesDialog(WindowUtils.getParentFrame(this), environment.getDateFormat(), MESSAGES.getString("GridDisplay.SetTimesDialogTitle"));
		timeDialog.setApplyListener(this::timeDialogApplyListener);

		initDebugMenu();

		Frame explorerFrame = environment.getExplorerFrame();
		DataStore dataStore = environment.getDataStore();
		regionConfig = environment.getRegionConfig();
		displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
		displayUnitsUsed = environment.isDisplayUnitsUsed();

		initToolBar();
		mapBean.addComponentListener(new ComponentResizedAdapter(event -> updateVerticalSplitPaneDividerLocation()));

		// More than one selected task run is not supported: a message is shown and the UI is not
		// built.
		selectedTaskRunDescriptors = toSelection(environment.getSelection().getTaskRunDescriptors());
		if (selectedTaskRunDescriptors.size() > 1) {
			JOptionPane.showMessageDialog(explorerFrame, MESSAGES.getString("GridDisplay.2"));
			return;
		}

		timeDialog.updateDisplayTime(environment.getSystemTime());
		timeDialog.updateRelativePeriod(displayOptions.getViewPeriod());
		selectedTimeStepTime.setTime(timeDialog.getDisplayTime());

		JButtonPanel panel;
		DefaultMutableTreeNode node;
		try {
			contextMenu = new JPopupMenuPlus();
			contextMenu.setInvoker(getRootPane());
			contextMenu.setGlobalKeyboardAccelerators(true);
			drawPointMenuItem = contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.DrawPoint"),
				this::drawPointActionListener);
			contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.AddPoint"), this::addPointActionListener);
			showScalarTimeSeriesMenuItem = contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.ShowTimeSeries"),
				"ctrl F3", this::showScalarTimeSeriesActionListener);
			showScalarTimeSeriesMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.ShowTimeSeriesForCoordinates"),
				"ctrl shift F3", event -> {
					if (setXYWithInputDialog())
						showScalarTimeSeriesActionListener(event);
				});
			showVerticalProfileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.ShowVerticalProfile"), "ctrl F4",
				this::showVerticalProfileActionListener);
			showVerticalProfileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.ShowVerticalProfileForCoordinates"),
				"ctrl shift F4", event -> {
					if (setXYWithInputDialog())
						showVerticalProfileActionListener(event);
				});
			contextMenu.add(new JSeparator());

			drawLongitudinalProfileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.StartDrawingLongitudinalProfile"),
				this::drawLongitudinalProfileActionListener);
			showLongitudinalProfileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.ShowLongitudinalProfile"), "ctrl F2",
				event -> showLongitudinalProfileActionListener(event, TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE));
			showLongitudinalProfileForCoordinatesMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.ShowLongitudinalProfileForCoordinates"),
				"ctrl shift F1", event -> {
					if (setProfileWithInputDialog())
						showLongitudinalProfileActionListener(event, TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE);
				});
			show2DLongitudinalProfileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.Show2DLongitudinalProfile"), "ctrl F11",
				event -> showLongitudinalProfileActionListener(event, TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE));
			showLongitudinalProfileForCoordinatesMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.ShowVerticalProfileForCoordinates"),
				null, event -> {
					if (setProfileWithInputDialog())
						showLongitudinalProfileActionListener(event, TimeSeriesPostProcessingType.VERTICAL_PROFILE);
				});
			show2DLongitudinalProfileForCoordinatesMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.Show2DLongitudinalProfileForCoordinates"),
				"ctrl shift F2", event -> {
					if (setProfileWithInputDialog())
						showLongitudinalProfileActionListener(event, TimeSeriesPostProcessingType.LONGITUDINAL_2D_PROFILE);
				});

			contextMenu.add(new JSeparator());
			drawAreaMenuItem = contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.StartDrawingArea"),
				this::drawAreaActionListener);
			calculateBudgetMenuItem = contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.CalculateBudget"),
				this::calculateBudgetActionListener);

			contextMenu.add(new JSeparator());
			deletePointMenuItem = contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.DeletePoint"),
				this::deletePointActionListener);

			contextMenu.add(new JSeparator());
			deleteSketchMenuItem = contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.DeleteSketch"),
				this::deleteSketchActionListener);

			loadSketchFromShapeFileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.LoadSketchFromShapeFile"),
				"ctrl shift O",
				event -> GridDisplayUtils.loadSketchFromShapeFile(this, sketchLayer, mapBean.getGeoDatum()));
			saveSketchAsShapeFileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.SaveSketchAsShapeFile"),
				event -> GridDisplayUtils.saveSketchAsShapeFileActionListener(this, sketchLayer, mapBean.getGeoDatum(), getFileText()));

			contextMenu.add(new JSeparator());
			saveContourAsShapeFileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.SaveContoursAsShapeFile"),
				event -> GridDisplayUtils.saveContourAsShapeFile(this, coverageLayers, getFileText()));

			saveGridLinesAsShapeFileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.SaveGridLinesAsShapeFile"),
				event -> GridDisplayUtils.saveGridLinesAsShapeFile(this, coverageLayerTimeSeries, coverageLayers,
					selectedTimeStepTime)
			);

			saveGridCellPolygonsAsShapeFileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.SaveGridCellPolygonsAsShapeFile"),
				event -> GridDisplayUtils.saveGridCellPolygonsAsShapeFile(this, coverageLayerTimeSeries,
					coverageLayers, selectedTimeStepTime)
			);


			contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.SaveFrameAsPNGFile"),
				event -> GridDisplayUtils.saveFrameAsBitmap(this, mapBean, getFileText()));
			contextMenu.add(MESSAGES.getString("GridDisplay.CopyToClipboard"),
				event -> ClipboardUtils.copyImageToClipboard(mapBean));
			saveFrameAsAsciiGridMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.SaveFrameAsASCIIGridFile"),
				event -> GridDisplayUtils.saveFrameAsAsciiGrid(this, getFileText(), coverageLayers));
			saveFrameAsEsriShapeFileMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.SaveFrameAsEsriShapeFile"),
				event -> GridDisplayUtils.saveFrameAsEsriShapeFile(this, coverageLayers, coverageLayerTimeSeries, regionConfig.getLocations(),
					exportShapeIdFunction, selectedTimeStepTime.getTime(), mapBean.getGeoDatum(), getFileText()));

			contextMenu.add(new JSeparator());
			rescaleClassBreaksMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.RescaleClassification"),
				this::rescaleClassBreakLowerValuesActionListener);
			backToOriginalClassBreaksMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.BackToDefaultClassification"),
				event -> backToOriginalClassBreakLowerValues());

			contextMenu.add(new JSeparator());
			resetUserSettingsMenuItem = contextMenu.add(
				MESSAGES.getString("GridDisplayContextMenu.ResetUserSettings"),
				this::resetUserSettingsActionListener);

			contextMenu.add(new JSeparator());
			contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.CopyTimeSeries"),
				this::copyTimeSeriesActionListener);

			contextMenu.add(new JSeparator());
			expandMenuItem = contextMenu.add(Messages.getGlobal().getString("Global.Expand"),
				null, this::expandActionListener);
			collapseMenuItem = contextMenu.add(Messages.getGlobal().getString("Global.Collapse"),
				null, this::collapseActionListener);
			expandAllMenuItem = contextMenu.add(Messages.getGlobal().getString("Global.ExpandAll"),
				null, this::expandAllActionListener);
			collapseAllMenuItem = contextMenu.add(Messages.getGlobal().getString("Global.CollapseAll"),
				null, this::collapseAllActionListener);

			// The display config must be unmarshalled before initTree, which builds the tree from
			// it.
			config = displayConfigFile.unmarshal(GridDisplayComplexType.class);
			exportShapeIdFunction =
				config.getExportShapeIdFunction() == null ? null : new TextAttributeFunction(regionConfig,
					TaskRunDescriptor.NONE, config.getExportShapeIdFunction(), displayConfigFile, "exportShapeIdFunction");
			// Without a configured title the default text is used.
			title = TextUtils.defaultIfNull(config.getTitle(), MESSAGES.getString("GridDisplay.0"));

			setLayout(new BorderLayout());

			spatialThumbnailsPanel = new SpatialThumbnailsPanel(this, this.environment.getDateFormat(), this.environment.getDateFormat(), selectedTimeStepTime);
			spatialThumbnailsSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			spatialThumbnailsSplitPane.add(horizontalSplitPane, JSplitPane.TOP);
			spatialThumbnailsSplitPane.add(spatialThumbnailsPanel, JSplitPane.BOTTOM);
			// Keeps the thumbnails divider inside the pane: past the bottom it moves up to the
			// panel's best height, below 1 it is set to 1.
			spatialThumbnailsPanel.addComponentListener(new ComponentResizedAdapter(event -> {
				if (spatialThumbnailsSplitPane.isShowing()) {
					if (spatialThumbnailsSplitPane.getDividerLocation() > spatialThumbnailsSplitPane.getHeight() - 1)
						spatialThumbnailsSplitPane.setDividerLocation(spatialThumbnailsSplitPane.getHeight() - spatialThumbnailsPanel.getBestHeight());
					else if (spatialThumbnailsSplitPane.getDividerLocation() < 1)
						spatialThumbnailsSplitPane.setDividerLocation(1);
				}
			}));
			spatialThumbnailsPanel.addComponentListener(new ComponentShownAdapter(event -> showSpatialThumbnailsPanel()));
			spatialThumbnailsPanel.addComponentListener(new ComponentHiddenAdapter(event -> hideSpatialThumbnailsPanel()));
			add(spatialThumbnailsSplitPane, BorderLayout.CENTER);
			// Builds the nodes and tree; also sets firstGridPlot and
			// showSpatialThumbnailsPanelConfigured.
			initTree();

			treeScrollPane = new JScrollPane(tree);
			treeScrollPane.setMinimumSize(new Dimension(0, 100));
			// When plots configure thumbnails, the toggle starts off and changePlot applies the
			// plot's own setting.
			if (showSpatialThumbnailsPanelConfigured)
				spatialThumbnailsToggleButton.setSelected(false);
			if (spatialThumbnailsToggleButton.isSelected())
				showSpatialThumbnailsPanel();
			else
				hideSpatialThumbnailsPanel();

			initLocationAttributePanel();

			treeAndLocationAttributesSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			treeAndLocationAttributesSplitPane.add(treeScrollPane, JSplitPane.TOP);
			treeAndLocationAttributesSplitPane.add(locationAttributePanel, JSplitPane.BOTTOM);
			treeAndLocationAttributesSplitPane.setDividerSize(0);

			verticalSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			verticalSplitPane.add(treeAndLocationAttributesSplitPane, JSplitPane.TOP);
			mapFooterText.setVerticalAlignment(SwingConstants.TOP);
			initAggregation();
			initLayerReferenceSlider();
			verticalSplitPane.add(aggregationAndLegendPanel, JSplitPane.BOTTOM);

			horizontalSplitPane.setLeftComponent(verticalSplitPane);
			mapAndFooter = new JPanel();
			mapAndFooter.setLayout(new BorderLayout());
			mapAndFooter.add(new JScrollPane(mapBean), BorderLayout.CENTER);
			mapAndFooter.add(mapFooterText, BorderLayout.SOUTH);
			mapAndFooter.add(SwingUtils.alignVertical(layerReferenceLabel, layerReferenceSlider), BorderLayout.EAST);
			layerPanel = new LayerPanel(mapBean);
			mapAndLegend = new MapBeanAndLegendSplitPane(mapAndFooter, layerPanel, false);
			horizontalSplitPane.setRightComponent(mapAndLegend);
			timeNavigatorToolbar.setDateFormat(environment.getDateFormat());
			timeNavigatorToolbar.setFloatable(false);

			mapBeanToolBar = new MapBeanToolBar(mapBean, event -> mapAndLegend.toggleLegend());
			mapBeanToolBar.setFloatable(false);
			mapBeanToolBar.addSeparator();
			mapBeanToolBar.add(toolBar);
			mapBeanToolBar.addSeparator();
			add(mapBeanToolBar, BorderLayout.NORTH);
			contourButton.setVisible(anyContourPlotAvailable);
			timeButton = new JButton();
			timeButton.setIcon(IconUtils.getIcon(getClass(), "icons", "time_period.png"));
			timeButton.setToolTipText(getToolTipDisplayTimeButton());
			timeButton.addActionListener(new ActionListenerDecorator(this::setTimeButtonActionListener));
			mapBeanToolBar.add(timeButton);
			locationFilterAttributesButton.setIcon(IconUtils.getIcon(getClass(), "icons", "attributes.gif"));
			locationFilterAttributesButton.setToolTipText("Location Attributes Filter");
			locationFilterAttributesButton.addActionListener(new ActionListenerDecorator(this::locationAttributesFilterButtonActionListener));
			locationFilterAttributesButton.setVisible(false);
			mapBeanToolBar.add(locationFilterAttributesButton);
			mapBeanToolBar.addSeparator();

			mapBeanToolBar.add(timeNavigatorToolbar);
			timeNavigatorToolbar.addChangeListener(event -> timeNavigatorChangeListener((TimeNavigatorToolbar) event.getSource()));
			mapBean.addMouseListener(new MouseClickedAdapter(this::mapBeanMouseClickedListener));
			mapBean.addMouseMotionListener(new MouseMovedAdapter(this::mapBeanMouseMovedListener));
			mapBean.addVisibleLayersChangedListener(bmx -> mapBeanVisibleLayersChangedListener(bmx));
			classBreaksComboBox.addActionListener(this::classBreaksComboBoxActionListener);

			Window containingWindow = WindowUtils.getContainingWindow(this);
			panel = new JButtonPanel((WindowUtils.getParentFrame(this) instanceof FewsExplorerPluginFrame) ? getRootPane() : this);
			panel.addCloseButton(new WindowClosingAdapter(this::windowClosingListener));
			panel.addHelpButton(FewsGuiUtil.createHelpTopicListener(containingWindow, 13, "Spatial Display"));

			statusBar = new TimeSeriesStatusBar(containingWindow, environment);
			statusBar.removeDatumField();
			statusBar.setDisplayTime(environment.getSystemTime());
			statusBar.setDisplayTimeAndPeriodActionListener(this::setTimeButtonActionListener);
			statusBar.setDatumActionListener(this::statusBarDatumListener);
			southPanel.setLayout(new BorderLayout());
			southPanel.add(panel, BorderLayout.CENTER);
			southPanel.add(statusBar, BorderLayout.SOUTH);
			add(southPanel, BorderLayout.SOUTH);

			// A plot saved in user settings replaces the first configured plot as firstGridPlot.
			node = setInitialPlotFromUserSettings();
			final GeoMapComplexType geoMap = getGeoMap(firstGridPlot);
			// Without any geo map the display cannot start, so a ValidationException is thrown.
			if (geoMap == null)
				throw new ValidationException(
					"No default geo map configured in GridDisplay ! You should configure at least one geo map.");
			// Animated WMS layers in the first plot are passed as the isProjectX flag.
			if (currentGeoMap != geoMap)
				changeMap(geoMap, MapBeanCastorUtils.countAnimatedWmsLayerInfos(firstGridPlot.castor.getGridPlotComplexTypeChoice()) > 0);

			// Class breaks come first because the threshold legend takes their missing-value
			// colour.
			initClassBreaks(firstGridPlot);
			defaultThresholdClassBreaks = ClassBreaksUtils.createThresholdClassBreaks(
				regionConfig.getThresholdWarningLevels().getAllLevels(), regionConfig.getThresholdWarningLevels(),
				classBreaks.getMissingValueColor());
			initBarLegend(firstGridPlot);
			boolean showLegend = paintScaleLegend && getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE;
			if (legendLayer != null) {
				legendLayer.setVisible(showLegend);
			}
			updateClassBreaksInLegend();
			updateVerticalSplitPaneDividerLocation();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		aggregationPanel.setVisible(false);
		lastValueCheckBox.setVisible(true);
		sketchLayer = (SketchLayer) mapBean.getLayer(SketchLayer.class);

		// The map stays hidden until the one-shot timer zooms to the default extent, so it is not
		// shown at an unzoomed extent.
		mapBean.setVisible(false);

		setVisible(true);
		validate();
		autoExpandTree();

		updateVerticalSplitPaneDividerLocation();
		updateUiTimer = new Timer(100, this::updateUiTimerActionListener);
		updateUiTimer.start();

		Timer timer = new Timer(100, event -> {
			// Runs once after 100 ms.
			mapBean.zoomToDefaultExtent();
			mapBean.setVisible(true);
		});
		timer.setRepeats(false);
		timer.start();
		addChangeListeners();

		// mark the time series and their icons for (re)loading
		timeSeriesDirty.set(true);
		timeSeriesIconsDirty.set(true);


		// With given headers the tree is hidden, since those headers replace the plots.
		if (selectedFewsTimeSeriesHeaders == null)
			tree.requestFocus();
		else
			treeScrollPane.setVisible(false);

		// Docked mode hides the close/help panel and status bar.
		if (docking) {
			panel.setVisible(false);
			statusBar.setVisible(false);
		}

		// Deferred to after the current event: shows the given headers, or selects the initial
		// node under disableEvents and then shows its plot explicitly.
		EventQueue.invokeLater(() -> {
			if (selectedFewsTimeSeriesHeaders != null) {
				try {
					showSelectedTimeSeriesHeaders();
				} catch (Exception validationException) {
					log.error(validationException.getMessage(), validationException);
				}
			} else if (node != null) {
				try (AutoOff ignored = disableEvents.set()) {
					tree.setSelectionPath(new TreePath(node.getPath()));
				}
				displayGridPlotForNode(node);
				timeSeriesDialogDirty.set(true);
			}
		});

		updateLocationVisibilityTimer = new Timer(1000, this::updateLocationVisibilityTimerActionListener);
		updateLocationVisibilityTimer.start();

		// The selection here is made without disableEvents, so the tree listener handles it; the
		// divider is placed at 500.
		if (node != null && selectedFewsTimeSeriesHeaders == null) {
			tree.setSelectionPath(new TreePath(node.getPath()));
			verticalSplitPane.setDividerLocation(500);
		}
		// The factory takes one flag: start the request and import threads in the background.
		externalDataSource = new OpenArchiveExternalDataSourceFactory(dataStore).createExternalDataSource(true);
		// Below normal priority so loading does not slow the event thread.
		loadTimeSeriesThread.setPriority(Thread.NORM_PRIORITY - 1);
		loadTimeSeriesThread.start();
	}

	/**
	 * Finds the node of the group and plot names saved in dispose; null when either is empty or no
	 * longer found.
	 */
	private DefaultMutableTreeNode setInitialPlotFromUserSettings() {
		String groupName = UserSettings.getString("SpatialDisplay", "groupName", ""); // default empty
		if (groupName.isEmpty()) {
			return null;
		}
		String plotName = UserSettings.getString("SpatialDisplay", "plotName", ""); // default empty
		if (plotName.isEmpty()) {
			return null;
		}
		DefaultMutableTreeNode nodeByName = GridDisplayUtils.getNodeByName(rootNode, groupName, plotName);
		if (nodeByName == null) {
			return null;
		}
		firstGridPlot = (GridPlot) nodeByName.getUserObject();
		return nodeByName;
	}

	/**
	 * Expands the whole tree and sizes the left pane to it: width + 30, clamped to 200..300.
	 * Example: 120 gives 200, 250 gives 280, 400 gives 300. If the tree is taller than the space
	 * above the legend area, it is collapsed again.
	 */
	private void autoExpandTree() {
		JTreeUtils.expandAll(tree);
		tree.setVisibleRowCount(tree.getRowCount());

		validate();

		Dimension dimension = tree.getPreferredScrollableViewportSize();
		horizontalSplitPane.setDividerLocation(
				Math.min(
						Math.max(dimension.width + 30, 200),
						300)
		);

		double existSpaceForTree = verticalSplitPane.getHeight() - getPreferredVerticalScrollPaneSouthHeight();
		if (dimension.height <= existSpaceForTree) {
			return;
		}
		// Collapsing under disableEvents keeps expand and collapse handlers from deleting sketch
		// points.
		try (AutoOff off = disableEvents.set()) {
			JTreeUtils.collapseAll(tree);
			tree.expandPath(new TreePath(rootNode));
		}
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	/**
	 * The attribute panel starts hidden; filter changes from the attribute tree go to
	 * locationAttributePanelChangeListener.
	 */
	private void initLocationAttributePanel() {
		locationAttributeTree = new AttributeTree<>();
		locationAttributePanel.getViewport().add(locationAttributeTree);
		locationAttributePanel.setVisible(false);
		locationAttributePanel.setSize(10, 0);
		locationAttributeTree.addChangeListener(locationFilter -> locationAttributePanelChangeListener(locationFilter));
	}

	/**
	 * Places the legend divider so the bottom panel gets its preferred height plus 10 pixels, but
	 * keeps the tree at least half of the height. Nothing is done while the attribute panel shows
	 * or when the location is unchanged.
	 */
	private void updateVerticalSplitPaneDividerLocation() {
		if (locationAttributePanel.isVisible()) {
			return;
		}
		// this is the amount of space needed for the bottom panel
		double preferredVerticalScrollPaneSouthHeight = getPreferredVerticalScrollPaneSouthHeight();

		//calculate the new divider location
		// note that the 10 is arbitrary
		int newDividerLocation = (int) (verticalSplitPane.getHeight() - preferredVerticalScrollPaneSouthHeight - 10d);

		//if the new divider location is less than half of the absolute height, we set it at half of the absolute height
		if (newDividerLocation < verticalSplitPane.getHeight() / 2) {
			// Example: height 800 and bottom 300 give 490; bottom 500 gives 290, below 400, so
			// 400.
			newDividerLocation = verticalSplitPane.getHeight() / 2;
		}

		// no update when the divider location has not changed
		if (calculatedDividerLocation == newDividerLocation) {
			return;
		}
		// fall back to the preferred height of the split pane when no positive location was calculated
		if (newDividerLocation < 1) {
			newDividerLocation = verticalSplitPane.getPreferredSize().height;
		}

		calculatedDividerLocation = newDividerLocation;
		verticalSplitPane.setDividerLocation(newDividerLocation);
		verticalSplitPane.validate();

		// After moving the divider the selected plot is scrolled back into view.
		TreePath selectionPath = tree.getSelectionPath();
		tree.scrollPathToVisible(selectionPath);
	}

	/**
	 * Sums the preferred heights of the visible bottom parts. The table legend is left out when a
	 * bar legend is painted on the map without flags.
	 */
	private double getPreferredVerticalScrollPaneSouthHeight() {
		double height;
		if (paintScaleLegend
				&& getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE) {
			height = 0;
		} else {
			height = legendBean.getPreferredSize().getHeight() + verticalSplitPane.getDividerSize();
		}
		if (lastValueCheckBox.isVisible()) {
			height += lastValueCheckBox.getPreferredSize().getHeight();
		}
		if (classBreaksComboBox.isVisible()) {
			height += classBreaksComboBox.getPreferredSize().getHeight();
		}

		if (aggregationTimeSteps.length > 0) {
			height += aggregationPanel.getPreferredSize().getHeight();
		}
		return height;
	}

	/**
	 * Restores ignore missings and last value from user settings and builds the aggregation and
	 * legend panel.
	 */
	private void initAggregation() {
		currentIgnoreMissings = UserSettings.getBoolean("SpatialDisplay", "ignoreMissings", false); // default false
		// Selections made from settings must not trigger the reload listeners.
		try (AutoOff off = disableEvents.set()) {
			ignoreMissingsCheckBox.setSelected(currentIgnoreMissings);
			movingAggregationCheckBox.setSelected(currentMovingAggregation);
		}

		aggregationSlider.setUI(aggregationSliderUI);

		movingAggregationCheckBox.addActionListener(new ActionListenerDecorator(this::movingCheckBoxActionListener));
		movingAggregationCheckBox.setFocusPainted(false);
		movingAggregationCheckBox.setBorder(new EmptyBorder(2, 2, 1, 0));

		ignoreMissingsCheckBox.addActionListener(new ActionListenerDecorator(this::ignoreMissingsCheckBoxActionListener));
		ignoreMissingsCheckBox.setFocusPainted(false);
		ignoreMissingsCheckBox.setBorder(new EmptyBorder(1, 2, 0, 0));

		lastValueCheckBox.addActionListener(new ActionListenerDecorator(this::lastValueCheckBoxActionListener));
		currentUseLastValue = UserSettings.getBoolean("SpatialDisplay", "lastValueCheckBox", false); // default false
		lastValueCheckBox.setSelected(currentUseLastValue);
		lastValueCheckBox.setFocusPainted(false);

		aggregationSlider.addChangeListener(this::aggregationSliderChangeListener);
		aggregationSlider.addMouseListener(new MouseReleasedAdapter(e -> aggregationSliderMouseReleasedListener(e)));
		aggregationSlider.setMajorTickSpacing(1);
		aggregationSlider.setPaintTicks(true);
		aggregationSlider.setPaintTrack(true);
		aggregationSlider.setSnapToTicks(true);

		aggregationAndLegendPanel.setLayout(new BorderLayout());
		aggregationLabel.setBorder(new EmptyBorder(0, 0, 0, 4));
		aggregationLabel.setHorizontalAlignment(SwingUtilities.RIGHT);
		aggregationTimeSpanLabel.setBorder(new EmptyBorder(0, 0, 0, 4));
		aggregationTimeSpanLabel.setHorizontalAlignment(SwingUtilities.RIGHT);

		JPanel ignoreMissingsLabelPanel = new JPanel(new BorderLayout());
		ignoreMissingsLabelPanel.add(aggregationTimeSpanLabel, BorderLayout.WEST);
		ignoreMissingsLabelPanel.add(ignoreMissingsCheckBox, BorderLayout.EAST);

		aggregationPanel = SwingUtils.alignVertical(
				SwingUtils.alignHorizontal(movingAggregationCheckBox, aggregationLabel),
				SwingUtils.alignHorizontal(ignoreMissingsCheckBox, aggregationTimeSpanLabel),
				aggregationSlider);
		JPanel legendPanel = SwingUtils.alignVertical(lastValueCheckBox, classBreaksComboBox);
		JPanel aggregationAndLegendNorthPanel = SwingUtils.alignVertical(aggregationPanel, legendPanel);
		aggregationAndLegendPanel.add(aggregationAndLegendNorthPanel,
				BorderLayout.NORTH);
		aggregationAndLegendPanel.add(tableLegendScrollPane,
				BorderLayout.CENTER);

		// The legend table gets two listeners: the context menu and colour editing.
		legendBean.registerMouseListenerWithInternalTable(new MouseClickedAdapter(e -> aggregationAndLegendPanelMouseClickedListener(e)));
		legendBean.registerMouseListenerWithInternalTable(new MouseClickedAdapter(e -> colourChooserMouseClickedListener(e)));
		aggregationAndLegendPanel.addMouseListener(new MouseClickedAdapter(e -> aggregationAndLegendPanelMouseClickedListener(e)));
	}

	/**
	 * The vertical slider runs 0..10000 with ticks every 100; updateLayerReference sets its
	 * inversion per parameter direction and loadTimeSeriesArrays may change the tick spacing.
	 */
	private void initLayerReferenceSlider() {
		layerReferenceLabel.setPreferredSize(new Dimension(70, 50));
		layerReferenceLabel.setHorizontalAlignment(SwingUtilities.RIGHT);
		layerReferenceSlider.setMinimum(0);
		layerReferenceSlider.setMaximum(10000);
		layerReferenceSlider.setPaintTicks(true);
		layerReferenceSlider.setMajorTickSpacing(100);
		layerReferenceSlider.setInverted(true);
		layerReferenceSlider.addChangeListener(this::layerReferenceSliderChangeListener);
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * An equal selection is ignored; a new one reloads series and icons.
	 */
	@Override
	public void setFewsExplorerSelection(final FewsExplorerSelection selection) {
		final TaskRunDescriptorSelection taskRunDescriptors = toSelection(selection.getTaskRunDescriptors());
		if (selectedTaskRunDescriptors.equals(taskRunDescriptors)) {
			return;
		}
		selectedTaskRunDescriptors = taskRunDescriptors;
		breakLoadingTimeSeries();
		timeSeriesDirty.set(true);
		timeSeriesIconsDirty.set(true);
		resumeLoadingTimeSeries();
	}

	@Override
	public void setConfigFile(ConfigFile displayConfigFile) {
		this.displayConfigFile = displayConfigFile;
	}

	/**
	 * The time zone is read from the environment's date format, so the navigator gets it again and
	 * every time label is redrawn.
	 */
	@Override
	public void setTimeZone(final TimeZone zone) {
		timeNavigatorToolbar.setDateFormat(environment.getDateFormat());
		timeDialog.updateTimeZone();
		updateMapFooter();
		updateTimeLabelsLayer();
		updateCommentLayer();
		mapBean.markDirty();
		mapBean.repaint();
	}

	/**
	 * Builds groups and plots the user may view into local objects, then assigns nodes, root and
	 * the contour flag together. Throws when no plot was found. A rebuild after the first must run
	 * on the event thread.
	 */
	private void createNodes() throws ValidationException {
		if (rootNode != null && !EventQueue.isDispatchThread()) {
			throw new IllegalStateException("!EventQueue.isDispatchThread()");
		}
		final List<Node> nodes = new ArrayList<>();
		final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("invisible");
		// One-element array so the recursion can OR contour availability into it.
		boolean[] anyContourPlotAvailable = {false};

		final HashSet usedLocationSet = new HashSet<>();
		final LinkedHashSet plotGroupIds = new LinkedHashSet();

		for (int i = 0, n = config.getGridPlotGroupCount(); i < n; i++) {
			final GridPlotGroupComplexType plotGroup = config.getGridPlotGroup(i);
			// Groups without view permission are left out with their whole subtree.
			if (!Permissions.getInstance().hasPermission(plotGroup.getViewPermission())) {
				continue;
			}
			final MutableTreeNode groupNode = createGroupNode(plotGroup, plotGroupIds, null, nodes, anyContourPlotAvailable, usedLocationSet);
			if (groupNode != null) {
				rootNode.add(groupNode);
			}
		}
		// The used locations are fixed by the first build; later builds only refresh their
		// visibilities at the display time.
		if (usedLocations == null) {
			usedLocations = Location.clasz.newArrayFrom(usedLocationSet);
			usedLocationsVisibilities = new boolean[usedLocations.length];
		}
		for (int i = 0; i < usedLocations.length; i++) {
			this.usedLocationsVisibilities[i] = usedLocations[i].isVisible(timeDialog.getDisplayTime());
		}
		this.nodes = nodes;
		this.rootNode = rootNode;
		this.anyContourPlotAvailable = anyContourPlotAvailable[0];

		if (firstGridPlot == null)
			throw new ValidationException("Config Error: No plots defined or no plots found with view permission or other config error. see log file\n" + displayConfigFile);
	}

	/**
	 * Creates the tree over the built nodes with a renderer for bold fonts and status icons,
	 * single selection, incremental search, context menu and tooltips.
	 */
	private void initTree() throws ValidationException {
		assert EventQueue.isDispatchThread();
		showSpatialThumbnailsPanelConfigured = false;
		createNodes();

		// Scrolling to a path keeps the horizontal scroll position, so long labels do not shift
		// the tree sideways.
		tree = new JTree(rootNode) {
			@Override
			public void scrollPathToVisible(TreePath nPath) {
				final JScrollBar horizontalScrollBar = treeScrollPane.getHorizontalScrollBar();
				final int oldValue = horizontalScrollBar == null ? 0 : horizontalScrollBar.getValue();
				super.scrollPathToVisible(nPath);
				if (horizontalScrollBar != null) {
					horizontalScrollBar.setValue(oldValue);
				}
			}
		};

		// Nodes marked bold are rendered in a bold font
		final Font defaultFont = tree.getFont();
		final Font boldFont = defaultFont.deriveFont(Font.BOLD);
		// Leaves get plot icons and folders group icons, both overlaid with the series status.
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				final JLabel renderer = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				Node node = GridDisplayUtils.getNode(value);
				if (node == null) {
					return renderer;
				}
				renderer.setFont(node.bold ? boldFont : defaultFont);
				renderer.setIcon(leaf ?
						getPlotIcon(node, renderer.getIcon()) :
						getFolderIcon(node, renderer.getIcon()));
				return renderer;
			}
		};
		tree.setCellRenderer(renderer);
		// Expand start path if node was selected
		tree.setExpandsSelectedPaths(true);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addTreeSelectionListener(this::treeSelectionListener);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
		tree.addMouseListener(new MouseClickedAdapter(
				e -> treeMouseClickedListener(e)));
		DataTipManager.get().register(tree);

		JTreeUtils.initRowHeight(tree);
	}

	/**
	 * Swaps in the rebuilt root and reselects the previous node, found by Node.equals on name and
	 * parent chain, and shows its plot. Without a match the root is expanded.
	 */
	private void updateTree() {
		assert EventQueue.isDispatchThread();
		final Node selectedNode = GridDisplayUtils.getSelectedNode(tree);
		((DefaultTreeModel) tree.getModel()).setRoot(rootNode);
		final DefaultMutableTreeNode selectedTreeNode = selectedNode == null ? null : JTreeUtils.getNodeByUserObject(rootNode, selectedNode);

		if (selectedTreeNode == null) {
			if (rootNode != null)
				tree.expandPath(new TreePath(tree.getModel().getRoot()));
		} else {
			final TreePath selectedPath = new TreePath(selectedTreeNode.getPath());
			tree.setSelectionPath(selectedPath);
			tree.scrollPathToVisible(selectedPath);
			displayGridPlotForNode(selectedTreeNode);
		}
	}

	/**
	 * Group icon with completely-missing and threshold overlays. A completely missing result is
	 * not shown while infos are dirty or loading. Groups with only WMS layers do not show the
	 * completely-missing state.
	 */
	private Icon getFolderIcon(Node node, Icon defaultIcon) {
		TimeSeriesInfo timeSeriesInfo = node.timeSeriesInfo;
		if (timeSeriesInfo == null) {
			return defaultIcon;
		}
		if (timeSeriesInfo.isCompletelyMissing() && (timeSeriesIconsDirty.get() || !loadIconsFinished)) {
			return defaultIcon;
		}
		int showMissings = FewsIcons.THRESHOLDS_VISIBLE;
		if (!node.containsOnlyWmsLayers) {
			showMissings |= FewsIcons.COMPLETELY_MISSING_VISIBLE;
		}
		showMissings |= FewsIcons.THRESHOLD_OVERLAY_VISIBLE | FewsIcons.DEFAULT_ICON_AS_BACKGROUND_VISIBLE;
		if (environment.isSomeSeriesCompletelyMissingIconVisible()) {
			showMissings |= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
		}
		return FewsIcons.getTimeSeriesIcon(defaultIcon, timeSeriesInfo, showMissings, 16, 16);
	}

	/**
	 * The first paint of a plot marks it visible and sets treeNodeVisibilityChanged, so the loader
	 * loads its info early. A wait icon shows until the info exists.
	 */
	private Icon getPlotIcon(Node node, Icon icon) {
		TimeSeriesInfo timeSeriesInfo = node.timeSeriesInfo;
		if (!node.visible) {
			node.visible = true;
			treeNodeVisibilityChanged = true;
		}
		if (timeSeriesInfo == null)
			return new IconStack(new Icon[]{FewsIcons.getIcon(FewsIcons.INVISIBLE), FewsIcons.getIcon(FewsIcons.WAIT)});
		int iconMode = FewsIcons.COMPLETELY_MISSING_VISIBLE | FewsIcons.THRESHOLDS_VISIBLE;
		if (environment.isSomeSeriesCompletelyMissingIconVisible())
			iconMode |= FewsIcons.SOME_SERIES_COMPLETELY_MISSING_VISIBLE;
		if (node.containsOnlyWmsLayers)
			iconMode |= FewsIcons.USE_WEB_FOR_EVERYWHERE_MISSING;
		return FewsIcons.getTimeSeriesIcon(icon, timeSeriesInfo, iconMode, 16, 16);
	}

	/**
	 * Recursively creates the tree node of a plot group with its plots and subgroups. Plots whose
	 * sets fail to resolve are logged and skipped. Plots without series and without animated WMS
	 * layers are left out, as are groups with no children.
	 */
	private MutableTreeNode createGroupNode(GridPlotGroupComplexType gridPlotGroup, Set parentGroupIds, Group parentNode, List<Node> nodeList, boolean[] hasContourPlot, Set<Location> locations) {
		assert EventQueue.isDispatchThread();

		String name = gridPlotGroup.getName() == null ? gridPlotGroup.getId() : gridPlotGroup.getName();
		name = environment.getIdNameDescription(gridPlotGroup.getId(), name, gridPlotGroup.getDescription());

		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
		Group group = new Group();
		group.name = name;
		group.id = gridPlotGroup.getId();
		group.parent = parentNode;
		group.bold = gridPlotGroup.getHighlight();
		nodeList.add(group);
		treeNode.setUserObject(group);

		// Each group gets its own copy of the id path, so siblings do not share one set.
		Set groupIds = new LinkedHashSet(parentGroupIds);
		groupIds.add(gridPlotGroup.getId());

		for (int i = 0, n = gridPlotGroup.getGridPlotGroupComplexTypeChoiceCount(); i < n; i++) {
			GridPlotGroupComplexTypeChoiceItem choiceItem = gridPlotGroup.getGridPlotGroupComplexTypeChoice(i).
					getGridPlotGroupComplexTypeChoiceItem();
			if (choiceItem.getGridPlotGroup() == null) {
				GridPlotComplexType gridPlotType = choiceItem.getGridPlot();
				TimeSeriesSets seriesSets;
				try {
					seriesSets = GridDisplayUtils.getTimeSeriesSets(regionConfig, displayConfigFile, gridPlotType, timeDialog.getDisplayTime());
				}
				catch (Exception e) {
					log.error("Config.Error: " + e.getMessage() + "\n" + displayConfigFile, e);
					continue;
				}
				// Locations of the plot's sets feed the used location set for the visibility
				// timer.
				Locations locationsInTimeSeriesSets = seriesSets.getLocations(timeDialog.getDisplayTime());
				for (int j = 0, m = locationsInTimeSeriesSets.size(); j < m; j++)
					locations.add(locationsInTimeSeriesSets.get(j));
				if (seriesSets.isEmpty() &&
						MapBeanCastorUtils.countAnimatedWmsLayerInfos(gridPlotType.getGridPlotComplexTypeChoice()) == 0)
					continue;

				GridPlot gridPlot = new GridPlot();
				// The first plot accepted anywhere becomes the initial plot.
				if (firstGridPlot == null) firstGridPlot = gridPlot;
				gridPlot.castor = gridPlotType;
				gridPlot.containsOnlyWmsLayers = GridDisplayUtils.containsOnlyWmsLayers(gridPlotType);
				if(gridPlot.castor.hasShowThumbnailsPanel()){
					showSpatialThumbnailsPanelConfigured = true;
				}
				gridPlot.timeSeriesSets = seriesSets;
				gridPlot.parent = group;
				// A plot with non-WMS data clears containsOnlyWmsLayers on its ancestors.
				if(!gridPlot.containsOnlyWmsLayers && group.containsOnlyWmsLayers){
					propogateContainsOnlyWms(gridPlot);
				}
				// One plot with a contour colour is enough to make the contour button available.
				hasContourPlot[0] |= gridPlot.castor.getContourLinesColor() != null;
				gridPlot.parentPlotGroupIds = groupIds;
				treeNode.add(new DefaultMutableTreeNode(gridPlot, false));
				nodeList.add(gridPlot);
			}
			else {
				GridPlotGroupComplexType childGridPlotGroup = choiceItem.getGridPlotGroup();
				if (childGridPlotGroup != null && Permissions.getInstance().hasPermission(childGridPlotGroup.getViewPermission())) {
					MutableTreeNode childComponent = createGroupNode(choiceItem.getGridPlotGroup(), groupIds, group, nodeList, hasContourPlot, locations);
					if (childComponent != null)
						treeNode.add(childComponent);
				}
			}
		}

		// Empty groups are removed from the flat list too, so loadTimeSeriesInfos does not see
		// them.
		if (treeNode.getChildCount() == 0) {
			nodeList.remove(group);
			return null;
		}
		else
			return treeNode;
	}

	/**
	 * ANDs the node's flag into each ancestor up to the root.
	 */
	private static void propogateContainsOnlyWms(Node node) {
		Node parent = node.parent;
		while (parent != null) {
			parent.containsOnlyWmsLayers &=  node.containsOnlyWmsLayers;
			parent = parent.parent;
		}
	}

	/**
	 * Updates each coverage layer for the selected time: values, contours, labels and grid line
	 * colour; then sketch, tracks, animated WMS layers and map time. Grid lines get unique
	 * colours, with the excluded-cell colours reserved.
	 */
	private void loadCurrentTimeStep() {
		assert EventQueue.isDispatchThread();

		UniqueColorReleaser uniqueColorReleaser = null;
		Set<Geometry> layersWithGridLines = null;
		if (gridLinesButton.isSelected()) {
			uniqueColorReleaser = new UniqueColorReleaser();
			uniqueColorReleaser.reserveColor(PredefinedColor.GRID_EXCLUDED1.getColor()); // not allow an overlapping gridLine that has same color as Excluded
			uniqueColorReleaser.reserveColor(PredefinedColor.GRID_EXCLUDED2.getColor());
			uniqueColorReleaser.reserveColor(PredefinedColor.GRID_EXCLUDED3.getColor());
			layersWithGridLines = new HashSet<>();
		}

		for (int i = coverageLayers.length - 1; i >= 0; i--) // Make sure first layer lays on top
		{
			CoverageLayer coverageLayer = coverageLayers[i];
			CoverageLayerTimeSeries seriesControl = coverageLayerTimeSeries[i];
			seriesControl.updateCoverageLayer(coverageLayer, selectedTimeStepTime.getTime(), selectedForecast, currentUseLastValue);
			// Contours are not recomputed during animation.
			if (anyContourPlotAvailable) seriesControl.updateContours(
					coverageLayer,
					contourButton.isEnabled() && contourButton.isSelected(),
					!timeNavigatorToolbar.isAnimating(),
					contourColor,
					defaultContourValues);

			String displayUnit = null;
			if (unitLabelMenuItem.isSelected())
				displayUnit = displayUnitsUsed ? currentParameterGroup.getDisplayUnit() : currentParameterGroup.getUnit();
			boolean onAggregatedTimeStep = ObjectArrayUtils.indexOf(aggregationTimeSteps,
					currentAggregationTimeStep) >= 1;
			coverageLayer.setLabels(LabelPaintUtils.getLabels(
					coverageLayer,
					seriesControl,
					selectedForecast,
					selectedTimeStepTime.getTime(),
					labelDropDownToggleButton.isSelected(),
					valueLabelMenuItem.isSelected(),
					displayUnit,
					locationLabelMenuItem.isSelected(),
					AttributeDef.NONE,
					getSelectedFlagsType(),
					displayOptions,
					regionConfig.getThresholdGroups(),
					TaskRunDescriptor.NONE,
					onAggregatedTimeStep));

			Geometry geometry = coverageLayer.getGeometry();
			// Only the first layer of a geometry gets a grid line colour, since add returns false
			// for a geometry already seen; other layers get none.
			if (uniqueColorReleaser != null
					&& geometry != null
					&& (geometry.getType().hasLines() || geometry.getType().hasPolygons())
					&& (layersWithGridLines == null || layersWithGridLines.add(geometry)))
				coverageLayer.setGridLineColor(uniqueColorReleaser.getUniqueColor());
			else
				coverageLayer.setGridLineColor(null);
		}

		updateSketchState();

		TrackLayer.setCurrentTime(trackLayers, selectedTimeStepTime.getTime());

		updateAnimatedWmsLayers();

		mapBean.setTime(selectedTimeStepTime.getTime());
		mapBean.markDirty();
		mapBean.repaint();
	}

	private void updateAnimatedWmsLayers() {
		for (int i = 0; i < animatedWmsLayerInfos.length; i++) {
			AnimatedWmsLayerInfo layerInfo = animatedWmsLayerInfos[i];
			layerInfo.updateLayer(animatedWmsLayers[i], selectedTimeStepTime.getTime(), timeDialog.getDisplayTime());
		}
	}

	/**
	 * Puts the current class breaks, line colour and labels on each track layer; the time is set
	 * in loadCurrentTimeStep.
	 */
	private void updateTrackLayers() {
		assert EventQueue.isDispatchThread();

		for (int i = 0; i < trackLayerTimeSeries.length; i++) {
			TrackLayer trackLayer = trackLayers[i];
			trackLayer.setClassBreaks(classBreaks);
			TrackLayerTimeSeries trackLayerControl = trackLayerTimeSeries[i];
			trackLayerControl.updateLayer(trackLayer);
			trackLayer.setLineColor(trackLayerControl.getLineColor());
			trackLayer.setDisplayCurrentTrackOnly(trackLayerControl.getDisplayCurrentTrackOnly());

			String displayUnit = null;
			if (unitLabelMenuItem.isSelected())
				displayUnit = displayUnitsUsed ? currentParameterGroup.getDisplayUnit() : currentParameterGroup.getUnit();
			boolean onAggregatedTimeStep = ObjectArrayUtils.indexOf(aggregationTimeSteps, currentAggregationTimeStep) >= 1;
			trackLayer.setLabels(LabelPaintUtils.getLabels(trackLayer, labelDropDownToggleButton.isSelected(),
					valueLabelMenuItem.isSelected(), displayUnit, locationLabelMenuItem.isSelected(), displayOptions,
					regionConfig.getThresholdGroups(), environment.getDateFormat(),
					onAggregatedTimeStep));
		}
	}

	/**
	 * Deletes the sketch when the data no longer fit it. Another value type deletes it. For GRID,
	 * a changed geometry type deletes it unless both are rectangular grids. Example: rectangular
	 * GRID to another rectangular GRID keeps it; GRID to POLYGON deletes it.
	 */
	private void updateSketchState() {
		assert EventQueue.isDispatchThread();

		Geometry geometry = coverageLayers.length == 0 ? null : coverageLayers[0].getGeometry();
		if (geometry != null) currentGeometryType = geometry.getType();
		boolean isGridCompatible;
		if (timeSeriesValueType == previousTimeSeriesValueType) {
			isGridCompatible = currentGeometryType != null &&
				currentGeometryType.isRectangularGrid() && previousGeometryType != null &&
				previousGeometryType.isRectangularGrid();
			if (timeSeriesValueType == TimeSeriesValueType.GRID) {
				if (currentGeometryType != previousGeometryType && !isGridCompatible)
					sketchLayer.deleteSketch();
			}
		}
		else // object type change: all bets are off!
			sketchLayer.deleteSketch();
		previousTimeSeriesValueType = timeSeriesValueType;
		previousGeometryType = currentGeometryType;
	}

	/**
	 * Sets the selected grid plot.
	 *
	 * @param gridPlotId the id of the grid plot to be selected.
	 */
	public void setSelectedGridPlotById(String gridPlotId) {
		// A local copy, since rootNode is replaced when the tree is rebuilt.
		DefaultMutableTreeNode rootNode = this.rootNode;
		if (rootNode == null) {
			log.error("No rootNode available");
			return;
		}

		DefaultMutableTreeNode treeNode = JTreeUtils.getNode(rootNode, GridPlot.class, o -> TextUtils.equals(o.getId(), gridPlotId));
		if (treeNode == null) {
			log.error("Could not find grid plot with id " + gridPlotId + "\n" + displayConfigFile);
			return;
		}

		// Selecting the path fires the tree listener, and the plot is then shown explicitly too.
		TreePath path = new TreePath(treeNode.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
		displayGridPlotForNode(treeNode);
		timeSeriesDialogDirty.set(true);
	}

	/**
	 * Builds everything for a plot: series controls filtered by the location attribute filter,
	 * animated WMS and track controls, parameter group and value type. Then map, layers, flags,
	 * aggregation, class breaks, legend, footer, labels and thumbnails. It ends by resetting the
	 * forecast and marking series dirty.
	 */
	private void changePlot(final GridPlot plot) throws Exception {
		assert EventQueue.isDispatchThread();
		CoverageLayerTimeSeries[] coverageSeries = MapBeanCastorUtils
				.createCoverageLayerTimeSeries(plot.castor, this.regionConfig, TimeZoneUtils.GMT, this.displayConfigFile);
		assert coverageSeries.length > 0 || MapBeanCastorUtils.countAnimatedWmsLayerInfos(
				plot.castor.getGridPlotComplexTypeChoice()) > 0 ||
				MapBeanCastorUtils.countTrackLayerTimeSeries(plot.castor.getGridPlotComplexTypeChoice()) > 0;

		this.locationFilterLocationRelations = MapBeanCastorUtils
				.getLocationFilterLocationRelations(plot.castor, this.regionConfig, this.displayConfigFile);
		this.locationFilterAttributeDefs = MapBeanCastorUtils
				.getLocationFilterAttributeDefs(plot.castor, this.regionConfig, this.displayConfigFile);

		// The divider of a visible attribute panel is remembered before the panel may be hidden.
		if (this.locationAttributePanel.isVisible()) {
			this.treeAndLocationAttributesSplitPaneDividerLocation =
					this.treeAndLocationAttributesSplitPane.getDividerLocation();
		}
		this.locationFilterAttributesButton.setVisible(this.locationFilterAttributeDefs.length > 0);
		final boolean locationAttributesVisible = this.locationFilterAttributeDefs.length > 0
				&& this.locationFilterAttributesButton.isSelected();
		this.locationAttributePanel.setVisible(locationAttributesVisible);
		if (locationAttributesVisible) {
			this.treeAndLocationAttributesSplitPane
					.setDividerLocation(this.treeAndLocationAttributesSplitPaneDividerLocation);
		}
		this.treeAndLocationAttributesSplitPane.setDividerSize(locationAttributesVisible ? 5 : 0);
		if (this.locationAttributePanel.isVisible()) {
			this.locationAttributeTree.update(
					CoverageLayerTimeSeries.getTimeSeriesSetsVisibleInSD(coverageSeries)
							.getLocations(this.timeDialog.getDisplayTime()),
							this.locationFilterLocationRelations, this.locationFilterAttributeDefs,
							this.environment.getSystemTime());
		}
		// When the filter removes every series, the unfiltered ones are kept, so the map is not
		// left empty.
		final CoverageLayerTimeSeries[] filtered = CoverageLayerTimeSeries.filter(coverageSeries,
				this.locationFilter);
		if (filtered.length > 0) coverageSeries = filtered;
		this.animatedWmsLayerInfos = MapBeanCastorUtils.createAnimatedWmsLayerInfos(
				plot.castor.getGridPlotComplexTypeChoice(), this.regionConfig, TimeZoneUtils.GMT, displayConfigFile);

		this.coverageLayerTimeSeries = CoverageLayerTimeSeries.remainCoverageLayerTimeSeriesVisibleInSD(coverageSeries);
		this.trackLayerTimeSeries = MapBeanCastorUtils.createTrackLayerTimeSeries(plot.castor.getGridPlotComplexTypeChoice(),
				this.regionConfig, TimeZoneUtils.GMT, this.displayConfigFile,
				Period.create(this.timeDialog.getDisplayTime()));

		// The combined sets are what the loader checks change events against.
		this.timeSeriesSets = TimeSeriesSets.create(this.trackLayerTimeSeries.length == 0 ?
				this.coverageLayerTimeSeries :
				ObjectArrayUtils.copy(this.coverageLayerTimeSeries, this.trackLayerTimeSeries,
						new TimeSeriesSetsProvider[this.coverageLayerTimeSeries.length + this.trackLayerTimeSeries.length]));
		this.timeSeriesDirty.set(true);

		// The first coverage set, or else the first track set, decides parameter group and value
		// type.
		final TimeSeriesSet set = this.coverageLayerTimeSeries.length > 0 ?
				this.coverageLayerTimeSeries[0].getValueOrUTimeSeriesSets().get(0) :
				this.trackLayerTimeSeries.length > 0 ? this.trackLayerTimeSeries[0].getValueTimeSeriesSet() : null;
		this.currentParameterGroup = set == null ? ParameterGroup.NONE : set.getParameter().getGroup();
		this.timeSeriesValueType = set == null ? null : set.getValueType();
		timeNavigatorToolbar.setMovieFrameDurationMillis(plot.castor.getMovieFrameDurationMillis());
		this.updateDatumToggleButton();

		// Without a geo map the user is told which plot and groups lack one, and the old layers
		// stay.
		final GeoMapComplexType geoMap = this.getGeoMap(plot);
		if (geoMap == null) {
			JOptionPane.showMessageDialog(this, "No default geo map found for plot " + plot.castor.getId()
					+ ':' + plot.getName() + " groups  :" + TextUtils.join(plot.parentPlotGroupIds.toArray(), '/')
					+ " parameter group: " + this.currentParameterGroup.getId() + " \n" + this.displayConfigFile);
			return;
		}
		if (this.currentGeoMap != geoMap) this.changeMap(geoMap, this.animatedWmsLayerInfos.length > 0);

		this.contourColor = plot.castor.getContourLinesColor() == null ?
				PredefinedColor.GRID_CONTOUR.getColor() :
				DataStoreCastorUtils.createColorFromCastor(plot.castor.getContourLinesColor());

		// New layers
		TileServerLayer.clear(this.animatedWmsLayers);
		SwingUtils.setVisible(this.animatedWmsLayers, false);
		this.animatedWmsLayers = MapBeanCastorUtils.addLayersIfAbsent(this.mapBean, "animated_wms",
				new TileServerLayer[this.animatedWmsLayerInfos.length]);

		CoverageLayer.clear(this.coverageLayers);
		SwingUtils.setVisible(this.coverageLayers, false);
		this.timeLabelsLayer = GridDisplayUtils
				.initTimeLabelsLayer(this.config, this.mapBean, plot, this.timeLabelsLayer);
		this.commentLayer = GridDisplayUtils.initCommentLayer(this.config, this.mapBean, plot, this.commentLayer);
		this.logoLayer = GridDisplayUtils.initLogoLayer(plot.castor, this.mapBean, this.logoLayer,
				this.environment.getDataStore().getConfig().getMapLayerFiles().getDefaults(), this.displayConfigFile);
		this.coverageLayers = MapBeanCastorUtils.addLayersIfAbsent(this.mapBean, "coverage",
				new CoverageLayer[this.coverageLayerTimeSeries.length]);
		TrackLayer.clear(this.trackLayers);
		SwingUtils.setVisible(this.trackLayers, false);
		this.trackLayers = MapBeanCastorUtils.addLayersIfAbsent(this.mapBean, "track", new TrackLayer[this.trackLayerTimeSeries.length]);
		// Contours are enabled only when the plot has a contour colour and no contour layers of
		// its own.
		if (this.anyContourPlotAvailable) {
			this.contourButton.setEnabled(plot.castor.getContourLinesColor() != null &&
					!CoverageLayerTimeSeries.containsContourLayers(coverageSeries));
		}

		// Every plot needs the sketch layer added by changeMap.
		this.sketchLayer = (SketchLayer) this.mapBean.getLayer(SketchLayer.class);
		if (this.sketchLayer == null) throw new ValidationException(MESSAGES.getString("GridDisplay.9") + plot.castor.getId());

		this.updateFlagButtons();
		this.availableFlags.clear();
		CoverageLayerTimeSeries.setFlagsType(this.coverageLayerTimeSeries, this.getSelectedFlagsType());

		this.updateAggregation(plot);
		this.initClassBreaks(plot);
		this.initBarLegend(plot);

		final GridDisplayDefaultsComplexType defaults = GridDisplayUtils.getActiveDefaults(this.config, plot,
				t -> t.getContourValuesCount() > 0);
		// Defaults with no contour values, or an empty list of them, mean no default contours.
		// Of several configured contour value lists the first is used.
		this.defaultContourValues = defaults == null || defaults.getContourValues(0).getValueCount() == 0 ?
				null : defaults.getContourValues(0).getValue();
		CoverageLayerTimeSeries.initCoverageLayers(this.coverageLayerTimeSeries, this.coverageLayers, this.classBreaks,
				this.arrowClassBreaks, this.defaultQualityFlagsClassBreaks, this.defaultModifierFlagsClassBreaks,
				this.defaultThresholdClassBreaks);
		this.updateClassBreaksInLegend();
		this.updateMapFooter();
		this.updateTimeLabelsLayer();
		this.updateCommentLayer();
		if (this.aggregationTimeSteps.length > 0) {
			this.aggregationLabel.setText(GridDisplayUtils.getAggregationTypeString(this.aggregationFunctionType));
			this.aggregationTimeSpanLabel.setText(
					GridDisplayUtils.getAggregationLabelText(this.currentAggregationTimeStep));
		}
		// Per-plot settings for recent forecasts and thumbnail spacing.
		this.numberOfRecentForecasts = plot.castor.getNumberOfRecentForecasts();
		this.gapBetweenThumbnails = plot.castor.getGapBetweenThumbnails();
		if (this.showSpatialThumbnailsPanelConfigured) {
			if (plot.castor.getShowThumbnailsPanel()) {
				this.spatialThumbnailsToggleButton.setSelected(true);
				this.showSpatialThumbnailsPanel();
			} else {
				this.spatialThumbnailsToggleButton.setSelected(false);
				this.hideSpatialThumbnailsPanel();
			}
		}
		// Cleared so the UI timer picks the newest forecast of the new plot.
		this.selectedForecast = null;
		this.timeSeriesDirty.set(true);
	}

	/**
	 * Label items are enabled only for scalar, sample or track data; decimal items when some set
	 * can still add or remove a decimal.
	 */
	private void updateLabelButtons() {
		final boolean anyValueLabelAvailable = CoverageLayerTimeSeries.contains(this.coverageLayerTimeSeries, TimeSeriesValueType.SCALAR)
				|| CoverageLayerTimeSeries.contains(this.coverageLayerTimeSeries,  TimeSeriesValueType.SAMPLE)
				|| TrackLayer.hasTrack(this.trackLayers);
		this.valueLabelMenuItem.setEnabled(anyValueLabelAvailable);
		this.unitLabelMenuItem.setEnabled(anyValueLabelAvailable);
		this.locationLabelMenuItem.setEnabled(anyValueLabelAvailable);
		if (this.coverageLayerTimeSeries.length == 0 || this.coverageLayerTimeSeries[0].getValueOrUTimeSeriesSets().isEmpty()) {
			this.addDecimalMenuItem.setEnabled(false);
			this.removeDecimalMenuItem.setEnabled(false);
		} else {
			final boolean addDecimalEnabled = this.isTrueForAnyTimeSeriesSet(this::canAddDecimal);
			this.addDecimalMenuItem.setEnabled(addDecimalEnabled);
			final boolean removeDecimalEnabled = this.isTrueForAnyTimeSeriesSet(this::hasDecimalsShown);
			this.removeDecimalMenuItem.setEnabled(removeDecimalEnabled);
		}
	}

	/**
	 * Flags apply to scalar series only.
	 */
	private void updateFlagButtons() {
		assert EventQueue.isDispatchThread();
		final boolean contains = CoverageLayerTimeSeries.contains(this.coverageLayerTimeSeries, TimeSeriesValueType.SCALAR);
		this.flagsDropDownToggleButton.setEnabled(contains);
		this.noFlagsMenuItem.setEnabled(contains);
		this.qualityFlagsMenuItem.setEnabled(contains);
		this.modifierFlagsMenuItem.setEnabled(contains);
		this.thresholdsMenuItem.setEnabled(contains);
	}

	/**
	 * Shows the classification either as a bar legend on the map (bar legend configured, no flags)
	 * or in the table. With the table the divider is kept at least 20 pixels above the bottom.
	 */
	private void updateClassBreaksInLegend() {
		final boolean showLegendLayer = this.paintScaleLegend &&
				this.getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE;
		if (this.legendLayer != null) this.legendLayer.setVisible(showLegendLayer);
		this.tableLegendScrollPane.setVisible(!showLegendLayer);
		if (showLegendLayer) {
			this.legendLayer.setClassBreaks(this.getAvailableClassBreaks());
		} else {
			this.tableLegendScrollPane.setVisible(true);
			if (this.verticalSplitPane.getDividerLocation() >= this.verticalSplitPane.getHeight() - 20) {
				this.verticalSplitPane.setDividerLocation(this.verticalSplitPane.getHeight() - 20);
			}
			this.legendBean.setClassBreaks(this.getAvailableClassBreaks());
		}
		ObjectArrayUtils.forEach(this.coverageLayers,
				layer -> setCoverageLayerLegendVisible(showLegendLayer, layer));
	}

	/**
	 * A flags item counts only when enabled, so flags are off for data without scalars even if an
	 * item stays selected.
	 */
	private CoverageLayerTimeSeries.FlagsType getSelectedFlagsType() {
		if (this.qualityFlagsMenuItem.isEnabled() && this.qualityFlagsMenuItem.isSelected())
			return CoverageLayerTimeSeries.FlagsType.QUALITY;
		if (this.modifierFlagsMenuItem.isEnabled() && this.modifierFlagsMenuItem.isSelected())
			return CoverageLayerTimeSeries.FlagsType.MODIFIER;
		if (this.thresholdsMenuItem.isEnabled() && this.thresholdsMenuItem.isSelected())
			return CoverageLayerTimeSeries.FlagsType.THRESHOLDS;
		return CoverageLayerTimeSeries.FlagsType.NONE;
	}

	/**
	 * Legend for the current flags mode: quality and threshold legends are built from the flags
	 * found in the last load.
	 */
	private ClassBreaks getAvailableClassBreaks() {
		if (this.qualityFlagsMenuItem.isEnabled() && this.qualityFlagsMenuItem.isSelected())
			return ClassBreaksUtils.createQualityFlagsClassBreaks(this.availableFlags);
		if (this.modifierFlagsMenuItem.isEnabled() && this.modifierFlagsMenuItem.isSelected())
			return this.defaultModifierFlagsClassBreaks;
		if (this.thresholdsMenuItem.isEnabled() && this.thresholdsMenuItem.isSelected())
			return ClassBreaksUtils.createThresholdClassBreaks(this.availableFlags,
					this.regionConfig.getThresholdWarningLevels(), this.defaultThresholdClassBreaks.getMissingValueColor());
		return this.classBreaks;
	}

	/**
	 * Plot geo map, else the one of the active defaults, else the first in the config.
	 */
	private GeoMapComplexType getGeoMap(final GridPlot plot) {
		final GeoMapComplexType geoMap = plot.castor.getGeoMap();
		if (geoMap != null) return geoMap;
		final GridDisplayDefaultsComplexType defaults = GridDisplayUtils.getActiveDefaults(this.config,
				plot, t -> t.getGeoMap() != null);
		if (defaults != null) return defaults.getGeoMap();
		return GridDisplayUtils.getFirstGeoMap(this.config);
	}

	private void changeMap(GeoMapComplexType geoMap, boolean isProjectX) throws ValidationException {

		// The data store config serves the map layer resources, which the castor
		// initializer takes; it adds the coverage and sketch layers, checks layer permissions, and
		// adds no animated WMS layers (isProjectX).
		DataStoreMapLayerResources mapLayerResources = environment.getDataStore().getConfig().getMapLayerResources();
		ConfigFileSelection iconFilesSelection = environment.getDataStore().getConfig().getIconFiles().getDefaults();

		nl.ixvodex.fews.util.CastorUtils.initMapBeanFromCastor(mapBean, geoMap, true, displayConfigFile, mapLayerResources, iconFilesSelection, true);

		currentGeoMap = geoMap;

		// A new map datum needs a new editable point for coordinates.
		editableMapBeanGeoPoint = mapBean.getGeoDatum().createEditablePoint();
		xyCoordinateDecimalFormat.setMaximumFractionDigits(mapBean.getGeoDatum() == GeoDatum.WGS_1984 ? 3 : 0);
	}

	/**
	 * Sets aggregation type, steps and moving aggregation from the plot, or none when showing
	 * given headers. Keeps the current step when still offered, else the first. Shows the
	 * aggregation panel or the last value check box, never both.
	 */
	private void updateAggregation(GridPlot gridPlot) {
		boolean lastValueCheckBoxVisible = true;
		if (selectedFewsTimeSeriesHeaders == null && gridPlot != null) {
			aggregationFunctionType = GridDisplayUtils.getAggregationType(
					gridPlot.castor.getGridPlotComplexTypeChoice3());
			aggregationTimeSteps = GridDisplayUtils.getAggregationTimeSteps(
					gridPlot.castor.getGridPlotComplexTypeChoice3(), regionConfig.getTimeSteps(), TimeZone.getDefault(),
					timeSeriesSets, loadedPeriodBeforeAggregation, displayConfigFile);
			currentMovingAggregation = UserSettings.getBoolean("SpatialDisplay", "movingAggregation",
					GridDisplayUtils.isMovingAggregationTimeConfigured(gridPlot.castor.getGridPlotComplexTypeChoice3()));
			lastValueCheckBoxVisible = GridDisplayUtils.getLastValueCheckBoxVisible(gridPlot.castor.getGridPlotComplexTypeChoice3());
		} else {
			aggregationFunctionType = TimeSeriesAggregationUtils.AggregationType.NONE;
			aggregationTimeSteps = TimeStep.clasz.emptyArray();
			currentMovingAggregation = false;
		}
		if (ObjectArrayUtils.indexOf(aggregationTimeSteps, currentAggregationTimeStep) == -1) {
			currentAggregationTimeStep = aggregationTimeSteps.length == 0 ? null : aggregationTimeSteps[0];
		}

		// Last value is used only when the plot shows the check box and the user chose it.
		if (aggregationTimeSteps.length == 0) {
			lastValueCheckBox.setVisible(lastValueCheckBoxVisible);
			currentUseLastValue = lastValueCheckBoxVisible && UserSettings.getBoolean("SpatialDisplay",
					"lastValueCheckBox", false);
			aggregationPanel.setVisible(false);
		} else {
			lastValueCheckBox.setVisible(false);
			currentUseLastValue = false;
			aggregationPanel.setVisible(true);
			// Slider values set from code must not trigger a reload.
			try (AutoOff ignored = disableEvents.set()) {
				//update moving aggregation
				movingAggregationCheckBox.setSelected(currentMovingAggregation);
				aggregationSlider.setVisible(true);
				aggregationSlider.setMinimum(0);
				aggregationSlider.setMaximum(aggregationTimeSteps.length - 1);
				aggregationSlider.setValue(ObjectArrayUtils.indexOf(aggregationTimeSteps, currentAggregationTimeStep));
			}
		}
	}

	/**
	 * Hides the layer reference controls without a range; otherwise inverts the slider for
	 * downward positive parameters and places the thumb at the current value.
	 */
	private void updateLayerReference() {
		if (layerReferenceRange == FloatRange.EMPTY) {
			layerReferenceLabel.setVisible(false);
			layerReferenceSlider.setVisible(false);
		} else {
			Parameter layerReferenceParameter = CoverageLayerTimeSeries.getLayerReferenceParameter(coverageLayerTimeSeries);
			layerReferenceSlider.setInverted(
					layerReferenceParameter.getVerticalPositiveDirection() == VerticalPositiveDirection.DOWN);
			layerReferenceLabel.setVisible(true);
			updateLayerReferenceLabel();
			layerReferenceSlider.setVisible(true);
			try (AutoOff ignored = disableEvents.set()) {
				layerReferenceSlider.setValue(GridDisplayUtils.calculateLayerReferenceSliderPosition(
						currentLayerReference, layerReferenceRange));
			}
		}
	}

	/**
	 * Footer with the forecast legend of the shown headers, wrapped in HTML, then resized to the
	 * text.
	 */
	private void updateMapFooter() {
		assert EventQueue.isDispatchThread();
		String forecastLegend = FewsUtils.getForecastLegend(FewsUtils.getForecastKeys(
				CoverageLayerTimeSeries.getTimeSeriesHeaders(coverageLayerTimeSeries, selectedForecast), viewMode,
				regionConfig.getWorkflowDescriptors()), false, " ; ", environment);
		mapFooterString = TextUtils.defaultIfNull(forecastLegend, " ");
		mapFooterText.setText("<html>" + mapFooterString + "</html>");
		GridDisplayUtils.resizeFooter(mapAndFooter, mapFooterText);
	}

	/**
	 * Runs on the loader thread. Reads coverage and track series, schedules external imports,
	 * aggregates into temporary runs when an aggregation step is chosen, works out the layer
	 * reference range and value, and applies it. Any error is rethrown unchecked.
	 */
	private void loadTimeSeriesArrays() {
		try {
			TimeSeriesView view = createTimeSeriesView();

			// Filled during loading and published afterwards, so readers see complete sets.
			IntSet availableFlags = new IntSet();
			// Index 1 or more means aggregation.
			boolean aggregate = ObjectArrayUtils.indexOf(aggregationTimeSteps, currentAggregationTimeStep) >= 1;
			Box<Period, TimeSeriesArrays> loadResult = CoverageLayerTimeSeries.load(coverageLayerTimeSeries, view,
					regionConfig.getThresholdGroups(), availableFlags, currentAggregationTimeStep,
					aggregationFunctionType, currentIgnoreMissings, currentMovingAggregation, currentUseLastValue,
					aggregate);
			loadedPeriodBeforeAggregation = loadResult.getObject0();
			TimeSeriesArrays timeSeriesArrays = loadResult.getObject1();
			externalDataSource.scheduleNewDataImportRequests(timeSeriesArrays,
					timeSeriesArrays.getPeriod(), false, Period.NEVER);

			this.availableFlags = availableFlags;

			// Load trackLayerTimeSeries without aggregation
			TrackLayerTimeSeries.load(trackLayerTimeSeries, view);

			// Aggregate coverages
			if (aggregate) {
				// The first aggregation creates the activity; later ones delete its previous
				// temporary runs first.
				if (aggregationSystemActivityDescriptor == null) {
					aggregationSystemActivityDescriptor = environment.getDataStore().getRuns()
							.getSystemActivityDescriptors().add(SystemActivityType.SSD);
				} else {
					environment.getDataStore().getRuns().getTimeSeriesBlobs()
							.deleteTemporaryRuns(aggregationSystemActivityDescriptor);
				}
				// From here on, `view` writes to the aggregation runs. The layer reference below
				// is then applied to the aggregated coverages, not the loaded ones.
				// The data store gives views on its default region configuration, which is the one
				// this display shows.
				view = environment.getDataStore().createTimeSeriesView(aggregationSystemActivityDescriptor,
						timeDialog.getDisplayTime());
				view.setFiringChangeEventsEnabled(false);
				CoverageLayerTimeSeries.aggregateCoverages(coverageLayerTimeSeries, view,
						currentAggregationTimeStep, aggregationFunctionType, currentIgnoreMissings,
						currentMovingAggregation);
			}

			// Set layer reference
			if (displayedGridPlot != null && displayedGridPlot.castor.getVerticalSliderRange() != null) {
				try {
					// The configured interval sets the tick spacing of the slider (0..10000 over the
					// range).
					final float[] interval = {Float.NaN};
					// The configured interval sets the slider tick spacing. Example: interval 0.5
					// over extent 10 gives round(0.5 / 10 * 10000) = 500.
					layerReferenceRange = CastorUtils.createFloatRangeFromCastor(
							displayedGridPlot.castor.getVerticalSliderRange(), value -> interval[0] = value, displayConfigFile);
					if (interval[0] > 0 && layerReferenceRange.getExtent() > 0)
						layerReferenceSlider.setMajorTickSpacing(Math.max(1, Math.round(interval[0] / layerReferenceRange.getExtent() * 10000)));
				} catch (Exception e) {
					layerReferenceRange = FloatRange.EMPTY;
					log.error("Config.Error " + e.getMessage() + " plot id " + displayedGridPlot.getId() + "\n" +
							displayConfigFile);
				}
			} else {
				layerReferenceRange = CoverageLayerTimeSeries.getLayerReferenceRange(coverageLayerTimeSeries);
			}
			Parameter layerReferenceParameter = CoverageLayerTimeSeries.getLayerReferenceParameter(coverageLayerTimeSeries);
			// A current value outside the new range is replaced: the lower end for downward
			// positive parameters, else the upper end.
			if (!layerReferenceRange.contains(currentLayerReference)) {
				currentLayerReference = layerReferenceParameter.getVerticalPositiveDirection() == VerticalPositiveDirection.DOWN ?
						layerReferenceRange.getLowerValue() :
						layerReferenceRange.getUpperValue();
			}
			if (!Float.isNaN(currentLayerReference)) {
				CoverageLayerTimeSeries.applyLayerReference(coverageLayerTimeSeries, view, currentLayerReference);
			}
			uiSpatialThumbnailsDirty.set(true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * With the toggle on, shows the panel and fills it with all coverage and track times, or
	 * clears it when there are none; with the toggle off, hides and clears it.
	 */
	private void updateSpatialThumbnails() {
		assert EventQueue.isDispatchThread();
		if (spatialThumbnailsToggleButton.isSelected()) {
			showSpatialThumbnailsPanel();
			TimeSeriesArrays allCoverageTimeSeriesArrays = CoverageLayerTimeSeries.getCoverageTimeSeriesArrays(coverageLayerTimeSeries);
			allCoverageTimeSeriesArrays.addAll(TrackLayerTimeSeries.getTimeSeriesArrays(trackLayerTimeSeries));
			long[] allCoverageTimes = allCoverageTimeSeriesArrays.toAllTimesArray();
			if (allCoverageTimes.length == 0) {
				spatialThumbnailsPanel.clearModel();
			} else {
				spatialThumbnailsPanel.updateModel(mapBean, classBreaks, arrowClassBreaks, coverageLayerTimeSeries,
						allCoverageTimes, gapBetweenThumbnails, selectedForecast, selectedTimeStepTime, true);
			}
		} else {
			hideSpatialThumbnailsPanel();
			spatialThumbnailsPanel.clearModel();
		}
	}

	/**
	 * View for loading the shown series: display time, manual period if set, selected task runs,
	 * view mode, units and datum. The datum is local when chosen or when global is not allowed.
	 */
	private TimeSeriesView createTimeSeriesView() throws DataStoreException {
		TimeSeriesView view = environment.createTimeSeriesView(timeDialog.getDisplayTime());
		view.setGeometryAndRelationPeriod(Period.ANY_TIME);
		view.setRemoveDuplicateTimeSeries(true);
		if (timeDialog.isRelativePeriodManual()) {
			Period viewPeriod = timeDialog.getPeriod();
			view.setOverrulingViewPeriod(viewPeriod);
			view.setOverruleViewPeriodAlways(true);
			view.setMaximumViewPeriod(viewPeriod);
		}
		view.setTaskRunSelection(toTaskRunDescriptors(selectedTaskRunDescriptors));
		view.setViewMode(viewMode);
		view.setDisplayUnitsUsed(displayUnitsUsed);
		view.setLocalDatum(localDatum || !allowDatumGlobal);
		view.setGlobalDatumPossibleWithoutHeight(true);
		view.setThresholdsVisible(true);
		view.setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(TimeSeriesView.RemoveEmptyDynamicEnsembleMembersForReadCompleteForecast.NEVER);

		// For several recent forecasts the search count is set, the forecast times read and
		// selected, then the count reset to 0.
		if (numberOfRecentForecasts > 1 && viewMode !=
				TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN) {
			view.setForecastSearchCountPerSearchPeriod(numberOfRecentForecasts);
			long[] forecastTimes = view.getForecastTimes(CoverageLayerTimeSeries.getTimeSeriesSetsVisibleInSD(coverageLayerTimeSeries));
			view.setSelectedForecastTimeZeros(forecastTimes);
			view.setSelectedExternalForecastTimes(forecastTimes);
			view.setForecastSearchCountPerSearchPeriod(0);
		}
		view.setRemoveArchiveMissingOnRead(false);

		return view;
	}

	/**
	 * Refills the navigator with the times of coverages, tracks and animated WMS layers, sets
	 * markers, tooltips and per-time colours, and picks the selected index.
	 */
	private void updateTimeNavigator() {
		assert EventQueue.isDispatchThread();

		// Read before the times are replaced, to know whether the user sat at the last step.
		boolean wasAtLastStep = currentTimeStepIndex == timeNavigatorToolbar.getTimeCount() - 1;

		TimeSeriesArrays coverageTimeSeriesArrays = CoverageLayerTimeSeries.getCoverageTimeSeriesArrays(coverageLayerTimeSeries,
				selectedForecast);
		coverageTimeSeriesArrays.addAll(TrackLayerTimeSeries.getTimeSeriesArrays(trackLayerTimeSeries));

		long[] times = AnimatedWmsLayerInfo.getTimes(animatedWmsLayerInfos, timeDialog.getDisplayTime(),
				coverageTimeSeriesArrays.toAllTimesArray());

		try (final AutoOff off = disableEvents.set()) {
			timeNavigatorToolbar.setTimes(times);
		}

		timeNavigatorToolbar.setUseColoredSlider(coverageLayers.length > 0);

		// Without coverage series only system time and display time are marked.
		if (coverageLayerTimeSeries.length == 0) { // Display at least the markers for system time and display time.
			setMarker(environment.getSystemTime(), "systemTime");
			setMarker(timeDialog.getDisplayTime(), "displayTime");
			return;
		}

		// Quickhack to extract forecast time:
		CoverageLayerTimeSeries.CoverageArrays coverageArrays = coverageLayerTimeSeries[0].getCoverageArrays(selectedForecast);
		if (coverageArrays == null)
			return;
		FewsTimeSeriesHeaders headers = coverageArrays.getValueOrUTimeSeriesHeaders();
		if (headers == null)
			return;

		FewsTimeSeriesHeader header = headers.get(0);
		final TimeSeriesType timeSeriesType = header.getTimeSeriesType();

		long forecastTime;
		// Time zero comes from the earliest external forecast time, or from the task run of
		// simulated series; otherwise there is no marker.
		if (timeSeriesType.hasExternalForecastTime())
			forecastTime = coverageTimeSeriesArrays.getEarliestForecastTime();
		else if (timeSeriesType.isSimulatedForecastingOrTemporary())
			forecastTime = header.getModuleInstanceRunDescriptor() == ModuleInstanceRunDescriptor.NONE ? Long.MIN_VALUE
					: header.getModuleInstanceRunDescriptor().getTaskRunDescriptor().getTime0();
		else
			forecastTime = Long.MIN_VALUE;


		timeNavigatorToolbar.eraseAllMarkers();
		// With several layers, regular arrays get missing first and last steps added.
		if (coverageLayers.length > 1) {
			coverageTimeSeriesArrays.forEachWhere(array -> ((TimeSeriesArray) array).isTimeStepRegular(), array -> ((TimeSeriesArray) array).addMissingFirstTimeStep());
			coverageTimeSeriesArrays.forEachWhere(array -> ((TimeSeriesArray) array).isTimeStepRegular(), array -> ((TimeSeriesArray) array).addMissingLastTimeSteps());
		}

		setMarker(environment.getSystemTime(), "systemTime");
		setMarker(timeDialog.getDisplayTime(), "displayTime");
		setMarker(forecastTime, "timeZero");

		// With several layers, tooltips name the module instance of the first layer whose array
		// contains that time, else the first layer.
		if (coverageLayers.length > 1) {
			//use tooltip to show moduleInstanceDescription:
			for (int j = 0; j < times.length; j++) {
				String tooltip = timeNavigatorToolbar.getTooltip(j);
				if (tooltip != null) {
					int index = 0;
					for (int i = 0; i < coverageLayerTimeSeries.length; i++) {
						CoverageLayerTimeSeries.CoverageArrays coverageArrays2 = coverageLayerTimeSeries[i].getCoverageArrays(selectedForecast);
						if (coverageArrays2 == null) continue;
						TimeSeriesArray coverageArray = coverageArrays2.getValueOrUCoverageArray();
						if (coverageArray == null) continue;
						if (coverageArray.containsTime(times[j])) {
							index = i;
							break;
						}
					}
					String moduleInstanceId = coverageLayerTimeSeries[index].getTimeSeriesSets().get(0)
							.getModuleInstanceDescriptors().get(0).getId();
					String moduleInstanceDescription = displayOptions.getModuleInstanceDescription(moduleInstanceId);
					if (moduleInstanceDescription == null) moduleInstanceDescription = moduleInstanceId;
					String fullText = tooltip + " " + moduleInstanceDescription;
					timeNavigatorToolbar.setToolTip(j, fullText);
				}
			}
		}

		final CoverageLayerTimeSeries[] coverageLayerTimeSeries = this.coverageLayerTimeSeries;
		final ClassBreaks classBreaks = getAvailableClassBreaks();
		for (int i = 0; i < times.length; i++) {
			Color color = getTimeNavigatorColor(coverageLayerTimeSeries, classBreaks, times[i]);
			timeNavigatorToolbar.setColor(i, color);
		}
		// Stays at the newest time after a running-run refresh; otherwise takes the time nearest
		// the previous selection.
		if (keepSelectionAtLastAvailableTime && wasAtLastStep && !timeNavigatorToolbar.isAnimating()) {
			currentTimeStepIndex = times.length - 1;
		} else {
			currentTimeStepIndex = timeNavigatorToolbar.nearestIndexOf(selectedTimeStepTime.getTime());
		}

		if (times.length > 0) {
			selectedTimeStepTime.setTime(times[currentTimeStepIndex]);
		}
		try (final AutoOff off = disableEvents.set()) {
			if (currentTimeStepIndex != -1) {
				timeNavigatorToolbar.setIndex(currentTimeStepIndex);
			}
		}
		timeNavigatorToolbar.repaint();
	}

	/**
	 * Colour of a navigator time: white for data in contour-only plots (null when missing), else
	 * the class colour of the maximum value, made opaque.
	 */
	private Color getTimeNavigatorColor(CoverageLayerTimeSeries[] coverageLayerTimeSeries, ClassBreaks classBreaks, long time) {
		if (CoverageLayerTimeSeries.containsOnlyContourLines(coverageLayerTimeSeries))
			return !containsOnlyMissing(time, coverageLayerTimeSeries) ? Color.WHITE : null;

		float value = CoverageLayerTimeSeries.getMaxValue(coverageLayerTimeSeries, time, selectedForecast, currentUseLastValue, true);
		Color color = classBreaks.getValueColor(value);

		if (color != null && color.getAlpha() != 255)
			color = ColorUtils.createAlphaColor(color, 255);
		return color;
	}

	/**
	 * Also true when the array is empty. A layer without coverage arrays for the selected forecast
	 * is skipped.
	 */
	private boolean containsOnlyMissing(long time, CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
		for (CoverageLayerTimeSeries cv : coverageLayerTimeSeries) {
			CoverageLayerTimeSeries.CoverageArrays coverageArrays = cv.getCoverageArrays(selectedForecast);
			if (coverageArrays == null) continue;
			TimeSeriesArray coverageArray = coverageArrays.getValueOrUCoverageArray();
			if (coverageArray.containsTime(time) && coverageArray.getCoverage(coverageArray.indexOfTime(time)) != null)
				return false;
		}
		return true;
	}

	/**
	 * Marks the time nearest the given time with the configured colour and label; times outside
	 * the navigator period are ignored.
	 */
	private void setMarker(long time, String markerName) {
		assert EventQueue.isDispatchThread();
		if (!timeNavigatorToolbar.getPeriod().contains(time)) return;
		int index = timeNavigatorToolbar.nearestIndexOf(time);
		timeNavigatorToolbar.setMarkerColor(index, displayOptions.getColor(markerName));
		String timeString = environment.getDateFormat().format(new Date(time));
		String label = displayOptions.getLabel(markerName);
		String toolTip = label == null ? timeString : label + " " + timeString;
		timeNavigatorToolbar.setToolTip(index, toolTip);
	}

	/**
	 * Chooses the classification of the plot or its defaults, or a blue-to-red one from the data.
	 * Applies the saved choice, user colours, system unit conversion and saved range, then sets
	 * the arrow breaks.
	 */
	private void initClassBreaks(GridPlot gridPlot) throws Exception {
		assert EventQueue.isDispatchThread();
		GridDisplayDefaultsComplexType defaults = GridDisplayUtils.getActiveDefaults(config, gridPlot, (defaultsC) -> defaultsC.getClassBreaksChoiceCount() > 0);
		ClassBreaksChoice[] classBreaksChoices;
		ArrowClassBreaksChoice arrowClassBreaksChoice;
		if (gridPlot != null && gridPlot.castor.getClassBreaksChoiceCount() > 0) {
			classBreaksChoices = gridPlot.castor.getClassBreaksChoice();
			arrowClassBreaksChoice = gridPlot.castor.getArrowClassBreaksChoice();
		} else {
			classBreaksChoices = defaults == null ? null : defaults.getClassBreaksChoice();
			arrowClassBreaksChoice = defaults == null ? null : defaults.getArrowClassBreaksChoice();
		}

		classBreaksUserSettingsKey = ClassBreaksUtils.getUserSettingsKey(defaults, gridPlot == null ? null : gridPlot.castor);
		String displayUnit = currentParameterGroup == null ? null : currentParameterGroup.getDisplayUnit();
		ConfigFileSelection configFileSelection = environment.getDataStore().getConfig().getIconFiles().getDefaults();
		// Without configured class breaks a single blue-to-red classification is made from the
		// data.
		classBreaksList = classBreaksChoices == null || classBreaksChoices.length == 0
				? new ClassBreaks[]{createBlueToRedClassBreaks()}
				: MapBeanCastorUtils.createClassBreaksFromCastor(classBreaksChoices, displayOptions, displayUnit, configFileSelection, displayConfigFile);
		String className = UserSettings.getString("classBreaks", classBreaksUserSettingsKey, null);

		// The description stored in user settings is used if it matches one of the list. A missing
		// setting or a name that no longer exists falls back to the first entry.
		classBreaks = ObjectUtils.defaultIfNull(ObjectArrayUtils.getFirst(classBreaksList, (c) -> className != null && className.equals(c.getDescription())), classBreaksList[0]);

		// The combo box is filled only with several classifications, under disableEvents.
		if (classBreaksList.length > 1) {
			try (final AutoOff off = disableEvents.set()) {
				classBreaksComboBox.setModel(new DefaultComboBoxModel<>(classBreaksList));
				classBreaksComboBox.setSelectedItem(classBreaks);
			}
		}
		classBreaksComboBox.setVisible(classBreaksList.length > 1 && getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE);

		// The original is kept before user colours, for reset.
		originalClassBreaks = classBreaks;
		classBreaks = UserDefinedColorSettings.apply("classBreak colors for " + classBreaksUserSettingsKey, classBreaks);

		// Class breaks are configured in display units, so they are converted when display units
		// are off.
		if (!displayUnitsUsed)
			classBreaks = ClassBreaksUtils.calculateSystemUnitClassBreaks(currentParameterGroup, regionConfig, classBreaks);

		if (UserSettings.variableExists("classBreak range for " + classBreaksUserSettingsKey, "min")) {
			double min = UserSettings.getDouble("classBreak range for " + classBreaksUserSettingsKey, "min");
			double max = UserSettings.getDouble("classBreak range for " + classBreaksUserSettingsKey, "max");
			rescaleClassBreakLowerValues(new FloatRange((float) min, (float) max));
		}
		// Arrows use the main class breaks unless configured separately.
		this.arrowClassBreaks = arrowClassBreaksChoice == null ? classBreaks
				: MapBeanCastorUtils.createClassBreaksFromCastor(arrowClassBreaksChoice, displayOptions, null, displayConfigFile);
	}

	/**
	 * Decides between bar and table legend from the plot or defaults, and creates or removes the
	 * bar legend layer. Position, width, length and label placement are applied when configured.
	 */
	private void initBarLegend(GridPlot gridPlot) {
		GridPlotLegendChoice gridPlotLegendChoice = gridPlot.castor.getGridPlotLegendChoice();
		if (gridPlotLegendChoice == null) {
			GridDisplayDefaultsComplexType defaults = GridDisplayUtils.getActiveDefaults(config, gridPlot, (defaultsC) -> defaultsC.getGridPlotLegendChoice() != null);
			if (defaults != null) {
				gridPlotLegendChoice = defaults.getGridPlotLegendChoice();
			}
		}
		paintScaleLegend = gridPlotLegendChoice != null && (gridPlotLegendChoice.getBarLegend() != null
				|| GridPlotLegendStyleStringType.BAR.toString().equals(gridPlotLegendChoice.getLegendStyle()));

		// cleanup:
		if (legendLayer != null) {
			legendLayer.setClassBreaks(null);
			legendLayer.setVisible(false);
		}
		// An empty array removes the legend layer from the map.
		if (!paintScaleLegend) {
			MapBeanCastorUtils.addLayersIfAbsent(mapBean, "legendBar", LegendBarLayer.clasz.emptyArray());
			legendLayer = null;
			return;
		}

		// create:
		legendLayer = MapBeanCastorUtils.addLayersIfAbsent(mapBean, "legendBar", new LegendBarLayer[1])[0];
		legendLayer.useDefaults();
		if (gridPlotLegendChoice == null) {
			return;
		}
		GridPlotBarLegendComplexType barLegend = gridPlotLegendChoice.getBarLegend();
		if (barLegend == null) {
			return;
		}
		if (barLegend.getPosition() != null)
			legendLayer.setPosition(barLegend.getPosition());
		if (barLegend.hasWidth())
			legendLayer.setStripWidth(barLegend.getWidth());
		if (barLegend.hasLength())
			legendLayer.setLength(barLegend.getLength());
		if (barLegend.hasLabelsInside())
			legendLayer.setTickLabelsInside(barLegend.getLabelsInside());

	}

	/**
	 * Builds the default classification from the loaded coverage and track arrays.
	 */
	private ClassBreaks createBlueToRedClassBreaks() {
		TimeSeriesArrays coverageTimeSeriesArrays = CoverageLayerTimeSeries.getCoverageTimeSeriesArrays(coverageLayerTimeSeries, selectedForecast);
		coverageTimeSeriesArrays.addAll(TrackLayerTimeSeries.getTimeSeriesArrays(trackLayerTimeSeries));
		return GridDisplayUtils.createBlueToRedClassBreaks(coverageTimeSeriesArrays);
	}

	/**
	 * Asks a new range, starting from the plotted value range or, without one, the first and last
	 * lower values. Saves it in tree mode and rescales.
	 */
	private void rescaleClassBreakLowerValuesActionListener(ActionEvent e) {
		assert getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE;
		FloatRange rangeOfLayers = CoverageLayer.getPlottedValueRange(coverageLayers);
		if (rangeOfLayers == FloatRange.EMPTY) rangeOfLayers = new FloatRange(
				classBreaks.getLowerValue(0), classBreaks.getLowerValue(classBreaks.size() - 1));
		FloatRange range = GridDisplayUtils.showRescaleClassBreaksDialog(this, rangeOfLayers, getDecimalFormat());
		if (range == null) return;
		if (selectedFewsTimeSeriesHeaders == null) {
			UserSettings.setDouble("classBreak range for " + classBreaksUserSettingsKey, "min", range.getLowerValue());
			UserSettings.setDouble("classBreak range for " + classBreaksUserSettingsKey, "max", range.getUpperValue());
		}
		rescaleClassBreakLowerValues(range);
		updateUIAfterClassBreakChange();
	}

	private DecimalFormat getDecimalFormat() {
		if (coverageLayerTimeSeries.length == 0) return new DecimalFormat();
		// The index found in coverageLayers is used on coverageLayerTimeSeries, so both arrays are
		// expected in the same order. If every layer is flagged, the first layer is used.
		// A layer shows flagged values while it shows quality, modifier or threshold flags.
		int indexOf = ObjectArrayUtils.indexOf(coverageLayerTimeSeries, layer -> layer.getFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE);
		if (indexOf == -1)
			return LabelPaintUtils.createDecimalFormat(coverageLayerTimeSeries[0].getValueOrUTimeSeriesSets()
					.get(0), displayOptions, true);
		else
			return LabelPaintUtils.createDecimalFormat(coverageLayerTimeSeries[indexOf].getValueOrUTimeSeriesSets()
					.get(0), displayOptions, true);
	}

	/**
	 * Redraws everything that shows class colours.
	 */
	private void updateUIAfterClassBreakChange() {
		updateClassBreaksInLegend();
		updateTimeNavigator();
		mapBean.markDirty();
		mapBean.repaint();
		updateSpatialThumbnails();
	}

	/**
	 * Rescales the classification to the range with the display resolution of the first set (1
	 * without series). Arrow breaks follow when they were the same object, and layers using the
	 * old breaks get the new ones.
	 */
	private void rescaleClassBreakLowerValues(FloatRange range) {
		ClassBreaks oldClassBreaks = classBreaks;
		boolean equals = this.classBreaks != arrowClassBreaks;
		float resolution = coverageLayerTimeSeries.length == 0 ? 1 : coverageLayerTimeSeries[0].getValueOrUTimeSeriesSets().get(0).getParameter().getDisplayValueResolution();
		classBreaks = GridDisplayUtils.rescaleClassBreakLowerValues(mapBean, this.classBreaks,
				range.getLowerValue(), range.getUpperValue(), resolution);
		if (!equals)
			arrowClassBreaks = classBreaks;

		for (CoverageLayer coverageLayer : coverageLayers)
			if (coverageLayer.getClassBreaks() == oldClassBreaks)
				coverageLayer.setClassBreaks(classBreaks);
	}

	/**
	 * Switches the classification; arrows follow when they were the same object. The choice is
	 * saved by description.
	 */
	private void classBreaksComboBoxActionListener(ActionEvent e) {

		if (disableEvents.isSet()) return;

		assert getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE;
		boolean sameClassBreaks = classBreaks == arrowClassBreaks;
		classBreaks = (ClassBreaks) classBreaksComboBox.getSelectedItem();
		originalClassBreaks = classBreaks;
		if (sameClassBreaks) arrowClassBreaks = classBreaks;
		updateClassBreaksInLegend();

		CoverageLayerTimeSeries.initCoverageLayers(coverageLayerTimeSeries, coverageLayers, classBreaks, arrowClassBreaks, defaultQualityFlagsClassBreaks, defaultModifierFlagsClassBreaks, defaultThresholdClassBreaks);
		timeSeriesDirty.set(true);
		uiSpatialThumbnailsDirty.set(true);

		UserSettings.setString("classBreaks", classBreaksUserSettingsKey, classBreaks.getDescription());
	}

	/**
	 * Removes the saved range and puts the current colours on the original lower values.
	 */
	private void backToOriginalClassBreakLowerValues() {

		assert getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE;

		UserSettings.deleteValue("classBreak range for " + classBreaksUserSettingsKey, "min");
		UserSettings.deleteValue("classBreak range for " + classBreaksUserSettingsKey, "max");

		Color[] colors = new Color[classBreaks.size()];
		for (int i = 0; i < classBreaks.size(); i++) {
			colors[i] = classBreaks.getColor(i);
		}

		ClassBreaks newClassBreaks = originalClassBreaks.newColors(colors);

		ObjectArrayUtils.forEachWhere(coverageLayers, coverageLayer -> coverageLayer.getClassBreaks() == classBreaks, coverageLayer -> coverageLayer.setClassBreaks(newClassBreaks));

		classBreaks = newClassBreaks;

		updateUIAfterClassBreakChange();
	}

	public void toFront() {
		setVisible(true);
	}

	/**
	 * Listeners are kept in fields so the same objects can be removed.
	 */
	private void addChangeListeners() {
		DataStore dataStore = environment.getDataStore();
		// removeChangeListeners removes both again.
		dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(timeSeriesBlobsChangeListener);
		dataStore.getRuns().getModuleInstanceRunDescriptors().addCurrentsChangeListener(currentsChangeListener);
	}

	/**
	 * Without a started display there are no listeners.
	 */
	private void removeChangeListeners() {
		if (environment == null) return;
		environment.getDataStore().getRuns().getTimeSeriesBlobs().removeChangeListener(timeSeriesBlobsChangeListener);
		environment.getDataStore().getRuns().getModuleInstanceRunDescriptors().removeCurrentsChangeListener(currentsChangeListener);
	}

	/**
	 * Loads tree infos in priority order: the shown plot, visible plots in its group, all visible
	 * plots, then the group and all plots. The finish time is not updated when the pass was
	 * interrupted.
	 */
	private void loadTimeSeriesInfos() throws DataStoreException, ValidationException {

		TimeSeriesView view = environment.createTimeSeriesView(timeDialog.getDisplayTime());
		view.setCalculatedStatistics(TimeSeriesInfoStatistics.FAST);
		if (timeDialog.isRelativePeriodManual()) {
			Period period = timeDialog.getPeriod();
			view.setOverrulingViewPeriod(period);
			view.setOverruleViewPeriodAlways(true);
			view.setMaximumViewPeriod(period);
		}
		view.setTaskRunSelection(toTaskRunDescriptors(selectedTaskRunDescriptors));
		view.setViewMode(viewMode);

		final GridPlot displayedGridPlot = this.displayedGridPlot;
		if (displayedGridPlot != null && displayedGridPlot.timeSeriesInfo == null) {
			displayedGridPlot.timeSeriesInfo = view.readInfos(displayedGridPlot.timeSeriesSets).combine();
			uiIconsDirty.set(true);
		}

		if (displayedGridPlot != null) loadTimeSeriesInfos(view, displayedGridPlot.parent, true);
		loadTimeSeriesInfos(view, null, true);
		if (displayedGridPlot != null) loadTimeSeriesInfos(view, displayedGridPlot.parent, false);
		loadTimeSeriesInfos(view, null, false);

		if (loadTimeSeriesThreadInterrupted) return;

		loadTimeSeriesInfoFinishedTime = System.currentTimeMillis();
	}

	/**
	 * Reads missing infos of plots, limited to a group and to visible plots if asked. Combined
	 * infos are pushed to the parents once per run of plots between group entries.
	 */
	private void loadTimeSeriesInfos(TimeSeriesView view, Group group, boolean visibleOnly) throws ValidationException, DataStoreException {
		List<GridPlot> visibleInGroup = new ArrayList<>();
		boolean timeSeriesChanged = false;

		for (Node child : nodes) {
			if (child instanceof Group) {
				// A full pass over all groups pushes the previous group's infos when reaching the
				// next group entry.
				if (timeSeriesChanged && !visibleOnly && group == null) {
					updateParentsTimeSeriesInfo(visibleInGroup);
				}

				timeSeriesChanged = false;
				visibleInGroup.clear();

			} else {
				if (visibleOnly && !child.visible) continue;

				// Plots that became visible during a full pass are loaded first.
				if (!visibleOnly && treeNodeVisibilityChanged) {
					// load the newly visible plots first
					treeNodeVisibilityChanged = false;
					loadTimeSeriesInfos(view, group, true);
				}

				GridPlot gridPlot = (GridPlot) child;
				if (group == null || gridPlot.parent == group) {
					visibleInGroup.add((GridPlot) child);
					if (child.timeSeriesInfo == null)
						child.timeSeriesInfo = view.readInfos(((GridPlot) child).timeSeriesSets).combine();
					if (!((GridPlot) child).timeInfoAppliedToParents)
						timeSeriesChanged = true;
					if (child.visible) {
						uiIconsDirty.set(true);
					}
				}
			}
		}

		if (timeSeriesChanged) {
			updateParentsTimeSeriesInfo(visibleInGroup);
		}
	}

	/**
	 * Combines the infos of the listed plots and merges the result into each ancestor, from the
	 * first plot's parent to the root.
	 */
	private void updateParentsTimeSeriesInfo(List<GridPlot> visibleInGroup) {
		TimeSeriesInfo combinedInfo;
		{
			final TimeSeriesInfo[] infos = new TimeSeriesInfo[visibleInGroup.size()];
			for (int offset = 0, size = visibleInGroup.size(); offset < size; offset++) {
				GridPlot child = visibleInGroup.get(offset);
				child.timeInfoAppliedToParents = true;
				infos[offset] = child.timeSeriesInfo;
			}
			combinedInfo = TimeSeriesInfo.combine(TimeSeriesInfo.clasz.removeNull(infos));
		}
		assert combinedInfo != null;

		GridPlot child = visibleInGroup.get(0);
		Group p = child.parent;
		while (p != null) {
			p.timeSeriesInfo = combinedInfo = TimeSeriesInfo.combine(p.timeSeriesInfo, combinedInfo);
			p = p.parent;
		}
	}

	private void updateTimeLabelsLayer() {
		if (timeLabelsLayer == null) return;
		// Forecast time and selected time on separate lines; a missing one is left out.
		timeLabelsLayer.setLabel(TextUtils.join(Clasz.objects.removeNull(new Object[]{getForecastTimeText(), getSelectedTimeText()}), '\n', '\0'));
	}

	private String getForecastTimeText() {
		final long latestForecastTime = CoverageLayerTimeSeries.getTimeSeriesHeaders(coverageLayerTimeSeries, selectedForecast).getLatestForecastTime();
		if (latestForecastTime == Long.MIN_VALUE) return null;

		final DateFormat dateFormat = environment.getDateFormat();
		return MESSAGES.getString("GridDisplay.12") + ' ' + dateFormat.format(latestForecastTime) + ' ' + TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), latestForecastTime);
	}

	/**
	 * Selected time text; with an aggregation step it shows the span from the previous step time
	 * to the selected time.
	 */
	private String getSelectedTimeText() {
		final long selectedTime = timeNavigatorToolbar.getSelectedTime();
		if (selectedTime == Long.MIN_VALUE) return null;

		final DateFormat dateFormat = environment.getDateFormat();
		final List<String> parts = new ArrayList<>(5);
		parts.add(MESSAGES.getString("GridDisplay.13"));
		if (currentAggregationTimeStep != null) {
			parts.add(dateFormat.format(currentAggregationTimeStep.previousTime(selectedTime)));
			parts.add("to");
		}
		parts.add(dateFormat.format(selectedTime));
		parts.add(TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), selectedTime));
		return TextUtils.join(parts, ' ', '\0');
	}

	private void updateCommentLayer() {
		if (commentLayer == null) return;
		commentLayer.setLabel(getComment());
	}

	/**
	 * First comment in the coverage arrays at the selected time.
	 */
	private String getComment() {
		final long selectedTime = timeNavigatorToolbar.getSelectedTime();
		if (selectedTime == Long.MIN_VALUE) return null;

		return CoverageLayerTimeSeries.getCoverageTimeSeriesArrays(coverageLayerTimeSeries).getFirstCommentAtTime(selectedTime);
	}

	/**
	 * Sends the selected time to the docked displays or to each open dialog.
	 */
	private void updateTimeSeriesDialogTimes() {
		if (docking) {
			FewsInstance.getLauncher().updateDisplayTimeConsumers(selectedTimeStepTime.getTime());
		} else {
			for (int i = 0, size = timeSeriesDialogs.size(); i < size; i++) {
				((TimeSeriesDialog) timeSeriesDialogs.get(i).getPluginPanel()).setTime(selectedTimeStepTime.getTime());
			}
		}
	}

	/**
	 * Sets the pause flag and interrupts the loader; the loader skips passes until
	 * resumeLoadingTimeSeries clears the flag.
	 */
	private void breakLoadingTimeSeries() {
		loadTimeSeriesThreadInterrupted = true;
		loadTimeSeriesThread.interrupt();
	}

	private void resumeLoadingTimeSeries() {
		loadTimeSeriesThreadInterrupted = false;
	}

	/**
	 * Area summation fits discharge, volume and amount of substance, without direction or vector
	 * data.
	 */
	private boolean isSelectedDataValidForAreaSummation() {
		final CoverageLayerTimeSeries[] selectedData = getTreeSelectionCoverageData(true);
		if (selectedData.length == 0) return false;
		if (CoverageLayerTimeSeries.containsDirection(selectedData)) return false;
		if (CoverageLayerTimeSeries.containsUV(selectedData)) return false;
		nl.ixvodex.fews.system.data.config.region.Dimension dimension = selectedData[0].getValueOrUTimeSeriesSets().get(0).getParameter().getGroup().getDimension();
		assert dimension != null;
		return dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.DISCHARGE) || dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.VOLUME) || dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.AMOUNT_OF_SUBSTANCE);
	}

	/**
	 * Area times average fits velocity and length.
	 */
	private boolean isSelectedDataValidForAreaTimesAverage() {
		final CoverageLayerTimeSeries[] selectedData = getTreeSelectionCoverageData(true);
		if (selectedData.length == 0) return false;
		if (CoverageLayerTimeSeries.containsDirection(selectedData)) return false;
		if (CoverageLayerTimeSeries.containsUV(selectedData)) return false;
		nl.ixvodex.fews.system.data.config.region.Dimension dimension = selectedData[0].getValueOrUTimeSeriesSets().get(0).getParameter().getGroup().getDimension();
		assert dimension != null;
		return dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.VELOCITY) || dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.LENGTH);
	}

	/**
	 * Mass balance fits discharge and velocity.
	 */
	private boolean isSelectedDataValidForAreaMassBalance() {
		final CoverageLayerTimeSeries[] TreeSelectionData = getTreeSelectionCoverageData(true);
		if (TreeSelectionData.length == 0) return false;
		if (CoverageLayerTimeSeries.containsDirection(TreeSelectionData)) return false;
		if (CoverageLayerTimeSeries.containsUV(TreeSelectionData)) return false;
		nl.ixvodex.fews.system.data.config.region.Dimension dimension = TreeSelectionData[0].getTimeSeriesSets().get(0).getParameter().getGroup().getDimension();
		assert dimension != null;
		return (dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.DISCHARGE) || dimension.equals(nl.ixvodex.fews.system.data.config.region.Dimension.VELOCITY));
	}

	/**
	 * Series of the tree selection. No selection gives the shown series; a leaf in spatial mode
	 * too. A leaf otherwise gets freshly built series visible in the time series display. A group
	 * joins those of its direct leaf children; plots that fail are skipped.
	 */
	private CoverageLayerTimeSeries[] getTreeSelectionCoverageData(boolean isSD) {
		TreePath selPath = tree.getSelectionPath();
		if (selPath == null)
			return coverageLayerTimeSeries;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
		if (node.isLeaf() && isSD)
			return coverageLayerTimeSeries;

		TimeSeriesView view;
		try {
			view = createTimeSeriesView();
		}
		catch (DataStoreException ex) {
			return CoverageLayerTimeSeries.clasz.emptyArray();
		}

		if (node.isLeaf() && !isSD) {
			final GridPlot gridPlot = (GridPlot) node.getUserObject();
			try {
				final CoverageLayerTimeSeries[] layerTimeSeries = MapBeanCastorUtils.createCoverageLayerTimeSeries(gridPlot.castor, regionConfig, TimeZoneUtils.GMT, displayConfigFile);
				final CoverageLayerTimeSeries[] rLayerTimeSeries = CoverageLayerTimeSeries.remainCoverageLayerTimeSeriesVisibleInTSD(layerTimeSeries);
				CoverageLayerTimeSeries.clear(view,rLayerTimeSeries);
				return rLayerTimeSeries;
			} catch (Exception ex) {
				// fall through to the children of the node
			}
		}

		List<CoverageLayerTimeSeries[]> rawArrays = new ArrayList<>();
		for(int i = 0, iSize = node.getChildCount(); i < iSize; i++) {
			DefaultMutableTreeNode in = (DefaultMutableTreeNode) node.getChildAt(i);
			if (in.isLeaf()) {
				final GridPlot gridPlot = (GridPlot) in.getUserObject();
				try {
					final CoverageLayerTimeSeries[] rawArray = MapBeanCastorUtils.createCoverageLayerTimeSeries(gridPlot.castor, regionConfig, TimeZoneUtils.GMT, displayConfigFile);
					final CoverageLayerTimeSeries[] rLayerTimeSeries = isSD ? CoverageLayerTimeSeries.remainCoverageLayerTimeSeriesVisibleInSD(rawArray) : CoverageLayerTimeSeries.remainCoverageLayerTimeSeriesVisibleInTSD(rawArray);
					CoverageLayerTimeSeries.clear(view, rLayerTimeSeries);
					rawArrays.add(rLayerTimeSeries);
				} catch (Exception ex) {
					// do nothing
				}
			}
		}
		return CoverageLayerTimeSeries.clasz.join(rawArrays.toArray(new CoverageLayerTimeSeries[rawArrays.size()][]));
	}

	/**
	 * Debug entries for setting the display time and copying grid geometry.
	 */
	private void initDebugMenu()
	{
		debugPopupMenu.setInvoker(this);
		debugPopupMenu.registerAsDebugMenu();
		debugPopupMenu.add("set display time to last available for selection", this::debugSetDisplayTimeToLastAvailableForSelection);
		debugPopupMenu.add("copy grid geometry to clipboard", this::debugCopyGridGeometryToClipboard);
	}

	/**
	 * Moves the display time to the last available time of the shown sets.
	 */
	private void debugSetDisplayTimeToLastAvailableForSelection(final ActionEvent event)
	{
		if (!FewsUtils.waitForInitializationWithProgressBar(environment, this, false, false))
			return;

		try
		{
			final long lastTime = environment.createTimeSeriesView(timeDialog.getDisplayTime()).getLastTime(timeSeriesSets);

			if (lastTime == Long.MIN_VALUE)
				return;

			breakLoadingTimeSeries();
			timeDialog.setManualDisplayTime(lastTime);
			selectedTimeStepTime.setTime(lastTime);
			timeSeriesDirty.set(true);
			timeSeriesIconsDirty.set(true);
			resumeLoadingTimeSeries();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Copies the rectangular grid geometries as XML; the location id is used when all such layers
	 * share exactly one location, else "unknown".
	 */
	private void debugCopyGridGeometryToClipboard(final ActionEvent event)
	{
		final List<Geometry> geometries = new ArrayList<>(coverageLayers.length);
		Locations locations = null;
		for (int i = 0; i < coverageLayers.length; i++)
		{
			final Geometry geometry = coverageLayers[i].getGeometry();
			if (geometry != null && geometry.getType().isRectangularGrid())
			{
				final Locations locations1 = coverageLayerTimeSeries[i].getValueOrUTimeSeriesSets().getLocations(selectedTimeStepTime.getTime());
				if (locations == null)
					locations = locations1;
				else if (!locations.equals(locations1))
					locations = Location.NONE;

				geometries.add(geometry);
			}
		}

		final String gridGeometryXml = Grids.getGridGeometryXml(geometries, locations != null && locations.size() == 1
				? locations.get(0).getId() : "unknown");
		ClipboardUtils.setText(gridGeometryXml);
		JOptionPane.showMessageDialog(this, gridGeometryXml, "Copied to clipboard", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Read by start: with headers set the tree is hidden and these headers are shown.
	 */
	public void setSelectedFewsTimeSeriesHeaders(final FewsTimeSeriesHeaders selectedFewsTimeSeriesHeaders)
	{
		this.selectedFewsTimeSeriesHeaders = selectedFewsTimeSeriesHeaders;
	}

	/**
	 * Used by the time series views.
	 */
	public void setViewMode(final TimeSeriesViewMode viewMode)
	{
		this.viewMode = viewMode;
	}

	/**
	 * Shows given headers in a single coverage layer; changePlot on the first plot provides map
	 * and class breaks first.
	 */
	public void showSelectedTimeSeriesHeaders() throws Exception
	{
		breakLoadingTimeSeries();

		changePlot(firstGridPlot);
		timeSeriesDirty.set(true);

		TrackLayer.clear(trackLayers);
		trackLayers = TrackLayer.clasz.emptyArray();
		trackLayerTimeSeries = TrackLayerTimeSeries.clasz.emptyArray();
		coverageLayerTimeSeries = new CoverageLayerTimeSeries[1];
		CoverageLayer.clear(coverageLayers);
		coverageLayers = MapBeanCastorUtils.addLayersIfAbsent(mapBean, "coverage", new CoverageLayer[1]);

		final CoverageLayerTimeSeries series = new CoverageLayerTimeSeries(selectedFewsTimeSeriesHeaders, displayConfigFile);
		coverageLayerTimeSeries[0] = series;
		timeSeriesValueType = selectedFewsTimeSeriesHeaders.get(0).getTimeSeriesSet().getValueType();

		resumeLoadingTimeSeries();
	}

	@Override public void windowStateChanged(WindowEvent event)
	{
		if (event == null)
			return;
		int newState = event.getNewState();
		statusBar.setVisible(newState == Boolean.FALSE.hashCode());
	}

	/**
	 * The UI timer applies the forecast on its next tick.
	 */
	void setSelectedForecast(TripleBox<Long, TaskRunDescriptor, EnsembleMember> selectedForecast)
	{
		this.selectedForecast = selectedForecast;
		uiDirty.set(true);
	}

	/**
	 * Selects the available time step nearest to the given time.
	 */
	public void setSelectedTime(final long time)
	{
		// Without times there is nothing to select.
		if (timeNavigatorToolbar.getTimeCount() == 0)
			return;

		currentTimeStepIndex = timeNavigatorToolbar.nearestIndexOf(time);
		try (AutoOff ignored = disableEvents.set())
		{
			timeNavigatorToolbar.setIndex(currentTimeStepIndex);
		}
		selectedTimeStepTime.setTime(timeNavigatorToolbar.getSelectedTime());
		loadCurrentTimeStep();
		updateTimeSeriesDialogTimes();
		updateTimeLabelsLayer();
		updateCommentLayer();
		mapBean.repaint();
		// A user choice ends the automatic jump to the newest time.
		keepSelectionAtLastAvailableTime = false;
		uiDirty.set(true);
	}

	/**
	 * Shows thumbnails with the divider at 80% of the height.
	 */
	private void showSpatialThumbnailsPanel()
	{
		spatialThumbnailsPanel.setVisible(true);
		spatialThumbnailsSplitPane.setDividerSize(5);
		spatialThumbnailsSplitPane.setDividerLocation(0.8);
	}

	/**
	 * Hides thumbnails with the divider fully down.
	 */
	private void hideSpatialThumbnailsPanel()
	{
		spatialThumbnailsPanel.setVisible(false);
		spatialThumbnailsSplitPane.setDividerSize(0);
		spatialThumbnailsSplitPane.setDividerLocation(1d);
	}

	// location attribute filters
	private void locationAttributePanelChangeListener(Constraint<Location> locationFilter)
	{
		if (disableEvents.isSet()) return;
		// A new filter redisplays the selected plot.
		this.locationFilter = locationFilter;
		treeSelectionListener(null);
	}

	private void locationAttributesFilterButtonActionListener(ActionEvent e)
	{
		if (disableEvents.isSet()) return;
		// Toggles the attribute panel; hiding it clears the filter, showing it refreshes the
		// attribute tree and applies its filter.
		boolean show = !locationAttributePanel.isVisible();
		if (locationAttributePanel.isVisible())
		{
			treeAndLocationAttributesSplitPaneDividerLocation = treeAndLocationAttributesSplitPane.getDividerLocation();
		}
		locationAttributePanel.setVisible(show);
		treeAndLocationAttributesSplitPane.setDividerSize(show ? 5 : 0);
		if (!show)
		{
			locationFilter = Constraint.ALWAYS_VALID_CONSTRAINT;
			treeSelectionListener(null);
		}
		else
		{
			treeAndLocationAttributesSplitPane.setDividerLocation(treeAndLocationAttributesSplitPaneDividerLocation);
			locationAttributeTree.update(
					CoverageLayerTimeSeries.getTimeSeriesSetsVisibleInSD(coverageLayerTimeSeries).getLocations(timeDialog.getDisplayTime()),
					locationFilterLocationRelations,
					locationFilterAttributeDefs,
					environment.getSystemTime());
			locationFilter = locationAttributeTree.getConstraint();
			treeSelectionListener(null);
		}
	}

	/**
	 * True when the predicate holds for some set of the coverage or track series.
	 */
	private <E extends Throwable> boolean isTrueForAnyTimeSeriesSet(final Predicate<TimeSeriesSet,E> predicate) throws E
	{
		for (final CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries)
		{
			final TimeSeriesSets timeSeriesSets = timeSeries.getTimeSeriesSets();
			for (int i = 0; i < timeSeriesSets.size(); i++)
				if (predicate.test(timeSeriesSets.get(i)))
					return true;
		}
		for (final TrackLayerTimeSeries timeSeries : trackLayerTimeSeries)
		{
			final TimeSeriesSets timeSeriesSets = timeSeries.getTimeSeriesSets();
			for (int i = 0; i < timeSeriesSets.size(); i++)
					if (predicate.test(timeSeriesSets.get(i)))
						return true;
		}
		return false;
	}

	/**
	 * Runs the consumer on each set of the coverage and track series.
	 */
	private <E extends Throwable> void forEachTimeSeriesSet(final Consumer<TimeSeriesSet,E> consumer) throws E
	{
		for (final CoverageLayerTimeSeries timeSeries : coverageLayerTimeSeries)
		{
			final TimeSeriesSets timeSeriesSets = timeSeries.getTimeSeriesSets();
			for (int i = 0; i < timeSeriesSets.size(); i++)
				consumer.accept(timeSeriesSets.get(i));
		}
		for (final TrackLayerTimeSeries timeSeries : trackLayerTimeSeries)
		{
			final TimeSeriesSets timeSeriesSets = timeSeries.getTimeSeriesSets();
			for (int i = 0; i < timeSeriesSets.size(); i++)
				consumer.accept(timeSeriesSets.get(i));
		}
	}

	private static void restoreClassBreaks(final ClassBreaks classBreaks, final CoverageLayer coverageLayer) throws RuntimeException
	{
		coverageLayer.setClassBreaks(classBreaks);
	}

	private boolean  hasCurrentClassBreaks(final CoverageLayer l) throws RuntimeException
	{
		return l.getClassBreaks() == classBreaks;
	}

	private boolean usesCurrentClassBreaksForDecimal(final CoverageLayer l) throws RuntimeException
	{
		return l.getClassBreaks() == classBreaks;
	}

	private static boolean hasClassBreaksWithDescription(final String description, final ClassBreaks classBreaks) throws RuntimeException
	{
		return TextUtils.equals(classBreaks.getDescription(), description);
	}

	private void setEndTimeMarker(TimeSeriesArray array) throws RuntimeException
	{
		setMarker(array.getEndTime(), "endTime");
	}

	private static boolean hasData(TimeSeriesArray values) throws RuntimeException
	{
		return !values.isEmpty();
	}

	private void setStartTimeMarker(TimeSeriesArray array) throws RuntimeException
	{
		setMarker(array.getStartTime(), "startTime");
	}

	private static boolean hasAnyData(TimeSeriesArray array) throws RuntimeException
	{
		return !array.isEmpty();
	}

	/**
	 * A coverage layer lists its class breaks in the layer legend exactly when the legend layer is
	 * shown (lambda of updateClassBreaksInLegend).
	 */
	/**
	 * The explorer and the time series view hold task runs as TaskRunDescriptors; this display
	 * keeps them as an immutable selection.
	 */
	private static TaskRunDescriptorSelection toSelection(TaskRunDescriptors taskRunDescriptors) {
		// Copies the descriptors into a list for the selection.
		java.util.ArrayList<TaskRunDescriptor> list = new java.util.ArrayList<>();
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) list.add(taskRunDescriptor);
		return TaskRunDescriptorSelection.asSelection(list);
	}

	/**
	 * An empty selection becomes TaskRunDescriptors.NONE.
	 */
	private static TaskRunDescriptors toTaskRunDescriptors(TaskRunDescriptorSelection selection) {
		if (selection.isEmpty()) return TaskRunDescriptors.NONE;
		java.util.ArrayList<TaskRunDescriptor> list = new java.util.ArrayList<>();
		for (TaskRunDescriptor taskRunDescriptor : selection) list.add(taskRunDescriptor);
		return new TaskRunDescriptors(list.toArray(new TaskRunDescriptor[list.size()]));
	}

	private static void setCoverageLayerLegendVisible(boolean visible, CoverageLayer coverageLayer) throws RuntimeException
	{
		coverageLayer.setShowInLeged(visible);
	}

	private static void setSmoothingForCircles(boolean smoothing, CoverageLayer coverageLayer) throws RuntimeException
	{
		coverageLayer.setAllowColorSmoothingForCircles(smoothing);
	}

	private boolean hasDecimalsShown(TimeSeriesSet set) throws RuntimeException
	{
		return getCurrentDecimalCount(set) > 0;
	}

	private boolean canAddDecimal(TimeSeriesSet set) throws RuntimeException
	{
		return getCurrentDecimalCount(set) < getMaxDecimalCount(set);
	}

	private static boolean hasPlotId(String id, GridPlot p) throws Error
	{
		return TextUtils.equals(p.getId(), id);
	}

	// event handling
	private void updateDividerOnResizeFirst(ComponentEvent e)
	{
		updateVerticalSplitPaneDividerLocation();
	}

	private void updateDividerOnResizeSecond(ComponentEvent e)
	{
		updateVerticalSplitPaneDividerLocation();
	}

	private void updateDividerOnResizeThird(ComponentEvent e)
	{
		updateVerticalSplitPaneDividerLocation();
	}

	private void resizeFooterOnResize(ComponentEvent e)
	{
		GridDisplayUtils.resizeFooter(mapAndFooter, mapFooterText);
	}

	private void removeDecimal(TimeSeriesSet set) throws RuntimeException
	{
		int currentDecimalCount = getCurrentDecimalCount(set);
		if (currentDecimalCount < 1)
			return;
		UserSettings.setInt("DecimalCount", set.getParameter().getGroup().getId(), currentDecimalCount - 1);
	}

	private void addDecimal(TimeSeriesSet set) throws RuntimeException
	{
		int currentDecimalCount = getCurrentDecimalCount(set);
		if (currentDecimalCount == -1)
			return;
		if (currentDecimalCount > getMaxDecimalCount(set) - 1)
			return;
		UserSettings.setInt("DecimalCount", set.getParameter().getGroup().getId(), currentDecimalCount + 1);
	}

	private void resetToOriginalClassBreaks(CoverageLayer coverageLayer) throws RuntimeException
	{
		coverageLayer.setClassBreaks(originalClassBreaks);
	}

	private boolean usesCurrentClassBreaksForReset(CoverageLayer l) throws RuntimeException
	{
		return l.getClassBreaks() == classBreaks;
	}

	/**
	 * Common part of tree nodes: parent, bold font, visibility and the status info used for icons.
	 */
	abstract static class Node {
		Group parent = null;
		boolean bold = false;
		/**
		 * Set by the renderer on the event thread, read by the loader thread.
		 */
		volatile boolean visible = false;
		/**
		 * Written by the loader thread, read by the renderer.
		 */
		volatile TimeSeriesInfo timeSeriesInfo = null;
		/**
		 * Set once the info has been merged into the parents.
		 */
		boolean timeInfoAppliedToParents = false;
		/**
		 * Starts true and is cleared when a plot with non-WMS data is added.
		 */
		boolean containsOnlyWmsLayers = true;

		abstract public String getName();

		public Group getParent() {
			return parent;
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			Node node = (Node)o;
			// Equal when names match and parents are equal, walking up to the root.
			return TextUtils.equals(getName(), node.getName()) && (parent != null ? parent.equals(node.parent) : node.parent == null);
		}
	}

	/**
	 * A plot group node in the tree.
	 */
	static class Group extends Node {
		volatile String name = null;
		/**
		 * The configured id of the plot group.
		 */
		volatile String id = null;

		@Override
		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public String toString() {
			return name;
		}
	}
}
