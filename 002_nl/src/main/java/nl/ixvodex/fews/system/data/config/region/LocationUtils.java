/*
 * Builds, combines and queries lists of locations, and assembles a region's locations from
 * configuration. The asList, merge and join factories return the shared Location.NONE for no
 * elements, the single Location itself for one, and an unmodifiable list wrapper for more. create
 * reads location files first, then location set files (shape-file attribute tables, CSV files or
 * database tables), and reads an external locations table only when those produced nothing. It
 * then resolves parent/child links, freezes every location and checks persistent ids. All parsers
 * append to one shared EntrySet and record parent ids as strings in a shared map, so a parent can
 * be declared after its child and is looked up only once every source has been read. The remaining
 * helpers compute change times, visibility periods, memory sizes and relation-based selections
 * over location lists.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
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
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.tables.external.LocationsTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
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
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

import static java.lang.Long.MAX_VALUE;
import static java.lang.Long.MIN_VALUE;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.util.Arrays.sort;
import static java.util.Comparator.comparingDouble;
import static nl.ixvodex.fews.system.data.config.files.RegionConfigType.LOCATIONS;
import static nl.ixvodex.fews.system.data.config.files.RegionConfigType.LOCATION_SETS;
import static nl.ixvodex.util.FileUtils.replaceInvalidFileNameChars;
import static nl.ixvodex.util.TimeZoneUtils.GMT;

/**
 * Static utility methods for locations.
 */
public final class LocationUtils {

    private static final Logger log = Logger.getLogger(LocationUtils.class);
    private static final ConcurrentHashMap<AttributeDef, Comparator<Location>> ATTRIBUTE_COMPARATORS = new ConcurrentHashMap<AttributeDef, Comparator<Location>>();

    /**
     * Not instantiable; every member is static.
     */
    private LocationUtils() {
    }

    /**
     * A List goes to the List overload. Otherwise an empty collection gives Location.NONE and a
     * one-element collection gives that element itself, so a Location also serves as a one-element
     * Locations. Larger collections are copied into a new array, marked as not sorted and carrying
     * no constraint.
     */
    public static Locations asList(final Collection<Location> locations) {
        if (locations instanceof List) {
            return asList((List<Location>)locations);
        }
        final int size = locations.size();
        if (size == 0) {
            return Location.NONE;
        }
        if (size == 1) {
            return locations.iterator().next();
        }
        return new UnmodifiableLocationList(Location.clasz.newArrayFrom(locations), false, null, AttributeDef.NONE);
    }

    /**
     * Concatenates the lists in iteration order and keeps only the first occurrence of each
     * location. A single input list is returned as is, without de-duplication. Any LocationSet
     * with a time-dependent constraint is rejected with IllegalArgumentException.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static Locations merge(final Collection<Locations> locationsCollection) {
        final int size = locationsCollection.size();
        if (size == 0) {
            return Location.NONE;
        }
        if (size == 1) {
            return locationsCollection.iterator().next();
        }

        IntSet usedLocationSet = null;
        Location[] mergedLocations = Location.clasz.emptyArray();
        int mergedLocationCount = 0;

        for (final Locations locations : locationsCollection) {
            if (locations instanceof LocationSet && ((LocationSet)locations).hasTimeDependentConstraint()) {
                throw new IllegalArgumentException("((LocationSet) locations).hasTimeDependentConstraint()");
            }
            // The count at the start of this list sizes any growth: the array is enlarged once to
            // hold the merged prefix plus the whole current list. For example, with 5 merged
            // entries and a list of 8, the array grows to 13, which is enough even if none of the
            // 8 is a duplicate.
            final int startIndex = mergedLocationCount; // used for array resize
            for (int i = 0, n = locations.size(); i < n; i++) {
                final Location location = locations.get(i);
                if (mergedLocationCount > 0) {
                    // While at most 10 locations are merged, a linear scan by reference is used,
                    // which avoids building a hash set for small results.
                    if (mergedLocationCount <= 10) {
                        if (ObjectArrayUtils.indexOfReference(mergedLocations, 0, mergedLocationCount, location) != -1) {
                            continue;
                        }
                    } else {
                        // The index set is built lazily the first time the merged count exceeds
                        // 10, and is seeded with every location merged so far. From then on add
                        // returns false for an index already present, so duplicates are found by
                        // location index rather than by reference.
                        if (usedLocationSet == null) {
                            usedLocationSet = toIndexSet(mergedLocations, 0, mergedLocationCount);
                        }
                        if (!usedLocationSet.add(location.getIndex())) {
                            continue;
                        }
                    }
                }
                if (mergedLocationCount >= mergedLocations.length) {
                    mergedLocations = Location.clasz.resizeArray(mergedLocations, startIndex + locations.size());
                }
                mergedLocations[mergedLocationCount++] = location;
            }
        }

        // The range form drops the unused tail of the array and returns NONE or the single
        // location when 0 or 1 remain.
        return asList(mergedLocations, 0, mergedLocationCount);
    }

    /**
     * Appends both lists without removing duplicates. The array is sized to exactly the sum of
     * both sizes, so the varargs asList wraps it without another copy. Two empty inputs give
     * Location.NONE.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static Locations join(final Locations locations1, final Locations locations2) {
        final Location[] mergedLocations =
            Location.clasz.newArray(locations1.size() + locations2.size());
        int mergedLocationCount = 0;
        for (int i = 0, n = locations1.size(); i < n; i++) {
            mergedLocations[mergedLocationCount++] = locations1.get(i);
        }
        for (int i = 0, n = locations2.size(); i < n; i++) {
            mergedLocations[mergedLocationCount++] = locations2.get(i);
        }
        return asList(mergedLocations);
    }

    /**
     * A null comparator keeps iteration order. Otherwise the copied array is sorted, and the
     * constructor's second argument, which the array overload below names distinctAndSorted, is
     * true only in that case. A single element is returned without consulting the comparator.
     */
    public static Locations asList(final Collection<Location> locations, final Comparator<Location> comparator) {
        int size = locations.size();
        if (size == 0) {
            return Location.NONE;
        }
        if (size == 1) {
            return locations.iterator().next();
        }
        final Location[] ls = Location.clasz.newArrayFrom(locations);
        if (comparator != null) {
            sort(ls, comparator);
        }
        return new UnmodifiableLocationList(ls, comparator != null, null, AttributeDef.NONE);
    }

    /**
     * Same size rules as the Collection overload: the list is copied into a fresh array whenever
     * it has more than one element.
     */
    public static Locations asList(final List<Location> locations) {
        final int size = locations.size();
        if (size == 0) {
            return Location.NONE;
        }
        if (size == 1) {
            return locations.get(0);
        }
        return new UnmodifiableLocationList(Location.clasz.newArrayFrom(locations), false, null, AttributeDef.NONE);
    }

    /**
     * Same size rules as the List overload, for the library's UnmodifiableList type, again copying
     * into a fresh array.
     */
    public static Locations asList(final UnmodifiableList<Location> locations) {
        final int size = locations.size();
        if (size == 0) {
            return Location.NONE;
        }
        if (size == 1) {
            return locations.get(0);
        }
        return new UnmodifiableLocationList(Location.clasz.newArrayFrom(locations), false, null, AttributeDef.NONE);
    }

    /**
     * Two or more elements are wrapped directly without copying, so the caller must not modify the
     * array afterwards. Only the one-element case checks for null, because that element is
     * returned itself.
     */
    public static Locations asList(final Location... locations) {
        final int n = locations.length;
        if (n > 1) {
            return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        }
        if (n == 0) {
            return Location.NONE;
        }
        if (locations[0] == null) {
            throw new IllegalArgumentException("locations[0] == null");
        }
        return locations[0];
    }

    /**
     * Uses the same 0 and 1 element rules as the varargs asList. Longer arrays go to
     * UnmodifiableLocationList.getCached instead of a new wrapper.
     */
    public static Locations getCachedList(final Location... locations) {
        int n = locations.length;
        if (n > 1) {
            return UnmodifiableLocationList.getCached(locations);
        }
        if (n == 0) {
            return Location.NONE;
        }
        if (locations[0] == null) {
            throw new IllegalArgumentException("locations[0] == null");
        }
        return locations[0];
    }

    /**
     * Wraps the array without copying only when the range covers the whole array; otherwise just
     * the range is copied. For example, off 2 and len 3 on a 10-element array copy 3 elements. len
     * 1 returns locations[off] directly.
     */
    public static Locations asList(final Location[] locations, final int off, final int len) {
        if (len == 0) {
            return Location.NONE;
        }
        if (len == 1) {
            return locations[off];
        }
        if (off == 0 && locations.length == len) {
            return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        }
        return new UnmodifiableLocationList(Location.clasz.copyOfArrayRange(locations, off, len), false, null, AttributeDef.NONE);
    }

    /**
     * The array is wrapped as given, and the caller vouches for distinctAndSorted. A one-element
     * array is returned as the bare location only when there is no constraint; with a constraint
     * it is still wrapped, so the constraint is kept with the list.
     */
    public static Locations asList(
        final Location[] locations,
        final boolean distinctAndSorted,
        final Constraint<Location> constraint
    ) {
        final int length = locations.length;
        if (length == 0) {
            return Location.NONE;
        }
        if (length == 1 && constraint == null) {
            return locations[0];
        }
        return new UnmodifiableLocationList(locations, distinctAndSorted, constraint, AttributeDef.NONE);
    }

