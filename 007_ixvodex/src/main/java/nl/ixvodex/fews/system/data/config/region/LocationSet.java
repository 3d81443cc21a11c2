/*
 * Builds named, immutable location lists from parsed castor configuration, then answers list
 * queries by delegating to the Locations view it built. createLocationSetFromCastor walks the
 * configured items in order. It collects directly listed ids, recursively builds referenced nested
 * sets (cached in locationSetsByID and guarded against cycles through the ancestor id set), and
 * flags when resource-file locations must be taken from the region. createLocations then merges
 * nested contents, sorts by the chosen attribute and picks a representation: Location.NONE, a
 * single Location, a subset of one nested set, or an UnmodifiableLocationList. Equality and
 * hashing use only the id, and ordering uses name then id, never contents.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.SortingChoice;
import nl.ixvodex.fews.castor.SortingChoiceSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Unmodifiable list of locations configured by location ids, nested location sets or resource files,
 * optionally filtered by a constraint.
 */
public final class LocationSet implements Locations, Comparable<LocationSet> {
	/**
	 * Shared class descriptor used to allocate typed arrays and to report the shallow memory size.
	 */
	public static final Clasz<LocationSet> clasz = Clasz.get(LocationSet.class);

	private static final Logger log = LogManager.getLogger();
	/**
	 * Unique key taken once at construction and returned by getIdentityKey.
	 */
	private final long identityKey = IdentityKey.next();
	private final String id;
	private final String name;
	private final String description;
	/**
	 * Final filtered, possibly sorted view that answers every delegated list query; it may be
	 * Location.NONE, a single Location or a nested set's subset.
	 */
	private final Locations locations;
	/**
	 * Only locations named by id or matched through resource files, never the contents of nested
	 * sets.
	 */
	private final Locations leafLocations;
	/**
	 * Nested sets accepted by addNestedLocationSet, in configuration order; their members end up
	 * in locations but not in leafLocations.
	 */
	private final LocationSets nestedLocationSets;
	/**
	 * Configured constraint, combined with a chainage-attribute-exists test when a chainage
	 * attribute is configured.
	 */
	private final Constraint<Location> constraint;
	/**
	 * Null means the locations keep configuration order; otherwise this is the attribute they are
	 * sorted by, which is the chainage attribute when one is set.
	 */
	private final AttributeDef sortingAttributeDef;
	/**
	 * Text built lazily by toString and reused afterwards.
	 */
	private String toString = null;
	/**
	 * Chainage label text attribute, or AttributeDef.NONE when none is configured.
	 */
	private final AttributeDef labelAttributeDef;

