/*
 * Spreads each mean value of a coarse input series over the finer output time steps to build a
 * continuous instantaneous series. calculate walks the output times. Whenever an output time falls
 * in a new input interval, analyseTimeStep loads the previous, current and next means and sizes a
 * value array. It then fills that array with a constant, a rise-or-fall curve or a peak shape. The
 * last value of one interval's array becomes the start of the next, so the intervals join up. When
 * input and output steps differ, the result is volume-corrected against the means by
 * AdjustQUsingMeanDailyDischargeFunction.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.castor.AdjustCoefficientSetChoiceComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeComplexType;
import nl.ixvodex.fews.castor.CoefficientSetChoiceGroup;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.RangeDependentCoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQUsingMeanDailyDischargeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.Flusher;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DisaggregationMeanToInstantaneousFunction implements Calculation, ExtendViewPeriodWithTimeStepFunction, Initializable {

    private static final Logger log = LogManager.getLogger();

    /**
     * Each input value is treated as the mean over the interval that ends at its time and starts
     * at the time of the value before it.
     */
    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;
    private float previousMeanValue = 0;
    private float currentMeanValue = 0;
    private float nextMeanValue = 0;
    private int index = 0;
    /**
     * Values for the current input interval, read in order through indexCalculatedValues and kept
     * until the next interval so its last slot can seed previousInstantaneousValue.
     */
    private float[] calculatedInstantaneousValues = null;
    /**
     * Start level of the current interval: the last value computed for the previous interval, or
     * the previous mean for the first interval analysed.
     */
    private float previousInstantaneousValue = 0f;
    private int indexCalculatedValues = -1;
    /**
     * difma and difmb are the current mean minus the previous and minus the next mean; the
     * a-prefixed fields hold their absolute values.
     */
    private float difma = 0;
    private float adifma = 0;
    private float difmb = 0;
    private float adifmb = 0;
    /**
     * Target for the interval's last slot: the lower of the current and next mean plus a quarter
     * of their difference.
     */
    private float endValue = 0;
    private int numLoc = 0;
    private int lastIndexWithMeanValues = -1;

    @Override
    public int getNumberOfTimeSteps() {
        return 2;
    }

    @Override
    public void calculate() throws Exception {
        // Both resets are needed: the search only assigns while the field is -1, and a null array
        // makes the first interval start from the previous mean.
        lastIndexWithMeanValues = -1;
        calculatedInstantaneousValues = null;
        findLastIndexWithMeanValues();
        if (lastIndexWithMeanValues == -1){
            if (log.isDebugEnabled())
                log.debug("No mean data found, transformation will not start");
            return;
        }
        int currentInputIndex = -1;
        // Index 0 is skipped because an interval needs the mean before it, and indices past the
        // last valid mean have no data. Output times in the same interval reuse the array and
        // advance the cursor.
        for (int i=0; i<output.size(); i++){
            long outputTime = output.getTime(i);
            index = input.firstIndexAfterOrAtTime(outputTime);
            if (index >= 1 && index <= lastIndexWithMeanValues){
                if (index != currentInputIndex) {
                    analyseTimeStep();
                    currentInputIndex = index;
                }
                float calculatedValue = calculatedInstantaneousValues[indexCalculatedValues];
                output.putOriginal(outputTime, calculatedValue);
                indexCalculatedValues++;
            }
            // else the output time lies outside the period covered by the mean values
        }
        // if the input and output time step are equal, no disaggregation takes place and therefore no need to even consider adjusting errors
        if (!input.getTimeStep().equals(output.getTimeStep())){
            // The corrected values come back in a copy, which then overwrites every output value
            // by position.
            TimeSeriesArray correctedOutput = correctVolumeErrors();
            copyCorrectedValuesToOutput(correctedOutput);
        }
    }

     /**
      * An empty or all-NaN input leaves the field at -1, which makes calculate return early.
      */
     private void findLastIndexWithMeanValues() {
        int last = input.size();
        while (lastIndexWithMeanValues == -1 && last > 0){
            last--;
            if (!Float.isNaN(input.getValue(last)))
                lastIndexWithMeanValues = last;
        }
    }

    private void copyCorrectedValuesToOutput(TimeSeriesArray correctedTimeSeriesArray) {
        for (int i=0; i<output.size(); i++){
            float correctedValue = correctedTimeSeriesArray.getValue(i);
            output.setValue(i, correctedValue);
        }
    }

    /**
     * Builds a configuration holding one default coefficient set and passes input as the observed
     * means and output as the simulated discharge, in the order of inputVariableIds.
     */
    private TimeSeriesArray correctVolumeErrors() throws Exception {
        AdjustQUsingMeanDailyDischargeFunction adjustQUsingMeanDailyDischargeFunction = new AdjustQUsingMeanDailyDischargeFunction();
        AdjustQUsingMeanDailyDischargeComplexType adjustQUsingMeanDailyDischargeComplexType = new AdjustQUsingMeanDailyDischargeComplexType();
        AdjustQUsingMeanDailyDischargeCoefficientSetComplexType coefficientSetComplexType = new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType();
        CoefficientSetChoiceGroup group = new CoefficientSetChoiceGroup();
        AdjustCoefficientSetChoiceComplexType adjustCoefficientSetChoiceComplexType = new AdjustCoefficientSetChoiceComplexType();
        adjustCoefficientSetChoiceComplexType.setAdjustQUsingMeanDialyDischarge(new AdjustQUsingMeanDailyDischargeCoefficientSetComplexType[]{coefficientSetComplexType});
        group.setAdjust(adjustCoefficientSetChoiceComplexType);
        RangeDependentCoefficientSetReader rangeDependentCoefficientSetReader = new RangeDependentCoefficientSetReader(group);

        String[] inputVariableIds = {"observedMeanDailyDischarge", "simulatedDischarge"};
        String[] outputVariableIds = {"adjustedSimulatedDischarge"};
        TimeSeriesArray duplicateOutput = output.duplicate();
        new Flusher((new TimeSeriesArrays(duplicateOutput)), null);
        ExceptionUtils.illegalStateWhen(output.getType().isSegmented(), " grids are not supported");

        // When the adjustment is skipped, the duplicate is returned with the uncorrected values.
        if (input.isEveryValueUnreliable()){
            log.warn("No observed mean discharge data is available, no adjustments will be made");
        } else {
            TransformationModuleUtils.runTransformation(new TimeSeriesArray[]{input, output}, inputVariableIds, adjustQUsingMeanDailyDischargeFunction, outputVariableIds, new TimeSeriesArray[]{duplicateOutput}, adjustQUsingMeanDailyDischargeComplexType, rangeDependentCoefficientSetReader);
        }
        return duplicateOutput;
    }

    /**
     * initVars must run first, because on the first interval initValuesArray falls back to the
     * previousMeanValue that initVars has just set.
     */
    private void analyseTimeStep() {
        initVars();
        initValuesArray();

        if (numLoc == 1){
            calculatedInstantaneousValues[0] = currentMeanValue;
            return;
        }

        // if current value does not differ too much from previous and next value, the mean value is used for every step and no additional calculations are needed
        float absoluteDifference = 0.001f * currentMeanValue;
        // The threshold is 0.1% of the mean: for a mean of 100, neighbours of 100.05 and 99.95
        // count as constant. With a negative mean the threshold is negative and this branch is not
        // taken.
        if (!(Math.abs(previousMeanValue - currentMeanValue) > absoluteDifference) && !(Math.abs(nextMeanValue - currentMeanValue) > absoluteDifference)) {
            calculateInstantaneousValuesWhenMeanIsConstant();
        } else if ((currentMeanValue >= previousMeanValue) && (currentMeanValue <= nextMeanValue)) {    // there was a rise
            calculateIstantaneousValuesForRiseOrFall();
        } else if ((currentMeanValue <= previousMeanValue) && (currentMeanValue >= nextMeanValue)) {    // there was a fall
            calculateIstantaneousValuesForRiseOrFall();
        } else {
            // Reached when the current mean lies above both neighbours or below both, so troughs
            // are handled here too.
            calculateInstantaneousValuesForPeak();
        }
    }

    /**
     * Runs from previousInstantaneousValue to endValue, stepping by corFac times the
     * smaller-to-larger difference ratio times 1/(numLoc-i-1). The fill runs backwards from
     * endValue when the previous difference is larger, otherwise forwards. Example: numLoc 4,
     * start 10, endValue 12.5, adifma 5, adifmb 10 gives 10.42, 10.63, 11.25, 12.5.
     */
    private void calculateIstantaneousValuesForRiseOrFall() {
        float cennew = 1.0f;
        float corFac = endValue - previousInstantaneousValue;

        if (adifma > adifmb){
            if (adifma < .0001) {
                adifma = .01f;
            }
            for (int i=0; i<calculatedInstantaneousValues.length-1; i++){
                float mult = 1.0f/(numLoc  -i - cennew);
                calculatedInstantaneousValues[calculatedInstantaneousValues.length-2-i] = endValue - mult * corFac * adifmb / adifma;
            }
        } else {
            if (adifmb < .0001)
                adifmb = .01f;
            for (int i=0; i<calculatedInstantaneousValues.length-1; i++){
                float mult = 1.0f/(numLoc  -i - cennew);
                calculatedInstantaneousValues[i] = previousInstantaneousValue + mult * corFac * adifma / adifmb;
            }
        }
        calculatedInstantaneousValues[calculatedInstantaneousValues.length-1] = endValue;
    }

    /**
     * At the last valid index the next mean falls back to the current one. Means 10 and 20, in
     * either order, give endValue 12.5.
     */
    private void initVars() {
        previousMeanValue = input.getValue(index-1);
        currentMeanValue = input.getValue(index);
        if (index < lastIndexWithMeanValues && index + 1 < input.size()){
            nextMeanValue = input.getValue(index+1);
        } else nextMeanValue = currentMeanValue;
        difma = currentMeanValue - previousMeanValue;
        adifma = Math.abs(difma);
        difmb = currentMeanValue - nextMeanValue;
        adifmb = Math.abs(difmb);
        endValue = currentMeanValue - 0.75f * (currentMeanValue - nextMeanValue);
        if (currentMeanValue < nextMeanValue) {
            endValue = currentMeanValue + 0.25f * (nextMeanValue - currentMeanValue);
        }
    }

    /**
     * Puts one extreme, newtop, at slot top and draws straight lines to it from the start level
     * and from it to endValue. top starts at the centre, shifts towards the side with the smaller
     * difference and is clamped to 0..length-2. Example: length 4, means 6, 10, 8, start 7 give
     * 8.25, 9.5, 10.75, 8.5.
     */
    private void calculateInstantaneousValuesForPeak() {
        float topLoc;
        float newtop = currentMeanValue + 0.25f * (difma + difmb) / 2;
        // A negative extreme for a positive mean is lifted to 0.0001.
        if (newtop < 0 && currentMeanValue > 0) {
            newtop = 0.0001f;
        }

        float ctop = (calculatedInstantaneousValues.length - 1.0f) / 2.0f;
        if (adifmb > adifma) {
            topLoc = ctop - (adifmb / adifma) / 2.0f;
        } else {
            topLoc = ctop + (adifma / adifmb + 0.5f) / 2.0f;
        }

        int top = (int) (topLoc + 0.5f);

        // An index at or past the last slot is pulled back to the second-last slot, leaving the
        // last slot for endValue.
        if (top >= calculatedInstantaneousValues.length - 1) {
            top = calculatedInstantaneousValues.length - 2;
        }
        if (top < 0) {
            top = 0;
        }
        calculatedInstantaneousValues[top] = newtop;
        calculatedInstantaneousValues[calculatedInstantaneousValues.length-1] = endValue;
        float tempValue = (newtop - previousInstantaneousValue) / (top + 1);
        for (int i=0; i<top; i++){
            calculatedInstantaneousValues[i] = previousInstantaneousValue + (i + 1) * tempValue;
        }
        tempValue = (endValue - newtop) / (calculatedInstantaneousValues.length-1-top);
        for (int i=top+1; i<calculatedInstantaneousValues.length; i++){
            calculatedInstantaneousValues[i] = newtop + (i - top) * tempValue;
        }
    }

    private void calculateInstantaneousValuesWhenMeanIsConstant() {
        for (int i=0; i<calculatedInstantaneousValues.length; i++){
            calculatedInstantaneousValues[i] = currentMeanValue;
        }
        indexCalculatedValues = 0;
    }

    /**
     * numLoc counts timeStep.nextTime steps from the interval start until the stepped time is no
     * longer before the interval end. The old array's last value is read before the array is
     * replaced.
     */
    private void initValuesArray() {
        previousInstantaneousValue = (calculatedInstantaneousValues != null) ? calculatedInstantaneousValues[calculatedInstantaneousValues.length-1] : previousMeanValue;
        long startTime = input.getTime(index-1);
        long endTime = input.getTime(index);
        TimeStep timeStep = output.getHeader().getTimeStep();
        numLoc = 0;
        while (endTime > timeStep.nextTime(startTime, numLoc)){
            numLoc++;
        }
        calculatedInstantaneousValues = new float[numLoc];
        indexCalculatedValues = 0;
    }

    @Override
    public void init() throws Exception {
        if (!TransformationModuleUtils.isTimeStepALargeThanTimeStepB(input.getTimeStep(), output.getTimeStep(), output.getStartTime()))
            throw new Exception("The time step of the input should be larger than the time step of the output, transformation will not start");
    }
}
