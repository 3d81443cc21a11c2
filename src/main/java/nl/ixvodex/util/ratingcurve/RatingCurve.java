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

    /**
     * The number of points of the curve's table.
     */
    int size();

    /**
     * Copies the table's stages into stages, which has size() elements.
     */
    void readStages(float[] stages);

    void readDischarges(float[] discharges);

    /**
     * The highest stage the curve is meant for; infinite for an open-ended curve.
     */
    default float getMaxStage() {
        return Float.POSITIVE_INFINITY;
    }

    /**
     * A copy that unit conversions can change without changing this curve.
     */
    RatingCurve clone();

    /**
     * Converts the discharges in place: q' = q * factor + offset.
     */
    void applyDischargeUnitConversion(float factor, float offset);

    /**
     * Converts the stages in place: h' = h * factor + offset.
     */
    void applyStageUnitConversion(float factor, float offset);

    default RatingCurveInterpolationMethod getInterpolationMethod() {
        return RatingCurveInterpolationMethod.LINEAR;
    }
}
