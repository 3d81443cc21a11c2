/*
 * Hands out one CachedShapesResource per ShapesCacheBuilder, all sharing one cache directory, and
 * sums or clears memory across them. Builders of the config package are passed on to a second
 * factory of that package, created once on first use; the memory methods cover only resources in
 * this factory's own map.
 */
package nl.ixvodex.libx.openmap;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Creates one cached shapes resource per cache builder
 */
public class CachedShapesResourceFactory {
	//Thread safe
	private final ConcurrentMap<ShapesCacheBuilder, CachedShapesResource> map = new ConcurrentHashMap<ShapesCacheBuilder, CachedShapesResource>();
	private final File cacheDir;

	public CachedShapesResourceFactory(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public CachedShapesResource create(ShapesCacheBuilder cacheBuilder) {
		CachedShapesResource res = map.get(cacheBuilder);
		if (res != null) {
			return res;
		}

		res = new CachedShapesResource(cacheDir, cacheBuilder);
		// Two racing callers may each build a resource; putIfAbsent keeps the first stored one, so
		// every caller gets the same instance per builder.
		CachedShapesResource existing = map.putIfAbsent(cacheBuilder, res);

		if (existing != null) {
			return existing;
		}

		return res;
	}

	// (used by config): the GIS server cache builders of nl.ixvodex.fews.system.data.config.shapes share this cache
	// dir through one factory of that package, created on first use.
	private volatile nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory configShapesFactory = null;

	public File getCacheDir() {
		return cacheDir;
	}

	public nl.ixvodex.fews.system.data.config.shapes.CachedShapesResource create(nl.ixvodex.fews.system.data.config.shapes.GeoToolsShapesCacheBuilder cacheBuilder) {
		// The volatile read skips the lock once set; the recheck under the lock makes sure only
		// one config factory is created.
		nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory factory = configShapesFactory;
		if (factory == null) {
			synchronized (this) {
				if (configShapesFactory == null) configShapesFactory = new nl.ixvodex.fews.system.data.config.shapes.CachedShapesResourceFactory(cacheDir);
				factory = configShapesFactory;
			}
		}
		return factory.create(cacheBuilder);
	}

	public void clearSoftMemoryCache() {
		for (CachedShapesResource resource : map.values()) {
			resource.clearSoftMemoryCache();
		}
	}

	public long getMemorySize() {
		long res = 0;
		for (CachedShapesResource resource : map.values()) {
			res += resource.getMemorySize();
		}
		return res;
	}
}
