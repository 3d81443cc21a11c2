/*
 * Carries time series arrays for a single import of stitched simulated historical data from the
 * archive database. It has no period of its own: period() always reports Period.ANY_TIME, and the
 * arrays are read through getTimeSeriesArrays.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class ArchiveDatabaseStitchedSimulatedHistoricalImportRequest implements SingleExternalDataImportRequest {

    private final TimeSeriesArrays<TimeSeriesHeader> timeSeriesArrays;


    public ArchiveDatabaseStitchedSimulatedHistoricalImportRequest(
            TimeSeriesArrays<TimeSeriesHeader> timeSeriesArrays,
            Period period) {
        this.timeSeriesArrays = timeSeriesArrays;
    }

    @Override
    public Period period() {
        return Period.ANY_TIME;
    }


    public TimeSeriesArrays<TimeSeriesHeader> getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

}
