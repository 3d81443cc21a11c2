/*
 * Describes one archive import request: on top of the inherited period it gives the time step,
 * series headers, ensemble id, a scalar flag and the archive record.
 */
package nl.ixvodex.fews.system.data.requestimporter;

import java.util.List;

import nl.ixvodex.archive.util.metadata.timeseries.ArchiveTimeSeriesRecord;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

public interface SingleOpenArchiveImportRequest extends SingleExternalDataImportRequest {
    TimeStep getTimeStep();

    List<FewsTimeSeriesHeader> getHeaders();

    String getEnsembleId();
    boolean isScalar();
    ArchiveTimeSeriesRecord getArchiveTimeSeriesRecord();
}
