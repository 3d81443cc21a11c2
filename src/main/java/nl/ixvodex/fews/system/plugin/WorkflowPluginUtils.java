/*
 * Builds one time series, returned inside a TimeSeriesArrays, from a configured variable's data
 * entries, which may carry a date-time, a month-day, a time of day, a day of week or only a value.
 * The entries are laid out over a period taken from the configured relative view period or from a
 * caller-supplied view period. readVariableData looks at the first entry to choose the form. It
 * hands time-of-day and month-day lists to their own readers. Otherwise it walks a time-zone-aware
 * Calendar through the period, cycling the entries when they hold only values. initTimeStep,
 * initPeriod and makeValidPeriod build the time step and move period bounds back onto valid step
 * times. readVariableDataNGMS chooses between the regular path and readNonEquidVariableData, which
 * keeps only the dated entries inside the period.
 */
package nl.ixvodex.fews.system.plugin;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexTypeSequence;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.ValidationException;

public class WorkflowPluginUtils {
	/**
	 * Logs under the WorkflowPlugin category, not under this class's own name.
	 */
	private static final Logger log = Logger.getLogger(WorkflowPlugin.class);

	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private WorkflowPluginUtils() {
	}

	/**
	 * A null view period means that the date-time, day-of-week and value-only forms need a
	 * configured relative view period, or a ValidationException follows. The month-day and time
	 * forms fall back to default periods instead.
	 */
	public static TimeSeriesArrays readVariableData(long time0, VariableComplexType variableComplexType) throws ValidationException {
		return readVariableData(time0, variableComplexType, null);
	}

