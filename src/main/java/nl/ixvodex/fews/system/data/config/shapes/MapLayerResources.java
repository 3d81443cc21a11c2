/*
 * Resolves map layer data sources to shape resources, looking the files up in the current
 * selection of map layer config files. Shapefiles go through a disk cache when a cache directory
 * is configured and the file is external or given as an absolute path. Otherwise the method builds
 * reader factories and reuses the stored resource for that name when its shape reader factory is
 * equal. GeoJSON resources are interned in the same map, keyed by data source. Replacing the file
 * selection refreshes every stored resource's reader factories and marks shape or attribute data
 * dirty where a refresh reports a change.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.File;
import java.nio.charset.Charset;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ReaderFactory;
import nl.ixvodex.fews.system.data.config.region.ShapeFileResource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.libx.openmap.AttributedShapesResource;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MapLayerResources {
    private static final Logger log = LogManager.getLogger();
    @Nullable
    private static final CachedShapesResourceFactory cachedShapesResourceFactory;

    static {
        // When this property is unset the factory stays null, so the cache branch in
        // getShapesResource is skipped for the whole run.
        File mapLayerCacheDir = GlobalProperties.getFile("mapLayersCacheDir");
        cachedShapesResourceFactory = mapLayerCacheDir == null ? null : new CachedShapesResourceFactory(mapLayerCacheDir);
    }

    private final ConcurrentMap<String, ShapeFileResource> map = new ConcurrentHashMap<>();
    /**
     * Layers are weak keys, so a registered layer drops out of the memory and size totals once
     * nothing else references it; the values are always null.
     */
    private final WeakHashMap<MemorySizeProvider, Object> layers = new WeakHashMap<>();
    /**
     * Volatile so that a selection swapped in by refreshMapLayerFiles is seen by threads resolving
     * resources.
     */
    private volatile ConfigFileSelection<Type.MapLayers> mapLayerFiles;

    public MapLayerResources(ConfigFileSelection<Type.MapLayers> mapLayerFiles) {
        this.mapLayerFiles = mapLayerFiles;
    }

    @Nullable
    public AttributedShapesResource getShapesResource(String dataSource, @Nullable GeoDatum defaultDatum, Charset charset,
                                                      TimeZone timeZone, ConfigFile configFile) {
        Arguments.require.notNull(dataSource).notNull(charset);
        // The extension-less base name is reused with the .shp, .sll, .dbf, .dbz and .prj suffixes
        // below, and it is the map key for shapefiles.
        String shapeFileName = FileUtils.getPathWithoutExt(dataSource);

        ConfigFile shpFile = mapLayerFiles.get(shapeFileName + ".shp");
        // Falls back to a .sll file, which forces WGS 1984 over the caller's datum; a non-null
        // datum means no .prj is required further down.
        if (shpFile == null) {
            shpFile = mapLayerFiles.get(shapeFileName + ".sll");
            if (shpFile != null)
                defaultDatum = GeoDatum.WGS_1984;
        }

        // cached ?
        if (cachedShapesResourceFactory != null) {
            // An external managed file goes to the cache factory, which gets the caller's config
            // file registered on the result.
            if (shpFile != null && shpFile.isExternalFile()) {
                CachedShapesResource subMapLayerResource = cachedShapesResourceFactory.create(new ShapeFileCacheBuilder(shpFile.getFile(), defaultDatum, charset));
                subMapLayerResource.addConfigFile(configFile);
                return subMapLayerResource;
            }

            File absoluteShpFile = new File(dataSource);
            // A data source outside the selection is still cached if it is an absolute path; a
            // relative unmanaged path ends up returning null.
            if (shpFile == null && absoluteShpFile.isAbsolute()) { // can cache unmanaged sub map layers
                CachedShapesResource subMapLayerResource = cachedShapesResourceFactory.create(new ShapeFileCacheBuilder(absoluteShpFile, defaultDatum, charset));
                subMapLayerResource.addConfigFile(configFile);
                return subMapLayerResource;
            }
        }

        // no caching possible
        if (shpFile == null)
            return null;

        ConfigFile dbfFile = mapLayerFiles.get(shapeFileName + ".dbf");
        if (dbfFile == null)
            dbfFile = mapLayerFiles.get(shapeFileName + ".dbz");

        // The .prj file is looked up only when no datum is known; ConfigFile.NONE stands for "not
        // needed", so a null here means the projection is missing.
        ConfigFile prjFile = defaultDatum == null ? mapLayerFiles.get(shapeFileName + ".prj") : ConfigFile.NONE;
        if (prjFile == null) {
            log.error("Config.Error: Can not find %s.prj%n%s", shapeFileName, configFile);
            return null;
        }
        ShapeReaderFactory shapeReaderFactory = new ShapeReaderFactory(shpFile, prjFile, defaultDatum);
        DBaseReaderFactory dBaseReaderFactory = dbfFile == null ? null : new DBaseReaderFactory(dbfFile, charset, timeZone);

        ShapeFileResource shapeFileResource = map.get(shapeFileName);
        // The resource is reused only when the new shape reader factory equals the stored one. Its
        // dBase factory is overwritten with the new one, even when that is null because no .dbf or
        // .dbz was found. Otherwise a fresh resource replaces the map entry.
        if (shapeFileResource != null && ObjectUtils.equals(shapeFileResource.getShapeReaderFactory(), shapeReaderFactory)) {
            shapeFileResource.addConfigFile(configFile);
            shapeFileResource.setDbaseReaderFactory(dBaseReaderFactory);
            return shapeFileResource;
        }

        shapeFileResource = new ShapeFileResource(shapeReaderFactory, dBaseReaderFactory);
        shapeFileResource.addConfigFile(configFile);
        map.put(shapeFileName, shapeFileResource);
        return shapeFileResource;
    }

    @Nullable
    public AttributedShapesResource getGeoJsonResource(String dataSource, ShapeType shapeType, TimeZone timeZone, ConfigFile configFile) {
        Arguments.require.notNull(dataSource).notNull(shapeType);

        ConfigFile geoJsonFile = mapLayerFiles.get(dataSource);
        if (geoJsonFile == null)
            return null;

        GeoJsonShapeReaderFactory shapeReaderFactory = new GeoJsonShapeReaderFactory(geoJsonFile, shapeType);
        GeoJsonDBaseReaderFactory dBaseReaderFactory = new GeoJsonDBaseReaderFactory(geoJsonFile, shapeType, timeZone);
        ShapeFileResource shapeFileResource = map.get(dataSource);
        ShapeFileResource newShapeFileResource = new ShapeFileResource(shapeReaderFactory, dBaseReaderFactory);
        newShapeFileResource.addConfigFile(configFile);

        // If another resource is already stored under this data source, that one is returned, so
        // the caller's config file has to be added to it as well.
        ShapeFileResource internedShapeFileResource = CollectionUtils.intern(map, dataSource, newShapeFileResource);
        if (internedShapeFileResource != newShapeFileResource)
            internedShapeFileResource.addConfigFile(configFile);
        return internedShapeFileResource;
    }

    public void registerLayer(MemorySizeProvider layer) {
        layers.put(layer, null);
    }

    public ConfigFileSelection<Type.MapLayers> getMapLayerFiles() {
        return mapLayerFiles;
    }

    public long getMemorySize() {
        // Returns 0 when this object was already counted in the current measurement, so shared
        // instances are not summed twice.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;
        long memorySize = 0;
        for (AttributedShapesResource fileResource : map.values())
            memorySize += fileResource.getMemorySize();
        for (MemorySizeProvider layer : layers.keySet())
            memorySize += layer.getMemorySize();
        return memorySize;
    }

    public int size() {
        // Each registered layer still in the weak map adds one to the count of stored resources.
        int size = map.size();
        for (MemorySizeProvider layer : layers.keySet()) {
            assert layer != null;
            size++;
        }
        return size;
    }

    public void refreshMapLayerFiles(ConfigFileSelection<Type.MapLayers> mapLayerFiles) {
        // Compares by identity, so passing the same selection object again skips refreshing any
        // reader factory.
        if (this.mapLayerFiles == mapLayerFiles)
            return;
        this.mapLayerFiles = mapLayerFiles;

        // refresh the file selection and mark the rightful layers as dirty
        for (ShapeFileResource shapeFileResource : map.values()) {
            // Both factories are assumed to implement ReaderFactory. A refresh that returns true
            // marks only the matching part dirty. The dBase factory may be null when the shapefile
            // had no attribute file.
            ReaderFactory shapeReaderFactory = (ReaderFactory) shapeFileResource.getShapeReaderFactory();
            if (shapeReaderFactory.refresh(mapLayerFiles))
                shapeFileResource.markShapeDirty();

            ReaderFactory dbaseReaderFactory = (ReaderFactory) shapeFileResource.getDbaseReaderFactory();
            if (dbaseReaderFactory != null && dbaseReaderFactory.refresh(mapLayerFiles))
                shapeFileResource.markAttributesDirty();
        }
    }
}
