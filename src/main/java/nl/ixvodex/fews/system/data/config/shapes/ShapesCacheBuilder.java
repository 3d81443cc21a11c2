/*
 * Contract for a shapes cache source. Layer naming, datum, charset, change time, extent and shape
 * count describe the source, and write stores the shapes inside a given box into a cache shape
 * file.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.File;
import java.nio.charset.Charset;

import nl.ixvodex.util.geodatum.GeoDatum;

interface ShapesCacheBuilder {

	String getHostName();

	String getLayerName();

	GeoDatum getGeoDatum() throws Exception;

	Charset getCharSet();

	long getModifiedTime() throws Exception;

	double getMinX() throws Exception;

	double getMaxY() throws Exception;

	double getMinY() throws Exception;

	double getMaxX() throws Exception;

	int getShapeCount() throws Exception;

	void write(File cacheShpFile, double cacheMinX, double cacheMaxX, double cacheMinY, double cacheMaxY) throws Exception;

	void clearErrors();
}