	public static TimeSeriesArrays readVariableData(long time0, VariableComplexType variableComplexType, Period viewPeriod)
			throws ValidationException {
		TimeSeriesArrays timeSeriesArraysFloat = null;
		
		String variableId = "";
		if (variableComplexType.getVariableId() != null) {
			variableId = variableComplexType.getVariableId();
		}

		VariableComplexTypeSequence variableDataCastor = variableComplexType.getVariableComplexTypeSequence();
		int size = variableDataCastor.getDataCount();
		// Entry 0 alone decides the data form, so the sequence is expected to hold at least one
		// entry.
		TimeSeriesDataComplexType dataComplexType = variableDataCastor.getData(0);

		boolean isDayofWeekFormatUsed = dataComplexType.getDayofWeek() != null;
		boolean isMonthofYearFormatUsed = dataComplexType.getMonthofYear() != null;
		boolean isDateTimeFormatUsed = dataComplexType.getDateTime() != null;
		boolean isMonthDayFormatUsed = dataComplexType.getMonthDay() != null;
		boolean isTimeFormatUsed = dataComplexType.getTime() != null;

		// The order of these checks sets precedence: month-of-year is rejected first, and a time
		// of day on the first entry wins over a month-day.
		if (isMonthofYearFormatUsed) {
			throw new UnsupportedOperationException("Month of Year Format not allowed: See " + variableId + " (Use the new transformation module instead)");
		} else if (isTimeFormatUsed) {
			return readTimeFormatVariableData(time0, variableComplexType, viewPeriod);
		} else if (isMonthDayFormatUsed) {
			return readMonthDayFormatVariableData(time0, variableComplexType, viewPeriod);
		}

		// Checks the remaining entries against the form chosen from entry 0, so one list cannot
		// mix date-time or day-of-week entries with other forms.
		for (int inc = 1; inc < size; inc++) {
			dataComplexType = variableDataCastor.getData(inc);

			if ((dataComplexType.getDateTime() == null) && isDateTimeFormatUsed) {
				throw new ValidationException(
						"For Variable Data - Only Data / Time Format allowed, Check your Configuration for variable Id : " + variableId);
			}
			if ((dataComplexType.getMonthofYear() == null) && isMonthofYearFormatUsed) {
				throw new ValidationException(
						"For Variable Data - Only Month of Year Format allowed, Check your Configuration for variable Id : " + variableId);
			}
			if ((dataComplexType.getDayofWeek() == null) && isDayofWeekFormatUsed) {
				throw new ValidationException(
						"For Variable Data - Only Day of Week Format allowed, Check your Configuration for variable Id : " + variableId);
			}
		}

		//set up calendar with correct timezone info
		TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(variableDataCastor.getTimeZone());
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTimeInMillis(time0);

		//-----retrieve TimeStep info
		TimeStep timeStep = initTimeStep(variableDataCastor);

		//-----retrieve RelativePeriod or View Period
		RelativePeriod relativePeriod = null;
		if (variableDataCastor.getRelativeViewPeriod() != null) {
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(variableDataCastor.getRelativeViewPeriod());
		}
		// ANY_TIME counts as no view period, so the configured relative view period must then be
		// present.
		if (viewPeriod != null && viewPeriod.equals(Period.ANY_TIME)) {
			viewPeriod = null;
		}
		if (viewPeriod == null && relativePeriod == null) {
			throw new ValidationException("relative view period should be provided for typical profile of id " + variableId);
		}

		long startTime;
		long endTime;
		// A configured relative view period takes precedence over any view period the caller
		// passed.
		if (relativePeriod != null) {
			Period period = relativePeriod.getPeriod(time0);
			startTime = period.getStartTime();
			endTime = period.getEndTime();
		} else {
			if (viewPeriod == Period.NEVER) {
				throw new RuntimeException(" View Period == null while reading the Typical Profile data");
			}
			startTime = viewPeriod.getStartTime();
			endTime = viewPeriod.getEndTime();
		}
		// Moves each bound back to the previous valid step time, e.g. an hourly step turns a start
		// of 10:30 into 10:00.
		if (!timeStep.isValidTime(startTime)) {
			startTime = timeStep.previousTime(startTime);
		}
		if (!timeStep.isValidTime(endTime)) {
			endTime = timeStep.previousTime(endTime);
		}
		Period period = new Period(startTime, endTime);
		// Sets the capacity to the number of step times in the period minus one, e.g. a daily step
		// from 1 Jan 00:00 to 10 Jan 00:00 gives 10 times, so 9. An irregular step gives 0.
		long duration = timeStep.isRegular() ? timeStep.getNrOfTimesInPeriod(period) - 1 : 0;

		calendar.setTimeInMillis(startTime);
		long time = startTime;

		//if less data provided compared to period, then copy the same data again
		if (size < (int) duration) {
			if (log.isDebugEnabled()) {
				log.debug(
						"less data provided/available as compared to expected data per given relative period, Data will be repeated. See typical profile of id "
								+ variableId);
			}
		}

		//create Time Series (Regular/None equidistant)
		TimeSeriesArray timeSeries = new TimeSeriesArray(new TextHeader(variableId), timeStep, (int) duration);
		if (timeSeries.getTimeStep().isRegular()) {
			timeSeries.ensurePeriod(period);
		}

		//Set first row of the data
		int inc = 0;
		// Week numbers let the day-of-week form keep looping until the calendar's week passes the
		// end date's week, even after time has passed the end.
		int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
		Calendar calendarEndDate = Calendar.getInstance(timeZone);
		calendarEndDate.setTimeInMillis(period.getEndTime());
		int endWeekOfYear = calendarEndDate.get(Calendar.WEEK_OF_YEAR);
		//Set dateTime
		while ((time <= period.getEndTime() || (isDayofWeekFormatUsed && (weekOfYear <= endWeekOfYear)))) {

			dataComplexType = variableDataCastor.getData(inc);

			// The value-only case lands here alongside the date-time form. The else branch only
			// runs for day-of-week entries, because the month-of-year, time and month-day forms
			// have already left the method.
			if (isDateTimeFormatUsed || (!isMonthDayFormatUsed && !isMonthofYearFormatUsed && !isDayofWeekFormatUsed && !isDateTimeFormatUsed)) {
				//if only value time needs to be computed with dateTime or REGULAR stepTime is provided with all None
				if (!isDateTimeFormatUsed) { //if only value is provided
					// Value-only entries are spread over successive step times, and inc wraps so
					// values repeat. E.g. 3 values over 7 daily steps give v0,v1,v2,v0,v1,v2,v0.
					if (timeStep.isRegular()) {
						time = calendar.getTime().getTime();
						if (period.contains(time)) {
							timeSeries.putOriginal(time, dataComplexType.getValue());
						}

						calendar.setTimeInMillis(timeStep.nextTime(calendar.getTimeInMillis()));
						if (++inc >= size) {
							inc = 0;
						}
						continue;
					} else {
						throw new ValidationException(
								"Time step should be equidistant if only data value is provided without date/time");
					}
				} else {
					// Each dated entry goes at its own time. The entry time also drives the loop
					// test, so an entry after the period end stops the reading of the rest, and
					// entries are expected in ascending order.
					calendar.setTime(dataComplexType.getDateTime());
					time = calendar.getTime().getTime();
					if (period.contains(time) && timeStep.isValidTime(time)) {
						timeSeries.putOriginal(time, dataComplexType.getValue());
					}
					if (++inc >= size) {
						// Dated entries are never repeated: the loop ends after the last entry.
						break;
					}
				}
			} else {
				if (isMonthDayFormatUsed) {
					calendar.set(Calendar.MONTH, dataComplexType.getMonthDay().getMonth() - 1);
					calendar.set(Calendar.DAY_OF_MONTH, dataComplexType.getMonthDay().getDay());
				} else if (isDayofWeekFormatUsed) {
					// Adds one to the type index to move it into Calendar's DAY_OF_WEEK numbering,
					// which starts at 1.
					calendar.set(Calendar.DAY_OF_WEEK, dataComplexType.getDayofWeek().getType() + 1);
				} else if (isMonthofYearFormatUsed) {
					calendar.set(Calendar.MONTH, dataComplexType.getMonthofYear().getType());
				}

				if (isTimeFormatUsed) {
					setTime(dataComplexType, calendar);
				}

				//Set the year correctly
				time = setYear(calendar, period, timeSeries);
				if (period.contains(time)) {
					timeSeries.putOriginal(time, dataComplexType.getValue());
				}
				// After the last entry the list starts again one cycle later, e.g. one week on for
				// the day-of-week form.
				if (++inc >= size) {
					inc = 0;

					if (isTimeFormatUsed && !isMonthDayFormatUsed && !isDayofWeekFormatUsed && !isMonthofYearFormatUsed) {
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					} else if (isMonthDayFormatUsed) {
						calendar.roll(Calendar.YEAR, 1);
					} else if (isDayofWeekFormatUsed) {
						calendar.add(Calendar.WEEK_OF_YEAR, 1);
					}
				}
				// Refreshes the week number that the loop condition compares against
				// endWeekOfYear.
				weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
			}
		}
		timeSeriesArraysFloat = new TimeSeriesArrays(timeSeries);
		
		return timeSeriesArraysFloat;
	}

