package nl.ixvodex.fews.system.plugin;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexTypeSequence;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.ValidationException;

/**
 * Static helpers that build a typical-profile time series from configured variable data, one value
 * per data element, placed in a view period. Not instantiable.
 */
public class WorkflowPluginUtils {
	private static final Logger log = LogManager.getLogger();

	private WorkflowPluginUtils() {
	}


	public static TimeSeriesArrays readVariableData(long referenceTime, VariableComplexType typicalProfileVariable, TimeSteps timeSteps, ConfigFile context) throws Exception {
		return readVariableData(referenceTime, typicalProfileVariable, null, timeSteps, context);
	}


	/**
	 * The format is decided by the first data element only. Month-of-year combined with time is
	 * rejected. Time without month-of-year or day-of-week goes to the time-of-day reader.
	 * Month-day without time goes to the month-day reader. Everything else is handled by the loop
	 * below.
	 */
	public static TimeSeriesArrays readVariableData(long referenceTime, VariableComplexType typicalProfileVariable, Period viewPeriod, TimeSteps timeSteps, ConfigFile context) throws Exception {

		String variableId = "";
		if(typicalProfileVariable.getVariableId() != null) {
			variableId = typicalProfileVariable.getVariableId();
		}
		final VariableComplexTypeSequence sequence = typicalProfileVariable.getVariableComplexTypeSequence();
		int dataCount = sequence.getDataCount();

		//check for the presence of tags in the data elements
		TimeSeriesDataComplexType tmp = dataCount > 0 ? sequence.getData(0) : new TimeSeriesDataComplexType();
		// With no data elements an empty element is used, so every format flag is false and the
		// loop below never runs.
		boolean dayofweek = tmp.getDayofWeek() != null;
		boolean monthOfYear = tmp.getMonthofYear() != null;
		boolean dateTime = tmp.getDateTime() != null;
		boolean monthDay = tmp.getMonthDay() != null;
		boolean time = tmp.getTime() != null;

		//check if the data format is compatible with the format of the first element
		if(monthOfYear) {
			if(time) throw new UnsupportedOperationException("Month of Year Format along with Time not allowed: See " + variableId + " (Use the new transformation module instead)");
		} else if(dayofweek) { // and !monthOfYear
		} else if(time) { //and !dayofweek and !monthOfYear
			return readTimeFormatVariableData(referenceTime, typicalProfileVariable, viewPeriod, timeSteps);
		} else if(monthDay) {//and !time
			return readMonthDayFormatVariableData(referenceTime, typicalProfileVariable, viewPeriod, timeSteps, context);
		}
		//all other formats (dateTime, month+day, day of week)

		//check if all data is in the same format
		for(int i = 1; i < dataCount; i++) {
			final TimeSeriesDataComplexType element = sequence.getData(i);
			if(element.getDateTime() == null && dateTime)
				throw new ValidationException("For Variable Data - Only Data / Time Format allowed, " +
						"Check your Configuration for variable Id : " + variableId);
			if(element.getMonthofYear() == null && monthOfYear)
				throw new ValidationException("For Variable Data - Only Month of Year Format allowed, " +
						"Check your Configuration for variable Id : " + variableId);
			if(element.getDayofWeek() == null && dayofweek)
				throw new ValidationException("For Variable Data - Only Month of Year Format allowed, " +
						"Check your Configuration for variable Id : " + variableId);
		}

		final TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(sequence.getTimeZone(), nl.ixvodex.util.ConfigFile.NONE);
		final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
		calendar.setTimeInMillis(referenceTime);

		final TimeStep timeStep = initTimeStep(sequence, timeSteps, context);

		// check if relative view period is provided
		RelativePeriod relativeViewPeriod = null;
		if(sequence.getRelativeViewPeriod() != null) {
			relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(
					sequence.getRelativeViewPeriod(), "relativeViewPeriod", context);
		}
		//ignore the given views period if it is ANY_TIME
		if(viewPeriod != null && viewPeriod.equals(Period.ANY_TIME)) viewPeriod = null;

		if(viewPeriod == null && relativeViewPeriod == null) {
			throw new ValidationException("relative view period should be provided for typical profile of id " + variableId);
		}
		long startTime, endTime;
		if(relativeViewPeriod != null) {
			final Period relativePeriod = relativeViewPeriod.getPeriod(referenceTime);
			startTime = relativePeriod.getStartTime();
			endTime = relativePeriod.getEndTime();
		} else {//view period != null && !equals ANY_TIME
			if(viewPeriod == Period.NEVER) {
				throw new RuntimeException(" View Period == null while reading the Typical Profile data");
			}
			startTime = viewPeriod.getStartTime();
			endTime = viewPeriod.getEndTime();
		}

		//start and end (inclusive) must be valid times
		if(!timeStep.isValidTime(startTime)) startTime = timeStep.previousTime(startTime);
		if(!timeStep.isValidTime(endTime)) endTime = timeStep.previousTime(endTime);
		final Period viewPeriodToUse = new Period(startTime, endTime);

		long expectedCount = 0; //to specify initial capacity for TimeSeriesArray that accuratly predicts the length of the array
		if(timeStep.isRegular()) {
			//casting long to int won't cause problems since you can't invent enough profile values to
			//fill the 2GBs space
			expectedCount =  timeStep.getNrOfTimesInPeriod(viewPeriodToUse) - 1;
		}

		calendar.setTimeInMillis(startTime);
		long timestamp = startTime;

		if(dataCount < ((int) expectedCount) && log.isDebugEnabled()) {
			log.debug("less data provided/available as compared to expected data per given relative period, " +
			          "Data will be repeated. See typical profile of id " + variableId);
		}

		//init typical profile time series array
		final TimeSeriesArray typicalProfileTimeSeries = new TimeSeriesArray(new TextHeader(variableId), timeStep, (int)expectedCount);
		if(typicalProfileTimeSeries.getTimeStep().isRegular()) {
			typicalProfileTimeSeries.ensurePeriod(viewPeriodToUse);
		}

		int index = 0;
		// Week and year of the start time. Together with lastWeek and lastYear they keep the loop
		// running for day-of-week data.
		int week = calendar.get(Calendar.WEEK_OF_YEAR);//...to which week data must be applied
		int year = calendar.get(Calendar.YEAR);//...to which year data must be applied
		//week (& year) are the week (& year) that is referred to in the dayofweek format
		//which may be in a different year (but not in month and day of month)

		final FastGregorianCalendar calTmp = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
		calTmp.setTimeInMillis(viewPeriodToUse.getEndTime());
		final int lastWeek = calTmp.get(Calendar.WEEK_OF_YEAR);//last week that must have data
		final int lastYear = calTmp.get(Calendar.YEAR);//last year that must have data

		//Looping is made more complex by the fact that data can be provided in many ways.  It is possible:
		//   1.  That data is provided that does not entirely fill the interval.  In this case the series
		//       is 'repeated'.
		//   2.  That data is provided of the right length but not exactly within the interval, owing to
		//       non-existing time steps.
		while(
		      ((dataCount > 0) && (timestamp <= viewPeriodToUse.getEndTime())) ||
		      ((dayofweek) && (week <= lastWeek) && (year <= lastYear))
		     ) {
			// index always stays in 0..dataCount-1 because it is reset to 0 on wrap-around.
			final TimeSeriesDataComplexType data = sequence.getData(index);

			//handle conversion of all data elements to value
			if(dateTime) {
				// Date/time elements are used once each. A value outside the period or off the
				// time step is dropped, and the loop ends after the last element even if the
				// period is not filled.
				calendar.setTime(data.getDateTime());
				timestamp = calendar.getTime().getTime();
				if(viewPeriodToUse.contains(timestamp)) {
					if(timeStep.isValidTime(timestamp)) {
						typicalProfileTimeSeries.putOriginal(timestamp, data.getValue());
					}
				}
				//dateTime data cannot be repeated, stop after the last element
				index++;
				if(index >= dataCount) break;
				continue;
			} else if(monthDay || dayofweek) {
				//This set of combinations also deal with the case where only month-day and
				//time is provided (and no year)

				if(monthDay) { //day of month (second highest priority)
					calendar.set(Calendar.MONTH, data.getMonthDay().getMonth()-1);
					calendar.set(Calendar.DAY_OF_MONTH, data.getMonthDay().getDay());
				} else if(dayofweek) {//day of week (third highest priority)
					//the configured day of week is zero based, the calendar constants start at 1
					calendar.set(Calendar.DAY_OF_WEEK, data.getDayofWeek().getType() + 1);
				} else if(monthOfYear) { //lowest priority
					calendar.set(Calendar.MONTH, data.getMonthofYear().getType());
				}

				//time has highest priority, all other timestamp elements can be
				//overridden by time (for instance to set the next day etc...)
				if(time) {
					setTime(data, calendar);
				}

				//move the time stamp to a year within the view period
				timestamp = setYear(calendar, viewPeriodToUse, typicalProfileTimeSeries);

				if(viewPeriodToUse.contains(timestamp)) { //strict borders
					typicalProfileTimeSeries.putOriginal(timestamp, data.getValue());
				}
			} else if(monthOfYear) {
				calendar.set(Calendar.MONTH, data.getMonthofYear().getType());
				if(time) {
					setTime(data, calendar);
				}
				timestamp = setYear(calendar, viewPeriodToUse, typicalProfileTimeSeries);
				if(viewPeriodToUse.contains(timestamp)) {
					typicalProfileTimeSeries.putOriginal(timestamp, data.getValue());
				}

				//step through the time steps, the next element is used once the month changes
				final int currentMonth = calendar.get(Calendar.MONTH);
				// A separate calendar peeks at the month of the next step time without moving the
				// main calendar first.
				final FastGregorianCalendar nextCalendar = FastGregorianCalendar.getInstance(calendar.getTimeZone(), Locale.US, null);
				nextCalendar.setTimeInMillis(timeStep.nextTime(calendar.getTimeInMillis()));
				final int nextMonth = nextCalendar.get(Calendar.MONTH);
				calendar.setTimeInMillis(timeStep.nextTime(calendar.getTimeInMillis()));
				// The same month-of-year element is reused for every step time until the month
				// changes; only then does index advance.
				if(currentMonth != nextMonth) {
					index++;
					if(index >= dataCount) {
						index = 0;
						if((time) && !(monthDay || dayofweek || monthOfYear)) calendar.add(Calendar.DATE, 1);
						else if(monthDay) calendar.roll(Calendar.YEAR, 1);
						else if(dayofweek) calendar.add(Calendar.WEEK_OF_YEAR, 1);
					}
					week = calendar.get(Calendar.WEEK_OF_YEAR);
				}
				continue;
			} else { //no data elements present
				// Without any date elements, positions come only from stepping forward from the
				// start. This is why a regular step is required here.
				if(!timeStep.isRegular()) {
					throw new ValidationException("Time step should be equidistant if only data value is provided without date/time");
				}
				timestamp = calendar.getTime().getTime();
				if(viewPeriodToUse.contains(timestamp)) {
					typicalProfileTimeSeries.putOriginal(timestamp, data.getValue());
				}

				calendar.setTimeInMillis(timeStep.nextTime(calendar.getTimeInMillis()));
			}
			index++;

			// All elements have been used, so the profile repeats from the first element, shifted
			// by one day, year or week depending on the format.
			if(index >= dataCount) {
				index = 0;

				//index set back but no more data in the timesteps variable (so handle
				//this now: iterate by one based on the data that's present
				if((time) && !(monthDay || dayofweek || monthOfYear)) calendar.add(Calendar.DATE, 1);
				else if(monthDay) calendar.roll(Calendar.YEAR, 1);
				else if(dayofweek) calendar.add(Calendar.WEEK_OF_YEAR, 1);
				//month-of-year cannot be inserted repeatedly so no iteration
			}

			// Refreshed after every element because the loop condition depends on them.
			week = calendar.get(Calendar.WEEK_OF_YEAR);
			year = calendar.get(Calendar.YEAR);
		}

		//return data
		return new TimeSeriesArrays(typicalProfileTimeSeries);
	}


