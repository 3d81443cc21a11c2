/*
 * Produces an output series that keeps input values only at times inside, or outside, time windows
 * that open wherever a scalar condition series changes value beyond its parameter's value
 * resolution, and puts missing values elsewhere. The window length comes from a JEP expression
 * evaluated in seconds. Its variables are read from expression input series, and its coefficients
 * come from the coefficient set valid at each change time. setFunctionComplexType must run before
 * initializeExpressionVariableIds, which parses the expression and fills the variable and
 * coefficient maps that calculate needs. calculate validates the series, walks the merged input
 * and condition times once, and then trims the output to the span of condition times that produced
 * output, clipped to the run period.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.ExpressionCoefficientComplexType;
import nl.ixvodex.fews.castor.ExpressionCoefficientSetComplexType;
import nl.ixvodex.fews.castor.SelectionValuesAfterChangeWithTimeWindowComplexType;
import nl.ixvodex.fews.castor.types.SelectionValuesAfterChangeWithTimeWindowSelectionEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.OnlyExtendNonEquidistantInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseInputTimesForCoefficientSetRangesFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.ExpressionUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;

/**
 * Copies input values to output values for the times inside (or, depending on the selectionType, outside)
 * a time window that starts at each change in the conditionVariable. The length of the time window is
 * evaluated using the timeWindowLengthExpression.
 * Where the selection fails the output value is set to MISSING. Where no valid condition data is
 * available the output is set to MISSING as well, and the output is truncated to the period with
 * valid condition data within the run period.
 */
