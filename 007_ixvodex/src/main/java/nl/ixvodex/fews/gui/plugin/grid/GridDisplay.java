package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.Color;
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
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
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.ImageCache;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.coverage.GeometryType;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.swing.JDropDownToggleButton;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GridDisplay extends JPanel
    implements FewsExplorerPlugin, WindowStateListener, TitleProvider,
               FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {
	private static final Logger log = LogManager.getLogger();
	static final Messages MESSAGES = GridDisplayUtils.MESSAGES;

	/**
	 * This is a non-static inner class because toString reads the enclosing display's environment,
	 * so each plot needs its GridDisplay.
	 */
	class GridPlot extends Node {
		GridPlotComplexType castor = null;
		Set parentPlotGroupIds = null;
		TimeSeriesSets timeSeriesSets = null;

		public String getId() {
			// castor must be assigned before id, name or toString are called, or they throw a
			// NullPointerException.
			return castor.getId();
		}

		public String getName() {
			// Falls back to the id when no name is configured, so a plot always has something to
			// show.
			return castor.getName() != null ? castor.getName() : castor.getId();
		}

		public String toString() {
			return environment.getIdNameDescription(castor.getId(), getName(), null);
		}

		public ParameterGroup getParameterGroup() {
			// With no time series sets this is ParameterGroup.NONE. Otherwise only the first set
			// decides the group.
			return timeSeriesSets.isEmpty() ? ParameterGroup.NONE : timeSeriesSets.get(0).getParameter().getGroup();
		}
	}

	/**
	 * NONE instead of null, so readers on any thread can use it without a null check.
	 */
	private volatile TaskRunDescriptorSelection selectedTaskRunDescriptors = TaskRunDescriptorSelection.NONE;
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

	private JToolBarPlus toolBar = null;
	private final JPopupMenuPlus debugPopupMenu = new JPopupMenuPlus();

	private final AtomicBoolean timeSeriesChanged = new AtomicBoolean(false);
	private final AtomicBoolean dataStoreChanged = new AtomicBoolean(false);
	/**
	 * The map serves as a concurrent set, with each key mapped to itself. Holding it in an
	 * AtomicReference lets the whole map be swapped in one atomic step.
	 */
	private final AtomicReference<ConcurrentHashMap<TimeSeriesGroup,TimeSeriesGroup>> dirtyTimeSeries = new AtomicReference<ConcurrentHashMap<TimeSeriesGroup,TimeSeriesGroup>>(new ConcurrentHashMap<TimeSeriesGroup,TimeSeriesGroup>());
	/**
	 * Kept the same way as dirtyTimeSeries: a concurrent set of strings behind an atomically
	 * replaceable reference.
	 */
	private final AtomicReference<ConcurrentHashMap<String,String>> dirtyModuleInstanceIdsOrPrefixedGroupIds = new AtomicReference<ConcurrentHashMap<String,String>>(new ConcurrentHashMap<String,String>());
	private long loadTimeSeriesInfoFinishedTime = System.currentTimeMillis();

	private ExternalDataSource externalDataSource;

	private JTree tree = null;
	private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
	private JPopupMenuPlus contextMenu = null;
	private final JSplitPane horizontalSplitPane = new JSplitPane();
	private final JSplitPane verticalSplitPane = new JSplitPane();
	private final JSplitPane treeAndLocationAttributesSplitPane = new JSplitPane();
	/**
	 * Initial divider position in pixels between the tree and the location attributes.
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
	private boolean currentUseLastValue=false;
	private JPanel mapAndFooter = new JPanel();
	private LayerPanel layerPanel = null;
	private MapBeanAndLegendSplitPane mapAndLegend = null;
	private final JLabel mapFooterText = new JLabel();
	/**
	 * A single space rather than an empty string keeps the footer label at one text line high. An
	 * empty JLabel collapses to zero height.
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
	 * Empty arrays rather than null, so loops over these need no null check.
	 */
	private LocationRelation[] locationFilterLocationRelations = LocationRelation.clasz.emptyArray();
	private AttributeDef[] locationFilterAttributeDefs = AttributeDef.clasz.emptyArray();

	private final JScrollPane tableLegendScrollPane = new JScrollPane(legendBean);
	private final JPanel aggregationAndLegendPanel = new JPanel();
	private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();
	private boolean showSpatialThumbnailsPanelConfigured = false;
	private final JToggleButton locationFilterAttributesButton = new JToggleButton();
	private MapBeanToolBar mapBeanToolBar = null;
	private final JPanel southPanel = new JPanel();
	private TimeSeriesStatusBar statusBar = null;

	private final AutoOff disableEvents = new AutoOff();

	private GridDisplayComplexType config = null;
	private ClassBreaks classBreaks = null;
	private ClassBreaks originalClassBreaks = null;
	private ClassBreaks[] classBreaksList = ClassBreaks.clasz.emptyArray();
	private ClassBreaks arrowClassBreaks = null;
	private float[] defaultContourValues = null;
	/**
	 * Flag class breaks are built once per display and reused whenever a flags view is selected.
	 */
	private final ClassBreaks defaultQualityFlagsClassBreaks = ClassBreaksUtils.createDefaultQualityFlagsClassBreaks();
	private final ClassBreaks defaultModifierFlagsClassBreaks = ClassBreaksUtils.createDefaultModifierFlagsClassBreaks();
	private ClassBreaks defaultThresholdClassBreaks = null;
	private String classBreaksUserSettingsKey = null;
	private TimeStep[] aggregationTimeSteps = TimeStep.clasz.emptyArray();
	private TimeStep currentAggregationTimeStep = null;
	private TimeSeriesAggregationUtils.AggregationType aggregationFunctionType = TimeSeriesAggregationUtils.AggregationType.NONE;

	private boolean currentIgnoreMissings = false;
	private boolean currentMovingAggregation = false;
	private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
	private volatile int currentTimeStepIndex = 0;
	private boolean keepSelectionAtLastAvailableTime = false;
	/**
	 * NaN means no layer reference has been chosen. Test it with Float.isNaN, because NaN == NaN
	 * is false.
	 */
	private float currentLayerReference = Float.NaN;
	/**
	 * EMPTY until a range is known, so callers never see null.
	 */
	private FloatRange layerReferenceRange = FloatRange.EMPTY;
	private final AtomicBoolean locationVisibilityDirty = new AtomicBoolean(false);
	private Timer updateLocationVisibilityTimer = null;
	private Location[] usedLocations = null;
	private boolean[] usedLocationsVisibilities = null;
	private Color contourColor = null;
	private boolean allowDatumGlobal = true;
	private boolean localDatum = true;
	private boolean displayUnitsUsed = false;
	private IntSet availableFlags = new IntSet();
	private TileServerLayer[] animatedWmsLayers = TileServerLayer.clasz.emptyArray();
	private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
	private TrackLayer[] trackLayers = TrackLayer.clasz.emptyArray();
	private LegendBarLayer legendLayer = null;
	private CornerLabelLayer timeLabelsLayer = null;
	private CornerLabelLayer commentLayer = null;
	private LogoLayer logoLayer = null;

	private AnimatedWmsLayerInfo[] animatedWmsLayerInfos = AnimatedWmsLayerInfo.clasz.emptyArray();
	private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
	private Constraint locationFilter = Constraint.ALWAYS_VALID_CONSTRAINT;
	private TrackLayerTimeSeries[] trackLayerTimeSeries = TrackLayerTimeSeries.clasz.emptyArray();
	private TextAttributeFunction exportShapeIdFunction = null;
	private TimeSeriesSets timeSeriesSets = new TimeSeriesSets(TimeSeriesSet.clasz.emptyArray());
	private RegionConfig regionConfig = null;
	private Box<Long,TaskRunDescriptor> selectedForecast=null;
	private TimeSeriesValueType timeSeriesValueType = null;
	private TimeSeriesValueType previousTimeSeriesValueType = null;
	private GeometryType currentGeometryType = null;
	private GeometryType previousGeometryType = null;
	private ParameterGroup currentParameterGroup = null;
	private EditableGeoPoint editableMapBeanGeoPoint = null;
	private EditableGeoPoint editableCoverageGeoPoint = null;
	private FewsEnvironment environment = null;
	private String title = null;
	private boolean paintScaleLegend = false;

	/**
	 * These flags start true, so the first update loads and redraws everything. The dialog flag
	 * starts false because no time series dialog exists yet.
	 */
	private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
	private final AtomicBoolean timeSeriesIconsDirty = new AtomicBoolean(true);
	private final AtomicBoolean uiDirty = new AtomicBoolean(true);
	private final AtomicBoolean uiSpatialThumbnailsDirty = new AtomicBoolean(true);
	private final AtomicBoolean uiIconsDirty = new AtomicBoolean(true);
	private final AtomicBoolean timeSeriesDialogDirty = new AtomicBoolean(false);

	private volatile Period loadedPeriodBeforeAggregation = Period.NEVER;
	private volatile boolean loadIconsFinished = false;
	private volatile boolean loadingTimeSeries = false;
	private volatile boolean treeNodeVisibilityChanged = false;
	private volatile boolean loadTimeSeriesThreadInterrupted = false;
	/**
	 * -1 means no mouse position has been recorded yet.
	 */
	private int mouseX = -1;
	private int mouseY = -1;

	private SketchLayer sketchLayer = null;
	private GridPlot displayedGridPlot = null;
	private GridPlot firstGridPlot = null;
	private final List<FewsExplorerPluginFrame> timeSeriesDialogs = new ArrayList<FewsExplorerPluginFrame>();
	private int lastRepaintVersion = -1;
	/**
	 * Rounds map x/y to whole units, e.g. 1234.56 is shown as "1235". DecimalFormat is not
	 * thread-safe, so use these formats from one thread only.
	 */
	private final DecimalFormat xyCoordinateDecimalFormat = new DecimalFormat("0");
	/**
	 * Shows depth or level with three decimals, e.g. 1.23456 is shown as "1.235".
	 */
	private final DecimalFormat zCoordinateDecimalFormat = new DecimalFormat("0.000");
	private boolean loginQuestionForBlobDownloadAsked = false;
	private FewsTimeSeriesHeaders selectedFewsTimeSeriesHeaders = null;
	private TimeSeriesViewMode viewMode = TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS;
	private int calculatedDividerLocation = -1;
	/**
	 * The quality flags view is the starting choice.
	 */
	private CoverageLayerTimeSeries.FlagsType lastSelectedFlagsType = CoverageLayerTimeSeries.FlagsType.QUALITY;
	private int gapBetweenThumbnails = 1;
	private int numberOfRecentForecasts = 1;
	private SetTimesDialog timeDialog = null;
	private SystemActivityDescriptor aggregationSystemActivityDescriptor = null;
	/**
	 * Read once when the display is built. It defaults to true when the property is absent.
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
	private TimeSeriesPostProcessingType lastLongitudinalProfileType = TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE;

	/**
	 * Created here but not started. The name makes the loader easy to spot in thread dumps.
	 */
	private final Thread loadTimeSeriesThread = new Thread(this::loadTimeSeriesRunnable, "_GridDisplay.LoadTimeSeriesThread");

	private Timer updateUiTimer = null;

	/**
	 * The override only ignores clicks in the track. Dragging the thumb still changes the value.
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
	private boolean anyContourPlotAvailable = false;
	private List<Node> nodes = new ArrayList<GridDisplay.Node>();


	private void setTimeButtonActionListener(ActionEvent e) {
		// updateOwner returns the dialog to use from now on, so the field is replaced before it is
		// shown. timeDialog must already be non-null here.
		timeDialog = timeDialog.updateOwner(WindowUtils.getParentFrame(this));
		// Places the dialog next to the button that fired the event. The event source must be a
		// Component, or the cast fails.
		timeDialog.setLocationRelativeTo((Component) e.getSource());
		Point location = timeDialog.getLocation();
		timeDialog.setLocation(location);
		timeDialog.setVisible(true);
	}

	/**
	 * Static base of the entries in the plot tree. A null parent marks a top-level entry.
	 */
	abstract static class Node {
		Group parent = null;
		boolean bold = false;
		/**
		 * volatile, so a change made on one thread is seen by the others without locking.
		 */
		volatile boolean visible = false;
		volatile TimeSeriesInfo timeSeriesInfo = null;
		boolean timeInfoAppliedToParents = false;
		boolean containsOnlyWmsLayers = true;

		abstract public String getName();

		public Group getParent() {
			return parent;
		}

		public boolean equals(Object o) {
			if (this == o) return true;
			// Comparing getClass rather than using instanceof keeps a GridPlot from ever equalling
			// a node of another Node subclass with the same name.
			if (o == null || getClass() != o.getClass()) return false;
			Node node = (Node)o;
			// Two nodes are equal only when their classes match, their names match and their
			// parent chains are equal all the way up to a node without a parent. The same name
			// under different groups gives unequal nodes.
			return TextUtils.equals(getName(), node.getName()) && (parent != null ? parent.equals(node.parent) : node.parent == null);
		}
	}
}
