/*
 * Gathers chart settings from a list of registered listeners and passes chart events on to them.
 * Most query methods ask the listeners in registration order and return the first non-null answer,
 * or a fixed default when no listener has one. Some query methods instead return whatever the
 * first listener says. A few combine all the answers with OR, AND or a threshold. Event methods
 * call every listener in order. The list is the only state, so registration order decides whose
 * settings win.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.jfree.chart.renderer.PaintScale;

public class ChartListeners {

	/**
	 * Kept in registration order. add appends even if the listener is already present, and
	 * removeListener drops only the first equal entry. So a listener added twice is asked and
	 * notified twice, and it stays registered after one removeListener call.
	 */
	private List<TimeSeriesChartBeanListener> list=new ArrayList<TimeSeriesChartBeanListener>();

	public void add(final TimeSeriesChartBeanListener listener) {
		list.add(listener);
	}

	public void removeListener(final TimeSeriesChartBeanListener listener) {
		list.remove(listener);
	}
	
	public void removeAll() {
		list.clear();
	}
	
	/**
	 * Index-based access shared by the loops below; index must be below list.size().
	 */
	private TimeSeriesChartBeanListener get(int index) {
		return list.get(index);
	}

	/**
	 * First-non-null pattern: listener 0 is asked first, and a null answer passes the question to
	 * the next listener. Null comes back only when every listener returned null or none is
	 * registered.
	 */
	public String fireGetLegendToolTip(final TimeSeriesArray timeSeriesArray){
		for (int i = 0; i < list.size(); i++){
			String toolTip = get(i).getLegendToolTip(timeSeriesArray);
			if (toolTip != null)
				return toolTip;
		}
		return null;
	}

	public Color fireGetSeriesColor(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
			Color color = get(i).getSeriesColor(array);
			if (color != null)
				return color;
		}
		return null;
	}

	public String fireGetThresholdLineStyle(final String thresholdID) {
		for (int i = 0; i < list.size(); i++){
			String style = get(i).getThresholdLineStyle(thresholdID);
			if (style != null)
				return style;
		}
		return null;
	}

	public Color fireGetThresholdColor(final String thresholdID) {
		for (int i = 0; i < list.size(); i++){
			Color color = get(i).getThresholdColor(thresholdID);
			if (color != null)
				return color;
		}
		return null;
	}

	public Color fireGetPreferredSeriesColor(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
			Color color = get(i).getPreferredSeriesColor(array);
			if (color != null)
				return color;
		}
		return null;
	}

	/**
	 * Integer.MIN_VALUE takes the place of null as the "no answer" marker here. The first listener
	 * with any other value wins; for example, answers MIN_VALUE, 2, 4 give 2.
	 */
	public int fireGetPrecision(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
			int res = get(i).getPrecision(array);
			if (res != Integer.MIN_VALUE)
				return res;
		}
		return Integer.MIN_VALUE;
	}

	public Shape fireGetSeriesShape(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
			Shape shape = get(i).getSeriesShape(array);
			if (shape != null)
				return shape;
		}
		return null;
	}

	public String fireGetSeriesLineStyle(final TimeSeriesArray array) {

		for (int i = 0; i < list.size(); i++){
			String lineStyle = get(i).getSeriesLineStyle(array);
			if (lineStyle != null)
				return lineStyle;
		}
		return null;
	}

	/**
	 * The loop returns on its first pass, so only the first registered listener is asked, and its
	 * value is returned as given. The width 1 is used only when no listener is registered. The
	 * step, stack, axis tick, margin, scale, rating-curve, tick-count, number-format and font
	 * methods below use the same single-listener form.
	 */
	public double fireGetSeriesLineWidth(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++) {
			return get(i).getSeriesLineWidth(array);
		}
		return 1;
	}

	public Boolean fireIsSeriesStatistic(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++) {
			Boolean isStatistic = get(i).isSeriesStatistic(array);
			if (isStatistic != null)
				return isStatistic;
		}
		return null;
	}

	public Boolean fireIsSeriesValueAxisInverted(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++) {
			Boolean isInverted = get(i).isSeriesValueAxisInverted(array);
			if (isInverted != null)
				return isInverted;
		}
		return null;
	}

	/**
	 * Unlike the other Boolean queries, no answer means visible: true is returned when every
	 * listener returned null or none is registered.
	 */
	public Boolean fireIsSeriesVisibleInLegend(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
			Boolean isVisible = get(i).isSeriesVisibleInLegend(array);
			if (isVisible != null)
				return isVisible;
		}
		return true;
	}

	public Double fireGetSeriesMin(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++) {
			Double min = get(i).getSeriesMin(array);
			if (min != null)
				return min;
		}
		return null;
	}

	public Double fireGetSeriesMax(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++) {
			Double max = get(i).getSeriesMax(array);
			if (max != null)
				return max;
		}
		return null;
	}

	public Boolean fireIsOverrulingGlobalDatum(TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++) {
			Boolean datum = get(i).isOverrulingGlobalDatum(array);
			if (datum != null)
				return datum;
		}
		return null;
	}

	public boolean fireGetSeriesIsStep(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++) {
			return get(i).getSeriesIsStep(array);
		}
		return false;
	}
	public boolean fireIsStackPlot(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++) {
			return get(i).isStackPlot(array);
		}
		return false;
	}
	/**
	 * With no listener caption, the header's toString becomes the caption, so array must then be
	 * non-null because its header is read.
	 */
	public String fireGetSeriesCaption(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
				String caption = get(i).getSeriesCaption(array);
				if (caption != null)
					return caption;
		}
		return  array.getHeader().toString();
	}

	/**
	 * Falls back to the array's header object itself as the plot key.
	 */
	public Object fireGetPlotKey(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
				Object axisKey = get(i).getPlotKey(array);
				if (axisKey != null)
					return axisKey;
		}
		return  array.getHeader();
	}

	public Object fireGetAreaKey(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
			Object areaKey = get(i).getAreaKey(array);
			if (areaKey != null)
				return areaKey;
		}
		return  null;
	}

	public Color fireGetAreaColor(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
				Color color = get(i).getAreaColor(array);
				if (color != null)
					return color;
		}
		return  null;
	}


	public String fireGetAreaLineStyle(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
				String lineStyle = get(i).getAreaLineStyle(array);
				if (lineStyle != null)
					return lineStyle;
		}
		return null;
	}

	public Object fireGetLeftAxisKey(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
			Object axisKey = get(i).getLeftAxisKey(array);
			if (axisKey != null)
				return axisKey;
		}
		return null;
	}


	public Object fireGetRightAxisKey(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
			Object axisKey = get(i).getRightAxisKey(array);
			if (axisKey != null)
				return axisKey;
		}
		return null;
	}


	/**
	 * Falls back to the key's own text; a null axisKey with no listener answer throws
	 * NullPointerException here.
	 */
	public String fireGetAxisCaption(final Object axisKey) {
		for (int i = 0; i < list.size(); i++) {
			String res = get(i).getAxisCaption(axisKey);
			if (res != null)
				return res;
		}
		return axisKey.toString();
	}

  /**
   * NaN is returned only when no listener is registered; otherwise the first listener's value, NaN
   * or not, is returned unchanged.
   */
  public double fireGetAxisTickUnit(final Object axisKey) {
    for (int i = 0; i < list.size(); i++) {
      return get(i).getAxisTickUnit(axisKey);
    }
    return Double.NaN;
  }

  public double fireGetAxisUpperMargin(final Object axisKey) {
    for (int i = 0; i < list.size(); i++) {
      return get(i).getAxisUpperMargin(axisKey);
    }
    return Double.NaN;
  }

  public double fireGetAxisLowerMargin(final Object axisKey) {
    for (int i = 0; i < list.size(); i++) {
      return get(i).getAxisLowerMargin(axisKey);
    }
    return Double.NaN;
  }

  public double fireGetAxisScaleUnit(final Object axisKey) {
    for (int i = 0; i < list.size(); i++) {
      return get(i).getAxisScaleUnit(axisKey);
    }
    return Double.NaN;
  }


	public AxisTicksConverter fireGetAxisRatingCurve(final Object axisKey,Period period) {
			for (int i = 0; i < list.size(); i++) {
				return get(i).getAxisRatingCurve(axisKey,period);
			}
			return  null;
		}

  public double[] fireGetAxisTickValues(final Object axisKey) {
    for (int i = 0; i < list.size(); i++) {
      return get(i).getAxisTickValues(axisKey);
    }
    return null;
  }

	/**
	 * -1 is returned only when no listener is registered; otherwise the first listener's count is
	 * returned as is.
	 */
	public int fireGetAxisTicksNumber(final Object axisKey) {
		for (int i = 0; i < list.size(); i++) {
			return get(i).getAxisTicksNumber(axisKey);
		}
		return -1;
	}

	public NumberFormat fireGetAxisNumberFormat(final Object axisKey) {
		for (int i = 0; i < list.size(); i++) {
			return get(i).getAxisTickNumberFormat(axisKey);
		}
		return null;
	}

	public Font fireGetAxisTickLabelFont(final Object axisKey) {
		for (int i = 0; i < list.size(); i++) {
			return get(i).getAxisTickLabelFont(axisKey);
		}
		return null;
	}

	/**
	 * Notification: each listener is called in order, and no return value can stop the others. An
	 * exception thrown by one listener ends the loop, so later listeners are not called.
	 */
	public void fireSeriesDoubleClicked(final TimeSeriesArray array, final long time, float value) {
		for (int i = 0; i < list.size(); i++){
			get(i).seriesDoubleClicked(array, time, value);
		}
	}

	public void fireSeriesMousePressed(final long time, final float value) {
		for (int i = 0; i < list.size(); i++){
			get(i).seriesMousePressed(time, value);
		}
	}

	public void fireZoomPeriodChanged(final Period newPeriod) {
		for (int i = 0; i < list.size(); i++) {
			get(i).zoomPeriodChanged(newPeriod);
		}
	}

	public Color fireGetDomainMarkerColor(final Object key) {
		for (int i = 0; i < list.size(); i++){
			Color color = get(i).getDomainMarkerColor(key);
			if (color != null)
				return color;
		}
		return null;
	}

	public String fireGetDomainMarkerLineStyle(final Object key) {
		for (int i = 0; i < list.size(); i++){
			String lineStyle = get(i).getDomainMarkerLineStyle(key);
			if (lineStyle != null)
				return lineStyle;
		}
		return null;
	}

	public String fireGetDomainMarkerLabel(final Object key) {
		for (int i = 0; i < list.size(); i++) {
			String res = get(i).getDomainMarkerLabel(key);
			if (res != null)
				return res;
		}
		return null;
	}

	public String fireGetDomainMarkerToolTip(final Object key) {
		for (int i = 0; i < list.size(); i++) {
			String res = get(i).getDomainMarkerTooltipText(key);
			if (res != null)
				return res;
		}
		return null;
	}

	public ThresholdValueSet fireGetSeriesThresholds(final TimeSeriesArray array) {
		for (int i = 0; i < list.size(); i++){
			ThresholdValueSet set = get(i).getSeriesThresholds(array);
			if (set != null)
				return set;
		}
		return null;
	}

  public Object fireGetSeriesObject(final TimeSeriesArray array) {
    for(int i =0; i < list.size(); i++){
      Object object = get(i).getSeriesObject(array);
      if(object != null){
        return object;
      }
    }
    return null;
  }


  public PaintScale fireGetPaintScale(final Object plotKey) {
    for(int i =0; i < list.size(); i++){
      PaintScale paintScale = get(i).getPaintScale(plotKey);
      if(paintScale != null){
        return paintScale;
      }
    }
    return null;
  }

	public Object fireGetSeriesBranch(TimeSeriesArray array) {
    for(int i =0; i < list.size(); i++){
      Object object = get(i).getSeriesBranch(array);
      if(object != null){
        return object;
      }
    }
    return null;
	}

	/**
	 * The same selection object is handed to every listener in turn.
	 */
	public void fireSelectionChanged(final TimeSeriesArrays selection) {
		for (int i = 0; i < list.size(); i++){
			get(i).selectionChanged(selection);
		}
	}

	/**
	 * OR over all listeners: returns true as soon as one reports the series annotated, and false
	 * when none does or the list is empty.
	 */
	public boolean fireGetSeriesIsAnnotated(final TimeSeriesArray array) {
		for (TimeSeriesChartBeanListener listener : list) {
			if (listener.isSeriesAnnotated(array)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * AND over all listeners: one false vetoes auto range, and an empty list gives true.
	 */
	public boolean fireGetVerticalAxisAutoRange(final Object axisKey) {
		for (TimeSeriesChartBeanListener listener : list) {
			if (!listener.isVerticalAxisAutoRange(axisKey)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Weights of 1 or below count as no answer, and the first weight above 1 wins. For example,
	 * answers 1, 3, 5 give 3, and answers 0, 1 give the default 1.
	 */
	public int fireGetPlotWeight(final TimeSeriesArray array) {
		for (TimeSeriesChartBeanListener listener : list) {
			int plotWeight = listener.getPlotWeight(array);
			if (plotWeight > 1) {
				return plotWeight;
			}
		}
		return 1;
	}

	public Integer fireGetDateTickMarkPosition(final Object timeUnit) {
		for (TimeSeriesChartBeanListener listener : list) {
			Integer position = listener.getDateTickMarkPosition(timeUnit);
			if (position != null) {
				return position;
			}
		}
		return null;
	}

	/**
	 * With no listener answer, Long.MAX_VALUE is returned instead of null, so callers always get a
	 * value.
	 */
	public Long fireGetMaxTimeSpanMillis(final TimeSeriesArray array) {
		for (TimeSeriesChartBeanListener listener : list) {
			Long maxTimeSpanMillis = listener.getMaxTimeSpanMillis(array);
			if (maxTimeSpanMillis != null) {
				return maxTimeSpanMillis;
			}
		}

		return Long.MAX_VALUE;
	}
}
