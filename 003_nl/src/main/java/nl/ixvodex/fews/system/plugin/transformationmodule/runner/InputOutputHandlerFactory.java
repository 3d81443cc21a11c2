/*
 * Chooses the input and output adapter pair for a calculation and wraps them in an
 * InputOutputHandler together with the reliability, previous-output and comment-copying options.
 * The function's interface is checked first, in a fixed order, and decides the pair regardless of
 * the data. Only when none of those match does the value type of the time series decide between
 * scalar, coverage and scalar-map handling. Domain parameters are validated for the sides that
 * hold scalar maps, with null passed for a side that does not. A value type outside these cases
 * throws UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.CoverageToScalarMapFunction;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarMapAndScalarToScalarFunction;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarMapToScalarFunction;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarMapToScalarMapFunction;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarToScalarMapFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.user.UserSimpleFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

final class InputOutputHandlerFactory {

    private InputOutputHandlerFactory() {
        // private constructor, nothing to initialize
    }

    /**
     * Each branch returns a handler, and the order of the instanceof checks matters: a function
     * implementing several of these interfaces gets the first matching pair.
     */
    public static InputOutputHandler create(TimeSeriesArray[] inputTimeSeriesList, TimeSeriesArray[] outputTimeSeriesList,
                                            Variable[] inputVariableList, Variable[] outputVariableList, Calculation function,
                                            boolean useUnreliableInput, boolean usePreviousOutputValue, boolean copyComments
    ) throws Exception {
        if (function instanceof ScalarMapToScalarMapFunction) {  // spatial
            TransformationRunnerUtils.validateDomainParameters(inputTimeSeriesList, outputTimeSeriesList, function);
            final ScalarMapToScalarMapInputAdapter inputAdapter = new ScalarMapToScalarMapInputAdapter(inputTimeSeriesList, inputVariableList);
            final ScalarMapToScalarMapOutputAdapter outputAdapter = new ScalarMapToScalarMapOutputAdapter(outputTimeSeriesList, outputVariableList);
            return new InputOutputHandler(inputAdapter, outputAdapter, function, useUnreliableInput, usePreviousOutputValue, copyComments);
        } else if (function instanceof CoverageToScalarMapFunction) { // coverage -> spatial
            // Only the output side holds scalar maps here, so null is passed for the input side in
            // the validation.
            TransformationRunnerUtils.validateDomainParameters(null, outputTimeSeriesList, function);
            final CoverageToCoverageInputAdapter inputAdapter = new CoverageToCoverageInputAdapter(inputTimeSeriesList, inputVariableList);
            final ScalarMapToScalarMapOutputAdapter outputAdapter = new ScalarMapToScalarMapOutputAdapter(outputTimeSeriesList, outputVariableList);
            return new InputOutputHandler(inputAdapter, outputAdapter, function, useUnreliableInput, usePreviousOutputValue, copyComments);
        } else if (function instanceof ScalarToScalarMapFunction) { // location -> spatial
            TransformationRunnerUtils.validateDomainParameters(null, outputTimeSeriesList, function);
            final ScalarToScalarInputAdapter inputAdapter = new ScalarToScalarInputAdapter(inputTimeSeriesList, inputVariableList);
            final ScalarMapToScalarMapOutputAdapter outputAdapter = new ScalarMapToScalarMapOutputAdapter(outputTimeSeriesList, outputVariableList);
            return new InputOutputHandler(inputAdapter, outputAdapter, function, useUnreliableInput, usePreviousOutputValue, copyComments);
        } else if (function instanceof ScalarMapToScalarFunction
            || function instanceof ScalarMapAndScalarToScalarFunction
            ) { // spatial -> location
            // Both spatial-to-location function kinds share the same pair, and only the input side
            // is validated.
            TransformationRunnerUtils.validateDomainParameters(inputTimeSeriesList, null, function);
            final ScalarMapToScalarMapInputAdapter inputAdapter = new ScalarMapToScalarMapInputAdapter(inputTimeSeriesList, inputVariableList);
            final ScalarToScalarOutputAdapter outputAdapter = new ScalarToScalarOutputAdapter(outputTimeSeriesList, outputVariableList);
            return new InputOutputHandler(inputAdapter, outputAdapter, function, useUnreliableInput, usePreviousOutputValue, copyComments);
        }

        // Reached only for functions that matched none of the interfaces above; the value type is
        // derived from the input and output series together.
        final TimeSeriesArray.Type valueType =
            TransformationModuleUtils.getTimeSeriesValueType(inputTimeSeriesList, outputTimeSeriesList);
        if (valueType == TimeSeriesArray.Type.SCALAR) {
            final InputAdapter inputAdapter = new ScalarToScalarInputAdapter(inputTimeSeriesList, inputVariableList);
            final OutputAdapter outputAdapter = new ScalarToScalarOutputAdapter(outputTimeSeriesList, outputVariableList);
            return new InputOutputHandler(inputAdapter, outputAdapter, function, useUnreliableInput, usePreviousOutputValue, copyComments);
        }

        // With coverage data, a UserSimpleFunction works on whole coverages on both sides, while
        // any other function gets per-cell scalar inputs whose results are written back into
        // coverages.
        final boolean equalsUserSimpleFunction = function instanceof UserSimpleFunction;
        if (valueType == TimeSeriesArray.Type.COVERAGE) {
            final InputAdapter inputAdapter = equalsUserSimpleFunction
                ? new CoverageToCoverageInputAdapter(inputTimeSeriesList, inputVariableList)
                : new CoverageToScalarInputAdapter(inputTimeSeriesList, inputVariableList);
            final OutputAdapter outputAdapter = equalsUserSimpleFunction
                ? new CoverageToCoverageOutputAdapter(outputTimeSeriesList, outputVariableList)
                : new ScalarToCoverageOutputAdapter(outputTimeSeriesList, outputVariableList);
            return new InputOutputHandler(inputAdapter, outputAdapter, function, useUnreliableInput, usePreviousOutputValue, copyComments);
        }

        if (valueType == TimeSeriesArray.Type.SCALAR_MAP) {
            // Scalar-map data with a function that matched none of the map interfaces: both sides
            // are validated, values are passed as scalars and the results are written back into
            // scalar maps.
            TransformationRunnerUtils.validateDomainParameters(inputTimeSeriesList, outputTimeSeriesList, function);
            final InputAdapter inputAdapter = new ScalarMapToScalarInputAdapter(inputTimeSeriesList, inputVariableList);
            final OutputAdapter outputAdapter = new ScalarToScalarMapOutputAdapter(outputTimeSeriesList, outputVariableList);
            return new InputOutputHandler(inputAdapter, outputAdapter, function, useUnreliableInput, usePreviousOutputValue, copyComments);
        }
        // Any other value type ends here; the message names both the type and the function class.
        throw new UnsupportedOperationException("Combination of input/output valueType " + valueType + " and function " + function.getClass().getSimpleName() + " not supported.");
    }
}
