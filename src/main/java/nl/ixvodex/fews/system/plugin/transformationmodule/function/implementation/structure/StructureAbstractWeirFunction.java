/*
 * Turns a series of head-level inputs into discharge over one output period by treating the weir
 * flow as piecewise constant between input times. startCalculation resets the accumulators for the
 * period that ends at output.time and lasts output.periodLength. Each addInput after the first
 * adds flow times duration for the stretch since the previous input, and calculate adds the last
 * stretch up to output.time. The accumulated volume is then written out, or converted to an
 * average flow for instantaneous parameters. Subclasses supply the flow formula, the tail level
 * and the weir type.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.timeseries.ParameterType;

public abstract class StructureAbstractWeirFunction implements MultipleTimeFunction, FunctionComplexTypeConsumer, CoefficientSetConsumer {

    /**
     * Current head level input. Its time stamp drives the interval bookkeeping and its value feeds
     * the subclass flow formula.
     */
    protected InputVariable headLevel = new InputVariable();

    private OutputVariable output = new OutputVariable();
    protected float lowerLimit = 0.0f;
    protected float upperLimit = 0.0f;
    protected float pUpValue = 0.0f;
    /**
     * 999 is the default until a subclass coefficient set replaces it.
     */
    protected float sSlope = 999f;
    protected float width = 0.0f;
    /**
     * Passed to the flow formula. Subclasses set 2 for backwater variants and 3 for weir type 1 in
     * init.
     */
    protected int calcType = 0;

    /**
     * Accumulated volume, summed as flow times seconds over the period.
     */
    private float tempOutputValue = 0.0f;
    private byte tempOutputFlag = (byte)-1;

    private long startPeriod;

    private boolean firstInput;

    /**
     * Starts at Long.MIN_VALUE, so the first interval is clipped to startPeriod.
     */
    private long previousTime; // used to calculate the timestamp of the last input series before the start of the calculation period
    private float previousHeadLevel; //input headlevel before or within the current calculation period

    private float weirFlow = Float.NaN;


    public abstract void init() throws WorkflowPluginException;
    public abstract void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws Exception;

    @Override
    public abstract void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception;

    protected abstract void setPreviousTailLevel();
    /**
     * Zero by default, for weirs that have no tail level input.
     */
    protected float getTailLevelValue(){return 0.0f;}
    protected abstract int getWeirType();
    protected abstract float getCalculatedWeirFlow(float tailLevel);


    @Override
    public void calculate() {
        // Clips the last stretch so that input times before the period start do not add volume.
        long startTime = previousTime < startPeriod? startPeriod: previousTime;

        long endTime = output.time;
        long calculationPeriodDuration = endTime - startTime;
        // Skipped when the last input falls at or after output.time.
        if (calculationPeriodDuration>0){ //cannot calculate within a 0 period duration
            calculateCurrentDischarge(calculationPeriodDuration);
        }
        if (output.getHeader().getParameterType() == ParameterType.INSTANTANEOUS){
            //convert qsum to q
            tempOutputValue = ((1000f/(float)output.periodLength) * tempOutputValue);
        }
        output.value = tempOutputValue;
        output.flag = tempOutputFlag;
    }

    @Override
    public void startCalculation(int numberOfInputTimes) throws Exception {
        previousTime = Long.MIN_VALUE; // used to calculate the timestamp of the last input series before the start of the calculation period
        previousHeadLevel = Float.NaN;

        startPeriod = output.time - output.periodLength;

        tempOutputValue = 0.0f;
        tempOutputFlag = (byte)-1;

        firstInput = true;
    }

    @Override
    public void addInput(int i) {
        // The first input, which is at or before the period start because of MATCH_OR_PREVIOUS,
        // only sets the starting state and adds no volume.
        if (firstInput){
            previousTime = headLevel.time;
            previousHeadLevel = headLevel.value;
            setPreviousTailLevel();
            firstInput = false;
            return;
        }
        long startTime = previousTime < startPeriod? startPeriod: previousTime;

        // Clips to the period end, so an input after output.time adds volume only up to that end.
        long endTime = output.time < headLevel.time ? output.time: headLevel.time;
        long calculationPeriodDuration = endTime - startTime;
        if (output.time!= Long.MIN_VALUE) {
            previousHeadLevel = headLevel.value;
            setPreviousTailLevel();
        }

        // The flow uses the current head level, held constant over the stretch from the previous
        // input.
        calculateCurrentDischarge(calculationPeriodDuration);

        previousHeadLevel = headLevel.value;
        setPreviousTailLevel();

        previousTime = headLevel.time;
    }

    private void calculateCurrentDischarge(long calculationPeriodDuration){
        // A NaN head level makes the whole period NaN with flag 9. Any later additions keep it
        // NaN, because NaN plus anything is NaN.
        if (Float.isNaN(previousHeadLevel)){
            tempOutputValue = Float.NaN;
            tempOutputFlag = (byte)9;
            return;
        }
        float tailValue = getTailLevelValue();
        weirFlow = getCalculatedWeirFlow(tailValue);
        // Infinite flows are turned into NaN, which then makes the accumulated total NaN.
        if (Float.isInfinite(weirFlow)){
            weirFlow = Float.NaN;
        }
        // The duration is in milliseconds, so dividing by 1000 gives flow times seconds. The
        // compound assignment narrows the result back to float.
        tempOutputValue += (weirFlow * calculationPeriodDuration) / 1000.0D;
    }

    @Override
    public long getStartTime() throws Exception {
        return output.time - output.periodLength;
    }

    @Override
    public long getEndTime() {
        return output.time;
    }

    @Override
    public InputBoundary getStartBoundary() {
        // Both boundaries take the value at or before the boundary time, so the head level at the
        // period start is known.
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override
    public InputBoundary getEndBoundary() {
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override
    public TransformationType getTransformationType() {
        return TransformationType.AGGREGATION;
    }
}
