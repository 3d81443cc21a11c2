package nl.ixvodex.fews.gui.plugin.timeserieslister;

import java.util.TimeZone;

import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

/**
 * The intervals of the explorer's interval statistics dialog. A calendar interval gives a
 * statistic per interval; the others fold the intervals onto the days of the week or the months of
 * the year. Month and year steps are in the default time zone.
 */
public enum PredefinedInterval {
	WEEK_DAY("weekDay", SimpleEquidistantTimeStep.DAY, false),
	CALENDAR_DAY("calendarDay", SimpleEquidistantTimeStep.DAY, true),
	MONTH("month", TimeStepUtils.createEquidistant(TimeSpan.MONTH, TimeZone.getDefault(), TimeUnit.MONTH.getLocaleName()), false),
	CALENDAR_MONTH("calendarMonth", MONTH.timeStep, true),
	YEAR("year", TimeStepUtils.createEquidistant(TimeSpan.YEAR, TimeZone.getDefault(), TimeUnit.YEAR.getLocaleName()), true);

	private final String key;
	private final TimeStep timeStep;
	private final boolean calendarUnit;

	PredefinedInterval(String key, TimeStep timeStep, boolean calendarUnit) {
		this.key = key;
		this.timeStep = timeStep;
		this.calendarUnit = calendarUnit;
	}

	/**
	 * The interval of the key; an unknown key is an IllegalArgumentException.
	 */
	public static PredefinedInterval byKey(String key) {
		for (PredefinedInterval interval : values()) {
			if (interval.key.equals(key)) return interval;
		}
		throw new IllegalArgumentException("Unknown interval " + key);
	}

	public String getKey() {
		return key;
	}

	public TimeStep getTimeStep() {
		return timeStep;
	}

	public boolean isCalendarUnit() {
		return calendarUnit;
	}
}
