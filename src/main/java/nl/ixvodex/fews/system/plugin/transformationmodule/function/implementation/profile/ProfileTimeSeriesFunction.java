/*
 * Turns a configured typical profile, a list of values keyed by date-time, month-day, month of
 * year, day of week, time of day or by nothing, into a concrete series over the output's period.
 * setFunctionComplexType reads the profile's time zone, time step and data rows, and
 * setTaskRunDescriptor supplies time0. init only checks that output has been set, so all of these
 * must come before calculate. calculate builds the expanded series with readVariableData and
 * copies each time and value into output. readVariableData picks the format from the first data
 * row and hands pure time-of-day and pure month-day profiles to dedicated readers. Every other mix
 * goes through its own loop, which repeats the rows cycle by cycle, except date-time rows, which
 * are used once.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.profile;

import java.util.Calendar;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.ProfileTimeSeriesComplexType;
import nl.ixvodex.fews.castor.TimeSeriesDataComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TimeZoneComplexType;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.ValidationException;

/**
 * Profile Timeseries function.  
 * Time series are defined by: 
 * - id
 * - time0
 * - TimeSeries
 * - array of data elements
 */
public class ProfileTimeSeriesFunction
    implements MultipleTimeMultipleArrayInputMultipleArrayOutput, FunctionComplexTypeConsumer, TaskRunDescriptorConsumer
{
    /**
     * Target series; its period sets the span that calculate fills, and it must be non-null by the
     * time init runs.
     */
    protected TimeSeriesArray output = null;
    /**
     * Time zone of the profile; it is also used for the local calendars of both dedicated readers.
     */
    private TimeZone timeZone = null;
    /**
     * Working calendar of readVariableData, created in the profile's time zone; every call of
     * readVariableData overwrites its state.
     */
    private Calendar calendar = null;
    /**
     * Step of the profile. When no step is configured it is irregular: readVariableData then sizes
     * its series with zero and rejects keyless value rows.
     */
    private TimeStep timeStep = null;
    /**
     * Profile rows in configured order; the first row decides the format expected of the others.
     */
    private TimeSeriesDataComplexType[] seriesData = null;
    /**
     * Relative period that, when set, replaces the view period in the readers;
     * setFunctionComplexType resets it to null.
     */
    private RelativePeriod relativePeriod = null;
    /**
     * Reference time of the task run. It stays 0 until setTaskRunDescriptor is called, and it
     * anchors relative periods and the readers' default periods.
     */
    private long time0 = 0;

    private static final Logger log = Logger.getLogger( ProfileTimeSeriesFunction.class );


    /**
     * Only checks that output exists; the profile itself is not validated here.
     */
    public void init()
        throws WorkflowPluginException
    {
        if ( output == null )
        {
            throw new WorkflowPluginException( "TimeseriesFunction requires an array of one or more output timeseries" );
        }
    }


    /**
     * Expands the profile over output's period and writes each resulting time/value pair with
     * putValue, so times the profile does not produce keep whatever output already held.
     */
    public void calculate()
        throws WorkflowPluginException
    {
        // Read the input series
        TimeSeriesArray inputSeries = readVariableData( time0, seriesData, output.getPeriod() );

        // Copy the input series to the output series
        int iLength = inputSeries.size();
        for ( int iTime0 = 0 ; iTime0 < iLength ; iTime0++ )
        {
            long time = inputSeries.getTime( iTime0 );
            output.putValue( time, inputSeries.getValue( iTime0 ) );
        }
    }


    /**
     * Casts the generic configuration to the profile type, so another subtype fails with
     * ClassCastException. Castor validation errors from the time zone or time step conversion are
     * rethrown as WorkflowPluginException.
     */
    public void setFunctionComplexType( FunctionBaseComplexType functionComplexType )
        throws WorkflowPluginException
    {
        // Convert the castor class to our class
        ProfileTimeSeriesComplexType profileData = ( ProfileTimeSeriesComplexType ) functionComplexType;

        // Set data members
        try {
            timeZone = initTimeZone( profileData.getInputProfile( ).getTimeZone( ) );
            // The calendar depends on the zone parsed just before, so these two steps must stay in
            // this order.
            calendar = Calendar.getInstance( timeZone );
            timeStep = initTimeStep( profileData.getInputProfile( ).getTimeStep( ) );
            seriesData = profileData.getInputProfile( ).getData( );
            relativePeriod = null;
        }
        catch ( ValidationException e )
        {
            throw new WorkflowPluginException( e );
        }
    }


    /**
     * Only time0 is taken from the descriptor.
     */
    public void setTaskRunDescriptor( TaskRunDescriptor taskRunDescriptor )
    {
        // Set the time parameters
        time0 = taskRunDescriptor.getTime0();
    }

    /**
     * Reads without a view period. This succeeds only when a relative period is set or when a
     * dedicated reader supplies its own default period.
     */
    private TimeSeriesArray readVariableData( long time0, TimeSeriesDataComplexType[] data ) throws WorkflowPluginException
    {
        return readVariableData(time0, data, null);
    }


    /**
     * Expands the rows over the chosen period and returns a new TimeSeriesArray built from the
     * working one. data must hold at least one row, since data[0] is read unconditionally.
     */
    private TimeSeriesArray readVariableData( long time0, TimeSeriesDataComplexType[] data, Period viewPeriod )
        throws WorkflowPluginException
    {
        String variableId = "";

        calendar.setTimeInMillis( time0 );
        // Formats are detected on the first row only. The loop below checks later rows against it
        // for date-time, month of year and day of week, but not for month-day or time of day.
        boolean isDayofWeekFormatUsed = (data[0].getDayofWeek() != null);
        boolean isMonthofYearFormatUsed = (data[0].getMonthofYear() != null);
        boolean isDateTimeFormatUsed = (data[0].getDateTime() != null);
        boolean isMonthDayFormatUsed = (data[0].getMonthDay() != null);
        boolean isTimeFormatUsed = (data[0].getTime() != null);
        // Time-only and month-day data without month-of-year go to dedicated readers. When time
        // is combined with month-day or day-of-week, the general loop below is used.
        if( ! isMonthofYearFormatUsed ) {
            if( isTimeFormatUsed && !isMonthDayFormatUsed && !isDayofWeekFormatUsed ) {
                return readTimeFormatVariableData(time0, data, viewPeriod);
            }else if( isMonthDayFormatUsed && !isTimeFormatUsed ) {
                return readMonthDayFormatVariableData(time0, data, viewPeriod);
            }
        }

        // Starts at 1 because row 0 defined the expected format.
        for( int inc=1; inc<data.length; inc++ ) {
            if (data[inc].getDateTime() == null && isDateTimeFormatUsed) {
                throw new WorkflowPluginException(
                    "For Variable Data - Only Data / Time Format allowed, " + "Check your Configuration for variable Id : " + variableId);
            }
            if (data[inc].getMonthofYear() == null && isMonthofYearFormatUsed) {
                throw new WorkflowPluginException(
                    "For Variable Data - Only Month of Year Format allowed, " + "Check your Configuration for variable Id : "
                        + variableId);
            }
            if (data[inc].getDayofWeek() == null && isDayofWeekFormatUsed) {
                throw new WorkflowPluginException(
                    "For Variable Data - Only Month of Year Format allowed, " + "Check your Configuration for variable Id : "
                        + variableId);
            }
        }

        // ANY_TIME is treated like no view period, so it only gets past the next check when a
        // relative period exists.
        if ( viewPeriod != null && viewPeriod.equals(Period.ANY_TIME) ) viewPeriod = null;

        if ( viewPeriod == null && relativePeriod == null ) {
            throw new WorkflowPluginException( "relative view period should be provided for typical profile of id " + variableId );
        }

        long startTime, endTime;

        // A relative period, when present, takes precedence over the view period and is resolved
        // against time0.
        if( relativePeriod != null ){
            Period period = relativePeriod.getPeriod( time0 );
            startTime = period.getStartTime( );
            endTime = period.getEndTime( );
        }else {
            if ( viewPeriod == Period.NEVER ) { throw new RuntimeException(" View Period == null while reading the Typical Profile data"); }

            startTime = viewPeriod.getStartTime();
            endTime = viewPeriod.getEndTime();
        }

        // Both bounds move back to a valid time of the step, so the period lines up with the step.
        if ( !timeStep.isValidTime(startTime) ) startTime = timeStep.previousTime(startTime);
        if ( !timeStep.isValidTime(endTime) ) endTime = timeStep.previousTime(endTime);
        Period period = new Period(startTime, endTime);

        // For a regular step this is one less than the number of step times in the period, and
        // irregular steps give 0. It serves as the initial size of the series and as the threshold
        // for the debug hint about repeated rows.
        long duration = timeStep.isRegular() ? (timeStep.getNrOfTimesInPeriod(period) - 1) : 0;

        calendar.setTimeInMillis( startTime );
        long time = startTime;
        if( data.length < (int) duration && log.isDebugEnabled()){
            log.debug("less data provided/available as compared to expected data per given relative period, Data will be repeated. See typical profile of id "+ variableId);
        }

        TimeSeriesArray timeSeries = new TimeSeriesArray( new TextHeader( variableId), timeStep, (int) duration );
        if ( timeSeries.getTimeStep( ).isRegular( ) ) timeSeries.ensurePeriod( period );

        int yearCount = 0;
        int inc = 0;
        // yearCount adds 52 per year so the counter keeps growing across a year boundary. Only the
        // month-of-year and day-of-week branches increment yearCount.
        int weekOfYear = 52*yearCount + calendar.get(Calendar.WEEK_OF_YEAR);
        // Week numbers are compared across years by adding 52 per year of difference. For example,
        // a start in week 50 and an end in week 2 of the next week-year gives endWeekOfYear 52 + 2
        // = 54.
        Calendar calendarEndDate = Calendar.getInstance( timeZone );
        calendarEndDate.setTimeInMillis(period.getEndTime());
        int endWeekOfYear = 52*(calendarEndDate.getWeekYear() - calendar.getWeekYear()) + calendarEndDate.get(Calendar.WEEK_OF_YEAR);
        // At the test, time holds the last row's time. Day-of-week profiles also keep looping
        // while the week counter has not passed endWeekOfYear.
        while ( (time <= period.getEndTime()) || (isDayofWeekFormatUsed && (weekOfYear <= endWeekOfYear)) )
        {
            if( ! isDateTimeFormatUsed ) {
                // True when the rows carry a calendar key (month-day, day of week or month of
                // year); otherwise the rows are plain values laid out along the step.
                if( isMonthDayFormatUsed || isMonthofYearFormatUsed || isDayofWeekFormatUsed || isDateTimeFormatUsed ) {
                    if (isMonthDayFormatUsed) {
                        // GMonthDay months are 1-based while Calendar months are 0-based.
                        calendar.set(Calendar.MONTH, data[inc].getMonthDay().getMonth() - 1);
                        calendar.set(Calendar.DAY_OF_MONTH, data[inc].getMonthDay().getDay());
                    } else if (isDayofWeekFormatUsed) {
                        // Day-of-week types are shifted by one onto Calendar's numbering, where
                        // SUNDAY is 1, so type 0 lands on Sunday.
                        calendar.set(Calendar.DAY_OF_WEEK, data[inc].getDayofWeek().getType() + 1);
                    } else if (isMonthofYearFormatUsed) {
                        // Month-of-year types are used directly as 0-based Calendar months.
                        calendar.set(Calendar.MONTH, data[inc].getMonthofYear().getType());
                    }

                    if (isTimeFormatUsed) setTime(data[inc], calendar);

                    // setYear may move the calendar to the previous year to bring the key date
                    // into the period; rows that still fall outside are skipped by the next check.
                    time = setYear(calendar, period, timeSeries);

                    if (period.contains(time)) timeSeries.putOriginal(time, data[inc].getValue());

                    inc++;
                    // After the last row the index wraps to 0 and the calendar advances by one
                    // cycle so the rows repeat: one year for month-day and month-of-year keys, one
                    // week for day-of-week keys.
                    if (inc >= data.length) {  inc = 0;

                        if (isTimeFormatUsed && !isMonthDayFormatUsed && !isDayofWeekFormatUsed && !isMonthofYearFormatUsed) {
                            calendar.add(Calendar.DATE, 1);
                        } else if (isMonthDayFormatUsed) {
                            calendar.roll(Calendar.YEAR, 1);
                        } else if (isDayofWeekFormatUsed) {
                            int previousWeek = calendar.get(Calendar.WEEK_OF_YEAR);
                            calendar.add(Calendar.WEEK_OF_YEAR, 1);
                            // A smaller week number after adding a week means a new week-year
                            // began, so yearCount keeps weekOfYear rising. For example, week 52
                            // plus one week gives week 1, so yearCount becomes 1 and weekOfYear is
                            // 52 + 1 = 53.
                            if (calendar.get(Calendar.WEEK_OF_YEAR) < previousWeek) yearCount++;
                        } else if (isMonthofYearFormatUsed) {
                            calendar.add(Calendar.YEAR, 1);
                            yearCount++;
                        }
                    }
                    weekOfYear = 52*yearCount + calendar.get(Calendar.WEEK_OF_YEAR);
                }else{
                    // Keyless values need a regular step: row i goes to startTime plus i steps,
                    // and the rows start over from the first one when they run out.
                    if ( ! timeStep.isRegular( ) )
                        throw new WorkflowPluginException( "Time step should be equidistant if only data value is provided without date/time" );

                    time = calendar.getTime().getTime();
                    if (period.contains(time))  timeSeries.putOriginal(time, data[inc].getValue());
                    calendar.setTimeInMillis( timeStep.nextTime( calendar.getTimeInMillis( ) ) );
                    inc++;
                    if (inc >= data.length)  inc = 0;
                }

            }
            else
            {
                // Each date-time row is placed at its own moment. It is kept only inside the
                // period and on a valid step time, and the loop stops after the last row instead
                // of repeating.
                calendar.setTime(data[inc].getDateTime());
                time = calendar.getTime().getTime();
                if(period.contains(time) && timeStep.isValidTime(time))
                    timeSeries.putOriginal(time, data[inc].getValue());

                inc++;
                if (inc >= data.length)  break;
            }
        }

        return new TimeSeriesArray(timeSeries);
    }

    /**
     * Places every row's month-day once per year of the view period. Only month and day are set on
     * a calendar started at the view period start, so each value keeps that start's time of day.
     * Every row must carry a month-day.
     */
    private TimeSeriesArray readMonthDayFormatVariableData( long time0, TimeSeriesDataComplexType[] data, Period viewPeriod ) throws WorkflowPluginException
    {
        String variableId = "none";

        if ( viewPeriod == null || viewPeriod.equals(Period.NEVER) || viewPeriod.equals(Period.ANY_TIME) ) {
            // fall back on the relative period, or on one year from time0
            viewPeriod = relativePeriod != null ? relativePeriod.getPeriod( time0 ) : null;

            if ( viewPeriod == null ) {
                // The default year is exactly 365 days of milliseconds, so when it spans a
                // February 29 it ends one calendar day short of the same date a year later.
                viewPeriod = new Period( time0, time0 + 365 * 86400000L );
            }
        }

        // for readMonthDay ...  viewPeriod needs to be valid time steps
        viewPeriod = makeValidPeriod( viewPeriod, timeStep );

        // Day count of the period, used only as the initial size of the series.
        int duration_days = (int) viewPeriod.getDuration(86400000L);
        int size = data.length;

        TimeSeriesArray timeSeries = new TimeSeriesArray(new TextHeader(variableId), timeStep, duration_days );
        if ( timeStep.isRegular() )
            timeSeries.ensurePeriod( viewPeriod );

        // A local calendar in the profile's zone leaves the shared calendar field untouched.
        Calendar calendar = Calendar.getInstance( timeZone );
        long endTime = viewPeriod.getEndTime();


        for (int inc = 0; inc < size; inc++) {

            GMonthDay timeComplexType = data[inc].getMonthDay();
            if ( timeComplexType == null ) {
                throw new WorkflowPluginException( "For Variable Data - Only Month - Day Format allowed, " +
                        "Check your Configuration for variable Id : " + variableId );
            }
            final int month = timeComplexType.getMonth() - 1;
            final short day = timeComplexType.getDay();
            float value = data[inc].getValue();
            ProfileTimeSeriesFunction.copyDayMonthValueToYear( viewPeriod, timeSeries, calendar, month, day, value );
        }
        return new TimeSeriesArray( timeSeries );
    }

    /**
     * General function, can be used with day and month set to arbitrary values.
     * @param viewPeriod const
     * @param timeSeries out
     * @param calendar used
     * @param month a month, January being 0
     * @param day a day of the month, 1 to 31 normally
     * @param value to be set in the timeSeries
     */
    private static void copyDayMonthValueToYear( Period viewPeriod, TimeSeriesArray timeSeries, Calendar calendar,
                                                 int month, short day, float value )
    {
        // Starting from the view period start keeps its year and time of day. The first candidate
        // may lie before the start and is then skipped by the containment test.
        calendar.setTimeInMillis( viewPeriod.getStartTime() );

        calendar.set( Calendar.MONTH, month );
        calendar.set( Calendar.DAY_OF_MONTH, day );    // = 1 for new years day, = 29 for February 29th ...

        if ((day == 29) && (month == Calendar.FEBRUARY)) {
            // The calendar normalizes: setting day 29 in a February of a non-leap year
            // gives March 1st. Check whether February 29th was really set:

            int monthOfYear = calendar.get( Calendar.MONTH );
            int dayOfMonth = calendar.get( Calendar.DAY_OF_MONTH );

            if( ( dayOfMonth != 29 ) || ( monthOfYear != Calendar.FEBRUARY ) ) // no leap year, this is not February 29th.
                // Set the calendar to February 29th of the next leap year.
                setCalendarToFebruary29InTheNextLeapYear( calendar );
        }

        // For any date other than February 29 the calendar normalizes an overflowing day, so a
        // requested April 31 reads back as May 1.
        long time = calendar.getTimeInMillis();
        // Example: for a view period from June of year Y to June of Y+2 and a row for March 15,
        // March 15 of Y is before the start and is skipped. March 15 of Y+1 and of Y+2 are stored,
        // and March 15 of Y+3 passes the end and stops the loop. A date exactly on the end time is
        // not written.
        while( time < viewPeriod.getEndTime() ) {
            if ( viewPeriod.contains( time ) ) { timeSeries.putOriginal( time, value ); }

            // February 29 rows jump from leap year to leap year; other dates roll one year with
            // month and day kept.
            if ( ( day == 29 ) && ( month == Calendar.FEBRUARY ) )
                setCalendarToFebruary29InTheNextLeapYear( calendar );
            else
                calendar.roll( Calendar.YEAR, 1 );
            time = calendar.getTimeInMillis();
        }
    }


    /**
     * Sets calendar to 29 February of the next leap year
     * @param calendar
     */
    private static void setCalendarToFebruary29InTheNextLeapYear( Calendar calendar )
    {
        // Each try rolls one year and sets February 29 again. Example: starting from February 29
        // of leap year L, years L+1 to L+3 read back as March 1, and L+4 keeps February 29.
        calendar.roll( Calendar.YEAR, 1); calendar.set( Calendar.MONTH, Calendar.FEBRUARY ); calendar.set( Calendar.DAY_OF_MONTH, 29 );
        int monthOfYear = calendar.get( Calendar.MONTH );
        int dayOfMonth = calendar.get( Calendar.DAY_OF_MONTH );

        // keep moving on a year until February 29th is not normalized away
        while( ( dayOfMonth != 29 ) || ( monthOfYear != Calendar.FEBRUARY ) )
        { calendar.roll( Calendar.YEAR, 1); calendar.set( Calendar.MONTH, Calendar.FEBRUARY ); calendar.set( Calendar.DAY_OF_MONTH, 29 );
            monthOfYear = calendar.get( Calendar.MONTH );
            dayOfMonth = calendar.get( Calendar.DAY_OF_MONTH );
        }
    }

    /**
     * ValidationException from the Castor conversion propagates to setFunctionComplexType.
     */
    private TimeZone initTimeZone( TimeZoneComplexType timeZoneComplexType ) throws ValidationException
    {
        TimeZone timeZone;
        if ( timeZoneComplexType != null )
            timeZone = CastorUtils.createTimeZoneFromCastor( timeZoneComplexType );
        else
            // If no TZ specified, function input and output are assumed to be in GMT
            timeZone = TimeZone.getTimeZone( "GMT" );
        return timeZone;
    }

    /**
     * The conversion is passed TimeSteps.NONE and DateUtils.GMT regardless of the configured
     * profile time zone.
     */
    private TimeStep initTimeStep( TimeStepComplexType timeStepComplexType ) throws ValidationException {
        // If no timestep specified, function input and output are assumed to be irregular
        TimeStep timeStep = IrregularTimeStep.INSTANCE;
        if ( timeStepComplexType != null )
            timeStep = CastorUtils.createTimeStepFromCastor( timeStepComplexType, TimeSteps.NONE, DateUtils.GMT );
        return timeStep;
    }

    /**
     * Converts a configured relative view period into a RelativePeriod; conversion errors surface
     * as ValidationException.
     */
    private RelativePeriod initPeriod( TimeSeriesSetRelativePeriodComplexType viewPeriod ) throws ValidationException {
        return CastorUtils.createRelativePeriodFromCastor( viewPeriod );
    }

    /**
     * Repeats each row's time of day on every day of the view period, in the profile's time zone;
     * each row must carry a time.
     */
    private TimeSeriesArray readTimeFormatVariableData( long time0, TimeSeriesDataComplexType[] data, Period viewPeriod )
            throws WorkflowPluginException
    {
        String variableId = "none";

        if ( viewPeriod == null || viewPeriod.equals(Period.NEVER) || viewPeriod.equals(Period.ANY_TIME) ) {
            // fall back on the relative period, or on one day from time0
            viewPeriod = relativePeriod != null ? relativePeriod.getPeriod( time0 ) : null;

            if ( viewPeriod == null ) {
                // This default spans exactly 24 hours after time0.
                viewPeriod = new Period( time0, time0 + 86400000L );
            }
        }

        // for readTimeFormatVariableData ...  viewPeriod needs to be valid time steps
        viewPeriod = makeValidPeriod( viewPeriod, timeStep );

        // Size estimate of one value per row per day: days in the period times the number of rows.
        int duration_days = (int) viewPeriod.getDuration(86400000L);
        int size = data.length;

        TimeSeriesArray timeSeries = new TimeSeriesArray(new TextHeader(variableId), timeStep, duration_days * size);
        if ( timeStep.isRegular() )
            timeSeries.ensurePeriod( viewPeriod );

        Calendar calendar = Calendar.getInstance( timeZone );
        calendar.setTimeInMillis( viewPeriod.getStartTime() );
        long end = viewPeriod.getEndTime();

        for (int inc = 0; inc < size; inc++)
        {
            Time timeComplexType = data[inc].getTime();
            if (timeComplexType == null) {
                throw new WorkflowPluginException(
                    "For Variable Data - Time Format required in combination with Month Day/ Month of Year and Dab of Week Format, "
                        + "Check your Configuration for variable Id : " + variableId);
            }

            // The time that is specified in the typical profile input is set on the first day of the view period
            // and then applied to every following day until the end of the view period. Times outside the
            // view period are skipped.
            calendar.setTimeInMillis( viewPeriod.getStartTime() );
            calendar.set( Calendar.HOUR_OF_DAY, timeComplexType.getHour() );
            calendar.set( Calendar.MINUTE, timeComplexType.getMinute() );
            calendar.set( Calendar.SECOND, timeComplexType.getSeconds() );

            long time = calendar.getTimeInMillis();
            // Rolling DAY_OF_YEAR never changes the year, so a drop in day of year reveals the
            // wrap past December 31, and the year is rolled forward then. For example, after
            // December 31 the roll gives January 1 of the same year, and day 1 being below the
            // previous day triggers the year roll.
            int yesterday = calendar.get( Calendar.DAY_OF_YEAR );

            // At the test, time holds the previous day's moment, so the last pass can compute a
            // time at or past end, which the containment check keeps out. Example: for a two-day
            // period from midnight and a row at 06:00, both days' 06:00 are stored. The third
            // day's 06:00 is computed but not stored, and then the loop stops.
            while ( time < end ) {
                if ( calendar.get( Calendar.DAY_OF_YEAR ) < yesterday ) {
                    // the day of year wrapped around at the end of the year, move on to the next year
                    calendar.roll( Calendar.YEAR, true );
                }

                time = calendar.getTimeInMillis();
                if ( viewPeriod.contains( time ) ) {
                    timeSeries.putOriginal( time, data[inc].getValue() );
                }
                yesterday = calendar.get( Calendar.DAY_OF_YEAR );
                calendar.roll( Calendar.DAY_OF_YEAR, true );
            }
        }

        return new TimeSeriesArray(timeSeries);
    }

    /**
     * Same snapping as in readVariableData: each bound that is not on the step moves back to the
     * step's previous valid time.
     */
    private Period makeValidPeriod(Period viewPeriod, TimeStep timeStep) {
        long startTime = viewPeriod.getStartTime();
        long endTime = viewPeriod.getEndTime();

        if ( ! timeStep.isValidTime( startTime ) ) startTime = timeStep.previousTime( startTime );
        if ( ! timeStep.isValidTime( endTime ) ) endTime = timeStep.previousTime( endTime );

        return new Period(startTime, endTime);
    }

    /**
     * Precondition: the row has a time. Only hour, minute and second are set, so milliseconds stay
     * as the calendar held them.
     */
    private void setTime(TimeSeriesDataComplexType dataComplexType, Calendar calendar) {
        calendar.set( Calendar.HOUR_OF_DAY, dataComplexType.getTime().getHour() );
        calendar.set( Calendar.MINUTE,      dataComplexType.getTime().getMinute() );
        calendar.set( Calendar.SECOND,      dataComplexType.getTime().getSeconds() );
    }

    // Set year. Try to keep date within view period period.
    // Starts two years back and tries a maximum of 3 years
    private long setYear(Calendar calendar, Period period, TimeSeriesArray timeSeries) {
        // A time already inside the period is returned unchanged. Otherwise the calendar steps
        // back two years and then forward one year at a time, testing the previous year and then
        // the original year. A candidate already present in timeSeries ends the search with the
        // calendar one year further on. If neither candidate lies in the period, the original
        // year's time is returned and the caller skips it.
        long time = calendar.getTimeInMillis();
        if( ! period.contains(time) ) {
            int factor = 0;
            calendar.roll( Calendar.YEAR, -2 );
            while ( !period.contains(time) ) {
                if(++factor > 2) break;
                calendar.roll( Calendar.YEAR, 1 );
                time = calendar.getTime().getTime();
                if(timeSeries.indexOfTime(time)>=0){
                    calendar.roll( Calendar.YEAR, 1 );
                    break;
                }
            }
        }
        return time;
    }
}
