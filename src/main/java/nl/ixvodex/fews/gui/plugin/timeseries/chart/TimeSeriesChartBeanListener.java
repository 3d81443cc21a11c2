/*
 * Callback interface through which a time-series chart asks its owner how each series, axis,
 * threshold and domain marker should look and where it is placed, and through which it reports
 * user actions. Most methods are queries that take either a TimeSeriesArray or an Object key whose
 * meaning the implementer defines. The void methods carry events: clicks, mouse presses, selection
 * changes and zoom changes. Methods with boxed return types such as Boolean, Double, Integer and
 * Long may return null, which the primitive ones cannot.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Shape;
import java.text.NumberFormat;

import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface TimeSeriesChartBeanListener {
    Color getPreferredSeriesColor(TimeSeriesArray ts);

    Color getSeriesColor(TimeSeriesArray ts);

    Shape getSeriesShape(TimeSeriesArray ts);

    String getSeriesLineStyle(TimeSeriesArray ts);

    double getSeriesLineWidth(TimeSeriesArray ts);

    Boolean isSeriesStatistic(TimeSeriesArray ts);

    Boolean isSeriesValueAxisInverted(TimeSeriesArray ts);

    Boolean isSeriesVisibleInLegend(TimeSeriesArray ts);

    Double getSeriesMax(TimeSeriesArray ts);

    Double getSeriesMin(TimeSeriesArray ts);

    Boolean isOverrulingGlobalDatum(TimeSeriesArray ts);

    boolean getSeriesIsStep(TimeSeriesArray ts);

    boolean isStackPlot(TimeSeriesArray ts);

    String getSeriesCaption(TimeSeriesArray ts);

    Object getPlotKey(TimeSeriesArray ts);

    Object getAreaKey(TimeSeriesArray ts);

    Color getAreaColor(TimeSeriesArray ts);

    Object getLeftAxisKey(TimeSeriesArray ts);

    Object getRightAxisKey(TimeSeriesArray ts);

    String getAxisCaption(Object key);

    double getAxisTickUnit(Object key);

    double getAxisScaleUnit(Object key);

    double[] getAxisTickValues(Object key);

    NumberFormat getAxisTickNumberFormat(Object key);

    double getAxisUpperMargin(Object key);

    double getAxisLowerMargin(Object key);

    int getPrecision(TimeSeriesArray ts);

    boolean isVerticalAxisAutoRange(Object key);

    AxisTicksConverter getAxisRatingCurve(Object key);

    /**
     * Reports the double-clicked point of a series as a time and a value.
     */
    void seriesDoubleClicked(TimeSeriesArray ts, long time, float value);

    boolean isSeriesEditable(TimeSeriesArray ts);

    /**
     * Receives the whole new selection, not just the change.
     */
    void selectionChanged(TimeSeriesArrays selection);

    void seriesMousePressed(long time, float value);

    /**
     * Reports the visible period after the user zooms.
     */
    void zoomPeriodChanged(Period period);

    String getDomainMarkerLineStyle(Object key);

    Color getThresholdColor(Object thresholdKey);

    String getThresholdLineStyle(Object thresholdKey);

    Color getDomainMarkerColor(Object key);

    String getDomainMarkerTooltipText(Object key);

    String getDomainMarkerLabel(Object key);

    ThresholdValueSet getSeriesThresholds(TimeSeriesArray ts);

    Object getSeriesObject(TimeSeriesArray ts);

    Object getSeriesBranch(TimeSeriesArray ts);

    boolean isSeriesAnnotated(TimeSeriesArray ts);

    int getPlotWeight(TimeSeriesArray ts);


    /**
     * Keyed per plot, not per series; the Integer return allows null.
     */
    Integer getDateTickMarkPosition(Object plotKey);


    Long getMaxTimeSpanMillis(TimeSeriesArray ts);
}
