/*
 * Declares the callbacks a time series chart bean calls to learn how to draw each TimeSeriesArray
 * and how to set up the axes it is placed on, and through which it reports user actions back.
 * Per-series methods return the series' styling, range and grouping. Some of these return an
 * Object key for a plot or for a left or right axis, and that key is what the axis methods take.
 * Several methods return boxed types (Boolean, Double, Integer, Long), so an implementation may
 * return null, which a primitive boolean or double return cannot.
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

public interface TimeSeriesChartBeanListener
{
	String getLegendToolTip(TimeSeriesArray timeSeriesArray);

	Color getPreferredSeriesColor(TimeSeriesArray timeSeriesArray);

	Color getSeriesColor(TimeSeriesArray timeSeriesArray);

	Shape getSeriesShape(TimeSeriesArray timeSeriesArray);

	String getSeriesLineStyle(TimeSeriesArray timeSeriesArray);

	double getSeriesLineWidth(TimeSeriesArray timeSeriesArray);

	/**
	 * Boxed Boolean, so null is a possible answer here, unlike the primitive getSeriesIsStep and
	 * isStackPlot.
	 */
	Boolean isSeriesStatistic(TimeSeriesArray timeSeriesArray);

	Boolean isSeriesValueAxisInverted(TimeSeriesArray timeSeriesArray);

	Boolean isSeriesVisibleInLegend(TimeSeriesArray timeSeriesArray);

	/**
	 * getSeriesMax and getSeriesMin return Double, so either bound can be left null while the
	 * other is given.
	 */
	Double getSeriesMax(TimeSeriesArray timeSeriesArray);

	Double getSeriesMin(TimeSeriesArray timeSeriesArray);

	Boolean isOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray);

	boolean getSeriesIsStep(TimeSeriesArray timeSeriesArray);

	boolean isStackPlot(TimeSeriesArray timeSeriesArray);

	String getSeriesCaption(TimeSeriesArray timeSeriesArray);

	Object getAreaKey(TimeSeriesArray timeSeriesArray);

	Color getAreaColor(TimeSeriesArray timeSeriesArray);

	String getAreaLineStyle(TimeSeriesArray timeSeriesArray);

	Object getPlotKey(TimeSeriesArray timeSeriesArray);

	/**
	 * The returned key is the value later passed as axisKey to the axis methods below, so equal
	 * keys from different series share one axis's settings.
	 */
	Object getLeftAxisKey(TimeSeriesArray timeSeriesArray);

	Object getRightAxisKey(TimeSeriesArray timeSeriesArray);

	String getAxisCaption(Object axisKey);

	double getAxisTickUnit(Object axisKey);

	double getAxisScaleUnit(Object axisKey);

	double[] getAxisTickValues(Object axisKey);

	int getAxisTicksNumber(Object axisKey);

	NumberFormat getAxisTickNumberFormat(Object axisKey);

	Font getAxisTickLabelFont(Object axisKey);

	double getAxisUpperMargin(Object axisKey);

	double getAxisLowerMargin(Object axisKey);

	int getPrecision(TimeSeriesArray timeSeriesArray);

	boolean isVerticalAxisAutoRange(Object axisKey);

	/**
	 * Unlike the other axis methods, this one also takes the period of values shown, so the
	 * converter returned can depend on that period.
	 */
	AxisTicksConverter getAxisRatingCurve(Object axisKey, Period valuePeriod);

	PaintScale getPaintScale(Object axisKey);


	/**
	 * Reports the point under the click as a time in milliseconds and a float value.
	 */
	void seriesDoubleClicked(TimeSeriesArray timeSeriesArray, long time, float value);

	boolean isSeriesEditable(TimeSeriesArray timeSeriesArray);

	void selectionChanged(TimeSeriesArrays timeSeriesArrays);

	void seriesMousePressed(long time, float value);

	void zoomPeriodChanged(Period zoomPeriod);

	String getDomainMarkerLineStyle(Object domainAxisKey);

	Color getThresholdColor(Object axisKey);

	String getThresholdLineStyle(Object axisKey);

	Color getDomainMarkerColor(Object domainAxisKey);

	/**
	 * Takes the marker's time in milliseconds as its Object argument, not a domain axis key like
	 * the neighbouring marker methods.
	 */
	String getDomainMarkerTooltipText(Object timeInMilliseconds);

	String getDomainMarkerLabel(Object axisKey);

	ThresholdValueSet getSeriesThresholds(TimeSeriesArray timeSeriesArray);

	Object getSeriesObject(TimeSeriesArray timeSeriesArray);

    Object getSeriesBranch(TimeSeriesArray timeSeriesArray);

    boolean isSeriesAnnotated(TimeSeriesArray timeSeriesArray);

	int getPlotWeight(TimeSeriesArray timeSeriesArray);

	Integer getDateTickMarkPosition(Object axisKey);

    /**
     * Long rather than long, so null is a possible answer.
     */
    Long getMaxTimeSpanMillis(TimeSeriesArray ts);
}
