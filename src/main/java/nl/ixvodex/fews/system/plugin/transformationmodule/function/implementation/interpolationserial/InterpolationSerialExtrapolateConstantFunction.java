/*
 * Fills the leading gap, the trailing gap or both gaps of a series by copying the nearest valid
 * value into them. setFunctionComplexType must run before calculate, because it sets the gap limit
 * and the direction that calculate switches on. calculate puts input into output and then hands
 * output to TimeSeriesUtils with one or both fillers. Both fillers read the shared maxGapLength
 * and refuse any gap longer than it, and a refused gap stays as it was.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialExtrapolateConstantComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.NonEquidistantInputDataExtendFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class InterpolationSerialExtrapolateConstantFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput,FunctionComplexTypeConsumer, ExtendViewPeriodWithConstantLengthFunction, NonEquidistantInputDataExtendFunction {
    /**
     * calculate reads input and writes output, but nothing in this class assigns them, so they
     * must be set before calculate runs.
     */
    protected TimeSeriesArray input = null, output = null;
    /**
     * Integer.MAX_VALUE means there is no limit when the configuration gives none.
     */
    private int maxGapLength = Integer.MAX_VALUE;
    /**
     * -1 matches no case in calculate, so calling calculate before setFunctionComplexType throws
     * IllegalArgumentException.
     */
    private int extrapolateDirectionType = -1;

    public void init() throws WorkflowPluginException {
    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) {
        InterpolationSerialExtrapolateConstantComplexType complexType = (InterpolationSerialExtrapolateConstantComplexType) functionComplexType;
        if (complexType.hasMaxGapLength()) {
            // A limit of 0 would refuse every gap, so values of 0 or less are rejected; a
            // non-numeric value makes parseInt throw NumberFormatException.
            if (Integer.parseInt(complexType.getMaxGapLength()) <= 0) {
                throw new IllegalArgumentException("InterpolationSerialExtrapolateConstant: maxGapLength should be > 0.");
            }
            maxGapLength = Integer.parseInt(complexType.getMaxGapLength());
        }
        extrapolateDirectionType = complexType.getExtrapolateDirection().getType();
    }

    /**
     * If first value is invalid the value is repeated at the beginning of the time series.
     */
    private final TimeSeriesArrayFiller startFiller = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            // Returning false leaves the gap unfilled; with maxGapLength 3, for example, a leading
            // run of 4 invalid values stays invalid.
            if (length > maxGapLength) {
                return false;
            }
            // Index length is the first value after the gap only when the gap begins at index 0,
            // as a leading gap does; start 0 and length 2 copy index 2 into indexes 0 and 1.
            int indexOfValidValue = length;// first valid value was added
            TimeSeriesUtils.copySingleValueToRange(timeSeriesArray, indexOfValidValue, timeSeriesArray, start, length);
            return true;
        }
    };

    /**
     * If last value is invalid the value is repeated at the end of the time series.
     */
    private final TimeSeriesArrayFiller endFiller = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            if (length > maxGapLength) {
                return false;
            }
            // The value just before the trailing gap is copied into it; start 8 and length 2 copy
            // index 7 into indexes 8 and 9.
            int indexOfValidValue = start - 1;// last valid value was added
            TimeSeriesUtils.copySingleValueToRange(timeSeriesArray, indexOfValidValue, timeSeriesArray, start, length);
            return true;
        }
    };

    public void calculate() {
        // The gaps are found and filled in output, so input has to be put there first.
        output.put(input);
        switch (extrapolateDirectionType) {
            // Types 0, 1 and 2 select the start, the end or both; for 2 the start gap is filled
            // before the end gap.
            case 0: {
                TimeSeriesUtils.fillStartGap(output, startFiller);
                break;
            }
            case 1: {
                TimeSeriesUtils.fillEndGap(output, endFiller);
                break;
            }
            case 2: {
                TimeSeriesUtils.fillStartGap(output, startFiller);
                TimeSeriesUtils.fillEndGap(output, endFiller);
                break;
            }
            default:
                throw new IllegalArgumentException("'" + extrapolateDirectionType + "' is not a valid InterpolationSerialExtrapolateConstantDirectionEnumStringType.");
        }
    }
    /**
     * Returning 0 asks for no extension of the view period.
     */
    public long getAbsoluteExtentensionViewPeriod(){
        return 0L;
    }

    /**
     * Returning false means non-equidistant input data is not extended for this function.
     */
    public boolean extendNonEquidistantInputData() {
        return false;
    }
}
