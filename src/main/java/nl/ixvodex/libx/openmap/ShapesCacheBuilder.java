/*
 * Describes a source that reports an id, geodatum, charset, modification time, bounds and shape
 * count, and writes a cache file limited to given bounds. Every accessor may throw.
 */
package nl.ixvodex.libx.openmap;

import java.io.File;
import java.nio.charset.Charset;

import nl.ixvodex.util.geodatum.GeoDatum;

public interface ShapesCacheBuilder {
	String getId();
	
	GeoDatum getGeoDatum() throws Exception;
	Charset getCharSet() throws Exception;

	long getModifiedTime() throws Exception;
	double getMinX() throws Exception;
	double getMaxY() throws Exception;
	double getMinY() throws Exception;
	double getMaxX() throws Exception;
	int getShapeCount() throws Exception;
	
	void write(File cacheFile, double minX, double minY, double maxX, double maxY) throws Exception;
}
