/*
 * Extracts peaks above, or low values below, a reference level from a series using
 * ThresholdTimeSeriesUtils over the whole series. The results go into a new irregular series with
 * the same header.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ShowPeaksAboveFunction extends TimeSeriesStatisticalFunction {
    private boolean above;
    private float referenceLevel;

    public float getReferenceLevel() {
        return referenceLevel;
    }

    public ShowPeaksAboveFunction(FunctionType functionType, float referenceLevel) {
        super(functionType, 0L, false);
        this.referenceLevel = referenceLevel;
        // Only SHOWPEAKSABOVE selects peaks; every other type selects low values.
        above = FunctionType.SHOWPEAKSABOVE == functionType;

    }

    protected TimeSeriesArray calculate(final TimeSeriesArray source) {
        TimeSeriesArray result = new TimeSeriesArray(source.getHeader(), IrregularTimeStep.INSTANCE);

        if (above) {
            float certainValue;
            // A level not strictly between -Float.MAX_VALUE and Float.MAX_VALUE, including
            // infinities and NaN, is replaced by -Float.MAX_VALUE, the lowest finite float.
            if (referenceLevel > -Float.MAX_VALUE && referenceLevel < Float.MAX_VALUE) {
                certainValue = referenceLevel;
            } else {
                certainValue = -Float.MAX_VALUE;
            }
            ThresholdTimeSeriesUtils.getPeakValues(source, result, -1L, certainValue, 0, source.size());
        } else {
            float certainValue;
            if (referenceLevel > -Float.MAX_VALUE && referenceLevel < Float.MAX_VALUE) {
                certainValue = referenceLevel;
            } else {
                // Out-of-range or NaN levels become Float.MAX_VALUE here, the highest finite
                // float.
                certainValue = Float.MAX_VALUE;
            }
            ThresholdTimeSeriesUtils.getLowValues(source, result, -1L, certainValue, 0, source.size());
        }

        return result;
    }


}