	/**
	 * Creates a location set from its castor configuration, creating referenced nested location sets when needed.
	 */
	public static LocationSet createLocationSetFromCastor(final AttributeDefs attributeDefs,
												   final LocationSetComplexType castor,
												   final Map<String, Box<ConfigFile, LocationSetComplexType>> configFiles,
												   final Map<String, LocationSet> locationSetsByID,
												   final RegionLocations regionLocations,
												   final Set<String> ancestorIds,
												   final ConfigFile configFile,
												   final Map<ConfigFile, Boolean> logErrorWithLocationSetIdList) throws Exception {
		// Null castor or region locations are rejected before anything is built; the interrupt
		// check lets a cancelled thread stop a long recursive build.
		Arguments.require.notNull(castor).notNull(regionLocations);
		ThreadUtils.checkInterrupted();
		final String id = TextUtils.intern(castor.getId());
		assert id != null;
		// The name falls back to the id and the description to an empty string, which satisfies
		// the constructor's non-null assertions.
		final String name = TextUtils.intern(castor.getName(), id);
		final String description = TextUtils.intern(castor.getDescription(), "");
		final List<Location> allLocations = new ArrayList<Location>(castor.getLocationSetComplexTypeChoiceCount());
		final IntSet allLocationIndexes = new IntSet();
		final IntSet leafLocationIndexes = new IntSet();
		final List<Location> leafLocations = new ArrayList<Location>(castor.getLocationSetComplexTypeChoiceCount());
		final Set<String> nestedLocationSetsById = new HashSet<String>(castor.getLocationSetComplexTypeChoiceCount());
		final Constraint<Location> constraint = ConstraintUtils.createAllValidConstraintFromCastor(
				attributeDefs, regionLocations.getRelations(), castor.getConstraints(), id, RegionConfigType.LOCATIONS, configFile);
		final AttributeDef chainageAttributeDef = getChainageAttributeDef(attributeDefs, castor.getSortingChoice(), id, configFile);
		final Constraint<Location> internalConstraint;
		// Example: with chainage attribute "km" configured, a location lacking "km" fails the
		// combined constraint and is left out, so every kept location can be ordered by chainage.
		if (chainageAttributeDef != AttributeDef.NONE) {
			// We only want location in the location set for which the chainage attribute value is available
			Constraints constraints = new Constraints(new Constraint[]{constraint, ConstraintUtils.createAttributeExistsConstraint(LocationRelation.NONE, chainageAttributeDef)});
			internalConstraint = ConstraintUtils.createAllValidConstraint(constraints);
		} else {
			internalConstraint = constraint;
		}

		// The set's own id goes into the caller's ancestor set before nested references are
		// resolved, so a nested set that points back to this id is reported as a circular
		// reference.
		ancestorIds.add(id);
		final List<LocationSet> nestedLocationSets = new ArrayList<LocationSet>();
		boolean defaultLocations = false;

		// Each choice item contributes at most one kind of source, tried in the order location id,
		// nested set id, resource file; an item with none of them is ignored.
		for (int i = 0, n = castor.getLocationSetComplexTypeChoiceCount(); i < n; ++i) {
			final LocationSetComplexTypeChoiceItem item = castor.getLocationSetComplexTypeChoice(i).getLocationSetComplexTypeChoiceItem();
			final String locationId = item == null ? null : item.getLocationId();
			final String nestedId = item == null ? null : item.getLocationSetId();
			final LocationSetShapeFileComplexType esriShapeFile = item == null ? null : item.getEsriShapeFile();
			final LocationSetCsvFileComplexType csvFile = item == null ? null : item.getCsvFile();
			final LocationSetDatabaseTableComplexType table = item == null ? null : item.getTable();

			if (locationId != null) {
				addLocation(locationId, regionLocations, internalConstraint, allLocations, allLocationIndexes, leafLocations, leafLocationIndexes, configFile, id);
			} else if (nestedId != null) {
				addNestedLocationSet(attributeDefs, nestedId, configFiles, regionLocations, locationSetsByID, ancestorIds, nestedLocationSetsById, internalConstraint, nestedLocationSets, configFile, id, logErrorWithLocationSetIdList);
			} else if (esriShapeFile != null || csvFile != null || table != null) {
				// Resource files only raise a flag; the locations are picked afterwards by
				// matching their resource location set id, so several file items add them only
				// once.
				defaultLocations = true;
			}
		}
		if (defaultLocations) {
			// With these argument positions, a region location already present in
			// allLocationIndexes makes addResourceLocations throw DuplicateException, which
			// propagates out of this factory.
			addResourceLocations(castor.getId(), regionLocations, leafLocations, leafLocationIndexes, internalConstraint, allLocations, allLocationIndexes);
		}
		// A set with no items at all takes every region location that satisfies the constraint for
		// some time or modifier.
		if (castor.getLocationSetComplexTypeChoiceCount() == 0) {
			addAllLocations(regionLocations, leafLocations, allLocations, internalConstraint);
		}

		final LocationSets nestedLocationSetArray = new LocationSets(clasz.newArrayFrom(nestedLocationSets));
		final Locations leafLocationArray = LocationUtils.asList(leafLocations);
		final AttributeDef sortingAttributeDef = getSortingAttributeDef(attributeDefs, castor.getSortingChoice(), chainageAttributeDef, id, configFile);
		final AttributeDef labelAttributeDef = getlabelAttributeDef(attributeDefs, castor.getSortingChoice(), id, configFile);
		// The sorting and chainage defs must be resolved before this call, because createLocations
		// sorts by the former and embeds the latter in the resulting list.
		Locations locations = createLocations(allLocations, allLocationIndexes, internalConstraint, chainageAttributeDef, nestedLocationSetArray, sortingAttributeDef, id, configFile);
		// With chainage configured, the sorting def is the chainage attribute itself and the
		// locations are not stamped with it.
		if (chainageAttributeDef == AttributeDef.NONE) {
			initSortingAttributeDef(sortingAttributeDef, locations);
		}
		// An empty set is logged as a configuration error only when the map holds false for this
		// config file; otherwise, including when the file is absent from the map, it gets at most
		// a debug message.
		if (locations.isEmpty() && logErrorWithLocationSetIdList.get(configFile) != null && !logErrorWithLocationSetIdList.get(configFile)) {
			log.error("Config.Error: Location set is empty " + id + "\n" + configFile);
		} else if (locations.isEmpty() && log.isDebugEnabled()) {
			log.debug("Location set " + id + " is empty.");
		}
		return new LocationSet(id, name, description, locations, leafLocationArray, nestedLocationSetArray, internalConstraint,
				sortingAttributeDef, labelAttributeDef);
	}

