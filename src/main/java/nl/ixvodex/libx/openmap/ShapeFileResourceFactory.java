/*
 * Keeps one ShapeFileResource per File in a static concurrent map, so repeated create calls for
 * the same file share one instance. Once a file is cached, the datum and charset of later calls
 * are ignored. getMemorySize adds up what every cached resource reports.
 */
package nl.ixvodex.libx.openmap;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.util.geodatum.GeoDatum;

public class ShapeFileResourceFactory {
	private static ConcurrentMap<File, ShapeFileResource> map = new ConcurrentHashMap<File, ShapeFileResource>();

	private ShapeFileResourceFactory() {}

	public static ShapeFileResource create(File shapeFile, GeoDatum geoDatum, Charset charset) {
		ShapeFileResource res = map.get(shapeFile);
		if (res != null)
			return res;
		res = new ShapeFileResource(shapeFile, geoDatum, charset);
		// Two threads may each build a resource for the same file. putIfAbsent keeps whichever was
		// stored first, and the other instance is dropped, so all callers get the same object.
		ShapeFileResource existing = map.putIfAbsent(shapeFile, res);
		if (existing != null)
			return existing;
		return res;
	}

	public static long getMemorySize() {
		long res = 0;
		for (ShapeFileResource resource : map.values()) {
			long memorySize = resource.getMemorySize();
			res += memorySize;
		}
		return res;
	}
}
