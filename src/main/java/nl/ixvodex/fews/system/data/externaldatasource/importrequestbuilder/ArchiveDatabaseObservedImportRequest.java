/*
 * Holds the time series arrays and period for one import from the archive database's observed
 * data.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public record ArchiveDatabaseObservedImportRequest(
    TimeSeriesArrays timeSeriesArrays,
    Period period) implements SingleExternalDataImportRequest {
}
