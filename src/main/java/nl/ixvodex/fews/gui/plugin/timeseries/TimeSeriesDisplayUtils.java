/*
 * Static helpers that prepare time series data for charts and tables: datum offsets, threshold
 * markers, number formats, forecast start times, common location names, merged time series sets,
 * interleaved header lists and the overall period of non-cycle series. The threshold path runs
 * from getApplicableThresholdValueSetsForArrays (one set or null per array) into
 * getUniqueThresholdValueSetIndex, which decides whether one set may stand for all arrays. The
 * marker path runs from createThresholdMarkers through getThresholdMapByIdsAndValues and
 * getValueMarker into addUniqueValueMarkers, which keeps one marker per threshold id and value.
 * Datum offsets from getDatum are added both to threshold values and to the reliable-or-doubtful
 * extremes. Apart from the shared table cell renderer and the logger, no state is kept between
 * calls.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartOptions;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.OverrideEqualsWrapper;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;

/**
 * Helper methods for time series displays
 */
public final class TimeSeriesDisplayUtils {
    private static final Logger log = LogManager.getLogger();

    /**
     * A single renderer instance is shared by every table that installs it, so each call must
     * reset every property it sets, which is why the tooltip is cleared before it may be set
     * again.
     */
    public static final DefaultTableCellRenderer TABLE_CELL_RENDERER = new DefaultTableCellRenderer() {

        public Component getTableCellRendererComponent(final JTable table, final Object obj, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            JLabel cell = (JLabel) super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
            // Each call returns this renderer, whose tooltip repeats the cell text; a null value
            // gives an empty label.
            cell.setToolTipText(null);
            if (obj != null) {
                cell.setText(obj.toString());
                cell.setToolTipText(cell.getText());
            }
            return cell;
        }
    };

    private TimeSeriesDisplayUtils() {
    }

    /**
     * Returns the vertical offset to add to values: the Z coordinate of the first point of the
     * header's geometry, converted to the display unit when the header uses display units. The
     * result is 0 for non-FEWS headers, for parameter groups without a datum, when ignoreDatum is
     * true, when there is no geometry and when Z is NaN, so callers can always add it without a
     * NaN check.
     */
    public static float getDatum(final TimeSeriesArray array, final boolean ignoreDatum) {
        assert array != null;

        float datum = 0;
        if (array.getHeader() instanceof FewsTimeSeriesHeader) {

            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();

            if (header.getTimeSeriesSet().getParameter().getGroup().hasDatum() && !ignoreDatum) {

                Geometry geometry = header.getGeometry();
                if (geometry == null) {
                    return 0;
                }
                // Only the first geometry point (index 0) supplies the datum, even for a geometry
                // with several points.
                datum = (float) geometry.getZ(0);
                if (Float.isNaN(datum)) {
                    return 0;
                }

                // The conversion is applied only after the NaN check, so a missing Z never reaches
                // the unit conversion.
                if (header.isDisplayUnitUsed()) {
                    UnitConversion conversion = header.getParameter().getGroup().getDisplayUnitConversion();
                    if (conversion != null) {
                        datum = conversion.convert(datum);
                    }
                }
            }
        }
        return datum;
    }

    // returns for each of the time series arrays the corresponding thresholdValueSet
    // in case a time series array has no threshold value set with non-NaN values,
    // it gets a null element in the returned thresholdValueSet[]
    public static ThresholdValueSet[] getApplicableThresholdValueSetsForArrays(ChartOptions chartOptions,
                                                                               TimeSeriesArrays arrays) {
        // Index i of the result matches index i of arrays; getUniqueThresholdValueSetIndex depends
        // on this when it reads arrays.get(i) for each set.
        ThresholdValueSet[] result = new ThresholdValueSet[arrays.size()];
        int count = arrays.size();
        for (int i = 0; i < count; i++) {
            final TimeSeriesArray array = arrays.get(i);
            ThresholdValueSet thresholdValueSet = getThresholdValueSetForArray(chartOptions, array);
            result[i] = thresholdValueSet;
        }
        return result;
    }

