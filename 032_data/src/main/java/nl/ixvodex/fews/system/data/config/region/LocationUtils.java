/*
 * Builds the region's locations from configuration and provides static helpers over groups of
 * locations. The asList overloads return Location.NONE for no entries and the single Location
 * itself for one entry, because a Location is also a Locations; two or more entries get an
 * UnmodifiableLocationList. create first parses the location files, then the location set files,
 * and reads the external locations table only when neither produced a location. All parsed
 * locations go into one EntrySet, and each new location takes the set's current size as its index.
 * Each location set resource (dbf, GeoJSON, CSV or database table) is parsed, its attribute files
 * are applied, locations that are never valid for the set's constraint are removed and reindexed,
 * and tabular file info is recorded for the index range the resource added. The time helpers
 * gather change times in TimeSet objects and map a requested time onto a sorted time array by
 * binary search.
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
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.AttributeFileComplexType;
import nl.ixvodex.fews.castor.AttributesTableSequence;
import nl.ixvodex.fews.castor.DatabaseChoice;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType;
import nl.ixvodex.fews.castor.LocationSetGeoJSonComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetTableSequence1;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.common.sql.DataSourceCastorUtils;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.shapes.DBaseReaderFactory;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.shapes.ShapeReaderFactory;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.tables.external.LocationsTable;
import nl.ixvodex.sql.EmbeddedDatabaseServerTime;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.DoubleRange;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.Marshaller;

/**
 * Location utility methods.
 */
public final class LocationUtils {
    private static final Logger log = LogManager.getLogger();
    /**
     * Read once when the class loads. When false, a dbf or CSV location set file that resolves to
     * an external file is rejected with a config error and that resource is skipped. The external
     * shapefile branch of getAttributedShapesResource asserts this flag is true.
     */
    private static final boolean ALLOW_EXTERNAL_LOCATION_SET_FILES = GlobalProperties.getBoolean("allowExternalLocationSetFiles", false);

    private LocationUtils() {
    }

    /**
     * List inputs go to the List overload. Any other collection is copied into a new array,
     * unsorted and without a constraint. A one-element collection returns its element directly.
     */
    public static Locations asList(final Collection<Location> locations) {
        if (locations instanceof List) return asList((List<Location>)locations);

        final int n = locations.size();
        if (n == 0) return Location.NONE;
        if (n == 1) return locations.iterator().next();
        return new UnmodifiableLocationList(Location.clasz.newArrayFrom(locations), false, null, AttributeDef.NONE);
    }

    /**
     * Creates the union of the given locations, skipping duplicates.
     * Location sets with a time dependent constraint are not allowed.
     */
    public static Locations merge(final Collection<Locations> locationsCollection) {
        final int n = locationsCollection.size();
        if (n == 0) return Location.NONE;
        // A single input is returned as is. It skips the time dependent constraint check below and
        // is not searched for duplicates.
        if (n == 1) return locationsCollection.iterator().next();

        // Duplicates are found by a reference scan while at most 10 locations are collected. After
        // that the code switches to an IntSet of location indices, built lazily from the first
        // count entries when first needed and kept current by the add in the test itself. From
        // then on two Location objects with the same index count as one.
        IntSet intSet = null;
        Location[] locations = Location.clasz.emptyArray();
        int count = 0;
        for (Locations other : locationsCollection) {
            if (other instanceof LocationSet && ((LocationSet)other).hasTimeDependentConstraint())
                throw new IllegalArgumentException("((LocationSet) locations).hasTimeDependentConstraint()");
            // The start of this input's entries in the result array, used to size the array when
            // it grows.
            final int start = count;
            for (int j = 0, m = other.size(); j < m; j++) {
                final Location location = other.get(j);
                if (count > 0) {
                    // Example: with 11 locations collected, the next candidate builds the IntSet
                    // from those 11 indices. A candidate whose index is already in the set is
                    // skipped. Otherwise its index is added and the location is appended below.
                    if (count <= 10 ? ObjectArrayUtils.indexOfReference(locations, 0, count, location) != -1 : !(intSet == null ? intSet = toIndexSet(locations, 0, count) : intSet).add(location.getIndex()))
                        continue;
                }
                // Grows to start plus this input's size on the first overflow. That bound fits
                // every entry of this input, so at most one resize per input is needed. Example: a
                // first input of 3 grows the empty array to 3, and a second input of 5 grows it to
                // 8 when count reaches 3.
                if (count >= locations.length)
                    locations = Location.clasz.resizeArray(locations, start + other.size());
                locations[count++] = location;
            }
        }
        // count is lower than the array length when duplicates were skipped. In that case the
        // range overload copies the filled part; otherwise the array is passed whole.
        return asList(locations, 0, count);
    }

    /**
     * The collection is always copied, so sorting never touches the caller's data. The sorted flag
     * is true only when a comparator was applied. The zero and one element shortcuts return before
     * any sorting.
     */
    public static Locations asList(final Collection<Location> locations, @Nullable final Comparator<Location> comparator) {
        final int n = locations.size();
        if (n == 0) return Location.NONE;
        if (n == 1) return locations.iterator().next();
        final Location[] locationArray = Location.clasz.newArrayFrom(locations);
        if (comparator != null) Arrays.sort(locationArray, comparator);
        return new UnmodifiableLocationList(locationArray, comparator != null, null, AttributeDef.NONE);
    }

    /**
     * Builds the array and hands it to the varargs overload, which passes it on directly for two
     * or more entries.
     */
    public static Locations asList(final ArrayBuilder<Location> locations) {
        return asList(locations.build());
    }

    /**
     * Copies the list for two or more entries. An empty list gives Location.NONE and a single
     * entry gives that location itself.
     */
    public static Locations asList(final List<Location> locations) {
        final int n = locations.size();
        if (n == 0) return Location.NONE;
        if (n == 1) return locations.get(0);
        return new UnmodifiableLocationList(Location.clasz.newArrayFrom(locations), false, null, AttributeDef.NONE);
    }

    /**
     * Same rules as the List overload: NONE for empty, the sole location for one entry, otherwise
     * a copied array.
     */
    public static Locations asList(final UnmodifiableList<Location> locations) {
        final int n = locations.size();
        if (n == 0) return Location.NONE;
        if (n == 1) return locations.get(0);
        return new UnmodifiableLocationList(Location.clasz.newArrayFrom(locations), false, null, AttributeDef.NONE);
    }

    /**
     * For two or more entries the given array itself is passed to UnmodifiableLocationList. A lone
     * null entry is rejected. Entries of longer arrays are not checked for null here.
     */
    public static Locations asList(final Location... locations) {
        final int n = locations.length;
        if (n > 1) return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        if (n == 0) return Location.NONE;
        final Location location = locations[0];
        if (location == null) throw new IllegalArgumentException("locations[0] == null");
        return location;
    }

    /**
     * Returns a possibly cached list for the given locations.
     */
    public static Locations getCachedList(final Location... locations) {
        // Only inputs of two or more go through UnmodifiableLocationList.getCached. Empty and
        // single inputs follow the same rules as the varargs asList.
        final int n = locations.length;
        if (n > 1) return UnmodifiableLocationList.getCached(locations);
        if (n == 0) return Location.NONE;
        final Location location = locations[0];
        if (location == null) throw new IllegalArgumentException("locations[0] == null");
        return location;
    }

    /**
     * The whole array is passed when the range covers it exactly; otherwise the range is copied.
     * Example: offset 0 and length 3 on a 5-long array copies three entries. Length 1 returns the
     * entry at offset without a null check.
     */
    public static Locations asList(final Location[] locations, final int offset, final int length) {
        if (length == 0) return Location.NONE;
        if (length == 1) return locations[offset];
        if (offset == 0 && locations.length == length) return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        return new UnmodifiableLocationList(Location.clasz.copyOfArrayRange(locations, offset, length), false, null, AttributeDef.NONE);
    }

    /**
     * A single location is returned directly only when there is no constraint, because a
     * constraint has to be carried by a list object. The sorted flag is passed as given and the
     * order is not checked here.
     */
    public static Locations asList(final Location[] locations, final boolean sorted, @Nullable final Constraint<Location> constraint) {
        final int n = locations.length;
        if (n == 0) return Location.NONE;
        if (n == 1 && constraint == null) return locations[0];
        return new UnmodifiableLocationList(locations, sorted, constraint, AttributeDef.NONE);
    }

    /**
     * Unlike the plain range overload, a comparator forces a copy even when the range is the whole
     * array. The sort therefore reorders the copy, never the caller's array.
     */
    public static Locations asList(final Location[] locations, final int offset, final int length, @Nullable final Comparator<Location> comparator) {
        if (length == 0) return Location.NONE;
        if (length == 1) return locations[offset];
        if (offset == 0 && locations.length == length && comparator == null)
            return new UnmodifiableLocationList(locations, false, null, AttributeDef.NONE);
        final Location[] locationArray = Location.clasz.copyOfArrayRange(locations, offset, length);
        if (comparator != null) Arrays.sort(locationArray, comparator);
        return new UnmodifiableLocationList(locationArray, comparator != null, null, AttributeDef.NONE);
    }

    /**
     * Returns all distinctive location time points in given period.
     */
    public static long[] getTimesInPeriod(final Locations locations, final Period period) {
        // For each location, the time entries inside the period are added, along with the first
        // time after its visibility end when that end lies in the period. Everything goes into one
        // TimeSet, which is returned as a sorted array.
        final TimeSet times = new TimeSet(16);
        for (int i = 0; i < locations.size(); i++) {
            final Location location = locations.get(i);
            for (int j = 0; j < location.getTimeCount(); j++) {
                final long time = location.getTime(j);
                // Entries equal to Long.MIN_VALUE are left out even when the period would contain
                // them.
                if (time != Long.MIN_VALUE && period.contains(time)) times.add(time);
            }
            final long endTime = location.getVisibilityPeriod().getEndTime();
            // Adds the time just after the visibility end. Example: an end of 999 adds 1000. An
            // end of Long.MAX_VALUE is skipped because adding one would overflow. The added value
            // itself is not checked against the period.
            if (period.contains(endTime) && endTime != Long.MAX_VALUE)
                times.add(location.getVisibilityPeriod().getEndTime() + 1);
        }
        return times.toSortedArray();
    }

    /**
     * An unset coordinate is NaN, and NaN < 0 is false, so locations without a sigma coordinate
     * never count as negative.
     */
    public static boolean containsNegativeSigma(final Locations locations) {
        return locations.anyMatch(location -> location.getLayerSigmaCoordinate() < 0);
    }

