/*
 * Fills the leading gap, the trailing gap or both gaps of a series with values that move
 * exponentially from the nearest valid value towards a base value. setFunctionComplexType reads
 * the gap limit, the recession constant, the base value and the direction, and keeps the
 * configuration object for the error message in calculate. calculate overwrites output with the
 * input values and then passes output to TimeSeriesUtils with one or both fillers. The fillers
 * read the shared fields, so configuration must come before calculate. Each filled step multiplies
 * the distance to baseValue by decayValue.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import java.util.Date;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialExtrapolateExponentialComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.NonEquidistantInputDataExtendFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public class InterpolationSerialExtrapolateExponentialFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput,
        FunctionComplexTypeConsumer, ExtendViewPeriodWithConstantLengthFunction, NonEquidistantInputDataExtendFunction {

    private static final Logger log = Logger.getLogger(InterpolationSerialExtrapolateExponentialFunction.class);
    /**
     * The caller sets these; calculate reads input and writes the filled result to output.
     */
    TimeSeriesArray input, output;
    /**
     * Until setFunctionComplexType runs, the limit is 0 and every non-empty gap is refused.
     */
    private int maxGapLength = 0;
    private float decayValue = 0, baseValue = 0;
    private InterpolationSerialExtrapolateExponentialComplexType complexType = null;
    /**
     * The default 0 selects filling of the start gap only.
     */
    private int extrapolationType = 0;


    /**
     * If more then maxGapLength invalid values are present in timeSeries at start, the method should return false.
     * start: index in timeSeries of the 1st element to fill (so 0, if timeSeries starts with an invalid value)
     * length: number of consecucive invalid values
     */
    private final TimeSeriesArrayFiller startFiller = new TimeSeriesArrayFiller() {

        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            // Empty gaps and gaps longer than maxGapLength are refused and left unfilled.
            if ((length > maxGapLength) || (length == 0)) {
                return false;
            }
            // The first valid value after the leading gap is the point the extrapolation starts
            // from.
            float lastValue = timeSeriesArray.getValue(start + length);
            if (log.isDebugEnabled()) {
                log.debug("Filling start gap with baseValue " + baseValue + " and recession coeffcient " + decayValue +
                        " from " + new Date(timeSeriesArray.getTime(start)) + " until " +
                        new Date(timeSeriesArray.getEndTime()));
            }
            // With lastValue 10, baseValue 2 and decayValue 0.5, the distance is 8, so moving
            // backwards the gap receives 6, then 4, then 3.
            float value = lastValue - baseValue;
            // The loop runs down to index 0 instead of stopping at start; for a leading gap start
            // is 0, so both give the same range.
            for (int i = start + length - 1; i >= 0; i--) {
                value *= decayValue;
                timeSeriesArray.setValue(i, value + baseValue);
            }
            return true;
        }
    };

    /**
     * If more then maxGapLength invalid values are present in timeSeries at the end, the method should return false.
     * start: index in timeSeries of the 1st element to fill
     * length: number of consecucive invalid values
     */
    private final TimeSeriesArrayFiller endFiller = new TimeSeriesArrayFiller() {
        public boolean fill(TimeSeriesArray timeSeriesArray, int start, int length) {
            if ((length > maxGapLength) || (length == 0)) {
                return false;
            }
            // The last valid value before the gap is the starting point; with the numbers above,
            // moving forward the gap receives 6, 4, 3 and so on.
            float lastValue = timeSeriesArray.getValue(start - 1);
            float value = lastValue - baseValue;

            if (log.isDebugEnabled()) {
                log.debug("Filling end gap with baseValue " + baseValue + " and recession coeffcient " + decayValue +
                        " from " + new Date(timeSeriesArray.getTime(start)) + " until " +
                        new Date(timeSeriesArray.getEndTime()));
            }
            // The loop runs to the end of the array instead of start + length; for a trailing gap
            // both give the same range.
            for (int i = start; i < timeSeriesArray.size(); i++) {
                value *= decayValue;
                timeSeriesArray.setValue(i, value + baseValue);
            }
            return true;
        }
    };

    public void calculate() throws Exception {
        // The gaps are detected and filled in output, so the input values must be copied there
        // first.
        TransformationModuleUtils.overwriteValuesInTargetWithValuesFromSource(input, output);
        // Types 0, 1 and 2 select the start, the end or both; for 2 the start gap is filled first.
        switch (extrapolationType) {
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
                throw new IllegalArgumentException("'" + complexType.getExtrapolateDirection() + "' is not a valid InterpolationSerialExtrapolateConstantDirectionEnumStringType.");

        }
    }

    public void init() throws WorkflowPluginException {

    }



    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        complexType = (InterpolationSerialExtrapolateExponentialComplexType) functionComplexType;
        // A missing limit means no limit; a configured value of 0 or less is accepted here and
        // makes the fillers refuse every non-empty gap.
        maxGapLength = (complexType.hasMaxGapLength() ? Integer.parseInt(complexType.getMaxGapLength()) : Integer.MAX_VALUE);
        // decayValue is the factor applied to the distance from baseValue at each step; a value of
        // 1 keeps the distance constant.
        decayValue = complexType.getRecessionConstant();
        baseValue = complexType.getBaseValue();
        extrapolationType = complexType.getExtrapolateDirection().getType();
    }
    /**
     * Returning 0 asks for no extension of the view period.
     */
    public long getAbsoluteExtentensionViewPeriod(){
        return 0L;
    }

    /**
     * Returning false means non-equidistant input data is not extended.
     */
    public boolean extendNonEquidistantInputData() {
        return false;
    }
}