	/**
	 * Copies each month-day value into every year of the view period. If no period is given, the
	 * relative view period is used, otherwise 365 days from the reference time (365 × 86400000 ms
	 * = 31536000000).
	 */
	private static TimeSeriesArrays readMonthDayFormatVariableData(long referenceTime, VariableComplexType typicalProfileVariable, Period viewPeriod, TimeSteps timeSteps, ConfigFile context) throws Exception {
		String variableId = "none";
		if(typicalProfileVariable.getVariableId() != null) {
			variableId = typicalProfileVariable.getVariableId();
		}

		final VariableComplexTypeSequence sequence = typicalProfileVariable.getVariableComplexTypeSequence();
		final TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(sequence.getTimeZone(), context);
		final TimeStep timeStep = initTimeStep(sequence, timeSteps, context);
		if(viewPeriod == null || viewPeriod.equals(Period.NEVER) || viewPeriod.equals(Period.ANY_TIME)) {
			viewPeriod = initPeriod(referenceTime, sequence);
			if(viewPeriod == null) {
				//default: 365 days from the reference time
				viewPeriod = new Period(referenceTime, referenceTime + 31536000000L);
			}
		}
		//start and end must be valid times of the time step
		final Period viewPeriodToUse = makeValidPeriod(viewPeriod, timeStep);

		//capacity: the number of days in the period
		final int capacity = (int)viewPeriodToUse.getDuration(86400000L);

		int dataCount = sequence.getDataCount();
		final TimeSeriesArray typicalProfileTimeSeries = new TimeSeriesArray(new TextHeader(variableId), timeStep, capacity);
		if(timeStep.isRegular()) {
			//just ensure the period, since nothing will be added a-priori
			typicalProfileTimeSeries.ensurePeriod(viewPeriodToUse);
		}

		//It is safe to use calendar since times are totally based on calendar-day-related variables
		final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
		// Lenient, so 29 February in a non-leap year becomes 1 March instead of failing.
		// copyDayMonthValueToYear relies on this to detect the case.
		calendar.setLenient(true);

		final long endTime = viewPeriodToUse.getEndTime();
		for(int i = 0; i < dataCount; i++) {
			final TimeSeriesDataComplexType data = sequence.getData(i);
			final GMonthDay date = data.getMonthDay();

			//make sure the mandatory element is available
			if(date == null) {
				throw new ValidationException("For Variable Data - Only Month - Day Format allowed, " +
						"Check your Configuration for variable Id : " + variableId);
			}
			// GMonthDay months are 1-based, Calendar months are 0-based.
			copyDayMonthValueToYear(viewPeriodToUse, typicalProfileTimeSeries, calendar,
			                        date.getMonth()-1, date.getDay(), data.getValue());
		}
		return new TimeSeriesArrays(typicalProfileTimeSeries);
	}


