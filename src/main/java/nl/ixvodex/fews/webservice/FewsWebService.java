/*
 * Remote contract that runs a named workflow for a client and returns the resulting time series.
 */
package nl.ixvodex.fews.webservice;

import java.util.Date;

public interface FewsWebService
{
    TimeSeries[] runFewsWorkflow(String clientId, String workflowId, Date forecastStartDateTime, Date forecastDateTime0, Date forecastEndDateTime, TimeSeries[] inputTimeSeries) throws Exception;
}
