/*
 * Implements the chart bean listener by forwarding every call to a listener given at construction,
 * except getPaintScale, which returns null without consulting it. Subclasses override only the
 * callbacks they want to change and inherit forwarding for the rest. The wrapped listener cannot
 * be replaced, so every non-overridden query and event from the chart reaches that one instance.
 * Return values come back unchanged, including nulls in boxed results.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.text.NumberFormat;

import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.chart.renderer.PaintScale;

/**
 * Abstract class that implements {@link TimeSeriesChartBeanListener} by delegating calls to a child instance of {@link TimeSeriesChartBeanListener}.
 */
public abstract class AbstractTimeSeriesChartBeanListener implements TimeSeriesChartBeanListener {
    /**
     * Non-null once constructed and never reassigned. Every delegating method below reads it
     * without a null check.
     */
    private final TimeSeriesChartBeanListener overridableListener;

    public AbstractTimeSeriesChartBeanListener(final TimeSeriesChartBeanListener overridableListener) {

        // Rejecting null here is what lets each forwarding method dereference the field directly.
        if (overridableListener == null) throw new IllegalArgumentException("overridableListener == null");

        this.overridableListener = overridableListener;
    }

    /**
     * The area colour, line style and key queries are forwarded with the same series, and their
     * results are returned as the wrapped listener gives them.
     */
    @Override
    public Color getAreaColor(final TimeSeriesArray series) {
        return overridableListener.getAreaColor(series);
    }

    @Override
    public String getAreaLineStyle(final TimeSeriesArray series) {
        return overridableListener.getAreaLineStyle(series);
    }

    @Override
    public Object getAreaKey(final TimeSeriesArray series) {
        return overridableListener.getAreaKey(series);
    }

    /**
     * The axis queries below take an opaque axis key, which is passed on untouched. The key comes
     * from getLeftAxisKey or getRightAxisKey of whichever listener answers those.
     */
    @Override
    public String getAxisCaption(final Object axisKey) {
        return overridableListener.getAxisCaption(axisKey);
    }

    @Override
    public double getAxisLowerMargin(final Object axisKey) {
        return overridableListener.getAxisLowerMargin(axisKey);
    }

    @Override
    public AxisTicksConverter getAxisRatingCurve(final Object axisKey, final Period period) {
        // The period is forwarded along with the axis key, so the wrapped listener can return a
        // converter that depends on the visible time range.
        return overridableListener.getAxisRatingCurve(axisKey, period);
    }

    @Override
    public double getAxisScaleUnit(final Object axisKey) {
        return overridableListener.getAxisScaleUnit(axisKey);
    }

    @Override
    public NumberFormat getAxisTickNumberFormat(final Object axisKey) {
        return overridableListener.getAxisTickNumberFormat(axisKey);
    }

    @Override
    public Font getAxisTickLabelFont(final Object axisKey) {
        return overridableListener.getAxisTickLabelFont(axisKey);
    }

    @Override
    public double getAxisTickUnit(final Object axisKey) {
        return overridableListener.getAxisTickUnit(axisKey);
    }

    @Override
    public double[] getAxisTickValues(final Object axisKey) {
        return overridableListener.getAxisTickValues(axisKey);
    }

    @Override
    public int getAxisTicksNumber(final Object axisKey) {
        return overridableListener.getAxisTicksNumber(axisKey);
    }

    @Override
    public double getAxisUpperMargin(final Object axisKey) {
        return overridableListener.getAxisUpperMargin(axisKey);
    }

    /**
     * The domain marker queries forward the marker key as is. Colour, label, line style and
     * tooltip all come from the wrapped listener.
     */
    @Override
    public Color getDomainMarkerColor(final Object key) {
        return overridableListener.getDomainMarkerColor(key);
    }

    @Override
    public String getDomainMarkerLabel(final Object key) {
        return overridableListener.getDomainMarkerLabel(key);
    }

    @Override
    public String getDomainMarkerLineStyle(final Object key) {
        return overridableListener.getDomainMarkerLineStyle(key);
    }

    @Override
    public String getDomainMarkerTooltipText(final Object key) {
        return overridableListener.getDomainMarkerTooltipText(key);
    }

    /**
     * The left and right axis keys and the plot key returned here are the same objects the chart
     * later passes back into the axis and plot queries.
     */
    @Override
    public Object getLeftAxisKey(final TimeSeriesArray series) {
        return overridableListener.getLeftAxisKey(series);
    }

    @Override
    public Object getPlotKey(final TimeSeriesArray series) {
        return overridableListener.getPlotKey(series);
    }

    @Override
    public int getPrecision(final TimeSeriesArray series) {
        return overridableListener.getPrecision(series);
    }

    @Override
    public Color getPreferredSeriesColor(final TimeSeriesArray series) {
        return overridableListener.getPreferredSeriesColor(series);
    }

    @Override
    public Object getRightAxisKey(final TimeSeriesArray series) {
        return overridableListener.getRightAxisKey(series);
    }

    @Override
    public Object getSeriesBranch(final TimeSeriesArray series) {
        return overridableListener.getSeriesBranch(series);
    }

