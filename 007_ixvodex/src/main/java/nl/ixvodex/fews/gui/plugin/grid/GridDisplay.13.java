/*
 * Shows gridded coverage and track time series on a map bean, with a time navigator toolbar for
 * picking the time step and a combo box for choosing class breaks. Class breaks come from the grid
 * plot or the active defaults, then get user colours, unit conversion and a saved value range.
 * They drive the layers, the bar legend and the colour of each navigator step. updateTimeNavigator
 * rebuilds the step list from coverage, track and animated WMS times and sets markers, tooltips
 * and colours. It then restores the selected step from a remembered time. Toolbar and combo box
 * changes made by code run inside disableEvents.set() blocks.
 */
package nl.ixvodex.fews.gui.plugin.grid;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.WindowStateListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.ArrowClassBreaksChoice;
import nl.ixvodex.fews.castor.ClassBreaksChoice;
import nl.ixvodex.fews.castor.GridDisplayComplexType;
import nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType;
import nl.ixvodex.fews.castor.GridPlotBarLegendComplexType;
import nl.ixvodex.fews.castor.GridPlotComplexType;
import nl.ixvodex.fews.castor.GridPlotLegendChoice;
import nl.ixvodex.fews.castor.types.GridPlotLegendStyleStringType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.SetTimesDialog;
import nl.ixvodex.fews.system.data.config.files.ConfigFileConsumer;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.TimeNavigatorToolbar;
import nl.ixvodex.libx.openmap.AnimatedWmsLayerInfo;
import nl.ixvodex.libx.openmap.BufferedMapBeanx;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.libx.openmap.CoverageLayer;
import nl.ixvodex.libx.openmap.LabelPaintUtils;
import nl.ixvodex.libx.openmap.UserDefinedColorSettings;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import org.exolab.castor.xml.ValidationException;

