package nl.ixvodex.fews.gui.plugin.timeserieslister;

import java.util.TimeZone;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * The periods of interval statistics, as the explorer's interval statistics dialog makes them.
 */
public final class IntervalStatisticsUtils {
	private static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();

	/**
	 * The columns of a non-calendar day interval: the days of the week, Monday first.
	 */
	public static final IntervalStatisticPeriod[] DAY_INTERVAL_STATISTIC_PERIODS = createNonCalendarPeriods(SimpleEquidistantTimeStep.DAY, 7);

	/**
	 * The columns of a non-calendar month interval: the months of the year, January first.
	 */
	public static final IntervalStatisticPeriod[] MONTH_INTERVAL_STATISTIC_PERIODS = createNonCalendarPeriods(PredefinedInterval.MONTH.getTimeStep(), 12);

	private IntervalStatisticsUtils() {
	}

	private static IntervalStatisticPeriod[] createNonCalendarPeriods(TimeStep timeStep, int count) {
		IntervalStatisticPeriod[] res = new IntervalStatisticPeriod[count];
		for (int i = 0; i < count; i++) res[i] = new IntervalStatisticPeriod(null, timeStep, i);
		return res;
	}

	/**
	 * The period widened to whole time steps: its start moved back to a step time not after the
	 * start, its end forward to a step time not before the end (times corrected by the default time
	 * zone offset).
	 */
	public static Period getPeriodForTimeStep(long startTime, long endTime, TimeStep timeStep) {
		final long correctedStartTime = getCorrectedTime(startTime);
		final long correctedEndTime = getCorrectedTime(endTime);
		final long expandedEndTime = timeStep.nearestTime(correctedEndTime);
		long expandedStartTime = timeStep.nearestTime(correctedStartTime);
		if (expandedStartTime > correctedStartTime) expandedStartTime = timeStep.previousTime(correctedStartTime);
		long resultEndTime = expandedEndTime;
		if (expandedEndTime < correctedEndTime) resultEndTime = timeStep.nextTime(correctedEndTime);
		return new Period(expandedStartTime, resultEndTime);
	}

	/**
	 * The time shifted by the offset of the default time zone at that moment.
	 */
	public static long getCorrectedTime(long time) {
		return time - DEFAULT_TIME_ZONE.getOffset(time);
	}
}
