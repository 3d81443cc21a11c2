/*
 * Computes one statistic per output time (percentile, quartile, count, flag count or another
 * StatisticsType) from input values that fall in the same part of the year across several years.
 * The type is set through setCastorFunctionObject and its parameters through
 * setFunctionComplexType, and init caches the output time step. getInputPeriods turns the
 * aggregation period of the current output time into one window per calendar year of the requested
 * period. startCalculation, addInput for each value and then calculate must run in that order,
 * because they fill and read the shared buffers and the pos counter, so an instance works on one
 * output value at a time.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicCountComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicCountFlagsComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicPercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicPercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicQuartileComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.report.flagcounts.FlagSourceCountsCalculator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.periodic.PeriodicFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.DaysOfMonthTimeStep;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

public class StatisticsPeriodicFunction implements Calculation, Aggregation, CastorFunctionObjectConsumer, FunctionComplexTypeConsumer<FunctionBaseComplexType>, PeriodicFunction, UseUnreliableInputValueFunction, Initializable {
    @Input
    Variable inputVariable = null;
    @Output
    Variable outputVariable = null;

    /**
     * Output time step, cached by init; it stays null until then, and getStartTime, getEndTime and
     * getInputPeriods rely on it.
     */
    private TimeStep timeStep = null;
    private StatisticsType statisticsType = null;
    /**
     * The percentile values stay NaN and quartile stays -1 until setFunctionComplexType fills the
     * one that matches the configured type; only that statistic reads it.
     */
    private float percentileExceedence = Float.NaN;
    private float percentileNonExceedence = Float.NaN;
    private int quartile = -1;
    /**
     * When false, addInput drops NaN inputs, so only present values enter the statistic.
     */
    private boolean includeMissingValues = false;
    /**
     * Both stay -1 until a COUNT_FLAGS configuration converts them; calculate passes them to
     * FlagSourceCountsCalculator.getCount.
     */
    private int reliability = -1;
    private int validationRule = -1;

    /**
     * Buffers sized by startCalculation; flags and flagSources are allocated only for COUNT_FLAGS
     * and stay null otherwise. pos is both the number of stored values and the next free slot.
     */
    private double[] doubles = null;
    private byte[] flags = null;
    private byte[] flagSources = null;
    private int pos = 0;

    /**
     * Unreliable input values are requested only for COUNT_FLAGS, which counts values by flag and
     * flag source; every other statistic works without them.
     */
    @Override
    public boolean useUnreliables() {
        return statisticsType == StatisticsType.COUNT_FLAGS;
    }

    /**
     * Called to announce that the input values are going to be pushed
     */
    public void startCalculation(int size) throws Exception {
        // size is an upper bound on the values that will be added; each call replaces the buffers,
        // so nothing from the previous output time is carried over.
        doubles = new double[size];

        if (statisticsType == StatisticsType.COUNT_FLAGS) {
            flags = new byte[size];
            flagSources = new byte[size];
        }

        pos = 0;
    }

    /**
     * A new input value is added
     */
    public void addInput(int index) {
        // index is not used; the value is read from inputVariable. A NaN is stored only when
        // includeMissingValues is set, so with it false pos ends at the number of non-missing
        // inputs.
        if (!Float.isNaN(inputVariable.value) || includeMissingValues) {
            doubles[pos] = inputVariable.value;

            if (statisticsType == StatisticsType.COUNT_FLAGS) {
                // Flag and flag source are stored at the same pos as the value, so the three
                // arrays stay aligned by index for FlagSourceCountsCalculator.
                flags[pos] = inputVariable.flag.toByte();
                flagSources[pos] = inputVariable.flagSource;
            }

            pos++;
        }

    }

    /**
     * No more input values are going to be added
     * Apply the actual function
     */
    public void calculate() throws Exception {
        // When missing values are excluded, fewer than size values may have been stored; trimming
        // to pos keeps the zero-filled tail out of the statistic. With includeMissingValues every
        // addInput stores a value, so no trim is done.
        if (!includeMissingValues) {
            doubles = Clasz.doubles.copyOfArrayRange(doubles, 0, pos);

            if (statisticsType == StatisticsType.COUNT_FLAGS) {
                flags = Clasz.bytes.copyOfArrayRange(flags, 0, pos);
                flagSources = Clasz.bytes.copyOfArrayRange(flagSources, 0, pos);
            }
        }

        switch (statisticsType) {
            case PERCENTILE_EXCEEDENCE :
                outputVariable.value = (float) StatisticsCalculator.calculatePercentileExceedence(doubles, percentileExceedence);
                break;

            case PERCENTILE_NON_EXCEEDENCE :
                outputVariable.value = (float) StatisticsCalculator.calculatePercentileNonExceedence(doubles, percentileNonExceedence);
                break;

            case QUARTILE :
                outputVariable.value = (float) StatisticsCalculator.calculateQuartile(doubles, quartile);
                break;

            // Counts are marked ORIGINAL_RELIABLE whatever the input flags were; the percentile,
            // quartile and default branches leave outputVariable.flag unchanged.
            case COUNT :
                outputVariable.value = (float) StatisticsCalculator.calculateStatistic(doubles, StatisticsType.COUNT);
                outputVariable.flag = Flag.ORIGINAL_RELIABLE;
                break;

            case COUNT_FLAGS :
                // The output is the count the calculator reports for the configured reliability
                // and validation rule, taken over the aligned value, flag and flag source arrays.
                FlagSourceCountsCalculator calculator = new FlagSourceCountsCalculator();
                calculator.determineFlagSourceCounts(doubles, flags, flagSources);

                outputVariable.value = calculator.getCount(reliability, validationRule);
                outputVariable.flag = Flag.ORIGINAL_RELIABLE;
                break;

            default :
                // Every other statistics type is handled generically by calculateStatistic.
                outputVariable.value = (float) StatisticsCalculator.calculateStatistic(doubles, statisticsType);
        }
    }

    /**
     * Start of the aggregation period belonging to the current output time
     */
    public long getStartTime() throws Exception {
        // A header aggregation period other than NEVER overrides the time step's aggregation
        // period for the current output time; getEndTime makes the same choice, so both bounds
        // come from one period.
        RelativePeriod aggregationPeriod = outputVariable.header.getAggregationPeriod();

        if (aggregationPeriod != RelativePeriod.NEVER) {
            return aggregationPeriod.getPeriod(outputVariable.time).getStartTime();
        }

        return timeStep.getAggregationPeriod(outputVariable.time).getStartTime();
    }

    public long getEndTime() {
        RelativePeriod aggregationPeriod = outputVariable.header.getAggregationPeriod();

        if (aggregationPeriod != RelativePeriod.NEVER) {
            return aggregationPeriod.getPeriod(outputVariable.time).getEndTime();
        }

        return timeStep.getAggregationPeriod(outputVariable.time).getEndTime();
    }

    public InputBoundary getStartBoundary() {
        return InputBoundary.NEXT;
    }

    public InputBoundary getEndBoundary() {
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override
    public void init() {
        // Must run before getStartTime, getEndTime and getInputPeriods, all of which read
        // timeStep.
        timeStep = outputVariable.header.getTimeStep();
    }

    public Period[] getInputPeriods(Period period) throws Exception {
        // The cycle comes from the output's time series set, so the header must be a
        // FewsTimeSeriesHeader. Only a one-year cycle yields periods; cycles of several years, of
        // months or of any other unit throw UnsupportedOperationException.
        TimeSpan cycle = ((FewsTimeSeriesHeader) outputVariable.header).getTimeSeriesSet().getCycle();
        TimeUnit timeUnit = cycle.getTimeUnit();
        int multiplier = cycle.getMultiplier();

        if (timeUnit == TimeUnit.YEAR) {
            if (multiplier == 1) {
                return getInputPeriodsCycleOneYear(period);
            }

            throw new UnsupportedOperationException("StatisticsPeriodicFunction not implemented for a cycle period of multiple years. Please use a cycle period of one year.");
        }

        if (timeUnit == TimeUnit.MONTH) {
            throw new UnsupportedOperationException("StatisticsPeriodicFunction not implemented for a cycle period of one or more months. Please use a cycle period of one year.");
        }

        throw new UnsupportedOperationException("StatisticsPeriodicFunction not implemented for a cycle period of " + cycle + ". Please use a cycle period of one year.");
    }

    private Period[] getInputPeriodsCycleOneYear(Period period) throws Exception {
        // A days-of-year time step defines its own season, and its periods common with the
        // requested period are returned directly, without the month and day arithmetic below.
        if (timeStep instanceof DaysOfYearTimeStep) {
            return ((DaysOfYearTimeStep) timeStep).getSeason(outputVariable.time).getCommonPeriods(period);
        }

        if (!(timeStep instanceof DaysOfMonthTimeStep)) {
            // only a daily equidistant time step is supported besides the seasonal time steps
            if (!timeStep.isEquidistantMillis() || timeStep.getStepMillis() != 86400000L) {
                throw new IllegalArgumentException("StatisticsPeriodicFunction not implemented for output timeStep " + timeStep
                        + " in combination with a cycle period of one year. Please use an output timeStep of type yearlyTimeStep, monthDays, monthlyTimeStep, daysOfMonth or a SimpleEquidistantTimeStep of one day in length and no specific time zone.");
            }
        }

        // Aggregation period of the current output time, chosen as in getStartTime; only its month
        // and day are kept and then replayed in every year.
        RelativePeriod aggregationPeriod = outputVariable.header.getAggregationPeriod();
        Period period1 = aggregationPeriod == RelativePeriod.NEVER ? timeStep.getAggregationPeriod(outputVariable.time) : aggregationPeriod.getPeriod(outputVariable.time);

        // GMT calendars keep month and day from shifting with a local time zone. Calendar.MONTH is
        // zero-based, so for example March is 2.
        Calendar startCalendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        startCalendar.setTimeInMillis(period1.getStartTime());
        int startMonth = startCalendar.get(Calendar.MONTH);
        int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar endCalendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
        endCalendar.setTimeInMillis(period1.getEndTime());
        int endMonth = endCalendar.get(Calendar.MONTH);
        int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);

        // periodCalendar first supplies the requested period's start and end fields and is then
        // passed to getPeriods, which uses it as a scratch calendar to build the window times.
        Calendar periodCalendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);

        periodCalendar.setTimeInMillis(period.getStartTime());
        int periodStartYear = periodCalendar.get(Calendar.YEAR);
        int periodStartMonth = periodCalendar.get(Calendar.MONTH);
        int periodStartDay = periodCalendar.get(Calendar.DAY_OF_MONTH);

        periodCalendar.setTimeInMillis(period.getEndTime());
        List<Period> periods = getPeriods(startMonth, startDay, endMonth, endDay, periodCalendar, periodStartYear, periodStartMonth, periodStartDay, periodCalendar.get(Calendar.YEAR), periodCalendar.get(Calendar.MONTH),
                periodCalendar.get(Calendar.DAY_OF_MONTH));

        return periods.toArray(new Period[periods.size()]);
    }

    /**
     * For each calendar year from the period start year to the end year that
     * isOutsideAggregationPeriod does not reject, one window is built from startMonth/startDay to
     * endMonth/endDay. When startMonth > endMonth the window wraps past the year end, so its end
     * falls in the next year. For example, a start of November 1 and an end of February 1 give,
     * for year Y, November 1 of Y to February 1 of Y+1. Windows whose start equals their end are
     * dropped.
     */
    private static List<Period> getPeriods(int startMonth, int startDay, int endMonth, int endDay, Calendar calendar, int periodStartYear, int periodStartMonth, int periodStartDay, int periodEndYear, int periodEndMonth,
            int periodEndDay) {
        List<Period> list = new ArrayList<Period>();

        for (int year = periodStartYear; year <= periodEndYear; year++) {
            if (!isOutsideAggregationPeriod(startMonth, startDay, endMonth, endDay, periodStartYear, periodStartMonth, periodStartDay, periodEndYear, periodEndMonth, periodEndDay, year)) {
                // Setting day 1 first gives the calendar a valid date in the target month, so
                // getActualMaximum in the following call reports that month's length.
                calendar.set(year, startMonth, 1);
                calendar.set(year, startMonth, getCorrectedAggregationPeriodStartDay(startDay, endMonth, endDay, calendar));

                long timeInMillis = calendar.getTimeInMillis();

                // As for the start, day 1 is set first so that the end day can be capped at the
                // length of the end month.
                calendar.set(startMonth > endMonth ? year + 1 : year, endMonth, 1);
                calendar.set(startMonth > endMonth ? year + 1 : year, endMonth, getDayOfMonthNotHigherThanMaximum(endDay, calendar));

                long timeInMillis1 = calendar.getTimeInMillis();

                if (timeInMillis != timeInMillis1) {
                    list.add(new Period(timeInMillis, timeInMillis1));
                }
            }
        }

        return list;
    }

    /**
     * Caps the start day at the month length, with one extra case; note that month is the window's
     * end month here. A window from February 28 to March 1 whose start month has 29 days (February
     * in a leap year) starts on February 29 instead, so it covers one day, as in other years, and
     * not two.
     */
    private static int getCorrectedAggregationPeriodStartDay(int dayOfMonth, int month, int endDay, Calendar calendar) {
        if (month == Calendar.MARCH && dayOfMonth == 28 && endDay == 1 && calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == 29) {
            return 29;
        }

        return getDayOfMonthNotHigherThanMaximum(dayOfMonth, calendar);
    }

    /**
     * Only the first and last years of the requested period can be rejected; every year in between
     * is kept. For example, a requested period ending January 15 with a window starting March 1
     * gives January before March, so the last year yields no window. When the period lies within
     * one year, both checks apply to that year.
     */
    private static boolean isOutsideAggregationPeriod(int startMonth, int startDay, int endMonth, int endDay, int periodStartYear, int periodStartMonth, int periodStartDay, int periodEndYear, int periodEndMonth, int periodEndDay,
            int year) {

        //Exclude periods are contained within aggregation period
        // Invalid aggregation periods:
        // Period outside start year, but matches eg month May is after period start is August
        // Period outside end year, but matches eg. month June is before period end Jan
        // Period inside start or stop year, but matches eg. Eg. August before year start September

        if (year == periodStartYear) {
            if (periodStartMonth > endMonth) {
                return true; // Period before aggregation period
            }
            else if (periodStartMonth == endMonth && periodStartDay > endDay) {
                return true;
            }
        }

        if (year == periodEndYear) {
            if (periodEndMonth < startMonth) {
                return true;
            }
            else if (periodEndMonth == startMonth && periodEndDay < startDay) {
                return true;
            }

        }

        return false;
    }

    /**
     * Every month has at least 28 days, so smaller days skip the calendar lookup. Larger days are
     * capped at the length of the calendar's current month: 31 in June gives 30, and 29 in a
     * non-leap February gives 28.
     */
    private static int getDayOfMonthNotHigherThanMaximum(int dayOfMonth, Calendar calendar) {
        if (dayOfMonth <= 28) {
            return dayOfMonth;
        }

        int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        if (dayOfMonth > actualMaximum) {
            return actualMaximum;
        }

        return dayOfMonth;
    }

    /**
     * The type is taken from the configured object name. It must be set before startCalculation,
     * which decides by type whether to allocate the flag arrays.
     */
    public void setCastorFunctionObject(CastorObject object) throws Exception {
        statisticsType = TransformationModuleUtils.determineStatisticsType(object.getObjectName());
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType type) throws Exception {
        // Only the parameter of the matching configuration type is filled; all other fields keep
        // their defaults.
        if (type instanceof StatisticsPeriodicPercentileExceedenceComplexType) {
            percentileExceedence = CastorUtils.parseFloat(((StatisticsPeriodicPercentileExceedenceComplexType) type).getValue(), 0, "defaultValue", ConfigFile.NONE);
        }
        else if (type instanceof StatisticsPeriodicPercentileNonExceedenceComplexType) {
            percentileNonExceedence = CastorUtils.parseFloat(((StatisticsPeriodicPercentileNonExceedenceComplexType) type).getValue(), 0, "defaultValue", ConfigFile.NONE);
        }
        else if (type instanceof StatisticsPeriodicQuartileComplexType) {
            quartile = ((StatisticsPeriodicQuartileComplexType) type).getValue();
        }
        else if (type instanceof StatisticsPeriodicCountComplexType) {
            includeMissingValues = ((StatisticsPeriodicCountComplexType) type).getIncludeMissingValues();
        }
        else if (type instanceof StatisticsPeriodicCountFlagsComplexType) {
            // Flag counting always keeps missing values, so they are counted by flag as well.
            includeMissingValues = true;
            reliability = TransformationModuleUtils.convertFromCastorReliability(((StatisticsPeriodicCountFlagsComplexType) type).getReliability());
            validationRule = TransformationModuleUtils.convertFromCastorValidationRule(((StatisticsPeriodicCountFlagsComplexType) type).getValidationRule());
        }
    }
}
