/*
 * Accumulates input values into each output step for both scalar inputs and per-cell (floats)
 * inputs. Each scalar input is weighted by how much of its own time step overlaps the output
 * window. init or initFloats reads the relative aggregation period from the output header,
 * startCalculation clears the running totals, addInput or addFloatsInput add each input, and
 * calculate or calculateFloats write the result. When validation rules are configured, unreliable
 * or missing inputs are skipped rather than added. calculate also records the first non-missing
 * output time, and getNewStartTime reports it so a leading gap can be trimmed.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation;

import java.util.Arrays;

import nl.ixvodex.fews.castor.AggregationAccumulativeComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.AggregationFloats;
import nl.ixvodex.fews.openapi.transformationmodule.CalculationFloats;
import nl.ixvodex.fews.openapi.transformationmodule.InitializableFloats;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.castor.TransformationModuleCastorUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.TruncateGapAtStartOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AggregationAccumulativeFunction implements FunctionComplexTypeConsumer<AggregationAccumulativeComplexType>, CalculationFloats,
                                                        AggregationFloats, ExtendViewPeriodWithTimeStepFunction, Initializable, InitializableFloats,
                                                        TruncateGapAtStartOutputFunction, ValidationRulesProvider, TaskRunDescriptorConsumer
{
	private static final Logger log = LogManager.getLogger();

	@Input
	Variable input = null;

	@Output
	Variable output = null;

	/**
	 * Running overlap-weighted total and covered milliseconds for the current output step;
	 * startCalculation resets both.
	 */
	double value = 0.0;
	long period = 0;
	/**
	 * The sentinels MAX_VALUE and MIN_VALUE mean no relative period is set, so the window falls
	 * back to one output step ending at output.time.
	 */
	private long relativeStartPeriod = Long.MAX_VALUE;
	private long relativeEndPeriod = Long.MIN_VALUE;
	private boolean inputWithinOutputTime = true;
	/**
	 * Counts inputs that contributed; a zero at calculate time makes the output missing.
	 */
	private int valueCounter = 0;
	/**
	 * Stays MIN_VALUE until calculate sees the first non-NaN output; init resets it.
	 */
	private long trimmedStartTime = Long.MIN_VALUE;
	private ValidationRules validationRules = null;
	private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;

	public ValidationRules provideValidationRules()
	{
		return validationRules;
	}

	public int getNumberOfTimeSteps() { return 2; }

	public long getNewStartTime()
	{
		return trimmedStartTime;
	}

	public void calculateFloats()
	{
		// if all inputs are missing value => missing value
		if(valueCounter == 0) Arrays.fill(output.doubles, Double.NaN);
	}

	public void initFloats(int floatsCount)
	{
		initAggregationPeriod();
		if(validationRules != null) validationRules.initFloatsMissingValueCounter(floatsCount);
	}

	public void init() throws Exception
	{
		initAggregationPeriod();
		trimmedStartTime = Long.MIN_VALUE;
		// Aggregating from a coarser step to a finer step is refused before any calculation
		// starts.
		if(input.timeStepMillis > output.timeStepMillis)
			throw new Exception("The time step of the output should be larger than the time step of the input, transformation will be stopped");
	}

	private void initAggregationPeriod()
	{
		RelativePeriod aggregationPeriod = output.header.getAggregationPeriod();
		relativeStartPeriod = aggregationPeriod.getRelativeStartTime();
		relativeEndPeriod = aggregationPeriod.getRelativeEndTime();
	}

	public void startCalculation(int calculationIndex)
	{
		value = 0.0;
		period = 0;
		valueCounter = 0;
	}

	public void addFloatsInput()
	{
		if(input.doubles == null)
		{
			// A missing input grid makes the whole output grid missing for this step.
			Arrays.fill(output.doubles, Double.NaN);
			return;
		}

		valueCounter++;
		for(int i = 0; i < input.doubles.length; i++)
		{
			double inputValue = input.doubles[i];
			// Without validation rules a NaN cell is added anyway, and NaN plus anything stays
			// NaN, so that cell's output becomes missing.
			if(validationRules != null && Double.isNaN(inputValue))
				validationRules.incrementFloatsMissingValueCounter(i);
			else output.doubles[i] += input.doubles[i];
		}
	}

	public void addInput(int inputIndex)
	{
		// The input value stands for the interval ending at input.time. Example: an hourly input
		// at 00:30 with value 2 and a window 00:00–06:00 overlap from 00:00 to 00:30, so value
		// grows by 2 × 1800000 / 3600000 = 1.
		long inputStart = input.time - input.timeStepMillis;
		long startTime = getStartTime();
		long endTime = getEndTime();
		long overlapStart = Math.max(inputStart, startTime);
		long overlapDuration = Math.min(input.time, endTime) - overlapStart;

		if(isInputOutsideAggregationPeriod(startTime, endTime, overlapDuration))
		{
			inputWithinOutputTime = false;
			return;
		}
		else inputWithinOutputTime = true;
		// This test runs after the window test, so an input skipped here still sets
		// inputWithinOutputTime to true.
		if(validationRules != null && (input.flag.isUnreliable() || Float.isNaN(input.value))) return;
		valueCounter++;
		value += (double)(input.value * overlapDuration) / input.timeStepMillis;
		period += overlapDuration;
	}

	private boolean isInputOutsideAggregationPeriod(long startTime, long endTime, long overlapDuration)
	{
		// only checked when the overlap covers the whole input time step and neither input nor output has a cycle
		if(input.timeStepMillis > overlapDuration)
		{
			return false;
		}
		if(input.header instanceof FewsTimeSeriesHeader && ((FewsTimeSeriesHeader)input.header).getTimeSeriesSet().getCycle() != TimeSpan.NONE)
		{
			return false;
		}
		if(output.header instanceof FewsTimeSeriesHeader && ((FewsTimeSeriesHeader)output.header).getTimeSeriesSet().getCycle() != TimeSpan.NONE)
		{
			return false;
		}
		// Reached only for a whole-step overlap with no cycles. An input time outside [startTime,
		// endTime] then marks the step so that calculate writes NaN.
		return input.time > endTime || input.time < startTime;
	}

	public void calculate()
	{
		// Each addInput call overwrites this flag, so only the most recent input decides it.
		if(!inputWithinOutputTime)
		{
			output.value = Float.NaN;
			return;
		}
		if(valueCounter == 0) output.value = Float.NaN;
		else output.value = (float)value;

		// Only the first non-missing output sets trimmedStartTime; later calls leave it unchanged.
		if(trimmedStartTime == Long.MIN_VALUE && !Float.isNaN(output.value)) trimmedStartTime = output.time;
	}

	public long getStartTime()
	{
		// Example: a relativeStartPeriod of −86400000 puts the window start one day before
		// output.time.
		if(relativeStartPeriod != Long.MAX_VALUE) return output.time + relativeStartPeriod;
		return output.time - output.timeStepMillis;
	}

	public long getEndTime()
	{
		if(relativeEndPeriod != Long.MIN_VALUE) return output.time + relativeEndPeriod;
		return output.time;
	}

	public InputBoundary getStartBoundary()
	{
		// NEXT skips an input stamped exactly at the window start, since its value covers the
		// interval before the window.
		return InputBoundary.NEXT;
	}

	public InputBoundary getEndBoundary()
	{
		return InputBoundary.MATCH_OR_NEXT;
	}

	@Override
	public void setFunctionComplexType(AggregationAccumulativeComplexType type) throws Exception
	{
		if(type.getValidationRulesGroup() != null)
		{
			// Uses the descriptor from setTaskRunDescriptor if that call came first; otherwise
			// TaskRunDescriptor.NONE is passed.
			validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor(type.getValidationRulesGroup(), taskRunDescriptor);
		}
	}

	@Override
	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor)
	{
		this.taskRunDescriptor = taskRunDescriptor;
	}
}
