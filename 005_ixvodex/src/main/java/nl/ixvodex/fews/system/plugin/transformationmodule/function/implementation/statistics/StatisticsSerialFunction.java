/*
 * Computes one statistic per output time over the input values in that time's aggregation period.
 * The period comes from the output header or, when that is null or NEVER, from the output time
 * step. The type is set by setCastorFunctionObject or setStatisticsType, and the parameters by
 * setFunctionComplexType. startCalculation, addInput for each value and then calculate must run in
 * that order, because they share the buffers and the pos counter. A StatisticsSerialComplexType
 * configuration that has a validation rules group also builds ValidationRules, which
 * provideValidationRules returns. That step uses taskRunDescriptor, so setTaskRunDescriptor must
 * be called before setFunctionComplexType for the descriptor to be passed on.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialCountComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialCountFlagsComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialPercentileExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialPercentileNonExceedenceComplexType;
import nl.ixvodex.fews.castor.StatisticsSerialQuartileComplexType;
import nl.ixvodex.fews.castor.ValidationRulesGroup;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.report.flagcounts.FlagSourceCountsCalculator;
import nl.ixvodex.fews.system.plugin.transformationmodule.castor.TransformationModuleCastorUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CastorFunctionObjectConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

public class StatisticsSerialFunction implements Calculation, Aggregation, CastorFunctionObjectConsumer, FunctionComplexTypeConsumer<FunctionBaseComplexType>, UseUnreliableInputValueFunction, Initializable, ValidationRulesProvider,
        TaskRunDescriptorConsumer {
    @Input
    Variable inputVariable = null;
    @Output
    Variable outputVariable = null;

    private TimeStep timeStep = null;
    private StatisticsType statisticsType = null;
    private float percentileExceedence = Float.NaN;
    private float percentileNonExceedence = Float.NaN;
    private int quartile = -1;
    /**
     * When false, addInput drops NaN inputs; a COUNT_FLAGS configuration sets it to true.
     */
    private boolean includeMissingValues = false;
    private int reliability = -1;
    private int validationRule = -1;

    /**
     * Buffers sized by startCalculation; flags and flagSources exist only for COUNT_FLAGS. pos is
     * both the number of stored values and the next free slot.
     */
    private double[] doubles = null;
    private byte[] flags = null;
    private byte[] flagSources = null;
    private int pos = 0;

    /**
     * Stays null until setTaskRunDescriptor is called, and is read only when validation rules are
     * built.
     */
    private TaskRunDescriptor taskRunDescriptor = null;
    /**
     * Stays null unless a validation rules group was configured; provideValidationRules returns it
     * unchanged.
     */
    private ValidationRules validationRules = null;

    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public ValidationRules provideValidationRules() {
        return validationRules;
    }

    /**
     * Sets the type directly, as an alternative to setCastorFunctionObject; whichever is called
     * last takes effect.
     */
    public void setStatisticsType(StatisticsType statisticsType) {
        this.statisticsType = statisticsType;
    }

    /**
     * Unreliable inputs are requested only for COUNT_FLAGS, which counts values by flag and flag
     * source.
     */
    @Override
    public boolean useUnreliables() {
        return statisticsType == StatisticsType.COUNT_FLAGS;
    }

    /**
     * Called to announce that the input values are going to be pushed
     */
    public void startCalculation(int size) throws Exception {
        // size is an upper bound on the values to be added; each call replaces the buffers and
        // resets pos.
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
        // includeMissingValues is set, and the flag data is stored at the same pos so the arrays
        // stay aligned.
        if (!Float.isNaN(inputVariable.value) || includeMissingValues) {
            doubles[pos] = inputVariable.value;

            if (statisticsType == StatisticsType.COUNT_FLAGS) {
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
        // Trims the arrays to the stored values so the zero-filled unused tail does not enter the
        // statistic. When every slot was filled, no trim is done.
        if (pos < doubles.length) {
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
            // quartile and default branches leave the flag unchanged.
            case COUNT :
                outputVariable.value = (float) StatisticsCalculator.calculateStatistic(doubles, StatisticsType.COUNT);
                outputVariable.flag = Flag.ORIGINAL_RELIABLE;
                break;

            case COUNT_FLAGS :
                // The output is the calculator's count for the configured reliability and
                // validation rule over the aligned arrays.
                FlagSourceCountsCalculator calculator = new FlagSourceCountsCalculator();
                calculator.determineFlagSourceCounts(doubles, flags, flagSources);

                outputVariable.value = calculator.getCount(reliability, validationRule);
                outputVariable.flag = Flag.ORIGINAL_RELIABLE;
                break;

            default :
                outputVariable.value = (float) StatisticsCalculator.calculateStatistic(doubles, statisticsType);
        }
    }

    /**
     * Start of the aggregation period belonging to the current output time
     */
    public long getStartTime() throws Exception {
        // The header's aggregation period is used only when it is neither null nor NEVER;
        // otherwise the time step's aggregation period around the current output time applies.
        // getEndTime makes the same choice.
        if ((outputVariable.header.getAggregationPeriod() != null) && (outputVariable.header.getAggregationPeriod() != RelativePeriod.NEVER)) {
            return outputVariable.header.getAggregationPeriod().getPeriod(outputVariable.time).getStartTime();
        }

        return timeStep.getAggregationPeriod(outputVariable.time).getStartTime();
    }

    public long getEndTime() {
        if ((outputVariable.header.getAggregationPeriod() != null) && (outputVariable.header.getAggregationPeriod() != RelativePeriod.NEVER)) {
            return outputVariable.header.getAggregationPeriod().getPeriod(outputVariable.time).getEndTime();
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
        // Must run before getStartTime and getEndTime, which read timeStep.
        timeStep = outputVariable.header.getTimeStep();
    }

    public void setCastorFunctionObject(CastorObject object) throws Exception {
        statisticsType = TransformationModuleUtils.determineStatisticsType(object.getObjectName());
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType type) throws Exception {
        // The first matching branch wins, and each branch fills only its own parameters.
        if (type instanceof StatisticsSerialPercentileExceedenceComplexType) {
            percentileExceedence = CastorUtils.parseFloat(((StatisticsSerialPercentileExceedenceComplexType) type).getValue(), 0, "defaultValue", ConfigFile.NONE);
        }
        else if (type instanceof StatisticsSerialPercentileNonExceedenceComplexType) {
            percentileNonExceedence = CastorUtils.parseFloat(((StatisticsSerialPercentileNonExceedenceComplexType) type).getValue(), 0, "defaultValue", ConfigFile.NONE);
        }
        else if (type instanceof StatisticsSerialQuartileComplexType) {
            quartile = ((StatisticsSerialQuartileComplexType) type).getValue();
        }
        else if (type instanceof StatisticsSerialCountComplexType) {
            includeMissingValues = ((StatisticsSerialCountComplexType) type).getIncludeMissingValues();
        }
        else if (type instanceof StatisticsSerialCountFlagsComplexType) {
            // Flag counting always keeps missing values, so they are counted by flag as well.
            includeMissingValues = true;
            reliability = TransformationModuleUtils.convertFromCastorReliability(((StatisticsSerialCountFlagsComplexType) type).getReliability());
            validationRule = TransformationModuleUtils.convertFromCastorValidationRule(((StatisticsSerialCountFlagsComplexType) type).getValidationRule());
        }
        else if (type instanceof StatisticsSerialComplexType) {
            // This branch is reached only when none of the specific types above matched; without a
            // validation rules group, validationRules keeps its previous value.
            ValidationRulesGroup validationRulesGroup = ((StatisticsSerialComplexType) type).getValidationRulesGroup();

            if (validationRulesGroup != null) {
                validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor(validationRulesGroup, taskRunDescriptor);
            }
        }
    }
}
