/*
 * Supplies the time-series chart with colours, line styles, marker shapes, captions and a plot
 * key, taking styling from a TimeSeriesDisplayOptions. Domain markers and thresholds are looked up
 * by their string key. Series are looked up by the parameter, qualifier set and ensemble member
 * read from the series header, together with whether the time step is regular. Headers that are
 * not FewsTimeSeriesHeader fall back to a placeholder parameter, QualifierSet.NONE and
 * EnsembleMember.MAIN. The colour, line-style and shape lookups return null when no display
 * options were given.
 */
package nl.ixvodex.fews.gui.plugin.objectiveanalyzer;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ObjectiveAnalyzerChartBeanListener extends DefaultTimeSeriesChartBeanListener {

    /**
     * May be null; the colour, line-style and shape methods then return null, while the plot key
     * and caption do not depend on it.
     */
    private TimeSeriesDisplayOptions displayOptions = null;


    public ObjectiveAnalyzerChartBeanListener(TimeSeriesDisplayOptions displayOptions){
        this.displayOptions = displayOptions;
    }

    @Override
    public String getDomainMarkerLineStyle(final Object key) {
        // The key is cast to String, so a non-String key throws ClassCastException here, whether
        // or not display options are set.
        String name = (String)key;
        String lineStyle = null;
        if (displayOptions != null)
            lineStyle = displayOptions.getLineStyle(name);
        return lineStyle;
    }

    @Override
    public Color getDomainMarkerColor(final Object key) {
        String name = (String)key;
        Color preferredColor = null;
        if (displayOptions != null)
            preferredColor = displayOptions.getColor(name);
        return preferredColor;
    }

    @Override
    public String getThresholdLineStyle(final Object key) {
        String lineStyle = null;
        // Threshold keys go to the threshold-specific option lookups rather than the general
        // name-based ones used for domain markers.
        if (displayOptions != null)
            lineStyle = displayOptions.getThresholdLineStyle((String)key);
        return lineStyle;
    }

    @Override
    public Color getThresholdColor(final Object key) {
        Color color = null;
        if (displayOptions != null)
            color = displayOptions.getThresholdColor((String)key);
        return color;
    }

    @Override
    public Object getPlotKey(final TimeSeriesArray series) {
        // The same key is returned for every series, so all series share one plot.
        return "plot";
    }

    @Override
    public Color getPreferredSeriesColor(final TimeSeriesArray series) {
        Color preferredColor = null;

        // The header fields are resolved before the null check; headers that are not Fews headers
        // still yield fallback values through the helpers below.
        TimeSeriesHeader header = series.getHeader();
        Parameter parameter = getParameterFromKey(header);
        EnsembleMember ensembleMember = getEnsembleMemberFromKey(header);

        if (displayOptions != null) {

            // The colour is keyed on parameter, qualifier set, regular-versus-irregular time step
            // and ensemble member, so the same parameter can be coloured differently for an
            // irregular series.
            preferredColor =
                    displayOptions.getColor(parameter, getQualifierSetFromKey(header),
                                            series.getTimeStep().isRegular(), ensembleMember);
        }
        return preferredColor;
    }

    @Override
    public Shape getSeriesShape(final TimeSeriesArray series) {
        Shape markerShape = null;

        TimeSeriesHeader header = series.getHeader();
        Parameter parameter = getParameterFromKey(header);
        EnsembleMember ensembleMember = getEnsembleMemberFromKey(header);

        if (displayOptions != null) {
            ParameterDisplayMarker marker =
                    displayOptions.getParameterDisplayMarker(parameter, getQualifierSetFromKey(header),
                                                             series.getTimeStep().isRegular(), ensembleMember);
            // The configured display marker is turned into an AWT Shape by SeriesShapes.
            markerShape = SeriesShapes.getShape(marker);
        }
        return markerShape;
    }

    @Override
    public String getSeriesLineStyle(final TimeSeriesArray series) {
        String lineStyle = null;

        TimeSeriesHeader header = series.getHeader();
        Parameter parameter = getParameterFromKey(header);
        EnsembleMember ensembleMember = getEnsembleMemberFromKey(header);

        if (displayOptions != null) {
            lineStyle = displayOptions.getLineStyle(parameter, getQualifierSetFromKey(header),
                                                    series.getTimeStep().isRegular(), ensembleMember);
        }
        return lineStyle;
    }

    @Override
    public String getSeriesCaption(final TimeSeriesArray series) {
        TimeSeriesHeader header = series.getHeader();
        if (header instanceof FewsTimeSeriesHeader) {
            // Fews headers give the parameter short name, plus " - " and the qualifier short name
            // when the qualifier set is not NONE; for example, short names "Q" and "obs" give "Q -
            // obs".
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
            // The capacity is two because the caption has at most a parameter part and a qualifier
            // part.
            ArrayList<String> res = new ArrayList<String>(2);
            res.add(fewsHeader.getParameter().getShortName());
            if (fewsHeader.getQualifierSet() != QualifierSet.NONE)
                res.add(fewsHeader.getQualifierSet().getShortName());
            return TextUtils.join(res.toArray(), " - ");
        } else {
            // Other headers use their toString text; three target keys are matched ignoring case
            // and given fixed captions, for example "targetlimitup" becomes "Target limit up"; any
            // other text is returned unchanged.
            String strKey = header.toString();
            String caption = strKey;
            if (strKey.equalsIgnoreCase("Target"))
                caption = ("Target");
            else if (strKey.equalsIgnoreCase("TargetLimitUp"))
                caption = ("Target" + " " + "limit up");
            else if (strKey.equalsIgnoreCase("TargetLimitDown"))
                caption = ("Target" + " " + "limit down");

            return caption;
        }
    }

    private Parameter getParameterFromKey(final TimeSeriesHeader header) {
        // The fallback is a parameter named "unknown"; a TextHeader instead yields a parameter
        // named after its text, and a Fews header yields its own parameter.
        Parameter parameter = Parameter.createForUnitTest("unknown");
        if (header instanceof FewsTimeSeriesHeader) {
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
            parameter = fewsHeader.getParameter();
        } else if (header instanceof TextHeader)
            parameter = Parameter.createForUnitTest(header.toString());

        return parameter;
    }

    private QualifierSet getQualifierSetFromKey(final TimeSeriesHeader header) {
        // Headers that are not Fews headers get QualifierSet.NONE.
        QualifierSet qualifierSet = QualifierSet.NONE;
        if (header instanceof FewsTimeSeriesHeader) {
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
            qualifierSet = fewsHeader.getQualifierSet();
        }
        return qualifierSet;
    }

    private EnsembleMember getEnsembleMemberFromKey(final TimeSeriesHeader header) {
        // Headers that are not Fews headers are treated as the main ensemble member.
        EnsembleMember ensembleMember = EnsembleMember.MAIN;
        if (header instanceof FewsTimeSeriesHeader) {
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
            ensembleMember = fewsHeader.getEnsembleMember();
        }
        return ensembleMember;
    }

}