    /**
     * Ensures nine CSV_EXPORT_* attribute definitions exist in attributeDefs, then writes every
     * location's id, names, description, tooltip, parent id and coordinates into its attributes at
     * the given time. All values go in at value index 0.
     */
    public static void createCsvExportColumns(final AttributeDefs attributeDefs, final Locations locations, final long time) {
        final AttributeDef id = attributeDefs.addIfAbsent("CSV_EXPORT_ID", AttributeDef.Type.TEXT);
        final AttributeDef parentId = attributeDefs.addIfAbsent("CSV_EXPORT_PARENT_ID", AttributeDef.Type.TEXT);
        final AttributeDef name = attributeDefs.addIfAbsent("CSV_EXPORT_NAME", AttributeDef.Type.TEXT);
        final AttributeDef shortName = attributeDefs.addIfAbsent("CSV_EXPORT_SHORT_NAME", AttributeDef.Type.TEXT);
        final AttributeDef description = attributeDefs.addIfAbsent("CSV_EXPORT_DESCRIPTION", AttributeDef.Type.TEXT);
        final AttributeDef tooltip = attributeDefs.addIfAbsent("CSV_EXPORT_TOOLTIP", AttributeDef.Type.TEXT);
        final AttributeDef x = attributeDefs.addIfAbsent("CSV_EXPORT_X", AttributeDef.Type.NUMBER);
        final AttributeDef y = attributeDefs.addIfAbsent("CSV_EXPORT_Y", AttributeDef.Type.NUMBER);
        final AttributeDef z = attributeDefs.addIfAbsent("CSV_EXPORT_Z", AttributeDef.Type.NUMBER);
        locations.forEach(l -> {
            // The values are written between unfreezeAttributes and freeze, which closes each
            // location's update.
            Attributes attributes = l.unfreezeAttributes(time, attributeDefs);
            attributes.initText(id, 0, l.getId());
            // A name equal to the id is written as null, so the export only carries a name that
            // adds information.
            attributes.initText(name, 0, TextUtils.internEquals(l.getName(), l.getId()) ? null : l.getName());
            attributes.initText(description, 0, TextUtils.trimToNull(l.getDescription()));
            // A short name equal to the name, or blank after trimming, is written as null.
            attributes.initText(shortName, 0, TextUtils.equals(l.getShortName(), l.getName()) ? null : TextUtils.trimToNull(l.getShortName()));
            // Written for every location. A location without a parent gets the id of
            // Location.NONE.
            attributes.initText(parentId, 0, l.getParentLocation().getId());
            attributes.initText(tooltip, 0, TextUtils.trimToNull(l.getToolTipText()));

            // The point that applies at Long.MAX_VALUE is used. Its x, y and z are narrowed from
            // double to float.
            GeoPoint geoPoint = l.getGeoPoint(Long.MAX_VALUE);
            attributes.initNumber(x, 0, (float) geoPoint.getX());
            attributes.initNumber(y, 0, (float) geoPoint.getY());
            attributes.initNumber(z, 0, (float) geoPoint.getZ());
            attributes.freeze();
        });

    }

    /**
     * A location with a parent other than NONE is itself a child, so this is true when any
     * location in the group is a child.
     */
    public static boolean containsAnyChildLocation(final Locations locations) {
        return locations.anyMatch(location -> !location.getParentLocation().isNone());
    }

