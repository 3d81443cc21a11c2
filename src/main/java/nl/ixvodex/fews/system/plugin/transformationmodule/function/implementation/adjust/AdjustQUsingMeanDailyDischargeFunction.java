/*
 * Iteratively rescales a simulated discharge series so that its means over the observed step match
 * observed mean daily discharge. Each pass aggregates a working copy to means with
 * AggregationInstantaneousToMeanFunction. It then compares them with the observed means using a
 * relative tolerance, and if any differ, multiplies every working value by a ratio of observed to
 * forecast mean. The working copy and the latest forecast means are held in fields that the check,
 * the correction and the output copy all share. setCoefficientSetProvider must run after
 * adjustedSimulatedDischarge is assigned, because its start time selects the set.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust;

import nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationInstantaneousToMeanFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class AdjustQUsingMeanDailyDischargeFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput, CoefficientSetProviderConsumer {

  private static final Logger log = Logger.getLogger(AdjustQUsingMeanDailyDischargeFunction.class);

  private TimeSeriesArray observedMeanDailyDischarge = null;
  private TimeSeriesArray simulatedDischarge = null;
  private TimeSeriesArray adjustedSimulatedDischarge = null;
  private float errorTolerance = 0f;
  private int maxNumberOfIterations = 0;
  /**
   * Holds the means from the latest aggregation; calculateCorrection and correctDischargeForecast
   * read it, so it must be refreshed before each correction.
   */
  private TimeSeriesArray meanDailyDischargeForecast = null;
	/**
	 * A clone of simulatedDischarge, so corrections never touch the input array, even when the
	 * caller passes the same array as input and output.
	 */
	private TimeSeriesArray adjustedDischargeWorkingArray = null;
	private long t0;

  @Override
  public void init() throws WorkflowPluginException {
  }

  @Override
  public void calculate() throws Exception {
    if(observedMeanDailyDischarge.isEveryValueUnreliable()){
			log.warn("No observed mean discharge data is available, no adjustments will be made");
		}

		// Aggregation is limited to the observed period, so forecast means exist only where
		// observed means can be compared.
		Period period = observedMeanDailyDischarge.getPeriod();
		adjustedDischargeWorkingArray = simulatedDischarge.clone();

		// The bound is inclusive, so a limit of 3 allows up to 4 aggregate-check-correct passes.
		for (int i = 0; i <= maxNumberOfIterations; i++) {
			if (log.isDebugEnabled()) {
				log.debug("Start iteration nr " + i + " for AdjustQUsingMeanDailyDischarge");
			}

			Function function = new AggregationInstantaneousToMeanFunction();

			meanDailyDischargeForecast = TransformationModuleUtils.runTransformation(
					adjustedDischargeWorkingArray,
					function,
					observedMeanDailyDischarge.getTimeStep(),
					period);

			boolean correctionCompleted = allMeanDailyDischargeForecastsAreWithinErrorTolerance(meanDailyDischargeForecast, observedMeanDailyDischarge);

			if (correctionCompleted) {
				if (log.isDebugEnabled()) {
					log.debug("All Mean dialy discharge values are within the error tolerance, transformation is finished");
				}
				copyWorkingArrayToOutput();
				return;
			}
			correctDischargeForecast();
		}
		//this only gets executed if the maximum number of iterations is exceeded
		copyWorkingArrayToOutput();
		log.info("Maximum number of iterations " + maxNumberOfIterations + " is exceeded, transformation will be stopped.");
	}

	private void copyWorkingArrayToOutput() {
		// Looks up each output time in the working array, which assumes that every output time
		// also exists in the cloned simulation.
		for (int i = 0; i < adjustedSimulatedDischarge.size(); i++) {
			long time = adjustedSimulatedDischarge.getTime(i);
			int index = adjustedDischargeWorkingArray.indexOfTime(time);
			float value = adjustedDischargeWorkingArray.getValue(index);
			adjustedSimulatedDischarge.putOriginal(time, value);
		}
	}

	private void correctDischargeForecast( ) {
		int endIndex = adjustedDischargeWorkingArray.indexOfTime(adjustedDischargeWorkingArray.getEndTime());
		int index;
		long time;
		for (int j = 0; j <= endIndex; j++) {
			time = adjustedDischargeWorkingArray.getTime( j );
			// Values after the last forecast mean are left uncorrected.
			if( time > meanDailyDischargeForecast.getEndTime() )
				break;

			float correction = calculateCorrection(time);
			index = adjustedSimulatedDischarge.indexOfTime( time );
			// The correction is applied only at times that also exist in the output array, because
			// other values would never be copied out.
			if (index != -1) {
				adjustedDischargeWorkingArray.putOriginal(time, correction * adjustedDischargeWorkingArray.getValue( j ));
			}
		}
  }

	/**
     * Checks whether every forecast mean daily discharge deviates from the observed one
     * by no more than the error tolerance.
     */
	private boolean allMeanDailyDischargeForecastsAreWithinErrorTolerance(TimeSeriesArray meanDailyDischargeForecast, TimeSeriesArray meanDailyDischargeObserved) {
		int endIndex = meanDailyDischargeForecast.indexOfTime(meanDailyDischargeForecast.getEndTime());
		for (int i = 0; i <= endIndex; i++) {
			//check if there are bigger deviations
			float currentErrorTolerance = errorTolerance;
			float sqme = meanDailyDischargeForecast.getValue(i);
			int index = meanDailyDischargeObserved.indexOfTime(meanDailyDischargeForecast.getTime( i ));
			float qme  = meanDailyDischargeObserved.getValue(index);
			// The deviation is relative to the observed mean: a forecast of 110 against 100 gives
			// 0.1 and fails a tolerance of 0.05. A NaN deviation, as with 0/0, fails the > test
			// and so counts as within tolerance.
			float deviation = (sqme-qme)/qme;
			if (Math.abs(deviation) > currentErrorTolerance)
				return false;
		}
		return true;
	}

	private float calculateCorrection(long time) {

		float correction;

		// Each lookup takes the first mean stamped at or after the value's time; if either series
		// has none, the correction falls back to 1.
		int qmeIndex = observedMeanDailyDischarge.firstIndexAfterOrAtTime( time );
		int sqmeIndex = meanDailyDischargeForecast.firstIndexAfterOrAtTime( time );

		if( qmeIndex!=-1 && sqmeIndex!=-1 ) {
			float qme = observedMeanDailyDischarge.getValue( qmeIndex );
			float sqme = meanDailyDischargeForecast.getValue( sqmeIndex );

			correction = qme / sqme;
			// At a valid time of the observed mean daily discharge the correction
			// will be the mean of the correction of the current day and the next day
			if (Float.isNaN(correction)) {
				// A NaN ratio, for example 0/0, leaves the value unchanged instead of propagating
				// NaN.
				correction = 1;
			}
			// At a valid time of the observed step, the ratio is averaged with the ratio one
			// millisecond later. For example, 100/80 = 1.25 here and 1.05 after gives 1.15.
			if( observedMeanDailyDischarge.getTimeStep().isValidTime( time ) ){
				float correctionNextDay = calculateCorrection( time+1 );
				correction = (correction + correctionNextDay) / 2;
			}
		} else {
			correction = 1;
		}
				return correction;
	}

	@Override
	public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) throws WorkflowPluginException {
		// The cast throws ClassCastException if the provider returns a coefficient set of another
		// type.
		final CoefficientSet coefficientSet = coefficientSetProvider.retrieveValidCoefficientSet(adjustedSimulatedDischarge.getStartTime()	);
		final AdjustQUsingMeanDailyDischargeCoefficientSetComplexType coefficientSetComplexType =
						(AdjustQUsingMeanDailyDischargeCoefficientSetComplexType) coefficientSet.getCoefficientSetComplexType();

		errorTolerance = coefficientSetComplexType.getErrorTolerance();
		maxNumberOfIterations = coefficientSetComplexType.getMaxNumberOfIterations();
	}
}
