/*
 * Keeps the shapes of a ShapesCacheBuilder as per-tile cache files on disk and loads them into
 * memory on demand. validateBuilderInfo splits the builder's extent into a grid sized from its
 * shape count, updateCache has the builder write a tile's files, and load reads a tile's sll and
 * dbf files into AttributedShapes. Per-tile state lives in parallel arrays indexed by tile: grid
 * bounds come from the builder, and cache bounds and times come from the files. File timestamps
 * set to the builder's modified time decide when a tile is rewritten or reloaded.
 */
package nl.ixvodex.libx.openmap;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.lib.esri.EsriShapeFileReader;
import nl.ixvodex.lib.esri.EsriShapeFileUtils;
import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;

import org.apache.log4j.Logger;

public class CachedShapesResource implements AttributedShapesResource {
	private static final Logger log = Logger.getLogger(CachedShapesResource.class);
	private static final int MAX_TILE_COUNT = 64;
	private final File cacheDir;
	private final ShapesCacheBuilder cacheBuilder;
	/**
	 * -1 until a grid has been computed; set to 0 after a failed builder query.
	 */
	private int tileCount = -1;
	/**
	 * -1 until the count file has been scanned; updateCache later sets it to the grid tile count.
	 */
	private int cachedTileCount = -1;
	/**
	 * Set with each computed grid; while null, loadShapes skips its datum check.
	 */
	private volatile GeoDatum geoDatum = null;

	/*
	 * Modifiable meta data do providers are loaded after the creation of this resource
	 */
	private volatile double[] minXs = DoubleArrayUtils.EMPTY_ARRAY;
	private volatile double[] maxXs = DoubleArrayUtils.EMPTY_ARRAY;
	private volatile double[] minYs = DoubleArrayUtils.EMPTY_ARRAY;
	private volatile double[] maxYs = DoubleArrayUtils.EMPTY_ARRAY;
	/**
	 * Geographic bounds of each grid tile, taken from the corners of the X/Y bounds above;
	 * isUpdateCacheRequired tests requests against these.
	 */
	private volatile double[] minLats = DoubleArrayUtils.EMPTY_ARRAY;
	private volatile double[] maxLats = DoubleArrayUtils.EMPTY_ARRAY;
	private volatile double[] minLons = DoubleArrayUtils.EMPTY_ARRAY;
	private volatile double[] maxLons = DoubleArrayUtils.EMPTY_ARRAY;

	/*
	 * Meta data based on cache files only - always consistent with loaded data
	 */
	private volatile double[] cacheMinLats = DoubleArrayUtils.EMPTY_ARRAY;
	private volatile double[] cacheMaxLats = DoubleArrayUtils.EMPTY_ARRAY;
	private volatile double[] cacheMinLons = DoubleArrayUtils.EMPTY_ARRAY;
	private volatile double[] cacheMaxLons = DoubleArrayUtils.EMPTY_ARRAY;

	/**
	 * Lookups go through these weak references, so a tile stays available only while something
	 * else, such as the matching soft reference, still holds it.
	 */
	private volatile WeakReference<AttributedShapes>[] shapes = new WeakReference[0];
	private volatile SoftReference<AttributedShapes>[] softReferences = new SoftReference[0];
	/**
	 * Set for every tile when a new attribute name is wanted, so the next load of each tile
	 * rereads its dbf file.
	 */
	private volatile boolean[] attributesDirty = BooleanArrayUtils.EMPTY_ARRAY;
	/**
	 * Timestamp of each tile's sll file as last seen or set; 0 means no usable file, and
	 * isLoadRequired then reports nothing to load.
	 */
	private volatile long[] cacheModifiedTimes = LongArrayUtils.EMPTY_ARRAY;
	private final Set<String> wantedTextAttributeNames = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> wantedNumberAttributeNames = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * cacheLock is always taken before loadLock, never the other way round; loadLock guards the
	 * per-tile arrays and the file swap.
	 */
	private final Object cacheLock = new Object();
	private final Object loadLock = new Object();
	private ShapeType shapeType = null;
	private long builderModifiedCheckTime = DateUtils.YEAR1000;
	/**
	 * Builder time the current grid belongs to; 0 when unknown or after a failed query, which
	 * stops isUpdateCacheRequired from asking for rewrites.
	 */
	private long builderModifiedTime = 0L;