    @Override
    public String getSeriesCaption(final TimeSeriesArray series) {
        return overridableListener.getSeriesCaption(series);
    }

    @Override
    public Color getSeriesColor(final TimeSeriesArray series) {
        return overridableListener.getSeriesColor(series);
    }

    @Override
    public boolean getSeriesIsStep(final TimeSeriesArray series) {
        return overridableListener.getSeriesIsStep(series);
    }

    @Override
    public String getSeriesLineStyle(final TimeSeriesArray series) {
        return overridableListener.getSeriesLineStyle(series);
    }

    @Override
    public double getSeriesLineWidth(final TimeSeriesArray series) {
        return overridableListener.getSeriesLineWidth(series);
    }

    @Override
    public Object getSeriesObject(final TimeSeriesArray series) {
        return overridableListener.getSeriesObject(series);
    }

    /**
     * Boxed Double results are passed through unchanged, so a null minimum or maximum from the
     * wrapped listener reaches the caller as null.
     */
    @Override
    public Double getSeriesMax(final TimeSeriesArray series) {
        return overridableListener.getSeriesMax(series);
    }

    @Override
    public Double getSeriesMin(final TimeSeriesArray series) {
        return overridableListener.getSeriesMin(series);
    }

    @Override
    public Shape getSeriesShape(final TimeSeriesArray series) {
        return overridableListener.getSeriesShape(series);
    }

    @Override
    public ThresholdValueSet getSeriesThresholds(final TimeSeriesArray series) {
        return overridableListener.getSeriesThresholds(series);
    }

    /**
     * The threshold colour and line style are looked up by the same opaque key and forwarded
     * unchanged.
     */
    @Override
    public Color getThresholdColor(final Object key) {
        return overridableListener.getThresholdColor(key);
    }

    @Override
    public String getThresholdLineStyle(final Object key) {
        return overridableListener.getThresholdLineStyle(key);
    }

    /**
     * The nullable Boolean answers in this group are returned without unboxing, so a null from the
     * wrapped listener stays null instead of becoming an exception here.
     */
    @Override
    public Boolean isOverrulingGlobalDatum(final TimeSeriesArray series) {
        return overridableListener.isOverrulingGlobalDatum(series);
    }

    @Override
    public boolean isSeriesAnnotated(final TimeSeriesArray series) {
        return overridableListener.isSeriesAnnotated(series);
    }

    @Override
    public boolean isSeriesEditable(final TimeSeriesArray series) {
        return overridableListener.isSeriesEditable(series);
    }

    @Override
    public Boolean isSeriesStatistic(final TimeSeriesArray series) {
        return overridableListener.isSeriesStatistic(series);
    }

    @Override
    public Boolean isSeriesValueAxisInverted(final TimeSeriesArray series) {
        return overridableListener.isSeriesValueAxisInverted(series);
    }

    @Override
    public Boolean isSeriesVisibleInLegend(final TimeSeriesArray series) {
        return overridableListener.isSeriesVisibleInLegend(series);
    }

    @Override
    public boolean isStackPlot(final TimeSeriesArray series) {
        return overridableListener.isStackPlot(series);
    }

    @Override
    public boolean isVerticalAxisAutoRange(final Object axisKey) {
        return overridableListener.isVerticalAxisAutoRange(axisKey);
    }

    /**
     * The event callbacks from here on return nothing. The selection, mouse and zoom notifications
     * are handed to the wrapped listener with their original arguments.
     */
    @Override
    public void selectionChanged(final TimeSeriesArrays seriesArray) {
        overridableListener.selectionChanged(seriesArray);
    }

    @Override
    public void seriesDoubleClicked(final TimeSeriesArray series, final long time, final float value) {
        // Time and value are forwarded exactly as received, with no conversion of the long
        // timestamp or the float value.
        overridableListener.seriesDoubleClicked(series, time, value);
    }

    @Override
    public void seriesMousePressed(final long time, final float value) {
        overridableListener.seriesMousePressed(time, value);
    }

    @Override
    public void zoomPeriodChanged(final Period visibleTimeSpan) {
        // The new visible period is passed on as the same Period object.
        overridableListener.zoomPeriodChanged(visibleTimeSpan);
    }

    @Override
    public int getPlotWeight(final TimeSeriesArray series) {
        return overridableListener.getPlotWeight(series);
    }

    /**
     * The nullable Integer is returned as is, so a null position from the wrapped listener reaches
     * the caller unchanged.
     */
    @Override
    public Integer getDateTickMarkPosition(final Object timeUnit) {
        return overridableListener.getDateTickMarkPosition(timeUnit);
    }

    @Override
    public Long getMaxTimeSpanMillis(final TimeSeriesArray series) {
        // A null Long from the wrapped listener is returned unchanged.
        return overridableListener.getMaxTimeSpanMillis(series);
    }

    /**
     * The only method that does not delegate: it always returns null, so a paint scale supplied by
     * the wrapped listener is reached only if a subclass overrides this.
     */
    @Override
    public PaintScale getPaintScale(final Object plotKey) {
        return null;
    }
}
