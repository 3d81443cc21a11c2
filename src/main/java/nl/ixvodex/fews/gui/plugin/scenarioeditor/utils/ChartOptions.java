package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Color;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * The purpose of this class is to specify the default options for displaying an
 * XY line chart with time markers. The color of each series is read from the data in the
 * series header and the location of the value axis is read from the headers of the series
 * that it serves.
 */
public final class ChartOptions extends DefaultChartOptions {
    private final TimeSeriesDisplayOptions displayOptions;
    /**
     * Counts the distinct series that getSeriesLineStyle was asked for on this instance and is
     * never reset.
     */
    private int count = 0;
    private final Map<TimeSeriesHeader, String> lineStyles = new HashMap<TimeSeriesHeader, String>();

    public ChartOptions(final TimeSeriesDisplayOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    /**
     * If the option to display is set and if the parameter is on the list,
     * set the color based on the color specified for the parameter
     */
    public Color getPreferredSeriesColor(final TimeSeriesArray timeSeries) {
        // Headers must be FewsTimeSeriesHeader, or the cast throws ClassCastException.
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeries.getHeader();
        // Stays null when display options are NONE.
        Color color = null;
        if(displayOptions != TimeSeriesDisplayOptions.NONE) {
            Parameter parameter = header.getParameter();
            EnsembleMember ensembleMember = header.getEnsembleMember();
            color = displayOptions.getColor(parameter, header.getQualifierSet(), timeSeries.getTimeStep().isRegular(),
                    ensembleMember);
        }
        return color;
    }

    public Shape getSeriesShape(TimeSeriesArray series) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)series.getHeader();
        Parameter parameter = header.getParameter();
        EnsembleMember ensembleMember = header.getEnsembleMember();
        // With NONE the default shape "none" at size 6 is used.
        Shape shape = SeriesShapes.getShape("none", 6);
        if(displayOptions != TimeSeriesDisplayOptions.NONE) {
            shape = SeriesShapes.getShape(displayOptions.getParameterDisplayMarker(parameter, header.getQualifierSet(), series.getTimeStep().isRegular(),
                                                                                   ensembleMember));
        }
        return shape;
    }

    /**
     * Each series keeps the style it got first: the first three series (count 0 to 2) get solid,
     * the fourth and later get dashed. Asking again for the same series does not advance the count.
     */
    public String getSeriesLineStyle(TimeSeriesArray timeSeries) {
        String lineStyle = lineStyles.get(timeSeries.getHeader());
        if(lineStyle != null) {
            return lineStyle;
        }
        lineStyle = "solid";
        if(count > 2) {
            lineStyle = "dashed";
        }
        count++;
        lineStyles.put(timeSeries.getHeader(), lineStyle);
        return lineStyle;
    }

    public boolean isSeriesValueAxisInverted(TimeSeriesArray timeSeries) {
        if(displayOptions == TimeSeriesDisplayOptions.NONE) {
            return false;
        }

        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        Parameter parameter = header.getParameter();
        return displayOptions.isInverted(parameter, header.getQualifierSet(), timeSeries.getTimeStep().isRegular(), header.getEnsembleMember());
    }

    public String getAxisCaption(Object axisKey) {
        // Keys must be ParameterGroup, as returned by getLeftAxisKey. A group "Discharge" with
        // unit "m3/s" gives "Discharge (m3/s)".
        ParameterGroup parameterGroup = (ParameterGroup) axisKey;
        return parameterGroup.getName() + " (" + parameterGroup.getUnit() + ")";
    }

    /**
     * Return the parameter group of the series so that each group gets its own axis.
     */
    public Object getLeftAxisKey(TimeSeriesArray timeSeries) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        return header.getParameter().getGroup();
    }

    /**
     * Domain marker keys are cast to String.
     */
    public String getDomainMarkerLineStyle(Object key) {
        return displayOptions.getLineStyle((String) key);
    }

    public Color getDomainMarkerColor(Object key) {
        return displayOptions.getColor((String) key);
    }

    public String getDomainMarkerTooltipText(Object key) {
        return displayOptions.getLabel((String) key);
    }

    public String getThresholdLineStyle(Object key) {
        return displayOptions.getThresholdLineStyle((String) key);
    }

    public Color getThresholdColor(Object key) {
        return displayOptions.getThresholdColor((String) key);
    }

    @Override
    public boolean isSeriesAnnotated(TimeSeriesArray series) {
        return false;
    }

    @Override
    public Branch getSeriesBranch(TimeSeriesArray series) {
        return ((FewsTimeSeriesHeader) series.getHeader()).getLocation().getBranch();
    }
} // ChartOptions
