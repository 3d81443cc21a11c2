/*
 * Serves the shapes of one builder's layer as a grid of tiles: each tile is copied from the
 * builder into a .sll and .dbz file pair in a host/layer directory, then read back into memory on
 * demand. validateBuilderInfo recomputes the grid from the builder's extent and shape count when
 * the builder's modified time changes. updateCache writes a tile whose file time is set to that
 * builder time, so later checks see it as current. load rereads a tile when its file changed, its
 * wanted attributes changed or its cached object was collected. scanCacheFiles recovers tile
 * bounds from files already on disk; cache writes are serialized by cacheLock, and the per-tile
 * cache arrays are changed under loadLock.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.libx.openmap.AttributedShapes;
import nl.ixvodex.libx.openmap.AttributedShapesResource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.GeoPointUtils;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.MonitorInputStream;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.io.ShapeFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deze klasse kent verschillende caches om de lagen bandwith effecient
 * te laden.<ol>
 *
 * <li>een persistente cache op schijf tussen shapescache builder en deze classe
 * <li>een weak reference cache om meerdere downloads van een laag te voorkomen
 * <li>een soft reference cache om GC cycles te voorkomen.</ol>
 *
 * Voor het memory model volgt:<ul>
 *
 * <li>access to cache files is met behulp van de cacheLock synchronised
 * <li>access to all other variables happen in the loadLock</ul>
 */
public final class CachedShapesResource implements AttributedShapesResource, nl.ixvodex.util.MemorySizeProvider {

    private static final Logger log = LogManager.getLogger();

    /**
     * Upper bound for the number of grid tiles; validateBuilderInfo divides the extent by at most
     * this many tiles.
     */
    private static final int MAX_TILE_COUNT = 64;

    /**
     * Per-builder directory, cacheDir/host/layer, holding the count file and the tile files.
     */
    private final File cacheDir;
    private final ShapesCacheBuilder cacheBuilder;

    /**
     * Stays -1 until validateBuilderInfo has run, and is set to 0 when the builder could not be
     * read.
     */
    private int tileCount = -1;
    /**
     * -1 means the cache directory has not been scanned yet; getCachedTileCount and getShapeType
     * trigger scanCacheFiles in that case.
     */
    private int cachedTileCount = -1;

    /**
     * Stays null until builder info is read; loadShapes checks the datum in a tile file only once
     * this is set.
     */
    private volatile @Nullable GeoDatum geoDatum = null;
    /**
     * Grid tile bounds in builder coordinates, indexed by tile number and replaced as a whole by
     * validateBuilderInfo.
     */
    private volatile double[] minXs = Clasz.doubles.emptyArray(); // length tileCount
    private volatile double[] maxXs = Clasz.doubles.emptyArray();
    private volatile double[] minYs = Clasz.doubles.emptyArray();
    private volatile double[] maxYs = Clasz.doubles.emptyArray();
    /**
     * Lat/lon bounds of each grid tile, taken from its four corners; isUpdateCacheRequired tests
     * requested areas against these.
     */
    private volatile double[] minLats = Clasz.doubles.emptyArray();
    private volatile double[] maxLats = Clasz.doubles.emptyArray();
    private volatile double[] minLons = Clasz.doubles.emptyArray();
    private volatile double[] maxLons = Clasz.doubles.emptyArray();
    /**
     * Lat/lon bounds of the tile files actually on disk, read by scanCacheFiles or copied from the
     * grid by updateCache; isLoadRequired and getLoadedShapes test against these.
     */
    private volatile double[] cacheMinLats = Clasz.doubles.emptyArray(); // length at least cachedTileCount
    private volatile double[] cacheMaxLats = Clasz.doubles.emptyArray();
    private volatile double[] cacheMinLons = Clasz.doubles.emptyArray();
    private volatile double[] cacheMaxLons = Clasz.doubles.emptyArray();

//  we want to weak reference new shapes,
//  the objects behind these references contain soft arrays
//  not to bloat the graph to trace we use a weak reference
//  note that shapes are created once and not updated
//  changes result in a new AttributedShapes object
    private volatile WeakReference<AttributedShapes>[] shapes = Clasz.weakReferences.emptyArray(); // length cachedTileCount
//  the softReferences are supposed to release memory before OOM
//  in stead of GC performance degrades we prefer OOM return modest memory
//  because cache and shape store their attributes in soft arrays
//  the bloated object graph here is not a problem
    private volatile SoftReference<AttributedShapes>[] softReferences = Clasz.softReferences.emptyArray(); // length cachedTileCount

