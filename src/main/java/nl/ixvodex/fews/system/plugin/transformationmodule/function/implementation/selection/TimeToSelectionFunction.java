/*
 * For every time of an equidistant output series, writes the signed offset in minutes to the
 * nearest non-missing time of a non-equidistant input series, positive when that input time is
 * later. An aggregation period on the output header limits the input times considered to the
 * period derived from each output time. init checks the time steps, the scalar type and the
 * presence of the complex type before calculate runs.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * For each output time, writes the offset in minutes from that time to the nearest non-missing
 * input time (within the aggregation period of the output, if any). On a tie the later input time is used.
 * The output is missing when no such input time exists.
 */
public class TimeToSelectionFunction implements Calculation,
												FunctionComplexTypeConsumer,
												TimeZeroConsumer,
												Initializable {
	@Input TimeSeriesArray input = null;
	@Output TimeSeriesArray output = null;
	protected FunctionBaseComplexType selectionComplexType = null;
	protected long timeZero = Long.MIN_VALUE;

	@Override
	public void init() throws Exception {
		if (input.getTimeStep().isRegular()) throw new Exception("Input time series for " + this.getClass().getSimpleName() + " transformation has invalid time step. Please change the time step of the input time series to non-equidistant.");
		if (!output.getTimeStep().isRegular()) throw new Exception("Output time series for " + this.getClass().getSimpleName() + " transformation has invalid time step. Please change the time step of the output time series to equidistant.");
		if (selectionComplexType == null) throw new Exception("Input of " + this.getClass().getSimpleName() + " transformation is not correct. Check module file.");
		if (input.isCoverage()) throw new Exception("Input time series for " + this.getClass().getSimpleName() + " transformation requires input Time series of type 'Scalar'. Check timeSeries " + input);
		if (output.isCoverage()) throw new Exception("Output time series for " + this.getClass().getSimpleName() + " transformation requires ouput Time series of type 'Scalar'. Check timeSeries " + output);
	}

	@Override
	public void calculate() throws Exception {
		RelativePeriod relativePeriod = output.getHeader().getAggregationPeriod();
		// A period with relative start Long.MAX_VALUE and end Long.MIN_VALUE counts as no
		// aggregation period, so all input times are considered.
		if (relativePeriod != null && relativePeriod.getRelativeStartTime() == Long.MAX_VALUE && relativePeriod.getRelativeEndTime() == Long.MIN_VALUE) relativePeriod = null;
		// Each output time scans the whole input, so the cost grows with output size times input
		// size.
		for (int index = 0; index < output.size(); index++) {
			final Period period = relativePeriod != null ? relativePeriod.getPeriod(output.getTime(index)) : null;

			long nearestOutputValue = 0;
			// -1 means no candidate found yet; it stays -1, giving a missing output, when no
			// non-missing input time qualifies.
			long distanceToNearestOutputValue = -1;
			for (int i = 0; i < input.size(); i++) {
				final long selectionTime = input.getTime(i);
				if (period == null || period.contains(selectionTime)) {
					if (!input.isMissingValue(i)) {
						// find nearest output value
						final long difference = selectionTime-output.getTime(index);
						// difference is input time minus output time, so positive values point
						// forward in time.
						long distance = Math.abs(difference);
						if (distanceToNearestOutputValue < 0) {
							nearestOutputValue = difference;
							distanceToNearestOutputValue = distance;
						} else {
							// On equal distance the larger difference wins, e.g. output 12:00 with
							// inputs at 11:30 and 12:30 gives differences of -1800000 and +1800000
							// ms, and +1800000 is kept.
							if (distance < distanceToNearestOutputValue) {
								// found a nearer point
								nearestOutputValue = difference;
								distanceToNearestOutputValue = distance;
							}
							else if (distance == distanceToNearestOutputValue) {
								// give priority to point later in time
								nearestOutputValue = Math.max(nearestOutputValue, difference);
							}
						}
					}
				}
			}
			// Milliseconds are divided by 60000 to give minutes, e.g. 1800000 ms becomes 30.0.
			if (distanceToNearestOutputValue == -1) output.putMissingValue(output.getTime(index));
			else output.put(output.getTime(index), nearestOutputValue / 60000.0F);
		}
	}

	@Override
	public void setFunctionComplexType(FunctionBaseComplexType selectionComplexType) throws Exception {
		this.selectionComplexType = selectionComplexType;
	}

	@Override
	public void setTimeZero(long timeZero) {
		this.timeZero = timeZero;
	}
}
