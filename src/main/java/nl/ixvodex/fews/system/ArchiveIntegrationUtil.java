/*
 * Builds an archive TimeSeriesRecord from a FEWS time series header and writes none for missing
 * qualifiers and for a missing or main ensemble.
 */
package nl.ixvodex.fews.system;

import nl.ixvodex.archive.util.metadata.timeseries.TimeSeriesRecord;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.TextUtils;

public final class ArchiveIntegrationUtil {
//-------------------------Constructor-------------------------//

    private ArchiveIntegrationUtil() {

    }
//-------------------------Public Static Methods-------------------------//

    public static TimeSeriesRecord createRecordFromHeader(FewsTimeSeriesHeader fewsTimeSeriesHeader) {

        //Substitute none for missing qualifiers and for a missing or main ensemble.
        final String moduleInstanceId = fewsTimeSeriesHeader.getModuleInstanceId();
        final String locationId = fewsTimeSeriesHeader.getLocationId();
        final String parameterId = fewsTimeSeriesHeader.getParameterId();
        final StringBuilder qualifiers = new StringBuilder(100);
        // The array is used only for its length; the qualifier ids are joined with no separator,
        // so a and b give ab.
        final String[] qualifierIds = new String[fewsTimeSeriesHeader.getQualifierCount()];
        for (int i = 0; i < qualifierIds.length; i++)
            qualifiers.append(fewsTimeSeriesHeader.getQualifierId(i));
        // A header with no qualifiers, or only empty ones, gives none.
        final String qualifiersIdentifier = qualifiers.toString().isEmpty() ? "none" : qualifiers.toString();
        // A null ensemble id or one equal to main becomes none.
        final String ensembleId = fewsTimeSeriesHeader.getEnsembleId() == null ||
                                  TextUtils.equals(fewsTimeSeriesHeader.getEnsembleId(), "main") ?
                                  "none" : fewsTimeSeriesHeader.getEnsembleId();
        // A reference test that is true when none was substituted just above; then the member id
        // is none too, otherwise the header's member id is used.
        final String ensembleMemberId = ensembleId == "none" ? "none" : fewsTimeSeriesHeader.getEnsembleMemberId();

        //Create a TimeseriesRecord with the fields obtained from the fewsTimeSeriesHeader
        return new TimeSeriesRecord(locationId, parameterId, moduleInstanceId, fewsTimeSeriesHeader.getTimeStep().getId(),
                qualifiersIdentifier, ensembleId, ensembleMemberId);
    }
}
