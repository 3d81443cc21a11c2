/*
 * Builds and runs a map display of gridded coverage time series as an explorer plugin. The run
 * method assembles the whole Swing tree: the time dialog, the toolbar, a context menu of drawing
 * and export actions, and nested split panes that hold the plot tree, the location attributes, the
 * aggregation and legend panel and the map. It then reads the display configuration, chooses the
 * initial plot and geo map, and prepares class breaks and the bar legend. Finally it starts a
 * repeating UI timer, a location visibility timer, a one-shot timer that reveals the map and a
 * low-priority loading thread. State shared across threads is kept in a volatile field and
 * AtomicBoolean dirty flags, which run sets to request the first load.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowStateListener;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.GridDisplayComplexType;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.FewsExplorerPluginFrame;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesStatusBar;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.ExternalDataSource;
import nl.ixvodex.fews.system.data.OpenArchiveExternalDataSourceFactory;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LayerPanel;
import nl.ixvodex.libx.openmap.MapBeanAndLegendSplitPane;
import nl.ixvodex.libx.openmap.MapBeanToolBar;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.ClipboardUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.ComponentHiddenAdapter;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.ComponentShownAdapter;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JPopupMenuPlus;
import nl.ixvodex.util.swing.JToolBarPlus;
import nl.ixvodex.util.swing.MouseClickedAdapter;
import nl.ixvodex.util.swing.MouseMovedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Besides being a panel, the class takes callbacks from the explorer through several consumer
 * interfaces, for selections, configuration files, time zone and window state, and supplies a
 * window title through TitleProvider.
 */
