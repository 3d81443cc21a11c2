/*
 * Builds location sets from parsed region configuration, then acts as a read-only view over the
 * members. createLocationSetFromCastor walks the configured items. Each item adds one region
 * location, recursively builds and references a nested set, or marks the set as filled from shape,
 * CSV or table resources. Every addition is filtered through one combined constraint. Direct
 * locations go into a full list and a leaf list, each guarded by an index set; createLocations
 * later merges in nested members, sorts, and picks the Locations form to keep. The
 * createdLocationSets map is shared across recursive calls as a cache, and locationSetsInBranch
 * holds the ids on the current recursion path so cycles can be reported.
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
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoice;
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
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.log4j.Logger;

/**
 * {@code LocationSet} contains the definition of a set of locations.
 *
 * <p>Extra constraints can be added. For example you can add a constraint that
 * all locations of a location set should have a catchment attribute value of "Q".
 *
 * <p>Nested locationSets are supported, but circular dependencies are not.
 */
public final class LocationSet implements Locations, Comparable<LocationSet> {
    /**
     * Type helper used to turn the nested-set list into an array and to supply the shallow object
     * size added in getMemorySize.
     */
    public static final Clasz<LocationSet> clasz = Clasz.get(LocationSet[]::new);

    @SuppressWarnings({"UNUSED_SYMBOL", "FieldCanBeLocal"})
    private static final Logger log = Logger.getLogger(LocationSet.class);

    /**
     * Taken per instance from IdentityKey.next() and returned by getIdentityKey, whereas equals
     * and hashCode look only at id.
     */
    private final long identityKey = IdentityKey.next();

    private final String id;
    private final String name;
    private final String description;
    /**
     * The members after constraint filtering, nested merging and sorting. This can be
     * Location.NONE, a single Location, a nested set's subset or an UnmodifiableLocationList,
     * which is why the chainage and time-dependency getters test its runtime type.
     */
    private final Locations locations;
    /**
     * Only locations listed directly, taken from resources, or taken from the whole region when no
     * items are configured; members reached solely through nested sets are not in here.
     */
    private final Locations leafLocations;
    private final LocationSets nestedLocationSets;
    /**
     * The combined all-valid constraint built in the factory; when a chainage attribute is
     * configured it also requires that attribute to exist on each member.
     */
    private final Constraint<Location> constraint;
    /**
     * Null means unsorted; otherwise the chainage attribute, NAME for sortByName, or a configured
     * attribute, as chosen by getSortingAttributeDef.
     */
    private final AttributeDef sortingAttributeDef;
    /**
     * Lazily filled by toString on first call and reused afterwards.
     */
    private String toString = null;
    private final AttributeDef labelAttributeDef;

