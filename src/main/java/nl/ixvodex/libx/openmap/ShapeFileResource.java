/*
 * Serves the shapes of one shapefile as a single tile with index 0 and rejects any other index,
 * reading them from an sll file: a lat/long copy that updateCache writes from the shp. Whether
 * updateCache is needed follows from the recorded modification times of the shp and sll files.
 * load then reads the sll, checks its geodatum header and adds the wanted dbf attributes. It keeps
 * the result stamped with the sll time, so isLoadRequired can compare that stamp and the
 * attributesDirty flag. cacheLock is shared by updateCache and load; loadLock lets only one load
 * run at a time.
 */
package nl.ixvodex.libx.openmap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.lib.esri.EsriShapeFileReader;
import nl.ixvodex.lib.esri.EsriShapeFileUtils;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

import org.apache.log4j.Logger;

public class ShapeFileResource implements AttributedShapesResource {
	private static final Logger log = Logger.getLogger(ShapeFileResource.class);

	private final File shpFile;
	private final File sllFile;
	/**
	 * Null when no dbf file lies next to the shp, in which case no attributes are read.
	 */
	private final File dbfFile;
	private final GeoDatum geoDatum;
	private final Charset charset;
	/**
	 * Adding a name that is not yet in a set marks the attributes dirty, so the next load rereads
	 * the dbf.
	 */
	private final Set<String> wantedTextAttributeNames = Collections.synchronizedSet(new HashSet<>());
	private final Set<String> wantedNumberAttributeNames = Collections.synchronizedSet(new HashSet<>());

	/**
	 * The shp time is read only in the constructor; a missing sll gives 0, so any existing shp
	 * differs and needs updateCache.
	 */
	private volatile long shpModifiedTime;
	private volatile long sllModifiedTime;

	/**
	 * Filled lazily by getShapeType, loadShapes or updateCache, whichever reads a file first.
	 */
	private volatile ShapeType shapeType = null;
	private volatile AttributedShapes shapes = null;
	private volatile boolean attributesDirty = false;

	private final Object cacheLock = new Object();
	private final Object loadLock = new Object();

	public ShapeFileResource(File shpFile, GeoDatum geoDatum, Charset charset) {
		if (shpFile == null)
			throw new IllegalArgumentException("shpFile == null");
		if (geoDatum == null)
			throw new IllegalArgumentException("geoDatum == null");
		if (charset == null)
			throw new IllegalArgumentException("charset == null");

		this.shpFile = shpFile;
		this.charset = charset;
		sllFile = FileUtils.getFileWithOtherExtension(shpFile, "sll");

		File dbfFile = FileUtils.getFileWithOtherExtension(shpFile, "dbf");
		this.dbfFile = dbfFile.exists() ? dbfFile : null;

		shpModifiedTime = shpFile.lastModified();
		sllModifiedTime = sllFile.lastModified();
		this.geoDatum = geoDatum;
	}

	@Override
	public ShapeType getShapeType() throws Exception {
		// The first call opens the shp to learn the type; later calls return the cached value.
		ShapeType res = shapeType;
		if (res != null)
			return shapeType;
		EsriShapeFileReader reader = new EsriShapeFileReader(shpFile, geoDatum, 100, false);
		try {
			res = reader.getShapeType().getShapeType();
			shapeType = res;
			return res;
		} finally {
			reader.close();
		}
	}

	@Override
	public void addWantedTextAttribute(String attributeName) {
		// Set.add returns false for a name already present, so asking twice does not force a
		// reload.
		boolean successful = wantedTextAttributeNames.add(attributeName);
		if (!successful) return;
		attributesDirty = true;
	}

	@Override
	public void addWantedNumberAttribute(String attributeName) {
		boolean successful = wantedNumberAttributeNames.add(attributeName);
		if (!successful) return;
		attributesDirty = true;
	}

	/**
	 * The whole file is one tile, so all three counts are 1.
	 */
	@Override
	public int getTileCount() {
		return 1;
	}

	@Override
	public int getCachedTileCount() throws Exception {
		return 1;
	}

	@Override
	public int getMaxTileCount() {
		return 1;
	}