	/**
	 * Example: a set whose only item is one nested set with the same sorting def and no chainage
	 * returns that nested set's getSubSet(constraint) without copying any locations. Otherwise
	 * nested contents are merged after the direct ones and sorted when a sorting def exists. A
	 * single location with no kept constraint is returned as the Location itself.
	 */
	private static Locations createLocations(final List<Location> allLocations, final IntSet allLocationIndexes,
											 final Constraint<Location> constraint, final AttributeDef chainageAttributeDef,
											 final LocationSets nestedLocationSets, final AttributeDef sortingAttributeDef,
											 final String id, final ConfigFile configFile) {
		if (allLocations.isEmpty() && nestedLocationSets.size() == 1
				&& ObjectUtils.equals(nestedLocationSets.get(0).sortingAttributeDef, sortingAttributeDef)
				&& chainageAttributeDef == AttributeDef.NONE) {
			return nestedLocationSets.get(0).getSubSet(constraint);
		}
		addSubSetLocations(allLocations, allLocationIndexes, constraint, nestedLocationSets);

		final Location[] locations = Location.clasz.newArrayFrom(allLocations);
		// A chainage attribute with multiple values makes the whole set empty, because chainage
		// ordering needs exactly one value per location.
		if (chainageAttributeDef.isMultipleValues()) { // user has added duplicate locations in attribute file
			log.error("Config.Error: Chainage attribute " + chainageAttributeDef.getId() + " for location set " +
					id + " has multiple values which is not allowed. Make sure the attribute file only contains each location once. \n" + configFile);
			return Location.NONE;
		}
		if (sortingAttributeDef != null) Arrays.sort(locations, (l1, l2) -> LocationUtils.compare(l1, l2, sortingAttributeDef, Long.MAX_VALUE));
		// The constraint is kept in the list only when its outcome can change with time or
		// modifier; otherwise the locations were already filtered on insertion and it is dropped.
		final Constraint<Location> finalConstraint = constraint.isModifierDependent() || LocationUtils.isTimeDependent(locations, constraint) ?
				constraint : null;
		if (locations.length == 0) return Location.NONE;
		if (locations.length == 1 && finalConstraint == null) return locations[0];
		return new UnmodifiableLocationList(locations, sortingAttributeDef != null, finalConstraint, chainageAttributeDef);
	}

