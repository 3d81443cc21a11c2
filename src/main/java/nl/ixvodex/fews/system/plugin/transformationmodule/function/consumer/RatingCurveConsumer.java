package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.util.ratingcurve.RatingCurve;

/**
 * Functions that implement this interface receive a rating curve.
 */
public interface RatingCurveConsumer {
    /**
     * Declares no checked exception, so implementations cannot report checked failures.
     */
    void setRatingCurve(RatingCurve ratingCurve);
}
