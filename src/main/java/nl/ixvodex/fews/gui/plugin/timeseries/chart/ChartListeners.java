/*
 * Answers chart queries by asking the registered listeners in the order they were added and
 * combining their answers. Most queries return the first non-null answer and fall back to null or
 * a fixed default. Queries whose loop returns on its first pass take the first listener's answer
 * unconditionally and use the default only when no listener is registered. A few queries combine
 * answers by a rule of their own, and the event methods notify every listener in turn.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Shape;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Helper class for managing the chart listeners.
 */
public class ChartListeners {

    /**
     * Registration order is priority order: earlier listeners answer first, so their non-null
     * answers hide those of later ones.
     */
    private List<TimeSeriesChartBeanListener> list = new ArrayList<TimeSeriesChartBeanListener>();

    /**
     * Appends without checking, so a listener added twice is asked twice and needs two removals.
     */
    public void add(TimeSeriesChartBeanListener listener) {
        list.add(listener);
    }

    /**
     * Removes only the first entry equal to the listener; a listener that is not registered is
     * ignored.
     */
    public void removeListener(TimeSeriesChartBeanListener listener) {
        list.remove(listener);
    }

    private TimeSeriesChartBeanListener get(int index) {
        return list.get(index);
    }

    /**
     * The first non-null colour wins; null means no listener gave one, and an empty list also
     * yields null. Most lookups below follow this same pattern.
     */
    public Color fireGetSeriesColor(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Color res = get(i).getSeriesColor(timeSeriesArray);
            if (res != null)
                return res;
        }
        return null;
    }

    /**
     * The header string is passed to the listener's Object parameter, and the first non-null style
     * wins.
     */
    public String fireGetThresholdLineStyle(String header) {
        for (int i = 0; i < list.size(); i++) {
            String lineStyle = get(i).getThresholdLineStyle(header);
            if (lineStyle != null)
                return lineStyle;
        }
        return null;
    }

    public Color fireGetThresholdColor(String header) {
        for (int i = 0; i < list.size(); i++) {
            Color color = get(i).getThresholdColor(header);
            if (color != null)
                return color;
        }
        return null;
    }

    public Color fireGetPreferredSeriesColor(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Color color = get(i).getPreferredSeriesColor(timeSeriesArray);
            if (color != null)
                return color;
        }
        return null;
    }

    /**
     * Integer.MIN_VALUE marks no answer: listeners returning it are skipped, and it is returned
     * when none gives another value, so callers must test for it.
     */
    public int fireGetPrecision(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            int res = get(i).getPrecision(timeSeriesArray);
            if (res != Integer.MIN_VALUE)
                return res;
        }
        return Integer.MIN_VALUE;
    }

    public Shape fireGetSeriesShape(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Shape shape = get(i).getSeriesShape(timeSeriesArray);
            if (shape != null)
                return shape;
        }
        return null;
    }

    public String fireGetSeriesLineStyle(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            String lineStyle = get(i).getSeriesLineStyle(timeSeriesArray);
            if (lineStyle != null)
                return lineStyle;
        }
        return null;
    }

    /**
     * The loop returns on its first pass, so only the first listener is asked and its width is
     * used whatever it is; 1 is returned only when the list is empty.
     */
    public double fireGetSeriesLineWidth(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            return get(i).getSeriesLineWidth(timeSeriesArray);
        }
        return 1;
    }

    /**
     * A null Boolean means undecided and passes the question on; the first listener with a
     * definite answer decides, and null comes back when none does.
     */
    public Boolean fireIsSeriesStatistic(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Boolean isStatistic = get(i).isSeriesStatistic(timeSeriesArray);
            if (isStatistic != null)
                return isStatistic;
        }
        return null;
    }

    public Boolean fireIsSeriesValueAxisInverted(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Boolean isInverted = get(i).isSeriesValueAxisInverted(timeSeriesArray);
            if (isInverted != null)
                return isInverted;
        }
        return null;
    }

    /**
     * Unlike the other Boolean lookups, an undecided result defaults to true, so a series appears
     * in the legend unless some listener returns false first.
     */
    public Boolean fireIsSeriesVisibleInLegend(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Boolean isVisible = get(i).isSeriesVisibleInLegend(timeSeriesArray);
            if (isVisible != null)
                return isVisible;
        }
        return true;
    }

    public Double fireGetSeriesMin(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Double min = get(i).getSeriesMin(timeSeriesArray);
            if (min != null)
                return min;
        }
        return null;
    }

    public Double fireGetSeriesMax(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Double max = get(i).getSeriesMax(timeSeriesArray);
            if (max != null)
                return max;
        }
        return null;
    }

    public Boolean fireIsOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Boolean datum = get(i).isOverrulingGlobalDatum(timeSeriesArray);
            if (datum != null)
                return datum;
        }
        return null;
    }

    /**
     * Only the first listener decides; false when no listener is registered.
     */
    public boolean fireGetSeriesIsStep(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            return get(i).getSeriesIsStep(timeSeriesArray);
        }
        return false;
    }

    /**
     * Same first-listener rule as the step flag, with false for an empty list.
     */
    public boolean fireIsStackPlot(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            return get(i).isStackPlot(timeSeriesArray);
        }
        return false;
    }

    /**
     * Without a caption from any listener the header's text is used, so the header must be
     * non-null in that case.
     */
    public String fireGetSeriesCaption(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            String caption = get(i).getSeriesCaption(timeSeriesArray);
            if (caption != null)
                return caption;
        }
        return timeSeriesArray.getHeader().toString();
    }

    /**
     * Falls back to the series header object itself as the plot key.
     */
    public Object fireGetPlotKey(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Object axisKey = get(i).getPlotKey(timeSeriesArray);
            if (axisKey != null)
                return axisKey;
        }
        return timeSeriesArray.getHeader();
    }

    public Object fireGetAreaKey(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Object areaKey = get(i).getAreaKey(timeSeriesArray);
            if (areaKey != null)
                return areaKey;
        }
        return null;
    }

    public Color fireGetAreaColor(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Color color = get(i).getAreaColor(timeSeriesArray);
            if (color != null)
                return color; // todo: what if value = null, does that mean that there is no color or 'no area'
        }
        return null;
    }

    public Object fireGetLeftAxisKey(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Object axisKey = get(i).getLeftAxisKey(timeSeriesArray);
            if (axisKey != null)
                return axisKey;
        }
        return null;
    }

    public Object fireGetRightAxisKey(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Object axisKey = get(i).getRightAxisKey(timeSeriesArray);
            if (axisKey != null)
                return axisKey;
        }
        return null;
    }

    /**
     * Falls back to axisKey.toString(), so axisKey must be non-null when no listener supplies a
     * caption.
     */
    public String fireGetAxisCaption(Object axisKey) {
        for (int i = 0; i < list.size(); i++) {
            String res = get(i).getAxisCaption(axisKey);
            if (res != null)
                return res;
        }
        return axisKey.toString();
    }

    /**
     * Tick unit, margins and scale unit all take the first listener's value directly; NaN is
     * returned only when no listener is registered.
     */
    public double fireGetAxisTickUnit(Object plotKey) {
        for (int i = 0; i < list.size(); i++) {
            return get(i).getAxisTickUnit(plotKey);
        }
        return Double.NaN;
    }

    public double fireGetAxisUpperMargin(Object plotKey) {
        for (int i = 0; i < list.size(); i++) {
            return get(i).getAxisUpperMargin(plotKey);
        }
        return Double.NaN;
    }

    public double fireGetAxisLowerMargin(Object plotKey) {
        for (int i = 0; i < list.size(); i++) {
            return get(i).getAxisLowerMargin(plotKey);
        }
        return Double.NaN;
    }

    public double fireGetAxisScaleUnit(Object plotKey) {
        for (int i = 0; i < list.size(); i++) {
            return get(i).getAxisScaleUnit(plotKey);
        }
        return Double.NaN;
    }

    /**
     * The rating curve, tick values and number format likewise come from the first listener alone,
     * or null when there is none.
     */
    public AxisTicksConverter fireGetAxisRatingCurve(Object plotKey) {
        for (int i = 0; i < list.size(); i++) {
            return get(i).getAxisRatingCurve(plotKey);
        }
        return null;

    }

    public double[] fireGetAxisTickValues(Object plotKey) {
        for (int i = 0; i < list.size(); i++) {
            return get(i).getAxisTickValues(plotKey);
        }
        return null;
    }

    public NumberFormat fireGetAxisNumberFormat(Object plotKey) {
        for (int i = 0; i < list.size(); i++) {
            return get(i).getAxisTickNumberFormat(plotKey);
        }
        return null;
    }

    /**
     * Every listener is notified in order; an exception thrown by one stops delivery to those
     * after it.
     */
    public void fireSeriesDoubleClicked(TimeSeriesArray series, long time, float value) {
        for (int i = 0; i < list.size(); i++) {
            get(i).seriesDoubleClicked(series, time, value);
        }
    }

    /**
     * Same delivery to every listener, in registration order.
     */
    public void fireSeriesMousePressed(long time, float value) {
        for (int i = 0; i < list.size(); i++) {
            get(i).seriesMousePressed(time, value);
        }
    }

    public void fireZoomPeriodChanged(Period newPeriod) {
        for (int i = 0; i < list.size(); i++) {
            get(i).zoomPeriodChanged(newPeriod);
        }
    }

    /**
     * Domain marker colour, line style, label and tooltip each take the first non-null answer and
     * return null otherwise.
     */
    public Color fireGetDomainMarkerColor(Object key) {
        for (int i = 0; i < list.size(); i++) {
            Color color = get(i).getDomainMarkerColor(key);
            if (color != null)
                return color;
        }
        return null;
    }

    public String fireGetDomainMarkerLineStyle(Object key) {
        for (int i = 0; i < list.size(); i++) {
            String lineStyle = get(i).getDomainMarkerLineStyle(key);
            if (lineStyle != null)
                return lineStyle;
        }
        return null;
    }

    public String fireGetDomainMarkerLabel(Object key) {
        for (int i = 0; i < list.size(); i++) {
            String res = get(i).getDomainMarkerLabel(key);
            if (res != null)
                return res;
        }

        return null;
    }

    public String fireGetDomainMarkerToolTip(Object key) {
        for (int i = 0; i < list.size(); i++) {
            String res = get(i).getDomainMarkerTooltipText(key);
            if (res != null)
                return res;
        }

        return null;
    }

    /**
     * Thresholds follow the first-non-null rule; null means no listener supplied a set for this
     * series.
     */
    public ThresholdValueSet fireGetSeriesThresholds(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            ThresholdValueSet set = get(i).getSeriesThresholds(timeSeriesArray);
            if (set != null)
                return set;
        }
        return null;
    }

    /**
     * Series object and branch are looked up the same way and are null when no listener returns
     * one.
     */
    public Object fireGetSeriesObject(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Object object = get(i).getSeriesObject(timeSeriesArray);
            if (object != null)
                return object;
        }
        return null;

    }

    public Object fireGetSeriesBranch(TimeSeriesArray timeSeriesArray) {
        for (int i = 0; i < list.size(); i++) {
            Object object = get(i).getSeriesBranch(timeSeriesArray);
            if (object != null)
                return object;
        }
        return null;

    }

    /**
     * Selection changes reach every listener, like the other events.
     */
    public void fireSelectionChanged(TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0; i < list.size(); i++) {
            get(i).selectionChanged(timeSeriesArrays);
        }
    }

    /**
     * Any true answer wins and ends the loop; false only when every listener says false or none is
     * registered.
     */
    public boolean fireGetSeriesIsAnnotated(TimeSeriesArray timeSeriesArray) {
        for (TimeSeriesChartBeanListener listener : list) {
            boolean seriesIsAnnotated = listener.isSeriesAnnotated(timeSeriesArray);
            if (seriesIsAnnotated)
                return true;
        }
        return false;
    }

    /**
     * The opposite rule: any false answer turns auto range off, and an empty list gives true; for
     * example, answers true, false, true give false.
     */
    public boolean fireGetVerticalAxisAutoRange(Object axisKey) {
        for (TimeSeriesChartBeanListener listener : list) {
            boolean verticalAxisAutoRange = listener.isVerticalAxisAutoRange(axisKey);
            if (!verticalAxisAutoRange)
                return false;
        }
        return true;
    }

    /**
     * The first weight above 1 wins, so answers 1, 3, 2 give 3; weights of 1 or less are ignored,
     * and 1 is the default.
     */
    public int fireGetPlotWeight(TimeSeriesArray timeSeriesArray) {
        for (TimeSeriesChartBeanListener listener : list) {
            int plotWeight = listener.getPlotWeight(timeSeriesArray);
            if (plotWeight > 1)
                return plotWeight;
        }
        return 1;
    }

    /**
     * Null means no listener set a tick mark position for this time unit.
     */
    public Integer fireGetDateTickMarkPosition(Object timeUnit) {
        for (TimeSeriesChartBeanListener listener : list) {
            final Integer result = listener.getDateTickMarkPosition(timeUnit);
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * Long.MAX_VALUE is returned when every listener returns null or none is registered.
     */
    public Long fireGetMaxTimeSpanMillis(TimeSeriesArray series) {
        for (TimeSeriesChartBeanListener listener : list) {
            final Long result = listener.getMaxTimeSpanMillis(series);
            if (result != null)
                return result;
        }
        return Long.MAX_VALUE;
    }

}