	/**
	 * Appends each nested set's locations after the directly listed ones and skips any location
	 * index already present, so a location's first occurrence fixes its position before sorting.
	 * When the constraint depends on time or modifier, nested locations are taken unfiltered, and
	 * filtering is left to the constraint kept in the final list.
	 */
	private static  void addSubSetLocations(final List<Location> allLocationsUnsorted,
											final IntSet allLocationIndexes,
											final Constraint<Location> constraint,
											final LocationSets nestedLocationSets) {
		for (int i = 0, n = nestedLocationSets.size(); i < n; ++i) {
			final LocationSet nestedLocationSet = nestedLocationSets.get(i);
			assert !nestedLocationSet.hasTimeDependentConstraint();
			assert !nestedLocationSet.getConstraint().isModifierDependent();
			final Constraint<Location> finalConstraint = LocationUtils.isTimeDependent(nestedLocationSet, constraint) ||
					constraint.isModifierDependent()
					? Constraint.ALWAYS_VALID_CONSTRAINT
					: constraint;
			final List<Location> nestedLocations = new ArrayList<Location>();
			nestedLocationSet.addTo(nestedLocations, finalConstraint);
			for (int j = 0, m = nestedLocations.size(); j < m; ++j) {
				final Location location = nestedLocations.get(j);
				if (allLocationIndexes.add(location.getIndex())) allLocationsUnsorted.add(location);
			}
		}
	}

	/**
	 * Stamps the sorting def only on locations that have none yet, so a location shared by several
	 * sets keeps the def of the first set that reached it here.
	 */
	private static void initSortingAttributeDef(AttributeDef sortingAttributeDef, Locations locations) {
		if (sortingAttributeDef == null) return;
		for (int i = 0, n = locations.size(); i < n; ++i) {
			Location location = locations.get(i);
			if (location.getSortingAttributeDef() == null) {
				location.initSortingAttributeDef(sortingAttributeDef);
			}
		}
	}

	/**
	 * Reads the optional chainage label attribute. Any missing configuration piece gives
	 * AttributeDef.NONE, and an unknown id or a non-text attribute is logged and also gives NONE.
	 */
	private static AttributeDef getlabelAttributeDef(final AttributeDefs attributeDefs, final SortingChoice sorting, final String capId, final ConfigFile configFile) {
		if (sorting == null) return AttributeDef.NONE;
		final SortingChoiceSequence sequence = sorting.getSortingChoiceSequence();
		if (sequence == null) return AttributeDef.NONE;
		final String chainageLabelLocationAttributeId = sequence.getChainageLabelLocationAttributeId();
		if (chainageLabelLocationAttributeId == null) return AttributeDef.NONE;
		final AttributeDef attributeDef = attributeDefs.get(chainageLabelLocationAttributeId);
		if (attributeDef == null) {
			log.error("chainageLocationAttributeId " + chainageLabelLocationAttributeId + " does not exist. LocationSet " + capId + "\n" + configFile);
			return AttributeDef.NONE;
		}
		if (attributeDef.getType() != AttributeDef.Type.TEXT) {
			log.error("chainageLocationAttributeId " + chainageLabelLocationAttributeId + " should be a text attribute instead of " + attributeDef.getType() + ". LocationSet " + capId + "\n" + configFile);
			return AttributeDef.NONE;
		}
		return attributeDef;
	}

	/**
	 * Returns null for no sorting, which differs from the AttributeDef.NONE used elsewhere. The
	 * chainage attribute takes precedence, then the sortByName flag (true gives AttributeDef.NAME,
	 * false gives null without consulting any attribute id), then sortingLocationAttributeId; an
	 * unknown attribute id is logged and yields null.
	 */
	private static AttributeDef getSortingAttributeDef(final AttributeDefs attributeDefs, final SortingChoice sorting, final AttributeDef chainageAttributeDef, final String capId, final ConfigFile configFile) {
		if (chainageAttributeDef != AttributeDef.NONE) {
			return chainageAttributeDef;
		}
		if (sorting == null) return null;
		if (sorting.hasSortByName()) return sorting.getSortByName() ? AttributeDef.NAME : null;
		final String attributeId = sorting.getSortingLocationAttributeId();
		if (attributeId == null) return null;
		final AttributeDef attributeDef = attributeDefs.get(attributeId);
		if (attributeDef != null) return attributeDef;
		log.error("sortingLocationAttributeId " + attributeId + " does not exist. LocationSet " + capId + "\n" + configFile);
		return null;
	}

