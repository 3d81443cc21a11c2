/*
 * Builds a historical scatter plot in which the first selected time series supplies the x values
 * and every other selected series is paired with it by matching times, split per selected year
 * and, when seasons are selected, per season and year. init creates the x/y selection panel and
 * the year/season panel and starts a refresh timer. calculateStatistics zooms and filters the
 * input and fills an XYSeriesCollection, along with shared maps of colors, headers and tooltip
 * times. provideChartComponent then shows that dataset as a chart beside the year/season panel.
 * Selection changes only mark the chart dirty, and the timer turns that mark into one call of the
 * host listener; init must run before setActionListener, provideChartComponent or
 * calculateStatistics with data, since they use the panels it creates.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.plugin.timeseries.ColorYearSeasonSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.ScatterPlotUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.SeasonalStatisticsUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.XYSeriesSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ColumnColorResolver;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.ColumnKeyResolver;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentUpdateProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.ColoredSeason;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.data.general.Dataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Statistical function provider for Scatter Plot statistical view
 */
public class HistoricalScatterPlotFunction extends TimeSeriesStatisticalFunction implements UserInputComponentUpdateProvider, DataSetBasedStatisticalFunction, ActionListenerConsumer, DateFormatConsumer, ColumnColorResolver, ColumnKeyResolver, Disposable, ZoomPeriodConsumer {

    /**
     * Time series selected in the x/y selection panel; the first one provides the x values.
     */
    private TimeSeriesArrays cachedArrays = null;
    /**
     * Created in init and updated with the filtered arrays on each calculation; its x selection
     * drives the pairing and the year list.
     */
    private XYSeriesSelectionPanel xySeriesSelectionPanel = null;
    /**
     * Tooltip texts filled by ScatterPlotUtils while points are added; replaced by a new map on
     * each calculation, and each built chart's label generator keeps the map that was current when
     * it was built.
     */
    private Map<String, String> scatterPlotTooltipTimes = new HashMap<String, String>();
    /**
     * Set on creation and after every calculation that has data; updateUserInputComponent reads
     * and clears it, so the host sees each change once.
     */
    private final AtomicBoolean updateComponent = new AtomicBoolean(true);

    private FastDateFormat edtDateFormat = null; // date format to render dates/times in edt
    private FastDateFormat dateFormat = null; // copy of the edt date format, used for the tooltips
    private List<ColoredSeason> coloredSeasons = new ArrayList<>(); //received
    /**
     * Column key to color; filled while series are split by season and year, merged with the host
     * color map in provideChartComponent and read by resolveColumnColor.
     */
    private Map<Comparable, Color> customColors = new LinkedHashMap<>(); //created
    /**
     * Maps each series key made in createXYSeries, plain or seasonal, to the header of its y
     * series so keys can later be resolved and captioned; cleared on each calculation.
     */
    private final Map<Comparable, TimeSeriesHeader> customHeaders = new LinkedHashMap<>(); //created
    // reference to historic time series from x axis
    private TimeSeriesArray historicalTimeSeriesArray = null;
    private ColorYearSeasonSelectionPanel colorYearSeasonSelectionPanel = null;

    /**
     * Hands out colors from the display options' default colors; reset on each calculation so
     * assignment starts over.
     */
    private final UniqueColorReleaser colorReleaser;
    /**
     * Colors already given to a season/year pair in the current calculation, shared with the split
     * helper and cleared together with the releaser.
     */
    private final LinkedHashMap<Box<Season, Integer>, Color> usedColors = new LinkedHashMap<>();
    /**
     * Set by the selection panels and cleared by the timer, so many selection events within one
     * tick cause a single refresh.
     */
    private final AtomicBoolean chartDirty = new AtomicBoolean(false);

    /**
     * A Swing timer firing every 200 ms on the event thread; started in init and stopped in
     * dispose.
     */
    private final Timer refreshGuiTimer = new Timer(200, this::refreshGuiTimerActionListener);

    private void refreshGuiTimerActionListener(ActionEvent e) {
        // getAndSet clears the flag in one step, so a change arriving during the refresh sets it
        // again and is picked up on the next tick; the host listener gets a null event.
        if (chartDirty.getAndSet(false)) {
            actionListener.actionPerformed(null);
        }
    }

    private ActionListener actionListener = null;
    private final ActionListener selectionListener = e -> chartDirty.set(true);

    private Period zoomPeriod = null;

