/*
 * Builds the full, cross-linked set of locations from the region configuration, then serves it as
 * a fixed list with id lookup, subsets and map geometries. The static create path does the
 * loading. It reads a locations file and a location-sets file and adds rows from shape-file dbf
 * tables and database tables. It falls back to an external locations table only when nothing was
 * read, and then links parents, children and related locations. Each instance keeps the caller's
 * array for order and a hash map for id lookup, and fills its point, polygon and line geometries
 * lazily on first use. For text attribute constraints on lists longer than ten, filtering uses a
 * run-length table of repeated attribute values plus a value id table, so the constraint is tested
 * once per distinct value instead of once per location.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.tables.external.LocationsTable;
import nl.ixvodex.util.ArrayKey;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntIntMap;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.LinesGeometry;
import nl.ixvodex.util.coverage.PointsGeometry;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.EmptyGeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

import static java.lang.Math.abs;
import static nl.ixvodex.fews.system.data.config.CastorUtils.getDbf;
import static nl.ixvodex.fews.system.data.config.files.RegionConfigType.LOCATIONS;
import static nl.ixvodex.fews.system.data.config.files.RegionConfigType.LOCATION_SETS;
import static nl.ixvodex.fews.system.data.config.region.Location.createAllValidConstraintFromCastor;
import static nl.ixvodex.fews.system.data.config.region.LocationUtils.asList;
import static nl.ixvodex.util.ArrayKey.asKey;
import static nl.ixvodex.util.ByteArrayUtils.resize;
import static nl.ixvodex.util.ExceptionUtils.getMessage;
import static nl.ixvodex.util.ObjectArrayUtils.copyOf;
import static nl.ixvodex.util.geodatum.GeoDatum.WGS_1984;
import static nl.ixvodex.util.geodatum.GeoPointUtils.ensureGeoDatum;

/**
 * Neither the array nor the map is reassigned or modified after the constructor; only the geometry
 * and attribute caches below are assigned later.
 */
public final class ImmutableLocationList implements Locations {
    private static final Logger log= Logger.getLogger(ImmutableLocationList.class);

    /**
     * Covers this object only; getMemorySize adds the shallow sizes of the map and array to it.
     */
    public static final long SHALLOW_MEMORY_SIZE= MemorySizeUtils.getShallowSizeOfInstanceOf(ImmutableLocationList.class);

    /**
     * Id to location, filled by the constructor, which rejects duplicate ids, so its size equals
     * array.length.
     */
    private final Map<String, Location> map;
    /**
     * The caller's array as passed in; it defines the order used by get(int), indexOf and every
     * filter method.
     */
    private final Location[] array;
    /**
     * Zero means not computed yet; hashCode stores a real hash of zero as one, so a computed value
     * is never mistaken for an empty cache.
     */
    private transient int cachedHashCode= 0;
    /**
     * Both flags are computed once in the constructor; the line flag decides whether
     * getLinesGeometry builds anything.
     */
    private final boolean polygonAvailableForEveryLocation;
    private final boolean lineAvailableForEveryLocation;

    /**
     * Built on first use and then reused. The polygon caches keep one entry for WGS 1984 and one
     * for the most recently requested other datum.
     */
    private PointsGeometry cachedPointsGeometry= null;
    private PolygonsGeometry cachedWgs84PolygonsGeometry= null;
    private PolygonsGeometry cachedPolygonsGeometry= null;
    private LinesGeometry cachedLinesGeometry= null;
    /**
     * Keyed by the attribute definitions of a constraint: the run-length table of repeated text
     * values and the matching value id table, both read by fastAddTo. The maps themselves are
     * created on first use.
     */
    private ConcurrentHashMap<ArrayKey<AttributeDef>, byte[]> attributeRepeats= null;
    private ConcurrentHashMap<ArrayKey<AttributeDef>, int[]> attributeValueIntIds= null;

    /**
     * The four checked arguments must be non-null; locationsTable and cacheDir are passed on as
     * given. The result follows the insertion order of the linked map, so entries from the
     * locations file come first, then location-set rows in configuration order.
     */
    static Locations create(ConfigFileSelection<RegionConfigType> configFiles, DataStoreMapLayerResources mapLayerResources, LocationsTable locationsTable, Icons icons, AttributeModifiers attributeModifiers, File cacheDir) {
        if (configFiles == null) throw new IllegalArgumentException("configFiles == null");
        if (mapLayerResources == null) throw new IllegalArgumentException("mapLayerResources == null");
        if (icons == null) throw new IllegalArgumentException("icons == null");
        if (attributeModifiers == null) throw new IllegalArgumentException("attributeModifiers == null");

        // A missing or unreadable locations file is treated as absent: the error is logged and
        // loading continues with the location sets only.
        final ConfigFile locationsConfigFile= configFiles.get(LOCATIONS);
        LocationsComplexType locationsComplexType;
        try {
            locationsComplexType= locationsConfigFile == null ? null : locationsConfigFile.unmarshal(LocationsComplexType.class);
        }
        catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            locationsComplexType= null;
        }

