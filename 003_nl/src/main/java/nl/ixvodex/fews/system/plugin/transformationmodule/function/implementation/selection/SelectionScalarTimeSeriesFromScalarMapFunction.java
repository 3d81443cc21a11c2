/*
 * Turns a scalar map into one scalar: the average of the non-NaN values whose first-axis domain
 * value falls between the configured minimum and maximum, each bound inclusive or exclusive as
 * configured. setFunctionComplexType must supply both bounds beforehand, otherwise calculate
 * throws a configuration error. Missing domain values, missing values or no matching entries yield
 * NaN.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.SelectionScalarTimeSeriesFromScalarMapComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarMapToScalarFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.timeseries.Variable;

public class SelectionScalarTimeSeriesFromScalarMapFunction implements Calculation, FunctionComplexTypeConsumer,
        ScalarMapToScalarFunction {

@Input
Variable input = null;
@Output
Variable output = null;
/**
 * NaN marks the bound as not configured; checkIfInputAndOutputTypesAreCorrect rejects that.
 */
private Float minDomainValue = Float.NaN;
private Float maxDomainValue = Float.NaN;
private boolean minInclusive = true;
private boolean maxInclusive = true;

@Override
public void calculate() throws Exception {
	checkIfInputAndOutputTypesAreCorrect();
	if (input.domainAxesValues == null || input.domainAxesValues.length < 1) {
		output.value = Float.NaN;
		return;
	}
	// Only the first domain axis is used; values is indexed in parallel with it, so it must be at
	// least as long.
	float[] domainValuesOfInput = input.domainAxesValues[0];
	float[] values = input.values;
	if (values == null || domainValuesOfInput == null) {
		output.value = Float.NaN;
		return;
	}
	float outputValue = 0;
	int numValuesUsedForOutput = 0;
	// Example with domain [0,1,2,3], values [10,NaN,20,30], min 1 inclusive and max 3 exclusive:
	// index 1 is NaN and index 3 hits the exclusive max, so the output is 20 / 1 = 20.
	for (int i = 0; i < domainValuesOfInput.length; i++) {
		if (valueShouldBeUsedForOutput(values[i], domainValuesOfInput[i])) {
			outputValue = outputValue + values[i];
			numValuesUsedForOutput++;
		}
	}
	if (numValuesUsedForOutput == 0) {
		output.value = Float.NaN;
		return;
	}
	output.value = outputValue / numValuesUsedForOutput;
}

private boolean valueShouldBeUsedForOutput(float value, float domainValue) {
	if (Float.isNaN(value)) {
		return false;
	}
	// With an exclusive maximum a value equal to the bound is rejected; otherwise only values
	// above it are.
	if (domainValue >= maxDomainValue && !maxInclusive) {
		return false;
	} else if (domainValue > maxDomainValue) {
		return false;
	}
	// Same rule for the minimum: with an exclusive bound a value equal to it is rejected,
	// otherwise only values below it are.
	if (domainValue <= minDomainValue && !minInclusive) {
			return false;
	} else if (domainValue < minDomainValue) {
		return false;
	}
	return true;
}

private void checkIfInputAndOutputTypesAreCorrect() throws Exception {
	if (!Float.isNaN(minDomainValue) && !Float.isNaN(maxDomainValue)) {
		return;
	}
	throw new Exception("Config.Error: minimum and maximum domain values have to be configured for SelectDomainValuesFromScalarMapFunction.");
}

@Override
public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
	SelectionScalarTimeSeriesFromScalarMapComplexType selection =  (SelectionScalarTimeSeriesFromScalarMapComplexType) functionComplexType;
	this.minDomainValue = selection.getMinDomainValue();
	this.maxDomainValue = selection.getMaxDomainValue();
	this.minInclusive = selection.getMinValueInclusive();
	this.maxInclusive = selection.getMaxValueInclusive();
}

}
