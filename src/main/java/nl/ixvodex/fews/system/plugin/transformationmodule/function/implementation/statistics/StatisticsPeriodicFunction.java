/*
 * Computes one statistic per output time over the same season in every year of the run.
 * getInputPeriods turns the output time's position within a days-of-year time step into a Season
 * and returns the season's common periods with the run period; the framework then feeds their
 * values through startCalculation, addInput and calculate, as in the serial function. The
 * statistic and its parameter come from setCastorFunctionObject and setFunctionComplexType, and
 * init must run first because the time step is read from the output header there.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.util.Calendar;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsPeriodicQuartileComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialCountComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialPercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialPercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialQuartileComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.periodic.PeriodicFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.DaysOfYearTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public class StatisticsPeriodicFunction implements MultipleTimeFunction, CastorFunctionObjectConsumer,
        FunctionComplexTypeConsumer, PeriodicFunction {

    private InputVariable inputVariable = new InputVariable();
    private OutputVariable outputVariable = new OutputVariable();
    /**
     * Output time step stored by init; getStartTime, getEndTime and getInputPeriods all depend on
     * it.
     */
    private TimeStep timeStep = null;
    private StatisticsType statisticsType = null;
    private float percentileExceedence = Float.NaN;
    private float percentileNonExceendence = Float.NaN;
    private int quartile = -1;
    private boolean includeMissingValues = false;
    /**
     * Buffer sized by startCalculation; only the first pos entries are filled by addInput.
     */
    private double[] doubles = null;
    private int pos = 0;

    @Override public void startCalculation(int numberOfTimeSteps) throws Exception {
        doubles = new double[numberOfTimeSteps];
        pos = 0;
    }

    /**
     * Reads inputVariable.value at call time and stores it only if it is a number or missing
     * values are included; counter is not used.
     */
    @Override public void addInput(int counter) {
        if (Float.isNaN(inputVariable.value) && (!includeMissingValues))
            return;
        doubles[pos] = inputVariable.value;
        pos++;
    }

    @Override public void calculate() throws Exception {
        // Shrinks the buffer to the stored values, e.g. 12 steps with 4 NaN become 8 values; when
        // missing values are included every call was stored, so no trimming is needed.
        if (!includeMissingValues)
            doubles = DoubleArrayUtils.copyOfRange(doubles, 0, pos);
        // Percentile-type statistics use their own parameters; everything else goes through
        // calculateStatistic, and each result is narrowed to float for the output variable.
        switch (statisticsType) {
            case EXCEEDENCE:
                outputVariable.value =
                        (float) StatisticsCalculator.calculatePercentileExceedence(doubles, percentileExceedence);
                break;
            case NONEXCEEDENCE:
                outputVariable.value =
                        (float) StatisticsCalculator.calculatePercentileNonExceedence(doubles, percentileNonExceendence);
                break;
            case QUARTILE:
                outputVariable.value =
                        (float) StatisticsCalculator.calculateQuartile(doubles, quartile);
                break;
            default:
                outputVariable.value =
                        (float) StatisticsCalculator.calculateStatistic(doubles, statisticsType);
        }
    }

    /**
     * The window is the time step's aggregation period containing the current output time, so it
     * moves with each output.
     */
    @Override public long getStartTime() throws Exception {
        return timeStep.getAggregationPeriod(outputVariable.time).getStartTime();
    }

    @Override public long getEndTime() {
        return timeStep.getAggregationPeriod(outputVariable.time).getEndTime();
    }

    /**
     * The start boundary is NEXT, where the multiple-time function uses MATCH_OR_NEXT; the end
     * boundary is MATCH_OR_PREVIOUS in both.
     */
    @Override public InputBoundary getStartBoundary() {
        return InputBoundary.NEXT;
    }

    @Override public InputBoundary getEndBoundary() {
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override public TransformationType getTransformationType() {
        return TransformationType.AGGREGATION;
    }

    /**
     * Must run before any method that uses timeStep.
     */
    @Override public void init() {
        timeStep = outputVariable.getHeader().getTimeStep();
    }

    /**
     * Only days-of-year time steps are supported; any other type throws, naming the type.
     */
    @Override public Period[] getInputPeriods(Period runPeriod, long firstOutputTime) throws Exception {
        if (timeStep instanceof DaysOfYearTimeStep) {
            final DaysOfYearTimeStep daysOfYearTimeStep = (DaysOfYearTimeStep) timeStep;
            // The calendar uses the time step's own time zone, so the start of the year matches
            // its configured days.
            final Calendar
                    firstOutputTimeStartOfYearCalendar =
                    Calendar.getInstance(daysOfYearTimeStep.getTimeZone());
            firstOutputTimeStartOfYearCalendar.setTimeInMillis(firstOutputTime);
            // Moves to January 1, 00:00:00 of the first output time's year; set with year to
            // second fields leaves milliseconds untouched, hence the separate reset below.
            firstOutputTimeStartOfYearCalendar.set(firstOutputTimeStartOfYearCalendar.get(Calendar.YEAR),
                    Calendar.JANUARY, 1, 0, 0, 0);
            firstOutputTimeStartOfYearCalendar.set(Calendar.MILLISECOND, 0);
            final long
                    firstOutputTimeStartOfYear =
                    firstOutputTimeStartOfYearCalendar.getTimeInMillis();
            // Position of the current output time counted from that start of year, as computed by
            // indexOfTime.
            final int
                    numberOfTimesAfterStartOfYear =
                    daysOfYearTimeStep.indexOfTime(outputVariable.time, firstOutputTimeStartOfYear);
            // The modulo wraps the position onto the configured list of days, e.g. with 4 days of
            // year and a position of 6 the index is 6 % 4 = 2.
            final int index = numberOfTimesAfterStartOfYear % daysOfYearTimeStep.getDaysOfYearSize();
            // The season runs from the start month and day to the end month and day stored at that
            // index.
            final Season
                    season =
                    new Season("season", daysOfYearTimeStep.getTimeZone(), daysOfYearTimeStep.getStartMonth(index),
                            daysOfYearTimeStep.getStartDay(index),
                            daysOfYearTimeStep.getEndMonth(index),
                            daysOfYearTimeStep.getEndDay(index));
            // The season is matched against the whole run period, which can give one period per
            // year it covers.
            return season.getCommonPeriods(runPeriod);
        } else
            throw new Exception("StatisticsPeriodicFunction not implemented for timeStep type " + timeStep.getType() +
                    ". Please use a yearlyTimeStep or a timeStep with monthDays.");
    }

    /**
     * The statistic is derived from the configured object name; if it stays null, the switch in
     * calculate throws a NullPointerException.
     */
    @Override public void setCastorFunctionObject(CastorObject castorFunctionObject) throws Exception {
        statisticsType = TransformationModuleUtils.determineStatisticsType(castorFunctionObject.getObjectName());
    }

    /**
     * Only one parameter is taken per call. Types other than these five leave all parameters
     * unchanged.
     */
    @Override public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        if (functionComplexType instanceof StatisticsSerialPercentileExceedenceComplexType) {
            percentileExceedence =
                    ((StatisticsSerialPercentileExceedenceComplexType) functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsSerialPercentileNonExceedenceComplexType) {
            percentileNonExceendence =
                    ((StatisticsSerialPercentileNonExceedenceComplexType) functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsSerialQuartileComplexType) {
            quartile = ((StatisticsSerialQuartileComplexType) functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsPeriodicQuartileComplexType) {
            // The serial and periodic quartile types both write the same field, so whichever call
            // comes last decides the quartile.
            quartile = ((StatisticsPeriodicQuartileComplexType) functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsSerialCountComplexType) {
            includeMissingValues =
                    ((StatisticsSerialCountComplexType) functionComplexType).getIncludeMissingValues();
        }
    }
}
