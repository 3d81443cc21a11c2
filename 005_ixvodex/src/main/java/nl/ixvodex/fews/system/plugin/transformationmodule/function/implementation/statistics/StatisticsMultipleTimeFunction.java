/*
 * Aggregates one input variable over the input times of an output run period into a single
 * statistic per index, with one index for a scalar input or one per grid cell. The call order
 * matters. setCastorFunctionObject picks the statistic and setFunctionComplexType sets its
 * parameters, then startCalculation allocates per-index state. After that, addInput is called once
 * per input time and reads the input variable's current value. Finally, calculate writes a scalar
 * result and calculateFloats writes a grid result. Depending on the statistic, the per-index state
 * is kept as a running value (intermediateResult), a tally (counts), or all collected values
 * (doubles).
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import java.util.Arrays;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsSummaryCountComplexType;
import nl.ixvodex.fews.castor.StatisticsSummaryCountFlagsComplexType;
import nl.ixvodex.fews.castor.StatisticsSummaryPercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSummaryPercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSummaryQuartileComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.CalculationFloats;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.report.flagcounts.FlagSourceCountsCalculator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.Variable;

public class StatisticsMultipleTimeFunction
        implements UseUnreliableInputValueFunction, Aggregation, OutputType, CastorFunctionObjectConsumer, FunctionComplexTypeConsumer<FunctionBaseComplexType>, CalculationFloats {
    /**
     * One-element array that lets a scalar input reuse the per-index loops written for grids;
     * calculate also uses it as the output slot.
     */
    private final double[] buffer = new double[1];
    /**
     * Collected values with one row per index; for COUNT_FLAGS it is a single row holding every
     * input value, missing ones included.
     */
    private double[][] doubles = null;
    private byte[] flags = null;
    private byte[] flagSources = null;

    @Input
    Variable inputVariable = null;
    @Output
    Variable outputVariable = null;
    private StatisticsType statisticsType = null;
    /**
     * These parameters stay NaN or -1 unless setFunctionComplexType sets them for the matching
     * statistic.
     */
    private float percentileExceedence = Float.NaN;
    private float percentileNonExceedence = Float.NaN;
    private int quartile = -1;
    /**
     * Decides whether COUNT tallies NaN values and whether calculateOutput trims the collected
     * rows.
     */
    private boolean includeMissingValues = false;
    private int reliability = -1;

    private int validationRule = -1;

    private int[] counts = null;                //count of input values per index
    private double[] intermediateResult = null; //intermediateResult per index

    /**
     * Only COUNT_FLAGS receives unreliable values, because it classifies every value by its flag.
     */
    @Override
    public boolean useUnreliables() {
        return statisticsType == StatisticsType.COUNT_FLAGS;
    }

    /**
     * inputCount caps the number of addInput calls, because the collected rows have exactly that
     * many slots.
     */
    public void startCalculation(int inputCount) throws Exception {
        // A scalar input has no doubles array, so it is treated as a single index.
        final int indexCount = inputVariable.doubles == null ? 1 : inputVariable.doubles.length;
        switch (statisticsType) {
            case MAX:
                intermediateResult = new double[indexCount];
                // A NaN input fails the greater-than test and is skipped; an index that never gets
                // a value stays at negative infinity, which calculateOutput turns into NaN.
                Arrays.fill(intermediateResult, Double.NEGATIVE_INFINITY);
                break;
            case MIN:
                intermediateResult = new double[indexCount];
                Arrays.fill(intermediateResult, Double.POSITIVE_INFINITY);
                break;
            case SUM:
                intermediateResult = new double[indexCount];
                // Starting at NaN instead of 0 makes an index whose inputs are all missing end as
                // NaN rather than 0.
                Arrays.fill(intermediateResult, Double.NaN);
                break;
            case COUNT:
                counts = new int[indexCount];
                break;
            case MEAN:
                //The intermediate value is the sum of the values.
                //The result is undefined if all input values are missing.
                intermediateResult = new double[indexCount];
                // With a 0 start, the NaN check in addInput never fires for MEAN; an all-missing
                // index is caught later by its count of 0.
                Arrays.fill(intermediateResult, 0);
                counts = new int[indexCount];
                break;
            case COUNT_FLAGS:
                // Flag counting needs one flag per value and supports only scalar inputs.
                if (inputVariable.doubles != null)
                    throw new UnsupportedOperationException("not supported for grids");
                doubles = new double[1][inputCount];
                flags = new byte[inputCount];
                flagSources = new byte[inputCount];
                counts = new int[1];
                break;
            default:
                //other unary methods
                doubles = new double[indexCount][inputCount];
                counts = new int[indexCount];
        }
    }

    public void addInput(int inputIndex) {
        final Variable inputVariable = this.inputVariable;
        // A scalar value is copied into the one-element buffer so that the loops below handle
        // scalars and grids alike.
        final double[] doubles = inputVariable.doubles == null ? buffer : inputVariable.doubles;
        if (inputVariable.doubles == null)
            buffer[0] = inputVariable.value;

        final double[] intermediateResult = this.intermediateResult;
        final double[][] doublesArray = this.doubles;
        final int[] counts = this.counts;
        switch (statisticsType) {
            case MAX: {
                for (int indexIndex = 0; indexIndex < doubles.length; indexIndex++) {
                    final double value = doubles[indexIndex];
                    // Comparisons with NaN are false, so missing values never replace the running
                    // maximum; the MIN case behaves the same way.
                    if (value > intermediateResult[indexIndex])
                        intermediateResult[indexIndex] = value;
                }
                break;
            }
            case MIN: {
                for (int indexIndex = 0; indexIndex < doubles.length; indexIndex++) {
                    final double value = doubles[indexIndex];
                    if (value < intermediateResult[indexIndex])
                        intermediateResult[indexIndex] = value;
                }
                break;
            }
            case SUM:
                for (int indexIndex = 0; indexIndex < doubles.length; indexIndex++) {
                    double value = doubles[indexIndex];
                    if (!Double.isNaN(value)) {
                        // The first non-missing value turns NaN into 0 before adding. For example,
                        // the inputs NaN, 2, NaN, 3 give NaN, then 2, then 2, then 5.
                        if (Double.isNaN(intermediateResult[indexIndex]))
                            intermediateResult[indexIndex] = 0;
                        intermediateResult[indexIndex] += value;
                    }
                }
                break;
            case COUNT: {
                final boolean includeMissingValues = this.includeMissingValues;
                for (int indexIndex = 0; indexIndex < doubles.length; indexIndex++) {
                    final double value = doubles[indexIndex];
                    // With includeMissingValues set, every input time counts; otherwise only
                    // non-NaN values count.
                    if (includeMissingValues || !Double.isNaN(value))
                        counts[indexIndex]++;
                }
                break;
            }
            case MEAN:
                for (int indexIndex = 0; indexIndex < doubles.length; indexIndex++) {
                    final double value = doubles[indexIndex];
                    // Sum and count grow together. For example, the inputs 2, NaN, 4 give sum 6
                    // and count 2, so calculateOutput later yields a mean of 3.
                    if (!Double.isNaN(value)) {
                        if (Double.isNaN(intermediateResult[indexIndex]))
                            intermediateResult[indexIndex] = 0;
                        intermediateResult[indexIndex] += value;
                        counts[indexIndex]++;
                    }
                }
                break;
            case COUNT_FLAGS: {
                assert inputVariable.doubles == null;
                // counts[0] is the write cursor, taken before it is incremented; NaN values are
                // stored here too, so this row lines up slot for slot with flags and flagSources.
                int index = counts[0]++;
                doublesArray[0][index] = inputVariable.value;
                flags[index] = inputVariable.flag.toByte();
                flagSources[index] = inputVariable.flagSource;
                break;
            }
            default:
                for (int indexIndex = 0; indexIndex < doubles.length; indexIndex++) {
                    final double value = doubles[indexIndex];
                    if (!Double.isNaN(value)) {
                        // counts[indexIndex] serves as both the next free slot and the number of
                        // values stored, so the non-missing values fill the front of the row.
                        final int index = counts[indexIndex]++;
                        doublesArray[indexIndex][index] = value;
                    }
                }
        }
    }

    public void calculate() throws Exception {
        // calculate handles only scalar output; grid output goes through calculateFloats.
        assert outputVariable.doubles == null;

        //COUNT_FLAGS is treated differently than the other stats calc methods
        if (statisticsType == StatisticsType.COUNT_FLAGS) {
            //stats count
            FlagSourceCountsCalculator statsCalc = new FlagSourceCountsCalculator();
            // The value, flag and flagSource arrays are passed whole, and all three have the same
            // inputCount length from startCalculation.
            statsCalc.determineFlagSourceCounts(doubles[0], flags, flagSources);
            // The count is restricted by the configured reliability and validation rule, both
            // converted from the configuration in setFunctionComplexType.
            outputVariable.value = statsCalc.getCount(reliability, validationRule);
            outputVariable.flag = Flag.ORIGINAL_RELIABLE;
        } else {
            final double[] buffer = this.buffer;
            calculateOutput(buffer);
            // The result is narrowed to float for the output variable.
            outputVariable.value = (float) buffer[0];
        }
    }

    public void calculateFloats() throws Exception {
        // One result is written per grid cell; the loops in calculateOutput run over the output
        // array's length, so it must not exceed the input grid's index count.
        calculateOutput(outputVariable.doubles);
    }

    private void calculateOutput(double[] buffer) throws Exception {
        final int[] counts = this.counts;
        //trim the collected values to the number actually stored
        if (!includeMissingValues && doubles != null) {
            for (int i = 0; i < doubles.length; i++)
                doubles[i] = Clasz.doubles.copyOfArrayRange(doubles[i], 0, counts[i]);
        }

        final double[] intermediateResult = this.intermediateResult;
        final double[][] doubles = this.doubles;
        switch (statisticsType) {
            case MAX:
            case MIN:
            case SUM:
                for (int i = 0; i < buffer.length; i++)
                    buffer[i] = (float) (Double.isInfinite(intermediateResult[i]) ? Double.NaN : intermediateResult[i]);
                break;
            case COUNT:
                for (int i = 0; i < buffer.length; i++)
                    buffer[i] = counts[i];
                break;
            case MEAN:
                for (int i = 0; i < buffer.length; i++) {
                    final int count = counts[i];
                    // A count of 0 means every input was missing, which gives NaN instead of a
                    // division by zero.
                    buffer[i] = count == 0 ? Double.NaN : intermediateResult[i] / count;
                }
                break;
            case COUNT_FLAGS:
                // COUNT_FLAGS is fully handled in calculate, and startCalculation rejects it for
                // grids, so it never reaches this switch.
                throw new UnsupportedOperationException();
            case PERCENTILE_EXCEEDENCE:
                assert doubles != null;
                for (int i = 0; i < buffer.length; i++)
                    buffer[i] = (float) StatisticsCalculator.calculatePercentileExceedence(doubles[i], percentileExceedence);
                break;
            case PERCENTILE_NON_EXCEEDENCE:
                assert doubles != null;
                for (int i = 0; i < buffer.length; i++)
                    buffer[i] = (float) StatisticsCalculator.calculatePercentileNonExceedence(doubles[i], percentileNonExceedence);
                break;
            case QUARTILE:
                assert doubles != null;
                for (int i = 0; i < buffer.length; i++)
                    buffer[i] = (float) StatisticsCalculator.calculateQuartile(doubles[i], quartile);
                break;
            default:
                assert doubles != null;
                for (int i = 0; i < buffer.length; i++)
                    buffer[i] = (float) StatisticsCalculator.calculateStatistic(doubles[i], statisticsType);
        }
    }

    public long getStartTime() throws Exception {
        // The input time window is the output variable's run period.
        return outputVariable.runPeriod.getStartTime();
    }

    public long getEndTime() {
        return outputVariable.runPeriod.getEndTime();
    }

    public InputBoundary getStartBoundary() {
        // The start boundary returned here pairs with the end boundary below to set how the run
        // period's edges are matched to input times.
        return InputBoundary.MATCH_OR_NEXT;
    }

    public InputBoundary getEndBoundary() {
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    @Override
    public Type getOutputType() {
        // The whole aggregation produces a single output data point.
        return Type.SINGLE_DATA_POINT_AT_TIME_ZERO;
    }

    public void setCastorFunctionObject(CastorObject castorObject) throws Exception {
        // This must run before startCalculation, because switching on a null statisticsType throws
        // a NullPointerException.
        statisticsType = TransformationModuleUtils.determineStatisticsType(castorObject.getObjectName());
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionSubClass) throws Exception {
        if (functionSubClass instanceof StatisticsSummaryPercentileExceedenceComplexType) {
            // The percentile value is parsed with a default of 0; the non-exceedence branch below
            // does the same.
            percentileExceedence = CastorUtils.parseFloat(((StatisticsSummaryPercentileExceedenceComplexType) functionSubClass).getValue(), 0, "defaultValue", ConfigFile.NONE);
        } else if (functionSubClass instanceof StatisticsSummaryPercentileNonExceedenceComplexType) {
            percentileNonExceedence = CastorUtils.parseFloat(((StatisticsSummaryPercentileNonExceedenceComplexType) functionSubClass).getValue(), 0, "defaultValue", ConfigFile.NONE);
        } else if ((Object) functionSubClass instanceof StatisticsSummaryQuartileComplexType) {
            quartile = ((StatisticsSummaryQuartileComplexType) (Object) functionSubClass).getValue();
        } else if ((Object) functionSubClass instanceof StatisticsSummaryCountComplexType) {
            // Only COUNT takes includeMissingValues from the configuration.
            includeMissingValues = ((StatisticsSummaryCountComplexType) (Object) functionSubClass).getIncludeMissingValues();
        } else if ((Object) functionSubClass instanceof StatisticsSummaryCountFlagsComplexType) {
            // Forcing this on skips trimming in calculateOutput, so the value row keeps the same
            // length as the flag arrays it is passed with.
            includeMissingValues = true;
            reliability = TransformationModuleUtils.convertFromCastorReliability(((StatisticsSummaryCountFlagsComplexType) (Object) functionSubClass).getReliability());
            validationRule = TransformationModuleUtils.convertFromCastorValidationRule(((StatisticsSummaryCountFlagsComplexType) (Object) functionSubClass).getValidationRule());
        }
    }
}