	/**
	 * Copies the month-day value to that month-day in every year of the specified period.
	 * A value for 29 February is only copied to leap years.
	 *
	 * @param validPeriod valid period for the series
	 * @param timeSeries the time series to feed with new time stamps
	 * @param calendar calendar used to compute the time stamps
	 * @param month month field
	 * @param day day field
	 * @param value value
	 */
	public static void copyDayMonthValueToYear(Period validPeriod, TimeSeriesArray timeSeries, Calendar calendar, int month, short day, float value) {
		//set the calendar to the month-day in the year of the start of the period
		calendar.setTimeInMillis(validPeriod.getStartTime());
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		//Special 29-feb case (see below)
		if( (day == 29) && (month == Calendar.FEBRUARY) ) {
			final int setMonth = calendar.get(Calendar.MONTH);
			final int setDay = calendar.get(Calendar.DAY_OF_MONTH);
			if( ! ((setDay == 29) && (setMonth == Calendar.FEBRUARY)) ) { //didn't work
				setCalendarToFebruary29InTheNextLeapYear(calendar);
			}
		}

		// In the first year the month-day may fall before the period start; the contains check
		// below skips it.
		long timestamp = calendar.getTimeInMillis();

		//add for every year up to the end of the period
		while(timestamp <= validPeriod.getEndTime()) {
			if(validPeriod.contains(timestamp)) { //in range
				timeSeries.putOriginal(timestamp, value);
			}

			if((day == 29) && (month == Calendar.FEBRUARY)) {
				//special cases for 29 feb, copy to the next possible year where
				//29 feb exists
				setCalendarToFebruary29InTheNextLeapYear(calendar);
			} else {
				//move to the same month-day in the next year
				calendar.roll(Calendar.YEAR, 1);
			}

			timestamp = calendar.getTimeInMillis();
		}
	}


