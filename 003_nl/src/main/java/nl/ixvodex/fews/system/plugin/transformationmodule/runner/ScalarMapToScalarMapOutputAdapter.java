/*
 * Collects whole scalar maps produced by a transformation and writes them to output time series.
 * After the transformation has run, getCalculationDependentOutputVariableFields takes each output
 * variable's values and domain axes arrays for the single calculation. writeOutput then stores
 * them at the output's time index together with flag, flag source and comment. Infinite values
 * become NaN before writing, and a map that is null or holds only NaN is written as missing.
 * Previous output can't be read, so functions implementing UsePreviousOutputValueFunction can't be
 * served by this adapter.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.util.Date;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationRunnerUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

class ScalarMapToScalarMapOutputAdapter implements OutputAdapter {

    private final TimeSeriesArray[] outputTimeSeriesList;
    private final Variable[] outputVariableList;
    /**
     * Each slot holds the array reference taken from the output variable at the same position;
     * neither array is copied.
     */
    private final float[][] outputScalarMapValues;
    private final float[][][] outputDomainAxesValues;

    ScalarMapToScalarMapOutputAdapter(TimeSeriesArray[] outputTimeSeriesList, Variable[] outputVariableList) {
        this.outputTimeSeriesList = outputTimeSeriesList;
        this.outputVariableList = outputVariableList;
        outputScalarMapValues = new float[outputTimeSeriesList.length][];
        outputDomainAxesValues = new float[outputTimeSeriesList.length][][];
    }

    @Override
    public void readPreviousOutput(int calculationIndex, long time) {
        // Reading previous output isn't supported for scalar-map outputs, so any such request
        // fails at once.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " not implemented for transformations that implement " + UsePreviousOutputValueFunction.class.getSimpleName());
    }

    @Override
    public void setCalculationIndependentOutputVariableFields(int calculationIndex, long time) {
        TransformationRunnerUtils.setCalculationIndependentOutputVariableFields(outputTimeSeriesList,
            outputVariableList,
            calculationIndex,
            time);
    }

    @Override
    public void setPreviousOutputValueField(int calculationIndex) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " not implemented for transformations that implement " + UsePreviousOutputValueFunction.class.getSimpleName());
    }

    @Override
    public void invokeOutputConsumers(Calculation calculation, int calculationIndex)
         {
    }

    @Override
    public void resetCalculationDependentOutputVariableFields() {
        TransformationRunnerUtils.resetCalculationDependentOutputVariableFields(outputVariableList);
    }

    @Override
    public void getCalculationDependentOutputVariableFields(int calculationIndex) {
        assert calculationIndex == 0;
        for (int i = 0; i < outputVariableList.length; i++) {
            // Only references are kept, so the in-place infinity replacement in writeOutput also
            // changes the variable's own values array.
            outputScalarMapValues[i] = outputVariableList[i].values;
            outputDomainAxesValues[i] = outputVariableList[i].domainAxesValues;
        }
    }

    @Override
    public void writeOutput(int calculationIndex, long time, Calculation calculation, int rejectedFlag, boolean removeSuspect, boolean writeComment,
         TimeSeriesArray[] totalLossExcessDifferenceTimeSeriesList) throws Exception {
        for (int i = 0; i < outputVariableList.length; i++) {
            TimeSeriesArray outputTimeSeries = outputTimeSeriesList[i];
            // With exactly one output, the calculation index serves as the series index. With more
            // outputs, the index is looked up by time, and -1 means the series has no entry then,
            // so that output is skipped.
            int outputTimeSeriesIndex = outputVariableList.length == 1 ? calculationIndex : outputTimeSeries.indexOfTime(time);
            if (outputTimeSeriesIndex != -1) {
                if (outputScalarMapValues[i] != null)
                    FloatArrayUtils.replaceInfinity(outputScalarMapValues[i], Float.NaN);
                // Example: values {NaN, Infinity} become {NaN, NaN} after replacement and are
                // written as missing.
                if (outputScalarMapValues[i] == null || !FloatArrayUtils.containsNonNaN(outputScalarMapValues[i])) {
                    outputTimeSeries.setValueMissing(outputTimeSeriesIndex);
                } else {
                    // Values without domain axes can't be stored as a scalar map, so this is
                    // treated as an error of the transformation, reported with the time.
                    if (outputDomainAxesValues[i] == null)
                        throw new IllegalStateException("Output domainAxesValues not set by transformation for time " + FastDateFormat.getInstance().format(new Date(time)));
                    outputTimeSeries.setValues(outputTimeSeriesIndex, outputScalarMapValues[i], outputDomainAxesValues[i]);
                }
                // Flag, flag source and comment are written even when the value was set missing.
                TransformationRunnerUtils.writeOutputFlag(outputTimeSeries,
                    outputTimeSeriesIndex,
                    outputVariableList[i].flag,
                    rejectedFlag,
                    removeSuspect);
                TransformationRunnerUtils.writeOutputFlagSource(outputTimeSeries, outputTimeSeriesIndex, outputVariableList[i].flagSource);
                TransformationRunnerUtils.writeOutputComment(outputTimeSeries,
                    outputTimeSeriesIndex,
                    time,
                    calculation,
                    outputVariableList[i].comment,
                    writeComment,
                    totalLossExcessDifferenceTimeSeriesList);
            }
        }
    }
}
