/*
 * Shows one Objective Analyzer site set as a time series chart in a titled Swing panel. The chart
 * bean asks an anonymous listener for plot keys, colours, shapes, captions and marker styles, and
 * the listener passes each request to ObjectiveAnalyzerChartOptions. displaySetData builds a new
 * title and tidal markers for the displayed period, while updateSetData keeps the current title
 * and TIDAL marker times and swaps in fresh data. Both routes pass through buildChart, which sets
 * the target value markers and time markers before it calls init with the series to draw.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.chart.plot.Marker;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * Holds the chart bean and its options for the panel's whole life, and reuses that one bean for
 * every set that is shown.
 */
class ObjectiveAnalyzerGraphPanel extends JPanel {
    private final TimeSeriesChartBean timeSeriesChartBean;
    private final ObjectiveAnalyzerChartOptions chartOptions;
    private final FastDateFormat dateFormatDay;

    /**
     * simple constructor
     */
    ObjectiveAnalyzerGraphPanel(TimeSeriesDisplayOptions displayOptions, FastDateFormat timeFormat) {
        super();
        setLayout(new BorderLayout());
        setBorder(FewsDialogUtil.getTitledRaisedBorder(""));

        chartOptions = new ObjectiveAnalyzerChartOptions(displayOptions);
        dateFormatDay = ObjectiveAnalyzerUtil.getDateFormatDay(timeFormat);
        // Time labels on the chart use an HH:mm pattern in GMT with US locale; the two datum
        // strings are passed to the bean as its datum captions.
        timeSeriesChartBean = new TimeSeriesChartBean(null, FastDateFormat.getInstance("HH:mm", TimeZoneUtils.GMT, Locale.US, null), "local datum", "global datum");
        timeSeriesChartBean.setVerticalLegend(false);
        // The chart bean takes its series, plot and axis settings from its listeners: this one asks the
        // chart options.
        timeSeriesChartBean.addListener(new DefaultTimeSeriesChartBeanListener() {
            @Override public Object getPlotKey(TimeSeriesArray series) {
                return chartOptions.getPlotKey(series);
            }
            @Override public String getAxisCaption(Object key) {
                return chartOptions.getAxisCaption(key);
            }
            @Override public Double getSeriesMin(TimeSeriesArray series) {
                return chartOptions.getSeriesMin(series);
            }
            @Override public Color getPreferredSeriesColor(TimeSeriesArray series) {
                return chartOptions.getPreferredSeriesColor(series);
            }
            @Override public Shape getSeriesShape(TimeSeriesArray series) {
                return chartOptions.getSeriesShape(series);
            }
            @Override public String getSeriesLineStyle(TimeSeriesArray series) {
                return chartOptions.getSeriesLineStyle(series);
            }
            @Override public String getSeriesCaption(TimeSeriesArray series) {
                return chartOptions.getSeriesCaption(series);
            }
            @Override public String getDomainMarkerLineStyle(Object key) {
                return chartOptions.getDomainMarkerLineStyle(key);
            }
            @Override public Color getDomainMarkerColor(Object key) {
                return chartOptions.getDomainMarkerColor(key);
            }
            @Override public String getThresholdLineStyle(Object key) {
                return chartOptions.getThresholdLineStyle(key);
            }
            @Override public Color getThresholdColor(Object key) {
                return chartOptions.getThresholdColor(key);
            }
        });

        // add all thresholds that come along
        timeSeriesChartBean.setMaxLowerThresholdsIncluded(Integer.MAX_VALUE);
        timeSeriesChartBean.setMaxUpperThresholdsIncluded(Integer.MAX_VALUE);
        // Starts the bean with an empty series collection, so the panel has a chart to add and lay
        // out before any set is shown.
        timeSeriesChartBean.init(new TimeSeriesArrays(TimeSeriesArray.clasz.emptyArray()));
        add(timeSeriesChartBean, BorderLayout.CENTER);

        // Rebuilds the chart each time the bean is resized, so the plot is redrawn at the new
        // size.
        timeSeriesChartBean.addComponentListener(new ComponentResizedAdapter(e -> {
            timeSeriesChartBean.rebuild();
        }));
    }

    /**
     * toggle between displaying display units(true) and internal units (false)
     *
     * @param bUsed true-external/ false-internal units
     */
    void setDisplayUnitsUsed(boolean bUsed) {
        chartOptions.setDisplayUnitsUsed(bUsed);
    }

    /**
     * display the set of time series
     *
     * @param dataSet the dataset containing the original timeSeries for the chart

     */
    void displaySetData(boolean readOnly, long displayTime, long lSystemTime, Period displayedPeriod, ObjectiveAnalyzerSet dataSet) {
        // Tidal times are taken only for the displayed period and are then shown through the TIDAL
        // time marker.
        TimeSeriesArrays timeSeriesArrays = getArraysToDisplay(dataSet);

        // get tidal times for the displayed period
        long lTimesTidal[] = dataSet.getTidalTimes(displayedPeriod);

        // add the waterday to the chart title
        String sWaterday = "Waterday: " + dateFormatDay.format(displayedPeriod.getStartTime());

        // The title shows the id of the first location that the input time series set has at
        // displayTime.
        Location location = dataSet.getInputTimeSeriesSet().getLocations(displayTime).get(0);
        String title = dataSet.getName() + "  (" + location.getId() + ")             " + sWaterday;
        // The title is stored in the bean, and updateSetData later reads it back unchanged.
        buildChart(readOnly, displayTime, lSystemTime, lTimesTidal, title, timeSeriesArrays, createTargetMarkers(dataSet), displayedPeriod);
    }

