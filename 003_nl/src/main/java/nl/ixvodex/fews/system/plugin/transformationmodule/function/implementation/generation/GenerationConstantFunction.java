/*
 * Writes a constant-rate series, one output value per call of calculate: zero up to the delay end,
 * then totalSum spread evenly over the whole timesteps from the delay end to the duration end.
 * setCoefficientSet reads delay, duration, totalSum and the optional offset, and clears the
 * derived state. setTimeZero must have been called before the first calculate whose time is past
 * timeZero + offset, because that call runs init, which fixes both end times from timeZero and the
 * output timestep. Output times after the duration end, or at or before timeZero + offset, are
 * left unchanged.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generation;

import nl.ixvodex.fews.castor.GenerationConstantCoefficientSetComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputToOutputFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.Variable;

public class GenerationConstantFunction implements ExtendViewPeriodInputToOutputFunction
		, Calculation
		, CoefficientSetConsumer<GenerationConstantCoefficientSetComplexType>
		, TimeZeroConsumer {

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	// output
	@Output Variable output = null;

	// misc
	private long timeZero = 0;

	// configuration
	private long delay = Long.MIN_VALUE;
	private long delayEndTime =  Long.MIN_VALUE;
	private long duration = Long.MIN_VALUE;
	private long durationEndTime = Long.MIN_VALUE;
	private double totalSum = Double.MIN_VALUE;

	// Derived/calculated variables
	private long offset = 0;
	private int numberTimesteps = 0;
	private boolean initialized = false;

	// -------------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------------
	private void reset() {
		delay = Long.MIN_VALUE;
		delayEndTime =  Long.MIN_VALUE;
		duration = Long.MIN_VALUE;
		durationEndTime = Long.MIN_VALUE;
		totalSum = Double.MIN_VALUE;
		offset = 0;
		numberTimesteps = 0;
		initialized = false;
	}

	private void init(long timeStepMillis) {
		// Set delay time in "Hydrological Time" (multiple of "one timestep"
		delayEndTime = ((timeZero + delay + offset) / timeStepMillis) * timeStepMillis;
		durationEndTime = ((timeZero + delay + offset + duration) / timeStepMillis) * timeStepMillis;
	}

	// -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------
	@Override
	public void calculate() throws Exception {
		// Times at or before timeZero + offset leave output.value unchanged and do not trigger
		// init, so the end times are computed with the timestep of the first later output.
		if (output.time <= timeZero + offset) return;

		if (!initialized) {
			init(output.timeStepMillis);
			initialized = true;
		}

		if (numberTimesteps == 0 && output.timeStepMillis > 0) {
			// Computed once per configuration; in the example (240 - 60) / 60 = 3 steps.
			numberTimesteps = (int)((durationEndTime-delayEndTime) / output.timeStepMillis);
		}
		// A duration that rounds to less than one whole step writes nothing, which also keeps the
		// division below from using zero.
		if (numberTimesteps <= 0) return;

		// Both bounds are inclusive. In the example 60 min gets 0, and 120, 180 and 240 min each
		// get totalSum / 3, so a totalSum of 9 yields 3, 3, 3.
		if (output.time <= delayEndTime) {
			// Time before delay
			output.value = 0f;
		}
		else if (output.time <= durationEndTime) {
			// Time during the emission period
			output.value = (float) totalSum / (float) numberTimesteps;
		}
	}

	@Override
	public void setTimeZero(long timeZeroMillis) {
		this.timeZero = timeZeroMillis;
	}

	@Override
	public void setCoefficientSet(GenerationConstantCoefficientSetComplexType coefficientSetComplexType) throws Exception {
		// Clearing initialized makes the next calculate recompute the end times from the new
		// delay, duration and offset; without an offset element the offset stays 0.
		reset();

		// Set delay
		delay = CastorUtils.createTimeSpanFromCastor(coefficientSetComplexType.getDelay(), ConfigFile.NONE);

		// Set duration
		duration = CastorUtils.createTimeSpanFromCastor(coefficientSetComplexType.getDuration(), ConfigFile.NONE);

		// Set total sum
		totalSum = coefficientSetComplexType.getTotalSum();

		// Set offset
		if (coefficientSetComplexType.getOffset() != null) {
			offset = CastorUtils.createRelativeTimeFromCastor(coefficientSetComplexType.getOffset(),ConfigFile.NONE);
		}
	}
}
