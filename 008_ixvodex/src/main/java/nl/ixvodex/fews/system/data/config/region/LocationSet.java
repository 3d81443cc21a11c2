/*
 * Builds immutable location sets from parsed configuration objects and serves them as a Locations
 * view by delegating every query to an inner Locations value. createLocationSetFromCastor walks
 * the configured items in order. Single location ids are looked up in the region; nested set ids
 * are built recursively, cached in the shared locationSets map and checked for cycles against a
 * trail of ancestor ids; file or table items pull region locations tagged with this set's resource
 * id; a configuration with no items takes every region location that passes the constraint. The
 * collected locations are merged with the nested sets' members, optionally sorted by a chainage,
 * name or attribute definition, and wrapped as an empty value, a single Location or an
 * UnmodifiableLocationList. createSubLocationSets later splits a built set into groups keyed by
 * text computed per location and hands each group to a consumer.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetComplexTypeSequence;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.SortingChoice;
import nl.ixvodex.fews.castor.SortingChoiceSequence;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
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
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Collection of {@link Location}s and {@link LocationSet}s.
 * <p/>
 * LocationSets define collection of Locations.
 *
 * @see Location
 * @see LocationSets
 */
public final class LocationSet implements Locations, Comparable<LocationSet> {
    /**
     * Used to turn lists into LocationSet arrays and to report this class's shallow memory size in
     * getMemorySize.
     */
    public static final Clasz<LocationSet> clasz = Clasz.get(LocationSet.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Drawn from IdentityKey.next once per instance and returned by getIdentityKey; it is
     * independent of id, so two sets that are equal by id still have different keys.
     */
    private final long identityKey = IdentityKey.next();
	private final String id;
    private final String name;
    private final String description;
    /**
     * Target of all Locations delegation: Location.NONE, a single Location, a subset of one nested
     * set, or an UnmodifiableLocationList, as chosen in createLocations.
     */
    private final Locations locations;
    /**
     * Only locations listed directly by id, taken from file or table resources, or taken from the
     * whole region when there are no items; members of nested sets are not included. Sub sets made
     * by createSubLocationSets get Location.NONE here.
     */
    private final Locations leafLocations;
    private final LocationSets nestedLocationSets;
    /**
     * The configured constraint, widened in createLocationSetFromCastor with an attribute-exists
     * check when a chainage attribute is configured.
     */
    private final Constraint<Location> constraint;
    /**
     * May be null, meaning no sorting; when a chainage attribute is configured it is that
     * attribute.
     */
    private final AttributeDef sortingAttributeDef;
    /**
     * Computed on the first toString call and kept, since name and id never change.
     */
    private String toString = null;
    private final AttributeDef labelAttributeDef;

    /**
     * Recursive builder; locationSetIdsTrail is changed in place (this id is added and never
     * removed), so recursive callers pass a copy. locationSets serves as a cache of built sets
     * shared across the recursion, and configFileValidity only decides whether an empty result is
     * logged as an error or at debug level.
     */
    public static LocationSet createLocationSetFromCastor(AttributeDefs attributeDefs, LocationSetComplexType castorLocationSet,
                                                          Map<String, Box<ConfigFile, LocationSetComplexType>> castorLocationSets, Map<String, LocationSet> locationSets,
                                                          RegionLocations regionLocations, Set<String> locationSetIdsTrail, ConfigFile configFile, Map<ConfigFile, Boolean> configFileValidity) throws Exception {
        Arguments.require.notNull(castorLocationSet).notNull(regionLocations);
        // Checked on every call, including each nested recursion, so a long configuration build
        // can be cancelled between sets.
        ThreadUtils.checkInterrupted();
        final String id = TextUtils.intern(castorLocationSet.getId());
        assert id != null;
        // The id is given as the fallback argument for the name.
        String name = TextUtils.intern(castorLocationSet.getName(), id);
        String description = TextUtils.intern(castorLocationSet.getDescription(), "");

        ArrayList<Location> locationList = new ArrayList<>(castorLocationSet.getLocationSetComplexTypeChoiceCount());
        // Indexes of locations already in locationList; used so locations from resources and
        // nested sets are appended only once.
        IntSet addedLocationsIndexes = new IntSet();

        // Leaf locations get their own index set, so a location repeated in the configuration is
        // still stored once here.
        List<Location> resourceLocations = new ArrayList<>(castorLocationSet.getLocationSetComplexTypeChoiceCount());
        IntSet resourceLocationsIndexes = new IntSet();

        // Nested set ids already referenced by this set, used to report a set id listed twice.
        HashSet<String> locationSetIds = new HashSet<>(castorLocationSet.getLocationSetComplexTypeChoiceCount());

        Constraint constraint = ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, regionLocations.getRelations(),
                castorLocationSet.getConstraints(), id, RegionConfigType.LOCATIONS, configFile);

        // A configured numeric chainage attribute narrows the constraint so only locations having
        // that attribute pass; for example constraint C with chainage attribute km becomes
        // all-valid of {C, exists(km)}.
        AttributeDef chainageAttributeDef = getChainageAttributeDef(attributeDefs, castorLocationSet.getSortingChoice(), id, configFile);
        if (chainageAttributeDef != AttributeDef.NONE) {
            Constraint attributeExistsConstraint = ConstraintUtils.createAttributeExistsConstraint(LocationRelation.NONE, chainageAttributeDef);
            constraint = ConstraintUtils.createAllValidConstraint(new Constraints(new Constraint[]{constraint, attributeExistsConstraint}));
        }

        // Added before the items are processed, so a nested set that refers back to this id is
        // caught as a circular reference.
        locationSetIdsTrail.add(id);
        ArrayList<LocationSet> nestedLocationSets = new ArrayList<>();
        // File, shape and table items do not add anything inside the loop; one pass after the loop
        // collects all resource locations, however many such items there are.
        boolean resourceIsNeeded = false;
        for (int i = 0, locationSetComplexTypeChoiceCount = castorLocationSet.getLocationSetComplexTypeChoiceCount(); i < locationSetComplexTypeChoiceCount; i++) {
            LocationSetComplexTypeChoiceItem locationOrlocationSetId = castorLocationSet.getLocationSetComplexTypeChoice(i).getLocationSetComplexTypeChoiceItem();
            // A null choice item leaves all five values null and the item is skipped.
            String locationId = locationOrlocationSetId == null ? null : locationOrlocationSetId.getLocationId();
            String locationSetId = locationOrlocationSetId == null ? null : locationOrlocationSetId.getLocationSetId();
            LocationSetShapeFileComplexType esriShapeFile = locationOrlocationSetId == null ? null : locationOrlocationSetId.getEsriShapeFile();
            LocationSetCsvFileComplexType csvFile = locationOrlocationSetId == null ? null : locationOrlocationSetId.getCsvFile();
            LocationSetDatabaseTableComplexType table = locationOrlocationSetId == null ? null : locationOrlocationSetId.getTable();
            // When an item carries several kinds, a location id wins over a set id, which wins
            // over the resource sources.
            if (locationId != null) {
                addLocation(locationId, regionLocations, constraint,
                        locationList, addedLocationsIndexes,
                        resourceLocations, resourceLocationsIndexes,
                        configFile, id);
            } else if (locationSetId != null) {
                addNestedLocationSet(attributeDefs, locationSetId, castorLocationSets, regionLocations,
                        locationSets, locationSetIdsTrail, locationSetIds,
                        constraint, nestedLocationSets, configFile, id, configFileValidity);
            } else if (esriShapeFile != null || csvFile != null || table != null) {
                resourceIsNeeded = true;
            }
        }
        if (resourceIsNeeded) {
            // Resource locations are matched by the raw castor id, not the interned copy.
            addResourceLocations(castorLocationSet.getId(), regionLocations,
                    resourceLocations, resourceLocationsIndexes, constraint,
                    locationList, addedLocationsIndexes);
        }
        // Only when there are no items at all is the whole region used; items that all fail or are
        // rejected produce an empty set instead.
        if (castorLocationSet.getLocationSetComplexTypeChoiceCount() == 0) {
            addAllLocations(regionLocations, resourceLocations, locationList, constraint);
        }
        LocationSets allNestedLocationSets = new LocationSets(clasz.newArrayFrom(nestedLocationSets));
        // Leaf locations keep configuration order; they are not sorted with the main list.
        Locations leafLocations = LocationUtils.asList(resourceLocations);
        // When a chainage attribute is configured it becomes the sorting attribute, overriding any
        // other sorting choice.
        AttributeDef sortingAttributeDef = getSortingAttributeDef(attributeDefs, castorLocationSet.getSortingChoice(), chainageAttributeDef, id, configFile);
        AttributeDef labelAttributeDef = getlabelAttributeDef(attributeDefs, castorLocationSet.getSortingChoice(), id, configFile);

        Locations locations = createLocations(
                locationList, addedLocationsIndexes,
                constraint, chainageAttributeDef,
                allNestedLocationSets, sortingAttributeDef,
                id, configFile);
        // Sorting attribute defaults are pushed onto the locations only when there is no chainage
        // attribute.
        if (chainageAttributeDef == AttributeDef.NONE) initSortingAttributeDef(sortingAttributeDef, locations);
        // An empty set is an error only when this config file has a validity entry equal to false;
        // a missing entry or true falls through to the debug message.
        if (locations.isEmpty() && configFileValidity.get(configFile) != null && !configFileValidity.get(configFile))
            log.error("Config.Error: Location set is empty " + id + "\n" + configFile);
        else if (locations.isEmpty() && log.isDebugEnabled())
            log.debug("Location set " + id + " is empty.");
        return new LocationSet(id, name, description, locations, leafLocations, allNestedLocationSets, constraint,
                sortingAttributeDef,labelAttributeDef);
    }

