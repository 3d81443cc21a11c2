/*
 * Finds the stretches where each series in the zoom period lies above a reference level, or below
 * it for the other function type, and plots one point per stretch in a scatter chart.
 * calculateStatistics splits each series into peak arrays, fills the duration and difference
 * arrays, and groups the points per series or per colored season. It also refills caches of max
 * differences, percent max differences and peak times that the tooltip generator reads. init must
 * run before the listener methods, calculateStatistics or provideUserInputComponent, because it
 * builds the settings panel, split field and checkbox that they read.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.gui.plugin.timeseries.ReferenceLevelSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.SeasonalStatisticsUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ColumnColorResolver;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ColumnKeyResolver;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.peaksabove.PeakAboveArrays;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.peaksabove.PeakAboveUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.peaksabove.PeaksAboveXYSeriesMap;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.peaksabove.PeaksAboveXYToolTipGenerator;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.fews.util.display.ColoredSeason;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ShowPeaksAboveFunction extends TimeSeriesStatisticalFunction implements UserInputComponentProvider,
        DataSetBasedStatisticalFunction, ActionListenerConsumer, DateFormatConsumer, ColumnColorResolver,
        ColumnKeyResolver, ZoomPeriodConsumer {

    /**
     * Cleared and refilled in place, never replaced, because the tooltip generator holds
     * references to these three caches from the moment it is built.
     */
    private final XYSeriesCollection cachedMaxDifferenceDataset = new XYSeriesCollection();
    private final XYSeriesCollection cachedPercMaxDifferenceDataset = new XYSeriesCollection();
    /**
     * Peak start times per series key, kept in the order the points were added during
     * processDurationTimes.
     */
    private final HashMap<Comparable, Long[]> cachedTimeOfPeaks = new HashMap<>();
    /**
     * The zoomed arrays from the last calculateStatistics call; chart title, axis captions and
     * provideChartComponent all read the first entry.
     */
    private TimeSeriesArrays cachedArrays = null;
    /**
     * True only for the SHOWPEAKSABOVE type; every other function type looks for values below the
     * level.
     */
    private final boolean above;
    /**
     * NaN marks "not yet computed", so init derives a default level only once and later init calls
     * keep the stored value.
     */
    private float initialReferenceLevel = Float.NaN;
    private ReferenceLevelSelectionPanel userSettingsPanel = null;
    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZone.getDefault(),
            Locale.getDefault(), null);
    private List<ColoredSeason> coloredSeasons = new ArrayList<>();
    /**
     * Season key to color, filled by createSeriesForSeasons and merged with the chart colors in
     * provideChartComponent.
     */
    private Map<Comparable, Color> customColors = new LinkedHashMap<>();
    /**
     * Maps each plotted key, plain or seasonal, to its duration header so column keys and captions
     * can be resolved back to a series.
     */
    private final Map<Comparable, TimeSeriesHeader> customHeaders = new LinkedHashMap<>();
    private final String splitPeaksText = Messages.get("Statistics.SplitPeaks");
    private JTextField splitPeaksField = null;
    /**
     * Uses the default locale, so grouping and decimal separators in the split value follow the
     * user's locale.
     */
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private final JCheckBox normalizeDurationCheckbox = MnemonicUtils.createCheckBox(
            Messages.get("Statistics.NormalizeDuration"));
    /**
     * Rebuilt by setConfiguredDateFormat, because the generator keeps the date format it was
     * created with.
     */
    protected StandardXYToolTipGenerator xyToolTipGenerator = new PeaksAboveXYToolTipGenerator(
            cachedMaxDifferenceDataset, cachedPercMaxDifferenceDataset, cachedTimeOfPeaks, dateFormat);

    /**
     * Legend text is the short name of the series key; any series whose key is not a
     * StatisticalTimeSeriesKey would fail this cast.
     */
    private final XYSeriesLabelGenerator legendItemLabelGenerator =
            (dataset, seriesIndex) -> ((StatisticalTimeSeriesKey) dataset.getSeriesKey(seriesIndex)).getShortName();
    private Period zoomPeriod;

    @Override
    public void setActionListener(ActionListener listener) {
        // Works only after init, since the panel is created there; before that the field is still
        // null.
        userSettingsPanel.addUpdateActionListener(listener);
    }

    @Override
    public void removeActionListener(ActionListener listener) {
        userSettingsPanel.removeUpdateActionListener(listener);
    }

    /**
     * Creates a chart component to be manipulated by the statistics panel
     *
     * @param dataset The dataset to be displayed
     * @param colors  The colors of the series
     * @param type    The chart type
     * @return The component to be displayed
     */
    @Override
    public JComponent provideChartComponent(final Dataset dataset, final Map<Comparable, Color> colors, final int type) {
        // Relies on a previous calculateStatistics call having left at least one array in the
        // cache, because the axis captions come from its header.
        final TimeSeriesArray firstTs = cachedArrays.get(0);
        final TimeSeriesHeader header = firstTs.getHeader();
        // Merges the chart's colors with the season colors registered during calculateStatistics,
        // and stores the result for resolveColumnColor.
        customColors = SeasonalStatisticsUtils.getSeasonalColors(colors, customColors);
        return new ChartFactory.ScatterPlotBuilder(getChartTitle(cachedArrays), getXAxisCaption(header),
                getYAxisCaption(header), (IntervalXYDataset) dataset, xyToolTipGenerator, customColors)
                .xySeriesLabelGenerator(legendItemLabelGenerator)
                .build();
    }

    /**
     * Provide a user input panel for time series based functions
     *
     * @param timeSeriesArrays The time series arrays
     * @return The user input panel
     */
    @Override
    public JComponent provideUserInputComponent(TimeSeriesArrays timeSeriesArrays) {
        // The argument is ignored; the panel built in init is returned as is.
        return userSettingsPanel;
    }

    @Override
    public void setConfiguredDateFormat(final FastDateFormat dateFormat) {
        // A null format is ignored, keeping the previous format and generator.
        if (dateFormat != null) {
            this.dateFormat = dateFormat;
            // Only charts built after this call pick up the new generator, since
            // provideChartComponent reads the field when it runs.
            xyToolTipGenerator = new PeaksAboveXYToolTipGenerator(cachedMaxDifferenceDataset,
                    cachedPercMaxDifferenceDataset, cachedTimeOfPeaks, dateFormat);
        }
    }

    private void calculateInitialReferenceLevel(final TimeSeriesArrays arrays) {
        // With no data the level stays NaN, so the next init call tries again.
        if (arrays == null || arrays.isEmpty()) {
            initialReferenceLevel = Float.NaN;
            return;
        }
        TimeSeriesArray firstArray = null;
        if (arrays != null) {
            firstArray = arrays.get(0);
        }
        // The default level is the smallest non-NaN value of the first series for "above", or the
        // largest for "below", so at first the whole series counts as one peak region.
        if (above) {
            if (firstArray != null) {
                initialReferenceLevel = StatisticFunctions.MIN_SKIP_NAN.calc(firstArray.toFloatArray(),
                        TimeSeriesUtils.createTimesIterator(firstArray, firstArray.toTimesArray()));
            }
        } else {
            if (firstArray != null) {
                initialReferenceLevel = StatisticFunctions.MAX_SKIP_NAN.calc(firstArray.toFloatArray(),
                        TimeSeriesUtils.createTimesIterator(firstArray, firstArray.toTimesArray()));
            }
        }
    }

    public ShowPeaksAboveFunction(FunctionType functionType, List<ColoredSeason> seasons) {
        super(functionType, 0L, false);
        // Chosen once here; every later peak search and default level depends on this flag.
        above = FunctionType.SHOWPEAKSABOVE == functionType;
        coloredSeasons = seasons;
        // A null season list is replaced by an empty one so the season checks elsewhere can call
        // isEmpty without a null test.
        if (this.coloredSeasons == null) {
            this.coloredSeasons = new ArrayList<>();
        }
    }


    @Override
    public void init(TimeSeriesArrays arrays) {
        // A new panel is built on each init, so listeners added to an earlier panel are not
        // carried over.
        userSettingsPanel = new ReferenceLevelSelectionPanel();
        if (Float.isNaN(initialReferenceLevel)) {
            calculateInitialReferenceLevel(arrays);
        }
        userSettingsPanel.setReferenceLevel(initialReferenceLevel);
        // Gives the panel the input series before it is shown; setReferenceLevel is called first
        // so that value is already in place.
        userSettingsPanel.update(arrays, false);
        // The formatted field parses with the shared locale number format that getSplitPeaksValue
        // also uses.
        splitPeaksField = new JFormattedTextField(numberFormat);
        initSplitPeaksField();
        // One constraints object is reused for both components; only gridx changes, so the
        // checkbox sits beside the split field on row 1, below the panel's own controls.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 2, 0, 2);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        userSettingsPanel.add(splitPeaksField, gridBagConstraints);
        gridBagConstraints.gridx = 1;
        userSettingsPanel.add(normalizeDurationCheckbox, gridBagConstraints);

    }

    /**
     * The peak arrays come from the threshold search; the five result arrays start empty with the
     * source header and an hourly step, and PeakAboveUtils.fillPeakArrays fills them later.
     */
    private PeakAboveArrays createPeakAboveArrays(final TimeSeriesArray firstTs) {
        final TimeSeriesArrays peakArrays = createPeakArrays(firstTs);
        TimeSeriesArray durationArray = new TimeSeriesArray(firstTs.getHeader(), SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray maxDifferenceArray = new TimeSeriesArray(firstTs.getHeader(), SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray percMaxDifferenceArray = new TimeSeriesArray(firstTs.getHeader(), SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray normalizedMaxDifferenceArray = new TimeSeriesArray(firstTs.getHeader(),
                SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray normalizedDurationArray = new TimeSeriesArray(firstTs.getHeader(),
                SimpleEquidistantTimeStep.HOUR);
        // The constructor takes the normalized duration array before the normalized maximum array,
        // the reverse of the order in which they are built above.
        return new PeakAboveArrays(peakArrays, durationArray, maxDifferenceArray, percMaxDifferenceArray,
                normalizedDurationArray, normalizedMaxDifferenceArray);
    }

    @Override
    public IntervalXYDataset calculateStatistics(TimeSeriesArrays timeSeriesArrays, String uniqueId) {
        // Without data or before init the method returns null, but still stores the given arrays
        // so title and captions reflect them.
        if (timeSeriesArrays != null && !timeSeriesArrays.isEmpty() && userSettingsPanel != null) {
            // Only the part inside the current zoom period is analysed.
            final TimeSeriesArrays arrays = timeSeriesArrays.subArrays(zoomPeriod);
            cachedArrays = arrays;
            // The caches are cleared before any series is processed, so tooltips and colors only
            // describe the dataset returned by this call.
            clearCaches();
            final XYSeriesCollection dataset = new XYSeriesCollection();
            for (int index = 0; index < arrays.size(); index++) {
                final TimeSeriesArray firstTs = arrays.get(index);
                // Empty series, and series whose threshold search gave no peak arrays, add no
                // points.
                if (firstTs.isEmpty()) {
                    continue;
                }
                final PeakAboveArrays peakAboveArrays = createPeakAboveArrays(firstTs);
                if (peakAboveArrays.getPeakArrays() == null) {
                    continue;
                }
                PeakAboveUtils.fillPeakArrays(firstTs, peakAboveArrays);
                final FewsTimeSeriesHeader durationHeader = (FewsTimeSeriesHeader) peakAboveArrays.getDurationArray()
                        .getHeader();
                // An UnsupportedOperationException only drops the current series; the loop goes on
                // and the others are still plotted.
                try {
                    long[] durationTimes = peakAboveArrays.getDurationArray().toTimesArray();
                    final PeaksAboveXYSeriesMap xySeriesMap = new PeaksAboveXYSeriesMap();
                    final StatisticalTimeSeriesKey key = getKey(durationHeader);
                    // The plain series for this key is created before the season series, so peaks
                    // outside every season still have a series to land in.
                    PeakAboveUtils.createSerie(key, xySeriesMap);
                    customHeaders.put(key, durationHeader);
                    createSeriesForSeasons(durationHeader, xySeriesMap);
                    processDurationTimes(peakAboveArrays, durationHeader, durationTimes, xySeriesMap);
                    // Copies only the non-empty series of this time series into the shared dataset
                    // and caches.
                    calculateStatistics(dataset, xySeriesMap);
                } catch (UnsupportedOperationException unsupportedOperationException) {
                    if (log.isDebugEnabled()) {
                        log.debug(
                                "Scatter plot calculation not supported for time series array " + peakAboveArrays
                                        .getRelativeDifferenceNormalizedMaximumArray(), unsupportedOperationException);
                    }
                }
            }
            return dataset;
        } else {
            cachedArrays = timeSeriesArrays;
            return null;
        }
    }

    private void processDurationTimes(final PeakAboveArrays peakAboveArrays, final FewsTimeSeriesHeader durationHeader,
                                      final long[] durationTimes, final PeaksAboveXYSeriesMap xySeriesMap) {
        // Each stored duration is one peak; durationIndex also selects the matching peak array in
        // getPeakArrays.
        for (int durationIndex = 0; durationIndex < durationTimes.length; durationIndex++) {
            final long durationTime = durationTimes[durationIndex];
            // Looks up the same time again to get the index used for the difference arrays; a time
            // not present gives -1 and the peak is skipped.
            final int peakArrayIndex = peakAboveArrays.getDurationArray().indexOfTime(durationTime);
            float duration = peakAboveArrays.getDurationArray().getValue(durationIndex);
            // A peak is skipped when its duration is NaN or when the y value it needs is NaN: the
            // normalized maximum for the plain view, the normalized duration when the checkbox is
            // selected.
            if (peakArrayIndex == -1 || (Float.isNaN(
                    peakAboveArrays.getRelativeDifferenceNormalizedMaximumArray().getValue(peakArrayIndex))
                    && !normalizeDurationCheckbox.isSelected()) || (Float.isNaN(
                    peakAboveArrays.getRelativeDifferenceNormalizedDurationArray().getValue(peakArrayIndex))
                    && normalizeDurationCheckbox.isSelected()) ||
                    Float.isNaN(duration)) {
                continue;
            }
            // Only the plain view uses this shifted x; the normalized view plots the normalized
            // duration unchanged.
            final double xDuration = calculateXDuration(peakAboveArrays, durationIndex);
            final StatisticalTimeSeriesKey statisticalKey = getKey(durationHeader);
            final long peakTime = PeakAboveUtils.calculatePeakTime(
                    peakAboveArrays.getPeakArrays().get(durationIndex));
            // With seasons configured the key follows the season holding the peak's start time, so
            // the lookups below find the season series built by createSeriesForSeasons.
            Comparable key = determineHeaderKey(durationHeader, statisticalKey, peakTime);
            final XYSeries durationSeries = xySeriesMap.getSeriesMap().get(key);
            final XYSeries maxDifferenceSeries = xySeriesMap.getMaxDifferenceSeriesMap().get(key);
            final XYSeries percMaxDifferenceSeries = xySeriesMap.getPercMaxDifferenceSeriesMap().get(key);
            final float maxDifference = peakAboveArrays.getMaxDifferenceArray().getValue(peakArrayIndex);
            // The cached companion series always plot against the unshifted duration, whichever
            // view the checkbox selects.
            maxDifferenceSeries.add(duration, maxDifference);
            // Normalized view: x is the normalized duration and y the raw max difference; plain
            // view: x is the shifted duration and y the normalized maximum.
            if (normalizeDurationCheckbox.isSelected()) {
                durationSeries.add(
                        peakAboveArrays.getRelativeDifferenceNormalizedDurationArray().getValue(peakArrayIndex),
                        maxDifference);
            } else {
                durationSeries.add(xDuration,
                        peakAboveArrays.getRelativeDifferenceNormalizedMaximumArray().getValue(peakArrayIndex));
            }
            percMaxDifferenceSeries.add(duration,
                    peakAboveArrays.getPercMaxDifferenceArray().getValue(peakArrayIndex));
            List<Long> peakTimeArray = xySeriesMap.getPeakTimeArrayMap().get(key);
            // Peak times are appended in the same order as the points above, giving the tooltip
            // generator a time for each point under this key.
            peakTimeArray.add(peakTime);

        }
    }

    // Adds a tiny index-dependent offset so equal durations still get distinct x values
    private static double calculateXDuration(final PeakAboveArrays peakAboveArrays, final int durationIndex) {
        // For duration 5 at index 2 this gives 5 + 5 * 1e-8 * 2 = 5.0000001; the Double.MIN_VALUE
        // term only has an effect when the duration is 0, where index 3 gives 3 *
        // Double.MIN_VALUE.
        return peakAboveArrays.getDurationArray().getValue(durationIndex) + (peakAboveArrays.getDurationArray()
                .getValue(durationIndex) * 1e-8 * durationIndex) + (durationIndex * Double.MIN_VALUE);
    }

    /**
     * Returns the given key unchanged when no seasons are set; otherwise it returns the season key
     * for the peak time, or the plain key from getKey when no season contains it.
     */
    private Comparable determineHeaderKey(final FewsTimeSeriesHeader header, Comparable key, final long peakTime) {
        if (!coloredSeasons.isEmpty()) {
            final Season season = SeasonalStatisticsUtils.getSeasonByTime(peakTime, coloredSeasons);
            if (season == null) {
                key = getKey(header);
            } else {
                Color color = SeasonalStatisticsUtils.getColorBySeason(season, coloredSeasons);
                ColoredSeason coloredSeason = new ColoredSeason(season, color);
                // Builds the key with the same arguments as createSeriesForSeasons, so both
                // produce matching keys for the same season.
                key = SeasonalStatisticsUtils.getKey(header, coloredSeason.getSeason(),
                        Integer.MIN_VALUE);
            }
        }
        return key;
    }

    private void clearCaches() {
        // customColors is cleared too, so season colors from an earlier run do not linger for keys
        // that are no longer plotted.
        customColors.clear();
        customHeaders.clear();
        cachedMaxDifferenceDataset.removeAllSeries();
        cachedPercMaxDifferenceDataset.removeAllSeries();
        cachedTimeOfPeaks.clear();
    }

    private TimeSeriesArrays createPeakArrays(final TimeSeriesArray firstTs) {
        // The level is asked for per series, so the panel can give each series its own level.
        final float referenceLevel = userSettingsPanel.getReferenceLevel(firstTs).getLevel();
        final TimeSeriesArrays peakArrays;
        // The threshold search covers the whole zoomed series, index 0 up to its size.
        if (above) {
            peakArrays = ThresholdTimeSeriesUtils.getValuesAboveThreshold(firstTs,
                    referenceLevel, 0, firstTs.size());
        } else {
            peakArrays = ThresholdTimeSeriesUtils.getValuesBelowThreshold(firstTs,
                    referenceLevel, 0, firstTs.size());
        }
        // A NaN split value, from an empty or unparsable field, leaves the peaks as found;
        // otherwise the peaks are split by that value.
        final float splitPeaksValue = getSplitPeaksValue();
        if (!Float.isNaN(splitPeaksValue) && peakArrays != null && !peakArrays.isEmpty()) {
            return TimeSeriesUtils.getSplitPeaksArrays(peakArrays, splitPeaksValue);
        }
        return peakArrays;
    }

    private void createSeriesForSeasons(TimeSeriesHeader durationHeader, PeaksAboveXYSeriesMap xySeriesMap) {

        // Every configured season gets an empty series, color and header entry up front, even if
        // no peak falls in it; empty ones are dropped in calculateStatistics.
        if (!coloredSeasons.isEmpty()) {
            for (ColoredSeason coloredSeason : coloredSeasons) {
                final Comparable key = SeasonalStatisticsUtils.getKey(durationHeader,
                        coloredSeason.getSeason(), Integer.MIN_VALUE);
                customColors.put(key, coloredSeason.getColor());
                customHeaders.put(key, durationHeader);
                PeakAboveUtils.createSerie(key, xySeriesMap);
            }
        }
    }

    private void calculateStatistics(final XYSeriesCollection dataset, final PeaksAboveXYSeriesMap xySeriesMap) {
        // Only non-empty series are copied, and each is added in the same order to the dataset and
        // both caches, so a series index refers to matching entries in all three.
        for (XYSeries xySeries : xySeriesMap.getSeriesMap().values()) {
            if (!xySeries.isEmpty()) {
                XYSeries maxDifferenceSeries = xySeriesMap.getMaxDifferenceSeriesMap().get(xySeries.getKey());
                XYSeries percMaxDifferenceSeries = xySeriesMap.getPercMaxDifferenceSeriesMap().get(xySeries.getKey());
                final List<Long> arrayList = xySeriesMap.getPeakTimeArrayMap().get(xySeries.getKey());
                dataset.addSeries(xySeries);
                cachedMaxDifferenceDataset.addSeries(maxDifferenceSeries);
                cachedPercMaxDifferenceDataset.addSeries(percMaxDifferenceSeries);
                // Stores the peak times as an array under the series key; the same key from a
                // later series in the loop overwrites the earlier entry.
                cachedTimeOfPeaks.put(xySeries.getKey(), arrayList.toArray(new Long[arrayList.size()]));
            }
        }
    }

    @Override
    public String getChartTitle(TimeSeriesArrays timeSeriesArrays) {
        // Adds the location name of the first cached series on a second line when data is cached.
        String chartTitle = super.getChartTitle(timeSeriesArrays);
        if (cachedArrays != null && !cachedArrays.isEmpty()) {
            final TimeSeriesArray firstTs = cachedArrays.get(0);
            chartTitle += "\n";
            return chartTitle + firstTs.getHeader().getLocationName();
        }
        return chartTitle;
    }

    private String getXAxisCaption(final TimeSeriesHeader header) {
        // With cached data the x caption names the duration axis, normalized or not, following the
        // checkbox; otherwise it falls back to the parameter name.
        if (cachedArrays != null && !cachedArrays.isEmpty()) {
            return normalizeDurationCheckbox.isSelected() ? Messages.get("peaks.captionNormalizedDuration") :
                    Messages.get("peaks.caption");
        }
        return header.getParameterName();
    }

    private String getYAxisCaption(TimeSeriesHeader header) {
        // The y caption follows the checkbox: max difference in the normalized view, normalized
        // difference in the plain view, matching what processDurationTimes plots.
        final String tooltipCaption = normalizeDurationCheckbox.isSelected() ?
                Messages.get("tooltip.peaks.maxDifference") :
                Messages.get("tooltip.peaks.normalizedDifference");
        // With several series a shared parameter name is used, e.g. two Discharge series give
        // "Discharge - " plus the caption; one differing name switches to the mixed-parameters
        // label.
        if (cachedArrays != null && cachedArrays.size() > 1) {
            String chartTtile = null;
            for (int i = 0; i < cachedArrays.size(); i++) {
                String parameterName = cachedArrays.get(i).getHeader().getParameterName();
                if (chartTtile == null) {
                    chartTtile = parameterName;
                } else if (!chartTtile.equals(parameterName)) {
                    return Messages.get("yaxis.MixedParameters") + " - " + tooltipCaption;
                }
            }
            return chartTtile + " - " + tooltipCaption;
        } else {
            return header.getParameterName() + " - " + tooltipCaption;
        }
    }

    /**
     * Resolves the column key from an item key. The column key is used to group
     * items that should have the same color and legend item.
     *
     * @param itemKey The item key.
     * @return The column key.
     */
    @Override
    public Comparable resolveColumnKey(final Comparable itemKey) {
        // Uses customHeaders so that plain and season keys registered during calculateStatistics
        // map back to their series.
        return SeasonalStatisticsUtils.resolveColumnKey(itemKey, customHeaders);
    }

    /**
     * Resolves the legend item caption based on a column key.
     *
     * @param columnKey The column key.
     * @param header    The header of the column, may be null.
     * @return The legend item caption
     */
    @Override
    public String getColumnCaption(final Comparable columnKey, TimeSeriesHeader header) {
        // The special "X Value" column gets the x-axis caption framed by newlines.
        if (columnKey.equals("X Value")) {
            return "\n" + (normalizeDurationCheckbox.isSelected() ? Messages.get("peaks.captionNormalizedDuration") :
                    Messages.get("peaks.caption")) + "\n";
        } else if (header != null) {
            return getColumnCaptionByHeader(header).toString();
        }
        // Without a header the key is traced back through customHeaders; a key that is not found
        // falls back to the key text with " normalized difference".
        StatisticalTimeSeriesKey key = SeasonalStatisticsUtils.getStatisticalTimeSeriesKey(columnKey, customHeaders);
        TimeSeriesHeader timeSeriesHeader = customHeaders.get(key);
        if (timeSeriesHeader == null) {
            return columnKey + " normalized difference";
        }
        String caption = super.getColumnCaption(columnKey, timeSeriesHeader);
        // For a season key the season label is added after a carriage return.
        if (key != null && key.getSeason() != null) {
            caption += "\r" + key.getSeason().getLabel();
        }
        return caption;
    }

    private StringBuilder getColumnCaptionByHeader(TimeSeriesHeader header) {
        // Line layout: value caption, unit in brackets, location id, then ensemble id and member
        // index only for series outside the main ensemble.
        StringBuilder sb = new StringBuilder(20);
        sb.append((normalizeDurationCheckbox.isSelected() ? Messages.get("tooltip.peaks.maxDifference") :
                Messages.get("tooltip.peaks.normalizedDifference")) + "\n");
        sb.append("(" + header.getUnit() + ")" + "\r");
        sb.append(header.getLocationId() + "\n");
        if (!header.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())) {
            sb.append(header.getEnsembleId());
            sb.append("\n" + header.getEnsembleMemberIndex() + " ");
        }
        return sb;
    }

    /**
     * Provides the color of every column to be plotted.
     *
     * @param key The column key.
     * @return The color of the column
     */
    @Override
    public Color resolveColumnColor(Comparable key) {
        // Returns null for keys without a custom color, leaving the chart's own color in place.
        if (customColors != null) {
            return customColors.get(key);
        }
        return null;
    }

    private float getSplitPeaksValue() {
        // Blank input gives NaN, which createPeakArrays reads as "do not split".
        String userInput = TextUtils.trimToNull(splitPeaksField.getText());
        float splitPeaksValue = Float.NaN;
        if (userInput == null) {
            return splitPeaksValue;
        }
        try {
            // NumberFormat.parse reads a leading number and stops at the first character it cannot
            // use; text with no leading number, such as the initial prompt text, throws and gives
            // NaN.
            splitPeaksValue = numberFormat.parse(userInput).floatValue();
        } catch (ParseException e) {
            return splitPeaksValue;
        }
        return splitPeaksValue;
    }

    private void initSplitPeaksField() {
        // The field starts with the prompt text and is sized to its length in columns.
        splitPeaksField.setText(splitPeaksText);
        splitPeaksField.setColumns(splitPeaksText.toCharArray().length);
        splitPeaksField.setHorizontalAlignment(SwingConstants.RIGHT);
        splitPeaksField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selects all text on focus so typing replaces the prompt at once.
                splitPeaksField.setCaretPosition(0);
                splitPeaksField.setSelectionEnd(splitPeaksField.getText().length());
            }
        });
        splitPeaksField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double click clears the field; single clicks keep the text.
                if (e.getClickCount() != 2) {
                    return;
                }
                splitPeaksField.setText(null);
            }
        });
    }


    @Override
    public void setZoomPeriod(Period period) {
        // Stored only; it takes effect on the next calculateStatistics call.
        this.zoomPeriod = period;
    }
}
