/*
 * Computes one statistic per output time over the aggregation period that the output time step
 * assigns to that time. The framework is expected to call setCastorFunctionObject (or
 * setStatisticsType) and setFunctionComplexType to configure it, init to read the time step, then
 * startCalculation, addInput for each input step and calculate, which writes outputVariable.value.
 * NaN inputs are skipped unless a count configuration enables includeMissingValues, and the
 * arithmetic is done by StatisticsCalculator.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialCountComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialPercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialPercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialQuartileComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.timeseries.TimeStep;

public class StatisticsSerialFunction implements MultipleTimeFunction,
        CastorFunctionObjectConsumer, FunctionComplexTypeConsumer {

    private InputVariable inputVariable = new InputVariable();
    private OutputVariable outputVariable = new OutputVariable();
    /**
     * Output time step stored by init; getStartTime and getEndTime read it.
     */
    private TimeStep timeStep = null;
    private StatisticsType statisticsType = null;
    /**
     * Defaults stay until setFunctionComplexType supplies a matching type; quartile -1 would make
     * StatisticsCalculator ask for the -25th percentile and fail.
     */
    private float percentileExceedence = Float.NaN;
    private float percentileNonExceendence = Float.NaN;
    private int quartile = -1;
    private boolean includeMissingValues = false;
    private double[] doubles = null;
    private int pos = 0;

    /**
     * Resets the buffer and write position, so values from an earlier output time do not carry
     * over.
     */
    @Override public void startCalculation(int numberOfTimeSteps) throws Exception {
        doubles = new double[numberOfTimeSteps];
        pos = 0;
    }

    /**
     * Stores the current inputVariable.value unless it is NaN and missing values are excluded;
     * counter is not used.
     */
    @Override public void addInput(int counter) {
        if (Float.isNaN(inputVariable.value) && (!includeMissingValues))
            return;
        doubles[pos] = inputVariable.value;
        pos++;
    }

    @Override public void calculate() throws Exception {
        // Keeps only the pos stored values, e.g. 24 steps with 3 NaN leave 21.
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
     * The aggregation period is looked up for the current output time on each call; init must have
     * run first.
     */
    @Override public long getStartTime() throws Exception {
        return timeStep.getAggregationPeriod(outputVariable.time).getStartTime();
    }

    @Override public long getEndTime() {
        return timeStep.getAggregationPeriod(outputVariable.time).getEndTime();
    }

    /**
     * The start boundary is NEXT, paired with MATCH_OR_PREVIOUS at the end.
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

    @Override public void init() {
        timeStep = outputVariable.getHeader().getTimeStep();
    }


    @Override public void setCastorFunctionObject(CastorObject castorFunctionObject) throws Exception {
        statisticsType = TransformationModuleUtils.determineStatisticsType(castorFunctionObject.getObjectName());
    }

    /**
     * Each call sets at most one parameter, chosen by the concrete configuration type; other types
     * change nothing.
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
        } else if (functionComplexType instanceof StatisticsSerialCountComplexType) {
            includeMissingValues =
                    ((StatisticsSerialCountComplexType) functionComplexType).getIncludeMissingValues();
        }
    }

    /**
     * Sets the statistic directly, bypassing the lookup by object name; whichever setter is called
     * last wins.
     */
    public void setStatisticsType(StatisticsType type) { statisticsType = type; }
}
