package nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Each implementation decides what the output arrays start with before a calculation.
 */
public interface TimeSeriesOutputCreator
{
    /**
     * Creates the time series output arrays for the output variable.
     *
     * @return TSA for output variable
     */
    TimeSeriesArray[] createTimeSeriesOutputArray() throws Exception;
}
