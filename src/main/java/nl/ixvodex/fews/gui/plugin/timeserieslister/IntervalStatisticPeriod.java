package nl.ixvodex.fews.gui.plugin.timeserieslister;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * A column of interval statistics: a period of a calendar interval (non-calendar index -1), or a
 * day of the week (0 Monday .. 6 Sunday; time step DAY) or a month of the year (0 January .. 11)
 * of a non-calendar interval, which has no period.
 */
public final class IntervalStatisticPeriod {
	private final Period period;
	private final TimeStep timeStep;
	private final int nonCalendarIndex;

	public IntervalStatisticPeriod(Period period, TimeStep timeStep, int nonCalendarIndex) {
		this.period = period;
		this.timeStep = timeStep;
		this.nonCalendarIndex = nonCalendarIndex;
	}

	public Period getPeriod() {
		return period;
	}

	public TimeStep getTimeStep() {
		return timeStep;
	}

	public int getNonCalendarIndex() {
		return nonCalendarIndex;
	}
}
