/*
 * Builds archive TimeSeriesRecord objects from one of two sources. One is a configured time series
 * set together with a location, module instance and ensemble; the other is a stored time series
 * header. Both paths pass the same argument layout and fill absent qualifiers and ensembles with
 * the string "none".
 */
package nl.ixvodex.fews.system;

import nl.ixvodex.archive.client.ElasticSearchUtil;
import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.TextUtils;

public final class ArchiveIntegrationUtil {
    private ArchiveIntegrationUtil() {
    }

    public static TimeSeriesRecord createRecordFromTimeSeriesSet(TimeSeriesSet timeSeriesSet, Location location, String moduleInstanceId, Ensemble ensemble) {
        String id = timeSeriesSet.getParameter().getId();
        // Collects qualifier ids in the set's order; with no qualifiers the identifier is "none"
        // and createQualifiersIdentifiers is not called.
        String[] qualifierIds = new String[timeSeriesSet.getQualifierSet().size()];
        for (int i = 0; i < qualifierIds.length; i++) {
            qualifierIds[i] = timeSeriesSet.getQualifierSet().get(i).getId();
        }
        String qualifiersIdentifiers = qualifierIds.length == 0 ? "none" : ElasticSearchUtil.createQualifiersIdentifiers(qualifierIds);
        // For Ensemble.ONLY_MAIN both ensemble fields are "none"; otherwise the member id comes
        // only from the ensemble's member at index 0.
        String ensembleId = Ensemble.ONLY_MAIN == ensemble ? "none" : ensemble.getEnsembleId();
        String ensembleMemberId = Ensemble.ONLY_MAIN == ensemble ? "none" : ensemble.get(0).getId();
        int archiveTimeSeriesType = ElasticSearchUtil.getArchiveTimeSeriesType(timeSeriesSet.getTimeSeriesType().toString());

        return new TimeSeriesRecord(location.getId(), "none", id, "none", moduleInstanceId, timeSeriesSet.getTimeStep().getEncoded(), qualifiersIdentifiers, ensembleId, ensembleMemberId, archiveTimeSeriesType);
    }

    public static TimeSeriesRecord createRecordFromHeader(FewsTimeSeriesHeader header) {
        String moduleInstanceId = header.getModuleInstanceId();
        String locationId = header.getLocationId();
        String parameterId = header.getParameterId();
        String[] qualifierIds = new String[header.getQualifierCount()];
        for (int i = 0; i < qualifierIds.length; i++) {
            qualifierIds[i] = header.getQualifierId(i);
        }
        String qualifiersIdentifiers = qualifierIds.length == 0 ? "none" : ElasticSearchUtil.createQualifiersIdentifiers(qualifierIds);
        // A null ensemble id or "main" maps to "none". For example, ensemble "main" with member
        // "3" gives "none" for both, while ensemble "E1" with member "3" keeps both.
        String ensembleId = header.getEnsembleId() != null && !TextUtils.equals(header.getEnsembleId(), "main")
                ? header.getEnsembleId() : "none";
        // The header's member id is used only when an ensemble id other than the "none" literal
        // was kept above.
        String ensembleMemberId = ensembleId == "none" ? "none" : header.getEnsembleMemberId();
        int archiveTimeSeriesType = ElasticSearchUtil.getArchiveTimeSeriesType(header.getTimeSeriesType().toString());

        return new TimeSeriesRecord(locationId, "none", parameterId, "none", moduleInstanceId, header.getTimeStep().getEncoded(), qualifiersIdentifiers, ensembleId, ensembleMemberId, archiveTimeSeriesType);
    }
}
