package nl.ixvodex.fews.system.plugin.transformationmodule.function.provider;

/**
 * This interface provides a ratingCurveLocationId and qualifierId from
 * a function that implements the interface.
 */
public interface RatingCurveLocationIdProvider
{
	/**
	 * Location id and qualifier id are supplied as a pair for the rating curve.
	 */
	public String provideRatingCurveLocationId();
	public String provideQualifierId();
}