	/**
	 * Chainage must refer to an existing number attribute; otherwise the error is logged and NONE
	 * is returned, so the set is built without chainage instead of failing.
	 */
	static AttributeDef getChainageAttributeDef(final AttributeDefs attributeDefs, final SortingChoice sorting, final String capId, final ConfigFile configFile) {
		if (sorting == null) return AttributeDef.NONE;
		final SortingChoiceSequence sequence = sorting.getSortingChoiceSequence();
		if (sequence == null) return AttributeDef.NONE;
		final String chainageLocationAttributeId = sequence.getChainageLocationAttributeId();
		if (chainageLocationAttributeId == null) return AttributeDef.NONE;
		final AttributeDef attributeDef = attributeDefs.get(chainageLocationAttributeId);
		if (attributeDef == null) {
			log.error("chainageLocationAttributeId " + chainageLocationAttributeId + " does not exist. LocationSet " + capId + "\n" + configFile);
			return AttributeDef.NONE;
		}
		if (attributeDef.getType() != AttributeDef.Type.NUMBER) {
			log.error("chainageLocationAttributeId " + chainageLocationAttributeId + " should be a number attribute instead of " + attributeDef.getType() + ". LocationSet " + capId + "\n" + configFile);
			return AttributeDef.NONE;
		}
		return attributeDef;
	}

	/**
	 * Both lists receive the same locations in region order; a location is kept if the constraint
	 * holds for at least one time or modifier.
	 */
	private static void addAllLocations(RegionLocations regionLocations, List<Location> allLocations, List<Location> leafLocations, Constraint<Location> constraint) {
		for (int i = 0, n = regionLocations.size(); i < n; ++i) {
			final Location location = regionLocations.get(i);
			if (location.isConstraintValidForAnyTimeOrAnyModifier(constraint)) {
				leafLocations.add(location);
				allLocations.add(location);
			}
		}
	}

	/**
	 * Unknown ids are logged and skipped, while ids whose location never satisfies the constraint
	 * are dropped silently. A repeated id is logged and not added again, and the separate leaf
	 * index set keeps the leaf list free of repeats as well.
	 */
	private static void addLocation(final String locationId, final RegionLocations regionLocations,
									final Constraint<Location> constraint, final List<Location> locations,
									final IntSet locationSetLocations, final List<Location> leafLocations,
									final IntSet leafLocationSetLocations, ConfigFile configFile, String capId) {
		final Location location = regionLocations.get(locationId);
		if (location == null) {
			log.error("Config.Error: Location Id " + locationId +
					" in LocationSet " + capId + " does not exist\n" +
					configFile);
			return;
		}
		if (!location.isConstraintValidForAnyTimeOrAnyModifier(constraint)) return;
		if (locationSetLocations.add(location.getIndex())) {
			locations.add(location);
		} else {
			log.error("Config.Error: Location Id " + locationId +
					" in LocationSet " + capId + " is listed twice\n" +
					configFile);
		}
		if (leafLocationSetLocations.add(location.getIndex())) leafLocations.add(location);
	}