    /**
     * Does nothing when there is no sequence or the id function reports an error. Each location is
     * placed in one group per distinct non-null id the function returns; for example A yielding
     * "n" and "s" and B yielding "n" gives "n" with [A, B] and "s" with [A]. Groups reach the
     * consumer in order of each id's first appearance.
     */
    public static void createSubLocationSets(final AttributeDefs attributeDefs,
                                             final LocationRelations relations,
                                             LocationSetComplexTypeSequence castorLocationSetSequence,
                                             final LocationSet locationSet,
                                             ConfigFile configFile,
                                             final Consumer<LocationSet, Exception> consumer) throws Exception {

        if (castorLocationSetSequence == null)
            return;

        final TextAttributeFunction subSetIdTextFunction = new TextAttributeFunction(attributeDefs, relations,
                TaskRunDescriptor.NONE, castorLocationSetSequence.getSubLocationSetIdFunction(),
                configFile, "Sub locations sets for locationSet %s", locationSet);
        if (subSetIdTextFunction.isError())
            return;

        // Per sub set id: object0 holds the locations in parent order, object1 the indexes already
        // added.
        final LinkedHashMap<String, Box<List<Location>, IntSet>> locatonsSetMap = new LinkedHashMap<>();
        locationSet.forEach(location -> {

            // The id function is evaluated at time Long.MIN_VALUE for every value index the
            // location has.
            int count = subSetIdTextFunction.getValueCount(location, Long.MIN_VALUE);
            for (int i = 0; i < count; i++) {
                final String subLocationSetId = subSetIdTextFunction.getText(location, Long.MIN_VALUE, i);
                if (subLocationSetId != null) {
                    Box<List<Location>, IntSet> box = locatonsSetMap.computeIfAbsent(subLocationSetId, (subLocSetId -> new Box<>(new ArrayList<>(), new IntSet())));
                    // IntSet.add gives true only for a new index, so a function returning the same
                    // id twice for one location does not add that location twice.
                    if (box.getObject1().add(location.getIndex())) {
                        box.getObject0().add(location);
                    }
                }
            }
        });

        CollectionUtils.forEach(locatonsSetMap, (subLocationSetId_, locations) -> {

            String subLocationSetId = TextUtils.intern(subLocationSetId_);

            // The name is computed from the first location of the group only.
            String subLocationSetName = getSubLocationSetName(attributeDefs, relations, castorLocationSetSequence,
                    subLocationSetId, locations.getObject0().get(0),
                    configFile);

            // Each sub set has no leaf locations and no nested sets and reuses the parent's
            // constraint, sorting and label attributes; its locations are not re-sorted but keep
            // the parent's order.
            consumer.accept(
                    new LocationSet(subLocationSetId, subLocationSetName, "",
                            LocationUtils.asList(locations.getObject0()), Location.NONE, LocationSets.NONE,
                            locationSet.constraint, locationSet.sortingAttributeDef,locationSet.labelAttributeDef)
            );
        });
    }

