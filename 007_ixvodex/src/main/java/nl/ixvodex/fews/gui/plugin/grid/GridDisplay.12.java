/*
 * Displays gridded coverage and track time series on a map panel, with optional time aggregation,
 * a vertical layer-reference slider, spatial thumbnails and a forecast legend footer. changeMap
 * configures the map bean and coordinate formatting from a geo map definition. updateAggregation
 * derives the aggregation time steps from the grid plot configuration. loadTimeSeriesArrays then
 * builds a view with createTimeSeriesView, loads and optionally aggregates the coverages, and
 * settles the layer reference. updateSpatialThumbnails, updateMapFooter and updateLayerReference
 * copy the resulting shared fields into Swing widgets on the event dispatch thread, setting
 * widgets inside the disableEvents guard.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.EventQueue;
import java.awt.event.WindowStateListener;
import java.text.DecimalFormat;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import nl.ixvodex.fews.castor.GeoMapComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.ExternalDataSource;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.VerticalPositiveDirection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener, TitleProvider, FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {
    private static final Logger log = LogManager.getLogger();

    /**
     * Declared volatile so a selection written on one thread is visible wherever
     * createTimeSeriesView later passes it to the view.
     */
    private volatile TaskRunDescriptorSelection selectedTaskRunDescriptors = TaskRunDescriptorSelection.NONE;
    private ExternalDataSource externalDataSource;

    private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
    private SpatialThumbnailsPanel spatialThumbnailsPanel = null;
    private JPanel aggregationPanel = null;
    private final JCheckBox movingAggregationCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.moving"));
    private final JCheckBox lastValueCheckBox = new JCheckBox(MESSAGES.getString("GridDisplay.lastValue"));
    /**
     * Can only become true in updateAggregation when no aggregation time steps exist, so
     * last-value loading and aggregation never apply together.
     */
    private boolean currentUseLastValue = false;
    private JPanel mapAndFooter = new JPanel();
    private final JLabel mapFooterText = new JLabel();
    private String mapFooterString = " ";
    private final JSlider aggregationSlider = new JSlider();
    private final JLabel layerReferenceLabel = new JLabel();
    private final JSlider layerReferenceSlider = new JSlider(JSlider.VERTICAL);
    /**
     * Held through try-with-resources while sliders and the moving-aggregation check box are set
     * from code; the guard is released when each block ends.
     */
    private final AutoOff disableEvents = new AutoOff();

    private ClassBreaks classBreaks = null;
    private ClassBreaks arrowClassBreaks = null;
    /**
     * Index 0 of this array counts as "no aggregation": loadTimeSeriesArrays aggregates only when
     * the current step sits at index 1 or higher. With steps [a, b, c], choosing b gives index 1
     * and aggregation; choosing a gives index 0 and plain loading.
     */
    private TimeStep[] aggregationTimeSteps = TimeStep.clasz.emptyArray();
    private TimeStep currentAggregationTimeStep = null;
    private TimeSeriesAggregationUtils.AggregationType aggregationFunctionType = TimeSeriesAggregationUtils.AggregationType.NONE;
    private boolean currentIgnoreMissings = false;
    private boolean currentMovingAggregation = false;
    private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
    /**
     * NaN means no layer reference is chosen, and loadTimeSeriesArrays skips applyLayerReference
     * while it stays NaN.
     */
    private float currentLayerReference = Float.NaN;
    /**
     * Compared by identity with FloatRange.EMPTY in updateLayerReference to decide whether the
     * vertical controls are shown.
     */
    private FloatRange layerReferenceRange = FloatRange.EMPTY;
    private boolean allowDatumGlobal = true;
    private boolean localDatum = true;
    private boolean displayUnitsUsed = false;
    private IntSet availableFlags = new IntSet();
    private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
    private TrackLayerTimeSeries[] trackLayerTimeSeries = TrackLayerTimeSeries.clasz.emptyArray();
    private TimeSeriesSets timeSeriesSets = new TimeSeriesSets(TimeSeriesSet.clasz.emptyArray());
    private RegionConfig regionConfig = null;
    private Box<Long, TaskRunDescriptor> selectedForecast = null;
    private EditableGeoPoint editableMapBeanGeoPoint = null;
    private FewsEnvironment environment = null;
    /**
     * Starts true and is set true again after every successful load, marking the thumbnails as
     * needing a refresh.
     */
    private final AtomicBoolean uiSpatialThumbnailsDirty = new AtomicBoolean(true);
    /**
     * Written by loadTimeSeriesArrays and read by updateAggregation when computing the aggregation
     * time steps from what was actually loaded.
     */
    private volatile Period loadedPeriodBeforeAggregation = Period.NEVER;
    private GridPlot displayedGridPlot = null;
    /**
     * The pattern allows no fractions until changeMap raises the maximum fraction digits for
     * geographic coordinates.
     */
    private final DecimalFormat xyCoordinateDecimalFormat = new DecimalFormat("0");
    private FewsTimeSeriesHeaders selectedFewsTimeSeriesHeaders = null;
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS;
    private int gapBetweenThumbnails = 1;
    private int numberOfRecentForecasts = 1;
    private SetTimesDialog timeDialog = null;

    private SystemActivityDescriptor aggregationSystemActivityDescriptor = null;
    private JToggleButton spatialThumbnailsToggleButton = null;
    private GeoMapComplexType currentGeoMap = null;

    private ConfigFile displayConfigFile = null;


    /**
     * Node wrapping one grid plot configuration entry; castor and timeSeriesSets must be set
     * before getId, getName, toString or getParameterGroup are called.
     */
    class GridPlot extends Node {
        GridPlotComplexType castor = null;
        Set parentPlotGroupIds = null;
        TimeSeriesSets timeSeriesSets = null;
        public String getId(){ return castor.getId(); }
        @Override
        public String getName(){ return castor.getName()!=null ? castor.getName() : castor.getId(); }

        @Override
        public String toString(){
            return GridDisplay.this.environment.getIdNameDescription(castor.getId(), getName(), null);
        }

        /**
         * Takes the group of the first time series set's parameter, or ParameterGroup.NONE when
         * the plot has no sets.
         */
        public ParameterGroup getParameterGroup(){
            if (timeSeriesSets.isEmpty()){
                return ParameterGroup.NONE;
            } else {
                return timeSeriesSets.get(0).getParameter().getGroup();
            }
        }
    }

    /**
     * Rebuilds the map bean from the geo map using the configured map layer resources and default
     * icon files, then records the map as current.
     */
    private void changeMap(GeoMapComplexType geoMap, boolean isProjectX) throws ValidationException {

        MapLayerResources mapLayerResources = environment.getDataStore().getConfig().getMapLayerResources();
        ConfigFileSelection iconFilesSelection = environment.getDataStore().getConfig().getIconFiles().getDefaults();

        MapBeanCastorUtils.initMapBeanFromCastor(
                mapBean, geoMap, true, isProjectX, displayConfigFile, mapLayerResources, iconFilesSelection, true, regionConfig, -1,
                false, false);

        currentGeoMap = geoMap;

        // Recreated after each map change because the editable point comes from the new map's geo
        // datum.
        editableMapBeanGeoPoint = mapBean.getGeoDatum().createEditablePoint();
        // WGS 1984 coordinates are degrees and get three decimals, other datums none; for example
        // 5.12345 prints as "5.123" in WGS 1984, while 123456.7 prints as "123457" otherwise.
        xyCoordinateDecimalFormat.setMaximumFractionDigits(mapBean.getGeoDatum() == GeoDatum.WGS_1984 ? 3 : 0);
    }

    /**
     * Plot-configured aggregation applies only when no explicit time series headers are selected
     * and a plot is given; in every other case aggregation is switched off and the step list
     * emptied.
     */
    private void updateAggregation(GridPlot gridPlot) {
        boolean lastValueCheckBoxVisible = true;
        if (selectedFewsTimeSeriesHeaders == null && gridPlot != null) {
            aggregationFunctionType = GridDisplayUtils.getAggregationType(
                    gridPlot.castor.getGridPlotComplexTypeChoice2());
            aggregationTimeSteps = GridDisplayUtils.getAggregationTimeSteps(
                    gridPlot.castor.getGridPlotComplexTypeChoice2(), regionConfig.getTimeSteps(), TimeZone.getDefault(),
                    timeSeriesSets, loadedPeriodBeforeAggregation, displayConfigFile);
            // The stored user preference wins; the plot's configuration only supplies the default.
            currentMovingAggregation = UserSettings.getBoolean("SpatialDisplay", "movingAggregation",
                    GridDisplayUtils.isMovingAggregationTimeConfigured(gridPlot.castor.getGridPlotComplexTypeChoice2()));
            lastValueCheckBoxVisible = GridDisplayUtils.getLastValueCheckBoxVisible(gridPlot.castor.getGridPlotComplexTypeChoice2());
        } else {
            aggregationFunctionType = TimeSeriesAggregationUtils.AggregationType.NONE;
            aggregationTimeSteps = TimeStep.clasz.emptyArray();
            currentMovingAggregation = false;
        }
        // Keeps the current step if it is still offered, otherwise falls back to the first step,
        // or null when none exist. If the step was b and the new list is [c, d], it becomes c.
        if (ObjectArrayUtils.indexOf(aggregationTimeSteps, currentAggregationTimeStep) == -1) {
            currentAggregationTimeStep = aggregationTimeSteps.length == 0 ? null : aggregationTimeSteps[0];
        }

        // With no aggregation steps the last-value check box may appear, governed by the plot
        // configuration and a user setting; with steps it is hidden and forced off.
        if (aggregationTimeSteps.length == 0) {
            lastValueCheckBox.setVisible(lastValueCheckBoxVisible);
            currentUseLastValue = lastValueCheckBoxVisible && UserSettings.getBoolean("SpatialDisplay",
                    "lastValueCheckBox", false);
            aggregationPanel.setVisible(false);
        } else {
            lastValueCheckBox.setVisible(false);
            currentUseLastValue = false;
            aggregationPanel.setVisible(true);
            try (AutoOff ignored = disableEvents.set()) {
                //update moving aggregation
                movingAggregationCheckBox.setSelected(currentMovingAggregation);
                aggregationSlider.setVisible(true);
                aggregationSlider.setMinimum(0);
                // Slider positions map directly to array indices, so three steps give the range 0
                // to 2.
                aggregationSlider.setMaximum(aggregationTimeSteps.length - 1);
                aggregationSlider.setValue(ObjectArrayUtils.indexOf(aggregationTimeSteps, currentAggregationTimeStep));
            }
        }
    }

    /**
     * Hides the vertical controls when no layer-reference range exists; otherwise shows them and
     * syncs the slider to currentLayerReference.
     */
    private void updateLayerReference() {
        if (layerReferenceRange == FloatRange.EMPTY) {
            layerReferenceLabel.setVisible(false);
            layerReferenceSlider.setVisible(false);
        } else {
            Parameter layerReferenceParameter = CoverageLayerTimeSeries.getLayerReferenceParameter(coverageLayerTimeSeries);
            // The slider is inverted for parameters whose positive vertical direction points down.
            layerReferenceSlider.setInverted(
                    layerReferenceParameter.getVerticalPositiveDirection() == VerticalPositiveDirection.DOWN);
            layerReferenceLabel.setVisible(true);
            updateLayerReferenceLabel();
            layerReferenceSlider.setVisible(true);
            try (AutoOff ignored = disableEvents.set()) {
                // Set inside the guard; the position comes from the current reference relative to
                // the range.
                layerReferenceSlider.setValue(GridDisplayUtils.calculateLayerReferenceSliderPosition(
                        currentLayerReference, layerReferenceRange));
            }
        }
    }

    /**
     * Rebuilds the footer legend from the forecasts of the coverage headers, joining entries with
     * " ; ".
     */
    private void updateMapFooter() {
        assert EventQueue.isDispatchThread();
        String forecastLegend = FewsUtils.getForecastLegend(FewsUtils.getForecastKeys(
                CoverageLayerTimeSeries.getTimeSeriesHeaders(coverageLayerTimeSeries, selectedForecast), viewMode,
                regionConfig.getWorkflowDescriptors()), false, " ; ", environment);
        // A single space is used when no legend is produced, so the label text is never null.
        mapFooterString = TextUtils.defaultIfNull(forecastLegend, " ");
        // Swing renders label text that starts with <html> as HTML.
        mapFooterText.setText("<html>" + mapFooterString + "</html>");
        GridDisplayUtils.resizeFooter(mapAndFooter, mapFooterText);
    }

    /**
     * Loads coverage and track series for the current view, optionally aggregates coverages into
     * temporary runs, and resolves the layer reference; any DataStoreException is rethrown
     * unchecked.
     */
    private void loadTimeSeriesArrays() {
        try {
            TimeSeriesView view = createTimeSeriesView();

            // Flags are gathered into a new set and stored in the field only after the load
            // returns, so a failed load leaves the previous set in place.
            IntSet availableFlags = new IntSet();
            boolean aggregate = ObjectArrayUtils.indexOf(aggregationTimeSteps, currentAggregationTimeStep) >= 1;
            Box<Period, TimeSeriesArrays> loadResult = CoverageLayerTimeSeries.load(coverageLayerTimeSeries, view,
                    regionConfig.getThresholdGroups(), availableFlags, currentAggregationTimeStep,
                    aggregationFunctionType, currentIgnoreMissings, currentMovingAggregation, currentUseLastValue,
                    aggregate);
            // Kept so updateAggregation can compute time steps from the loaded period before any
            // aggregation.
            loadedPeriodBeforeAggregation = loadResult.getObject0();
            TimeSeriesArrays timeSeriesArrays = loadResult.getObject1();
            // Requests imports from the external source for the loaded arrays over their own
            // period.
            externalDataSource.scheduleNewDataImportRequests(timeSeriesArrays,
                    timeSeriesArrays.getPeriod(), false, Period.NEVER);

            this.availableFlags = availableFlags;

            // Load trackLayerTimeSeries without aggregation
            TrackLayerTimeSeries.load(trackLayerTimeSeries, view);

            // Aggregate coverages
            if (aggregate) {
                // The activity descriptor is created on the first aggregation; on later
                // aggregations its earlier temporary runs are deleted first, so they do not
                // accumulate.
                if (aggregationSystemActivityDescriptor == null) {
                    aggregationSystemActivityDescriptor = environment.getDataStore().getRuns()
                            .getSystemActivityDescriptors().addSSD();
                } else {
                    environment.getDataStore().getRuns().getTimeSeriesBlobs()
                            .deleteTemporaryRuns(aggregationSystemActivityDescriptor);
                }
                // Aggregated coverages go into a separate view tied to that descriptor, with
                // change events disabled; this view also receives the layer reference below.
                view = environment.getDataStore().createTimeSeriesView(aggregationSystemActivityDescriptor,
                        regionConfig, timeDialog.getDisplayTime());
                view.setFiringChangeEventsEnabled(false);
                CoverageLayerTimeSeries.aggregateCoverages(coverageLayerTimeSeries, view,
                        currentAggregationTimeStep, aggregationFunctionType, currentIgnoreMissings,
                        currentMovingAggregation);
            }

            // Set layer reference
            if (displayedGridPlot != null && displayedGridPlot.castor.getVerticalSliderRange() != null) {
                try {
                    layerReferenceRange = CastorUtils.createFloatRangeFromCastor(
                            displayedGridPlot.castor.getVerticalSliderRange());
                } catch (ValidationException e) {
                    layerReferenceRange = CoverageLayerTimeSeries.getLayerReferenceRange(coverageLayerTimeSeries);
                    log.error("Config.Error " + e.getMessage() + " plot id " + displayedGridPlot.getId() + "\n" +
                            displayConfigFile);
                }
            } else {
                layerReferenceRange = CoverageLayerTimeSeries.getLayerReferenceRange(coverageLayerTimeSeries);
            }
            Parameter layerReferenceParameter = CoverageLayerTimeSeries.getLayerReferenceParameter(coverageLayerTimeSeries);
            // An out-of-range reference is reset to the top of the column: the lower value for
            // downward-positive parameters, otherwise the upper value. For a range of 0 to 50,
            // that gives 0 when positive points down and 50 when it points up.
            if (!layerReferenceRange.contains(currentLayerReference)) {
                currentLayerReference = layerReferenceParameter.getVerticalPositiveDirection() == VerticalPositiveDirection.DOWN ?
                        layerReferenceRange.getLowerValue() :
                        layerReferenceRange.getUpperValue();
            }
            if (!Float.isNaN(currentLayerReference)) {
                CoverageLayerTimeSeries.applyLayerReference(coverageLayerTimeSeries, view, currentLayerReference);
            }
            uiSpatialThumbnailsDirty.set(true);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows the thumbnails when the toggle is selected and feeds them the union of coverage and
     * track times; an empty time list clears the model instead. When the toggle is off, the panel
     * is hidden and cleared.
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
                        allCoverageTimes, gapBetweenThumbnails, selectedForecast, selectedTimeStepTime);
            }
        } else {
            hideSpatialThumbnailsPanel();
            spatialThumbnailsPanel.clearModel();
        }
    }

    /**
     * Builds the view from the dialog's display time, applying the current task run selection,
     * view mode, units and datum choices.
     */
    private TimeSeriesView createTimeSeriesView() throws DataStoreException {
        TimeSeriesView view = environment.createTimeSeriesView(timeDialog.getDisplayTime());
        view.setGeometryAndRelationPeriod(Period.ANY_TIME);
        view.setRemoveDuplicateTimeSeries(true);
        // A manually set relative period both overrules and caps the view period.
        if (timeDialog.isRelativePeriodManual()) {
            Period viewPeriod = timeDialog.getPeriod();
            view.setOverrulingViewPeriod(viewPeriod);
            view.setOverruleViewPeriodAlways(true);
            view.setMaximumViewPeriod(viewPeriod);
        }
        view.setTaskRunSelection(selectedTaskRunDescriptors);
        view.setViewMode(viewMode);
        view.setDisplayUnitsUsed(displayUnitsUsed);
        // Local datum is forced whenever global datum is not allowed, whatever localDatum holds.
        view.setLocalDatum(localDatum || !allowDatumGlobal);
        view.setGlobalDatumPossibleWithoutHeight(true);
        view.setThresholdsVisible(true);
        view.setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(false);

        // To show several recent forecasts, the search count is raised only long enough to find
        // their forecast times; those times are then selected explicitly and the count is reset to
        // 0.
        if (numberOfRecentForecasts > 1 && viewMode !=
                TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            view.setForecastSearchCountPerSearchPeriod(numberOfRecentForecasts);
            long[] forecastTimes = view.getForecastTimes(CoverageLayerTimeSeries.getTimeSeriesSetsVisibleInSD(coverageLayerTimeSeries));
            view.setSelectedForecastTimeZeros(forecastTimes);
            view.setSelectedExternalForecastTimes(forecastTimes);
            view.setForecastSearchCountPerSearchPeriod(0);
        }
        view.setRemoveArchiveMissingOnRead(false);

        return view;
    }

}
