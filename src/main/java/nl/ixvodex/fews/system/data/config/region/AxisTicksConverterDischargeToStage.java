/*
 * Converts a discharge tick value to a stage through a rating curve. It first inverts the optional
 * input unit conversion and then applies the optional output one. The time argument plays no part
 * in the result.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.ratingcurve.RatingCurve;

public class AxisTicksConverterDischargeToStage implements AxisTicksConverter {

    private RatingCurve ratingCurve;
    private UnitConversion in;
    private UnitConversion out;

    public AxisTicksConverterDischargeToStage(RatingCurve ratingCurve){
        this.ratingCurve = ratingCurve;
    }

    public AxisTicksConverterDischargeToStage(RatingCurve ratingCurve, UnitConversion in, UnitConversion out){
        this.ratingCurve = ratingCurve;
        this.in = in;
        this.out = out;
    }

    public float convert(float input, long time) {
        try {
            float convertedInput = in != null ? in.invertConvert(input) : input;
            float stage = ratingCurve.toStage(convertedInput);
            return out != null ? out.convert(stage) : stage;
        }
        catch (Exception e) {
            // On any exception the curve's minimum stage is returned, or 0 when that minimum is
            // negative infinity.
            return ratingCurve.getMinStage() != Float.NEGATIVE_INFINITY ? ratingCurve.getMinStage() : 0;
        }
    }
}
