/*
 * Converts a stage axis value to discharge through the rating curve given at construction; the
 * time argument is ignored.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.ratingcurve.RatingCurve;

public final class AxisTicksConverterStageToDischarge implements AxisTicksConverter {

    private final RatingCurve ratingCurve;

    public AxisTicksConverterStageToDischarge(final RatingCurve ratingCurve) {
        this.ratingCurve = ratingCurve;
    }

    public float convert(final float y, long time) {
        return ratingCurve.toDischarge(y);
    }
}
