/*
 * Turns instantaneous input values into the mean over each output window, choosing one of three
 * methods. For non-equidistant input it integrates linearly between successive points,
 * interpolating at the window edges and weighting each segment by its share of the window. For
 * equidistant input it either averages consecutive value pairs (includeFirstValue), or weights
 * each value by the part of its step inside the window and rescales by the covered time.
 * setFunctionComplexType and setStateSelection set the mode and init reads the aggregation period.
 * startCalculation then resets the running state and fixes the window, addInput feeds values and
 * calculate writes output.value.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation;

import nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexType;
import nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexTypeChoice;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelectionConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.castor.TransformationModuleCastorUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.ValidationRulesProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.validationrule.ValidationRules;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.Variable;

public class AggregationInstantaneousToMeanFunction implements Calculation, Aggregation, ValidationRulesProvider, FunctionComplexTypeConsumer<AggregationInstantaneousToMeanComplexType>,
                                               StateSelectionConsumer, ExtendViewPeriodWithConstantLengthFunction, Initializable,
                                               TaskRunDescriptorConsumer
{
	@Input
	Variable input = null;

	@Output
	Variable output = null;

	private double sum;
	/**
	 * Last value seen, with NaN meaning none yet. Together with previousTime it forms the left end
	 * of the next segment or pair.
	 */
	private float previousInputValue;
	private long previousTime;
	/**
	 * In pair mode this is one more than the number of pairs summed, and calculate divides by
	 * index − 1.
	 */
	private int index;
	/**
	 * Milliseconds of the window covered by inputs in the mode that excludes the first value.
	 */
	private long lengthInputTimeWithValues;
	private boolean allowMissingValues;
	private boolean includeFirstValue;
	private long relativeStartPeriod = Long.MAX_VALUE;
	private long relativeEndPeriod = Long.MIN_VALUE;
	private boolean coldState;
	private boolean firstTimeStep;
	private ValidationRules validationRules;
	private long startOutputPeriod;
	private long endOutputPeriod;
	private TaskRunDescriptor taskRunDescriptor;

	{
		// These defaults hold until setFunctionComplexType runs: missing values allowed and the
		// first value included.
		sum = 0.0;
		previousInputValue = Float.NaN;
		previousTime = Long.MIN_VALUE;
		index = 0;
		lengthInputTimeWithValues = 0;
		validationRules = null;
		taskRunDescriptor = TaskRunDescriptor.NONE;
		allowMissingValues = true;
		includeFirstValue = true;
		startOutputPeriod = Long.MIN_VALUE;
		endOutputPeriod = Long.MIN_VALUE;
	}

	public ValidationRules provideValidationRules() { return validationRules; }

	@Override
	public long getAbsoluteExtensionViewPeriod(TimeSeriesHeader[] headers)
	{
		// The extension is how far the window reaches from the output time. Example: a relative
		// start of −86400000 and an end of 0 give max(86400000, 0) = 86400000 ms. Without an
		// aggregation period it is two of the first header's maximum time steps.
		if(headers != null && headers.length != 0)
		{
			RelativePeriod aggregationPeriod = headers[0].getAggregationPeriod();
			if(aggregationPeriod == null || aggregationPeriod == RelativePeriod.NEVER)
			{
				return 2 * headers[0].getTimeStep().getMaximumStepMillis();
			}
			return Math.max(0, Math.max(0 - aggregationPeriod.getRelativeStartTime(), aggregationPeriod.getRelativeEndTime()));
		}
		return 0;
	}

	public void startCalculation(int calculationIndex) throws Exception
	{
		sum = 0.0;
		previousInputValue = Float.NaN;
		previousTime = Long.MIN_VALUE;
		index = 0;
		lengthInputTimeWithValues = 0;
		// Both window ends are fixed once per output step, so every interpolation weight uses the
		// same window.
		startOutputPeriod = getStartTime();
		endOutputPeriod = getEndTime();
	}

	public void addInput(int inputIndex)
	{
		boolean equidistantMillis = input.header.getTimeStep().isEquidistantMillis();
		// In pair mode the first value of each window is only remembered; it becomes the left half
		// of the first pair.
		if(index == 0 && includeFirstValue && equidistantMillis)
		{
			index++;
			previousInputValue = input.value;
			return;
		}

		if(validationRules != null)
		{ // this will not ignored the missing values !
			// With validation rules, bad values are skipped only when the first value is excluded.
			// Otherwise they pass on to the pair logic, which treats NaN as missing.
			if((input.flag.isUnreliable() || Float.isNaN(input.value)) && !includeFirstValue) return;
		}
		else if(Float.isNaN(input.value))
		{
			// With missing values allowed, a single NaN makes the whole window's sum NaN.
			if(allowMissingValues == true) sum = Double.NaN;
			else
			{
				if(!includeFirstValue) return;
			}
		}

		if(!equidistantMillis)
		{
			// The first point only seeds the segment; nothing is summed until a second point
			// arrives.
			if(Float.isNaN(previousInputValue))
			{
				previousTime = input.time;
				previousInputValue = input.value;
				return;
			}
			float startValue, endValue;
			long periodStart, periodEnd;
			// A segment that crosses the window start is cut there by linear interpolation.
			// Example: 10 at 00:00 and 20 at 02:00 with a window start of 01:00 give a startValue
			// of 15.
			if(previousTime < getStartTime())
			{
				periodStart = startOutputPeriod;
				long interval = input.time - previousTime;
				float valueChange = input.value - previousInputValue;
				startValue = (float)(previousInputValue + valueChange * (periodStart - previousTime) / interval);
			}
			else
			{
				periodStart = previousTime;
				startValue = previousInputValue;
			}
			if(input.time > endOutputPeriod)
			{
				periodEnd = endOutputPeriod;
				long interval = input.time - previousTime;
				float valueChange = input.value - previousInputValue;
				endValue = (float)(previousInputValue + valueChange * (periodEnd - previousTime) / interval);
			}
			else
			{
				endValue = input.value;
				periodEnd = input.time;
			}
			// Adds the trapezoid area as a fraction of the window. Example: values 15 and 20
			// spanning 6 hours of a 24-hour window add 17.5 × 0.25 = 4.375.
			float averageValue = (startValue + endValue) / 2;
			double weight = (1.0 * (periodEnd - periodStart)) / (endOutputPeriod - startOutputPeriod);
			sum += weight * averageValue;
			previousTime = input.time;
			previousInputValue = input.value;
		}
		else
		{
			if(includeFirstValue) addInputIncludingStartOfPeriod();
			else addInputExcludingStartOfPeriod();
		}
	}

	private void addInputExcludingStartOfPeriod()
	{
		// Inputs stamped later than one output step past output.time are ignored.
		if(input.time > output.time + output.timeStepMillis) return;
		// The look-back is one output step unless an aggregation period is set, in which case its
		// negated start offset is used.
		long lookBack = output.header.getAggregationPeriod() == RelativePeriod.NEVER
										? output.timeStepMillis
										: -output.header.getAggregationPeriod().getRelativeStartTime();
		long overlapStart = (input.time - input.timeStepMillis < output.time - lookBack)
										? output.time - lookBack
										: input.time - input.timeStepMillis;
		long overlapLength = ((input.time > output.time) ? output.time : input.time) - overlapStart;
		// Example: with daily output, a 6-hourly input of value 8 lying fully inside the window
		// adds 8 × 21600000 / 86400000 = 2 and 21600000 covered ms.
		sum += (double)(input.value * overlapLength / output.timeStepMillis); // take into account the fraction that lies outside the interval for the input data point
		lengthInputTimeWithValues += overlapLength;
	}

	private void addInputIncludingStartOfPeriod()
	{
		// On a cold start, the first pair of the run averages the current value with itself.
		if(firstTimeStep && coldState) previousInputValue = input.value;
		firstTimeStep = false;
		// When one side is missing, the other value is used alone; when both are missing, index
		// ends up unchanged, so the pair is not counted.
		if(!Float.isNaN(previousInputValue) && !Float.isNaN(input.value))
		{
			sum += (previousInputValue + input.value) / 2.0;
		}
		else if(Float.isNaN(previousInputValue) && !Float.isNaN(input.value))
		{
			sum += input.value;
		}
		else if(!Float.isNaN(previousInputValue) && Float.isNaN(input.value))
		{
			sum += previousInputValue;
		}
		else
		{ 	// previousInputValue and input.value  are NaN
			index--;
		}
		previousInputValue = input.value;
		index++;
	}

	public void calculate()
	{
		if(!input.header.getTimeStep().isEquidistantMillis())
		{
			output.value = (float)sum;
		}
		else if(includeFirstValue)
		{
			// Example: values 10, 20 and 30 give pairs 15 and 25 and an index of 3, so the mean is
			// 40 / 2 = 20. When no pair was counted the result is NaN.
			if(index <= 1) output.value = Float.NaN;
			else output.value = (float)(sum / (index - 1));
		}
		else
		{
			// Scales the overlap-weighted sum to the covered time: if only 12 of 24 hours had
			// values, a ratio of 2 restores their mean. With no covered time the ratio is
			// infinite, and a zero sum then gives NaN.
			double ratio = (double)output.timeStepMillis / lengthInputTimeWithValues;
			output.value = (float)(sum * ratio);
		}
	}

	public long getStartTime()
	{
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
		// Non-equidistant input needs the point at or before the window start to interpolate from.
		// When the first value is excluded, an input exactly at the start is skipped.
		if(!input.header.getTimeStep().isEquidistantMillis()) return InputBoundary.MATCH_OR_PREVIOUS;
		if(includeFirstValue) return InputBoundary.MATCH_OR_NEXT;
		else return InputBoundary.NEXT;
	}

	public InputBoundary getEndBoundary()
	{
		return InputBoundary.MATCH_OR_NEXT;
	}

	public void init() throws Exception
	{
		// Unlike the sentinel defaults, these values come straight from the header's aggregation
		// period.
		relativeStartPeriod = output.header.getAggregationPeriod().getRelativeStartTime();
		relativeEndPeriod = output.header.getAggregationPeriod().getRelativeEndTime();
		// firstTimeStep is set only here, so the cold-state seeding happens once per init, not
		// once per output step.
		firstTimeStep = true;
	}

	public void setStateSelection(StateSelection selection)
	{
		coldState = selection instanceof ColdStateSelection;
	}

	@Override
	public void setFunctionComplexType(AggregationInstantaneousToMeanComplexType type) throws Exception
	{
		AggregationInstantaneousToMeanComplexTypeChoice aggregationInstantaneousToMeanComplexTypeChoice = type.getAggregationInstantaneousToMeanComplexTypeChoice();
		// Missing values are allowed only when the choice exists and explicitly sets the flag to
		// true. An absent choice turns them off, overriding the default.
		if(aggregationInstantaneousToMeanComplexTypeChoice == null) allowMissingValues = false;
		else
			allowMissingValues = aggregationInstantaneousToMeanComplexTypeChoice.hasAllowMissingValues() && aggregationInstantaneousToMeanComplexTypeChoice.getAllowMissingValues();

		if(type.getAggregationInstantaneousToMeanComplexTypeChoice() != null && type.getAggregationInstantaneousToMeanComplexTypeChoice().getValidationRulesGroup() != null)
		{
			// Uses the descriptor from setTaskRunDescriptor if that call came first; otherwise
			// TaskRunDescriptor.NONE is passed.
			validationRules = TransformationModuleCastorUtils.createValidationRulesFromCastor(type.getAggregationInstantaneousToMeanComplexTypeChoice().getValidationRulesGroup(), taskRunDescriptor);
		}
		includeFirstValue = type.getIncludeFirstValueOfAggregationPeriodInCalculation();
	}

	@Override
	public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor)
	{
		this.taskRunDescriptor = taskRunDescriptor;
	}
}