    /**
     * Returns the chart's threshold set for the array, or null when there is no set, the set is
     * empty or every level threshold value is NaN, so a non-null result always has at least one
     * value that can become a marker. The header is cast to FewsTimeSeriesHeader, so other header
     * types raise a ClassCastException.
     */
    private static ThresholdValueSet getThresholdValueSetForArray(ChartOptions chartOptions,
                                                                  TimeSeriesArray array) {
        final ThresholdValueSet thresholdValueSet = chartOptions.getSeriesThresholds(array);

        if (thresholdValueSet == null || thresholdValueSet.getLevelThresholdValuesCount() == 0) {
            return null;
        }

        boolean containsNonNaNValues = false;
        final long aggregationMillis = ((FewsTimeSeriesHeader) array.getHeader()).getAggregationMillis();
        for (int i = 0; i < thresholdValueSet.getLevelThresholdValuesCount(); i++) {
            // The level threshold values hold one value for every aggregation
            // period (no per-aggregation values), so aggregationMillis does not select among them.
            if (!Float.isNaN(thresholdValueSet.getLevelThresholdValue(i).getValue())) {
                containsNonNaNValues = true;
                break;
            }
        }
        // A set made up only of NaN values is treated as absent, so such arrays are ignored when a
        // unique set is looked for.
        if (!containsNonNaNValues) {
            return null;
        }

        return thresholdValueSet;
    }

    // given a datum & thresholdValueSet for each time series array (null thresholdValueSet: neglect time series array)
    // returns the index of the first time series whose threshold values and datum are shared by all relevant time series, or -1
    // if thresholdValueSets[] contains only 1 element, the method returns the index of the only non-null element (if any)
    public static int getUniqueThresholdValueSetIndex(final ThresholdValueSet[] thresholdValueSets,
                                                      final TimeSeriesArrays arrays,
                                                      final boolean ignoreDatum,
                                                      final boolean timeSeriesMustHaveLocationGreaterThanZero) {
        // bundle & check thresholdValueSets for time series arrays with matching locations, if any
        ThresholdValueSet currentThresholdValueSet = null;
        double datum = 0;
        long aggregationMillis = Long.MIN_VALUE;
        int index = -1;
        // The first non-null entry becomes the reference; each later non-null entry must have
        // equal level threshold values and the same datum, otherwise the search stops at once with
        // -1. If every entry is null, index stays -1.
        for (int i = 0; i < thresholdValueSets.length; i++) {
            final ThresholdValueSet workingThresholdValueSet = thresholdValueSets[i];
            if (workingThresholdValueSet != null) {
                final TimeSeriesArray workingTimeSeriesArray = arrays.get(i);
                // Datums are compared with Double.compare, so 0.0 and -0.0 count as different;
                // getDatum never returns NaN, so NaN equality does not arise here.
                double workingDatum = getDatum(workingTimeSeriesArray, ignoreDatum);
                long workingAggregationMillis = ((FewsTimeSeriesHeader) workingTimeSeriesArray.getHeader()).getAggregationMillis();
                if (currentThresholdValueSet == null) {
                    currentThresholdValueSet = workingThresholdValueSet;
                    datum = workingDatum;
                    aggregationMillis = workingAggregationMillis;
                    index = i;
                } else if (!currentThresholdValueSet.levelThresholdValuesEqual(workingThresholdValueSet)
                        || Double.compare(datum, workingDatum) != 0) {
                    // non-matching threshold values or different datum: no unique threshold value set
                    return -1;
                }
            }
        }

        // non-opportunistic, only allow thresholds if all series have the location set,
        // we do not yet know whether the thresholds are for the same location
        // use getCommonLocationId as a work-around
        final ThresholdValueSet[] nonNullThresholdValues = ThresholdValueSet.clasz.removeNull(thresholdValueSets);
        // With the location flag set, a single null entry is enough to reject the result unless
        // the arrays share one location id. For example [A, null, A] with equal values gives 0
        // when a common location exists and -1 when it does not; with the flag false it gives 0
        // either way.
        return timeSeriesMustHaveLocationGreaterThanZero && (thresholdValueSets.length != nonNullThresholdValues.length)
                && (arrays.getCommonLocationId() == null)
                ? -1 : index;    // this means: all thresholds need same location
    }

