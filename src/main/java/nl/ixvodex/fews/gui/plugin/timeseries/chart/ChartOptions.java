package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.VerticalAxisOption;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.jfree.chart.renderer.PaintScale;

/**
 * Display settings looked up per series, per plot key and per axis key. Every method has a
 * default, so implementations override only what they configure; many defaults return null or a
 * sentinel to mean "not configured".
 */
public interface ChartOptions {
    // TODO shape list - use default series list if no shape list present
    // TODO use of annotated series

    ////////////////////////////////////
    // SERIES PROPERTIES BASED LOOKUP //
    ////////////////////////////////////

    public static final Object SHOW_IN_ALL_PLOTS = new Object();

    /**
     * Returns the tool tip text for the choicebox of the specified series.
     *
     * @param series the series.
     * @return a label for the specified series.
     */
    default String getLegendToolTip(final TimeSeriesArray series) {
        return null;
    }

    /**
     * Returns the color to be used for the specified series when drawn in the chart. Returns <code>null</code> to use the
     * color of the base plot.
     *
     * @param series the series.
     * @return the color to be used for the specified series in the chart.
     */
    default Color getPreferredSeriesColor(final TimeSeriesArray series) {
        return null;
    }

    /**
     * Returns the color to be used for the specified series when drawn in the chart. Returns <code>null</code> to use the
     * color of the base plot.
     *
     * @param series the series.
     * @return the color to be used for the specified series in the chart.
     */
    default Color getSeriesColor(final TimeSeriesArray series) {
        return null;
    }

    /**
     * Returns the shape to be used for the specified series when drawn in the chart. Returns <code>null</code> to use the shape
     * from the base plot.
     *
     * @param series the series.
     * @return the shape to be used for the specified series in the chart.
     */
    default Shape getSeriesShape(final TimeSeriesArray series) {
        // Default is the "none" shape at size 6.
        return SeriesShapes.getShape("none", 6); // todo use default from list!
    }

    /**
     * Returns the line style to be used for the specified series when drawn in the chart.
     *
     * @param series the series.
     * @return the line style to be used for the specified series in the chart.
     */
    default String getSeriesLineStyle(final TimeSeriesArray series) {
        return "solid";
    }

    /** Returns the line width to be used for the specified series when drawn in the chart. */
    default double getSeriesLineWidth(final TimeSeriesArray series) {
        return 1;
    }

    default int getLineWidthScaleFactor(final TimeSeriesArray series) {
        return 1;
    }

    /** Returns whether the series must be shown as statistic */
    default boolean isSeriesStatistic(final TimeSeriesArray series) {
        return false;
    }

    /**
     * Return whether the series value axis should be inverted
     */
    default boolean isSeriesValueAxisInverted(final TimeSeriesArray series) {
        return false;
    }

    default boolean isSeriesValueAxisLogarithmic(final TimeSeriesArray series) {
        return false;
    }

    /**
     * Returns an identification for the specified series in the legend of the chart.
     *
     * @param series the series.
     * @return an identification for the specified series.
     */
    default Object getLegendItemKey(final TimeSeriesArray series) {
        // The header is the default key, so each series gets its own legend entry unless
        // overridden.
        return series.getHeader();
    }

    /**
     * Return if forecast time line should be visible for the series
     */
    default boolean isForecastTimeMarkerVisible(final TimeSeriesArray series) {
        return false;
    }


    /////////////////////////////////
    // TIME SERIES ARRAY FUNCTIONS //
    /////////////////////////////////

    default double getSeriesMax(final TimeSeriesArray array) {
        // NaN means no configured bound; test it with Double.isNaN, since NaN never equals itself.
        return Double.NaN;
    }

    default double getSeriesMin(final TimeSeriesArray array) {
        return Double.NaN;
    }

    default DisplayGroups.SubPlot.YAxisScalingType getSubplotYAxisScalingType(final TimeSeriesArray series) {
        return DisplayGroups.SubPlot.YAxisScalingType.SCALE_OUTSIDE_MIN_AND_MAX;
    }