    /**
     * Optimized for a single location
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static Locations asList(final Location[] locations,
                                   final int off,
                                   final int len,
                                   final Comparator<Location> comparator) {
        if (len == 0) {
            return Location.NONE;
        }
        if (len == 1) {
            return locations[off];
        }
        // Without a comparator, a range that covers the whole array is wrapped directly. Sorting
        // always works on a copy so the caller's array order is left untouched, and the sorted
        // flag is set only when a comparator was applied.
        if (off == 0 && locations.length == len && comparator == null) {
            return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        }
        final Location[] array = Location.clasz.copyOfArrayRange(locations, off, len);
        if (comparator != null) {
            sort(array, comparator);
        }
        return new UnmodifiableLocationList(array, comparator != null, null, AttributeDef.NONE);
    }

    /**
     * Gives the distinct, ascending instants within the period at which any location has a time
     * entry, plus the instant after each visibility end that falls inside the period. No such
     * instants gives an empty array.
     */
    public static long[] getTimesInPeriod(final Locations locations, final Period period) {
        final TimeSet times = getTimes(locations, period, new TimeSet(16));
        return times == null ? Clasz.longs.emptyArray() : times.toSortedArray();
    }

    @SuppressWarnings("ForLoopReplaceableByForEach")
    private static TimeSet getTimes(final Locations locations, final Period period, TimeSet times) {
        for (int l = 0, ln = locations.size(); l < ln; ++l) {
            final Location location = locations.get(l);
            for (int t = 0, tn = location.getTimeCount(); t < tn; t++) {
                final long time = location.getTime(t);
                if (time != MIN_VALUE && period.contains(time)) {
                    if (times == null) {
                        times = new TimeSet(16);
                    }
                    times.add(time);
                }
            }
            // add the first time after the location's visibility period
            final long endTime = location.getVisibilityPeriod().getEndTime();
            // MAX_VALUE marks an open end and is excluded because adding 1 would overflow. For
            // example, a visibility end of 1000 inside the period adds 1001, the first instant at
            // which the location is no longer visible.
            if(period.contains(endTime) && endTime != Long.MAX_VALUE) {
                times.add(location.getVisibilityPeriod().getEndTime() + 1L);
            }
        }
        return times;
    }

    /**
     * Returns <code>true</code> if any of the specified locations is temporary.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static boolean containsTemporary(final Locations locations) {
        for (int i = 0, n = locations.size(); i < n; i++) {
            if (locations.get(i).isTemporary()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing sigma coordinate is NaN, and NaN < 0.0 is false, so locations without a sigma
     * never count as negative.
     */
    public static boolean containsNegativeSigma(final Locations locations) {
        for (int i = 0, n = locations.size(); i < n; i++) {
            if (locations.get(i).getLayerSigmaCoordinate() < 0.0) {
                return true;
            }
        }
        return false;
    }

    /**
     * addIfAbsent reuses existing definitions, so calling this again does not add duplicate export
     * columns. Each location's attributes at nowTime are unfrozen, filled with id, names,
     * description, tooltip, parent id and coordinates, and frozen again.
     */
    public static void createCsvExportColumns( AttributeDefs configAttributeDefs, Locations locations, long nowTime) {
        final AttributeDef idDef =           configAttributeDefs.addIfAbsent( "CSV_EXPORT_ID", AttributeDef.Type.TEXT );
        final AttributeDef parentIdDef =     configAttributeDefs.addIfAbsent( "CSV_EXPORT_PARENT_ID", AttributeDef.Type.TEXT );
        final AttributeDef nameDef =         configAttributeDefs.addIfAbsent( "CSV_EXPORT_NAME", AttributeDef.Type.TEXT );
        final AttributeDef shorNameDef =     configAttributeDefs.addIfAbsent( "CSV_EXPORT_SHORT_NAME", AttributeDef.Type.TEXT );
        final AttributeDef descriptionDef =  configAttributeDefs.addIfAbsent( "CSV_EXPORT_DESCRIPTION", AttributeDef.Type.TEXT );
        final AttributeDef tooltipDef =      configAttributeDefs.addIfAbsent( "CSV_EXPORT_TOOLTIP", AttributeDef.Type.TEXT );
        final AttributeDef exportXDef =      configAttributeDefs.addIfAbsent( "CSV_EXPORT_X", AttributeDef.Type.NUMBER );
        final AttributeDef exportYDef =      configAttributeDefs.addIfAbsent( "CSV_EXPORT_Y", AttributeDef.Type.NUMBER );
        final AttributeDef exportZDef =      configAttributeDefs.addIfAbsent( "CSV_EXPORT_Z", AttributeDef.Type.NUMBER );

        for( int i = 0, n = locations.size(); i < n; ++i ) {
            final Location location = locations.get(i);
            final Attributes locationAttributes = location.unfreezeAttributes(nowTime, configAttributeDefs);

            locationAttributes.initText( idDef, 0, location.getId(), ConfigFile.NONE);
            // The comparison is by identity: the name is left empty only when it is the very same
            // String object as the id, not merely equal text.
            locationAttributes.initText( nameDef, 0, location.getName() == location.getId() ? null : location.getName(), ConfigFile.NONE);
            locationAttributes.initText( descriptionDef, 0, TextUtils.trimToNull(location.getDescription() ), ConfigFile.NONE);
            // The same identity rule applies to the short name against the name. When they differ,
            // the short name is trimmed and a blank one becomes null.
            locationAttributes.initText( shorNameDef, 0, location.getShortName() == location.getName() ? null : TextUtils.trimToNull( location.getShortName()), ConfigFile.NONE);
            locationAttributes.initText( parentIdDef, 0, location.getParentLocation().getId(), ConfigFile.NONE);
            locationAttributes.initText( tooltipDef,  0,  TextUtils.trimToNull(location.getToolTipText()), ConfigFile.NONE);

            // Long.MAX_VALUE asks for the position at the latest time. Coordinates are narrowed to
            // float because the export attributes are stored as numbers through initNumber.
            final GeoPoint geoPoint = location.getGeoPoint(Long.MAX_VALUE);
            locationAttributes.initNumber( exportXDef, 0, (float) geoPoint.getX(), ConfigFile.NONE);
            locationAttributes.initNumber( exportYDef, 0, (float) geoPoint.getY(), ConfigFile.NONE);
            locationAttributes.initNumber( exportZDef, 0, (float) geoPoint.getZ(), ConfigFile.NONE);

            // freeze must follow every init call for this location; the next location is unfrozen
            // separately.
            locationAttributes.freeze();
        }
    }

    /**
     * After initParentChildRelations every location has a parent or Location.NONE, hence the
     * assertion. A non-NONE parent means the list contains a child location.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static boolean containsAnyChildLocation(final Locations locations) {
        for( int i = 0, n = locations.size(); i < n; ++i ) {
            final Location parent = locations.get(i).getParentLocation();
            assert parent != null;
            if (parent != Location.NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * One identity map is handed to every getMemorySize call across all locations and time
     * entries. getMemorySize receives it as its collector argument.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static long getAttributesMemorySize(final Locations locations) {
        long result = 0L;
        final IdentityHashMap<Object, Object> collector = new IdentityHashMap<Object, Object>(1);
        for (int l = 0, ln = locations.size(); l < ln; ++l) {
            final Location location = locations.get(l);
            for (int t = 0, tn = location.getTimeCount(); t < tn; ++t) {
                final Attributes attributes = location.getAttributes(location.getTime(t));
                result += attributes.getMemorySize(collector);
            }
        }
        return result;
    }

    /**
     * Sizes are summed for every time entry with no sharing check, so a related-locations list
     * returned for several times is counted once per time.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static long getRelationsMemorySize(final Locations locations) {
        long result = 0L;
        for (int l = 0, ln = locations.size(); l < ln; ++l) {
            final Location location = locations.get(l);
            for (int t = 0, tn = location.getTimeCount(); t < tn; ++t) {
                final Locations relatedLocations = location.getRelatedLocations(location.getTime(t));
                result += relatedLocations.getMemorySize();
            }
        }
        return result;
    }

    /**
     * The identity map is cleared per location, so a polygon repeated over one location's times
     * counts once. A polygon shared by two locations is counted for each of them.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static long getPolygonsMemorySize(final Locations locations) {
        long result = 0L;
        final IdentityHashMap<Geometry, Geometry> polygons = new IdentityHashMap<Geometry, Geometry>();
        for (int l = 0, ln = locations.size(); l < ln; ++l) {
            final Location location = locations.get(l);
            polygons.clear();
            for (int t = 0, tn = location.getTimeCount(); t < tn; ++t) {
                final Geometry polygon = location.getPolygonGeometry(location.getTime(t));
                if (polygon != null && polygons.put(polygon, polygon) == null) {
                    result += polygon.getMemorySize();
                }
            }
        }
        return result;
    }

    /**
     * Same counting as for polygons: line geometries are de-duplicated by identity within one
     * location only.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static long getLinesMemorySize(final Locations locations) {
        long result = 0L;
        final IdentityHashMap<Geometry, Geometry> lines = new IdentityHashMap<Geometry, Geometry>();
        for (int l = 0, ln = locations.size(); l < ln; ++l) {
            final Location location = locations.get(l);
            lines.clear();
            for (int t = 0, tn = location.getTimeCount(); t < tn; ++t) {
                final Geometry line = location.getLineGeometry(location.getTime(t));
                if (line != null && lines.put(line, line) == null) {
                    result += line.getMemorySize();
                }
            }
        }
        return result;
    }

    /**
     * The order is required. Location files are parsed first and location set files second, so ids
     * from both land in one EntrySet where duplicates are detected. The external table is used
     * only if both produced nothing. Parents are linked before any location is frozen, and freeze
     * receives the complete set. Only the selection, map layer resources, icons and modifiers are
     * checked for null; a null external table is simply skipped.
     */
    static RegionLocations create(
        final AttributeDefs attributeDefs,
        final ConfigFileSelection<RegionConfigType> configFileSelection,
        final MapLayerResources mapLayerResources,
        final LocationsTable externalLocationsTable,
        final Icons icons,
        final AttributeModifiers modifiers,
        final File workDir,
        final TabularConfigFileInfos infos
    ) {
        Arguments.require.notNull(configFileSelection).notNull(mapLayerResources).notNull(icons).notNull(modifiers);

        final EntrySet<Location> locations = new EntrySet<Location>();
        // Parent ids are kept as strings because a parent may be parsed after its child. They are
        // resolved only in initParentChildRelations.
        final Map<Location, String> parentIds = new HashMap<Location, String>() ;
        final LocationRelations relations = new LocationRelations();
        parseLocationFiles(configFileSelection, attributeDefs, relations, modifiers, locations, parentIds);

        // read the location set files
        parseLocationSetFiles(
            configFileSelection,
            mapLayerResources,
            icons,
            attributeDefs,
            relations,
            modifiers,
            workDir,
            locations,
            parentIds,
            new HashSet<String>(),
            infos
        );
        parseExternalLocationsTable(
            externalLocationsTable, icons, attributeDefs, relations, modifiers, locations, parentIds);

        // init relations
        final RegionLocations result = new RegionLocations(locations, relations);
        // Must run before the freeze loop below, because freezing happens after parent and child
        // links are set.
        initParentChildRelations(result, parentIds);

        for (int i = 0, n = result.size(); i < n; i++) {
            result.get(i).freeze(locations);
        }

        // finish shape resource memory size computation
        correctMemorySizeShapes(result, mapLayerResources);

        // test uniqueness of persistent ids
        PersistentIds.checkUniquenessPersistentIds(result);

        return result;
    }