    /**
     * Returns the id itself when no name function is configured or it reports an error; otherwise
     * the first value for the given location at time Long.MIN_VALUE, with the id passed as
     * fallback. A new function object is built on each call, so once per sub set.
     */
    private static String getSubLocationSetName(final AttributeDefs attributeDefs, final LocationRelations relations,
                                                LocationSetComplexTypeSequence castorLocationSetSequence,
                                                String subLocationSetId, Location location, ConfigFile configFile) {

        if (castorLocationSetSequence.getSubLocationSetNameFunction() == null)
            return subLocationSetId;

        final TextAttributeFunction subSetIdTextFunction = new TextAttributeFunction(attributeDefs, relations,
                TaskRunDescriptor.NONE, castorLocationSetSequence.getSubLocationSetNameFunction(),
                configFile, "Location set name function for location set %s", subLocationSetId);
        if (subSetIdTextFunction.isError())
            return subLocationSetId;

        return TextUtils.intern(subSetIdTextFunction.getText(location, Long.MIN_VALUE, 0), subLocationSetId);
    }

    /**
     * With no direct locations, exactly one nested set with the same sorting attribute and no
     * chainage, the result is that nested set's subset for this constraint and no new list is
     * built. Otherwise direct locations come first, then nested members, followed by sorting and
     * wrapping.
     */
    private static Locations createLocations(List<Location> locationList, IntSet addedLocationsIndexes, Constraint<Location> constraint, AttributeDef chainageAttributeDef, LocationSets allNestedLocationSets,
                                            AttributeDef sortingAttributeDef, String castorLocationSetId, ConfigFile configFile) {
        if (locationList.isEmpty() && allNestedLocationSets.size() == 1 && ObjectUtils.equals(allNestedLocationSets.get(0).sortingAttributeDef, sortingAttributeDef) && chainageAttributeDef == AttributeDef.NONE)
            return allNestedLocationSets.get(0).getSubSet(constraint);

        // Nested members are appended after the direct ones, skipping indexes already present.
        addSubSetLocations(locationList, addedLocationsIndexes, constraint, allNestedLocationSets);
        Location[] locationsArray = Location.clasz.newArrayFrom(locationList);
        // A chainage attribute holding multiple values is refused: the error is logged and the
        // whole set becomes empty.
        if (chainageAttributeDef.isMultipleValues()) {
            log.error("Config.Error: Chainage attribute " + chainageAttributeDef.getId() + " for location set " + castorLocationSetId + " has multiple values which is not allowed. Make sure the attribute file only contains each location once. \n" + configFile);
            return Location.NONE;
        }

        // Arrays.sort on objects is stable, so locations with equal sort keys keep their merged
        // order; keys are compared at time Long.MAX_VALUE.
        if (sortingAttributeDef != null)
            Arrays.sort(locationsArray, (o1, o2) -> LocationUtils.compare(o1, o2, sortingAttributeDef, Long.MAX_VALUE));
        // The constraint is stored in the list only when it depends on modifiers or on time for
        // these locations; otherwise null, meaning membership is fixed. hasTimeDependentConstraint
        // reports on this stored value.
        final Constraint locationListConstraint = constraint.isModifierDependent() || LocationUtils.isTimeDependent(locationsArray, constraint) ? constraint : null;
        // Zero locations give Location.NONE; one location without a stored constraint is returned
        // as that Location itself, even when chainage is configured, so getChainageAttributeDef
        // then reports NONE; all other cases build the list.
        final Locations locations = locationsArray.length == 0 ? Location.NONE :
                locationsArray.length == 1 && locationListConstraint == null ? locationsArray[0] :
                        new UnmodifiableLocationList(locationsArray, sortingAttributeDef != null,
                                locationListConstraint, chainageAttributeDef);
        return locations;
    }