	/**
	 * Every entry must carry a month-day, and each value is copied to that date in every year of
	 * the period.
	 */
	private static TimeSeriesArrays readMonthDayFormatVariableData(long time0, VariableComplexType variableComplexType, Period viewPeriod)
			throws ValidationException {
		String variableId = "none";
		TimeSeriesArrays timeSeriesArraysFloat = null;
		if (variableComplexType.getVariableId() != null) {
			variableId = variableComplexType.getVariableId();
		}

		VariableComplexTypeSequence variableDataCastor = variableComplexType.getVariableComplexTypeSequence();

		TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(variableDataCastor.getTimeZone());

		// init TimeStep from the Data Castor Object
		TimeStep timeStep = initTimeStep(variableDataCastor);

		// init Period from the Data Castor Object
		if (viewPeriod == null || viewPeriod.equals(Period.NEVER) || viewPeriod.equals(Period.ANY_TIME)) {
			viewPeriod = initPeriod(time0, variableDataCastor);
			if (viewPeriod == null) //assume the period as one year (365 days) if null
			{
				viewPeriod = new Period(time0, time0 + 31536000000L);
			}
		}

		//Check if period is valid with the given time step
		viewPeriod = makeValidPeriod(viewPeriod, timeStep);

		// A day count used only as the initial capacity, e.g. the 365-day default gives 365.
		int duration_days = (int) viewPeriod.getDuration(86400000L);

		int size = variableDataCastor.getDataCount();

		TimeSeriesArray timeSeries = new TimeSeriesArray(new TextHeader(variableId), timeStep, duration_days);
		if (timeStep.isRegular()) {
			timeSeries.ensurePeriod(viewPeriod);
		}

		Calendar calendar = Calendar.getInstance(timeZone);
		for (int inc = 0; inc < size; inc++) {
			TimeSeriesDataComplexType dataComplexType = variableDataCastor.getData(inc);
			GMonthDay timeComplexType = dataComplexType.getMonthDay();
			if (timeComplexType == null) {
				throw new ValidationException(
						"For Variable Data - Only Month - Day Format allowed, Check your Configuration for variable Id : " + variableId);
			}
			// Castor months start at 1 and Calendar months at 0, so 3 (March) becomes 2.
			int month = timeComplexType.getMonth() - 1;
			short day = timeComplexType.getDay();
			float value = dataComplexType.getValue();
			copyDayMonthValueToYear(viewPeriod, timeSeries, calendar, month, day, value);
		}
		timeSeriesArraysFloat = new TimeSeriesArrays(timeSeries);
		return timeSeriesArraysFloat;
	}

