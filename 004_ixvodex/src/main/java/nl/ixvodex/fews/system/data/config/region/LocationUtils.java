/*
 * Builds, loads and queries immutable collections of Location objects. The asList factories turn
 * empty input into the shared Location.NONE, a single element into that Location itself (a
 * Location is itself a Locations), and anything larger into an UnmodifiableLocationList, so
 * callers never need to care which shape they get. The package-private create method is the region
 * load path. It reads locations files, then location set files backed by shape/dBase files, CSV
 * files or database tables, and then, only if nothing else was found, an external table. All of
 * these append into one shared EntrySet and a child-to-parent-id map, and parent links are
 * resolved only after every source has been read. The public helpers compute time sets, memory
 * sizes, visibility windows, relation lookups and duplicate-free merges over existing collections.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.castor.DatabaseChoice;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetTableSequence1;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.DBaseReaderFactory;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.shapes.ShapeReaderFactory;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.tables.external.LocationsTable;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DoubleRange;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Index;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Utility methods for {@link Location}s (and {@link Locations}) and collections of {@link Location}s.
 */
@SuppressWarnings("unchecked")
public final class LocationUtils {
    private static final Logger log = LogManager.getLogger();

    /**
     * Read once when the class loads, defaulting to false. While it is false, a shape or CSV
     * location set whose data file resolves to an external file is rejected with a config error
     * instead of being read.
     */
    private static final boolean ALLOW_EXTERNAL_LOCATION_SET_FILES = GlobalProperties.getBoolean("allowExternalLocationSetFiles", false);

    /**
     * A ConcurrentHashMap, so several threads can look up and insert comparators per attribute
     * definition without an extra lock.
     */
    private static final ConcurrentHashMap<AttributeDef, Comparator<Location>> ATTRIBUTE_COMPARATORS = new ConcurrentHashMap<>();

    /**
     * The class holds only static methods and is never instantiated.
     */
    private LocationUtils() {}

    /**
     * A List is passed on to the List overload. Any other collection of two or more elements is
     * turned into an array and wrapped as unsorted (false), with no constraint and no sort
     * attribute (AttributeDef.NONE).
     */
    public static Locations asList(final Collection<Location> collection) {
        if (collection instanceof List) return asList((List<Location>) collection);
        final int size = collection.size();
        if (size == 0) return Location.NONE;
        if (size == 1) return collection.iterator().next();
        return new UnmodifiableLocationList(Location.clasz.newArrayFrom(collection), false, null, AttributeDef.NONE);
    }

    /**
     * @return Locations containing each location once
     */
    public static Locations merge(final Collection<Locations> locations) {
        // Size shortcuts: with no inputs the result is NONE. With exactly one input that same
        // Locations object is returned, so the time-dependent constraint check and the duplicate
        // removal below are not applied to it.
        final int size = locations.size();
        if (size == 0) return Location.NONE;
        if (size == 1) return locations.iterator().next();

        // The index set is built lazily. It is only needed once more than 10 locations have been
        // merged, because below that a linear reference scan is cheaper.
        IntSet set = null;
        // Starts as an empty array, so the first location added triggers the resize below.
        Location[] mergedArray = Location.clasz.emptyArray();
        int mergedSize = 0;

        for (final Locations nextLocations : locations) {
            // A location set whose constraint depends on time has no single member list, so
            // merging it is refused with an IllegalArgumentException rather than silently using
            // one moment's members.
            if (nextLocations instanceof LocationSet)
                if (((LocationSet) nextLocations).hasTimeDependentConstraint())
                    throw new IllegalArgumentException("((LocationSet) locations).hasTimeDependentConstraint()");

            // Merged size at the start of this input. The resize below grows the array to this
            // value plus the whole input size, which fits every element of the input even if none
            // turn out to be duplicates.
            final int current = mergedSize;
            for (int i = 0, nextSize = nextLocations.size(); i < nextSize; i++) {
                final Location nextLocation = nextLocations.get(i);
                // The first location can never be a duplicate, so the duplicate check is skipped
                // while nothing has been merged yet.
                if (mergedSize > 0) {
                    // Above 10 merged locations, duplicates are detected by location index. The
                    // set is filled once from everything merged so far, and because mergedSize
                    // only grows it is reused, and extended by add, for every later location.
                    if (mergedSize > 10) {
                        if (set == null) set = LocationUtils.toIndexSet(mergedArray, 0, mergedSize);
                        if (!set.add(nextLocation.getIndex()))
                            //already added
                            continue;
                    } else {
                        // Small case: duplicates are detected by object identity with a linear
                        // scan over the merged prefix.
                        if (ObjectArrayUtils.indexOfReference(mergedArray, 0, mergedSize, nextLocation) != -1)
                            //already added
                            continue;
                    }
                }

                // Grows at most once per input. Example: after a first input of 4, a second input
                // of 6 grows the array from 4 to 10 slots when its first new location arrives.
                if (mergedSize >= mergedArray.length)
                    mergedArray = Location.clasz.resizeArray(mergedArray, current + nextLocations.size());

                mergedArray[mergedSize++] = nextLocation;
            }
        }

        // Only the filled prefix is used. asList copies the range unless the array is exactly
        // full.
        return asList(mergedArray, 0, mergedSize);
    }

    /**
     * Concatenates both collections without removing duplicates. A location present in both
     * appears twice in the result.
     */
    public static Locations join(final Locations left, final Locations right) {
        final Location[] merge = Location.clasz.newArray(left.size() + right.size());
        // Index supplies consecutive slots to the lambdas, which cannot update a local counter.
        // With a left size of 2 and a right size of 3, the left fills slots 0 and 1 and the right
        // fills slots 2 to 4.
        final Index index = new Index();
        left.forEach(o -> merge[index.next()] = (Location) o);
        right.forEach(o -> merge[index.next()] = (Location) o);

        return asList(merge);
    }

    /**
     * The comparator is optional. When it is given, the array is sorted and the list is flagged as
     * sorted (true). When it is null, the original iteration order is kept and the list is flagged
     * as unsorted.
     */
    public static Locations asList(final Collection<Location> collection, final Comparator<Location> comparator) {
        final int size = collection.size();
        if (size == 0) return Location.NONE;
        if (size == 1) return collection.iterator().next();
        final Location[] locations = Location.clasz.newArrayFrom(collection);
        if (comparator != null) Arrays.sort(locations, comparator);
        return new UnmodifiableLocationList(locations, comparator != null, null, AttributeDef.NONE);
    }

    /**
     * Builds the array and applies the array overload, so its empty, single and null-element rules
     * apply here too.
     */
    public static Locations asList(final ArrayBuilder<Location> arrayBuilder) {
        return asList(arrayBuilder.build());
    }

    /**
     * Same shortcuts as the general Collection overload, but the single element is fetched by
     * position instead of through an iterator.
     */
    public static Locations asList(final List<Location> collection) {
        final int size = collection.size();
        if (size == 0) return Location.NONE;
        if (size == 1) return collection.get(0);
        return new UnmodifiableLocationList(Location.clasz.newArrayFrom(collection), false, null, AttributeDef.NONE);
    }

    /**
     * Same shape rules for an UnmodifiableList source: NONE, the single Location, or a new list
     * built from an array of its elements.
     */
    public static Locations asList(final UnmodifiableList<Location> collection) {
        final int size = collection.size();
        if (size == 0) return Location.NONE;
        if (size == 1) return collection.get(0);
        return new UnmodifiableLocationList(Location.clasz.newArrayFrom(collection), false, null, AttributeDef.NONE);
    }

    /**
     * For two or more elements, the caller's array object itself is handed to the
     * UnmodifiableLocationList constructor. A lone element must not be null, because it is
     * returned directly as the result.
     */
    public static Locations asList(final Location... locations) {
        final int length = locations.length;
        if (length > 1) return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        if (length == 0) return Location.NONE;
        final Location location = locations[0];
        if (location == null) throw new IllegalArgumentException("locations[0] == null");
        return location;
    }

    /**
     * Same shape rules as the varargs asList, but lists of two or more come from
     * UnmodifiableLocationList.getCached instead of a new instance.
     */
    public static Locations getCachedList(final Location... locations) {
        final int length = locations.length;
        if (length > 1) return UnmodifiableLocationList.getCached(locations);
        if (length == 0) return Location.NONE;
        final Location location = locations[0];
        if (location == null) throw new IllegalArgumentException("locations[0] == null");
        return location;
    }

    /**
     * Exposes the range [from, from + size). The caller's array is used directly only when the
     * range covers it completely. Example: from 2 and size 3 on a 10-element array wraps a copy of
     * elements 2 to 4.
     */
    public static Locations asList(final Location[] locations, final int from, final int size) {
        if (size == 0) return Location.NONE;
        if (size == 1) return locations[from];
        if (from == 0 && locations.length == size)
            return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        return new UnmodifiableLocationList(Location.clasz.copyOfArrayRange(locations, from, size), false, null,
                AttributeDef.NONE);
    }

    /**
     * allValid and the constraint are passed on to the list. A single location is returned on its
     * own only when there is no constraint, because a bare Location cannot carry the constraint.
     */
    public static Locations asList(
            final Location[] locations, final boolean allValid, final Constraint<Location> locationConstraint) {
        final int size = locations.length;
        if (size == 0) return Location.NONE;
        if (size == 1 && locationConstraint == null) return locations[0];
        return new UnmodifiableLocationList(locations, allValid, locationConstraint, AttributeDef.NONE);
    }

    /**
     * With a comparator, the range is always copied before sorting, so the caller's array is never
     * reordered. Without a comparator, it follows the same copy rule as the plain range overload.
     */
    public static Locations asList(final Location[] locations, final int from, final int size, final Comparator<Location> comparator) {
        if (size == 0) return Location.NONE;
        if (size == 1) return locations[from];
        if (from == 0 && locations.length == size && comparator == null)
            return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        final Location[] copy = Location.clasz.copyOfArrayRange(locations, from, size);
        if (comparator != null) Arrays.sort(copy, comparator);
        return new UnmodifiableLocationList(copy, comparator != null, null, AttributeDef.NONE);
    }

    /**
     * Sorted, distinct times inside the period at which any of the locations changes or stops
     * being visible.
     */
    public static long[] getTimesInPeriod(final Locations locations, final Period period) {
        return getTimes(locations, period, new TimeSet(16)).toSortedArray();
    }

