/*
 * Supplies the shapes of one named layer from a GeoTools data store through the ShapesCacheBuilder
 * methods: its datum, extent, shape count and modification time, and the writing of an sll file
 * for a bounding box. Each query opens a fresh connection from the factory and disposes of it in a
 * finally block. The datum, and the count together with the extent, are fetched once and cached in
 * fields. Two builders are equal when their factory and layer name are equal.
 */
package nl.ixvodex.libx.openmap;

import java.io.File;
import java.nio.charset.Charset;

import nl.ixvodex.fews.util.geodatum.WktPoint;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.log4j.Logger;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class GeoToolsShapesCacheBuilder implements ShapesCacheBuilder {
	private static final Logger log = Logger.getLogger(GeoToolsShapesCacheBuilder.class);
	/**
	 * Fixed charset reported by getCharSet and used when writing sll files.
	 */
	private static final Charset CHAR_SET = Charset.forName("ISO-8859-1");

	private final GeoToolsConnectionFactory connectionFactory;
	private final String layerName;
	private final String id;
	/**
	 * -1 means the count and extent are not loaded yet; the four bounds stay NaN until then.
	 */
	private int shapeCount = -1;
	private double minX = Double.NaN;
	private double maxX = Double.NaN;
	private double minY = Double.NaN;
	private double maxY = Double.NaN;
	private GeoDatum geoDatum = null;

	public GeoToolsShapesCacheBuilder(GeoToolsConnectionFactory connectionFactory, String layerName) {
    	if (connectionFactory == null)
    		throw new IllegalArgumentException("connectionFactoryl == null");
    	if (layerName == null)
    		throw new IllegalArgumentException("layerName == null");
    	this.connectionFactory = connectionFactory;
	    this.layerName = layerName;
	    // Joins the factory id and the layer name, e.g. factory "db" and layer "roads" give
	    // "db_roads".
	    id = connectionFactory.getId() + '_' + layerName;
    }

	@Override
	public String getId() {
		return id;
	}

	@Override
	public GeoDatum getGeoDatum() throws Exception {
		// Read from the layer's coordinate reference system WKT on first call; if that fails the
		// field stays null and the next call retries.
		GeoDatum res = geoDatum;
		if (res != null)
			return res;
		DataStore connection = connectionFactory.createConnection();
		try {
			FeatureSource<SimpleFeatureType, SimpleFeature> featureSource = connection.getFeatureSource(layerName);
			String wkt = featureSource.getInfo().getCRS().toWKT();
			res = WktPoint.getGeoDatum(wkt);
			geoDatum = res;
			return res;
		} finally {
			connection.dispose();
		}
	}

	@Override
	public Charset getCharSet() throws Exception {
	    return CHAR_SET;
    }

	@Override
	public long getModifiedTime() throws Exception {
		return connectionFactory.getLayerModifiedTime(layerName);
	}

	@Override
	public double getMinX() throws Exception {
		// The first use of any count or extent getter loads both together.
		if (shapeCount == -1)
			loadCountAndExtent();
		return minX;
	}

	@Override
	public double getMaxY() throws Exception {
		if (shapeCount == -1)
			loadCountAndExtent();
		return maxY;
	}

	@Override
	public double getMinY() throws Exception {
		if (shapeCount == -1)
			loadCountAndExtent();
		return minY;
	}

	@Override
	public double getMaxX() throws Exception {
		if (shapeCount == -1)
			loadCountAndExtent();
		return maxX;
	}

	@Override
	public int getShapeCount() throws Exception {
		if (shapeCount == -1)
			loadCountAndExtent();
		return shapeCount;
	}

	/**
	 * Bounds are stored before the count, so if getCount fails, shapeCount stays -1 and the next
	 * getter reloads everything.
	 */
	private void loadCountAndExtent() throws Exception {
		DataStore connection = connectionFactory.createConnection();
		try {
			FeatureSource<SimpleFeatureType, SimpleFeature> featureSource = connection.getFeatureSource(layerName);
			ReferencedEnvelope bounds = featureSource.getBounds();
			minX = bounds.getMinX();
			maxX = bounds.getMaxX();
			minY = bounds.getMinY();
			maxY = bounds.getMaxY();
			shapeCount = featureSource.getCount(Query.ALL);
			// GeoTools returns -1 when the count is not readily available; 1000 is then used as
			// the count.
			if (shapeCount == -1) {
				shapeCount = 1000;
			}
		} finally {
			connection.dispose();
		}
	}

	@Override
	public void write(File sllFile, double minX, double maxX, double minY, double maxY) throws Exception {
		DataStore connection = connectionFactory.createConnection();
		try {
			GeoToolsUtils.writeSllFile(sllFile, CHAR_SET, connection, layerName, minX, maxX, minY, maxY);
		} finally {
			connection.dispose();
		}

	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		GeoToolsShapesCacheBuilder that = (GeoToolsShapesCacheBuilder) o;
		// Equality and hashCode both use only the factory and the layer name, the same parts that
		// form id.
		if (!connectionFactory.equals(that.connectionFactory))
			return false;
		if (!layerName.equals(that.layerName))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = connectionFactory.hashCode();
		result = 31 * result + layerName.hashCode();
		return result;
	}
}
