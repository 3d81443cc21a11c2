/*
 * Helpers for a time series chart that turn threshold configuration, location geometry and display
 * options into chart-ready values: vertical datum offsets, threshold line markers, number formats,
 * forecast start times, value ranges and a shared root location name. The threshold path runs in
 * order: getApplicableThresholdValueSetsForArrays picks one usable set per series,
 * getUniqueThresholdValueSetIndex checks that all picked sets and datums agree, and
 * createThresholdMarkers builds the markers shifted by that datum. Datum lookup is shared by the
 * marker code and the min/max range methods, so thresholds and data get the same vertical shift.
 * All members are static and hold no state.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.LongArrayUtils;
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

public class TimeSeriesDisplayUtils {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Private so the class is used only through its static methods.
	 */
	private TimeSeriesDisplayUtils() {
    }

    /**
     * Returns the vertical offset to add to the series values, taken from the z coordinate of the
     * first point of the header geometry. It is 0 when the header is not a FewsTimeSeriesHeader,
     * when the parameter group has no datum, when ignoreOverruleGlobalDatum is true, or when there
     * is no geometry or the z is NaN. For example, z = 2.5 with no display unit gives 2.5. When
     * the display unit is used, the offset goes through the group's display unit conversion so it
     * matches the displayed values.
     */
    public static float getDatum(TimeSeriesArray timeSeriesArray, boolean ignoreOverruleGlobalDatum) {
	    assert timeSeriesArray != null;
	    float datum = 0;
	    if (timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader) {
		    FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		    if (fewsTimeSeriesHeader.getTimeSeriesSet().getParameter().getGroup().hasDatum() && !ignoreOverruleGlobalDatum) {
				Geometry geometry = fewsTimeSeriesHeader.getGeometry();
			    if (geometry == null)
				    return 0;
			    datum = (float) geometry.getZ(0);
				if (Float.isNaN(datum))
					return 0;
				if (fewsTimeSeriesHeader.isDisplayUnitUsed()) {
					UnitConversion unitConversion = fewsTimeSeriesHeader.getParameter().getGroup().getDisplayUnitConversion();
					if (unitConversion != null)
						datum = unitConversion.convert(datum);
				}
		    }
	    }
	    return datum;
    }


    /**
     * Builds an array parallel to timeSeriesArrays. Slot i holds the series' threshold set only if
     * that set has at least one level value that is not NaN for the series' aggregation period.
     * Otherwise the slot is null, including when there is no set or it is empty.
     */
    public static ThresholdValueSet[] getApplicableThresholdValueSetsForArrays(ChartOptions options, TimeSeriesArrays timeSeriesArrays) {
        ThresholdValueSet[] thresholdValueSets = new ThresholdValueSet[timeSeriesArrays.size()];
        for (int i = 0, length = timeSeriesArrays.size(); i < length; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            ThresholdValueSet thresholdValueSet = options.getSeriesThresholds(timeSeriesArray);
            if (thresholdValueSet == null || thresholdValueSet.getLevelThresholdValuesCount() == 0)
                continue;
            boolean valid = false;
            // The cast assumes every series with thresholds has a FewsTimeSeriesHeader. Any other
            // header type throws ClassCastException here.
            long aggregationPeriodMillis = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getAggregationMillis();
            for (int j = 0; j < thresholdValueSet.getLevelThresholdValuesCount(); j++)
                if (!Float.isNaN(thresholdValueSet.getLevelThresholdValue(j).getValue(aggregationPeriodMillis))) {
                    valid = true;
                    break;
                }
            if (valid)
                thresholdValueSets[i] = thresholdValueSet;
        }
        return thresholdValueSets;
    }

    /**
     * Returns the index of the first non-null set if every non-null set has the same level values
     * (compared across their own aggregation periods) and the same datum as that first one.
     * Otherwise it returns -1, and it also returns -1 when all slots are null. For example, [null,
     * A, A] with equal datums gives 1, while a datum of 0 for one and 1.0 for the other gives -1.
     */
    public static int getUniqueThresholdValueSetIndex(ThresholdValueSet[] thresholdValueSets, TimeSeriesArrays timeSeriesArrays, boolean ignoreOverruleGlobalDatum,
		                                              boolean requireSameLocation) {
        ThresholdValueSet uniqueThresholdValueSet = null;
        double uniqueDatum = 0;
	    // Long.MIN_VALUE only marks "not set yet". It is replaced by the first non-null entry
	    // before any comparison uses it.
	    long uniqueAggregationPeriod = Long.MIN_VALUE;
	    int uniqueThresholdValueSetIndex = -1;
	    for (int i = 0; i < thresholdValueSets.length; i++) {
            ThresholdValueSet thresholdValueSet = thresholdValueSets[i];
            if (thresholdValueSet == null)
                continue;
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
	        double datum = getDatum(timeSeriesArray, ignoreOverruleGlobalDatum);
	        long aggregationPeriodMillis = ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getAggregationMillis();
            if (uniqueThresholdValueSet == null ) {
                uniqueThresholdValueSet = thresholdValueSet;
                uniqueDatum = datum;
	            uniqueAggregationPeriod = aggregationPeriodMillis;
		        uniqueThresholdValueSetIndex = i;
            }
            else if (!uniqueThresholdValueSet.levelThresholdValuesEqualForAggregationPeriods(thresholdValueSet, uniqueAggregationPeriod, aggregationPeriodMillis) || Double.compare(uniqueDatum, datum) != 0)
                return -1;
        }
        ThresholdValueSet[] notNullThresholdValueSets = ThresholdValueSet.clasz.removeNull(thresholdValueSets);
        // With requireSameLocation, if some series had no applicable set and the series do not
        // share one location id, a single threshold line could be read as valid for every series,
        // so -1 is returned.
        if (requireSameLocation && thresholdValueSets.length != notNullThresholdValueSets.length && timeSeriesArrays.getCommonLocationId() == null)
            return -1;
        return uniqueThresholdValueSetIndex;
    }

    /**
     * Builds one horizontal marker per level threshold that passes the filters. A threshold is
     * skipped if a non-empty thresholdGroupList lacks it, if it is hidden, if its label is blank,
     * or if its value is NaN for aggregationPeriodMillis. Each marker value is shifted by datum.
     * The whole call returns null rather than a partial array if any visible threshold has no
     * color, or its stroke is null, a bar or none even after the fallback in
     * getThresholdLineStyle. An unsupported label alignment throws.
     */
    public static ValueMarker[] createThresholdMarkers(ChartOptions options, ThresholdGroupList thresholdGroupList, ThresholdValueSet thresholdValueSet,
                                                       double datum, long aggregationPeriodMillis,
                                                       double labelOffsetX,
                                                       ValueMarkerPlus.LabelOrientation labelOrientation,
                                                       int precision, Locale locale, Font labelFont) throws Exception {
        List<ValueMarker> valueMarkers = new ArrayList<>();
        for (int j = 0, levelThresholdValuesCount = thresholdValueSet.getLevelThresholdValuesCount(); j < levelThresholdValuesCount; j++) {
           LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(j);
           String thresholdId = levelThresholdValue.getLevelThresholdId();
            if (thresholdGroupList != null && !thresholdGroupList.isEmpty() && !ThresholdUtils.containsLevelThreshold(thresholdId, thresholdGroupList))
                continue;

            if (!options.isThresholdVisible(thresholdId))
                continue;

            Paint color = getThresholdColor(options, thresholdId);
            // Returning null here discards markers already built for earlier thresholds.
            if (color == null)
                return null;
            Stroke style = getThresholdLineStyle(options, thresholdId);
            if (style == null)
                return null;
            if (style == SeriesShapes.STROKE_BAR) return null;
            if (style == SeriesShapes.STROKE_NONE) return null;
			String labelAlignment = options.getThresholdLabelAlignment(thresholdId);
			// Only "left" and "right" are handled by getValueMarker, so a missing alignment
			// defaults to the one that is always supported.
			if (labelAlignment == null)
				labelAlignment = "left";
            String label = getThresholdLabel(levelThresholdValue);
            if (label.trim().equalsIgnoreCase(""))
                continue;
            float value = levelThresholdValue.getValue(aggregationPeriodMillis);
            if (Float.isNaN(value))
                continue;
            // The threshold value is stored relative to the datum. For example, 3.0 with a datum
            // of 1.5 is drawn at 4.5, and that shifted value is the one shown in the label.
            value += (float) datum;
            if (options.getThresholdLabelIncludesValue(thresholdId)) {
                // A precision of Integer.MIN_VALUE yields a null format, and then the raw float
                // text is used. For example, label "Alarm", precision 2 and value 4.5 give "Alarm
                // (4.50)" in an English locale.
                NumberFormat numberFormat = TimeSeriesDisplayUtils.getNumberFormatFractionDigitsAlwaysEqualToPrecision(precision, locale);
                label += "  (" + (numberFormat == null ? String.valueOf(value) : numberFormat.format(value)) + ")";
            }

	        ValueMarkerPlus valueMarker = getValueMarker(labelOffsetX,thresholdId, color, style, labelAlignment, label,
			        levelThresholdValue.getToolTip(), value, options.getThresholdBackgroundColor(thresholdId), isUpWarning(levelThresholdValue),
			        levelThresholdValue.getLevelThreshold().getSeason());
	        valueMarker.setLabelOrientation(labelOrientation);
	        if (labelFont != null)
		        valueMarker.setLabelFont(labelFont);
            valueMarkers.add(valueMarker);
        }
        return valueMarkers.toArray(new ValueMarker[valueMarkers.size()]);
    }

    /**
     * Uses the configured label, then the level threshold's name, and, if that is blank, the
     * value's own toString, so a blank result is rare.
     */
    private static String getThresholdLabel(LevelThresholdValue levelThresholdValue) {
        String label = levelThresholdValue.getLabel();
        if (label == null)
            label = levelThresholdValue.getLevelThreshold().getName();
        if (label.trim().equalsIgnoreCase(""))
            label = levelThresholdValue.toString();
        return label;
    }

    /**
     * Tells whether the threshold is crossed upward. It is true when either warning level is
     * missing, and otherwise when the up level is at least as severe as the down level, so equal
     * severities count as upward.
     */
    private static boolean isUpWarning(LevelThresholdValue levelThresholdValue) {
        ThresholdWarningLevel upWarningLevel = levelThresholdValue.getLevelThreshold().getUpWarningLevel();
        ThresholdWarningLevel downWarningLevel = levelThresholdValue.getLevelThreshold().getDownWarningLevel();
        if (upWarningLevel == null || downWarningLevel == null)
            return true;
        return upWarningLevel.getSeverity() >= downWarningLevel.getSeverity();
    }

	/**
	 * Creates the marker using the same paint and stroke for both arguments that take them. The
	 * label is anchored at the top corner on the chosen side, 5 pixels down and labelOffsetX in
	 * from that side. Any alignment other than exactly "left" or "right" throws, and a null
	 * alignment would throw NullPointerException from the switch.
	 */
	private static ValueMarkerPlus getValueMarker(double labelOffsetX, String thresholdId, Paint color, Stroke style, String labelAlignment,
                                               String label, String tooltip, float value, Paint inactiveBackgroundColor, boolean isUpWarning, Season season) throws Exception {
        ValueMarkerPlus valueMarker = new ValueMarkerPlus(value, color, style, color, style, 1F, inactiveBackgroundColor, isUpWarning, season);
		valueMarker.setLabel(label);
        valueMarker.setToolTip(tooltip);
        switch (labelAlignment) {
            case "left":
                valueMarker.setLabelAnchor(RectangleAnchor.TOP_LEFT);
                valueMarker.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
				valueMarker.setLabelOffset(new RectangleInsets(5, labelOffsetX, 0, 0));
                break;
            case "right":
                valueMarker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
                valueMarker.setLabelTextAnchor(TextAnchor.CENTER_RIGHT);
                valueMarker.setLabelOffset(new RectangleInsets(5, 0, 0, labelOffsetX));
                break;
            default:
                throw new Exception("Label alignment for not implemented for threshold " + thresholdId);
        }
        return valueMarker;
    }

    /**
     * Uses the threshold's own line style when it gives a drawable stroke. Otherwise it falls back
     * to the domain marker style for "threshold", and that fallback may itself be null, a bar or
     * none, which createThresholdMarkers rejects.
     */
    private static Stroke getThresholdLineStyle(ChartOptions options, String thresholdId) {
        Stroke style = null;
        String lineStyle = options.getThresholdLineStyle(thresholdId);
        if (lineStyle != null && !lineStyle.isEmpty())
            style = SeriesShapes.getStroke(lineStyle);
        if (style == null || style == SeriesShapes.STROKE_BAR || style == SeriesShapes.STROKE_NONE)
            style = SeriesShapes.getStroke(options.getDomainMarkerLineStyle("threshold"));
        return style;
    }

    /**
     * Uses the per-threshold color, falling back to the domain marker color for "threshold". The
     * result can still be null.
     */
    private static Paint getThresholdColor(ChartOptions options, String thresholdId) {
        Color color = options.getThresholdColor(thresholdId);
        if (color == null)
            color = options.getDomainMarkerColor("threshold");
        return color;
    }


    /**
     * Concatenates non-null strings, putting a separator between each pair. The separator is
     * normally '\n', but an entry equal to "\r" switches the next separator to '\r' and adds no
     * text itself. For example, ["a","b"] gives "a\nb", ["a","\r","b"] gives "a\rb", and a leading
     * or trailing "\r" is dropped.
     */
    public static String join(List<String> strings) {
        int length=0;
        for (int i = 0, len = strings.size(); i < len; i++) {
            String string = strings.get(i);
            if(string!=null) length+=string.length();
        }
        //one extra char per string for the line terminator
        length+=strings.size();
        StringBuilder result = new StringBuilder(length);
        // Holds the separator to write before the next real string as a char code. Zero means
        // nothing has been written yet, so no separator goes before the first string.
        int skipLineTerminator=0;
        for (int i = 0, len = strings.size(); i < len; i++) {
            String string = strings.get(i);
            if(string==null)continue;
            if(TextUtils.equals(string, "\r")){
                // Only a pending '\n' is switched, so two "\r" entries in a row still give a
                // single '\r'.
                if(skipLineTerminator=='\n')skipLineTerminator='\r';
            }else{
                if(skipLineTerminator!=0) result.append((char) skipLineTerminator);
                result.append(string);
                skipLineTerminator='\n';
            }
        }
        return result.toString();
    }

    /*
    Get forecast start times from 'forecast' time series
     */
    public static long[] getForecastStartTimes(TimeSeriesArrays timeSeriesArrays) {
        //Create an array of the maximum possible size
        long[] forecastStartTimes = new long[timeSeriesArrays.size()];
        //Fill the array with the start times
        int index = 0;
        // Only non-empty, non-historical series read as complete forecasts count. Each one adds at
        // most one time, so the array is sized to the number of series and trimmed afterwards.
        for (int i = 0, length = timeSeriesArrays.size(); i < length; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            //Ignore empty and historical time series
            if (timeSeriesArray.isEmpty()) continue;
            TimeSeriesHeader header = timeSeriesArray.getHeader();
            if (!(header instanceof FewsTimeSeriesHeader)) continue;
            if (!((FewsTimeSeriesHeader)header).getTimeSeriesType().isHistorical() &&
                    ((FewsTimeSeriesHeader)header).getTimeSeriesSet().getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) {
                // For a regular accumulative series, the first value covers the step that ends at
                // the start time, so the forecast really starts one step earlier. For example,
                // with hourly steps, a series starting at 01:00 gives 00:00.
                long forecastStartTime = timeSeriesArray.getStartTime();
                //Forecast start time is one time step earlier for accumulative series
                if (header.getParameterType() == ParameterType.ACCUMULATIVE && timeSeriesArray.getTimeStep().isRegular())
                    forecastStartTime = timeSeriesArray.getTimeStep().previousTime(forecastStartTime);
                // Long.MIN_VALUE is left out, since it would otherwise sort to the front of the
                // result.
                if (forecastStartTime != Long.MIN_VALUE)
                    forecastStartTimes[index++] = forecastStartTime;
            }
        }
        //Remove the surplus part of the array
        forecastStartTimes = LongArrayUtils.resize(forecastStartTimes, index);
        //Remove duplicates
        Arrays.sort(forecastStartTimes);
        // The array is sorted first, so equal times sit next to each other when duplicates are
        // removed, and the result is in ascending order.
        return LongArrayUtils.removeDuplicates(forecastStartTimes);
    }

    /**
     * Returns the name of the root parent location shared by all series, using each series' own
     * location when it has no root parent. Series without a location are ignored. It returns null
     * if two roots differ by id or if no series has a location.
     */
    public static String determineTimeSeriesRootParentName(TimeSeriesArrays timeSeriesArrays) {
        String rootLocationName = null;
        String rootLocationId = null;
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            assert timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader;
            Location location = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getLocation();
            if (location == null)
                continue;
            location = location.getRootParentLocation() != null ? location.getRootParentLocation() : location;
            if (rootLocationId == null) {
                rootLocationId = location.getId();
                rootLocationName = location.getName();
            }
            if (!TextUtils.equals(location.getId(), rootLocationId))
                return null;
        }
        return rootLocationName;
    }

	/**
	 * Only the first series is inspected. When it has a rating curve stage parameter, the format
	 * uses that parameter's configured precision for both the minimum and maximum fraction digits.
	 * Otherwise, or when there are no series, it is the plain locale format.
	 */
	public static NumberFormat getStageNumberFormat(TimeSeriesDisplayOptions options, Locale locale, TimeSeriesArrays timeSeriesArrays) {
		if (timeSeriesArrays == null || timeSeriesArrays.isEmpty())
			return NumberFormat.getInstance(locale);
		TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
		FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		if (timeSeriesHeader.getRatingCurveStageParameter() == Parameter.NONE) {
			return NumberFormat.getInstance(locale);
		} else {
			int precision = options.getPrecision(timeSeriesHeader.getRatingCurveStageParameter(), timeSeriesHeader.getQualifierSet(),
					timeSeriesArray.getTimeStep().isRegular(), timeSeriesHeader.getEnsembleMember());
			NumberFormat numberFormat = NumberFormat.getInstance(locale);
			numberFormat.setMinimumFractionDigits(precision);
			numberFormat.setMaximumFractionDigits(precision);
			return numberFormat;
		}

	}


	/**
	 * Integer.MIN_VALUE means no precision and yields null, which callers must handle. Otherwise
	 * at least precision fraction digits are shown, up to 6. For example, precision 2 formats 1.5
	 * as "1.50" and 1.234567891 as "1.234568". By NumberFormat rules, a precision above 6 is
	 * lowered to 6 when the maximum is set.
	 */
	public static NumberFormat getNumberFormat(int precision, Locale locale) {
		NumberFormat numberFormat = null;
		if (precision == Integer.MIN_VALUE) {
			numberFormat = null;
		} else {
			numberFormat = NumberFormat.getInstance(locale);
			numberFormat.setMinimumFractionDigits(precision);
			//Only fraction digits up to 6
			numberFormat.setMaximumFractionDigits(6);
		}
		return numberFormat;
	}


	/**
	 * Like getNumberFormat, but the number of fraction digits is fixed at the precision. For
	 * example, precision 1 formats 2.25 as a single decimal and 3 as "3.0".
	 */
	public static NumberFormat getNumberFormatFractionDigitsAlwaysEqualToPrecision(int precision, Locale locale) {
        if (precision == Integer.MIN_VALUE)
            return null;
        NumberFormat numberFormat = NumberFormat.getInstance(locale);
        numberFormat.setMinimumFractionDigits(precision);
        numberFormat.setMaximumFractionDigits(precision);
        return numberFormat;
    }

	/**
	 * Lowest reliable-or-doubtful value over all series, each shifted by its own datum. A NaN
	 * minimum never passes the less-than test, so series without such values are skipped. It
	 * returns NaN when no series has one.
	 */
	public static float getMinReliableOrDoubtful(ChartOptions options, TimeSeriesArrays timeSeriesArrays, boolean ignoreOverruleGlobalDatum) {
		float result = Float.POSITIVE_INFINITY;
		for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			float min = timeSeriesArray.getMinReliableOrDoubtful();
			if (!Float.isNaN(min)) min += getDatum(options, timeSeriesArray, ignoreOverruleGlobalDatum);
			if (min < result) result = min;
		}
		return result == Float.POSITIVE_INFINITY ? Float.NaN : result;
	}
	/**
	 * Mirror of getMinReliableOrDoubtful, starting from negative infinity and keeping the largest
	 * shifted maximum. It returns NaN when no series contributes.
	 */
	public static float getMaxReliableOrDoubtful(ChartOptions options, TimeSeriesArrays timeSeriesArrays, boolean ignoreOverruleGlobalDatum) {
		float result = Float.NEGATIVE_INFINITY;
		for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			float max = timeSeriesArray.getMaxReliableOrDoubtful();
			if (!Float.isNaN(max)) max += getDatum(options, timeSeriesArray, ignoreOverruleGlobalDatum);
			if (max > result) result = max;
		}
		return result == Float.NEGATIVE_INFINITY ? Float.NaN : result;
	}

	/**
	 * A series-level overruling setting of true forces the datum to be applied whatever the
	 * caller's flag says. A null or false setting leaves the caller's ignoreOverruleGlobalDatum in
	 * force.
	 */
	private static float getDatum(ChartOptions options, TimeSeriesArray timeSeriesArray, boolean ignoreOverruleGlobalDatum) {
		Boolean useOverruleGlobalDatum = options.getOverrulingGlobalDatum(timeSeriesArray);
		boolean ignore = useOverruleGlobalDatum == null || !useOverruleGlobalDatum ? ignoreOverruleGlobalDatum : false;
		return getDatum(timeSeriesArray, ignore);
	}
}
