/*
 * Builds and holds the region's configured location sets, read from every LOCATION_SETS config
 * file, and serves them by id or by position as an unmodifiable list. create unmarshals the files
 * into an ordered map from id to definition. It then converts each definition into a LocationSet,
 * followed by that set's sub location sets, and wraps the result. When there is no usable file it
 * returns the shared empty NONE instance instead. Both paths also give the NAME sorting attribute
 * to each region location that has none. Sets added through addForUnitTest are kept apart from the
 * configured array but share the id map, so size, positional get and id lookup see them too.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LocationSets implements UnmodifiableList<LocationSet>, CollectionMemorySizeProvider {
    public static final Clasz<LocationSets> clasz = Clasz.get(LocationSets.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared empty instance, returned when no location set file exists or none could be read.
     * getMemorySize and toString recognise it by identity.
     */
    public static final LocationSets NONE = new LocationSets();

    /**
     * Id lookup for every set, including those added by addForUnitTest.
     */
    private final Map<String, LocationSet> map;
    private final LocationSet[] array;
    /**
     * Holds sets added after construction. Only the first additionalSize slots are in use, and the
     * array is grown through ObjectArrayUtils.ensureCapacity as it fills.
     */
    private volatile AtomicReferenceArray<LocationSet> additionalArray = new AtomicReferenceArray<>(0);
    private volatile int additionalSize = 0;

    /**
     * Returns NONE when getCastorLocationSets finds nothing; otherwise returns a new instance in
     * definition order. A definition that fails to convert is logged with its file and left out,
     * so the result can hold fewer sets than were defined. attributeDefs is not checked for null
     * here.
     */
    static LocationSets create(ConfigFileSelection<RegionConfigType> configFileSelection, AttributeDefs attributeDefs, RegionLocations regionLocations) {
        Arguments.require.notNull(configFileSelection).notNull(regionLocations);

        // Filled per file by getCastorLocationSets and passed on to each conversion, keyed by the
        // file a definition came from.
        Map<ConfigFile, Boolean> allowEmptyLocationSets = new HashMap<ConfigFile, Boolean>();
        Map<String, Box<ConfigFile, LocationSetComplexType>> castorLocationSets = getCastorLocationSets(configFileSelection, allowEmptyLocationSets);
        if (castorLocationSets == null) {
            fillMissingsSortingAttributeDefs(regionLocations);
            return NONE;
        }
        Set<Location> visited = new LinkedHashSet<Location>(10);
        LocationSet[] array = LocationSet.clasz.newArray(castorLocationSets.size());
        Map<String, LocationSet> map = new HashMap<String, LocationSet>();
        ArrayBuilder<LocationSet> builder = LocationSet.clasz.newArrayBuilder();

        for (Box<ConfigFile, LocationSetComplexType> beans : castorLocationSets.values()) {
            LocationSetComplexType castorLocationSet = beans.getObject1();
            ConfigFile configFile = beans.getObject0();
            // visited is shared across iterations, so it is reset before each top-level
            // definition.
            visited.clear();
            try {
                // map is handed to createLocationSetFromCastor, so a set can already be present
                // here if an earlier conversion built it. In that case it is reused rather than
                // built again.
                LocationSet locationSet = map.get(castorLocationSet.getId());
                if (locationSet == null) {
                    locationSet = LocationSet.createLocationSetFromCastor(
                        attributeDefs, castorLocationSet, castorLocationSets,
                        map, regionLocations, visited, configFile, allowEmptyLocationSets);
                }
                builder.add(locationSet);
                // Sub location sets derived from this definition are appended right after their
                // parent through builder::add.
                LocationSet.createSubLocationSets(attributeDefs, regionLocations.getRelations(), castorLocationSet.getLocationSetComplexTypeSequence(), locationSet, configFile, builder::add);
            } catch (Exception e) {
                log.error("Config.Error: LocationSet id " + castorLocationSet.getId() + " " + ExceptionUtils.getMessage(e) + "\n" + configFile, e);
            }
        }

        // Runs after all conversions so that every region location ends up with a sorting
        // attribute, with NAME as the default.
        fillMissingsSortingAttributeDefs(regionLocations);
        return new LocationSets(builder.build());
    }

    /**
     * Returns null when no LOCATION_SETS file exists or when none unmarshals. Otherwise the map is
     * ordered by file, then by definition order within each file. A file that cannot be
     * unmarshalled is logged and skipped, and a repeated id is logged with both files and not
     * added.
     */
    private static Map<String, Box<ConfigFile, LocationSetComplexType>> getCastorLocationSets(ConfigFileSelection<RegionConfigType> configFileSelection,
                                                                                             Map<ConfigFile, Boolean> allowEmptyLocationSets) {
        ConfigFile[] castorConfigFiles = configFileSelection.getAll(RegionConfigType.LOCATION_SETS);
        if (castorConfigFiles.length == 0) return null;

        Map<String, Box<ConfigFile, LocationSetComplexType>> castorLocationSets = null;
        for (ConfigFile configFile : castorConfigFiles) {
            LocationSetsComplexType locationSets;
            try {
                locationSets = configFile.unmarshal(LocationSetsComplexType.class);
            } catch (Exception e) {
                log.error("Config.Error: " + e.getMessage(), e);
                continue;
            }
            // The map is created on the first readable file and sized from that file's count only.
            if (castorLocationSets == null) castorLocationSets = new LinkedHashMap<String, Box<ConfigFile, LocationSetComplexType>>(locationSets.getLocationSetCount());
            // Only files that state allowEmptyLocationSets get an entry.
            if (locationSets.hasAllowEmptyLocationSets())
                allowEmptyLocationSets.put(configFile, locationSets.getAllowEmptyLocationSets());
            for (int i = 0, c = locationSets.getLocationSetCount(); i < c; i++) {
                LocationSetComplexType castorLocationSet = locationSets.getLocationSet(i);
                try {
                    CollectionUtils.extend(castorLocationSets, castorLocationSet.getId(), new Box<ConfigFile, LocationSetComplexType>(configFile, castorLocationSet));
                } catch (DuplicateException e) {
                    Box<ConfigFile, LocationSetComplexType> beans = e.getExistingValue();
                    log.error("Config.Error: Duplicate locationSet id " + castorLocationSet.getId() + "\n" + configFile + "\n" + beans.getObject0());
                }
            }
        }
        return castorLocationSets;
    }

    private static void fillMissingsSortingAttributeDefs(Locations locations) {
        for (int i = 0, c = locations.size(); i < c; i++) {
            Location location = locations.get(i);
            if (location.getSortingAttributeDef() == null)
                location.initSortingAttributeDef(AttributeDef.NAME);
        }
    }

    private LocationSets() {
        array = LocationSet.clasz.emptyArray();
        map = new HashMap<String, LocationSet>(0);
    }

    /**
     * Keys the sets by id in array order. extend throws DuplicateException on a repeated id, as
     * the catch in getCastorLocationSets shows.
     */
    LocationSets(LocationSet[] array) {
        this.array = array;
        this.map = new LinkedHashMap<String, LocationSet>(array.length);
        for (LocationSet locationSet : array) {
            CollectionUtils.extend(map, locationSet.getId(), locationSet);
        }
    }

    // for unit tests only
    LocationSet addForUnitTest(String locationSetId, Locations locations) {
        LocationSet locationSet = new LocationSet(locationSetId, locationSetId, "", locations, locations, NONE, Constraint.ALWAYS_VALID_CONSTRAINT,
            AttributeDef.NONE, AttributeDef.NONE);
        CollectionUtils.extend(map, locationSetId, locationSet);
        // Grows the array before writing, then raises additionalSize so that size() and get(int)
        // include the new set.
        additionalArray = ObjectArrayUtils.ensureCapacity(additionalArray, additionalSize + 1);
        additionalArray.set(additionalSize++, locationSet);
        return locationSet;
    }

    public int size() {
        return array.length + additionalSize;
    }

    public int getMaxElementsPerBucket() {
        return -1;
    }

    public boolean contains(LocationSet element) {
        return true;
    }

    public LocationSet get(String id) {
        Arguments.require.notNull(id);
        return map.get(id);
    }

    public LocationSet[] getLocationSetsForLocation(final Location location) {
        // Scans only the configured array, so sets from addForUnitTest are never returned. The
        // result can be empty.
        return LocationSet.clasz.newArrayFromWhere(array, given -> given.contains(location));
    }

    /**
     * Positions cover the configured array first, then the added sets. For example, with 3
     * configured and 2 added, index 4 reads additionalArray slot 1 and index 5 throws. A negative
     * index fails on the array access.
     */
    public LocationSet get(int index) {
        if (index < array.length) return array[index];
        if (index < array.length + additionalSize) return additionalArray.get(index - array.length);
        throw new IllegalArgumentException("index >= size()");
    }

    /**
     * Writes one file per configured set, named by its id plus .csv, holding the attributes valid
     * at time. An error on one set is logged and the remaining sets are still written.
     */
    public void exportToCsvFiles(File targetDir, Charset charset, AttributeDefs attributeDefs, long time) {
        Arguments.require.notNull(targetDir).notNull(charset);
        for (LocationSet locationSet : array) {
            try {
                Attributes[] attributes = LocationUtils.getAttributes(locationSet, time);
                File targetFile = new File(targetDir, locationSet.getId() + ".csv");
                AttributeUtils.exportAsCsvFile(targetFile, charset, attributeDefs, attributes);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    public long getMemorySize() {
        // NONE is shared, so it reports no memory of its own.
        if (this == NONE) return 0;
        long memorySize = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(array) + MemorySizeUtils.getShallowSizeOf(map);
        // Iterating map rather than array also counts the sets added by addForUnitTest.
        for (LocationSet locationSet : map.values())
            memorySize += locationSet.getMemorySize();
        return memorySize;
    }

    public String toString() {
        return this == NONE ? "NONE" : "size=" + array.length;
    }
}
