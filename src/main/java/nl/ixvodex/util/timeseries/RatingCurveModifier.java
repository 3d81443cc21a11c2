package nl.ixvodex.util.timeseries;

/**
 * A modifier of a RATING_CURVE series; stage and discharge are converted to other units
 * separately.
 */
public interface RatingCurveModifier extends TimeSeriesModifier {

    RatingCurveModifier applyStageUnitConversion(float factor, float offset);

    RatingCurveModifier applyDischargeUnitConversion(float factor, float offset);
}
