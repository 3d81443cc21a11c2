/*
 * Converts a stage tick value to a discharge through a rating curve. It first inverts the optional
 * input unit conversion and then applies the optional output one. The time argument is not used.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.ratingcurve.RatingCurve;

public class AxisTicksConverterStageToDischarge implements AxisTicksConverter {

    private RatingCurve ratingCurve;
    private UnitConversion in = null;
    private UnitConversion out = null;

    public AxisTicksConverterStageToDischarge(RatingCurve ratingCurve) {
        this.ratingCurve = ratingCurve;
    }

    public AxisTicksConverterStageToDischarge(RatingCurve ratingCurve, UnitConversion in, UnitConversion out) {
        this.ratingCurve = ratingCurve;
        this.in = in;
        this.out = out;
    }

    public float convert(float input, long time) {
        try {
            float convertedInput = in != null ? in.invertConvert(input) : input;
            float discharge = ratingCurve.toDischarge(convertedInput);
            return out != null ? out.convert(discharge) : discharge;
        } catch (Exception e) {
            // Unlike the discharge-to-stage direction, a failure gets no fallback value and is
            // rethrown unchecked to the caller.
            throw new RuntimeException(e);
        }
    }
}