    /**
     * A null season list is replaced by an empty one before it is handed to the year/season panel;
     * options must not be null because its default colors seed the releaser.
     */
    public HistoricalScatterPlotFunction(FunctionType type, List<ColoredSeason> coloredSeasons, TimeSeriesDisplayOptions options) {
        super(type, 0L, false);

        this.coloredSeasons = coloredSeasons;
        if (this.coloredSeasons == null) {
            this.coloredSeasons = new ArrayList<>();
        }
        this.colorReleaser = new UniqueColorReleaser(options.getDefaultColors());
    }

    @Override
    public void setConfiguredDateFormat(FastDateFormat edtDateFormat) {
        this.edtDateFormat = edtDateFormat;
        // Tooltips are formatted with this copy under its own lock, so the format that renders
        // dates on the event thread is never shared with the calculation.
        this.dateFormat = edtDateFormat.duplicate();
    }

    @Override
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        // The host listener is only stored; the panels report through selectionListener, which
        // defers the call to the timer.
        this.colorYearSeasonSelectionPanel.setActionListener(selectionListener);
        this.xySeriesSelectionPanel.addUpdateActionListener(selectionListener);
    }

    @Override
    public void removeActionListener(ActionListener actionListener) {
        // Only the panel listeners are detached; the stored host listener remains and the timer
        // can still call it.
        this.colorYearSeasonSelectionPanel.removeActionListener(selectionListener);
        this.xySeriesSelectionPanel.removeUpdateActionListener(selectionListener);
    }

    @Override
    public JComponent provideChartComponent(Dataset dataSet, Map<Comparable, Color> colorMap, int selectedColumn) {
        // No chart until a calculation with non-empty filtered data has set cachedArrays.
        if (cachedArrays == null) {
            return null;
        }

        customColors = SeasonalStatisticsUtils.getSeasonalColors(colorMap, customColors);

        String xAxisCaption = ScatterPlotUtils.getParameterUnitLocationCaption(xySeriesSelectionPanel.getSelectionX().getHeader());
        String yAxisCaption = ScatterPlotUtils.getYAxisCaption(xySeriesSelectionPanel.getSelectionY());

        // Refreshed from the current selection before it is used for the year list.
        historicalTimeSeriesArray = xySeriesSelectionPanel.getSelectionX();

        // A pending selection change is consumed here and leaves the year list as it is; only
        // otherwise is the list rebuilt from the years of the x series.
        if (colorYearSeasonSelectionPanel.isSelectionChanged()) {
            // data recalculated, reset
            colorYearSeasonSelectionPanel.setSelectionChanged(false);
        } else {
            colorYearSeasonSelectionPanel.updateYearList(new TimeSeriesArrays(historicalTimeSeriesArray));
        }

        // The cast holds for datasets from calculateStatistics, since XYSeriesCollection is an
        // IntervalXYDataset.
        JComponent chartPanel = new ChartFactory.ScatterPlotBuilder(
                        getChartTitle(cachedArrays),
                        xAxisCaption,
                        yAxisCaption,
                        (IntervalXYDataset) dataSet,
                        new ScatterPlotXYItemLabelGenerator(scatterPlotTooltipTimes),
                        customColors)
                .build();

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.add(colorYearSeasonSelectionPanel, JSplitPane.LEFT);
        splitPane.add(chartPanel, JSplitPane.RIGHT);
        // Gives the year/season panel 400 pixels on the left.
        splitPane.setDividerLocation(400);

        return splitPane;
    }

    public boolean updateUserInputComponent(TimeSeriesArrays timeSeriesArrays) {
        return this.updateComponent.getAndSet(false);
    }

    public JComponent provideUserInputComponent(TimeSeriesArrays timeSeriesArrays) {
        return this.xySeriesSelectionPanel;
    }

    @Override
    public void init(TimeSeriesArrays timeSeriesArrays) {
        // The selection panel must be updated before getSelectionX, because the x series it
        // returns seeds the year list of the second panel.
        this.xySeriesSelectionPanel = new XYSeriesSelectionPanel();
        this.xySeriesSelectionPanel.update(timeSeriesArrays);

        this.historicalTimeSeriesArray = xySeriesSelectionPanel.getSelectionX();

        colorYearSeasonSelectionPanel = new ColorYearSeasonSelectionPanel(coloredSeasons, colorReleaser);
        colorYearSeasonSelectionPanel.updateYearList(new TimeSeriesArrays(historicalTimeSeriesArray));
        refreshGuiTimer.start();
    }

    @Override
    public Comparable resolveColumnKey(Comparable columnKey) {
        // Looks the key up among the series keys registered in customHeaders.
        return SeasonalStatisticsUtils.resolveColumnKey(columnKey, customHeaders);
    }

    public IntervalXYDataset calculateStatistics(TimeSeriesArrays arrays, String message) {
        // A null input clears the cache, so provideChartComponent returns null and the title loses
        // its location line.
        if (arrays == null) {
            cachedArrays = null;
            return null;
        }

        // zoom data
        arrays = arrays.subArrays(zoomPeriod);

        // clear
        usedColors.clear();
        // Together with the clears below, each calculation assigns colors and headers from
        // scratch.
        colorReleaser.reset();
        customColors.clear();
        customHeaders.clear();

        // The filter copies the series it keeps into outputArrays, sized like the input.
        TimeSeriesArrays outputArrays = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
        ScatterPlotUtils.filter(arrays, outputArrays);

        XYSeriesCollection dataSet = new XYSeriesCollection();
        // An empty result returns before the panel and cachedArrays are touched, so both keep the
        // previous selection.
        if (outputArrays.isEmpty()) {
            return dataSet;
        }

        // Panel contents change, so the flag tells the host to refresh the input component.
        this.xySeriesSelectionPanel.update(outputArrays);
        this.updateComponent.set(true);

        // create source dataSet based on time series selection
        this.cachedArrays = this.xySeriesSelectionPanel.getFilteredArrays(outputArrays);

        // clear tooltip
        this.scatterPlotTooltipTimes = new HashMap<>();

        // Holds the x series, which is always index 0 of cachedArrays.
        TimeSeriesArray hArray = null;

        // parsed years
        List<Integer> selectedYears = colorYearSeasonSelectionPanel.getSelectedYears();

        // create charts
        int size = this.cachedArrays.size();
        // Index 0 is only remembered as x; each later series is paired with it once per selected
        // year.
        for (int i = 0; i < size; i++) {
            TimeSeriesArray tsArray = this.cachedArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) tsArray.getHeader();
            if (i == 0) {
                hArray = tsArray;
            } else {
                try {
                    // For year 2020 the period runs from DateUtils.getTime(2020, 1, 1) to 1 ms
                    // before DateUtils.getTime(2021, 1, 1), so neighbouring years never share the
                    // boundary instant.
                    for (int year : selectedYears) {
                        // create period
                        long startTime = DateUtils.getTime(year, 1, 1);
                        long endTime = DateUtils.getTime(year + 1, 1, 1) - 1;
                        Period period = new Period(startTime, endTime);

                        // subArray arrays
                        TimeSeriesArray xArray = hArray.subArray(period);
                        TimeSeriesArray yArray = tsArray.subArray(period);

                        createXYSeries(dataSet, xArray, yArray, header, year);
                    }

                } catch (UnsupportedOperationException e) {
                    // A series that cannot be sub-arrayed skips its remaining years; the other
                    // series still get their points.
                    if (log.isDebugEnabled()) {
                        log.debug("Scatter plot calculation not supported for time series array " + tsArray, e);
                    }
                }
            }
        }
        return dataSet;
    }

    private void createXYSeries(XYSeriesCollection dataSet, TimeSeriesArray hArray, TimeSeriesArray tsArray, FewsTimeSeriesHeader header, int year) {
        // Times of the x series drive the pairing; y values are looked up by exact time.
        long[] times = hArray.toTimesArray();

        List<ColoredSeason> selectedSeasons = colorYearSeasonSelectionPanel.getSelectedSeasons();

        boolean uniqueYearColor = colorYearSeasonSelectionPanel.isUniqueYearColor();
        boolean uniqueColorSeason = colorYearSeasonSelectionPanel.isUniqueColorSeason();

        // prepare season series list
        Map<Box<Season, Integer>, XYSeries> seasonXYSeries = SeasonalStatisticsUtils.splitSeriesBySeasonAndYear(header, selectedSeasons, customColors, false, year, uniqueColorSeason, uniqueYearColor, colorReleaser, usedColors);

        XYSeries xySeries = new XYSeries(getKey(header));
        // Registered even if the series ends up unused, so its key can still be captioned.
        customHeaders.put(xySeries.getKey(), header);

        for (XYSeries series : seasonXYSeries.values()) {
            customHeaders.put(series.getKey(), header);
        }

        int size = times.length;
        for (int i = 0; i < size; i++) {
            // determine the season series for this time
            if (!seasonXYSeries.isEmpty()) {
                // Times outside every selected season use UNMAPPED_SEASON; if the map has no
                // series for it, get returns null and the point is not plotted, though its tooltip
                // is still stored.
                Season season = SeasonalStatisticsUtils.getSeasonByTime(times[i], selectedSeasons);
                if (season == null) {
                    season = SeasonalStatisticsUtils.UNMAPPED_SEASON;
                }

                xySeries = seasonXYSeries.get(new Box<>(season, year));
            }

            int timeIndex = tsArray.indexOfTime(times[i]);
            // A point needs a y value at exactly the same time and no NaN on either side; with x
            // at 00:00 and 01:00 and y only at 01:00, one point results.
            if (timeIndex != -1 && !Float.isNaN(tsArray.getValue(timeIndex)) && !Float.isNaN(hArray.getValue(i))) {

                if (xySeries != null)
                    xySeries.add(hArray.getValue(i), tsArray.getValue(timeIndex));

                // The lock guards the copied format; when the event-thread format holds a
                // different time zone object, its calendar is copied so tooltips follow the
                // current zone.
                synchronized (dateFormat) {
                    if (dateFormat.getTimeZone() != edtDateFormat.getTimeZone()) {
                        dateFormat.setCalendar(edtDateFormat.getCalendar().duplicate());
                    }
                    ScatterPlotUtils.updateScatterPlotTooltipMap(hArray, tsArray, i, timeIndex, scatterPlotTooltipTimes, dateFormat);
                }
            }
        }

        updateDatasetWithXYSeries(dataSet, seasonXYSeries, xySeries);
    }

    /**
     * Without seasons the plain series is added if it has points; with seasons only non-empty
     * season series are added and the plain series is dropped.
     */
    private static void updateDatasetWithXYSeries(XYSeriesCollection dataSet, Map<Box<Season, Integer>, XYSeries> seasonXYSeries, XYSeries xySeries) {
        if (seasonXYSeries.isEmpty()) {
            if (xySeries != null && !xySeries.isEmpty()) {
                dataSet.addSeries(xySeries);
            }
            return;
        }

        for (XYSeries series : seasonXYSeries.values()) {
            if (!series.isEmpty()) {
                dataSet.addSeries(series);
            }
        }
    }

    @Override
    public String getChartTitle(TimeSeriesArrays timeSeriesArrays) {
        String title = super.getChartTitle(timeSeriesArrays);
        if (cachedArrays != null) {
            // Appends the location name of the x series on its own line.
            title += "\n" + cachedArrays.get(0).getHeader().getLocationName();
        }
        return title;
    }

    @Override
    public String getColumnCaption(Comparable columnKey, TimeSeriesHeader timeSeriesHeader) {
        // The x column is captioned from the header of the x series.
        if (columnKey.equals("X Value") && cachedArrays != null) {
            return "\n" + super.getColumnCaption(columnKey, cachedArrays.get(0).getHeader());
        }
        // Without a header the key is resolved through customHeaders, then the season label and,
        // unless the year is Integer.MIN_VALUE, the year are appended.
        if (timeSeriesHeader == null) {
            StatisticalTimeSeriesKey key = SeasonalStatisticsUtils.getStatisticalTimeSeriesKey(columnKey, customHeaders);
            String caption = super.getColumnCaption(columnKey, customHeaders.get(key));
            if (key != null && key.getSeason() != null) {
                caption += "\r" + key.getSeason().getLabel();
            }
            if (key != null && key.getYear() != Integer.MIN_VALUE) {
                caption += "\r" + key.getYear();
            }
            return caption;
        }
        // A header registered for this key in createXYSeries wins over the one passed in.
        if (customHeaders.get(columnKey) != null)
            return super.getColumnCaption(columnKey, customHeaders.get(columnKey));

        return super.getColumnCaption(columnKey, timeSeriesHeader);
    }

    @Override
    public Color resolveColumnColor(Comparable defaultColumnKey) {
        // Returns null for keys that were given no color.
        if (customColors != null) {
            return customColors.get(defaultColumnKey);
        } else {
            return null;
        }
    }

    @Override
    public void dispose() {
        // Stopping the timer ends the deferred refreshes, so the host listener is not called after
        // disposal.
        if (refreshGuiTimer != null) {
            refreshGuiTimer.stop();
        }
    }

    @Override
    public void setZoomPeriod(Period zoomPeriod) {
        // Takes effect at the next calculateStatistics, which restricts the input to this period
        // before filtering.
        this.zoomPeriod = zoomPeriod;
    }
}
