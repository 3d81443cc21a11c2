package nl.ixvodex.fews.system.plugin.report;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Interface to provide time series to a template report.
 */
public interface TemplateTimeSeriesProvider
{
  /**
   * Takes no id, so a provider stands for the single series it returns.
   */
  public TimeSeriesArray getTimeSeriesArray();
}