    /**
     * Returns null, after logging, when the set ends up with no direct locations and no usable
     * nested sets. It adds its own id to locationSetsInBranch, and nested builds it triggers are
     * stored in createdLocationSets. Most configuration problems are logged and the offending item
     * skipped rather than thrown, but a resource location that is already in the full list raises
     * DuplicateException.
     */
    public static LocationSet createLocationSetFromCastor(AttributeDefs attributeDefs,
                                                          LocationSetComplexType locationSetComplexType,
                                                          Map<String, Box<ConfigFile, LocationSetComplexType>> locationIdToLocationSetComplexType,
                                                          Map<String, LocationSet> createdLocationSets,
                                                          RegionLocations regionLocations,
                                                          Set<String> locationSetsInBranch,
                                                          ConfigFile parentFile) throws Exception {
        Arguments.require.notNull(locationSetComplexType).notNull(regionLocations);

        String id = TextUtils.intern(locationSetComplexType.getId());
        assert id != null;
        // The name defaults to the id, and the description defaults to empty text when absent.
        String name = TextUtils.intern(locationSetComplexType.getName(), id);
        String description = TextUtils.intern(locationSetComplexType.getDescription(), "");
        // Each list has a companion IntSet keyed by location index. The sets let the helpers
        // detect repeats without scanning the lists.
        List<Location> locationList = new ArrayList<>(locationSetComplexType.getLocationSetComplexTypeChoiceCount());
        IntSet addedLocationIdSet = new IntSet();
        IntSet addedLeafLocationIdSet = new IntSet();
        List<Location> leafLocationList = new ArrayList<>(locationSetComplexType.getLocationSetComplexTypeChoiceCount());
        Set<String> addedLocationSetIds = new HashSet<>(locationSetComplexType.getLocationSetComplexTypeChoiceCount());
        Constraint<Location> locationConstraint = ConstraintUtils.createAllValidConstraintFromCastor(
            attributeDefs, regionLocations.getRelations(), locationSetComplexType.getConstraints(),
            id, RegionConfigType.LOCATIONS, parentFile);

        // A chainage attribute exists only when the sorting choice has a sequence whose attribute
        // id names a NUMBER attribute; otherwise this is AttributeDef.NONE.
        AttributeDef chainageLocationAttributeDef = getChainageAttributeDef(attributeDefs, locationSetComplexType.getSortingChoice(), id, parentFile);
        if (chainageLocationAttributeDef != AttributeDef.NONE) {
            // Wraps the configured constraint with an attribute-exists check on the member itself
            // (LocationRelation.NONE), so locations without a chainage value are dropped from the
            // set.
            locationConstraint = ConstraintUtils.createAllValidConstraint(new Constraints(new Constraint[]{locationConstraint,
                                                                                                    ConstraintUtils.createAttributeExistsConstraint(LocationRelation.NONE,
                                                                                                        chainageLocationAttributeDef)}));
        }
        // Registered before any nested item is processed, so a nested set that refers back to this
        // id, directly or further down, is caught as circular.
        locationSetsInBranch.add(id);
        List<LocationSet> nestedLocationSetList = new ArrayList<>();
        boolean isResourceLocationSet = false;
        int i = 0, n = locationSetComplexType.getLocationSetComplexTypeChoiceCount();
        while (i < n) {
            // An item with no choice object yields all-null fields and falls through every branch,
            // so it contributes nothing.
            final LocationSetComplexTypeChoice locationSetComplexTypeChoice = locationSetComplexType.getLocationSetComplexTypeChoice(i);
            final LocationSetComplexTypeChoiceItem choiceItem = locationSetComplexTypeChoice.getLocationSetComplexTypeChoiceItem();
            final String locationId = choiceItem == null ? null : choiceItem.getLocationId();
            final String locationSetId = choiceItem == null ? null : choiceItem.getLocationSetId();
            final LocationSetShapeFileComplexType shapeFile = choiceItem == null ? null : choiceItem.getEsriShapeFile();
            final LocationSetCsvFileComplexType csvFile = choiceItem == null ? null : choiceItem.getCsvFile();
            final LocationSetDatabaseTableComplexType table = choiceItem == null ? null : choiceItem.getTable();

            // The branches are tested in this order, so an item carrying both a location id and a
            // set id is treated as a single location.
            if (locationId != null) {
                // The leaf list and set are passed in the locationList position and the full list
                // in the resourceLocationList position; see addLocation for how each pair is
                // handled.
                addLocation(locationId, regionLocations, locationConstraint,
                    leafLocationList, addedLeafLocationIdSet, locationList, addedLocationIdSet, parentFile, id);
            } else if (locationSetId != null) {
                addNestedLocationSet(attributeDefs, locationSetId, locationIdToLocationSetComplexType,
                    regionLocations, createdLocationSets, locationSetsInBranch, addedLocationSetIds,
                    locationConstraint, nestedLocationSetList, parentFile, id);
            } else if (shapeFile != null || csvFile != null || table != null) {
                // Only a flag is set here; resource members are gathered once after the loop
                // however many resource items appear.
                isResourceLocationSet = true;
            }

            i += 1;
        }
        if (isResourceLocationSet) {
            // Passes the raw configured id rather than the interned one; matching in
            // addResourceLocations compares it as text.
            addResourceLocations(locationSetComplexType.getId(), regionLocations, leafLocationList,
                addedLeafLocationIdSet, locationConstraint, locationList, addedLocationIdSet);
        }
        // A set with no items at all means every region location that satisfies the constraint at
        // some time.
        if (locationSetComplexType.getLocationSetComplexTypeChoiceCount() == 0) {
            addAllLocations(regionLocations, leafLocationList, locationList, locationConstraint);
        }
        locationsInitialCheck: {
            // Evaluated before nested members are merged, so a set whose only content is nested
            // sets passes even if filtering later leaves it with no members.
            if (locationList.isEmpty() && nestedLocationSetList.isEmpty()) {
                log.error("Config.Error: Location set is empty " + id + '\n' + parentFile);
                return null;
            }
        }
        final LocationSets nestedLocationSets = new LocationSets(clasz.newArrayFrom(nestedLocationSetList));
        final Locations leafLocations = LocationUtils.asList(leafLocationList);
        final AttributeDef sortingAttributeDef = getSortingAttributeDef(attributeDefs, locationSetComplexType.getSortingChoice(), chainageLocationAttributeDef, id, parentFile);
        AttributeDef labelAttributeDef = getlabelAttributeDef(attributeDefs, locationSetComplexType.getSortingChoice(), id, parentFile);

        // The configured chainage def is kept only inside an UnmodifiableLocationList; the other
        // forms drop it, and getChainageAttributeDef then reports NONE.
        Locations locations = createLocations(
            locationList, addedLocationIdSet, locationConstraint, chainageLocationAttributeDef,
            nestedLocationSets, sortingAttributeDef, id, parentFile);

        // With chainage, sortingAttributeDef is the chainage def itself, so the per-location
        // sorting def is left untouched.
        if (chainageLocationAttributeDef == AttributeDef.NONE) {
            initSortingAttributeDef(sortingAttributeDef, locations);
        }


        return new LocationSet(id, name, description, locations, leafLocations, nestedLocationSets, locationConstraint, sortingAttributeDef, labelAttributeDef);
    }