    /**
     * Builds plain ThresholdValueMarker objects (value, label and paint) for one array, using no
     * threshold group filter, a zero label offset, horizontal labels, the default locale and the
     * default font. Returns null when the array has no usable thresholds, when no marker survives
     * the filtering, or when building the markers throws.
     */
    public static ThresholdValueMarker[] getThresholdMarkersForTimeSeriesArray(ChartOptions chartOptions, TimeSeriesArray timeSeriesArray) {
        ThresholdValueSet thresholdsToShow = getThresholdValueSetForArray(chartOptions, timeSeriesArray);
        if (thresholdsToShow == null) {
            return null;
        }
        final int precision = chartOptions.getPrecision(timeSeriesArray);
        // Passing true as ignoreDatum makes getDatum return 0, so these markers sit at the raw
        // threshold values.
        double datum = getDatum(timeSeriesArray, true);
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        ValueMarker[] valueMarkers;
        try {
            final double labelOffset = 0;
            valueMarkers = createThresholdMarkers(chartOptions, null, thresholdsToShow, datum, header.getAggregationMillis(),
                    labelOffset, ValueMarkerPlus.LabelOrientation.HORIZONTAL, precision, Locale.getDefault(), null);
            if (null == valueMarkers) {
                return null;
            }
            ThresholdValueMarker[] thresholdValueMarkers = new ThresholdValueMarker[valueMarkers.length];
            for (int i = 0; i < thresholdValueMarkers.length; i++) {
                if (valueMarkers[i] == null) {
                    continue;
                }
                ValueMarker valueMarker = valueMarkers[i];
                thresholdValueMarkers[i] = new ThresholdValueMarker(valueMarker.getValue(), valueMarker.getLabel(), valueMarker.getPaint());
            }
            return thresholdValueMarkers;
        } catch (Exception e) {
            log.error(e);
        }
        return null;
    }

    /**
     * Returns one marker per distinct pair of threshold id and marker value, in the order in which
     * the set first yields each pair, or null when nothing is left to draw. Exceptions from
     * getValueMarker, for example an unknown label alignment, are passed on to the caller.
     */
    public static ValueMarker[] createThresholdMarkers(ChartOptions chartOptions,
                                                       ThresholdGroupList filterThresholdGroupList,
                                                       ThresholdValueSet thresholdValueSet, double datum, long aggregationMillis,
                                                       double labelOffset, ValueMarkerPlus.LabelOrientation orientation, int precision, Locale locale, Font font)
            throws Exception {
        final Map<Box<String, Float>, List<ValueMarkerPlus>> markerMap = getThresholdMapByIdsAndValues(chartOptions, filterThresholdGroupList, thresholdValueSet, (float) datum,
                aggregationMillis, labelOffset, orientation, precision, locale, font);
        if (markerMap.isEmpty()) {
            return null;
        }
        final List<ValueMarker> uniqueMarker = addUniqueValueMarkers(markerMap);
        return uniqueMarker.toArray(Clasz.get(ValueMarker.class).emptyArray());
    }

    /**
     * Keeps only the first marker of each group, so its colour, stroke, tooltip and season stand
     * for the whole group. When a group holds several markers the label is replaced by the
     * threshold id plus the count: three markers for id H1 at 2.5 become one marker labelled "H1
     * [3]".
     */
    private static List<ValueMarker> addUniqueValueMarkers(Map<Box<String, Float>, List<ValueMarkerPlus>> markerMap) {
        Set<Map.Entry<Box<String, Float>, List<ValueMarkerPlus>>> boxListEntries = markerMap.entrySet();
        List<ValueMarker> uniqueMarkers = new ArrayList<>();
        for (Map.Entry<Box<String, Float>, List<ValueMarkerPlus>> boxListEntry : boxListEntries) {
            final List<ValueMarkerPlus> valueMarkers = boxListEntry.getValue();
            final ValueMarkerPlus uniqueValueMarker = valueMarkers.get(0);
            if (valueMarkers.size() == 1) {
                uniqueMarkers.add(uniqueValueMarker);
            } else {
                uniqueValueMarker.setLabel(boxListEntry.getKey().getObject0() + " [" + (valueMarkers.size()) + "]");
                uniqueMarkers.add(uniqueValueMarker);
            }
        }
        return uniqueMarkers;
    }