    /**
     * Adds each stored time of each location that lies in the period, skipping the Long.MIN_VALUE
     * slot that stands for "from the beginning". It also adds the first moment after the
     * visibility end. Example: visibility ending at 1000 with 1000 inside the period adds 1001.
     */
    private static TimeSet getTimes(final Locations locations, final Period period, TimeSet times) {
        for (int i = 0; i < locations.size(); i++) {
            final Location location = locations.get(i);
            for (int j = 0; j < location.getTimeCount(); j++) {
                final long time = location.getTime(j);
                if (time != Long.MIN_VALUE && period.contains(time)) {
                    if (times == null) times = new TimeSet(16);
                    times.add(time);
                }
            }

            final long endTime = location.getVisibilityPeriod().getEndTime();
            // An open end (Long.MAX_VALUE) is skipped, so the + 1 below never overflows.
            if (period.contains(endTime) && endTime != Long.MAX_VALUE) times.add(location.getVisibilityPeriod().getEndTime() + 1);
        }
        return times;
    }

    /**
     * True as soon as one location reports isTemporary. An empty collection gives false.
     */
    public static boolean containsTemporary(final Locations locations) {
        return locations.anyMatch(o -> o.isTemporary());
    }

    /**
     * A missing sigma coordinate is NaN, and NaN < 0 is false, so only locations with a real
     * negative sigma count.
     */
    public static boolean containsNegativeSigma(final Locations locations) {
        return locations.anyMatch(o -> o.getLayerSigmaCoordinate() < 0);
    }

    /**
     * Adds up to nine CSV_EXPORT_* attribute definitions if absent and writes one value per
     * location into each. Each location's attributes for preferredTime are unfrozen, filled and
     * frozen again, so the method changes the given locations in place.
     */
    public static void createCsvExportColumns(
            final AttributeDefs definitions,
            final Locations locations,
            final long preferredTime
    ) {
        final AttributeDef idAttribute = definitions.addIfAbsent("CSV_EXPORT_ID", AttributeDef.Type.TEXT);
        final AttributeDef parentIdAttribute = definitions.addIfAbsent("CSV_EXPORT_PARENT_ID", AttributeDef.Type.TEXT);
        final AttributeDef nameAttribute = definitions.addIfAbsent("CSV_EXPORT_NAME", AttributeDef.Type.TEXT);
        final AttributeDef shortNameAttribute = definitions.addIfAbsent("CSV_EXPORT_SHORT_NAME", AttributeDef.Type.TEXT);
        final AttributeDef descriptionAttribute = definitions.addIfAbsent("CSV_EXPORT_DESCRIPTION", AttributeDef.Type.TEXT);
        final AttributeDef tooltipAttribute = definitions.addIfAbsent("CSV_EXPORT_TOOLTIP", AttributeDef.Type.TEXT);
        final AttributeDef xAttribute = definitions.addIfAbsent("CSV_EXPORT_X", AttributeDef.Type.NUMBER);
        final AttributeDef yAttribute = definitions.addIfAbsent("CSV_EXPORT_Y", AttributeDef.Type.NUMBER);
        final AttributeDef zAttribute = definitions.addIfAbsent("CSV_EXPORT_Z", AttributeDef.Type.NUMBER);

        // Every location is filled, whatever its visibility. A location without a parent gets the
        // parent id of Location.NONE.
        locations.forEach(o -> {
            final Location location = (Location) o;
            final Attributes attributes = location.unfreezeAttributes(preferredTime, definitions);
            attributes.initText(idAttribute, 0, location.getId(), ConfigFile.NONE);
            // The name is left empty when it is the same as the id, and the short name when it
            // equals the name. This keeps redundant columns empty in the export.
            attributes.initText(nameAttribute, 0, TextUtils.internEquals(location.getName(), location.getId()) ? null : location.getName(), ConfigFile.NONE);
            attributes.initText(descriptionAttribute, 0, TextUtils.trimToNull(location.getDescription()), ConfigFile.NONE);
            attributes.initText(shortNameAttribute, 0,
                    TextUtils.equals(location.getShortName(), location.getName()) ? null : TextUtils.trimToNull(location.getShortName()),
                    ConfigFile.NONE);
            attributes.initText(parentIdAttribute, 0, location.getParentLocation().getId(), ConfigFile.NONE);
            attributes.initText(tooltipAttribute, 0, TextUtils.trimToNull(location.getToolTipText()), ConfigFile.NONE);
            // Coordinates are taken at Long.MAX_VALUE, that is the latest known position, and
            // narrowed to float.
            final GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
            attributes.initNumber(xAttribute, 0, (float) geoPoint.getX(), ConfigFile.NONE);
            attributes.initNumber(yAttribute, 0, (float) geoPoint.getY(), ConfigFile.NONE);
            attributes.initNumber(zAttribute, 0, (float) geoPoint.getZ(), ConfigFile.NONE);
            attributes.freeze();
        });
    } // createCsvExportColumns

    /**
     * True when at least one location has a real parent, that is a parent that is not NONE.
     */
    public static boolean containsAnyChildLocation(final Locations locations) {
        return locations.anyMatch(o -> !((Location) o).getParentLocation().isNone());
    } // containsAnyChildLocation

    /**
     * Sums the attribute memory over every stored time of every location. The same identity map is
     * handed to every getMemorySize call across all locations and times, in contrast to the
     * polygon and line sums below, which reset their map per location.
     */
    public static long getAttributesMemorySize(Locations locations) {
        IdentityHashMap<Object, Object> mappings = new IdentityHashMap<>(1);
        long memorySize = 0;
        final int size = locations.size();
        for (int i = 0; i < size; i++) {
            Location location = locations.get(i);
            final int timeCount = location.getTimeCount();
            for (int j = 0; j < timeCount; j++)
                memorySize += location.getAttributes(location.getTime(j)).getMemorySize(mappings);
        }
        return memorySize;
    }

    /**
     * Same pattern as the attribute sum, applied to the related-locations objects of every stored
     * time, with one identity map shared across the whole loop.
     */
    public static long getRelationsMemorySize(Locations locations) {
        IdentityHashMap<Object, Object> mappings = new IdentityHashMap<>(1);
        long memorySize = 0;
        final int size = locations.size();
        for (int i = 0; i < size; i++) {
            Location location = locations.get(i);
            final int timeCount = location.getTimeCount();
            for (int j = 0; j < timeCount; j++)
                memorySize += location.getRelatedLocations(location.getTime(j)).getMemorySize(mappings);
        }
        return memorySize;
    }

    /**
     * The identity map is cleared per location. A polygon object shared by several times of one
     * location is counted once, but the same object on two locations is counted twice. Example:
     * one 1 kB polygon used at 3 times of a location adds 1 kB, not 3 kB.
     */
    public static long getPolygonsMemorySize(Locations locations) {
        long memorySize = 0;
        IdentityHashMap<Geometry, Geometry> mappings = new IdentityHashMap<>();
        final int size = locations.size();
        for (int i = 0; i < size; i++) {
            Location location = locations.get(i);
            mappings.clear();
            final int timeCount = location.getTimeCount();
            for (int j = 0; j < timeCount; j++) {
                final Geometry polygon = location.getPolygonGeometry(location.getTime(j));
                if (polygon != null) {
                    Geometry old = mappings.put(polygon, polygon);
                    if (old == null) memorySize += polygon.getMemorySize();
                }
            }
        }
        return memorySize;
    } // getPolygonsMemorySize

    /**
     * Same counting as for polygons, applied to line geometries: once per distinct object within a
     * location, and again for each location that uses it.
     */
    public static long getLinesMemorySize(Locations locations) {
        long memorySize = 0;
        IdentityHashMap<Geometry, Geometry> mappings = new IdentityHashMap<>();
        final int size = locations.size();
        for (int i = 0; i < size; i++) {
            Location location = locations.get(i);
            mappings.clear();
            final int timeCount = location.getTimeCount();
            for (int j = 0; j < timeCount; j++) {
                final Geometry line = location.getLineGeometry(location.getTime(j));
                if (line != null) {
                    Geometry old = mappings.put(line, line);
                    if (old == null) memorySize += line.getMemorySize();
                }
            }
        }
        return memorySize;
    } // getLinesMemorySize

    /**
     * The order of steps matters. Every source must append to the shared entries before parent ids
     * can be resolved, because a parent may be defined in a later file or source. Freezing, memory
     * correction and the persistent-id check all need the final, complete list.
     */
    static RegionLocations create(
            final AttributeDefs attributeDefs,
            final ConfigFileSelection<RegionConfigType> configFiles,
            final MapLayerResources mapLayerResources,
            final LocationsTable externalLocationsTable,
            final Icons iconsMap,
            final AttributeModifiers attributeModifiers,
            final File localLocationsDir,
            final TabularConfigFileInfos configFileInfos) {
        // attributeDefs, externalLocationsTable, localLocationsDir and configFileInfos are not
        // checked here. The external table may be null, in which case it is simply not used.
        Arguments.require.notNull(configFiles).notNull(mapLayerResources).notNull(iconsMap).notNull(attributeModifiers);

        final EntrySet<Location> entries = new EntrySet<>(Location.clasz);
        // Parent ids are kept as strings keyed by the child until every source is parsed. They are
        // then resolved in initParentChildRelations.
        final Map<Location, String> locationToParentId = new HashMap<>();
        // Shared across all location set files, so only the first occurrence of a location set id
        // is parsed and later ones are skipped.
        final Set<String> locationSetIds = new HashSet<>();
        final Deduplicator deduplicator = new Deduplicator();
        final LocationRelations relations = new LocationRelations();
        final LocationContext context = new LocationContext(
                mapLayerResources,
                mapLayerResources.getMapLayerFiles(),
                iconsMap,
                attributeDefs,
                relations,
                attributeModifiers);

        //Extract all locations from all locations files
        parseLocationFiles(context, configFiles, entries, locationToParentId);

        //Extract all locations from all location set files (also from shape and database)
        parseLocationSetFiles(context, configFiles, localLocationsDir, entries, locationToParentId, locationSetIds, configFileInfos, deduplicator);

        // Only contributes locations when the files above produced none. See the guard in
        // parseExternalLocationsTable.
        parseExternalLocationsTable(context, externalLocationsTable, entries, locationToParentId);

        final RegionLocations regionLocations = new RegionLocations(entries, relations);

        //Validate Parents after all locations have been parsed
        initParentChildRelations(regionLocations, locationToParentId);

        // Freezing happens after parent and child links are set, so the links are part of each
        // location's frozen state.
        regionLocations.forEach(o -> o.freeze(entries));

        // Adds shared polygon and line memory to mapLayerResources. This must be done after
        // freezing, when each location's geometry per time is fixed.
        correctMemorySizeShapes(regionLocations, mapLayerResources);

        PersistentIds.checkUniquenessPersistentIds((UnmodifiableList) regionLocations);

        return regionLocations;
    } // create

