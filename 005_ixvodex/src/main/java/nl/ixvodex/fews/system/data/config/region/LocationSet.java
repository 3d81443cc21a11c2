/*
 * Builds location sets from parsed configuration objects and answers queries on them.
 * createLocationSetFromCastor gathers a set's members from explicit location ids, from nested sets
 * (built recursively and memoised in a shared map, with a path of visited ids for cycle
 * detection), from resource-file locations, or from every region location when nothing is listed.
 * It then filters them by the configured constraint, optionally sorts them or orders them by
 * chainage, and stores the result under its id. An instance delegates most queries to its wrapped
 * Locations and keeps two one-entry caches for contains. createSubLocationSets splits an existing
 * set into child sets by the values of a text function.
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

import javax.annotation.concurrent.Immutable;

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
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Immutable
 * Time dependent constraint is not allowed for nested LocationSet
 */
@Immutable
public final class LocationSet implements Locations, Comparable<LocationSet> {
    /**
     * Type token used to build LocationSet arrays (nested sets, empty child arrays) and to report
     * the shallow memory size.
     */
    public static final Clasz<LocationSet> clasz = Clasz.get(LocationSet.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Taken from IdentityKey.next() at construction; it is exposed through getIdentityKey and
     * takes no part in equals or hashCode.
     */
    private final long identityKey = IdentityKey.next();
    private final String id;
    private final String name;
    private final String description;
    /**
     * Members in final order, as chosen by createLocations: Location.NONE, a single Location, an
     * UnmodifiableLocationList, or a subset of a single nested set.
     */
    private final Locations locations;
    /**
     * Only members that were listed directly, found through resource files, or taken from all
     * region locations; locations that come in through nested sets are not included.
     */
    private final Locations leafLocations;
    private final LocationSet[] nestedLocationSets;
    /**
     * The configured constraint, extended with an attribute-exists condition when a chainage
     * attribute is set.
     */
    private final Constraint<Location> constraint;
    /**
     * Null means no sorting; chainage, name or a location attribute otherwise.
     */
    private final AttributeDef sortingAttributeDef;
    /**
     * Lazily built display text; see toString.
     */
    private String toString = null;
    private final AttributeDef labelAttributeDef;
    /**
     * One-entry caches for contains, compared by identity; each remembers only the last hit or
     * miss.
     */
    private Location lastContainsLocation = null;
    private Location lastNotContainsLocation = null;

    /**
     * Finds or builds the set for one configured item. It returns early if the id is already in
     * locationSets, which also lets nested sets shared by several parents be built once. It
     * collects direct ids, nested sets and resource locations into index-deduplicated lists,
     * shapes the ordered Locations in createLocations and registers the result by id. visitedIds
     * must hold the ids on the current nesting path so addNestedLocationSet can detect cycles.
     * errorOnEmptyByFile decides whether an empty result is logged as an error.
     */
    public static LocationSet createLocationSetFromCastor(AttributeDefs attributeDefs,
                                                          LocationSetComplexType locationSet,
                                                          Map<String, Box<ConfigFile, LocationSetComplexType>> locationSetComplexTypeById,
                                                          Map<String, LocationSet> locationSets,
                                                          RegionLocations allLocations,
                                                          Set<String> visitedIds,
                                                          ConfigFile configFile,
                                                          Map<ConfigFile, Boolean> errorOnEmptyByFile) throws Exception {
        Arguments.require.notNull(locationSet).notNull(allLocations);

        // The memo check comes before the interrupt check, so sets that are already built are
        // returned even on an interrupted thread.
        LocationSet existingSet = locationSets.get(locationSet.getId());
        if (existingSet != null) return existingSet;
        // Stop when the thread is interrupted
        ThreadUtils.checkInterrupted();
        String id = TextUtils.intern(locationSet.getId());
        assert id != null;
        // The name falls back to the id and the description to an empty string, because the
        // constructor asserts that both are non-null.
        String name = TextUtils.intern(locationSet.getName(), id);
        String description = TextUtils.intern(locationSet.getDescription(), "");
        final List<Location> setLocations = new ArrayList<Location>(locationSet.getLocationSetComplexTypeChoiceCount());
        // Location indices seen so far in the full set; they keep a location that is reached twice
        // (directly and again through a nested set) from being added twice.
        final IntSet locationIndices = new IntSet();
        // Separate index set for leaf members, used to report a location id listed twice in this
        // set.
        final IntSet leafLocationIndexes = new IntSet();
        final List<Location> leafLocations = new ArrayList<Location>(locationSet.getLocationSetComplexTypeChoiceCount());
        final Set<String> nestedIds = new HashSet<String>(locationSet.getLocationSetComplexTypeChoiceCount());
        Constraint<Location> predefinedConstraint = ConstraintUtils.createAllValidConstraintFromCastor(
                attributeDefs,
                allLocations.getRelations(),
                locationSet.getConstraints(),
                id,
                RegionConfigType.LOCATIONS,
                configFile);

        // When a numeric chainage attribute is configured, the constraint is widened to also
        // require that the attribute exists on the location itself (LocationRelation.NONE).
        // Locations without a chainage value are therefore dropped before ordering.
        AttributeDef chainageAttributeDef = getChainageAttributeDef(attributeDefs, locationSet.getSortingChoice(), id, configFile);
        if (!chainageAttributeDef.isNone()) {
            predefinedConstraint = ConstraintUtils.createAllValidConstraint(
                    new Constraints(predefinedConstraint,
                            ConstraintUtils.createAttributeExistsConstraint(LocationRelation.NONE, chainageAttributeDef)));
        }

        // Added before any nested set is resolved, so a nested reference back to this id is seen
        // as circular.
        visitedIds.add(id);
        final List<LocationSet> list = new ArrayList<LocationSet>();
        boolean hasResourceLocations = false;
        if (locationSet.getLocationSetComplexTypeChoiceCount() > 0) {
            for (int i = 0, length = locationSet.getLocationSetComplexTypeChoiceCount(); i < length; i++) {
                // Each choice item carries one kind of entry: a location id, a nested set id, or a
                // resource source (shape file, CSV file or database table).
                LocationSetComplexTypeChoiceItem item = locationSet.getLocationSetComplexTypeChoice(i).getLocationSetComplexTypeChoiceItem();
                String locationId = item == null ? null : item.getLocationId();
                String nestedId = item == null ? null : item.getLocationSetId();
                LocationSetShapeFileComplexType esriShapeFile = item == null ? null : item.getEsriShapeFile();
                LocationSetCsvFileComplexType csvFile = item == null ? null : item.getCsvFile();
                LocationSetDatabaseTableComplexType table = item == null ? null : item.getTable();
                if (locationId != null)   //LocationId
                    addLocation(locationId, allLocations, predefinedConstraint,
                            leafLocations, leafLocationIndexes, setLocations,
                            locationIndices, configFile, id
                    );
                else if (nestedId != null) {//Location set
                    addNestedLocationSet(attributeDefs, nestedId, locationSetComplexTypeById, allLocations, locationSets,
                            visitedIds, nestedIds, predefinedConstraint, list, configFile, id, errorOnEmptyByFile);
                } else {
                    // A resource entry only raises a flag; the locations are read after the loop
                    // in one pass, so several resource items add their locations only once.
                    if (esriShapeFile != null || csvFile != null || table != null) {
                        hasResourceLocations = true;
                    }
                }
            }
        }
        // Resource locations come after the directly listed ids in setLocations. Locations from
        // nested sets are added later still, inside createLocations, so the unsorted order is:
        // direct ids, then resource locations, then nested members.
        if (hasResourceLocations) // Only when resource files were configured
            addResourceLocations(locationSet.getId(), allLocations, leafLocations, leafLocationIndexes, predefinedConstraint,
                    setLocations, locationIndices);
        // A set with no entries at all means every region location that passes the constraint.
        if (locationSet.getLocationSetComplexTypeChoiceCount() == 0)
            addAllLocations(allLocations, leafLocations, setLocations, predefinedConstraint);
        LocationSet[] nestedLocationsSet = clasz.newArrayFrom(list);
        Locations leafLocationsList = LocationUtils.asList(leafLocations);
        // A chainage attribute, when present, overrides any other sorting choice.
        AttributeDef sortingAttributeDef = getSortingAttributeDef(attributeDefs, locationSet.getSortingChoice(), chainageAttributeDef, id, configFile);
        AttributeDef labelAttributeDef = getLabelAttributeDef(attributeDefs, locationSet.getSortingChoice(), id, configFile);
        Locations orderedLocations = createLocations(setLocations, locationIndices, predefinedConstraint,
                chainageAttributeDef, nestedLocationsSet, sortingAttributeDef,
                id, configFile);
        // Not applied to chainage sets, whose order comes from the chainage attribute in
        // UnmodifiableLocationList.
        if (chainageAttributeDef.isNone()) initSortingAttributeDef(sortingAttributeDef, orderedLocations);
        // An empty result still produces a LocationSet; it is only logged.
        if (orderedLocations.isEmpty())
            logErrorEmptyLocationSet(configFile, errorOnEmptyByFile, id);
        LocationSet result = new LocationSet(id, name, description, orderedLocations,
                leafLocationsList, nestedLocationsSet, predefinedConstraint, sortingAttributeDef, labelAttributeDef);

        // Keyed by the interned id, which the memo lookup at the top of this method and in
        // addNestedLocationSet relies on.
        return CollectionUtils.intern(locationSets, result.id, result);
    }

    /**
     * Logs at error level only when the map holds an explicit false for this file; a missing entry
     * or true logs at debug level.
     */
    private static void logErrorEmptyLocationSet(ConfigFile configFile, Map<ConfigFile, Boolean> errorOnEmptyByFile, String id) {
        if (errorOnEmptyByFile.get(configFile) != null &&
                !errorOnEmptyByFile.get(configFile)) {
            log.error("Config.Error: Location set is empty %s%n%s", id, configFile);
        } else log.debug("Location set %s is empty.", id);
    }

    /**
     * Evaluates the sub-location-set id function on every member and groups the members by each
     * text value it returns. Each group becomes a child LocationSet whose id is that value, and
     * the children are handed to consumer in the order in which their values were first seen,
     * which the LinkedHashMap keeps. If the function cannot be built, nothing is produced.
     */
    public static void createSubLocationSets(final AttributeDefs attributeDefs,
                                             final LocationRelations relations,
                                             LocationSetComplexTypeSequence showSubsetOn,
                                             final LocationSet locationSet,
                                             final ConfigFile configFile,
                                             final Consumer<LocationSet, Exception> consumer
    ) throws Exception {
        final TextAttributeFunction function = new TextAttributeFunction(attributeDefs, relations,
                TaskRunDescriptor.NONE, showSubsetOn.getSubLocationSetIdFunction(), configFile,
                "Sub locations sets for locationSet %s", locationSet);
        // A configuration error in the function yields no sub sets rather than an exception.
        if (function.isError()) return;

        final LinkedHashMap<String, TripleBox<Integer, ArrayBuilder<Location>, IntSet>> map =
                new LinkedHashMap<String, TripleBox<Integer, ArrayBuilder<Location>, IntSet>>();

        // Gather sub location sets for function values
        locationSet.forEach(
                location -> {
                    // The function is evaluated at time Long.MIN_VALUE; a location may yield
                    // several values and so land in several groups.
                    int count = function.getValueCount(location, Long.MIN_VALUE);
                    for (int i = 0; i < count; i++) {
                        String value = function.getText(location, Long.MIN_VALUE, i);
                        if (value != null) {
                            final int index = i;
                            // The box holds the value index that created the group, the members,
                            // and their indices. Example: location A yields ["x","y"] and B yields
                            // ["y"]; the groups are x={A} with index 0 and y={A,B} with index 1.
                            TripleBox<Integer, ArrayBuilder<Location>, IntSet> box = map.computeIfAbsent(value,
                                    (String key) -> new TripleBox<Integer, ArrayBuilder<Location>, IntSet>(index,
                                            Location.clasz.newArrayBuilder(), new IntSet()));
                            // The IntSet keeps a location out of a group twice when the function
                            // returns the same value at two indices.
                            if (box.getValue2().add(location.getIndex()))
                                box.getValue1().add(location);
                        }
                    }
                }
        );

        // Create sub location sets
        CollectionUtils.forEach(map,
                (String value, TripleBox<Integer, ArrayBuilder<Location>, IntSet> box) -> {
                    value = TextUtils.intern(value);
                    final Integer sampleIndex = box.getValue0();
                    // A group is created only together with its first member, so locations[0]
                    // always exists and serves as the sample for the name function.
                    final Location[] locations = box.getValue1().build();

                    final String name = getSubLocationSetName(attributeDefs, relations, showSubsetOn, value,
                            locations[0], sampleIndex, configFile);

                    Locations set;
                    AttributeDef chainageAttributeDef = locationSet.getChainageAttributeDef();
                    // Chainage sets are wrapped as a sorted UnmodifiableLocationList carrying the
                    // parent's chainage attribute, so getChainageAttributeDef keeps working on the
                    // children; otherwise a plain list is used.
                    if (chainageAttributeDef.isNone()) {
                        set = LocationUtils.asList(locations);
                    } else {
                        set = new UnmodifiableLocationList(box.getValue1().build(), true, null, chainageAttributeDef);
                    }
                    // Child sets have an empty description, no leaf locations and no nested sets,
                    // and they reuse the parent's constraint, sorting and label definitions.
                    LocationSet childSet = new LocationSet(value, name, "",
                            set, Location.NONE, clasz.emptyArray(), locationSet.constraint, locationSet.sortingAttributeDef,
                            locationSet.labelAttributeDef);
                    consumer.accept(childSet);
                }
        );
    }

    /**
     * Returns the name function's text for the sample location, or defaultName (the group value)
     * when no name function is configured, it has an error, or the result is null. The value index
     * is clamped to the last value the function yields for that location. Example: a group created
     * at index 2, with a name function that returns one value, reads index min(2, 0) = 0.
     */
    private static String getSubLocationSetName(AttributeDefs attributeDefs,
                                                LocationRelations relations,
                                                LocationSetComplexTypeSequence showSubsetOn,
                                                String defaultName,
                                                Location location,
                                                int index,
                                                ConfigFile configFile) {
        if (showSubsetOn.getSubLocationSetNameFunction() == null) return defaultName;
        TextAttributeFunction function = new TextAttributeFunction(attributeDefs, relations, TaskRunDescriptor.NONE,
                showSubsetOn.getSubLocationSetNameFunction(), configFile,
                "Location set name function for location set %s", defaultName);
        if (function.isError()) return defaultName;

        return TextUtils.intern(function.getText(location, Long.MIN_VALUE, Math.min(index, function.getValueCount(location, Long.MIN_VALUE) - 1)),
                defaultName);
    }

    /**
     * Decides which Locations object backs the new set. Nested members are merged in, and sorting
     * is applied when a sorting definition exists. The constraint is kept on the result only when
     * it depends on time or modifiers, because only then must membership be evaluated again later.
     * The shape is Location.NONE for no members, the lone Location for one member without such a
     * constraint, and UnmodifiableLocationList otherwise.
     */
    private static Locations createLocations(final List<Location> setLocations,
                                             final IntSet locationIndices,
                                             final Constraint<Location> predefinedConstraint,
                                             AttributeDef chainageAttributeDef,
                                             final LocationSet[] nestedLocationsSet,
                                             final AttributeDef sortingAttributeDef,
                                             final String id, ConfigFile configFile) {
        // Shortcut: with no own locations, exactly one nested set, the same sorting definition
        // (ObjectUtils.equals also matches two nulls) and no chainage, the nested set's subset is
        // reused. getSubSet returns the nested set itself when nothing is filtered out.
        if (setLocations.isEmpty() && nestedLocationsSet.length == 1 &&
                ObjectUtils.equals(nestedLocationsSet[0].sortingAttributeDef, sortingAttributeDef) &&
                chainageAttributeDef.isNone()) {
            // Shortcut when only one set is added
            return nestedLocationsSet[0].getSubSet(predefinedConstraint);
        }

        addSubSetLocations(setLocations, locationIndices, predefinedConstraint, nestedLocationsSet);
        Location[] orderedLocations = Location.clasz.newArrayFrom(setLocations);
        // Checked after merging, so duplicated chainage values from either direct or nested
        // members make the whole set empty, and the caller then also logs it as empty.
        if (chainageAttributeDef.isMultipleValues()) {
            log.error("Config.Error: Chainage attribute %s for location set %s has multiple values which is not allowed. " +
                            "Make sure the attribute file only contains each location once. %n%s",
                    chainageAttributeDef.getId(), id, configFile);
            return Location.NONE;
        }
        // Locations are compared at time Long.MAX_VALUE.
        if (sortingAttributeDef != null)
            Arrays.sort(orderedLocations, (locationA, locationB) -> LocationUtils.compare(locationA, locationB, sortingAttributeDef, Long.MAX_VALUE));
        boolean isTimeDependent = predefinedConstraint.isModifierDependent() ||
                LocationUtils.isTimeDependent(orderedLocations, predefinedConstraint);
        // A constraint that can be resolved statically has already been applied while collecting,
        // so it is not carried into the list.
        Constraint<Location> importedConstraint = isTimeDependent ? predefinedConstraint : null;
        if (orderedLocations.length == 0)
            return Location.NONE;
        else if (orderedLocations.length == 1 && importedConstraint == null)
            return orderedLocations[0];
        else
            return new UnmodifiableLocationList(orderedLocations, sortingAttributeDef != null, importedConstraint,
                    chainageAttributeDef);
    }

    /**
     * Appends each nested set's members to setLocations, skipping any index already present, so a
     * location keeps the position of its first occurrence. When the constraint depends on time or
     * modifiers for a nested set, all its members are taken unfiltered and filtering is left to
     * the constraint that createLocations attaches to the list.
     */
    private static void addSubSetLocations(final List<Location> setLocations, final IntSet locationIndices,
                                           final Constraint<Location> predefinedConstraint,
                                           final LocationSet[] nestedLocationsSet) {
        for (LocationSet nestedSet : nestedLocationsSet) {
            // Nested sets are rejected earlier if they carry a time-dependent constraint; these
            // asserts restate that precondition.
            assert !nestedSet.hasTimeDependentConstraint();
            assert !nestedSet.isModifierDependentSet();
            Constraint<Location> constraint = LocationUtils.isTimeDependent(nestedSet, predefinedConstraint) ||
                    predefinedConstraint.isModifierDependent() ?
                    Constraint.ALWAYS_VALID_CONSTRAINT.<Location>cast() :
                    predefinedConstraint;
            final List<Location> locations = new ArrayList<Location>();
            nestedSet.addTo(locations, constraint);
            final int locationCount = locations.size();
            for (int i = 0; i < locationCount; i++) {
                final Location location = locations.get(i);
                if (locationIndices.add(location.getIndex()))
                    setLocations.add(location);
            }
        }
    }

    /**
     * Gives each member that still has no sorting definition this set's definition; a location
     * that already has one, for example from another set, keeps it. A null definition changes
     * nothing.
     */
    private static void initSortingAttributeDef(AttributeDef sortingAttributeDef, Locations locations) {
        if (sortingAttributeDef == null) return;
        locations.forEachWhere(
                l -> l.getSortingAttributeDef() == null,
                l -> l.initSortingAttributeDef(sortingAttributeDef));
    }

    /**
     * Reads the text attribute that labels chainage points. A missing choice, an unknown id or a
     * non-text attribute all yield AttributeDef.NONE, the latter two after logging a config error.
     */
    private static AttributeDef getLabelAttributeDef(final AttributeDefs attributeDefs, final SortingChoice sortingChoice,
                                                     final String id, final ConfigFile configFile) {
        if (sortingChoice == null) return AttributeDef.NONE;
        SortingChoiceSequence sequence = sortingChoice.getSortingChoiceSequence();
        if (sequence == null) return AttributeDef.NONE;
        final String attributeId = sequence.getChainageLabelLocationAttributeId();
        if (attributeId == null) return AttributeDef.NONE;
        AttributeDef attributeDef = attributeDefs.get(attributeId);
        if (attributeDef == null) {
            log.error("Config.Error: chainageLocationAttributeId %s does not exist. LocationSet %s%n%s",
                    attributeId, id, configFile);
            return AttributeDef.NONE;
        }
        if (attributeDef.getType() != AttributeDef.Type.TEXT) {
            log.error("Config.Error: chainageLocationAttributeId %s should be a text attribute instead of %s. LocationSet %s%n%s",
                    attributeId, attributeDef.getType(), id, configFile);
            return AttributeDef.NONE;
        }
        return attributeDef;
    }

    /**
     * Chainage wins whenever it is set. An explicit sortByName gives NAME when true and no sorting
     * when false, and in both cases sortingLocationAttributeId is not consulted. An unknown
     * attribute id is logged and treated as unsorted (null).
     */
    private static AttributeDef getSortingAttributeDef(final AttributeDefs attributeDefs, final SortingChoice sortingChoice,
                                                       AttributeDef chainageAttributeDef,
                                                       final String id, final ConfigFile configFile) {
        if (!chainageAttributeDef.isNone()) return chainageAttributeDef;
        if (sortingChoice == null) return null;
        if (sortingChoice.hasSortByName())
            return sortingChoice.getSortByName() ? AttributeDef.Predefined.NAME : null;
        final String attributeId = sortingChoice.getSortingLocationAttributeId();
        if (attributeId == null) return null;
        AttributeDef attributeDef = attributeDefs.get(attributeId);
        if (attributeDef != null) return attributeDef;
        log.error("Config.Error: sortingLocationAttributeId %s does not exist. LocationSet %s%n%s",
                attributeId, id, configFile);
        return null;
    }

    /**
     * Resolves the chainage attribute from the sorting sequence. It must exist and be numeric;
     * otherwise AttributeDef.NONE is returned, after a config error when an id was given but is
     * invalid. It is package-private, so other classes in the region package can call it as well.
     */
    static AttributeDef getChainageAttributeDef(final AttributeDefs attributeDefs, final SortingChoice sortingChoice,
                                                final String id, final ConfigFile configFile) {
        if (sortingChoice == null) return AttributeDef.NONE;
        SortingChoiceSequence sequence = sortingChoice.getSortingChoiceSequence();
        if (sequence == null) return AttributeDef.NONE;
        final String attributeId = sequence.getChainageLocationAttributeId();
        if (attributeId == null) return AttributeDef.NONE;
        AttributeDef attributeDef = attributeDefs.get(attributeId);
        if (attributeDef == null) {
            log.error("Config.Error: chainageLocationAttributeId %s does not exist. LocationSet %s%n%s",
                    attributeId, id, configFile);
            return AttributeDef.NONE;
        }
        if (attributeDef.getType() != AttributeDef.Type.NUMBER) {
            log.error("Config.Error: chainageLocationAttributeId %s should be a number attribute instead of %s. LocationSet %s%n%s",
                    attributeId, attributeDef.getType(), id, configFile);
            return AttributeDef.NONE;
        }
        return attributeDef;
    }

    /**
     * Adds each region location that passes the constraint at some time or for some modifier to
     * both the full list and the leaf list.
     */
    private static void addAllLocations(final RegionLocations allLocations,
                                        final List<Location> leafLocations,
                                        final List<Location> setLocations,
                                        final Constraint<Location> predefinedConstraint) {
        allLocations.forEachWhere(
                location -> location.isConstraintValidForAnyTimeOrAnyModifier(predefinedConstraint),
                location -> {
                    setLocations.add(location);
                    leafLocations.add(location);
                }
        );
    }

    /**
     * Adds one directly listed location. An unknown id is logged and skipped. A location that
     * fails the constraint is dropped without a message. A repeat of the same id in this set is
     * logged as listed twice and not added again.
     */
    private static void addLocation(final String id,
                                    final RegionLocations allLocations,
                                    final Constraint<Location> predefinedConstraint,
                                    final List<Location> leafLocations,
                                    final IntSet leafLocationIndexes,
                                    final List<Location> setLocations,
                                    final IntSet locationIndices,
                                    final ConfigFile configFile,
                                    final String setId) {
        final Location location = allLocations.get(id);
        if (location == null) {
            log.error("Config.Error: Location Id %s in LocationSet %s does not exist%n%s",
                    id, setId, configFile);
        } else {
            if (!location.isConstraintValidForAnyTimeOrAnyModifier(predefinedConstraint))
                return;
            if (leafLocationIndexes.add(location.getIndex()))
                leafLocations.add(location);
            else
                log.error("Config.Error: Location Id %s in LocationSet %s is listed twice%n%s",
                        id, setId, configFile);

            // The separate set index is checked again because locationIndices is the structure
            // shared later with resource and nested members.
            if (locationIndices.add(location.getIndex()))
                setLocations.add(location);
        }
    }

    /**
     * Resolves one nested set reference and appends it to list, or logs a config error and skips
     * it. The possible failures are a cycle, a repeated reference in this set, an unknown id, a
     * time-dependent constraint in the nested set, or multi-valued attributes used in this set's
     * constraint.
     */
    private static void addNestedLocationSet(AttributeDefs attributeDefs,
                                             final String nestedId,
                                             final Map<String, Box<ConfigFile, LocationSetComplexType>> locationSetComplexTypeById,
                                             final RegionLocations allLocations,
                                             final Map<String, LocationSet> locationSets,
                                             final Set<String> visitedIds,
                                             Set<String> nestedLocationSetIds,
                                             final Constraint<Location> predefinedConstraint,
                                             final List<LocationSet> list,
                                             final ConfigFile configFile,
                                             final String setId,
                                             final Map<ConfigFile, Boolean> errorOnEmptyByFile) throws Exception {
        // visitedIds holds the current nesting path. Example: A nests B and B nests A; while
        // building B the path is {A, B}, so the reference to A logs "A->B->A" and is skipped.
        if (visitedIds.contains(nestedId)) {
            String path = String.format("%s->%s",
                    TextUtils.join(visitedIds.toArray(), "->"),
                    nestedId);
            log.error("Config.Error: Circular reference for nested location sets : %s%n%s",
                    path, configFile);
            return;
        }
        try {
            // extend signals a repeated id with DuplicateException, which is reported as listed
            // twice.
            CollectionUtils.extend(nestedLocationSetIds, nestedId);
        } catch (DuplicateException e) {
            log.error("Config.Error: Location Set Id %s in LocationSet %s is listed twice%n%s",
                    nestedId, setId, configFile);
            return;
        }

        LocationSet nestedSet = locationSets.get(nestedId);
        if (nestedSet == null) { // Not created yet, create it now
            Box<ConfigFile, LocationSetComplexType> nestedLocationTypeBox = locationSetComplexTypeById.get(nestedId);
            if (nestedLocationTypeBox == null) {
                log.error("Config.Error: Location Set Id %s in LocationSet %s does not exist%n%s",
                        nestedId, setId, configFile);
                return;
            }
            // Each recursive call gets its own copy of the path, so sibling branches that share a
            // nested set are not reported as circular.
            nestedSet = createLocationSetFromCastor(attributeDefs, nestedLocationTypeBox.getObject1(),
                    locationSetComplexTypeById, locationSets, allLocations, new LinkedHashSet<String>(visitedIds),
                    configFile, errorOnEmptyByFile);
        }

        // Nested sets must be statically filterable, because their members are merged into the
        // parent list; the constructor asserts the same rule.
        if (nestedSet.hasTimeDependentConstraint()) {
            log.error("Config.Error: Time dependent constraint in nested location set %s " +
                    "inside location set %s is not allowed%n%s", nestedId, setId, configFile);
            return;
        }

        if (!validateConstraintAttributeValues(nestedId, predefinedConstraint, configFile, setId, nestedSet)) return;
        list.add(nestedSet);
    }

    /**
     * Returns false (after logging) when a constraint leaf compares a multi-valued attribute
     * against a location of the nested set that actually holds an array value for it at any of its
     * times. Composite constraints are checked through their sub-constraints only. A leaf that
     * supports array values, or whose attribute is not multi-valued, passes. A null constraint
     * passes.
     */
    private static boolean validateConstraintAttributeValues(String nestedId, Constraint<Location> constraint,
                                                             ConfigFile configFile, String setId, LocationSet nestedSet) {
        // Check if locations in location set have multiple values.
        // LocationSet constraints do not support multiple values
        if (constraint == null) return true;
        final Constraints subConstraints = constraint.getSubConstraints();
        if (!subConstraints.isNone()) {
            for (int i = 0, length = subConstraints.size(); i < length; i++)

                if (!validateConstraintAttributeValues(nestedId, subConstraints.get(i), configFile, setId, nestedSet))
                    return false;
            return true;
        }
        if (constraint.isAttributeValueArraySupported()) return true;
        for (int locIndex = 0, locSize = nestedSet.size(); locIndex < locSize; locIndex++) {
            AttributeDef attributeDef = constraint.getAttributeDef();
            if (attributeDef.isNone() || !attributeDef.isMultipleValues())
                continue;
            LocationRelation locationRelation = constraint.getLocationRelation();
            assert locationRelation != null;
            // With a relation, the related location (resolved at time Long.MAX_VALUE) is checked
            // instead of the member itself; a missing related location is skipped.
            Location location = locationRelation.isNone() ? nestedSet.get(locIndex) :
                    nestedSet.get(locIndex).getRelatedLocations(Long.MAX_VALUE).get(locationRelation);

            if (location != null) {
                int attributeCount = location.getTimeCount();
                // Every time at which the location has attributes is inspected, so an array value
                // at any time fails the check.
                for (int timeIndex = 0; timeIndex < attributeCount; timeIndex++) {
                    Attributes attributes = location.getAttributes(location.getTime(timeIndex));
                    if (attributes.isArray(attributeDef)) {
                        log.error("Config.Error: Do not use multiple value attribute in location constraint " +
                                        " %s for attribute %s for location %s in location set " +
                                        " %s in LocationSet %s%n" +
                                        // Explain that multiple values are possible for location sets and not for location constraints
                                        "Multiple value attributes are created by attribute files that contains duplicate location ids%n%s%n%s",
                                constraint, attributeDef, location.getId(), nestedId, setId,
                                attributes.getConfigFile(attributeDef), configFile);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds the region locations whose resource location set id equals this set's id. The
     * constraint is re-evaluated in the filter only when it involves a location relation; for the
     * others, the assert records the expectation that they already satisfy it. A resource location
     * whose index is already in the set, for instance because it was also listed by id, throws
     * DuplicateException instead of being logged.
     */
    private static void addResourceLocations(final String id,
                                             final RegionLocations allLocations,
                                             final List<Location> leafLocations,
                                             final IntSet leafLocationIndexes,
                                             final Constraint<Location> predefinedConstraint,
                                             final List<Location> setLocations,
                                             final IntSet locationIndices) {
        final boolean containsRelation = LocationUtils.containsRelation(predefinedConstraint);
        allLocations.forEachWhere(
                loc -> TextUtils.equals(id, loc.getResourceLocationSetId()) &&
                        (!containsRelation || loc.isConstraintValidForAnyTimeOrAnyModifier(predefinedConstraint)),
                location -> {
                    assert location.isConstraintValidForAnyTimeOrAnyModifier(predefinedConstraint);
                    if (!locationIndices.add(location.getIndex()))
                        throw new DuplicateException(null, location, location);
                    setLocations.add(location);

                    // The leaf list deduplicates quietly, since the set index check above has
                    // already thrown on any repeat.
                    if (leafLocationIndexes.add(location.getIndex()))
                        leafLocations.add(location);
                }
        );
    }


    /**
     * Package-private; instances come from createLocationSetFromCastor and createSubLocationSets.
     * id, name, description, locations, leafLocations and constraint must be non-null, and no
     * nested set may carry a time-dependent constraint; these are checked only by assertions.
     */
    LocationSet(
            final String id,
            final String name,
            final String description,
            final Locations locations,
            final Locations leafLocations,
            final LocationSet[] nestedLocationSets,
            final Constraint<Location> constraint,
            final AttributeDef sortingAttributeDef,
            AttributeDef labelAttributeDef) {

        assert id != null;
        assert name != null;
        assert description != null;
        assert locations != null;
        assert leafLocations != null;
        assert constraint != null;

        for (LocationSet nestedLocationSet : nestedLocationSets) {
            assert !nestedLocationSet.hasTimeDependentConstraint();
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
        // A null label definition is reported as AttributeDef.NONE.
        return labelAttributeDef == null ? AttributeDef.NONE : labelAttributeDef;
    }

    /**
     * Identity rests on the id alone. The hash comparison is a cheap early reject before the exact
     * class check, so subclasses or other Locations never equal a LocationSet.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (LocationSet.class != o.getClass()) return false;
        return equals((LocationSet) o);
    }

    public boolean equals(final LocationSet o) {
        if (this == o) return true;
        if (o == null) return false;
        return TextUtils.equals(id, o.id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Shows the id alone when name equals id, otherwise "name (id)"; for example name "Rivers", id
     * "rv" gives "Rivers (rv)". The text is built once and cached.
     */
    public String toString() {
        if (toString == null) {
            if (name.equals(id))
                toString = id;
            else
                toString = String.format("%s (%s)", name, id);
        }
        return toString;
    }


    @Deprecated
    public Location get(final String id) {
        return locations.get(id);
    }

    public Location get(final int index) {
        return locations.get(index);
    }

    public Location getFirst() {
        return locations.getFirst();
    }

    public int size() {
        return locations.size();
    }

    /**
     * Repeated queries for the same location object skip the delegate lookup. A new location
     * replaces only the cache entry of its own outcome.
     */
    public boolean contains(final Location location) {
        if (location == lastContainsLocation) return true;
        if (location == lastNotContainsLocation) return false;
        if (locations.contains(location)) {
            lastContainsLocation = location;
            return true;
        }
        lastNotContainsLocation = location;
        return false;
    }

    public int indexOf(final Location location) {
        return locations.indexOf(location);
    }

    /**
     * Returns this set itself when the delegate keeps every member (signalled by returning the
     * same instance), so callers keep the set's identity, name and constraint.
     */
    public Locations retainAll(final Locations retainLocationList) {
        Locations retained = locations.retainAll(retainLocationList);
        if (retained == locations) return this; // All matched
        else return retained;
    }

    @Override
    public Locations retainAll(Set<Location> retainLocations) {
        Locations retained = locations.retainAll(retainLocations);
        if (retained == locations) return this; // All matched
        else return retained;
    }

    public Geometry getPointsGeometry(final long time) {
        return locations.getPointsGeometry(time);
    }

    public Geometry getPointsGeometry(final long time, final AttributeDef lonDef, final AttributeDef latDef) {
        return locations.getPointsGeometry(time, lonDef, latDef);
    }

    public Geometry getPolygonsGeometry(final GeoDatum datum, final long time) {
        return locations.getPolygonsGeometry(datum, time);
    }

    public Geometry getLinesGeometry(final long time) {
        return locations.getLinesGeometry(time);
    }

    public Location[] getPolygonlessLocations() {
        return locations.getPolygonlessLocations();
    }

    public boolean isPolygonAvailableForEveryLocation() {
        return locations.isPolygonAvailableForEveryLocation();
    }

    public boolean isLineAvailableForEveryLocation() {
        return locations.isLineAvailableForEveryLocation();
    }

    public Locations getSorted() {
        return locations.getSorted();
    }

    /**
     * Like retainAll, a subset that filters nothing out is reported as this set rather than the
     * bare list; createLocations relies on this for its single-nested-set shortcut.
     */
    public Locations getSubSet(Constraint<Location> constraint) {
        Locations subSet = locations.getSubSet(constraint);
        if (subSet == locations) return this;
        return subSet;
    }

    public Locations getVisible(Period period) {
        return locations.getVisible(period);
    }

    @Override
    public void addTo(Collection<Location> locations, Constraint<Location> constraint) {
        // Adds the delegate's members that pass the constraint to the caller's collection;
        // addSubSetLocations uses this to merge nested sets.
        this.locations.addTo(locations, constraint);
    }

    @Override
    public void addTo(Period period, long[] times) {
        locations.addTo(period, times);
    }

    public boolean hasVisibilityPeriod() {
        return locations.hasVisibilityPeriod();
    }

    public boolean isTimeDependentSet() {
        return locations.isTimeDependentSet();
    }

    public boolean isModifierDependentSet() {
        return locations.isModifierDependentSet();
    }

    /**
     * Counts this object's shallow size plus the wrapped locations.
     */
    public long getMemorySize() {
        return clasz.getShallowMemorySize() + locations.getMemorySize();
    }

    public int getNestedLocationSetsCount() {
        return nestedLocationSets.length;
    }

    public void forEachNestedLocationSet(Consumer<LocationSet, Error> f) {
        ObjectArrayUtils.forEach(nestedLocationSets, f);
    }

    public Locations getLeafLocations() {
        return leafLocations;
    }

    /**
     * Only an UnmodifiableLocationList carries chainage; a set that ended up empty or as a single
     * Location reports NONE.
     */
    public AttributeDef getChainageAttributeDef() {
        if (!(locations instanceof UnmodifiableLocationList)) return AttributeDef.NONE;
        return ((UnmodifiableLocationList) locations).getChainageAttribute();
    }

    public boolean isChainageAvailable() {
        return !getChainageAttributeDef().isNone();
    }

    /**
     * Orders by name, with the id breaking ties between equal names.
     */
    public int compareTo(final LocationSet that) {
        final int c = this.name.compareTo(that.name);
        if (c != 0) return c;
        return this.id.compareTo(that.id);
    }

    public Constraint<Location> getConstraint() {
        return constraint;
    }

    /**
     * True only when createLocations attached a time- or modifier-dependent constraint to the
     * list.
     */
    public boolean hasTimeDependentConstraint() {
        return locations instanceof UnmodifiableLocationList &&
                ((UnmodifiableLocationList)locations).getTimeOrModifierDependentConstraint() != null;
    }

    public long getIdentityKey() {
        return identityKey;
    }

    /**
     * Collects into timeSet the times at which a time- or modifier-dependent constraint may change
     * the outcome, using the attribute and relation change times of the members. It does nothing
     * when the set carries no such constraint.
     */
    public void findTimeDependentConstraintChangeTimes(final TimeSet timeSet) {
        if (!(locations instanceof UnmodifiableLocationList)) return;
        final Constraint<Location> constraint = ((UnmodifiableLocationList) locations).getTimeOrModifierDependentConstraint();
        if (constraint == null) return;
        findConstraintChangeTimes(timeSet, constraint);
    }

    /**
     * Walks the constraint tree depth-first. For each sub-constraint and for the constraint
     * itself, it adds attribute change times and, when a location relation is used, relation
     * change times over any time.
     */
    private void findConstraintChangeTimes(TimeSet timeSet, Constraint<Location> constraint) {
        Constraints subConstraints = constraint.getSubConstraints();
        for (int i = 0; i < subConstraints.size(); i++) {
            Constraint<Location> con = subConstraints.get(i);
            findAttributeChangeTimes(timeSet, con);
            LocationRelation locationRelation = con.getLocationRelation();
            if (!locationRelation.isNone())
                findLocationRelationChangeTimes(Period.ANY_TIME, timeSet, locationRelation);
            findConstraintChangeTimes(timeSet, con);
        }
        findAttributeChangeTimes(timeSet, constraint);
        LocationRelation locationRelation = constraint.getLocationRelation();
        if (!locationRelation.isNone())
            findLocationRelationChangeTimes(Period.ANY_TIME, timeSet, locationRelation);
    }

    /**
     * Locations without time-dependent attributes or relations are skipped, since they add no
     * change times.
     */
    private void findAttributeChangeTimes(final TimeSet timeSet, final Constraint<?> con) {
        final AttributeDef attributeDef = con.getAttributeDef();
        if (attributeDef.isNone())
            return;
        locations.forEach((Location location) -> {
            if (!location.hasTimeDependentAttributesOrRelations()) return;
            location.findChangeTimes(attributeDef, timeSet);
        });
    }

    /**
     * A null or empty relation list does nothing; otherwise each member reports relation change
     * times only, with attributes and visibility switched off.
     */
    public void findLocationRelationChangeTimes(final Period dataPeriod, final TimeSet timeSet, LocationRelation ... locationRelations) {
        if (locationRelations == null || locationRelations.length == 0) return;
        locations.forEach((Location location) -> {
            location.findChangeTimes(dataPeriod, false, false, AttributeDef.clasz.emptyArray(), locationRelations, timeSet);
        });
    }

    /**
     * Asks each member for change times with both attribute and visibility flags on, passing empty
     * attribute and relation lists.
     */
    public void findLocationVisibilityChangeTimes(final Period dataPeriod, final TimeSet timeSet) {
        locations.forEach((Location location) -> {
            location.findChangeTimes(dataPeriod, true, true, AttributeDef.clasz.emptyArray(), LocationRelation.clasz.emptyArray(), timeSet);
        });
    }

    /**
     * @param dataPeriod mandatory for fetching change times
     * @param timeSet collected change times
     * @param attributeDefs attributes to find change times for, nothing is done when null or empty
     * @param gettingAttributes true to get attribute change times
     * @param gettingLocationVisibility true to get location visibility change times
     */
    public void findAttributeChangeTimes(final Period dataPeriod, final TimeSet timeSet,
                                         final AttributeDef[] attributeDefs,
                                         final boolean gettingAttributes,
                                         final boolean gettingLocationVisibility)
    {
        // Each member reports change times for the given attributes only, with no relations.
        if (attributeDefs == null || attributeDefs.length == 0) return;
        locations.forEach((Location location) -> {
            location.findChangeTimes(dataPeriod, gettingAttributes, gettingLocationVisibility, attributeDefs,
                    LocationRelation.clasz.emptyArray(), timeSet);
        });
    }
}
