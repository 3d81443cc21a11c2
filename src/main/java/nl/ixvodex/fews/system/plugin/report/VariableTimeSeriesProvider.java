/*
 * Declares lookups of input time series by input variable id, returning either one array or a
 * collection; both may fail with WorkflowPluginException.
 */
package nl.ixvodex.fews.system.plugin.report;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Interface for getting time series by input variable id.
 */
public interface VariableTimeSeriesProvider
{
  public TimeSeriesArray getTimeSeriesArray(String inputVariableId) throws WorkflowPluginException;

  public TimeSeriesArrays getTimeSeriesArrays(String inputVariableId) throws WorkflowPluginException;
}