    /**
     * Filters the level threshold values of the set and groups the resulting markers under a key
     * of threshold id and marker value. The LinkedHashMap keeps the order in which each key first
     * appears, which fixes the order of the returned markers.
     */
    private static Map<Box<String, Float>, List<ValueMarkerPlus>> getThresholdMapByIdsAndValues(ChartOptions chartOptions,
                                                                                                ThresholdGroupList filterThresholdGroupList, ThresholdValueSet thresholdValueSet,
                                                                                                float datum, long aggregationMillis, double labelOffset,
                                                                                                ValueMarkerPlus.LabelOrientation orientation, int precision, Locale locale, Font font) throws Exception {
        final Map<Box<String, Float>, List<ValueMarkerPlus>> markerMap = new LinkedHashMap<>();

        for (int i = 0, count = thresholdValueSet.getLevelThresholdValuesCount(); i < count; i++) {

            final LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(i);
            final String id = levelThresholdValue.getLevelThresholdId();

            // Since && binds tighter than ||, the group filter applies only when a non-empty
            // filter list is given, while the visibility check applies in every case.
            if (filterThresholdGroupList != null && !filterThresholdGroupList.isEmpty()
                    && !ThresholdUtils.containsLevelThreshold(id, filterThresholdGroupList)
                    || !chartOptions.isThresholdVisible(id)) {
                continue;
            }

            final Paint color = getThresholdColor(chartOptions, id);
            if (color == null) {
                continue;
            }
            final Stroke lineStyle = getThresholdLineStyle(chartOptions, id);
            // getThresholdLineStyle already falls back to the general threshold marker style, but
            // that fallback can itself be null, a bar or none, and such a threshold is not drawn
            // as a line.
            if (lineStyle == null || lineStyle == SeriesShapes.STROKE_BAR || lineStyle == SeriesShapes.STROKE_NONE) {
                continue;
            }
            // Only "left" and "right" are handled by getValueMarker; a missing alignment defaults
            // to left, and any other text makes getValueMarker throw.
            String labelAlignment = chartOptions.getThresholdLabelAlignment(id);
            if (labelAlignment == null) {
                labelAlignment = "left";
            }
            final String label = getThresholdLabel(levelThresholdValue);
            // getThresholdLabel falls back to toString() for blank labels, but that text can also
            // be blank; such thresholds get no marker.
            if (label.trim().equalsIgnoreCase("")) {
                continue;
            }
            final float value = levelThresholdValue.getValue();
            if (!Float.isNaN(value)) {
                // The datum shifts thresholds that are given relative to it: a value of 1.5 with a
                // datum of 10.2 gives a marker at 11.7.
                final float markerValue = value + datum;
                String markerLabel;
                if (chartOptions.getThresholdLabelIncludesValue(id)) {
                    final NumberFormat numberFormat = getNumberFormatFractionDigitsAlwaysEqualToPrecision(precision, locale);
                    // With precision 2 the label reads, for example, "Alarm  (11.70)"; when the
                    // precision is Integer.MIN_VALUE no formatter is made and String.valueOf
                    // prints the raw float.
                    markerLabel = label + "  (" + (numberFormat == null ? String.valueOf(markerValue) : numberFormat.format(markerValue)) + ")";
                } else {
                    markerLabel = label;
                }

                final ValueMarkerPlus valueMarker = getValueMarker(labelOffset, id, color, lineStyle,
                        labelAlignment, markerLabel, levelThresholdValue.getDescription(), markerValue,
                        chartOptions.getThresholdBackgroundColor(id), isUpWarning(levelThresholdValue), levelThresholdValue.getLevelThreshold().getSeason());
                valueMarker.setLabelOrientation(orientation);
                if (font != null) {
                    valueMarker.setLabelFont(font);
                }
                // Markers with the same id and value end up in one list, which
                // addUniqueValueMarkers later folds into a single marker with a count.
                markerMap.computeIfAbsent(new Box<>(id, markerValue), key -> new ArrayList<>());
                markerMap.computeIfPresent(new Box<>(id, markerValue), (key, markers) -> {
                    markers.add(valueMarker);
                    return markers;
                });
            }
        }
        return markerMap;
    }

    /**
     * Prefers the value's own label and uses the level threshold's name when there is none; a
     * label that is blank after trimming is replaced by the value's toString().
     */
    private static String getThresholdLabel(final LevelThresholdValue levelThresholdValue) {
        final String label = levelThresholdValue.getLabel() == null ? levelThresholdValue.getLevelThreshold().getName() : levelThresholdValue.getLabel();
        return label.trim().equalsIgnoreCase("") ? levelThresholdValue.toString() : label;
    }

    /**
     * Returns true when either warning level is missing or the up level is at least as severe as
     * the down level; severities 3 up and 2 down give true, 1 up and 2 down give false, and equal
     * severities give true.
     */
    private static boolean isUpWarning(LevelThresholdValue levelThresholdValue) {
        final ThresholdWarningLevel upLevel = levelThresholdValue.getLevelThreshold().getUpWarningLevel();
        final ThresholdWarningLevel downLevel = levelThresholdValue.getLevelThreshold().getDownWarningLevel();
        return upLevel == null || downLevel == null || (upLevel.getSeverity() >= downLevel.getSeverity());
    }