    //  because builder always produces the same set of attribute names
//  using this dirty value is cooperative code that should work in all cases
//  we should remove attributes formerly in the set, but there are none
    private volatile boolean[] attributesDirty = Clasz.booleans.emptyArray(); // length cachedTileCount
    /**
     * Last known modification time of each tile file; 0 means no usable file, and load stamps new
     * shapes with this value.
     */
    private volatile long[] cacheModifiedTimes = Clasz.longs.emptyArray(); // length cachedTileCount

    /**
     * Only these attribute columns are read from a tile's .dbz file; an empty pair of sets skips
     * the file.
     */
    private final Set<String> wantedTextAttributeNames = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> wantedNumberAttributeNames = Collections.synchronizedSet(new HashSet<>());
    /**
     * Passed to ShapeFileUtils.readAttributes on every attribute read.
     */
    private final Set<ConfigFile> configFiles = Collections.synchronizedSet(new HashSet<>());

    // twee locks: een voor het schrijven van de cache bestanden en een voor het laden
    private final AutoLock cacheLock = new AutoLock("shapeResourceCache");
    /**
     * Guards the per-tile arrays and the moves of finished files into place, so load never reads a
     * tile while it is replaced.
     */
    private final AutoLock loadLock = new AutoLock("shapeResourceLoad");

    /**
     * Set from the header of the last tile file that was read.
     */
    private @Nullable ShapeType shapeType = null;

    /**
     * Paces validateBuilderInfo through runIfDue in getTileCount and isUpdateCacheRequired.
     */
    private final Scheduler validateBuilderInfoScheduler = new Scheduler(600000L, 0L);
    /**
     * 0 means no current builder info, which makes isUpdateCacheRequired return false for every
     * tile.
     */
    private long builderModifiedTime = 0;

    CachedShapesResource(final File cacheDir, final ShapesCacheBuilder cacheBuilder) {

        // The base cache directory must already exist; the host/layer subdirectory is created
        // later by updateCache.
        Arguments.require.notNullAnd(File::exists, cacheDir);

        // host en laagnaam samenvoegen tot een mapnaam
        final String dir0 = FileUtils.replaceInvalidFileNameChars(TextUtils.right(cacheBuilder.getHostName(), 200), '_');
        // Host and layer names are each passed through TextUtils.right(…, 200) and have invalid
        // file name characters replaced by '_' before they form the two directory levels.
        final String dir1 = FileUtils.replaceInvalidFileNameChars(TextUtils.right(cacheBuilder.getLayerName(), 200), '_');
        this.cacheDir = new File(cacheDir, dir0 + '/' + dir1);
        this.cacheBuilder = cacheBuilder;
    }

    public int getTileCount() {
        validateBuilderInfoScheduler.runIfDue(this::validateBuilderInfo);
        // Can be -1 when validateBuilderInfo has not yet run, or 0 after a failed builder read.
        return tileCount;
    }

    public int getCachedTileCount() throws Exception {
        if (cachedTileCount == -1) scanCacheFiles();
        return cachedTileCount;
    }

    public int getMaxTileCount() {
        return MAX_TILE_COUNT;
    }

