/*
 * Forwards every TimeSeriesChartBeanListener query and event unchanged to one wrapped listener, so
 * a subclass overrides only the methods whose answers it wants to change and inherits the rest.
 * The wrapped listener is fixed at construction and cannot be null. Being abstract, the class is
 * used only through such subclasses, and an overriding method can call the super method to fall
 * back to the wrapped listener's answer.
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

public abstract class AbstractTimeSeriesChartBeanListener implements TimeSeriesChartBeanListener {

    /**
     * Receives every call this class does not override; final, so the delegate cannot change after
     * construction.
     */
    private final TimeSeriesChartBeanListener overridableListener;

    /**
     * Rejecting null here keeps each later forwarding call from failing on a missing delegate.
     */
    public AbstractTimeSeriesChartBeanListener(TimeSeriesChartBeanListener overridableListener) {
        if (overridableListener == null)
            throw new IllegalArgumentException("overridableListener == null");
        this.overridableListener = overridableListener;
    }

    /**
     * Null is passed through as well; when this listener is held by ChartListeners, a null area
     * colour lets the next listener answer.
     */
    public Color getAreaColor(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getAreaColor(timeSeriesArray);
    }

    public Object getAreaKey(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getAreaKey(timeSeriesArray);
    }

    public String getAxisCaption(Object axisKey) {
        return overridableListener.getAxisCaption(axisKey);
    }

    public double getAxisLowerMargin(Object axisKey) {
        return overridableListener.getAxisLowerMargin(axisKey);
    }

    public AxisTicksConverter getAxisRatingCurve(Object plotKey) {
        return overridableListener.getAxisRatingCurve(plotKey);
    }

    public double getAxisScaleUnit(Object key) {
        return overridableListener.getAxisScaleUnit(key);
    }

    public NumberFormat getAxisTickNumberFormat(Object axisKey) {
        return overridableListener.getAxisTickNumberFormat(axisKey);
    }

    /**
     * ChartListeners asks only its first listener for the tick unit, so when this listener is
     * first, the wrapped listener's value is used even if it is NaN.
     */
    public double getAxisTickUnit(Object axisKey) {
        return overridableListener.getAxisTickUnit(axisKey);
    }

    public double[] getAxisTickValues(Object plotKey) {
        return overridableListener.getAxisTickValues(plotKey);
    }

    public double getAxisUpperMargin(Object axisKey) {
        return overridableListener.getAxisUpperMargin(axisKey);
    }

    public Color getDomainMarkerColor(Object key) {
        return overridableListener.getDomainMarkerColor(key);
    }

    public String getDomainMarkerLabel(Object key) {
        return overridableListener.getDomainMarkerLabel(key);
    }

    public String getDomainMarkerLineStyle(Object key) {
        return overridableListener.getDomainMarkerLineStyle(key);
    }

    public String getDomainMarkerTooltipText(Object key) {
        return overridableListener.getDomainMarkerTooltipText(key);
    }

    public Object getLeftAxisKey(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getLeftAxisKey(timeSeriesArray);
    }

    public Object getPlotKey(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getPlotKey(timeSeriesArray);
    }

    /**
     * Integer.MIN_VALUE from the wrapped listener is passed on unchanged; ChartListeners treats
     * that value as no answer and asks the next listener.
     */
    public int getPrecision(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getPrecision(timeSeriesArray);
    }

    public Color getPreferredSeriesColor(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getPreferredSeriesColor(timeSeriesArray);
    }

    public Object getRightAxisKey(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getRightAxisKey(timeSeriesArray);
    }

    public Object getSeriesBranch(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesBranch(timeSeriesArray);
    }

    public String getSeriesCaption(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesCaption(timeSeriesArray);
    }

    public Color getSeriesColor(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesColor(timeSeriesArray);
    }

    /**
     * ChartListeners takes the step flag from its first listener only, so the wrapped listener's
     * answer is final when this listener is first.
     */
    public boolean getSeriesIsStep(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesIsStep(timeSeriesArray);
    }

    public String getSeriesLineStyle(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesLineStyle(timeSeriesArray);
    }

    /**
     * As with the step flag, ChartListeners uses the first listener's line width without checking
     * it, so a width of 0 from the wrapped listener would be used as given.
     */
    public double getSeriesLineWidth(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesLineWidth(timeSeriesArray);
    }

    public Object getSeriesObject(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesObject(timeSeriesArray);
    }

    public Double getSeriesMax(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesMax(timeSeriesArray);
    }

    public Double getSeriesMin(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesMin(timeSeriesArray);
    }

    public Shape getSeriesShape(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesShape(timeSeriesArray);
    }

    public ThresholdValueSet getSeriesThresholds(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getSeriesThresholds(timeSeriesArray);
    }

    public Color getThresholdColor(Object key) {
        return overridableListener.getThresholdColor(key);
    }

    public String getThresholdLineStyle(Object key) {
        return overridableListener.getThresholdLineStyle(key);
    }

    public Boolean isOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray) {
        return overridableListener.isOverrulingGlobalDatum(timeSeriesArray);
    }

    /**
     * A true from the wrapped listener is enough for ChartListeners to report the series as
     * annotated, whatever later listeners return.
     */
    public boolean isSeriesAnnotated(TimeSeriesArray timeSeriesArray) {
        return overridableListener.isSeriesAnnotated(timeSeriesArray);
    }

    public boolean isSeriesEditable(TimeSeriesArray timeSeriesArray) {
        return overridableListener.isSeriesEditable(timeSeriesArray);
    }

    public Boolean isSeriesStatistic(TimeSeriesArray timeSeriesArray) {
        return overridableListener.isSeriesStatistic(timeSeriesArray);
    }

    public Boolean isSeriesValueAxisInverted(TimeSeriesArray timeSeriesArray) {
        return overridableListener.isSeriesValueAxisInverted(timeSeriesArray);
    }

    /**
     * A null answer leaves the choice to later listeners in ChartListeners, which shows the series
     * in the legend when none of them decides.
     */
    public Boolean isSeriesVisibleInLegend(TimeSeriesArray timeSeriesArray) {
        return overridableListener.isSeriesVisibleInLegend(timeSeriesArray);
    }

    public boolean isStackPlot(TimeSeriesArray timeSeriesArray) {
        return overridableListener.isStackPlot(timeSeriesArray);
    }

    /**
     * A false here makes ChartListeners turn auto range off for the axis even if every other
     * listener returns true.
     */
    public boolean isVerticalAxisAutoRange(Object axisKey) {
        return overridableListener.isVerticalAxisAutoRange(axisKey);
    }

    /**
     * Events are forwarded as well, so a subclass that overrides an event method must call super
     * to keep the wrapped listener informed.
     */
    public void selectionChanged(TimeSeriesArrays timeSeriesArrays) {
        overridableListener.selectionChanged(timeSeriesArrays);
    }

    public void seriesDoubleClicked(TimeSeriesArray series, long time, float value) {
        overridableListener.seriesDoubleClicked(series, time, value);
    }

    public void seriesMousePressed(long time, float value) {
        overridableListener.seriesMousePressed(time, value);
    }

    public void zoomPeriodChanged(Period newPeriod) {
        overridableListener.zoomPeriodChanged(newPeriod);
    }

    /**
     * ChartListeners takes the first weight above 1, so a wrapped listener returning 1 or less
     * leaves the weight to later listeners.
     */
    public int getPlotWeight(TimeSeriesArray timeSeriesArray) {
        return overridableListener.getPlotWeight(timeSeriesArray);
    }

    public Integer getDateTickMarkPosition(Object timeUnit) {
        return overridableListener.getDateTickMarkPosition(timeUnit);
    }

    /**
     * A null span lets later listeners answer; ChartListeners returns Long.MAX_VALUE when every
     * listener returns null.
     */
    public Long getMaxTimeSpanMillis(TimeSeriesArray series) {
        return overridableListener.getMaxTimeSpanMillis(series);
    }
}