    /**
     * Creates the marker and places its label by alignment. RectangleInsets take top, left, bottom
     * and right, so the label always sits 5 units below the top and labelOffset is applied on the
     * side the label is aligned to.
     */
    private static ValueMarkerPlus getValueMarker(double labelOffset, String id, Paint color, Stroke lineStyle,
                                                  String labelAlignment, String label, String toolTip, float markerValue, Paint backgroundColor, boolean upWarning, Season season) throws Exception {
        final ValueMarkerPlus valueMarker = new ValueMarkerPlus(markerValue, color, lineStyle, color, lineStyle, 1, backgroundColor, upWarning, season);
        valueMarker.setLabel(label);
        valueMarker.setToolTip(toolTip);
        switch (labelAlignment) {
            case "left":
                valueMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
                valueMarker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
                valueMarker.setLabelOffset(new RectangleInsets(5, labelOffset, 0, 0));
                break;
            case "right":
                valueMarker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
                valueMarker.setLabelTextAnchor(TextAnchor.CENTER_RIGHT);
                valueMarker.setLabelOffset(new RectangleInsets(5, 0, 0, labelOffset));
                break;
            default:
                // Any alignment other than "left" or "right" ends marker creation for the whole
                // set, not only for this threshold.
                throw new Exception("Label alignment for not implemented for threshold " + id);
        }
        return valueMarker;
    }

    /**
     * Uses the stroke named for this threshold id; when none is configured or it resolves to a
     * bar, none or null, the general domain marker style for "threshold" is used instead. The
     * result may still be null, a bar or none, which the caller checks again.
     */
    private static Stroke getThresholdLineStyle(ChartOptions chartOptions, String id) {
        Stroke lineStyle = null;
        final String thresholdLineStyle = chartOptions.getThresholdLineStyle(id);
        if (thresholdLineStyle != null && !thresholdLineStyle.isEmpty()) {
            lineStyle = SeriesShapes.getStroke(thresholdLineStyle);
        }
        if (lineStyle == null || lineStyle == SeriesShapes.STROKE_BAR || lineStyle == SeriesShapes.STROKE_NONE) {
            lineStyle = SeriesShapes.getStroke(chartOptions.getDomainMarkerLineStyle("threshold"));
        }
        return lineStyle;
    }

    /**
     * Returns the threshold's own colour, else the general domain marker colour for "threshold";
     * null when neither is set, and the caller then skips the threshold.
     */
    private static Paint getThresholdColor(ChartOptions chartOptions, String id) {
        Color color = chartOptions.getThresholdColor(id);
        if (color == null) {
            color = chartOptions.getDomainMarkerColor("threshold");
        }
        return color;
    }


    /**
     * Joins the non-null entries with '\n' between them. An entry that is exactly "\r" is not
     * copied; instead it turns the pending separator into '\r'. For example ["a", "b"] gives
     * "a\nb", ["a", "\r", "b"] gives "a\rb" and [null, "a"] gives "a".
     */
    public static String join(final List<String> entries) {
        int size = 0;
        for (int i = 0, count = entries.size(); i < count; i++) {
            String entry = entries.get(i);
            if (entry != null) {
                size += entry.length();
            }
        }
        // The capacity is the sum of the entry lengths plus one per entry, which is always at
        // least the final length, so the builder never has to grow.
        size += entries.size(); // allow room for a separator per entry

        // Merge the entries in a StringBuilder
        StringBuilder joined = new StringBuilder(size);
        // pendingChar is 0 until the first entry has been appended, so no separator appears in
        // front of it and a leading "\r" has no effect.
        int pendingChar = 0;
        for (int i = 0, count = entries.size(); i < count; i++) {
            String entry = entries.get(i);
            if (entry != null) {
                if (TextUtils.equals(entry, "\r")) {
                    // a \r entry is not appended, it turns a pending \n separator into \r
                    if (pendingChar == '\n') {
                        pendingChar = '\r';
                    }
                } else {
                    if (pendingChar != 0) {
                        joined.append((char) pendingChar);
                    }
                    joined.append(entry);
                    pendingChar = '\n';
                }
            }
        }
        return joined.toString();
    }