    /**
     * Rebuilds the file-based tile state from the count file, reading only the header bounds of
     * each tile file whose time changed since the last scan.
     */
    private void scanCacheFiles() throws Exception {
        try (AutoLock l = loadLock.lock()) {
            final int nTiles;
            try {
                // A missing, unreadable or non-numeric count file counts as an empty cache and
                // leaves all arrays as they were.
                nTiles = Integer.parseInt(FileUtils.readText(new File(cacheDir, "count")));
            } catch (final Exception ignore) {
                cachedTileCount = 0;
                return;
            }
            // Arrays only grow here; a smaller count keeps the longer arrays.
            if (nTiles > cachedTileCount) enlargeArrays(nTiles);
            for (int i = 0; i < nTiles; i++) {
                final File file = new File(cacheDir, i + ".sll");
                final long time = file.lastModified();
                // File.lastModified gives 0 for a missing file, so missing tiles and tiles
                // unchanged since the last scan are skipped.
                if (time != 0 && time != cacheModifiedTimes[i]) {
                    cacheModifiedTimes[i] = time;
                    try (MonitorInputStream mis = FileUtils.newInputStream(file)) {
                        // Tile files hold WGS 1984 coordinates, so X maps to longitude and Y to
                        // latitude.
                        try (ShapeFileReader reader = new ShapeFileReader(FastBufferedInputStream.create(mis, file, 100, mis.size()), GeoDatum.WGS_1984, true)) {
                            cacheMinLons[i] = reader.getMinX();
                            cacheMaxLons[i] = reader.getMaxX();
                            cacheMinLats[i] = reader.getMinY();
                            cacheMaxLats[i] = reader.getMaxY();
                            // Bounds are stored even for an empty file, so isLoadRequired can
                            // later see the infinite minimum and skip it; only the shape type is
                            // left untouched.
                            if (Double.isNaN(reader.getMinX()))
                                continue; // no bounds on empty files
                            if (Double.isInfinite(reader.getMinX()))
                                continue; // no bounds on empty files
                            shapeType = reader.getType().getShapeType();
                        }
                    }
                }
            }
            cachedTileCount = nTiles;
        }
    }