    /**
     * Picks the cheapest form. The forms are the nested set's own subset, Location.NONE, the
     * single location itself, or an UnmodifiableLocationList. The list records whether the members
     * are sorted, which constraint they still depend on, and the chainage def. Example: no direct
     * locations, one nested set with an equal sorting def and no chainage returns that set's
     * getSubSet under this constraint, with no copying or sorting here.
     */
    private static Locations createLocations(List<Location> locationList,
                                             IntSet addedLocationIdSet,
                                             Constraint<Location> locationConstraint,
                                             AttributeDef chainageAttributeDef,
                                             LocationSets nestedLocationSets,
                                             AttributeDef sortingAttributeDef,
                                             String locationSetId,
                                             ConfigFile parentFile) {
        if (locationList.isEmpty() &&
            nestedLocationSets.size() == 1 &&
            ObjectUtils.equals(nestedLocationSets.get(0).sortingAttributeDef, sortingAttributeDef) &&
            chainageAttributeDef == AttributeDef.NONE) {
            return nestedLocationSets.get(0).getSubSet(locationConstraint);
        }
        // Nested members are appended after the direct ones, in nested-set order, skipping indexes
        // already present.
        addSubSetLocations(locationList, addedLocationIdSet, locationConstraint, nestedLocationSets);
        final Location[] locationArray = Location.clasz.newArrayFrom(locationList);
        // Checked after merging, so the error also covers chainage values coming from nested
        // members; the set then becomes empty rather than null.
        if (chainageAttributeDef.isMultipleValues()) {
            log.error("Config.Error: Chainage attribute " + chainageAttributeDef.getId() + " for location set " + locationSetId +
                      " has multiple values which is not allowed. " +
                      "Make sure the attribute file only contains each location once. \n" + parentFile);
            return Location.NONE;
        }
        // Sorting compares with Long.MAX_VALUE as the time argument; without a sorting def the
        // configured order is kept.
        if (sortingAttributeDef != null) Arrays.sort(
            locationArray, (l0, l1) -> LocationUtils.compare(l0, l1, sortingAttributeDef, Long.MAX_VALUE));

        // The constraint is kept only when it is time dependent for these members, so the list can
        // re-evaluate it per time; otherwise the filtering already done is final.
        final Constraint<Location> sourceConstraint = LocationUtils.isTimeDependent(locationArray, locationConstraint)
            ? locationConstraint : null;
        if (locationArray.length == 0) {
            return Location.NONE;
        }
        // A lone member is returned as itself only when no time-dependent constraint must travel
        // with it.
        if (locationArray.length == 1 && sourceConstraint == null) {
            return locationArray[0];
        }
        return new UnmodifiableLocationList(locationArray, sortingAttributeDef != null, sourceConstraint, chainageAttributeDef);
    }

