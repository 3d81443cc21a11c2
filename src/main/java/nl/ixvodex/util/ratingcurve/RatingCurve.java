package nl.ixvodex.util.ratingcurve;

/**
 * A stage-discharge relation: converts a stage (water level) to a discharge and back.
 */
public interface RatingCurve {

    /**
     * The discharge for the given stage.
     */
    float toDischarge(float stage);

    /**
     * The stage for the given discharge.
     */
    float toStage(float discharge);

    /**
     * The lowest stage the curve is meant for.
     */
    float getMinStage();
}
