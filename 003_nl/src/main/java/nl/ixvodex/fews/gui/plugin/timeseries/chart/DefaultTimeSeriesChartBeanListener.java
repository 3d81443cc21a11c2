/*
 * Supplies a baseline answer for every chart query and ignores every chart event. It can serve as
 * a listener on its own or as a base whose single methods are overridden. Many answers are null or
 * Integer.MIN_VALUE, which ChartListeners treats as no answer and passes to the next listener.
 * Others are concrete values, such as the solid line style, visible, not inverted, a caption and
 * plot and axis keys; these end ChartListeners' first-non-null search at this listener. Captions
 * and plot keys are taken from a FewsTimeSeriesHeader when the array carries one.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.text.NumberFormat;
import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.chart.renderer.PaintScale;

public class DefaultTimeSeriesChartBeanListener implements TimeSeriesChartBeanListener {

	public String getLegendToolTip(final TimeSeriesArray timeSeriesArray) {
		return null;
	}

	public Color getSeriesColor(final TimeSeriesArray array) {
		return null;
	}

	public Color getPreferredSeriesColor(final TimeSeriesArray array) {
		return null;
	}

	public Shape getSeriesShape(final TimeSeriesArray array) {
    // The shape is never null, so in ChartListeners.fireGetSeriesShape this listener's shape ends
    // the search.
    Shape markerShape = SeriesShapes.getShape("none", 6);
    return markerShape;
	}

	public String getSeriesLineStyle(final TimeSeriesArray array) {
		return "solid";
	}

	public double getSeriesLineWidth(final TimeSeriesArray array) {
		return 1;
	}

	public Boolean isSeriesStatistic(final TimeSeriesArray array) {
		return new Boolean(false);
	}

	public Boolean isSeriesValueAxisInverted(final TimeSeriesArray array) {
		return new Boolean(false);
	}

	public Boolean isSeriesVisibleInLegend(final TimeSeriesArray array) {
		return new Boolean(true);
	}

	public Double getSeriesMax(final TimeSeriesArray array) {
		return null;
	}

	public Double getSeriesMin(final TimeSeriesArray array) {
		return null;
	}

	public Boolean isOverrulingGlobalDatum(TimeSeriesArray array) {
		return null;
	}

	public boolean getSeriesIsStep(final TimeSeriesArray array) {
		return false;
	}
	
	public boolean isStackPlot(final TimeSeriesArray array) {
		return false;
	}
	/**
	 * For a FewsTimeSeriesHeader, the caption joins the parameter, qualifier set and location
	 * short names with single spaces, leaving the qualifier set out when it is QualifierSet.NONE.
	 * For example, short names "H", NONE and "L1" give "H L1". Other headers use their toString.
	 */
	public String getSeriesCaption(final TimeSeriesArray array) {
		TimeSeriesHeader header = array.getHeader();
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			ArrayList<String> res = new ArrayList<String>(3);
			res.add(fewsHeader.getParameter().getShortName());
			if (fewsHeader.getQualifierSet() != QualifierSet.NONE) {
				res.add(fewsHeader.getQualifierSet().getShortName());
			}
			res.add(fewsHeader.getLocation().getShortName());
			return TextUtils.join(res.toArray(), " ");
		}
		return	header.toString();
	}

	/**
	 * Series whose FewsTimeSeriesHeader parameters share a group get the same key; any other
	 * header serves as its own key.
	 */
	public Object getPlotKey(final TimeSeriesArray array) {
		TimeSeriesHeader header = array.getHeader();
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			return fewsHeader.getParameter().getGroup();
		}
		return	header;
	}

	public Object getAreaKey(final TimeSeriesArray array) {
		return null;
	}

	public Color getAreaColor(final TimeSeriesArray array) {
		return null;
	}

	public String getAreaLineStyle(final TimeSeriesArray array) {
		return null;
	}

	/**
	 * Delegates to getPlotKey, so a subclass that overrides getPlotKey also changes the left axis
	 * key unless it overrides this method too.
	 */
	public Object getLeftAxisKey(final TimeSeriesArray array) {
		return getPlotKey(array);
	}

	public Object getRightAxisKey(final TimeSeriesArray array) {
		return null;
	}

	/**
	 * A key that is neither a FewsTimeSeriesHeader nor a String gives the empty string rather than
	 * null. ChartListeners.fireGetAxisCaption therefore stops here and does not fall back to the
	 * key's toString.
	 */
	public String getAxisCaption(final Object plotKey) {
		String caption = "";
		if (plotKey instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) plotKey;
    		caption = header.getCaption();
		} else if (plotKey instanceof String) {
			caption = (String) plotKey;
		}
		return caption;
	}

  public double getAxisTickUnit(final Object axisKey) {
    return Double.NaN;
  }

  public double getAxisScaleUnit(final Object axisKey) {
    return Double.NaN;
  }

	public double[] getAxisTickValues(final Object axisKey) {
		return null;
	}

	public int getAxisTicksNumber(final Object axisKey) {
		return -1;
	}

	public AxisTicksConverter getAxisRatingCurve(final Object axisKey, final Period period) {
			return null;
	}

  public PaintScale getPaintScale(final Object plotKey) {
    return null;
  }

	public NumberFormat getAxisTickNumberFormat(final Object axisKey) {
		return null;
	}

	public Font getAxisTickLabelFont(final Object axisKey) {
		return null;
	}

	/**
	 * A margin of 0.05 at each end, reaching the chart through ChartListeners when this is the
	 * first registered listener.
	 */
	public double getAxisUpperMargin(final Object axisKey) {
		return 0.05;
	}

	public double getAxisLowerMargin(final Object axisKey) {
		return 0.05;
	}
	
	/**
	 * A weight of 1 is not above 1, so ChartListeners.fireGetPlotWeight skips it and keeps asking
	 * later listeners.
	 */
	public int getPlotWeight(final TimeSeriesArray array) {
		return 1;
	}
	
	/**
	 * Returning true never vetoes auto range in ChartListeners' AND over all listeners.
	 */
	public boolean isVerticalAxisAutoRange(final Object axisKey) {
		return true;
	}

	/**
	 * Integer.MIN_VALUE is the no-precision marker that ChartListeners.fireGetPrecision passes
	 * over.
	 */
	public int getPrecision(final TimeSeriesArray array) {
		return Integer.MIN_VALUE;
	}

	public void seriesDoubleClicked(final TimeSeriesArray array, final long time, final float value) {
	}

	public boolean isSeriesEditable(final TimeSeriesArray array) {
		return false;
	}

	public void selectionChanged(final TimeSeriesArrays selection) {
	}

	public void seriesMousePressed(final long time, final float value) {
	}

	public void zoomPeriodChanged(final Period newPeriod) {
	}

  public String getDomainMarkerLineStyle(final Object key) {
    return null;
  }
  
  public String getThresholdLineStyle(final Object key) {
	  return null;
  	}

	public Color getThresholdColor(final Object key) {
		return null;
	}

	public Color getDomainMarkerColor(final Object key) {
		return null;
	}

	public String getDomainMarkerTooltipText(final Object key) {
		return null;
	}

	public String getDomainMarkerLabel(final Object key) {
		return null;
	}

	public ThresholdValueSet getSeriesThresholds(final TimeSeriesArray array) {
		return null;
	}

	public Object getSeriesObject(TimeSeriesArray array) {
		return null;
	}
	
	public Object getSeriesBranch(TimeSeriesArray array) {
		return null;
	}

	/**
	 * Returning false leaves the OR in ChartListeners.fireGetSeriesIsAnnotated to the other
	 * listeners.
	 */
	public boolean isSeriesAnnotated(final TimeSeriesArray array) {
		return false;
	}

	public Integer getDateTickMarkPosition(final Object timeUnit) {
		return null;
	}

	public Long getMaxTimeSpanMillis(final TimeSeriesArray array) {
		return null;
	}	
}
