/*
 * Computes a first-order gradient of the input series over the run period and writes it to the
 * output. The run period arrives through setTransformationRunPeriod, which must be called before
 * calculate. For each pair of consecutive input values, it divides the value difference by the
 * time difference in milliseconds and multiplies by 1000, giving a change per second. Each result
 * is stored at the later time of its pair. getAbsoluteExtensionViewPeriod widens the read window
 * by one time step so that the value just before the run start is loaded.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.gradient;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// CHECKSTYLE:OFF
public class FirstOrderGradientFunction implements Calculation, TransformationRunPeriodConsumer, ExtendViewPeriodWithConstantLengthFunction {
    private static final Logger log = LogManager.getLogger();

    @Input
    TimeSeriesArray input = null;

    @Output
    TimeSeriesArray output = null;

    private Period runPeriod = null;

    @Override
    public void calculate() throws Exception {
        // The output must use the same time step as the input; otherwise the calculation stops
        // with an exception.
        if (input.getTimeStep() != output.getTimeStep()) {
            throw new Exception("Time steps of input and output should be equal");
        }

        // The pair loop starts one index after this one, so taking the last value before the run
        // start lets the first gradient fall on the first time inside the run period.
        int lastIndexBeforeTime = input.lastIndexBeforeTime(runPeriod.getStartTime());

        if (lastIndexBeforeTime == -1) {
            // With no value before the start, the first value at or after the start becomes the
            // anchor, so the first gradient appears at the second value inside the period.
            lastIndexBeforeTime = input.firstIndexAfterOrAtTime(runPeriod.getStartTime());
        }

        if (lastIndexBeforeTime == -1) {
            log.warn("No values found for calculating gradient, skipping location " + input.getHeader().getLocationId() + ":" + input.getHeader().getLocationName());
            return;
        }

        int lastIndexBeforeOrAtTime = input.lastIndexBeforeOrAtTime(runPeriod.getEndTime());

        // When the anchor is also the last value up to the end time, there is no pair to
        // difference, so this location is skipped.
        if (lastIndexBeforeTime == lastIndexBeforeOrAtTime) {
            log.warn("Only one values found for calculating gradient, skipping location " + input.getHeader().getLocationId() + ":" + input.getHeader().getLocationName());
            return;
        }

        for (int i = lastIndexBeforeTime + 1; i <= lastIndexBeforeOrAtTime; i++) {
            long deltaTime = input.getTime(i) - input.getTime(i - 1);
            // The float difference divided by the long delta is a float division, and the factor
            // 1000 turns per millisecond into per second. For example, values 2 and 5 one hour
            // apart give 3 / 3600000 * 1000 ≈ 0.00083.
            float gradient = (input.getValue(i) - input.getValue(i - 1)) / deltaTime * 1000;
            output.put(input.getTime(i), gradient);
        }
    }

    @Override
    public void setTransformationRunPeriod(Period runPeriod) {
        this.runPeriod = runPeriod;
    }

    @Override
    public long getAbsoluteExtensionViewPeriod(TimeSeriesHeader[] headers) {
        // Extends the view by one maximum step of the first header's regular time step. With no
        // headers, or with an irregular step, it extends by one week instead.
        if (headers.length > 0 && headers[0].getTimeStep().isRegular()) {
            return headers[0].getTimeStep().getMaximumStepMillis();
        } else {
            return SimpleEquidistantTimeStep.WEEK.getMaximumStepMillis();
        }
    }
}