	public CachedShapesResource(File cacheDir, ShapesCacheBuilder cacheBuilder) {
		if (cacheDir == null) {
			throw new IllegalArgumentException("cacheDir == null");
		}
		if (!cacheDir.exists()) {
			throw new IllegalArgumentException("!cacheDir.exists()");
		}

		this.cacheDir = cacheDir;
		this.cacheBuilder = cacheBuilder;
	}

	@Override
	public int getTileCount() throws Exception {
		validateBuilderInfo();
		return tileCount;
	}

	@Override
	public int getCachedTileCount() throws Exception {
		if (cachedTileCount == -1) {
			scanCacheFiles();
		}
		return cachedTileCount;
	}

	@Override
	public int getMaxTileCount() {
		return MAX_TILE_COUNT;
	}

	/**
	 * Reads the tile count from the count file, then reads only the header of each sll file whose
	 * timestamp changed, for shape type and bounds. A missing or unparsable count file leaves zero
	 * cached tiles.
	 */
	private void scanCacheFiles() throws Exception {
		File countFile = getCountFile();

		synchronized (loadLock) {
			int cachedTileCount;

			try {
				cachedTileCount = Integer.parseInt(FileUtils.readText(countFile));
			} catch (Exception e) {
				this.cachedTileCount = 0;
				return;
			}

			// Arrays only grow, so indexes of tiles already loaded stay valid.
			if (cachedTileCount > this.cachedTileCount) {
				enlargeArrays(cachedTileCount);
			}

			for (int i = 0; i < cachedTileCount; i++) {
				File sllFile = getCacheFile(i, "sll");
				long lastModified = sllFile.lastModified();
				// A zero timestamp means the file is absent; an unchanged one means the stored
				// bounds are still current.
				if (lastModified != 0 && lastModified != cacheModifiedTimes[i]) {
					cacheModifiedTimes[i] = lastModified;

					EsriShapeFileReader reader = new EsriShapeFileReader(sllFile, GeoDatum.WGS_1984, 100, true);

					try {
						shapeType = reader.getShapeType().getShapeType();
						// The reader is opened with WGS 1984, so its X bounds are stored as
						// longitudes and its Y bounds as latitudes.
						cacheMinLons[i] = reader.getMinX();
						cacheMaxLons[i] = reader.getMaxX();
						cacheMinLats[i] = reader.getMinY();
						cacheMaxLats[i] = reader.getMaxY();
					} finally {
						reader.close();
					}
				}
			}

			this.cachedTileCount = cachedTileCount;
		}
	}

