/*
 * Describes the columns of an interval-statistics table. Each column holds a Period, a time step
 * and a header text formatted from the midpoint of the period. Two arrays are prebuilt: seven day
 * columns and twelve month columns, with nonCalendarIndex set to their position, so their headers
 * show only a weekday or month name. An index of -1 marks a column for a concrete calendar
 * interval, which gets a full date format. The formats and time steps are declared above the
 * static block, so they exist before it calls determineHeader.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

public class IntervalStatisticColumn implements Column {
    static final TimeStep TIME_STEP_MONTH_DEFAULT_TIME_ZONE = TimeStepUtils.createEquidistant(TimeSpan.MONTH, TimeZone.getDefault(), TimeUnit.MONTH.getLocaleName());
    private static final TimeStep TIME_STEP_YEAR_DEFAULT_TIME_ZONE = TimeStepUtils.createEquidistant(TimeSpan.YEAR, TimeZone.getDefault(), TimeUnit.YEAR.getLocaleName());
    /**
     * All formats use the JVM default time zone and locale as they are when the class loads.
     */
    private static final FastDateFormat DAY_CALENDAR_FORMAT = FastDateFormat.getInstance("E", TimeZone.getDefault(), Locale.getDefault(), null);
    private static final FastDateFormat MONTH_CALENDAR_FORMAT = FastDateFormat.getInstance("MMM", TimeZone.getDefault(), Locale.getDefault(), null);
    private static final FastDateFormat MONTH_FORMAT = FastDateFormat.getInstance("MMM-yyyy", TimeZone.getDefault(), Locale.getDefault(), null);
    private static final FastDateFormat YEAR_FORMAT = FastDateFormat.getInstance("yyyy", TimeZone.getDefault(), Locale.getDefault(), null);
    private static final FastDateFormat DAY_FORMAT = FastDateFormat.getInstance("dd-MM-yyyy", TimeZone.getDefault(), Locale.getDefault(), null);

    static final IntervalStatisticColumn[] DAY_INTERVAL_COLUMNS;
    static final IntervalStatisticColumn[] MONTH_INTERVAL_COLUMNS;

    static {
        TimeZone timeZone = TimeZone.getDefault();
        GregorianCalendar gc = new GregorianCalendar(timeZone);
        DAY_INTERVAL_COLUMNS = initDayColumns(gc);
        MONTH_INTERVAL_COLUMNS = initMonthColumns(gc);
    }

    private static IntervalStatisticColumn[] initMonthColumns(GregorianCalendar gc) {
        List<IntervalStatisticColumn> cols = new ArrayList<>();
        // Each period runs from day 15 to day 16 of a month in 1970. Only the month name of its
        // midpoint reaches the header, and the stored index is month - 1, so the first column has
        // index 0.
        for (int month = 1; month <= 12; month++) {
            Period period = new Period(DateUtils.getTime(1970, month, 15, 0, 0, 0, 0, gc), DateUtils.getTime(1970, month, 16, 0, 0, 0, 0, gc));
            IntervalStatisticColumn column = new IntervalStatisticColumn(period, TIME_STEP_MONTH_DEFAULT_TIME_ZONE, month - 1);
            cols.add(column);
        }
        return cols.toArray(new IntervalStatisticColumn[cols.size()]);
    }

    private static IntervalStatisticColumn[] initDayColumns(GregorianCalendar gc) {
        List<IntervalStatisticColumn> cols = new ArrayList<>();
        for (int day = 0; day < 7; day++) {
            // Seven consecutive day periods running 06:00 to 06:00. The midpoint falls at 18:00,
            // and the "E" format turns it into a weekday name. The index is the loop position,
            // from 0 to 6.
            Period period = new Period(DateUtils.getTime(2015, 10, 19 + day, 6, 0, 0, 0, gc), DateUtils.getTime(2015, 10, 20 + day, 6, 0, 0, 0, gc));
            IntervalStatisticColumn column = new IntervalStatisticColumn(period, SimpleEquidistantTimeStep.DAY, day);
            cols.add(column);
        }
        return cols.toArray(new IntervalStatisticColumn[cols.size()]);
    }

    private final TimeStep timeStep;
    private final int nonCalendarIndex;
    private final String header;
    private final Period interval;

    /**
     * The header is derived from the interval parameter, not the field, so assigning interval
     * afterwards is harmless.
     */
    IntervalStatisticColumn(Period interval, TimeStep timeStep, int nonCalendarIndex) {
        this.timeStep = timeStep;
        this.nonCalendarIndex = nonCalendarIndex;
        header = determineHeader(interval, timeStep, nonCalendarIndex);
        this.interval = interval;
    }

    /**
     * Matches the DAY step by identity, but the month and year steps by their encoded string, so a
     * month step built elsewhere with the same encoding also matches. Only these three time steps
     * are handled. For day and month, -1 picks the full date format and any other index the
     * name-only format.
     */
    private static String determineHeader(Period period, TimeStep timeStep, int nonCalendarIndex) {
        FastDateFormat df = null;
        if (timeStep == SimpleEquidistantTimeStep.DAY) {
            df = nonCalendarIndex == -1 ? DAY_FORMAT : DAY_CALENDAR_FORMAT;
        } else if (TextUtils.equals(timeStep.getEncoded(), TIME_STEP_MONTH_DEFAULT_TIME_ZONE.getEncoded()))
            df = nonCalendarIndex == -1 ? MONTH_FORMAT : MONTH_CALENDAR_FORMAT;
        else if (TextUtils.equals(timeStep.getEncoded(), TIME_STEP_YEAR_DEFAULT_TIME_ZONE.getEncoded()))
            df = YEAR_FORMAT;
        else
            assert (false);
        // Formats the midpoint so the header is not affected by the period boundaries. For
        // example, 06:00 on one day to 06:00 the next gives 18:00 on the first day.
        return df.format((period.getStartTime() + period.getEndTime()) / 2);
    }

    @Override
    public Aggregation getAggregation() {
        return Aggregation.UNIQUE;
    }

    @Override
    public Type getType() {
        return Type.TEXT;
    }

    @Override
    public ColumnGroup getGroup() {
        return ColumnGroup.GENERAL;
    }

    @Override
    public String getLocalName() {
        return header;
    }

    @Override
    public long getCalculationFlag() {
        return 0;
    }

    @Override
    public Visibility getVisibility() {
        return Visibility.INTERVAL_STATISTIC;
    }

    /**
     * name() and toString() both return the derived header, so two columns whose midpoints format
     * the same share a name.
     */
    @Override
    public String name() {
        return header;
    }

    @Override
    public String toString() {
        return header;
    }

    public Period getInterval() {
        return interval;
    }

    /**
     * -1 is the marker for a calendar interval; the prebuilt columns use 0 and up.
     */
    boolean isCalendarInterval() {
        return nonCalendarIndex == -1;
    }

    int getNonCalendarIndex() {
        return nonCalendarIndex;
    }

    public TimeStep getTimeStep() {
        return timeStep;
    }
}