    /**
     * Recomputes the tile grid only when the builder's modified time differs from the one the
     * current grid was built for.
     */
    private void validateBuilderInfo() {
        // controleer naar wijzingen
        try {
            final long newTime = cacheBuilder.getModifiedTime();
            if (newTime == builderModifiedTime) return; // geen wijzigingen

            final int count = cacheBuilder.getShapeCount();
            final double w = cacheBuilder.getMaxX() - cacheBuilder.getMinX();
            final double h = cacheBuilder.getMaxY() - cacheBuilder.getMinY();

            // Aims at about 200 shapes per tile, with 1 to MAX_TILE_COUNT tiles: for 2000 shapes
            // on a 100 by 50 extent the divisor is 10, tileArea is 500 and its root about 22.36,
            // giving 4 columns, 2 rows and 8 tiles.
            final double tileArea = w * h / Math.max(1d, Math.min((double) MAX_TILE_COUNT, count / 200d));
            // Each dimension gets at least one tile, so a thin or small extent still yields a 1 by
            // 1 grid.
            final int cols = Math.max(1, MathUtils.floor(w / Math.sqrt(tileArea)));
            final int rows = Math.max(1, MathUtils.floor(h / Math.sqrt(tileArea)));
            final int n = cols * rows;
            assert n <= MAX_TILE_COUNT;
            final double tileW = w / cols;
            final double tileH = h / rows;

            final double[] minXs = new double[n];
            final double[] maxXs = new double[n];
            final double[] minYs = new double[n];
            final double[] maxYs = new double[n];
            final double[] minLats = new double[n];
            final double[] maxLats = new double[n];
            final double[] minLons = new double[n];
            final double[] maxLons = new double[n];

            final double minX = cacheBuilder.getMinX();
            final double maxY = cacheBuilder.getMaxY();
            final GeoDatum geoDatum = cacheBuilder.getGeoDatum();

            // Tiles are numbered row by row from the north-west corner, since row 0 starts at
            // maxY; with 4 columns, row 1 column 2 is tile 6.
            for (int row = 0; row < rows; row++)
                for (int col = 0; col < cols; col++) {
                    final double tsx = minX + col * tileW;
                    final double tsy = maxY - row * tileH;

                    final int i = row * cols + col;
                    minXs[i] = tsx;
                    maxXs[i] = tsx + tileW;
                    minYs[i] = tsy - tileH;
                    maxYs[i] = tsy;

                    // The four corners are converted to lat/lon and their extremes taken, so the
                    // bounds enclose the tile even when the builder's grid is not aligned with
                    // lat/lon.
                    final GeoPoint nw = geoDatum.createXYZ(tsx, tsy, 0);
                    final GeoPoint ne = geoDatum.createXYZ(tsx + tileW, tsy, 0);
                    final GeoPoint sw = geoDatum.createXYZ(tsx, tsy - tileH, 0);
                    final GeoPoint se = geoDatum.createXYZ(tsx + tileW, tsy - tileH, 0);
                    minLats[i] = Math.min(sw.getLatitude(), se.getLatitude());
                    maxLats[i] = Math.max(nw.getLatitude(), ne.getLatitude());
                    minLons[i] = Math.min(nw.getLongitude(), sw.getLongitude());
                    maxLons[i] = Math.max(ne.getLongitude(), se.getLongitude());
                }
            // The new arrays are filled completely before they are published, so readers see
            // either the old or the new array of each field.
            this.minXs = minXs;
            this.maxXs = maxXs;
            this.minYs = minYs;
            this.maxYs = maxYs;
            this.minLats = minLats;
            this.maxLats = maxLats;
            this.minLons = minLons;
            this.maxLons = maxLons;
            this.tileCount = n;
            this.geoDatum = geoDatum;
            // Stored last, so the grid is only marked current after all bounds and the tile count
            // are set.
            this.builderModifiedTime = newTime;

        } catch (final Exception x) {
            log.warn("Can not connect to %s, %s", cacheBuilder, x);
            // On failure the tile count drops to 0 and the builder time to 0, so
            // isUpdateCacheRequired stops requesting writes.
            this.tileCount = 0;
            this.builderModifiedTime = 0;
        }
    }

    /**
     * Resizes every per-tile cache array to the same length; both callers hold loadLock.
     */
    private void enlargeArrays(final int newNTiles) {
        shapes = Clasz.weakReferences.resizeArray(shapes, newNTiles);
        softReferences = Clasz.softReferences.resizeArray(softReferences, newNTiles);
        cacheModifiedTimes = LongArrayUtils.resize(cacheModifiedTimes, newNTiles);
        attributesDirty = Clasz.booleans.resizeArray(attributesDirty, newNTiles);

        cacheMinLats = Clasz.doubles.resizeArray(cacheMinLats, newNTiles);
        cacheMaxLats = Clasz.doubles.resizeArray(cacheMaxLats, newNTiles);
        cacheMinLons = Clasz.doubles.resizeArray(cacheMinLons, newNTiles);
        cacheMaxLons = Clasz.doubles.resizeArray(cacheMaxLons, newNTiles);
    }

    /**
     * The shapes of the tile with points, lines and polygons.
     */
    @Override
    public @Nullable AttributedShapes load(final int tile, final double minX, final double minY, final double maxX, final double maxY) throws Exception {
        return load(tile, minX, minY, maxX, maxY, false);
    }

