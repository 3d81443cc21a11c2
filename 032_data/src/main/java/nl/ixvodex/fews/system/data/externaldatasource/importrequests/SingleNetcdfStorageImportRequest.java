/*
 * Immutable request holding a url, a non-empty TimeSeriesSets, an IdMap, a Period and a flag. All
 * five are checked once in the constructor and then handed out through getters. getPeriod is the
 * part required by SingleExternalDataImportRequest. The constructor rejects a null url, a null or
 * empty TimeSeriesSets, a null IdMap, and the ANY_TIME and NEVER periods, so readers never see
 * those two periods.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequests;

import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.requestimporter.SingleExternalDataImportRequest;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;

public class SingleNetcdfStorageImportRequest implements SingleExternalDataImportRequest{
    private final String url;
    private final TimeSeriesSets timeSeriesSets;
    private final IdMap idMap;
    private final Period period;
    private final boolean useLayerIndexAsLocationId;

    public SingleNetcdfStorageImportRequest(IdMap idMap, String url, TimeSeriesSets timeSeriesSets, Period period, final boolean useLayerIndexAsLocationId) {
        Arguments.require.notNull(url).notNull(timeSeriesSets).not(timeSeriesSets.isEmpty()).notNull(idMap).not(period == Period.ANY_TIME).not(period == Period.NEVER);
        this.url = url;
        this.timeSeriesSets = timeSeriesSets;
        this.idMap = idMap;
        this.period = period;
        this.useLayerIndexAsLocationId = useLayerIndexAsLocationId;
    }

    @Override
    public Period getPeriod() {
        return period;
    }

    public TimeSeriesSets getTimeSeriesSets() {
        return timeSeriesSets;
    }

    public IdMap getIdMap() {
        return idMap;
    }

    public String getUrl() {
        return url;
    }


    /**
     * The flag is stored and returned unchanged; nothing here interprets it.
     */
    public boolean isUseLayerIndexAsLocationId() {
        return useLayerIndexAsLocationId;
    }
}