	/**
	 * Copies a value for a specific day and month to multiple years, e.g. 1996
	 * 2009 etc.
	 */
	public static void copyDayMonthValueToYear(Period viewPeriod, TimeSeriesArray timeSeries, Calendar calendar, int month, short day, float value) {
		//Set the proper day and month
		calendar.setTimeInMillis(viewPeriod.getStartTime());
		// The calendar is lenient, so setting 29 February in a non-leap year turns it into 1
		// March. The check below detects this.
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		// Month 1 is February in Calendar's zero-based numbering.
		if (day == 29 && month == 1) {
			int monthOfYear = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
			if (dayOfMonth != 29 || monthOfYear != 1) {
				setCalendarToFebruary29InTheNextLeapYear(calendar);
			}
		}
		long time = calendar.getTimeInMillis();

		//Now copy the value to all years that fall within the period
		while (time <= viewPeriod.getEndTime()) {
			if (viewPeriod.contains(time)) {
				timeSeries.putOriginal(time, value);
			}
			if (day == 29 && month == 1) {
				setCalendarToFebruary29InTheNextLeapYear(calendar);
			} else {
				calendar.roll(Calendar.YEAR, 1);
			}
			time = calendar.getTimeInMillis();
		}
	}

	/**
	 * Moves to 29 February of a later year, skipping years where leniency turns the date into 1
	 * March. E.g. from 29 Feb 2000, the years 2001 to 2003 fail the check and 2004 is kept.
	 */
	private static void setCalendarToFebruary29InTheNextLeapYear(Calendar calendar) {
		calendar.roll(Calendar.YEAR, 1);
		calendar.set(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 29);

		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		while (dayOfMonth != 29 || monthOfYear != 1) {
			calendar.roll(Calendar.YEAR, 1);
			calendar.set(Calendar.MONTH, 1);
			calendar.set(Calendar.DAY_OF_MONTH, 29);
			monthOfYear = calendar.get(Calendar.MONTH);
			dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * Every entry must carry a time of day, and each value is repeated on every day of the period.
	 * Capacity is days times entries, e.g. 2 days and 3 entries give 6.
	 */
	private static TimeSeriesArrays readTimeFormatVariableData(long time0, VariableComplexType variableComplexType, Period viewPeriod)
			throws ValidationException {
		String variableId = "none";
		TimeSeriesArrays timeSeriesArraysFloat = null;
		if (variableComplexType.getVariableId() != null) {
			variableId = variableComplexType.getVariableId();
		}

		VariableComplexTypeSequence variableDataCastor = variableComplexType.getVariableComplexTypeSequence();

		TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(variableDataCastor.getTimeZone());

		// init TimeStep from the Data Castor Object
		TimeStep timeStep = initTimeStep(variableDataCastor);

		// init Period from the Data Castor Object
		if (viewPeriod == null || viewPeriod.equals(Period.NEVER) || viewPeriod.equals(Period.ANY_TIME)) {
			viewPeriod = initPeriod(time0, variableDataCastor);
			if (viewPeriod == null) //if null then assume the period as one day
			{
				viewPeriod = new Period(time0, time0 + 86400000L);
			}
		}

		//Check if period is valid with the given time step
		viewPeriod = makeValidPeriod(viewPeriod, timeStep);

		int duration_days = (int) viewPeriod.getDuration(86400000L);

		int size = variableDataCastor.getDataCount();

		TimeSeriesArray timeSeries = new TimeSeriesArray(new TextHeader(variableId), timeStep, duration_days * size);
		if (timeStep.isRegular()) {
			timeSeries.ensurePeriod(viewPeriod);
		}

		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTimeInMillis(viewPeriod.getStartTime());
		long end = viewPeriod.getEndTime();
		for (int inc = 0; inc < size; inc++) {
			TimeSeriesDataComplexType dataComplexType = variableDataCastor.getData(inc);
			Time timeComplexType = dataComplexType.getTime();
			if (timeComplexType == null) {
				throw new ValidationException(
						"For Variable Data - Time Format required in combination with Month Day/ Month of Year and Dab of Week Format, Check your Configuration for variable Id : "
								+ variableId);
			}
			// Each entry starts again from the period start's date; only hour, minute and second
			// are replaced, so the start's milliseconds stay.
			calendar.setTimeInMillis(viewPeriod.getStartTime());
			calendar.set(Calendar.HOUR_OF_DAY, timeComplexType.getHour());
			calendar.set(Calendar.MINUTE, timeComplexType.getMinute());
			calendar.set(Calendar.SECOND, timeComplexType.getSeconds());
			long time = calendar.getTimeInMillis();

			// Rolling DAY_OF_YEAR wraps inside the same year, so a day number lower than the
			// previous one shows the wrap, and the year is moved forward. E.g. 31 Dec 2001 rolls
			// to 1 Jan 2001, then 1 < 365 moves it to 2002.
			int yesterday = calendar.get(Calendar.DAY_OF_YEAR);
			// The test uses the time of the day just handled, so the last pass can compute a time
			// past the end, which contains then filters out.
			while (time < end) {
				if (calendar.get(Calendar.DAY_OF_YEAR) < yesterday) {
					calendar.roll(Calendar.YEAR, true);
				}
				time = calendar.getTimeInMillis();
				if (viewPeriod.contains(time)) {
					timeSeries.putOriginal(time, dataComplexType.getValue());
				}
				yesterday = calendar.get(Calendar.DAY_OF_YEAR);
				calendar.roll(Calendar.DAY_OF_YEAR, true);
			}
		}
		timeSeriesArraysFloat = new TimeSeriesArrays(timeSeries);
		return timeSeriesArraysFloat;
	}

	/**
	 * Uses the same snapping as readVariableData: each bound that is not a valid step time moves
	 * back to the previous one.
	 */
	private static Period makeValidPeriod(Period viewPeriod, TimeStep timeStep) {
		long startTime = viewPeriod.getStartTime();
		long endTime = viewPeriod.getEndTime();

		if (!timeStep.isValidTime(startTime)) {
			startTime = timeStep.previousTime(startTime);
		}
		if (!timeStep.isValidTime(endTime)) {
			endTime = timeStep.previousTime(endTime);
		}

		return new Period(startTime, endTime);
	}

	/**
	 * Returns null when no relative view period is configured, and callers then substitute their
	 * own default span.
	 */
	private static Period initPeriod(long time0, VariableComplexTypeSequence variableDataCastor) throws ValidationException {
		Period period = null;

		RelativePeriod relativePeriod = null;

		if (variableDataCastor.getRelativeViewPeriod() != null) {
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(variableDataCastor.getRelativeViewPeriod());
			period = relativePeriod.getPeriod(time0);
		}
		return period;
	}

	/**
	 * Falls back to the irregular time step when the configuration has none.
	 */
	private static TimeStep initTimeStep(VariableComplexTypeSequence variableDataCastor) throws ValidationException {
		TimeStep timeStep = IrregularTimeStep.INSTANCE;

		if (variableDataCastor.getTimeStep() != null) {
			timeStep = CastorUtils.createTimeStepFromCastor(variableDataCastor.getTimeStep(), TimeSteps.NONE, DateUtils.GMT);
		}
		return timeStep;
	}

	/**
	 * Replaces only hour, minute and second, leaving the date and milliseconds as they are.
	 */
	private static void setTime(TimeSeriesDataComplexType dataComplexType, Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, dataComplexType.getTime().getHour());
		calendar.set(Calendar.MINUTE, dataComplexType.getTime().getMinute());
		calendar.set(Calendar.SECOND, dataComplexType.getTime().getSeconds());
	}

	/**
	 * Used when a computed time falls outside the period. The first pass re-tests the unchanged
	 * time, then the year before and then the original year are tried, each returned once the
	 * period contains it. The loop also ends when the series already holds the candidate time, and
	 * the calendar is then moved one year on. After three tries the last candidate is returned
	 * even if it is outside, and the caller skips it.
	 */
	private static long setYear(Calendar calendar, Period period, TimeSeriesArray timeSeries) {
		long time = calendar.getTimeInMillis();

		if (!period.contains(time)) {
			int factor = 0;
			calendar.roll(Calendar.YEAR, -2);
			do {
				if (period.contains(time)) {
					return time;
				}

				if (++factor > 2) // at most 3 iterations are allowed
				{
					return time;
				}
				calendar.roll(Calendar.YEAR, 1);
				time = calendar.getTime().getTime();
			} while (timeSeries.indexOfTime(time) < 0);
			calendar.roll(Calendar.YEAR, 1);
		}
		return time;
	}

	/**
	 * A regular step goes through readVariableData with no view period, so a relative view period
	 * must be configured. Any other step goes through the non-equidistant reader.
	 */
	public static TimeSeriesArrays readVariableDataNGMS(long time0, VariableComplexType variableComplexType) throws ValidationException {
		TimeStep timeStep = CastorUtils.createTimeStepFromCastor(variableComplexType.getVariableComplexTypeSequence().getTimeStep(),
				TimeSteps.NONE, DateUtils.GMT);
		if (timeStep.isRegular()) {
			return WorkflowPluginUtils.readVariableData(time0, variableComplexType, null);
		} else {
			return WorkflowPluginUtils.readNonEquidVariableData(time0, variableComplexType, null);
		}
	}

	/**
	 * Keeps only entries that carry a date-time inside the period, in two passes: first collect
	 * and register their times, then set the values by looking up each time's index.
	 */
	public static TimeSeriesArrays readNonEquidVariableData(long time0, VariableComplexType variableComplexType, Period viewPeriod)
			throws ValidationException {
		TimeSeriesArrays timeSeriesArraysFloat = null;

		String variableId = "";
		if (variableComplexType.getVariableId() != null) {
			variableId = variableComplexType.getVariableId();
		}

		int size = variableComplexType.getVariableComplexTypeSequence().getDataCount();
		TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(variableComplexType.getVariableComplexTypeSequence().getTimeZone());
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTimeInMillis(time0);
		// -----retrieve TimeStep info
		TimeStep timeStep = CastorUtils.createTimeStepFromCastor(variableComplexType.getVariableComplexTypeSequence().getTimeStep(),
				TimeSteps.NONE, DateUtils.GMT);
		// The cast below needs a non-regular step, so a regular one is rejected here.
		if (timeStep.isRegular()) {
			throw new ValidationException("Time step type is unknown (expected none equidistant time step).");
		}
		IrregularTimeStep noneEquiDistantTimeStep = (IrregularTimeStep) timeStep;

		// -----retrieve RelativePeriod or View Period
		RelativePeriod relativePeriod = null;
		if (variableComplexType.getVariableComplexTypeSequence().getRelativeViewPeriod() != null) {
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(variableComplexType.getVariableComplexTypeSequence()
					.getRelativeViewPeriod());
		}
		if (viewPeriod != null && viewPeriod.equals(Period.ANY_TIME)) {
			viewPeriod = null;
		}
		if (viewPeriod == null && relativePeriod == null) {
			throw new ValidationException("relative view period should be provided for typical profile of id " + variableId);
		}
		long startTime;
		long endTime;
		if (relativePeriod != null) {
			// Unlike readVariableData, the bounds are not moved onto step times here.
			startTime = relativePeriod.getPeriod(time0).getStartTime();
			endTime = relativePeriod.getPeriod(time0).getEndTime();
		} else {
			startTime = viewPeriod.getStartTime();
			endTime = viewPeriod.getEndTime();
		}
		Period period = new Period(startTime, endTime);

		calendar.setTimeInMillis(startTime);

		TimeSeriesArray seriesFloatArray = new TimeSeriesArray(new TextHeader(variableId), noneEquiDistantTimeStep, size);
		// Sized for every entry, and count tracks those inside the period, e.g. 5 entries with 3
		// inside give a 3-element array after copyOf.
		long[] times = new long[size];
		int count = 0;
		for (int i = 0; i < size; i++) {
			TimeSeriesDataComplexType dataComplexType = variableComplexType.getVariableComplexTypeSequence().getData(i);
			if (dataComplexType.getDateTime() != null) {
				calendar.setTime(dataComplexType.getDateTime());
				long time = calendar.getTime().getTime();
				if (period.contains(time)) {
					times[count++] = time;
				}
			}
		}
		seriesFloatArray.ensureTimes(Arrays.copyOf(times, count));

		// Entries outside the period have no index, so the negative result from indexOfTime skips
		// them. If two entries share a time, the later one's value is written last.
		for (int i = 0; i < size; i++) {
			TimeSeriesDataComplexType dataComplexType = variableComplexType.getVariableComplexTypeSequence().getData(i);
			if (dataComplexType.getDateTime() != null) {
				calendar.setTime(dataComplexType.getDateTime());

				int index = seriesFloatArray.indexOfTime(calendar.getTime().getTime());
				if (index >= 0) {
					seriesFloatArray.setValue(index, dataComplexType.getValue());
				}
			}
		}
		timeSeriesArraysFloat = new TimeSeriesArrays(seriesFloatArray);

		return timeSeriesArraysFloat;
	}

}
