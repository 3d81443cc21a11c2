/*
 * Aggregates one input series into a single value placed at the end of the output header's view
 * period. The framework is expected to call setCastorFunctionObject to pick the statistic from the
 * configured name, setFunctionComplexType for its parameter, init to read the header, then
 * startCalculation, addInput once per time step and finally calculate, which writes
 * outputVariable.value. NaN inputs are dropped unless a count configuration turns on
 * includeMissingValues. The statistic itself comes from StatisticsCalculator.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsMultipleTimeCountComplexType;
import nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsMultipleTimePercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsMultipleTimeQuartileComplexType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.DoubleArrayUtils;

public class StatisticsMultipleTimeFunction implements MultipleTimeFunction, OutputType,
        CastorFunctionObjectConsumer,
        FunctionComplexTypeConsumer {

    /**
     * Buffer sized by startCalculation; only the first pos entries are filled by addInput.
     */
    private double[] doubles = null;
    private InputVariable inputVariable = new InputVariable();
    private OutputVariable outputVariable = new OutputVariable();
    private FewsTimeSeriesHeader fewsTimeSeriesHeader = null;
    private StatisticsType statisticsType = null;
    /**
     * These parameters keep their NaN or -1 defaults unless setFunctionComplexType receives the
     * matching configuration type, and a default reaching StatisticsCalculator yields NaN or an
     * exception.
     */
    private float percentileExceedence = Float.NaN;
    private float percentileNonExceendence = Float.NaN;
    private int quartile = -1;
    /**
     * Set only from the count configuration; while false, NaN inputs never enter the buffer.
     */
    private boolean includeMissingValues = false;
    private int pos = 0;

    /**
     * Must run before addInput: it allocates one slot per time step and resets the write position
     * for a new calculation.
     */
    @Override public void startCalculation(int numberOfTimeSteps) throws Exception {
        doubles = new double[numberOfTimeSteps];
        pos = 0;
    }

    /**
     * Reads inputVariable.value at the moment of the call; nothing in this class assigns it, and
     * counter is not used. More calls than numberOfTimeSteps would run past the buffer.
     */
    @Override public void addInput(int counter) {
        if (!includeMissingValues) {
            if (Float.isNaN(inputVariable.value))
                return;
        }
        doubles[pos] = inputVariable.value;
        pos++;
    }

    @Override public void calculate() throws Exception {
        // Drops the unused tail so statistics see only the stored values, e.g. 5 time steps with 2
        // NaN leave pos 3 and a 3-element array; with missing values included every call was
        // stored and the array is kept whole.
        if (!includeMissingValues)
            doubles = DoubleArrayUtils.copyOfRange(doubles, 0, pos);

        // Percentile-type statistics use their own parameters; everything else goes through
        // calculateStatistic, and each result is narrowed to float for the output variable.
        switch (statisticsType) {
            case EXCEEDENCE:
                outputVariable.value = (float) StatisticsCalculator.calculatePercentileExceedence(doubles,
                        percentileExceedence);
                break;
            case NONEXCEEDENCE:
                outputVariable.value = (float) StatisticsCalculator.calculatePercentileNonExceedence(doubles,
                        percentileNonExceendence);
                break;
            case QUARTILE:
                outputVariable.value = (float) StatisticsCalculator.calculateQuartile(doubles, quartile);
                break;
            default:
                outputVariable.value =
                        (float) StatisticsCalculator.calculateStatistic(doubles, statisticsType);
        }
    }

    /**
     * The input window is the header's whole view period, set in init, so this and getEndTime
     * throw a NullPointerException if init has not run.
     */
    @Override public long getStartTime() throws Exception {
        return fewsTimeSeriesHeader.getViewPeriod().getStartTime();
    }

    @Override public long getEndTime() {
        return fewsTimeSeriesHeader.getViewPeriod().getEndTime();
    }

    /**
     * The start boundary MATCH_OR_NEXT is paired with MATCH_OR_PREVIOUS at the end of the view
     * period.
     */
    @Override public InputBoundary getStartBoundary() {
        return InputBoundary.MATCH_OR_NEXT;
    }

    @Override public InputBoundary getEndBoundary() {
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override public TransformationType getTransformationType() {
        return TransformationType.AGGREGATION;
    }

    /**
     * The output header must be a FewsTimeSeriesHeader, or this cast throws a ClassCastException.
     */
    @Override public void init() throws WorkflowPluginException {
        fewsTimeSeriesHeader = (FewsTimeSeriesHeader) outputVariable.getHeader();
    }

    @Override public Type getOutputType() {
        return Type.SINGLE_DATA_POINT_AT_TO;
    }

    /**
     * The statistic is derived from the configured object name; if it stays null, the switch in
     * calculate throws a NullPointerException.
     */
    @Override public void setCastorFunctionObject(CastorObject castorFunctionObject) throws Exception {
        statisticsType = TransformationModuleUtils.determineStatisticsType(castorFunctionObject.getObjectName());
    }

    /**
     * Each call sets at most one parameter, chosen by the concrete configuration type; any other
     * type changes nothing.
     */
    @Override public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        if (functionComplexType instanceof StatisticsMultipleTimePercentileExceedenceComplexType) {
            percentileExceedence =
                    ((StatisticsMultipleTimePercentileExceedenceComplexType) functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsMultipleTimePercentileNonExceedenceComplexType) {
            percentileNonExceendence =
                    ((StatisticsMultipleTimePercentileNonExceedenceComplexType) functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsMultipleTimeQuartileComplexType) {
            quartile = ((StatisticsMultipleTimeQuartileComplexType) functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsMultipleTimeCountComplexType) {
            includeMissingValues =
                    ((StatisticsMultipleTimeCountComplexType) functionComplexType).getIncludeMissingValues();
        }
    }
}
