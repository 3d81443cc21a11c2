/*
 * Serves the shapes of one map layer as a single tile, read from a .sll shape file and, for the
 * requested attribute columns, from a matching .dbf table. Callers register attribute names, which
 * marks the resource dirty. load then rereads both files from the current default file selection
 * and caches the result, and isLoadRequired decides whether to reload by comparing that selection
 * and its files with those last loaded. Files come either from a ConfigFiles whose defaults are
 * fetched on each call or from one fixed selection, depending on the constructor. load and the
 * attribute adders share the object's lock, and the other state is volatile so unsynchronized
 * readers see the latest result.
 */
package nl.ixvodex.fews.system.data.config.shapes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.lib.esri.EsriShapeFileReader;
import nl.ixvodex.lib.esri.EsriShapeFileUtils;
import nl.ixvodex.libx.geotools.DbaseFileReader;
import nl.ixvodex.libx.openmap.AttributedShapes;
import nl.ixvodex.libx.openmap.AttributedShapesResource;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geodatum.CompressedGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

public class DataStoreSllFileResource implements AttributedShapesResource {

    private final ConfigFiles<MapLayerDescriptor> mapLayerFiles;
    private final ConfigFileSelection<MapLayerDescriptor> mapLayerFileDefaults;
    private final String fileNameWithoutExt;
    private final GeoDatum geoDatum;
    private final Charset charset;
    /**
     * Attribute columns to read from the .dbf on the next load; names accumulate and are not
     * removed anywhere in this class.
     */
    private final Set<String> wantedTextAttributeNames = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> wantedNumberAttributeNames = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Set by loadShapes or getShapeType; stays null until an .sll header has been read.
     */
    private volatile ShapeType shapeType = null;
    /**
     * Selection, .sll and .dbf used by the last completed load, compared by identity in
     * isLoadRequired.
     */
    private volatile ConfigFileSelection loadedDefaultMapLayerFiles = null;
    private volatile ConfigFile loadedSllFile = null;
    private volatile ConfigFile loadedDbfFile = null;
    private volatile AttributedShapes shapes = null;
    /**
     * Set when a new attribute name is registered, so the next load rereads the files.
     */
    private volatile boolean dirty = false;


    public DataStoreSllFileResource(ConfigFiles<MapLayerDescriptor> mapLayerFiles, String fileNameWithoutExt, Charset charset, GeoDatum geoDatum) {
        this.mapLayerFiles = mapLayerFiles;
        this.mapLayerFileDefaults = null;
        this.fileNameWithoutExt = fileNameWithoutExt;
        this.charset = charset;
        this.geoDatum = geoDatum;
    }