public class GridDisplay extends JPanel implements FewsExplorerPlugin, WindowStateListener,
        TitleProvider, FewsExplorerSelectionConsumer, ConfigFileConsumer, TimeZoneConsumer {
    /**
     * Starts as NONE and supplies marker colours and labels, module instance descriptions, and
     * options for building class breaks and decimal formats.
     */
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    private final BufferedMapBeanx mapBean = new BufferedMapBeanx();
    private final JComboBox<ClassBreaks> classBreaksComboBox = new JComboBox<>();

    /**
     * Passed to getMaxValue when a navigator step's colour is computed.
     */
    private boolean currentUseLastValue = false;
    private final TimeNavigatorToolbar timeNavigatorToolbar = new TimeNavigatorToolbar();
    private final AutoOff disableEvents = new AutoOff();
    private GridDisplayComplexType config = null;
    /**
     * The active breaks after user colours, unit conversion and any rescale have been applied;
     * layers are matched to it by identity when it is replaced.
     */
    private ClassBreaks classBreaks = null;
    /**
     * The breaks picked from classBreaksList, saved before user colours, unit conversion or
     * rescaling change them.
     */
    private ClassBreaks originalClassBreaks = null;
    /**
     * Candidate breaks offered in the combo box; element 0 is the fallback when no saved name
     * matches.
     */
    private ClassBreaks[] classBreaksList = (ClassBreaks[]) ClassBreaks.clasz.emptyArray();
    /**
     * May be the very same object as classBreaks, and rescaleClassBreakLowerValues relies on that
     * identity to decide whether arrows follow a rescale.
     */
    private ClassBreaks arrowClassBreaks = null;
    /**
     * Suffix for the user settings sections "classBreaks", "classBreak colors for" and "classBreak
     * range for", so each plot or defaults block keeps its own choices.
     */
    private String classBreaksUserSettingsKey = null;
    /**
     * Remembers the time of the selected step so the selection survives a rebuilt time list, by
     * looking up the nearest index again.
     */
    private final GridDisplayTimeSelection selectedTimeStepTime = new GridDisplayTimeSelection();
    /**
     * Index into the navigator's times; left at -1 when nearestIndexOf finds nothing, and then
     * setIndex is skipped.
     */
    private volatile int currentTimeStepIndex = 0;
    /**
     * When set, a selection on the last step moves to the new last step as more times arrive.
     */
    private boolean keepSelectionAtLastAvailableTime = false;
    /**
     * When false, initClassBreaks converts the configured breaks to system units.
     */
    private boolean displayUnitsUsed = false;
    private CoverageLayer[] coverageLayers = CoverageLayer.clasz.emptyArray();
    private LegendBarLayer legendLayer = null;

    private AnimatedWmsLayerInfo[] animatedWmsLayerInfos = AnimatedWmsLayerInfo.clasz.emptyArray();
    private CoverageLayerTimeSeries[] coverageLayerTimeSeries = CoverageLayerTimeSeries.clasz.emptyArray();
    private TrackLayerTimeSeries[] trackLayerTimeSeries = (TrackLayerTimeSeries[]) TrackLayerTimeSeries.clasz.emptyArray();
    private RegionConfig regionConfig = null;
    /**
     * Forecast whose coverage arrays are read for times, colours, markers and default breaks.
     */
    private Box<Long, TaskRunDescriptor> selectedForecast = null;
    private ParameterGroup currentParameterGroup = null;
    private FewsEnvironment environment = null;
    private boolean paintScaleLegend = false;
    /**
     * While non-null, a rescale range chosen by the user is applied but not stored in user
     * settings.
     */
    private FewsTimeSeriesHeaders selectedFewsTimeSeriesHeaders = null;
    private SetTimesDialog timeDialog = null;

    /**
     * Wraps one configured grid plot. The name falls back to the id, and the parameter group is
     * taken from the first time series set, or NONE when there are no sets.
     */
    class GridPlot extends Node {
        GridPlotComplexType castor = null;
        Set parentPlotGroupIds = null;
        TimeSeriesSets timeSeriesSets = null;

        public String getId() {
            return castor.getId();
        }

        public String getName() {
            return castor.getName() == null ? castor.getId() : castor.getName();
        }

        public String toString() {
            // Reads the outer environment field, so it needs the display's environment to be set.
            return environment.getIdNameDescription(castor.getId(), getName(), null);
        }

        public ParameterGroup getParameterGroup() {
            if (timeSeriesSets.isEmpty()) return ParameterGroup.NONE;
            return timeSeriesSets.get(0).getParameter().getGroup();
        }
    }

    /**
     * Must run on the event thread. It rebuilds the step list, redraws markers and tooltips,
     * recolours every step and re-selects a step.
     */
    private void updateTimeNavigator() {
        assert EventQueue.isDispatchThread();

        // Taken before setTimes replaces the list, because the old time count decides whether the
        // selection was on the last step.
        boolean wasAtLastStep = currentTimeStepIndex == timeNavigatorToolbar.getTimeCount() - 1;

        TimeSeriesArrays coverageTimeSeriesArrays = CoverageLayerTimeSeries.getCoverageTimeSeriesArrays(coverageLayerTimeSeries,
                selectedForecast);
        coverageTimeSeriesArrays.addAll(TrackLayerTimeSeries.getTimeSeriesArrays(trackLayerTimeSeries));

        // Step times merge the animated WMS times, the display time and every time of the coverage
        // and track arrays.
        long[] times = AnimatedWmsLayerInfo.getTimes(animatedWmsLayerInfos, timeDialog.getDisplayTime(),
                coverageTimeSeriesArrays.toAllTimesArray());

        try (final AutoOff off = disableEvents.set()) {
            timeNavigatorToolbar.setTimes(times);
        }

        timeNavigatorToolbar.setUseColoredSlider(coverageLayers.length > 0);

        // With no coverage layers there is no forecast time to show, so only the system and
        // display time markers are set and colours and selection are left as they are.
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

        // External forecasts use the earliest forecast time across all arrays. Simulated,
        // forecasting or temporary series use T0 of the task run behind the module run, or
        // Long.MIN_VALUE without a module run. Other types also get Long.MIN_VALUE.
        long forecastTime;
        if (timeSeriesType.hasExternalForecastTime())
            forecastTime = coverageTimeSeriesArrays.getEarliestForecastTime();
        else if (timeSeriesType.isSimulatedForecastingOrTemporary())
            forecastTime = header.getModuleRunDescriptor() == ModuleRunDescriptor.NONE ? Long.MIN_VALUE
                    : header.getModuleRunDescriptor().getTaskRunDescriptor().getTime0();
        else
            forecastTime = Long.MIN_VALUE;


        timeNavigatorToolbar.eraseAllMarkers();
        // Regular arrays get missing first and last steps only after the times were read, so
        // padding does not alter this navigator's step list.
        if (coverageLayers.length > 1) {
            coverageTimeSeriesArrays.forEachWhere(TimeSeriesArray::isTimeStepRegular, TimeSeriesArray::addMissingFirstTimeStep);
            coverageTimeSeriesArrays.forEachWhere(TimeSeriesArray::isTimeStepRegular, TimeSeriesArray::addMissingLastTimeSteps);
        }

        // Markers are set after eraseAllMarkers, and each one overwrites the tooltip at its index
        // with its own label and time.
        setMarker(environment.getSystemTime(), "systemTime");
        setMarker(timeDialog.getDisplayTime(), "displayTime");
        setMarker(forecastTime, "timeZero");

        // For each step that already has a tooltip from a marker, the first layer whose array
        // contains that time is found, falling back to layer 0. Its first module instance
        // description, or the bare id, is appended. For example, marker text "T0 12:00" on a step
        // held by layer 1 becomes "T0 12:00" plus layer 1's description.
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
                    String moduleInstanceId = ((ModuleInstanceDescriptor) coverageLayerTimeSeries[index].getTimeSeriesSets().get(0)
                            .getModuleInstanceDescriptors().get(0)).getId();
                    String moduleInstanceDescription = displayOptions.getModuleInstanceDescription(moduleInstanceId);
                    if (moduleInstanceDescription == null) moduleInstanceDescription = moduleInstanceId;
                    String fullText = tooltip + " " + moduleInstanceDescription;
                    timeNavigatorToolbar.setToolTip(j, fullText);
                }
            }
        }

        // Local copies shadow the fields, so the colour loop uses one layer array and one set of
        // breaks throughout.
        final CoverageLayerTimeSeries[] coverageLayerTimeSeries = this.coverageLayerTimeSeries;
        final ClassBreaks classBreaks = getAvailableClassBreaks();
        for (int i = 0; i < times.length; i++) {
            Color color = getTimeNavigatorColor(coverageLayerTimeSeries, classBreaks, times[i]);
            timeNavigatorToolbar.setColor(i, color);
        }
        // For example, with keepSelectionAtLastAvailableTime set, a selection on step 9 of 10
        // moves to step 11 when the list grows to 12. Otherwise the step nearest the remembered
        // time is chosen, and the same applies while the toolbar animates.
        if (keepSelectionAtLastAvailableTime && wasAtLastStep && !timeNavigatorToolbar.isAnimating()) {
            currentTimeStepIndex = times.length - 1;
        } else {
            currentTimeStepIndex = timeNavigatorToolbar.nearestIndexOf(selectedTimeStepTime.getTime());
        }

        // Store the exact step time so later rebuilds look up the same moment.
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
     * Layers that only draw contour lines have no value colour, so a step is white when any layer
     * has coverage at that time and uncoloured otherwise. Other layers colour a step by the
     * largest value at that time across the layers, mapped through the breaks.
     */
    private Color getTimeNavigatorColor(CoverageLayerTimeSeries[] coverageLayerTimeSeries, ClassBreaks classBreaks, long time) {
        if (CoverageLayerTimeSeries.containsOnlyContourLines(coverageLayerTimeSeries))
            return !containsOnlyMissing(time, coverageLayerTimeSeries) ? Color.WHITE : null;

        float value = CoverageLayerTimeSeries.getMaxValue(coverageLayerTimeSeries, time, selectedForecast, currentUseLastValue);
        Color color = classBreaks.getValueColor(value);

        // Forces the colour opaque so the slider stays readable: a break colour with alpha 128
        // becomes the same RGB with alpha 255.
        if (color != null && color.getAlpha() != 255)
            color = ColorUtils.createAlphaColor(color, 255);
        return color;
    }

    /**
     * Also true when the array is empty. Layers without coverage arrays for the selected forecast
     * are skipped.
     */
    private boolean containsOnlyMissing(long time, CoverageLayerTimeSeries[] coverageLayerTimeSeries) {
        for (CoverageLayerTimeSeries cv : coverageLayerTimeSeries) {
            CoverageLayerTimeSeries.CoverageArrays coverageArrays = cv.getCoverageArrays(selectedForecast);
            if (coverageArrays == null) continue;
            TimeSeriesArray coverageArray = coverageArrays.getValueOrUCoverageArray();
            // One layer with a non-null coverage at exactly this time is enough to count the step
            // as not missing.
            if (coverageArray.containsTime(time) && coverageArray.getCoverage(coverageArray.indexOfTime(time)) != null)
                return false;
        }
        return true;
    }

    /**
     * Times outside the toolbar period get no marker. Inside it, the marker goes on the nearest
     * step, and the tooltip is "label time", or just the formatted time when the options have no
     * label.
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
     * The plot's own class breaks win when it has any; otherwise the active defaults that define
     * breaks are used, and those defaults also feed the settings key. With no choices at all, one
     * blue-to-red set is built from the current data. Coverage and track series must therefore be
     * loaded before this runs.
     */
    private void initClassBreaks(GridPlot gridPlot) throws ValidationException {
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
        classBreaksList = classBreaksChoices == null || classBreaksChoices.length == 0
                ? new ClassBreaks[]{createBlueToRedClassBreaks()}
                : MapBeanCastorUtils.createClassBreaksFromCastor(classBreaksChoices, displayOptions, displayUnit, configFileSelection);
        String className = UserSettings.getString("classBreaks", classBreaksUserSettingsKey, null);

        // The saved name picks from the list, else element 0. With breaks [A, B], a saved "B"
        // gives B, while a missing or unknown name gives A.
        classBreaks = ObjectUtils.defaultIfNull(ObjectArrayUtils.getFirst(classBreaksList, (c) -> c.getName().equals(className)), classBreaksList[0]);

        // The model is replaced only when there is a real choice. The box is shown only then, and
        // only while no flags type is selected.
        if (classBreaksList.length > 1) {
            try (final AutoOff off = disableEvents.set()) {
                classBreaksComboBox.setModel(new DefaultComboBoxModel<>(classBreaksList));
                classBreaksComboBox.setSelectedItem(classBreaks);
            }
        }
        classBreaksComboBox.setVisible(classBreaksList.length > 1 && getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE);

        // Saved before user colours, unit conversion or rescaling replace classBreaks.
        originalClassBreaks = classBreaks;
        classBreaks = UserDefinedColorSettings.apply("classBreak colors for " + classBreaksUserSettingsKey, classBreaks);

        if (!displayUnitsUsed)
            classBreaks = ClassBreaksUtils.calculateSystemUnitClassBreaks(currentParameterGroup, regionConfig, classBreaks);

        // A stored min and max rescales the breaks before arrowClassBreaks is reassigned below.
        // Without an arrow choice, arrows therefore share the rescaled object.
        if (UserSettings.variableExists("classBreak range for " + classBreaksUserSettingsKey, "min")) {
            double min = UserSettings.getDouble("classBreak range for " + classBreaksUserSettingsKey, "min");
            double max = UserSettings.getDouble("classBreak range for " + classBreaksUserSettingsKey, "max");
            rescaleClassBreakLowerValues(new FloatRange((float) min, (float) max));
        }
        this.arrowClassBreaks = arrowClassBreaksChoice == null ? classBreaks
                : MapBeanCastorUtils.createClassBreaksFromCastor(arrowClassBreaksChoice, displayOptions, null);
    }

    /**
     * The legend choice comes from the plot, else from active defaults that define one. A bar is
     * painted when a bar legend element exists or the style is BAR.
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
                || gridPlotLegendChoice.getLegendStyle() == GridPlotLegendStyleStringType.BAR);

        // cleanup:
        if (legendLayer != null) {
            legendLayer.setClassBreaks(null);
            legendLayer.setVisible(false);
        }
        if (!paintScaleLegend) {
            // Called with an empty array when no bar is wanted, and the field is cleared.
            MapBeanCastorUtils.addLayersIfAbsent(mapBean, "legendBar", (LegendBarLayer[]) LegendBarLayer.clasz.emptyArray());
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
     * Built from the coverage arrays of the selected forecast plus all track arrays, so the range
     * follows the data currently loaded.
     */
    private ClassBreaks createBlueToRedClassBreaks() {
        TimeSeriesArrays coverageTimeSeriesArrays = CoverageLayerTimeSeries.getCoverageTimeSeriesArrays(coverageLayerTimeSeries, selectedForecast);
        coverageTimeSeriesArrays.addAll(TrackLayerTimeSeries.getTimeSeriesArrays(trackLayerTimeSeries));
        return GridDisplayUtils.createBlueToRedClassBreaks(coverageTimeSeriesArrays);
    }

    /**
     * Only offered while no flags type is selected. When the layers report an EMPTY range, the
     * dialog starts from the first and last lower values of the breaks: lower values 0, 5 and 10
     * give 0 to 10.
     */
    private void rescaleClassBreakLowerValuesActionListener(ActionEvent e) {
        assert getSelectedFlagsType() == CoverageLayerTimeSeries.FlagsType.NONE;
        FloatRange rangeOfLayers = CoverageLayer.getPlottedValueRange(coverageLayers);
        if (rangeOfLayers == FloatRange.EMPTY) rangeOfLayers = new FloatRange(
                classBreaks.getLowerValue(0), classBreaks.getLowerValue(classBreaks.size() - 1));
        FloatRange range = GridDisplayUtils.showRescaleClassBreaksDialog(this, rangeOfLayers, getDecimalFormat());
        // A null range means the dialog was cancelled.
        if (range == null) return;
        // A stored range is read back by initClassBreaks the next time this key is used.
        if (selectedFewsTimeSeriesHeaders == null) {
            UserSettings.setDouble("classBreak range for " + classBreaksUserSettingsKey, "min", range.getLowerValue());
            UserSettings.setDouble("classBreak range for " + classBreaksUserSettingsKey, "max", range.getUpperValue());
        }
        rescaleClassBreakLowerValues(range);
        updateUIAfterClassBreakChange();
    }

    /**
     * Format of the first layer whose header is not a flagged value, else of the first layer. The
     * index found in coverageLayers picks from coverageLayerTimeSeries, so the two arrays are
     * taken to be in the same order.
     */
    private DecimalFormat getDecimalFormat() {
        if (coverageLayerTimeSeries.length == 0) return new DecimalFormat();
        int indexOf = ObjectArrayUtils.indexOf(coverageLayers, layer -> !layer.getTimeSeriesHeader().isFlaggedValue());
        if (indexOf == -1)
            return LabelPaintUtils.createDecimalFormat(coverageLayerTimeSeries[0].getValueOrUTimeSeriesSets()
                    .get(0), displayOptions, true);
        else
            return LabelPaintUtils.createDecimalFormat(coverageLayerTimeSeries[indexOf].getValueOrUTimeSeriesSets()
                    .get(0), displayOptions, true);
    }

    /**
     * Legend first, then the navigator step colours, then the map is marked dirty before it is
     * repainted, and thumbnails last.
     */
    private void updateUIAfterClassBreakChange() {
        updateClassBreaksInLegend();
        updateTimeNavigator();
        mapBean.markDirty();
        mapBean.repaint();
        updateSpatialThumbnails();
    }

    /**
     * Rescales the lower values between the range ends, rounded by the first layer's display value
     * resolution, or 1 with no layers. Arrows follow only when they shared the old object. Layers
     * that held the old object switch to the new one; layers with other breaks keep theirs.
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
}
