/*
 * Accumulates weir discharge over one output time step from a head level series, with subclasses
 * supplying the flow formula and optionally a tail level. startCalculation resets the running
 * total and fixes the window as one time step ending at the output time. addInput is then called
 * for each head level sample, and each interval between samples, clipped to the window, adds flow
 * times seconds to the total. calculate adds the stretch after the last sample and writes the
 * total, converted to a rate for instantaneous output. A NaN head level makes the result NaN with
 * a missing flag.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure;

import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.Variable;

public abstract class StructureAbstractWeirFunction implements Calculation, ExtendViewPeriodWithTimeStepFunction, Aggregation,
                                                             FunctionComplexTypeConsumer, CoefficientSetConsumer {

  @Input
  Variable headLevel = null;

  @Output
  Variable output = null;

  protected float lowerLimit = 0.0f;
  protected float upperLimit = 0.0f;
  protected float pUpValue = 0.0f;
  protected float sSlope = 999.0f;
  protected float width = 0.0f;
  protected int calcType = 0;
  /**
   * Running volume for the current step, the sum of flow times interval seconds; startCalculation
   * resets it.
   */
  private float tempOutputValue = 0.0f;
  private Flag tempOutputFlag = null;

  private long startPeriod;
  private boolean firstInput;
  private long previousTime;
  private float previousHeadLevel;

  @Override
  public int getNumberOfTimeSteps() {
    return 2;
  }

  @Override
  public void calculate() {
    // previousTime is Long.MIN_VALUE until a first sample arrives, so the window start is used
    // then; a sample older than the window start is also clipped to it.
    long effectiveStart = previousTime < startPeriod ? startPeriod : previousTime;
    long duration = output.time - effectiveStart;

    // add the flow amount for the remaining part of the time step
    if (duration > 0)
      calculateCurrentDischarge(duration);

    if (output.header.getParameterType() == ParameterType.INSTANTANEOUS)
      tempOutputValue = 1000.0f / output.timeStepMillis * tempOutputValue;
    output.value = tempOutputValue;
    output.flag = tempOutputFlag;
  }

  @Override
  public void startCalculation(int index) throws Exception {
    previousTime = Long.MIN_VALUE;
    previousHeadLevel = Float.NaN;
    // startPeriod is one time step before the output time, the same value getStartTime returns.
    startPeriod = output.time - output.timeStepMillis;
    tempOutputValue = 0.0f;
    tempOutputFlag = null;
    firstInput = true;
  }

  @Override
  public void addInput(int index) {
    // The first sample only records its time and levels and adds no flow, because there is no
    // earlier point to measure an interval from.
    if (firstInput) {
      previousTime = headLevel.time;
      previousHeadLevel = headLevel.value;
      setPreviousTailLevel();
      firstInput = false;
      // noinspection UnnecessaryReturnStatement
      return;
    } else {
      long effectiveStart = previousTime < startPeriod ? startPeriod : previousTime;
      // The interval ends at the sample or the output time, whichever is earlier, so flow past the
      // step end is not counted; with a window of 11:00 to 12:00, a previous sample at 10:45 and
      // the current one at 11:30, the duration is 30 minutes.
      long duration = (output.time < headLevel.time ? output.time : headLevel.time) - effectiveStart;

      // use the current head and tail level for the flow over this interval
      if (output.time != Long.MIN_VALUE) {
        previousHeadLevel = headLevel.value;
        setPreviousTailLevel();
      }

      calculateCurrentDischarge(duration);

      previousHeadLevel = headLevel.value;
      setPreviousTailLevel();
      previousTime = headLevel.time;

    }

  }

  private void calculateCurrentDischarge(long duration) {
    if (Float.isNaN(previousHeadLevel)) {
      tempOutputValue = Float.NaN;
      tempOutputFlag = Flag.ORIGINAL_MISSING;
    } else {
      float currentFlow = getCalculatedWeirFlow(getTailLevelValue());
      // Infinite flow becomes NaN so that the total turns NaN rather than infinite.
      if (Float.isInfinite(currentFlow))
        currentFlow = Float.NaN;
      // Milliseconds divided by 1000 give seconds; once the total is NaN, every later addition
      // keeps it NaN.
      tempOutputValue = (float) (tempOutputValue + currentFlow * duration / 1000.0);
    }
  }

  @Override
  public long getStartTime() throws Exception {
    return output.time - output.timeStepMillis;
  }

  @Override
  public long getEndTime() {
    return output.time;
  }

  @Override
  public InputBoundary getStartBoundary() {
    return InputBoundary.MATCH_OR_PREVIOUS;
  }

  @Override
  public InputBoundary getEndBoundary() {
    return InputBoundary.MATCH_OR_PREVIOUS;
  }

  protected abstract void setPreviousTailLevel();

  /**
   * Tail level used when a subclass has no tail input.
   */
  protected float getTailLevelValue() {
    return 0.0f;
  }

  protected abstract int getWeirType();

  protected abstract float getCalculatedWeirFlow(float tailLevelValue);

}
