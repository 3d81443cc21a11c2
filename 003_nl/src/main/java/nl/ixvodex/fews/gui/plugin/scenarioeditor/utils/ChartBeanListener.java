/*
 * Supplies the per-series styling a time series chart asks for: colour, marker shape, line style,
 * axis inversion, axis grouping and caption, and the look of domain markers. Most lookups cast the
 * series header to FewsTimeSeriesHeader and query the display options by the series' parameter and
 * by whether its time step is equidistant. With no display options, colours, marker line styles
 * and labels come back null, the shape falls back to "none" at size 6, and inversion is false.
 * Line styles ignore the display options; they are handed out in order of first request and
 * remembered per header.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Color;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ChartBeanListener extends DefaultTimeSeriesChartBeanListener {

    /**
     * Number of distinct headers given a line style so far; only getSeriesLineStyle reads or
     * advances it.
     */
    private int count;
    /**
     * Keeps each header's style so repeat requests match; lookups depend on the header's equals
     * and hashCode.
     */
    private final Map<TimeSeriesHeader, String> lineStyles = new HashMap<TimeSeriesHeader, String>();
    /**
     * May be null; every method that reads it checks for null first.
     */
    private TimeSeriesDisplayOptions displayOptions;
    public ChartBeanListener(TimeSeriesDisplayOptions theDisplayOptions){
        displayOptions = theDisplayOptions;
        count = 0;
    }

    public Color getPreferredSeriesColor(TimeSeriesArray array) {
        // Throws ClassCastException if the header is not a FewsTimeSeriesHeader.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        Parameter parameter = header.getParameter();
        Color preferredColor = null;
        if (displayOptions!=null) {
            preferredColor = displayOptions.getColor(parameter, array.getTimeStep().isEquidistant());
        }
        return preferredColor;

    }

    public Shape getSeriesShape(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        Parameter parameter = header.getParameter();

        // Used when there are no display options: the "none" marker at size 6.
        Shape markerShape = SeriesShapes.getShape("none",6);

        if (displayOptions!=null) {
            String marker = displayOptions.getMarker(parameter, array.getTimeStep().isEquidistant());
            int markerSize = displayOptions.getMarkerSize(parameter, array.getTimeStep().isEquidistant());
            markerShape = SeriesShapes.getShape(marker, markerSize);
        }
        return markerShape;
    }

    public String getSeriesLineStyle(TimeSeriesArray array) {
        // A header seen before returns its cached style and does not advance count.
        String lineStyle = lineStyles.get(array.getHeader());
        if (lineStyle != null) {
            return lineStyle;
        }
        lineStyle = "solid";
        // The counter lives for the listener's whole lifetime and is never reset; it advances once
        // per distinct series. The first three series get "solid"; the fourth and every later
        // series get "dashed". A series asked for again keeps its style.
        if (count>2) {
           lineStyle="dashed";
        }
        count++;
        lineStyles.put(array.getHeader(), lineStyle);
        return lineStyle;
    }

    public Boolean isSeriesValueAxisInverted(TimeSeriesArray array) {
        if (displayOptions==null){
            return new Boolean(false);
        }
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        Parameter parameter = header.getParameter();
        return new Boolean(displayOptions.isInverted(parameter, array.getTimeStep().isEquidistant()));
    }


    public String getAxisCaption(Object axiskey) {
        // Keys come from getLeftAxisKey, so they are parameter groups; a group named "Level" with
        // unit "m" gives "Level (m)".
        ParameterGroup group = (ParameterGroup) axiskey;
        return group.getName() + " (" + group.getUnit() + ")";
    }


    public Object getLeftAxisKey(TimeSeriesArray array) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        // Series whose parameters belong to the same group share one left axis.
        return header.getParameter().getGroup();
    }

    public String getDomainMarkerLineStyle(Object key) {
        // Domain marker keys are treated as names when looking up line style, colour and label.
        String name = (String) key;
        String lineStyle = null;
        if (displayOptions!=null) {
            lineStyle = displayOptions.getLineStyle(name);
        }
        return lineStyle;

    }

    public Color getDomainMarkerColor(Object key) {
        String name = (String) key;
        Color preferredColor = null;
        if (displayOptions!=null) {
            preferredColor = displayOptions.getColor(name);
        }
        return preferredColor;
    }

    public String getDomainMarkerLabel(Object key) {
        if (displayOptions == null) {
            return null;
        }
        // otherwise retrieve correct label from display options
        return displayOptions.getLabel((String) key);
    }
    
}
