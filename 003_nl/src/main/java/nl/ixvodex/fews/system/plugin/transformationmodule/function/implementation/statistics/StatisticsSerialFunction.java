/*
 * Computes one statistic for each output time step from the input values inside that step's
 * aggregation window of an ordinary series, with the same configure, startCalculation, addInput,
 * calculate sequence and shared buffers as the periodic variant. There is no per-year input
 * splitting here. The statistic type can also be set directly through setStatisticsType, bypassing
 * the object-name lookup. A configured validation rules group is turned into ValidationRules using
 * the task run descriptor and exposed through provideValidationRules.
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

public class StatisticsSerialFunction implements Calculation, Aggregation, CastorFunctionObjectConsumer, FunctionComplexTypeConsumer<FunctionBaseComplexType>,
		UseUnreliableInputValueFunction, Initializable, ValidationRulesProvider, TaskRunDescriptorConsumer {

	@Input
	Variable inputVariable = null;

	@Output
	Variable outputVariable = null;

	private TimeStep timeStep = null;
	private StatisticsType statisticsType = null;
	private float percentileExceedence = Float.NaN;
	private float percentileNonExceedence = Float.NaN;
	private int quartile = -1;
	private boolean includeMissingValues = false;
	private int reliability = -1;
	private int validationRule = -1;
	
	private double[] doubles = null;
	private byte[] flags = null;
	private byte[] flagSources = null;
	private int pos = 0;
	
	/**
	 * Must be set before setFunctionComplexType, because building validation rules from
	 * configuration uses it.
	 */
	private TaskRunDescriptor taskRunDescriptor = null;
	/**
	 * Stays null unless the configuration carries a validation rules group.
	 */
	private ValidationRules validationRules = null;

	@Override
	public void setTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor) {
		this.taskRunDescriptor = taskRunDescriptor;
	}
	
	@Override
	public ValidationRules provideValidationRules() {
		return validationRules;
	}

	public boolean useUnreliables() {
		return statisticsType == StatisticsType.COUNT_FLAGS;
	}
	
	/**
	 * Flag buffers exist only for COUNT_FLAGS. For other types they keep whatever an earlier
	 * calculation left and are never read.
	 */
	public void startCalculation(int size) throws Exception {
		doubles = new double[size];
		if (statisticsType == StatisticsType.COUNT_FLAGS) {
			flags = new byte[size];
			flagSources = new byte[size];
		}
		pos = 0;
	}

	public void addInput(int inputIndex) {
		// Dropped NaNs do not advance pos, so pos ends up counting only stored values.
		if (!Float.isNaN(inputVariable.value) || includeMissingValues) {
			doubles[pos] = inputVariable.value;
			if (statisticsType == StatisticsType.COUNT_FLAGS) {
				flags[pos] = inputVariable.flag.toByte();
				flagSources[pos] = inputVariable.flagSource;
			}
			pos++;
		}
	}

	public void calculate() throws Exception {
		// Trims to the filled slots when NaNs were dropped. For example, 4 slots with 1 NaN become
		// 3 values.
		if (!includeMissingValues) {
			doubles = Clasz.doubles.copyOfArrayRange(doubles, 0, pos);
			if (statisticsType == StatisticsType.COUNT_FLAGS) {
				flags = Clasz.bytes.copyOfArrayRange(flags, 0, pos);
				flagSources = Clasz.bytes.copyOfArrayRange(flagSources, 0, pos);
			}
		}		
		switch (statisticsType) {
		case QUARTILE:
			outputVariable.value = (float) StatisticsCalculator.calculateQuartile(doubles, quartile);
			break;
		case PERCENTILE_EXCEEDENCE:
			outputVariable.value = (float) StatisticsCalculator.calculatePercentileExceedence(doubles, percentileExceedence);
			break;
		case PERCENTILE_NON_EXCEEDENCE:
			outputVariable.value = (float) StatisticsCalculator.calculatePercentileNonExceedence(doubles,
					percentileNonExceedence);
			break;
		case COUNT:
			outputVariable.value = (float) StatisticsCalculator.calculateStatistic(doubles, StatisticsType.COUNT);
			outputVariable.flag = Flag.ORIGINAL_RELIABLE;
			break;
		case COUNT_FLAGS:
			final FlagSourceCountsCalculator calculator = new FlagSourceCountsCalculator();
			calculator.determineFlagSourceCounts(doubles, flags, flagSources);
			// Counts inputs whose flag and source match the configured reliability and validation
			// rule. The result is flagged reliable like a plain count.
			outputVariable.value = calculator.getCount(reliability, validationRule);
			outputVariable.flag = Flag.ORIGINAL_RELIABLE;
			break;
		default:
			outputVariable.value = (float) StatisticsCalculator.calculateStatistic(doubles, statisticsType);
			break;
		}
	}

	public long getStartTime() throws Exception {
		// Unlike the periodic variant, a null aggregation period is also treated like NEVER and
		// falls back to the time step.
		if (outputVariable.header.getAggregationPeriod() != null && outputVariable.header.getAggregationPeriod() != RelativePeriod.NEVER) {
			return outputVariable.header.getAggregationPeriod().getPeriod(outputVariable.time).getStartTime();
		} else {
			return timeStep.getAggregationPeriod(outputVariable.time).getStartTime();
		}
	}

	public long getEndTime() {
		if (outputVariable.header.getAggregationPeriod() != null && outputVariable.header.getAggregationPeriod() != RelativePeriod.NEVER) {
			return outputVariable.header.getAggregationPeriod().getPeriod(outputVariable.time).getEndTime();
		} else {
			return timeStep.getAggregationPeriod(outputVariable.time).getEndTime();
		}
	}

	public InputBoundary getStartBoundary() {
		return Aggregation.InputBoundary.NEXT;
	}

	public InputBoundary getEndBoundary() {
		return Aggregation.InputBoundary.MATCH_OR_PREVIOUS;
	}

	/**
	 * Must run before getStartTime or getEndTime, because either may read timeStep.
	 */
	public void init() {
		timeStep = outputVariable.header.getTimeStep();
	}

    @Override
	public void setCastorFunctionObject(final CastorObject castorObject) throws Exception {
		statisticsType = TransformationModuleUtils.determineStatisticsType(castorObject.getObjectName());
	}

    @Override
	public void setFunctionComplexType(final FunctionBaseComplexType functionBaseComplexType) throws Exception {
		// Only the first matching branch runs, so a configuration object matched by an earlier
		// check never reaches the validation-rules branch.
		if ((Object) functionBaseComplexType instanceof StatisticsSerialPercentileExceedenceComplexType) {
			percentileExceedence = CastorUtils.parseFloat(((StatisticsSerialPercentileExceedenceComplexType) (Object) functionBaseComplexType).getValue(),
					0.0F, "defaultValue", ConfigFile.NONE);
		} else if ((Object) functionBaseComplexType instanceof StatisticsSerialPercentileNonExceedenceComplexType) {
			percentileNonExceedence = CastorUtils.parseFloat(((StatisticsSerialPercentileNonExceedenceComplexType) (Object) functionBaseComplexType).getValue(),
					0.0F, "defaultValue", ConfigFile.NONE);
		} else if ((Object) functionBaseComplexType instanceof StatisticsSerialQuartileComplexType) {
			quartile = ((StatisticsSerialQuartileComplexType) (Object) functionBaseComplexType).getValue();
		} else if ((Object) functionBaseComplexType instanceof StatisticsSerialCountComplexType) {
			includeMissingValues = ((StatisticsSerialCountComplexType) (Object) functionBaseComplexType).getIncludeMissingValues();
		} else if ((Object) functionBaseComplexType instanceof StatisticsSerialCountFlagsComplexType) {
			// Flag counting needs every input, so missing values are kept and the buffers are not
			// trimmed.
			includeMissingValues = true;
			reliability = TransformationModuleUtils.convertFromCastorReliability(((StatisticsSerialCountFlagsComplexType) (Object) functionBaseComplexType).getReliability());
			validationRule = TransformationModuleUtils.convertFromCastorValidationRule(((StatisticsSerialCountFlagsComplexType) (Object) functionBaseComplexType).getValidationRule());
		} else if (functionBaseComplexType instanceof StatisticsSerialComplexType) {
			final ValidationRulesGroup validationRulesGroup = ((StatisticsSerialComplexType) functionBaseComplexType).getValidationRulesGroup();
			if (validationRulesGroup != null) {
				validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor(validationRulesGroup, taskRunDescriptor);
			}
		}
	}

	/**
	 * Sets the type directly, without going through setCastorFunctionObject, for callers that
	 * build this function in code.
	 */
	public void setStatisticsType(final StatisticsType statisticsType) {
		this.statisticsType = statisticsType;
	}
	
}