    /**
     * Collects the distinct start times of non-empty forecast series read as complete forecasts,
     * sorted in ascending order. Historical series, series without a FEWS header and series in
     * other read-write modes are skipped.
     */
    public static long[] getForecastStartTimes(final TimeSeriesArrays timeSeriesArrays) {
        final long[] startTimes = new long[timeSeriesArrays.size()];
        int count = 0;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (timeSeriesArray.isEmpty()) {
                continue;
            }

            final TimeSeriesHeader header = timeSeriesArray.getHeader();
            if (!(header instanceof FewsTimeSeriesHeader)
                    || ((FewsTimeSeriesHeader) header).getTimeSeriesType().isHistorical()
                    || ((FewsTimeSeriesHeader) header).getTimeSeriesSet().getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) {
                continue;
            }

            long startTime = timeSeriesArray.getStartTime();
            // For accumulative parameters on a regular time step, the start moves back one step: a
            // first value at 06:00 on an hourly step gives 05:00.
            if (header.getParameterType() == ParameterType.ACCUMULATIVE) {
                if (timeSeriesArray.getTimeStep().isRegular()) {
                    startTime = timeSeriesArray.getTimeStep().previousTime(startTime);
                }

            }
            // Long.MIN_VALUE is not stored, so unset start times never enter the result.
            if (startTime != Long.MIN_VALUE) {
                startTimes[count++] = startTime;
            }
        }

        // startTimes is only filled up to count, so it is cut to that length before sorting and
        // before duplicates are removed.
        long[] result = LongArrayUtils.resize(startTimes, count);
        Arrays.sort(result);
        result = LongArrayUtils.removeDuplicates(result);