    /**
     * A polygon and a line share one identity map per location, so an object used as both is added
     * once. The map is cleared per location, so objects shared across locations are added once per
     * location.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    private static void correctMemorySizeShapes(final Locations locations, final MapLayerResources mapLayerResources) {

        final IdentityHashMap<Object, Object> shapes = new IdentityHashMap<Object, Object>();
        for (int l = 0, ln = locations.size(); l < ln; ++l) {
            final Location location = locations.get(l);
            shapes.clear();
            for (int t = 0, tn = location.getTimeCount(); t < tn; ++t) {
                final long time = location.getTime(t);
                final GeoMultiPoint polygon = location.getPolygon(time);
                if (polygon != null && shapes.put(polygon, polygon) == null) {
                    mapLayerResources.incrementSharedMemorySize(polygon.getMemorySize());
                }
                final GeoMultiPoint line = location.getLine(time);
                if (line != null && shapes.put(line, line) == null) {
                    mapLayerResources.incrementSharedMemorySize(line.getMemorySize());
                }
            }
        }
    }

    /**
     * Runs in separate passes over all locations: link children to parents, give every parent-less
     * location Location.NONE, report cycles, set direct children, then set all-level children.
     * Each pass relies on the previous one having finished for every location.
     */
    private static void initParentChildRelations(final RegionLocations locations, final Map<Location, String> parentIds) {
        // init parent location
        final MultiHashMap<Location, Location> children = new MultiHashMap<Location, Location>(locations.size());
        for (final Map.Entry<Location, String> entry : parentIds.entrySet()) {
            final Location location = entry.getKey();
            // Entries whose location cannot be found by id in the final result are ignored.
            if (locations.get(location.getId()) ==null){
                continue;}
            final String parentId = entry.getValue();
            final Location parent = locations.get(parentId);
            // An unknown parent id is only logged; the location then becomes a root in the next
            // pass.
            if (parent == null) {
                log.error("Config.Error: Parent location id not found "+parentId+" for "+location.getId()+'\n'+location.getConfigFile());
                continue;
            }
            children.add(parent, location);
            location.initParentLocation(parent);
        }
        // Afterwards no location has an uninitialised parent, so getParentLocation does not return
        // null for any location in the set.
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            if (!location.isParentLocationInitialised()){
            location.initParentLocation(Location.NONE);
        }}
        // test recursions
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            if (!location.validateParentRecursion()) {
                log.error("Config.Error: Parent location circular reference detected for "+location.getId()+'\n'+location.getConfigFile());
            }
        }

        // init children
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            if (!children.containsKey(location)){
                location.initChildLocations(Location.NONE);
            }
            else{
                // If the children's sigma coordinates are inconsistent, the parent gets no
                // children, although each child still refers to that parent.
                final Location[] array = children.toArray(location, new Location[children.size(location)]);
                assert array.length > 0;
                if (validateSigmaLayerCoordinate(array)) {
                    location.initChildLocations(asList(array));
                } else {
                    location.initChildLocations(Location.NONE);
                }
            }
        }

        // init all level children
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            location.initAllLevelChildLocations();
        }
    }

    /**
     * Returns true for zero or one child, or when no child has a sigma coordinate. Otherwise the
     * parent must have none, every child must have one, and all child values must differ. For
     * example, children with sigma -0.2, -0.5 and -0.2 sort to -0.5, -0.2, -0.2, and the equal
     * neighbours at positions 1 and 2 make it return false.
     */
    private static boolean validateSigmaLayerCoordinate(Location[] locations) {
        if(locations.length <= 1) return true;
        if(!containsSigma(locations)) {
            return true;
        }
        // All children in the array were collected under the same parent, so the first child's
        // parent is that parent.
        final Location parentLocation = locations[0].getParentLocation();
        final double parentSigma = parentLocation.getLayerSigmaCoordinate();
        if (!Double.isNaN(parentSigma)) {
            log.error("Config.Error: When child locations have a layer sigma coordinate the " +
                    "parent location should not have a sigma layer coordinate " + parentLocation);
            return false;
        }
        for (Location child : locations) {
            if (Double.isNaN(child.getLayerSigmaCoordinate())) {
                log.error("Config.Error: Sigma coordinate missing for one child " + child + " for parent " + parentLocation);
                return false;
            }
        }
        // A copy is sorted so the children keep their original order. After sorting, equal values
        // sit next to each other, so one pass over neighbours finds duplicates.
        final Location[] sorted = new Location[locations.length];
        ObjectArrayUtils.copy(locations, sorted);
        sort(sorted, comparingDouble(Location::getLayerSigmaCoordinate));

        // test duplicate sigma
        double previousSigma = sorted[0].getLayerSigmaCoordinate();
        for (int i = 1; i < sorted.length; ++i) {
            final Location child = sorted[i];
            final double sigma = child.getLayerSigmaCoordinate();
            if (sigma == previousSigma) {
                log.error("Config.Error: All child locations should have a different " +
                        "sigma "+child.getId()+" for parent "+parentLocation.getId());
                return false;
            }
            previousSigma = sigma;
        }
        return true;
    }

    /**
     * NaN stands for "no sigma", so any non-NaN value counts.
     */
    private static boolean containsSigma(final Location[] locations) {
        for (final Location location : locations) {
            if (!Double.isNaN(location.getLayerSigmaCoordinate())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fallback source: it returns at once when earlier sources produced any location or when no
     * table is configured. The builder callback gives each new location the current set size as
     * its index and appends it. Any exception is logged, and locations appended before the failure
     * remain.
     */
    private static void parseExternalLocationsTable(
        final LocationsTable table,
        final Icons icons,
        final AttributeDefs configAttributeDefs,
        final LocationRelations relations,
        final AttributeModifiers modifiers,
        final EntrySet<Location> locations,
        final Map<Location, String> parentIds
    ) {
        if (!locations.isEmpty()){
            return;
        }
        if (table == null) {
            return;
        }
        if (log.isInfoEnabled()) {
            log.info("Use locations from external table");
        }
        try {
            table.readAll(
                parentIds,
                icons,
                modifiers,
                configAttributeDefs,
                relations,
                new Location.Builder(
                    builder -> {
                        final Location location = new Location(builder, false, locations.size(), false);
                        locations.extend(location);
                        return location;
                    }
                )
            );
        } catch (Exception e) {
            log.error("Config.Error: Can not read external locations table " + table, e);
        }
    }

    private static void parseLocationFiles(
        final ConfigFileSelection<RegionConfigType> configFileSelection,
        final AttributeDefs attributeDefs,
        final LocationRelations relations,
        final AttributeModifiers modifiers,
        final EntrySet<Location> locations,
        final Map<Location, String> parentIds
    ) {

        // Files are parsed in the order the selection returns them, all into the same set.
        final ConfigFile[] locationsConfigFiles = configFileSelection.getAll(LOCATIONS);
        for (final ConfigFile locationsConfigFile : locationsConfigFiles) {
            parseLocationFile(locationsConfigFile, attributeDefs, relations, modifiers, locations, parentIds);
        }
    }

    /**
     * A file that cannot be unmarshalled, or whose time zone is invalid, is skipped entirely. An
     * error in one location skips only that location. GMT is passed as the default time zone. The
     * current set size becomes each new location's index, so indexes follow position in the set.
     */
    private static void parseLocationFile(
        final ConfigFile locationsConfigFile,
        final AttributeDefs configAttributeDefs,
        final LocationRelations relations,
        final AttributeModifiers modifiers,
        final EntrySet<Location> locations,
        final Map<Location, String> parentIds
    ) {
        final LocationsComplexType locationsXml;
        try {
            locationsXml = locationsConfigFile.unmarshal(LocationsComplexType.class);
        } catch (Exception e) {
            log.error("Config.Error:" + e.getMessage(), e);
            return;
        }
        final GeoDatum geoDatum = GeoDatum.get(locationsXml.getGeoDatum());
        assert geoDatum != null;
        final int locationCount = locationsXml.getLocationCount();
        final TimeZone timeZone;
        try {
            timeZone = CastorUtils.createTimeZoneFromCastor(locationsXml.getTimeZone(), GMT);
        } catch (ValidationException e) {
            log.error("Config.Error:"+e.getMessage(), e);
            return;
        }
        for (int j = 0; j < locationCount; j++) {
            final LocationComplexType locationXml = locationsXml.getLocation(j);
            try {
                final Location location = Location.getLocationFromCastor(
                    configAttributeDefs, relations, locationXml, geoDatum, locationsConfigFile,
                    timeZone, parentIds, modifiers, locations.size());
                // A null result adds nothing.
                if (location != null) {
                    locations.extend(location);
                }
            } catch (DuplicateException e) {
                // The existing location's config file tells apart an id listed twice in this file
                // from one listed in two different files.
                final Location duplicate = (Location) e.getExistingValue();
                if (duplicate.getConfigFile() == locationsConfigFile) {
                    log.error("Config.Error: location id " + duplicate.getId() + " listed twice in\n" + locationsConfigFile);
                } else {
                    log.error("Config.Error: location id " + duplicate.getId() + " listed in two files \n" + locationsConfigFile + '\n' + duplicate.getConfigFile());
                }
            } catch (Exception e) {
                log.error("Config.Error: location id " + locationXml.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + locationsConfigFile, e);
            }
        }
    }

    private static void parseLocationSetFiles(
        final ConfigFileSelection<RegionConfigType> configFileSelection,
        final MapLayerResources mapLayerResources,
        final Icons icons,
        final AttributeDefs attributeDefs,
        final LocationRelations relations,
        final AttributeModifiers modifiers,
        final File workDir,
        final EntrySet<Location> locations,
        final Map<Location, String> parentIds,
        final Set<String> locationSetIds,
        final TabularConfigFileInfos infos
    ) {
        final ConfigFile[] locationsSetConfigFiles = configFileSelection.getAll(LOCATION_SETS);
        // State shared by every location set file: a counter of table ids, used to detect
        // duplicated table sequences, and the keys of data sources that failed to connect, so an
        // unreachable database is not retried for each table.
        final ObjectCounter<CompoundKey<String, String>> duplicateLocationSetTableIds = new ObjectCounter<CompoundKey<String, String>>(1);
        // keys of the data sources that can not be connected
        final Set<String> tableDataSourceIssues = new HashSet<String>();
        for (final ConfigFile locationsSetConfigFile : locationsSetConfigFiles) {
            parseLocationSetFile(
                locationsSetConfigFile,
                mapLayerResources,
                icons,
                attributeDefs,
                relations,
                modifiers,
                workDir,
                locations,
                parentIds,
                duplicateLocationSetTableIds,
                locationSetIds,
                tableDataSourceIssues,
                infos
            );
        }
    }

    /**
     * @param duplicateLocationSetTableIds used to detect if location set table sequences are duplicated or not
     * @param tableDataSourceFailedKeys a set of the keys of data sources that can not be build
     */
    private static void parseLocationSetFile(
        final ConfigFile locationsSetConfigFile,
        final MapLayerResources mapLayerResources,
        final Icons icons,
        final AttributeDefs configAttributeDefs,
        final LocationRelations relations,
        final AttributeModifiers modifiers,
        final File workDir,
        final EntrySet<Location> locations,
        final Map<Location, String> parentIds,
        final ObjectCounter<CompoundKey<String, String>> duplicateLocationSetTableIds,
        final Set<String> locationSetIds, Set<String> tableDataSourceFailedKeys, TabularConfigFileInfos infos) {

        // A file that cannot be unmarshalled is logged and skipped.
        final LocationSetsComplexType locationSetsXml;
        try {
            locationSetsXml = locationsSetConfigFile.unmarshal(LocationSetsComplexType.class);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return;
        }
        // used for parsing of the location set attributes
        final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy", TimeZoneUtils.GMT, Locale.US, null);
        // Persistent ids are read once per file. checkAllUsed runs after every location set in the
        // file has been processed.
        final PersistentIds earlierLocationSetPersistentIds = PersistentIds.parsePersistentIdsCsvFiles(
            locationsSetConfigFile,
            locationSetsXml.getPersistentIdsCsvFilesGroup(),
            mapLayerResources.getMapLayerFiles()
        );
        final int locationSetCount = locationSetsXml.getLocationSetCount();
        // location sets with an id that is already parsed are skipped
        for (int i = 0; i < locationSetCount; i++) {
            final LocationSetComplexType locationSetXml = locationSetsXml.getLocationSet(i);
            // add returns false for an id seen before in any file, so only the first definition of
            // a location set is parsed.
            if (!locationSetIds.add(locationSetXml.getId())){
                continue;}
            // Advanced by 1 plus the number of attribute tables for each database table item, so
            // every table and its attribute tables get distinct numbers. For example, a first
            // table with 2 attribute tables gets 0, its attribute tables start at 1, and the next
            // table gets 3.
            int tableIndex = 0; // used only in combination with appending table index
            for (int c=0, cn=locationSetXml.getLocationSetComplexTypeChoiceCount(); c<cn; c++) {
                final LocationSetComplexTypeChoiceItem item = locationSetXml.getLocationSetComplexTypeChoice(c).getLocationSetComplexTypeChoiceItem();
                final LocationSetShapeFileComplexType locationSetShapeFileXml = item.getEsriShapeFile();
                final LocationSetCsvFileComplexType locationSetCsvFileXml = item.getCsvFile();
                final LocationSetDatabaseTableComplexType locationSetTableXml = item.getTable();

                // Checked in the order shape file, CSV file, database table; an item holding none
                // of these adds nothing.
                if (locationSetShapeFileXml!= null) {
                    parseDBaseFile(mapLayerResources, icons,  configAttributeDefs, relations, modifiers,
                        locationsSetConfigFile, locations, parentIds,
                        earlierLocationSetPersistentIds, duplicateLocationSetTableIds, locationSetXml,
                        locationSetShapeFileXml, dateFormat, infos);
                } else if (locationSetCsvFileXml != null) {
                    parseCsvFile(mapLayerResources, icons,  configAttributeDefs, relations, modifiers,
                        locationsSetConfigFile, locations, parentIds,
                        earlierLocationSetPersistentIds, duplicateLocationSetTableIds, locationSetXml,
                        locationSetCsvFileXml, dateFormat, infos);
            }
                else if (locationSetTableXml != null) {
                    parseDatabaseTable(icons, configAttributeDefs, relations, modifiers, locationsSetConfigFile,
                        locations, parentIds, earlierLocationSetPersistentIds, duplicateLocationSetTableIds,
                        locationSetXml, tableIndex, locationSetTableXml, workDir, tableDataSourceFailedKeys, dateFormat,
                        infos);
                    tableIndex+= 1+ locationSetTableXml.getAttributesTableCount();
                }
            }
        }
        // check that all persistent ids are used
        earlierLocationSetPersistentIds.checkAllUsed();
    }

    /**
     * Finds the attribute table beside the shape file, trying .dbf before .dbz, and returns early
     * when it is missing or no geo datum is found. It then parses the rows, reads the attribute
     * files and applies the location set constraint. Without attribute files the constraint is
     * checked during row parsing; with attribute files it is checked only after they have been
     * read, through removeNeverValidForConstraint.
     */
    private static void parseDBaseFile(final MapLayerResources mapLayerResources,
                                       final Icons icons,
                                       final AttributeDefs configAttributeDefs,
                                       final LocationRelations relations,
                                       final AttributeModifiers modifiers,
                                       final ConfigFile locationsSetConfigFile,
                                       final EntrySet<Location> locations,
                                       final Map<Location, String> parentIds,
                                       final PersistentIds earlierPersistentIds,
                                       final ObjectCounter<CompoundKey<String, String>> duplicateLocationSetTableIds,
                                       final LocationSetComplexType locationSetXml,
                                       final LocationSetShapeFileComplexType locationSetShapeFileXml,
                                       final FastDateFormat dateFormat,
                                       final TabularConfigFileInfos infos) {

        final ConfigFileSelection mapLayerFiles = mapLayerResources.getMapLayerFiles();
        // Strips the extension from the configured shape file path so the attribute table can be
        // looked up with other extensions.
        final String shapeFilePathWithOtherExt = FileUtils.getPathWithoutExt(locationSetShapeFileXml.getFile());
        // first try is with ".dbf" extension
        ConfigFile locationSetConfigFile = mapLayerResources.getMapLayerFiles().get(shapeFilePathWithOtherExt + ".dbf");
        if (locationSetConfigFile == null) {
            // second try is with ".dbz" extension
            locationSetConfigFile = mapLayerFiles.get(shapeFilePathWithOtherExt + ".dbz");
        }
        if (locationSetConfigFile == null) {
            // Reached only after both .dbf and .dbz failed; the message names the .dbf path.
            log.error("Config.Error:Can not find "+shapeFilePathWithOtherExt + ".dbf");
            return;
        }

        final GeoDatum geoDatum = LocationsResourceParser
                .getGeoDatum(locationSetShapeFileXml, mapLayerFiles, locationsSetConfigFile);
        if (geoDatum == null) {
            return;
        }

        final TimeZone timeZone = parseTimeZone(
                locationsSetConfigFile, locationSetXml, locationSetShapeFileXml.getLocationSetTableSequence1());

        final AttributedShapesResource resource = mapLayerResources.getShapesResource(
                locationSetShapeFileXml.getFile(),
                geoDatum,
                Charset.forName(locationSetShapeFileXml.getCharset().toString()),
                timeZone,
                locationsSetConfigFile
                );

        // try-with-resources closes the reader on every path. Any exception is logged with both
        // file names, and locations the parser has already added are not taken back out.
        try (DBaseFileReader dbfDataSource = locationSetConfigFile.createDBaseFileReader(
            Charset.forName(locationSetShapeFileXml.getCharset().toString()), timeZone)) {
                final LocationsResourceParser locationsResourceParser = new LocationsResourceParser(
                        locationSetShapeFileXml.getLocationSetTableSequence1(),
                        locationSetShapeFileXml.getLocationSetTableXYSequence(),
                        locationSetShapeFileXml.getLocationSetTableSequence2(),
                        icons, locationsSetConfigFile, locationSetConfigFile, locationSetXml.getId(),
                        geoDatum,
                        LocationAttributesResourceParser.hasAttributeFileLocationsRelations(locationSetShapeFileXml),
                        configAttributeDefs, relations, dateFormat);

                // check now the constraint but only for locations without attribute file
                final Constraint<Location> constraintBeforeParsing = getPreResourceConstraint(
                        configAttributeDefs, relations, locationsSetConfigFile, locationSetXml, locationSetShapeFileXml);
                final List<Location> newLocations = new ArrayList<Location>();
                locationsResourceParser.parse(
                    dbfDataSource, resource, constraintBeforeParsing,
                    parentIds, earlierPersistentIds, duplicateLocationSetTableIds, modifiers, locations, newLocations);

                LocationAttributesResourceParser.parseAttributeFiles(
                    configAttributeDefs, relations,
                        locationSetShapeFileXml,
                        mapLayerFiles, locations, newLocations,
                        locationsSetConfigFile, locationSetXml.getId(),
                        locationsResourceParser.getAttributeIds(),
                        timeZone,
                        locationsResourceParser.getDateFormat(),
                        infos
                );

                // check now the constraint but only for locations with attribute file
                final Constraint<Location> constraintAfterParsing = getPostResourceConstraint(
                    configAttributeDefs, relations, locationsSetConfigFile, locationSetXml, locationSetShapeFileXml);
                removeNeverValidForConstraint(locations, newLocations, constraintAfterParsing, parentIds);
        } catch (Exception e) {
            log.error("Config.Error:" + ExceptionUtils.getMessage(e) + " for location set " + locationSetXml.getId() +
                    '\n' + locationSetConfigFile + '\n' + locationsSetConfigFile, e);
        }
    }

    /**
     * With attribute files the constraint is deferred, so this returns the always-valid
     * constraint; getPostResourceConstraint returns the real one in exactly that case.
     */
    private static Constraint<Location> getPreResourceConstraint(
        final AttributeDefs configAttributeDefs,
        final LocationRelations relations,
        final ConfigFile locationsSetConfigFile,
        final LocationSetComplexType locationSetXml,
        final LocationSetShapeFileComplexType locationSetShapeFileXml) {
        if (locationSetShapeFileXml.getAttributeFileCount() > 0) {
            return Constraint.ALWAYS_VALID_CONSTRAINT;
        }
        return getResourceConstraint(configAttributeDefs, relations, locationsSetConfigFile, locationSetXml);
    }

    /**
     * The counterpart of getPreResourceConstraint. For a given shape file only one of the two ever
     * returns a real constraint.
     */
    private static Constraint<Location> getPostResourceConstraint(
        final AttributeDefs configAttributeDefs,
        final LocationRelations relations,
        final ConfigFile locationsSetConfigFile,
        final LocationSetComplexType locationSetXml,
        final LocationSetShapeFileComplexType locationSetShapeFileXml
    ) {
        if (locationSetShapeFileXml.getAttributeFileCount() == 0) {
            return Constraint.ALWAYS_VALID_CONSTRAINT;
        }
        return getResourceConstraint(configAttributeDefs, relations, locationsSetConfigFile, locationSetXml);
    }

    /**
     * A constraint that uses a location relation anywhere in its tree is replaced by the
     * always-valid constraint, so such location sets are not filtered while loading.
     */
    private static Constraint<Location> getResourceConstraint(final AttributeDefs configAttributeDefs,
                                                              final LocationRelations relations,
                                                              final ConfigFile locationsSetConfigFile,
                                                              final LocationSetComplexType locationSetXml
    ) {
        final Constraint<Location> constraint = ConstraintUtils.createAllValidConstraintFromCastor(configAttributeDefs,
                relations, locationSetXml.getConstraints(), locationSetXml.getId(), LOCATIONS, locationsSetConfigFile);
        if(containsRelation(constraint)) {
            return Constraint.ALWAYS_VALID_CONSTRAINT;
        }
        return constraint;
    }

    /**
     * Follows the shape-file flow, but the file is looked up with a csv extension and no shapes
     * resource is passed to the parser. Here the configured constraint is built directly, so
     * relation-based constraints are not replaced as they are in the shape-file path.
     */
    private static void parseCsvFile(final MapLayerResources mapLayerResources,
                                     final Icons icons, final AttributeDefs configAttributeDefs,
                                     final LocationRelations relations,
                                     final AttributeModifiers modifiers,
                                     final ConfigFile locationsSetConfigFile,
                                     final EntrySet<Location> locations,
                                     final Map<Location, String> parentIds,
                                     final PersistentIds earlierPersistentIds,
                                     final ObjectCounter<CompoundKey<String, String>> duplicateLocationSetTableIds,
                                     final LocationSetComplexType locationSetXml,
                                     final LocationSetCsvFileComplexType locationSetCsvFileXml,
                                     final FastDateFormat dateFormat,
                                     final TabularConfigFileInfos infos
    ) {
        final ConfigFileSelection mapLayerFiles = mapLayerResources.getMapLayerFiles();
        final String csvFilePath = FileUtils.getPathWithOtherExtension(locationSetCsvFileXml.getFile(), "csv");
        final ConfigFile locationSetConfigFile =
                mapLayerResources.getMapLayerFiles().get(csvFilePath);
        if (locationSetConfigFile == null) {
            log.error("Config.Error:Can not find "+csvFilePath);
            return;
        }

        final GeoDatum geoDatum = LocationsResourceParser
                .getGeoDatum(locationSetCsvFileXml, mapLayerFiles, locationsSetConfigFile);
        if (geoDatum == null) {
            return;
        }

        final int locationSetId = locations.size();
        final TimeZone timeZone = parseTimeZone(
                locationsSetConfigFile, locationSetXml, locationSetCsvFileXml.getLocationSetTableSequence1());

        try (DBaseFileReader dbfDataSource = locationSetConfigFile.createDBaseFileReader(
                Charset.forName(locationSetCsvFileXml.getCharset().toString()), timeZone)) {
            // check now the constraint but only for locations without attribute file
            final LocationsResourceParser locationsResourceParser = new LocationsResourceParser(
                    locationSetCsvFileXml.getLocationSetTableSequence1(), locationSetCsvFileXml.getLocationSetTableXYSequence(), locationSetCsvFileXml.getLocationSetTableSequence2(),
                    icons, locationsSetConfigFile, locationSetConfigFile, locationSetXml.getId(),
                    geoDatum,
                    LocationAttributesResourceParser.hasAttributeFileLocationsRelations(locationSetCsvFileXml),
                    configAttributeDefs, relations, dateFormat);

            // As in the shape-file path, the constraint is applied during parsing only when there
            // are no attribute files.
            final Constraint<Location> constraint = locationSetCsvFileXml.getAttributeFileCount() > 0
                    ? Constraint.ALWAYS_VALID_CONSTRAINT
                    : ConstraintUtils.createAllValidConstraintFromCastor(configAttributeDefs, relations,
                        locationSetXml.getConstraints(), locationSetXml.getId(), LOCATIONS, locationsSetConfigFile);

            final List<Location> newLocations = new ArrayList<Location>();
            locationsResourceParser.parse(dbfDataSource,
                    null, constraint,
                    parentIds, earlierPersistentIds, duplicateLocationSetTableIds, modifiers, locations, newLocations);

            LocationAttributesResourceParser.parseAttributeFiles(
                    configAttributeDefs, relations, locationSetCsvFileXml,
                    mapLayerFiles, locations, newLocations,
                    locationsSetConfigFile, locationSetXml.getId(), locationsResourceParser.getAttributeIds(), timeZone, locationsResourceParser.getDateFormat(), infos
            );

            // With attribute files, the constraint is applied after they have been read.
            final Constraint<Location> postConstraint = locationSetCsvFileXml.getAttributeFileCount() == 0
                ? Constraint.ALWAYS_VALID_CONSTRAINT
                : ConstraintUtils.createAllValidConstraintFromCastor(configAttributeDefs, relations,
                locationSetXml.getConstraints(), locationSetXml.getId(), LOCATIONS, locationsSetConfigFile);
            removeNeverValidForConstraint(locations, newLocations, postConstraint, parentIds);
        } catch (Exception e) {
            log.error("Config.Error:" + ExceptionUtils.getMessage(e) + " for location set " + locationSetXml.getId() +
                    '\n' + locationSetConfigFile + '\n' + locationsSetConfigFile, e);
        }
    }

    /**
     * Reads a location set from a database table through a dBase-style reader and keeps a backup
     * file in workDir. Column names come from the table configuration, and a parse error there
     * skips the table. The backup also serves as the map layer config file, and attribute tables
     * are numbered from tableIndex + 1.
     */
    private static void parseDatabaseTable(final Icons icons, final AttributeDefs configAttributeDefs,
                                           final LocationRelations relations,
                                           final AttributeModifiers modifiers,
                                           final ConfigFile locationsSetConfigFile,
                                           final EntrySet<Location> locations,
                                           final Map<Location, String> parentIds,
                                           final PersistentIds persistentIds,
                                           final ObjectCounter<CompoundKey<String, String>> duplicateLocationSetTableIds,
                                           final LocationSetComplexType locationSetXml,
                                           final int tableIndex,
                                           final LocationSetDatabaseTableComplexType tableXml,
                                           final File workDir,
                                           final Set<String> tableDataSourceFailedKeys,
                                           final FastDateFormat dateFormat,
                                           final TabularConfigFileInfos infos
    ) {
        final String[] derivedNames;
        try {
            derivedNames = LocationsTableAsDBase.getColumnNames(tableXml);
        } catch (ParseException e) {
            log.error("Config.Error:"+e.getMessage()+'\n'+locationsSetConfigFile);
            return;
        }
        // will be overridden if <TimeZoneOffset> present
        final TimeZone tzx = parseTimeZone(locationsSetConfigFile, locationSetXml, tableXml.getLocationSetTableSequence1());
        // backup file name combines location set id, table index and table name
        final File backupFile = new File(workDir,
            replaceInvalidFileNameChars(locationSetXml.getId()+'.'+tableIndex+'.'+tableXml.getName()+".dbz", '_'));
        // also check if there is an old backup with only table name
        final File oldBackupFile = new File(workDir,replaceInvalidFileNameChars(tableXml.getName()+".dbz", '_'));
        // A backup named after the table alone is renamed once to the new name when the new one
        // does not exist yet. A failed rename only means the older file is not reused.
        if(oldBackupFile.exists() && !backupFile.exists()) {
            // rename and ignore return value
            final boolean ignored = oldBackupFile.renameTo(backupFile);
        }
        // The data source may be null when connections are disabled or failed; try-with-resources
        // skips closing null resources. Resources close in reverse order, reader first and then
        // data source.
        try (ExtendedDataSource dataSource = getDataSource(locationsSetConfigFile, tableXml, tableDataSourceFailedKeys);
             DBaseFileReader dbfDataSource =
                     LocationsTableAsDBase.getReader(dataSource, tableXml.getName(), derivedNames, tzx, backupFile)) {
            // A null reader ends the method without adding locations.
            if (dbfDataSource == null) {
                return;
            }
            final ConfigFile locationSetConfigFile = new ConfigFile(backupFile, ConfigType.MAP_LAYER);
            final LocationsResourceParser locationsResourceParser = new LocationsResourceParser(
                    tableXml.getLocationSetTableSequence1(), tableXml.getLocationSetTableXYSequence(),
                    tableXml.getLocationSetTableSequence2(),
                    icons, locationsSetConfigFile, locationSetConfigFile, locationSetXml.getId(),
                    GeoDatum.get(tableXml.getGeoDatum()),
                    false,
                    configAttributeDefs, relations, dateFormat
            );

            final Constraint<Location> constraint = tableXml.getAttributesTableCount() > 0
                    ? Constraint.ALWAYS_VALID_CONSTRAINT
                    : ConstraintUtils.createAllValidConstraintFromCastor(configAttributeDefs, relations,
                        locationSetXml.getConstraints(), locationSetXml.getId(), LOCATIONS, locationsSetConfigFile);
            final List<Location> newLocations = new ArrayList<Location>();
            locationsResourceParser.parse(dbfDataSource,
                    null, constraint,
                    parentIds, persistentIds, duplicateLocationSetTableIds, modifiers, locations, newLocations);
            LocationAttributesResourceParser.parseAttributeTables(
                    configAttributeDefs, relations,
                    tableXml,
                    locations, newLocations,
                    locationsSetConfigFile, locationSetXml.getId(),
                    tableIndex+1, locationsResourceParser.getAttributeIds(),
                    tzx,
                    locationsResourceParser.getDateFormat(), workDir, dataSource,
                    infos
                    );

            final Constraint<Location> postConstraint = tableXml.getAttributesTableCount() == 0
                    ? Constraint.ALWAYS_VALID_CONSTRAINT
                    : ConstraintUtils.createAllValidConstraintFromCastor(configAttributeDefs, relations,
                        locationSetXml.getConstraints(), locationSetXml.getId(), LOCATIONS, locationsSetConfigFile);
            removeNeverValidForConstraint(locations, newLocations, postConstraint, parentIds);
        } catch (Exception e) {
            log.error("Config.Error:" + ExceptionUtils.getMessage(e) + '"' + locationSetXml.getId(), e);
        }
    }

    /**
     * Returns null when the system property useBackupForLocationSetDatabases is "true"
     * (case-insensitive), or when this database configuration already failed during the current
     * load. A new data source is tested at once; if the test fails it is closed, any close error
     * is attached as suppressed, and the failure is rethrown to the outer catch. That catch
     * records the key and logs a warning, and creation errors take the same path.
     */
    private static ExtendedDataSource getDataSource(
        final ConfigFile databaseTableConfigFile,
        final LocationSetDatabaseTableComplexType tableXml,
        final Set<String> tableDataSourceFailedKeys
    ) {
        if (System.getProperty("useBackupForLocationSetDatabases", "false").equalsIgnoreCase("true")) {
            return null;
        }
        // skip data sources that could not be connected before
        if (!tableDataSourceFailedKeys.isEmpty() && tableDataSourceFailedKeys.contains(getKey(tableXml.getDatabaseChoice()))) {
            return null;
        }
        try {
            final ExtendedDataSource dataSource = DataSourceCastorUtils.createExternalDataSource(
                tableXml.getDatabaseChoice(),
                "FEWS",
                1,
                false,
                false,
                databaseTableConfigFile.getShortUrl()
            );
            try {
                dataSource.testConnection();
            } catch (Exception e) {
                try {
                    dataSource.close();
                } catch (Exception closeException) {
                    e.addSuppressed(closeException);
                }
                throw e;
            }
            return dataSource;
        } catch (Exception e) {
            tableDataSourceFailedKeys.add(getKey(tableXml.getDatabaseChoice()));
            log.warn("Can not connect to database "+e.getMessage());
            return null;
        }
    }

    /**
     * The key is the marshalled XML of the database choice, so identical connection configurations
     * share one key. Marshalling errors are rethrown unchecked.
     */
    private static String getKey(final DatabaseChoice databaseChoice) {
        final StringWriter writer = new StringWriter();
        try {
            databaseChoice.marshal(writer);
        } catch (MarshalException | ValidationException e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }

    /**
     * Uses the TimeZoneOffset when present and GMT otherwise. An invalid offset is logged and also
     * falls back to GMT.
     */
    private static TimeZone parseTimeZone(final ConfigFile locationsSetConfigFile,
                                          final LocationSetComplexType locationSetXml,
                                          final LocationSetTableSequence1 locationSetTableSequence1) {
        TimeZone tzx;
        try {
            tzx = locationSetTableSequence1.getTimeZoneOffset() != null
                ? CastorUtils.createTimeZoneFromCastor(null, locationSetTableSequence1.getTimeZoneOffset()) : GMT;
        } catch (ValidationException e) {
            log.error("Config.Error:Invalid time zone for "+locationSetXml.getId()+'\n'+locationsSetConfigFile);
            tzx = GMT;
        }
        return tzx;
    }

    /**
     * Does nothing for the always-valid constraint, compared by identity. Otherwise every new
     * location is removed from the set. Those never valid under the constraint also lose their
     * parent id, and the rest are re-added as new objects from newIndex with the current set size,
     * their parent id moved to the new object. For example, with 5 earlier locations and new ones
     * at indexes 5, 6 and 7, of which 6 is never valid, the survivors are re-added as indexes 5
     * and 6.
     */
    private static void removeNeverValidForConstraint(final EntrySet<Location> locations,
                                                      final List<Location> newLocations,
                                                      final Constraint<Location> constraint,
                                                      final Map<Location, String> inoutParentIds) {
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) {
            return;
        }

        final List<Location> savedLocations = new ArrayList<Location>();
        for (int i = 0, n = newLocations.size(); i < n; i++) {
            final Location location = newLocations.get(i);
            // only remove new locations
            locations.remove(location);
            // if location is never valid under constraint
            // then location should not be created
            if (!location.isConstraintValidForAnyTime(constraint)) {
                // remove from map so parent ids are not initialised
                inoutParentIds.remove(location);
            } else {
                savedLocations.add(location);
            }
        }
        for (int i = 0, n = savedLocations.size(); i < n; i++) {
            final Location location = savedLocations.get(i);
            final String parentId = inoutParentIds.remove(location);
            final Location newLocation = location.newIndex(locations.size());
            locations.add(newLocation);
            if (parentId != null) {
                inoutParentIds.put(newLocation, parentId);
            }
        }
    }

    /**
     * Collects the distinct values of the attribute at the given time, taken from each location or
     * from its related location. The HashSet leaves the result order unspecified. A missing
     * related location contributes the attributes of Location.NONE.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static Object[] getAttributeValues(
        final Locations locations,
        final LocationRelation relation,
        final AttributeDef attributeDef,
        final long time) {

        final Set<Object> values = new HashSet<Object>();
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            final Location relatedLocation = getLocation(location, relation, time);
            final Attributes attributes = relatedLocation.getAttributes(time);
            for (int j = 0, nn = attributes.getValueCount(attributeDef); j < nn; j++) {
                values.add(AttributeUtils.getValue(attributes, attributeDef, j));
            }
        }
        return values.toArray();
    }

    /**
     * Never returns null: a missing related location becomes Location.NONE.
     */
    private static Location getLocation(final Location location, final LocationRelation relation, final long time) {
        if (relation == LocationRelation.NONE) {
            return location;
        }
        final Location relatedLocation = location.getRelatedLocations(time).get(relation);
        return relatedLocation == null ? Location.NONE : relatedLocation;
    }

    public static int countBranches(final Locations locations) {
        // used as result:
        int count = 0;
        for (int i = 0, n = locations.size(); i < n; i++) {
            if (locations.get(i).getBranch() != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Ids follow the list order.
     */
    public static String[] toPersistentIds(final Locations locations) {
        return Clasz.strings.newArrayFromMapped(locations, Location::getPersistentId);
    }

    /**
     * An empty id collection gives Location.NONE. Otherwise the ids are looked up in the region in
     * the collection's iteration order.
     */
    public static Locations toLocations(final RegionLocations locations, final Collection<String> locationIds) {
        if (locationIds.isEmpty()) {
            return Location.NONE;
        }
        return asList(Location.clasz.newArrayFromMapped(locationIds, locations::get));
    }

    /**
     * With no relation the input is returned unchanged. Otherwise every location's related
     * locations over the period are appended without de-duplication, and the array grows as each
     * related list is added.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static Locations toRelatedLocations(final Locations locations,
                                               final LocationRelation relation,
                                               final Period period) {
        if (relation == LocationRelation.NONE) {
            return locations;
        }
        Location[] array = Location.clasz.newArray(locations.size());
        int count = 0;
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Locations relatedLocations =
                locations.get(i).getRelatedLocations(relation, period);
            array = Location.clasz.ensureCapacity(array, count, count + relatedLocations.size());
            for (int j = 0, nn = relatedLocations.size(); j < nn; j++) {
                array[count++] = relatedLocations.get(j);
            }
        }
        return asList(array, 0, count);
    }

    /**
     * With a relation, returns true only when a location visible in the range has a related
     * location, over that range, that is itself visible in the range.
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static boolean containsVisible(
        final Locations locations,
        final LocationRelation relation,
        final Period timeRange
    ) {
        if (relation == LocationRelation.NONE) {
            return containsVisible(locations, timeRange);
        }
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            if (location.getVisibilityPeriod().isAnyTimeCommon(timeRange)) {
                final Locations relatedLocations = location.getRelatedLocations(relation, timeRange);
                for (int j = 0, nn = relatedLocations.size(); j < nn; ++j) {
                    final Location relatedLocation = relatedLocations.get(j);
                    if (relatedLocation.getVisibilityPeriod().isAnyTimeCommon(timeRange)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean containsVisible(final Locations locations, final Period timeRange) {
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            if (location.getVisibilityPeriod().isAnyTimeCommon(timeRange)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Original locations come first and are all kept, including repeats. Related locations are
     * appended only if their index is not already present. For example, [A, B] with A related to B
     * and C gives [A, B, C].
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static Locations addRelatedLocations(final Locations locations,
                                                final LocationRelation[] relations,
                                                final Period period) {
        if (relations.length == 0) {
            return locations;
        }

        Location[] array = Location.clasz.newArray(locations.size());
        final IntSet ids = new IntSet();
        int count = 0;
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            ids.add(location.getIndex());
            array[count++] = location;
        }
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            for (final LocationRelation relation : relations) {
                final Locations relatedLocations = location.getRelatedLocations(relation, period);
                array = Location.clasz.ensureCapacity(array, count, count + relatedLocations.size());
                for (int j = 0, nn = relatedLocations.size(); j < nn; j++) {
                    final Location relatedLocation = relatedLocations.get(j);
                    if (ids.add(relatedLocation.getIndex())) {
                        array[count++] = relatedLocation;
                    }
                }
            }
        }
        return asList(array, 0, count);
    }

    /**
     * Collects the instants at which a constraint result, a visibility bound or a relation target
     * can change. Open bounds (MIN_VALUE start, MAX_VALUE end) add nothing, and an end adds end +
     * 1. With a relation, time index 0 is always read, so every location must have at least one
     * time entry.
     */
    public static long[] getRelationAndVisibilityTimes(final Locations locations,
                                                       final LocationRelation relation,
                                                       final Constraint<Location> constraint) {
        TimeSet times = null;
        if (constraint != null) {
            times = new TimeSet(16);
        }
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            if (constraint != null) {
                location.findChangeTimes(constraint, times);
            }
            final Period visibility = location.getVisibilityPeriod();
            if (visibility != Period.ANY_TIME) {
                if (times == null) {
                    times = new TimeSet(16);
                }
                final long startTime = visibility.getStartTime();
                final long endTime = visibility.getEndTime();
                if (startTime != MIN_VALUE) {
                    times.add(startTime);
                }
                if (endTime != MAX_VALUE) {
                    times.add(endTime + 1L);
                }
            }
            if (relation != LocationRelation.NONE) {
                final long firstTime = location.getTime(0);
                if (firstTime != MIN_VALUE) {
                    if (times == null) {
                        times = new TimeSet(16);
                    }
                    times.add(firstTime);
                }
                Location relatedLocation = location.getRelatedLocations(firstTime).get(relation);
                for (int t = 1, n2 = location.getTimeCount(); t < n2; ++t) {
                    // Each later time is compared with the target at the first time, not with the
                    // previous one. For example, targets X, Y, Y at t0, t1, t2 add both t1 and t2.
                    if (relatedLocation != location.getRelatedLocations(location.getTime(t)).get(relation)) {
                        if (times == null) {
                            times = new TimeSet(16);
                        }
                        times.add(location.getTime(t));

                        // also add the bounds of the location's visibility period
                        final Period visibilityPeriod = location.getVisibilityPeriod();
                        final long expectedTimeBeforeRelationChange = visibilityPeriod.getStartTime();
                        final long expectedTimeAfterRelationChange = visibilityPeriod.getEndTime();
                        if (expectedTimeBeforeRelationChange != MIN_VALUE) {
                            times.add(expectedTimeBeforeRelationChange);
                        }
                        if (expectedTimeAfterRelationChange != MAX_VALUE) {
                            times.add(expectedTimeAfterRelationChange + 1L);
                        }
                    }
                }
            }
        }
        return times == null ? Clasz.longs.emptyArray() : times.toSortedArray();
    }

    /**
     * Returns the index of the time equal to <code>keyTime</code>, otherwise the index of the nearest earlier time,
     * or 0 when there is no earlier time.
     */
    static int bestIndexOfTime(final long[] times,
                               final int fromIndex,
                               final int toIndex,
                               final long keyTime,
                               final int fallbackKeyTime) {

        final int index = LongArrayUtils.binarySearch(times, fromIndex, toIndex, keyTime, fallbackKeyTime);
        // A negative search result encodes -(insertion point) - 1. -1 means no earlier time and
        // gives 0; otherwise -2 - index is the position before the insertion point. For example,
        // -4 means insertion point 3, so the result is 2.
        return index >= 0 ? index : index == -1 ? 0 : -2 - index;
    }

    /**
     * Equal attribute values are ordered by name, so the order is deterministic; for the NAME
     * attribute the names decide at once.
     */
    public static int compare(Location a, Location b, AttributeDef attributeDef, long time) {
        // if NAME attribute than compare result equals compare of names
        if (attributeDef == AttributeDef.NAME) {
            return a.getName().compareTo(b.getName());
        }

        final int compare = AttributeUtils.compare(a, b, attributeDef, time);

        // if attribute values are equal compare by locations names
        return compare != 0 ? compare : a.getName().compareTo(b.getName());
    }

    /**
     * @return the attributes of each location at the given time
     */
    public static Attributes[] getAttributes(Locations locations, long time) {
        return Attributes.clasz
                .newArrayFromMapped( locations, location -> location.getAttributes( time ) );
    }

    /**
     * Ids are looked up in the region in array order.
     */
    public static Locations get(RegionLocations locations, String[] ids) {
        return asList(Location.clasz.newArrayFromMapped(ids, locations::get));
    }

    /**
     * Each finite first time covers first to first + 1, and each finite last time covers last - 1
     * to last. The result spans all of these. For example, first 100 and last 200 give the period
     * 100 to 200. MIN_VALUE and MAX_VALUE times are ignored.
     */
    public static Period getVisibilityChangesPeriod(Locations locations) {
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;
        for (int i = 0, n = locations.size(); i < n; ++i) {
            final Location location = locations.get(i);
            if (location.getFirstTime() != MIN_VALUE && location.getFirstTime() != MAX_VALUE) {
                startTime = min(startTime, location.getFirstTime()); //include first time
                endTime = max(endTime, location.getFirstTime() + 1L); //include dummy time
            }
            if (location.getLastTime() != MIN_VALUE && location.getLastTime() != MAX_VALUE) {
                startTime = min(startTime, location.getLastTime() - 1L); //include dummy time
                endTime = max(endTime, location.getLastTime()); //include last time
            }
        }
        return Period.create(startTime, endTime);
    }

    /**
     * Returns an empty array when every location is visible for Period.ANY_TIME. Otherwise each
     * start and each end incremented through MathUtils.inc is added, and unbounded starts are
     * included as they are.
     */
    public static long[] getVisibilityChangeTimes(final Location[] locations) {
        if (!containsVisibilityPeriod(locations)) {
            return Clasz.longs.emptyArray();
        }
        final TimeSet times = new TimeSet(16);
        for (final Location location : locations) {
            final Period period = location.getVisibilityPeriod();
            times.add(period.getStartTime());
            times.add(MathUtils.inc(period.getEndTime(), 1L));
        }

        return times.toSortedArray();
    }

    private static boolean containsVisibilityPeriod(final Location[] locations) {
        for (final Location location : locations) {
            // Compares with the ANY_TIME instance by identity.
            if (location.getVisibilityPeriod() != Period.ANY_TIME) {
                return true;
            }
        }
        return false;
    }

    /**
     * Union of all locations' change times, sorted ascending.
     */
    public static long[] getChangeTimes(final Location[] locations, final Constraint<Location> constraint) {
        final TimeSet times = new TimeSet(16);
        for (final Location location : locations) {
            location.findChangeTimes(constraint, times);
        }
        return times.toSortedArray();
    }

    /**
     * Widens start to the latest change time at or before it and end to one less than the first
     * change time after it. For example, with changes [10, 20, 30], start 15 and end 25 give 10 to
     * 29. A start of exactly 20 stays 20, and an end of exactly 20 still gives 29. No change times
     * gives ANY_TIME.
     */
    public static Period normalizePeriod(final long[] changeTimes,
                                         final long startTime,
                                         final long endTime) {
        if(changeTimes.length == 0) {
            return Period.ANY_TIME;
        }
        final int startIndex = Arrays.binarySearch(changeTimes, startTime);
        final int endIndex = startTime == endTime ? startIndex : Arrays.binarySearch(changeTimes, endTime);
        final long start = floorTime(changeTimes, startIndex);
        final long end = ceilTime(changeTimes, endIndex);
        return Period.create(start, end);
    }

    /**
     * Latest change time at or before the time, or MIN_VALUE when there is none or the array is
     * empty.
     */
    public static long floorTime(
            final long[] changeTimes,
            final long time
    ) {
        if(changeTimes.length == 0) {
            return MIN_VALUE;
        }
        return floorTime(changeTimes, Arrays.binarySearch(changeTimes, time));
    }

    /**
     * Same widening as normalizePeriod, compared with the given period instead of creating one. No
     * change times counts as equal.
     */
    public static boolean normalizedPeriodEquals(
            final long[] changeTimes,
            final long startTime,
            final long endTime,
            final Period period
    ) {
        if(changeTimes.length == 0) {
            return true;
        }
        final int startIndex = Arrays.binarySearch(changeTimes, startTime);
        final int endIndex = startTime == endTime ? startIndex : Arrays.binarySearch(changeTimes, endTime);
        final long start = floorTime(changeTimes, startIndex);
        final long end = ceilTime(changeTimes, endIndex);
        return period.equals(start, end);
    }

    /**
     * Decodes a binary search result: an exact hit returns that time, otherwise the time before
     * the insertion point. For example, index -3 means insertion point 2 and returns times[1].
     * Insertion point 0 returns MIN_VALUE.
     */
    private static long floorTime(final long[] times, final int index) {
        if (index >= 0) {
            return times[index];
        }
        final int i = -(index + 1);
        if (i == 0) {
            return MIN_VALUE;
        }
        return times[i - 1];
    }

    /**
     * An exact hit moves on to the next change time. The result is one less than that change, or
     * MAX_VALUE when there is none. A next change of MAX_VALUE also returns MAX_VALUE.
     */
    private static long ceilTime(final long[] times, int index) {
        index = index >= 0 ? index + 1/*skip*/ : -(index + 1);
        if (index >= times.length) {
            return MAX_VALUE;
        }
        if( times[index] == MAX_VALUE ) {
            return MAX_VALUE;
        }
        return times[index]-1;
    }

    public static boolean isTimeDependent(
        final Location[] locations,
        final Constraint<Location> constraint
    ) {
        for (final Location location : locations) {
            if (location.isTimeDependent(constraint)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTimeDependent(
        final Locations locations,
        final Constraint<Location> constraint
    ) {
        for (int i = 0, n = locations.size(); i < n; i++) {
            if (locations.get(i).isTimeDependent(constraint)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTimeDependent(
        final Location[] locations
    ) {
        for (final Location location : locations) {
            if (location.isTimeDependent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A composite constraint, one with sub-constraints, is judged only by its sub-constraints,
     * recursively. A leaf counts when its own location relation is not NONE.
     */
    public static boolean containsRelation(Constraint<Location> constraint) {
        final Constraints<Location> subConstraints = constraint.getSubConstraints();
        return subConstraints != Constraints.NONE ? containsRelation(subConstraints)
                : constraint.getLocationRelation() != LocationRelation.NONE;
    }

    private static boolean containsRelation(final Constraints<Location> subConstraints) {
        for (int i=0, n=subConstraints.size(); i<n; ++i) {
            if (containsRelation(subConstraints.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inverse mapping from each related location to the locations that relate to it over the
     * period. A source appears once for each time it is listed as related. HashMap order is
     * unspecified.
     */
    public static Map<Location, List<Location>> getOriginalLocations(
            Locations locations, LocationRelation relation, Period period) {
        final Map<Location, List<Location>> map = new HashMap<Location, List<Location>>();
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            final Locations related = location.getRelatedLocations(relation, period);
            if (!related.isEmpty()) {
                for (int j = 0, n1 = related.size(); j < n1; j++) {
                    map.computeIfAbsent(related.get(j), k -> new ArrayList<>()).add(location);
                }
            }
        }
        return map;
    }

    /**
     * Holds the indexes of locations[off] to locations[off + len - 1].
     */
    @SuppressWarnings("ForLoopReplaceableByForEach")
    public static IntSet toIndexSet(final Location[] locations, final int off, final int len) {
        final IntSet usedLocationSet = new IntSet(len + 1);
        for (int i = off, n = off + len; i < n; i++) {
            usedLocationSet.add(locations[i].getIndex());
        }
        return usedLocationSet;
    }

    /**
     * Keeps the locations that changed at the given time, in their original order.
     */
    public static Locations getLocationsChangedAt(
        Locations locations,
        long time,
        boolean deep,
        boolean idOnly,
        AttributeDef[] attributeDefs,
        LocationRelation[] relations
    ) {
        return asList(
            Location.clasz.newArrayFromWhere(
                locations,
                location -> location.isChangeAt(time, deep, idOnly, attributeDefs, relations)
            )
        );
    }

    /**
     * Returns null for an empty array or when any location's datum at that time differs, compared
     * by identity, from the first one.
     */
    public static GeoDatum getSharedGeoDatum(
            final Location[] locations,
            final long time) {
        if (locations.length == 0) {
            return null;
        }
        final GeoDatum geoDatum = locations[0].getGeoPoint(time).getGeoDatum();
        for (int i = 1; i < locations.length; i++) {
            if (locations[i].getGeoPoint(time).getGeoDatum() != geoDatum) {
                return null;
            }
        }
        return geoDatum;
    }

    /**
     * Attribute ids from all locations are collected in a set, then mapped to their definitions
     * and sorted by their natural order.
     */
    public static AttributeDef[] getTimeDependentAttributeDefs(
        final Locations locations,
        final Period timeRange,
        final AttributeDefs configAttributeDefs) {
        final IntSet attsSet = new IntSet();
        for (int i = 0, n = locations.size(); i < n; ++i) {
            locations.get(i).findTimeDependentAttributeDefs(timeRange, attsSet);
        }
        final int[] atts = attsSet.toArray();
        final AttributeDef[] attributeDefs = new AttributeDef[atts.length];
        for (int i = 0; i < attributeDefs.length; i++) {
            attributeDefs[i] = configAttributeDefs.get(atts[i]);
        }
        sort(attributeDefs);
        return attributeDefs;
    }

    /**
     * An unbounded start (MIN_VALUE) is never counted.
     */
    public static boolean anyLocationStartsIn(
        final Locations locations,
        final Period timeRange
    ) {
        for (int i = 0, n = locations.size(); i < n; i++) {
            final long startTime = locations.get(i).getVisibilityPeriod().getStartTime();
            if (startTime != MIN_VALUE && timeRange.contains(startTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the instant after the end, matching the end + 1 change times used elsewhere.
     * MAX_VALUE is skipped because adding 1 would overflow.
     */
    public static boolean anyLocationEndsIn(
        final Locations locations,
        final Period timeRange
    ) {
        for (int i = 0, n = locations.size(); i < n; i++) {
            final long endTime = locations.get(i).getVisibilityPeriod().getEndTime();
            if (endTime != MAX_VALUE && timeRange.contains(endTime + 1L)

            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Relation ids from all locations are collected in a set, then mapped to relations and sorted.
     */
    public static LocationRelation[] getTimeDependentLocationRelations(
        final Locations locations,
        final Period period,
        final LocationRelations relations
    ) {
        final IntSet ids = new IntSet();
        for (int i = 0, n = locations.size(); i < n; ++i) {
            final Location location = locations.get(i);
            location.findTimeDependentLocationRelations(period, ids);
        }
        final int[] idArray = ids.toArray();
        final LocationRelation[] timeDependentRelations = new LocationRelation[idArray.length];
        for (int i = 0; i < timeDependentRelations.length; i++) {
            timeDependentRelations[i] = relations.get(idArray[i]);
        }
        sort(timeDependentRelations);
        return timeDependentRelations;
    }

    /**
     * Keeps the first occurrence of each index. Nothing is copied until the first duplicate is
     * seen, and with no duplicates the input itself is returned. For example, [A, B, A, C] creates
     * the array when C arrives, copies A and B, and gives [A, B, C].
     */
    public static Locations removeDuplicates(Locations locations) {
        if (locations.size() <= 1) {
            return locations;
        }
        final IntSet added = new IntSet();
        Location[] array = null;
        int count = 0;
        for (int i = 0, n = locations.size(); i < n; ++i) {
            final Location location = locations.get(i);
            if (added.add(location.getIndex())) {
                if (i == count) {
                    ++count; // no duplicates so far -> no need to copy the array
                } else {
                    if (array == null) { // lazy array; copy distinct part from original locations
                        array = new Location[n];
                        for (int j = 0; j < count; ++j) {
                            array[j] = locations.get(j);
                        }
                    }
                    array[count++] = location;
                }
            }
        }
        return array == null ? locations : asList(array, 0, count);
    }

    /**
     * @return a LocationBuilder for creating new Location objects.
     */
    @Deprecated
    public static Location.Builder createBuilder() {
        // The builder passes -1 as the index, unlike the parsers, which pass the current set size.
        return new Location.Builder(builder -> new Location(builder, true, -1, true));
    }

}