    /**
     * Nested sets are visited in order, so earlier sets decide the position of shared locations.
     */
    private static void addSubSetLocations(List<Location> locationList, IntSet addedLocationsIndexes, Constraint<Location> constraint, LocationSets allNestedLocationSets) {
        for (int i = 0, nestedLocationSetsSize = allNestedLocationSets.size(); i < nestedLocationSetsSize; i++) {
            LocationSet nestedLocationSet = allNestedLocationSets.get(i);
            assert !nestedLocationSet.hasTimeDependentConstraint();
            assert !nestedLocationSet.getConstraint().isModifierDependent();
            // When the constraint depends on time or modifiers, members are copied unfiltered and
            // left to the constraint stored in createLocations; otherwise they are filtered here.
            Constraint subSetLocationConstraint= LocationUtils.isTimeDependent(nestedLocationSet, constraint) || constraint.isModifierDependent()? Constraint.ALWAYS_VALID_CONSTRAINT:constraint;
            List<Location> nestedLocations = new ArrayList<>();
            nestedLocationSet.addTo(nestedLocations, subSetLocationConstraint);
            for (int j = 0, nestedLocationsSize = nestedLocations.size(); j < nestedLocationsSize; j++) {
                Location nestedLocation = nestedLocations.get(j);
                // Only locations whose index is new are appended, so a location in several nested
                // sets or also listed directly appears once.
                if (addedLocationsIndexes.add(nestedLocation.getIndex()))
                    locationList.add(nestedLocation);

            }
        }
    }

    /**
     * A null sorting attribute is ignored. Only locations without their own sorting attribute
     * receive this one, so on shared Location objects the first set to reach a location decides
     * it.
     */
    private static void initSortingAttributeDef(AttributeDef sortingAttributeDef, Locations locations) {
        if(sortingAttributeDef == null)
            return;
        for (int i = 0, size = locations.size(); i < size; i++) {
            Location location = locations.get(i);
            if (location.getSortingAttributeDef() == null)
                 location.initSortingAttributeDef(sortingAttributeDef);
        }
    }