        final ConfigFile locationSetsConfigFile= configFiles.get(LOCATION_SETS);
        LocationSetsComplexType locationSetsComplexType;
        try {
            locationSetsComplexType= locationSetsConfigFile == null ? null : locationSetsConfigFile.unmarshal(LocationSetsComplexType.class);
        }
        catch (Exception e) {
            log.error(e.getMessage());
            locationSetsComplexType= null;
        }

        // Keeps first-insertion order; when a duplicate id is put, the later location replaces the
        // value but keeps the earlier position.
        final Map<String, Location> map= new LinkedHashMap<String, Location>();
        // Filled by the parsers with the parent id each child names. Parents are resolved only
        // after every source has been read, so a child may name a parent that is defined later or
        // in another source.
        final Map<Location, String> parentLocationIds= new HashMap<Location, String>();

        if (locationsComplexType != null) {
            String url= locationsConfigFile.getShortUrl();
            // The datum and time zone apply to every location in the file; an invalid time zone is
            // logged and falls back to GMT.
            final GeoDatum geoDatum= GeoDatum.get(locationsComplexType.getGeoDatum());
            assert geoDatum != null;
            TimeZone timeZone;
            try {
                timeZone= CastorUtils.createTimeZoneFromCastor(locationsComplexType.getTimeZone(), DateUtils.GMT);
            }
            catch (ValidationException e) {
                log.error("Config.Error:" + e.getMessage(), e);
                timeZone= TimeZoneUtils.GMT;
            }
            final int n= locationsComplexType.getLocationCount();
            for (int i= 0; i < n; i++) {
                final LocationComplexType locationComplexType= locationsComplexType.getLocation(i);
                try {
                    // A null result is skipped silently; an exception drops only this location and
                    // the loop goes on with the next one.
                    final Location location= Location.getLocationFromCastor(locationComplexType, geoDatum, locationsConfigFile, timeZone, parentLocationIds, attributeModifiers, url);
                    if (location != null) {
                        // On a repeated id the later location wins, and the error is only logged.
                        final Location existing= map.put(location.getId(), location);
                        if (existing != null)
                            log.error("Config.Error: location id " + location.getId() + " listed twice in\n" + locationsConfigFile);
                    }
                }
                catch (Exception e) {
                    log.error("Config.Error: location id " + locationComplexType.getId() + ' ' + getMessage(e) + '\n' + locationsConfigFile, e);
                }
            }
        }
        if (locationSetsComplexType != null) {
            // Passed to every parser call, so its counts accumulate across all location sets.
            final ObjectCounter<String> tableListedTwiceDetector= new ObjectCounter<String>(1);
            for (int n= locationSetsComplexType.getLocationSetCount(), i= 0; i < n; i++) {
                final LocationSetComplexType locationSet= locationSetsComplexType.getLocationSet(i);
                for (int m= locationSet.getLocationSetComplexTypeChoiceCount(), j= 0; j < m; j++) {
                    // Each choice item is read as either a shape file or a database table; an item
                    // with neither is ignored.
                    final LocationSetComplexTypeChoiceItem choiceItem= locationSet.getLocationSetComplexTypeChoice(j).getLocationSetComplexTypeChoiceItem();
                    final LocationSetShapeFileComplexType shapeFile= choiceItem.getEsriShapeFile();
                    final LocationSetDatabaseTableComplexType table= choiceItem.getTable();
                    if (shapeFile != null)
                        parseDBaseFile(mapLayerResources, icons, attributeModifiers, locationsConfigFile, locationSetsConfigFile, map, parentLocationIds, tableListedTwiceDetector, locationSet, shapeFile);
                    else if (table != null)
                        parseDatabaseTable(icons, attributeModifiers, locationsConfigFile, locationSetsConfigFile, map, parentLocationIds, tableListedTwiceDetector, locationSet, table, cacheDir);
                }
            }
        }
        // The external table is used only when the configuration produced no location at all, for
        // example when both files are missing or unreadable.
        if (map.isEmpty() && locationsTable != null) {
            if (log.isInfoEnabled()) log.info("Use locations from external table");
            try {
                locationsTable.readAll(parentLocationIds, icons, map,  attributeModifiers);
            }
            catch (Exception e) { log.error("Config.Error: Can not read external locations table" + locationsTable, e); }
        }