public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider,
    FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {

    /**
     * Used below to report validation errors raised while showing preselected time series headers
     * after layout.
     */
    private static final Logger log = LogManager.getLogger();
    /**
     * Shares one message bundle with GridDisplayUtils, so keys such as GridDisplayContextMenu.*
     * resolve the same way in both classes.
     */
    static final Messages MESSAGES = GridDisplayUtils.MESSAGES;

    /**
     * Volatile so a value written on the event thread is visible to other threads. It starts as
     * NONE rather than null, and run replaces it with the explorer's current task run selection.
     */
    private volatile TaskRunDescriptorSelection selectedTaskRunDescriptors = TaskRunDescriptorSelection.NONE;
    /**
     * Starts as NONE and is replaced in run from the data store and region config. Its view period
     * seeds the relative period of the time dialog.
     */
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    private JToolBarPlus toolBar = null;
    private ExternalDataSource externalDataSource;

    private JTree tree = null;

    /**
     * The one map component for the display: the context menu exports, the clipboard copy, the
     * sketch layer lookup and the toolbar all work against this instance.
     */
    private final BufferedMapBeanx mapBean = new BufferedMapBeanx();

    private JPopupMenuPlus contextMenu = null;
    /**
     * Nesting of the split panes: the thumbnails pane has this pane on top and the thumbnails
     * below, this pane has the vertical pane on the left and map plus legend on the right, and the
     * vertical pane has tree plus attributes above the aggregation and legend panel.
     */
    private final JSplitPane horizontalSplitPane = new JSplitPane();
    private final JSplitPane verticalSplitPane = new JSplitPane();
    private final JSplitPane treeAndLocationAttributesSplitPane = new JSplitPane();
    private final JSplitPane spatialThumbnailsSplitPane = new JSplitPane();
    private SpatialThumbnailsPanel spatialThumbnailsPanel = null;

    private JPanel aggregationPanel = null;
    private final JCheckBox lastValueCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.lastValue"));
    private final JComboBox<ClassBreaks> classBreaksComboBox = new JComboBox<>();

    /**
     * Replaced with a new panel in run before the map, footer and slider are added, so this first
     * instance is never laid out.
     */
    private JPanel mapAndFooter = new JPanel();
    private LayerPanel layerPanel = null;
    private MapBeanAndLegendSplitPane mapAndLegend = null;

    private final JLabel mapFooterText = new JLabel();

    private final JLabel layerReferenceLabel = new JLabel();
    /**
     * Placed to the east of the map, stacked under its label, by the vertical alignment helper.
     */
    private final JSlider layerReferenceSlider = new JSlider(JSlider.VERTICAL);

    private JScrollPane locationAttributePanel = new JScrollPane();
    private final JPanel aggregationAndLegendPanel = new JPanel();

    private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();

    /**
     * When true, run clears the thumbnails toggle before the initial show or hide decision, so the
     * thumbnails start hidden.
     */
    private boolean showSpatialThumbnailsPanelConfigured = false;
    private final JToggleButton locationFilterAttributesButton = new JToggleButton();
    private MapBeanToolBar mapBeanToolBar = null;

    private final JPanel southPanel = new JPanel();
    private TimeSeriesStatusBar statusBar = null;

    /**
     * A guard used through try-with-resources: while set() is held, tree selection changes made by
     * code are meant to be ignored by listeners, so that the plot is displayed once through an
     * explicit call.
     */
    private final AutoOff disableEvents = new AutoOff();

    private GridDisplayComplexType config = null;
    private ClassBreaks classBreaks = null;
    private ClassBreaks defaultThresholdClassBreaks = null;
    /**
     * Passed to the thumbnails panel and to the grid export actions, so all of them read the same
     * current time step. run first sets it from the time dialog's display time.
     */
    private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
    private Timer updateLocationVisibilityTimer = null;
    private boolean displayUnitsUsed = false;

    /**
     * These arrays start empty rather than null, so an export chosen before any plot is loaded
     * gets an empty array instead of a null.
     */
    private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
    private LegendBarLayer legendLayer = null;
    private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
    private TextAttributeFunction exportShapeIdFunction = null;
    private RegionConfig regionConfig = null;
    private FewsEnvironment environment = null;
    private String title = null;
    private boolean paintScaleLegend = false;
    /**
     * The two loading flags start true and the dialog flag starts false. run sets the loading
     * flags again near its end, and sets the dialog flag only after the initial plot has been
     * shown.
     */
    private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
    private final AtomicBoolean timeSeriesIconsDirty = new AtomicBoolean(true);
    private final AtomicBoolean timeSeriesDialogDirty = new AtomicBoolean(false);

    private SketchLayer sketchLayer = null;

    private GridPlot firstGridPlot = null;

    private FewsTimeSeriesHeaders selectedFewsTimeSeriesHeaders = null;

    private SetTimesDialog timeDialog = null;

    /**
     * Read once from the global property "docking", default true. When true, run hides the
     * close/help button panel and the status bar.
     */
    private final boolean docking = GlobalProperties.getBoolean("docking", true);

    private JButton timeButton = null;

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

    @Override
    public void run(FewsEnvironment environment, String fileName) throws Exception {
        this.environment = environment;
        // A config file set beforehand is kept. Only when none is set is it resolved from the
        // plugin file name and this class.
        if (displayConfigFile == null)
            displayConfigFile = FewsGuiUtil.getObsoleteDisplayConfigFile(environment, fileName, getClass());

        timeDialog = new SetTimesDialog(WindowUtils.getParentFrame(this), environment.getDateFormat(), MESSAGES.getString("GridDisplay.SetTimesDialogTitle"));
        // Applying the dialog calls back into this display, so the dialog must exist before any
        // code that can open it.
        timeDialog.setApplyListener(this::timeDialogApplyListener);

        initDebugMenu();

        Frame explorerFrame = environment.getExplorerFrame();
        DataStore dataStore = environment.getDataStore();
        regionConfig = environment.getRegionConfig();
        displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
        displayUnitsUsed = environment.isDisplayUnitsUsed();

        initToolBar();
        // Any resize of the map recomputes the divider of the vertical split pane, keeping the
        // left column in step with the map height.
        mapBean.addComponentListener(new ComponentResizedAdapter(event -> updateVerticalSplitPaneDividerLocation()));

        selectedTaskRunDescriptors = environment.getSelection().getTaskRunDescriptors();
        // Only a single task run is supported. With two or more selected, the user gets a message,
        // and the panel stays without menus or data.
        if (selectedTaskRunDescriptors.size() > 1) {
            JOptionPane.showMessageDialog(explorerFrame, MESSAGES.getString("GridDisplay.2"));
            return;
        }

        // The system time is applied first, then the relative view period. The resulting display
        // time is copied into the shared time selection so that the thumbnails and exports start
        // at the dialog's time.
        timeDialog.updateDisplayTime(environment.getSystemTime());
        timeDialog.updateRelativePeriod(displayOptions.getViewPeriod());
        selectedTimeStepTime.setTime(timeDialog.getDisplayTime());

        JButtonPanel panel;
        DefaultMutableTreeNode node;
        try {
            contextMenu = new JPopupMenuPlus();
            // The menu uses the root pane as its invoker, and the accelerator strings passed as
            // second arguments, such as "ctrl F3", bind shortcuts to the items.
            contextMenu.setInvoker(getRootPane());
            contextMenu.setGlobalKeyboardAccelerators(true);
            drawPointMenuItem = contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.DrawPoint"),
                this::drawPointActionListener);
            contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.AddPoint"), this::addPointActionListener);
            showScalarTimeSeriesMenuItem = contextMenu.add(MESSAGES.getString("GridDisplayContextMenu.ShowTimeSeries"),
                "ctrl F3", this::showScalarTimeSeriesActionListener);
            // The coordinate variant asks for X and Y first and only shows the series when that
            // dialog returns true, for example when the user does not cancel.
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
            // One listener serves every profile kind. The post-processing type passed in,
            // longitudinal, 2D longitudinal or vertical, selects what is computed from the drawn
            // or entered line.
            showLongitudinalProfileMenuItem = contextMenu.add(
                MESSAGES.getString("GridDisplayContextMenu.ShowLongitudinalProfile"), "ctrl F2",
                event -> showLongitudinalProfileActionListener(event, TimeSeriesPostProcessingType.LONGITUDINAL_PROFILE));
            showLongitudinalProfileForCoordinatesMenuItem = contextMenu.add(
                MESSAGES.getString("GridDisplayContextMenu.ShowLongitudinalProfileForCoordinates"),
                "ctrl shift F1", event -> {
                    // The profile is taken from entered coordinates instead of a drawn line, and
                    // the listener runs only if setProfileWithInputDialog returns true.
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

            // The lambda reads sketchLayer when clicked, not when built. This matters because
            // sketchLayer is only assigned after the try block, from the map's layers.
            loadSketchFromShapeFileMenuItem = contextMenu.add(
                MESSAGES.getString("GridDisplayContextMenu.LoadSketchFromShapeFile"),
                "ctrl shift O",
                event -> GridDisplayUtils.loadSketchFromShapeFile(this, sketchLayer, mapBean.getGeoDatum()));
            // The map's current geo datum is passed with the sketch, so the saved shapes use the
            // same datum as the map.
            saveSketchAsShapeFileMenuItem = contextMenu.add(
                MESSAGES.getString("GridDisplayContextMenu.SaveSketchAsShapeFile"),
                event -> GridDisplayUtils.saveSketchAsShapeFileActionListener(this, sketchLayer, mapBean.getGeoDatum(), getFileText()));

            contextMenu.add(new JSeparator());
            // Like the other export lambdas, this one reads coverageLayers at click time, so it
            // sees the arrays in use when the user picks the item, not the empty arrays present
            // while the menu is built.
            saveContourAsShapeFileMenuItem = contextMenu.add(
                MESSAGES.getString("GridDisplayContextMenu.SaveContoursAsShapeFile"),
                event -> GridDisplayUtils.saveContourAsShapeFile(this, coverageLayers, getFileText()));

            // Grid line and cell polygon exports take the whole time selection object. The ESRI
            // export below takes its time value, read when the item is clicked.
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
            // Rescaling and returning to the default classification change the class breaks in
            // use. The threshold breaks built later in run are kept apart as a reference.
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

            // The configuration is unmarshalled only after the menu exists. A validation failure
            // here goes to the catch at the end of the try block and comes out of run as a
            // RuntimeException.
            config = displayConfigFile.unmarshal(GridDisplayComplexType.class);
            // Built only when the configuration defines an export shape id function, otherwise
            // left null. It is bound to no task run and named "exportShapeIdFunction".
            exportShapeIdFunction =
                config.getExportShapeIdFunction() == null ? null : new TextAttributeFunction(regionConfig,
                    TaskRunDescriptor.NONE, config.getExportShapeIdFunction(), displayConfigFile, "exportShapeIdFunction");
            // A configured title wins, and the bundle's default title is used when the
            // configuration has none.
            title = TextUtils.defaultIfNull(config.getTitle(), MESSAGES.getString("GridDisplay.0"));

            setLayout(new BorderLayout());

            spatialThumbnailsPanel = new SpatialThumbnailsPanel(this, this.environment.getDateFormat(), this.environment.getDateFormat(), selectedTimeStepTime);
            spatialThumbnailsSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            spatialThumbnailsSplitPane.add(horizontalSplitPane, JSplitPane.TOP);
            spatialThumbnailsSplitPane.add(spatialThumbnailsPanel, JSplitPane.BOTTOM);
            // Keeps the thumbnails divider inside the pane while it is showing. Example: with a
            // pane height of 600, a divider at 600 is above 599, so it moves to 600 minus the
            // panel's best height. A divider at 0 is set to 1.
            spatialThumbnailsPanel.addComponentListener(new ComponentResizedAdapter(event -> {
                if (spatialThumbnailsSplitPane.isShowing()) {
                    if (spatialThumbnailsSplitPane.getDividerLocation() > spatialThumbnailsSplitPane.getHeight() - 1)
                        spatialThumbnailsSplitPane.setDividerLocation(spatialThumbnailsSplitPane.getHeight() - spatialThumbnailsPanel.getBestHeight());
                    else if (spatialThumbnailsSplitPane.getDividerLocation() < 1)
                        spatialThumbnailsSplitPane.setDividerLocation(1);
                }
            }));
            // The panel's shown and hidden events drive the show and hide logic, so changing its
            // visibility elsewhere keeps the layout consistent.
            spatialThumbnailsPanel.addComponentListener(new ComponentShownAdapter(event -> showSpatialThumbnailsPanel()));
            spatialThumbnailsPanel.addComponentListener(new ComponentHiddenAdapter(event -> hideSpatialThumbnailsPanel()));
            add(spatialThumbnailsSplitPane, BorderLayout.CENTER);
            initTree();

            // The tree gets a minimum height of 100 pixels inside its scroll pane, so the
            // attributes split cannot squeeze it away completely.
            treeScrollPane = new JScrollPane(tree);
            treeScrollPane.setMinimumSize(new Dimension(0, 100));
            if (showSpatialThumbnailsPanelConfigured)
                spatialThumbnailsToggleButton.setSelected(false);
            // The initial toggle state is applied once here. Later changes come through the
            // panel's shown and hidden events.
            if (spatialThumbnailsToggleButton.isSelected())
                showSpatialThumbnailsPanel();
            else
                hideSpatialThumbnailsPanel();

            initLocationAttributePanel();

            treeAndLocationAttributesSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            treeAndLocationAttributesSplitPane.add(treeScrollPane, JSplitPane.TOP);
            treeAndLocationAttributesSplitPane.add(locationAttributePanel, JSplitPane.BOTTOM);
            // A divider size of 0 removes the visible, draggable divider between the tree and the
            // location attributes.
            treeAndLocationAttributesSplitPane.setDividerSize(0);

            verticalSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            verticalSplitPane.add(treeAndLocationAttributesSplitPane, JSplitPane.TOP);
            mapFooterText.setVerticalAlignment(SwingConstants.TOP);
            // The aggregation and layer reference slider setup runs before the aggregation and
            // legend panel is placed at the bottom of the vertical pane.
            initAggregation();
            initLayerReferenceSlider();
            verticalSplitPane.add(aggregationAndLegendPanel, JSplitPane.BOTTOM);

            horizontalSplitPane.setLeftComponent(verticalSplitPane);
            mapAndFooter = new JPanel();
            mapAndFooter.setLayout(new BorderLayout());
            // The map sits in a scroll pane in the center, with the footer text below it and the
            // reference slider to its right.
            mapAndFooter.add(new JScrollPane(mapBean), BorderLayout.CENTER);
            mapAndFooter.add(mapFooterText, BorderLayout.SOUTH);
            mapAndFooter.add(SwingUtils.alignVertical(layerReferenceLabel, layerReferenceSlider), BorderLayout.EAST);
            layerPanel = new LayerPanel(mapBean);
            // The legend is the layer panel for this map, and the toolbar's legend button toggles
            // it through the split pane.
            mapAndLegend = new MapBeanAndLegendSplitPane(mapAndFooter, layerPanel, false);
            horizontalSplitPane.setRightComponent(mapAndLegend);
            timeNavigatorToolbar.setDateFormat(environment.getDateFormat());
            timeNavigatorToolbar.setFloatable(false);

            // The plugin toolbar built by initToolBar is nested inside the map toolbar between
            // separators, followed by the time button, the attribute filter button and the time
            // navigator.
            mapBeanToolBar = new MapBeanToolBar(mapBean, event -> mapAndLegend.toggleLegend());
            mapBeanToolBar.setFloatable(false);
            mapBeanToolBar.addSeparator();
            mapBeanToolBar.add(toolBar);
            mapBeanToolBar.addSeparator();
            add(mapBeanToolBar, BorderLayout.NORTH);
            // The contour button is shown only when at least one contour plot is available.
            contourButton.setVisible(anyContourPlotAvailable);
            timeButton = new JButton();
            timeButton.setIcon(IconUtils.getIcon(getClass(), "icons", "time_period.png"));
            timeButton.setToolTipText(getToolTipDisplayTimeButton());
            // The time button and the status bar's display time field both open the time dialog
            // through the same listener.
            timeButton.addActionListener(new ActionListenerDecorator(this::setTimeButtonActionListener));
            mapBeanToolBar.add(timeButton);
            locationFilterAttributesButton.setIcon(IconUtils.getIcon(getClass(), "icons", "attributes.gif"));
            locationFilterAttributesButton.setToolTipText("Location Attributes Filter");
            locationFilterAttributesButton.addActionListener(new ActionListenerDecorator(this::locationAttributesFilterButtonActionListener));
            // The attribute filter button is added but starts hidden.
            locationFilterAttributesButton.setVisible(false);
            mapBeanToolBar.add(locationFilterAttributesButton);
            mapBeanToolBar.addSeparator();

            mapBeanToolBar.add(timeNavigatorToolbar);
            timeNavigatorToolbar.addChangeListener(event -> timeNavigatorChangeListener(event));
            mapBean.addMouseListener(new MouseClickedAdapter(this::mapBeanMouseClickedListener));
            mapBean.addMouseMotionListener(new MouseMovedAdapter(this::mapBeanMouseMovedListener));
            mapBean.addVisibleLayersChangedListener(bmx -> mapBeanVisibleLayersChangedListener(bmx));
            classBreaksComboBox.addActionListener(this::classBreaksComboBoxActionListener);

            Window containingWindow = WindowUtils.getContainingWindow(this);
            // Inside a plugin frame the buttons attach to the root pane, elsewhere to this panel.
            // The close button goes through the same closing listener as the window.
            panel = new JButtonPanel((WindowUtils.getParentFrame(this) instanceof FewsExplorerPluginFrame) ? getRootPane() : this);
            panel.addCloseButton(new WindowClosingAdapter(this::windowClosingListener));
            panel.addHelpButton(FewsGuiUtil.createHelpTopicListener(containingWindow, 13, "Spatial Display"));

            statusBar = new TimeSeriesStatusBar(containingWindow, environment);
            // The status bar drops its datum field and starts at the environment's system time,
            // the same time the dialog was seeded with.
            statusBar.removeDatumField();
            statusBar.setDisplayTime(environment.getSystemTime());
            statusBar.setDisplayTimeAndPeriodActionListener(this::setTimeButtonActionListener);
            statusBar.setDatumActionListener(this::statusBarDatumListener);
            southPanel.setLayout(new BorderLayout());
            southPanel.add(panel, BorderLayout.CENTER);
            southPanel.add(statusBar, BorderLayout.SOUTH);
            add(southPanel, BorderLayout.SOUTH);

            // Returns the tree node to preselect from user settings, or null. The geo map is taken
            // from firstGridPlot.
            node = setInitialPlotFromUserSettings();
            final GeoMapComplexType geoMap = getGeoMap(firstGridPlot);
            // A display with no geo map cannot be shown. The exception is wrapped by the catch
            // below and aborts run.
            if (geoMap == null)
                throw new ValidationException(
                    "No default geo map configured in GridDisplay ! You should configure at least one geo map.");
            // The map is rebuilt only when the geo map differs from the current one. The flag is
            // true when the first plot has one or more animated WMS layers.
            if (currentGeoMap != geoMap)
                changeMap(geoMap, MapBeanCastorUtils.countAnimatedWmsLayerInfos(firstGridPlot.castor.getGridPlotComplexTypeChoice()) > 0);

            initClassBreaks(firstGridPlot);
            // Threshold class breaks cover every warning level and reuse the missing value color
            // of classBreaks, so initClassBreaks must run first or classBreaks would still be
            // null.
            defaultThresholdClassBreaks = ClassBreaksUtils.createThresholdClassBreaks(
                regionConfig.getThresholdWarningLevels().getAllLevels(), regionConfig.getThresholdWarningLevels(),
                classBreaks.getMissingValueColor());
            initBarLegend(firstGridPlot);
            // The scale legend is shown only when it is enabled and no flags type is selected.
            // With any flags type the legend layer is hidden.
            boolean showLegend = paintScaleLegend && getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE;
            if (legendLayer != null) {
                legendLayer.setVisible(showLegend);
            }
            updateClassBreaksInLegend();
            updateVerticalSplitPaneDividerLocation();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // The aggregation panel starts hidden while the last value checkbox is visible.
        aggregationPanel.setVisible(false);
        lastValueCheckBox.setVisible(true);
        // The sketch layer is looked up by class on the map, so sketch actions work on whatever
        // sketch layer the map holds.
        sketchLayer = (SketchLayer) mapBean.getLayer(SketchLayer.class);

        // The map stays hidden until the one-shot timer below zooms it to its default extent. This
        // keeps a not-yet-zoomed map from being shown.
        mapBean.setVisible(false);

        setVisible(true);
        validate();
        autoExpandTree();

        updateVerticalSplitPaneDividerLocation();
        // Repeats every 100 milliseconds and is kept in a field.
        updateUiTimer = new Timer(100, this::updateUiTimerActionListener);
        updateUiTimer.start();

        // Runs once after 100 milliseconds, after the validate call above, then zooms to the
        // default extent and shows the map.
        Timer timer = new Timer(100, event -> {
            mapBean.zoomToDefaultExtent();
            mapBean.setVisible(true);
        });
        timer.setRepeats(false);
        timer.start();
        addChangeListeners();

        // mark the time series and their icons for (re)loading
        timeSeriesDirty.set(true);
        timeSeriesIconsDirty.set(true);


        // With preselected headers the tree scroll pane is hidden. Otherwise the tree receives
        // keyboard focus.
        if (selectedFewsTimeSeriesHeaders == null)
            tree.requestFocus();
        else
            treeScrollPane.setVisible(false);

        if (docking) {
            panel.setVisible(false);
            statusBar.setVisible(false);
        }

        // Deferred to the event queue so it runs after the current layout work. Preselected
        // headers take precedence over the user settings node, and their validation errors are
        // logged, not thrown.
        EventQueue.invokeLater(() -> {
            if (selectedFewsTimeSeriesHeaders != null) {
                try {
                    showSelectedTimeSeriesHeaders();
                } catch (ValidationException validationException) {
                    log.error(validationException.getMessage(), validationException);
                }
            } else if (node != null) {
                // The selection is made under the guard, so the plot for the node is displayed
                // once, by the explicit call that follows.
                try (AutoOff ignored = disableEvents.set()) {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                }
                displayGridPlotForNode(node);
                // The dialog is marked dirty only after the node's plot is displayed.
                timeSeriesDialogDirty.set(true);
            }
        });

        // Repeats once a second and is kept in a field.
        updateLocationVisibilityTimer = new Timer(1000, this::updateLocationVisibilityTimerActionListener);
        updateLocationVisibilityTimer.start();

        // This selection is made immediately, without the guard, before the deferred block runs.
        // The 500-pixel divider gives the tree and attributes their initial height.
        if (node != null && selectedFewsTimeSeriesHeaders == null) {
            tree.setSelectionPath(new TreePath(node.getPath()));
            verticalSplitPane.setDividerLocation(500);
        }
        // The external data source is created just before the loading thread starts, at the end of
        // setup.
        externalDataSource = new OpenArchiveExternalDataSourceFactory(dataStore).createExternalDataSource(true, true, false, true);
        // One step below normal priority, the same as the thread's start priority.
        loadTimeSeriesThread.setPriority(Thread.NORM_PRIORITY - 1);
        loadTimeSeriesThread.start();
    }

}
