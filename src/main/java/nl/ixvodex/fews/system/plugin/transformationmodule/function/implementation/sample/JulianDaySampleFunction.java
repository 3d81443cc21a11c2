package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The input and output series must both be scalars or both be coverages.
 * The output is written to the observed times defined in the julianDayVariable.
 * For each of these times a Julian day is read from this variable julianDayVariable.
 * If this date can be found in the input variable inputVariable, then this value
 * is taken and put to the output time specified in the julianDayVariable.
 */
public class JulianDaySampleFunction implements Calculation {

	private static final Logger log = LogManager.getLogger();

	@Input
	TimeSeriesArray inputVariable = null;

	@Input
	TimeSeriesArray julianDayVariable = null;

	@Output
	TimeSeriesArray outputVariable = null;

	@Override
	public void calculate() throws Exception {

		// check mandatory input series
		if (inputVariable == null) {
			throw new IllegalArgumentException("inputVariable == null");
		}
		// check mandatory series
		if (julianDayVariable == null) {
			throw new IllegalArgumentException("julianDayVariable == null");
		}
		// check mandatory output series
		if (outputVariable == null) {
			throw new IllegalArgumentException("outputVariable == null");
		}

		// check if input and output variables are scalars or coverages
		boolean isScalar;
		// Both series must be scalar or both coverage. A mismatch throws here, before the empty
		// checks, so it fails even when there is no data.
		if (inputVariable.isScalar() && outputVariable.isScalar()) {
			isScalar = true;
		} else if (inputVariable.isCoverage() && outputVariable.isCoverage()) {
			isScalar = false;
		} else {
			throw new IllegalArgumentException("Only scalar and coverages are supported");
		}

		// check if the input series contains data
		if (inputVariable.isEmpty()) {
			// An empty input or Julian day series leaves the output untouched and raises no error.
			logDebug(inputVariable.getHeader(), ": inputVariable is empty");
			return;
		}

		// check if the julian series contains data
		if (julianDayVariable.isEmpty()) {
			logDebug(julianDayVariable.getHeader(), ": julianDayVariable is empty");
			return;
		}
		if (julianDayVariable.isCompletelyMissing()) {
			logDebug(julianDayVariable.getHeader(), ": julianDayVariable has only missings");
			return;
		}

		// inspect the time period for the julian day series
		final int first = julianDayVariable.indexOfNonMissing(0);
		// The loop spans only the first to last non-missing Julian day. Missing values in between
		// are still skipped by the NaN check below.
		final int last = julianDayVariable.lastIndexOfNonMissing(julianDayVariable.size() - 1);
		logDebug(julianDayVariable.getHeader(), ": julianDayVariable period ",
				DateUtils.toString(julianDayVariable.getTime(first)), DateUtils.toString(julianDayVariable.getTime(last)));
		// firstTime and lastTime only feed the debug message below. They are computed even when
		// debug logging is off.
		final long firstTime = DateUtils.toTime(julianDayVariable.getValue(first));
		final long lastTime = DateUtils.toTime(julianDayVariable.getValue(last));
		logDebug(julianDayVariable.getHeader(), ": julianDayVariable first,last JULIAN time", DateUtils.toString(firstTime),
				DateUtils.toString(lastTime));

		// loop over the julian day series
		for (int i = first; i <= last; ++i) {

			// get the julian day value
			final double julianDay = julianDayVariable.getValue(i);
			if (Double.isNaN(julianDay)) {
				logDebug(julianDayVariable.getHeader(), ": julianDayVariable stores NaN in time ",
						DateUtils.toString(julianDayVariable.getTime(i)));
				continue;
			}

			// convert the julian day to milliseconds
			final long julianTime = DateUtils.toTime(julianDay);
			// Long.MIN_VALUE is treated as the failed-conversion marker. Such a row produces no
			// output.
			if (julianTime == Long.MIN_VALUE) {
				logDebug(julianDayVariable.getHeader(), ": cannot convert Julian day stored in time ",
						DateUtils.toString(julianDayVariable.getTime(i)));
				continue;
			}

			// get the index for the input from the julianTime
			final int index = inputVariable.indexOfTime(julianTime);

			// ignore missing or deleted values
			if (index != -1 && !inputVariable.isValueDeleted(index)) {

				// get the flag from the input variable, or flag 10 when the julian day value is deleted
				byte flag;
				// A deleted Julian day is still used when its value is not NaN. The output then
				// gets flag 10 instead of the input flag.
				if (julianDayVariable.isValueDeleted(i)) {
					flag = 10;
				} else {
					flag = inputVariable.getFlag(index);
				}

				// get the time from the julianDayVariable
				final long time = julianDayVariable.getTime(i);

				// put the result to the output variable
				if (isScalar) {
					putScalar(time, inputVariable.getValue(index), flag);
				} else {
					putCoverage(time, inputVariable.getCoverage(index), flag);
				}
			}
		}
	}

	/**
	 * Put a scalar value in the output series.
	 *
	 * @param time
	 *        the time of the value
	 * @param value
	 *        the scalar value
	 * @param flag
	 *        the flag of the scalar value
	 */
	private void putScalar(long time, float value, byte flag) {
		outputVariable.putOriginal(time, value);
		// The index is looked up only after putOriginal, so that the flag lands on the entry just
		// written at this time.
		final int index = outputVariable.indexOfTime(time);
		outputVariable.setFlag(index, flag);
	}

	/**
	 * Put a coverage in the output series.
	 *
	 * @param time
	 *        the time of the value
	 * @param coverage
	 *        the coverage
	 * @param flag
	 *        the flag of the coverage
	 */
	private void putCoverage(long time, Coverage coverage, byte flag) {
		outputVariable.putOriginal(time, coverage);
		final int index = outputVariable.indexOfTime(time);
		outputVariable.setFlag(index, flag);
	}

	/**
	 * Get the string for the header.
	 */
	private static String headerToString(TimeSeriesHeader header) {
		StringBuffer sb = new StringBuffer(50);
		sb.append(" loc=" + header.getLocationId());
		sb.append(" par=" + header.getParameterId());
		sb.append(" ensId=" + header.getEnsembleId());
		// An ensemble member index of -1 means there is no index, so the member id is shown
		// instead.
		if (header.getEnsembleMemberIndex() != -1) {
			sb.append(" ensMem=" + header.getEnsembleMemberIndex());
		} else {
			sb.append(" ensMem=" + header.getEnsembleMemberId());
		}
		return sb.toString();
	}

	private static void logDebug(final TimeSeriesHeader header, final String... message) {
		// Returns early so that no strings are built when debug logging is off.
		if (!log.isDebugEnabled()) {
			return;
		}
		StringBuffer sb;
		if (header != null) {
			sb = new StringBuffer(headerToString(header));
		} else {
			// Without a header, the buffer is presized to about 30 characters per message part and
			// grows as needed.
			sb = new StringBuffer(message.length * 30);
		}
		for (String s : message) {
			sb.append(" ");
			sb.append(s);
		}
		log.debug(sb.toString());
	}
}