public class SelectionValuesAfterChangeWithTimeWindowFunction
		implements Calculation, FunctionComplexTypeConsumer<SelectionValuesAfterChangeWithTimeWindowComplexType>,
		CoefficientSetProviderConsumer, UseInputTimesForCoefficientSetRangesFunction,
		ExpressionBasedInputVariableLoadingFunction, OnlyExtendNonEquidistantInputFunction,
		TransformationRunPeriodConsumer {
	private static final Logger log = LogManager.getLogger();
	
	/**
	 * Parsed form of timeWindowLengthExpression. It is created lazily in
	 * initializeExpressionVariableIds and set back to null whenever a new complex type is applied,
	 * so a changed expression is parsed again.
	 */
	private JEP jepFunction = null;
	private String timeWindowLengthExpression = null;
	/**
	 * Filled by initializeExpressionVariableIds; its insertion order fixes the order of the ids
	 * returned by getExpressionVariableIds.
	 */
	private Map<String, Variable> expressionVariables = null;
	/**
	 * Coefficient ids of the expression; when empty, determineTimeWindowLength skips the
	 * coefficient set lookup entirely.
	 */
	private Map<String, Variable> expressionCoefficients = null;

	@Input
	TimeSeriesArray inputVariable = null;
	@Input
	TimeSeriesArray conditionVariable = null;
	@Input 
	TimeSeriesArray[] expressionInputVariables = null;
	/**
	 * Returned by getExpressionVariablesFieldName and equal to the name of the
	 * expressionInputVariables field declared just above.
	 */
	private static final String EXPRESSION_INPUT_VARIABLES_FIELD_NAME = "expressionInputVariables";
	@Output
	TimeSeriesArray outputVariable = null;

	/**
	 * Type 0 keeps input values inside the window; any other type keeps those outside it (see
	 * copyInputValueToOutput).
	 */
	private SelectionValuesAfterChangeWithTimeWindowSelectionEnumStringType selectionType = null;
	private CoefficientSetProvider coefficientSetProvider = null;
	
	/**
	 * The two condition time limits below are reset at the start of each copyInputValuesToOutput
	 * pass and are read afterwards by truncateOutputTimeSeries together with this run period.
	 */
	private Period runPeriod=null;
	private long timeOfFirstAvailableConditionData = Long.MAX_VALUE; // time of first available input data with non-missing value in conditionVariable, MAX_VALUE means not available
	private long timeOfLastAvailableConditionData = Long.MIN_VALUE; // time of last available input data with non-missing value in conditionVariable, MIN_VALUE means not available

	@Override
	public void setTransformationRunPeriod(Period runPeriod) {
		this.runPeriod = runPeriod;
	}
	
	@Override
	public void setFunctionComplexType(SelectionValuesAfterChangeWithTimeWindowComplexType complexType) throws Exception {
		// Clearing the parsed expression here forces initializeExpressionVariableIds to parse the
		// new expression rather than reuse an earlier one.
		jepFunction = null;
		timeWindowLengthExpression = complexType.getTimeWindowLengthExpression().trim();
		if (log.isDebugEnabled()) log.debug("Time window length expression used: '" + timeWindowLengthExpression + "'");
		selectionType = complexType.getSelectionType();
	}

	@Override
	public void initializeExpressionVariableIds(String[] variableIds) throws Exception {
		// Enforces call order: the complex type must be applied before variable ids can be
		// resolved.
		if (timeWindowLengthExpression == null) throw new IllegalStateException(getClass().getSimpleName() + ".initializeExpressionVariableIds: timeWindowLengthExpression not initialised.");
		if (jepFunction == null) jepFunction = ExpressionUtils.initJepFunction(timeWindowLengthExpression);
		
		expressionVariables = new LinkedHashMap<String, Variable>();
		expressionCoefficients = new LinkedHashMap<String, Variable>();
		// Fills the two fresh maps from the parsed expression and the given variable ids; an empty
		// string array and an empty map are passed for the remaining parameters.
		ExpressionUtils.getVariablesAndCoefficients(jepFunction,  variableIds, 
				expressionVariables, expressionCoefficients, (String[]) Clasz.strings.emptyArray(), 
				new LinkedHashMap<>());
	}

	@Override
	public String[] getExpressionVariableIds() {
		// Only valid after initializeExpressionVariableIds has run; getExpressionCoefficientIds
		// has the same precondition.
		if (expressionVariables == null) throw new IllegalStateException(getClass().getSimpleName() + ".getExpressionVariableIds: expressionVariables not initialised.");
		final Set<String> expressionVariableIds = expressionVariables.keySet();
		return expressionVariableIds.toArray(new String[expressionVariableIds.size()]);
	}

	@Override
	public String[] getExpressionCoefficientIds() {
		if (expressionCoefficients == null) throw new IllegalStateException(getClass().getSimpleName() + ".getExpressionCoefficientIds: expressionCoefficients not initialised.");
		final Set<String> expressionCoefficientIds = expressionCoefficients.keySet();
		return expressionCoefficientIds.toArray(new String[expressionCoefficientIds.size()]);
	}

	/**
	 * Gets the name of the field containing the expression input variables. This implementation returns "{@value #EXPRESSION_INPUT_VARIABLES_FIELD_NAME}".
	 */
	@Override 
	public String getExpressionVariablesFieldName() {
		return EXPRESSION_INPUT_VARIABLES_FIELD_NAME;
	}
	
	/** @see CoefficientSetProviderConsumer#setCoefficientSetProvider(CoefficientSetProvider)  */
	@Override
	public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) {
		this.coefficientSetProvider = coefficientSetProvider;
	}

	/**
	 * Applies the coefficients valid at one change time to the expression. A null set still goes
	 * through validateCoefficients with null coefficients, but then nothing is written to the
	 * coefficient variables.
	 */
	private void setCoefficientSet(ExpressionCoefficientSetComplexType coefficientSet) throws Exception {
		if (expressionCoefficients == null) throw new IllegalStateException(getClass().getSimpleName() + ".setCoefficientSet: expressionCoefficients not initialised.");
		ExpressionCoefficientComplexType[] coefficients = coefficientSet == null ? null : coefficientSet.getCoefficient();
		ExpressionUtils.validateCoefficients(coefficients, expressionVariables.keySet(), expressionCoefficients.keySet());
		if (coefficients != null) ExpressionUtils.setExpressionCoefficientValues(expressionCoefficients, coefficients, timeWindowLengthExpression);
	}

	/**
	 * Returns null when the provider has no set valid at the time or the set has no complex type.
	 * Any complex type other than ExpressionCoefficientSetComplexType makes the cast throw
	 * ClassCastException.
	 */
	private ExpressionCoefficientSetComplexType getCoefficientSet(long time) throws Exception {
		CoefficientSet coefficientSet = coefficientSetProvider.retrieveValidCoefficientSet(time);
		if (coefficientSet == null) return null;
		CoefficientSetBaseComplexType coefficientSetBaseComplexType = coefficientSet.getCoefficientSetComplexType();
		if (coefficientSetBaseComplexType == null) return null;
		return (ExpressionCoefficientSetComplexType)coefficientSetBaseComplexType;
	}

	/**
	 * Order matters: the copy step records the first and last condition times that allowed output,
	 * and the truncation that follows relies on those fields.
	 */
	@Override
	public void calculate() throws Exception {
		// expressionVariables is null until initializeExpressionVariableIds has run.
		if  (expressionVariables == null) throw new IllegalStateException(getClass().getSimpleName() + ".calculate: expressionVariables not initialised.");
		
		// validate config
		validateVariables();
		
		// fill output timeseries
		copyInputValuesToOutput(new TimeSeriesArray(inputVariable,runPeriod), conditionVariable, outputVariable);
		
		// truncate output
		truncateOutputTimeSeries(outputVariable, runPeriod, timeOfFirstAvailableConditionData, timeOfLastAvailableConditionData);
	}

	private void validateVariables() throws Exception {
		// check expression input variables
		ExpressionUtils.validateVariables(expressionVariables.keySet(), expressionInputVariables);

		// check inputVariable and outputVariable if scalar.
		List<TimeSeriesArray> variablesToValidate = new ArrayList<TimeSeriesArray>();
		variablesToValidate.add(inputVariable);
		variablesToValidate.add(conditionVariable);
		// Expression input series are checked only when the expression has variables.
		if (!expressionVariables.isEmpty()) variablesToValidate.addAll(Arrays.asList(expressionInputVariables));
		variablesToValidate.add(outputVariable);
		TransformationModuleUtils.validateScalars(variablesToValidate.toArray(new TimeSeriesArray[variablesToValidate.size()]));
		
		// check input and output variables have the same timeStep
		TimeStep inputCheck = inputVariable.getTimeStep();
		TimeStep outputCheck = outputVariable.getTimeStep();
		// Only a regular output step must equal the input step; a non-equidistant output accepts
		// any input step.
		if (outputCheck.isRegular()) {
			if (!outputCheck.equals(inputCheck)) {
				throw new Exception("Invalid configuration: output variable has a regular timeStep " + outputCheck + " that does not equal input variable timeStep " + inputCheck + ".");
			}
		}
	}
	
	/**
	 * Walks all times of input and condition in one pass, keeping an index into each series. At a
	 * condition time it decides whether output is allowed (doOutput) and may extend the window
	 * end. At an input time it writes the input value or a missing value based on the latest
	 * decision. Condition is handled before input at a shared time, so an input at a change time
	 * already sees the new window.
	 */
	private void copyInputValuesToOutput(TimeSeriesArray inputSeries, TimeSeriesArray conditionSeries, TimeSeriesArray outputSeries) throws Exception {
		// With no input times nothing is written, and the condition time fields are not reset, so
		// the truncation that follows uses their previous values.
		if (inputSeries.isEmpty()) {
			return;
		}
		// use the value resolution of the condition parameter to detect changes
		final TimeSeriesHeader conditionHeader = conditionSeries.getHeader();
		// Changes are judged with the condition parameter's value resolution; a header that is not
		// a FewsTimeSeriesHeader yields NaN as precision.
		final float precision = conditionHeader instanceof FewsTimeSeriesHeader ? ((FewsTimeSeriesHeader) conditionHeader).getParameter().getValueResolution() : Float.NaN;

		// merge input and condition series into single series of all times
		TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(inputSeries);
		timeSeriesArrays.add(conditionSeries);
		// Union of the times of both series. The per-series indexes below only advance by one when
		// the next time equals the current merged time, so this relies on both series and this
		// array being in ascending time order.
		long[] allTimes = timeSeriesArrays.toAllTimesArray();
		// check if change in conditionVariable occurs at this time
		boolean doOutput = false;
		// Starting at Long.MIN_VALUE puts every time outside the window until the first change is
		// evaluated.
		long timeWindowEnd = Long.MIN_VALUE;
		// NaN means no usable previous condition value, so the first valid value, or the first
		// after an unreliable one, cannot mark a change and yields no output.
		float previousCondition = Float.NaN;
		int conditionIndex = -1;
		int inputIndex = -1;

		// Reset per pass; MAX_VALUE and MIN_VALUE stand for no condition time with output yet.
		timeOfFirstAvailableConditionData = Long.MAX_VALUE;
		timeOfLastAvailableConditionData = Long.MIN_VALUE;
		
		for (int i = 0; i < allTimes.length; i++) {
			long conditionTime = allTimes[i];
			int nextConditionIndex = conditionIndex + 1;
			if (nextConditionIndex>=0 && nextConditionIndex<conditionSeries.size() && conditionSeries.getTime(nextConditionIndex) == conditionTime) {
				conditionIndex = nextConditionIndex;
				float newConditionValue;
				// Unreliable condition values are treated as missing.
				if (conditionSeries.isValueUnreliable(conditionIndex)) newConditionValue = Float.NaN;
				else newConditionValue = conditionSeries.getValue(conditionIndex);
				if (!Float.isNaN(newConditionValue) && !Float.isNaN(previousCondition)) {
					// check for change
					if (!MathUtils.equals(newConditionValue, previousCondition, precision)) {
						
						// determine JEP function output = time window
						final long timeWindowLength = determineTimeWindowLength(conditionTime);
						// Long.MIN_VALUE is the sentinel from determineTimeWindowLength for an
						// expression that evaluated to NaN; input then stays missing until the
						// next condition time.
						if (timeWindowLength == Long.MIN_VALUE) {
							doOutput = false;
							if (log.isDebugEnabled()) log.debug("No valid data found to evaluate timeWindowLengthExpression at time " + new Date(conditionTime));
						} else {
							doOutput = true;
							if (log.isDebugEnabled()) log.debug("Creating time window from " + new Date(conditionTime) + " to " + new Date(conditionTime + timeWindowLength));
							// Example: condition 1 at 00:00, then 2 at 01:00 with an expression
							// value of 3600 s gives an end of 01:00 plus 3600000 ms, i.e. 02:00.
							// Input at 01:30 and at 02:00 is in the window since the test is
							// inclusive, while input at 00:00 is missing because there was no
							// previous value yet.
							long newTimeWindowEnd = conditionTime + timeWindowLength;
							// The window end only ever moves later, so a shorter window at a later
							// change never shortens a window still open from an earlier change.
							if (newTimeWindowEnd > timeWindowEnd) timeWindowEnd = newTimeWindowEnd;
						}
					} else {
						// An unchanged valid condition keeps output on and leaves the current
						// window end as it is.
						doOutput = true;
					}
				} else {
					doOutput = false;
					if (log.isDebugEnabled()) log.debug("No valid data found in conditionVariable to compute change at time " + new Date(conditionTime));
				}
				if (doOutput) {
					// Only condition times that allowed output widen the span kept by
					// truncateOutputTimeSeries.
					if (timeOfFirstAvailableConditionData==Long.MAX_VALUE) timeOfFirstAvailableConditionData = conditionTime;
					timeOfLastAvailableConditionData = conditionTime;
				}
				// Stored even when NaN, so a missing or unreliable condition value prevents change
				// detection at the next condition time.
				previousCondition = newConditionValue;
			}
			int nextInputIndex = inputIndex + 1;
			// Input times that are not condition times reuse doOutput from the most recent
			// condition time.
			if (nextInputIndex>=0 && nextInputIndex<inputSeries.size() && inputSeries.getTime(nextInputIndex) == conditionTime) {
				inputIndex = nextInputIndex;
				if (doOutput) {
					boolean inWindow = conditionTime <= timeWindowEnd;
					copyInputValueToOutput(inputSeries, outputSeries, inputIndex, inWindow, selectionType);
				} else {
					// Input while output is off, e.g. before two valid condition values have been
					// seen, becomes missing.
					outputSeries.putMissingValue(conditionTime);
				}
			}
		}
	}

	/**
	 * Determines and returns time window length reaching from the given time,
	 * based on the coefficients that are valid at the given time and the values
	 * of the expression input variables at or before the given time.
	 * 
	 * @return the time window length in milliseconds, or Long.MIN_VALUE if the
	 *         expression could not be evaluated to a valid value
	 * @throws IllegalStateException
	 *             if {@link #expressionVariables} not initialized
	 */
	private long determineTimeWindowLength(long time) throws Exception {
		// trySetValues of coefficients and expressionVariables
		if (expressionVariables == null) throw new IllegalStateException(getClass().getSimpleName() + ".determineTimeWindow: expressionVariables not initialised.");
		// Coefficients are looked up at each change time, so they may differ between windows.
		if (!expressionCoefficients.isEmpty()) setCoefficientSet(getCoefficientSet(time));
		if (!expressionVariables.isEmpty()) {
			float[] values = new float[expressionInputVariables.length];
			for (int i = 0; i < values.length; i++) {
				final TimeSeriesArray inputVariable = expressionInputVariables[i];
				// Uses the latest sample at or before the change time; having none gives NaN for
				// that variable.
				final int valueIndex = inputVariable.lastIndexBeforeOrAtTime(time);
				if (valueIndex == -1) {
					if (log.isDebugEnabled()) log.debug("No valid time found before or at current time " + new Date(time) + " for expression variable " + inputVariable.getHeader() + " in timeWindowLengthExpression. Using missing value for this expression variable.");
					values[i] = Float.NaN;
				} else {
					if (inputVariable.isValueUnreliable(valueIndex)) values[i] = Float.NaN;
					else values[i] =inputVariable.getValue(valueIndex);
				}
			}
			// values is indexed like expressionInputVariables and is applied to the expression
			// variables map in that order.
			ExpressionUtils.setExpressionVariableValues(expressionVariables, values, timeWindowLengthExpression);
		}
		float timeWindowLengthFloat = ExpressionUtils.evaluateExpression(jepFunction, timeWindowLengthExpression);
		// A NaN result maps to the Long.MIN_VALUE sentinel; otherwise the value is taken as
		// seconds and rounded up to whole milliseconds, e.g. 1.5 gives 1500 and 0.0004 gives 1.
		if (Float.isNaN(timeWindowLengthFloat)) {
			return Long.MIN_VALUE;
		} else {
			// expression is evaluated in seconds
			return (long) Math.ceil(timeWindowLengthFloat * 1000f);
		}
	}

	private static void copyInputValueToOutput(TimeSeriesArray inputSeries, TimeSeriesArray outputSeries, int inputIndex, boolean inWindow, SelectionValuesAfterChangeWithTimeWindowSelectionEnumStringType selectionType) {
		final boolean useInputValue;
		// Selection type 0 selects values inside the window; every other type selects values
		// outside it.
		switch (selectionType.getType()) {
			case 0: 
				useInputValue = inWindow;
				break;
			default:
				useInputValue = !inWindow;
		}
		long time = inputSeries.getTime(inputIndex);
		if (useInputValue) {
			// Copies the flag along with the value.
			outputSeries.putValue(time, inputSeries.getValue(inputIndex), inputSeries.getFlag(inputIndex));
		} else {
			outputSeries.putMissingValue(time);
		}
	}

	/**
	 * Keeps only output inside the span from the first to the last condition time that allowed
	 * output, intersected with the run period. When no condition time allowed output, Period.NEVER
	 * is used as that span.
	 */
	private static void truncateOutputTimeSeries(TimeSeriesArray outputVariable, Period runPeriod, long timeOfFirstAvailableInputData, long timeOfLastAvailableInputData) {
        final Period availableInputDataPeriod = timeOfLastAvailableInputData == Long.MIN_VALUE ? Period.NEVER : new Period(timeOfFirstAvailableInputData, timeOfLastAvailableInputData);
        final Period validDataPeriod = availableInputDataPeriod.getCommon(runPeriod);
        if (log.isDebugEnabled()) log.debug("Truncating output to period " + validDataPeriod + ". Run period is " + runPeriod + ". Period with valid output is " + availableInputDataPeriod + ".");
        outputVariable.remainPeriod(validDataPeriod);
    }
}
