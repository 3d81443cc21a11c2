/*
 * Takes the mean of the input over a matching period that ends at timeZero + offset, then extends
 * it as a decaying value until timeZero + offset + duration. calculate is called once per time
 * step, with input and output at the same time. Inside the matching window it updates a running
 * mean; after the window it writes the mean scaled by a power of the recession factor.
 * setCoefficientSet resets everything, and setup runs on the first calculate after that or after
 * init, so timeZero and the output timestep must be known by then. Forecast steps throw if the
 * first step of the matching window was never seen.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generation;

import nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType;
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

public class GenerationRecessionMeanFunction implements ExtendViewPeriodInputToOutputFunction
		, Calculation
		, CoefficientSetConsumer<GenerationRecessionMeanCoefficientSetComplexType>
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
	private float mean = 0f;
	private int matchValuesCount = 0;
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
		mean = 0f;
		matchValuesCount = 0;
		initialised = false;
		firstMatchingValueRead = false;
	}

	/**
	 * Adjusts the configuration to the output timestep and derives the window bounds. An offset
	 * that is not a whole number of steps becomes 0, and a matching period shorter than one step
	 * becomes one step. Example: step 1 h, offset 0 and matching period 3 h give a matching window
	 * (timeZero - 3 h, timeZero] and a forecast up to timeZero + duration.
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
		matchValuesCount = 0;
		mean = 0f;
		initialised = true;
		firstMatchingValueRead = false;
	}

	// -------------------------------------------------------------------------
	// Public methods
	// -------------------------------------------------------------------------
	@Override
	public void calculate() throws Exception {
		// The running mean and the forecast both assume that input and output refer to the same
		// step.
		if (input.time != output.time ) {
			throw new Exception("input time should be same as output time");
		}

		if (!initialised) {
			setup();
		}

		// Times at or before the window start, or after the forecast end, are ignored and leave
		// output.value unchanged.
		if (output.time > startTimeMatchingPeriod && output.time <= endTimeForecast ) {
			if (output.time <= (timeZero + offset)) {
				// The running mean uses a prefix increment, so the count is raised before
				// dividing: mean_n = (mean_(n-1) * (n - 1) + x) / n. Inputs 2, 4, 6 give means 2,
				// 3, 4. Matching steps leave output.value unchanged.
				mean = matchValuesCount == 0
						? (input.value) / ++matchValuesCount
						: (mean * matchValuesCount + input.value) / ++matchValuesCount ;
				
				// The first step of the window is the one at start + 1 step, where the index (time
				// - step - start) / step is 0; with a start of timeZero - 3 h that is timeZero - 2
				// h.
				if (!firstMatchingValueRead
						&& ((int)((output.time - output.timeStepMillis - startTimeMatchingPeriod) / output.timeStepMillis) == 0) ) {
					firstMatchingValueRead = true;
				}
			} else {
				//throw exception if the first matching value has not been read
				if (!firstMatchingValueRead) {
					// A forecast step reached before the first window step was read stops the run
					// instead of extrapolating a partial mean.
					throw new Exception("Not able to read the (whole) Matching Period. "
							+ "Extend the relative view period to cover the matching period.");				
				} else {
					// The exponent is fractional: (time - step - (timeZero + offset)) / (count *
					// step) + 1. With count 3 and step 1 h it is 1 at timeZero + 1 h, about 1.33
					// at + 2 h and 2 at + 4 h, so the factor is applied once more for each
					// matching-period length of forecast.
					double effectiveFactor = Math.pow(
							configuredRecessionFactor,
							(output.time - output.timeStepMillis - (timeZero + offset)) / ((double)matchValuesCount * output.timeStepMillis) + 1);
					output.value = mean * (float) effectiveFactor;
				}
			}
		}
	}

	@Override
	public void setTimeZero(long timeZeroMillis) {
		this.timeZero = timeZeroMillis;
	}

	@Override
	public void setCoefficientSet(GenerationRecessionMeanCoefficientSetComplexType coefficientSetComplexType) throws Exception {
		// Clears the derived state and the initialised flag so setup runs again with the new
		// values; when the set has no offset, offset keeps the value set by reset.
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
		// timeZero and clears the mean and the count.
		initialised = false;
	}
}
