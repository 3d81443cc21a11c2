/*
 * Builds the region's location sets from the enabled location-set config files and serves them by
 * id or by index. Creation makes two passes over the parsed entries. The first pass handles
 * entries that carry a sequence and registers the sub-sets generated from them. The second pass
 * builds every entry and adds it under its own id. Duplicate ids and per-entry errors are logged
 * and that entry is skipped, so one bad entry does not stop the rest. On both return paths,
 * locations that have no sorting attribute def are given the name attribute.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeSequence;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LocationSets implements UnmodifiableList<LocationSet>, CollectionMemorySizeProvider, None {
	public static final Clasz<LocationSets> clasz = Clasz.get(LocationSets.class);

	private static final Logger log = LogManager.getLogger();

	public static final LocationSets NONE = new LocationSets();

	/**
	 * Maps each id to its location set, covering generated sub-sets, configured sets and sets
	 * added by addForUnitTest.
	 */
	private final Map<String, LocationSet> map;
	/**
	 * Built sets in the order they reached the builder: sub-sets generated in the first pass, then
	 * configured sets.
	 */
	private final LocationSet[] array;

	/**
	 * Sets added after construction; their indices continue after the end of array.
	 */
	private final AtomicSparseArray<LocationSet> additionalArray = LocationSet.clasz.newAtomicSparseArray(0);

	static LocationSets create(final ConfigFileSelection<RegionConfigType> enabledConfigFiles,
							   final AttributeDefs attributeDefs, final RegionLocations regionLocations) {
		Arguments.require.notNull(enabledConfigFiles)
				.notNull(regionLocations);
		// Filled per config file by getCastorLocationSets, then passed to every
		// createLocationSetFromCastor call.
		final Map<ConfigFile, Boolean> allowEmptyMap = new HashMap<>();

		final Map<String, Box<ConfigFile, LocationSetComplexType>> castorLocationSets = getCastorLocationSets(enabledConfigFiles, allowEmptyMap);
		// Null when there are no location-set files, and also when every file failed to unmarshal,
		// because the map is created lazily.
		if (castorLocationSets == null) { //Intialise with NONE if no BaseLocationSet are configured
			fillMissingsSortingAttributeDefs(regionLocations);
			return NONE;
		}

		// Scratch set that is reused for each entry, so it is cleared before every
		// createLocationSetFromCastor call.
		final Set<String> resultIds = new LinkedHashSet<>(10);
		final ArrayBuilder<LocationSet> arrayBuilder = LocationSet.clasz.newArrayBuilder();
		final HashMap<String, LocationSet> regionLocationSets = new HashMap<>();
		// Receives the generated sub-sets and is passed to every createLocationSetFromCastor call
		// in both passes.
		final Map<String, LocationSet> parentLocationSets = new HashMap<>();
		// Maps a generated id to the set whose function produced it; it is read only to word
		// duplicate-id errors.
		final Map<String, LocationSet> generatedLocationSets = new HashMap<>();

		// Must run before the loop below, so that generated ids are already in regionLocationSets.
		// A configured id equal to a generated one then raises DuplicateException and the
		// configured set is dropped.
		createLocationSetsFromIdFunction(attributeDefs, regionLocations, allowEmptyMap, castorLocationSets, resultIds, arrayBuilder, regionLocationSets, parentLocationSets, generatedLocationSets);

		for (final Box<ConfigFile, LocationSetComplexType> configFileConfigEntityBox : castorLocationSets.values()) {
			final LocationSetComplexType locationSetComplexType = configFileConfigEntityBox.getObject1();
			final ConfigFile configFile = configFileConfigEntityBox.getObject0();
			resultIds.clear();

			try {
				final LocationSet locationSet = LocationSet.createLocationSetFromCastor(attributeDefs, locationSetComplexType, castorLocationSets, parentLocationSets, regionLocations,
						resultIds, configFile, allowEmptyMap);
				try {
					// extend throws DuplicateException when the id is already present, which skips
					// the add below and keeps the array and the map consistent.
					CollectionUtils.extend(regionLocationSets, locationSet.getId(), locationSet);
					arrayBuilder.add(locationSet);
				} catch (DuplicateException e) {
					// A hit here means the clash is with a generated sub-set rather than with
					// another configured set.
					final LocationSet existingLocationSet = generatedLocationSets.get(locationSet.getId());
					if (existingLocationSet != null) {
						log.error("Config.Error: Configured location set id %s already generated by location set %s%n%s", locationSet.getId(), existingLocationSet.getId(), configFile);
					} else {
						log.error("Config.Error: Duplicate location set id %s%n%s", locationSet.getId(), configFile);
					}
				}
			} catch (final ConfigException e) {
				log.error(e);
			} catch (final Exception e) {
				log.error("Config.Error: LocationSet id %s %s%n%s", locationSetComplexType.getId(), e, configFile);
			}
		}

		// Runs on the normal path as well as the NONE path, so every location ends up with a
		// sorting attribute def.
		fillMissingsSortingAttributeDefs(regionLocations);
		return new LocationSets(arrayBuilder.build(), regionLocationSets);
	}

	/**
	 * Get all locationSets from the castor configuration that should create sublocationSets according to the LocationSetIdFunction
	 *
	 * @param allowEmptyMap      current map of allowEmptyLocationSets for all configFiles
	 * @param castorLocationSets all castorLocationSets
	 * @param arrayBuilder       builder to add all new found locationSets
	 * @param regionLocationSets map to add all new found locationSets
	 */
	private static void createLocationSetsFromIdFunction(final AttributeDefs attributeDefs, final RegionLocations regionLocations, final Map<ConfigFile, Boolean> allowEmptyMap, final Map<String, Box<ConfigFile, LocationSetComplexType>> castorLocationSets,
														 final Set<String> resultIds, final ArrayBuilder<LocationSet> arrayBuilder, final HashMap<String, LocationSet> regionLocationSets,
														 final Map<String, LocationSet> parentLocationSets, final Map<String, LocationSet> generatedLocationSets) {

		// Entries without a sequence are skipped here and are built only in the second pass of
		// create.
		for (final Box<ConfigFile, LocationSetComplexType> configFileConfigEntityBox : castorLocationSets.values()) { //Only for location set where the idFunction should be applied
			final LocationSetComplexType locationSetComplexType = configFileConfigEntityBox.getObject1();
			final LocationSetComplexTypeSequence sequence = locationSetComplexType.getLocationSetComplexTypeSequence();
			if (sequence == null) {
				continue;
			}
			final ConfigFile configFile = configFileConfigEntityBox.getObject0();
			resultIds.clear();

			try {
				final LocationSet locationSet = LocationSet.createLocationSetFromCastor(attributeDefs, locationSetComplexType, castorLocationSets, parentLocationSets,
						regionLocations, resultIds, configFile, allowEmptyMap);
				// The callback runs once per generated sub-set and registers it in the map, the
				// parents, the generated index and the array.
				LocationSet.createSubLocationSets(attributeDefs, regionLocations.getRelations(), sequence, locationSet, configFile, locationSet1 -> {
					try {
						CollectionUtils.extend(regionLocationSets, locationSet1.getId(), locationSet1);
						// putIfAbsent keeps the first sub-set for an id; a later one with the same
						// id has already failed in extend above.
						parentLocationSets.putIfAbsent(locationSet1.getId(), locationSet1);
						// Records the configured set that generated this id, for the duplicate
						// message in create.
						generatedLocationSets.putIfAbsent(locationSet1.getId(), locationSet);
						arrayBuilder.add(locationSet1);
					} catch (final DuplicateException e) {
						log.error("Config.Error: Duplicate location set id %s generated by function in two location sets %s%n%s", e.getKey(), locationSet.getId(), configFile);
					}
				});
			} catch (final ConfigException e) {
				log.error(e);
			} catch (final Exception e) {
				log.error("Config.Error: LocationSet id %s %s%n%s", locationSetComplexType.getId(), e, configFile);
			}
		}
	}

	/**
	 * Get all castor LocationSets from the configuration. Duplicate id's are only loaded once, the first configFile wins.
	 *
	 * @return return null if no configFiles are found.
	 */
	private static Map<String, Box<ConfigFile, LocationSetComplexType>> getCastorLocationSets(final ConfigFileSelection<RegionConfigType> enabledConfigFiles,
																							  final Map<ConfigFile, Boolean> allowEmptyMap) {
		final ConfigFile[] configFiles = enabledConfigFiles.getAll(RegionConfigType.LOCATION_SETS);
		if (configFiles.length == 0) {
			return null;
		}

		// Created on the first file that unmarshals and sized by that file's entry count; later
		// files only grow it.
		Map<String, Box<ConfigFile, LocationSetComplexType>> castorLocationSets = null;
		for (final ConfigFile configFile : configFiles) {
			final LocationSetsComplexType castorLocationSetsComplexType;
			try {
				castorLocationSetsComplexType = configFile.unmarshal(LocationSetsComplexType.class);
			} catch (final Exception e) {
				log.error("Config.Error: %s", e);
				// A file that fails to unmarshal is logged and contributes nothing, including no
				// allowEmpty flag.
				continue;
			}
			if (castorLocationSets == null) {
				castorLocationSets = new ConcurrentHashMap<>(castorLocationSetsComplexType.getLocationSetCount());
			}
			// Only files that declare the flag get an entry in allowEmptyMap.
			if (castorLocationSetsComplexType.hasAllowEmptyLocationSets()) {
				CollectionUtils.replace(allowEmptyMap, configFile, castorLocationSetsComplexType.getAllowEmptyLocationSets());
			}

			final int n = castorLocationSetsComplexType.getLocationSetCount();
			for (int i = 0; i < n; i++) {
				final LocationSetComplexType locationSetComplexType = castorLocationSetsComplexType.getLocationSet(i);
				try {
					// The first file to define an id keeps it; later definitions are logged
					// together with the file that already holds it.
					CollectionUtils.extend(castorLocationSets, locationSetComplexType.getId(), new Box<>(configFile, locationSetComplexType));
				} catch (final DuplicateException e) {
					@SuppressWarnings("unchecked")
					final Box<ConfigFile, LocationSetComplexType> castorLocationSet = (Box<ConfigFile, LocationSetComplexType>) e.getExistingValue();
					log.error("Config.Error: Duplicate locationSet id %s%n%s%n%s", locationSetComplexType.getId(), configFile, castorLocationSet.getObject0());
				}
			}
		}

		return castorLocationSets;
	}

	private static void fillMissingsSortingAttributeDefs(final Locations regionLocations) {
		regionLocations.forEachWhere(location -> location.getSortingAttributeDef() == null,
				location -> location.initSortingAttributeDef(AttributeDef.Predefined.NAME));
	}

	private LocationSets() {
		this.array = LocationSet.clasz.emptyArray();
		map = new HashMap<>(0);
	}

	private LocationSets(final LocationSet[] array, final Map<String, LocationSet> map) {
		this.array = array;
		this.map = map;
	}

	/*package*/
	LocationSet addForUnitTest(final String id, final Locations locations) {
		final LocationSet locationSet = new LocationSet(id, id, "", locations, locations, LocationSet.clasz.emptyArray(),
				Constraint.ALWAYS_VALID_CONSTRAINT.cast(), AttributeDef.NONE, AttributeDef.NONE);
		CollectionUtils.extend(map, id, locationSet);
		additionalArray.add(locationSet);
		return locationSet;
	}

	public int size() {
		// Counts built and test-added sets; for example, an array of 5 plus 2 added sets gives 7.
		return array.length + additionalArray.length();
	}

	public int getMaxElementsPerBucket() {
		// Fixed at -1 whatever the contents.
		return -1;
	}

	@Override
	public boolean contains(final LocationSet element) {
		return true;
	}

	/**
	 * Get locationSet by its unique Id.
	 *
	 * @param id name
	 * @return LocationSet
	 */
	public LocationSet get(final String id) {
		Arguments.require.notNull(id);
		// Returns null for an id that is not present.
		return map.get(id);
	}

	public LocationSet[] getLocationSetsForLocation(final Location location) {
		// Scans only the built array and keeps the sets that contain the location.
		return LocationSet.clasz.newArrayFromWhere(array, element -> element.contains(location));
	}

	public LocationSet get(final int i) {
		// With an array of 5 and 2 added sets, index 6 reads additionalArray slot 1 and index 7
		// throws; a negative index fails on the array access.
		if (i < array.length) {
			return array[i];
		}
		if (i < array.length + additionalArray.length()) {
			return additionalArray.get(i - array.length);
		}
		throw new IllegalArgumentException("index >= size()");
	}

	public void exportToCsvFiles(final File outputDir, final Charset charset, final AttributeDefs attributeDefs, final long time) {
		Arguments.require.notNull(outputDir)
				.notNull(charset);
		// Writes one id.csv per built set; test-added sets are not exported, and a failing set is
		// logged while the rest still export.
		for (final LocationSet locationSet : array) {
			try {
				final Attributes[] attributesList = LocationUtils.getAttributes(locationSet, time);
				AttributeUtils.exportAsCsvFile(new File(outputDir, locationSet.getId() + ".csv"), charset, attributeDefs, attributesList);
			} catch (final Exception e) {
				log.error(e);
			}
		}
	}

	@Override
	public long getMemorySize() {
		// NONE reports zero even though it holds an empty array and map.
		if (this == NONE) {
			return 0L;
		}
		long size = clasz.getShallowMemorySize();
		size += MemorySizeUtils.getShallowSizeOf(array);
		size += MemorySizeUtils.getShallowSizeOf(map);
		// Values of the map, so generated and test-added sets are counted, each through its own
		// getMemorySize.
		for (final LocationSet locationSet : map.values()) {
			size += locationSet.getMemorySize();
		}
		return size;
	}

	@Override
	public String toString() {
		if (this == NONE) {
			return "NONE";
		}
		// Reports only the built array's length, not size().
		return String.format("size=%d", array.length);
	}

	@Override
	public boolean isNone() {
		return this == NONE;
	}
}