    /**
     * update data of chart, keeps title and lTimeZero
     *
     * @param readOnly    if true the goal object analyzer is in readOnly mode
     * @param displayTime the timeStamp of the display Time
     * @param systemTime  the timeStamp at which the display came alive
     * @param dataSet     the dataSet
     * @param disploadayedPeriod    the period for the chart viewable
     */
    void updateSetData(boolean readOnly, long displayTime, long systemTime, ObjectiveAnalyzerSet dataSet, Period disploadayedPeriod) {

        // When the chart holds no TIDAL marker, an empty array is used so that buildChart
        // always receives a non-null array.
        long[] lTimeTimeZero = timeSeriesChartBean.getTimeMarkerTimes("TIDAL");
        if (lTimeTimeZero == null)
            lTimeTimeZero = Clasz.longs.emptyArray();
        // Reusing the existing TIDAL times and title means only the series, the target markers,
        // the time markers and the zoom are refreshed.
        buildChart(readOnly, displayTime, systemTime, lTimeTimeZero, timeSeriesChartBean.getTitle(), getArraysToDisplay(dataSet), createTargetMarkers(dataSet), disploadayedPeriod);
    }

    /**
     * get all timeSeries relevant for the objectiveAnalyzer
     *
     * @param dataSet the dataSet
     * @return all timeSeries in one array to display
     */
    private static TimeSeriesArrays getArraysToDisplay(ObjectiveAnalyzerSet dataSet) {
        TimeSeriesArrays timeSeriesArrays;
        // Series are added in a fixed order (input, running mean of all data, running mean ex
        // tidal); each one is skipped when null, so a set with only an input array and an all-data
        // mean shows two series.
        if (dataSet.getInputTimeSeriesArray() != null) {
            timeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 1);
            timeSeriesArrays.add(dataSet.getInputTimeSeriesArray());
        } else {
            timeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
        }
        if (dataSet.getRunningMeanAllData() != null)
            timeSeriesArrays.add(dataSet.getRunningMeanAllData());

        if (dataSet.getRunningMeanExTidal() != null)
            timeSeriesArrays.add(dataSet.getRunningMeanExTidal());
        return timeSeriesArrays;
    }

    /*
     * sets data to chartBean
     */

    private void buildChart(boolean readOnly, long displayTime, long lSystemTime, long[] lTimesTidal, String title, TimeSeriesArrays timeSeriesArrays, Marker[] rangeMarkers, Period chartViewPeriod) {

        // The range markers replace those from any earlier call.
        timeSeriesChartBean.setRangeValueMarkers(rangeMarkers);
        // Forecast start times are derived from the series about to be shown, so they follow the
        // current data.
        long[] forecastStartTimes = TimeSeriesDisplayUtils.getForecastStartTimes(timeSeriesArrays);

        timeSeriesChartBean.putTimeMarker("forecastStartTime", forecastStartTimes);
        timeSeriesChartBean.putTimeMarker("TIDAL", lTimesTidal);
        timeSeriesChartBean.putTimeMarker("systemTime", lSystemTime);
        // In read-only mode no displayTime marker is added.
        if (!readOnly)
            timeSeriesChartBean.putTimeMarker("displayTime", displayTime);
        timeSeriesChartBean.setTitle(title);

        //set initial length period
        timeSeriesChartBean.setZoomedPeriod(chartViewPeriod);
        // adds data set and renderers
        timeSeriesChartBean.init(timeSeriesArrays);
    }

    private static Marker[] createTargetMarkers(ObjectiveAnalyzerSet dataSet) {
        ArrayList markers = new ArrayList();
        // Upper and lower limits are drawn dotted in dark grey and the target value dashed in
        // black; all three labels are empty, and each target type must be present on the set.
        markers.add(createRangeMarker("", dataSet.getTarget(TargetType.UPPER_LIMIT).getValue(), Color.DARK_GRAY, SeriesShapes.getStroke("dotted", 1f)));
        markers.add(createRangeMarker("", dataSet.getTarget(TargetType.LOWER_LIMIT).getValue(), Color.DARK_GRAY, SeriesShapes.getStroke("dotted", 1f)));
        markers.add(createRangeMarker("", dataSet.getTarget(TargetType.TARGET).getValue(), Color.BLACK, SeriesShapes.getStroke("dashed", 1f)));
        // Converts the list into a typed marker array for setRangeValueMarkers.
        return (Marker[]) ValueMarkerPlus.clasz.newArrayFrom(markers);
    }

    private static ValueMarkerPlus createRangeMarker(String label, double value, Paint paint, Stroke stroke) {
        // The same paint and stroke are passed twice, together with a width of 1f, so the marker
        // draws with one style.
        ValueMarkerPlus rangeMarker = new ValueMarkerPlus(value, paint, stroke, paint, stroke, 1f, null, true, null);
        rangeMarker.setLabel(label);
        rangeMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
        rangeMarker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        // Places the label 5 pixels down and 1 pixel right of the marker's top-left anchor.
        rangeMarker.setLabelOffset(new RectangleInsets(5, 1, 0, 0));
        return rangeMarker;
    }
}