	/**
	 * Always moves at least one year forward, even from a leap year, and stops on 29 February of
	 * the first later year that has one.
	 */
	private static void setCalendarToFebruary29InTheNextLeapYear(Calendar calendar) {
		calendar.roll(Calendar.YEAR, 1);
		calendar.set(Calendar.MONTH,Calendar.FEBRUARY);
		calendar.set(Calendar.DAY_OF_MONTH, 29);

		//In a non-leap-year this will be transfered to march 1 (that isn't the intended
		//effect).  We have to move on to the next leap year then instead.
		int setMonth = calendar.get(Calendar.MONTH);
		int setDay = calendar.get(Calendar.DAY_OF_MONTH);
		while(!((setDay == 29) && (setMonth == Calendar.FEBRUARY))) {
			calendar.roll(Calendar.YEAR, 1);
			calendar.set(Calendar.MONTH,Calendar.FEBRUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 29);

			setMonth = calendar.get(Calendar.MONTH);
			setDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
	}


	/**
	 * Puts each time-of-day value on every day of the view period. If no period is given, the
	 * relative view period is used, otherwise one day from the reference time.
	 */
	private static TimeSeriesArrays readTimeFormatVariableData(long referenceTime, VariableComplexType typicalProfileVariable, Period viewPeriod, TimeSteps timeSteps) throws Exception {
		String variableId = "none";
		if(typicalProfileVariable.getVariableId() != null) {
			variableId = typicalProfileVariable.getVariableId();
		}

		final VariableComplexTypeSequence sequence = typicalProfileVariable.getVariableComplexTypeSequence();
		final TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(sequence.getTimeZone(), nl.ixvodex.util.ConfigFile.NONE);
		final TimeStep timeStep = initTimeStep(sequence, timeSteps, ConfigFile.NONE);
		if(viewPeriod == null || viewPeriod.equals(Period.NEVER) || viewPeriod.equals(Period.ANY_TIME)) {
			viewPeriod = initPeriod(referenceTime, sequence);
			if(viewPeriod == null) {
				//default: one day from the reference time
				viewPeriod = new Period(referenceTime, referenceTime + 86400000L);
			}
		}
		//start and end must be valid times of the time step
		final Period viewPeriodToUse = makeValidPeriod(viewPeriod, timeStep);

		//capacity: the number of days in the period (times the number of values per day)
		final int capacity = (int)viewPeriodToUse.getDuration(86400000L);

		int dataCount = sequence.getDataCount();
		// Days times values per day. For example, 3 days with 4 values gives 12.
		final TimeSeriesArray typicalProfileTimeSeries = new TimeSeriesArray(new TextHeader(variableId), timeStep, capacity*dataCount);
		if(timeStep.isRegular()) {
			//just ensure the period, since nothing will be added a-priori
			typicalProfileTimeSeries.ensurePeriod(viewPeriodToUse);
		}

		//It is safe to use calendar since times are totally based on calendar-day-related variables
		final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
		calendar.setTimeInMillis(viewPeriodToUse.getStartTime());
		final long endTime = viewPeriodToUse.getEndTime();

		//every value is put at its time of day on each day from the start time up to endTime
		for(int i = 0; i < dataCount; i++) {
			final TimeSeriesDataComplexType typicalProfileTimeSeriesDay = sequence.getData(i);

			final Time componentTime = typicalProfileTimeSeriesDay.getTime();

			//make sure the mandatory element is available
			if(componentTime == null) {
				throw new ValidationException("For Variable Data - Time Format required in combination with Month Day/ Month of Year and " +
						"Day of Week Format, Check your Configuration for variable Id : " + variableId);
			}

			//Set the calendar to the correct time (note that all other fields may also be set),
			//but may only be set after the above check.
			calendar.setTimeInMillis(viewPeriodToUse.getStartTime()); //avoid problems with leap years and so on by taking a fixed base
			CastorUtils.setTimeFieldsCalendar(calendar, componentTime);

			long timestamp = calendar.getTimeInMillis();

			//set the day of year to the current day of year
			int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
			while(timestamp < endTime) {
				//the day of year wrapped around, so move on to the next year
				int tmpDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
				// Rolling DAY_OF_YEAR wraps within the same year (for example, day 365 to day 1).
				// A drop in day of year therefore means the year must be rolled forward.
				if(tmpDayOfYear < currentDayOfYear) {
					calendar.roll(Calendar.YEAR, true);
				}

				timestamp = calendar.getTimeInMillis();
				if(viewPeriodToUse.contains(timestamp)) {
					typicalProfileTimeSeries.putOriginal(timestamp, typicalProfileTimeSeriesDay.getValue());
				}

				currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
				calendar.roll(Calendar.DAY_OF_YEAR, true);//next day, wraps within the year
			}
		}
		return new TimeSeriesArrays(typicalProfileTimeSeries);
	}


	/**
	 * Returns a copy of the given period where start and end time are moved back
	 * to the previous valid time of the time step when they are not valid.
	 * @param period given period
	 * @param timeStep given time step
	 * @return a valid copy of the given period
	 */
	private static Period makeValidPeriod(Period period, TimeStep timeStep) {
		long start = period.getStartTime();
		long end = period.getEndTime();

		if(!timeStep.isValidTime(start)) start = timeStep.previousTime(start);
		if(!timeStep.isValidTime(end)) end = timeStep.previousTime(end);

		return new Period(start, end);
	}

	/**
	 * Returns null when the sequence has no relative view period.
	 */
	private static Period initPeriod(long referenceTime, VariableComplexTypeSequence sequence) throws Exception {
		Period retVal = null;
		if(sequence.getRelativeViewPeriod() != null) {
			final RelativePeriod relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(
					sequence.getRelativeViewPeriod(), "relativeViewPeriod", nl.ixvodex.util.ConfigFile.NONE);
			retVal = relativeViewPeriod.getPeriod(referenceTime);
		}
		return retVal;
	}

	private static TimeStep initTimeStep(VariableComplexTypeSequence sequence, TimeSteps timeSteps, ConfigFile context) throws Exception {
		// Without a configured time step the series is irregular.
		TimeStep timeStep = IrregularTimeStep.INSTANCE;
		if(sequence.getTimeStep() != null) {
			// The time step is always created in GMT, independent of the sequence time zone used
			// for the values.
			timeStep = DataStoreCastorUtils.createTimeStepFromCastor(
					sequence.getTimeStep(), timeSteps, TimeZoneUtils.GMT, context);
		}
		return timeStep;
	}

	/**
	 * Only hour, minute and second are set; the other calendar fields keep their values.
	 */
	private static void setTime(TimeSeriesDataComplexType element, Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, element.getTime().getHour());
		calendar.set(Calendar.MINUTE, element.getTime().getMinute());
		calendar.set(Calendar.SECOND, element.getTime().getSeconds());
	}


