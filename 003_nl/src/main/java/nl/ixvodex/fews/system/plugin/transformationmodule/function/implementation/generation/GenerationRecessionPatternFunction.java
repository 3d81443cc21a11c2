/*
 * calculate is called once per time step, with input and output at the same time. Inside the
 * matching window (timeZero + offset - matchingPeriod, timeZero + offset] it stores each input in
 * a slot of matchValues chosen by its step index. After that window it reads those slots
 * cyclically for the forecast. setup runs lazily on the first calculate after setCoefficientSet or
 * init; it aligns the offset and matching period to the output timestep, derives both window ends
 * and allocates the slot array. setCoefficientSet clears all state, while init only clears the
 * initialised flag. Forecast steps throw when slot 0 was never written.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generation;

import nl.ixvodex.fews.castor.GenerationRecessionPatternCoefficientSetComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputToOutputFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stores the input of each step of the matching period. After timeZero + offset, up to timeZero +
 * offset + duration, it repeats that pattern multiplied by the recession factor, once more for
 * each repeat.
 */
public class GenerationRecessionPatternFunction implements ExtendViewPeriodInputToOutputFunction
		, Calculation
		, CoefficientSetConsumer<GenerationRecessionPatternCoefficientSetComplexType>
		, TimeZeroConsumer
		, Initializable {

	// -------------------------------------------------------------------------
	// Log
	// -------------------------------------------------------------------------
	private static final Logger log = LogManager.getLogger();

	// -------------------------------------------------------------------------
	// Variables
	// -------------------------------------------------------------------------
	// input
	@Input Variable input = null;

	// output
	@Output Variable output = null;

	// misc
	private long timeZero = 0;

	// configuration
	private long matchingPeriod = Long.MIN_VALUE;
	private long duration = Long.MIN_VALUE;
	private long offset = Long.MIN_VALUE;
	private double configuredRecessionFactor = Double.MIN_VALUE;

	// Derived/calculated variables
	private long startTimeMatchingPeriod = 0;
	private long endTimeForecast = 0;
	private float[] matchValues = null;
	private boolean initialised = false;
	private boolean firstMatchingValueRead = false;

	// -------------------------------------------------------------------------
	// Private methods
	// -------------------------------------------------------------------------
	private void reset() {
		matchingPeriod = Long.MIN_VALUE;
		duration = Long.MIN_VALUE;
		offset = Long.MIN_VALUE;
		configuredRecessionFactor = Double.MIN_VALUE;
		startTimeMatchingPeriod = 0;
		endTimeForecast = 0;
		matchValues = null;
		initialised = false;
		firstMatchingValueRead = false;
	}

	/**
	 * An offset that is not a whole number of steps becomes 0, and a matching period under one
	 * step becomes one step, so the slot array has at least one element.
	 */
	public void setup() throws Exception {
        if (offset % output.timeStepMillis != 0 ) {
        	log.warn("Offset ("
        			+ new RelativeTime(offset).getMultiplier()
        			+ " "
        			+ new RelativeTime(offset).getTimeUnit()
                    + ") is not a multiple of timestep ("
                    + new RelativeTime(output.timeStepMillis).getMultiplier()
        			+ " "
                    + new RelativeTime(output.timeStepMillis).getTimeUnit()
        			+ "). Offset set to 0");
            offset = 0;
        }

        if (matchingPeriod < output.timeStepMillis ) {
        	log.warn("Matching period smaller then timestep. "
        			+ "Matching period is extended to cover exactly 1 timestep.");        			
        	matchingPeriod = output.timeStepMillis;
        }

        startTimeMatchingPeriod = timeZero + offset - matchingPeriod;
        endTimeForecast = timeZero + offset + duration;
        // One slot per whole step, rounded down: 3 h with a 1 h step gives 3 slots. A new array is
        // allocated on each setup, so slots not written in this run read as 0.
        matchValues = new float[(int) (matchingPeriod / output.timeStepMillis)];
        firstMatchingValueRead = false;
        initialised = true;
	}

	// -------------------------------------------------------------------------
	// Public methods
	// -------------------------------------------------------------------------
	@Override
	public void calculate() throws Exception {
		int matchIndex = 0;
		
		if (input.time != output.time ) {
			throw new Exception("input time should be same as output time");
		}

		if (!initialised) {
			setup();
		}

		if (output.time > startTimeMatchingPeriod && output.time <= endTimeForecast ) {
			if (output.time <= (timeZero + offset)) {
				// The slot index counts the steps after the window start, minus one. With a start
				// of timeZero - 3 h and a step of 1 h, the times timeZero - 2 h, timeZero - 1 h
				// and timeZero map to slots 0, 1 and 2.
				matchIndex = (int)((output.time - output.timeStepMillis - startTimeMatchingPeriod) / output.timeStepMillis);
				matchValues[matchIndex] = input.value;
				
				// Slot 0 is the first step of the window, and having read it is what the forecast
				// branch requires.
				if ( matchIndex == 0 ) {
					firstMatchingValueRead = true;
				}
			} else {
				//throw exception if the first matching value has not been read
				if (!firstMatchingValueRead) {
					throw new Exception("Not able to read the (whole) Matching Period. "
							+ "Extend the relative view period to cover the matching period.");				
				} else {
					// Repeat the pattern of the match values, scaled by the recession factor
					matchIndex = (int)((output.time - output.timeStepMillis - (timeZero + offset)) / (output.timeStepMillis))%matchValues.length;
					// The factor is compounded once per cycle: the first cycle gets factor^1, the
					// second factor^2.
					output.value = matchValues[matchIndex] * (float) Math.pow(configuredRecessionFactor,
							(output.time - output.timeStepMillis - (timeZero + offset)) / output.timeStepMillis / matchValues.length + 1);
				}
			}
		}
	}

	@Override
	public void setTimeZero(long timeZeroMillis) {
		this.timeZero = timeZeroMillis;
	}

	@Override
	public void setCoefficientSet(GenerationRecessionPatternCoefficientSetComplexType coefficientSetComplexType) throws Exception {
		// Clears the slots, the window bounds and the flags so setup runs again with the new
		// configuration; without an offset element the offset keeps the value set by reset.
		reset();

		// Set matching period
		matchingPeriod = CastorUtils.createTimeSpanFromCastor(coefficientSetComplexType.getMatchingPeriod(), ConfigFile.NONE);

		// Set duration
		duration = CastorUtils.createTimeSpanFromCastor(coefficientSetComplexType.getDuration(), ConfigFile.NONE);

		// Set configured factor
		configuredRecessionFactor = coefficientSetComplexType.getRecessionFactor();

		// Set offset
		if (coefficientSetComplexType.getOffset() != null) {
			offset = CastorUtils.createRelativeTimeFromCastor(coefficientSetComplexType.getOffset(),ConfigFile.NONE);
		}
	}

	@Override
	public void init() throws Exception {
		// Forces setup on the next calculate, which recomputes the window from the current
		// timeZero and allocates a fresh slot array.
		initialised = false;
	}
}