        // Groups children by parent, so that each parent receives its whole child list in one call
        // below.
        final MultiHashMap<Location, Location> multiHashMap= new MultiHashMap<Location, Location>(map.size());
        for (final Map.Entry<Location, String> entry : parentLocationIds.entrySet()) {
            final Location location= entry.getKey();
            assert map.containsKey(location.getId());
            final String parentLocationId= entry.getValue();
            // An unknown parent id is logged; that child gets no parent and is not added to any
            // child list.
            final Location parentLocation= map.get(parentLocationId);
            if (parentLocation == null) {
                log.error("Config.Error: Parent location id not found " + parentLocationId + " for " + location.getId() + '\n' + locationsConfigFile);
                continue;
            }
            multiHashMap.add(parentLocation, location);
            location.initParentLocation(parentLocation);
        }
        // First pass, run on the finished list: related locations are frozen against it and each
        // parent receives its direct children.
        final Locations res= LocationUtils.asList(map.values());
        for (int n= res.size(), i= 0; i < n; i++) {
            final Location location= res.get(i);
            final RelatedLocations relatedLocations= location.getRelatedLocations();
            if (relatedLocations != RelatedLocations.NONE)
                relatedLocations.freeze(res, location, locationsConfigFile, locationSetsConfigFile);
            if (multiHashMap.containsKey(location)) {
                // The array is sized exactly to this parent's child count.
                Location[] children= multiHashMap.toArray(location, new Location[multiHashMap.size(location)]);
                assert children.length > 0;
                location.initChildLocations(asList(children));
            }
        }
        // Second pass, started only after the first pass has given every location its direct
        // children. It gathers descendants at all levels and adds each polygon and line size to
        // the shared memory total of mapLayerResources.
        for (int n= res.size(), i= 0; i < n; i++) {
            final Location location= res.get(i);
            location.initAllLevelChildLocations();
            if (location.getPolygon() != null)
                mapLayerResources.incrementSharedMemorySize(location.getPolygon().getMemorySize());
            if (location.getLine() != null)
                mapLayerResources.incrementSharedMemorySize(location.getLine().getMemorySize());
        }
        return res;
    }

    /**
     * Reads one shape-file location set. The dbf rows are parsed against the shapes resource,
     * optional attribute files are applied, and the result is merged into map. The reader is
     * closed whether or not parsing succeeds. Any exception is logged with the shape file, and the
     * caller goes on with the remaining location sets.
     */
    private static void parseDBaseFile(DataStoreMapLayerResources mapLayerResources, Icons icons, AttributeModifiers attributeModifiers, ConfigFile locationsConfigFile, ConfigFile locationSetsConfigFile, Map<String, Location> map, Map<Location, String> parentLocationIds, ObjectCounter<String> tableListedTwiceDetector, LocationSetComplexType locationSet, LocationSetShapeFileComplexType shapeFile) {
        final ConfigFileSelection<MapLayerDescriptor> mapLayerFiles= mapLayerResources.getMapLayerFiles();
        // The charset and datum come from the shape file element and are used both for the shapes
        // and for the dbf text.
        final AttributedShapesResource shapesResource= mapLayerResources.getShapesResource(shapeFile.getFile(), LocationsDBaseParser.getGeoDatum(shapeFile), Charset.forName(shapeFile.getCharset().toString()), locationSetsConfigFile);
        try {
            final ConfigFile dbaseFile= getDbf(mapLayerResources.getMapLayerFiles(), shapeFile.getFile(), locationSetsConfigFile);
            if (dbaseFile == null) {
                log.error("Config.Error:Can not find dbf file\n" + shapeFile);
                return;
            }
            final File file= dbaseFile.getFile();
            // A dbf without a file on disk is named by its original file name in messages; the
            // parser learns whether it is disk-backed through file != null.
            final String virtualFileName= file != null ? file.getPath() : dbaseFile.getOriginalFileName();
            final DBaseFileReader reader= new DBaseFileReader(dbaseFile.createInputStream(), virtualFileName, 0, Charset.forName(shapeFile.getCharset().toString()), TimeZoneUtils.GMT);
            try {
                final LocationsDBaseParser parser= new LocationsDBaseParser(shapeFile.getLocationSetTableGroup(), icons, locationSetsConfigFile, locationSet.getId(), LocationsDBaseParser.getGeoDatum(shapeFile), LocationAttributesDbfFileParser.hasAttributeFileLocationsRelations(shapeFile));
                final Location.Constraint constraint= createAllValidConstraintFromCastor(locationSet.getConstraints(), locationSet.getId(), locationSetsConfigFile);
                Map<String, Location> shapeLocations= parser.parse(reader, shapesResource, file != null, constraint, parentLocationIds, tableListedTwiceDetector, attributeModifiers);
                // Attribute files are applied after parsing and before merging, so the merged
                // locations already carry those attributes.
                LocationAttributesDbfFileParser.parseAttributeFiles(shapeFile, mapLayerFiles, shapeLocations, locationSetsConfigFile, locationSet.getId(), parser.getAttributeIds());
                addDBaseLocations(locationsConfigFile, map, locationSet, shapeLocations.values(), reader.getVirtualFileName());
            }
            finally {
                reader.close();
            }
        }
        catch (Exception e) {
            log.error("Config.Error:" + getMessage(e) + '"' + shapeFile, e);
        }
    }

    /**
     * Same flow as parseDBaseFile, but for a database table read through a dbf-style reader: the
     * parser gets a null shapes resource, and no attribute files are parsed.
     */
    private static void parseDatabaseTable(Icons icons, AttributeModifiers attributeModifiers, ConfigFile locationsConfigFile, ConfigFile locationSetsConfigFile, Map<String, Location> map, Map<Location, String> parentLocationIds, ObjectCounter<String> tableListedTwiceDetector, LocationSetComplexType locationSet, LocationSetDatabaseTableComplexType table, File cacheDir) {
        try {
            final DBaseFileReader reader= LocationsTableAsDBase.getReader(table, locationsConfigFile, cacheDir);
            try {
                final LocationsDBaseParser parser= new LocationsDBaseParser(table.getLocationSetTableGroup(), icons, locationSetsConfigFile, locationSet.getId(), GeoDatum.get(table.getGeoDatum()), false);
                final Location.Constraint constraint= createAllValidConstraintFromCastor(locationSet.getConstraints(), locationSet.getId(), locationSetsConfigFile);
                Map<String, Location> shapeLocations= parser.parse(reader, null, false, constraint, parentLocationIds, tableListedTwiceDetector, attributeModifiers);
                addDBaseLocations(locationsConfigFile, map, locationSet, shapeLocations.values(), reader.getVirtualFileName());
            }
            finally {
                reader.close();
            }
        }
        catch (Exception e) {
            log.error("Config.Error:" + getMessage(e) + '"' + locationSet.getId(), e);
        }
    }

    /**
     * Merges parsed locations into map. A duplicate id replaces the earlier location, and the log
     * says where the earlier one came from: an entry without a shape-file or table set id came
     * from the locations file, otherwise its set id is named.
     */
    private static void addDBaseLocations(ConfigFile locationsConfigFile, Map<String, Location> map, LocationSetComplexType locationSet, Collection<Location> newLocations, String virtualFileName) {
        for (Location location : newLocations) {
            final Location existing= map.put(location.getId(), location);
            if (existing == null) continue;
            final String creatorLocationSet= existing.getShapeFileOrTableLocationSetId();
            if (creatorLocationSet == null) {
                log.error("Config.Error: location id " + location.getId() + " read from  " + virtualFileName + " in location set " + locationSet.getId() + " already defined as separate location in\n" + locationsConfigFile);
                continue;
            }
            log.error("Config.Error: location id " + location.getId() + " read from " + virtualFileName + " in location set " + locationSet.getId() + " already read from other shape file or database table in location set " + creatorLocationSet);
        }
    }

    /**
     * Each location is followed by " ; ", so an empty list gives an empty string.
     */
    @Override
    public String toString() {
        StringBuilder s= new StringBuilder(100);
        if (array.length > 0) {
            for (int i= 0; i  < array.length; i++) {
                Location location= array[i];
                s.append(location + " ; ");
            }
        }
        return s.toString();
    }

    /**
     * Rejects a null array, null elements and duplicate ids with IllegalArgumentException; with
     * assertions enabled, it also refuses fewer than two locations. The array is stored without
     * copying, so the caller must not modify it afterwards.
     */
    public ImmutableLocationList(Location[] locations) {
        if (locations == null) throw new IllegalArgumentException("locations == null");
        if (ObjectArrayUtils.containsNull(locations)) throw new IllegalArgumentException("ObjectArrayUtils.containsNull(locations)");
        assert locations.length > 1;

        array= locations;
        // The capacity is length / 0.75 rounded up, which keeps the default load factor from
        // forcing a rehash while filling; 3 locations give 4.
        map= new HashMap<String, Location>(MathUtils.ceil(locations.length / 0.75));
        for (int i= 0; i < locations.length; i++) {
            final Location location= locations[i];
            // put returns the earlier entry for a repeated id, which aborts construction.
            final Location o= map.put(location.getId(), location);
            if (o != null) throw new IllegalArgumentException("Duplicate Location found in argument locations");
        }

        polygonAvailableForEveryLocation= isPolygonAvailableForEveryLocation(locations);
        lineAvailableForEveryLocation= isLineAvailableForEveryLocation(locations);
    }

    @Override
    public Location get(final String id) {
        return map.get(id);
    }

    @Override
    public Location get(final int index) {
        return array[index];
    }

    @Override
    public Location getFirst() {
        // Returns null rather than throwing for an empty list.
        if (array.length == 0) return null;
        return get(0);
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public boolean isEmpty() {
        return array.length == 0;
    }

    /**
     * Membership is by id only, so a different Location object with the same id counts as
     * contained.
     */
    @Override
    public boolean contains(final Location location) {
        return map.containsKey(location.getId());
    }

    @Override
    public boolean containsId(final String id) {
        return map.containsKey(id);
    }

    /**
     * Identity is tried first because it is the cheapest check. If that fails, a failed id lookup
     * returns -1 without scanning, and only otherwise is an equals-based scan done.
     */
    @Override
    public int indexOf(final Location location) {
        final int res= ObjectArrayUtils.indexOfReference(array, location);
        if (res != -1) return res;
        if (!contains(location)) return -1;
        return ObjectArrayUtils.indexOf(array, location);
    }

    /**
     * Hash codes are compared first; both are cached after their first call, so most unequal lists
     * are rejected without scanning their elements.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (ImmutableLocationList.class != o.getClass()) return false;
        return equals((ImmutableLocationList)o);
    }

    /**
     * Two lists are equal when they hold the same locations in the same order, compared element by
     * element with Location.equals.
     */
    public boolean equals(final ImmutableLocationList o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        return Arrays.equals(array, o.array);
    }

    /**
     * The first call hashes the array and later calls return the stored value; a computed 0 is
     * stored as 1, because 0 marks the cache as empty.
     */
    @Override
    public int hashCode() {
        int h= cachedHashCode;
        if (h != 0) return h;
        h= Arrays.hashCode(array);
        if (h == 0)
            h= 1;
        cachedHashCode= h;
        return h;
    }

    /**
     * Keeps this list's order. A one-element argument is returned as is when contained, and
     * Locations.NONE otherwise, which avoids building a new list.
     */
    @Override
    public Locations retainAll(final Locations locations) {
        if (this == locations) return locations;
        if (locations.size() == 1) {
            if (contains(locations.get(0)))
                return locations;
            return Locations.NONE;
        }
        final List<Location> res= new ArrayList<Location>(Math.min(locations.size(), array.length));
        for (int i= 0; i < array.length; i++) {
            final Location loc= array[i];
            if (locations.contains(loc))
                res.add(loc);
        }
        return LocationUtils.asList(res);
    }

    /**
     * Same filtering against a set, in this list's order, with no shortcuts.
     */
    @Override
    public Locations retainAll(final Set<Location> locations) {
        final List<Location> res= new ArrayList<Location>(Math.min(locations.size(), array.length));
        for (int i= 0; i < array.length; i++) {
            final Location loc= array[i];
            if (locations.contains(loc))
                res.add(loc);
        }
        return LocationUtils.asList(res);
    }

    /**
     * When all locations share one datum, points are used as stored. Any mix, for example two
     * locations in one datum and one in another, converts every point to WGS 1984, so the geometry
     * has a single datum. The result is cached, and an empty list yields empty arrays.
     */
    @Override
    public Geometry getPointsGeometry() {
        if (cachedPointsGeometry != null) return cachedPointsGeometry;

        int size= size();
        final GeoPoint[] points= new GeoPoint[size];
        final String[] labels= new String[size];
        if (size > 0) {
            final Location[] array= this.array;
            // The first location's datum is the reference, and the scan stops at the first
            // location that differs.
            GeoDatum geoDatum= array[0].getGeoPoint().getType();
            boolean convertToWgs84= false;
            for (int i= 1; i < size; i++)
                if (geoDatum != array[i].getGeoPoint().getType()) {
                    convertToWgs84= true;
                    break;
                }
            if (convertToWgs84) {
                for (int i= 0; i < size; i++) {
                    Location location= array[i];
                    points[i]= ensureGeoDatum(location.getGeoPoint(), WGS_1984);
                    labels[i]= location.getId();
                }
            }
            else {
                for (int i= 0; i < size; i++) {
                    Location location= array[i];
                    points[i]= location.getGeoPoint();
                    labels[i]= location.getId();
                }
            }
        }
        cachedPointsGeometry= new PointsGeometry(points, labels);
        return cachedPointsGeometry;
    }

    /**
     * Location polygons are stored in WGS 1984 and converted to the requested datum. The non-WGS
     * cache holds only the last datum asked for and is replaced when a different one is requested.
     */
    @Override
    public Geometry getPolygonsGeometry(GeoDatum geoDatum) {
        if (geoDatum == WGS_1984) {
            final PolygonsGeometry cachedWgs84PolygonsGeometry= this.cachedWgs84PolygonsGeometry;
            if (cachedWgs84PolygonsGeometry != null) return cachedWgs84PolygonsGeometry;
        }
        else {
            final PolygonsGeometry cachedPolygonsGeometry= this.cachedPolygonsGeometry;
            if (cachedPolygonsGeometry != null && cachedPolygonsGeometry.getGeoDatum() == geoDatum)
                return cachedPolygonsGeometry;
        }

        final GeoMultiPoint[] polygons= new GeoMultiPoint[size()];
        final GeoPoint[] points= new GeoPoint[size()];
        final String[] labels= new String[size()];
        double[] areas= new double[size()];

        // A location without a polygon gets the datum's empty multipoint and a NaN area, so every
        // array stays aligned with the list.
        final EmptyGeoMultiPoint emptyGeoMultiPoint= EmptyGeoMultiPoint.getInstance(geoDatum);
        boolean hasArea= false;
        for (int i= 0; i < array.length; i++) {
            final Location location= array[i];
            final GeoMultiPoint polygon= location.getPolygon();
            if (polygon == null) {
                polygons[i]= emptyGeoMultiPoint;
                areas[i]= Double.NaN;
            }
            else {
                assert polygon.getGeoDatum() == WGS_1984;
                polygons[i]= polygon.convert(geoDatum);
                final double area= location.getPolygonGeometry().getArea(0);
                areas[i]= area;
                if (!Double.isNaN(area)) hasArea= true;
            }
            points[i]= ensureGeoDatum(location.getGeoPoint(), geoDatum);
            labels[i]= location.getId();
        }
        // When no location has a known area, null is passed instead of an all-NaN array.
        if (!hasArea) areas= null;

        final PolygonsGeometry res= new PolygonsGeometry(polygons, points, areas, labels);
        assert res.getGeoDatum() == geoDatum;
        if (geoDatum == WGS_1984)
            this.cachedWgs84PolygonsGeometry= res;
        else
            this.cachedPolygonsGeometry= res;
        return res;
    }

    /**
     * Returns null whenever any location lacks a line. That null is not cached, but it comes from
     * a stored flag. Lines are used as stored in WGS 1984, and no areas are passed.
     */
    @Override
    public Geometry getLinesGeometry() {
        if (cachedLinesGeometry != null) return cachedLinesGeometry;
        if (!lineAvailableForEveryLocation) return null;

        final GeoMultiPoint[] polygons= new GeoMultiPoint[size()];
        final GeoPoint[] points= new GeoPoint[size()];
        final String[] labels= new String[size()];
        for (int i= 0; i < array.length; i++) {
            final Location location= array[i];
            final GeoMultiPoint line= location.getLine();
            assert line.getGeoDatum() == WGS_1984;
            polygons[i]= line;
            points[i]= ensureGeoDatum(location.getGeoPoint(), WGS_1984);
            labels[i]= location.getId();
        }

        final LinesGeometry res= new LinesGeometry(polygons, points, null, labels);
        cachedLinesGeometry= res;
        return res;
    }

    /**
     * Order follows the list; the result is an empty array when every location has a polygon.
     */
    @Override
    public Location[] getPolygonlessLocations() {
        List<Location> res= new ArrayList<Location>(size());
        for (int i= 0; i < array.length; i++) {
            Location location= array[i];
            if (location.getPolygon() == null)
                res.add(location);
        }
        return res.toArray(new Location[res.size()]);
    }

    private static boolean isPolygonAvailableForEveryLocation(Location[] locations) {
        for (int i= 0; i < locations.length; i++)
            if (locations[i].getPolygon() == null) return false;
        return true;
    }

    private static boolean isLineAvailableForEveryLocation(Location[] locations) {
        for (int i= 0; i < locations.length; i++)
            if (locations[i].getLine() == null) return false;
        return true;
    }

    @Override
    public boolean isPolygonAvailableForEveryLocation() {
        return polygonAvailableForEveryLocation;
    }

    @Override
    public boolean isLineAvailableForEveryLocation() {
        return lineAvailableForEveryLocation;
    }

    /**
     * Sorts a copy by the locations' natural order and leaves this list unchanged.
     */
    @Override
    public Locations getSorted() {
        final Location[] res= copyOf(array);
        Arrays.sort(res);
        return asList(res);
    }

    /**
     * Uses the fast path for text attribute constraints on more than ten locations. Otherwise it
     * tests each location, growing the result array from ten slots as needed.
     */
    @Override
    public Locations getSubSet(Location.Constraint constraint) {
        final AttributeDef[] attributeDefs= constraint.getAttributeDefs();
        if (attributeDefs != null && AttributeDef.getCommonType(attributeDefs) == AttributeDef.Type.TEXT && array.length > 10) {
            List<Location> res= new ArrayList<Location>();
            fastAddTo(res, constraint);
            return asList(res);
        }

        Location[] res= new Location[10];
        int j= 0;
        for (int i= 0; i < array.length; i++) {
            Location location= array[i];
            if (constraint.isValid(location)) {
                if (j >= res.length)
                    res= ObjectArrayUtils.ensureCapacity(res, j + 1);
                res[j++]= location;
            }
        }
        // Only the first j slots form the result.
        return asList(res, 0, j);
    }

    /**
     * Same growth scheme as getSubSet, keeping the locations visible at the given time.
     */
    @Override
    public Locations getVisible(long time) {
        Location[] res= new Location[10];
        int j= 0;
        for (int i= 0; i < array.length; i++) {
            Location location= array[i];
            if (location.isVisible(time)) {
                if (j >= res.length)
                    res= ObjectArrayUtils.ensureCapacity(res, j + 1);
                res[j++]= location;
            }
        }
        return asList(res, 0, j);
    }

    /**
     * Same fast-path condition as getSubSet; matches are added to the collection in list order.
     */
    @Override
    public void addTo(Collection<Location> collection, Location.Constraint constraint) {
        final AttributeDef[] attributeDefs= constraint.getAttributeDefs();
        if (attributeDefs != null && AttributeDef.getCommonType(attributeDefs) == AttributeDef.Type.TEXT && array.length > 10)
            fastAddTo(collection, constraint);
        else
            slowAddTo(constraint, collection);
    }

    /**
     * Counts this object plus the shallow sizes of map and array; the locations themselves are not
     * included.
     */
    @Override
    public long getMemorySize() {
        long res= SHALLOW_MEMORY_SIZE;
        res+= MemorySizeUtils.getShallowSizeOf(map);
        res+= MemorySizeUtils.getShallowSizeOf(array);
        return res;
    }

    /**
     * Walks the list in step with the run table and the value id table. A positive run entry
     * covers that many consecutive locations with the same text, so one test decides the whole
     * run. A negative entry covers that many single locations, each with its own id. Outcomes are
     * remembered per value id, so the constraint is tested once per distinct text combination.
     * Every location sharing that combination then gets the same outcome.
     */
    private void fastAddTo(Collection<Location> collection, Location.Constraint constraint) {
        final AttributeDef[] attributeDefs= constraint.getAttributeDefs();
        final Location[] array= this.array;
        final byte[] repeats= getAttributeValueRepeats(attributeDefs);
        final int[] intIds= getAttributeValueIntIds(attributeDefs);
        // Maps a value id to its outcome: 1 is valid, 0 is invalid, -1 is unknown.
        final IntIntMap cache= new IntIntMap();
        // One last valid id and four last invalid ids are checked before the map; the slots start
        // at MIN_VALUE to mean empty.
        int validIntId= Integer.MIN_VALUE;
        int invalidIntIdA= Integer.MIN_VALUE;
        int invalidIntIdB= Integer.MIN_VALUE;
        int invalidIntIdC= Integer.MIN_VALUE;
        int invalidIntIdD= Integer.MIN_VALUE;
        // k indexes repeats, p indexes intIds and i indexes array; repeat holds the unfinished
        // part of the current run entry.
        int k= 0;
        int p= 0;
        int i= 0;
        int repeat= 0;
        while (i < array.length) {
            if (repeat == 0)
                repeat= repeats[k++];
            assert repeat != 0;
            // There is one id per run or per single location, so p advances once per pass while i
            // may jump over a whole run.
            final int intId= intIds[p++];
            final Location location= array[i++];
            final boolean valid;
            if (validIntId == intId)
                valid= true;
            else if (invalidIntIdA == intId || invalidIntIdB == intId|| invalidIntIdC == intId || invalidIntIdD == intId)
                valid= false;
            else {
                final int bool= cache.get(intId, -1);
                if (bool != -1)
                    valid= bool == 1;
                else {
                    valid= constraint.isValid(location);
                    // The -1 return confirms that this id was not cached before.
                    final int existing= cache.put(intId, valid ? 1 : 0, -1);
                    assert existing == -1;
                }
                if (valid)
                    validIntId= intId;
                else {
                    // Shifts the four invalid slots, dropping the oldest.
                    invalidIntIdD= invalidIntIdC;
                    invalidIntIdC= invalidIntIdB;
                    invalidIntIdB= invalidIntIdA;
                    invalidIntIdA= intId;
                }
            }
            if (valid) {
                collection.add(location);
                // For a positive run, the first location was tested above and the remaining repeat
                // - 1 are added untested. For repeats [3, -1] with a valid first location,
                // locations 0 to 2 are added in this pass and i ends at 3.
                if (repeat > 0) {
                    for (int j= 1; j < repeat; j++)
                        collection.add(array[i++]);
                    repeat= 0;
                }
                else
                    repeat++;
            }
            else {
                // An invalid positive run skips its remaining repeat - 1 locations. A negative
                // entry counts up by one toward zero for each single location.
                if (repeat > 0) {
                    i+= repeat - 1;
                    repeat= 0;
                }
                else
                    repeat++;
            }
        }
        // Both tables must be used up exactly when the list ends.
        assert k == repeats.length;
        assert p == intIds.length;
    }

    /**
     * Tests every location; used when the fast-path conditions do not hold.
     */
    private void slowAddTo(Location.Constraint constraint, Collection<Location> collection) {
        final Location[] array= this.array;
        for (final Location location : array)
            if (constraint.isValid(location))
                collection.add(location);
    }

    /**
     * Run-length table over the list for the given text attributes, cached per definition array. A
     * positive k covers k consecutive locations with equal text, and a negative -k covers k
     * consecutive locations that each differ from the next. The last location is always left for a
     * trailing -1. Texts A A A give [2, -1], A B C give [-2, -1], and A B B give [-1, 1, -1].
     */
    private byte[] getAttributeValueRepeats(AttributeDef[] attributeDefs) {
        ConcurrentHashMap<ArrayKey<AttributeDef>, byte[]> attributeRepeats= this.attributeRepeats;
        if (attributeRepeats == null) {
            attributeRepeats= new ConcurrentHashMap<ArrayKey<AttributeDef>, byte[]>();
            this.attributeRepeats= attributeRepeats;
        }
        else {
            byte[] res= attributeRepeats.get(asKey(attributeDefs));
            if (res != null) return res;
        }
        assert AttributeDef.getCommonType(attributeDefs) == AttributeDef.Type.TEXT;
        byte[] res= new byte[array.length];
        byte counter= 0;
        int j= 0;
        // Equality below is by reference between the returned arrays; currentText is passed along
        // with each lookup for that comparison.
        String[] currentText= array[0].getAttributes().getText(attributeDefs);
        for (int i= 1; i < array.length; i++) {
            String[] nextText= array[i].getAttributes().getText(attributeDefs, currentText);
            boolean equals= nextText == currentText;
            // An equal run starts: any pending run of singles is flushed, and location i - 1
            // counts as the first of the new run.
            if (counter <= 0 && equals) {
                if (counter < 0)
                    res[j++]= counter;
                counter= 1;
                currentText= nextText;
            }
            else if (counter == 0) {
                // The first comparison differed, so location 0 becomes a single.
                counter= -1;
                currentText= nextText;
            }
            else {
                // Extends the current run by location i - 1 in the run's direction.
                if (counter > 0)
                    counter++;
                else
                    counter--;
                // Flushing at the byte limits keeps the counter from overflowing; the next
                // location then starts a fresh entry.
                if (counter == Byte.MIN_VALUE) {
                    res[j++]= counter;
                    counter= 0;
                }
                // An equal run also ends when location i differs. Location i - 1 was already
                // counted, so location i starts afresh.
                if (counter == Byte.MAX_VALUE || counter > 0 && !equals) {
                    res[j++]= counter;
                    counter= 0;
                }
                currentText= nextText;
            }
        }
        if (counter != 0)
            res[j++]= counter;
        // Trailing entry for the last location, which the loop never counts.
        res[j++]= -1;

        // Trimmed to the entries written. Each entry is nonzero and covers distinct locations, so
        // their absolute values sum to the list length.
        res= resize(res, j);
        attributeRepeats.put(asKey(attributeDefs), res);
        assert absSum(res) == array.length;
        return res;
    }

    /**
     * Absolute sum of the run entries; used only in the assertion that the runs cover the whole
     * list.
     */
    private static int absSum(byte[] array) {
        int res= 0;
        for (int i= 0; i < array.length; i++)
            res+= abs(array[i]);
        return res;
    }

    /**
     * Holds one id per positive run and one per location in negative runs, in the order fastAddTo
     * reads them. Equal text combinations share an id taken from the unique list, and a null text
     * gets -1. For texts A A A, with repeats [2, -1], both entries receive the same id.
     */
    private int[] getAttributeValueIntIds(AttributeDef[] attributeDefs) {
        ConcurrentHashMap<ArrayKey<AttributeDef>, int[]> attributeValueIntIds= this.attributeValueIntIds;
        if (attributeValueIntIds == null) {
            attributeValueIntIds= new ConcurrentHashMap<ArrayKey<AttributeDef>, int[]>();
            this.attributeValueIntIds= attributeValueIntIds;
        }
        else {
            int[] res= attributeValueIntIds.get(asKey(attributeDefs));
            if (res != null) return res;
        }
        assert AttributeDef.getCommonType(attributeDefs) == AttributeDef.Type.TEXT;
        // Built from the cached run table, so both tables describe the same runs.
        final byte[]repeats= getAttributeValueRepeats(attributeDefs);
        assert repeats != null;
        final UniqueList<ArrayKey<String>> uniqueList= new UniqueList<ArrayKey<String>>();
        final Location[] array= this.array;
        final int[] res= new int[getCompressedIntIdArrayLength(repeats)];
        int j= 0;
        int k= 0;
        int repeat= 0;
        for (int i= 0; i < res.length; i++) {
            if (repeat == 0)
                repeat= repeats[k++];
            assert repeat != 0;
            final String[] value= array[j].getAttributes().getText(attributeDefs);
            // The first location of a positive run stands for the whole run.
            res[i]= value==null ? -1 : uniqueList.addIfAbsentIndexOf(asKey(value));
            // A positive entry jumps over the whole run; a negative entry steps one location and
            // counts toward zero.
            if (repeat > 0) {
                j+= repeat;
                repeat= 0;
            }
            else {
                j++;
                repeat++;
            }
        }
        assert array.length == j;
        assert repeats.length == k;
        attributeValueIntIds.put(asKey(attributeDefs), res);
        return res;
    }

    /**
     * Negative entries contribute their length and positive ones contribute 1; [-2, 3, -1] gives
     * 4.
     */
    private static int getCompressedIntIdArrayLength(byte[] repeats) {
        int res= 0;
        for (int i= 0; i < repeats.length; i++) {
            final byte repeat= repeats[i];
            if (repeat < 0)
                res+= -repeat;
            else
                res++;
        }
        return res;
    }
}