    /**
     * Unlike getPolygonsMemorySize, polygons and lines share one identity map per location. A
     * GeoMultiPoint used as both polygon and line of the same location, or at several of its
     * times, is added only once.
     */
    private static void correctMemorySizeShapes(Locations regionLocations, MapLayerResources mapLayerResources) {
        //Update mapLayerResources.sharedMemorySize for shared polygons and lines
        IdentityHashMap<GeoMultiPoint, GeoMultiPoint> geos = new IdentityHashMap<>();
        regionLocations.forEach(o -> {
            Location location = (Location) o;
            geos.clear();
            final int timeCount = location.getTimeCount();
            for (int j = 0; j < timeCount; j++) {
                final long time = location.getTime(j);
                GeoMultiPoint polygon = location.getPolygon(time);
                if (polygon != null) {
                    GeoMultiPoint old = geos.put(polygon, polygon);
                    if (old == null) mapLayerResources.incrementSharedMemorySize(polygon.getMemorySize());
                }
                GeoMultiPoint line = location.getLine(time);
                if (line != null) {
                    GeoMultiPoint old = geos.put(line, line);
                    if (old == null) mapLayerResources.incrementSharedMemorySize(line.getMemorySize());
                }
            }
        });
    } // correctMemorySizeShapes

    /**
     * Resolves the stored parent ids to locations and records each parent link, then gives every
     * remaining location NONE as its parent. It logs circular parent chains, and finally gives
     * each location its child list, or NONE when it has no children or the sigma rules reject
     * them.
     */
    private static void initParentChildRelations(final RegionLocations regionLocations,
            final Map<Location, String> locationToParentId) {

        final MultiHashMap<Location, Location> childLocations = new MultiHashMap<>(regionLocations.size());
        for (Map.Entry<Location, String> entry : locationToParentId.entrySet()) {
            final Location child = entry.getKey();

            // Ignore locations which are not in regionLocations
            if (regionLocations.get(child.getId()) == null) continue;

            final String parentId = entry.getValue();
            // A parent id that does not resolve is logged. The child then gets NONE as its parent
            // in the defaulting step below.
            final Location parent = regionLocations.get(parentId);
            if (parent == null) {
                log.error("Config.Error: Parent location id not found %s for %s%n%s", parentId, child.getId(), child.getConfigFile());
                continue;
            }
            childLocations.add(parent, child);
            child.initParentLocation(parent);
        }

        //Ensure that all locations are initParentLocation
        regionLocations.forEachWhere(o -> !o.isParentLocationInitialised(), o -> o.initParentLocation(Location.NONE));

        //Check for parent recursion
        regionLocations.forEachWhere(o -> !o.validateParentRecursion(), o -> log.error(
                "Config.Error: Parent location circular reference detected for %s%n%s", o.getId(), o.getConfigFile()));

        // The order of children comes from iterating locationToParentId, a HashMap, so it follows
        // no configuration order. If the sigma validation fails, the parent gets no children at
        // all rather than a partial list.
        regionLocations.forEach(o -> {
            final Location parent = o;
            if (!childLocations.containsKey(parent)) {
                parent.initChildLocations(Location.NONE);
                return;
            }
            final Location[] children = childLocations.toArray(parent, new Location[childLocations.size(parent)]);
            assert children.length > 0;
            if (!validateSigmaLayerCoordinate(children) ) {
                parent.initChildLocations(Location.NONE);
                return;
            }
            parent.initChildLocations(asList(children));
        });
    }

    /**
     * Rules for sibling layers. A single child always passes, and so do siblings with no sigma at
     * all. Otherwise the parent must have no sigma, every child must have one, and no two children
     * may share one. Example: sigmas 0.1, 0.5, 0.5 are sorted, the equal neighbours 0.5 and 0.5
     * are found, and the result is false.
     */
    private static boolean validateSigmaLayerCoordinate(final Location[] children) {
        if (children.length <= 1) return true;

        if (!containsSigma(children)) return true;

        // All children were grouped under one parent, so the first child's parent is the parent of
        // them all.
        final Location parent = children[0].getParentLocation();
        if (!Double.isNaN(parent.getLayerSigmaCoordinate())) {
            log.error(
                    "Config.Error: When child locations have a layer sigma coordinate the parent location should not have a sigma layer coordinate %s",
                    parent
            );
            return false;
        }

        for (final Location child : children) {
            if (Double.isNaN(child.getLayerSigmaCoordinate())) {
                log.error("Config.Error: Sigma coordinate missing for one child %s for parent %s", child, parent);
                return false;
            }
        }

        // The sort works on a copy, so the children array handed to asList by the caller keeps its
        // order. After sorting, equal sigmas are neighbours and one pass finds them.
        final Location[] sortedCopy = new Location[children.length];
        ObjectArrayUtils.copy(children, sortedCopy);
        Arrays.sort(sortedCopy, Comparator.comparingDouble(Location::getLayerSigmaCoordinate));

        double previousSigma = sortedCopy[0].getLayerSigmaCoordinate();
        for (int i = 1; i < sortedCopy.length; i++) {
            final Location child = sortedCopy[i];
            final double sigma = child.getLayerSigmaCoordinate();
            if (sigma == previousSigma) {
                log.error("Config.Error: All child locations should have a different sigma %s for parent %s", child.getId(),
                        parent.getId());
                return false;
            }
            previousSigma = sigma;
        }
        return true;
    }

    /**
     * A missing sigma is NaN. Any child with a real value makes the whole group subject to the
     * sigma rules.
     */
    private static boolean containsSigma(final Location[] children) {
        for (final Location child : children) if (!Double.isNaN(child.getLayerSigmaCoordinate())) return true;

        return false;
    } // containsSigma

    /**
     * Used only as a fallback: when the file-based sources produced no locations and a table is
     * configured. Each built Location gets the current entry count as its index before being
     * appended.
     */
    private static void parseExternalLocationsTable(
            final LocationContext context, final LocationsTable externalLocationsTable, final EntrySet<Location> locations,
            final Map<Location, String> idToParent) {
        if (!locations.isEmpty()) return;
        if (externalLocationsTable == null) return;
        log.info("Use locations from external table");
        try {
            externalLocationsTable.readAll(idToParent, context.icons, context.attributeModifiers, context.attributeDefs,
                    context.locationRelations,
                    new Location.Builder(builder -> {
                        final Location location = new Location(builder, false, locations.size(), false);
                        locations.extend(location);
                        return location;
                    }));
        } catch (Exception e) {
            // Any read failure is logged. Locations already appended by the builder stay in the
            // entries.
            log.error("Config.Error: Can not read external locations table %s %s", externalLocationsTable, e);
        }
    }

    /**
     * Parses every file of the LOCATIONS config type in the order of the selection, all appending
     * to the same entries and parent map.
     */
    private static void parseLocationFiles(
            final LocationContext context,
            final ConfigFileSelection<RegionConfigType> configFiles,
            final EntrySet<Location> locations,
            final Map<Location, String> locationToParent) {

        //--Locations : geo;timeZone;location
        final ConfigFile[] locationFiles = configFiles.getAll(RegionConfigType.LOCATIONS);

        for (final ConfigFile configFile : locationFiles) parseLocationFile(context, configFile, locations, locationToParent);
    }

