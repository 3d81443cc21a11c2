/*
 * Converts a discharge axis value to stage through the rating curve given at construction,
 * ignoring the time argument.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.ratingcurve.RatingCurve;

public final class AxisTicksConverterDischargeToStage implements AxisTicksConverter {

    private final RatingCurve ratingCurve;

    public AxisTicksConverterDischargeToStage(final RatingCurve ratingCurve) {
        this.ratingCurve = ratingCurve;
    }

    public float convert(final float y, long time) {
        try {
            return ratingCurve.toStage(y);
        } catch (Exception e) {
            // If the curve throws, this falls back to its minimum stage, or to 0 when that minimum
            // is negative infinity.
            return ratingCurve.getMinStage() != Float.NEGATIVE_INFINITY ?
                    ratingCurve.getMinStage() : 0;
        }
    }
}