        return result;
    }

    /**
     * Returns the name of the root parent location shared by all arrays whose header has a
     * location, using the location itself when it has no root parent. Arrays without a location
     * are ignored; null is returned when two root ids differ or when no array has a location.
     */
    public static String determineTimeSeriesRootParentName(final TimeSeriesArrays timeSeriesArrays) {

        String rootLocationId = null;
        String rootLocationName = null;

        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            final TimeSeriesArray array = timeSeriesArrays.get(i);
            // The assert only runs when assertions are enabled; without them a different header
            // type fails at the cast below.
            assert array.getHeader() instanceof FewsTimeSeriesHeader;
            Location location = ((FewsTimeSeriesHeader) array.getHeader()).getLocation();

            if (location != null) {
                Location rootLocation = location.getRootParentLocation() != null ? location.getRootParentLocation() : location;
                if (rootLocationId == null) {
                    rootLocationId = rootLocation.getId();
                    rootLocationName = rootLocation.getName();
                }
                // On the first array with a location this compares the root id with itself, so
                // only later arrays can cause the null result.
                if (!TextUtils.equals(rootLocation.getId(), rootLocationId)) {
                    return null;
                }
            }
        }

        return rootLocationName;
    }

    /**
     * Returns the number format for the rating curve stage of an array, with exactly as many
     * fraction digits as the display options give for the stage parameter. A null or empty array,
     * or a header without a stage parameter, gets the plain locale format.
     */
    static NumberFormat getStageNumberFormat(final TimeSeriesDisplayOptions timeSeriesDisplayOptions, final Locale locale, final TimeSeriesArray timeSeriesArray) {

        if (timeSeriesArray == null || timeSeriesArray.isEmpty()) {
            return NumberFormat.getInstance(locale);
        }

        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

        if (header.getRatingCurveStageParameter() == Parameter.NONE) {
            return NumberFormat.getInstance(locale);
        }

        // The precision is looked up for the stage parameter and not for the array's own
        // parameter, combined with the array's qualifiers, time step regularity and ensemble
        // member.
        int precision = timeSeriesDisplayOptions.getPrecision(
                header.getRatingCurveStageParameter(),
                header.getQualifierSet(),
                timeSeriesArray.getTimeStep().isRegular(),
                header.getEnsembleMember());
        NumberFormat numberFormat = NumberFormat.getInstance(locale);
        numberFormat.setMinimumFractionDigits(precision);
        numberFormat.setMaximumFractionDigits(precision);
        return numberFormat;
    }

    /**
     * Integer.MIN_VALUE means no precision is set and yields null, which callers must handle.
     */
    public static NumberFormat getNumberFormat(int precision, Locale locale) {
        NumberFormat numberFormat;
        if (precision == Integer.MIN_VALUE) {
            numberFormat = null;
        } else {
            numberFormat = NumberFormat.getInstance(locale);
            numberFormat.setMinimumFractionDigits(precision);
            // At least precision and at most 6 fraction digits: with precision 2, 1.5 prints as
            // 1.50 and 1.2345678 as 1.234568. NumberFormat lowers the minimum to the maximum when
            // it is greater, so precision 8 also gives 6 digits.
            numberFormat.setMaximumFractionDigits(6);
        }
        return numberFormat;
    }

    /**
     * Pads and rounds to exactly precision digits: with precision 2, 3.14159 prints as 3.14 and 3
     * as 3.00. Integer.MIN_VALUE yields null, as in getNumberFormat.
     */
    public static NumberFormat getNumberFormatFractionDigitsAlwaysEqualToPrecision(int precision, Locale locale) {
        if (precision == Integer.MIN_VALUE) {
            return null;
        }

        NumberFormat numberFormat = NumberFormat.getInstance(locale);
        numberFormat.setMinimumFractionDigits(precision);
        numberFormat.setMaximumFractionDigits(precision);
        return numberFormat;
    }

    /**
     * Returns the lowest reliable-or-doubtful value over all arrays after each array's datum has
     * been added, or NaN when no array has such a value.
     */
    public static float getMinReliableOrDoubtful(final ChartOptions chartOptions, final TimeSeriesArrays timeSeriesArrays, final boolean ignoreDatum) {
        float minReliableOrDoubtful = Float.POSITIVE_INFINITY;
        for (int i = 0, count = timeSeriesArrays.size(); i < count; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            float value = array.getMinReliableOrDoubtful();
            if (!Float.isNaN(value)) {
                value += getDatum(chartOptions, array, ignoreDatum);
            }
            // NaN never compares lower, so arrays without a reliable or doubtful value leave the
            // minimum untouched.
            if (value < minReliableOrDoubtful) {
                minReliableOrDoubtful = value;
            }
        }

        // The minimum stays positive infinity only when every array gave NaN or there were no
        // arrays; NaN is returned in that case.
        if (minReliableOrDoubtful == Float.POSITIVE_INFINITY) {
            return Float.NaN;
        }

        return minReliableOrDoubtful;
    }

    public static float getMaxReliableOrDoubtful(final ChartOptions chartOptions, final TimeSeriesArrays timeSeriesArrays, final boolean ignoreDatum) {
        float maxReliableOrDoubtful = Float.NEGATIVE_INFINITY;
        for (int i = 0, count = timeSeriesArrays.size(); i < count; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            float value = array.getMaxReliableOrDoubtful();
            if (!Float.isNaN(value)) {
                value += getDatum(chartOptions, array, ignoreDatum);
            }
            // As for the minimum, a NaN value never compares greater and so never becomes the
            // maximum.
            if (value > maxReliableOrDoubtful) {
                maxReliableOrDoubtful = value;
            }
        }

        if (maxReliableOrDoubtful == Float.NEGATIVE_INFINITY) {
            return Float.NaN;
        }

        return maxReliableOrDoubtful;
    }

    /**
     * The datum is skipped only when ignoreDatum is true and the chart does not overrule the
     * global datum for this array; an overruling value of true forces the datum to be added even
     * when ignoreDatum is true, and a null overruling value counts as false.
     */
    private static float getDatum(final ChartOptions chartOptions, final TimeSeriesArray array, final boolean ignoreDatum) {
        final Boolean overrulingGlobalDatum = chartOptions.getOverrulingGlobalDatum(array);
        return TimeSeriesDisplayUtils.getDatum(array, !(overrulingGlobalDatum != null && overrulingGlobalDatum) && ignoreDatum);
    }

    /**
     * Decides from the first array only; the other arrays are assumed to have the same value type.
     * An empty list, or a first header that is not a FEWS header, gives false.
     */
    public static boolean isLongitudinalProfile(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays.isEmpty()) {
            return false;
        } else {
            final TimeSeriesHeader header = timeSeriesArrays.get(0).getHeader();
            if (!(header instanceof FewsTimeSeriesHeader)) {
                return false;
            } else {
                return ((FewsTimeSeriesHeader) header).getTimeSeriesSet().getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE;
            }
        }
    }


    /**
     * Returns the original sets in their order followed by each new set that is not already
     * present, where presence is judged by FewsUtils.wrapTimeSeriesSet equality. Each new set is
     * first recreated for the plot index of the first set of the same parameter group, so it joins
     * that plot.
     */
    public static TimeSeriesSets addToDisplayedTimeSeriesSetsIfAbsent(TimeSeriesSets originalTimeSeriesSets,
                                                                      TimeSeriesSets newTimeSeriesSets) {
        final Map<Object, Integer> groupToPlotIndexMap = new HashMap<>(originalTimeSeriesSets.size());
        final List<OverrideEqualsWrapper<TimeSeriesSet>> allTimeSeries = new ArrayList<>();
        for (int i = 0, count = originalTimeSeriesSets.size(); i < count; i++) {
            final TimeSeriesSet set = originalTimeSeriesSets.get(i);
            allTimeSeries.add(FewsUtils.wrapTimeSeriesSet(set));
            // putIfAbsent keeps the plot index of the first set of each group, so later sets of
            // that group never change where new sets of the group are placed.
            groupToPlotIndexMap.putIfAbsent(set.getParameter().getGroup(), set.getPlotIndex());
        }

        for (int i = 0, count = newTimeSeriesSets.size(); i < count; i++) {
            final TimeSeriesSet series = newTimeSeriesSets.get(i);
            final Integer integer = groupToPlotIndexMap.get(series.getParameter().getGroup()); // Get first occurrence
            // When no set of the group has been seen, -1 is passed to createForPlotIndex.
            int defaultPlotIndex = integer != null ? integer : -1;
            final TimeSeriesSet newSeries = series.createForPlotIndex(defaultPlotIndex);
            final OverrideEqualsWrapper<TimeSeriesSet> newSeriesWrapper = FewsUtils.wrapTimeSeriesSet(newSeries);
            // Comparison uses the recreated set, so a new set that differs from an original only
            // in plot index matches it once it is given the same plot index and is then not added
            // twice.
            if (!allTimeSeries.contains(newSeriesWrapper)) {
                allTimeSeries.add(newSeriesWrapper);
                // A new parameter group is recorded with the plot index the set actually got, so
                // any later new set of that group is created for the same plot index.
                groupToPlotIndexMap.putIfAbsent(newSeries.getParameter().getGroup(), newSeries.getPlotIndex()); // Add first occurrence
            }
        }

        final List<TimeSeriesSet> tmp = new ArrayList<>();
        allTimeSeries.forEach(wrapper -> tmp.add(wrapper.get()));
        return new TimeSeriesSets(tmp);
    }

    /**
     * Insert headers of additionalHeaders which are specified in allHeaders
     * into a new list containing all allHeaders; inserting them directly after
     * the respective allHeaders-element
     */
    static FewsTimeSeriesHeaders insertHeadersForHistoricalAnalysis(FewsTimeSeriesHeaders allHeaders, FewsTimeSeriesHeaders additionalHeaders) {
        // Headers are matched by equal toString() text. An additional header that matches no
        // header in allHeaders is left out, and one that matches several of them is inserted after
        // each of them.
        FewsTimeSeriesHeaders result = new FewsTimeSeriesHeaders(allHeaders.size() + additionalHeaders.size());
        for (int i = 0; i < allHeaders.size(); i++) {
            FewsTimeSeriesHeader header = allHeaders.get(i);
            result.add(header);
            for (int j = 0; j < additionalHeaders.size(); j++) {
                FewsTimeSeriesHeader additionalHeader = additionalHeaders.get(j);
                if (header.toString().equals(additionalHeader.toString())) {
                    result.add(additionalHeader);
                }
            }
        }
        return result;
    }

    /**
     * Returns the span from the earliest start to the latest end over the non-empty arrays whose
     * time series set has no cycle.
     */
    public static Period getNonCyclePeriod(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        long start = Long.MAX_VALUE;
        long end = Long.MIN_VALUE;
        for (int i = 0, count = arrays.size(); i < count; i++) {
            TimeSeriesArray<FewsTimeSeriesHeader> array = arrays.get(i);
            if (array.getHeader().getTimeSeriesSet().getCycle().isNone() && !array.isEmpty()) {
                if (array.getStartTime() < start) {
                    start = array.getStartTime();
                }
                if (array.getEndTime() > end) {
                    end = array.getEndTime();
                }
            }
        }
        // When no array qualifies, start is still Long.MAX_VALUE and end Long.MIN_VALUE, and both
        // are passed unchanged to Period.create.
        return Period.create(start, end);
    }

}