	/**
	 * Recomputes the tile grid when the builder reports a new modified time, querying the builder
	 * at most once per 600000 ms.
	 */
	private synchronized void validateBuilderInfo() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - builderModifiedCheckTime < 600000L) {
			return;
		}

		builderModifiedCheckTime = currentTime;

		try {
			long modifiedTime = cacheBuilder.getModifiedTime();
			if (modifiedTime == builderModifiedTime) {
				return;
			}
			builderModifiedTime = modifiedTime;

			int shapeCount = cacheBuilder.getShapeCount();
			double width = cacheBuilder.getMaxX() - cacheBuilder.getMinX();
			double height = cacheBuilder.getMaxY() - cacheBuilder.getMinY();
			// Aims at about one tile per 200 shapes. Example: 2000 shapes over width 400 and
			// height 100 gives 10 target tiles, tileArea 4000 and a side of about 63.2, so cols =
			// floor(6.32) = 6, rows = floor(1.58) = 1, tileCount = 6.
			double brokenTileCount = Math.max(1.0, Math.min(MAX_TILE_COUNT, shapeCount / 200.0));
			double area = width * height;
			double tileArea = area / brokenTileCount;

			int cols = Math.max(1, MathUtils.floor(width / Math.sqrt(tileArea)));
			int rows = Math.max(1, MathUtils.floor(height / Math.sqrt(tileArea)));
			int tileCount = cols * rows;
			assert tileCount <= MAX_TILE_COUNT;

			double tileWidth = width / cols;
			double tileHeight = height / rows;
			minXs = new double[tileCount];
			maxXs = new double[tileCount];
			minYs = new double[tileCount];
			maxYs = new double[tileCount];
			minLats = new double[tileCount];
			maxLats = new double[tileCount];
			minLons = new double[tileCount];
			maxLons = new double[tileCount];
			double x0 = cacheBuilder.getMinX();
			double y0 = cacheBuilder.getMaxY();
			GeoDatum geoDatum = cacheBuilder.getGeoDatum();

			// Row 0 is the top strip, starting at the builder's max Y, and tiles are numbered row
			// by row.
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < cols; col++) {
					double minX = x0 + col * tileWidth;
					double maxY = y0 - row * tileHeight;
					double maxX = minX + tileWidth;
					double minY = maxY - tileHeight;
					int index = row * cols + col;

					minXs[index] = minX;
					maxXs[index] = maxX;
					minYs[index] = minY;
					maxYs[index] = maxY;

					// The lowest latitude comes from the bottom corners, the highest from the top
					// corners, and longitude bounds from the left and right corners.
					GeoPoint ul = geoDatum.createXYZ(minX, maxY, 0.0);
					GeoPoint ur = geoDatum.createXYZ(maxX, maxY, 0.0);
					GeoPoint ll = geoDatum.createXYZ(minX, minY, 0.0);
					GeoPoint lr = geoDatum.createXYZ(maxX, minY, 0.0);
					minLats[index] = Math.min(ll.getLatitude(), lr.getLatitude());
					maxLats[index] = Math.max(ul.getLatitude(), ur.getLatitude());
					minLons[index] = Math.min(ul.getLongitude(), ll.getLongitude());
					maxLons[index] = Math.max(ur.getLongitude(), lr.getLongitude());
				}
			}

			this.tileCount = tileCount;
			this.geoDatum = geoDatum;
		} catch (Exception e) {
			log.warn("Can not connect to " + cacheBuilder.getId(), e);
			this.tileCount = 0;
			builderModifiedTime = 0L;
		}
	}

	/**
	 * Grows only the cache-derived per-tile arrays; validateBuilderInfo sizes the grid arrays
	 * separately.
	 */
	private void enlargeArrays(int tileCount) {
		shapes = ObjectArrayUtils.resize(shapes, tileCount);
		softReferences = (SoftReference[]) ObjectArrayUtils.resize(softReferences, tileCount);
		cacheModifiedTimes = LongArrayUtils.resize(cacheModifiedTimes, tileCount);
		attributesDirty = BooleanArrayUtils.resize(attributesDirty, tileCount);
		cacheMinLats = DoubleArrayUtils.resize(cacheMinLats, tileCount);
		cacheMaxLats = DoubleArrayUtils.resize(cacheMaxLats, tileCount);
		cacheMinLons = DoubleArrayUtils.resize(cacheMinLons, tileCount);
		cacheMaxLons = DoubleArrayUtils.resize(cacheMaxLons, tileCount);
	}

	/**
	 * Reuses the in-memory tile when isLoadRequired finds it current, otherwise reads the files.
	 * Returns null when nothing is held and nothing needs loading, or when the sll file cannot be
	 * read.
	 */
	@Override
	public AttributedShapes load(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) throws Exception {
		synchronized (loadLock) {
			File sllFle = getCacheFile(tileIndex, "sll");
			// Refreshing the time from the file first lets isLoadRequired notice a file replaced
			// since the last scan.
			cacheModifiedTimes[tileIndex] = sllFle.lastModified();
			AttributedShapes res = getLoadedShapes(tileIndex, minLat, maxLat, minLong, maxLong);
			if (!isLoadRequired(tileIndex, minLat, maxLat, minLong, maxLong)) {
				return res;
			}
			// Taken before reading so the result is tagged with the file version it came from.
			long cacheTime = cacheModifiedTimes[tileIndex];

			log.debug("Load cache file for " + cacheBuilder.getId() + " tile " + tileIndex);
			EsriShapeFileReader reader = new EsriShapeFileReader(sllFle, GeoDatum.WGS_1984, true);

			GeoMultiPoints shapes = null;
			try {
				try {
					shapes = loadShapes(reader);
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				boolean successful = sllFle.delete();
				cacheModifiedTimes[tileIndex] = 0L;
				if (!successful) {
					log.error("Can not delete " + sllFle);
				}
			}

			if (shapes == null) {
				return null;
			}

			Map<String, String[]> attributeTextValues = new HashMap<String, String[]>(wantedTextAttributeNames.size());
			Map<String, double[]> attributeNumberValues = new HashMap<String, double[]>(wantedNumberAttributeNames.size());

			File dbfFile = getCacheFile(tileIndex, "dbf");
			if (dbfFile.exists() && (!wantedTextAttributeNames.isEmpty() || !wantedNumberAttributeNames.isEmpty())) {
				DbaseFileReader dbfReader = new DbaseFileReader(dbfFile, cacheBuilder.getCharSet());
				try {
					EsriShapeFileUtils.readAttributes(wantedTextAttributeNames, wantedNumberAttributeNames, dbfReader, shapes.size(), dbfFile.getPath(), attributeTextValues, attributeNumberValues);
				} finally {
					dbfReader.close();
				}
			}

			res = new AttributedShapes(shapeType, shapes, attributeTextValues, attributeNumberValues, cacheTime);
			// The soft reference keeps the new result from being collected right away.
			this.shapes[tileIndex] = new WeakReference<AttributedShapes>(res);
			softReferences[tileIndex] = new SoftReference<AttributedShapes>(res);
			attributesDirty[tileIndex] = false;
			return res;
		}
	}

	/**
	 * Uses at most the last 200 characters of the builder id plus the tile index; for id "roads",
	 * tile 3 and ext "sll" this gives roads_3.sll.
	 */
	private File getCacheFile(int tileIndex, String ext) {
		String fileNameWithoutExt = FileUtils.replaceInvalidFileNameChars(TextUtils.right(cacheBuilder.getId(), 200) + '_' + tileIndex, '_');
		return new File(cacheDir, fileNameWithoutExt + '.' + ext);
	}

	private File getCountFile() {
		String fileNameWithoutExt = FileUtils.replaceInvalidFileNameChars(TextUtils.right(cacheBuilder.getId(), 200), '_');
		return new File(cacheDir, fileNameWithoutExt + ".count");
	}

	/**
	 * The sll header carries the datum name as extra text; an empty one marks a plain shape file,
	 * and a datum other than the builder's is rejected, both by an IOException that load answers
	 * by deleting the file.
	 */
	private GeoMultiPoints loadShapes(EsriShapeFileReader reader) throws Exception {
		String sllGeoDatum = new String(reader.getAdditionalHeaderBytes(), "UTF-8");
		if (sllGeoDatum.length() == 0) {
			throw new IOException("File format seems to be shp instead of a sll");
		}

		if (geoDatum != null) {
			// For WGS 1984 the expected header text is the datum name followed by " 2.0".
			String geoDatumName = geoDatum == GeoDatum.WGS_1984 ? geoDatum.getName() + " 2.0" : geoDatum.getName();
			if (sllGeoDatum.length() > 0 && !geoDatumName.equals(sllGeoDatum)) {
				throw new IOException("Geodatum in sll file should be " + geoDatumName + " and not " + sllGeoDatum);
			}
		}

		shapeType = reader.getShapeType().getShapeType();
		return reader.readAll();
	}

	/**
	 * Rewrites a tile's files only when isUpdateCacheRequired says so, then records the grid
	 * bounds and builder time as the tile's cache state.
	 */
	@Override
	public void updateCache(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) throws Exception {
		synchronized (cacheLock) {
			if (!isUpdateCacheRequired(tileIndex, minLat, maxLat, minLong, maxLong)) {
				return;
			}

			// A tile past the scanned count needs the arrays grown to the grid size before it is
			// indexed.
			if (tileIndex >= cachedTileCount) {
				synchronized (loadLock) {
					enlargeArrays(tileCount);
				}
			}

			// The builder time the current grid was computed for, so a newer builder change
			// rewrites the tile once validateBuilderInfo has recomputed the grid.
			long builderModifiedTime = this.builderModifiedTime;
			File sllFle = getCacheFile(tileIndex, "sll");
			// Files count as current when their timestamp is within 2000 ms of the builder time.
			if (Math.abs(sllFle.lastModified() - builderModifiedTime) > 2000L) {
				int tileCount = this.tileCount;
				File tmpSllFle = getCacheFile(tileIndex, "tmp.sll");
				File tmpDbfFile = getCacheFile(tileIndex, "tmp.dbf");
				try {
					// If leftover temporary files cannot be removed, the update is abandoned and
					// tried again on a later call.
					FileUtils.ensureDeleted(tmpSllFle);
					FileUtils.ensureDeleted(tmpDbfFile);
				} catch (IOException e) {
					return;
				}

				log.debug("Create new cache file for " + cacheBuilder.getId() + " tile " + tileIndex);
				cacheBuilder.write(tmpSllFle, minXs[tileIndex], maxXs[tileIndex], minYs[tileIndex], maxYs[tileIndex]);

				File dbfFle = getCacheFile(tileIndex, "dbf");
				// Later scans and isUpdateCacheRequired compare against this stamped builder time.
				tmpSllFle.setLastModified(builderModifiedTime);
				tmpDbfFile.setLastModified(builderModifiedTime);

				// Swapping under loadLock means a concurrent load sees either the old tile or the
				// new one.
				synchronized (loadLock) {
					sllFle.delete();
					dbfFle.delete();
					tmpSllFle.renameTo(sllFle);
					tmpDbfFile.renameTo(dbfFle);
					if (cachedTileCount < tileCount) {
						try {
							FileUtils.writeText(getCountFile(), Integer.toString(tileCount));
						} catch (IOException e) {
							//All problems with the disk can not be assured - ignore the problems
						}
					}
				}
			}

			// Runs even when no rewrite was needed, since a matching file already holds the grid
			// tile's data.
			synchronized (loadLock) {
				cacheMinLats[tileIndex] = minLats[tileIndex];
				cacheMaxLats[tileIndex] = maxLats[tileIndex];
				cacheMinLons[tileIndex] = minLons[tileIndex];
				cacheMaxLons[tileIndex] = maxLons[tileIndex];
				cacheModifiedTimes[tileIndex] = builderModifiedTime;
				cachedTileCount = tileCount;
			}
		}
	}

	/**
	 * Answers whether load must read the tile: false without a usable file, with infinite bounds
	 * or outside the request; true when the tile isn't held, was collected, has stale attributes
	 * or came from another file version.
	 */
	@Override
	public boolean isLoadRequired(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) {
		if (cacheModifiedTimes[tileIndex] == 0L) {
			return false;
		}

		if (Double.isInfinite(cacheMinLons[tileIndex])) {
			return false;
		}

		if (!GeoPointUtils.intersects(cacheMinLons[tileIndex], cacheMaxLons[tileIndex], cacheMinLats[tileIndex], cacheMaxLats[tileIndex], minLong, maxLong, minLat, maxLat, true)) {
			return false;
		}

		WeakReference<AttributedShapes> weakReference = shapes[tileIndex];
		if (weakReference == null) {
			return true;
		}

		AttributedShapes shapes = weakReference.get();
		if (shapes == null) {
			return true;
		}
		if (attributesDirty[tileIndex]) {
			return true;
		}

		return shapes.getModifiedTime() != cacheModifiedTimes[tileIndex];
	}

	/**
	 * Refreshes the grid first, then asks for a rewrite only for tiles intersecting the request
	 * while a builder time is known.
	 */
	@Override
	public boolean isUpdateCacheRequired(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) throws Exception {
		validateBuilderInfo();
		if (!GeoPointUtils.intersects(minLons[tileIndex], maxLons[tileIndex], minLats[tileIndex], maxLats[tileIndex], minLong, maxLong, minLat, maxLat, true)) {
			return false;
		}

		if (builderModifiedTime == 0L) {
			return false;
		}

		if (cacheModifiedTimes.length <= tileIndex) {
			return true;
		}

		return Math.abs(cacheModifiedTimes[tileIndex] - builderModifiedTime) > 2000L;
	}

	/**
	 * A name already wanted changes nothing; a new one marks every tile dirty so the next load
	 * reads the extra dbf column.
	 */
	@Override
	public void addWantedTextAttribute(String attributeName) {
		boolean successful = wantedTextAttributeNames.add(attributeName);
		if (!successful) {
			return;
		}

		markAttributesDirty();
	}

	@Override
	public void addWantedNumberAttribute(String attributeName) {
		boolean successful = wantedNumberAttributeNames.add(attributeName);
		if (!successful) {
			return;
		}

		markAttributesDirty();
	}

	private void markAttributesDirty() {
		// Possible concurrent access while constructing
		boolean[] attributesDirty = this.attributesDirty;
		if (attributesDirty == null) {
			return;
		}
		// Taken under loadLock so the fill does not interleave with a load clearing one flag.
		synchronized (loadLock) {
			Arrays.fill(attributesDirty, true);
		}
	}

	/**
	 * Stays null until a tile file header has been read by a scan or load.
	 */
	@Override
	public ShapeType getShapeType() throws Exception {
		if (shapeType == null) {
			scanCacheFiles();
		}
		return shapeType;
	}

	/**
	 * No disk access and no lock: null when the tile lies outside the cached bounds, was never
	 * loaded or has been collected.
	 */
	@Override
	public AttributedShapes getLoadedShapes(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) {
		if (!GeoPointUtils.intersects(cacheMinLons[tileIndex], cacheMaxLons[tileIndex], cacheMinLats[tileIndex], cacheMaxLats[tileIndex], minLong, maxLong, minLat, maxLat, true)) {
			return null;
		}

		WeakReference<AttributedShapes> weakReference = shapes[tileIndex];
		if (weakReference == null) {
			return null;
		}

		return weakReference.get();
	}

	/**
	 * Tiles no longer reachable through their weak references count as zero.
	 */
	public long getMemorySize() {
		WeakReference<AttributedShapes>[] shapes = this.shapes;

		// Possible concurrent access while constructing
		if (null == shapes) {
			return 0;
		}

		long res = 0;
		for (int i = 0; i < shapes.length; i++) {
			WeakReference<AttributedShapes> weakReference = shapes[i];
			if (weakReference == null) {
				continue;
			}

			AttributedShapes attributedShapes = weakReference.get();
			if (attributedShapes == null) {
				continue;
			}

			res += attributedShapes.getMemorySize();
		}

		return res;
	}

	/**
	 * Afterwards loaded tiles are held only weakly, so the garbage collector may reclaim them and
	 * the next load rereads them from disk.
	 */
	public void clearSoftMemoryCache() {
		// Possible concurrent access while constructing
		SoftReference<AttributedShapes>[] softReferences = this.softReferences;
		if (softReferences == null) {
			return;
		}

		Arrays.fill(softReferences, null);
	}
}
