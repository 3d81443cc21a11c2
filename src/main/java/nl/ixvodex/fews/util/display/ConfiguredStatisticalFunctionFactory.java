/*
 * Turns a configured statistical function choice into a ConfiguredStatisticalFunction of one of
 * three kinds. Scatter plots and elevation functions are built directly from their Castor
 * elements. Any other choice is treated as an id and looked up among the statistical functions in
 * the display options. Each kind fills a StatisticalFunctionDisplayInfo with different arguments
 * and wraps it with the matching function type. When there is no choice or no match, the result is
 * null.
 */
package nl.ixvodex.fews.util.display;

import java.awt.geom.Point2D;
import java.util.Collection;

import nl.ixvodex.fews.castor.AxisRangeComplexType;
import nl.ixvodex.fews.castor.ColoredBackgroundAreaComplexType;
import nl.ixvodex.fews.castor.ReferencePointComplexType;
import nl.ixvodex.fews.castor.ReferencePointsComplexType;
import nl.ixvodex.fews.castor.ShowAsScatterPlotComplexType;
import nl.ixvodex.fews.castor.ShowAsScatterPlotComplexTypeChoice;
import nl.ixvodex.fews.castor.ShowElevationFunctionComplexType;
import nl.ixvodex.fews.castor.StatisticalFunctionChoice;
import nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType;
import nl.ixvodex.fews.castor.types.MatchTimeSeriesPairBy;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.ElevationSeriesID;
import nl.ixvodex.fews.util.Point2DSeries;
import nl.ixvodex.util.HtmlColor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.data.Range;

public final class ConfiguredStatisticalFunctionFactory {
  private final static Logger log = LogManager.getLogger();

  private ConfiguredStatisticalFunctionFactory(){}

  /**
   * The checks run in a fixed order: scatter plot first, then elevation function, then lookup by
   * id. The options are read only in the last case, so they may be null only when one of the first
   * two is present.
   */
  public static ConfiguredStatisticalFunction createConfiguredStatisticalFunction(StatisticalFunctionChoice statisticalFunctionChoiceCC, TimeSeriesDisplayOptions options) {
    if (statisticalFunctionChoiceCC == null) return null;
    if (statisticalFunctionChoiceCC.getShowAsScatterPlot() != null)
      return getConfiguredStatisticalFunction(statisticalFunctionChoiceCC.getShowAsScatterPlot());
    else if (statisticalFunctionChoiceCC.getShowElevationFunction() != null)
      return getConfiguredStatisticalFunction(statisticalFunctionChoiceCC.getShowElevationFunction());
    else return getConfiguredStatisticalFunction(statisticalFunctionChoiceCC.getStatisticalFunctionId(), options.getStatisticalFunctions());
  }

  /**
   * An empty collection returns null without logging. Entries with a null id are skipped, the
   * first entry whose id matches is used, and an unknown id is logged as a config error before
   * null is returned.
   */
  private static ConfiguredStatisticalFunction getConfiguredStatisticalFunction(String id,
                                                                                Collection<TimeSeriesDisplayOptions.ConfiguredTimeSeriesStatisticalFunction> configuredStatisticalFunctions) {
    if(configuredStatisticalFunctions.isEmpty()) return null;
    for (TimeSeriesDisplayOptions.ConfiguredTimeSeriesStatisticalFunction configuredStatisticalFunction : configuredStatisticalFunctions) {
      if (configuredStatisticalFunction.getId() == null || !configuredStatisticalFunction.getId().equals(id)) continue;
      // The display info carries only the entry's id and description, with all markers shown and
      // the two boolean flags true; every other argument is null.
      final StatisticalFunctionDisplayInfo disp = new StatisticalFunctionDisplayInfo(null, null, null, null, true, true, null, null, MarkerVisibilityEnumStringType.ALL, null, null, null, null,configuredStatisticalFunction.getId(),configuredStatisticalFunction.getDescription());
      // The display options name their function types in the older enum; every name exists in this one.
      return new ConfiguredStatisticalFunction(TimeSeriesStatisticalFunction.FunctionType.valueOf(configuredStatisticalFunction.getFunctionType().name()), disp);
    }

    log.error("Config.Error: statistical function id \'{}\' does not exist",id);
    return null;
  }

  /**
   * Error bar ids are converted in configuration order, and the array is sized to the count, so
   * zero error bars give an empty array rather than null.
   */
  private static ConfiguredStatisticalFunction getConfiguredStatisticalFunction(ShowElevationFunctionComplexType showElevationFunction) {
    // first convert errorbar ids
    final ElevationSeriesID[] errorBarIds = new ElevationSeriesID[showElevationFunction.getErrorBarCount()];

    for (int i = 0; i < showElevationFunction.getErrorBarCount(); i++) {
      errorBarIds[i] = ElevationSeriesID.createFromCastor(showElevationFunction.getErrorBar(i));
    }
    final TimeSeriesStatisticalFunction.FunctionType elevation = TimeSeriesStatisticalFunction.FunctionType.ELEVATION;
    // Apart from the error bar ids, only the two boolean flags and the all-markers setting are set
    // here; every other field is null.
    final StatisticalFunctionDisplayInfo disp = new StatisticalFunctionDisplayInfo(
      null,
      null,
      null,
      errorBarIds,
      true,
      true,
      null,
      null,
      MarkerVisibilityEnumStringType.ALL, null,null,null,null,null,null);
    return new ConfiguredStatisticalFunction(elevation, disp);
  }

