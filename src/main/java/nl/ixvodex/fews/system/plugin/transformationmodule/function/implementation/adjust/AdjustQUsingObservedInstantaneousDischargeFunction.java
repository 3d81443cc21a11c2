package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust;

import java.util.Date;

import nl.ixvodex.fews.castor.AdjustQUsingInstantaneousDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType;
import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleVariableOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Transformation module function to adjust a simulated instantaneous time series with observed data.
 *
 * Where an observed value is available it is used directly. Otherwise the gap in the observed data around the
 * timestamp is analysed. If the gap is no larger than the maximum gap size and observed values are available on both
 * sides, the ratio or difference between observed and simulated values at both sides of the gap is linearly
 * interpolated and applied to the simulated value.
 * Otherwise the blending technique is used: the difference between observed and simulated value at the start of the gap
 * is applied forward with a weight that decreases linearly to zero over the blending steps, and the difference at the
 * end of the gap is applied backward in the same way. Both corrections are added to the simulated value.
 */
public class AdjustQUsingObservedInstantaneousDischargeFunction
        implements MultipleTimeMultipleArrayInputMultipleVariableOutput, CoefficientSetConsumer,
                   FunctionComplexTypeConsumer {

    private static final Logger log = LogManager.getLogger();
    private TimeSeriesArray observedDischarge = null;                //observed values
    private TimeSeriesArray simulatedInstantaneousDischarge = null;    //simulated values
    private OutputVariable adjustedForecastDischarge = null;                //output adjusted forecast values

    private int gapSize = 0;                        //size of the gap in number of timesteps
    private int maxGap = 0;                    //maximum gapsize for which interpolation is used
    private float ratioLeft = 0;                //factor for ratio interpolation left of the gap
    private float ratioRight = 0;                //factor for ratio interpolation right of the gap
    private float differenceLeft = 0;            //factor for difference interpolation left of the gap
    private float differenceRight = 0;            //factor for difference interpolation right of the gap
    private long startGap = 0;                    //start of the gap in this way an interpolation can be done in both directions of the gap
    private long endGap = 0;                    //end of the gap in this way an interpolation can be done in both directions of the gap
    /**
     * Gap state carries over between calculate calls and is reset only when an observed value is
     * used. All missing times after that value therefore reuse one analysis, which fits only if
     * the calls come in time order.
     */
    private boolean gapCalculationDone = false;        //true if the gap analyse is done.
    private boolean overruleRatioConfig = false;    //this boolean will change to false if scaling is ok at both sides of the gap
    private int blendingSteps = 0;
    private int correction = 0;
    private boolean disableAdjustment = false;
    private boolean correctNegativeFlowValuesToZero = true;

    @Override
    public void setCoefficientSet(final CoefficientSetBaseComplexType coefficientSetBase)
            throws Exception {
        AdjustQUsingInstantaneousDischargeCoefficientSetComplexType coefficientSet =
                (AdjustQUsingInstantaneousDischargeCoefficientSetComplexType) coefficientSetBase;
        // Interpolation type 0 selects RATIO, and any other value selects DIFFERENCE.
        if (coefficientSet.getInterpolationType().getType() == 0)
            type = InterpolationType.RATIO;
        else
            type = InterpolationType.DIFFERENCE;
        // maxGap takes the configured blending steps as they are, without the correction factor.
        this.maxGap =
                coefficientSet.getBlendingSteps();
        // blendingSteps is scaled by correction, which stays 0 until init sets it to 1. If this
        // runs before init, blendingSteps is 0 and blending adds no adjustment.
        this.blendingSteps =
                coefficientSet.getBlendingSteps()*correction;
        // disableAdjustment stays false unless the configuration sets it.
        if (coefficientSet.hasDisableAdjustment()) this.disableAdjustment = coefficientSet.getDisableAdjustment();
    }

    @Override
    public void setFunctionComplexType(final FunctionBaseComplexType functionComplexType) throws Exception {
        this.correctNegativeFlowValuesToZero =
                ((AdjustQUsingObservedInstantaneousDischargeComplexType) functionComplexType)
                        .getCorrectNegativeFlowValuesToZero();
    }

    private enum InterpolationType {RATIO, DIFFERENCE}

    private InterpolationType type = null;

    /**
     * Linear interpolation in the gap with the observed data. This creates a smooth transition between the two data series.
     */
    private void interpolateValue() {
        if (endGap == -1 || startGap == -1)
            return;
        if (adjustedForecastDischarge == null)
            return;
        // The weights fall linearly across the gap and always sum to 1. With a gap from 00:00 to
        // 04:00, time 01:00 gives weightLeft 0.75 and weightRight 0.25. Ratios of 1.2 and 0.8 then
        // give 1.1.
        float weightLeft = (((((float) (endGap - adjustedForecastDischarge.time)) * 1) / ((float) (endGap - startGap)))
                           * 1);
        float weightRight = (((((float) (adjustedForecastDischarge.time - startGap)) * 1) / ((float) (endGap - startGap)))
                             * 1);
        switch (type) {
            case RATIO:
                // Difference interpolation is forced when either ratio exceeds 5 or the two differ
                // by more than a factor 2. For example, 1.5 and 0.6 differ by a factor 2.5 and
                // force it.
                if (overruleRatioConfig)
                    interpolateDifference(weightLeft, weightRight);
                else
                    interpolateRatio(weightLeft, weightRight);
                break;
            case DIFFERENCE:
                interpolateDifference(weightLeft, weightRight);
                break;
        }
    }

    /**
     * This function interpolates the data based on the ratio of the modelled and observed data at the left and right side of the gap.
     *
     * @param weightLeft weight of the ratio at the left side of the gap
     * @param weightRight weight of the ratio at the right side of the gap
     */
    private void interpolateRatio(float weightLeft, float weightRight) {
        if (adjustedForecastDischarge == null)
            return;
        float ratio = ((weightRight * ratioRight) + (weightLeft * ratioLeft));
        adjustedForecastDischarge.value = (simulatedInstantaneousDischarge.getValue(simulatedInstantaneousDischarge.indexOfTime(
                adjustedForecastDischarge.time)) * ratio);
    }

    /**
     * This function interpolates the data based on the difference of the modelled and observed data at the left and right side of the gap.
     *
     * @param weightLeft weight of the difference at the left side of the gap
     * @param weightRight weight of the difference at the right side of the gap
     */
    private void interpolateDifference(float weightLeft, float weightRight) {
        if (adjustedForecastDischarge == null)
            return;
        float difference = ((weightRight * differenceRight) + (weightLeft * differenceLeft));
        adjustedForecastDischarge.value = (simulatedInstantaneousDischarge.getValue(simulatedInstantaneousDischarge.indexOfTime(
                adjustedForecastDischarge.time)) + difference);
    }

    @Override
    public void init() throws WorkflowPluginException {
        if (adjustedForecastDischarge == null)
            throw new WorkflowPluginException("init of time series was not correct");

        // The output and the simulated series must share one time step, because gap sizes and
        // blending steps are counted in that step.
        if (!adjustedForecastDischarge.getHeader().getTimeStep().equals(simulatedInstantaneousDischarge.getHeader().getTimeStep()))
            throw new WorkflowPluginException("The time step of the forecast discharge is different than the timestep of the output," +
                                "Transformation will be stopped");

        // The observed step must be a whole multiple of the simulated step. 1 h over 15 min
        // passes, while 1 h over 45 min leaves 15 min and throws.
        if (((int) (observedDischarge.getHeader().getTimeStep().getStepMillis() % simulatedInstantaneousDischarge.getHeader().getTimeStep().getStepMillis())) != 0)
            throw new WorkflowPluginException("The time step of the observed discharge is not an even multiple of the output, transfomation will be stopped");

        correction =
                1;
        if (log.isDebugEnabled())
            log.debug("Blendings steps are corrected with factor " + correction);
        // This is only a warning; every time then goes through gap handling.
        if (observedDischarge.isEveryValueUnreliable()) {
            log.warn("No observed instantaneous discharge data is available, no adjustments will be made");
        }
    }

    @Override
    public void calculate() {
        if (((simulatedInstantaneousDischarge == null)) || (adjustedForecastDischarge == null))
            throw new IllegalArgumentException(
                    "Input and output time series cannot be null for AdjustQUsingObservedInstantaneousDischargeFunction");

        // With adjustment disabled, the simulated value is passed through. If the simulated series
        // lacks this time, the output value is left as it is.
        if (disableAdjustment) {
            int index = simulatedInstantaneousDischarge.indexOfTime(this.adjustedForecastDischarge.time);
            if (index != -1)
                this.adjustedForecastDischarge.value = this.simulatedInstantaneousDischarge.getValue(index);
            return;
        }

        int index = this.observedDischarge.indexOfTime(this.adjustedForecastDischarge.time);
        float value = (index != -1) ? this.observedDischarge.getValue(index) : Float.NaN;
        // A reliable observed value is used as it is and bypasses the negative clamp. It also
        // clears the gap flag, so the next missing time analyses a new gap.
        if (!Float.isNaN(value) && !this.observedDischarge.isValueUnreliable(index)) {
            gapCalculationDone = false;
            if (log.isDebugEnabled())
                log.debug(
                        "Observed discharge with value:" + value + " available at time " + new Date(this.adjustedForecastDischarge.time));
            this.adjustedForecastDischarge.value = value;
            return;
        }

        // Only the first missing time after an observed value analyses the gap. Later times reuse
        // startGap, endGap and the left and right factors.
        if (!gapCalculationDone) analyseGap();

        // Blending is used when the gap is wider than maxGap, a side has no usable observation, or
        // a side's difference is NaN. gapSize is counted in output steps: 00:00 to 06:00 with an
        // hourly step gives 6.
        if ((gapSize > maxGap) || (startGap == -1) || (endGap == -1) || (Float.isNaN(differenceLeft)) ||
            (Float.isNaN(differenceRight)))
            blendValue();
        else interpolateValue();
        // The clamp applies only to blended and interpolated values.
        if (correctNegativeFlowValuesToZero && this.adjustedForecastDischarge.value < 0) this.adjustedForecastDischarge.value = 0;
    }

    /**
     * Use the difference on a point directly before and a point directly after the gap only on the nearest points and the difference will linearly decrease to zero
     * over the blending steps.
     */
    private void blendValue() {
        if (this.adjustedForecastDischarge == null)
            return;

        // These are whole output steps since the gap start and before the gap end, rounded down by
        // the integer division.
        int stepsAfterStart = (int) ((this.adjustedForecastDischarge.time - this.startGap) /
                                     this.adjustedForecastDischarge.getHeader().getTimeStep().getStepMillis());
        int stepsBeforeEnd = (int) ((this.endGap - this.adjustedForecastDischarge.time) /
                                    this.adjustedForecastDischarge.getHeader().getTimeStep().getStepMillis());

        int index = this.simulatedInstantaneousDischarge.indexOfTime(this.adjustedForecastDischarge.time);
        float originalValue = Float.NaN;
        // Without a simulated value at this time, the result is NaN.
        if (index != -1) originalValue = this.simulatedInstantaneousDischarge.getValue(index);
        float adjustment = 0;

        // The forward weight falls from 1 at the gap start to 0 after blendingSteps. With 4 steps,
        // a time one step after the start gets 0.75 × differenceLeft.
        if ((stepsAfterStart < this.blendingSteps) && (this.startGap != -1)) {
            float recencyWeightRight =
                    (1 - ((((float) stepsAfterStart) * 1) / ((float) this.blendingSteps)) * 1);
            if (log.isDebugEnabled())
                log.debug(
                        "Blending forward, calculated adjustment is " + (recencyWeightRight * this.differenceLeft));
            adjustment = (recencyWeightRight * this.differenceLeft);
        }


        // The backward part is added to the forward part, so in a short gap both sides contribute.
        if ((stepsBeforeEnd < this.blendingSteps) && (endGap != -1)) {
            float recencyWeightRight =
                    (1 - ((((float) stepsBeforeEnd) * 1) / ((float) this.blendingSteps)) * 1);
            adjustment += (recencyWeightRight * this.differenceRight);
            if (log.isDebugEnabled())
                log.debug(
                        "Blending backward, calculated adjustment is " + (recencyWeightRight * this.differenceRight));
        }

        if (log.isDebugEnabled()) log.debug("Simulated forecast will be adjusted with " + adjustment);

        this.adjustedForecastDischarge.value = originalValue + adjustment;
        if (log.isDebugEnabled())
            log.debug("Simulated discharge is adjusted at time " + new Date(this.adjustedForecastDischarge.time) +
                      " from " + originalValue + "  to " + this.adjustedForecastDischarge.value);
    }

    /**
     * this function determines the start and end of the gap, the size of the gap ('length' of gap in no of timesteps)
     * and the left and right interpolation factors.
     */
    private void analyseGap() {

        if (this.adjustedForecastDischarge == null)
            return;

        if (log.isDebugEnabled()) log.debug("Start analysing gap");
        // left side of the gap
        int indexObservedLeft = this.observedDischarge.lastIndexBeforeOrAtTime(this.adjustedForecastDischarge.time);

        //when not able to detect the first index left of the gap set start to undefined
        this.startGap = -1;

        if (indexObservedLeft == -1) {
            gapCalculationDone = true; //no data on the left side, the right side is still analysed
        }

        int indexModeled = this.observedDischarge.indexOfTime(observedDischarge.getEndTime());

        // The search walks back from the last observation at or before this time. It skips NaN or
        // unreliable observations and times that have no simulated value.
        for (int j = indexObservedLeft; j >= 0; j--) {
            //search backward for the last reliable observed value with a simulated value at the same time
            float obsValueLeft = this.observedDischarge.getValue(j);
            if ((Float.isNaN(obsValueLeft)) || (this.observedDischarge.isValueUnreliable(j))) continue;
            long time = this.observedDischarge.getTime(j);
            int indexSimLeft = this.simulatedInstantaneousDischarge.indexOfTime(time);
            if (indexSimLeft == -1) continue;
            float modelValueLeft = this.simulatedInstantaneousDischarge.getValue(indexSimLeft);
            // A zero simulated value is raised to 0.001 to keep the ratio finite, and the
            // difference uses 0.001 as well.
            if (modelValueLeft == 0) modelValueLeft = (float) 0.001;
            // A NaN simulated value makes the search continue further back.
            if (!Float.isNaN(modelValueLeft)) {
                this.startGap = time;
                this.ratioLeft = (obsValueLeft / modelValueLeft);
                this.differenceLeft = (obsValueLeft - modelValueLeft);
                break;
            }
        }
        if (log.isDebugEnabled()) log.debug(
                "Gap starts at time:" + ((this.startGap != -1) ? new Date(this.startGap) : " no start gap not detected"));
        // right side of the gap
        indexObservedLeft = this.observedDischarge.firstIndexAfterTime(this.adjustedForecastDischarge.time);
        //when not able to detect the first index right of the gap set end to undefined
        this.endGap = -1;

        if (indexObservedLeft == -1) {
            gapCalculationDone = true;
            return;
        }

        for (int j = indexObservedLeft; j <= indexModeled; j++) {
            //search forward for the first reliable observed value with a simulated value at the same time
            float obsValueRight = this.observedDischarge.getValue(j);
            if ((Float.isNaN(obsValueRight)) || (this.observedDischarge.isValueUnreliable(j))) continue;

            long time = this.observedDischarge.getTime(j);
            int indexSimRight = this.simulatedInstantaneousDischarge.indexOfTime(time);
            if (indexSimRight == -1) continue;

            float modelValueRight = this.simulatedInstantaneousDischarge.getValue(indexSimRight);
            if (modelValueRight == 0) modelValueRight = (float) 0.001;

            if (!Float.isNaN(modelValueRight)) {
                this.endGap = time;
                this.ratioRight = (obsValueRight / modelValueRight);
                this.differenceRight = (obsValueRight - modelValueRight);
                break;
            }
        }
        if (log.isDebugEnabled())
            log.debug("Gap ends at time:" + ((this.endGap != -1) ? new Date(this.endGap) : " end not detected"));

        // with large scaling factors the difference interpolation is used instead of the ratio interpolation.
        overruleRatioConfig =
                ((ratioLeft > 5) || (ratioRight > 5) || ((ratioLeft / ratioRight) > 2) || ((ratioRight / ratioLeft) > 2));

        // compute the gap size
        gapSize = ((int) ((this.endGap - this.startGap) /
                          this.adjustedForecastDischarge.getHeader().getTimeStep().getStepMillis()));
        // gap is computed
        gapCalculationDone = true;
        if ((type ==
             InterpolationType.RATIO) && (log.isDebugEnabled()))
            log.debug("Gap analysis is done");
    }
}
