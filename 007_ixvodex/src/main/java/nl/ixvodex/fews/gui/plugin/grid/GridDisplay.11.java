/*
 * Shows gridded coverage, animated WMS tiles and track time series on a map, and lets the user
 * switch between configured grid plots. A plot switch runs through changePlot on the Swing event
 * thread. It builds coverage, WMS and track series from the plot's Castor configuration, swaps the
 * map layers, and then refreshes the flag controls, class breaks, legend and corner labels. The
 * methods share state through fields: the series arrays, the layer arrays, the class breaks and
 * the timeSeriesDirty flag, which changePlot raises to mark the series for reloading. The flag
 * menu items hold the flag choice, so updateFlagButtons must run before getSelectedFlagsType or
 * getAvailableClassBreaks is relied on for a new plot.
 */
package nl.ixvodex.fews.gui.plugin.grid;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.WindowStateListener;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.GridDisplayComplexType;
import nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSetsProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.fews.util.swing.AttributeTree;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.AnimatedWmsLayerInfo;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CornerLabelLayer;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LogoLayer;
import nl.ixvodex.libx.openmap.SketchLayer;
import nl.ixvodex.libx.openmap.TileServerLayer;
import nl.ixvodex.libx.openmap.TrackLayer;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import org.exolab.castor.xml.ValidationException;