	@Override
	public AttributedShapes load(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) throws Exception {
		if (tileIndex != 0) throw new IllegalArgumentException("tileIndex != 0");
		// A load also holds cacheLock, so it never reads an sll file that updateCache is still
		// writing.
		synchronized (loadLock) {
			synchronized (cacheLock) {
			// Refreshing from disk lets a changed or deleted sll be noticed; a missing file gives
			// 0, and isLoadRequired then answers no.
			sllModifiedTime = sllFile.lastModified();
			if (!isLoadRequired(tileIndex, minLat, maxLat, minLong, maxLong)) return shapes;

			GeoMultiPoints shapes = null;
			EsriShapeFileReader reader = new EsriShapeFileReader(sllFile, GeoDatum.WGS_1984, true);
			try {
				try {
					shapes = loadShapes(reader);
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				// A bad or foreign sll is removed and the error is not rethrown. The next load
				// records time 0, so isUpdateCacheRequired becomes true and the sll is rebuilt.
				boolean successful = sllFile.delete();
				if (!successful) {
					log.error("Can not delete " + sllFile);
				}
			}
			// After a failed read the previous shapes, possibly null, stay in use.
			if (shapes == null) return this.shapes;

			// Counted before reading the dbf, so names added meanwhile are caught by the check
			// after the new shapes are stored.
			int wantedAttributeCount = wantedTextAttributeNames.size() + wantedNumberAttributeNames.size();

			Map<String, String[]> attributeTextValues = new HashMap<>(wantedTextAttributeNames.size());
			Map<String, double[]> attributeNumberValues = new HashMap<>(wantedNumberAttributeNames.size());

			if (dbfFile != null) {
				if (!wantedTextAttributeNames.isEmpty() || !wantedNumberAttributeNames.isEmpty()) {
					DbaseFileReader dbfReader = new DbaseFileReader(dbfFile, charset);
					try {
						// Fills the two maps with one value per shape for each wanted attribute
						// found.
						EsriShapeFileUtils.readAttributes(wantedTextAttributeNames, wantedNumberAttributeNames, dbfReader, shapes.size(), shpFile.getPath(), attributeTextValues, attributeNumberValues);
					} finally {
						dbfReader.close();
					}
				}
			}
			// Stamped with the sll time, which normally equals sllModifiedTime just recorded, so
			// isLoadRequired returns false until the sll or the wanted attributes change.
			this.shapes = new AttributedShapes(shapeType, shapes, attributeTextValues, attributeNumberValues, sllFile.lastModified());
			attributesDirty = false;
			// Example: two names wanted at the start and a third added during the read gives 3 !=
			// 2, so the next load runs again.
			if (wantedTextAttributeNames.size() + wantedNumberAttributeNames.size() != wantedAttributeCount) attributesDirty = true;
			return this.shapes;
			}
		}
	}

	private GeoMultiPoints loadShapes(EsriShapeFileReader reader) throws IOException {
		String sllGeoDatum = new String(reader.getAdditionalHeaderBytes(), "UTF-8");
		// An empty extra header means an ordinary shp, not a converted sll.
		if (sllGeoDatum.length() == 0) throw new IOException("File format seems to be shp instead of a sll");

		// The sll header must equal the datum name, with " 2.0" appended for WGS 1984.
		String geoDatumName = geoDatum == GeoDatum.WGS_1984 ? geoDatum.getName() + " 2.0" : geoDatum.getName();
		if (sllGeoDatum.length() > 0 && !geoDatumName.equals(sllGeoDatum))
			throw new IOException("Geodatum in sll file should be " + geoDatumName + " and not " + sllGeoDatum);

		shapeType = reader.getShapeType().getShapeType();
		return reader.readAll();
	}

	@Override
	public void updateCache(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) throws IOException {
		if (tileIndex != 0) throw new IllegalArgumentException("tileIndex != 0");
		synchronized (cacheLock) {
			// Rechecked under the lock so two callers do not both rewrite the sll.
			if (!isUpdateCacheRequired(tileIndex, minLat, maxLat, minLong, maxLong)) return;

			log.info("MapCache.Info: Create new cache file for " + shpFile);
			// Reads the shp in its own datum; createLatLongFile writes it out as the sll that load
			// reads as WGS 1984.
			EsriShapeFileReader reader = new EsriShapeFileReader(shpFile, geoDatum, false);
			GeoMultiPoints shapes;
			ShapeFileType esriShapeType;
			try {
				shapes = reader.readAll();
				esriShapeType = reader.getShapeType();
				shapeType = esriShapeType.getShapeType();
			} finally {
				reader.close();
			}
			EsriShapeFileUtils.createLatLongFile(sllFile, shapes, esriShapeType, shpFile);
			sllModifiedTime = sllFile.lastModified();
		}
	}

	@Override
	public boolean isLoadRequired(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) {
		if (tileIndex != 0) throw new IllegalArgumentException("tileIndex != 0");
		// Without an sll there is nothing to load; updateCache has to run first.
		if (sllModifiedTime == 0) return false;
		if (attributesDirty) return true;
		if (shapes == null) return true;
		// Example: shapes stamped 1000 while the sll now reads 2000 means the sll was rewritten,
		// so a reload is needed.
		if (shapes.getModifiedTime() != sllModifiedTime) return true;
		return false;
	}

	@Override
	public boolean isUpdateCacheRequired(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) {
		if (tileIndex != 0) throw new IllegalArgumentException("tileIndex != 0");
		// True whenever the recorded times differ, including 0 for an sll that is missing or was
		// deleted.
		return sllModifiedTime != shpModifiedTime;
	}

	@Override
	public AttributedShapes getLoadedShapes(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) {
		if (tileIndex != 0) throw new IllegalArgumentException("tileIndex != 0");
		return shapes;
	}

	/**
	 * 0 until a load has stored shapes.
	 */
	public long getMemorySize() {
		AttributedShapes shapes = this.shapes;
		if (shapes == null) return 0;
		return shapes.getMemorySize();
	}
}
