/*
 * Immutable pair of the stage and discharge parameters used for a rating curve; NONE sets both to
 * Parameter.NONE.
 */
package nl.ixvodex.fews.system.data.config.region;

public class RatingCurveParameters {
    /**
     * Shared instance for cases without rating curve parameters.
     */
    public static final RatingCurveParameters NONE = new RatingCurveParameters(Parameter.NONE, Parameter.NONE);

    private final Parameter ratingCurveStageParameter;
    private final Parameter ratingCurveDischargeParameter;

    public RatingCurveParameters(Parameter ratingCurveStageParameter, Parameter ratingCurveDischargeParameter) {
        this.ratingCurveStageParameter = ratingCurveStageParameter;
        this.ratingCurveDischargeParameter = ratingCurveDischargeParameter;
    }

    public Parameter getRatingCurveStageParameter() {
        return ratingCurveStageParameter;
    }

    public Parameter getRatingCurveDischargeParameter() {
        return ratingCurveDischargeParameter;
    }
}