  /**
   * The reference points and both axis ranges are dereferenced without null checks, so a scatter
   * plot configuration must include them. JFreeChart's Range throws IllegalArgumentException when
   * the minimum exceeds the maximum.
   */
  private static ConfiguredStatisticalFunction getConfiguredStatisticalFunction(ShowAsScatterPlotComplexType scatterPlot) {
    final ReferencePointsComplexType referencePointsComplexType = scatterPlot.getReferencePoints();
    final Point2DSeries referencePoints = new Point2DSeries();
    for (int i = 0; i < referencePointsComplexType.getPointCount(); i++) {
      final ReferencePointComplexType point = referencePointsComplexType.getPoint(i);
      referencePoints.addPoint(new Point2D.Float(point.getX(), point.getY()));
    }

    final int coloredBackgroundAreaCount = scatterPlot.getColoredBackgroundAreaCount();
    final ColoredBackgroundArea[] coloredBackgroundAreas = new ColoredBackgroundArea[coloredBackgroundAreaCount];

    for(int i=0; i<coloredBackgroundAreaCount;i++){
      //create colored background area
      final ColoredBackgroundAreaComplexType coloredBackgroundAreaComplexType = scatterPlot.getColoredBackgroundArea(i);
      final String label = coloredBackgroundAreaComplexType.getLabel();
      // The configured colour is passed to HtmlColor.get as its string form.
      final HtmlColor color = HtmlColor.get(coloredBackgroundAreaComplexType.getColor().toString());
      final int opaquenessPercentage = coloredBackgroundAreaComplexType.getOpaquenessPercentage();

      final Point2DSeries areaPointSeries = new Point2DSeries();
      for (int j = 0; j < coloredBackgroundAreaComplexType.getPointCount(); j++) {
        final ReferencePointComplexType referencePointComplexType =
          coloredBackgroundAreaComplexType.getPoint(j);
        areaPointSeries.addPoint(new Point2D.Float(referencePointComplexType.getX(),
                                                   referencePointComplexType.getY()));
      }

      coloredBackgroundAreas[i] = new ColoredBackgroundArea(color, opaquenessPercentage, areaPointSeries,label);
    }

    final String[] overrulingSeriesLabel = scatterPlot.getOverrulingSeriesLabel();
    final AxisRangeComplexType xAxisRangeC = scatterPlot.getXAxisRange();
    Range xRange = new Range(xAxisRangeC.getMin(), xAxisRangeC.getMax());
    final AxisRangeComplexType yAxisRangeC = scatterPlot.getYAxisRange();
    Range yRange = new Range(yAxisRangeC.getMin(), yAxisRangeC.getMax());

    final DisplayAxisRanges ranges = new DisplayAxisRanges.Builder().xAxisRange(xRange)
                                                                    .yAxisRange(yRange)
                                                                    .build();
    final String chartTitle = scatterPlot.getChartTitle();
    final TimeSeriesStatisticalFunction.FunctionType interactionscatterplot = TimeSeriesStatisticalFunction.FunctionType.INTERACTIONSCATTERPLOT;

   final MarkerVisibilityEnumStringType markerVisibility = scatterPlot.getMarkerVisibility();

    // If the choice sets createPairsByMatchingParameter, that flag is used and matchPairBy stays
    // null. The match-by setting is read only when the flag is absent, and without a choice both
    // keep their defaults of false and null.
    boolean createPairsByMatchingParameter = false;
    MatchTimeSeriesPairBy matchPairBy = null;
    ShowAsScatterPlotComplexTypeChoice scatterPlotChoice = scatterPlot.getShowAsScatterPlotComplexTypeChoice();
    if(scatterPlotChoice != null){
      if(scatterPlotChoice.hasCreatePairsByMatchingParameter())
        createPairsByMatchingParameter = scatterPlotChoice.getCreatePairsByMatchingParameter();
      else if(scatterPlotChoice.getMatchTimeSeriesPair() != null)
        matchPairBy = scatterPlotChoice.getMatchTimeSeriesPair();
    }
    final String referencePointsLegendLabel = scatterPlot.getReferencePointsLegendLabel();
    // Unlike the other two kinds, the first boolean flag is false here. The display info also
    // carries the background areas, the overriding series labels, the legend label and the axis
    // titles, while the id and description are null.
    final StatisticalFunctionDisplayInfo disp = new StatisticalFunctionDisplayInfo(referencePoints,
                                                                                   chartTitle,
                                                                                   ranges,
                                                                                   null,
                                                                                   false,
                                                                                   createPairsByMatchingParameter,
                                                                                   scatterPlot.getXAxisTitle(),
                                                                                   scatterPlot.getYAxisTitle(),
                                                                                   markerVisibility,matchPairBy,coloredBackgroundAreas,overrulingSeriesLabel,referencePointsLegendLabel,null,null);
    return new ConfiguredStatisticalFunction(interactionscatterplot,disp);
  }
}