public class GridDisplay extends JPanel
        implements FewsExplorerPlugin, WindowStateListener, TitleProvider, FewsExplorerSelectionConsumer,
        ConfigFileConsumer, TimeZoneConsumer {

    /**
     * Uses the same message bundle as GridDisplayUtils, so keys such as GridDisplay.9 come from
     * the same resources.
     */
    static final Messages MESSAGES = GridDisplayUtils.MESSAGES;

    private final BufferedMapBeanx mapBean = new BufferedMapBeanx();

    private final JSplitPane treeAndLocationAttributesSplitPane = new JSplitPane();
    /**
     * Remembered divider position in pixels, starting at 200. It is saved while the attribute
     * panel is visible and restored when the panel is shown again, because a hidden panel gets a
     * divider size of 0.
     */
    private int treeAndLocationAttributesSplitPaneDividerLocation = 200;
    private final JLabel aggregationLabel = new JLabel();
    private final JLabel aggregationTimeSpanLabel = new JLabel();

    private JScrollPane locationAttributePanel = new JScrollPane();
    private AttributeTree<Location> locationAttributeTree = null;
    /**
     * Location relations used to filter the current plot. Empty until changePlot reads them from
     * the plot configuration.
     */
    private LocationRelation[] locationFilterLocationRelations = (LocationRelation[]) LocationRelation.clasz.emptyArray();
    /**
     * Attribute definitions of the current plot. An empty array hides the attribute toggle button
     * and the attribute panel in changePlot.
     */
    private AttributeDef[] locationFilterAttributeDefs = (AttributeDef[]) AttributeDef.clasz.emptyArray();

    private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();
    /**
     * When false, changePlot leaves the thumbnail toggle and panel as they are, whatever the plot
     * configures.
     */
    private boolean showSpatialThumbnailsPanelConfigured = false;
    private final JToggleButton locationFilterAttributesButton = new JToggleButton();

    private GridDisplayComplexType config = null;
    private ClassBreaks classBreaks = null;
    private ClassBreaks arrowClassBreaks = null;
    /**
     * Null when the active defaults have no contour values or an empty list of them.
     */
    private float[] defaultContourValues = null;
    private final ClassBreaks defaultQualityFlagsClassBreaks = ClassBreaksUtils
            .createDefaultQualityFlagsClassBreaks();
    private final ClassBreaks defaultModifierFlagsClassBreaks = ClassBreaksUtils
            .createDefaultModifierFlagsClassBreaks();
    private ClassBreaks defaultThresholdClassBreaks = null;
    /**
     * While this is empty, changePlot leaves the aggregation labels unchanged.
     */
    private TimeStep[] aggregationTimeSteps = (TimeStep[]) TimeStep.clasz.emptyArray();
    private TimeStep currentAggregationTimeStep = null;
    private TimeSeriesAggregationUtils.AggregationType aggregationFunctionType =
            TimeSeriesAggregationUtils.AggregationType.NONE;
    private Color contourColor = null;
    /**
     * Cleared on every plot change. The quality and threshold legends are built from it each time
     * they are requested.
     */
    private IntSet availableFlags = new IntSet();
    private TileServerLayer[] animatedWmsLayers = (TileServerLayer[]) TileServerLayer.clasz.emptyArray();
    private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
    private TrackLayer[] trackLayers = (TrackLayer[]) TrackLayer.clasz.emptyArray();
    private CornerLabelLayer timeLabelsLayer = null;
    private CornerLabelLayer commentLayer = null;
    private LogoLayer logoLayer = null;
    private AnimatedWmsLayerInfo[] animatedWmsLayerInfos = AnimatedWmsLayerInfo.clasz.emptyArray();
    private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
    /**
     * Applied to the coverage series in changePlot. If it removes every series, the unfiltered
     * series are kept.
     */
    private Constraint locationFilter = Constraint.ALWAYS_VALID_CONSTRAINT;
    private TrackLayerTimeSeries[] trackLayerTimeSeries = (TrackLayerTimeSeries[]) TrackLayerTimeSeries.clasz.emptyArray();
    private TimeSeriesSets timeSeriesSets = new TimeSeriesSets(TimeSeriesSet.clasz.emptyArray());
    private RegionConfig regionConfig = null;
    /**
     * Reset to null on every plot change, so a forecast chosen for one plot never carries over to
     * the next.
     */
    private Box<Long, TaskRunDescriptor> selectedForecast = null;
    private TimeSeriesValueType timeSeriesValueType = null;
    private ParameterGroup currentParameterGroup = null;
    private FewsEnvironment environment = null;
    /**
     * Starts true, and changePlot sets it true again. Being an AtomicBoolean, it can be tested and
     * cleared from any thread without extra locking.
     */
    private final AtomicBoolean timeSeriesDirty = new AtomicBoolean(true);
    private SketchLayer sketchLayer = null;
    private int gapBetweenThumbnails = 1;
    /**
     * Copied from each plot's configuration in changePlot, together with the gap between
     * thumbnails.
     */
    private int numberOfRecentForecasts = 1;
    private SetTimesDialog timeDialog = null;
    private JMenuItem noFlagsMenuItem = null;
    private JToggleButton spatialThumbnailsToggleButton = null;
    private JToggleButton contourButton = null;
    private JMenuItem locationLabelMenuItem = null;
    private JMenuItem valueLabelMenuItem = null;
    private JMenuItem addDecimalMenuItem = null;
    private JMenuItem removeDecimalMenuItem = null;
    private JMenuItem unitLabelMenuItem = null;
    private GeoMapComplexType currentGeoMap = null;
    private ConfigFile displayConfigFile = null;
    /**
     * When false, changePlot never touches contourButton.
     */
    private boolean anyContourPlotAvailable = false;

    /**
     * Tree node that wraps one grid plot's Castor configuration. parentPlotGroupIds only appears
     * in the missing geo map message, and timeSeriesSets decides the node's parameter group.
     */
    class GridPlot extends Node {
        GridPlotComplexType castor = null;
        Set parentPlotGroupIds = null;
        TimeSeriesSets timeSeriesSets = null;

        public String getId() {
            return castor.getId();
        }

        @Override
        public String getName() {
            // Falls back to the id when the plot has no configured name, so the name is never null
            // as long as the id is set.
            return castor.getName() != null ? castor.getName() : castor.getId();
        }

        @Override
        public String toString() {
            // Reads the enclosing display's environment, so a node can only be created for a
            // GridDisplay instance.
            return environment.getIdNameDescription(castor.getId(), getName(), null);
        }

        public ParameterGroup getParameterGroup() {
            // A plot without time series sets reports ParameterGroup.NONE. Otherwise the parameter
            // group of the first set stands for the whole plot.
            if (timeSeriesSets.isEmpty()) return ParameterGroup.NONE;
            return timeSeriesSets.get(0).getParameter().getGroup();
        }
    }

    /**
     * Switches the display to the given plot. It rebuilds the series and layers and then refreshes
     * the controls that depend on them. It throws ValidationException when the map has no
     * SketchLayer.
     */
    private void changePlot(final GridPlot plot) throws ValidationException {
        // All of the Swing state below is changed on the event dispatch thread.
        assert EventQueue.isDispatchThread();
        // Coverage series are built in GMT. The track series and WMS infos below are built the
        // same way.
        CoverageLayerTimeSeries[] coverageSeries = MapBeanCastorUtils
                .createCoverageLayerTimeSeries(plot.castor, this.regionConfig, TimeZoneUtils.GMT, this.displayConfigFile);
        // The plot must yield at least one coverage series, animated WMS layer or track series.
        // This is only checked when assertions are enabled.
        assert coverageSeries.length > 0 || MapBeanCastorUtils.countAnimatedWmsLayerInfos(
                plot.castor.getGridPlotComplexTypeChoice()) > 0 ||
                MapBeanCastorUtils.countTrackLayerTimeSeries(plot.castor.getGridPlotComplexTypeChoice()) > 0;

        this.locationFilterLocationRelations = MapBeanCastorUtils
                .getLocationFilterLocationRelations(plot.castor, this.regionConfig, this.displayConfigFile);
        this.locationFilterAttributeDefs = MapBeanCastorUtils
                .getLocationFilterAttributeDefs(plot.castor, this.regionConfig, this.displayConfigFile);

        // Saves the divider before the panel's visibility may change, so the user's position
        // survives a hide and show.
        if (this.locationAttributePanel.isVisible()) {
            this.treeAndLocationAttributesSplitPaneDividerLocation =
                    this.treeAndLocationAttributesSplitPane.getDividerLocation();
        }
        this.locationFilterAttributesButton.setVisible(this.locationFilterAttributeDefs.length > 0);
        // The panel is shown only when attributes exist and the toggle is selected. With no
        // attribute definitions, the button and the panel are both hidden even if the toggle is
        // still selected.
        final boolean locationAttributesVisible = this.locationFilterAttributeDefs.length > 0
                && this.locationFilterAttributesButton.isSelected();
        this.locationAttributePanel.setVisible(locationAttributesVisible);
        if (locationAttributesVisible) {
            this.treeAndLocationAttributesSplitPane
                    .setDividerLocation(this.treeAndLocationAttributesSplitPaneDividerLocation);
        }
        // A divider size of 0 removes the draggable bar while the panel is hidden.
        this.treeAndLocationAttributesSplitPane.setDividerSize(locationAttributesVisible ? 5 : 0);
        if (this.locationAttributePanel.isVisible()) {
            // The attribute tree is filled from the series before the location filter is applied,
            // using the locations valid at the dialog's display time. This lets the user see and
            // change the filter's inputs.
            this.locationAttributeTree.update(
                    CoverageLayerTimeSeries.getTimeSeriesSetsVisibleInSD(coverageSeries)
                            .getLocations(this.timeDialog.getDisplayTime()),
                            this.locationFilterLocationRelations, this.locationFilterAttributeDefs,
                            this.environment.getSystemTime());
        }
        final CoverageLayerTimeSeries[] filtered = CoverageLayerTimeSeries.filter(coverageSeries,
                this.locationFilter);
        // If the filter would leave nothing, the display falls back to all series instead of
        // showing an empty map.
        if (filtered.length > 0) coverageSeries = filtered;
        this.animatedWmsLayerInfos = MapBeanCastorUtils.createAnimatedWmsLayerInfos(
                plot.castor.getGridPlotComplexTypeChoice(), this.regionConfig, TimeZoneUtils.GMT);

        // Only coverage series marked visible in the spatial display are kept for layers and
        // loading.
        this.coverageLayerTimeSeries = CoverageLayerTimeSeries.remainCoverageLayerTimeSeriesVisibleInSD(coverageSeries);
        // Track series are limited to a period built from the current display time.
        this.trackLayerTimeSeries = MapBeanCastorUtils.createTrackLayerTimeSeries(plot.castor.getGridPlotComplexTypeChoice(),
                this.regionConfig, TimeZoneUtils.GMT, this.displayConfigFile,
                Period.create(this.timeDialog.getDisplayTime()));

        // Combines all providers into one set list: the coverage series alone when there are no
        // tracks, otherwise the coverage series followed by the tracks. For example, 2 coverage
        // and 1 track series give an array of 3 providers.
        this.timeSeriesSets = TimeSeriesSets.create(this.trackLayerTimeSeries.length == 0 ?
                this.coverageLayerTimeSeries :
                (TimeSeriesSetsProvider[]) ObjectArrayUtils.copy(this.coverageLayerTimeSeries, this.trackLayerTimeSeries,
                        new TimeSeriesSetsProvider[this.coverageLayerTimeSeries.length + this.trackLayerTimeSeries.length]));
        this.timeSeriesDirty.set(true);

        // Picks one representative set: the first value set of the first coverage series, else the
        // value set of the first track. With neither, the parameter group becomes NONE and the
        // value type null.
        final TimeSeriesSet set = this.coverageLayerTimeSeries.length > 0 ?
                this.coverageLayerTimeSeries[0].getValueOrUTimeSeriesSets().get(0) :
                this.trackLayerTimeSeries.length > 0 ? this.trackLayerTimeSeries[0].getValueTimeSeriesSet() : null;
        this.currentParameterGroup = set == null ? ParameterGroup.NONE : set.getParameter().getGroup();
        this.timeSeriesValueType = set == null ? null : set.getValueType();
        timeNavigatorToolbar.setMovieFrameDurationMillis(plot.castor.getMovieFrameDurationMillis());
        this.updateDatumToggleButton();

        // If no geo map is found, the method returns after a message. The series fields above are
        // already replaced, but the layers, legend and class breaks still belong to the previous
        // plot.
        final GeoMapComplexType geoMap = this.getGeoMap(plot);
        if (geoMap == null) {
            JOptionPane.showMessageDialog(this, "No default geo map found for plot " + plot.castor.getId()
                    + ':' + plot.getName() + " groups  :" + TextUtils.join(plot.parentPlotGroupIds.toArray(), '/')
                    + " parameter group: " + this.currentParameterGroup.getId() + " \n" + this.displayConfigFile);
            return;
        }
        // The map is only rebuilt when the resolved geo map is a different object. The flag tells
        // changeMap whether animated WMS layers are present.
        if (this.currentGeoMap != geoMap) this.changeMap(geoMap, this.animatedWmsLayerInfos.length > 0);

        // Plots without a contour color use the predefined grid contour color.
        this.contourColor = plot.castor.getContourLinesColor() == null ?
                PredefinedColor.GRID_CONTOUR.getColor() :
                DataStoreCastorUtils.createColorFromCastor(plot.castor.getContourLinesColor());

        // New layers
        TileServerLayer.clear(this.animatedWmsLayers);
        // The old layers are emptied and hidden before new layer arrays are requested, sized to
        // the new series counts. Leftover layers therefore stay hidden.
        SwingUtils.setVisible(this.animatedWmsLayers, false);
        this.animatedWmsLayers = MapBeanCastorUtils.addLayersIfAbsent(this.mapBean, "animated_wms",
                new TileServerLayer[this.animatedWmsLayerInfos.length]);

        CoverageLayer.clear(this.coverageLayers);
        SwingUtils.setVisible(this.coverageLayers, false);
        // Time label, comment and logo layers get the previous instance passed in, so they are
        // re-initialised per plot.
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
        if (this.anyContourPlotAvailable) {
            // Contour lines can be toggled only when the plot sets a contour color and none of the
            // coverage series already carries contour layers.
            this.contourButton.setEnabled(plot.castor.getContourLinesColor() != null &&
                    !CoverageLayerTimeSeries.containsContourLayers(coverageSeries));
        }

        this.sketchLayer = (SketchLayer) this.mapBean.getLayer(SketchLayer.class);
        // A plot cannot be shown without a sketch layer on the map. The exception message ends
        // with the plot id.
        if (this.sketchLayer == null) throw new ValidationException(MESSAGES.getString("GridDisplay.9") + plot.castor.getId());

        // Order matters here. The flag menu items must be enabled or disabled first, because
        // getSelectedFlagsType reads their enabled state. The flags collected for the old plot are
        // cleared before the new flags type is applied.
        this.updateFlagButtons();
        this.availableFlags.clear();
        CoverageLayerTimeSeries.setFlagsType(this.coverageLayerTimeSeries, this.getSelectedFlagsType());

        // Aggregation and class breaks are set up before initCoverageLayers, which takes
        // classBreaks and arrowClassBreaks from these fields.
        this.updateAggregation(plot);
        this.initClassBreaks(plot);
        this.initBarLegend(plot);

        // Uses the first applicable defaults that define contour values.
        final GridDisplayDefaultsComplexType defaults = GridDisplayUtils.getActiveDefaults(this.config, plot,
                t -> t.getContourValues() != null);
        this.defaultContourValues = defaults == null || defaults.getContourValues().getValueCount() == 0 ?
                null : defaults.getContourValues().getValue();
        CoverageLayerTimeSeries.initCoverageLayers(this.coverageLayerTimeSeries, this.coverageLayers, this.classBreaks,
                this.arrowClassBreaks, this.defaultQualityFlagsClassBreaks, this.defaultModifierFlagsClassBreaks,
                this.defaultThresholdClassBreaks);
        this.updateClassBreaksInLegend();
        this.updateMapFooter();
        this.updateTimeLabelsLayer();
        this.updateCommentLayer();
        // The aggregation labels change only when aggregation time steps are configured.
        if (this.aggregationTimeSteps.length > 0) {
            this.aggregationLabel.setText(GridDisplayUtils.getAggregationTypeString(this.aggregationFunctionType));
            this.aggregationTimeSpanLabel.setText(
                    GridDisplayUtils.getAggregationLabelText(this.currentAggregationTimeStep));
        }
        this.numberOfRecentForecasts = plot.castor.getNumberOfRecentForecasts();
        this.gapBetweenThumbnails = plot.castor.getGapBetweenThumbnails();
        if (this.showSpatialThumbnailsPanelConfigured) {
            // The plot's configuration overrides the user's last toggle state each time a plot is
            // selected.
            if (plot.castor.getShowThumbnailsPanel()) {
                this.spatialThumbnailsToggleButton.setSelected(true);
                this.showSpatialThumbnailsPanel();
            } else {
                this.spatialThumbnailsToggleButton.setSelected(false);
                this.hideSpatialThumbnailsPanel();
            }
        }
        // Cleared again at the end, since the layer and legend setup above follows the first dirty
        // mark.
        this.selectedForecast = null;
        this.timeSeriesDirty.set(true);
    }

    /**
     * Value, unit and location labels are offered when there are scalar or sample coverage series
     * or any track. The decimal items are disabled when there is no coverage series or the first
     * one has no value sets. Otherwise each item is enabled if its check holds for any time series
     * set.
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
            final boolean addDecimalEnabled = this.isTrueForAnyTimeSeriesSet(this::isAddDecimalAvailable);
            this.addDecimalMenuItem.setEnabled(addDecimalEnabled);
            final boolean removeDecimalEnabled = this.isTrueForAnyTimeSeriesSet(this::isRemoveDecimalAvailable);
            this.removeDecimalMenuItem.setEnabled(removeDecimalEnabled);
        }
    }

    /**
     * Flags only apply to scalar coverage series, so all flag controls are enabled or disabled
     * together on that test.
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
     * The scale legend layer is used when scale legends are painted and no flags are shown.
     * Otherwise the table legend is shown. If the divider sits within 20 pixels of the bottom, it
     * is pulled up to leave 20 pixels: with a height of 500 and the divider at 490, it moves to
     * 480.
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
                layer -> setCoverageLayerLegendVisible(showLegendLayer, (CoverageLayer) layer));
    }

    /**
     * Checks quality, then modifier, then thresholds. A selected item that is disabled is ignored,
     * so a plot without scalar series always gives NONE.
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
     * Uses the same precedence as getSelectedFlagsType. The quality and threshold breaks are
     * rebuilt on each call from the flags collected so far. Modifier flags use the fixed default
     * breaks, and without flags the plot's own class breaks are returned.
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
     * Looks for the geo map in three places, in order: the plot's own map, then the first active
     * defaults that define one, then the first geo map in the display configuration.
     */
    private GeoMapComplexType getGeoMap(final GridPlot plot) {
        final GeoMapComplexType geoMap = plot.castor.getGeoMap();
        if (geoMap != null) return geoMap;
        final GridDisplayDefaultsComplexType defaults = GridDisplayUtils.getActiveDefaults(this.config,
                plot, t -> t.getGeoMap() != null);
        if (defaults != null) return defaults.getGeoMap();
        return GridDisplayUtils.getFirstGeoMap(this.config);
    }

}
