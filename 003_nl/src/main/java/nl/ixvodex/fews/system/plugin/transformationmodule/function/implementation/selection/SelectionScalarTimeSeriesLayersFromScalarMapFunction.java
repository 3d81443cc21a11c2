/*
 * Picks a single value from a scalar map by layer number, counting from the end of the values
 * array: layer 1 is the last element, layer 2 the one before it, and so on. The configuration must
 * supply a layerIndex of at least 1. A layer beyond the number of values becomes a configuration
 * error at calculate time.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection;

import nl.ixvodex.fews.castor.SelectionScalarTimeSeriesLayersFromScalarMapComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarMapToScalarFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.timeseries.Variable;

public class SelectionScalarTimeSeriesLayersFromScalarMapFunction implements Calculation, FunctionComplexTypeConsumer<SelectionScalarTimeSeriesLayersFromScalarMapComplexType>,
	ScalarMapToScalarFunction {

@Input
Variable input = null;
@Output
Variable output = null;
/**
 * Stays 0 until configured; with 0, calculate would index one past the end and report the
 * configuration error.
 */
private int layerIndex = 0;

@Override
public void setFunctionComplexType(SelectionScalarTimeSeriesLayersFromScalarMapComplexType functionComplexType) throws Exception {
	this.layerIndex = functionComplexType.getLayerIndex();
	if (layerIndex < 1) {
		throw new ConfigException("Config.Error: the the layerIndex in selectionScalarTimeSeriesLayersFromScalarMap transformation " +
				"cannot be less than 1. The transformation counts layers starting from 1.", null);
	}
}

@Override
public void calculate() throws Exception {
	if(input.values == null) {
		output.value = Float.NaN;
		return;
	}
	try {
		// Example: with 5 values and layerIndex 2 the index is 3; a layerIndex above 5 gives a
		// negative index and ends in the catch below.
		int indexInArray = input.values.length - layerIndex;
		output.value = input.values[indexInArray];
	} catch (ArrayIndexOutOfBoundsException ex) {
		throw new ConfigException("Config.Error: the the layerIndex in selectionScalarTimeSeriesLayersFromScalarMap transformation " +
		"cannot be greater than the number of layers (domain axes values) in the output", null);
	}
}
}