	/**
	 * Moves a calendar time that lies outside the view period into another year. The calendar is
	 * rolled back two years and then forward one year at a time, at most twice. The candidates are
	 * therefore one year earlier and then the original year. The loop stops early when the time
	 * already has a slot in the series; the calendar is then rolled one more year, so it ends a
	 * year past the returned time. The result can still lie outside the period, so callers check
	 * it with contains.
	 */
	private static long setYear(Calendar calendar, Period viewPeriodToUse, TimeSeriesArray typicalProfileTimeSeries) {
		long timeInMillis = calendar.getTimeInMillis();
		if(!viewPeriodToUse.contains(timeInMillis)) {
			int loopCount = 0;
			calendar.roll(Calendar.YEAR,-2);
			while(!viewPeriodToUse.contains(timeInMillis) && ++loopCount <= 2) {
				calendar.roll(Calendar.YEAR,1);
				timeInMillis = calendar.getTime().getTime();

				//stop as soon as the time stamp exists in the series
				if(typicalProfileTimeSeries.indexOfTime(timeInMillis) >= 0) {
					calendar.roll(Calendar.YEAR,1);
					break;
				}
			}
		}
		return timeInMillis;
	}

	/**
	 * Regular steps go through readVariableData without a view period, so a relative view period
	 * must be configured. Other steps go to readNonEquidVariableData.
	 */
	public static TimeSeriesArrays readVariableDataNGMS(final long referenceTime,final VariableComplexType typicalProfileVariable) throws Exception {
		//read variable data from NGMS config files
		final TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(
				typicalProfileVariable.getVariableComplexTypeSequence().getTimeStep(), TimeSteps.NONE, TimeZoneUtils.GMT, ConfigFile.NONE);
		if(timeStep.isRegular()) {
			return readVariableData(referenceTime, typicalProfileVariable, null, TimeSteps.NONE, ConfigFile.NONE);
		} else {
			return readNonEquidVariableData(referenceTime, typicalProfileVariable, null);
		}
	}

