/*
 * Builds, for each regular input series, one output series per configured long-term statistic. The
 * reference series stored under the same header in the long-term arrays passed to init is first
 * reduced to a one-year cycle. For each slot of that cycle, the month and day span of the slot's
 * aggregation period selects the matching span in every year of the reference. The values found
 * there feed a minimum, maximum or percentile-exceedance calculation. The cycle is then repeated
 * across the input period. Both setStatisticFunction and init must have run before calculate
 * produces any output, and the only user control is the hide-original check box, whose state is
 * kept in user settings.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.castor.LongTermStatisticFunctionType;
import nl.ixvodex.fews.castor.types.LongTermStatisticFunctionEnumStringType;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.MultipleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.LongTermTimeSeriesConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsCalculator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsType;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class LongTermStatisticsPeriodicFunction extends TimeSeriesStatisticalFunction
    implements
    UserInputComponentProvider,
    ActionListenerConsumer,
    MultipleTimeSeriesBasedStatisticalFunction,
    LongTermTimeSeriesConsumer
{
    /**
     * Reference series looked up by header, one per input series; null until init runs.
     */
    private TimeSeriesArrays<TimeSeriesHeader> longTermTimeSeriesArrays = null;
    /**
     * Statistics to compute, one output series each; null means no output.
     */
    private LongTermStatisticFunctionType[] statisticTypes = null;

    private final JCheckBox hideOriginalTimeSeriesCheckBox = MnemonicUtils.createCheckBox(
        Messages.get( "Statistics.HideOriginalSeries" )
    );

    public LongTermStatisticsPeriodicFunction( FunctionType type, long timeSpan, boolean ignoreMissings )
    {
        super( type, timeSpan, ignoreMissings );
    }

    @Override
    public void init( TimeSeriesArrays longTermTimeSeriesArrays )
    {
        // Also restores the saved check-box state. Each call registers the settings listener on
        // the check box.
        this.longTermTimeSeriesArrays = longTermTimeSeriesArrays;

        hideOriginalTimeSeriesCheckBox.setSelected(
            UserSettings.getBoolean( "StatisticalTimeSeries", "HideOriginalTimeSeries", false )
        );

        hideOriginalTimeSeriesCheckBox.addActionListener( this::hideOriginalTimeSeriesUserSettingsListener );
    }

    @Override
    public TimeSeriesArrays calculate( TimeSeriesArrays timeSeriesArrays )
    {
        // Collects the outputs for all input arrays; it stays empty when no statistics are
        // configured.
        ArrayList<TimeSeriesArray> toReturn = new ArrayList<>();
        for ( int timeSeriesArrayIndex = 0; timeSeriesArrayIndex < timeSeriesArrays.size(); timeSeriesArrayIndex++ )
        {
            TimeSeriesArray array = timeSeriesArrays.get( timeSeriesArrayIndex );

            // can't handle irregular input.
            if ( array.getTimeStep() == IrregularTimeStep.INSTANCE )
            {
                continue;
            }

            if ( calculateStatistics( toReturn, array ) )
            {
                // A true result means statistics are configured but no long-term arrays are set,
                // and the whole calculation then returns null.
                return null;
            }
        }

        return new TimeSeriesArrays( toReturn.toArray( TimeSeriesArray.clasz.emptyArray() ) );
    }

    private boolean calculateStatistics( ArrayList<TimeSeriesArray> toReturn, TimeSeriesArray array )
    {
        final TimeSeriesHeader header = array.getHeader();
        Period inputPeriod = array.getPeriod();

        // our approach:
        // we start with an array covering one (leap) year, computed from the long term time series
        // using the aggregation period of every time step.
        // add one output time serie for every statistic function given.

        // Without configured statistics there is nothing to add.
        if ( statisticTypes == null )
        {
            return false;
        }

        // Each statistic type yields one output series, provided a reference exists for this
        // header; headers without a reference yield nothing.
        for ( LongTermStatisticFunctionType statisticType : statisticTypes )
        {
            if ( longTermTimeSeriesArrays == null )
            {
                return true;
            }

            TimeSeriesArray reference = longTermTimeSeriesArrays.get( header );
            if ( reference == null )
                continue;

            // The cycle array copies the input's header and time step, then is emptied so only
            // cycle slots get values.
            TimeSeriesArray oneYearcycleArray = array.clone( header );
            oneYearcycleArray.clear();
            // let the one year cycle cover the leap year 1972
            TimeStep resultTimeStep = oneYearcycleArray.getTimeStep();
            // Both bounds are aligned to the time step, and 1972 is a leap year, so the cycle
            // holds a slot for 29 February.
            long lowerBound = resultTimeStep.previousTime( DateUtils.getTime( 1972, 1, 1 ) );
            long upperBound = resultTimeStep.previousTime( DateUtils.getTime( 1973, 1, 1 ) );
            oneYearcycleArray.ensurePeriod( Period.create( lowerBound, upperBound ) );
            calculateResultForOneYearCycle( reference, oneYearcycleArray, statisticType );

            final String label = getFunctionLabel( statisticType );

            FewsStatisticHeader statisticHeader =
                new FewsStatisticHeader( (FewsTimeSeriesHeader) header, this, label, null );
            // The output shares the input's time step and covers the input period; its header
            // carries the statistic label.
            TimeSeriesArray result = new TimeSeriesArray( statisticHeader, resultTimeStep );
            result.ensurePeriod( inputPeriod );

            // now convert the 1 year time series to time series for our period:
            // we duplicate the computed time series to a period equal to the input
            TimeSeriesUtils.fillGapsCyclic(
                result,
                oneYearcycleArray,
                TimeSpan.YEAR,
                TimeZoneUtils.GMT
            );
            toReturn.add( result );
        }

        return false;
    }

    /**
     * Uses the configured label if there is one; otherwise it uses the type name, followed by a
     * space and the value when a value is set.
     */
    private static String getFunctionLabel( LongTermStatisticFunctionType statisticType )
    {
        final String label = statisticType.getLabel();
        if ( label != null )
        {
            return label;
        }
        String functionLabelString = statisticType.getType().toString();
        if ( !statisticType.hasValue() )
        {
            return functionLabelString;
        }
        return functionLabelString + " " + statisticType.getValue();
    }

    /**
     * Fills each cycle slot in place from the reference values taken from all years. Slots with no
     * matching span are skipped, as are statistic types other than MIN, MAX and
     * PERCENTILEEXCEEDENCE; these slots keep their cleared state.
     */
    private void calculateResultForOneYearCycle(
        TimeSeriesArray reference,
        TimeSeriesArray oneYearcycleArray,
        LongTermStatisticFunctionType statisticType )
    {
        TimeStep resultTimeStep = oneYearcycleArray.getTimeStep();

        final int resultTimeSeriesLength = oneYearcycleArray.size();
        final Period referencedInputPeriod = reference.getPeriod();

        LongTermStatisticFunctionEnumStringType type = statisticType.getType();
        // Read once for all slots; only the percentile-exceedance branch uses it.
        final double value = statisticType.getValue();

        for ( int resultIndex = 0; resultIndex < resultTimeSeriesLength; resultIndex++ )
        {
            Period[] inputPeriods =
                getInputPeriodsCycleOneYear(
                    resultTimeStep,
                    referencedInputPeriod,
                    oneYearcycleArray.getTime( resultIndex ) );

            if ( inputPeriods.length == 0 )
            {
                continue;
            }

            List<Double> calculationCandidates = new ArrayList<>();
            addValuesForOneYearCycle( reference, inputPeriods, calculationCandidates );
            double[] candidates = new double[calculationCandidates.size()];
            // The array was sized from the list, so every element is filled.
            convertListToArray( calculationCandidates, candidates );
            try
            {
                if ( type == LongTermStatisticFunctionEnumStringType.MIN )
                {
                    float statisticResult = (float) StatisticsCalculator.calculateStatistic( candidates, StatisticsType.MIN );
                    oneYearcycleArray.setValue( resultIndex, statisticResult );
                }
                else if ( type == LongTermStatisticFunctionEnumStringType.MAX )
                {
                    float statisticResult = (float) StatisticsCalculator.calculateStatistic( candidates, StatisticsType.MAX );
                    oneYearcycleArray.setValue( resultIndex, statisticResult );
                }
                else if ( type == LongTermStatisticFunctionEnumStringType.PERCENTILEEXCEEDENCE )
                {
                    float statisticResult =
                        (float) StatisticsCalculator.calculatePercentileExceedence( candidates, (float) value );
                    oneYearcycleArray.setValue( resultIndex, statisticResult );
                }
            }
            catch ( Exception e )
            {
                // Any failure aborts the whole calculation; the exception is rethrown unchecked
                // with its cause attached.
                throw new RuntimeException( "Long term statistics calculation failed due to: " + e.getMessage(), e );
            }
        }
    }

    private static void convertListToArray( List<Double> list, double[] array )
    {
        for ( int i = 0; i < list.size(); i++ )
        {
            array[i] = list.get( i );
        }
    }

    /**
     * Appends the reference values whose times fall inside each period, both ends inclusive, in
     * period order.
     */
    private void addValuesForOneYearCycle(
        TimeSeriesArray reference,
        final Period[] inputPeriods,
        List<Double> resultList )
    {
        // for every period, find the values in the reference time series
        for ( Period inputPeriod : inputPeriods )
        {
            int firstIncluded = reference.firstIndexAfterOrAtTime( inputPeriod.getStartTime() );
            int lastIncluded = reference.lastIndexBeforeOrAtTime( inputPeriod.getEndTime() );
            for ( int foundIndex = firstIncluded; foundIndex <= lastIncluded; foundIndex++ )
            {
                final float value = reference.getValue( foundIndex );
                // Unreliable or NaN values are dropped only when ignoreMissings is set; otherwise
                // they become candidates too.
                if ( getIgnoreMissings()
                    && ( reference.isValueUnreliable( foundIndex ) || Float.isNaN( value ) ) )
                {
                    continue;
                }
                resultList.add( (double) value );
            }
        }
    }

    /**
     * Turns one cycle slot into one period per reference year that covers the same calendar span,
     * all computed in GMT.
     */
    private static Period[] getInputPeriodsCycleOneYear(
        TimeStep timeStep, Period referencedInputPeriod, long timeResultIndex )
    {
        // this represents the aggregation period: a period which is constant for each year
        // and should be used to search for values in the reference time series
        Period resultAggregationPeriod = timeStep.getAggregationPeriod( timeResultIndex );
        Calendar calendar = new FastGregorianCalendar( TimeZoneUtils.GMT, Locale.US );

        calendar.setTimeInMillis( resultAggregationPeriod.getStartTime() );
        // Calendar.MONTH is zero-based, so January is 0; every month below is compared and set in
        // this same numbering.
        int aggregationStartMonth = calendar.get( Calendar.MONTH );
        int aggregationStartDay = calendar.get( Calendar.DAY_OF_MONTH );

        calendar = new FastGregorianCalendar( TimeZoneUtils.GMT, Locale.US );
        calendar.setTimeInMillis( resultAggregationPeriod.getEndTime() );
        int aggregationEndMonth = calendar.get( Calendar.MONTH );
        int aggregationEndDay = calendar.get( Calendar.DAY_OF_MONTH );

        // This calendar is handed on to getPeriods, which reuses it to build every period.
        calendar = new FastGregorianCalendar( TimeZoneUtils.GMT, Locale.US );
        calendar.setTimeInMillis( referencedInputPeriod.getStartTime() );
        int inputFirstYear = calendar.get( Calendar.YEAR );
        int inputFirstMonth = calendar.get( Calendar.MONTH );
        int inputFirstDay = calendar.get( Calendar.DAY_OF_MONTH );

        calendar.setTimeInMillis( referencedInputPeriod.getEndTime() );
        int inputLastYear = calendar.get( Calendar.YEAR );
        int inputLastMonth = calendar.get( Calendar.MONTH );
        int inputLastDay = calendar.get( Calendar.DAY_OF_MONTH );

        List<Period> inputPeriods =
            getPeriods(
                aggregationStartMonth,
                aggregationStartDay,
                aggregationEndMonth,
                aggregationEndDay,
                calendar,
                inputFirstYear,
                inputFirstMonth,
                inputFirstDay,
                inputLastYear,
                inputLastMonth,
                inputLastDay
            );
        return inputPeriods.toArray( Period.clasz.emptyArray() );
    }

    /**
     * Builds one period per year from inputFirstYear to inputLastYear. Only the first and last
     * years can be skipped, and only for partial coverage.
     */
    private static List<Period> getPeriods( int aggregationStartMonth,
                                            int aggregationStartDay,
                                            int aggregationEndMonth,
                                            int aggregationEndDay,
                                            Calendar calendar,
                                            int inputFirstYear,
                                            int inputFirstMonth,
                                            int inputFirstDay,
                                            int inputLastYear,
                                            int inputLastMonth,
                                            int inputLastDay )
    {
        List<Period> inputPeriods = new ArrayList<Period>();
        // for every year in the input period falling within the aggregation period
        // create a range
        for ( int year = inputFirstYear; year <= inputLastYear; year++ )
        {
            // skip years in which the aggregation period falls outside the input period
            if ( isOutsideAggregationPeriod(
                aggregationStartMonth,
                aggregationStartDay,
                aggregationEndMonth,
                aggregationEndDay,
                inputFirstYear,
                inputFirstMonth,
                inputFirstDay,
                inputLastYear,
                inputLastMonth,
                inputLastDay,
                year ) )
            {
                continue;
            }


            // Setting day 1 first moves the calendar into the target month, so the day-of-month
            // lookups that follow use that month's length without rolling into the next month.
            calendar.set( year, aggregationStartMonth, 1 );
            calendar.set( year, aggregationStartMonth, getCorrectedAggregationPeriodStartDay(
                aggregationStartDay,
                aggregationEndMonth,
                aggregationEndDay,
                calendar ) );

            long periodStartTime = calendar.getTimeInMillis();

            // correct calendar year when the end month of the aggregation period
            // is earlier in the year as the starting month.
            calendar.set( aggregationStartMonth > aggregationEndMonth ? year + 1 : year, aggregationEndMonth, 1 );
            // The end day is clamped to the month's length; for example, day 31 in a 30-day month
            // becomes 30.
            calendar.set( aggregationStartMonth > aggregationEndMonth ? year + 1 : year,
                aggregationEndMonth,
                getDayOfMonthNotHigherThanMaximum( aggregationEndDay, calendar ) );
            long periodEndTime = calendar.getTimeInMillis();

            // Zero-length periods are dropped.
            if ( periodStartTime != periodEndTime )
            {
                inputPeriods.add( new Period( periodStartTime, periodEndTime ) );
            }
        }
        return inputPeriods;
    }

    /**
     * Returns 29 in the case is29thOfFeb accepts; otherwise it returns the start day clamped to
     * the month the calendar now holds.
     */
    private static int getCorrectedAggregationPeriodStartDay( int aggregationStartDay,
                                                              int aggregationEndMonth,
                                                              int aggregationEndDay,
                                                              Calendar calendar )
    {
        if ( is29thOfFeb( aggregationStartDay, aggregationEndMonth, aggregationEndDay, calendar ) )
        {
            return 29;
        }
        return getDayOfMonthNotHigherThanMaximum( aggregationStartDay, calendar );
    }

    /**
     * True only when the end month value is 2, the start day is 28, the end day is 1 and the
     * calendar's current month has 29 days.
     */
    private static boolean is29thOfFeb( int aggregationStartDay,
                                        int aggregationEndMonth,
                                        int aggregationEndDay,
                                        Calendar calendar )
    {
        if ( aggregationEndMonth != 2 )
        {
            return false;
        }
        if ( aggregationStartDay != 28 )
        {
            return false;
        }
        if ( aggregationEndDay != 1 )
        {
            return false;
        }

        return calendar.getActualMaximum( Calendar.DAY_OF_MONTH ) == 29;
    }

    /**
     * Skips the first year when the reference starts after the span's end month and day, and skips
     * the last year when it ends before the span's start. For example, with a reference from 15
     * June 1990 to 10 March 2000 and a span of 1 to 31 January, 1990 is skipped and 2000 is kept.
     */
    private static boolean isOutsideAggregationPeriod( int aggregationStartMonth,
                                                       int aggregationStartDay,
                                                       int aggregationEndMonth,
                                                       int aggregationEndDay,
                                                       int inputFirstYear,
                                                       int inputFirstMonth,
                                                       int inputFirstDay,
                                                       int inputLastYear,
                                                       int inputLastMonth,
                                                       int inputLastDay,
                                                       int year )
    {
        if ( year == inputFirstYear )
        {
            if ( inputFirstMonth > aggregationEndMonth )
            {
                return true;
            }
            if ( inputFirstMonth == aggregationEndMonth && inputFirstDay > aggregationEndDay )
            {
                return true;
            }
        }
        if ( year != inputLastYear )
        {
            return false;
        }

        if ( inputLastMonth < aggregationStartMonth )
        {
            return true;
        }
        return inputLastMonth == aggregationStartMonth && inputLastDay < aggregationStartDay;
    }

    /**
     * Days up to 28 exist in every month and are returned unchanged; larger days are capped at the
     * calendar month's length, so 29 becomes 28 in February 1973.
     */
    private static int getDayOfMonthNotHigherThanMaximum( int aggregationEndDay, Calendar calendar )
    {
        if ( aggregationEndDay <= 28 )
        {
            return aggregationEndDay;
        }

        int actualMaximum = calendar.getActualMaximum( Calendar.DAY_OF_MONTH );
        return Math.min( aggregationEndDay, actualMaximum );
    }

    @Override
    public void setStatisticFunction( @Nullable LongTermStatisticFunctionType[] statisticTypes )
    {
        // Stores a copy of the array, so later changes to the caller's array do not change which
        // statistics are computed.
        this.statisticTypes = statisticTypes == null ? null : statisticTypes.clone();
    }

    /**
     * The only input component is the check box; there is no panel.
     */
    public JComponent provideUserInputComponent( TimeSeriesArrays arrays )
    {
        return hideOriginalTimeSeriesCheckBox;
    }

    private void hideOriginalTimeSeriesUserSettingsListener( ActionEvent ae )
    {
        UserSettings.setBoolean( "StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected() );
    }

    /**
     * Each call adds another listener to the check box.
     */
    public void setActionListener( ActionListener actionListener )
    {
        hideOriginalTimeSeriesCheckBox.addActionListener( actionListener );
    }

    public void removeActionListener( ActionListener actionListener )
    {
        hideOriginalTimeSeriesCheckBox.removeActionListener( actionListener );
    }

    public boolean isHideOriginalTimeSeries()
    {
        return hideOriginalTimeSeriesCheckBox.isSelected();
    }
}