    /**
     * Reads the optional chainage label attribute from the sorting sequence; a missing id gives
     * NONE silently, an unknown id or a non-text attribute logs an error and gives NONE.
     */
    private static AttributeDef getlabelAttributeDef(final AttributeDefs attributeDefs, final SortingChoice castorSortingChoice, final String castorLocationSetId, final ConfigFile configFile) {
        if (castorSortingChoice == null)
            return AttributeDef.NONE;
        final SortingChoiceSequence castorSortingChoiceSequence = castorSortingChoice.getSortingChoiceSequence();
        if (castorSortingChoiceSequence == null)
            return AttributeDef.NONE;
        String chainageLabelLocationAttributeId = castorSortingChoiceSequence.getChainageLabelLocationAttributeId();
        if (chainageLabelLocationAttributeId == null)
            return AttributeDef.NONE;
        AttributeDef chainageLabelAttributeDef = attributeDefs.get(chainageLabelLocationAttributeId);
        if (chainageLabelAttributeDef == null) {
            log.error("chainageLocationAttributeId " + chainageLabelLocationAttributeId + " does not exist. LocationSet " + castorLocationSetId + "\n" + configFile);
            return AttributeDef.NONE;
        } else if (chainageLabelAttributeDef.getType() != AttributeDef.Type.TEXT) {
            log.error("chainageLocationAttributeId " + chainageLabelLocationAttributeId + " should be a text attribute instead of " + chainageLabelAttributeDef.getType() + ". LocationSet " + castorLocationSetId + "\n" + configFile);
            return AttributeDef.NONE;
        }
        return chainageLabelAttributeDef;
    }

    /**
     * Precedence: chainage attribute first, then an explicit sort-by-name flag (true gives NAME,
     * false gives null and ignores any attribute id), then a sorting attribute id. An unknown
     * attribute id is logged and gives null.
     */
    private static AttributeDef getSortingAttributeDef(final AttributeDefs attributeDefs, final SortingChoice castorSortingChoice, AttributeDef chainageAttributeDef, final String castorLocationSetId, final ConfigFile configFile) {
        if (chainageAttributeDef != AttributeDef.NONE)
            return chainageAttributeDef;
        if (castorSortingChoice == null)
            return null;
        if (castorSortingChoice.hasSortByName())
            return  castorSortingChoice.getSortByName() ? AttributeDef.NAME : null;
        String sortingLocationAttributeId = castorSortingChoice.getSortingLocationAttributeId();
        if (sortingLocationAttributeId == null)
            return null;
        AttributeDef sortingAttributeDef = attributeDefs.get(sortingLocationAttributeId);
        if (sortingAttributeDef != null) {
            return sortingAttributeDef;
        }
        log.error("sortingLocationAttributeId " + sortingLocationAttributeId + " does not exist. LocationSet " + castorLocationSetId + "\n" + configFile);
        return null;
    }

    /**
     * Gives NONE when no chainage attribute is configured, or after logging an error when the id
     * is unknown or the attribute is not a number; callers compare the result with NONE by
     * identity.
     */
    static AttributeDef getChainageAttributeDef(final AttributeDefs attributeDefs, final SortingChoice castorSortingChoice, final String castorLocationSetId, final ConfigFile configFile) {
        if (castorSortingChoice == null)
            return AttributeDef.NONE;
        final SortingChoiceSequence castorSortingChoiceSequence = castorSortingChoice.getSortingChoiceSequence();
        if (castorSortingChoiceSequence == null)
            return AttributeDef.NONE;
        String chainageLocationAttributeId = castorSortingChoiceSequence.getChainageLocationAttributeId();
        if (chainageLocationAttributeId == null)
            return AttributeDef.NONE;
        AttributeDef chainageAttributeDef = attributeDefs.get(chainageLocationAttributeId);
        if (chainageAttributeDef == null) {
            log.error("chainageLocationAttributeId " + chainageLocationAttributeId + " does not exist. LocationSet " + castorLocationSetId + "\n" + configFile);
            return AttributeDef.NONE;
        } else if (chainageAttributeDef.getType() != AttributeDef.Type.NUMBER) {
            log.error("chainageLocationAttributeId " + chainageLocationAttributeId + " should be a number attribute instead of " + chainageAttributeDef.getType() + ". LocationSet " + castorLocationSetId + "\n" + configFile);
            return AttributeDef.NONE;
        }
        return chainageAttributeDef;
    }

    /**
     * Called only when the set has no items, so neither index set needs updating: nothing has been
     * added yet and there are no nested sets. The same location goes into both the main and the
     * leaf list.
     */
    private static void addAllLocations(RegionLocations regionLocations, List<Location> resourceLocations, List<Location> locationList, Constraint<Location> constraint) {
        for (int j = 0, size = regionLocations.size(); j < size; j++) {
            Location location = regionLocations.get(j);
            // Locations are kept when isConstraintValidForAnyTimeOrAnyModifier accepts them; finer
            // time or modifier filtering is left to the constraint stored in createLocations.
            if (location.isConstraintValidForAnyTimeOrAnyModifier(constraint)) {
                locationList.add(location);
                resourceLocations.add(location);
            }

        }
    }

