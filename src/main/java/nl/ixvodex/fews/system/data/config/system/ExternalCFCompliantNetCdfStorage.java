/*
 * Holds the settings of an external NetCDF store reached through an OPeNDAP URL and a file server
 * URL. It delegates the question of which time series the store holds to its
 * SeamlessIntegrationFilter. The two URL builders join a base URL and a relative path with a slash
 * at the join, and the relative path is appended as given.
 */
package nl.ixvodex.fews.system.data.config.system;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.Arguments;

public final class ExternalCFCompliantNetCdfStorage   {


    private final String id;
    private final String idMapId;
    private final String openDapUrl;
    private final String fileServerUrl;
    private final boolean useLayerIndexAsLocationId;
    private final SeamlessIntegrationFilter seamlessIntegrationFilter;

    public ExternalCFCompliantNetCdfStorage(String id, String idMapId, String openDapUrl, String fileServerUrl, boolean useLayerIndexAsLocationId, SeamlessIntegrationFilter seamlessIntegrationFilter) {
        // id, openDapUrl and the filter are required; idMapId and fileServerUrl are not checked.
        Arguments.require.notNull(id).notNull(openDapUrl).notNull(seamlessIntegrationFilter);
        this.id = id;
        this.idMapId = idMapId;

        this.openDapUrl = openDapUrl.endsWith("/") ? openDapUrl.substring(0, openDapUrl.length() - 1) : openDapUrl;
        this.fileServerUrl = fileServerUrl;
        this.useLayerIndexAsLocationId = useLayerIndexAsLocationId;
        this.seamlessIntegrationFilter = seamlessIntegrationFilter;
    }

    public boolean containsTimeSeries(TimeSeriesSet timeSeriesSet, Location location, RegionConfig regionConfig) {
        return seamlessIntegrationFilter.containsTimeSeries(timeSeriesSet, location, regionConfig);
    }


    public TimeSeriesSets findSuitableTimeSeriesSets(TimeSeriesSets timeSeriesSets, RegionConfig regionConfig) {
        return seamlessIntegrationFilter.findSuitableTimeSeriesSets(timeSeriesSets, regionConfig);
    }

    @SuppressWarnings({"ConstantConditions", "RedundantSuppression"})
    public String getFileServerUrl(String relativePath) {

        String url = fileServerUrl;
        // Adds a slash only when missing. For example, base "files" and path "a.nc" give
        // "files/a.nc", and base "files/" gives the same result.
        if (!url.endsWith("/")) {
            url += '/';
        }
        return url + relativePath;
    }

    @SuppressWarnings({"ConstantConditions", "RedundantSuppression"})
    public String getOpenDapURL(String relativePath) {

        String url = openDapUrl;
        if (!url.endsWith("/")) {
            url += '/';
        }
        return url + relativePath;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public boolean isUseLayerIndexAsLocationId() {
        return useLayerIndexAsLocationId;
    }

    public String getOpenDapUrl() {
        return openDapUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdMapId() {
        return idMapId;
    }
}