	/**
	 * Builds an irregular series from the date/time elements. All times are collected first so
	 * that ensureTimes creates every slot before values are set by index.
	 */
	public static TimeSeriesArrays readNonEquidVariableData(final long referenceTime,final VariableComplexType typicalProfileVariable, Period viewPeriod) throws Exception {
		String variableId = "";
		if(typicalProfileVariable.getVariableId() != null) {
			variableId = typicalProfileVariable.getVariableId();
		}
		int dataCount = typicalProfileVariable.getVariableComplexTypeSequence().getDataCount();

		final TimeZone timeZone = CastorUtils.createTimeZoneFromCastor(typicalProfileVariable.getVariableComplexTypeSequence().getTimeZone(), nl.ixvodex.util.ConfigFile.NONE);
		final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
		calendar.setTimeInMillis(referenceTime);
		//Pass TimeStep None to get the irregular time step.
		final TimeStep irregularTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(
				typicalProfileVariable.getVariableComplexTypeSequence().getTimeStep(), TimeSteps.NONE, TimeZoneUtils.GMT, ConfigFile.NONE);
		// Only non-equidistant time steps are accepted here.
		if(irregularTimeStep.isRegular()) {
			throw new ValidationException("Time step type is unknown (expected none equidistant time step).");
		}

		// check if relative view period is provided
		RelativePeriod relativeViewPeriod = null;
		if(typicalProfileVariable.getVariableComplexTypeSequence().getRelativeViewPeriod() != null) {
			relativeViewPeriod = CastorUtils.createRelativePeriodFromCastor(
					typicalProfileVariable.getVariableComplexTypeSequence().getRelativeViewPeriod(), "relativeViewPeriod", nl.ixvodex.util.ConfigFile.NONE);
		}
		//ignore the given views period if it is ANY_TIME
		if(viewPeriod != null && viewPeriod.equals(Period.ANY_TIME)) viewPeriod = null;
		if(viewPeriod == null && relativeViewPeriod == null) {
			throw new ValidationException("relative view period should be provided for typical profile of id " + variableId);
		}
		long startTime;
		if(relativeViewPeriod != null) {
			final Period relativePeriod = relativeViewPeriod.getPeriod(referenceTime);
			startTime = relativePeriod.getStartTime();
		} else {//view period != null && !equals ANY_TIME
			startTime = viewPeriod.getStartTime();
		}
		calendar.setTimeInMillis(startTime);
		final TimeSeriesArray typicalProfileTimeSeries = new TimeSeriesArray(new TextHeader(variableId), (IrregularTimeStep) irregularTimeStep, dataCount);
		long[] pTimes = new long[dataCount];
		for(int i=0;i<dataCount;i++){
			TimeSeriesDataComplexType data = typicalProfileVariable.getVariableComplexTypeSequence().getData(i);
			if(data.getDateTime() != null){
				calendar.setTime(data.getDateTime());
				pTimes[i]=calendar.getTime().getTime();
			}
		}
		typicalProfileTimeSeries.ensureTimes(pTimes);
		for(int i=0;i<dataCount;i++){
			TimeSeriesDataComplexType data = typicalProfileVariable.getVariableComplexTypeSequence().getData(i);
			if(data.getDateTime() != null){
				calendar.setTime(data.getDateTime());
				int index = typicalProfileTimeSeries.indexOfTime(calendar.getTime().getTime());
				if(index >= 0 ){
					typicalProfileTimeSeries.setValue(index ,data.getValue());
				}
			}
		}
		//return data
		return new TimeSeriesArrays(typicalProfileTimeSeries);
	}

}