    /**
     * An unknown id is logged and skipped; a location failing the constraint is skipped silently;
     * a repeated id logs listed twice and still appears once in each list.
     */
    private static void addLocation(String castorLocationId, RegionLocations regionLocations,
                                    Constraint<Location> constraint,
                                    List<Location> locationList, IntSet addedLocationsIndexes,
                                    List<Location> resourceLocationList, IntSet resourceLocationIndexes,
                                    ConfigFile configFile, String castorLocationSetId) {
        Location location = regionLocations.get(castorLocationId);
        if (location == null)
            log.error("Config.Error: Location Id " + castorLocationId + " in LocationSet " + castorLocationSetId + " does not exist\n" + configFile);
        else if (location.isConstraintValidForAnyTimeOrAnyModifier(constraint)) {
            if (addedLocationsIndexes.add(location.getIndex()))
                locationList.add(location);
            else
                log.error("Config.Error: Location Id " + castorLocationId + " in LocationSet " + castorLocationSetId + " is listed twice\n" + configFile);
            // Uses the leaf index set, separate from the main one, so a location that came in
            // through a nested set can still be a leaf here.
            if (resourceLocationIndexes.add(location.getIndex()))
                resourceLocationList.add(location);
        }
    }

    /**
     * Steps run in a fixed order: cycle check, repeat check, existence check, build or reuse,
     * time-dependence check, attribute validation. Any failure logs an error and leaves the nested
     * set out without aborting the parent.
     */
    private static void addNestedLocationSet(AttributeDefs attributeDefs,
                                             String castorLocationSetId,
                                             Map<String, Box<ConfigFile, LocationSetComplexType>> castorLocationSets,
                                             RegionLocations locations,
                                             Map<String, LocationSet> locationSets,
                                             Set<String> locationSetIdsTrail,
                                             Set<String> locationSetIds,
                                             Constraint<Location> constraint,
                                             List<LocationSet> nestedLocationSets,
                                             ConfigFile configFile,
                                             String castorLocationSetIdParent,
                                             Map<ConfigFile, Boolean> configFileValidity) throws Exception {

        // For a trail A, B and a reference to A, the message shows A->B->A; the id is not recorded
        // in locationSetIds in this case.
        if (locationSetIdsTrail.contains(castorLocationSetId)) {
            String trail = TextUtils.join(locationSetIdsTrail.toArray(), "->") + "->" + castorLocationSetId;
            log.error("Config.Error: Circular reference for nested location sets : " + trail + "\n" + configFile);
            return;
        }
        try {
            // A DuplicateException from extend is treated as the id being listed twice in this
            // parent.
            CollectionUtils.extend(locationSetIds, castorLocationSetId);
        } catch (DuplicateException e) {
            log.error("Config.Error: Location Set Id " + castorLocationSetId + " in LocationSet " + castorLocationSetIdParent + " is listed twice\n" + configFile);
            return;
        }
        Box<ConfigFile, LocationSetComplexType> castorBox = castorLocationSets.get(castorLocationSetId);
        if (castorBox == null) {
            log.error("Config.Error: Location Set Id " + castorLocationSetId + " in LocationSet " + castorLocationSetIdParent + " does not exist\n" + configFile);
            return;
        }
        LocationSetComplexType castorLocationSet = castorBox.getObject1();
        // Built sets are cached by id in the shared map, so each nested set is built once however
        // many parents refer to it.
        LocationSet nestedLocationSet = locationSets.get(castorLocationSet.getId());
        if (nestedLocationSet == null) {
            nestedLocationSet = createLocationSetFromCastor(attributeDefs, castorLocationSet, castorLocationSets,
                    locationSets, locations, new LinkedHashSet<>(locationSetIdsTrail), castorBox.getObject0(), configFileValidity);
            locationSets.put(nestedLocationSet.id, nestedLocationSet);
        }
        // A nested set that stored a time or modifier dependent constraint is refused, matching
        // the assertion in the constructor and in addSubSetLocations.
        if (nestedLocationSet.hasTimeDependentConstraint()) {
            log.error("Config.Error: Time dependent constraint location Set Id " + castorLocationSetId + " in LocationSet " + castorLocationSetIdParent + " is not allowed\n" + configFile);
            return;
        }
        if (!validateConstraintAttributeValues(castorLocationSetId, constraint, configFile, castorLocationSetIdParent, nestedLocationSet))
            return;
        nestedLocationSets.add(nestedLocationSet);
    }