    /**
     * @return loaded tile shapes, null if the shapes are not yet available
     */
    public @Nullable AttributedShapes load(final int tile, final double minX, final double minY, final double maxX, final double maxY, final boolean pointsOnly) throws Exception {

        // The whole load runs under loadLock, so the per-tile arrays and the stored shapes for a
        // tile change together.
        try (AutoLock l = loadLock.lock()) {

            final File file = new File(cacheDir, tile + ".sll");
            // Records the current file time first, so isLoadRequired compares loaded shapes
            // against the file as it is now; a missing file gives 0 and means no load.
            cacheModifiedTimes[tile] = file.lastModified();
            AttributedShapes shapes = getLoadedShapes(tile, minX, minY, maxX, maxY);
            // When no reload is needed the shapes already in memory are returned, which is null
            // for tiles outside the requested area, never loaded or collected.
            if (!isLoadRequired(tile, minX, minY, maxX, maxY)) return shapes;

            // The shapes created below are stamped with this file time, which later reload checks
            // compare against.
            final long time = cacheModifiedTimes[tile];
            log.debug("Load cache file for %s tile %d", cacheBuilder, tile);

            GeoMultiPoints points = null;
            try (ShapeFileReader reader = new ShapeFileReader(file, GeoDatum.WGS_1984, true)) {
                shapeType = reader.getType().getShapeType();
                if (pointsOnly && shapeType != ShapeType.POINT) {
                    cacheModifiedTimes[tile]--;
                    return null;
                }

                points = loadShapes(reader);
            } catch (final IOException x) {
                // An unreadable file, a plain shp or a wrong datum is deleted and marked as
                // absent; its time 0 then differs from the builder time, so updateCache writes the
                // tile again.
                cacheModifiedTimes[tile] = 0;
                ExceptionUtils.logOnError(() -> FileUtils.deleteIfExists(file));
            }

            if (points == null) return null;

            // cache alleen de attributen waarin de gebruiker is geintereseerd
            final Map<String, String[]> textAttributes = new TreeMap<>();
            final Map<String, double[]> numberAttributes = new TreeMap<>();

            final File dbz = new File(cacheDir, tile + ".dbz");
            // Without a .dbz file, or without any wanted attributes, the shapes get empty
            // attribute maps.
            if (dbz.exists() && (!wantedTextAttributeNames.isEmpty() || !wantedNumberAttributeNames.isEmpty()))
                try (DBaseFileReader r = new DBaseFileReader(dbz, cacheBuilder.getCharSet(), TimeZoneUtils.GMT)) {
                    ShapeFileUtils.readAttributes(wantedTextAttributeNames, wantedNumberAttributeNames, r, points.size(), textAttributes, numberAttributes, configFiles);
                }

            shapes = new AttributedShapes(shapeType, points, textAttributes, numberAttributes, time);
            // The weak reference lets load and getLoadedShapes find the object while anything
            // holds it, and the soft reference keeps it reachable until memory runs short.
            this.shapes[tile] = new WeakReference<>(shapes);
            softReferences[tile] = new SoftReference<>(shapes);
            // The attributes now match the wanted sets, so only a later addWanted…Attribute forces
            // a reload.
            attributesDirty[tile] = false;
            return shapes;
        }
    }

    /**
     * An sll file is a shape file whose additional header bytes carry the name of its geo datum as
     * UTF-8; empty header bytes mean a plain shp file.
     */
    private GeoMultiPoints loadShapes(final ShapeFileReader reader) throws Exception {
        final String datumString = new String(reader.getAdditionalHeaderBytes(), StandardCharsets.UTF_8);
        ExceptionUtils.ioExceptionWhen(datumString.isEmpty(), "File format seems to be shp instead of a sll");
        if (geoDatum != null) {
            String datumName = geoDatum.getName();
            // For WGS 1984 the expected header is the datum name followed by " 2.0".
            if (geoDatum == GeoDatum.WGS_1984) datumName += " 2.0";
            // A datum mismatch throws an IOException, which load handles by deleting the file.
            ExceptionUtils.ioExceptionWhen(!TextUtils.equals(datumName, datumString), "Geo datum in sll file should be %s and not %s", datumName, datumString);
        }
        return reader.readAll();
    }

