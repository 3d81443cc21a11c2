/*
 * Extends a series past its last non-missing value by repeating the pattern of the final matching
 * period. calculate copies the input values of that period into the output just after the last
 * value, adding an offset that shrinks to zero over the smoothing period. It then has
 * TimeSeriesUtils.fillEndGap run endFiller, which repeats the block just written until the output
 * ends. matchPeriodTimeStepCount is set by calculate and read by endFiller as the block length, so
 * endFiller relies on calculate having set it first.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial;

import java.util.Locale;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InterpolationSerialExtrapolatePatternWithSmoothingComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterpolationSerialExtrapolatePatternWithSmoothingFunction implements Calculation, FunctionComplexTypeConsumer, UseUnreliableInputValueFunction, ExtendViewPeriodWithConstantLengthFunction {

	private static final Logger log = LogManager.getLogger();

	@Input
	TimeSeriesArray input = null;

	@Output
	TimeSeriesArray output = null;

	private long matchingPeriod = 0;
	private long smoothingPeriod = 0;
	private int matchPeriodTimeStepCount = 0;
	private String outputComment = null;

	@Override
	public long getAbsoluteExtensionViewPeriod(TimeSeriesHeader[] headers) {
		// The view period is extended by three matching periods; with no matching period
		// configured no extension is requested.
		return matchingPeriod * 3;
	}

	@Override
	public boolean useUnreliables() {
		return true;
	}

	@Override
	public void calculate()	throws Exception {
		final int outputStartIndex = 0;
		// The search runs backwards from the last element; -1 means the input holds only gaps, and
		// then nothing is written.
		int inputEndIndex = input.lastIndexOfNonGapValue(input.size()-1);
		if(inputEndIndex == -1) {
			return;
		}
		long endTime = input.getTime(inputEndIndex);
		long startTime = endTime - matchingPeriod;
		// Both ends are looked up by exact time, so the matching period must fall on input time
		// steps; a start before the input's first time gives -1 and the exception below.
		int inputStartIndex = input.indexOfTime(startTime);
		inputEndIndex = input.indexOfTime(endTime);
		if(inputStartIndex == -1 || inputEndIndex == -1) {
			throw new Exception("Matching period is not (completely) within view period. Adjust relative view period for the input variable.");
		}
		// Number of steps in the matching period, e.g. 24 for a 24 hour period on an hourly input;
		// endFiller uses it as the repeat length.
		matchPeriodTimeStepCount = inputEndIndex - inputStartIndex;
		long timeStepInMillis = output.getHeader().getTimeStep().getStepMillis();
		float difference = input.getValue(inputEndIndex) - input.getValue(inputStartIndex);
		// Example: a difference of 2 and a smoothing period of four output steps give counter 4
		// and increment 0.5. The loop then adds 1.5, 1.0, 0.5 and 0 to the first four copied
		// values and 0 after that. A smoothing period shorter than one step gives counter 0 and no
		// offset.
		int counter = (int) (smoothingPeriod / timeStepInMillis);
		float increment = counter > 0 ? difference / counter : 0f;
		// First output slot after the last input value; if the output has no such time there is
		// nothing to extrapolate.
		int outputIndex = output.indexOfTime(endTime + output.getHeader().getTimeStep().getStepMillis());
		if(outputIndex == -1) {
			if(log.isDebugEnabled()) {
				log.debug("No value written. There is no gap to fill after " + FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS z", TimeZoneUtils.GMT, Locale.US, null).format(endTime));
			}
			return;
		}
		int endOutputIndex = output.indexOfTime(endTime);
		if(endOutputIndex != -1) {
			output.setValue(endOutputIndex, input.getValue(inputEndIndex));
		}
		// j walks the input from the step after the matching period start, so each of the
		// matchPeriodTimeStepCount values is copied once, ending with the value at endTime;
		// copying also stops at the output's end.
		int j = inputStartIndex + 1;
		for(int i=outputIndex; i<outputIndex + matchPeriodTimeStepCount && i< output.size();i++) {
			if(counter > 0 ) {
				counter--;
			}
			float value = input.getValue(j++);
			float incr = increment * counter;
			output.setValue(i, value + incr);
		}
		// The trailing gap that remains is filled by endFiller with repeats of the block just
		// written.
		TimeSeriesUtils.fillEndGap(output, endFiller);
	}

	@Override
	public void setFunctionComplexType(FunctionBaseComplexType config) throws Exception {

		InterpolationSerialExtrapolatePatternWithSmoothingComplexType castorConfig =
				(InterpolationSerialExtrapolatePatternWithSmoothingComplexType)config;

		String smoothingPeriodAsTimeSpan = castorConfig.getSmoothingPeriod();
		// Both periods become durations that calculate compares with and divides by the output
		// step length in milliseconds.
		smoothingPeriod = CastorUtils.createTimeSpanFromCastor(smoothingPeriodAsTimeSpan, ConfigFile.NONE);

		String matchingPeriodAsTimeSpan = castorConfig.getMatchingPeriod();
		matchingPeriod = CastorUtils.createTimeSpanFromCastor(matchingPeriodAsTimeSpan, ConfigFile.NONE);

		// An empty comment is kept as null so no comment is set on filled steps.
		if(castorConfig.getOutputComment() == null || castorConfig.getOutputComment().isEmpty()) {
			outputComment = null;
		} else {
			outputComment = castorConfig.getOutputComment();
		}

	}

	private final TimeSeriesArrayFiller endFiller = new TimeSeriesArrayFiller() {
		@Override
		public boolean fill(final TimeSeriesArray array, final int startIndex, final int length) {
			if(array.size() < startIndex + length -1) {
				return false;

			}
			// Each value is copied from exactly one block length earlier in the same array, so the
			// pattern repeats with period matchPeriodTimeStepCount. Copying runs upwards, so in a
			// gap longer than one block the values filled first become sources later. A gap
			// starting less than one block from the array start is left unfilled.
			int inputIndex = startIndex - matchPeriodTimeStepCount;
			if(inputIndex < 0) {
				return false;

			}

			for (int i = startIndex; i< startIndex + length; i++) {
				array.setValue(i, array.getValue(inputIndex++));
			}

			TimeSeriesUtils.setComments(outputComment, startIndex, length, array);

			return true;

		}
	};


}
