/*
 * Keeps one CachedShapesResource per builder, all sharing a single cache directory, and forwards
 * memory counting and soft cache clearing to every resource made so far. A missing directory that
 * cannot be created is only logged, after which create returns null for builders it has not seen.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import nl.ixvodex.util.MemorySizeUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factory voor het maken van voor elke shapebuilder een shapesresource die de laag geobsedeerd uit de builder.
 */
public final class CachedShapesResourceFactory {

    private static final Logger log = LogManager.getLogger();

    /**
     * Keyed by builder, so a builder's equals and hashCode decide when two builders share a
     * resource.
     */
    private final ConcurrentMap<ShapesCacheBuilder, CachedShapesResource> map = new ConcurrentHashMap<>();
    private final File cacheDir;

    public CachedShapesResourceFactory(final File cacheDir) {
        this.cacheDir = cacheDir;
        if (cacheDir.exists())
            return;

        // When the directory can not be made the factory still works, but create returns null for
        // builders not already in the map.
        if (cacheDir.mkdir())
            return;

        // de achtergrond kaart is niet bereikbaar
        log.warn("Background map not available, can not connect to %s", cacheDir);
    }

    public @Nullable CachedShapesResource create(final ShapesCacheBuilder cacheBuilder) {
        // Builders already in the map get their resource back even when the cache directory has
        // since gone.
        CachedShapesResource cachedShapesResource = map.get(cacheBuilder);
        if (cachedShapesResource != null) return cachedShapesResource;

        if (!cacheDir.exists())
            return null; // het background mapcache dir is gedisconnect

        cachedShapesResource = new CachedShapesResource(cacheDir, cacheBuilder);
        // putIfAbsent makes concurrent callers for the same builder all get the first stored
        // resource; the extra one is dropped.
        CachedShapesResource old = map.putIfAbsent(cacheBuilder, cachedShapesResource);
        return old != null ? old : cachedShapesResource;
    }

    public void clearSoftMemoryCache() {
        map.values().forEach(CachedShapesResource::clearSoftMemoryCache);
    }

    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long size = 0;
        for (CachedShapesResource resource : map.values()) {
            size += resource.getMemorySize();
        }
        return size;
    }

    public File getCacheDir() {
        return cacheDir;
    }
}
