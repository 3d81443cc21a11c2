/*
 * Computes when a scheduled task is next due from its minimum execution time, reference time, last
 * due time and time step, and recognises the system alerter task id in two spellings.
 */
package nl.ixvodex.fews.common.util;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public final class TaskUtils {
	private TaskUtils() {
	}

	@Deprecated public static long getNextDueTime(
			long minExecutionTime,
			long referenceTime,
			long dueTime,
			long timeStepMillis,
			final TimeStep timeStep
	) {
		if (timeStep != null)
			return getNextDueTime(minExecutionTime, referenceTime, dueTime, timeStep);

		// Without a time step object, a positive step in milliseconds becomes an equidistant step
		// anchored at referenceTime, or at 0 when referenceTime is Long.MIN_VALUE.
		if (timeStepMillis > 0)
			return getNextDueTime(minExecutionTime, referenceTime, dueTime, RelativeEquidistantTimeStep
					.getInstance(timeStepMillis, referenceTime == Long.MIN_VALUE ? 0 : referenceTime));

		return getNextDueTime(minExecutionTime, referenceTime, dueTime, IrregularTimeStep.INSTANCE);
	}

	public static long getNextDueTime(
			long minExecutionTime,
			long referenceTime,
			long dueTime,
			TimeStep timeStep
	) {
		// Long.MIN_VALUE means there is no reference time.
		long minDueTime = referenceTime == Long.MIN_VALUE ? minExecutionTime : referenceTime;
		final long timeStepMillis = timeStep.getClass() == RelativeEquidistantTimeStep.class ? timeStep.getStepMillis() : 0;
		if (timeStep.getClass() == RelativeEquidistantTimeStep.class || timeStep == IrregularTimeStep.INSTANCE) {
			if (timeStepMillis > 0 && dueTime > minDueTime) {
				// Moves to the next step strictly after dueTime: with reference 0, step 3600000
				// and dueTime 5400000, the offset is 1800000 and the result is 7200000; an aligned
				// dueTime of 7200000 gives 10800000.
				long offset = ((dueTime - (referenceTime == Long.MIN_VALUE ? 0 : referenceTime)) % timeStepMillis);
				return dueTime - offset + timeStepMillis;
			} else
				return minDueTime;
		}

		// Other time steps start at the step nearest minExecutionTime and advance once when that
		// falls before dueTime.
		long nextDueTime = timeStep.nearestTime(minExecutionTime);
		if (nextDueTime < dueTime)
			nextDueTime = timeStep.nextTime(nextDueTime);
		return nextDueTime;
	}

	public static boolean isMcSystemAlerter(String taskId) {
		return TextUtils.equals(taskId, "MC_SystemAlerter") || TextUtils.equals(taskId, "MC:SystemAlerter");
	}
}
