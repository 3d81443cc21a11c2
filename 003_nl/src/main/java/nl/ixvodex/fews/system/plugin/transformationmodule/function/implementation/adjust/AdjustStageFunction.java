/*
 * Shifts a forecast stage by a balance that depends on which of four stage segments the stage
 * falls in. The segment boundaries are the four range starts, each moved up by half the distance
 * between the first and second range starts. Below the first boundary or at or above the fourth,
 * the end balance is used; between two boundaries, the balance is interpolated linearly between
 * those two segments' balances. init checks that the balances share one time step, that the ranges
 * share one time step, and that input and output stages match, before calculate runs.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust;

import java.util.Date;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputTimeIndicator;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AdjustStageFunction implements Calculation, SingleTimeInputTimeIndicator, Initializable {
    private static final Logger log = LogManager.getLogger();
    @Input
    Variable forecastStage = null;

    @Input
    Variable averageBalanceFirstSegment = null;
    @Input
    Variable averageBalanceSecondSegment = null;
    @Input
    Variable averageBalanceThirdSegment = null;
    @Input
    Variable averageBalanceFourthSegment = null;

    @Input
    Variable startFirstStageRange = null;
    @Input
    Variable startSecondStageRange = null;
    @Input
    Variable startThirdStageRange = null;
    @Input
    Variable startFourthStageRange = null;
    @Input
    Variable endFourthStageRange = null;

    @Output
    Variable adjustedForecastStage = null;

    @Override
    public void init() throws Exception {
        // The first balance's time step is the reference; each other balance must equal it, or
        // init fails before any calculation.
        final TimeStep tsBalance = averageBalanceFirstSegment.header.getTimeStep();
        if (!averageBalanceSecondSegment.header.getTimeStep().equals(tsBalance))
            throw new Exception("Not all balances have the same time step, transformation will not start");
        if (!averageBalanceThirdSegment.header.getTimeStep().equals(tsBalance))
            throw new Exception("Not all balances have the same time step, transformation will not start");
        if (!averageBalanceFourthSegment.header.getTimeStep().equals(tsBalance))
            throw new Exception("Not all balances have the same time step, transformation will not start");

        // Range inputs are checked against their own reference step, separately from the balances,
        // so ranges and balances may use different steps.
        final TimeStep tsSegment = startFirstStageRange.header.getTimeStep();
        if (!endFourthStageRange.header.getTimeStep().equals(tsSegment))
            throw new Exception("Not all ranges have the same time step, transformation will not start");
        if (!startSecondStageRange.header.getTimeStep().equals(tsSegment))
            throw new Exception("Not all ranges have the same time step, transformation will not start");
        if (!startThirdStageRange.header.getTimeStep().equals(tsSegment))
            throw new Exception("Not all ranges have the same time step, transformation will not start");
        if (!startFourthStageRange.header.getTimeStep().equals(tsSegment))
            throw new Exception("Not all ranges have the same time step, transformation will not start");

        if (!forecastStage.header.getTimeStep().equals(adjustedForecastStage.header.getTimeStep()))
            throw new Exception("The simulated stage time series and the adjusted simulated time series don't have the same time step, transformation will not start");
    }

	@Override
    public void calculate() throws Exception {
        // A missing forecast leaves the output untouched rather than writing an adjusted value.
        if (Float.isNaN(forecastStage.value)) return;

        float balance = 0;
        // The width of the first range is used for all four segments, e.g. starts 0, 1, 2, 3 give
        // segDiff 1 and boundaries 0.5, 1.5, 2.5, 3.5.
        float segDiff = startSecondStageRange.value - startFirstStageRange.value;
        float startFirstSegment = startFirstStageRange.value + (segDiff / 2);
        float startSecondSegment = startSecondStageRange.value + (segDiff / 2);
        float startThirdSegment = startThirdStageRange.value + (segDiff / 2);
        float startFourthSegment = startFourthStageRange.value + (segDiff / 2);

        //check which part of the curve must be adjusted with the correct balance
        if (startFirstSegment > forecastStage.value)
            balance = averageBalanceFirstSegment.value;
        else if (startFirstSegment <= forecastStage.value && startSecondSegment > forecastStage.value) {
            //interpolate
            balance = interpolate(startFirstSegment, startSecondSegment, averageBalanceFirstSegment.value, averageBalanceSecondSegment.value, forecastStage.value);
        } else if (startSecondSegment <= forecastStage.value && startThirdSegment > forecastStage.value) {
            //interpolate
            balance = interpolate(startSecondSegment, startThirdSegment, averageBalanceSecondSegment.value, averageBalanceThirdSegment.value, forecastStage.value);
        } else if (startThirdSegment <= forecastStage.value && startFourthSegment > forecastStage.value) {
            //interpolate
            balance = interpolate(startThirdSegment, startFourthSegment, averageBalanceThirdSegment.value, averageBalanceFourthSegment.value, forecastStage.value);
        } else if (startFourthSegment <= forecastStage.value) {
            balance = averageBalanceFourthSegment.value;
        } else {
	        // Reached only when every comparison above is false, as happens when a boundary is
	        // NaN; the stage is then copied unadjusted.
	        log.error("No matching segment found for value " + forecastStage.value + " at time " + new Date(forecastStage.time));
	        adjustedForecastStage.value = forecastStage.value;
	        return;
        }
        // The balance is an additive offset, so a stage of 1.0 with boundaries 0.5 and 1.5 and
        // balances 0.1 and 0.3 becomes 1.2.
        adjustedForecastStage.value = forecastStage.value + balance;
    }

    /**
     * Linear interpolation with weight a=(si-v1)/(v2-v1) on t2 and 1-a on t1; e.g. v1=0.5, v2=1.5,
     * t1=0.1, t2=0.3, si=1.0 gives 0.5*0.3+0.5*0.1=0.2. Equal v1 and v2 divide by zero.
     */
    private static float interpolate(float v1, float v2, float t1, float t2, float si) {

        //a = (si - v1) / (v2 - v1)
        //result = (a * t2) + ((v2 - si) / (v2 - v1)) * t1
        return (float) ((double) ((si - v1) / (v2 - v1)) * t2 + (double) ((v2 - si) / (v2 - v1)) * t1);
    }

    @Override
    public Type getInputTimeIndicator() {
        return SingleTimeInputTimeIndicator.Type.MATCH_OR_NEXT;

    }

}
