/*
 * Aggregates one input variable over many time steps into a single value per grid cell, or a
 * single scalar, placed at time zero. Calls follow a fixed order: setCastorFunctionObject chooses
 * the statistics type and setFunctionComplexType its parameters. startCalculation then allocates
 * per-cell state for the given number of inputs, addInput runs once per input time step, and
 * calculate (scalar) or calculateFloats (grid) produces the output. MAX, MIN, SUM, MEAN and COUNT
 * keep running values; COUNT_FLAGS collects values, flags and flag sources for a flag-count
 * calculator. Every other type buffers each cell's non-NaN values and hands them to
 * StatisticsCalculator.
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

public class StatisticsMultipleTimeFunction implements UseUnreliableInputValueFunction, Aggregation, OutputType,
    CastorFunctionObjectConsumer, FunctionComplexTypeConsumer<FunctionBaseComplexType>, CalculationFloats {

    /**
     * A single-element array reused both to wrap a scalar input value and to receive the scalar
     * result, so scalar and grid data share the same array-based code.
     */
    private final double[] buffer = new double[1];
    /**
     * For each cell, the values collected in input order; only the first counts[i] entries are
     * filled.
     */
    private double[][] doubles = null;
    private byte[] flags = null;
    private byte[] flagSources = null;

    @Input
    Variable inputVariable = null;

    @Output
    Variable outputVariable = null;


    private StatisticsType statisticsType = null;
    private float percentileExceedence = Float.NaN;
    private float percentileNonExceedence = Float.NaN;
    private int quartile = -1;
    private boolean includeMissingValues = false;
    private int reliability = -1;
    private int validationRule = -1;

    /**
     * For each cell, the number of values counted or stored; for COUNT_FLAGS, counts[0] is the
     * next free slot.
     */
    private int[] counts = null;
    private double[] intermediateResult = null;

    public boolean useUnreliables() {
        // Only flag counting receives unreliable values, since it must count them by their flags.
        return statisticsType == StatisticsType.COUNT_FLAGS;
    }

    public void startCalculation(final int inputCount) throws Exception {

        // One slot per grid cell, or a single slot for scalar input.
        final int size = inputVariable.doubles == null ? 1 : inputVariable.doubles.length;
        switch (statisticsType) {
            case MAX:
                intermediateResult = new double[size];
                // Starts at −infinity so the first real value replaces it. NaN inputs never do,
                // because comparisons with NaN are false, and a cell left infinite is turned into
                // NaN by calculateOutput.
                Arrays.fill(intermediateResult, Double.NEGATIVE_INFINITY);
                return;
            case MIN:
                intermediateResult = new double[size];
                Arrays.fill(intermediateResult, Double.POSITIVE_INFINITY);
                return;
            case SUM:
                intermediateResult = new double[size];
                // SUM starts at NaN so a cell with no non-NaN input outputs NaN rather than 0.
                Arrays.fill(intermediateResult, Float.NaN);
                return;
            case COUNT:
                counts = new int[size];
                return;
            case MEAN:
                intermediateResult = new double[size];
                Arrays.fill(intermediateResult, 0);
                counts = new int[size];
                return;
            case COUNT_FLAGS:
                // Flag counting only handles scalar series; grid input is rejected here.
                if (inputVariable.doubles != null)
                    throw new UnsupportedOperationException("not supported for grids");
                doubles = new double[1][inputCount];
                flags = new byte[inputCount];
                flagSources = new byte[inputCount];
                counts = new int[1];
                return;
        }

        // Buffered types give each cell room for inputCount values, one for each addInput call.
        doubles = new double[size][inputCount];
        counts = new int[size];
    }

    public void addInput(int inputIndex) {

        final Variable input = inputVariable;
        double[] inputDoubles = input.doubles;
        if (inputDoubles == null) {
            // scalar input: wrap the value in a single element buffer
            inputDoubles = buffer;
            // The buffer is overwritten on every call; the scalar value is only needed until this
            // call returns.
            inputDoubles[0] = input.value;
        }

        final double[] results = intermediateResult;
        final double[][] doubles = this.doubles;
        final int[] counts = this.counts;

        switch (statisticsType) {
            case MAX:
                for (int i = 0; i < inputDoubles.length; i++) {
                    final double input1 = inputDoubles[i];
                    if (input1 > results[i]) {
                        results[i] = input1;
                    }
                }
                return;
            case MIN:
                for (int i = 0; i < inputDoubles.length; i++) {
                    final double input1 = inputDoubles[i];
                    if (input1 < results[i]) {
                        results[i] = input1;
                    }
                }
                return;
            case SUM:
                for (int i = 0; i < inputDoubles.length; i++) {
                    final double value = inputDoubles[i];
                    if (!Double.isNaN(value)) {
                        if (Double.isNaN(results[i])) {
                            results[i] = 0;
                        }
                        results[i] += value;
                    }
                }
                return;

            case COUNT:
                final boolean includeMissingValues = this.includeMissingValues;
                for (int i = 0; i < inputDoubles.length; i++) {
                    // With includeMissingValues every step is counted: 5 steps with 2 NaN values
                    // give 5, otherwise 3.
                    if (includeMissingValues || !Double.isNaN(inputDoubles[i])) {
                        counts[i]++;
                    }
                }
                return;

            case MEAN:
                for (int i = 0; i < inputDoubles.length; i++) {
                    final double value = inputDoubles[i];
                    if (!Double.isNaN(value)) {
                        if (Double.isNaN(results[i])) {
                            results[i] = 0;
                        }
                        results[i] += value;
                        counts[i]++;
                    }
                }
                return;

            case COUNT_FLAGS:
                assert input.doubles == null;
                // The post-increment makes k this step's slot; NaN values are stored too, so every
                // input step is kept for flag counting.
                final int k = counts[0]++;
                doubles[0][k] = input.value;
                flags[k] = input.flag.toByte();
                flagSources[k] = input.flagSource;
                return;

        }

        // The default path packs non-NaN values at the front of each cell's array, so counts[i]
        // equals the number of values stored.
        for (int i = 0; i < inputDoubles.length; i++) {
            final double value = inputDoubles[i];
            if (!Double.isNaN(value)) {
                final int k = counts[i]++;
                doubles[i][k] = value;
            }
        }
    }

    public void calculate() throws Exception {
        assert outputVariable.doubles == null;

        if (statisticsType == StatisticsType.COUNT_FLAGS) {
            final FlagSourceCountsCalculator flagSourceCountsCalculator = new FlagSourceCountsCalculator();
            flagSourceCountsCalculator.determineFlagSourceCounts(doubles[0], flags, flagSources);
            // The output is the number of collected values that match the configured reliability
            // and validation rule, and it is always flagged original reliable.
            outputVariable.value = flagSourceCountsCalculator.getCount(reliability, validationRule);
            outputVariable.flag = Flag.ORIGINAL_RELIABLE;
            return;
        }

        final double[] buffer = this.buffer;
        // The result is written into the shared one-element buffer and then narrowed to float for
        // the scalar output.
        calculateOutput(buffer);
        outputVariable.value = (float) buffer[0];
    }

    public void calculateFloats() throws Exception {
        // Grid results go straight into the output's array; its length sets how many cells
        // calculateOutput fills.
        calculateOutput(outputVariable.doubles);
    }

    private void calculateOutput(final double[] result) throws Exception {

        final int[] counts = this.counts;
        // Trims each cell's array to its filled length so the unused tail slots do not enter the
        // statistic: with 10 inputs of which 7 are non-NaN, a 7-element array remains. The
        // running-value types skip this because doubles is null for them.
        if (!includeMissingValues && doubles != null) {
            // remove nans
            for (int i = 0; i < doubles.length; i++) {
                doubles[i] = Clasz.doubles.copyOfArrayRange(doubles[i], 0, counts[i]);
            }
        }

        final double[] results = this.intermediateResult;
        final double[][] doubles = this.doubles;
        switch (statisticsType) {

            case MAX:
            case MIN:
            case SUM:
                for (int i = 0; i < result.length; i++) {
                    // An infinite running value becomes NaN: for MAX or MIN it means the cell
                    // never received a usable value.
                    result[i] = (float) (Double.isInfinite(results[i]) ? Float.NaN : results[i]);
                }
                return;

            case COUNT:
                for (int i = 0; i < result.length; i++) {
                    result[i] = counts[i];
                }
                return;

            case MEAN:
                for (int i = 0; i < result.length; i++) {
                    final int count = counts[i];
                    // Mean is the sum over the counted non-NaN values: 2, 4 and NaN give 6 / 2 =
                    // 3, and a cell with no values gives NaN.
                    result[i] = count == 0 ? Float.NaN : results[i] / count;
                }
                return;

            case COUNT_FLAGS:
                // Flag counting is finished in calculate, which returns before calling this
                // method.
                throw new UnsupportedOperationException();

            case PERCENTILE_EXCEEDENCE:
                assert doubles != null;
                for (int i = 0; i < result.length; i++) {
                    // Percentiles are computed per cell on the trimmed array of non-NaN values.
                    result[i] = (float) StatisticsCalculator.calculatePercentileExceedence(doubles[i], percentileExceedence);
                }
                return;

            case PERCENTILE_NON_EXCEEDENCE:
                assert doubles != null;
                for (int i = 0; i < result.length; i++) {
                    result[i] = (float) StatisticsCalculator.calculatePercentileNonExceedence(doubles[i], percentileNonExceedence);
                }
                return;

            case QUARTILE:
                assert doubles != null;
                for (int i = 0; i < result.length; i++) {
                    result[i] = (float) StatisticsCalculator.calculateQuartile(doubles[i], quartile);
                }
                return;
        }

        assert doubles != null;
        // All remaining types go to StatisticsCalculator, which throws for types it does not
        // support.
        for (int i = 0; i < result.length; i++) {
            result[i] = (float) StatisticsCalculator.calculateStatistic(doubles[i], statisticsType);
        }
    }

    public long getStartTime() throws Exception {
        return outputVariable.runPeriod.getStartTime();
    }

    public long getEndTime() {
        return outputVariable.runPeriod.getEndTime();
    }

    public InputBoundary getStartBoundary() {
        return InputBoundary.MATCH_OR_NEXT;
    }

    public InputBoundary getEndBoundary() {
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    public Type getOutputType() {
        return OutputType.Type.SINGLE_DATA_POINT_AT_TIME_ZERO;
    }

    public void setCastorFunctionObject(CastorObject castorObject) throws Exception {
        // The statistics type is chosen from the configured element's name.
        statisticsType = TransformationModuleUtils.determineStatisticsType(castorObject.getObjectName());
    }

    /**
     * Only the branch for the given subtype sets its parameters; every other field keeps its
     * initial value (NaN, −1 or false).
     */
    public void setFunctionComplexType(final FunctionBaseComplexType functionComplexType) throws Exception {

        if (functionComplexType instanceof StatisticsSummaryPercentileExceedenceComplexType) {
            percentileExceedence = CastorUtils.parseFloat(((StatisticsSummaryPercentileExceedenceComplexType) functionComplexType).getValue(), 0, "defaultValue", ConfigFile.NONE);
        } else if (functionComplexType instanceof StatisticsSummaryPercentileNonExceedenceComplexType) {
            percentileNonExceedence = CastorUtils.parseFloat(((StatisticsSummaryPercentileNonExceedenceComplexType) functionComplexType).getValue(), 0, "defaultValue", ConfigFile.NONE);
        } else if (functionComplexType instanceof StatisticsSummaryQuartileComplexType) {
            quartile = ((StatisticsSummaryQuartileComplexType) functionComplexType).getValue();
        } else if (functionComplexType instanceof StatisticsSummaryCountComplexType) {
            includeMissingValues = ((StatisticsSummaryCountComplexType) functionComplexType).getIncludeMissingValues();
        } else if (functionComplexType instanceof StatisticsSummaryCountFlagsComplexType) {
            includeMissingValues = true;
            reliability = TransformationModuleUtils.convertFromCastorReliability(((StatisticsSummaryCountFlagsComplexType) functionComplexType).getReliability());
            validationRule = TransformationModuleUtils.convertFromCastorValidationRule(((StatisticsSummaryCountFlagsComplexType) functionComplexType).getValidationRule());
        }


    }
}
