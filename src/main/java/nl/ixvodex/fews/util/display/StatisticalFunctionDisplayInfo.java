/*
 * Holds the settings a statistical function display needs: the point series, titles, axis ranges,
 * error-bar series, background areas, label overrides and pairing options. All fields are final
 * and set once by the constructor, and the getters return them as stored. Arrays are assigned and
 * returned without copying, so a caller that changes one sees the change in every holder of the
 * same array.
 */
package nl.ixvodex.fews.util.display;

import nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType;
import nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.ElevationSeriesID;
import nl.ixvodex.fews.util.Point2DSeries;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;

public class StatisticalFunctionDisplayInfo implements MemorySizeProvider
{
    /**
     * Class handle used by getMemorySize to report this object's size.
     */
    public static final Clasz<StatisticalFunctionDisplayInfo> clasz = Clasz.get(StatisticalFunctionDisplayInfo.class);
    /**
     * Shared default: most values are null, the toolbar is hidden, pairing by matching parameter
     * is on, and markers are shown for ALL.
     */
    public static final StatisticalFunctionDisplayInfo EMPTY = new StatisticalFunctionDisplayInfo(null, null, null, null, false,
        true, null, null, MarkerVisibilityEnumStringType.ALL, null, null, null, null, null, null);

    private final Point2DSeries pointSeries;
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
     * Adds nothing for the series, strings or arrays the fields refer to; it only returns the
     * shallow size reported by clasz.
     */
    public long getMemorySize()
    {
        return clasz.getShallowMemorySize();
    }

    /**
     * Takes fifteen positional arguments, and several neighbours share a type: the two booleans,
     * the axis titles and the last strings. A swapped argument still compiles.
     */
    public StatisticalFunctionDisplayInfo(Point2DSeries pointSeries, String chartTitle, DisplayAxisRanges displayAxisRanges,
                                          ElevationSeriesID[] errorBarIDs, boolean toolBarVisible,
                                          boolean createPairsByMatchingParameter, String xAxisTitle, String yAxisTitle,
                                          MarkerVisibilityEnumStringType markerVisibility, MatchTimeSeriesPairBy matchTimeSeriesPairBy,
                                          ColoredBackgroundArea[] coloredBackgroundArea, String[] overrulingSeriesLabels, String referencePointLabel,
                                          String functionId, String description)
    {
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
    }

    public String getXAxisTitle()
    {
        return xAxisTitle;
    }

    public String getYAxisTitle()
    {
        return yAxisTitle;
    }

    public DisplayAxisRanges getDisplayAxisRanges()
    {
        return displayAxisRanges;
    }

    public Point2DSeries getPointSeries()
    {
        return pointSeries;
    }

    public String getChartTitle()
    {
        return chartTitle;
    }

    public ElevationSeriesID[] getErrorBarIDs()
    {
        // Returns the stored array itself; it is null in EMPTY.
        return errorBarIDs;
    }

    public boolean isToolBarVisible()
    {
        // False in EMPTY.
        return toolBarVisible;
    }

    public boolean isCreatePairsByMatchingParameter()
    {
        // True in EMPTY.
        return createPairsByMatchingParameter;
    }

    public MarkerVisibilityEnumStringType getMarkerVisibility()
    {
        // ALL in EMPTY.
        return markerVisibility;
    }

    public MatchTimeSeriesPairBy getMatchTimeSeriesPairBy()
    {
        return matchTimeSeriesPairBy;
    }

    public ColoredBackgroundArea[] getColoredBackgroundArea()
    {
        // Returns the stored array itself, so changes to it affect this instance.
        return coloredBackgroundArea;
    }

    public String getReferencePointLabel()
    {
        return referencePointLabel;
    }

    public String[] getOverrulingSeriesLabels()
    {
        // Returns the stored array itself; null when no labels are given, as in EMPTY.
        return overrulingSeriesLabels;
    }

    public String getFunctionId()
    {
        return functionId;
    }

    public String getDescription()
    {
        return description;
    }
}
