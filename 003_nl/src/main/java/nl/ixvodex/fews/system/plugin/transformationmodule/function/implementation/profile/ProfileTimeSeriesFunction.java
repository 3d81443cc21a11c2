/*
 * Builds a repeating profile time series from configured data records and writes it into the
 * injected output array over that array's period. setFunctionComplexType must run first: it fills
 * the time zone, the shared lenient calendar, the time step and the records that calculate reads,
 * and setTimeZero supplies the reference time. calculate hands these to readVariableData, which
 * looks only at the first record's fields to pick a path. A time of day without a day of week goes
 * to the daily path, a month-day without a time goes to the yearly path, and everything else goes
 * to a general loop for day-of-week, month-of-year, absolute date/time or value-only records.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.profile;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.ProfileTimeSeriesComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TimeZoneComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.ValidationException;

/**
 * This class can be used to create typical profiles. You either have the
 * option to use a DayOfWeek, MonthOfYear or DateTime or MonthDay as a
 * reference,followed by a value or
 * Use a chosen timestep with Data / Time and repeat this pattern.
 * When the time series pattern is shorter than the time window provided,
 * then the pattern will be repeated.
 */
public class ProfileTimeSeriesFunction implements Calculation, FunctionComplexTypeConsumer, //
        TimeZeroConsumer,//
        Initializable
{
    /**
     * Injected target series: its period bounds the generated profile, and calculate writes every
     * generated value into it.
     */
    @Output
    TimeSeriesArray output = null;

    /**
     * Time zone for every calendar built here; set from the configuration, or GMT when none is
     * given.
     */
    private TimeZone timeZone = null;
    /**
     * Shared mutable calendar: readVariableData moves it step by step, and setYear and setTime
     * change it in place, so its state carries from one loop pass to the next.
     */
    private Calendar calendar = null;
    private TimeStep timeStep = null;
    private TimeSeriesDataComplexType[] seriesData = null;
    private RelativePeriod relativePeriod = null;
    /**
     * Reference time: the starting point for a relative period and for the default windows of the
     * daily and yearly paths.
     */
    private long timeZero = 0;
    private static final Logger log = LogManager.getLogger();

    /**
     * Fails early when no output array was injected, because calculate needs its period and writes
     * into it.
     */
    public void init() throws Exception
    {
        if(output == null)
            throw new Exception("TimeseriesFunction requires an array of one or more output timeseries");
    }

    public void calculate() throws Exception
    {
        // readVariableData reads seriesData[0], so at least one configured record is needed.
        TimeSeriesArray  input = readVariableData(timeZero, seriesData, output.getPeriod());

        int timesize = input.size();
        // Copies each generated time and value into the output, so output times absent from the
        // profile keep whatever they held.
        for (int f = 0; f < timesize; f++)
        {
            final long time = input.getTime(f);
            output.putValue(time, input.getValue(f));
        }
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionBaseComplexType) throws Exception
    {
        // Any other function type fails here with a ClassCastException; a castor
        // ValidationException from the getters is rethrown wrapped in a plain Exception.
        ProfileTimeSeriesComplexType typicalProfileComplexType = (ProfileTimeSeriesComplexType)functionBaseComplexType;
        try
        {
            timeZone = initTimeZone(typicalProfileComplexType.getInputProfile().getTimeZone());
            calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
            // Lenient mode lets out-of-range fields roll over, e.g. February 29 in a non-leap year
            // reads back as March 1; the Feb 29 handling further down depends on this.
            calendar.setLenient(true);
            timeStep = initTimeStep(typicalProfileComplexType.getInputProfile().getTimeStep());
            seriesData = typicalProfileComplexType.getInputProfile().getData();
            // The relative period is cleared on each configuration, so the view period has to come
            // from the output.
            relativePeriod = null;
        }
        catch(ValidationException e)
        {
            throw new Exception(e);
        }
    }

    @Override
    public void setTimeZero(final long timeZero)
    {
        this.timeZero = timeZero;
    }

    private TimeSeriesArray readVariableData(long timeZero, TimeSeriesDataComplexType[] data, Period viewPeriod) throws Exception
    {
        calendar.setTimeInMillis(timeZero);
        // Every format flag comes from the first record only; later records are checked against it
        // below.
        final boolean isDayOfWeek = data[0].getDayofWeek() != null;
        final boolean isMonthOfYear = data[0].getMonthofYear() != null;
        final boolean isDateTime = data[0].getDateTime() != null;
        final boolean isWithMonthDay = data[0].getMonthDay() != null;
        final boolean isWithTime = data[0].getTime() != null;

        // Month-of-year records always use the general loop. Otherwise a time of day without a day
        // of week takes the daily path even when a month-day is also set, and a month-day alone
        // takes the yearly path.
        if(!isMonthOfYear)
        {
            if(isWithTime && !isDayOfWeek)
            {
                return readTimeFormatVariableData(timeZero, data, viewPeriod);
            }
            else if(isWithMonthDay)
            {
                return readMonthDayFormatVariableData(timeZero, data, viewPeriod);
            }
        }

        String id ="";
        // Starting from the second record, throws when a record lacks a date/time, month-of-year
        // or day-of-week that the first record had.
        for(int dataRecord=1; dataRecord < data.length; dataRecord++)
        {
            if (!((data[dataRecord].getDateTime() != null) || !(isDateTime)))
            {
                throw new Exception("For Variable Data - Only Data / Time Format allowed, Check your Configuration for variable Id : " + id);
            }

            if (!((data[dataRecord].getMonthofYear() != null) || !(isMonthOfYear)))
            {
                throw new Exception("For Variable Data - Only Month of Year Format allowed, Check your Configuration for variable Id : " + id);
            }

            if (!((data[dataRecord].getDayofWeek() != null) || !(isDayOfWeek)))
            {
                throw new Exception("For Variable Data - Only Month of Year Format allowed, Check your Configuration for variable Id : " + id);
            }
        }

        // ANY_TIME counts as no view period, so with no relative period either it ends in the
        // exception below.
        if(viewPeriod != null && viewPeriod.equals(Period.ANY_TIME))
            viewPeriod = null;

        if((viewPeriod ==null) && (relativePeriod==null))
        {
            throw new Exception("relative view period should be provided for typical profile of id " + id);
        }
        final long startTime;
        final long endTime;

        if(relativePeriod != null)
        {
            viewPeriod = relativePeriod.getPeriod(timeZero);
            startTime = viewPeriod.getStartTime();
            endTime = viewPeriod.getEndTime();
        }
        else
        {
            final Period intervalPeriod = viewPeriod;
            // NEVER has no usable bounds, so it is rejected here before its start and end are
            // read.
            if(intervalPeriod == Period.NEVER) throw new RuntimeException(" View Period == null while reading the Typical Profile data");
            startTime = intervalPeriod.getStartTime();
            endTime = intervalPeriod.getEndTime();
        }

        // Widens the window to step-aligned bounds: with an hourly step, 10:30 to 14:15 becomes
        // 10:00 to 15:00.
        long newStartTime = startTime;
        long newEndTime = endTime;
        if(timeStep.isValidTime(newStartTime) == false)
            newStartTime = timeStep.previousTime(newStartTime);

        if(timeStep.isValidTime(newEndTime) == false)
            newEndTime = timeStep.nextTime(newEndTime);

        Period defaultPeriod = new Period(newStartTime, newEndTime);
        //numberOfTimes = number of times in the requested (view) period
        // -1 is for aligning the year(s) later
        final long numberOfTimes = timeStep.isRegular() ? timeStep.getNrOfTimesInPeriod(defaultPeriod) -1: 0;
        calendar.setTimeInMillis(newStartTime);
        long time = newStartTime;

        // Only logged: a pattern with fewer records than time steps is repeated by the loop below,
        // not rejected.
        if(data.length < (int)numberOfTimes)
        {
            if(log.isDebugEnabled())
                log.debug("less data provided/available as compared to expected data per given relative period, Data will be repeated. See typical profile of id " + id);
        }

        TimeSeriesArray series = new TimeSeriesArray(new TextHeader(id), timeStep, (int)numberOfTimes);
        // For a regular step the series is first extended over the whole aligned window.
        if(series.getTimeStep().isRegular())
            series.ensurePeriod(defaultPeriod);

        int year = 0;
        // Week counters measured from the start's week-year at 52 weeks per year: if the start
        // lies in week 50 of one week-year and the end in week 2 of the next, finalDayOfYear is 52
        // + 2 = 54.
        int oldWeek = 52 * year + calendar.get(Calendar.WEEK_OF_YEAR);
        FastGregorianCalendar calendar1 = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
        calendar1.setTimeInMillis(defaultPeriod.getEndTime());
        int finalDayOfYear = 52 * (weekYear(calendar1) - weekYear(calendar)) + calendar1.get(Calendar.WEEK_OF_YEAR);

        // For day-of-week patterns the loop runs on through the end week even once time passes the
        // window end, so later weekdays of that last week are still placed.
        for(int dataRecord = 0; (time <= defaultPeriod.getEndTime()) || (isDayOfWeek && (oldWeek <= finalDayOfYear));)
        {
            if(!isDateTime)
            {
                if(isWithMonthDay || isMonthOfYear || isDayOfWeek || isDateTime)
                {
                    if(isWithMonthDay)
                    {
                        // Castor months are 1-based while Calendar.MONTH is 0-based, hence the
                        // minus one.
                        calendar.set(Calendar.MONTH, data[dataRecord].getMonthDay().getMonth() -1);
                        calendar.set(Calendar.DAY_OF_MONTH, data[dataRecord].getMonthDay().getDay());
                    }
                    else if(isDayOfWeek)
                    {
                        // Calendar.DAY_OF_WEEK runs from SUNDAY = 1, so a type of 0 maps to
                        // Sunday.
                        calendar.set(Calendar.DAY_OF_WEEK, data[dataRecord].getDayofWeek().getType()+1 );
                    }
                    else if(isMonthOfYear)
                    {
                        calendar.set(Calendar.MONTH, data[dataRecord].getMonthofYear().getType());
                    }

                    if(isWithTime)
                        setTime(data[dataRecord], calendar);
                    // Moves the calendar to a year whose date falls in the window; see setYear for
                    // how the returned time is picked.
                    time = setYear(calendar, defaultPeriod, series); // year must be set in order to give right reference on the aligned DoW/MoY/MD within a Month

                    // Times outside the window are skipped but still move the pattern on to the
                    // next record.
                    if(defaultPeriod.contains(time))
                        series.putOriginal(time, data[dataRecord].getValue());

                    // Once the last record is used, the pattern restarts from the first one, one
                    // period further on.
                    ++dataRecord;
                    if(dataRecord >= data.length)
                    {
                        // pattern exhausted: advance to the next day, year or week and repeat it
                        dataRecord = 0;
                        if(isWithTime && !(isWithMonthDay || isDayOfWeek || isMonthOfYear))
                        {
                            calendar.add(Calendar.DAY_OF_MONTH, 1);
                        }
                        else if (isWithMonthDay)
                        {
                            calendar.roll(Calendar.YEAR, 1);
                        }
                        else if (isDayOfWeek)
                        {
                            // A drop in the week number means the week crossed into a new year,
                            // e.g. from week 52 to week 1, so year goes up to keep oldWeek
                            // increasing.
                            final int previousWeek = calendar.get(Calendar.WEEK_OF_YEAR);
                            calendar.add(Calendar.WEEK_OF_YEAR, 1);
                            if(calendar.get(Calendar.WEEK_OF_YEAR) < previousWeek)
                                year = year + 1;
                        }
                        else if (isMonthOfYear)
                        {
                            year = year + 1;
                            calendar.add(Calendar.YEAR,1);
                        }
                    }
                    // Recomputed after every record, because the loop condition uses it to end
                    // day-of-week patterns.
                    oldWeek = 52 * year + calendar.get(Calendar.WEEK_OF_YEAR);
                }
                else
                {
                    // Value-only records have no date of their own, so each is placed one step
                    // after the previous one, which needs an equidistant step.
                    if(!timeStep.isRegular())
                    {
                        throw new Exception("Time step should be equidistant if only data value is provided without date/time");
                    }
                    time = calendar.getTime().getTime();
                    if(defaultPeriod.contains(time))
                        series.putOriginal(time, data[dataRecord].getValue());

                    // Moves to the next step; the records cycle until the window end is passed.
                    calendar.setTimeInMillis(timeStep.nextTime(calendar.getTimeInMillis()));
                    ++dataRecord;
                    if(dataRecord >= data.length)
                    {
                        dataRecord = 0;
                    }
                }
            }
            else
            {
                // Absolute date/time records are not repeated. Values outside the window or off
                // the time step are dropped, and the loop stops after the last record or once a
                // record lies beyond the window end.
                calendar.setTime(data[dataRecord].getDateTime());
                time = calendar.getTime().getTime();
                if(defaultPeriod.contains(time))
                {
                    if(timeStep.isValidTime(time))
                        series.putOriginal(time, data[dataRecord].getValue());                                     // else skip time value
                }
                ++dataRecord;
                if(dataRecord >= data.length)
                    break;
            }
        }
        return new TimeSeriesArray(series);
    }

    private TimeSeriesArray readMonthDayFormatVariableData(long timeZero, TimeSeriesDataComplexType[] data, Period viewPeriod) throws Exception
    {
        // Without a usable view period this falls back to the relative period, and then to 365
        // days from timeZero (86400000 ms is one day).
        if(viewPeriod == null || viewPeriod.equals(Period.NEVER) || viewPeriod.equals(Period.ANY_TIME))
        {
             viewPeriod = relativePeriod != null ? relativePeriod.getPeriod(timeZero) : null;
            if (viewPeriod==null)
            {
                viewPeriod = new Period(timeZero, timeZero+86400000L*365);
            }
        }
        final Period defaultPeriod = makeValidPeriod(viewPeriod, timeStep);
        // Number of days in the window, used only as the series' initial size.
        final int numberOfsteps = (int)defaultPeriod.getDuration(86400000L);
        final int size = data.length;
        String id ="none";  //to be set
        TimeSeriesArray series = new TimeSeriesArray(new TextHeader(id), timeStep, numberOfsteps);
        if(timeStep.isRegular())
            series.ensurePeriod(defaultPeriod);
        // A local lenient calendar, so the shared field calendar is left untouched by this path.
        FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
        calendar.setLenient(true);
        long endTime = defaultPeriod.getEndTime();
        for(int i = 0; i < size; i++)
        {
            final GMonthDay monthDay = data[i].getMonthDay();
            // Every record must have a month-day; any other format stops the whole calculation.
            if(monthDay == null) throw new Exception("For Variable Data - Only Month - Day Format allowed, Check your Configuration for variable Id : " + id);
            copyDayMonthValueToYear(defaultPeriod, series, calendar, monthDay.getMonth() - 1, monthDay.getDay(), data[i].getValue());
        }
        return new TimeSeriesArray(series);
    }

    private static void copyDayMonthValueToYear(Period defaultPeriod, TimeSeriesArray intermediateVariables, Calendar calendar, int month, short day, float value)
    {
        // month must be januari-december
        // day must be (1-31)
        // day may exceed never reached days for certain month: eg 31 in februari
        calendar.setTimeInMillis(defaultPeriod.getStartTime());
        // Starts in the window's first year and keeps the start's time of day. Because the
        // calendar is lenient, day 31 of April reads back as May 1.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // In a non-leap year the lenient calendar turns February 29 into March 1; that change is
        // what triggers the move to the next leap year.
        if(day==29&&month==1)
        {
            // Feb 29 check
            final int currentMonth = calendar.get(Calendar.MONTH);
            final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);            
            if( !(currentDay==29 && currentMonth == 1))
            {
                setCalendarToFebruary29InTheNextLeapYear(calendar);
            }
        }
        long time = calendar.getTimeInMillis();
        // Writes one value per year. If the window starts in June, a March date in the first year
        // is skipped, and the loop goes on to the March dates of the following years.
        while(time <= defaultPeriod.getEndTime())
        {
            if(defaultPeriod.contains(time))
                intermediateVariables.putOriginal(time, value);
            if(day==29&&month==1)
            {
                // Feb 29 always check for next leap year
                setCalendarToFebruary29InTheNextLeapYear(calendar);
            }
            else
            {
                // Rolling YEAR keeps the month, day and time of day, so each pass lands on the
                // same calendar date one year later.
                calendar.roll(Calendar.YEAR,1);
            }
            time = calendar.getTimeInMillis();

        }
    }


    /**
     * Rolls the calendar year, month, and day until the day of the month is 29 and month is February. Thus moves calendar to the next leap year.
     */
    private static void setCalendarToFebruary29InTheNextLeapYear(Calendar calendar)
    {
        calendar.roll(Calendar.YEAR,1);//switch to next year from initial year to prevent endless loop
        calendar.set(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 29);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        //roll the date up to date getting leap year again
        while (!((currentDay ==29) && (currentMonth == 1)))
        {
            calendar.roll(Calendar.YEAR,1);
            calendar.set(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 29);

            currentMonth = calendar.get(Calendar.MONTH);
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        }


    }

    private TimeZone initTimeZone(final TimeZoneComplexType timeZoneComplexType) throws Exception
    {
        TimeZone timeZone;
        if(timeZoneComplexType != null)
            timeZone = CastorUtils.createTimeZoneFromCastor(timeZoneComplexType, ConfigFile.NONE);
        else
            timeZone = TimeZone.getTimeZone("GMT");
        return timeZone;
    }

    private TimeStep initTimeStep(final TimeStepComplexType type) throws Exception
    {
        TimeStep dataTimeStep;
        //init data time step
        dataTimeStep = IrregularTimeStep.INSTANCE;
        // The step is always built in GMT, whatever profile time zone was configured.
        if(type != null)
            dataTimeStep = DataStoreCastorUtils.createTimeStepFromCastor(type, TimeSteps.NONE,
                    TimeZoneUtils.GMT,
                    nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE);
        return dataTimeStep;
    }

    private TimeSeriesArray readTimeFormatVariableData(long timeZero, TimeSeriesDataComplexType[] data, Period viewPeriod) throws Exception
    {
        int dayOfYear;

        // Without a usable view period this falls back to the relative period, and then to one day
        // from timeZero.
        if(viewPeriod == null || viewPeriod.equals(Period.NEVER) || viewPeriod.equals(Period.ANY_TIME))
        {
            viewPeriod = relativePeriod != null ? relativePeriod.getPeriod(timeZero) : null;
            if (viewPeriod==null)
            {
                viewPeriod = new Period(timeZero, timeZero+86400000L);
            }
        }
        final Period defaultPeriod = makeValidPeriod(viewPeriod, timeStep);
        final int numberOfsteps = (int)defaultPeriod.getDuration(86400000L);
        final int size = data.length;
        String id ="none";  //to be set
        // Initial size is days times records, since each record gives one value per day.
        TimeSeriesArray series = new TimeSeriesArray(new TextHeader(id), timeStep, numberOfsteps * size);
        if(timeStep.isRegular())
            series.ensurePeriod(defaultPeriod);
        FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, null);
        calendar.setTimeInMillis(defaultPeriod.getStartTime());
        long time;
        int doy;
        long endTime = defaultPeriod.getEndTime();
        for(int i = 0; i < size; i++)
        {
            final Time timeVal = data[i].getTime();
            if(timeVal == null) throw new Exception("For Variable Data - Time Format required in combination with " +
                    "Month Day/ Month of Year and Dab of Week Format, Check your Configuration for variable Id : " + id);
            calendar.setTimeInMillis(defaultPeriod.getStartTime());
            // Puts this record's time of day on the window's first day; each record gets its own
            // pass over the whole window.
            CastorUtils.setTimeFieldsCalendar(calendar, timeVal);
            time = calendar.getTimeInMillis();
            dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            // The test uses the time just written, so one more day is computed after the end is
            // reached; the contains check drops it.
            while(time < endTime)
           {
               doy = calendar.get(Calendar.DAY_OF_YEAR);
               // day of year wrapped around: move on to the next year
               if(doy < dayOfYear)
                   calendar.roll(Calendar.YEAR, true);
               time =  calendar.getTimeInMillis();
               if(defaultPeriod.contains(time))
               {
                   series.putOriginal(time, data[i].getValue());
               }
               dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
               calendar.roll(Calendar.DAY_OF_YEAR, true);
           }
        }
        return new TimeSeriesArray(series);
    }

    private Period makeValidPeriod(final Period defaultPeriod, final TimeStep timeStep)
    {
        long startTime = defaultPeriod.getStartTime();
        long endTime = defaultPeriod.getEndTime();
        // Same widening as in readVariableData: the start moves back and the end moves forward to
        // the nearest valid step.
        if(timeStep.isValidTime(startTime) == false)
            startTime = timeStep.previousTime(startTime);
        if(timeStep.isValidTime(endTime) == false)
            endTime = timeStep.nextTime(endTime);
        return new Period(startTime, endTime);
    }

    /**
     * Year to which the calendar's WEEK_OF_YEAR belongs.
     */
    private static int weekYear(final Calendar calendar)
    {
        int weekYear = calendar.get(Calendar.YEAR);
        final int week = calendar.get(Calendar.WEEK_OF_YEAR);
        // December days in week 1 belong to the next week-year, and January days in week 52 or 53
        // to the previous one.
        if(calendar.get(Calendar.MONTH) == Calendar.DECEMBER && week == 1)
            weekYear++;
        else if(calendar.get(Calendar.MONTH) == Calendar.JANUARY && week >= 52)
            weekYear--;
        return weekYear;
    }

    private void setTime(final TimeSeriesDataComplexType data, final Calendar calendar)
    {
        calendar.set(Calendar.HOUR_OF_DAY, data.getTime().getHour());
        calendar.set(Calendar.MINUTE, data.getTime().getMinute());
        // Only hours, minutes and seconds are set, so milliseconds keep their earlier value.
        calendar.set(Calendar.SECOND, data.getTime().getSeconds());
    }

    private long setYear(final Calendar utcCalen, final Period period, final TimeSeriesArray intermediateVariables)
    {
        long calPlannedTime = utcCalen.getTimeInMillis();
        // Applies only when the date is outside the window; then the calendar is rolled back two
        // years and stepped forward a year at a time.
        if(!period.contains(calPlannedTime))
        {
            utcCalen.roll(Calendar.YEAR, -2);
            int j = 0;
            // Tests one year back and then the original year, and returns the first one inside the
            // window, or else the last one tried. If a tested time already exists in the series,
            // that time is returned, but the calendar moves one further year.
            do
            {
                if(period.contains(calPlannedTime))
                    break;
                j++;
                if(j > 2) break;
                utcCalen.roll(Calendar.YEAR, 1);
                calPlannedTime = utcCalen.getTime().getTime();
                if(intermediateVariables.indexOfTime(calPlannedTime) >= 0 )
                {
                    utcCalen.roll(Calendar.YEAR, 1);
                    break;
                }
            }
            while(true);
        }
        return calPlannedTime;
    }
}
