/*
 * Builds a scatter-plot dataset of the peaks where each series rises above a reference level (or
 * falls below it), grouped by calendar year and season, and shows that plot beside a year/season
 * selection panel. calculateStatistics cuts the zoomed arrays into yearly slices, splits each
 * slice into peak arrays at the panel's reference level, lets PeakAboveUtils fill the duration and
 * difference arrays, then files each valid peak into an XYSeries keyed by header, season and year.
 * Parallel max-difference and percentage datasets and the peak times are cached in fields that the
 * tooltip generator reads, and colors and headers are cached for legends and column captions. init
 * must run before setActionListener, calculateStatistics or provideChartComponent, because they
 * use the panels it creates. A Swing timer polls a dirty flag that panel changes set, and fires
 * the registered listener at most once per 200 ms tick.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.plugin.timeseries.ColorYearSeasonSelectionPanel;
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
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.ColoredSeason;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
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
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * This class defines the Show Peak Above Statistic function.
 *
 */
public class HistoricalShowPeaksAboveFunction extends TimeSeriesStatisticalFunction
        implements UserInputComponentProvider, DataSetBasedStatisticalFunction,
                   ActionListenerConsumer, DateFormatConsumer, ColumnColorResolver,
                   ColumnKeyResolver, Disposable, ZoomPeriodConsumer {

    //cache results of calculations by this implementation of TimeSeriesStatisticalFunction
    //so the tooltip generator can use these
    private final XYSeriesCollection cachedMaxDifferenceDataset = new XYSeriesCollection();
    /**
     * Holds one percentage-of-maximum-difference series per plotted series, added by the private
     * calculateStatistics in the same order as the returned dataset, so a series index matches
     * across the collections.
     */
    private final XYSeriesCollection cachedPercMaxDifferenceDataset = new XYSeriesCollection();
    /**
     * Maps each plotted series key to the times of its peaks, in the order its points were added.
     */
    private final HashMap<Comparable, Long[]> cachedTimeOfPeaks = new HashMap<>();
    /**
     * Arrays of the last calculateStatistics call after the zoom cut, or the raw input when that
     * call returned null; titles, captions and the year list are derived from it.
     */
    private TimeSeriesArrays cachedArrays = null;

    //initial reference level, derived from the first array when not yet set
    private final boolean above;
    /**
     * NaN until init derives it; once it holds a number, later init calls do not derive it again.
     */
    private float initialReferenceLevel = Float.NaN;

    /**
     * Created anew by each init call; holds the reference level and, from init on, the split-peaks
     * field and normalize checkbox.
     */
    private ReferenceLevelSelectionPanel userSettingsPanel = null;
    /**
     * Default used by the tooltip generator until setConfiguredDateFormat supplies a configured
     * one.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZone.getDefault(), Locale.getDefault(), null);

    /**
     * Never null after the constructor, which puts an empty list in place of null.
     */
    private List<ColoredSeason> coloredSeasons = new ArrayList<ColoredSeason>();
    /**
     * Replaced in provideChartComponent by the merge with default colors, filled per series key by
     * putColor and emptied by clearCaches.
     */
    private Map<Comparable, Color> customColors = new LinkedHashMap<Comparable, Color>();
    /**
     * Maps each series key to the header it was built from, so resolveColumnKey and
     * getColumnCaption can go from a key back to its header.
     */
    private final Map<Comparable, TimeSeriesHeader> customHeaders = new LinkedHashMap<Comparable, TimeSeriesHeader>();
    private ColorYearSeasonSelectionPanel colorYearSeasonSelectionPanel = null;
    private final UniqueColorReleaser colorReleaser;
    /**
     * Remembers the color issued for each season/year combination, so every series with the same
     * combination in one calculation gets the same color.
     */
    private final LinkedHashMap<Box<Season, Integer>, Color> usedColors = new LinkedHashMap<Box<Season, Integer>, Color>();

    /**
     * Used as the field's starting text; it is parsed like any input, so peaks are split only once
     * the text parses as a number.
     */
    private final String splitPeaksText = Messages.get("Statistics.SplitPeaks");
    private JTextField splitPeaksField = null;
    /**
     * Default-locale format shared by the field's formatter and by getSplitPeaksValue, so both
     * read numbers the same way.
     */
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /**
     * When selected, the plot uses normalized duration on x and the maximum difference on y, and
     * captions follow suit.
     */
    private final JCheckBox normalizeDurationCheckbox = MnemonicUtils.createCheckBox(Messages.get("Statistics.NormalizeDuration"));

    /**
     * Receives the cached datasets by reference, which is why clearCaches empties them in place
     * instead of replacing them.
     */
    protected StandardXYToolTipGenerator xyToolTipGenerator = new PeaksAboveXYToolTipGenerator(cachedMaxDifferenceDataset, cachedPercMaxDifferenceDataset, cachedTimeOfPeaks, dateFormat);
    /**
     * Legend label is the key's short name; the cast expects every series key to be a
     * StatisticalTimeSeriesKey, as SeasonalStatisticsUtils.getKey supplies.
     */
    private final XYSeriesLabelGenerator legendItemLabelGenerator = new XYSeriesLabelGenerator() {
        @Override
        public String generateLabel(XYDataset data, int series) {
            return ((StatisticalTimeSeriesKey)data.getSeriesKey(series)).getShortName();
        }
    };

    /**
     * Set by panel changes and consumed by the timer, so a burst of changes leads to a single
     * chart refresh.
     */
    private final AtomicBoolean chartDirty = new AtomicBoolean(false);
    /**
     * Swing timer, firing on the event dispatch thread every 200 ms; started in init and stopped
     * in dispose.
     */
    private final Timer refreshGuiTimer = new Timer(200, this::refreshGuiTimerActionListener);
    private ActionListener actionListener = null;
    /**
     * Only marks the chart dirty; the actual refresh waits for the next timer tick.
     */
    private final ActionListener selectionListener = e -> {
        chartDirty.set(true);
    };
    private Period zoomPeriod = null;

    /**
     * getAndSet reads and clears the flag in one step, so five changes between two ticks cause one
     * refresh, not five; the listener is called with a null event.
     */
    private void refreshGuiTimerActionListener(ActionEvent e) {
        if (chartDirty.getAndSet(false)) {
            //refresh chart
            actionListener.actionPerformed(null);
        }
    }

    /**
     * The panels built by init are used here, so init must have run first.
     */
    @Override
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        colorYearSeasonSelectionPanel.setActionListener(selectionListener);
        userSettingsPanel.addUpdateActionListener(selectionListener);
    }

    /**
     * The listener argument is not used; only this object's own selectionListener is detached from
     * both panels.
     */
    @Override
    public void removeActionListener(ActionListener listener) {
        colorYearSeasonSelectionPanel.removeActionListener(selectionListener);
        userSettingsPanel.removeUpdateActionListener(selectionListener);
    }

    @Override
    public JComponent provideChartComponent(Dataset dataSet, Map<Comparable, Color> defaultColors, int phase) {
        // First cached array's header, the fallback source of axis captions.
        final TimeSeriesHeader header = cachedArrays.get(0).getHeader();
        customColors = SeasonalStatisticsUtils.getSeasonalColors(defaultColors, customColors);

        // A set flag means the rebuild came from a year/season selection, so the year list stays
        // as it is; otherwise the arrays changed and the year list is rebuilt from them.
        if (colorYearSeasonSelectionPanel.isSelectionChanged()) {
            //selection changed, only reset the flag
            colorYearSeasonSelectionPanel.setSelectionChanged(false);
        } else {
            //arrays changed, update year list
            colorYearSeasonSelectionPanel.updateYearList(cachedArrays);
        }

        // The cast holds for datasets from calculateStatistics, because XYSeriesCollection
        // implements IntervalXYDataset; the tooltip generator is read from the field, so a format
        // set since construction is used.
        JComponent chartComponent = new ChartFactory.ScatterPlotBuilder(getChartTitle(cachedArrays),
                    getXAxisCaption(header),
                    getYAxisCaption(header),
                    (IntervalXYDataset)dataSet,
                    xyToolTipGenerator,
                    customColors).xySeriesLabelGenerator(legendItemLabelGenerator).build();

        // The selection panel sits left of the chart, with the divider 400 pixels from the left
        // edge.
        JSplitPane chartPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        chartPanel.add(colorYearSeasonSelectionPanel, JSplitPane.LEFT);
        chartPanel.add(chartComponent, JSplitPane.RIGHT);
        chartPanel.setDividerLocation(400);
        return chartPanel;
    }

    @Override
    public JComponent provideUserInputComponent(final TimeSeriesArrays arrays) {
        // The arrays are ignored; the same panel built by init is returned on each call.
        return userSettingsPanel;
    }

    @Override
    public void setConfiguredDateFormat(FastDateFormat pattern) {
        // A null pattern leaves the current format and generator in place.
        if (pattern != null) {
            this.dateFormat = pattern;
            // The generator is rebuilt because it holds the previous format; it gets the same
            // cache instances, so cached data stays shared.
            xyToolTipGenerator = new PeaksAboveXYToolTipGenerator(cachedMaxDifferenceDataset,
                    cachedPercMaxDifferenceDataset,
                    cachedTimeOfPeaks, dateFormat);
        }
    }

    /**
     * Derives a starting threshold from the first array only, skipping NaN values: its minimum
     * when looking above, its maximum when looking below. For values 2, 5, NaN, 3 the level is 2
     * above and 5 below; no arrays resets it to NaN.
     */
    private void calculateInitialReferenceLevel(TimeSeriesArrays arrays) {
        if (arrays == null || arrays.isEmpty()) {
            //no arrays to derive the reference level from
            initialReferenceLevel = Float.NaN;
            return;
        }

        TimeSeriesArray firstArray = null;
        if (arrays != null) {
            firstArray = arrays.get(0);
        }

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

    /**
     * A null season list becomes an empty one; the supplied colors become the pool that unique
     * series colors are drawn from.
     */
    public HistoricalShowPeaksAboveFunction(FunctionType functionType, List<ColoredSeason> coloredSeasons, UnmodifiableList<Color> maxPeaksBasedColors) {
        super(functionType, 0L, false);
        above = FunctionType.HISTORICALSHOWPEAKSABOVE == functionType;
        this.coloredSeasons = coloredSeasons;
        if (this.coloredSeasons == null) {
            this.coloredSeasons = new ArrayList<ColoredSeason>();
        }

        colorReleaser = new UniqueColorReleaser(maxPeaksBasedColors);
    }

    /**
     * The reference level is derived and pushed to the new panel only while initialReferenceLevel
     * is NaN, for example on the first call or after earlier empty input.
     */
    @Override public void init(final TimeSeriesArrays arrays) {
        userSettingsPanel = new ReferenceLevelSelectionPanel();
        if (Float.isNaN(initialReferenceLevel)) {
            calculateInitialReferenceLevel(arrays);
            userSettingsPanel.setReferenceLevel(initialReferenceLevel);
        }
        userSettingsPanel.update(arrays, false);

        colorYearSeasonSelectionPanel = new ColorYearSeasonSelectionPanel(coloredSeasons, colorReleaser);
        colorYearSeasonSelectionPanel.updateYearList(arrays);

        // The field formats and parses with numberFormat.
        splitPeaksField = new JFormattedTextField(numberFormat);
        initSplitPeaksField();
        // The split-peaks field goes in column 0 and the normalize checkbox in column 1 of grid
        // row 1 of the settings panel, each filling its cell horizontally.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.5; gbc.weighty = 0.5; gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(0, 2, 0, 2);
        gbc.gridx = 0; gbc.gridy = 1; gbc.fill = GridBagConstraints.HORIZONTAL;
        userSettingsPanel.add(splitPeaksField, gbc);
        gbc.gridx = 1;
        userSettingsPanel.add(normalizeDurationCheckbox, gbc);

        // From here on, panel changes lead to chart refreshes through the timer.
        refreshGuiTimer.start();
    }

    /**
     * Pairs the peak arrays of one yearly slice with five empty hourly arrays sharing the slice
     * header, which fillPeakArrays fills later; the peak arrays are null when the threshold search
     * finds nothing.
     */
    private PeakAboveArrays createPeakAboveArrays(TimeSeriesArray timeSeriesArray) {
        TimeSeriesArrays peakArrays = createPeakArrays(timeSeriesArray);
        TimeSeriesArray durationArray = new TimeSeriesArray(timeSeriesArray.getHeader(), SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray maxDifferenceArray = new TimeSeriesArray(timeSeriesArray.getHeader(), SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray percMaxDifferenceArray = new TimeSeriesArray(timeSeriesArray.getHeader(), SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray relativeDifferenceNormalizedMaximumArray = new TimeSeriesArray(timeSeriesArray.getHeader(), SimpleEquidistantTimeStep.HOUR);
        TimeSeriesArray relativeDifferenceNormalizedDurationArray = new TimeSeriesArray(timeSeriesArray.getHeader(), SimpleEquidistantTimeStep.HOUR);

        return new PeakAboveArrays(peakArrays,
                                   durationArray, maxDifferenceArray, percMaxDifferenceArray, relativeDifferenceNormalizedMaximumArray,
                                   relativeDifferenceNormalizedDurationArray);
    }

    /**
     * Returns null, while still caching the given arrays, when there is no data or init has not
     * yet created the settings panel.
     */
    @Override
    public IntervalXYDataset calculateStatistics(TimeSeriesArrays arrays, String scriptOutput) {
        if ((arrays == null || arrays.isEmpty()) || userSettingsPanel == null) {
            cachedArrays = arrays;
            return null;
        } else {
            arrays = arrays.subArrays(zoomPeriod);
            cachedArrays = arrays;
        }

        // Caches are reset first so colors, headers and tooltip data describe only this result.
        clearCaches();

        final XYSeriesCollection statsDataset = new XYSeriesCollection();
        final List<Integer> selectedYears = colorYearSeasonSelectionPanel.getSelectedYears();
        for (int i = 0; i < arrays.size() ; ++i) {
            final TimeSeriesArray originalTimeSeriesArray = arrays.get(i);
            for (final int year : selectedYears) {
                // Each selected year gives a slice from the start of January 1 up to just before
                // January 1 of the following year, inclusive; for 2020 that is the start of 2020
                // up to the last instant of 2020.
                final long yearStart = DateUtils.getTime(year,1,1);
                final long yearEnd = DateUtils.getTime(year+1,1,1) - 1;
                TimeSeriesArray timeSeriesArray = originalTimeSeriesArray.subArray(new Period(yearStart, yearEnd));
                // Years without data in this array are skipped, so no series or colors are made
                // for them.
                if (timeSeriesArray.isEmpty()) {
                    continue;
                }

                PeakAboveArrays peakAboveArrays = createPeakAboveArrays(timeSeriesArray);
                if (peakAboveArrays.getPeakArrays() == null) {
                    continue;
                }

                // Fills the duration, difference and normalized arrays, one entry per peak.
                PeakAboveUtils.fillPeakArrays(timeSeriesArray, peakAboveArrays);

                // The duration array shares the slice's header, which must be a
                // FewsTimeSeriesHeader for this cast.
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) peakAboveArrays.getDurationArray().getHeader();
                try {
                    // One time per peak; the loop in processDurationTimes runs over these.
                    final long[] peakTimes = peakAboveArrays.getDurationArray().toTimesArray();

                    PeaksAboveXYSeriesMap seriesMap = new PeaksAboveXYSeriesMap();
                    // First flag asks for one color per season, second for one color per year;
                    // putColor combines them.
                    final boolean color1By = colorYearSeasonSelectionPanel.isUniqueColorSeason();
                    final boolean color2By = colorYearSeasonSelectionPanel.isUniqueYearColor();
                    // A series is prepared for each selected season; peaks whose key has no
                    // prepared series are dropped in processDurationTimes.
                    for (ColoredSeason coloredSeason : colorYearSeasonSelectionPanel.getSelectedSeasons()) {
                        final Comparable headerKey = SeasonalStatisticsUtils.getKey(header, coloredSeason.getSeason(), year);

                        PeakAboveUtils.createSerie(headerKey, seriesMap);
                        putColor(year, color1By, color2By, coloredSeason, headerKey);

                        // Register the header for later use when column captions are needed.
                        customHeaders.put(headerKey, header);

                        PeakAboveUtils.createSerie(headerKey, seriesMap);
                    }

                    //traverse peak array and add to series depending on the season of the time
                    processDurationTimes(peakAboveArrays, header, peakTimes, seriesMap, year);

                    //add the series to the statistics dataset
                    calculateStatistics(statsDataset, seriesMap);
                } catch (UnsupportedOperationException e) {
                    // statistics not supported for this time series array
                    if (log.isDebugEnabled()) {
                        // Unsupported arrays are skipped with a debug message, and the remaining
                        // years and arrays are still processed.
                        log.debug("Scatter plot calculation not supported for time series array " + peakAboveArrays.getRelativeDifferenceNormalizedMaximumArray(), e);
                    }
                }
            }
        }

        return statsDataset;
    }

    /**
     * With season coloring only, the season's configured color is used. Otherwise a unique color
     * is taken per box: both flags off gives one color for all series (box UNMAPPED, MIN_VALUE);
     * year only gives one per year; both give one per season and year.
     */
    private void putColor(final int year, final boolean color1By, final boolean color2By, final ColoredSeason coloredSeason, final Comparable headerKey) {
        Color color;
        if (!color1By || color2By) {
            final Box box = new Box(
                    color1By ? coloredSeason : SeasonalStatisticsUtils.UNMAPPED_SEASON,
                    color2By ? year : Integer.MIN_VALUE);
            final Color cached = usedColors.get(box);
            if (cached == null) {
                color = colorReleaser.getUniqueColor();
                usedColors.put(box, color);
            } else {
                color = cached;
            }
        } else {
            color = coloredSeason.getColor();
        }

        customColors.put(headerKey, color);
    }

    /**
     * For peak j, the duration and peak array are read at j while the other arrays are read at the
     * index found for peak time j. The normalize checkbox picks the point: normalized duration
     * against max difference, or offset duration against normalized maximum.
     */
    private void processDurationTimes(PeakAboveArrays paArrays, FewsTimeSeriesHeader header, long[] peakTimes, PeaksAboveXYSeriesMap seriesMap, int year) {
        for(int j = 0; j < peakTimes.length; j++) {
            int index = paArrays.getDurationArray().indexOfTime(peakTimes[j]);
            final float duration = paArrays.getDurationArray().getValue(j);

            if (isValidPeakDuration(paArrays, index, duration)) {
                double xDuration = calculateXDuration(paArrays, j);
                // The peak's own time, not the year slice, decides which season the point goes to.
                final long timeOfMaximumDifference = PeakAboveUtils.calculatePeakTime(paArrays.getPeakArrays().get(j));
                Comparable headerKey = determineHeaderKey(
                        header,
                        year,
                        timeOfMaximumDifference,
                        colorYearSeasonSelectionPanel.getSelectedSeasons());

                // Null when the peak falls in a season for which no series was prepared; such
                // peaks are left out of all maps.
                final XYSeries value = seriesMap.getSeriesMap().get(headerKey);
                if (value != null) {
                    final XYSeries maxDifferenceSeries = seriesMap.getMaxDifferenceSeriesMap().get(headerKey);
                    final XYSeries percMaxDifferenceSeries = seriesMap.getPercMaxDifferenceSeriesMap().get(headerKey);
                    final float maxDifference = paArrays.getMaxDifferenceArray().getValue(index);
                    maxDifferenceSeries.add(duration, maxDifference);

                    if (normalizeDurationCheckbox.isSelected()) {
                        value.add(paArrays.getRelativeDifferenceNormalizedDurationArray().getValue(index), maxDifference);
                    } else {
                        value.add(xDuration, paArrays.getRelativeDifferenceNormalizedMaximumArray().getValue(index));
                    }

                    percMaxDifferenceSeries.add(duration, paArrays.getPercMaxDifferenceArray().getValue(index));

                    // Peak times are kept per key in the order points are added, for the tooltip
                    // cache.
                    seriesMap.getPeakTimeArrayMap().get(headerKey).add(timeOfMaximumDifference);
                }
            }
        }
    }

    /**
     * With no seasons, or a time outside every season, the key uses UNMAPPED_SEASON; otherwise the
     * key uses the season that contains the time.
     */
    private static Comparable determineHeaderKey(
            FewsTimeSeriesHeader header,
            int year,
            final long startTime,
            List<ColoredSeason> coloredSeasons) {
        if (coloredSeasons.isEmpty()) {
            // Unmapped season
            return SeasonalStatisticsUtils.getKey(header, SeasonalStatisticsUtils.UNMAPPED_SEASON, year);
        } else {
            // Search the season containing this time
            final Season seasonByTime = SeasonalStatisticsUtils.getSeasonByTime(
                    startTime, coloredSeasons);
            if (seasonByTime == null) {
                return SeasonalStatisticsUtils.getKey(header, SeasonalStatisticsUtils.UNMAPPED_SEASON, year);
            } else {
                final Color color = SeasonalStatisticsUtils.getColorBySeason(seasonByTime, coloredSeasons);
                ColoredSeason coloredSeason = new ColoredSeason(seasonByTime, color);
                return SeasonalStatisticsUtils.getKey(header, coloredSeason.getSeason(), year);
            }
        }
    }

    /**
     * Adds a tiny offset that grows with j so equal durations still get distinct x values in
     * order: duration 6 at j = 3 gives about 6.00000018, and duration 0 gives j times
     * Double.MIN_VALUE.
     */
    private static double calculateXDuration(PeakAboveArrays paArrays, int j) {
        return paArrays.getDurationArray().getValue(j) +
               paArrays.getDurationArray().getValue(j) * 1.0e-8d * j +
               j * Double.MIN_VALUE;
    }

    /**
     * The releaser is reset so unique colors are issued from the start of its pool again, and the
     * cached datasets are emptied in place because the tooltip generator holds them.
     */
    private void clearCaches() {
        usedColors.clear();
        colorReleaser.reset();
        customColors.clear();
        customHeaders.clear();
        cachedMaxDifferenceDataset.removeAllSeries();
        cachedPercMaxDifferenceDataset.removeAllSeries();
        cachedTimeOfPeaks.clear();
    }

    /**
     * A peak counts when its time was found, its duration is a number and the normalized value the
     * current mode plots is a number; the unplotted normalized value may be NaN.
     */
    private boolean isValidPeakDuration(PeakAboveArrays paArrays, int index, float duration) {
        return index != -1
               && (!Float.isNaN(paArrays.getRelativeDifferenceNormalizedMaximumArray().getValue(index)) || normalizeDurationCheckbox.isSelected())
               && (!Float.isNaN(paArrays.getRelativeDifferenceNormalizedDurationArray().getValue(index)) || !normalizeDurationCheckbox.isSelected())
               && !Float.isNaN(duration);
    }

    /**
     * The reference level is asked of the panel per array, and the threshold search covers every
     * index of it. Splitting happens only when the field parses as a number and at least one peak
     * exists.
     */
    private TimeSeriesArrays createPeakArrays(final TimeSeriesArray originalTimeSeriesArray) {
        final float referenceLevel = userSettingsPanel.getReferenceLevel(originalTimeSeriesArray).getLevel();
        TimeSeriesArrays peakArrays;

        if (above) {
            peakArrays = ThresholdTimeSeriesUtils.getValuesAboveThreshold(originalTimeSeriesArray, referenceLevel, 0, originalTimeSeriesArray.size());
        } else {
            peakArrays = ThresholdTimeSeriesUtils.getValuesBelowThreshold(originalTimeSeriesArray, referenceLevel, 0, originalTimeSeriesArray.size());
        }

        final float splitPeaksValue = getSplitPeaksValue();

        if (!Float.isNaN(splitPeaksValue) && peakArrays != null && !peakArrays.isEmpty()) {
            peakArrays = TimeSeriesUtils.getSplitPeaksArrays(peakArrays, splitPeaksValue);
        }

        return peakArrays;
    }

    /**
     * Adds each prepared series to the returned dataset and its max-difference and percentage
     * twins to the cached collections in the same step, so series index i means the same key in
     * all three.
     */
    private void calculateStatistics(XYSeriesCollection statsDataset, PeaksAboveXYSeriesMap seriesMap) {
        for (Iterator it2 = seriesMap.getSeriesMap().values().iterator(); it2.hasNext();) {
            final XYSeries series = (XYSeries) it2.next();
            final XYSeries maxDifferenceSeries = seriesMap.getMaxDifferenceSeriesMap().get(series.getKey());
            final XYSeries percMaxDifferenceSeries = seriesMap.getPercMaxDifferenceSeriesMap().get(series.getKey());
            final List timesList = seriesMap.getPeakTimeArrayMap().get(series.getKey());
            statsDataset.addSeries(series);
            cachedMaxDifferenceDataset.addSeries(maxDifferenceSeries);
            cachedPercMaxDifferenceDataset.addSeries(percMaxDifferenceSeries);
            cachedTimeOfPeaks.put(series.getKey(), (Long[]) timesList.toArray(new Long[timesList.size()]));
        }
    }

    /**
     * Adds the first cached array's location name on a second line when data is cached.
     */
    @Override public String getChartTitle(final TimeSeriesArrays timeSeriesArrays) {
        final String title = super.getChartTitle(timeSeriesArrays);

        if (cachedArrays != null && !cachedArrays.isEmpty()) {
            final TimeSeriesArray firstTimeSeriesArray = cachedArrays.get(0);
            return title + "\n" + firstTimeSeriesArray.getHeader().getLocationName();
        } else {
            return title;
        }
    }

    /**
     * Peak captions appear only when data is cached; with no data the header's parameter name is
     * used.
     */
    private String getXAxisCaption(TimeSeriesHeader header) {
        if (cachedArrays != null && !cachedArrays.isEmpty()) {
            return normalizeDurationCheckbox.isSelected() ?
                   Messages.get("peaks.captionNormalizedDuration") : Messages.get("peaks.caption");
        } else {
            return header.getParameterName();
        }
    }

    /**
     * The suffix names what the y axis plots in the current mode. With several arrays, one shared
     * parameter gives e.g. "H - suffix", and any difference gives the mixed-parameters label.
     */
    private String getYAxisCaption(TimeSeriesHeader header) {
        final String normalizedDifferenceText = normalizeDurationCheckbox.isSelected() ?
                                                Messages.get("tooltip.peaks.maxDifference") :
                                                Messages.get("tooltip.peaks.normalizedDifference");

        if (cachedArrays != null && cachedArrays.size() > 1) {
            String parameterCandidate = null;
            for (int i = 0; i < cachedArrays.size(); i++) {
                TimeSeriesArray tsArray = cachedArrays.get(i);
                String parameter = tsArray.getHeader().getParameterName();
                if (parameterCandidate == null) {
                    parameterCandidate = parameter;
                } else {
                    if (!parameterCandidate.equals(parameter)) {
                        return Messages.get("yaxis.MixedParameters")
                                + " - " + normalizedDifferenceText;
                    }
                }
            }

            return parameterCandidate + " - " + normalizedDifferenceText;
        } else {
            return header.getParameterName() + " - " + normalizedDifferenceText;
        }
    }

    /**
     * Maps a series key back through the registered headers, so table columns can follow the
     * series.
     */
    @Override public Comparable resolveColumnKey(Comparable originalKey) {
        return SeasonalStatisticsUtils.resolveColumnKey(originalKey, customHeaders);
    }

    /**
     * The literal "X Value" column gets the x caption; a given header gives a header-based
     * caption. Otherwise the key is looked up in customHeaders, an unknown key gets a plain
     * fallback text, and season label and year are appended on "\r"-separated lines, the year only
     * when it is not Integer.MIN_VALUE.
     */
    @Override
    public String getColumnCaption(final Comparable columnKey, final TimeSeriesHeader header) {
        if (columnKey.equals("X Value")) {
            return "\n" + (normalizeDurationCheckbox.isSelected() ?
                           Messages.get("peaks.captionNormalizedDuration") : Messages.get("peaks.caption")) + "\n";
        }
        if (header != null) {
            return getColumnCaptionByHeader(header).toString();
        }

        final StatisticalTimeSeriesKey statisticalTimeSeriesKey = SeasonalStatisticsUtils.getStatisticalTimeSeriesKey(
                columnKey, customHeaders);
        final TimeSeriesHeader customHeader = customHeaders.get(statisticalTimeSeriesKey);
        if (customHeader == null) {
            return columnKey + " normalized difference";
        }

        String columnCaption = super.getColumnCaption(columnKey, customHeader);
        if (statisticalTimeSeriesKey != null && statisticalTimeSeriesKey.getSeason() != null) {
            columnCaption = columnCaption + "\r" + statisticalTimeSeriesKey.getSeason().getLabel();
        }

        if (statisticalTimeSeriesKey != null && statisticalTimeSeriesKey.getYear() != Integer.MIN_VALUE) {
            columnCaption = columnCaption + "\r" + statisticalTimeSeriesKey.getYear();
        }

        return columnCaption;
    }

    /**
     * Lines hold the value kind, the unit in brackets and the location id; ensemble id and member
     * index are added only for ensembles other than the main one.
     */
    private StringBuilder getColumnCaptionByHeader(TimeSeriesHeader header) {
        StringBuilder columnCaption = new StringBuilder(20);
        final String normalizedDifferenceText = normalizeDurationCheckbox.isSelected() ?
                Messages.get("tooltip.peaks.maxDifference") :
                Messages.get("tooltip.peaks.normalizedDifference");

        columnCaption.append(normalizedDifferenceText + "\n");
        columnCaption.append("(" + header.getUnit() + ")\r");
        columnCaption.append(header.getLocationId() + "\n");
        if (!header.getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId())) {
            columnCaption.append(header.getEnsembleId());
            columnCaption.append("\n" + header.getEnsembleMemberIndex() + " ");
        }
        return columnCaption;
    }

    /**
     * Null when no color was stored for the key, leaving the choice to the caller.
     */
    @Override public Color resolveColumnColor(Comparable key) {
        if (customColors != null) {
            return customColors.get(key);
        }
        return null;
    }

    /**
     * Blank or unparsable text gives NaN, meaning no split; NumberFormat.parse reads a leading
     * number and ignores what follows, so "2.5h" yields 2.5 where "." is the decimal mark.
     */
    private float getSplitPeaksValue() {
        final String value = TextUtils.trimToNull(splitPeaksField.getText());
        if(value == null) {
            return Float.NaN;
        } else {
            try {
                return numberFormat.parse(value).floatValue();
            } catch(ParseException pe) {
                return Float.NaN;
            }
        }
    }

    /**
     * The field is sized to the label length, and gaining focus selects all of its text so typing
     * replaces the label.
     */
    private void initSplitPeaksField() {
        splitPeaksField.setText(splitPeaksText);
        splitPeaksField.setColumns(splitPeaksText.toCharArray().length);
        splitPeaksField.setHorizontalAlignment(JTextField.RIGHT);

        splitPeaksField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                splitPeaksField.setCaretPosition(0);
                splitPeaksField.setSelectionEnd(splitPeaksField.getText().length());
            }
        });
    }

    /**
     * Stops the refresh timer; other state and registered listeners are left as they are.
     */
    @Override
    public void dispose() {
        if (refreshGuiTimer != null) {
            refreshGuiTimer.stop();
        }
    }

    /**
     * Takes effect at the next calculateStatistics call, which cuts the arrays to this period.
     */
    @Override
    public void setZoomPeriod(Period period) {
        zoomPeriod = period;
    }

}
