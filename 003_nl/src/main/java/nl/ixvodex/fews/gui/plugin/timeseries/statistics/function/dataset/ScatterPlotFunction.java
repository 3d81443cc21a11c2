/*
 * Turns a set of time series into a scatter-plot dataset, with the first selected array giving the
 * x values and each other array giving y values matched by time. When coloured seasons are
 * configured, the points are also split into one series per season. init must run first, because
 * it creates the selection panel that setActionListener, removeActionListener and
 * calculateStatistics all use. A configured date format must be set before calculateStatistics
 * meets matching points. calculateStatistics fills the cached arrays, colors, headers and tooltip
 * map, which provideChartComponent, getChartTitle, getColumnCaption and resolveColumnColor then
 * read.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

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
import nl.ixvodex.fews.util.display.ColoredSeason;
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

public class ScatterPlotFunction extends TimeSeriesStatisticalFunction implements UserInputComponentUpdateProvider,
    DataSetBasedStatisticalFunction, ActionListenerConsumer, DateFormatConsumer, ColumnColorResolver, ColumnKeyResolver, ZoomPeriodConsumer {
    /**
     * Arrays left after the panel's X/Y selection in the last calculation, with element 0 as the x
     * series; null before any calculation and after a null input.
     */
    private TimeSeriesArrays cachedArrays = null;
    private XYSeriesSelectionPanel xySeriesSelectionPanel = null;
    /**
     * Tooltip text per point, written by ScatterPlotUtils.updateScatterPlotTooltipMap. It is
     * replaced by a new map on each non-empty calculation, and the current map is handed to the
     * label generator when a chart is built.
     */
    private Map<String, String> scatterPlotTooltipTimes = new HashMap<>();
    /**
     * Starts true and is set again after each non-empty calculation; updateUserInputComponent
     * reads and clears it, so only its first call after a change returns true.
     */
    private final AtomicBoolean updateComponent = new AtomicBoolean(true);
    /**
     * The configured format as given. Its calendar is copied into dateFormat whenever the time
     * zones of the two differ.
     */
    private FastDateFormat edtDateFormat = null;
    /**
     * Private duplicate of the configured format, used only inside createXYSeries while locked on
     * itself.
     */
    private FastDateFormat dateFormat = null;
    private List<ColoredSeason> coloredSeasons = new ArrayList<>();
    /**
     * Colors per series key, filled by SeasonalStatisticsUtils.splitSeriesBySeason and cleared at
     * the start of each calculation.
     */
    private Map<Comparable, Color> customColors = new LinkedHashMap<>();
    /**
     * Maps each series key made in createXYSeries to the header of its y array, for resolving
     * column keys and captions.
     */
    private final Map<Comparable, TimeSeriesHeader> customHeaders = new LinkedHashMap<>();
    /**
     * Passed to subArrays at the start of calculateStatistics, so a change only shows after the
     * next calculation.
     */
    private Period zoomPeriod;

    public ScatterPlotFunction(FunctionType type, List<ColoredSeason> colSeasons) {
        super(type, 0L, false);
        this.coloredSeasons = colSeasons;
        // A null season list becomes empty, so the season lookups and splitting never get null.
        if (this.coloredSeasons == null) {
            this.coloredSeasons = new ArrayList<ColoredSeason>();
        }
    }

    @Override
    public void setConfiguredDateFormat(FastDateFormat dateFormat) {
        this.edtDateFormat = dateFormat;
        this.dateFormat = dateFormat.duplicate();
    }

    @Override
    public void setActionListener(ActionListener actionListener) {
        xySeriesSelectionPanel.addUpdateActionListener(actionListener);
    }

    @Override
    public void removeActionListener(ActionListener actionListener) {
        xySeriesSelectionPanel.removeUpdateActionListener(actionListener);
    }

    /**
     * Returns null until a calculation has cached arrays. The dataset is cast to
     * IntervalXYDataset, so it has to be the collection returned by calculateStatistics.
     */
    @Override
    public JComponent provideChartComponent(Dataset dataset, Map<Comparable, Color> columnColors, int paxis) {
        if (cachedArrays == null) { return null; }
        // Merges the caller's column colors with the season colors from the last calculation.
        customColors = SeasonalStatisticsUtils.getSeasonalColors(columnColors, customColors);
        // x-axis display
        String parameterUnitLocationCaption = ScatterPlotUtils.getParameterUnitLocationCaption(xySeriesSelectionPanel
            .getSelectionX().getHeader());
        // The x caption comes from the header selected as X, and the y caption from the Y
        // selection.
        String yAxisCaption = ScatterPlotUtils.getYAxisCaption(xySeriesSelectionPanel.getSelectionY());
        return new ChartFactory.ScatterPlotBuilder(getChartTitle(cachedArrays), parameterUnitLocationCaption, yAxisCaption,
            (IntervalXYDataset)dataset, new ScatterPlotXYItemLabelGenerator(scatterPlotTooltipTimes), customColors)
            .build();
    }

    @Override
    public boolean updateUserInputComponent(TimeSeriesArrays arrays) {
        // True only on the first call after calculateStatistics refreshed the panel.
        return updateComponent.getAndSet(false);
    }

    @Override
    public JComponent provideUserInputComponent(TimeSeriesArrays arrays) {
        return xySeriesSelectionPanel;
    }

    @Override
    public void init(TimeSeriesArrays arrays) {
        // Creates a fresh selection panel; the arrays argument is not used.
        xySeriesSelectionPanel = new XYSeriesSelectionPanel();
    }

    @Override
    public Comparable resolveColumnKey(Comparable ckey) {
        return SeasonalStatisticsUtils.resolveColumnKey(ckey, customHeaders);
    }

    @Override
    public IntervalXYDataset calculateStatistics(final TimeSeriesArrays timeSeriesArrays, String unit) {
        // no time series arrays: drop the cached arrays
        if (timeSeriesArrays == null) {
            this.cachedArrays = null;
            return null;
        }
        // Later steps work only on the part of each array inside the zoom period.
        TimeSeriesArrays timeSeriesArraysSub = timeSeriesArrays.subArrays(this.zoomPeriod);

        // Clearing both maps keeps keys and colors from an earlier calculation out of this one.
        customColors.clear();
        customHeaders.clear();
        TimeSeriesArrays filteredArrays = new TimeSeriesArrays(timeSeriesArraysSub.getHeaderClass(),
            timeSeriesArraysSub.size());
        ScatterPlotUtils.filter(timeSeriesArraysSub, filteredArrays);
        XYSeriesCollection xySeriesCollection = new XYSeriesCollection();
        // With nothing left after filtering, an empty collection is returned, and the panel,
        // cached arrays and tooltip map keep their previous state.
        if (filteredArrays.isEmpty()) { return xySeriesCollection; }
        xySeriesSelectionPanel.update(filteredArrays);
        updateComponent.set(true);

        // The panel narrows the filtered arrays to the user's X/Y choice. The order of the result
        // matters, because index 0 becomes the x reference.
        cachedArrays = xySeriesSelectionPanel.getFilteredArrays(filteredArrays);

        scatterPlotTooltipTimes = new HashMap<String, String>();
        TimeSeriesArray timeSeriesArray0 = null;
        // Index 0 is kept as the x reference and each later array is plotted against it. For
        // example, arrays [A, B, C] give the series B against A and C against A.
        for (int i = 0, n = cachedArrays.size(); i < n; i++) {
            TimeSeriesArray currentArray = cachedArrays.get(i);
            FewsTimeSeriesHeader timeSeriesArrayHeader = (FewsTimeSeriesHeader)currentArray.getHeader();
            if (i == 0) {
                timeSeriesArray0 = currentArray;
            } else {
                try {
                    createXYSeries(xySeriesCollection, timeSeriesArray0, currentArray, timeSeriesArrayHeader);
                } catch (UnsupportedOperationException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Scatter plot calculation not supported for time series array " + currentArray, e);
                    }
                }
            }
        }

        return xySeriesCollection;
    }

    private void createXYSeries(XYSeriesCollection xySeriesCollection, TimeSeriesArray timeSeriesArray0,
        TimeSeriesArray timeSeriesArray, FewsTimeSeriesHeader timeSeriesArrayHeader) {
        // The x array's times drive the loop, and each of them is looked up in the y array.
        final long[] times = timeSeriesArray0.toTimesArray();
        XYSeries singleXYSeries;
        Map<Season, XYSeries> seriesBySeason = SeasonalStatisticsUtils.splitSeriesBySeason(timeSeriesArrayHeader, coloredSeasons,
            customColors, false);

        // The single series holds all points when no seasons apply; otherwise it is replaced per
        // point by that point's season series.
        singleXYSeries = new XYSeries(getKey(timeSeriesArrayHeader));
        // Both the single key and every season key map to the y header, so each can be resolved
        // later.
        customHeaders.put(singleXYSeries.getKey(), timeSeriesArrayHeader);
        for (XYSeries xySeries : seriesBySeason.values()) {
            customHeaders.put(xySeries.getKey(), timeSeriesArrayHeader);
        }

        int size = times.length;
        for (int i = 0; i < size; i++) {
            // With seasons configured, each point goes to its season's series, and a time outside
            // all seasons goes to UNMAPPED_SEASON. If the map has no series for that season, the
            // current series becomes null and the point is not added.
            if (!seriesBySeason.isEmpty()) {
                Season season = SeasonalStatisticsUtils.getSeasonByTime(times[i], coloredSeasons);
                if (season == null) {
                    season = SeasonalStatisticsUtils.UNMAPPED_SEASON;
                }
                singleXYSeries = seriesBySeason.get(season);
            }
            int index = timeSeriesArray.indexOfTime(times[i]);
            // A point is made only where the y array has the same time and both values are
            // non-NaN. For example, x times t1, t2, t3 against y times t1, t3 give at most two
            // points.
            if (index != -1 && !Float.isNaN(timeSeriesArray.getValue(index))
                && !Float.isNaN(timeSeriesArray0.getValue(i))) {
                if (singleXYSeries != null) {
                    singleXYSeries.add(timeSeriesArray0.getValue(i), timeSeriesArray.getValue(index));
                }
                // The tooltip entry is written for every matched point, even when no series took
                // it. The duplicate format is locked so calls do not change it at the same time.
                synchronized (dateFormat) {
                    // The time zones are compared by reference. On a mismatch, a copy of the
                    // configured calendar brings in its time zone and daylight saving rules.
                    if (dateFormat.getTimeZone() != edtDateFormat.getTimeZone()) {
                        dateFormat.setCalendar(edtDateFormat.getCalendar().duplicate()); // update
                                                                                         // time
                                                                                         // zone and
                                                                                         // daylight
                                                                                         // saving
                    }
                    ScatterPlotUtils.updateScatterPlotTooltipMap(timeSeriesArray0, timeSeriesArray, i, index,
                        scatterPlotTooltipTimes, dateFormat);
                }
            }
        }

        // After the loop, the single series may be the last season series, but the helper uses it
        // only when there are no season series.
        updateDatasetWithXYSeries(xySeriesCollection, seriesBySeason, singleXYSeries);
    }

    /**
     * Adds each non-empty season series, or the single series when there are no seasons, so empty
     * series never reach the dataset.
     */
    private static void updateDatasetWithXYSeries(XYSeriesCollection xySeriesCollection,
        Map<Season, XYSeries> seriesBySeason, XYSeries singleXYSeries) {
        if (!seriesBySeason.isEmpty()) {
            for (XYSeries series : seriesBySeason.values()) {
                if (!series.isEmpty()) {
                    xySeriesCollection.addSeries(series);
                }
            }
        } else if (singleXYSeries != null && !singleXYSeries.isEmpty()) {
            xySeriesCollection.addSeries(singleXYSeries);
        }
    }

    @Override
    public String getChartTitle(TimeSeriesArrays timeSeriesArrays) {
        String chartTitle = super.getChartTitle(timeSeriesArrays);
        if (cachedArrays != null) {
            // The location of the x array is shown on a second line of the title.
            return chartTitle + "\n" + cachedArrays.get(0).getHeader().getLocationName(); // location
                                                                                          // on
                                                                                          // second
                                                                                          // line
        }
        return chartTitle;
    }

    @Override
    public String getColumnCaption(Comparable key, TimeSeriesHeader timeSeriesHeader) {
        // The x column caption is built from the x array's header and starts with a line break.
        if (key.equals("X Value") && cachedArrays != null) {
            return "\n" + super.getColumnCaption(key, cachedArrays.get(0).getHeader());
        }

        if (timeSeriesHeader == null) {
            // Without a header, the statistical key is resolved through customHeaders, and its
            // season label is added after a carriage return.
            StatisticalTimeSeriesKey statisticalTimeSeriesKey = SeasonalStatisticsUtils.getStatisticalTimeSeriesKey(key, customHeaders);
            String columnCaption = super.getColumnCaption(key, customHeaders.get(statisticalTimeSeriesKey));
            if (statisticalTimeSeriesKey != null && statisticalTimeSeriesKey.getSeason() != null) {
                columnCaption += "\r" + statisticalTimeSeriesKey.getSeason().getLabel();
            }
            return columnCaption;
        }

        // A header stored during the calculation takes precedence over the one passed in.
        if (customHeaders.get(key) != null) {
            return super.getColumnCaption(key, customHeaders.get(key));
        }

        return super.getColumnCaption(key, timeSeriesHeader);
    }

    @Override
    public Color resolveColumnColor(Comparable ckey) {
        if (customColors != null) {
            // Null when no color was stored for the key.
            return customColors.get(ckey);
        }
        return null;
    }

    @Override
    public void setZoomPeriod(Period zoomPeriod) {
        this.zoomPeriod = zoomPeriod;
    }
}
