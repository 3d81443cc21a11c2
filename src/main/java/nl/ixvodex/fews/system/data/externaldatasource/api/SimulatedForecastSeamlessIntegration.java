/*
 * Defines the archive contract for simulated forecasts. It adds two operations to the
 * primary-queue import, clearing and status checks inherited from ArchiveSeamlessIntegration. One
 * turns missing slices over a period into import requests, either stitched simulated historical or
 * keyed by a set of time series headers. The other lists simulated task runs for a time series
 * set, location, module instance and ensemble within a period.
 */
package nl.ixvodex.fews.system.data.externaldatasource.api;

import java.util.List;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.SimulatedTaskRunInfo;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface SimulatedForecastSeamlessIntegration extends ArchiveSeamlessIntegration {

	/**
	 * Creates import requests for stitched simulated historical forecasts.
	 */
	public void createImportRequestForStitchedSimulatedHistorical(Period period, TimeSeriesArrays<FewsTimeSeriesHeader> missingSlices);

	/**
	 * Creates import requests for external simulated forecasts
	 */
	 void createImportRequestsForSimulatedData(FewsTimeSeriesHeaders fewsTimeSeriesHeaders, TimeSeriesArrays<FewsTimeSeriesHeader> missingSlices, Period period);

	/**
	 * Unlike the two request creators, this query returns run information to the caller instead of
	 * queuing import requests.
	 */
	List<SimulatedTaskRunInfo> getSimulatedTaskRuns(TimeSeriesSet timeSeriesSet, Location location, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, Period period, int timesLimit);

}
