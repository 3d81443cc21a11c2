/*
 * Caches one shape resource per map layer file base name, creating it on first request and sharing
 * it between threads. All resources read from the same config files, and their memory use is
 * summed for reporting.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.util.geodatum.GeoDatum;

public class DataStoreMapLayerResources {

    private final ConfigFiles<MapLayerDescriptor> mapLayerFiles;

    /**
     * Keyed by base name only, so the charset and datum passed on the first request for a name fix
     * those of the shared resource for every later caller.
     */
    private final ConcurrentMap<String, DataStoreSllFileResource> map = new ConcurrentHashMap<String, DataStoreSllFileResource>();

    public DataStoreMapLayerResources(ConfigFiles<MapLayerDescriptor> mapLayerFiles) {
        this.mapLayerFiles = mapLayerFiles;
    }

    public DataStoreSllFileResource getSllResource(String fileNameWithoutExt, Charset charset, GeoDatum geoDatum) {
        DataStoreSllFileResource res = map.get(fileNameWithoutExt);
        if (res != null) return res;
        // The constructor only stores its arguments, so building a resource that loses the race
        // below costs little.
        res = new DataStoreSllFileResource(mapLayerFiles, fileNameWithoutExt, charset, geoDatum);
        // another thread may have registered a resource for this file in the meantime
        DataStoreSllFileResource existing = map.putIfAbsent(fileNameWithoutExt, res);
        if (existing != null) return existing;
        return res;
    }

    public ConfigFiles<MapLayerDescriptor> getMapLayerFiles() {
        return mapLayerFiles;
    }

    /**
     * Resources that have not loaded shapes yet add zero.
     */
    public long getMemorySize() {
        long res = 0;
        for (DataStoreSllFileResource resource : map.values()) res += resource.getMemorySize();
        return res;
    }
}
