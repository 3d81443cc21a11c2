/*
 * Static helpers for the rating curve modifier editor. They parse user text into floats and
 * compare an input value with a base table curve's discharge to get an absolute or percentage
 * modifier value. They also build a transformation modifier, compute stage and discharge extents
 * as JFreeChart Range objects, and load one location's rating curves as separate single-curve
 * series. The text-driven methods share extractValueFromText, where commas become dots and
 * unparseable text becomes NaN, which those methods turn into a null or NaN result.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.ratingcurve.RatingCurveValues;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.RatingCurveHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.data.Range;

@SuppressWarnings("WeakerAccess")
public final class RatingCurveModifierUtil {

    private static final Logger log = LogManager.getLogger();

    private RatingCurveModifierUtil() {
        //hide utility class constructor
    }

    /**
     * Picks the last curve at or before the modifier start; when there is none the index is -1, so
     * it logs and returns null, which callers have to handle.
     */
    public static RatingCurve readRatingCurve(final TimeSeriesArray<?> rcTs, final long modifierStartTime) {
        final int index = rcTs.lastIndexBeforeOrAtTime(modifierStartTime);
        if (index == -1) {
            log.info("No rating curve found for " + rcTs.getHeader().getLocationId());
            return null;
        }
        return rcTs.getRatingCurve(index);
    }

    public static RatingCurveValues createRatingCurveValues(final TableRatingCurve baseRatingCurve,
                                                            final String version,
                                                            final boolean absolute) {
        return new RatingCurveValues(baseRatingCurve, version, absolute);
    }

    /**
     * Accepts a decimal comma, so "1,5" and "1.5" both give 1.5; "1.000,5" becomes "1.000.5",
     * which fails and gives NaN. Null input throws NullPointerException.
     */
    public static float extractValueFromText(final String stringValue) {
        final String value = stringValue.replace(',', '.');
        try {
            return Float.parseFloat(value);
        } catch (final NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * Compares headDifference with the base curve's discharge at stage. Absolute mode returns the
     * difference, otherwise it is a percentage of that discharge: base 50 and input 60 give 10
     * absolute or 20 percent, and a base of 0 gives an infinite or NaN percentage.
     */
    public static float calculateModifierValue(final float stage,
                                               final float headDifference,
                                               final TableRatingCurve baseRatingCurve,
                                               final boolean absolute) {
        final float baseValue = baseRatingCurve.toDischarge(stage);
        return absolute ? headDifference - baseValue :
                100 * (headDifference - baseValue) / baseValue;
    }

    /**
     * Takes the first and last entries as the extremes, so both curves need at least one entry and
     * must be ordered by stage; getDischargeRange relies on the same rule for discharge.
     */
    public static Range getStageRange(final RatingCurveValues baseCurve, final RatingCurveValues modCurve) {
        final float stageMax = Math.max(
                baseCurve.getStage(baseCurve.getSize() - 1),
                modCurve.getStage(modCurve.getSize() - 1)
        );
        final float stageMin = Math.min(
                baseCurve.getStage(0),
                modCurve.getStage(0)
        );
        return new Range(stageMin, stageMax);
    }

    public static Range getDischargeRange(final RatingCurveValues baseCurve, final RatingCurveValues modCurve) {
        final float dischargeMax = Math.max(
                baseCurve.getDischarge(baseCurve.getSize() - 1),
                modCurve.getDischarge(modCurve.getSize() - 1)
        );
        final float dischargeMin = Math.min(
                baseCurve.getDischarge(0),
                modCurve.getDischarge(0)
        );
        return new Range(dischargeMin, dischargeMax);
    }

    /**
     * A NaN stage returns null, but a NaN multiplier or offset is passed on unchecked. Absolute
     * mode passes 1 and the input as the third argument; relative mode turns a percentage into a
     * factor, 10 giving 1.1, with 0 as the third argument.
     */
    public static TransformationRatingCurveModifier createDisplayRatingCurveModifier(final Period period,
                                                                                     final String stageValueAsText,
                                                                                     final String multiplierStringValue,
                                                                                     final String offsetStringValue,
                                                                                     final boolean absolute) {

        final float stageInput = extractValueFromText(stageValueAsText);
        if (Float.isNaN(stageInput)) {
            return null;
        }

        final float multiplier = extractValueFromText(multiplierStringValue);
        final float offset = extractValueFromText(offsetStringValue);

        final TransformationRatingCurveModifier modifier;

        if (absolute) {
            modifier = new TransformationRatingCurveModifier(period, 1f, stageInput,
                    multiplier, offset);
        } else {
            modifier = new TransformationRatingCurveModifier(period, 1f + (stageInput / 100),
                    0f, multiplier, offset);
        }
        return modifier;
    }

    public static float getModifierValue(final String stageInputString,
                                         final String headDifferenceInputString,
                                         final TableRatingCurve selectedBaseRatingCurve,
                                         final boolean absoluteMode) {
        final float currentStage = RatingCurveModifierUtil.extractValueFromText(stageInputString);
        final float headDifference = RatingCurveModifierUtil.extractValueFromText(headDifferenceInputString);

        // If either text fails to parse, NaN is returned without calling calculateModifierValue;
        // widening float to double keeps NaN, so Double.isNaN works here.
        return Double.isNaN(currentStage) || Double.isNaN(headDifference) ? Float.NaN :
                RatingCurveModifierUtil.calculateModifierValue(
                        currentStage,
                        headDifference,
                        selectedBaseRatingCurve,
                        absoluteMode
                );
    }

    // Rating curves of the header's location, one series each; the original one (at toTime) is added last
    static TimeSeriesArrays<FewsTimeSeriesHeader> getAllForLocation(final FewsEnvironment environment,
                                                                    final FewsTimeSeriesHeader header, final long toTime,
                                                                    final boolean original, final boolean reference) {
        // When neither kind is requested, nothing is read.
        if (!original && !reference) {
            return new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0);
        }

        try {
            final TimeSeriesView view = environment.createTimeSeriesView();
            // Modifiers are switched off for the view, and units follow the header's display-unit
            // setting.
            view.setModifiersVisible(false);
            view.setDisplayUnitsUsed(header.isDisplayUnitUsed());
            FewsTimeSeriesHeaders headers = view.createAvailableRatingCurveHeaders();
            final FewsTimeSeriesHeaders locationHeaders = new FewsTimeSeriesHeaders(headers.size());
            // Keeps only headers whose location id equals the given header's.
            locationHeaders.add(headers, h -> h.getLocationId().equals(header.getLocationId()));
            headers = locationHeaders;
            if (headers.isEmpty()) {
                return new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0);
            }

            final TimeSeriesArrays<FewsTimeSeriesHeader> arrays = view.read(headers);
            if (arrays.size() < 1) {
                return new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, 0);
            }
            // Only the first series read is used; each of its time steps holds one rating curve.
            final TimeSeriesArray<?> rcSeries = arrays.get(0);
            final TimeSeriesArrays<FewsTimeSeriesHeader> result =
                    new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, rcSeries.size());

            TimeSeriesArray originalSeries = null;
            for (int i = 0, rclength = rcSeries.size(); i < rclength; ++i) {
                final boolean isOriginal = toTime == rcSeries.getTime(i);
                // && binds tighter than ||, so originals are skipped unless requested and
                // references are skipped unless requested; a curve is the original only if its
                // time equals toTime exactly.
                if (!original && isOriginal || !reference && !isOriginal) {
                    continue;
                }

                final RatingCurve ratingCurve = rcSeries.getRatingCurve(i);
                // Each output series is named by its time, formatted with the environment's date
                // format.
                final String name = environment.getDateFormat().format(rcSeries.getTime(i));
                final RatingCurveHeader.Type headerType = isOriginal ?
                        RatingCurveHeader.Type.ORIGINAL : RatingCurveHeader.Type.REFERENCE;
                final RatingCurveHeader outputHeader = new RatingCurveHeader(header, headerType, name);
                final TimeSeriesArray ts = new TimeSeriesArray(TimeSeriesArray.Type.RATING_CURVE, outputHeader);
                ts.putValue(rcSeries.getTime(i), ratingCurve);

                if (isOriginal) {
                    originalSeries = ts;
                } else {
                    result.add(ts);
                }
            }
            if (originalSeries != null) {
                result.add(originalSeries);
            }

            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
