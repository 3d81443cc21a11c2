package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.util.ratingcurve.RatingCurve;

/**
 * Lets a function receive an array of RatingCurve objects.
 */
public interface RatingCurvesConsumer {
	
	void setRatingCurves(RatingCurve[] ratingCurves);

}
