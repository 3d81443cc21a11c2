/*
 * Wraps one map layer's sll shape file and the dbf attribute file beside it as a single-tile
 * shapes resource whose tile index must be 0. Callers register wanted attribute names, which marks
 * the resource dirty, and then call load, which rereads the files only when isLoadRequired says
 * the name set or the file selection has changed. The file selection, the loaded-file markers, the
 * dirty flag and the cached shapes are shared between the synchronized load and the unsynchronized
 * checks and getters, so those fields are volatile.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.util.AttributedShapes;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.CompressedGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileUtils;

import org.apache.log4j.Logger;

public class DataStoreSllFileResource implements AttributedShapesResource {
	private static final Logger log = Logger.getLogger(DataStoreSllFileResource.class);

	private ConfigFileSelection<MapLayerDescriptor> mapLayerFiles;
	private final String fileNameWithoutExt;
	private final Charset charset;
	private final Set<String> wantedTextAttributeNames = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> wantedNumberAttributeNames = Collections.synchronizedSet(new HashSet<String>());
	private volatile ShapeType shapeType = null; // read from the sll file the first time it is needed
	/**
	 * The file selection that was current when load last finished. isLoadRequired compares it by
	 * reference, so a selection handed in through refresh triggers a file comparison.
	 */
	private volatile ConfigFileSelection loadedDefaultMapLayerFiles = null;
	private volatile ConfigFile loadedSllFile = null;
	private volatile ConfigFile loadedDbfFile = null;

	/**
	 * The last loaded result. It stays null until the first successful load and is returned
	 * unchanged whenever a load is skipped or cannot read the file.
	 */
	private volatile AttributedShapes shapes = null;
	/**
	 * Set when a new wanted attribute name arrives; it forces the next load to reread the files
	 * even if the selection is unchanged.
	 */
	private volatile boolean dirty = false;

	public DataStoreSllFileResource(final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles, final String fileNameWithoutExt, final Charset charset) {
		if (mapLayerFiles == null) throw new IllegalArgumentException("mapLayerFiles == null");
		if (fileNameWithoutExt == null) throw new IllegalArgumentException("fileNameWithoutExt == null");
		if (charset == null) throw new IllegalArgumentException("charset == null");

		this.mapLayerFiles = mapLayerFiles;
		this.fileNameWithoutExt = fileNameWithoutExt;
		this.charset = charset;
	}

	public int getTileCount() {
		return 1;
	}

	public int getCachedTileCount() throws Exception {
		return 1;
	}

	public int getMaxTileCount() {
		return 1;
	}

	public synchronized AttributedShapes load(final int tileIndex, final double minLat, final double maxLat, final double minLong, final double maxLong) throws Exception {
		if (tileIndex != 0) throw new IllegalArgumentException("tileIndex != 0");

		if (!isLoadRequired(tileIndex, minLat, maxLat, minLong, maxLong)) return shapes;

		final ConfigFile sllFile = mapLayerFiles.get(fileNameWithoutExt + ".sll");
		// With no sll in the selection, the current selection is recorded as loaded so later
		// checks stop looking, and the previous shapes (possibly null) are returned.
		if (sllFile == null) {
			loadedDefaultMapLayerFiles = mapLayerFiles;
			dirty = false;
			return shapes;
		}
		final InputStream inputStream = sllFile.createInputStream();
		// The selection is not recorded as loaded here, so the next isLoadRequired call looks at
		// the files again.
		if (inputStream == null) {
			log.warn("Layer is deleted from local datastore by pending deletions");
			return shapes;
		}
		final GeoMultiPoints shapes;
		try {
			final ShapeFileReader reader = new ShapeFileReader(inputStream, sllFile.size_2(), sllFile.getUrl(), GeoDatum.WGS_1984, true);
			shapes = loadShapes(reader);
		} finally {
			inputStream.close();
		}
		if (shapes == null) return this.shapes;
		final int wantedTextCount = wantedTextAttributeNames.size();
		final int wantedNumberCount = wantedNumberAttributeNames.size();
		// Each map's capacity is the wanted-name count divided by the default 0.75 load factor, so
		// the maps do not rehash while filling. For example, 3 names give 3 / 0.75 = 4.
		final Map<String, String[]> attributeTextValues = new HashMap<String, String[]>(MathUtils.ceil(wantedTextAttributeNames.size() / 0.75));
		final Map<String, double[]> attributeNumberValues = new HashMap<String, double[]>(MathUtils.ceil(wantedNumberAttributeNames.size() / 0.75));
		final ConfigFile dbfFile = CastorUtils.getDbf(mapLayerFiles, fileNameWithoutExt, loadedDbfFile);
		// The dbf is opened only when at least one attribute is wanted. Otherwise both maps stay
		// empty.
		if (dbfFile != null && (!wantedTextAttributeNames.isEmpty() || !wantedNumberAttributeNames.isEmpty())) {
			final InputStream dbfInputStream = dbfFile.createInputStream();
			try {
				final DBaseFileReader reader = new DBaseFileReader(dbfInputStream, dbfFile.getOriginalFileName(), charset, TimeZoneUtils.GMT);
				try {
					ShapeFileUtils.readAttributes(wantedTextAttributeNames, wantedNumberAttributeNames, reader, shapes.size(), fileNameWithoutExt, attributeTextValues, attributeNumberValues);
				} finally {
					reader.close();
				}
			} finally {
				dbfInputStream.close();
			}
		}

		loadedDefaultMapLayerFiles = mapLayerFiles;
		loadedSllFile = sllFile;
		loadedDbfFile = dbfFile;
		// Names added while the files were being read keep the resource dirty.
		dirty = wantedTextAttributeNames.size() != wantedTextCount || wantedNumberAttributeNames.size() != wantedNumberCount;

		// The sll file's modified time is stored with the result.
		this.shapes = new AttributedShapes(shapeType, shapes, attributeTextValues, attributeNumberValues, sllFile.getModifiedTime());
		return this.shapes;
	}

	/**
	 * The extra header bytes are read as UTF-8 text naming the datum. This also sets the shapeType
	 * field as a side effect of loading. Only when that text is exactly "WGS 1984" are the
	 * compressed shapes' extents recalculated; all other shapes are returned as read.
	 */
	private GeoMultiPoints loadShapes(final ShapeFileReader reader) throws IOException {
		final String sllGeoDatum = new String(reader.getAdditionalHeaderBytes(), "UTF-8");
		shapeType = reader.getType().getShapeType();
		final GeoMultiPoints res = reader.readAll();
		if (!sllGeoDatum.equals("WGS 1984")) return res;

		// recalculate the extents of the compressed shapes in WGS 1984 sll files
		int n = res.size();
		for (int i = 0; i < n; i++) {
			final GeoMultiPoint shape = res.get(i);
			if (shape instanceof CompressedGeoMultiPoint) {
				final CompressedGeoMultiPoint compressedGeoMultiPoint = (CompressedGeoMultiPoint)shape;
				compressedGeoMultiPoint.recalculateExtent();
			}
		}
		return res;
	}

	public void updateCache(final int tileIndex, final double minLat, final double maxLat, final double minLong, final double maxLong) throws IOException {
		if (tileIndex != 0) throw new IllegalArgumentException("tileIndex != 0");
	}

	/**
	 * The checks run in a fixed order. A dirty flag always wins. If the selection is the same
	 * object as the one last loaded, no reload is done. A missing sll never needs a load.
	 * Otherwise the current dbf and sll entries are compared by reference with those last loaded.
	 */
	public boolean isLoadRequired(final int tileIndex, final double minLat, final double maxLat, final double minLong, final double maxLong) {
		if (dirty) return true;
		if (loadedDefaultMapLayerFiles == mapLayerFiles) return false;
		final ConfigFile sllFile = mapLayerFiles.get(fileNameWithoutExt + ".sll");
		if (sllFile == null) return false;
		if (loadedDbfFile != mapLayerFiles.get(fileNameWithoutExt + ".dbf")) return true;
		if (loadedSllFile != sllFile) return true;
		return false;
	}

	public boolean isUpdateCacheRequired(final int tileIndex, final double minLat, final double maxLat, final double minLong, final double maxLong) {
		return false;
	}

	@Override
	public void addWantedTextAttribute(final String attributeName) {
		// A name that is already present is ignored, so duplicates do not force a reload.
		final boolean successful = wantedTextAttributeNames.add(attributeName);
		if (!successful) return;
		dirty = true;
	}

	@Override
	public void addWantedNumberAttribute(final String attributeName) {
		final boolean successful = wantedNumberAttributeNames.add(attributeName);
		if (!successful) return;
		dirty = true;
	}

	@Override
	public ShapeType getShapeType() throws Exception {
		if (shapeType != null) return shapeType;
		final ConfigFile sllFile = mapLayerFiles.get(fileNameWithoutExt + ".sll");
		if (sllFile == null) return shapeType;
		if (!sllFile.isStreamable()) return shapeType;
		try {
			final InputStream inputStream = sllFile.createInputStream();
			try {
				final ShapeFileReader reader = new ShapeFileReader(inputStream, sllFile.size_2(), sllFile.getUrl(), GeoDatum.WGS_1984, true);
				final ShapeType shapeType = reader.getType().getShapeType();
				this.shapeType = shapeType;
				return shapeType;
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			return shapeType;
		}
	}

	public AttributedShapes getLoadedShapes(final int tileIndex, final double minLat, final double maxLat, final double minLong, final double maxLong) {
		return shapes;

	}

	public void clearErrors() {
	}

	@Override
	public long getMemorySize() {
		// The volatile field is copied once, so the null check and the size call see the same
		// object even if a load replaces it in between.
		AttributedShapes shapes = this.shapes;
		if (shapes == null) return 0;
		return shapes.getMemorySize();
	}

	@Override
	public String toString() {
		return fileNameWithoutExt + ".sll";
	}

	/**
	 * Only swaps the selection. The next isLoadRequired sees a different reference and compares
	 * the sll and dbf entries.
	 */
	public void refresh(ConfigFileSelection<MapLayerDescriptor> mapLayerFiles) {
		this.mapLayerFiles = mapLayerFiles;
	}
}