	/**
	 * Checks run in order: cycle, duplicate reference within this parent, unknown id,
	 * time-dependent constraint, then a multi-valued attribute in the parent's constraint. Each
	 * failure logs and skips only this reference; otherwise the built nested set is appended.
	 */
	private static void addNestedLocationSet(final AttributeDefs attributeDefs,
											 final String nestedId,
											 final Map<String, Box<ConfigFile, LocationSetComplexType>> configFiles,
											 final RegionLocations regionLocations,
											 final Map<String, LocationSet> locationSetsByID,
											 final Set<String> ancestors,
											 final Set<String> nestedLocationSetsById,
											 final Constraint<Location> constraint,
											 final List<LocationSet> nestedLocationSets,
											 final ConfigFile configFile,
											 final String capId,
											 final Map<ConfigFile, Boolean> logErrorWithLocationSetIdList) throws Exception {
		if (ancestors.contains(nestedId)) {
			// Example: building A starts with ancestors {A}, and nested B gets a copy that becomes
			// {A,B}; if B names A, the message reads "A->B->A".
			final String message = TextUtils.join(ancestors.toArray(), "->") + "->" + nestedId;
			log.error("Config.Error: Circular reference for nested location sets : " +
					message + "\n" +
					configFile);
			return;
		}
		try {
			// CollectionUtils.extend signals an id already in the set by throwing
			// DuplicateException, which is turned into a logged configuration error.
			CollectionUtils.extend(nestedLocationSetsById, nestedId);
		} catch (final DuplicateException e) {
			log.error("Config.Error: Location Set Id " + nestedId +
					" in LocationSet " + capId + " is listed twice\n" +
					configFile);
			return;
		}
		final Box<ConfigFile, LocationSetComplexType> fileCastorBox = configFiles.get(nestedId);
		if (fileCastorBox == null) {
			log.error("Config.Error: Location Set Id " + nestedId +
					" in LocationSet " + capId + " does not exist\n" +
					configFile);
			return;
		}
		LocationSetComplexType nestedCastor = fileCastorBox.getObject1();
		// Nested sets are built once and cached by id, so a set referenced by several parents is
		// shared. It is stored before the checks below, so it stays cached even if this reference
		// is then rejected.
		LocationSet nestedLocationSet = locationSetsByID.get(nestedCastor.getId());
		if (nestedLocationSet == null) {
			// A fresh LinkedHashSet copy of the ancestors keeps ids added in this branch from
			// leaking into sibling references, and its insertion order gives the path printed for
			// cycles.
			nestedLocationSet = createLocationSetFromCastor(attributeDefs, nestedCastor, configFiles,
					locationSetsByID, regionLocations, new LinkedHashSet<String>(ancestors),
					fileCastorBox.getObject0(), logErrorWithLocationSetIdList);
			locationSetsByID.put(nestedLocationSet.id, nestedLocationSet);
		}
		// The parent merges nested members already filtered, so a nested set whose result depends
		// on time or modifier cannot be accepted; addSubSetLocations and the constructor assert
		// this.
		if (nestedLocationSet.hasTimeDependentConstraint()) {
			log.error("Config.Error: Time dependent constraint location Set Id " + nestedId +
					" in LocationSet " + capId + " is not allowed\n" +
					configFile);
			return;
		}
		if (!validateConstraintAttributeValues(nestedId, constraint, configFile, capId, nestedLocationSet)) {
			return;
		}
		nestedLocationSets.add(nestedLocationSet);
	}