    /**
     * Writes one tile from the builder into the cache when the requested area touches the tile and
     * the file is out of date, holding cacheLock so only one tile is written at a time.
     */
    public void updateCache(final int tile, final double minX, final double minY, final double maxX, final double maxY) throws Exception {
        try (AutoLock l = cacheLock.lock()) {

            if (!isUpdateCacheRequired(tile, minX, minY, maxX, maxY)) return;
            if (tile >= cachedTileCount) {
                try (AutoLock ll = loadLock.lock()) {
                    // Grows the arrays to the current grid size before the tile index is used in
                    // them.
                    enlargeArrays(tileCount);
                }
            }

            // The builder time the current grid was computed for, so a newer builder change
            // rewrites the tile once validateBuilderInfo has recomputed the grid.
            final long time = builderModifiedTime;
            FileUtils.ensureDirExists(cacheDir);

            final File file = new File(cacheDir, tile + ".sll");
            // A tile is rewritten only when its file time is more than 2000 ms from the builder
            // time; a missing file has time 0 and is always written.
            if (Math.abs(file.lastModified() - time) > 2000) {

                // Grid size at the start of the write, later stored in the count file.
                final int nTiles = tileCount;

                // The builder writes into temporary files, which are moved into place only when
                // finished.
                final File sll = new File(cacheDir, tile + ".tmp.sll");
                final File dbz = new File(cacheDir, tile + ".tmp.dbz");
                try {
                    FileUtils.deleteIfExists(sll);
                    FileUtils.deleteIfExists(dbz);
                } catch (final IOException ignore) {
                    return; // kan op dit moment al een andere thread schrijven!
                }

                log.debug("Create new cache file for %s tile %d", cacheBuilder, tile);
                cacheBuilder.write(sll, minXs[tile], maxXs[tile], minYs[tile], maxYs[tile]);
                // wijzigingstijd gelijk aan die van de builder,
                // zodat dezelfde tile niet opnieuw wordt aangemaakt
                FileUtils.setLastModified(sll, time);
                FileUtils.setLastModified(dbz, time);
                try (AutoLock ll = loadLock.lock()) {
                    // Both moves happen under loadLock, so a load sees either the old or the new
                    // file pair.
                    FileUtils.move(sll, file, new CopyOption[]{StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING});
                    FileUtils.move(dbz, new File(cacheDir, tile + ".dbz"), new CopyOption[]{StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING});

                    // The count file is only written when the grid has more tiles than the cache
                    // knew of; a failed write is ignored.
                    if (cachedTileCount < nTiles) {
                        try {
                            // cacheDir kan door een ander verwijderd zijn
                            FileUtils.ensureDirExists(cacheDir);
                            FileUtils.writeText(new File(cacheDir, "count"), Integer.toString(nTiles));
                        } catch (final IOException ignore) {
                        }
                    }
                }
            }

            // Even when the file was already current, the grid bounds and builder time become this
            // tile's cache state, so isLoadRequired and the next isUpdateCacheRequired see it as
            // loaded.
            try (AutoLock ll = loadLock.lock()) {
                cacheMinLats[tile] = minLats[tile];
                cacheMaxLats[tile] = maxLats[tile];
                cacheMinLons[tile] = minLons[tile];
                cacheMaxLons[tile] = maxLons[tile];
                cacheModifiedTimes[tile] = time;
                cachedTileCount = tileCount;
            }
        }
    }

    /**
     * Checked in order: no file, empty file or an area outside the file's bounds need no load; a
     * tile never loaded, collected, with dirty attributes or with shapes older or newer than the
     * file does.
     */
    public boolean isLoadRequired(final int tile, final double minX, final double minY, final double maxX, final double maxY) {

        if (cacheModifiedTimes[tile] == 0) return false; // geen bestand
        if (Double.isInfinite(cacheMinLons[tile])) return false; // geen begrenzing, leeg bestand
        if (!GeoPointUtils.intersects(cacheMinLons[tile], cacheMaxLons[tile], cacheMinLats[tile], cacheMaxLats[tile], minX, minY, maxX, maxY, true)) return false;

        WeakReference<AttributedShapes> ref = shapes[tile];
        if (ref == null) return true;

        AttributedShapes s = ref.get();
        if (s == null) return true;
        if (attributesDirty[tile]) return true;

        return s.getModifiedTime() != cacheModifiedTimes[tile];
    }