    // true = datum on the primaryAxis
    // false = datum on the secondaryAxis
    default Boolean getOverrulingGlobalDatum(final TimeSeriesArray array) {
        // Null means this series does not overrule the global datum setting.
        return null;
    }

    ////////////////////
    // BASE PROPERTIES //
    ////////////////////
    default boolean getSeriesIsStep(final TimeSeriesArray array) {
        return false;
    }

    default boolean isStackPlot(final Object plotKey) {
        return false;
    }

    default boolean isColorMapBarsPlot(final Object plotKey) {
        return false;
    }

    default boolean isHorizontalColorCodePlot(final Object plotKey) {
        return false;
    }

    default boolean isClusteredPlot(final TimeSeriesArray array) {
        return false;
    }

    default double getBarMargin(final Object plotKey, final double defaultBarMargin) {
        return defaultBarMargin;
    }

    default VerticalAxisOption getThresholdsAxisOption(final Object plotKey) {
        return VerticalAxisOption.LEFT;
    }

    default boolean isDrawingOrderInverted(final Object plotKey) {
        return false;
    }

    default String getSeriesCaption(final TimeSeriesArray series) {
        return series.getHeader().toString();
    }

    default String getSeriesToolTip(final TimeSeriesArray series) {
        return series.getHeader().toString();
    }

    /**
     * The header is the default key, so each series gets its own plot; return a shared key to put
     * series in one plot, as CategorySeriesSets groups by this key.
     */
    default Object getPlotKey(final TimeSeriesArray series) {
        return series.getHeader();
    }

    default Object getAreaKey(final TimeSeriesArray series) {
        return null;
    }

    default Color getAreaColor(final TimeSeriesArray series) {
        return null;
    }

    default String getAreaLineStyle(final TimeSeriesArray series) {
        return null;
    }

    default Object getLeftAxisKey(final TimeSeriesArray series) {
        // A null left axis key makes CategorySeriesSets leave the series out of every plot.
        return series.getHeader();
    }

    default Object getRightAxisKey(final TimeSeriesArray series) {
        return null;
    }

    default String getAxisCaption(final Object axisKey) {
        // A null axis key throws NullPointerException here.
        return axisKey.toString();
    }

    default String getAxisCaption(Parameter parameter) {
        // No space before the parenthesis: group "Discharge" with unit "m3/s" gives
        // "Discharge(m3/s)".
        return parameter.getGroup().getName() + "(" + parameter.getGroup().getUnit() + ")";
    }

    default double getAxisTickUnit(final Object axisKey) {
        // NaN here and in getAxisScaleUnit means no fixed unit is configured.
        return Double.NaN;
    }

    default double getAxisScaleUnit(final Object axisKey) {
        return Double.NaN;
    }

    default double[] getAxisTickValues(final Object axisKey) {
        // Null means no explicit tick values.
        return null;
    }

    default int getAxisTicksNumber(final Object axisKey) {
        // -1 means no fixed number of ticks.
        return -1;
    }

    default NumberFormat getAxisTickNumberFormat(final Object axisKey) {
        return null;
    }

    default Font getAxisTickLabelFont(final Object axisKey) {
        return null;
    }

    default Font getAxisTitleFont(final Object axisKey) {
        return null;
    }

    default double getAxisUpperMargin(final Object axisKey) {
        // Margins are fractions of the value range: 0.05 on a range of 0 to 100 adds 5 above and,
        // below, 5 more.
        return 0.05;
    }

    default double getAxisLowerMargin(final Object axisKey) {
        return 0.05;
    }

    default int getPrecision(final TimeSeriesArray series) {
        // Integer.MIN_VALUE is the "not configured" value, as in getDateTickMarkPosition.
        return Integer.MIN_VALUE;
    }

    @Deprecated
    default int getRatingPrecision(final TimeSeriesArray series) {
        return Integer.MIN_VALUE;
    }

    default boolean isVerticalAxisAutoRange(Object leftAxisKey) {
        return true;
    }

    default AxisTicksConverter getAxisTicksConverter(final TimeSeriesArray series) {
        return null;
    }

    default PaintScale getPaintScale(final Object plotKey) {
        return null;
    }

    default String getDomainMarkerLineStyle(final Object thresholdType) {
        return null;
    }