    /**
     * Fixed-selection variant: mapLayerFiles stays null, and that null is what makes every lookup
     * use this selection.
     */
    public DataStoreSllFileResource(ConfigFileSelection<MapLayerDescriptor> mapLayerFileDefaults, String fileNameWithoutExt, Charset charset, GeoDatum geoDatum) {
        this.mapLayerFiles = null;
        this.mapLayerFileDefaults = mapLayerFileDefaults;
        this.fileNameWithoutExt = fileNameWithoutExt;
        this.charset = charset;
        this.geoDatum = geoDatum;
    }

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
    public synchronized AttributedShapes load(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) throws Exception {
        if (tileIndex != 0) throw new IllegalArgumentException("tileIndex != 0");
        // When nothing changed, the cached shapes are returned, which may be null if no read has
        // succeeded yet.
        if (!isLoadRequired(tileIndex, minLat, maxLat, minLong, maxLong)) return this.shapes;
        ConfigFileSelection<MapLayerDescriptor> defaultMapLayerFiles = mapLayerFiles != null ? mapLayerFiles.getDefaults() : mapLayerFileDefaults;
        ConfigFile sllFile = defaultMapLayerFiles.get(fileNameWithoutExt + ".sll");
        // Missing .sll: the selection is recorded as loaded and dirty is cleared, so calls do not
        // retry until the selection changes, and any earlier shapes stay returned.
        if (sllFile == null) {
            loadedDefaultMapLayerFiles = defaultMapLayerFiles;
            dirty = false;
            return this.shapes;
        }
        final GeoMultiPoints shapes;
        // Streamable files are read from a stream closed in finally; others are first loaded fully
        // into memory.
        if (sllFile.isStreamable()) {
            final InputStream inputStream = sllFile.createInputStream();
            try {
                EsriShapeFileReader reader = new EsriShapeFileReader(inputStream, sllFile.size(), sllFile.getUrl(), GeoDatum.WGS_1984, true);
                shapes = loadShapes(reader);
            } finally {
                inputStream.close();
            }
        } else {
            byte[] bytes = sllFile.getBytes();
            EsriShapeFileReader reader = new EsriShapeFileReader(new ByteArrayInputStream(bytes), bytes.length, sllFile.getUrl(), GeoDatum.WGS_1984, true);
            shapes = loadShapes(reader);
        }
        // A null result leaves the loaded markers and dirty as they were, so a later call can try
        // again.
        if (shapes == null) return this.shapes;
        int wantedTextCount = wantedTextAttributeNames.size();
        int wantedNumberCount = wantedNumberAttributeNames.size();
        // Capacity is the name count divided by the default 0.75 load factor, rounded up; for
        // example, 3 names give 4, which holds them without rehashing.
        Map<String, String[]> attributeTextValues = new HashMap<String, String[]>(MathUtils.ceil(wantedTextAttributeNames.size() / 0.75));
        Map<String, double[]> attributeNumberValues = new HashMap<String, double[]>(MathUtils.ceil(wantedNumberAttributeNames.size() / 0.75));
        ConfigFile dbfFile = defaultMapLayerFiles.get(fileNameWithoutExt + ".dbf");
        // The .dbf is read only when it exists and at least one attribute is wanted; otherwise
        // both maps stay empty.
        if (dbfFile != null && (!wantedTextAttributeNames.isEmpty() || !wantedNumberAttributeNames.isEmpty())) {
            // A local file is opened directly; otherwise the stream is wrapped in a channel, and
            // the channel and stream are closed in nested finally blocks.
            if (dbfFile.getFile() != null) {
                DbaseFileReader reader = new DbaseFileReader(dbfFile.getFile(), charset);
                try {
                    EsriShapeFileUtils.readAttributes(wantedTextAttributeNames, wantedNumberAttributeNames, reader, shapes.size(), fileNameWithoutExt, attributeTextValues, attributeNumberValues);
                } finally {
                    reader.close();
                }
            } else {
                final InputStream inputStream = dbfFile.createInputStream();
                try {
                    ReadableByteChannel channel = Channels.newChannel(inputStream);
                    try {
                        DbaseFileReader reader = new DbaseFileReader(channel, true, charset);
                        EsriShapeFileUtils.readAttributes(wantedTextAttributeNames, wantedNumberAttributeNames, reader, shapes.size(), fileNameWithoutExt, attributeTextValues, attributeNumberValues);
                    } finally {
                        channel.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
        }
        for (String[] strings : attributeTextValues.values()) TextUtils.intern(strings);
        // Markers are stored only after both files were read, so an exception part way leaves the
        // previous markers and dirty flag in place.
        loadedDefaultMapLayerFiles = defaultMapLayerFiles;
        loadedSllFile = sllFile;
        loadedDbfFile = dbfFile;
        // Names added while the files were being read keep the resource dirty.
        dirty = wantedTextAttributeNames.size() != wantedTextCount || wantedNumberAttributeNames.size() != wantedNumberCount;
        // The .sll modification time is kept with the shapes.
        this.shapes = new AttributedShapes(shapeType, shapes, attributeTextValues, attributeNumberValues, sllFile.getModifiedTime());
        return this.shapes;
    }

    private GeoMultiPoints loadShapes(EsriShapeFileReader reader) throws IOException {
        // The extra header bytes carry a datum name as UTF-8 text. Only when it equals "WGS 1984"
        // are the extents of compressed shapes recalculated; other shapes are kept as read.
        String sllGeoDatum = new String(reader.getAdditionalHeaderBytes(), "UTF-8");
        // Sets the shape type as a side effect, before the shapes are read.
        shapeType = reader.getShapeType().getShapeType();
        GeoMultiPoints res = reader.readAll();
        if (sllGeoDatum.equals("WGS 1984")) {
            int n = res.size();
            for (int i = 0; i < n; i++) {
                GeoMultiPoint shape = res.get(i);
                if (shape instanceof CompressedGeoMultiPoint) {
                    CompressedGeoMultiPoint compressedGeoMultiPoint = (CompressedGeoMultiPoint) shape;
                    compressedGeoMultiPoint.recalculateExtent();
                }
            }
        }
        return res;
    }

    @Override
    public void updateCache(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) throws IOException {
        // Only load's result is kept, so there is no cache to update; the tile index is still
        // checked.
        if (tileIndex != 0) throw new IllegalArgumentException("tileIndex != 0");
    }

    @Override
    public boolean isLoadRequired(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) {
        if (dirty) return true;
        ConfigFileSelection<MapLayerDescriptor> defaultMapLayerFiles = mapLayerFiles != null ? mapLayerFiles.getDefaults() : mapLayerFileDefaults;
        // The same selection object means nothing changed since the last load.
        if (loadedDefaultMapLayerFiles == defaultMapLayerFiles) return false;
        // the selection changed; reload only when it refers to other sll or dbf files
        ConfigFile sllFile = defaultMapLayerFiles.get(fileNameWithoutExt + ".sll");
        // With no .sll in the new selection, the old shapes are kept without a reload, since load
        // would find no file either.
        if (sllFile == null) return false;
        // A file differing by identity from the loaded one forces a reload, including a .dbf that
        // appeared or disappeared.
        if (loadedDbfFile != defaultMapLayerFiles.get(fileNameWithoutExt + ".dbf")) return true;
        if (loadedSllFile != sllFile) return true;
        // Same files under a new selection object need no reload; loadedDefaultMapLayerFiles is
        // not updated here, so this comparison runs again until the next load.
        return false;
    }

    @Override
    public boolean isUpdateCacheRequired(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) {
        // Always false, in line with updateCache doing nothing.
        return false;
    }

    @Override
    public synchronized void addWantedTextAttribute(String attributeName) {
        // A duplicate name returns false and leaves dirty unchanged; a new name makes the next
        // isLoadRequired return true.
        boolean successful = wantedTextAttributeNames.add(attributeName);
        if (!successful) return;
        dirty = true;
    }

    @Override
    public synchronized void addWantedNumberAttribute(String attributeName) {
        boolean successful = wantedNumberAttributeNames.add(attributeName);
        if (!successful) return;
        dirty = true;
    }

    @Override
    public ShapeType getShapeType() throws Exception {
        // Returns the type read earlier when known; otherwise it reads only the .sll header.
        if (this.shapeType != null) return this.shapeType;
        ConfigFileSelection<MapLayerDescriptor> defaultMapLayerFiles = mapLayerFiles != null ? mapLayerFiles.getDefaults() : mapLayerFileDefaults;
        ConfigFile sllFile = defaultMapLayerFiles.get(fileNameWithoutExt + ".sll");
        if (sllFile == null) return this.shapeType;
        // Non-streamable files are not read here, leaving the type null until load reads them.
        if (!sllFile.isStreamable()) return this.shapeType;
        try {
            final InputStream inputStream = sllFile.createInputStream();
            try {
                EsriShapeFileReader reader = new EsriShapeFileReader(inputStream, sllFile.size(), sllFile.getUrl(), GeoDatum.WGS_1984, true);
                ShapeType shapeType = reader.getShapeType().getShapeType();
                this.shapeType = shapeType;
                return shapeType;
            } finally {
                inputStream.close();
            }
        }
        catch (IOException e) {
            return this.shapeType;
        }
    }

    @Override
    public AttributedShapes getLoadedShapes(int tileIndex, double minLat, double maxLat, double minLong, double maxLong) {
        // Returns whatever load last cached, without checking whether it is still current.
        return shapes;
    }

    public long getMemorySize() {
        // Copied to a local so the null check and the call use the same value, even if load
        // replaces it concurrently.
        AttributedShapes shapes = this.shapes;
        if (shapes == null) return 0;
        return shapes.getMemorySize();
    }
}
