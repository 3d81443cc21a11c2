/*
 * Declares the hooks through which a runner moves a transformation's output variables into output
 * time series. For a given time and calculation, an implementation can load previous output, set
 * the variables' calculation-independent fields, reset and collect their calculation-dependent
 * fields, pass extra data to the calculation, and write the results.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

interface OutputAdapter {

    void readPreviousOutput(int calculationIndex, long time) throws Exception;

    void setCalculationIndependentOutputVariableFields(int calculationIndex, long time);

    void setPreviousOutputValueField(int calculationIndex);

    void invokeOutputConsumers(Calculation calculation, int calculationIndex) throws Exception;

    void resetCalculationDependentOutputVariableFields();

    void getCalculationDependentOutputVariableFields(int calculationIndex);

    void writeOutput(int calculationIndex, long time, Calculation calculation, int rejectedFlag, boolean removeSuspect,
            boolean writeComment, TimeSeriesArray[] totalLossExcessDifferenceTimeSeriesList) throws Exception;
}