	/**
	 * Walks the constraint tree, and a composite passes only when every sub-constraint passes. A
	 * leaf that supports attribute value arrays passes at once. Otherwise it fails when any nested
	 * location, or its related location through the constraint's relation resolved at
	 * Long.MAX_VALUE, holds an array value for the attribute at any of its times.
	 */
	private static boolean validateConstraintAttributeValues(String nestedId, Constraint<Location> constraint, ConfigFile configFile,
															 String capId, LocationSet nestedLocationSet) {
		if (constraint == null) return true;
		Constraints constraints = constraint.getSubConstraints();
		if (constraints != Constraints.NONE) {
			for (int i = 0, n = constraints.size(); i < n; ++i) {
				if (!validateConstraintAttributeValues(nestedId, constraints.get(i), configFile, capId, nestedLocationSet)) {
					return false;
				}
			}
			return true;
		}
		if (constraint.isAttributeValueArraySupported()) return true;
		for (int i = 0, n = nestedLocationSet.size(); i < n; ++i) {
			AttributeDef attributeDef = constraint.getAttributeDef();
			// These checks do not depend on i, so for a def that is NONE or single-valued every
			// iteration is skipped.
			if (attributeDef == AttributeDef.NONE) continue;
			if (!attributeDef.isMultipleValues()) continue;
			LocationRelation locationRelation = constraint.getLocationRelation();
			assert locationRelation != null;
			Location location = locationRelation == LocationRelation.NONE ? nestedLocationSet.get(i) :
					nestedLocationSet.get(i).getRelatedLocations(Long.MAX_VALUE).get(locationRelation);
			// A member without the related location has nothing to check.
			if (location == null) continue;
			for (int j = 0, m = location.getTimeCount(); j < m; ++j) {
				final Attributes attributes = location.getAttributes(location.getTime(j));
				if (attributes.isArray(attributeDef)) {
					log.error("Config.Error: Do not use multiple value attribute in location constraint  " + constraint +
							" for attribute " + attributeDef +
							" for location " + location.getId() +
							" in location set  " + nestedId +
							" in LocationSet " + capId +
							"\nMultiple value attributes are created by attribute files that contains duplicate location ids\n" +
							attributes.getConfigFile(attributeDef) + "\n" + configFile);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Selects region locations whose resource location set id equals locationSetId, in region
	 * order. The constraint is evaluated only when it involves a relation; otherwise the assertion
	 * states that the location already satisfies it. An index already in leafLocationsIndexes
	 * throws DuplicateException instead of being skipped.
	 */
	private static void addResourceLocations(String locationSetId, RegionLocations regionLocations, List<Location> locations,
											 IntSet allIndexes, Constraint<Location> constraint, List<Location> leafLocations, IntSet leafLocationsIndexes) {
		boolean containsRelation = LocationUtils.containsRelation(constraint);
		for (int i = 0, n = regionLocations.size(); i < n; ++i) {
			final Location location = regionLocations.get(i);
			if (TextUtils.equals(locationSetId, location.getResourceLocationSetId()) && (!containsRelation || location.isConstraintValidForAnyTimeOrAnyModifier(constraint))) {
				assert location.isConstraintValidForAnyTimeOrAnyModifier(constraint);
				if (!leafLocationsIndexes.add(location.getIndex())) {
					throw new DuplicateException(null, location, location);
				}
				leafLocations.add(location);
				if (allIndexes.add(location.getIndex())) locations.add(location);
			}
		}
	}

	/**
	 * The assertions require non-null texts, views and constraint, and no nested set with a
	 * time-dependent constraint, which matches what addNestedLocationSet enforces.
	 */
	LocationSet(final String id,
				final String name,
				final String description,
				final Locations locations,
				final Locations leafLocations,
				final LocationSets nestedLocationSets,
				final Constraint<Location> constraint,
				final AttributeDef sortingAttributeDef,
				final AttributeDef labelAttributeDef) {
		assert id != null;
		assert name != null;
		assert description != null;
		assert locations != null;
		assert leafLocations != null;
		assert constraint != null;
		for (int i = 0, n = nestedLocationSets.size(); i < n; ++i) {
			assert !nestedLocationSets.get(i).hasTimeDependentConstraint();
		}
		this.id = id;
		this.name = name;
		this.description = description;
		this.locations = locations;
		this.leafLocations = leafLocations;
		this.nestedLocationSets = nestedLocationSets;
		this.constraint = constraint;
		this.sortingAttributeDef = sortingAttributeDef;
		this.labelAttributeDef = labelAttributeDef;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public AttributeDef getLabelAttributeDef() {
		// Guards against a null label def passed to the constructor; the factory itself always
		// supplies a non-null def.
		if (labelAttributeDef == null) {
			return AttributeDef.NONE;
		} else {
			return labelAttributeDef;
		}
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Comparing the id-based hash codes first rejects most unequal objects cheaply, and the
		// exact class check then excludes other types before the cast.
		if (hashCode() != o.hashCode()) return false;
		if (LocationSet.class != o.getClass()) return false;
		return equals((LocationSet) o);
	}

	public boolean equals(final LocationSet locationSet) {
		if (this == locationSet) return true;
		if (locationSet == null) return false;
		// Two sets are equal when their ids match, regardless of name or contents.
		return TextUtils.equals(id, locationSet.id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		if (toString == null) {
			// Example: name "Rivers" with id "rv" gives "Rivers (rv)", while a name equal to its
			// id shows just the id.
			if (name.equals(id)) toString = id;
			else toString = name + " (" + id + ")";
		}

		return toString;
	}

	@Override
	@Deprecated
	public Location get(final String id) {
		return locations.get(id);
	}

	@Override
	public Location get(final int index) {
		return locations.get(index);
	}

	@Override
	public Location getFirst() {
		return locations.getFirst();
	}

	@Override
	public int size() {
		return locations.size();
	}

	@Override
	public boolean contains(final Location location) {
		return locations.contains(location);
	}

	@Override
	public int indexOf(final Location location) {
		return locations.indexOf(location);
	}

	@Override
	public Locations retainAll(final Locations locations) {
		return this.locations.retainAll(locations);
	}

	@Override
	public Locations retainAll(final Set<Location> locations) {
		return this.locations.retainAll(locations);
	}

	@Override
	public Geometry getPointsGeometry(long canvasId) {
		return locations.getPointsGeometry(canvasId);
	}

	@Override
	public Geometry getPointsGeometry(long canvasId, AttributeDef idAttribute, AttributeDef nameAttribute) {
		return locations.getPointsGeometry(canvasId, idAttribute, nameAttribute);
	}

	@Override
	public Geometry getPolygonsGeometry(GeoDatum outputDatum, long canvasId) {
		return locations.getPolygonsGeometry(outputDatum, canvasId);
	}

	@Override
	public Geometry getLinesGeometry(long canvasId) {
		return locations.getLinesGeometry(canvasId);
	}

	@Override
	public Location[] getPolygonlessLocations() {
		return locations.getPolygonlessLocations();
	}

	@Override
	public boolean isPolygonAvailableForEveryLocation() {
		return locations.isPolygonAvailableForEveryLocation();
	}

	@Override
	public boolean isLineAvailableForEveryLocation() {
		return locations.isLineAvailableForEveryLocation();
	}

	@Override
	public Locations getSorted() {
		return locations.getSorted();
	}

	@Override
	public Locations getSubSet(final Constraint<Location> constraint) {
		// Filters the built view again with the given constraint; nested parents rely on this in
		// the single-nested-set shortcut of createLocations.
		return locations.getSubSet(constraint);
	}

	@Override
	public Locations getVisible(Period visiblePeriod) {
		return locations.getVisible(visiblePeriod);
	}

	@Override
	public void addTo(final Collection<Location> collection, final Constraint<Location> constraint) {
		locations.addTo(collection, constraint);
	}

	@Override
	public void addTo(final Period visiblePeriod, final long[] result) {
		locations.addTo(visiblePeriod, result);
	}

	@Override
	public boolean isTimeDependent() {
		return locations.isTimeDependent();
	}

	@Override
	public long getMemorySize() {
		// Counts this object's shallow size plus the locations view only; leaf locations and
		// nested sets are not added.
		return clasz.getShallowMemorySize() + locations.getMemorySize();
	}

	public LocationSets getNestedLocationSets() {
		return nestedLocationSets;
	}

	public Locations getLeafLocations() {
		return leafLocations;
	}

	public AttributeDef getChainageAttributeDef() {
		// Chainage is only carried by an UnmodifiableLocationList, so an empty or single-location
		// result, or a nested subset of another type, reports NONE.
		if (!(locations instanceof UnmodifiableLocationList)) return AttributeDef.NONE;
		UnmodifiableLocationList locationList = (UnmodifiableLocationList) locations;
		return locationList.getChainageAttribute();
	}

	public boolean isChainageAvailable() {
		AttributeDef chainageAttributeDef = getChainageAttributeDef();
		if (chainageAttributeDef == AttributeDef.NONE) return false;
		// True only when the count of locations that have the chainage attribute somewhere in
		// their visible period equals the size, meaning each location has it.
		return locations.count(location -> location.isAttributeAvailableAnyWhereInVisiblePeriod(chainageAttributeDef)) == locations.size();
	}

	@Override
	public int compareTo(final LocationSet o) {
		// Orders by name first and uses the id only to break ties between equal names.
		final int c = name.compareTo(o.name);
		if (c != 0) return c;
		return id.compareTo(o.id);
	}

	public Constraint getConstraint() {
		return constraint;
	}

	public boolean hasTimeDependentConstraint() {
		// True only when createLocations kept a time- or modifier-dependent constraint inside an
		// UnmodifiableLocationList; addNestedLocationSet rejects nested sets for which this holds.
		return locations instanceof UnmodifiableLocationList &&
				((UnmodifiableLocationList) locations).getTimeOrModifierDependentConstraint() != null;
	}

	@Override
	public long getIdentityKey() {
		return identityKey;
	}

}