    /**
     * Collects the Attributes of every time entry of every location into one array. It then
     * subtracts the shallow size of that temporary array, so the array's own memory is not
     * counted.
     */
    public static long getAttributesMemorySize(final Locations locations) {
        final ArrayBuilder<Attributes> arrayBuilder = Attributes.clasz.newArrayBuilder();
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            for (int j = 0, m = location.getTimeCount(); j < m; j++)
                arrayBuilder.add(location.getAttributes(location.getTime(j)));
        }
        final Attributes[] attributes = arrayBuilder.build();
        return MemorySizeUtils.sizeOf(attributes) - MemorySizeUtils.getShallowSizeOf(attributes);
    }

    /**
     * Same approach as getAttributesMemorySize, applied to the RelatedLocations of every time
     * entry.
     */
    public static long getRelationsMemorySize(final Locations locations) {
        final ArrayBuilder<RelatedLocations> arrayBuilder = RelatedLocations.clasz.newArrayBuilder();
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            for (int j = 0, m = location.getTimeCount(); j < m; j++)
                arrayBuilder.add(location.getRelatedLocations(location.getTime(j)));
        }
        final RelatedLocations[] relatedLocations = arrayBuilder.build();
        return MemorySizeUtils.sizeOf(relatedLocations) - MemorySizeUtils.getShallowSizeOf(relatedLocations);
    }

    /**
     * An identity map makes a polygon object reused by several time entries of one location count
     * once. The map is cleared per location, so a geometry shared by two locations counts for each
     * of them.
     */
    public static long getPolygonsMemorySize(final Locations locations) {
        long sum = 0L;
        final IdentityHashMap<Geometry, Geometry> polygons = new IdentityHashMap<>();
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            polygons.clear();
            for (int j = 0, m = location.getTimeCount(); j < m; j++) {
                Geometry geometry = location.getPolygonGeometry(location.getTime(j));
                if (geometry != null && polygons.put(geometry, geometry) == null)
                    sum += geometry.getMemorySize();
            }

        }
        return sum;
    }

    /**
     * Same counting as getPolygonsMemorySize, but over line geometries: identity-deduplicated
     * within a location and cleared between locations.
     */
    public static long getLinesMemorySize(final Locations locations) {
        long sum = 0L;
        final IdentityHashMap<Geometry, Geometry> lines = new IdentityHashMap<>();
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            lines.clear();
            for (int j = 0, m = location.getTimeCount(); j < m; j++) {
                Geometry geometry = location.getLineGeometry(location.getTime(j));
                if (geometry != null && lines.put(geometry, geometry) == null)
                    sum += geometry.getMemorySize();
            }
        }
        return sum;
    }

    static RegionLocations create(final AttributeDefs attributeDefs,
                                  final ConfigFileSelection<Type.Regions> configFileSelection,
                                  final MapLayerResources mapLayerResources,
                                  @Nullable final LocationsTable locationsTable,
                                  final Icons icons,
                                  final AttributeModifiers attributeModifiers,
                                  final File locationSetFilesCopyDirectory,
                                  final ArrayBuilder<TabularConfigFileInfo> tabularFilesInfo) throws Exception {
        // Only these four arguments are checked. attributeDefs, locationsTable, the copy directory
        // and tabularFilesInfo are used as given.
        Arguments.require.notNull(configFileSelection).notNull(mapLayerResources).notNull(icons).notNull(attributeModifiers);
        // The one set every parser extends. Each new location takes the set's size as its index,
        // so indices follow the order of parsing.
        final EntrySet<Location> locations = new EntrySet<>(Location.clasz);
        // Shared by database tables and location set wide attribute files across all location set
        // files. The dbf, GeoJSON and CSV paths each create their own.
        final Deduplicator deduplicator = new Deduplicator();
        final LocationRelations locationRelations = new LocationRelations();
        final LocationContext context = new LocationContext(mapLayerResources, mapLayerResources.getMapLayerFiles(), icons, attributeDefs, locationRelations, attributeModifiers);
        parseLocationFiles(context, configFileSelection, locations);
        // A fresh id set is passed, so across all location set files the first location set with a
        // given id is kept and later ones with that id are ignored.
        parseLocationSetFiles(context, configFileSelection, locationSetFilesCopyDirectory, locations, new HashSet<>(), tabularFilesInfo, deduplicator);
        // Must run after both file passes, because it reads the table only when they produced no
        // locations.
        parseExternalLocationsTable(context, locationsTable, locations);
        final RegionLocations regionLocations = new RegionLocations(locations, locationRelations);
        // Polygons and branches are created against the finished RegionLocations before any
        // location is frozen. Freezing then receives the complete region.
        Polygons.create(configFileSelection, mapLayerResources, regionLocations, attributeDefs);
        Branches.create(configFileSelection, regionLocations);
        regionLocations.forEach(l -> l.freeze(regionLocations));
        // Persistent id uniqueness is checked last, after every location has been frozen.
        PersistentIds.checkUniquenessPersistentIds(regionLocations);
        return regionLocations;
    }

    /**
     * Initializes parent location and
     * child locations.
     */
    static void initParentChildRelations(final RegionLocations locations, final TabularConfigFileInfos tabularFilesInfo) {
        // The last parent found by id is cached, so consecutive children of the same parent skip
        // the lookup. The cache starts as Location.NONE and changes only after a successful
        // lookup.
        Location previousParentLocation = Location.NONE;
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            final String parentLocationId = location.getTemporaryParentLocationId();
            if (parentLocationId == null)
                location.initParentLocation(Location.NONE);
            else {
                final Location parentLocation;
                if (previousParentLocation.idEquals(parentLocationId)) // reuse the previously looked up parent
                    parentLocation = previousParentLocation;
                else {
                    parentLocation = locations.get(parentLocationId);
                    // For an unknown parent id, the tabular file that supplied it is looked up,
                    // first for PARENT_ID and then for EXPRESSION_PARENT_ID. The error is logged
                    // and the location is left without a parent. When such a file exists it is
                    // marked with a tabular validation error. The cache keeps its previous parent.
                    if (parentLocation == null) {
                        ConfigFile configFile = tabularFilesInfo.getConfigFile(location, AttributeDef.Predefined.PARENT_ID);
                        if (configFile.isNone())
                            configFile = tabularFilesInfo.getConfigFile(location, AttributeDef.Predefined.EXPRESSION_PARENT_ID);
                        log.error("Config.Error: Parent location id not found %s for %s%n%s%n%s", parentLocationId, location.getId(), location.getConfigFile(), configFile);
                        location.initParentLocation(Location.NONE);
                        if (!configFile.isNone()) configFile.markTabularValidationError();
                        continue;
                    } else
                        previousParentLocation = parentLocation;
                }
                location.initParentLocation(parentLocation);
            }
        }
        // Walking backwards and adding each child to the front leaves every parent's children in
        // list order. Example: children at indices 3, 5 and 8 are added as 8, then 5, then 3,
        // ending as 3, 5, 8.
        locations.forEachReverse(l -> {
            final Location parentLocation = l.getParentLocation();
            if (!parentLocation.isNone()) parentLocation.addChildLocationToFront(l);
        });
        // Runs after the reverse pass, because only then is it known which locations received no
        // child at all.
        locations.forEachWhere(l -> !l.isChildLocationInitialised(), l -> l.addChildLocationToFront(Location.NONE)); // for locations without children
        // Cycle detection needs every parent link set first. A circular reference is only logged;
        // the links stay in place.
        locations.forEachWhere(l -> !l.validateParentRecursion(), l -> log.error("Config.Error: Parent location circular reference detected for %s%n%s", l.getId(), l.getConfigFile()));
        // Runs after children are attached, because it checks each location's children.
        locations.forEach(LocationUtils::validateSigmaLayerCoordinate);
    }

    private static void validateSigmaLayerCoordinate(final Location parentLocation) {
        // Checks a location's children, where NaN means unset. There is nothing to check when no
        // child has a coordinate. Otherwise the parent must have none, every child needs one, and
        // no two children may share a value. Each rule logs one error and stops the check.
        if (!parentLocation.anyMatchForAnyChild(location -> !Double.isNaN(location.getLayerSigmaCoordinate())))
            return;  // If no child has set any layer coordinate there is no problem

        if (!Double.isNaN(parentLocation.getLayerSigmaCoordinate())) {
            log.error("Config.Error: When child locations have a layer sigma coordinate the parent location should not have a sigma layer coordinate %s", parentLocation);
            return;
        }
        // Every child needs a sigma coordinate and all sigma coordinates must be unique.
        final ArrayBuilder<Location> locationsWithSigma = Location.clasz.newArrayBuilder();
        if (!parentLocation.anyMatchForAnyChild(location -> {
            if (Double.isNaN(location.getLayerSigmaCoordinate()))  {
                log.error("Config.Error: Sigma coordinate missing for one child %s for parent %s", location, parentLocation);
                return true;
            }
            else {
                locationsWithSigma.add(location);
                return false;
            }
        })) {
            // children is not empty here, since the first check found a child with a coordinate
            // and no child lacks one. Sorting puts equal values next to each other, so only
            // neighbours need comparing. Example: sigmas -0.5, -0.2, -0.5 sort to -0.5, -0.5,
            // -0.2, and the child at position 1 is reported.
            final Location[] children = locationsWithSigma.build();
            Arrays.sort(children, Comparator.comparingDouble(Location::getLayerSigmaCoordinate));
            double lastValue = children[0].getLayerSigmaCoordinate();
            for (int i = 1; i < children.length; i++) {
                final Location child = children[i];
                final double sigmaCoordinate = child.getLayerSigmaCoordinate();
                if (sigmaCoordinate == lastValue) {
                    log.error("Config.Error: All child locations should have a different sigma %s for parent %s", child.getId(), parentLocation.getId());
                    return;
                }
                lastValue = sigmaCoordinate;
            }
        }
    }


    private static boolean containsSigma(final Location[] children) {
        for (Location child : children) {
            if (!Double.isNaN(child.getLayerSigmaCoordinate())) return true;
        }
        return false;
    }

    /**
     * Only use external locations table when we have no locations.
     */
    private static void parseExternalLocationsTable(final LocationContext context, @Nullable final LocationsTable locationsTable, final EntrySet<Location> locations) {
        if (!locations.isEmpty()) return;  // locations are available from files
        if (locationsTable == null) return; // no external locationsTable
        // Use locations from an external table instead
        log.info("Use locations from external table");
        try {
            // The builder callback creates each Location with the set's current size as its index
            // and extends the shared set at once. The next row therefore receives the following
            // index.
            locationsTable.readAll(context.icons, context.attributeModifiers, context.attributeDefs, context.locationRelations, new Location.Builder(builder -> {
                final Location location = new Location(builder, false, locations.size(), false);
                locations.extend(location);
                return location;
            }));
        } catch (Exception e) {
            // A read failure is logged and not rethrown. Locations added before the failure stay
            // in the set.
            log.error("Config.Error: Can not read external locations table %s %s", locationsTable, e);
        }
    }

    private static void parseLocationFiles(final LocationContext context,
                                           final ConfigFileSelection<Type.Regions> configFileSelection,
                                           final EntrySet<Location> locations) {
        // Each LOCATIONS file is parsed in the order the selection returns them, and each one
        // appends to the shared set.
        final ConfigFile[] configFiles = configFileSelection.getAll(RegionConfigType.LOCATIONS);
        for (ConfigFile configFile : configFiles) parseLocationFile(context, configFile, locations);
    }

    /**
     * A failure to unmarshal the file or to read its time zone skips the whole file with one
     * logged error. After that, errors are caught per location, so one bad entry does not stop the
     * rest of the file.
     */
    private static void parseLocationFile(final LocationContext context, final ConfigFile configFile, final EntrySet<Location> locations) {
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
            // The file's time zone falls back to TimeZoneUtils.GMT as passed here.
            timeZone = CastorUtils.createTimeZoneFromCastor(locationsComplexType.getTimeZone(), TimeZoneUtils.GMT, configFile);
        } catch (Exception e) {
            log.error(e);
            return;
        }
        for (int i = 0, n = locationsComplexType.getLocationCount(); i < n; i++) {
            final LocationComplexType location = locationsComplexType.getLocation(i);
            try {
                // A null result adds nothing. The current set size is given as the index the new
                // location receives.
                final Location obj = Location.getLocationFromCastor(context, location, geoDatum, configFile, timeZone, locations.size());
                if (obj != null) locations.extend(obj);
            } catch (DuplicateException e) {
                final Location location2 = (Location)e.getExistingValue();
                if (location2.getConfigFile() == configFile)
                    log.error("Config.Error: location id %s listed twice in%n%s", location2.getId(), configFile);
                else
                    log.error("Config.Error: location id %s listed in two files %n%s%n%s", location2.getId(), configFile, location2.getConfigFile());
            } catch (Exception e) {
                log.error("Config.Error: location id %s %s%n%s", location.getId(), e, configFile);
            }
        }
    }

    private static void parseLocationSetFiles(final LocationContext context,
                                              final ConfigFileSelection<Type.Regions> configFileSelection,
                                              final File locationSetFilesCopyDirectory,
                                              final EntrySet<Location> locations,
                                              final Set<String> locationSetIds,
                                              final ArrayBuilder<TabularConfigFileInfo> tabularFilesInfo,
                                              final Deduplicator deduplicator) throws Exception {
        final ConfigFile[] locationSetFiles = configFileSelection.getAll(RegionConfigType.LOCATION_SETS);
        // Shared by every location set file of this load, so a database that failed to connect
        // once is not retried for later tables.
        final Set<String> failedDatabaseKeys = new HashSet<>();
        // One counter of string pair keys is shared by all location set files and handed down to
        // every resource parser.
        final ObjectCounter<CompoundKey<String, String>> locationSetAttributeIds = (ObjectCounter<CompoundKey<String, String>>)CompoundKey.clasz.clasz().newCounter(1);
        for (ConfigFile configFile : locationSetFiles)
            parseLocationSetFile(context, configFile, locationSetFilesCopyDirectory, locations, locationSetAttributeIds, locationSetIds, failedDatabaseKeys, tabularFilesInfo, deduplicator);
    }

    private static void parseLocationSetFile(final LocationContext context,
                                             final ConfigFile configFile,
                                             final File locationSetFilesCopyDirectory,
                                             final EntrySet<Location> locations,
                                             final ObjectCounter<CompoundKey<String, String>> locationSetAttributeIds,
                                             final Set<String> locationSetIds,
                                             final Set<String> failedDatabaseKeys,
                                             final ArrayBuilder<TabularConfigFileInfo> tabularFilesInfo,
                                             final Deduplicator deduplicator) throws Exception {
        final LocationSetsComplexType locationSetsComplexType;
        try {
            locationSetsComplexType = configFile.unmarshal(LocationSetsComplexType.class);
        } catch (Exception e) {
            // Unmarshal errors are rethrown for files that come from the database. For other files
            // they are logged and the file is skipped.
            if (configFile.isFromDatabase()) throw e;
            log.error(e);
            return;
        }

        // The persistent id CSV files are read once per location set file and shared by all of its
        // location sets. checkAllUsed runs only after every set in the file has been parsed.
        final PersistentIds persistentIds = PersistentIds.parsePersistentIdsCsvFiles(configFile, locationSetsComplexType.getPersistentIdsCsvFilesGroup(), context.mapLayerResources.getMapLayerFiles());
        for (int j = 0, m0 = locationSetsComplexType.getLocationSetCount(); j < m0; j++) {
            final LocationSetComplexType locationSetComplexType0 = locationSetsComplexType.getLocationSet(j);

            /*
             * Different location sets must have different ids, ignore subsequent locationSets with identical id.
             */
            if (!locationSetIds.add(locationSetComplexType0.getId())) continue;

            // A running number for this set's database tables, advanced by one plus each table's
            // attribute table count. Example: a first table with two attribute tables uses 0 and
            // its attribute tables start at 1; the next table uses 3. This keeps dbz copy names
            // distinct.
            final IntegerOutput dbaseFileIndex = Output.of(0);
            // The index of the first location this set will add. The set wide attribute files use
            // it to select this set's locations.
            final int firstLocationIndex = locations.size();
            final HashSet<String> locationSetAttributeIdsOrHidden = new HashSet<>();
            // Ends up holding the parser of the last choice item. A later item that is not a
            // resource resets it to null. The set wide attribute files take their geo datum, time
            // zone and date format from it.
            LocationsResourceParser locationSetTableParser = null;
            // ORed over all choice items, so one item referring to a location set or location
            // marks the whole set.
            final BooleanOutput hasReferences = Output.of(false);
            for (int i1 = 0, m1 = locationSetComplexType0.getLocationSetComplexTypeChoiceCount(); i1 < m1; i1++) {
                locationSetTableParser = parseLocationResource(context,
                    configFile,
                    locationSetFilesCopyDirectory,
                    locations,
                    locationSetAttributeIds,
                    failedDatabaseKeys,
                    tabularFilesInfo,
                    deduplicator,
                    locationSetComplexType0,
                    i1,
                    hasReferences,
                    persistentIds,
                    dbaseFileIndex);
                // Attribute ids from every resource of this set are merged. The set wide attribute
                // files receive the merged collection.
                if (locationSetTableParser != null)
                    locationSetAttributeIdsOrHidden.addAll(locationSetTableParser.getAttributeIds());
            }

            // Runs after all choice items, so that every location of this set has been added
            // before the set wide attribute files are applied.
            parseLocationSetWideAttributeFiles(context, configFile, locations, firstLocationIndex, deduplicator, locationSetComplexType0, locationSetTableParser, locationSetAttributeIdsOrHidden, tabularFilesInfo, hasReferences.get());
        }
        persistentIds.checkAllUsed();
    }

    public static boolean containsParentLocationId(final AttributeFileComplexType[] attributeFiles) {
        // True when any attribute file's table sequence defines a parentLocationId. An empty array
        // gives false.
        for (AttributeFileComplexType af : attributeFiles) {
            final AttributesTableSequence attributesTableSequence = af.getAttributesTableSequence();
            if (attributesTableSequence != null && attributesTableSequence.getParentLocationId() != null) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static LocationsResourceParser parseLocationResource(final LocationContext context,
                                                                 final ConfigFile configFile,
                                                                 final File locationSetFilesCopyDirectory,
                                                                 final EntrySet<Location> locations,
                                                                 final ObjectCounter<CompoundKey<String, String>> locationSetAttributeIds,
                                                                 final Set<String> failedDatabaseKeys,
                                                                 final ArrayBuilder<TabularConfigFileInfo> tabularFilesInfo,
                                                                 final Deduplicator deduplicator,
                                                                 final LocationSetComplexType locationSetComplexType,
                                                                 final int i1,
                                                                 final BooleanOutput hasReferences,
                                                                 final PersistentIds persistentIds,
                                                                 final IntegerOutput dbaseFileIndex) throws Exception {
        // The first non-null of esriShapeFile, geoJsonFile, csvFile and table, in that order, is
        // parsed. A choice item with none of them adds no locations and returns null after its
        // references are noted.
        final LocationSetComplexTypeChoiceItem item = locationSetComplexType.getLocationSetComplexTypeChoice(i1).getLocationSetComplexTypeChoiceItem();
        final LocationSetShapeFileComplexType dbaseFile = item.getEsriShapeFile();
        final LocationSetGeoJSonComplexType geoJSonFile = item.getGeoJsonFile();
        final LocationSetCsvFileComplexType csvFile = item.getCsvFile();
        final LocationSetDatabaseTableComplexType databaseTable = item.getTable();

        // Records whether this item refers to another location set or location. The flag only ever
        // goes from false to true.
        hasReferences.or(item.getLocationSetId() != null || item.getLocationId() != null);
        if (dbaseFile != null) {
            return parseDBaseFile(context, configFile, locations, persistentIds, locationSetAttributeIds, locationSetComplexType, dbaseFile, tabularFilesInfo);
        } else if (geoJSonFile != null) {
            return parseGeoJSon(context, configFile, locations, persistentIds, locationSetAttributeIds, locationSetComplexType, geoJSonFile, tabularFilesInfo);
        } else if (csvFile != null) {
            return parseCsvFile(context, configFile, locations, persistentIds, locationSetAttributeIds, locationSetComplexType, csvFile, tabularFilesInfo);
        } else if (databaseTable != null) {
            LocationsResourceParser parser = parseDatabaseTable(context, configFile, locations, persistentIds, locationSetAttributeIds, locationSetComplexType, dbaseFileIndex.get(), databaseTable, locationSetFilesCopyDirectory, failedDatabaseKeys, tabularFilesInfo, deduplicator);
            // The table number advances even when parsing returned null, so the dbz names of later
            // tables do not depend on whether earlier ones succeeded.
            dbaseFileIndex.inc(1 + databaseTable.getAttributesTableCount());
            return parser;
        }
        return null;
    }

    /**
     * Location set wide attribute files can not be combined with references to other locations: locationSetId, locationId
     */
    private static void parseLocationSetWideAttributeFiles(final LocationContext locationContext, final ConfigFile configFile, final EntrySet<Location> locations, final int firstLocationIndex, final Deduplicator deduplicator,
                                                           final LocationSetComplexType locationSetComplexType, @Nullable final LocationsResourceParser locationSetTableParser, final HashSet<String> locationSetAttributeIds,
                                                           final ArrayBuilder<TabularConfigFileInfo> tabularFilesInfo, final boolean hasReferences) {
        // Without a parser there is no geo datum, time zone or date format to hand to the
        // attribute files, so nothing is done.
        if (locationSetTableParser == null)  // no location resource was parsed
            return;

        if (locationSetComplexType.getAttributeFileCount() == 0) return;

        // References combined with set wide attribute files are logged as an error, but the
        // attribute files are still parsed.
        if (hasReferences) {
            log.error("Config.Error: don't configure  references to other locations in locationSet %s  when using a location set wide attribute file", locationSetComplexType.getId());
        }

        final UnmodifiableList<Location> locationsForThisLocationSet = getLocationsFromIndex(locations, firstLocationIndex);
        // Applied to this set's locations, using the geo datum, time zone and date format of the
        // set's last resource parser.
        final LocationAttributesResourceParser[] locationAttributesResourceParsers = LocationAttributesResourceParser.parseAttributeFiles(locationContext,
            locationSetComplexType.getAttributeFile(), locations, locationsForThisLocationSet, configFile, locationSetComplexType.getId(), locationSetAttributeIds,
            locationSetTableParser.getGeoDatum(), locationSetTableParser.getTimeZone(), locationSetTableParser.getDateFormat(), deduplicator);

        // The range spans the indices this set added. Example: firstLocationIndex 10 with 14
        // locations in the set gives 10..13. No invalid indices are passed, because no constraint
        // filtering happens at this stage.
        final IntRange indexRange = IntRange.create(firstLocationIndex, locations.size() - 1);
        if (indexRange.isNone()) return;
        addAttributeFilesTabularConfigInfos(tabularFilesInfo,
            locationsForThisLocationSet, locationAttributesResourceParsers, null, indexRange);
    }

    /**
     * Scans the whole set and keeps locations whose index is at least firstLocationIndex. This
     * works because indices are handed out in order of addition.
     */
    private static UnmodifiableList<Location> getLocationsFromIndex(final EntrySet<Location> locations, final int firstLocationIndex) {
        final ListBuilder<Location> locationListBuilder = Location.clasz.newListBuilder();
        CollectionUtils.<Location>forEachWhere(locations, l -> l.getIndex() >= firstLocationIndex, locationListBuilder::add);
        return locationListBuilder.build();
    }

    @Nullable
    private static LocationsResourceParser parseDBaseFile(final LocationContext context,
                                                          final ConfigFile configFile,
                                                          final EntrySet<Location> locations,
                                                          final PersistentIds persistentIds,
                                                          final ObjectCounter<CompoundKey<String, String>> locationSetAttributeIds,
                                                          final LocationSetComplexType locationSetComplexType,
                                                          final LocationSetShapeFileComplexType dbaseFile,
                                                          final ArrayBuilder<TabularConfigFileInfo> tabularFilesInfo) throws Exception {

        // Use both dbf and dbz files.
        final ConfigFileSelection<Type.MapLayerTypes> configFileSelection = context.mapLayerResources.getMapLayerFiles();
        // The configured path is stripped of its extension. A .dbf is looked up in the map layer
        // files first, then a .dbz. The error message names .dbf even when both are missing.
        final String filePathWithoutExtension = FileUtils.getPathWithoutExt(dbaseFile.getFile());
        ConfigFile dbaseConfigFile = context.mapLayerResources.getMapLayerFiles().get(filePathWithoutExtension + ".dbf");
        if (dbaseConfigFile == null) {
            // fall back to a .dbz file
            dbaseConfigFile = configFileSelection.get(filePathWithoutExtension + ".dbz");
        }
        if (dbaseConfigFile == null) {
            log.error("Config.Error:Can not find %s.dbf", filePathWithoutExtension);
            return null;
        }

        // External files are accepted only when allowExternalLocationSetFiles is set. Otherwise
        // this set's shape resource is skipped with an error.
        if (dbaseConfigFile.isExternalFile() && !ALLOW_EXTERNAL_LOCATION_SET_FILES) {
            log.error("Config.Error:All files referenced in %s should be located in the config dir or database %s.xml", configFile.getName(), dbaseConfigFile.getFile());
            return null;
        }

        // WGS 1984 is passed as the fallback datum when the file's own choice gives none.
        final GeoDatum geoDatum = LocationsResourceParser.getGeoDatum(dbaseFile.getGeoDatumChoice(), GeoDatum.WGS_1984, configFileSelection, dbaseFile.getFile(), configFile);
        final TimeZone timeZone = parseTimeZone(configFile, dbaseFile.getLocationSetTableSequence1());
        // For an external dbf this can be null, when its .shp file is missing. The parser then
        // receives null.
        final AttributedShapesResource attributedShapesResource = getAttributedShapesResource(context.mapLayerResources, configFile, dbaseFile, dbaseConfigFile, geoDatum, timeZone);
        // This resource gets its own Deduplicator. The one passed from create serves database
        // tables and set wide attribute files.
        final Deduplicator deduplicator = new Deduplicator();
        final int firstLocationIndex = locations.size();
        // The configured charset and time zone open the reader. try-with-resources closes it on
        // success and on failure.
        try (DBaseFileReader reader = dbaseConfigFile.createDBaseFileReader(Charset.forName(dbaseFile.getCharset().toString()), timeZone)) {
            // The last argument is fixed to true here, where the CSV path passes its readOnly
            // setting.
            final LocationsResourceParser parser = new LocationsResourceParser(context, dbaseFile.getLocationSetTableSequence1(),
                dbaseFile.getLocationSetTableXYSequence(), dbaseFile.getLocationSetTableSequence2(), configFile, dbaseConfigFile,
                locationSetComplexType.getId(), geoDatum, LocationAttributesResourceParser.hasAttributeFileLocationsRelations(dbaseFile), true);
            // The pre-resource constraint is the set's real constraint only when the resource has
            // no attribute files. Otherwise it is always valid, and the real constraint is applied
            // afterwards by removeNeverValidForConstraint, once the attribute files have filled in
            // the values it tests.
            final UnmodifiableList<Location> locationsForThisLocationSet = parser.parse(reader,
                attributedShapesResource,
                getPreResourceConstraint(context, configFile, locationSetComplexType, dbaseFile.getAttributeFileCount()),
                persistentIds,
                locationSetAttributeIds,
                deduplicator,
                containsParentLocationId(locationSetComplexType.getAttributeFile()) || containsParentLocationId(dbaseFile.getAttributeFile()),
                locations);

            final LocationAttributesResourceParser[] locationAttributesResourceParsers = LocationAttributesResourceParser.parseAttributeFiles(context,
                dbaseFile.getAttributeFile(), locations, locationsForThisLocationSet, configFile, locationSetComplexType.getId(), parser.getAttributeIds(),
                geoDatum, timeZone, parser.getDateFormat(), deduplicator);
            // Null when no post-resource constraint applies. Otherwise it holds the old indices of
            // the removed locations, which the attribute parsers use to tell expected gaps from
            // missing locations.
            final IntSet invalidLocationSetsIndices = removeNeverValidForConstraint(locations, locationsForThisLocationSet,
                getPostResourceConstraint(context, configFile, locationSetComplexType, dbaseFile.getAttributeFileCount()));
            for (final LocationAttributesResourceParser locationAttributesResourceParser : locationAttributesResourceParsers)
                locationAttributesResourceParser.logMissingLocations(invalidLocationSetsIndices);

            // Computed after removal, so it covers the reindexed survivors of this resource.
            final IntRange indexRange = IntRange.create(firstLocationIndex, locations.size() - 1);
            if (indexRange.isNone()) return parser;
            addAttributeFilesTabularConfigInfos(tabularFilesInfo,
                locationsForThisLocationSet, locationAttributesResourceParsers, invalidLocationSetsIndices, indexRange);
            return parser;
        } catch (Exception e) {
            // Any failure is wrapped with the set id and both files. It is thrown when the dbf
            // comes from the database; otherwise it is logged and null is returned.
            ConfigException exception = configFile.error("%s for location set %s%n%s%n%s", e, locationSetComplexType.getId(), dbaseConfigFile, configFile);
            if (dbaseConfigFile.isFromDatabase()) throw exception;
            log.error(exception);
            return null;
        }
    }

    private static void addAttributeFilesTabularConfigInfos(final ArrayBuilder<TabularConfigFileInfo> tabularFilesInfo,
                                                            final UnmodifiableList<Location> locationsForThisLocationSet, final LocationAttributesResourceParser[] locationAttributesResourceParsers,
                                                            @Nullable final IntSet invalidLocationSetsIndices, final IntRange indexRange) {
        // Fills the allowed ids and names in two rounds. Parsers that do not require all valid
        // constraint location ids in the parent file get the ids of all this set's locations. When
        // invalid indices exist, the lists are rebuilt without them for the parsers that do
        // require it. With null invalid indices both groups share one list.
        if (locationAttributesResourceParsers.length == 0) return;
        // Holders filled by getAttributeFileAllowedLocations and read when each parser's tabular
        // info is created.
        final Output<UnmodifiableSet<String>> locationIdHashes = Output.of(null);
        final Output<CharSequence[]> locationNames = Output.of(null);

        getAttributeFileAllowedLocations(locationsForThisLocationSet, locationIdHashes, locationNames, null);

        ObjectArrayUtils.forEachWhere(locationAttributesResourceParsers,
            locationAttributesResourceParser -> !locationAttributesResourceParser.isRequireAllValidConstraintLocationIdsInParentFile(),
            p -> tabularFilesInfo.add(p.getTabularConfigFileInfo(indexRange, locationIdHashes.get(), locationNames.get(), invalidLocationSetsIndices)));

        if (invalidLocationSetsIndices != null)
            getAttributeFileAllowedLocations(locationsForThisLocationSet, locationIdHashes, locationNames, invalidLocationSetsIndices);

        ObjectArrayUtils.forEachWhere(locationAttributesResourceParsers,
            LocationAttributesResourceParser::isRequireAllValidConstraintLocationIdsInParentFile,
            p -> tabularFilesInfo.add(p.getTabularConfigFileInfo(indexRange, locationIdHashes.get(), locationNames.get(), invalidLocationSetsIndices)));
    }

    private static void getAttributeFileAllowedLocations(final UnmodifiableList<Location> locationsForThisLocationSet, final Output<UnmodifiableSet<String>> locationIdHashes, final Output<CharSequence[]> locationNames, @Nullable final IntSet invalidLocationSetsIndices) {
        // Builds parallel arrays of ids and names for the locations not listed as invalid. They
        // are ordered by the ids' hash codes and published as an UnmodifiableSet over those
        // hashes, with the names in the same order.
        final ArrayBuilder<String> locationIdsBuilder = Clasz.strings.newArrayBuilder();
        final ArrayBuilder<CharSequence> locationNamesBuilder = Clasz.charSequences.newArrayBuilder();
        locationsForThisLocationSet.forEachWhere(location -> invalidLocationSetsIndices == null || !invalidLocationSetsIndices.contains(location.getIndex()), location -> {
            locationIdsBuilder.add(location.getId());
            locationNamesBuilder.add(location.getNameAsCharSequence());
        });

        final String[] locationIds = locationIdsBuilder.build();
        final CharSequence[] names = locationNamesBuilder.build();
        final int[] ints = Clasz.ints.newArrayFromMapped(locationIds, String::hashCode);
        // The hash array is sorted and the same permutation is applied to ids and names, so
        // position i stays aligned across all three. Example: ids "B" and "A" have hashes 66 and
        // 65 and end up in the order A, B.
        SortUtils.sort(ints, new Object[][]{locationIds, names});

        locationIdHashes.set(new UnmodifiableSet<>(ints, null, locationIds));
        locationNames.set(names);
    }

    @Nullable
    private static LocationsResourceParser parseGeoJSon(final LocationContext context,
                                                 final ConfigFile configFile,
                                                 final EntrySet<Location> locations,
                                                 final PersistentIds persistentIds,
                                                 final ObjectCounter<CompoundKey<String, String>> locationSetAttributeIds,
                                                 final LocationSetComplexType locationSetComplexType,
                                                 final LocationSetGeoJSonComplexType geoJSonFile,
                                                 final ArrayBuilder<TabularConfigFileInfo> tabularFilesInfo) throws Exception {

        // The configured path is given a geojson extension before lookup in the map layer files.
        final String filePath = FileUtils.getPathWithOtherExtension(geoJSonFile.getFile(), "geojson");
        final ConfigFile configFile0 = context.mapLayerResources.getMapLayerFiles().get(filePath);
        if (configFile0 == null) {
            log.error("Config.Error:Can not find %s", filePath);
            return null;
        }
        // The configured shape type selects the reader and the shapes resource.
        final ShapeType shapeType = ShapeType.get(geoJSonFile.getShapeType().toString());
        assert shapeType != null;
        final TimeZone timeZone = parseTimeZone(configFile, geoJSonFile.getLocationSetTableSequence1());
        final AttributedShapesResource attributedShapesResource = getAttributedShapesResource(context.mapLayerResources, configFile, geoJSonFile, configFile0, timeZone);
        final Deduplicator deduplicator = new Deduplicator();
        final int firstLocationIndex = locations.size();
        try (DBaseFileReader reader = configFile0.createGeoJsonDBaseFileReader(shapeType, timeZone)) {
            // GeoJSON locations always use WGS 1984 here; no datum is read from the configuration.
            final LocationsResourceParser parser = new LocationsResourceParser(context, geoJSonFile.getLocationSetTableSequence1(),
                geoJSonFile.getLocationSetTableXYSequence(), geoJSonFile.getLocationSetTableSequence2(), configFile, configFile0,
                locationSetComplexType.getId(), GeoDatum.WGS_1984, LocationAttributesResourceParser.hasAttributeFileLocationsRelations(geoJSonFile), true);
            final UnmodifiableList<Location> locationsForThisLocationSet = parser.parse(reader,
                attributedShapesResource,
                getPreResourceConstraint(context, configFile, locationSetComplexType, geoJSonFile.getAttributeFileCount()),
                persistentIds,
                locationSetAttributeIds,
                deduplicator,
                containsParentLocationId(locationSetComplexType.getAttributeFile()) || containsParentLocationId(geoJSonFile.getAttributeFile()),
                locations);

            final LocationAttributesResourceParser[] locationAttributesResourceParsers = LocationAttributesResourceParser.parseAttributeFiles(context,
                geoJSonFile.getAttributeFile(), locations, locationsForThisLocationSet, configFile, locationSetComplexType.getId(), parser.getAttributeIds(),
                GeoDatum.WGS_1984, timeZone, parser.getDateFormat(), deduplicator);
            final IntSet invalidLocationSetsIndices = removeNeverValidForConstraint(locations, locationsForThisLocationSet,
                getPostResourceConstraint(context, configFile, locationSetComplexType, geoJSonFile.getAttributeFileCount()));
            for (final LocationAttributesResourceParser locationAttributesResourceParser : locationAttributesResourceParsers)
                locationAttributesResourceParser.logMissingLocations(invalidLocationSetsIndices);
            final IntRange indexRange = IntRange.create(firstLocationIndex, locations.size() - 1);
            if (indexRange.isNone()) return parser;
            // The parser's own tabular info is added before the info of its attribute files.
            tabularFilesInfo.add(parser.getTabularConfigFileInfo(indexRange));
            addAttributeFilesTabularConfigInfos(tabularFilesInfo,
                locationsForThisLocationSet, locationAttributesResourceParsers, invalidLocationSetsIndices, indexRange);
           return parser;
        } catch (Exception e) {
            ConfigException exception = configFile.error("%s for location set %s%n%s%n%s", e, locationSetComplexType.getId(), configFile0, configFile);
            // A file from the database propagates the exception. Any other file logs it and
            // returns null.
            if (configFile0.isFromDatabase()) throw e;
            log.error(exception);
            return null;
        }
    }

    @Nullable
    private static AttributedShapesResource getAttributedShapesResource(final MapLayerResources mapLayerResources,
                                                                        final ConfigFile configFile,
                                                                        final LocationSetShapeFileComplexType dbaseFile,
                                                                        final ConfigFile dbaseConfigFile,
                                                                        final GeoDatum geoDatum,
                                                                        final TimeZone timeZone) {
        // Files from the config dir or database are served by MapLayerResources. An external dbf
        // gets its own ShapeFileResource from the sibling .shp and an optional .prj. When the .shp
        // is missing, null is returned and passed on to the parser.
        final Charset charset = Charset.forName(dbaseFile.getCharset().toString());
        if (!dbaseConfigFile.isExternalFile()) // Use resource to get shp file
            return mapLayerResources.getShapesResource(dbaseFile.getFile(), geoDatum, charset, timeZone, configFile);

        // Create resource that encapsulates external shp and dbf files
        assert dbaseConfigFile.getFile() != null;
        assert ALLOW_EXTERNAL_LOCATION_SET_FILES;
        final File shpFile = FileUtils.getFileWithOtherExtension(dbaseConfigFile.getFile(), "shp");
        if (!shpFile.exists()) return null; // Do not parse external file when shapefile does not exist
        final ShapeReaderFactory shapeReaderFactory = new ShapeReaderFactory(new ConfigFile(shpFile, ConfigType.MAP_LAYER), getExternalPrjFile(dbaseConfigFile, geoDatum), geoDatum);
        final DBaseReaderFactory dBaseReaderFactory = new DBaseReaderFactory(dbaseConfigFile, charset, timeZone);
        return new ShapeFileResource(shapeReaderFactory, dBaseReaderFactory);
    }

    @Nullable
    private static AttributedShapesResource getAttributedShapesResource(final MapLayerResources mapLayerResources,
                                                                        final ConfigFile configFile,
                                                                        final LocationSetGeoJSonComplexType geoJSonFile,
                                                                        final ConfigFile dbzConfigFile,
                                                                        final TimeZone timeZone) {
        // The GeoJSON resource is looked up by the file's name, with the configured shape type and
        // time zone.
        final ShapeType shapeType = ShapeType.get(geoJSonFile.getShapeType().toString());
        assert shapeType != null;
        return mapLayerResources.getGeoJsonResource(dbzConfigFile.getName(), shapeType, timeZone, configFile);
    }

    private static ConfigFile getExternalPrjFile(final ConfigFile file, @Nullable final GeoDatum geoDatum) {
        // A .prj is used only when no geo datum was configured. In that case a missing .prj is
        // logged and ConfigFile.NONE is returned. When a datum is given, the result is always
        // NONE.
        assert file.isExternalFile();
        assert file.getFile() != null;
        final File prjExternalFile = FileUtils.getFileWithOtherExtension(file.getFile(), "prj");
        if (geoDatum == null && !prjExternalFile.exists()) {
            log.error("Config.Error: Can not find %s", prjExternalFile);
            return ConfigFile.NONE;
        }
        return geoDatum == null ? new ConfigFile(prjExternalFile, ConfigType.MAP_LAYER) : ConfigFile.NONE;
    }

    private static Constraint<Location> getPreResourceConstraint(final LocationContext context,
                                                                 final ConfigFile configFile,
                                                                 final LocationSetComplexType locationSetComplexType,
                                                                 final int attributeFileCount) {
        // With attribute files present, filtering waits until after the attributes are loaded, so
        // parsing uses the always-valid constraint. Example: a CSV with two attribute files is
        // parsed unfiltered and filtered later.
        if (attributeFileCount > 0) return Constraint.ALWAYS_VALID_CONSTRAINT.cast();
        return getResourceConstraint(context, configFile, locationSetComplexType);
    }

    private static Constraint<Location> getPostResourceConstraint(final LocationContext context,
                                                                 final ConfigFile configFile,
                                                                 final LocationSetComplexType locationSetComplexType,
                                                                 final int attributeFileCount) {
        // The mirror image of the pre-resource constraint. At most one of the two is the set's
        // real constraint.
        if (attributeFileCount == 0) return Constraint.ALWAYS_VALID_CONSTRAINT.cast();
        return getResourceConstraint(context, configFile, locationSetComplexType);
    }
    private static Constraint<Location> getResourceConstraint(final LocationContext context,
                                                              final ConfigFile configFile,
                                                              final LocationSetComplexType locationSetComplexType) {
        // Starts from the set's all-valid constraints. Sorting by chainage adds an
        // attribute-exists check on the chainage attribute. The result falls back to always valid
        // when any nested constraint uses a location relation or when it depends on modifiers, so
        // such sets are not filtered during parsing.
        Constraint<Location> constraint =
            ConstraintUtils.createAllValidConstraintFromCastor(context.attributeDefs,
                context.locationRelations,
                locationSetComplexType.getConstraints(),
                locationSetComplexType.getId(),
                RegionConfigType.LOCATIONS,
                configFile);

        final AttributeDef chainageAttributeDef = LocationSet.getChainageAttributeDef(context.attributeDefs, locationSetComplexType.getSortingChoice(), locationSetComplexType.getId(), configFile);
        if (!chainageAttributeDef.isNone())
            constraint = ConstraintUtils.createAllValidConstraint(new Constraints<>(constraint, ConstraintUtils.createAttributeExistsConstraint(LocationRelation.NONE, chainageAttributeDef)));

        if (containsRelation(constraint)) {
            return Constraint.ALWAYS_VALID_CONSTRAINT.cast();
        }
        if (constraint.isModifierDependent()) {
            return Constraint.ALWAYS_VALID_CONSTRAINT.cast();
        }
        return constraint;
    }

    @Nullable
    private static LocationsResourceParser parseCsvFile(final LocationContext context,
                                                 final ConfigFile configFile,
                                                 final EntrySet<Location> locations,
                                                 final PersistentIds persistentIds,
                                                 final ObjectCounter<CompoundKey<String, String>> locationSetAttributeIds,
                                                 final LocationSetComplexType locationSetComplexType,
                                                 final LocationSetCsvFileComplexType csvFile,
                                                 final ArrayBuilder<TabularConfigFileInfo> tabularFilesInfo) throws Exception {

        final ConfigFileSelection<Type.MapLayerTypes> configFileSelection = context.mapLayerResources.getMapLayerFiles();
        final String filePath = FileUtils.getPathWithOtherExtension(csvFile.getFile(), "csv");
        // The configured path is given a csv extension and looked up in the map layer files.
        final ConfigFile csvConfigFile = context.mapLayerResources.getMapLayerFiles().get(filePath);

        if (csvConfigFile == null) {
            log.error("Config.Error:Can not find %s", filePath);
            return null;
        }
        if (csvConfigFile.isExternalFile() && !ALLOW_EXTERNAL_LOCATION_SET_FILES) {
            log.error("Config.Error:All files referenced in %s should be located in the config dir or database. %s.xml", configFile.getName(), csvConfigFile.getFile());
            return null;
        }

        final GeoDatum geoDatum = LocationsResourceParser.getGeoDatum(csvFile.getGeoDatumChoice(), GeoDatum.WGS_1984, configFileSelection, csvFile.getFile(), configFile);
        final Deduplicator deduplicator = new Deduplicator();
        final int firstLocationIndex = locations.size();
        final TimeZone timeZone = parseTimeZone(configFile, csvFile.getLocationSetTableSequence1());
        // The configured charset and time zone open the reader, which is closed however the block
        // ends.
        try (DBaseFileReader reader = csvConfigFile.createDBaseFileReader(Charset.forName(csvFile.getCharset().toString()), timeZone)) {
            final LocationsResourceParser parser = new LocationsResourceParser(context, csvFile.getLocationSetTableSequence1(),
                csvFile.getLocationSetTableXYSequence(), csvFile.getLocationSetTableSequence2(), configFile, csvConfigFile,
                locationSetComplexType.getId(), geoDatum, LocationAttributesResourceParser.hasAttributeFileLocationsRelations(csvFile), csvFile.getReadOnly());
            // CSV files have no shapes resource, so null is passed.
            final UnmodifiableList<Location> locationsForThisLocationSet = parser.parse(reader,
                null,
                getPreResourceConstraint(context, configFile, locationSetComplexType, csvFile.getAttributeFileCount()),
                persistentIds,
                locationSetAttributeIds,
                deduplicator,
                containsParentLocationId(locationSetComplexType.getAttributeFile()) || containsParentLocationId(csvFile.getAttributeFile()),
                locations);
            final LocationAttributesResourceParser[] locationAttributesResourceParsers = LocationAttributesResourceParser.parseAttributeFiles(context,
                csvFile.getAttributeFile(), locations, locationsForThisLocationSet, configFile, locationSetComplexType.getId(), parser.getAttributeIds(),
                geoDatum, timeZone, parser.getDateFormat(), deduplicator);
            final IntSet invalidLocationSetsIndices = removeNeverValidForConstraint(locations,
                locationsForThisLocationSet,
                getPostResourceConstraint(context, configFile, locationSetComplexType, csvFile.getAttributeFileCount()));
            // Null entries are skipped before their missing locations are logged.
            ObjectArrayUtils.forEachWhere(locationAttributesResourceParsers, Objects::nonNull, p -> p.logMissingLocations(invalidLocationSetsIndices));
            final IntRange indexRange = IntRange.create(firstLocationIndex, locations.size() - 1);
            if (indexRange.isNone()) return parser;
            tabularFilesInfo.add(parser.getTabularConfigFileInfo(indexRange));
            addAttributeFilesTabularConfigInfos(tabularFilesInfo,
                locationsForThisLocationSet, locationAttributesResourceParsers, invalidLocationSetsIndices, indexRange);

            return parser;
        } catch (Exception e) {
            ConfigException exception = configFile.error("%s for location set %s%n%s%n%s", e, locationSetComplexType.getId(), csvConfigFile, configFile);
            // Rethrown for a CSV from the database; otherwise logged, and the set continues
            // without this resource.
            if (csvConfigFile.isFromDatabase()) throw exception;
            log.error(exception);
            return null;
        }
    }

    @Nullable
    private static LocationsResourceParser parseDatabaseTable(final LocationContext context,
                                                              final ConfigFile configFile,
                                                              final EntrySet<Location> locations,
                                                              final PersistentIds persistentIds,
                                                              final ObjectCounter<CompoundKey<String, String>> locationSetAttributeIds,
                                                              final LocationSetComplexType locationSetComplexType,
                                                              final int locationSetTableIndex,
                                                              final LocationSetDatabaseTableComplexType databaseTable,
                                                              final File locationSetFilesCopyDirectory,
                                                              final Set<String> failedDatabaseKeys,
                                                              final ArrayBuilder<TabularConfigFileInfo> tabularFilesInfo,
                                                              final Deduplicator deduplicator) {
        final String[] columnNames;
        try {
            // A column definition that cannot be parsed ends this table with a logged error before
            // any database or file is touched.
            columnNames = LocationsTableAsDBase.getColumnNames(databaseTable);
        } catch (ParseException e) {
            log.error("Config.Error:%s%n%s", e, configFile);
            return null;
        }
        final TimeZone timeZone = parseTimeZone(configFile, databaseTable.getLocationSetTableSequence1());
        final String tableName = databaseTable.getName().getContent();
        // The copy is named after the set id, the table number and the table name, with invalid
        // file name characters replaced by '_'. Example: set rivers, number 0, table locs gives
        // rivers.0.locs.dbz.
        final File locationSetTableDbzFile = new File(locationSetFilesCopyDirectory, FileUtils.replaceInvalidFileNameChars(String.format("%s.%d.%s.dbz", locationSetComplexType.getId(), locationSetTableIndex, tableName), '_'));

        // A copy named only after the table is moved to the new name, but only when the new file
        // does not exist yet. A failed move is only logged.
        final File oldDbzFile = new File(locationSetFilesCopyDirectory, FileUtils.replaceInvalidFileNameChars(String.format("%s.dbz", tableName), '_'));
        if (oldDbzFile.exists() && !locationSetTableDbzFile.exists()) {
            // rename old dbz file to new name
            try {
                FileUtils.move(oldDbzFile, locationSetTableDbzFile);
            } catch (IOException e) {
                log.error(e);
            }
        }

        final int firstLocationIndex = locations.size();
        // getDataSource can return null, and getReader is then called with that null.
        // try-with-resources skips closing null resources, and a null reader ends this table with
        // null.
        try (ExtendedDataSource dataSource = getDataSource(configFile, databaseTable, failedDatabaseKeys);
             DBaseFileReader reader = LocationsTableAsDBase.getReader(dataSource, tableName, columnNames, timeZone, locationSetTableDbzFile)) {
            if (reader == null) return null;

            // The dbz copy is wrapped as a MAP_LAYER config file carrying the charset the reader
            // reports.
            final ConfigFile locationSetTableDbzConfigFile = new ConfigFile(locationSetTableDbzFile, ConfigType.MAP_LAYER);
            locationSetTableDbzConfigFile.setLastUsedCharset(reader.getCharset());

            final GeoDatum geoDatum = GeoDatum.get(databaseTable.getGeoDatum());
            assert geoDatum != null;
            final LocationsResourceParser parser = new LocationsResourceParser(context, databaseTable.getLocationSetTableSequence1(),
                databaseTable.getLocationSetTableXYSequence(), databaseTable.getLocationSetTableSequence2(), configFile, locationSetTableDbzConfigFile,
                locationSetComplexType.getId(), geoDatum, false, true);
            final UnmodifiableList<Location> locationsForThisLocationSetTable = parser.parse(reader,
                null,
                getPreResourceConstraint(context, configFile, locationSetComplexType, databaseTable.getAttributesTableCount()),
                persistentIds,
                locationSetAttributeIds,
                deduplicator,
                containsParentLocationId(locationSetComplexType.getAttributeFile()) || containsParentLocationId(databaseTable.getAttributeFile()),
                locations);

            // Attribute tables are numbered from one past this table's number, matching how
            // parseLocationResource advances the count.
            final LocationAttributesResourceParser[] databaseAttributeTableParsers = LocationAttributesResourceParser.parseAttributeTables(context,
                databaseTable.getAttributesTable(), locations, locationsForThisLocationSetTable, configFile, locationSetComplexType.getId(), locationSetTableIndex + 1,
                parser.getAttributeIds(), timeZone, parser.getDateFormat(), locationSetFilesCopyDirectory, dataSource, deduplicator);

            final LocationAttributesResourceParser[] attributeFileParsers = LocationAttributesResourceParser.parseAttributeFiles(context,
                databaseTable.getAttributeFile(), locations, locationsForThisLocationSetTable, configFile, locationSetComplexType.getId(), parser.getAttributeIds(),
                geoDatum, timeZone, parser.getDateFormat(), deduplicator);
            // Both attribute tables and attribute files count when deciding whether filtering
            // happens here or happened during parsing.
            final IntSet invalidLocationSetIndices = removeNeverValidForConstraint(locations,
                locationsForThisLocationSetTable,
                getPostResourceConstraint(context, configFile, locationSetComplexType, databaseTable.getAttributesTableCount() + databaseTable.getAttributeFileCount()));

            // Database attribute table parsers and attribute file parsers are joined so that
            // missing-location logging and tabular info cover both.
            final LocationAttributesResourceParser[] attributeParsers = LocationAttributesResourceParser.clasz.join(databaseAttributeTableParsers, attributeFileParsers);
            ObjectArrayUtils.forEach(attributeParsers, p -> p.logMissingLocations(invalidLocationSetIndices));
            final IntRange indexRange = IntRange.create(firstLocationIndex, locations.size() - 1);
            if (indexRange.isNone()) return parser;
            tabularFilesInfo.add(parser.getTabularConfigFileInfo(indexRange));
            addAttributeFilesTabularConfigInfos(tabularFilesInfo,
                locationsForThisLocationSetTable, attributeParsers, invalidLocationSetIndices, indexRange);
            return parser;
        } catch (Exception e) {
            // Every failure here is logged with the set id and null is returned. Database sources
            // are not rethrown on this path.
            log.error("Config.Error:%s\"%s", e, locationSetComplexType.getId());
            return null;
        }
    }

    @Nullable
    private static ExtendedDataSource getDataSource(final ConfigFile configFile, final LocationSetDatabaseTableComplexType locationSetDatabaseTableComplexType, final Set<String> failedDatabaseKeys) {
        // The system property useBackupForLocationSetDatabases set to true skips every connection
        // attempt.
        if (System.getProperty("useBackupForLocationSetDatabases", "false").equalsIgnoreCase("true"))
            return null;
        // The isEmpty test avoids marshalling a key when nothing has failed yet.
        if (!failedDatabaseKeys.isEmpty() && failedDatabaseKeys.contains(getKey(locationSetDatabaseTableComplexType.getDatabaseChoice())))
            return null;
        try {
            final UrlUserPassword url = DataSourceCastorUtils.getDatabaseUrlUserPassword(locationSetDatabaseTableComplexType.getDatabaseChoice(), configFile.getUrl(), configFile);
            // The data source is wrapped in AutoCloseOnFailure and returned through markSuccessful
            // after testConnection.
            try (AutoCloseOnFailure autoClose = new AutoCloseOnFailure(DataSourceCastorUtils.createDataSource("FEWS", SystemUtils.getUserDisplayName(), SystemUtils.getHostName(), 1, true, false, false, null, new EmbeddedDatabaseServerTime(), false, (connection, text) -> text, null, configFile, url, false))) {
                return autoClose.markSuccessful(dataSource -> {
                    ((ExtendedDataSource) dataSource).testConnection();
                });
            }
        } catch (Exception e) {
            // Any failure records the database's key, so later tables with the same database
            // choice return null without another attempt.
            failedDatabaseKeys.add(getKey(locationSetDatabaseTableComplexType.getDatabaseChoice()));
            log.warn("Can not connect to database %s", e);
            return null;
        }
    }

    private static String getKey(final DatabaseChoice databaseChoice) {
        // The database choice marshalled to XML serves as key.

        try {
            // Validation is turned off and the choice is marshalled into a fresh string. Equal
            // database choices therefore give equal keys in failedDatabaseKeys.
            try (StringWriter sw = new StringWriter(); AutoCloseableXMLStreamWriter w = XmlUtils.createStreamWriter(sw, "key")) {
                final Marshaller marshaller = new Marshaller(XmlUtils.asContentHandler(w));
                marshaller.setValidation(false);
                marshaller.marshal(databaseChoice);
                return sw.toString();
            }
        } catch (Exception e) {
            // Marshalling failures are rethrown unchecked, because getDataSource calls this both
            // inside and outside its try block.
            throw new RuntimeException(e);
        }
    }

    private static TimeZone parseTimeZone(final ConfigFile configFile, final LocationSetTableSequence1 locationSetTableSequence1) {
        final TimeZone timeZone;
        try {
            // A configured offset is converted through CastorUtils. Without one, and when the
            // offset is invalid, GMT is used; the invalid case is logged.
            timeZone = locationSetTableSequence1.getTimeZoneOffset() != null ?
                CastorUtils.createTimeZoneFromCastor(null, locationSetTableSequence1.getTimeZoneOffset(), configFile) : TimeZoneUtils.GMT;
        } catch (Exception e) {
            log.error(e);
            return TimeZoneUtils.GMT;
        }
        return timeZone;
    }

    @Nullable
    private static IntSet removeNeverValidForConstraint(final EntrySet<Location> locations,
                                                        final UnmodifiableList<Location> locationsForThisLocationSet,
                                                        final Constraint<Location> constraint) {
        // Returns null for the always-valid constraint, compared by reference, which tells callers
        // that no filtering happened.
        if (constraint == Constraint.ALWAYS_VALID_CONSTRAINT) return null;
        final List<Location> validLocations = new ArrayList<>();
        final IntSet invalidLocations = new IntSet();
        locationsForThisLocationSet.forEach(location -> {
            // Each of the set's locations is removed from the shared set. Those valid at any time
            // or for any modifier are kept for re-adding; the old indices of the rest are
            // collected.
            locations.remove(location);
            if (location.isConstraintValidForAnyTimeOrAnyModifier(constraint))
                validLocations.add(location);
            else
                invalidLocations.add(location.getIndex());
        });
        // Re-adding after all removals gives the survivors consecutive indices at the end of the
        // set. Example: a set of 10 before these locations, with indices 10..13 and 11 invalid,
        // re-adds three survivors as 10, 11 and 12.
        validLocations.forEach(location -> locations.add(location.newIndex(locations.size()))); // reassign index
        return invalidLocations;
    }

    /**
     * Returns the distinct attribute values.
     */
    public static Object[] getAttributeValues(final Locations locations,
                                              final LocationRelation locationRelation,
                                              final AttributeDef attributeDef, final long time) {

        final Set<Object> set = new HashSet<>();
        // Values are taken from the location or from its related location at the time. A missing
        // relation falls back to Location.NONE's attributes. The HashSet keeps one copy of equal
        // values, in no particular order.
        locations.forEach(location -> {
            final Location relatedLocation = getLocation(location, locationRelation, time);
            final Attributes attributes = relatedLocation.getAttributes(time);
            for (int j = 0, m = attributes.getValueCount(TaskRunDescriptor.NONE, attributeDef); j < m; j++)
                set.add(AttributeUtils.getValue(attributes, attributeDef, j));
        });
        return set.toArray();
    }

    private static Location getLocation(final Location location, final LocationRelation locationRelation, final long time) {
        // Without a relation the location is its own source. A relation with no target at this
        // time gives Location.NONE instead of null.
        if (locationRelation.isNone()) return location;

        final RelatedLocations relatedLocations = location.getRelatedLocations(time);
        final Location relatedLocation = relatedLocations.get(locationRelation);
        if (relatedLocation == null) return Location.NONE;

        return relatedLocation;
    }

    static int countBranches(final Locations locations) {
        // Counts the locations that have a non-null branch.
        return locations.count(location -> location.getBranch() != null);
    }

    public static String[] toPersistentIds(final Locations locations) {
        return Clasz.strings.newArrayFromMapped(locations, Location::getPersistentId);
    }

    static Locations toLocations(final RegionLocations locations, final Collection<String> locationIds) {
        // Empty ids give Location.NONE. Otherwise ids are resolved in the given order through
        // RegionLocations.get.
        if (locationIds.isEmpty()) return Location.NONE;
        return asList(Location.clasz.newArrayFromMapped(locationIds, locations::get));
    }

    static Locations toRelatedLocations(final Locations locations, final LocationRelation relation, final Period period) {
        // Without a relation the input is returned unchanged. Otherwise each location's related
        // locations over the period are appended in order, duplicates included.
        if (relation.isNone()) return locations;
        final ArrayBuilder<Location> locationBuilder = Location.clasz.newArrayBuilder();
        locations.forEach(location -> location.getRelatedLocations(relation, period).forEach(locationBuilder::add));
        return LocationUtils.asList(locationBuilder.build());
    }

    static boolean containsVisible(final Locations locations, final LocationRelation relation, final Period period) {
        // With a relation, a location counts only when it and at least one of its related
        // locations are both visible at some time in the period.
        if (relation.isNone()) return containsVisible(locations, period);
        return locations.anyMatch(
            location -> location.getVisibilityPeriod().isAnyTimeCommon(period) &&
                location.getRelatedLocations(relation, period).anyMatch(l -> l.getVisibilityPeriod().isAnyTimeCommon(period))
        );
    }

    static int countVisible(final Location[] locations, final long time) {
        int count = 0;
        // A location counts when its visibility period contains the given time.
        for (Location l : locations) if (l.getVisibilityPeriod().contains(time)) count++;
        return count;
    }

    private static boolean containsVisible(final Locations locations, final Period period) {
        return locations.anyMatch(l -> l.getVisibilityPeriod().isAnyTimeCommon(period));
    }

    static long[] getRelationAndVisibilityTimes(final Locations locations, final LocationRelation relation, @Nullable final Constraint<Location> constraint) {
        // Collects the times at which visibility, the constraint or a relation may change:
        // constraint change times, visibility starts, and the time after each visibility end. The
        // MIN_VALUE and MAX_VALUE bounds are skipped.
        final TimeSet times = new TimeSet(4);
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            if (constraint != null) location.findChangeTimes(constraint, times);
            final Period periodConstraint = location.getVisibilityPeriod();
            if (periodConstraint != Period.ANY_TIME) {
                final long startTime = periodConstraint.getStartTime();
                final long endTime = periodConstraint.getEndTime();
                if (startTime != Long.MIN_VALUE) times.add(startTime);
                if (endTime != Long.MAX_VALUE) times.add(endTime + 1);
            }

            if (!relation.isNone()) {
                // The first time entry, unless it is Long.MIN_VALUE, is added, and its related
                // locations become the reference. Every later entry is compared with that first
                // entry's related locations.
                long firstTime = location.getTime(0);
                if (firstTime != Long.MIN_VALUE) times.add(firstTime);
                Locations currentLocations = location.getRelatedLocations(firstTime).getAll(relation);

                for (int j = 1, m = location.getTimeCount(); j < m; j++) {
                    final Locations timestampLocations = location.getRelatedLocations(location.getTime(j)).getAll(relation);
                    if (!Objects.equals(currentLocations, timestampLocations)) {
                        times.add(location.getTime(j));
                        final Period visibility = location.getVisibilityPeriod();
                        final long startTime = visibility.getStartTime();
                        final long endTime = visibility.getEndTime();
                        if (startTime != Long.MIN_VALUE) times.add(startTime);
                        if (endTime != Long.MAX_VALUE) times.add(endTime + 1);
                    }
                }
            }
        }
        return times.toSortedArray();
    }

    static int bestIndexOfTime(final long[] times, final int fromIndex, final int toIndex, final long requestedTime, final int searchMode) {
        // An exact match returns its index. Otherwise the entry before the insertion point is
        // returned, clamped to 0. Example: times 10, 20, 30 with a request of 25 give insertion
        // point 2 and index 1 (20); a request of 5 gives 0.
        final int index = LongArrayUtils.binarySearch(times, fromIndex, toIndex, requestedTime, searchMode);
        if (index >= 0) return index;
        final int insertionPoint = -(index + 1);
        if (insertionPoint == 0) return 0;
        return insertionPoint - 1;
    }

    public static int compare(final Location location, final Location other, final AttributeDef attributeDef, final long time) {
        // NAME compares names only. Any other attribute compares its values at the given time and
        // falls back to the names on a tie.
        if (attributeDef == AttributeDef.Predefined.NAME)
            return CharSequence.compare(location.getNameAsCharSequence(), other.getNameAsCharSequence());
        final int result = AttributeUtils.compare(location, other, attributeDef, time);
        if (result != 0) return result;
        return CharSequence.compare(location.getNameAsCharSequence(), other.getNameAsCharSequence());
    }

    public static Attributes[] getAttributes(final Locations locations, final long time) {
        return Attributes.clasz.newArrayFromMapped(locations, l -> l.getAttributes(time));
    }

    public static Locations get(final RegionLocations locations, final String[] locationIds) {
        // Ids are resolved in the given order, and the result follows the usual asList rules for
        // zero, one or more entries.
        return asList(Location.clasz.newArrayFromMapped(locationIds, locations::get));
    }

    public static Period getVisibilityChangesPeriod(final Locations locations) {
        // Starts from an inverted range and widens it around each location's first and last time.
        // Example: first 100 and last 200 give 100..200, and a lone first time of 100 gives
        // 100..101. With no usable time, Period.create receives Long.MAX_VALUE and Long.MIN_VALUE.
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;
        for (int i = 0, n = locations.size(); i < n; i++) {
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
    }


    public static long[] getVisibilityChangeTimes(final Location[] locations) {
        // An empty array is returned when every period is Period.ANY_TIME, compared by reference.
        // Otherwise every start and every end plus one is added, including the unbounded starts.
        if (!containsVisibilityPeriod(locations)) return Clasz.longs.emptyArray();
        final TimeSet times = new TimeSet(16);
        for (Location l : locations) {
            final Period period = l.getVisibilityPeriod();
            times.add(period.getStartTime());
            times.add(MathUtils.inc(period.getEndTime(), 1));
        }
        return times.toSortedArray();
    }

    private static boolean containsVisibilityPeriod(final Location[] locations) {
        for (Location l : locations) if (l.getVisibilityPeriod() != Period.ANY_TIME) return true;
        return false;
    }

    static long[] getChangeTimes(final Location[] locations, final Constraint<Location> constraint) {
        final TimeSet timeSet = new TimeSet(16);
        // Every location adds its constraint change times to one TimeSet, which is returned
        // sorted.
        for (Location l : locations) l.findChangeTimes(constraint, timeSet);
        return timeSet.toSortedArray();
    }

    static Period normalizePeriod(final long[] sortedValidTimes, final long targetStartTime, final long targetEndTime) {
        // Widens the target to the gap between valid times around it. The start drops to the last
        // valid time at or before it, and the end becomes one less than the next valid time after
        // the end. Example: valid times 100, 200, 300 turn 150..150 into 100..199 and 200..250
        // into 200..299.
        if (sortedValidTimes.length == 0) return Period.ANY_TIME;
        final int start = Arrays.binarySearch(sortedValidTimes, targetStartTime);
        final int end = targetStartTime == targetEndTime ? start : Arrays.binarySearch(sortedValidTimes, targetEndTime);
        return Period.create(floorTime(sortedValidTimes, start), ceilTime(sortedValidTimes, end));
    }

    public static long floorTime(final long[] sortedValidTimes, final long targetTime) {
        if (sortedValidTimes.length == 0) return Long.MIN_VALUE;
        // Returns Long.MIN_VALUE when there are no valid times or when the target lies before the
        // first one.
        return floorTime(sortedValidTimes, Arrays.binarySearch(sortedValidTimes, targetTime));
    }

    private static long floorTime(final long[] sortedValidTimes, final int index) {
        // Takes a binarySearch result. An exact match keeps its time; otherwise the time before
        // the insertion point is used.
        if (index >= 0) return sortedValidTimes[index];
        final int insertionPoint = -(index + 1);
        if (insertionPoint == 0) return Long.MIN_VALUE;
        return sortedValidTimes[insertionPoint - 1];
    }

    private static long ceilTime(final long[] sortedValidTimes, final int index) {
        // The next valid time after the target is found and one is subtracted. A target at or past
        // the last valid time gives Long.MAX_VALUE. A Long.MAX_VALUE entry stays MAX_VALUE instead
        // of becoming MAX_VALUE minus one.
        final int insertionPoint = index >= 0 ? index + 1 : -(index + 1);
        if (insertionPoint >= sortedValidTimes.length) return Long.MAX_VALUE;
        final long nextPossibleTime = sortedValidTimes[insertionPoint];
        return nextPossibleTime == Long.MAX_VALUE ? Long.MAX_VALUE : nextPossibleTime - 1;
    }

    public static boolean isTimeDependent(final Location[] locations, final Constraint<Location> constraint) {
        // True when any location in the array reports time dependence for the constraint.
        for (Location l : locations) if (l.isTimeDependent(constraint)) return true;
        return false;
    }

    public static boolean isTimeDependent(final Locations locations, final Constraint<Location> constraint) {
        return locations.anyMatch(l -> l.isTimeDependent(constraint));
    }

    static boolean containsRelation(final Constraint<Location> constraint) {
        // Composite constraints are searched recursively. A leaf counts when its location relation
        // is not NONE.
        final Constraints<Location> subConstraints = constraint.getSubConstraints();
        if (!subConstraints.isNone()) return containsRelation(subConstraints);
        return !constraint.getLocationRelation().isNone();
    }

    private static boolean containsRelation(final Constraints<Location> subConstraints) {
        for (int i = 0, n = subConstraints.size(); i < n; i++)
            if (containsRelation(subConstraints.get(i))) return true;
        return false;
    }

    /**
     * Maps each related location to the given locations that reference it in the time period.
     */
    public static Map<Location, List<Location>> getOriginalLocations(
        final Locations windowLocations, final LocationRelation locationRelation, final Period period) {
        final Map<Location, List<Location>> referencedLocations = new HashMap<>();
        windowLocations.forEach(location -> {
            final Locations relatedLocations = location.getRelatedLocations(locationRelation, period);
            if (relatedLocations.isEmpty()) return;
            // Keys are hashed by Location's equals and hashCode. Each list keeps the order of the
            // window locations, and a location appears twice when it refers to the same target
            // twice.
            relatedLocations.forEach(l -> referencedLocations.computeIfAbsent(l, t -> new ArrayList<>()).add(location));
        });
        return referencedLocations;
    }

    public static IntSet toIndexSet(final Location[] locations, final int offset, final int length) {
        // Sized one above the range length; the entries are added by their location index.
        final IntSet intSet = new IntSet(length + 1);
        for (int i = offset, n = offset + length; i < n; i++) intSet.add(locations[i].getIndex());
        return intSet;
    }

    public static Locations getLocationsChangedAt(final Locations locations, final long time, final boolean atStart, final boolean atEnd, final AttributeDef[] attributeDefs, final LocationRelation[] relations) {
        // Keeps the locations that report a change at the time for the given attribute definitions
        // and relations, in input order.
        return asList(Location.clasz.newArrayFromWhere(locations, l -> l.isChangeAt(time, atStart, atEnd, attributeDefs, relations)));
    }

    @Nullable
      /*default*/ static GeoDatum getSharedGeoDatum(final Location[] locations, final long time) {
        // Null for an empty array, and also when any location's datum at the time differs by
        // reference from the first location's.
        if (locations.length == 0) return null;
        final GeoDatum geoDatum = locations[0].getGeoPoint(time).getGeoDatum();
        for (int i = 1; i < locations.length; i++)
            if (locations[i].getGeoPoint(time).getGeoDatum() != geoDatum) return null;
        return geoDatum;
    }

    public static AttributeDef[] getTimeDependentAttributeDefs(final Locations locations, final Period period, final AttributeDefs attributeDefs) {
        // Every location adds the ids of its time dependent attribute definitions to one IntSet,
        // so each definition appears once. The ids are mapped back through attributeDefs and
        // sorted by AttributeDef's natural order.
        final IntSet intSet = new IntSet();
        locations.forEach(l -> l.findTimeDependentAttributeDefs(period, intSet));
        final int[] ids = intSet.toArray();
        final AttributeDef[] result = new AttributeDef[ids.length];
        for (int i = 0; i < result.length; i++) result[i] = attributeDefs.get(ids[i]);
        Arrays.sort(result);
        return result;
    }

    public static boolean anyLocationStartsIn(final Locations locations, final Period period) {
        // Unbounded starts at Long.MIN_VALUE never count, even for a period that would contain
        // them.
        return locations.anyMatch(l -> {
            long startTime = l.getVisibilityPeriod().getStartTime();
            return startTime != Long.MIN_VALUE && period.contains(startTime);
        });
    }

    public static boolean anyLocationEndsIn(final Locations locations, final Period period) {
        // Uses the first time after the visibility end, so an end of 999 is tested as 1000. An end
        // of Long.MAX_VALUE is excluded, because adding one would overflow.
        return locations.anyMatch(l -> {
            long endTime = l.getVisibilityPeriod().getEndTime();
            return endTime != Long.MAX_VALUE && period.contains(endTime + 1);
        });
    }

    public static LocationRelation[] getTimeDependentLocationRelations(final Locations locations, final Period period, final LocationRelations locationRelations) {
        // Same pattern as getTimeDependentAttributeDefs, resolving the ids through
        // locationRelations.
        final IntSet intSet = new IntSet();
        locations.forEach(l -> l.findTimeDependentLocationRelations(period, intSet));
        final int[] ids = intSet.toArray();
        final LocationRelation[] result = new LocationRelation[ids.length];
        for (int i = 0; i < result.length; i++) result[i] = locationRelations.get(ids[i]);
        Arrays.sort(result);
        return result;
    }

    /**
     * @return a DoubleRange of the min and max z value
     */
    public static DoubleRange getZRange(final Locations locations) {
        // Uses each location's geo point without a time argument. Example: z values 3, -1 and 8
        // give the range -1..8.
        if (locations.isEmpty()) return DoubleRange.EMPTY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (int i = 0, n = locations.size(); i < n; i++) {
            final double z = locations.get(i).getGeoPoint().getZ();
            if (z < minZ) minZ = z;
            if (z > maxZ) maxZ = z;
        }
        return new DoubleRange(minZ, maxZ);
    }

    /**
     * @return Returns a location
     * closest to given z
     */
    public static Location getClosestToZ(final Locations locations, final double z) {
        // A location is skipped only when its distance is strictly larger than the best so far, so
        // ties go to the later location. Example: target 5 with locations at 3 and 7 returns the
        // one at 7.
        if (locations.isEmpty()) return Location.NONE;
        Location ret = Location.NONE;
        double minZ = Double.POSITIVE_INFINITY;
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            final double deltaZ = Math.abs(location.getGeoPoint().getZ() - z);
                if (deltaZ > minZ) continue;
                ret = location;
                minZ = deltaZ;
        }
        return ret;
    }

    public static Locations removeDuplicates(final Locations locations) {
        // The first occurrence of each location index is kept. Until a kept location has to move,
        // i equals count and nothing is copied. Example: indices 4, 7, 4, 9 allocate result at 9,
        // copy 4 and 7, and append 9. When result is never allocated, the input is returned as is.
        if (locations.size() <= 1) return locations;
        Location[] result = null;
        int count = 0;
        final IntSet intSet = new IntSet();
        for (int i = 0, n = locations.size(); i < n; i++) {
            final Location location = locations.get(i);
            if (!intSet.add(location.getIndex())) continue; // duplicate
            if (i == count) count++; // no insertion necessary
            else {
                if (result == null) {
                    result = new Location[n];
                    for (int j = 0; j < count; j++) result[j] = locations.get(j);
                }
                result[count++] = location;
            }
        }
        if (result == null) return locations;
        return asList(result, 0, count);
    }

    @Deprecated
    public static Location.Builder createBuilder() {
        // The builder creates locations with index -1, not placed in any EntrySet.
        return new Location.Builder(builder -> new Location(builder, true, -1, true));
    }

    public static boolean add(final IntSet intSet, final Locations locations) {
        // True when every location's index was newly added to intSet.
        return locations.allMatch(location -> intSet.add(location.getIndex()));
    }

    public static boolean contains(@Nullable final Locations locations, final Location location) {
        // A single Location is itself a Locations, so the reference test covers a location
        // compared with itself. Null gives false.
        return locations != null && (locations == location || locations.contains(location));
    }

    /**
     * Returns if the locations are ordered on chainage
     */
    static boolean isChainageLocationSet(final Locations locations) {
        // The exact class is compared, so a subclass of LocationSet gives false.
        if (locations.getClass() != LocationSet.class) return false;
        return !((LocationSet)locations).getChainageAttributeDef().isNone();
    }

    public static Locations getVisible(final Locations locations, final Period period) {
        // Counts first, so the input is returned as is when all locations are visible and
        // Location.NONE when none are. Only a partial match builds a copy, which evaluates the
        // visibility test twice per location.
        final int visibleLocations = locations.count(location -> location.getVisibilityPeriod().isAnyTimeCommon(period));
        if (visibleLocations == locations.size()) return locations; // all locations are visible
        if (visibleLocations == 0) return Location.NONE;
        final ArrayBuilder<Location> visibleLocationBuilder = Location.clasz.newArrayBuilder();
        locations.forEachWhere(location -> location.getVisibilityPeriod().isAnyTimeCommon(period), visibleLocationBuilder::add);
        return asList(visibleLocationBuilder.build());
    }
}