    /**
     * Returns false, after logging, when a plain constraint on a multiple-valued attribute meets a
     * nested-set location, or its related location, whose attributes hold an array value at any of
     * its times. A null constraint, or one that supports array values, passes.
     */
    private static boolean validateConstraintAttributeValues(String castorLocationSetId, Constraint<Location> constraint, ConfigFile configFile, String castorLocationSetIdParent, LocationSet nestedLocationSet) {
        if (constraint == null)
            return true;
        Constraints subConstraints  = constraint.getSubConstraints();
        // A composite constraint passes only if every sub constraint passes; the composite itself
        // is not checked further.
        if(subConstraints != Constraints.NONE){
            for (int k = 0, size=subConstraints.size(); k < size; k++){
                if(!validateConstraintAttributeValues(castorLocationSetId, subConstraints.get(k), configFile, castorLocationSetIdParent, nestedLocationSet))
                    return false;
            }
            return true;
        }
        if(constraint.isAttributeValueArraySupported())
            return true;

        for (int k = 0, size=nestedLocationSet.size(); k < size; k++ ){
            AttributeDef attributeDef =constraint.getAttributeDef();
            // The attribute does not depend on k, so for a single-valued or absent attribute every
            // iteration is skipped.
            if(attributeDef == AttributeDef.NONE || !attributeDef.isMultipleValues())
                continue;
            LocationRelation locationRelation = constraint.getLocationRelation();
            assert locationRelation != null;
            // With a relation, the related location is looked up at time Long.MAX_VALUE; when
            // there is none it is skipped below.
            Location location = locationRelation ==  LocationRelation.NONE ? nestedLocationSet.get(k) : nestedLocationSet.get(k).getRelatedLocations(Long.MAX_VALUE).get(locationRelation);

            if(location != null){
                for (int j = 0, timeCount=location.getTimeCount(); j < timeCount; j++) {
                    long time = location.getTime(j);
                    Attributes attributes = location.getAttributes(time);
                    if(attributes.isArray(attributeDef)){
                        log.error("Config.Error: Do not use multiple value attribute in location constraint  " + constraint +
                                " for attribute " + attributeDef + " for location " + location.getId() + " in location set  " + castorLocationSetId + " in LocationSet " + castorLocationSetIdParent + "\n" +
                                "Multiple value attributes are created by attribute files that contains duplicate location ids\n" + attributes.getConfigFile(attributeDef) + "\n" + configFile);
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * Takes every region location whose resource location set id equals this set's id. When the
     * constraint has no relation, the constraint is not evaluated here; the assert records the
     * expectation that such locations already satisfy it.
     */
    private static void addResourceLocations(String resourceLocationSetId, RegionLocations locations, List<Location> resourceLocationList, IntSet resourceLocationIndexes,
                                             Constraint<Location> constraint, List<Location> locationList, IntSet addedLocationsIndexes) {
        boolean containsRelation = LocationUtils.containsRelation(constraint);
        for (int j = 0, size = locations.size(); j < size; j++) {
            Location location = locations.get(j);

            if (TextUtils.equals(resourceLocationSetId, location.getResourceLocationSetId())
                    && (!containsRelation || location.isConstraintValidForAnyTimeOrAnyModifier(constraint))) {
                assert location.isConstraintValidForAnyTimeOrAnyModifier(constraint);
                // A location already in the leaf list, for example one also listed by id in this
                // set, raises DuplicateException and aborts the whole build.
                if (!resourceLocationIndexes.add(location.getIndex()))
                    throw new DuplicateException(null, location, location);
                resourceLocationList.add(location);
                // In the main list a repeated index is skipped quietly.
                if (addedLocationsIndexes.add(location.getIndex()))
                    locationList.add(location);
            }
        }
    }

    /**
     * Package-private; every argument except the sorting and label attributes must be non-null,
     * and no nested set may hold a time dependent constraint.
     */
    LocationSet(String id, String name, String description, Locations locations,
                Locations leafLocations,
                LocationSets nestedLocationSets, Constraint<Location> constraint,
                AttributeDef defaultSortingAttributeDef, AttributeDef labelAttributeDef) {
        assert id != null;
        assert name != null;
        assert description != null;
        assert locations != null;
        assert leafLocations != null;
        assert constraint != null;
        for (int i = 0, nestedLocationSetsSize = nestedLocationSets.size(); i < nestedLocationSetsSize; i++) {
            LocationSet nestedLocationSet = nestedLocationSets.get(i);
            assert !nestedLocationSet.hasTimeDependentConstraint();

        }
        this.id = id;
        this.name = name;
        this.description = description;
        this.locations = locations;
        this.leafLocations = leafLocations;
        this.nestedLocationSets = nestedLocationSets;
        this.constraint = constraint;
        this.sortingAttributeDef = defaultSortingAttributeDef;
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

    /**
     * A null label attribute is reported as NONE.
     */
    public AttributeDef getLabelAttributeDef() {
        if (labelAttributeDef == null)
            return AttributeDef.NONE;
        return labelAttributeDef;
    }

    /**
     * Comparing hash codes first gives a cheap rejection; then the exact class is required before
     * the id comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode())
            return false;
        if (LocationSet.class != o.getClass())
            return false;
        return equals((LocationSet) o);
    }

    public boolean equals(LocationSet another) {
        if (this == another) return true;
        if (another == null) return false;
        // Equality rests on the id alone; name, contents and constraint are ignored.
        return TextUtils.equals(id, another.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * For name North and id N1 the result is North (N1); when the name equals the id only the id
     * is shown.
     */
    @Override
    public String toString() {
        if (toString == null) {
            if (name.equals(id))
                toString = id;
            else
                toString = name + " (" + id + ")";
        }
        return toString;
    }

    @Override
    @Deprecated
    public Location get(String id) {
        return locations.get(id);
    }

    @Override
    public Location get(int index) {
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
    public boolean contains(Location location) {
        return locations.contains(location);
    }

    @Override
    public int indexOf(Location location) {
        return locations.indexOf(location);
    }

    /**
     * When the delegate returns itself, this set is returned, so callers keep the LocationSet and
     * its id; otherwise the reduced Locations is returned.
     */
    @Override
    public Locations retainAll(Locations another) {
        Locations locs = locations.retainAll(another);
        return locs == locations ? this : locs;
    }

    @Override
    public Locations retainAll(Set<Location> locationsSet) {
        Locations locs = locations.retainAll(locationsSet);
        return locs == locations ? this : locs;
    }

    @Override
    public Geometry getPointsGeometry(long approximateTime) {
        return locations.getPointsGeometry(approximateTime);
    }

    @Override
    public Geometry getPointsGeometry(long approximateTime, AttributeDef xCoord, AttributeDef yCoord) {
        return locations.getPointsGeometry(approximateTime, xCoord, yCoord);
    }

    @Override
    public Geometry getPolygonsGeometry(GeoDatum geoDatum, long approximateTime) {
        return locations.getPolygonsGeometry(geoDatum, approximateTime);
    }

    @Override
    public Geometry getLinesGeometry(long approximateTime) {
        return locations.getLinesGeometry(approximateTime);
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
    public Locations getSubSet(Constraint<Location> constraint) {
        return locations.getSubSet(constraint);
    }

    @Override
    public Locations getVisible(Period period) {
        return locations.getVisible(period);
    }

    @Override
    public void addTo(Collection<Location> out, Constraint<Location> constraint) {
        locations.addTo(out, constraint);
    }

    @Override
    public void addTo(Period period, long[] times) {
        locations.addTo(period, times);
    }

    @Override
    public boolean isTimeDependent() {
        return locations.isTimeDependent();
    }

    /**
     * Counts this object's shallow size plus the delegate; leaf locations and nested sets are not
     * included.
     */
    @Override
    public long getMemorySize() {
        return clasz.getShallowMemorySize() + locations.getMemorySize();
    }

    public LocationSets getNestedLocationSets() {
        return nestedLocationSets;
    }

    public Locations getLeafLocations(){
        return leafLocations;
    }

    /**
     * The chainage attribute is only held by an UnmodifiableLocationList, so a set reduced to a
     * single Location or built from a nested subset reports NONE.
     */
    public AttributeDef getChainageAttributeDef() {
        if(!(locations instanceof UnmodifiableLocationList))
            return AttributeDef.NONE;
        return ((UnmodifiableLocationList) locations).getChainageAttribute();
    }

    /**
     * True only when a chainage attribute exists and every location has it available somewhere in
     * its visible period, checked by comparing the count of such locations with the size.
     */
    public boolean isChainageAvailable() {
        AttributeDef chainageAttributeDef = getChainageAttributeDef();
        if (chainageAttributeDef == AttributeDef.NONE)
            return false;
        return locations.count(location -> location.isAttributeAvailableAnyWhereInVisiblePeriod(chainageAttributeDef)) == locations.size();
    }

    /**
     * Orders by name, then by id; for example name Alpha with id B sorts before name Beta with id
     * A.
     */
    @Override
    public int compareTo(LocationSet another) {
        int c = name.compareTo(another.name);
        if (c != 0)
            return c;
        return id.compareTo(another.id);
    }

    public Constraint getConstraint() {
        return constraint;
    }

    /**
     * True only when the delegate is a list that stored a constraint, which createLocations does
     * only for time or modifier dependent constraints.
     */
    public boolean hasTimeDependentConstraint() {
        return locations instanceof UnmodifiableLocationList &&
        ((UnmodifiableLocationList) locations).getTimeOrModifierDependentConstraint() != null;
    }

    @Override
    public long getIdentityKey(){
        return identityKey;
    }
}