    /**
     * A file that cannot be unmarshalled, or whose time zone cannot be built, is skipped entirely
     * with an error. A failure on one location element skips only that element.
     */
    private static void parseLocationFile(
            final LocationContext context,
            final ConfigFile configFile,
            final EntrySet<Location> locations,
            final Map<Location, String> locationToParent) {
        final LocationsComplexType locationsComplexType;
        try {
            locationsComplexType = configFile.unmarshal(LocationsComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error:%s", e);
            return;
        }

        final GeoDatum geoDatum = GeoDatum.get(locationsComplexType.getGeoDatum());
        assert geoDatum != null;

        final TimeZone timeZone;
        try {
            // Without a configured time zone, GMT is the default.
            timeZone = CastorUtils.createTimeZoneFromCastor(locationsComplexType.getTimeZone(), TimeZoneUtils.GMT, configFile);
        } catch (Exception e) {
            log.error(e);
            return;
        }

        for (int i = 0, count = locationsComplexType.getLocationCount(); i < count; i++) {
            final LocationComplexType castor = locationsComplexType.getLocation(i);
            try {
                // The index given to the new location is the entry count before it is appended,
                // which keeps indices consecutive. A null result adds nothing.
                final Location location = Location.getLocationFromCastor(context, castor, geoDatum, configFile, timeZone,
                        locationToParent, locations.size());
                if (location != null) locations.extend(location);
            } catch (DuplicateException e) {
                // A duplicate id is reported differently depending on whether the first definition
                // came from this same file or another one. In both cases the existing location is
                // kept and the new one is dropped.
                final Location existing = (Location) e.getExistingValue();
                if (existing.getConfigFile() == configFile) {
                    log.error("Config.Error: location id %s listed twice in%n%s", existing.getId(), configFile);
                } else {
                    log.error("Config.Error: location id %s listed in two files %n%s%n%s", existing.getId(), configFile,
                            existing.getConfigFile());
                }
            } catch (Exception e) {
                log.error("Config.Error: location id %s %s%n%s", castor.getId(), e, configFile);
            }
        }
    } // parseLocationFile

    /**
     * Parses every LOCATION_SETS file. A database found unreachable in one file is remembered in
     * failedDatabases and not tried again for the rest of this call. Persistent ids seen so far
     * are counted across all files.
     */
    private static void parseLocationSetFiles(
            final LocationContext context,
            final ConfigFileSelection<RegionConfigType> configFiles,
            final File localLocationsDir,
            final EntrySet<Location> locations,
            final Map<Location, String> locationToParent,
            final Set<String> locationSetIds,
            final TabularConfigFileInfos configFileInfos,
            final Deduplicator deduplicator) {

        //--LocationSets : shape;id;r/o;text
        final ConfigFile[] locationSetFiles = configFiles.getAll(RegionConfigType.LOCATION_SETS);
        final Set<String> failedDatabases = new HashSet<>();

        final ObjectCounter<CompoundKey<String, String>> seenPersistentIds = CompoundKey.clasz.clasz().newCounter(1);
        for (ConfigFile locationSetFile : locationSetFiles) {
            parseLocationSetFile(context, locationSetFile, localLocationsDir, locations, locationToParent, seenPersistentIds,
                    locationSetIds, failedDatabases, configFileInfos, deduplicator);
        }
    } // parseLocationSetFiles

    /**
     * Reads one location set file. Persistent ids are loaded per file and checked for unused
     * entries after all sets in the file are parsed. Each set's sources (shape file, CSV file or
     * database table) are processed in configuration order.
     */
    private static void parseLocationSetFile(
            final LocationContext context,
            final ConfigFile locationSetFile,
            final File localLocationsDir,
            final EntrySet<Location> locations,
            final Map<Location, String> locationToParent,
            final ObjectCounter<CompoundKey<String, String>> seenPersistentIds,
            final Set<String> locationSetIds,
            final Set<String> failedDatabases,
            final TabularConfigFileInfos configFileInfos,
            final Deduplicator deduplicator) {
        final LocationSetsComplexType setsComplexType;
        try {
            setsComplexType = locationSetFile.unmarshal(LocationSetsComplexType.class);
        } catch (Exception e) {
            log.error(e);
            return;
        }

        // A GMT, US-locale "yyyy" year format is created once per file and passed to every
        // resource parser of its sets.
        final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy", TimeZoneUtils.GMT, Locale.US, null);

        final PersistentIds persistentIds = PersistentIds.parsePersistentIdsCsvFiles(
                locationSetFile,
                setsComplexType.getPersistentIdsCsvFilesGroup(),
                context.mapLayerResources.getMapLayerFiles());

        for (int i = 0, count = setsComplexType.getLocationSetCount(); i < count; i++) {
            LocationSetComplexType castor = setsComplexType.getLocationSet(i);
            // A set id already parsed in this or an earlier file is skipped without a message.
            if (!locationSetIds.add(castor.getId())) continue;

            // Counts the slots taken by each database table and its attribute tables within this
            // set, so each table gets a distinct cache file name. Example: a first table with 2
            // attribute tables uses index 0 and gives them 1 and 2, so the next table starts at 3.
            int attributeTableIndex = 0;
            for (int j = 0, size = castor.getLocationSetComplexTypeChoiceCount(); j < size; j++) {
                final LocationSetComplexTypeChoiceItem choiceItem = castor.getLocationSetComplexTypeChoice(j)
                        .getLocationSetComplexTypeChoiceItem();
                final LocationSetShapeFileComplexType shapeFileChoice = choiceItem.getEsriShapeFile();
                final LocationSetCsvFileComplexType csvFileChoice = choiceItem.getCsvFile();
                final LocationSetDatabaseTableComplexType tableChoice = choiceItem.getTable();

                // Each choice item holds one source kind. Shape files and CSV files do not advance
                // attributeTableIndex, and an item with none of the three kinds adds nothing.
                if (shapeFileChoice != null) {
                    parseDBaseFile(context, locationSetFile, locations, locationToParent, persistentIds, seenPersistentIds, castor,
                            shapeFileChoice, dateFormat, configFileInfos);
                } else if (csvFileChoice != null) {
                    parseCsvFile(context, locationSetFile, locations, locationToParent, persistentIds, seenPersistentIds, castor,
                            csvFileChoice, dateFormat, configFileInfos);
                } else if (tableChoice != null) {
                    parseDatabaseTable(context, locationSetFile, locations, locationToParent, persistentIds, seenPersistentIds, castor,
                            attributeTableIndex, tableChoice, localLocationsDir, failedDatabases, dateFormat, configFileInfos, deduplicator);
                    attributeTableIndex += 1 + tableChoice.getAttributesTableCount();
                }
            }
        } // for locationSetCount

        persistentIds.checkAllUsed();
    } // parseLocationSetFile

    /**
     * Looks for the dBase companion of the shape path, first as .dbf and then as .dbz. It rejects
     * external files unless they are allowed, parses the rows with the pre-constraint, adds
     * attribute files, and then drops locations that the post-constraint never accepts.
     */
    private static void parseDBaseFile(
            final LocationContext context,
            final ConfigFile locationSetFile,
            final EntrySet<Location> locations,
            final Map<Location, String> locationToParent,
            final PersistentIds persistentIds,
            final ObjectCounter<CompoundKey<String, String>> seenPersistentIds,
            final LocationSetComplexType locationSetChoice,
            final LocationSetShapeFileComplexType shapeFileChoice,
            final FastDateFormat dateFormat,
            final TabularConfigFileInfos configFileInfos) {
        final ConfigFileSelection mapLayerFiles = context.mapLayerResources.getMapLayerFiles();
        final String shapePathWithoutExt = FileUtils.getPathWithoutExt(shapeFileChoice.getFile());

        ConfigFile dbfFile = context.mapLayerResources.getMapLayerFiles().get(shapePathWithoutExt + ".dbf");
        if (dbfFile == null) dbfFile = mapLayerFiles.get(shapePathWithoutExt + ".dbz");

        if (dbfFile == null) {
            log.error("Config.Error:Can not find %s.dbf", shapePathWithoutExt);
            return;
        }
        if (dbfFile.isExternalFile() && !ALLOW_EXTERNAL_LOCATION_SET_FILES) {
            log.error("Config.Error:All files referenced in %s should be located in the config dir or database %s.xml",
                    locationSetFile.getName(), dbfFile.getFile());
            return;
        }

        // A missing geodatum ends the parse of this source.
        final GeoDatum geoDatum = LocationsResourceParser.getGeoDatum(shapeFileChoice, mapLayerFiles, locationSetFile);
        if (geoDatum == null) return;

        // Only an explicit time zone offset is used. Anything else falls back to GMT; see
        // parseTimeZone.
        final TimeZone timeZone = parseTimeZone(locationSetFile, locationSetChoice, shapeFileChoice.getLocationSetTableSequence1());

        final AttributedShapesResource shapesResource = getAttributedShapesResource(context.mapLayerResources, locationSetFile,
                shapeFileChoice, dbfFile, geoDatum, timeZone);

        // A new Deduplicator per shape source, shared by the row parser and its attribute files.
        // This differs from the database path, which receives the one created in create.
        final Deduplicator deduplicator = new Deduplicator();
        // The reader is closed by try-with-resources. Any exception during parsing is logged with
        // the set id, and locations already appended stay in the entries.
        try (final DBaseFileReader dbaseReader =
                     dbfFile.createDBaseFileReader(Charset.forName(shapeFileChoice.getCharset().toString()), timeZone)) {

            final LocationsResourceParser resourceParser = new LocationsResourceParser(context, shapeFileChoice.getLocationSetTableSequence1(),
                    shapeFileChoice.getLocationSetTableXYSequence(), shapeFileChoice.getLocationSetTableSequence2(), locationSetFile, dbfFile,
                    locationSetChoice.getId(), geoDatum, LocationAttributesResourceParser.hasAttributeFileLocationsRelations(shapeFileChoice),
                    dateFormat);

            final UnmodifiableList<Location> locationSetLocations = resourceParser.parse(
                    dbaseReader,
                    shapesResource,
                    getPreResourceConstraint(context, locationSetFile, locationSetChoice, shapeFileChoice.getAttributeFileCount()),
                    locationToParent,
                    persistentIds,
                    seenPersistentIds,
                    deduplicator,
                    locations);

            //--Attributes
            LocationAttributesResourceParser.parseAttributeFiles(context, shapeFileChoice.getAttributeFile(), locations,
                    locationSetLocations,
                    locationSetFile, locationSetChoice.getId(), resourceParser.getAttributeIds(), timeZone,
                    resourceParser.getDateFormat(), configFileInfos, deduplicator);

            // Must run after the attribute files are parsed, because the post-constraint may test
            // attributes that only those files supply.
            removeNeverValidForConstraint(locations, locationSetLocations,
                    getPostResourceConstraint(context, locationSetFile, locationSetChoice, shapeFileChoice.getAttributeFileCount()),
                    locationToParent);
        } catch (Exception e) {
            log.error("Config.Error:%s for location set %s%n%s%n%s", e, locationSetChoice.getId(), dbfFile, locationSetFile);
        }
    } // parseDBaseFile

    /**
     * Internal files are served through mapLayerResources. For an allowed external dBase file, the
     * .shp file beside it is read directly, and null is returned when that .shp does not exist. A
     * .prj file is only attached when no geodatum is known.
     */
    private static AttributedShapesResource getAttributedShapesResource(
            MapLayerResources mapLayerResources,
            ConfigFile locationSetFile,
            LocationSetShapeFileComplexType shapeFileChoice,
            ConfigFile dbfFile,
            GeoDatum geoDatum,
            TimeZone timeZone) {
        Charset charset = Charset.forName(shapeFileChoice.getCharset().toString());

        if (!dbfFile.isExternalFile())
            return mapLayerResources.getShapesResource(shapeFileChoice.getFile(), geoDatum, charset, timeZone, locationSetFile);
        else {
            assert dbfFile.getFile() != null;
            assert ALLOW_EXTERNAL_LOCATION_SET_FILES;

            final File shpFile = FileUtils.getFileWithOtherExtension(dbfFile.getFile(), "shp");
            if (!shpFile.exists()) return null;

            ConfigFile shpConfigFile = new ConfigFile(shpFile, ConfigType.MAP_LAYER);
            ConfigFile prjFile = getExternalPrjFile(dbfFile, geoDatum);

            ShapeReaderFactory shapeReaderFactory = new ShapeReaderFactory(shpConfigFile, prjFile, geoDatum);
            DBaseReaderFactory dbaseReaderFactory = new DBaseReaderFactory(dbfFile, charset, timeZone);

            return new ShapeFileResource(shapeReaderFactory, dbaseReaderFactory);
        }
    } // getAttributedShapesResource

    /**
     * Returns the .prj beside the external dBase file only when no geodatum was configured and the
     * .prj exists. When a geodatum is given, the result is null because the projection is already
     * known. When neither is available, an error is logged and null is returned.
     */
    private static ConfigFile getExternalPrjFile(final ConfigFile dbfConfigFile, final GeoDatum geoDatum) {
        assert dbfConfigFile.isExternalFile();
        assert dbfConfigFile.getFile() != null;

        final File prjFile = FileUtils.getFileWithOtherExtension(dbfConfigFile.getFile(), "prj");
        if (geoDatum == null && !prjFile.exists()) {
            log.error("Config.Error: Can not find %s", prjFile);
            return null;
        }

        return geoDatum == null ? new ConfigFile(prjFile, ConfigType.MAP_LAYER) : null;
    } // getExternalPrjFile

    /**
     * The constraint may test attributes that parseAttributeFiles adds only after the row parse.
     * With attribute files present, the full check is therefore postponed to
     * getPostResourceConstraint. Without them, it is applied during the parse.
     */
    private static Constraint<Location> getPreResourceConstraint(
            final LocationContext context,
            final ConfigFile locationSetFile,
            final LocationSetComplexType locationSetChoice,
            final int attributeFileCount) {
        // When attribute files are given, then the LocationsResourceParser should not exclude any locations through the
        // specified constraint.
        if (attributeFileCount > 0) return Constraint.ALWAYS_VALID_CONSTRAINT.cast();

        // All other locations can be excluded.
        return getResourceConstraint(context, locationSetFile, locationSetChoice);
    } // getPreResourceConstraint

    /**
     * The counterpart of getPreResourceConstraint. Exactly one of the two returns the real
     * constraint for a given attribute file count, so the constraint is checked once.
     */
    private static Constraint<Location> getPostResourceConstraint(
            final LocationContext context,
            final ConfigFile locationSetFile,
            final LocationSetComplexType locationSetChoice,
            final int attributeFileCount) {
        // If there are no attribute files, then this post resource constraint doesn't have to be checked.
        if (attributeFileCount == 0) return Constraint.ALWAYS_VALID_CONSTRAINT.cast();

        // Otherwise, the constraint should be fully checked.
        return getResourceConstraint(context, locationSetFile, locationSetChoice);
    } // getPostResourceConstraint

    /**
     * Combines the configured constraints with an "attribute exists" check on the chainage
     * attribute, if the set sorts by chainage. A location without that attribute is then excluded.
     */
    private static Constraint<Location> getResourceConstraint(
            final LocationContext context,
            final ConfigFile locationSetFile,
            final LocationSetComplexType locationSetChoice) {
        Constraint<Location> constraint = ConstraintUtils.createAllValidConstraintFromCastor(
                context.attributeDefs, context.locationRelations,
                locationSetChoice.getConstraints(),
                locationSetChoice.getId(), RegionConfigType.LOCATIONS, locationSetFile);

        final AttributeDef chainageAttributeDef = LocationSet.getChainageAttributeDef(context.attributeDefs,
                locationSetChoice.getSortingChoice(), locationSetChoice.getId(), locationSetFile);

        if (!chainageAttributeDef.isNone()) {
            constraint = ConstraintUtils.createAllValidConstraint(new Constraints<>(
                    constraint, ConstraintUtils.createAttributeExistsConstraint(LocationRelation.NONE, chainageAttributeDef)));
        }

        // Constraints that use relations or modifiers are not applied while parsing
        if (containsRelation(constraint)) return Constraint.ALWAYS_VALID_CONSTRAINT.cast();
        // Returning ALWAYS_VALID_CONSTRAINT makes removeNeverValidForConstraint exit at once, so
        // no location is removed for such constraints during parsing.
        if (constraint.isModifierDependent()) return Constraint.ALWAYS_VALID_CONSTRAINT.cast();
        return constraint;
    } // getResourceConstraint

    /**
     * Same flow as parseDBaseFile, but the file path is forced to a .csv extension and read
     * through a DBaseFileReader. No shapes resource is used, so geometry comes only from the row
     * data. Here dbfFile refers to that CSV config file.
     */
    private static void parseCsvFile(
            final LocationContext context,
            final ConfigFile locationSetFile,
            final EntrySet<Location> locations,
            final Map<Location, String> locationToParent,
            final PersistentIds persistentIds,
            final ObjectCounter<CompoundKey<String, String>> seenPersistentIds,
            final LocationSetComplexType locationSetChoice,
            final LocationSetCsvFileComplexType csvFileChoice,
            final FastDateFormat dateFormat,
            final TabularConfigFileInfos configFileInfos) {
        final ConfigFileSelection mapLayerFiles = context.mapLayerResources.getMapLayerFiles();
        final String shapePathWithOtherExtension = FileUtils.getPathWithOtherExtension(csvFileChoice.getFile(), "csv");

        final ConfigFile dbfFile = context.mapLayerResources.getMapLayerFiles().get(shapePathWithOtherExtension);

        if (dbfFile == null) {
            log.error("Config.Error:Can not find %s", shapePathWithOtherExtension);
            return;
        }
        // The same rule as for shape files: an external CSV file is read only when
        // allowExternalLocationSetFiles is set.
        if (dbfFile.isExternalFile() && !ALLOW_EXTERNAL_LOCATION_SET_FILES) {
            log.error("Config.Error:All files referenced in %s should be located in the config dir or database. %s.xml",
                    locationSetFile.getName(),
                    dbfFile.getFile());
            return;
        }

        final GeoDatum geoDatum = LocationsResourceParser.getGeoDatum(csvFileChoice, mapLayerFiles, locationSetFile);
        if (geoDatum == null) return;

        final int locationsSizeBeforeParsing = locations.size();

        // A new Deduplicator per CSV source, shared by the row parse and its attribute files.
        final Deduplicator deduplicator = new Deduplicator();
        final TimeZone timeZone = parseTimeZone(locationSetFile, locationSetChoice, csvFileChoice.getLocationSetTableSequence1());
        try (final DBaseFileReader dbaseFileReader =
                     dbfFile.createDBaseFileReader(Charset.forName(csvFileChoice.getCharset().toString()), timeZone)) {

            final LocationsResourceParser resourceParser = new LocationsResourceParser(context, csvFileChoice.getLocationSetTableSequence1(),
                    csvFileChoice.getLocationSetTableXYSequence(), csvFileChoice.getLocationSetTableSequence2(), locationSetFile, dbfFile,
                    locationSetChoice.getId(), geoDatum, LocationAttributesResourceParser.hasAttributeFileLocationsRelations(csvFileChoice),
                    dateFormat);

            final UnmodifiableList<Location> locationSetLocations = resourceParser.parse(
                    dbaseFileReader,
                    null,
                    getPreResourceConstraint(context, locationSetFile, locationSetChoice, csvFileChoice.getAttributeFileCount()),
                    locationToParent,
                    persistentIds,
                    seenPersistentIds,
                    deduplicator,
                    locations);

            //--Attributes
            LocationAttributesResourceParser.parseAttributeFiles(context, csvFileChoice.getAttributeFile(), locations, locationSetLocations,
                    locationSetFile, locationSetChoice.getId(), resourceParser.getAttributeIds(), timeZone,
                    resourceParser.getDateFormat(), configFileInfos, deduplicator);

            // Applied after the attribute files so the constraint sees the complete attributes.
            removeNeverValidForConstraint(locations, locationSetLocations,
                    getPostResourceConstraint(context, locationSetFile, locationSetChoice, csvFileChoice.getAttributeFileCount()),
                    locationToParent);
        } catch (Exception e) {
            log.error("Config.Error:%s for location set %s%n%s%n%s", e, locationSetChoice.getId(), dbfFile, locationSetFile);
        }
    } // parseCsvFile

    /**
     * Reads a location set from a database table through a local .dbz cache file. The data source
     * may be null, when backup use is requested or the database failed earlier, and a null reader
     * ends the parse. Attribute tables follow, numbered after the table's own index, then
     * attribute files, then the post-constraint removal.
     */
    private static void parseDatabaseTable(
            final LocationContext context,
            final ConfigFile locationSetFile,
            final EntrySet<Location> locations,
            final Map<Location, String> locationToParent,
            final PersistentIds persistentIds,
            final ObjectCounter<CompoundKey<String, String>> seenPersistentIds,
            final LocationSetComplexType locationSetChoice,
            final int firstAttributeTableIndex,
            final LocationSetDatabaseTableComplexType locationSetTableChoice,
            final File localLocationsDir,
            final Set<String> failedDatabases,
            final FastDateFormat dateFormat,
            final TabularConfigFileInfos configFileInfos,
            final Deduplicator deduplicator) {

        final String[] columnNames;
        try {
            // Column names come from the table configuration. A ParseException there skips this
            // table with a config error.
            columnNames = LocationsTableAsDBase.getColumnNames(locationSetTableChoice);
        } catch (ParseException e) {
            log.error("Config.Error:%s%n%s", e, locationSetFile);
            return;
        }

        final TimeZone timeZone = parseTimeZone(locationSetFile, locationSetChoice, locationSetTableChoice.getLocationSetTableSequence1());
        // The cache name combines set id, table index and table name. Example: set "rivers", index
        // 0 and table "LOC" give "rivers.0.LOC.dbz", with characters invalid in file names
        // replaced by '_'.
        final File oldDbzFile = new File(localLocationsDir,
                FileUtils.replaceInvalidFileNameChars(
                        String.format("%s.%d.%s.dbz", locationSetChoice.getId(), firstAttributeTableIndex, locationSetTableChoice.getName()),
                        '_'));
        final File dbzFile = new File(localLocationsDir,
                FileUtils.replaceInvalidFileNameChars(String.format("%s.dbz", locationSetTableChoice.getName()), '_'));

        // An existing name-only cache file is moved to the indexed name, but only when the indexed
        // file does not exist yet. A failed move is logged and parsing continues.
        if (dbzFile.exists() && !oldDbzFile.exists()) {
            try {
                FileUtils.move(dbzFile, oldDbzFile);
            } catch (IOException e) {
                log.error(e);
            }
        }

        // Both the data source and the reader are closed on exit. A null data source is allowed by
        // try-with-resources.
        try (ExtendedDataSource dataSource = getDataSource(locationSetFile, locationSetTableChoice, failedDatabases);
                DBaseFileReader dbfFile = LocationsTableAsDBase.getReader(dataSource, locationSetTableChoice.getName(), columnNames, timeZone,
                        oldDbzFile)) {
            if (dbfFile == null) return;

            final ConfigFile oldDbzConfigFile = new ConfigFile(oldDbzFile, ConfigType.MAP_LAYER);
            // Records the reader's charset on the cache config file that is passed to the resource
            // parser.
            oldDbzConfigFile.setLastUsedCharset(dbfFile.getCharset());

            final LocationsResourceParser resourceParser = new LocationsResourceParser(context, locationSetTableChoice.getLocationSetTableSequence1(),
                    locationSetTableChoice.getLocationSetTableXYSequence(), locationSetTableChoice.getLocationSetTableSequence2(),
                    locationSetFile, oldDbzConfigFile, locationSetChoice.getId(),
                    GeoDatum.get(locationSetTableChoice.getGeoDatum()), false, dateFormat);

            final UnmodifiableList<Location> locationSetLocations = resourceParser.parse(
                    dbfFile,
                    null,
                    getPreResourceConstraint(context, locationSetFile, locationSetChoice, locationSetTableChoice.getAttributesTableCount()),
                    locationToParent,
                    persistentIds,
                    seenPersistentIds,
                    deduplicator,
                    locations);

            // Attribute tables are numbered from the table's own index + 1, matching the cache
            // slots counted in parseLocationSetFile.
            LocationAttributesResourceParser.parseAttributeTables(context, locationSetTableChoice.getAttributesTable(), locations,
                    locationSetLocations, locationSetFile,
                    locationSetChoice.getId(), firstAttributeTableIndex + 1, resourceParser.getAttributeIds(), timeZone,
                    resourceParser.getDateFormat(), localLocationsDir, dataSource, configFileInfos, deduplicator);

            LocationAttributesResourceParser.parseAttributeFiles(context, locationSetTableChoice.getAttributeFile(), locations,
                    locationSetLocations, locationSetFile, locationSetChoice.getId(), resourceParser.getAttributeIds(), timeZone,
                    resourceParser.getDateFormat(), configFileInfos, deduplicator);

            // The post-constraint counts attribute tables and attribute files together, so the
            // full constraint is deferred when either kind is present.
            removeNeverValidForConstraint(locations, locationSetLocations,
                    getPostResourceConstraint(context, locationSetFile, locationSetChoice,
                            locationSetTableChoice.getAttributesTableCount() + locationSetTableChoice.getAttributeFileCount()),
                    locationToParent);
        } catch (Exception e) {
            log.error("Config.Error:%s\"%s", e, locationSetChoice.getId());
        }
    } // parseDatabaseTable

    /**
     * Returns null when the system property useBackupForLocationSetDatabases is "true"
     * (case-insensitive) or this database already failed. It also returns null when looking up the
     * URL, creating the data source or the connection test throws, and then records the database
     * as failed for later tables.
     */
    private static ExtendedDataSource getDataSource(
            final ConfigFile locationSetFile,
            final LocationSetDatabaseTableComplexType locationSetTableChoice,
            final Set<String> failedDatabases) {

        //No database connection when the backup is requested
        if (System.getProperty("useBackupForLocationSetDatabases", "false").equalsIgnoreCase("true")) return null;

        //First check if the database is failed before
        if (!failedDatabases.isEmpty() && failedDatabases.contains(getKey(locationSetTableChoice.getDatabaseChoice()))) return null;

        try {
            UrlUserPassword urlPassword =
                    DataSourceCastorUtils.getDatabaseUrlUserPassword(locationSetTableChoice.getDatabaseChoice(), locationSetFile.getShortUrl(),
                            locationSetFile);

            try (final AutoCloseOnFailure disposer = new AutoCloseOnFailure(
                    DataSourceCastorUtils.createDataSource("FEWS", 1, false, false, null, new EmbeddedDatabaseServerTime(), false,
                            (connection, header) -> header, null, locationSetFile, urlPassword, false))) {
                // The data source is returned only after testConnection succeeds. If the test
                // throws, AutoCloseOnFailure closes it and the catch below records the failure.
                return disposer.markSuccessful(ds -> ds.testConnection());
            }
        } catch (Exception e) {
            //Database can not be connected to, remember it as failed
            failedDatabases.add(getKey(locationSetTableChoice.getDatabaseChoice()));
            log.warn("Can not connect to database %s", e);
            return null;
        }
    } // getDataSource

    /**
     * The key is the database choice marshalled to XML text. Two tables with identical database
     * configuration therefore share one failure entry. A marshalling error is rethrown as a
     * RuntimeException.
     */
    private static String getKey(final DatabaseChoice databaseChoice) {
        final StringWriter writer = new StringWriter();
        try {
            databaseChoice.marshal(writer);
        } catch (MarshalException | ValidationException e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    } // getKey

    /**
     * Only an explicit time zone offset is honoured. Without one, or when building it throws, the
     * result is GMT and the error is logged.
     */
    private static TimeZone parseTimeZone(
            final ConfigFile locationSetFile,
            final LocationSetComplexType locationSetChoice,
            final LocationSetTableSequence1 locationSetTableSequence1) {
        TimeZone timeZone;
        try {
            timeZone = (locationSetTableSequence1.getTimeZoneOffset() != null) ?
                    CastorUtils.createTimeZoneFromCastor(null, locationSetTableSequence1.getTimeZoneOffset(), locationSetFile) :
                    TimeZoneUtils.GMT;
        } catch (Exception e) {
            log.error(e);
            timeZone = TimeZoneUtils.GMT;
        }
        return timeZone;
    } // parseTimeZone

    /**
     * Remove locations for which the constraint is never valid and add the remaining ones again with a new index
     *
     * @param entries the locations where all locations are added to
     * @param locations the locations extracted for this locations(set) files, partly the same as the locations in entries
     * @param constraint the constraint of this locations file
     * @param idToParent the map where the ids of the parent locations are stored temporarily
     */
    private static void removeNeverValidForConstraint(
            final EntrySet<Location> entries,
            final UnmodifiableList<Location> locations,
            final Constraint<Location> constraint,
            final Map<Location, String> idToParent) {
        // Reference comparison: only the ALWAYS_VALID_CONSTRAINT object itself skips the work,
        // including the value returned by its cast().
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return;

        final List<Location> newLocations = new ArrayList<>();
        // Every location of this source is removed from the entries first, valid or not. A
        // location never valid at any time or modifier also loses its parent id and is gone for
        // good.
        locations.forEach(o -> {
            final Location location = (Location) o;
            entries.remove(location);
            if (!location.isConstraintValidForAnyTimeOrAnyModifier(constraint)) {
                idToParent.remove(location);
                return;
            }
            newLocations.add(location);
        });

        // The remaining locations are appended again as copies whose index is the entry count at
        // the moment of each add, keeping indices dense after the removals. The stored parent id
        // is moved from the old object to the new one, because the map is keyed by the object.
        newLocations.forEach(o -> {
            final Location location = o;
            final String parent = idToParent.remove(location);
            final Location newIndexLocation = location.newIndex(entries.size());
            entries.add(newIndexLocation);
            if (parent != null) idToParent.put(newIndexLocation, parent);
        });
    } // removeNeverValidForConstraint

    /**
     * Collects the distinct values of one attribute at one time, optionally read from each
     * location's related location. The values go through a HashSet, so duplicates collapse and the
     * array order is not defined.
     */
    public static Object[] getAttributeValues(
            final Locations locations, final LocationRelation locationRelation, final AttributeDef attributeDef,
            final long time) {
        final Set<Object> values = new HashSet<>();
        locations.forEach(o -> {
            final Location location = o;
            final Attributes attributes = getLocation(location, locationRelation, time).getAttributes(time);
            for (int i = 0, count = attributes.getValueCount(attributeDef); i < count; i++) {
                values.add(AttributeUtils.getValue(attributes, attributeDef, i));
            }
        });

        return values.toArray();
    } // getAttributeValues

    /**
     * Without a relation, the location itself is used. A missing related location falls back to
     * NONE, whose attributes are read instead.
     */
    private static Location getLocation(Location location, LocationRelation locationRelation, long time) {
        if (locationRelation.isNone()) return location;
        Location relatedLocation = location.getRelatedLocations(time).get(locationRelation);
        if (relatedLocation == null) return Location.NONE;
        return relatedLocation;
    } // getLocation

    public static int countBranches(final Locations locations) {
        return locations.count(o -> o.getBranch() != null);
    } // countBranches

    public static String[] toPersistentIds(final Locations locations) {
        return Clasz.strings.newArrayFromMapped(locations, o -> o.getPersistentId());
    }

    /**
     * Each persistent id is looked up in the region and the results are combined with asList. An
     * empty collection returns NONE immediately.
     */
    public static Locations toLocations(final RegionLocations regionLocations, final Collection<String> persistentIds) {
        if (persistentIds.isEmpty()) return Location.NONE;
        return asList(Location.clasz.newArrayFromMapped(persistentIds, id -> regionLocations.get(id)));
    } // toLocations

    /**
     * Related locations are concatenated in input order without removing duplicates. A location
     * related to two inputs appears twice.
     */
    public static Locations toRelatedLocations(
            final Locations locations,
            final LocationRelation locationRelation,
            final Period timeWindow) {
        //Without a relation the locations themselves are returned
        if (locationRelation.isNone()) return locations;

        final ArrayBuilder<Location> resultBuilder = Location.clasz.newArrayBuilder();
        locations.forEach(o -> o.getRelatedLocations(locationRelation, timeWindow).forEach(resultBuilder::add));

        return asList(resultBuilder.build());
    } // toRelatedLocations

    /**
     * With a relation, a location only counts when it is visible in the window and at least one of
     * its related locations is visible too.
     */
    public static boolean containsVisible(final Locations locations, final LocationRelation locationRelation, final Period timeWindow) {
        if (locationRelation.isNone()) return containsVisible(locations, timeWindow);
        return locations.anyMatch(
                o -> o.getVisibilityPeriod().isAnyTimeCommon(timeWindow) && o.getRelatedLocations(locationRelation,
                        timeWindow).anyMatch(r -> r.getVisibilityPeriod().isAnyTimeCommon(timeWindow)));
    } // containsVisible

    /**
     * Counts the locations whose visibility period contains the given instant.
     */
    public static int countVisible(final Location[] locations, final long time) {
        int count = 0;
        for (Location location : locations) if (location.getVisibilityPeriod().contains(time)) count++;
        return count;
    } // countVisible

    /**
     * True when any location's visibility period overlaps the window at some time.
     */
    public static boolean containsVisible(final Locations locations, final Period timeWindow) {
        return locations.anyMatch(o -> o.getVisibilityPeriod().isAnyTimeCommon(timeWindow));
    } // containsVisible

    /**
     * Keeps the input locations first, then appends each location's related locations, per
     * location and then per relation. IntSet.add returns false for an index already present, which
     * filters out every duplicate, including related locations already in the input.
     */
    public static Locations addRelatedLocations(
            Locations locations,
            LocationRelation[] locationRelations,
            Period timeWindow) {
        if (locationRelations.length == 0) return locations;

        final ArrayBuilder<Location> resultBuilder = Location.clasz.newArrayBuilder();
        final IntSet locationSet = new IntSet();

        locations.forEachWhere(l -> locationSet.add(l.getIndex()), resultBuilder::add);

        locations.forEach(l -> {
            for (LocationRelation locationRelation : locationRelations) {
                l.getRelatedLocations(locationRelation, timeWindow).forEachWhere(
                        r -> locationSet.add(r.getIndex()),
                        resultBuilder::add);
            }
        });

        return LocationUtils.asList(resultBuilder.build());
    } // addRelatedLocations

    /**
     * Collects sorted times at which the given locations may change: constraint change times,
     * visibility starts and visibility ends + 1, and, with a relation, each stored time at which a
     * location's related set differs from the set at its first time. Example: times MIN, 100, 200
     * with the set changing only at 200 adds 200.
     */
    public static long[] getRelationAndVisibilityTimes(
            final Locations locations, final LocationRelation locationRelation, final Constraint<Location> locationConstraint) {

        TimeSet relationTimes = null;
        // With a constraint, the set always exists. Otherwise it is created only when a first time
        // is found, and an empty array is returned if none is.
        if (locationConstraint != null) relationTimes = new TimeSet(16);

        for (int i = 0, count = locations.size(); i < count; i++) {
            final Location location = locations.get(i);
            if (locationConstraint != null) location.findChangeTimes(locationConstraint, relationTimes);

            final Period visibilityPeriod = location.getVisibilityPeriod();
            if (visibilityPeriod != Period.ANY_TIME) {
                if (relationTimes == null) relationTimes = new TimeSet(16);
                final long startTime = visibilityPeriod.getStartTime();
                final long endTime = visibilityPeriod.getEndTime();
                if (startTime != Long.MIN_VALUE) relationTimes.add(startTime);
                if (endTime != Long.MAX_VALUE) relationTimes.add(endTime + 1);
            }

            if (locationRelation.isNone()) continue;

            // A first time of Long.MIN_VALUE stands for "from the beginning" and is not a change
            // moment. The related set at that time is still the base for the comparison.
            long time = location.getTime(0);
            if (time != Long.MIN_VALUE) {
                if (relationTimes == null) relationTimes = new TimeSet(16);
                relationTimes.add(time);
            }

            final Locations firstRelatedLocations = location.getRelatedLocations(time).getAll(locationRelation);

            // add the times at which the related locations differ from the first related locations
            for (int j = 1, timeCount = location.getTimeCount(); j < timeCount; j++) {
                // Each later stored time is compared with the first related set, not with the
                // previous one. A change back to the original set is therefore not reported.
                if (!Objects.equals(firstRelatedLocations, location.getRelatedLocations(location.getTime(j)).getAll(locationRelation))) {
                    if (relationTimes == null) relationTimes = new TimeSet(16);
                    relationTimes.add(location.getTime(j));
                    final Period changedLocationVisibilityPeriod = location.getVisibilityPeriod();
                    final long startTime = changedLocationVisibilityPeriod.getStartTime();
                    final long endTime = changedLocationVisibilityPeriod.getEndTime();
                    if (startTime != Long.MIN_VALUE) relationTimes.add(startTime);
                    if (endTime != Long.MAX_VALUE) relationTimes.add(endTime + 1);
                }
            }
        } // for i location count

        if (relationTimes == null) return Clasz.longs.emptyArray();
        return relationTimes.toSortedArray();
    } // getRelationAndVisibilityTimes

    /**
     * Returns the index of the exact time, or else the last time before it, clamped to 0. Example:
     * times 10, 20, 30 and time 25 give a search result of -3, an insertion point of 2 and a
     * result of 1. Time 5 gives 0.
     */
    static int bestIndexOfTime(long[] times, int fromIndex, int toIndex, long time, int searchMode) {
        int index = LongArrayUtils.binarySearch(times, fromIndex, toIndex, time, searchMode);
        if (index >= 0) return index;
        index = -(index + 1);
        if (index == 0) return 0;

        return index - 1;
    } // bestIndexOfTime

    /**
     * Sorting by NAME compares names only. Any other attribute is compared first, and names break
     * ties so the order is stable and total.
     */
    public static int compare(Location location, Location other, AttributeDef attributeDef, long time) {
        if (attributeDef == AttributeDef.Predefined.NAME) return CharSequence.compare(location.getNameAsCharSequence(), other.getNameAsCharSequence());

        final int comparison = AttributeUtils.compare(location, other, attributeDef, time);
        if (comparison != 0) return comparison;

        return CharSequence.compare(location.getNameAsCharSequence(), other.getNameAsCharSequence());
    } // compare

    /**
     * One Attributes object per location, in the same order, for the given time.
     */
    public static Attributes[] getAttributes(Locations locations, long time) {
        return Attributes.clasz.newArrayFromMapped(locations, (o) -> ((Location) o).getAttributes(time));
    } // getAttributes

    /**
     * Looks up each id in the region and combines the results with asList.
     */
    public static Locations get(final RegionLocations regionLocations, final String[] locationIds) {
        return asList(Location.clasz.newArrayFromMapped(locationIds, regionLocations::get));
    } // get

    /**
     * Spans the first and last stored times of all locations. A first time t contributes [t, t +
     * 1] and a last time t contributes [t - 1, t], and the infinite sentinels are skipped.
     * Example: first 100 and last 500 give [100, 500].
     */
    public static Period getVisibilityChangesPeriod(final Locations locations) {
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;

        for (int i = 0, size = locations.size(); i < size; i++) {
            final Location location = locations.get(i);
            if (location.getFirstTime() != Long.MIN_VALUE && location.getFirstTime() != Long.MAX_VALUE) {
                startTime = Math.min(startTime, location.getFirstTime());
                endTime = Math.max(endTime, location.getFirstTime() + 1);
            }
            if (location.getLastTime() != Long.MIN_VALUE && location.getLastTime() != Long.MAX_VALUE) {
                startTime = Math.min(startTime, location.getLastTime() - 1);
                endTime = Math.max(endTime, location.getLastTime());
            }
        }

        return Period.create(startTime, endTime);
    } // getVisibilityChangesPeriod

    /**
     * Returns an empty array when every location is visible at any time. Otherwise it returns each
     * start and each end + 1, including a start of Long.MIN_VALUE for locations that are open at
     * the start.
     */
    public static long[] getVisibilityChangeTimes(final Location[] locations) {
        if (!containsVisibilityPeriod(locations)) return Clasz.longs.emptyArray();

        final TimeSet changeTimes = new TimeSet(16);

        for (final Location location : locations) {
            final Period period = location.getVisibilityPeriod();
            changeTimes.add(period.getStartTime());
            changeTimes.add(MathUtils.inc(period.getEndTime(), 1));
        } // for locations

        return changeTimes.toSortedArray();
    } // getVisibilityChangeTimes

    private static boolean containsVisibilityPeriod(final Location[] locations) {
        for (final Location location : locations) if (location.getVisibilityPeriod() != Period.ANY_TIME) return true;

        return false;
    } // containsVisibilityPeriod

    /**
     * Asks each location to add its change times for the constraint to one shared set, then
     * returns them sorted and distinct.
     */
    public static long[] getChangeTimes(
            final Location[] locations,
            final Constraint<Location> locationConstraint) {
        TimeSet changeTimes = new TimeSet(16);
        for (Location location : locations) location.findChangeTimes(locationConstraint, changeTimes);

        return changeTimes.toSortedArray();
    } // getChangeTimes

    /**
     * Widens [start, end] to the interval between change times that encloses it. Example: times
     * 100, 200, 300 with start 150 and end 250 give floor 100 and ceiling 300 - 1, so [100, 299].
     * Without any change times, the result is ANY_TIME.
     */
    public static Period normalizePeriod(long[] times, long startTime, long endTime) {
        if (times.length == 0) return Period.ANY_TIME;
        final int startIndex = Arrays.binarySearch(times, startTime);
        // When start equals end, the first search result is reused instead of searching again.
        final int endIndex = startTime == endTime ? startIndex : Arrays.binarySearch(times, endTime);
        return Period.create(floorTime(times, startIndex), ceilTime(times, endIndex));
    } // normalizePeriod

    /**
     * The latest change time at or before the given time, or Long.MIN_VALUE when there is none or
     * the array is empty.
     */
    public static long floorTime(long[] times, long time) {
        if (times.length == 0) return Long.MIN_VALUE;
        return floorTime(times, Arrays.binarySearch(times, time));
    }

    /**
     * Compares the normalized period with the given one without creating a Period. With no change
     * times, any period counts as equal.
     */
    public static boolean normalizedPeriodEquals(final long[] times, final long startTime, final long endTime,
            final Period period) {
        if (times.length == 0) return true;
        final int startIndex = Arrays.binarySearch(times, startTime);
        final int endIndex = startTime == endTime ? startIndex : Arrays.binarySearch(times, endTime);
        return period.equals(floorTime(times, startIndex), ceilTime(times, endIndex));
    } // normalizedPeriodEquals

    /**
     * Turns a binarySearch result into the time at or before the searched value. An insertion
     * point of 0 means no earlier time exists and gives Long.MIN_VALUE.
     */
    private static long floorTime(long[] times, int startIndex) {
        if (startIndex >= 0) return times[startIndex];
        final int insertionPoint = -(startIndex + 1);
        if (insertionPoint == 0) return Long.MIN_VALUE;
        return times[insertionPoint - 1];
    }

    /**
     * An exact match steps to the next change time, and a miss uses the insertion point. The
     * result is that time minus 1, the last moment before the next change. Running past the end,
     * or hitting Long.MAX_VALUE, gives Long.MAX_VALUE without subtracting.
     */
    private static long ceilTime(long[] times, int endIndex) {
        final int ceilIndex = endIndex >= 0 ? endIndex + 1 : -(endIndex + 1);
        if (ceilIndex >= times.length) return Long.MAX_VALUE;
        long time = times[ceilIndex];
        if (time == Long.MAX_VALUE) return Long.MAX_VALUE;
        return time - 1;
    }

    /**
     * True when the constraint's result for any one of the locations can change over time.
     */
    public static boolean isTimeDependent(Location[] locations, Constraint<Location> constraint) {
        for (final Location location : locations) if (location.isTimeDependent(constraint)) return true;

        return false;
    } // isTimeDependent

    /**
     * The same check for a Locations collection, using anyMatch.
     */
    public static boolean isTimeDependent(Locations locations, Constraint<Location> constraint) {
        return locations.anyMatch(o -> o.isTimeDependent(constraint));
    } // isTimeDependent

    /**
     * A composite constraint is judged only by its sub-constraints, recursively. A leaf counts
     * when its location relation is not NONE.
     */
    public static boolean containsRelation(Constraint<Location> constraint) {
        final Constraints<Location> innerConstraints = constraint.getSubConstraints();
        if (!innerConstraints.isNone()) return containsRelation(innerConstraints);

        return !constraint.getLocationRelation().isNone();
    } // containsRelation

    /**
     * True as soon as one sub-constraint, at any depth, uses a relation.
     */
    private static boolean containsRelation(Constraints<Location> constraints) {
        for (int i = 0, size = constraints.size(); i < size; i++) {
            final Constraint<Location> constraint = constraints.get(i);
            if (containsRelation(constraint)) return true;
        }

        return false;
    } // containsRelation

    /**
     * Inverts the relation: maps each related location to the region locations that point to it
     * within the window. A source is added once for every time it appears among a location's
     * related locations.
     */
    public static Map<Location, List<Location>> getOriginalLocations(
            final Locations region,
            final LocationRelation locationRelation,
            final Period timeWindow) {

        final HashMap<Location, List<Location>> result = new HashMap<>();

        region.forEach(region0 -> {
            final Locations relatedLocations = region0.getRelatedLocations(locationRelation, timeWindow);
            if (relatedLocations.isEmpty()) return;

            relatedLocations.forEach(relatedLocation -> {
                final List<Location> originalLocations = result.computeIfAbsent(relatedLocation, l -> new ArrayList<>());
                originalLocations.add(region0);
            });
        });

        return result;
    } // getOriginalLocations

    /**
     * The capacity is the length + 1. The indices of locations[offset] up to offset + length - 1
     * are added.
     */
    public static IntSet toIndexSet(final Location[] locations, final int offset, final int length) {
        final IntSet set = new IntSet(length + 1);
        for (int i = offset, end = offset + length; i < end; i++) set.add(locations[i].getIndex());

        return set;
    } // toIndexSet

    /**
     * Keeps the locations that report a change at the given time under the given options, in input
     * order.
     */
    public static Locations getLocationsChangedAt(
            final Locations locations,
            final long time,
            final boolean timeDependentModifierIncluded,
            final boolean scopeIncluded,
            final AttributeDef[] contextAttributesArray,
            final LocationRelation[] relations) {
        return asList(Location.clasz.newArrayFromWhere(
                locations, o -> o.isChangeAt(time, timeDependentModifierIncluded, scopeIncluded, contextAttributesArray, relations)));
    } // getLocationsChangedAt

    /**
     * Identity comparison of datums at the given time. The result is null for an empty array or as
     * soon as two datums differ.
     */
    public static GeoDatum getSharedGeoDatum(final Location[] locations, final long time) {
        if (locations.length == 0) return null;
        final GeoDatum sourceGeoDatum = locations[0].getGeoPoint(time).getGeoDatum();
        for (int i = 1; i < locations.length; i++) {
            final Location location = locations[i];
            if (location.getGeoPoint(time).getGeoDatum() != sourceGeoDatum) return null;
        }

        return sourceGeoDatum;
    } // getSharedGeoDatum

    /**
     * Gathers attribute definition indices that change within the period across all locations,
     * maps them back to definitions, and sorts them in AttributeDef's natural order.
     */
    public static AttributeDef[] getTimeDependentAttributeDefs(final Locations locations, final Period period,
            final AttributeDefs attributeDefs) {
        final IntSet indices = new IntSet();
        locations.forEach(l -> ((Location) l).findTimeDependentAttributeDefs(period, indices));

        final int[] indicesArray = indices.toArray();
        final AttributeDef[] attributeDefinitions = new AttributeDef[indicesArray.length];
        for (int i = 0; i < attributeDefinitions.length; i++) {
            attributeDefinitions[i] = attributeDefs.get(indicesArray[i]);
        }

        Arrays.sort(attributeDefinitions);

        return attributeDefinitions;
    } // getTimeDependentAttributeDefs

    /**
     * True when a visibility period starts inside the given period. An open start (Long.MIN_VALUE)
     * never counts.
     */
    public static boolean anyLocationStartsIn(Locations locations, Period period) {
        return locations.anyMatch(o -> {
            final long startTime = o.getVisibilityPeriod().getStartTime();
            return startTime != Long.MIN_VALUE && period.contains(startTime);
        });
    } // anyLocationStartsIn

    /**
     * Tests end + 1, the first moment the location is no longer visible. An open end
     * (Long.MAX_VALUE) is excluded, which also keeps the + 1 from overflowing.
     */
    public static boolean anyLocationEndsIn(Locations locations, Period period) {
        return locations.anyMatch(o -> {
            final long endTime = o.getVisibilityPeriod().getEndTime();
            return endTime != Long.MAX_VALUE && period.contains(endTime + 1);
        });
    } // anyLocationEndsIn

    /**
     * Same pattern as getTimeDependentAttributeDefs, applied to relations: indices are collected,
     * resolved through the relations table and sorted.
     */
    public static LocationRelation[] getTimeDependentLocationRelations(
            final Locations locations,
            final Period period,
            final LocationRelations relations) {

        final IntSet indices = new IntSet();
        locations.forEach(l -> ((Location) l).findTimeDependentLocationRelations(period, indices));

        final int[] indicesArray = indices.toArray();
        final LocationRelation[] timeDependentRelations = new LocationRelation[indicesArray.length];
        for (int i = 0; i < timeDependentRelations.length; i++) {
            timeDependentRelations[i] = relations.get(indicesArray[i]);
        }

        Arrays.sort(timeDependentRelations);

        return timeDependentRelations;
    } // getTimeDependentLocationRelations

    /**
     * The z range of each location's current geo point. An empty collection gives
     * DoubleRange.EMPTY rather than an inverted infinite range.
     */
    public static DoubleRange getZRange(final Locations locations) {
        if (locations.isEmpty()) return DoubleRange.EMPTY;
        double zMin = Double.POSITIVE_INFINITY, zMax = Double.NEGATIVE_INFINITY;
        for (int i = 0, size = locations.size(); i < size; i++) {
            final double z = locations.get(i).getGeoPoint().getZ();
            if (z < zMin) zMin = z;
            if (z > zMax) zMax = z;
        }

        return new DoubleRange(zMin, zMax);
    } // getZRange

    /**
     * Finds the location whose z is nearest to the given value. Equal distances do not pass the
     * strict > test, so on a tie the later location wins.
     */
    public static Location getClosestToZ(final Locations locations, final double z) {
        if (locations.isEmpty()) return Location.NONE;

        Location closestLocation = Location.NONE;
        double minimumDistance = Double.POSITIVE_INFINITY;
        for (int i = 0, size = locations.size(); i < size; i++) {
            final Location location = locations.get(i);
            final double delta = Math.abs(location.getGeoPoint().getZ() - z);
            if (delta > minimumDistance) continue;
            minimumDistance = delta;
            closestLocation = location;
        }

        return closestLocation;
    } // getClosestToZ

    /**
     * Copies lazily. While no duplicate has been seen, position i equals size and nothing is
     * copied. Example: A, B, A, C skips the second A. At C, i = 3 differs from size = 2, so the
     * first two locations are copied and C is added, giving A, B, C.
     */
    public static Locations removeDuplicates(final Locations list) {
        if (list.size() <= 1) return list;

        final IntSet indexSet = new IntSet();
        Location[] filtered = null;
        int size = 0;
        for (int i = 0, count = list.size(); i < count; i++) {
            final Location location = list.get(i);
            if (indexSet.add(location.getIndex())) {
                if (i == size) {
                    size++;
                } else {
                    if (filtered == null) {
                        filtered = new Location[count];
                        for (int j = 0; j < size; j++) filtered[j] = list.get(j);
                    }
                    filtered[size++] = location;
                }
            }
        }
        if (filtered == null) return list;
        return LocationUtils.asList(filtered, 0, size);
    } // removeDuplicates

    @Deprecated
    public static Location.Builder createBuilder() {
        // The created locations get index -1, that is no position in any entry set.
        return new Location.Builder(builder -> new Location(builder, true, -1, true));
    }

    /**
     * allMatch stops at the first location whose index was already present. The result is then
     * false, and later locations are not added.
     */
    public static boolean add(final IntSet indexSet, final Locations locations) {
        return locations.allMatch(o -> indexSet.add(o.getIndex()));
    }

    /**
     * A null collection contains nothing. The identity check covers a single Location passed as
     * its own Locations.
     */
    public static boolean contains(final Locations locations, final Location location) {
        if (locations == null) return false;
        if (locations == location) return true;
        return locations.contains(location);
    } // contains

    /**
     * Returns the input unchanged when all locations overlap the period, NONE when none do, and
     * otherwise a new filtered list.
     */
    public static Locations getVisible(final Locations locations, final Period period) {
        final int visibleCount = locations.count(o -> o.getVisibilityPeriod().isAnyTimeCommon(period));
        if (visibleCount == locations.size()) return locations;
        if (visibleCount == 0) return Location.NONE;

        final ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();
        locations.forEachWhere(o -> o.getVisibilityPeriod().isAnyTimeCommon(period), builder::add);
        return LocationUtils.asList(builder.build());
    } // getVisible

    /**
     * Exact class check, so subclasses of LocationSet are never treated as chainage sets.
     */
    public static boolean isChainageLocationSet(final Locations locations) {
        if (locations.getClass() != LocationSet.class) return false;

        return !((LocationSet) locations).getChainageAttributeDef().isNone();
    } // isChainageLocationSet

    /**
     * Each new input location is followed by its ancestors up to NONE, skipping indices already
     * collected. Example: input C, B with C's parent B and B's parent A gives C, B, A, and the
     * later input B is skipped as already present.
     */
    public static Locations addAllParents(final Locations locations) {
        final ArrayBuilder<Location> parents = Location.clasz.newArrayBuilder();
        final IntSet indexSet = new IntSet();
        locations.forEachWhere(o -> indexSet.add(o.getIndex()), o -> {
            parents.add(o);
            Location parent = o.getParentLocation();
            while (parent != Location.NONE) {
                if (indexSet.add(parent.getIndex())) parents.add(parent);
                parent = parent.getParentLocation();
            }
        });
        return LocationUtils.asList(parents);
    } // addAllParents
}
