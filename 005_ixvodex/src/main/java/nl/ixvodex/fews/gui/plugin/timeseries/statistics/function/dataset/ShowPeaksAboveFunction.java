/*
 * Builds a scatter plot of the peaks in each time series. A peak is a stretch where values stay
 * above a reference level, or below it depending on the function type, and peaks may also be
 * split. For each peak the plot shows its duration against a normalized difference, or, with the
 * normalize checkbox ticked, a normalized duration against the maximum difference. init must run
 * first, because it builds the settings panel that supplies the reference level, split value and
 * checkbox. calculateStatistics then fills the dataset and refreshes the shared caches that
 * provideChartComponent, the tooltip generator and the caption and color resolvers read. With
 * colored seasons configured, each peak goes into a per-season series chosen by the season of its
 * peak time.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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

import nl.ixvodex.fews.gui.plugin.timeseries.ReferenceLevelSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.SeasonalStatisticsUtils;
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
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The results of the latest calculateStatistics call stay in fields, and each new calculation
 * clears and replaces what the previous one cached.
 */
public class ShowPeaksAboveFunction extends TimeSeriesStatisticalFunction implements UserInputComponentProvider,
        DataSetBasedStatisticalFunction, ActionListenerConsumer, DateFormatConsumer, ColumnColorResolver,
        ColumnKeyResolver, ZoomPeriodConsumer {

    /**
     * Series index i here matches series index i of the plotted dataset, because
     * calculateStatistics adds both in the same loop; each series holds maximum difference against
     * raw duration.
     */
    private final XYSeriesCollection cachedMaxDifferenceDataset = new XYSeriesCollection();
    /**
     * Kept parallel to the plotted dataset in the same way as the maximum-difference cache,
     * holding percentage difference against raw duration.
     */
    private final XYSeriesCollection cachedPercMaxDifferenceDataset = new XYSeriesCollection();
    /**
     * Peak times per series key, stored as arrays in the order their points were appended, for the
     * tooltip generator.
     */
    private final HashMap<Comparable, Long[]> cachedTimeOfPeaks = new HashMap<Comparable, Long[]>();
    /**
     * The zoomed arrays of the last successful calculation, or the raw input when
     * calculateStatistics returned null; titles and captions read the first entry.
     */
    private TimeSeriesArrays cachedArrays = null;
    /**
     * True only for the SHOWPEAKSABOVE type; otherwise peaks are stretches below the reference
     * level.
     */
    private final boolean above;
    /**
     * NaN means no level has been derived yet, which is what makes init compute one.
     */
    private float initialReferenceLevel = Float.NaN;
    private ReferenceLevelSelectionPanel userSettingsPanel = null;
    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm",
            TimeZone.getDefault(), Locale.getDefault(), null);
    private List<ColoredSeason> coloredSeasons = new ArrayList<ColoredSeason>();
    /**
     * Colors for seasonal series keys, replaced in provideChartComponent by the map merged with
     * the chart's colors.
     */
    private Map<Comparable, Color> customColors = new LinkedHashMap<Comparable, Color>();
    /**
     * Maps every series key, plain and seasonal, to its source header so column keys and captions
     * can be resolved later.
     */
    private final Map<Comparable, TimeSeriesHeader> customHeaders = new LinkedHashMap<Comparable, TimeSeriesHeader>();
    /**
     * Placeholder text shown in the split-peaks field while it holds no user value.
     */
    private final String splitPeaksText = MESSAGES.getString("Statistics.SplitPeaks");
    private JTextField splitPeaksField = null;
    /**
     * Default-locale format shared by the formatted field and by getSplitPeaksValue, so typed and
     * parsed numbers agree.
     */
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    /**
     * Switches both the plotted axes and every caption between the normalized-duration and
     * normalized-difference views.
     */
    private final JCheckBox normalizeDurationCheckbox =
            new JCheckBox(MESSAGES.getString("Statistics.NormalizeDuration"));

    /**
     * Must stay below the caches and dateFormat: it reads them by simple name in its initializer,
     * and a forward reference there would not compile.
     */
    protected StandardXYToolTipGenerator xyToolTipGenerator =
            new PeaksAboveXYToolTipGenerator(cachedMaxDifferenceDataset,
                    cachedPercMaxDifferenceDataset, cachedTimeOfPeaks, MESSAGES, dateFormat);

    /**
     * Casts every series key to StatisticalTimeSeriesKey, so any other key type in the dataset
     * would throw ClassCastException when the legend is drawn.
     */
    private final XYSeriesLabelGenerator legendItemLabelGenerator = new XYSeriesLabelGenerator() {
        public String generateLabel(final XYDataset dataset, final int series) {
            return ((StatisticalTimeSeriesKey) dataset.getSeriesKey(series)).getShortName();
        }
    };
    /**
     * Period used to cut the input before peaks are searched; set through the ZoomPeriodConsumer
     * interface.
     */
    private Period zoomPeriod;

    /**
     * Registers on the panel that init created, so this must be called after init, and again after
     * any later init replaces the panel.
     */
    public void setActionListener(final ActionListener listener) {
        userSettingsPanel.addUpdateActionListener(listener);
    }

    public void removeActionListener(final ActionListener listener) {
        userSettingsPanel.removeUpdateActionListener(listener);
    }

    /**
     * Requires a prior calculateStatistics that cached a non-empty set, since the header comes
     * from its first array; the incoming colorMap is merged with the seasonal colors and the
     * result is kept for resolveColumnColor.
     */
    public JComponent provideChartComponent(final Dataset dataSet,
                                            final Map<Comparable, Color> colorMap, final int startItemIndex) {
        final TimeSeriesHeader header = cachedArrays.get(0).getHeader();
        customColors = SeasonalStatisticsUtils.getSeasonalColors(colorMap, customColors);
        return new ChartFactory.ScatterPlotBuilder(getChartTitle(cachedArrays), getXAxisCaption(header),
                getYAxisCaption(header), (IntervalXYDataset) dataSet, xyToolTipGenerator, customColors)
                .xySeriesLabelGenerator(legendItemLabelGenerator).build();
    }

    public JComponent provideUserInputComponent(final TimeSeriesArrays timeSeriesArrays) {
        return userSettingsPanel;
    }

    /**
     * A null argument keeps the current format.
     */
    public void setConfiguredDateFormat(final FastDateFormat dateFormat) {
        if (dateFormat != null) this.dateFormat = dateFormat;
    }

    /**
     * Seeds the level from the first series only: its minimum, skipping NaN, when looking above,
     * so the initial level lies at or below every value, and its maximum when looking below; an
     * empty or null input leaves NaN.
     */
    private void calculateInitialReferenceLevel(final TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null || timeSeriesArrays.isEmpty()) {
            initialReferenceLevel = Float.NaN;
            return;
        }

        TimeSeriesArray ts = null;
        if (timeSeriesArrays != null) ts = timeSeriesArrays.get(0);

        if (above) {
            if (ts != null)
                initialReferenceLevel = StatisticFunctions.MIN_SKIP_NAN.calc(ts.toFloatArray(),
                        TimeSeriesUtils.createTimesIterator(ts, ts.toTimesArray()));
        }
        else {
            if (ts != null)
                initialReferenceLevel = StatisticFunctions.MAX_SKIP_NAN.calc(ts.toFloatArray(),
                        TimeSeriesUtils.createTimesIterator(ts, ts.toTimesArray()));

        }
    }


    /**
     * A null season list becomes an empty one, so the later isEmpty checks never meet null.
     */
    public ShowPeaksAboveFunction(final FunctionType type, final List<ColoredSeason> coloredSeasons) {
        super(type, 0, false);
        above = (FunctionType.SHOWPEAKSABOVE == type);
        this.coloredSeasons = coloredSeasons;
        if (this.coloredSeasons == null) this.coloredSeasons = new ArrayList<ColoredSeason>();

    }


    /**
     * Creates a fresh panel on every call, so listeners added to an earlier panel are not carried
     * over.
     */
    @Override
    public void init(final TimeSeriesArrays timeSeriesArrays) {

        userSettingsPanel = new ReferenceLevelSelectionPanel();

        // The derived level stays in the field, so only the first init with data computes it and
        // pushes it into the panel.
        if (Float.isNaN(initialReferenceLevel)) {
            calculateInitialReferenceLevel(timeSeriesArrays);
            userSettingsPanel.setReferenceLevel(initialReferenceLevel);
        }
        userSettingsPanel.update(timeSeriesArrays, false);
        splitPeaksField = new JFormattedTextField(numberFormat);
        initSplitPeaksField();
        // One constraints object is reused: the split field goes to column 0 and the checkbox to
        // column 1, both on row 1.
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.5;
        gbc.weighty = 0.5;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(0, 2, 0, 2);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        userSettingsPanel.add(splitPeaksField, gbc);
        gbc.gridx = 1;
        userSettingsPanel.add(normalizeDurationCheckbox, gbc);
    }

    /**
     * All five result arrays take the source header and an hourly time step and are filled
     * afterwards by PeakAboveUtils.fillPeakArrays; the source header must be a
     * FewsTimeSeriesHeader for the cast in calculateStatistics.
     */
    private PeakAboveArrays createPeakAboveArrays(final TimeSeriesArray ts) {
        final TimeSeriesArrays peakArrays = createPeakArrays(ts);
        final TimeSeriesArray durationTimeSeries =
                new TimeSeriesArray(ts.getHeader(), SimpleEquidistantTimeStep.HOUR);
        final TimeSeriesArray maximalDifferenceArray =
                new TimeSeriesArray(ts.getHeader(), SimpleEquidistantTimeStep.HOUR);
        final TimeSeriesArray percentageDifferenceArray =
                new TimeSeriesArray(ts.getHeader(), SimpleEquidistantTimeStep.HOUR);
        final TimeSeriesArray relativeDifferenceNormalizedMaximumArray =
                new TimeSeriesArray(ts.getHeader(), SimpleEquidistantTimeStep.HOUR);
        final TimeSeriesArray relativeDifferenceNormalizedDurationArray =
                new TimeSeriesArray(ts.getHeader(), SimpleEquidistantTimeStep.HOUR);
        return new PeakAboveArrays(peakArrays, durationTimeSeries, maximalDifferenceArray,
                percentageDifferenceArray, relativeDifferenceNormalizedMaximumArray,
                relativeDifferenceNormalizedDurationArray);
    }

    /**
     * Returns null without calculating while init has not run or the input is null or empty; the
     * second parameter is not read.
     */
    public IntervalXYDataset calculateStatistics(final TimeSeriesArrays timeSeriesArrays, final String s) {
        if (timeSeriesArrays != null && !timeSeriesArrays.isEmpty() && userSettingsPanel != null) {
            final TimeSeriesArrays zoomedTimeSeriesArrays =
                    timeSeriesArrays.subArrays(zoomPeriod);
            cachedArrays = zoomedTimeSeriesArrays;
            // Clearing before the loop keeps series from an earlier call or zoom out of the
            // tooltips, colors and caption lookups.
            clearCaches();
            final XYSeriesCollection dataset = new XYSeriesCollection();
            for (int i = 0; i < zoomedTimeSeriesArrays.size(); i++) {
                final TimeSeriesArray timeSeriesArray = zoomedTimeSeriesArrays.get(i);
                // Empty series are skipped, and so is a series whose threshold search returned
                // null peak arrays.
                if (!timeSeriesArray.isEmpty()) {
                    final PeakAboveArrays peakAboveArrays = createPeakAboveArrays(timeSeriesArray);
                    if (peakAboveArrays.getPeakArrays() != null) {
                        PeakAboveUtils.fillPeakArrays(timeSeriesArray, peakAboveArrays);
                        final FewsTimeSeriesHeader header =
                                (FewsTimeSeriesHeader) peakAboveArrays.getDurationArray().getHeader();
                        // An UnsupportedOperationException drops only the current series; the
                        // others still reach the dataset, but its header may already be registered
                        // in customHeaders.
                        try {
                            final long[] timeValues = peakAboveArrays.getDurationArray().toTimesArray();
                            final PeaksAboveXYSeriesMap peaksAboveXYSeriesMap = new PeaksAboveXYSeriesMap();
                            final StatisticalTimeSeriesKey key = getKey(header);
                            PeakAboveUtils.createSerie(key, peaksAboveXYSeriesMap);
                            // The plain key is registered even when seasons are configured,
                            // because peaks outside every season fall back to it.
                            customHeaders.put(key, header);
                            createSeriesForSeasons(header, peaksAboveXYSeriesMap);
                            processDurationTimes(peakAboveArrays, header, timeValues, peaksAboveXYSeriesMap);
                            calculateStatistics(dataset, peaksAboveXYSeriesMap);
                        }
                        catch (final UnsupportedOperationException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("Scatter plot calculation not supported for time series array " +
                                        peakAboveArrays.getRelativeDifferenceNormalizedMaximumArray(), e);
                            }
                        }
                    }
                }
            }
            return dataset;
        }
        cachedArrays = timeSeriesArrays;
        return null;
    }

    /**
     * Points are appended in step to the plotted series, both difference series and the peak-time
     * list, which is the pairing the tooltip caches depend on. Each duration index j is also taken
     * as the index of its peak in the peak arrays.
     */
    private void processDurationTimes(final PeakAboveArrays peakAboveArrays,
                                      final FewsTimeSeriesHeader header, final long[] timeValues,
                                      final PeaksAboveXYSeriesMap seriesMap) {
        for (int j = 0; j < timeValues.length; j++) {
            final int index = peakAboveArrays.getDurationArray().indexOfTime(timeValues[j]);
            final float duration = peakAboveArrays.getDurationArray().getValue(j);
            // A point needs a found time index and a non-NaN duration, plus a non-NaN y source for
            // the active mode: normalized maximum when unticked, normalized duration when ticked.
            if (index != -1
                    && (!Float.isNaN(peakAboveArrays.getRelativeDifferenceNormalizedMaximumArray().getValue(index))
                    || normalizeDurationCheckbox.isSelected())
                    && (!Float.isNaN(peakAboveArrays.getRelativeDifferenceNormalizedDurationArray().getValue(index))
                    || !normalizeDurationCheckbox.isSelected())
                    && !Float.isNaN(duration)) {
                final double xDuration = calculateXDuration(peakAboveArrays, j);
                final StatisticalTimeSeriesKey statisticalTimeSeriesKey = getKey(header);
                // The key is chosen per peak from the peak's own time, so peaks of one series can
                // land in different seasonal series.
                final long peakTime = PeakAboveUtils.calculatePeakTime(peakAboveArrays.getPeakArrays().get(j));
                final Comparable currentKey = determineHeaderKey(header, statisticalTimeSeriesKey, peakTime);
                // Expects a series for every key determineHeaderKey can return, which the plain
                // createSerie call and createSeriesForSeasons provide.
                final XYSeries currentSeriesArray =
                        seriesMap.getSeriesMap().get(currentKey);
                final XYSeries currentMaxDifferenceSeriesArray =
                        seriesMap.getMaxDifferenceSeriesMap().get(currentKey);
                final XYSeries currentPercMaxDifferenceSeriesArray =
                        seriesMap.getPercMaxDifferenceSeriesMap().get(currentKey);
                final float maxDifference =
                        peakAboveArrays.getMaxDifferenceArray().getValue(index);
                // The tooltip series use the raw duration, while the plotted series uses the
                // offset duration or the normalized duration as its x value.
                currentMaxDifferenceSeriesArray.add(duration, maxDifference);
                // Ticked, the point is normalized duration against maximum difference; unticked,
                // it is offset duration against normalized maximum difference.
                if (normalizeDurationCheckbox.isSelected()) {
                    currentSeriesArray.add(
                            peakAboveArrays.getRelativeDifferenceNormalizedDurationArray().getValue(index), maxDifference);
                }
                else {
                    currentSeriesArray.add(
                            xDuration, peakAboveArrays.getRelativeDifferenceNormalizedMaximumArray().getValue(index));
                }
                currentPercMaxDifferenceSeriesArray.add(
                        duration, peakAboveArrays.getPercMaxDifferenceArray().getValue(index));
                seriesMap.getPeakTimeArrayMap().
                        get(currentKey).add(peakTime);
            }
        }
    }

    // Adds a tiny index-dependent offset so that equal durations still give distinct x values
    private static double calculateXDuration(final PeakAboveArrays peakAboveArrays, int j) {
        // For duration 5 and j = 3 the result is 5 + 5 × 1.0e-8 × 3 = 5.00000015.
        double xDuration = peakAboveArrays.getDurationArray().getValue(j);
        xDuration += (xDuration * 1.0e-8 * j);
        // Matters only for a zero duration, where the first offset is zero as well; j = 2 then
        // gives 2 × Double.MIN_VALUE. For nonzero durations this term is lost in rounding.
        xDuration += (j * Double.MIN_VALUE);
        return xDuration;
    }

    /**
     * Without seasons the passed key is returned unchanged; with seasons, a peak whose time falls
     * in no season goes to the plain key.
     */
    private Comparable determineHeaderKey(final FewsTimeSeriesHeader header,
                                          Comparable currentKey, final long peakTime) {
        if (!coloredSeasons.isEmpty()) {
            final Season season = SeasonalStatisticsUtils.getSeasonByTime(peakTime, coloredSeasons);
            if (season == null) currentKey = getKey(header);
            else {
                final Color seasonColor = SeasonalStatisticsUtils.getColorBySeason(season, coloredSeasons);
                // Built from the same season and Integer.MIN_VALUE as in createSeriesForSeasons,
                // so the key matches a series created there.
                currentKey = SeasonalStatisticsUtils.getKey(header,
                        new ColoredSeason(season, seasonColor).getSeason(), Integer.MIN_VALUE);
            }
        }
        return currentKey;
    }

    private void clearCaches() {
        customColors.clear();
        customHeaders.clear();
        cachedMaxDifferenceDataset.removeAllSeries();
        cachedPercMaxDifferenceDataset.removeAllSeries();
        cachedTimeOfPeaks.clear();
    }

    /**
     * The level is read per series from the panel, and the search covers the whole series from
     * index 0 to its size.
     */
    private TimeSeriesArrays createPeakArrays(final TimeSeriesArray ts) {
        final float referenceLevel = userSettingsPanel.getReferenceLevel(ts).getLevel();
        final TimeSeriesArrays peakArrays;
        if (above) {
            peakArrays = ThresholdTimeSeriesUtils
                    .getValuesAboveThreshold(ts, referenceLevel, 0, ts.size());
        }
        else {
            peakArrays = ThresholdTimeSeriesUtils
                    .getValuesBelowThreshold(ts, referenceLevel, 0, ts.size());
        }
        final float splitPeaksValue = getSplitPeaksValue();
        // Splitting happens only for a parsed split value and a non-empty, non-null set of peaks;
        // otherwise the threshold result, possibly null, is returned as it is.
        if (!Float.isNaN(splitPeaksValue) && peakArrays != null && !peakArrays.isEmpty()) {
            return TimeSeriesUtils.getSplitPeaksArrays(peakArrays, splitPeaksValue);
        }
        return peakArrays;
    }

    /**
     * Creates an empty series set and a color for every configured season up front;
     * calculateStatistics later drops the ones that received no points.
     */
    private void createSeriesForSeasons(final TimeSeriesHeader header,
                                        final PeaksAboveXYSeriesMap peaksAboveXYSeriesMap) {
        if (!coloredSeasons.isEmpty())
            for (final ColoredSeason coloredSeason : coloredSeasons) {
                final Comparable statisticalTimeSeriesKey = SeasonalStatisticsUtils
                        .getKey(header, coloredSeason.getSeason(), Integer.MIN_VALUE);
                customColors.put(statisticalTimeSeriesKey, coloredSeason.getColor());
                customHeaders.put(statisticalTimeSeriesKey, header);
                PeakAboveUtils.createSerie(statisticalTimeSeriesKey, peaksAboveXYSeriesMap);
            }
    }

    private void calculateStatistics(final XYSeriesCollection dataset,
                                     final PeaksAboveXYSeriesMap peaksAboveXYSeriesMap) {
        for (final XYSeries xySeries : peaksAboveXYSeriesMap.getSeriesMap().values()) {
            // Only non-empty series reach the dataset, and their companions are added to the
            // caches in the same order, which keeps series indexes aligned for the tooltip
            // generator.
            if (!xySeries.isEmpty()) {
                final XYSeries maxDifferenceXSeries =
                        peaksAboveXYSeriesMap.getMaxDifferenceSeriesMap().get(xySeries.getKey());
                final XYSeries percentageDifferenceXSeries =
                        peaksAboveXYSeriesMap.getPercMaxDifferenceSeriesMap().get(xySeries.getKey());
                final List<Long> timeOfPeaks =
                        peaksAboveXYSeriesMap.getPeakTimeArrayMap().get(xySeries.getKey());
                dataset.addSeries(xySeries);
                cachedMaxDifferenceDataset.addSeries(maxDifferenceXSeries);
                cachedPercMaxDifferenceDataset.addSeries(percentageDifferenceXSeries);
                cachedTimeOfPeaks.put(xySeries.getKey(),
                        timeOfPeaks.toArray(new Long[timeOfPeaks.size()]));
            }
        }
    }

    /**
     * With cached arrays, the first array's location name is appended on a new line below the
     * inherited title.
     */
    public String getChartTitle(final TimeSeriesArrays timeSeriesArrays) {
        final String result = super.getChartTitle(timeSeriesArrays);
        if (cachedArrays != null) {
            final TimeSeriesArray timeSeriesArray = cachedArrays.get(0);
            String newResult = result + "\n";
            newResult += timeSeriesArray.getHeader().getLocationName();
            return newResult;
        }
        return result;
    }

    /**
     * Without cached arrays it falls back to the parameter name of the given header.
     */
    private String getXAxisCaption(final TimeSeriesHeader timeSeriesHeader) {
        if (cachedArrays != null && !cachedArrays.isEmpty()) {
            return MESSAGES.getString(normalizeDurationCheckbox.isSelected() ?
                    "peaks.captionNormalizedDuration" : "peaks.caption");
        }
        return timeSeriesHeader.getParameterName();
    }

    /**
     * The suffix follows the plotted y value: maximum difference when ticked, normalized
     * difference when not.
     */
    private String getYAxisCaption(final TimeSeriesHeader header) {
        final String diffAxisCaption = MESSAGES.getString(normalizeDurationCheckbox.isSelected() ?
                "tooltip.peaks.maxDifference" : "tooltip.peaks.normalizedDifference");
        // With several cached arrays, one shared parameter name is used, but a single difference
        // gives the mixed-parameters caption; for example, two arrays of the same parameter P give
        // "P - " plus the suffix.
        if (cachedArrays != null && cachedArrays.size() > 1) {
            String result = null;
            for (int i = 0; i < cachedArrays.size(); i++) {
                final String newParConcept = cachedArrays.get(i).getHeader().getParameterName();
                if (result == null) result = newParConcept;
                else if (!result.equals(newParConcept))
                    return MESSAGES.getString("yaxis.MixedParameters") + " - " + diffAxisCaption;
            }
            return result + " - " + diffAxisCaption;
        }
        return header.getParameterName() + " - " + diffAxisCaption;
    }


    public Comparable resolveColumnKey(final Comparable comparable) {
        return SeasonalStatisticsUtils.resolveColumnKey(comparable, customHeaders);
    }

    /**
     * Captions use "\n" and "\r" as separators inside one string, so their placement shapes the
     * rendered column header.
     */
    public String getColumnCaption(final Comparable comparable, final TimeSeriesHeader timeSeriesHeader) {

        // The special "X Value" column gets the same x-axis caption that getXAxisCaption uses for
        // calculated data.
        if (comparable.equals("X Value"))
            return "\n" + MESSAGES.getString(normalizeDurationCheckbox.isSelected() ?
                    "peaks.captionNormalizedDuration" : "peaks.caption") + "\n";

        // When a header is supplied, the key is not looked up at all.
        if (timeSeriesHeader != null) return getColumnCaptionByHeader(timeSeriesHeader).toString();

        final StatisticalTimeSeriesKey statisticalTimeSeriesKey =
                SeasonalStatisticsUtils.getStatisticalTimeSeriesKey(comparable, customHeaders);

        final TimeSeriesHeader theTimeSeriesHeader = customHeaders.get(statisticalTimeSeriesKey);

        // A key with no registered header still gets a caption: its string form followed by a
        // fixed text.
        if (theTimeSeriesHeader == null) return comparable + " normalized difference";

        String columnCaption =
                super.getColumnCaption(comparable, theTimeSeriesHeader);

        // Seasonal keys get the season label appended, so columns of different seasons for one
        // header can be told apart.
        if (statisticalTimeSeriesKey != null && statisticalTimeSeriesKey.getSeason() != null)
            columnCaption += "\r" + statisticalTimeSeriesKey.getSeason().getLabel();

        return columnCaption;
    }

    private StringBuilder getColumnCaptionByHeader(final TimeSeriesHeader header) {
        final StringBuilder diffParameter = new StringBuilder(20);
        diffParameter.append(MESSAGES.getString(normalizeDurationCheckbox.isSelected() ?
                "tooltip.peaks.maxDifference" : "tooltip.peaks.normalizedDifference") + "\n");
        diffParameter.append("(" + header.getUnit() + ")\r");
        diffParameter.append(header.getLocationId() + "\n");
        // Ensemble id and member index are added only for ensembles other than the main one.
        if (!header.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())) {
            diffParameter.append(header.getEnsembleId());
            diffParameter.append("\n" + header.getEnsembleMemberIndex() + " ");
        }
        return diffParameter;
    }

    public Color resolveColumnColor(final Comparable comparable) {
        // Returns null for any key without a custom color, as Map.get does.
        if (customColors != null) return customColors.get(comparable);
        return null;
    }

    /**
     * A blank field gives NaN, and so does text NumberFormat cannot parse, which disables
     * splitting. NumberFormat.parse reads only the leading number, so "2.5h" gives 2.5 in an
     * English locale.
     */
    private float getSplitPeaksValue() {
        final String text = TextUtils.trimToNull(splitPeaksField.getText());
        if (text == null) return Float.NaN;
        try {
            return numberFormat.parse(text).floatValue();
        }
        catch (ParseException e) {
            return Float.NaN;
        }
    }

    /**
     * The field shows the placeholder while empty and is as wide as the placeholder text.
     */
    private void initSplitPeaksField() {
        splitPeaksField.setText(splitPeaksText);
        splitPeaksField.setColumns(splitPeaksText.toCharArray().length);
        splitPeaksField.setHorizontalAlignment(JTextField.RIGHT);
        splitPeaksField.addFocusListener(new FocusListener() {
            public void focusGained(final FocusEvent e) {
                // Clears only the exact placeholder, so a value the user typed survives a focus
                // change.
                if (splitPeaksText.equals(splitPeaksField.getText())) splitPeaksField.setText("");
            }


            public void focusLost(final FocusEvent e) {
                // A field left blank gets the placeholder back.
                if (TextUtils.trimToNull(splitPeaksField.getText()) == null) splitPeaksField.setText(splitPeaksText);
            }
        });

        splitPeaksField.addMouseListener(new MouseAdapter() {
            // Selecting all on click lets a new value replace the current text in one go.
            public void mouseClicked(final MouseEvent e) {
                splitPeaksField.selectAll();
            }
        });
    }

    /**
     * Takes effect at the next calculateStatistics call, not on data already calculated.
     */
    @Override
    public void setZoomPeriod(Period zoomPeriod) {
        this.zoomPeriod = zoomPeriod;
    }
}
