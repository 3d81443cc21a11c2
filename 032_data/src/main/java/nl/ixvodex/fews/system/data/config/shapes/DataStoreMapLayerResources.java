/*
 * Resolves map layer names to shape resources and keeps one resource per path without extension
 * for the lifetime of this object. When a cache directory is configured, external shp or sll files
 * and absolute paths skip the map and go through the static cache factory. Every other resource is
 * built once from the current config selection and stored in a concurrent map. refresh swaps the
 * selection and passes it to every stored resource, and getMemorySize sums the stored resources
 * minus a shared amount that callers add with incrementSharedMemorySize and reset with
 * clearSharedMemorySize.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ShapeFileResource;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.log4j.Logger;

public class DataStoreMapLayerResources {
    private static final Logger log = Logger.getLogger(DataStoreMapLayerResources.class);
    /**
     * Null when the global property mapLayersCacheDir gives no directory, which turns off every
     * cached branch in getShapesResource.
     */
    private static final CachedShapesResourceFactory cachedShapesResourceFactory;

    private final ConcurrentMap<String, AttributedShapesResource> map = new ConcurrentHashMap<>();
    /**
     * Bytes that callers report as shared; getMemorySize subtracts this from the summed total of
     * the stored resources.
     */
    private final AtomicLong sharedMemorySize = new AtomicLong(0);
    /**
     * Not final because refresh replaces it.
     */
    private ConfigFileSelection<MapLayerDescriptor> mapLayerFiles;

    static {
        final File cacheDir = GlobalProperties.getFile("mapLayersCacheDir");
        cachedShapesResourceFactory = cacheDir == null ? null : new CachedShapesResourceFactory(cacheDir);
    }

    public DataStoreMapLayerResources(final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles) {
        this.mapLayerFiles = mapLayerFiles;
    }

    public AttributedShapesResource getShapesResource(final String fileName,
                                                      final GeoDatum geoDatum,
                                                      final Charset charset,
                                                      final ConfigFile configFile) {
        // The path without extension is the map key and the base for both config lookups.
        final String pathWithoutExt = FileUtils.getPathWithoutExt(fileName);
        final ConfigFile shpResource = mapLayerFiles.get(pathWithoutExt + ".shp");
        final ConfigFile sllResource = mapLayerFiles.get(pathWithoutExt + ".sll");

        // Cached resources come from the factory on every call and are never stored in map, so
        // neither refresh nor getMemorySize sees them.
        if (cachedShapesResourceFactory != null) {
            if (shpResource != null && shpResource.isExternalFile())
                return cachedShapesResourceFactory.create(new ShapeFileCacheBuilder(shpResource.getFile(), geoDatum, charset));
            // An external sll file is read in WGS 1984 whatever geoDatum the caller passed; only
            // an shp file uses the given datum.
            if (sllResource != null && sllResource.isExternalFile())
                return cachedShapesResourceFactory.create(new ShapeFileCacheBuilder(sllResource.getFile(), GeoDatum.WGS_1984, charset));
            final File file = new File(fileName);
            // An absolute path is used only when neither config entry exists, and it also assumes
            // WGS 1984.
            if (shpResource == null && sllResource == null && file.isAbsolute())
                return cachedShapesResourceFactory.create(new ShapeFileCacheBuilder(file, GeoDatum.WGS_1984, charset));
        }

        AttributedShapesResource res = map.get(pathWithoutExt);
        if (res != null) return res;
        // An shp entry without a file does not count here; if there is no sll entry either, the
        // call falls to the error branch that asks for an sll upload.
        if (shpResource != null && shpResource.getFile() != null) {
            res = new ShapeFileResource(shpResource.getFile(), geoDatum, charset);
        } else if (sllResource != null) {
            // The sll resource gets the whole selection and the base path rather than a single
            // file.
            res = new DataStoreSllFileResource(mapLayerFiles, pathWithoutExt, charset);
        } else {
            if (shpResource != null)
                log.error("Config.Error: Please upload sll file instead of shp file " + pathWithoutExt + ".sll\n" + configFile);
            else
                log.error("Config.Error: Can not find " + pathWithoutExt + ".sll" + "\n" + configFile);
            // The failure is not stored, so the next call looks the layer up again.
            return null;
        }

        // Two threads can build the same resource at once; putIfAbsent keeps the first one stored
        // and drops the other, so every caller gets the same instance.
        final AttributedShapesResource existing = map.putIfAbsent(pathWithoutExt, res);
        if (existing != null) return existing;
        return res;
    }

    public ConfigFileSelection<MapLayerDescriptor> getMapLayerFiles() {
        return mapLayerFiles;
    }

    public long getMemorySize() {
        long res = 0;
        for (final AttributedShapesResource resource : map.values())
            res += resource.getMemorySize();
        // Example: stored sizes of 300 and 200 with 100 reported as shared give 400.
        return res - sharedMemorySize.get();
    }

    public int size() {
        return map.size();
    }

    public void clearSharedMemorySize() {
        sharedMemorySize.set(0);
    }

    public void incrementSharedMemorySize(final long size) {
        sharedMemorySize.addAndGet(size);
    }

    public void refresh(final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles) {
        this.mapLayerFiles = mapLayerFiles;
        // Only ShapeFileResource and DataStoreSllFileResource instances are ever put in map, so
        // every entry that is not the first type is the second.
        for (final AttributedShapesResource resource : map.values())
            if (resource instanceof ShapeFileResource)
                ((ShapeFileResource) resource).refresh();
            else
                ((DataStoreSllFileResource) resource).refresh(mapLayerFiles);
    }
}