    /**
     * Tests the requested area against the grid bounds, refreshing the grid first when the
     * scheduler is due.
     */
    public boolean isUpdateCacheRequired(final int tile, final double minX, final double minY, final double maxX, final double maxY) {

        validateBuilderInfoScheduler.runIfDue(this::validateBuilderInfo);

        if (!GeoPointUtils.intersects(minLons[tile], maxLons[tile], minLats[tile], maxLats[tile], minX, minY, maxX, maxY, true)) return false;
        if (builderModifiedTime == 0) return false; // geen actuele builder
        // Cache arrays shorter than the tile index mean its file has not been written yet.
        if (cacheModifiedTimes.length <= tile) return true; // bestand wordt gecreeerd
        // Uses the same 2000 ms tolerance as updateCache, so a file written with the builder time
        // counts as current.
        return Math.abs(cacheModifiedTimes[tile] - builderModifiedTime) > 2000;
    }

    @Override
    public void addWantedTextAttribute(final String name) {
        // A name already wanted is a duplicate and does not force any tile to reload.
        if (!wantedTextAttributeNames.add(name)) return;
        markAttributesDirty();
    }

    @Override
    public void addWantedNumberAttribute(final String name) {
        if (!wantedNumberAttributeNames.add(name)) return;
        markAttributesDirty();
    }

    void addConfigFile(final ConfigFile config) {
        configFiles.add(config);
    }

    /**
     * Marks every tile's attributes dirty, so the next load of any tile rereads its .dbz file with
     * the new wanted names.
     */
    private void markAttributesDirty() {
        boolean[] dirty = attributesDirty;

        try (AutoLock l = loadLock.lock()) {
            // markeer de attributen van alle tiles als verouderd
            Arrays.fill(dirty, true);
        }
    }

    @Override
    public ShapeType getShapeType() throws Exception {
        // Can still return null when every tile file is missing or empty.
        if (shapeType == null) scanCacheFiles();
        return shapeType;
    }

    /**
     * Returns the tile's shapes only when the area touches the file's bounds and the object is
     * still reachable, without reading any file.
     */
    public @Nullable AttributedShapes getLoadedShapes(final int tile, final double minX, final double minY, final double maxX, final double maxY) {

        if (!GeoPointUtils.intersects(cacheMinLons[tile], cacheMaxLons[tile], cacheMinLats[tile], cacheMaxLats[tile], minX, minY, maxX, maxY, true)) return null;

        WeakReference<AttributedShapes> ref = shapes[tile];
        if (ref == null) return null;

        return ref.get();
    }

    public void clearErrors() {
        cacheBuilder.clearErrors();
    }

    @Override
    public long getMemorySize() {
        // MemorySizeUtils.isAlreadyCounted keeps a resource reached twice in one count from being
        // added twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;

        WeakReference<AttributedShapes>[] refs = shapes;
        long size = 0;
        // Only shapes still reachable through their weak references count; collected tiles add
        // nothing.
        for (WeakReference<AttributedShapes> ref : refs)
            if (ref != null) {

                AttributedShapes s = ref.get();

                if (s != null) size += s.getMemorySize();
            }
        return size;
    }

    void clearSoftMemoryCache() {
        // Drops the soft references only; the shapes stay reachable through their weak references
        // until they are collected.
        Arrays.fill(softReferences, null);
    }

    @Override
    public String toString() {
        return cacheBuilder.toString();
    }
}