    /**
     * Merges the members of each nested set into locationList, de-duplicated by index. If this
     * set's constraint is time dependent for a nested set, all its members are taken
     * (ALWAYS_VALID_CONSTRAINT), and filtering is left to the sourceConstraint stored by
     * createLocations. Example: direct {1}, nested A={1,2} and B={2,3} gives 1, 2, 3.
     */
    private static void addSubSetLocations(List<Location> locationList,
                                           IntSet addedLocationIdSet,
                                           Constraint<Location> locationConstraint,
                                           LocationSets nestedLocationSets) {
        for (int i = 0, n = nestedLocationSets.size(); i < n; i++) {
            final LocationSet nestedLocationSet = nestedLocationSets.get(i);
            // Time-dependent nested sets are already rejected in addNestedLocationSet, so this
            // only restates that rule.
            assert !nestedLocationSet.hasTimeDependentConstraint();
            final Constraint<Location> nestedLocationConstraint = LocationUtils.isTimeDependent(nestedLocationSet, locationConstraint)
                ? Constraint.ALWAYS_VALID_CONSTRAINT : locationConstraint;
            final List<Location> locations = new ArrayList<>();
            nestedLocationSet.addTo(locations, nestedLocationConstraint);
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location location = locations.get(j);
                if (addedLocationIdSet.add(location.getIndex())) {
                    locationList.add(location);
                }
            }
        }
    }

    /**
     * Only fills locations that have no sorting def yet. A location reached through several sets
     * keeps the def of whichever set was built first.
     */
    private static void initSortingAttributeDef(AttributeDef sortingAttributeDef, Locations locations) {
        if (sortingAttributeDef == null)
            return;
        for (int j = 0, m = locations.size(); j < m; j++) {
            Location location = locations.get(j);
            if (location.getSortingAttributeDef() == null) {
                location.initSortingAttributeDef(sortingAttributeDef);
            }
        }
    }

    /**
     * Chainage wins over every other choice. A sortByName flag gives NAME when true and null when
     * false. An unknown attribute id is logged and treated as unsorted.
     */
    private static AttributeDef getSortingAttributeDef(AttributeDefs attributeDefs, SortingChoice sortingChoice, AttributeDef chainageAttributeDef, String id, ConfigFile parentFile) {
        if (chainageAttributeDef != AttributeDef.NONE) {
            return chainageAttributeDef;
        }
        if (sortingChoice == null) {
            return null;
        }
        if (sortingChoice.hasSortByName()) {
            return sortingChoice.getSortByName() ? AttributeDef.NAME : null;
        }
        String sortingLocationAttributeId = sortingChoice.getSortingLocationAttributeId();
        if (sortingLocationAttributeId == null) {
            return null;
        }
        AttributeDef attributeDef = attributeDefs.get(sortingLocationAttributeId);
        if (attributeDef != null) {
            return attributeDef;
        }
        log.error("sortingLocationAttributeId " + sortingLocationAttributeId + " does not exist. LocationSet " + id + '\n' + parentFile);
        return null;
    }

    /**
     * Returns the chainage label attribute only if it exists and is of type TEXT; every missing
     * piece or wrong type yields AttributeDef.NONE, with an error logged for the last two cases.
     */
    private static AttributeDef getlabelAttributeDef(AttributeDefs attributeDefs, SortingChoice sortingChoice, String id, ConfigFile parentFile) {
        if (sortingChoice == null) {
            return AttributeDef.NONE;
        }
        final SortingChoiceSequence sortingChoiceSequence = sortingChoice.getSortingChoiceSequence();
        if (sortingChoiceSequence == null) {
            return AttributeDef.NONE;
        }
        final String labelLocationAttributeId = sortingChoiceSequence.getChainageLabelLocationAttributeId();
        if (labelLocationAttributeId == null) {
            return AttributeDef.NONE;
        }
        final AttributeDef labelLocationAttributeDef = attributeDefs.get(labelLocationAttributeId);
        if (labelLocationAttributeDef == null) {
            log.error("chainageLocationAttributeId " + labelLocationAttributeId + " does not exist. LocationSet " + id + '\n' + parentFile);
            return AttributeDef.NONE;
        }
        if (labelLocationAttributeDef.getType() != AttributeDef.Type.TEXT) {
            log.error("chainageLocationAttributeId " + labelLocationAttributeId + " should be a text attribute instead of " +
                      labelLocationAttributeDef.getType() + ". LocationSet " + id + '\n' + parentFile);
            return AttributeDef.NONE;
        }
        return labelLocationAttributeDef;
    }

    /**
     * Like the label lookup, but the attribute must be of type NUMBER; anything else logs where
     * applicable and yields AttributeDef.NONE, which callers test by identity.
     */
    private static AttributeDef getChainageAttributeDef(AttributeDefs attributeDefs, SortingChoice sortingChoice, String id, ConfigFile parentFile) {
        if (sortingChoice == null) {
            return AttributeDef.NONE;
        }
        final SortingChoiceSequence sortingChoiceSequence = sortingChoice.getSortingChoiceSequence();
        if (sortingChoiceSequence == null) {
            return AttributeDef.NONE;
        }
        final String chainageLocationAttributeId = sortingChoiceSequence.getChainageLocationAttributeId();
        if (chainageLocationAttributeId == null) {
            return AttributeDef.NONE;
        }
        final AttributeDef chainageLocationAttributeDef = attributeDefs.get(chainageLocationAttributeId);
        if (chainageLocationAttributeDef == null) {
            log.error("chainageLocationAttributeId " + chainageLocationAttributeId + " does not exist. LocationSet " + id + '\n' + parentFile);
            return AttributeDef.NONE;
        }
        if (chainageLocationAttributeDef.getType() != AttributeDef.Type.NUMBER) {
            log.error("chainageLocationAttributeId " + chainageLocationAttributeId + " should be a number attribute instead of " +
                      chainageLocationAttributeDef.getType() + ". LocationSet " + id + '\n' + parentFile);
            return AttributeDef.NONE;
        }
        return chainageLocationAttributeDef;
    }

    /**
     * Called only when the set has no items, so both lists start empty and the index sets need not
     * be updated. A location is kept if the constraint holds at any time.
     */
    private static void addAllLocations(RegionLocations regionLocations,
                                        List<Location> resourceLocationList,
                                        List<Location> locationList,
                                        Constraint<Location> locationConstraint) {
        for (int i = 0, n = regionLocations.size(); i < n; i++) {
            Location location = regionLocations.get(i);
            if (location.isConstraintValidForAnyTime(locationConstraint)) {
                locationList.add(location);
                resourceLocationList.add(location);
            }
        }
    }

    /**
     * The caller's leaf pair arrives as locationList and addedLocationIdSet, so the "listed twice"
     * error is raised by the leaf list. Its full list arrives as resourceLocationList and silently
     * skips repeats. Unknown ids are logged; constraint failures are dropped without a message.
     */
    private static void addLocation(String locationId,
                                    RegionLocations regionLocations,
                                    Constraint<Location> locationConstraint,
                                    List<Location> locationList,
                                    IntSet addedLocationIdSet,
                                    List<Location> resourceLocationList,
                                    IntSet addedResourceLocationIdSet,
                                    ConfigFile parentFile,
                                    String locationSetId) {
        Location location = regionLocations.get(locationId);
        if (location == null) {
            log.error("Config.Error: Location Id " + locationId + " in LocationSet " + locationSetId
                      + " does not exist" + '\n' + parentFile);
            return;
        }
        if (!location.isConstraintValidForAnyTime(locationConstraint)) {
            return;
        }
        if (addedLocationIdSet.add(location.getIndex())) {
            locationList.add(location);
        } else {
            log.error("Config.Error: Location Id " + locationId + " in LocationSet " + locationSetId +
                      " is listed twice" + '\n' + parentFile);
        }
        if (addedResourceLocationIdSet.add(location.getIndex())) {
            resourceLocationList.add(location);
        }
    }

    /**
     * The checks run in this order: circular reference, repeat within this set, unknown id, cached
     * or freshly built set, time-dependent constraint, then multi-value attribute use. Each
     * failure logs and skips the item, and only a set that passes all of them is added.
     */
    private static void addNestedLocationSet(AttributeDefs attributeDefs, String nestedLocationSetId,
                                             Map<String, Box<ConfigFile, LocationSetComplexType>> locationIdToLocationSetComplexType,
                                             RegionLocations regionLocations,
                                             Map<String, LocationSet> createdLocationSets,
                                             Set<String> locationSetsInBranch,
                                             Set<String> addedLocationSetIds,
                                             Constraint<Location> locationConstraint,
                                             List<LocationSet> nestedLocationSetList,
                                             ConfigFile parentFile,
                                             String locationSetId) throws Exception {

        final Box<ConfigFile, LocationSetComplexType> locationSetComplexTypeBox = locationIdToLocationSetComplexType.get(nestedLocationSetId);
        if (locationSetsInBranch.contains(nestedLocationSetId)) {
            // With an insertion-ordered branch {A, B} and a reference to A, the message shows
            // A->B->A.
            final String fullBranch = TextUtils.join(locationSetsInBranch.toArray(), "->") + "->" + nestedLocationSetId;
            log.error("Config.Error: Circular reference for nested location sets : " +
                      fullBranch + '\n' + parentFile);
            return;
        }
        try {
            // A repeated id makes extend throw DuplicateException, which is turned into a log
            // entry here.
            CollectionUtils.extend(addedLocationSetIds, nestedLocationSetId);
        } catch (DuplicateException e) {
            log.error("Config.Error: Location Set Id " + nestedLocationSetId + " in LocationSet " + locationSetId +
                      " is listed twice" + '\n' + parentFile);
            return;
        }
        if (locationSetComplexTypeBox == null) {
            log.error("Config.Error: Location Set Id " + nestedLocationSetId + " in LocationSet " + locationSetId +
                      " does not exist" + '\n' + parentFile);
            return;
        }
        LocationSetComplexType locationSetComplexType = locationSetComplexTypeBox.getObject1();
        // The cache is keyed by the id inside the complex type, which is also the key used when
        // storing a freshly built set.
        LocationSet nestedLocationSet = createdLocationSets.get(locationSetComplexType.getId());
        if (nestedLocationSet == null) {
            // A copy of the branch is passed, so ids added during one nested build do not leak
            // into sibling references of this set.
            nestedLocationSet = createLocationSetFromCastor(attributeDefs, locationSetComplexType, locationIdToLocationSetComplexType,
                createdLocationSets, regionLocations, new LinkedHashSet<>(locationSetsInBranch), parentFile);
            // An empty nested set comes back as null and is not cached, so each later reference to
            // it builds it again.
            if (nestedLocationSet == null) {
                return;
            }
            createdLocationSets.put(nestedLocationSet.id, nestedLocationSet);
        }
        if (nestedLocationSet.hasTimeDependentConstraint()) {
            log.error("Config.Error: Time dependent constraint location Set Id " + nestedLocationSetId +
                      " in LocationSet " + locationSetId + " is not allowed" + '\n' + parentFile);
            return;
        }
        if (!validateConstraintAttributeValues(nestedLocationSetId, locationConstraint, parentFile, locationSetId, nestedLocationSet)) {
            return;
        }

        nestedLocationSetList.add(nestedLocationSet);
    }

    /**
     * Walks composite constraints down to their leaves; any failing leaf fails the whole check,
     * and a null constraint passes. A leaf that cannot handle array values fails when its
     * attribute allows multiple values and a member has an array value at any of its times. The
     * attribute is read from the member itself, or from the member's related location for the
     * leaf's relation.
     */
    private static boolean validateConstraintAttributeValues(String nestedLocationSetId, Constraint<Location> locationConstraint,
                                                             ConfigFile parentFile, String locationSetId, LocationSet nestedLocationSet) {
        if (locationConstraint == null) {
            return true;
        }
        final Constraints subConstraints = locationConstraint.getSubConstraints();
        if (subConstraints != Constraints.NONE) {
            for (int i = 0, n = subConstraints.size(); i < n; i++) {
                if (!validateConstraintAttributeValues(nestedLocationSetId, subConstraints.get(i), parentFile, locationSetId, nestedLocationSet)) {
                    return false;
                }
            }
        } else {
            // Leaves that support array values need no inspection of the members.
            if (locationConstraint.isAttributeValueArraySupported()) {
                return true;
            }

            for (int i = 0, n = nestedLocationSet.size(); i < n; i++) {
                final AttributeDef attributeDef = locationConstraint.getAttributeDef();
                if (attributeDef == AttributeDef.NONE || !attributeDef.isMultipleValues()) {
                    continue;
                }
                final LocationRelation locationRelation = locationConstraint.getLocationRelation();
                assert locationRelation != null;
                // LocationRelation.NONE means the member itself; otherwise the related location is
                // looked up with Long.MAX_VALUE as the time, and a missing relation skips the
                // member.
                final Location location = locationRelation == LocationRelation.NONE ? nestedLocationSet.get(i) :
                    (nestedLocationSet.get(i)).getRelatedLocations(Long.MAX_VALUE).get(locationRelation);
                if (location != null) {
                    final int timeCount = location.getTimeCount();
                    for (int m = 0; m < timeCount; m++) {
                        final Attributes attributes = location.getAttributes(location.getTime(m));
                        if (attributes.isArray(attributeDef)) {
                            log.error("Config.Error: Do not use multiple value attribute in location constraint  " +
                                      locationConstraint + " for attribute " + attributeDef + " for location " +
                                      location.getId() + " in location set  " + nestedLocationSetId + " in LocationSet " +
                                      locationSetId + '\n' +
                                      "Multiple value attributes are created by attribute files that contains duplicate location ids" +
                                      '\n' + attributes.getConfigFile(attributeDef) + '\n' + parentFile);
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Collects region locations whose resource set id equals this set's id, adding them to both
     * lists. The caller's full pair arrives as locationList and addedLocationIdSet, so a location
     * already added by an explicit locationId item makes this throw DuplicateException and aborts
     * the whole build. The leaf pair only skips repeats.
     */
    private static void addResourceLocations(String locationSetId,
                                             RegionLocations regionLocations,
                                             List<Location> resourceLocationList,
                                             IntSet addedResourceLocationIdSet,
                                             Constraint<Location> locationConstraint,
                                             List<Location> locationList,
                                             IntSet addedLocationIdSet) {
        boolean constraintContainsRelation = LocationUtils.containsRelation(locationConstraint);
        for (int i = 0, n = regionLocations.size(); i < n; i++) {
            Location location = regionLocations.get(i);
            if (!TextUtils.equals(locationSetId, location.getResourceLocationSetId())) {
                continue;
            }
            // TODO: why isConstraintValidForAnyTime if locationConstraint is null ?
            if (!(constraintContainsRelation && !location.isConstraintValidForAnyTime(locationConstraint))) {
                assert location.isConstraintValidForAnyTime(locationConstraint);
                if (!addedLocationIdSet.add(location.getIndex())) {
                    throw new DuplicateException(null, location, location);
                }
                locationList.add(location);
                if (addedResourceLocationIdSet.add(location.getIndex())) {
                    resourceLocationList.add(location);
                }
            }
        }
    }

    /**
     * Package-private, and all values are expected to be prepared by the factory. Nested sets must
     * not carry a time-dependent constraint, which the assertions check when enabled.
     */
    LocationSet(String id,
                String name,
                String description,
                Locations locations,
                Locations leafLocations,
                LocationSets nestedLocationSets,
                Constraint<Location> constraint,
                AttributeDef sortingAttributeDef,
                AttributeDef labelAttributeDef) {
        assert id != null;
        assert name != null;
        assert description != null;
        assert locations != null;
        assert leafLocations != null;
        assert constraint != null;
        for (int i = 0, n = nestedLocationSets.size(); i < n; i++) {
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

    /**
     * Maps a null def, which the package-private constructor can receive, to AttributeDef.NONE.
     */
    public AttributeDef getLabelAttributeDef() {
        if (this.labelAttributeDef == null) {
            return AttributeDef.NONE;
        }
        return labelAttributeDef;
    }

    /**
     * Compares hash codes before the class check as a cheap early exit. Equality depends only on
     * id, so two sets with the same id but different members are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (hashCode() != o.hashCode()) {
            return false;
        }
        if (LocationSet.class != o.getClass()) {
            return false;
        }
        return equals((LocationSet) o);
    }

    public boolean equals(LocationSet locationSet) {
        if (this == locationSet) {
            return true;
        }
        if (locationSet == null) {
            return false;
        }
        return TextUtils.equals(id, locationSet.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Example: name "Rivers" with id "R1" gives "Rivers (R1)"; when the name defaulted to the
        // id, the id alone is shown.
        if (toString == null) {
            if (name.equals(id)) {
                toString = id;
            } else {
                toString = name + " (" + id + ')';
            }
        }
        return toString;
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public Location get(String locationId) {
        return locations.get(locationId);
    }

    /**
     * This and the other Locations methods below forward to locations, so they see the filtered,
     * merged and sorted members, never leafLocations.
     */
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

    @Override
    public Locations retainAll(Locations locations) {
        return this.locations.retainAll(locations);
    }

    @Override
    public Locations retainAll(Set<Location> locations) {
        return this.locations.retainAll(locations);
    }

    @Override
    public Geometry getPointsGeometry(long anyTime) {
        return locations.getPointsGeometry(anyTime);
    }

    @Override
    public Geometry getPointsGeometry(long anyTime, AttributeDef xAttributeDef, AttributeDef yAttributeDef) {
        return locations.getPointsGeometry(anyTime, xAttributeDef, yAttributeDef);
    }

    @Override
    public Geometry getPolygonsGeometry(GeoDatum geoDatum, long anyTime) {
        return locations.getPolygonsGeometry(geoDatum, anyTime);
    }

    @Override
    public Geometry getLinesGeometry(long anyTime) {
        return locations.getLinesGeometry(anyTime);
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
    public void addTo(Collection<Location> locationArrayList, Constraint<Location> constraint) {
        locations.addTo(locationArrayList, constraint);
    }

    @Override
    public void addTo(Period period, long[] times) {
        locations.addTo(period, times);
    }

    @Override
    public boolean isTimeDependent() {
        return locations.isTimeDependent();
    }

    @Override
    public long getMemorySize() {
        // Counts this object's shallow size plus locations; nested sets and leafLocations are not
        // added.
        return clasz.getShallowMemorySize() + locations.getMemorySize();
    }

    public LocationSets getNestedLocationSets() {
        return nestedLocationSets;
    }

    public Locations getLeafLocations() {
        return leafLocations;
    }

    public AttributeDef getChainageAttributeDef() {
        // The chainage def is only stored inside an UnmodifiableLocationList, so every other
        // member form reports NONE.
        if (!(locations instanceof UnmodifiableLocationList)) {
            return AttributeDef.NONE;
        }
        return ((UnmodifiableLocationList)locations).getChainageAttribute();
    }

    public boolean isChainageAvailable() {
        AttributeDef chainageAttributeDef = getChainageAttributeDef();
        if (chainageAttributeDef == AttributeDef.NONE) {
            return false;
        }
        // True only when every member has the chainage attribute somewhere in its visible period;
        // with 3 of 4 members covered the result is false.
        final int chainageCount = this.locations.count(l -> l.isAttributeAvailableAnyWhereInVisiblePeriod(chainageAttributeDef));
        return chainageCount == this.locations.size();
    }

    @Override
    public int compareTo(LocationSet set) {
        // Orders by name, then by id to break ties between equally named sets.
        int i = name.compareTo(set.name);
        if (i != 0) {
            return i;
        }
        return id.compareTo(set.id);
    }

    public Constraint getConstraint() {
        return constraint;
    }

    public boolean hasTimeDependentConstraint() {
        // The stored constraint is non-null only when createLocations found the constraint time
        // dependent for these members.
        return locations instanceof UnmodifiableLocationList &&
               ((UnmodifiableLocationList) locations).getTimeDependentConstraint() != null;
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }
}