    default boolean isThresholdVisible(final Object thresholdType) {
        return true;
    }

    default Color getThresholdColor(final Object thresholdType) {
        return null;
    }

    default Color getThresholdBackgroundColor(final Object thresholdType) {
        return null;
    }

    default String getThresholdLabelAlignment(final Object thresholdType) {
        return null;
    }

    default boolean getThresholdLabelIncludesValue(final Object thresholdType) {
        return false;
    }

    default String getThresholdLineStyle(final Object thresholdType) {
        return null;
    }

    default Color getDomainMarkerColor(final Object marker) {
        return null;
    }

    default String getDomainMarkerTooltipText(final Object marker) {
        return null;
    }

    default String getDomainMarkerLabel(final Object marker) {
        return null;
    }

    default ThresholdValueSet getSeriesThresholds(final TimeSeriesArray timeSeriesArray) {
        return null;
    }

    default Object getSeriesObject(final TimeSeriesArray series) {
        return null;
    }

    default Branch getSeriesBranch(final TimeSeriesArray series) {
        return null;
    }

    default boolean isSeriesAnnotated(final TimeSeriesArray timeSeriesArray) {
        return false;
    }

    default int getPlotWeight(TimeSeriesArray series) {
        return 1;
    }

    default double getPlotSeparatorWeight(TimeSeriesArray series) {
        // Weighed against the default plot weight of 1, a separator takes about a tenth of a
        // plot's height.
        return 0.1;
    }

    default int getDateTickMarkPosition(final TimeUnit timeUnit) {
        return Integer.MIN_VALUE;
    }

    default long getMaxTimeSpanMillis(TimeSeriesArray series) {
        // Long.MAX_VALUE here and positive infinity in getMaxValueDifference mean no limit
        // applies.
        return Long.MAX_VALUE;
    }

    default float getMaxValueDifference(TimeSeriesArray series) {
        return Float.POSITIVE_INFINITY;
    }

    default double getChainageMultiplier() {
        return 1;
    }

    default ParameterDisplayMarker getMarker(final TimeSeriesArray timeSeriesArray) {
        return null;
    }

    default boolean hasMarkerRotationParameter(final FewsTimeSeriesHeader iconTimeseriesHeader) {
        return false;
    }

    default String getMarkerRotationParameterId(final FewsTimeSeriesHeader iconTimeSeriesHeader) {
        return null;
    }

    default Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> getRotatedMarkerHeadersMap(final FewsTimeSeriesHeaders iconTimeSeriesHeaders, final RegionConfig iconsRegionConfigFile) {
        // A new empty mutable map on every call, so callers may add to it.
        return new HashMap<FewsTimeSeriesHeader, FewsTimeSeriesHeader>();
    }

    default FewsTimeSeriesHeader getRotatedMarkerHeader(final FewsTimeSeriesHeader iconTimeSeriesHeader, final RegionConfig iconsRegionConfigFile) {
        return null;
    }

    default String getMarkerIconName(final FewsTimeSeriesHeader iconTimeSeriesHeader) {
        return null;
    }

    default int getMarkerRotationOffset(final FewsTimeSeriesHeader iconTimeSeriesHeader) {
        return 0;
    }

    default Color getMarkerColor(final TimeSeriesArray timeSeriesArray) {
        return null;
    }

    default String getFlagSourceLabel(final byte flagSource) {
        FlagSource fs = FlagSource.get(flagSource);
        // An unknown flag source byte yields a null label instead of failing.
        if (fs == null) {
            return null;
        }
        return fs.getId();
    }

    default Color getValidationStepColor(final TimeSeriesArray timeSeriesArray, final int stepNr) {
        return null;
    }

    default List<String> getToolTipProperties() {
        return null;
    }

    default ConfigFiles<IconDescriptor> getIconFiles() {
        return null;
    }

    default ClassBreaks getClassBreaks(final Object plotKey) {
        return null;
    }

    default UnmodifiableList<Color> getDefaultColors() {
        // Shared default palette, returned as an unmodifiable list.
        return UniqueColorReleaser.DEFAULT_COLORS;
    }
}
