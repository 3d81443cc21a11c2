/*
 * Holds the display settings for one statistical function chart and turns its configured reference
 * point series into JFreeChart XYSeries. Most settings are fixed at construction; only the two
 * separate interaction plot axis parameters change later, through their setters.
 * getReferencePoints builds one series per point series choice, labelling it with
 * getMarkerLineLabel and falling back to referencePointLabel. The getMarkerLine* accessors read
 * the per-line InteractionLineStyle by index, or InteractionLineStyle.DEFAULT when no styles are
 * configured. getMemorySize reports only this object's shallow size, and only the first time it is
 * counted.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;

import nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType;
import nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.ElevationSeriesID;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.Point2DSeries;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.data.xy.XYSeries;

public final class StatisticalFunctionDisplayInfo implements MemorySizeProvider {

    /**
     * Used by getReferencePoints to report marker lines that cannot be built from location
     * attributes.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared class descriptor; supplies the shallow size reported by getMemorySize and the empty
     * string array used by EMPTY.
     */
    public static final Clasz<StatisticalFunctionDisplayInfo> clasz = Clasz.get(StatisticalFunctionDisplayInfo.class);

    /**
     * Shared instance with no settings: toolbar hidden, pairs created by matching parameter,
     * markers shown for all, no overruling labels, and no point series, so getReferencePoints
     * returns an empty array.
     */
    public static final StatisticalFunctionDisplayInfo EMPTY = new StatisticalFunctionDisplayInfo(null, null,
            null, false, true, null, null, MarkerVisibilityEnumStringType.ALL,
            null, null, Clasz.strings.emptyArray(), null, null, null, null, null, null);

    /**
     * One entry per marker line. Each entry gives either explicit points or the names of two
     * location attributes that hold x and y values.
     */
    private final AttributeOrPointSeriesChoice[] pointSeries;
    /**
     * Indexed in step with pointSeries by the getMarkerLine* accessors; null or empty means every
     * line uses InteractionLineStyle.DEFAULT.
     */
    private InteractionLineStyle[] interactionLineStyles;
    private InteractionLineStyle scatterPlotLineStyle;
    private final String chartTitle;
    private final DisplayAxisRanges displayAxisRanges;
    private final ElevationSeriesID[] errorBarIDs;
    private final boolean toolBarVisible;
    private final boolean createPairsByMatchingParameter;
    private final String xAxisTitle;
    private final String yAxisTitle;
    private final MarkerVisibilityEnumStringType markerVisibility;
    private final MatchTimeSeriesPairBy matchTimeSeriesPairBy;
    private final ColoredBackgroundArea[] coloredBackgroundArea;
    private final String[] overrulingSeriesLabels;
    private final String referencePointLabel;
    private final String functionId;
    private final String description;
    /**
     * Unlike the constructor-set fields, this and the next field stay null until their setters are
     * called.
     */
    private String separateInteractionPlotXAxisParameter = null;
    private String separateInteractionPlotYAxisParameter = null;

    @Override
    public long getMemorySize() {
        // Returns 0 when MemorySizeUtils has already counted this instance, so an object reachable
        // from several places is added to a total once. Referenced arrays and strings are not
        // included.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        return clasz.getShallowMemorySize();
    }

    public StatisticalFunctionDisplayInfo(String chartTitle, DisplayAxisRanges displayAxisRanges, ElevationSeriesID[] errorBarIDs, boolean toolBarVisible,
                                          boolean createPairsByMatchingParameter, String xAxisTitle, String yAxisTitle,
                                          MarkerVisibilityEnumStringType markerVisibility, MatchTimeSeriesPairBy matchTimeSeriesPairBy,
                                          ColoredBackgroundArea[] coloredBackgroundArea, String[] overrulingSeriesLabels,
                                          String referencePointLabel, String functionId, String description, AttributeOrPointSeriesChoice[] pointSeries,
                                          InteractionLineStyle[] interactionLineStyles, InteractionLineStyle scatterPlotLineStyle) {
        this.pointSeries = pointSeries;
        this.chartTitle = chartTitle;
        this.displayAxisRanges = displayAxisRanges;
        this.errorBarIDs = errorBarIDs;
        this.toolBarVisible = toolBarVisible;
        this.createPairsByMatchingParameter = createPairsByMatchingParameter;
        this.xAxisTitle = xAxisTitle;
        this.yAxisTitle = yAxisTitle;
        this.markerVisibility = markerVisibility;
        this.matchTimeSeriesPairBy = matchTimeSeriesPairBy;
        this.coloredBackgroundArea = coloredBackgroundArea;
        this.overrulingSeriesLabels = overrulingSeriesLabels;
        this.referencePointLabel = referencePointLabel;
        this.functionId = functionId;
        this.description = description;
        this.interactionLineStyles = interactionLineStyles;
        this.scatterPlotLineStyle = scatterPlotLineStyle;
    }

    public String getXAxisTitle() {
        return xAxisTitle;
    }

    public String getYAxisTitle() {
        return yAxisTitle;
    }

    public DisplayAxisRanges getDisplayAxisRanges() {
        return displayAxisRanges;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public ElevationSeriesID[] getErrorBarIDs() {
        return errorBarIDs;
    }

    public boolean isToolBarVisible() {
        return toolBarVisible;
    }

    public boolean isCreatePairsByMatchingParameter() {
        return createPairsByMatchingParameter;
    }

    public MarkerVisibilityEnumStringType getMarkerVisibility() {
        return markerVisibility;
    }

    public MatchTimeSeriesPairBy getMatchTimeSeriesPairBy() {
        return matchTimeSeriesPairBy;
    }

    public ColoredBackgroundArea[] getColoredBackgroundArea() {
        return coloredBackgroundArea;
    }

    public String[] getOverrulingSeriesLabels() {
        return overrulingSeriesLabels;
    }

    public String getFunctionId() {
        return functionId;
    }

    public String getDescription() {
        return description;
    }

    public String getSeparateInteractionPlotXAxisParameter() {
        return separateInteractionPlotXAxisParameter;
    }

    public String getSeparateInteractionPlotYAxisParameter() {
        return separateInteractionPlotYAxisParameter;
    }

    public void setSeparateInteractionPlotXAxisParameter(String separateInteractionPlotXAxisParameter) {
        this.separateInteractionPlotXAxisParameter = separateInteractionPlotXAxisParameter;
    }

    public void setSeparateInteractionPlotYAxisParameter(String separateInteractionPlotYAxisParameter) {
        this.separateInteractionPlotYAxisParameter = separateInteractionPlotYAxisParameter;
    }

    /**
     * Returns an array the same length as pointSeries. An entry is null when its location
     * attributes are missing or have unequal value counts. It is empty when the choice gives
     * neither points nor attributes.
     */
    public XYSeries[] getReferencePoints(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, AttributeDefs attributeDefs) {
        if (pointSeries == null || pointSeries.length == 0) {
            return new XYSeries[0];
        } else {
            XYSeries[] referencePoints = new XYSeries[pointSeries.length];
            for (int iMarkerLine = 0; iMarkerLine < pointSeries.length; iMarkerLine++) {
                AttributeOrPointSeriesChoice pointSeriesChoice = this.pointSeries[iMarkerLine];

                // Example: if the style label for this line is null and referencePointLabel is
                // "Ref", the series is named "Ref"; if both are null, it is named "". This keeps
                // the XYSeries key non-null.
                String markerLineLabel = getMarkerLineLabel(iMarkerLine);
                if (markerLineLabel == null && referencePointLabel != null) {
                    markerLineLabel = referencePointLabel;
                } else if (markerLineLabel == null) {
                    markerLineLabel = "";
                }

                XYSeries xySeries = new XYSeries(markerLineLabel);
                // Explicit points take priority; the attribute branch is used only when no
                // Point2DSeries is given.
                if (pointSeriesChoice.point2DSeries() != null) {
                    Point2DSeries point2DSeries = pointSeriesChoice.point2DSeries();
                    int count = point2DSeries.size();
                    for (int i = 0; i < count; i++)
                        xySeries.add(point2DSeries.getPoint(i).getX(), point2DSeries.getPoint(i).getY());
                } else if (pointSeriesChoice.xCoordinateLocationAttribute() != null) {
                    // Attribute values come from the location of the first time series, so this
                    // path needs timeSeriesArrays to hold at least one series. Long.MAX_VALUE is
                    // passed as the time argument.
                    Attributes attributes = timeSeriesArrays.get(0).getHeader().getLocation().getAttributes(Long.MAX_VALUE);
                    AttributeDef attributeDefX = attributeDefs.get(pointSeriesChoice.xCoordinateLocationAttribute());
                    AttributeDef attributeDefY = attributeDefs.get(pointSeriesChoice.yCoordinateLocationAttribute());
                    if (attributeDefX == null || attributeDefY == null) {
                        log.warn("Can't create info plot line because Location attributes %s and %s don't exist.", pointSeriesChoice.xCoordinateLocationAttribute(), pointSeriesChoice.yCoordinateLocationAttribute());
                        // the entry for this marker line stays null
                        continue;
                    } else {
                        // X and y values are paired by position i, so both attributes must hold
                        // the same number of values. Otherwise the line is skipped and its entry
                        // stays null.
                        if (attributes.getValueCount(TaskRunDescriptor.NONE, attributeDefX) != attributes.getValueCount(TaskRunDescriptor.NONE, attributeDefY)) {
                            log.warn("Can't create info plot line. Multivalue location attributes used for the x and y coordinates have to have the same number of values. For location %s attributes %s and %s have different number of values.",
                                    timeSeriesArrays.get(0).getHeader().getLocation().getName(), pointSeriesChoice.xCoordinateLocationAttribute(), pointSeriesChoice.yCoordinateLocationAttribute());
                            continue;
                        } else {
                            for (int i = 0; i < attributes.getValueCount(TaskRunDescriptor.NONE, attributeDefX); i++) {
                                double xValue = attributes.getNumber(TaskRunDescriptor.NONE, attributeDefX, i);
                                double yValue = attributes.getNumber(TaskRunDescriptor.NONE, attributeDefY, i);
                                // A pair is dropped when either value is NaN. Example: x values
                                // [1, 2, 3] and y values [5, NaN, 7] give the points (1,5) and
                                // (3,7).
                                if (!Double.isNaN(xValue) && !Double.isNaN(yValue))
                                    xySeries.add(xValue, yValue);
                            }
                        }
                    }
                }
                referencePoints[iMarkerLine] = xySeries;
            }
            return referencePoints;
        }
    }

    /**
     * Each getMarkerLine* accessor follows the same rule. With no styles configured, every index
     * gets the default; otherwise i is unboxed and used directly, so it must lie within
     * interactionLineStyles.
     */
    public Color getMarkerLineColor(Integer i) {
        if (interactionLineStyles == null || interactionLineStyles.length == 0)
            return InteractionLineStyle.DEFAULT.getLineColor();
        return interactionLineStyles[i].getLineColor();
    }

    public float getMarkerLineWidth(Integer i) {
        if (interactionLineStyles == null || interactionLineStyles.length == 0)
            return InteractionLineStyle.DEFAULT.getLineWidth();
        return interactionLineStyles[i].getLineWidth();
    }

    public String getMarkerLineStyle(Integer i) {
        if (interactionLineStyles == null || interactionLineStyles.length == 0)
            return InteractionLineStyle.DEFAULT.getLineStyle();
        return interactionLineStyles[i].getLineStyle();
    }

    /**
     * The marker style is returned as its toString() text, not as the style object.
     */
    public String getMarkerLineMarkerStyle(Integer i) {
        if (interactionLineStyles == null || interactionLineStyles.length == 0)
            return InteractionLineStyle.DEFAULT.getMarkerStyle().toString();
        return interactionLineStyles[i].getMarkerStyle().toString();
    }

    public int getMarkerLineMarkerSize(Integer i) {
        if (interactionLineStyles == null || interactionLineStyles.length == 0)
            return InteractionLineStyle.DEFAULT.getMarkerSize();
        return interactionLineStyles[i].getMarkerSize();
    }

    public String getMarkerLineLabel(Integer i) {
        if (interactionLineStyles == null || interactionLineStyles.length == 0)
            return InteractionLineStyle.DEFAULT.getLabelText();
        return interactionLineStyles[i].getLabelText();
    }

    public InteractionLineStyle getScatterPlotLineStyle() {
        return scatterPlotLineStyle;
    }
}
