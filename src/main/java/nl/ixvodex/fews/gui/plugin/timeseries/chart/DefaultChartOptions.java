/*
 * Supplies default series captions, grouping keys and enumerated tick values, all derived from the
 * time series header; subclasses supply the rest of ChartOptions. For FEWS headers, the plot key
 * and the left axis key are both the parameter's group, so series whose parameters share a group
 * share a plot and an axis. Any other header is its own key. Captions and tooltips use the same
 * text.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public abstract class DefaultChartOptions implements ChartOptions {

    public String getSeriesCaption(TimeSeriesArray timeSeriesArray) {
        return getSeriesLabelText(timeSeriesArray);
    }

    public String getSeriesToolTip(TimeSeriesArray timeSeriesArray) {
        return getSeriesLabelText(timeSeriesArray);
    }

    /**
     * Joins short names with single spaces in the order parameter, qualifier set, location, and
     * leaves out the qualifier set when it is NONE. For example, parameter H, no qualifiers and
     * location L1 give "H L1". A header that is not a FEWS header falls back to its toString.
     */
    private static String getSeriesLabelText(TimeSeriesArray timeSeriesArray) {
        TimeSeriesHeader header = timeSeriesArray.getHeader();
        if (header instanceof FewsTimeSeriesHeader) {
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
            ArrayList<String> labels = new ArrayList<String>(3);
            labels.add(fewsHeader.getParameter().getShortName());
            if (fewsHeader.getQualifierSet() != QualifierSet.NONE)
                labels.add(fewsHeader.getQualifierSet().getShortName());
            labels.add(fewsHeader.getLocation().getShortName());
            return TextUtils.join(labels.toArray(), ' ');
        }
        return header.toString();
    }

    public Object getPlotKey(TimeSeriesArray timeSeriesArray) {
        TimeSeriesHeader header = timeSeriesArray.getHeader();
        if (header instanceof FewsTimeSeriesHeader)
            return ((FewsTimeSeriesHeader)header).getParameter().getGroup();
        return header;
    }

    public Object getLeftAxisKey(TimeSeriesArray timeSeriesArray) {
        return getPlotKey(timeSeriesArray);
    }

    /**
     * A FEWS header yields its own caption, and a String key is used as is. Any other key yields
     * an empty string, never null.
     */
    public String getAxisCaption(Object key) {
        String caption = "";
        if (key instanceof FewsTimeSeriesHeader) {
            caption = ((FewsTimeSeriesHeader)key).getCaption();
        } else if (key instanceof String) {
            caption = (String) key;
        }
        return caption;
    }

    /**
     * Returns null when the key is neither a Parameter, a parameter group nor a FEWS header, or when
     * its parameter group has no value enumeration.
     */
    public double[] getAxisTickValues(Object key) {
        TimeSeriesValueEnumeration timeSeriesValueEnumeration;
        // A Parameter or a FEWS header is resolved to its parameter's group first, so all three
        // accepted key kinds end at a group's enumeration.
        if (key instanceof Parameter) {
            timeSeriesValueEnumeration = ((Parameter)key).getGroup().getTimeSeriesValueEnumeration();
        } else if (key instanceof ParameterGroup) {
            timeSeriesValueEnumeration = ((ParameterGroup)key).getTimeSeriesValueEnumeration();
        } else if (key instanceof FewsTimeSeriesHeader) {
            timeSeriesValueEnumeration = ((FewsTimeSeriesHeader)key).getParameter().getGroup().getTimeSeriesValueEnumeration();
        } else {
            return null;
        }
        // NONE is a sentinel compared by identity. It means the group has no value enumeration, so
        // no fixed tick values are returned.
        if (timeSeriesValueEnumeration == TimeSeriesValueEnumeration.NONE) {
            return null;
        }
        return timeSeriesValueEnumeration.toDoubleValues();
    }
}
