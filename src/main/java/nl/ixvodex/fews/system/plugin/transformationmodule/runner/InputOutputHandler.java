/*
 * Binds one input adapter and one output adapter to a function, together with the reliability,
 * previous-output and comment-copying options, and forwards each step of a calculation to them.
 * The adapters are matched at run time through optional interfaces: the calculation count, the
 * domain axes values and the geometry flow from the input side to the output side in
 * prepareOutputAdapter. The geometry comes from the input adapter's state, so prepareOutputAdapter
 * depends on a preceding readInput for the same time. For each calculation index,
 * beforeCalculation prepares variables and consumers and afterCalculation passes the index on to
 * the output adapter.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handler to manage the input and output of a function.
 */
class InputOutputHandler {

    private static final Logger log = LogManager.getLogger();

    private final InputAdapter inputAdapter;
    private final OutputAdapter outputAdapter;
    private final Calculation function;

    private final boolean useUnreliableInput;
    private final boolean usePreviousOutputValue;
    private final boolean copyComments;
    /**
     * Limits the input-versus-output geometry debug message to once per handler.
     */
    private boolean unequalGeometriesMessageLogged = false;

    InputOutputHandler(InputAdapter inputAdapter, OutputAdapter outputAdapter, Calculation function,
                       boolean useUnreliableInput, boolean usePreviousOutputValue, boolean copyComments) {
        // Both adapters are required; the function is not checked here.
        Arguments.require.notNull(inputAdapter).notNull(outputAdapter);
        this.inputAdapter = inputAdapter;
        this.outputAdapter = outputAdapter;
        this.function = function;
        this.useUnreliableInput = useUnreliableInput;
        this.usePreviousOutputValue = usePreviousOutputValue;
        this.copyComments = copyComments;
    }

    boolean readInput(long time, boolean[] allInputDeleted) throws Exception {
        return inputAdapter.readInput(function, time, useUnreliableInput, allInputDeleted);
    }

    int getCalculationCount(TimeSeriesArray outputTimeSeries) {
        return inputAdapter.getCalculationCount(outputTimeSeries);
    }

    void prepareOutputAdapter(int calculationCount, TimeSeriesArray outputTimeSeries, long time) throws Exception {
        // Each optional interface is handled independently, so one output adapter can take several
        // of them.
        if (outputAdapter instanceof CalculationCountConsumer) {
            ((CalculationCountConsumer) outputAdapter).setCalculationCount(calculationCount);
        }

        if (outputAdapter instanceof DomainAxesValuesConsumer) {
            // A consumer without a matching provider on the input side is a wiring error and fails
            // at once.
            if (!(inputAdapter instanceof DomainAxesValuesProvider)) {
                throw new IllegalStateException("Cannot set domainAxesValues in outputAdapter " +
                    outputAdapter.getClass().getSimpleName() + ", since inputAdapter " +
                    inputAdapter.getClass().getSimpleName() + " does not implement " + DomainAxesValuesProvider.class.getSimpleName());
            }
            ((DomainAxesValuesConsumer) outputAdapter).setDomainAxesValues(
                ((DomainAxesValuesProvider) inputAdapter).getDomainAxesValues());
        }

        if (outputAdapter instanceof GeometryConsumer) {
            if (!(inputAdapter instanceof GeometryProvider)) {
                throw new IllegalStateException("Cannot set geometry in outputAdapter " +
                    outputAdapter.getClass().getSimpleName() + ", since inputAdapter " +
                    inputAdapter.getClass().getSimpleName() + " does not implement " + GeometryProvider.class.getSimpleName());
            }

            final Geometry outputGeometry = outputTimeSeries.getRequiredGeometry();
            final Geometry inputGeometry  = ((GeometryProvider) inputAdapter).getGeometry();

            // Sizes are compared only when both geometries exist. Example: 100 input cells and 120
            // output cells is a configuration error; 100 and 100 that are not equal only logs
            // once.
            if(inputGeometry != null && outputGeometry != null) {
                if(outputGeometry.size() != inputGeometry.size()) {
                    throw ConfigFile.NONE.error("All input time series geometries and output time series geometries must have the same number of grid cells.");
                }
                if (!outputGeometry.equals(inputGeometry) && log.isDebugEnabled() && !unequalGeometriesMessageLogged) {
                    log.debug("Input time series and output time series for transformation have different grid geometries.");
                    unequalGeometriesMessageLogged = true;
                }
            }

            // The output's required geometry wins over the input geometry; with neither, there was
            // no valid input at this time and the step fails with the formatted time.
            final Geometry geometry = outputGeometry != null ? outputGeometry : inputGeometry;
            if (geometry == null) {
                throw new Exception("Cannot determine output geometry, because there is no valid input for time " + FastDateFormat.getInstance().format(time));
            }

            ((GeometryConsumer) outputAdapter).setGeometry(geometry);
        }
    }

    void beforeFirstCalculation(int outputIndex, long time) throws Exception {
        // The previous output is read before the calculation-independent fields are set.
        if (usePreviousOutputValue ) {
        	outputAdapter.readPreviousOutput(outputIndex, time);
        }
        inputAdapter.setCalculationIndependentInputVariableFields();
        outputAdapter.setCalculationIndependentOutputVariableFields(outputIndex,time);
    }

    void beforeCalculation(int i) throws Exception {
        inputAdapter.setCalculationDependentInputVariableFields(i);
        if (usePreviousOutputValue) {
        	outputAdapter.setPreviousOutputValueField(i);
        }
        // Consumers run after the input values for index i are in place, and the output fields are
        // reset as the last step.
        inputAdapter.invokeInputConsumers(function, i);
        outputAdapter.invokeOutputConsumers(function, i);
        outputAdapter.resetCalculationDependentOutputVariableFields();
    }
    
    void afterCalculation(int i) {
        outputAdapter.getCalculationDependentOutputVariableFields(i);
    }

    void writeOutput(int outputIndex, long time, int i, boolean keepLatestValueSource, TimeSeriesArray[] outputTimeSeriesList) throws Exception{
        // keepLatestValueSource and the output list are passed straight through; copyComments
        // comes from the handler's configuration.
        outputAdapter.writeOutput(outputIndex, time, function, i, keepLatestValueSource, copyComments, outputTimeSeriesList);
    }
}
