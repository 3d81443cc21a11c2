/*
 * Static helpers for editing a rating-curve modifier. They find the rating curve in effect at a
 * time and parse typed numbers that may use a comma as the decimal separator. They express a
 * stage/discharge pair as its deviation from the curve's theoretical discharge, either absolute or
 * in percent, and turn typed captions into a TransformationRatingCurveModifier. They also combine
 * the stage and discharge extents of two curves into chart ranges. Typed text passes through
 * extractValueFromText before any calculation, and an unparseable number comes back as NaN, or as
 * null for the modifier.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve;

import nl.ixvodex.fews.gui.plugin.ratingcurve.RatingCurveValues;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.TableRatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.data.Range;

public final class RatingCurveModifierUtil {

	private static final Logger log = LogManager.getLogger();

	private RatingCurveModifierUtil() {
	}

	/**
	 * Uses the sample at or just before the given time; when there is none (index -1), this logs
	 * at info and returns null, so callers must handle null.
	 */
	public static RatingCurve readRatingCurve(final TimeSeriesArray series, final long time) {
		final int index = series.lastIndexBeforeOrAtTime(time);
		if (index == -1) {
			log.info("No rating curve found for " + series.getHeader().getLocationId());
			return null;
		}
		return series.getRatingCurve(index);
	}

	public static RatingCurveValues createRatingCurveValues(final TableRatingCurve tableRatingCurve, final String title,
			final boolean absolute) {
		final RatingCurveValues curveValues = new RatingCurveValues(tableRatingCurve, title, absolute);
		return curveValues;
	}

	/**
	 * Parses a number that may use a comma as decimal separator.
	 *
	 * @return the parsed value, or NaN when the text is not a number
	 */
	public static float extractValueFromText(final String originalCaption) {
		// Swapping the comma lets "1,5" parse as 1.5, but text with both separators, such as
		// "1.000,5", becomes "1.000.5" and yields NaN.
		final String caption = originalCaption.replace(',', '.');
		try {
			final float value = Float.parseFloat(caption);
			return value;
		} catch (final NumberFormatException e) {
			return Float.NaN;
		}
	}

	public static float calculateModifierValue(final float stage, final float discharge,
			final TableRatingCurve tableRatingCurve, final boolean absolute) {
		// The curve gives the expected discharge at this stage. For example, a typed discharge of
		// 110 against a theoretical 100 gives 10 when absolute and 10 (percent) otherwise.
		final float theoreticalDischarge = tableRatingCurve.toDischarge(stage, null, true);

		if (absolute) {
			return discharge - theoreticalDischarge;
		}

		// A theoretical discharge of zero makes this float division return Infinity or NaN, not
		// throw.
		return 100 * (discharge - theoreticalDischarge) / theoreticalDischarge;
	}

	public static Range getStageRange(final RatingCurveValues ratingCurve1, final RatingCurveValues ratingCurve2) {
		// The last entry of each curve is taken as its maximum and the first as its minimum, so
		// the range is the true extent only when entries are ordered by stage; each curve needs at
		// least one entry.
		final float maxStageCurve1 = ratingCurve1.getStage(ratingCurve1.getSize() - 1);
		final float maxStageCurve2 = ratingCurve2.getStage(ratingCurve2.getSize() - 1);
		final float maxStage = maxStageCurve1 > maxStageCurve2 ? maxStageCurve1 : maxStageCurve2;

		final float minStageCurve1 = ratingCurve1.getStage(0);
		final float minStageCurve2 = ratingCurve2.getStage(0);
		final float minStage = minStageCurve1 < minStageCurve2 ? minStageCurve1 : minStageCurve2;

		return new Range(minStage, maxStage);
	}

	public static Range getDischargeRange(final RatingCurveValues ratingCurve1, final RatingCurveValues ratingCurve2) {
		// The same first/last logic as getStageRange, applied to discharge.
		final float maxDischargeCurve1 = ratingCurve1.getDischarge(ratingCurve1.getSize() - 1);
		final float maxDischargeCurve2 = ratingCurve2.getDischarge(ratingCurve2.getSize() - 1);
		final float maxDischarge = maxDischargeCurve1 > maxDischargeCurve2 ? maxDischargeCurve1 : maxDischargeCurve2;

		final float minDischargeCurve1 = ratingCurve1.getDischarge(0);
		final float minDischargeCurve2 = ratingCurve2.getDischarge(0);
		final float minDischarge = minDischargeCurve1 < minDischargeCurve2 ? minDischargeCurve1 : minDischargeCurve2;

		return new Range(minDischarge, maxDischarge);
	}

	public static TransformationRatingCurveModifier createDisplayRatingCurveModifier(final Period modifierPeriod,
			final String originalCaption, final String captionStartDisplay, final String captionEndDisplay,
			final boolean absolute) {

		//Core value
		final float value = extractValueFromText(originalCaption);
		// Only the core value is required; the start and end display values may be NaN and are
		// passed on unchanged.
		if (Float.isNaN(value)) {
			return null;
		}

		//Display value
		final float displayStart = extractValueFromText(captionStartDisplay);
		final float displayEnd = extractValueFromText(captionEndDisplay);

		//Modifier
		TransformationRatingCurveModifier modifier;
		// In absolute mode the second argument stays 1 and the value goes third. In relative mode
		// a value of 10 becomes 1.1 in the second argument with 0 third.
		if (absolute) {
			modifier = new TransformationRatingCurveModifier(modifierPeriod, 1, value, displayStart, displayEnd);
		} else {
			modifier = new TransformationRatingCurveModifier(modifierPeriod, 1 + value / 100, 0, displayStart,
					displayEnd);
		}

		return modifier;
	}

	public static float getModifierValue(final String stage, final String discharge,
			final TableRatingCurve tableRatingCurve, final boolean absolute) {
		final float extractedStage = extractValueFromText(stage);
		final float extractedDischarge = extractValueFromText(discharge);
		// If either text fails to parse, the result is NaN and no curve lookup happens.
		if (!Double.isNaN(extractedStage) && !Double.isNaN(extractedDischarge)) {
			return calculateModifierValue(extractedStage, extractedDischarge, tableRatingCurve, absolute);
		}
		return Float.NaN;
	}
}
