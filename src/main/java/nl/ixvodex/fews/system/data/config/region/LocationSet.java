/*
 * Builds immutable location sets from parsed config elements and serves each one as a read-only
 * Locations view. createLocationSetFromCastor resolves one element into its members: explicit
 * location ids, nested sets (built on demand, cached in locationSetsById, with visitedIds catching
 * cycles), locations tagged with the set id by shape, GeoJSON, csv or table sources, or every
 * region location when the element lists nothing, each filtered by the set's constraint.
 * createLocations then merges, sorts and wraps these, keeping the constraint only when it depends
 * on time or modifier. createSubLocationSets can split a finished set into groups keyed by a text
 * function. Query methods delegate to the wrapped locations, with contains caching its last hit
 * and miss, and the class also collects constraint change times and exports members to a shape
 * file with a dbf table.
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
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetComplexTypeSequence;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetDatabaseTableComplexType;
import nl.ixvodex.fews.castor.LocationSetGeoJSonComplexType;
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
import nl.ixvodex.util.FastComparable;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * LocationSet is a unmodifiable list of locations. Time dependent or modifier dependent locations that do not belong to the list at a given time and modifier can be contained in the LocationSet.
 * To only list the current locations of the list you need to apply the constraint of the location set.
 */
@Immutable
public final class LocationSet implements Locations, FastComparable<LocationSet> {

    /**
     * Provides the typed array builders and empty arrays for nested sets, and the shallow size
     * used in getMemorySize.
     */
    public static final Clasz<LocationSet> clasz = Clasz.get(LocationSet.class);
    private static final Logger log = LogManager.getLogger();
    private final long identityKey = IdentityKey.next();
    private final String id;
    private final String name;
    /**
     * Members as seen by every query method; depending on createLocations this is Location.NONE, a
     * single Location, an UnmodifiableLocationList, or a subset shared with a nested set.
     */
    private final Locations locations;
    /**
     * Only locations added directly by id, by resource files or as the whole region; members that
     * come from nested sets are never leaves, and sub location sets get Location.NONE.
     */
    private final Locations leafLocations;
    /**
     * Nested sets accepted by addNestedLocationSet; each one passed the time-dependence and
     * multiple-value checks, and the constructor asserts the former.
     */
    private final LocationSet[] nestedLocationSets;
    /**
     * The full configured constraint, including the chainage attribute-exists check when chainage
     * is set; it is kept here even when createLocations dropped it from the member list.
     */
    private final Constraint<Location> constraint;
    private final AttributeDef sortingAttributeDef;
    private final AttributeDef labelAttributeDef;
    /**
     * Built lazily on the first toString call and returned unchanged afterwards.
     */
    private @Nullable String toString = null;
    /**
     * One-entry caches for contains; because the members never change after construction, a cached
     * answer stays correct.
     */
    private @Nullable Location lastContainsLocation = null;
    private @Nullable Location lastNotContainsLocation = null;

    /**
     * Builds the set for one config element, or returns the one already in locationSetsById.
     * visitedIds holds the ids on the current nesting path, and the id of this element is added to
     * it. Nested sets are resolved recursively, so a set referenced before its definition is still
     * built once and shared.
     */
    static LocationSet createLocationSetFromCastor(
            AttributeDefs attributeDefs,
            LocationSetComplexType typeElement,
            Map<String, Box<ConfigFile, LocationSetComplexType>> castorSets,
            Map<String, LocationSet> locationSetsById,
            RegionLocations regionLocations,
            Set<String> visitedIds,
            ConfigFile configFile,
            Map<ConfigFile, Boolean> emptyLocationSetErrorFlags,
            TabularConfigFileInfos tabularConfigFileInfos
    ) throws Exception {

        Arguments.require
                .notNull(typeElement)
                .notNull(regionLocations);

        //Check if we already have a locationset for this id
        LocationSet locationSet = locationSetsById.get(typeElement.getId());
        // Returning the cached instance makes every reference to one id share a single set and
        // stops recursion for sets built earlier.
        if (locationSet != null) return locationSet;

        ThreadUtils.checkInterrupted();

        String id = TextUtils.intern(typeElement.getId());
        assert id != null;

        String name = TextUtils.intern(typeElement.getName(), id);
        ArrayBuilder<Location> locations = Location.clasz.newArrayBuilder();
        IntSet locationIndices = new IntSet(); // bijhouden om aan te kunnen geven dat een locatie slechts 1 keer in een locatieset mag voorkomen
        // Leaf and member indices are tracked apart: a location listed by id and also reached
        // through a nested set is stored once in each list, and only a second direct listing is
        // reported.
        IntSet leafLocationIndices = new IntSet();
        ArrayBuilder<Location> leafLocations = Location.clasz.newArrayBuilder();
        // Detects a nested set id that is listed twice inside this one element.
        Set<String> nestedIds = new HashSet<>(typeElement.getLocationSetComplexTypeChoiceCount());
        Constraint<Location> constraint = ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs, regionLocations.getRelations(), typeElement.getConstraints(), id, RegionConfigType.LOCATIONS, configFile);

        AttributeDef chainageAttributeDef = getChainageAttributeDef(attributeDefs, typeElement.getSortingChoice(), id, configFile);
        // With a chainage attribute, members must also carry that attribute, so the constraint
        // becomes an all-valid combination of the configured constraint and an attribute-exists
        // check.
        if (!chainageAttributeDef.isNone()) {
            Constraint<Location> chainageAttributeExistsConstraint = ConstraintUtils.createAttributeExistsConstraint(LocationRelation.NONE, chainageAttributeDef);
            constraint = ConstraintUtils.createAllValidConstraint(new Constraints<>(constraint, chainageAttributeExistsConstraint));
        }
        // Adding this id before the children are processed lets addNestedLocationSet detect a path
        // such as A->B->A.
        visitedIds.add(id);
        ArrayBuilder<LocationSet> nestedLocationSets = clasz.newArrayBuilder();
        // Resource items are not read one by one; the flag makes addResourceLocations run once
        // after the loop, however many file or table items there are.
        boolean defineLayerLocationSet = false;
        // Add the union of zero or more location sets and/or zero or more locations and/or shape, GeoJSON, csv or table locations
        for (int i = 0, n = typeElement.getLocationSetComplexTypeChoiceCount(); i < n; i++) {
            LocationSetComplexTypeChoiceItem choiceItemType = typeElement.getLocationSetComplexTypeChoice(i).getLocationSetComplexTypeChoiceItem();
            // An item without content leaves all six values null and matches none of the branches
            // below.
            String locationId = choiceItemType == null ? null : choiceItemType.getLocationId();
            String locationSetId = choiceItemType == null ? null : choiceItemType.getLocationSetId();
            LocationSetShapeFileComplexType esriShapeFile = choiceItemType == null ? null : choiceItemType.getEsriShapeFile();
            LocationSetGeoJSonComplexType geoJsonFile = choiceItemType == null ? null : choiceItemType.getGeoJsonFile();
            LocationSetCsvFileComplexType csvFile = choiceItemType == null ? null : choiceItemType.getCsvFile();
            LocationSetDatabaseTableComplexType table = choiceItemType == null ? null : choiceItemType.getTable();

            // The kinds are tested in this order and only the first non-null one is used for an
            // item.
            if (locationId != null) {
                addLocation(locationId, regionLocations, constraint, leafLocations, leafLocationIndices, locations, locationIndices, configFile, id);
            } else if (locationSetId != null) {
                addNestedLocationSet(attributeDefs, locationSetId, castorSets, regionLocations, locationSetsById, visitedIds, nestedIds, constraint, nestedLocationSets, configFile, id, emptyLocationSetErrorFlags, tabularConfigFileInfos);
            } else if (esriShapeFile != null || geoJsonFile != null || csvFile != null || table != null) {
                defineLayerLocationSet = true;
            }
        }
        // Before sorting, member order is: explicit ids in config order, then resource locations,
        // then members of nested sets, which createLocations appends.
        if (defineLayerLocationSet) {
            // A resource location already added by id makes addResourceLocations throw
            // DuplicateException, which ends this build.
            addResourceLocations(typeElement.getId(), regionLocations, leafLocations, leafLocationIndices, constraint, locations, locationIndices);
        }
        // An element with no items takes every region location that can pass the constraint at
        // some time or modifier; these become its leaves too.
        if (typeElement.getLocationSetComplexTypeChoiceCount() == 0) {
            addAllLocations(regionLocations, leafLocations, locations, constraint);
        }

        LocationSet[] nested = nestedLocationSets.build();
        Locations leafs = LocationUtils.asList(leafLocations);
        // A configured chainage attribute overrides every other sorting choice, see
        // getSortingAttributeDef.
        AttributeDef sortingAttributeDef = getSortingAttributeDef(attributeDefs, typeElement.getSortingChoice(), chainageAttributeDef, id, configFile);
        AttributeDef labelAttributeDef = getLabelAttributeDef(attributeDefs, typeElement.getSortingChoice(), id, configFile);
        Locations locs = createLocations(locations, locationIndices, constraint, chainageAttributeDef, nested, sortingAttributeDef, id, configFile);
        // Skipped for chainage sets; otherwise members still sorted by NAME take this set's
        // sorting attribute.
        if (chainageAttributeDef.isNone()) {
            initSortingAttributeDef(sortingAttributeDef, locs);
        }

        // An empty set is still created and stored; only the log level depends on the file's flag.
        if (locs.isEmpty())
            logErrorEmptyLocationSet(configFile, emptyLocationSetErrorFlags, id);

        locationSet = new LocationSet(id, name, locs, leafs, nested, constraint, sortingAttributeDef, labelAttributeDef);
        return CollectionUtils.intern(locationSetsById, locationSet.id, locationSet);
    }

    /**
     * Logs an error only when the file has a flag and it is false; a missing or true flag gives a
     * debug line. Example: flag absent gives debug, flag false gives the Config.Error line.
     */
    private static void logErrorEmptyLocationSet(final ConfigFile configFile, final Map<ConfigFile, Boolean> emptyLocationSetErrorFlags, final String id) {
        if (emptyLocationSetErrorFlags.get(configFile) != null && !emptyLocationSetErrorFlags.get(configFile))
            log.error("Config.Error: Location set is empty %s%n%s", id, configFile);
        else
            log.debug("Location set %s is empty.", id);
    }

    /**
     * Splits a built set into sub sets keyed by the text that the sub location set id function
     * yields for each member, and passes each new set to the consumer in first-seen order. A
     * function that fails to parse produces no sub sets at all.
     */
    static void createSubLocationSets(
            AttributeDefs attributeDefs,
            LocationRelations locationRelations,
            LocationSetComplexTypeSequence typeElement,
            LocationSet locationSet,
            ConfigFile configFile,
            Consumer<LocationSet, Exception> locationSets) throws Exception {

        TextAttributeFunction function = new TextAttributeFunction(attributeDefs, locationRelations, TaskRunDescriptor.NONE, typeElement.getLocationSetComplexTypeSequenceItem().getSubLocationSetIdFunction(), configFile, TextUtils.lazyFormat("Sub locations sets for locationSet %s", locationSet));
        if (function.isError())
            return;

        // Map sub location set id to its value index, member locations and member location indices
        Map<String, TripleBox<Integer, ArrayBuilder<Location>, IntSet>> subLocationSets = new LinkedHashMap<>();

        // Group the locations of the location set by sub location set id
        locationSet.forEach(location -> {
            // The function may yield several values per location, so one location can join several
            // sub sets; Long.MIN_VALUE is passed as the evaluation time.
            for (int i = 0, n = function.getValueCount(location, Long.MIN_VALUE); i < n; ++i) {
                String id = function.getText(location, Long.MIN_VALUE, i);
                if (id == null) continue;
                // The value index of the first location that produced an id is stored and later
                // used to pick the matching name value.
                final int i1 = i;
                TripleBox<Integer, ArrayBuilder<Location>, IntSet> subLocationSet = subLocationSets.computeIfAbsent(id, key -> new TripleBox<>(i1, Location.clasz.newArrayBuilder(), new IntSet()));
                // The IntSet stops a location from being added twice to one sub set when the
                // function yields the same id at two indices.
                if (subLocationSet.getValue2().add(location.getIndex()))
                    subLocationSet.getValue1().add(location);
            }
        });

        // Create locations sets with reduced locations
        CollectionUtils.forEach(subLocationSets, (key, value) -> {
            String id = TextUtils.intern(key);
            Integer index = value.getValue0();
            Location[] members = value.getValue1().build();
            // members is never empty here, since a group only exists after a location was added to
            // it.
            String name = getSubLocationSetName(attributeDefs, locationRelations, typeElement, id, members[0], index, configFile);
            AttributeDef chainageAttributeDef = locationSet.getChainageAttributeDef();
            // For a chainage parent the members are already in chainage order, so the list is
            // marked as sorted and keeps the chainage attribute.
            Locations array = chainageAttributeDef.isNone()
                    ? LocationUtils.asList(members)
                    : new UnmodifiableLocationList(value.getValue1().build(), true, null, chainageAttributeDef);
            // Sub sets have no leaves and no nested sets, and share the parent's constraint,
            // sorting and label attributes.
            LocationSet result = new LocationSet(
                    id,
                    name,
                    array,
                    Location.NONE,
                    clasz.emptyArray(),
                    locationSet.constraint,
                    locationSet.sortingAttributeDef,
                    locationSet.labelAttributeDef
            );
            locationSets.accept(result);
        });
    }

    /**
     * Without a name function, or when it fails to parse, the sub set id doubles as its name.
     */
    private static String getSubLocationSetName(
            AttributeDefs attributeDefs,
            LocationRelations locationRelations,
            LocationSetComplexTypeSequence typeElement,
            String id, Location location,
            int index,
            ConfigFile configFile) {

        String nameFunction = typeElement.getLocationSetComplexTypeSequenceItem().getSubLocationSetNameFunction();
        if (nameFunction == null)
            return id;

        TextAttributeFunction function = new TextAttributeFunction(
                attributeDefs,
                locationRelations,
                TaskRunDescriptor.NONE,
                nameFunction, configFile,
                TextUtils.lazyFormat("Location set name function for location set %s", id)
        );
        if (function.isError())
            return id;

        // The index is clamped to the last value of the name function for this location; example:
        // id taken from index 2 while the name function yields 2 values, so value 1 is used.
        String name = function.getText(location, Long.MIN_VALUE, Math.min(index, function.getValueCount(location, Long.MIN_VALUE) - 1));
        return TextUtils.intern(name, id);
    }

    /**
     * Merges direct and nested members into the final Locations and picks its form: a reused
     * nested subset, Location.NONE when empty, the single Location for one static member,
     * otherwise an UnmodifiableLocationList.
     */
    private static Locations createLocations(
            ArrayBuilder<Location> locations,
            IntSet locationIndices,
            Constraint<Location> constraint,
            AttributeDef chainageAttributeDef,
            LocationSet[] nestedLocationSets,
            AttributeDef sortingAttributeDef,
            String locationSetId,
            ConfigFile configFile) {

        // Reuse needs no direct members, exactly one nested set sorted by the same attribute, and
        // no chainage; getSubSet then hands back the nested set itself when the constraint removes
        // nothing.
        if ((locations.isEmpty() && nestedLocationSets.length == 1 && nestedLocationSets[0].sortingAttributeDef == sortingAttributeDef) && chainageAttributeDef.isNone()) {
            // Prevent copying array by reuse of the subset from the subset location set
            return nestedLocationSets[0].getSubSet(constraint);
        }

        addSubSetLocations(locations, locationIndices, constraint, nestedLocationSets);
        Location[] array = locations.build();

        // A chainage attribute with more than one value per location empties the whole set instead
        // of choosing one value.
        if (chainageAttributeDef.isMultipleValues()) {
            log.error("Config.Error: Chainage attribute %s for location set %s has multiple values which is not allowed. Make sure the attribute file only contains each location once. %n%s", chainageAttributeDef.getId(), locationSetId, configFile);
            return Location.NONE;
        }
        if (!sortingAttributeDef.isNone()) {
            // Sorted once here, with Long.MAX_VALUE passed as the time to LocationUtils.compare.
            Arrays.sort(array, (l1, l2) -> LocationUtils.compare(l1, l2, sortingAttributeDef, Long.MAX_VALUE));
        }
        boolean isModifierDependent = constraint.isModifierDependent();
        // The constraint stays on the list only when it depends on modifiers or, for these
        // members, on time; otherwise every member already passed it while being added, so it is
        // dropped.
        Constraint<Location> dynamicConstraint = isModifierDependent || LocationUtils.isTimeDependent(array, constraint)
                ? constraint
                : null;

        // An empty result maps to Location.NONE even when a dynamic constraint was found.
        if (array.length == 0)
            return Location.NONE;

        // A single static member serves as the Locations itself; with a dynamic constraint even
        // one member needs the list so that the constraint can be applied later.
        if (array.length == 1 && dynamicConstraint == null)
            return array[0];

        return new UnmodifiableLocationList(array, !sortingAttributeDef.isNone(), dynamicConstraint, chainageAttributeDef);
    }

    /**
     * Only reduce list when you know that nested does not have a time dependent constraint or a modifier dependent constraint.
     */
    private static void addSubSetLocations(final ArrayBuilder<Location> locations, final IntSet locationIndices, final Constraint<Location> constraint, final LocationSet[] nestedLocationSets) {
        for (LocationSet nestedSet : nestedLocationSets) {
            assert !nestedSet.hasTimeDependentConstraint();
            assert !nestedSet.isModifierDependentSet();
            // For a time or modifier dependent constraint, each member is tested for any time or
            // modifier; otherwise addTo filters the nested members with the constraint in one
            // pass.
            if (LocationUtils.isTimeDependent(nestedSet, constraint) || constraint.isModifierDependent()) {
                // Nested set is time or modifier dependent, check each location
                int n = nestedSet.size();
                for (int i = 0; i < n; i++) {
                    Location location = nestedSet.get(i);
                    if (!location.isConstraintValidForAnyTimeOrAnyModifier(constraint)) continue;
                    // locationIndices drops members already added directly or by an earlier nested
                    // set, so the first occurrence keeps its position.
                    if (locationIndices.add(location.getIndex()))
                        locations.add(location);
                }
            } else {
                // Get sublist
                List<Location> subList = new ArrayList<>();
                nestedSet.addTo(subList, constraint);
                for (int i = 0, n = subList.size(); i < n; i++) {
                    Location location = subList.get(i);
                    if (locationIndices.add(location.getIndex()))
                        locations.add(location);
                }
            }
        }
    }

    /**
     * Locations are shared objects, so only those still sorted by the predefined NAME are changed;
     * a location that belongs to several sorted sets keeps the first other attribute it received.
     */
    private static void initSortingAttributeDef(AttributeDef sortingAttributeDef, final Locations locations) {
        if (sortingAttributeDef.isNone()) return;
        locations.forEachWhere(l -> l.getSortingAttributeDef() == AttributeDef.Predefined.NAME, l -> l.initSortingAttributeDef(sortingAttributeDef));
    }

    //######################## Sorting attributes and values ######################

    private static AttributeDef getLabelAttributeDef(AttributeDefs attributeDefs, final @Nullable SortingChoice typeElement, final String locationSetId, ConfigFile configFile) {
        // The label attribute is read from the chainage sequence and must be a text attribute; any
        // missing part gives NONE, and an unknown id or wrong type is logged and also gives NONE.
        if (typeElement == null) return AttributeDef.NONE;
        final SortingChoiceSequence sortingChoiceSequenceType = typeElement.getSortingChoiceSequence();
        if (sortingChoiceSequenceType == null) return AttributeDef.NONE;
        final String labelAttributeDefId = sortingChoiceSequenceType.getChainageLabelLocationAttributeId();
        if (labelAttributeDefId == null) return AttributeDef.NONE;
        final AttributeDef attributeDef = attributeDefs.get(labelAttributeDefId);
        if (attributeDef == null) {
            log.error("Config.Error: chainageLocationAttributeId %s does not exist. LocationSet %s%n%s", labelAttributeDefId, locationSetId, configFile);
            return AttributeDef.NONE;
        }
        if (attributeDef.getType() != AttributeDef.Type.TEXT) {
            log.error("Config.Error: chainageLocationAttributeId %s should be a text attribute instead of %s. LocationSet %s%n%s", labelAttributeDefId, attributeDef.getType(), locationSetId, configFile);
            return AttributeDef.NONE;
        }
        return attributeDef;
    }

    private static AttributeDef getSortingAttributeDef(
            AttributeDefs attributeDefs,
            final @Nullable SortingChoice typeElement,
            AttributeDef chainageAttributeDef,
            final String locationSetId,
            final ConfigFile configFile) {
        // Priority: chainage attribute, then the sortByName flag when present (true gives NAME,
        // false gives NONE even if a sorting attribute id is set), then the sorting attribute id.
        if (!chainageAttributeDef.isNone()) return chainageAttributeDef;
        if (typeElement == null) return AttributeDef.NONE;
        if (typeElement.hasSortByName()) return typeElement.getSortByName() ? AttributeDef.Predefined.NAME : AttributeDef.NONE;
        final String attributeId = typeElement.getSortingLocationAttributeId();
        if (attributeId == null) return AttributeDef.NONE;
        final AttributeDef sortingAttributeDef = attributeDefs.get(attributeId);
        if (sortingAttributeDef != null)
            return sortingAttributeDef;
        log.error("Config.Error: sortingLocationAttributeId %s does not exist. LocationSet %s%n%s", attributeId, locationSetId, configFile);
        return AttributeDef.NONE;
    }

    static AttributeDef getChainageAttributeDef(AttributeDefs attributeDefs, final @Nullable SortingChoice typeElement, final String locationSetId, ConfigFile configFile) {
        // The chainage attribute must be a number attribute; an unknown id or a different type is
        // logged and gives NONE, so no chainage is used.
        if (typeElement == null) return AttributeDef.NONE;
        final SortingChoiceSequence sortingChoiceSequenceType = typeElement.getSortingChoiceSequence();
        if (sortingChoiceSequenceType == null) return AttributeDef.NONE;
        final String chainageAttributeDefId = sortingChoiceSequenceType.getChainageLocationAttributeId();
        if (chainageAttributeDefId == null) return AttributeDef.NONE;
        final AttributeDef result = attributeDefs.get(chainageAttributeDefId);
        if (result == null) {
            log.error("Config.Error: chainageLocationAttributeId %s does not exist. LocationSet %s%n%s", chainageAttributeDefId, locationSetId, configFile);
            return AttributeDef.NONE;
        }
        if (result.getType() != AttributeDef.Type.NUMBER) {
            log.error("Config.Error: chainageLocationAttributeId %s should be a number attribute instead of %s. LocationSet %s%n%s", chainageAttributeDefId, result.getType(), locationSetId, configFile);
            return AttributeDef.NONE;
        }
        return result;
    }

    /**
     * No index sets are updated here; the caller only runs this for an element without items, so
     * nothing else adds members.
     */
    private static void addAllLocations(RegionLocations regionLocations, ArrayBuilder<Location> leafLocations, ArrayBuilder<Location> locations, Constraint<Location> constraint) {
        regionLocations.forEachWhere(
                l -> l.isConstraintValidForAnyTimeOrAnyModifier(constraint),
                l -> {
                    locations.add(l);
                    leafLocations.add(l);
                });
    }

    /**
     * An unknown id is logged, while a known location that fails the constraint for every time and
     * modifier is dropped without a log line.
     */
    private static void addLocation(
            String locationId,
            RegionLocations regionLocations,
            Constraint<Location> constraint,
            ArrayBuilder<Location> leafLocations,
            final IntSet leafIndices, ArrayBuilder<Location> locations,
            final IntSet locationIndices,
            final ConfigFile configFile,
            final String locationSetId) {

        final Location location = regionLocations.get(locationId);
        if (location == null) {
            log.error("Config.Error: Location Id %s in LocationSet %s does not exist%n%s", locationId, locationSetId, configFile);
        } else if (location.isConstraintValidForAnyTimeOrAnyModifier(constraint)) {
            if (leafIndices.add(location.getIndex()))
                leafLocations.add(location);
            else
                log.error("Config.Error: Location Id %s in LocationSet %s is listed twice%n%s", locationId, locationSetId, configFile);
            if (locationIndices.add(location.getIndex()))
                locations.add(location);
        }
    }

    private static void addNestedLocationSet(
            AttributeDefs attributeDefs,
            String nestedId,
            Map<String, Box<ConfigFile, LocationSetComplexType>> castorSets,
            RegionLocations regionLocations,
            Map<String, LocationSet> locationSetsById,
            Set<String> visitedIds,
            Set<String> nestedIds,
            Constraint<Location> constraint,
            ArrayBuilder<LocationSet> nestedLocationSets,
            ConfigFile configFile,
            String parentId,
            Map<ConfigFile, Boolean> emptyLocationSetErrorFlags,
            TabularConfigFileInfos tabularConfigFileInfos) throws Exception {

        // A nested id already on the path means a cycle; the message shows the path, for example
        // A->B->A.
        if (visitedIds.contains(nestedId)) {
            String error = String.format("%s->%s", TextUtils.join(visitedIds.toArray(), "->"), nestedId);
            log.error("Config.Error: Circular reference for nested location sets : %s%n%s", error, configFile);
            return;
        }
        try {
            // CollectionUtils.extend throws DuplicateException for an id already in nestedIds,
            // which is how a repeated listing is detected.
            CollectionUtils.extend(nestedIds, nestedId);
        } catch (DuplicateException ignore) {
            log.error("Config.Error: Location Set Id %s in LocationSet %s is listed twice%n%s", nestedId, parentId, configFile);
            return;
        }
        LocationSet nestedSet = locationSetsById.get(nestedId);
        if (nestedSet == null) {
            // A set referenced before it was built is created here from castorSets, with its own
            // config file.
            Box<ConfigFile, LocationSetComplexType> pair = castorSets.get(nestedId);
            if (pair == null) {
                log.error("Config.Error: Location Set Id %s in LocationSet %s does not exist%n%s", nestedId, parentId, configFile);
                return;
            }
            // The copy keeps sibling paths apart: when A nests B and C and both nest D, the visit
            // of D under C does not see B and is not reported as circular.
            nestedSet = createLocationSetFromCastor(attributeDefs, pair.getObject1(), castorSets, locationSetsById, regionLocations, new LinkedHashSet<>(visitedIds), pair.getObject0(), emptyLocationSetErrorFlags, tabularConfigFileInfos);
        }

        // Nested sets with a time or modifier dependent constraint are not allowed
        if (nestedSet.hasTimeDependentConstraint()) {
            Constraint<Location> timeDependentConstraint = nestedSet.getTimeDependentConstraint();
            log.error("Config.Error: Time dependent constraint %s in nested location set %s inside location set %s is not allowed%n%s", timeDependentConstraint, nestedId, parentId, configFile);
            return;
        }

        if (!validateConstraintAttributeValues(nestedId, constraint, configFile, parentId, nestedSet, tabularConfigFileInfos))
            return;

        nestedLocationSets.add(nestedSet);
    }

    /**
     * Returns false after logging when this constraint, or any sub constraint searched depth
     * first, tests an attribute that holds an array value for a member of the nested set at one of
     * its times. Constraints that accept array values, and a null constraint, pass.
     */
    private static boolean validateConstraintAttributeValues(
            final String nestedId,
            @Nullable final Constraint<Location> constraint,
            final ConfigFile configFile,
            final String parentId,
            final LocationSet nestedSet,
            TabularConfigFileInfos tabularConfigFileInfos) {
        if (constraint == null)
            return true;
        Constraints<Location> subConstraints = constraint.getSubConstraints();
        if (!subConstraints.isNone()) {
            // Iterate sub constraints
            for (int i = 0, n = subConstraints.size(); i < n; i++) {
                Constraint<Location> subConstraint = subConstraints.get(i);
                if (!validateConstraintAttributeValues(nestedId, subConstraint, configFile, parentId, nestedSet, tabularConfigFileInfos)) {
                    return false;
                }
            }
            return true;
        }

        if (constraint.isAttributeValueArraySupported()) {
            // Multiple value attributes are supported by this constraint
            return true;
        }

        // Only check array values for simple constraint (without sub constraints) that do not support array values

        for (int locationIndex = 0, n = nestedSet.size(); locationIndex < n; locationIndex++) {

            AttributeDef attributeDef = constraint.getAttributeDef();
            // A constraint without an attribute, or on an attribute that cannot hold multiple
            // values, never fails here.
            if (attributeDef.isNone() || !attributeDef.isMultipleValues()) continue;

            LocationRelation relation = constraint.getLocationRelation();
            // With a relation, the related location at Long.MAX_VALUE is checked instead of the
            // member, and members without that relation are skipped.
            Location location = relation.isNone()
                    ? nestedSet.get(locationIndex)
                    : nestedSet.get(locationIndex).getRelatedLocations(Long.MAX_VALUE).get(relation);
            if (location == null) continue;

            // Each time of the location is checked, so an array value at any single time rejects
            // the nested set.
            for (int timeIndex = 0, m = location.getTimeCount(); timeIndex < m; timeIndex++) {
                long time = location.getTime(timeIndex);
                if (location.getAttributes(time).isArray(attributeDef)) {
                    log.error(
                            "Config.Error: Do not use multiple value attribute in location constraint  %s for attribute %s for location %s in location set  %s in LocationSet %s%n" +
                                    "Multiple value attributes are created by attribute files that contains duplicate location ids%n%s%n%s",
                            constraint,
                            attributeDef,
                            location.getId(),
                            nestedId,
                            parentId,
                            tabularConfigFileInfos.getConfigFile(location, attributeDef),
                            configFile
                    );
                    return false;
                }
            }
        }

        return true;
    }

    private static void addResourceLocations(
            String locationSetId,
            RegionLocations locations,
            ArrayBuilder<Location> leafLocations,
            IntSet leafLocationIndices,
            Constraint<Location> constraint,
            ArrayBuilder<Location> builder,
            IntSet locationIndices) {

        // The constraint is tested in the filter only when it involves a relation; otherwise it is
        // only asserted for each matching location.
        boolean containsRelation = LocationUtils.containsRelation(constraint);
        String id = TextUtils.intern(locationSetId);
        locations.forEachWhere(
                l -> TextUtils.internEquals(id, l.getResourceLocationSetId()) && (!containsRelation || l.isConstraintValidForAnyTimeOrAnyModifier(constraint)),
                l -> {
                    assert l.isConstraintValidForAnyTimeOrAnyModifier(constraint);
                    // A location already in the set, for example listed by id too, throws
                    // DuplicateException out of createLocationSetFromCastor.
                    if (!locationIndices.add(l.getIndex()))
                        throw new DuplicateException(null, l, l);
                    builder.add(l);
                    if (leafLocationIndices.add(l.getIndex()))
                        leafLocations.add(l);
                });
    }

    /**
     * The location sets nested in this one (empty when none).
     */
    public LocationSets getSubLocationSets() {
        // Wraps the nested array in a new LocationSets on each call.
        return new LocationSets(nestedLocationSets);
    }

    //######################## Constructor ######################
    LocationSet(final String id, String name, Locations locations, Locations leafLocations, final LocationSet[] nestedLocationSets, final Constraint<Location> constraint, AttributeDef sortingAttributeDef, AttributeDef labelAttributeDef) {
        for (final LocationSet locationSet : nestedLocationSets)
            assert !locationSet.hasTimeDependentConstraint();
        this.id = id;
        this.name = name;
        this.locations = locations;
        this.leafLocations = leafLocations;
        this.nestedLocationSets = ObjectUtils.unsafe(nestedLocationSets);
        this.constraint = constraint;
        this.sortingAttributeDef = sortingAttributeDef;
        this.labelAttributeDef = labelAttributeDef;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    AttributeDef getLabelAttributeDef() {
        return labelAttributeDef;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        // A set's identity is its id alone: two sets with the same id but different members are
        // equal, and hashCode follows the id as well.
        return o instanceof LocationSet && fastEquals((LocationSet) o);
    }

    @Override
    public boolean fastEquals(@Nullable final LocationSet o) {
        if (this == o) return true;
        if (o == null) return false;
        return TextUtils.equals(id, o.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Shows only the id when the name equals it, otherwise "name (id)", for example "Rivers
        // (R1)".
        return toString == null ? toString = TextUtils.equals(name, id) ? id : String.format("%s (%s)", name, id) : toString;
    }

    @Override
    public Location get(final int i) {
        return locations.get(i);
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
        // Identity checks on the cached locations answer repeated queries for the same object at
        // once; any other object goes to the full lookup, which then replaces one of the caches.
        if (location == lastContainsLocation) return true;
        if (location == lastNotContainsLocation) return false;
        if (locations.contains(location)) {
            lastContainsLocation = location;
            return true;
        }
        lastNotContainsLocation = location;
        return false;
    }

    @Override
    public int indexOf(final Location location) {
        return locations.indexOf(location);
    }

    @Override
    public Locations retainAll(Locations subSet) {
        Locations retainedAllLocations = locations.retainAll(subSet);
        // When nothing is removed, this set is returned instead of the bare member list, so the
        // caller keeps the set's id and name.
        if (retainedAllLocations == locations)
            return this;
        return retainedAllLocations;
    }

    @Override
    public Locations retainAll(Set<Location> subSet) {
        Locations retainedAllLocations = locations.retainAll(subSet);
        // Same rule as the other retainAll: an unchanged result is this set.
        if (retainedAllLocations == locations)
            return this;
        return retainedAllLocations;
    }

    @Override
    public Geometry getPointsGeometry(final long time) {
        return locations.getPointsGeometry(time);
    }

    @Override
    public Geometry getPointsGeometry(long time, AttributeDef xAttributeDef, AttributeDef yAttributeDef) {
        return locations.getPointsGeometry(time, xAttributeDef, yAttributeDef);
    }

    @Override
    public Geometry getPolygonsGeometry(GeoDatum inDatum, long time) {
        return locations.getPolygonsGeometry(inDatum, time);
    }

    @Override
    public Geometry getLinesGeometry(final long time) {
        return locations.getLinesGeometry(time);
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
        Locations subset = locations.getSubSet(constraint);
        // Same rule as retainAll: when the constraint removes nothing, this set is returned.
        if (subset == locations)
            return this;
        return subset;
    }

    @Override
    public Locations getVisible(final Period visibilityPeriod) {
        return locations.getVisible(visibilityPeriod);
    }

    @Override
    public void addTo(final Collection<Location> list, final Constraint<Location> constraint) {
        locations.addTo(list, constraint);
    }

    @Override
    public void addTo(final Period ti, final long[] times) {
        locations.addTo(ti, times);
    }

    @Override
    public boolean hasVisibilityPeriod() {
        return locations.hasVisibilityPeriod();
    }

    @Override
    public boolean isTimeDependentSet() {
        return locations.isTimeDependentSet();
    }

    @Override
    public boolean isModifierDependentSet() {
        return locations.isModifierDependentSet();
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when MemorySizeUtils reports this set as already counted; nested sets and leaf
        // locations are not added to the size.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        return clasz.getShallowMemorySize() +
                locations.getMemorySize();
    }

    public int getNestedLocationSetsCount() {
        return nestedLocationSets.length;
    }

    public void forEachNestedLocationSet(Consumer<LocationSet, Error> consumer) {
        ObjectArrayUtils.forEach(nestedLocationSets, consumer);
    }

    public Locations getLeafLocations() {
        return leafLocations;
    }

    public AttributeDef getChainageAttributeDef() {
        // Chainage only exists in an UnmodifiableLocationList, so a set stored as a single
        // Location or as NONE reports NONE.
        if (!(locations instanceof UnmodifiableLocationList))
            return AttributeDef.NONE;
        return ((UnmodifiableLocationList) locations).getChainageAttribute();
    }

    public boolean isChainageAvailable() {
        return !getChainageAttributeDef().isNone();
    }

    @Override
    public int compareTo(final LocationSet o) {
        // Orders by name and lets the id break ties, e.g. "A (x2)" sorts before "B (x1)".
        int result = name.compareTo(o.name);
        return result != 0 ? result : id.compareTo(o.id);
    }

    public Constraint<Location> getConstraint() {
        return constraint;
    }

    boolean hasTimeDependentConstraint() {
        // Covers modifier dependence too, since it reads getTimeOrModifierDependentConstraint.
        return locations instanceof UnmodifiableLocationList
                && ((UnmodifiableLocationList) locations).getTimeOrModifierDependentConstraint() != null;
    }

    private Constraint<Location> getTimeDependentConstraint() {
        if (locations instanceof UnmodifiableLocationList)
            return ((UnmodifiableLocationList) locations).getTimeOrModifierDependentConstraint();
        return null;
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    /**
     * Adds to the TimeSet the times at which the kept constraint's outcome can change; a set
     * without a kept constraint adds nothing.
     */
    public void findTimeDependentConstraintChangeTimes(TimeSet longs) {
        if (!(locations instanceof UnmodifiableLocationList))
            return;
        Constraint<Location> constraint = ((UnmodifiableLocationList) locations).getTimeOrModifierDependentConstraint();
        if (constraint == null)
            return;
        findConstraintChangeTimes(longs, constraint);
    }

    private void findConstraintChangeTimes(TimeSet longs, Constraint<Location> locationConstraint) {
        // Traverse sub constraints
        Constraints<Location> subConstraints = locationConstraint.getSubConstraints();
        for (int i = 0; i < subConstraints.size(); i++) {
            Constraint<Location> subConstraint = subConstraints.get(i);
            findAttributeChangeTimes(longs, subConstraint);
            LocationRelation subRelation = subConstraint.getLocationRelation();
            if (!subRelation.isNone())
                findLocationRelationChangeTimes(Period.ANY_TIME, longs, new LocationRelation[]{subRelation});
            findConstraintChangeTimes(longs, subConstraint);
        }

        // Find change times of this constraint
        findAttributeChangeTimes(longs, locationConstraint);
        LocationRelation relation = locationConstraint.getLocationRelation();
        if (!relation.isNone())
            findLocationRelationChangeTimes(Period.ANY_TIME, longs, new LocationRelation[]{relation});
    }

    private void findAttributeChangeTimes(
            TimeSet longs,
            Constraint<?> constraint) {
        AttributeDef attributeDef = constraint.getAttributeDef();
        if (attributeDef.isNone())
            return;
        locations.forEach(l -> {
            // Only members with time dependent attributes or relations are asked for change times.
            if (!l.hasTimeDependentAttributesOrRelations())
                return;
            l.findChangeTimes(attributeDef, longs);
        });
    }

    public void findLocationRelationChangeTimes(Period period, TimeSet times, LocationRelation[] relations) {
        // An empty relation array returns before visiting any member.
        if (relations.length == 0)
            return;
        locations.forEach(location -> location.findChangeTimes(period, false, false, AttributeDef.clasz.emptyArray(), relations, times));
    }

    public void findLocationVisibilityChangeTimes(Period period, TimeSet times) {
        // Both flags are true here, so visibility and modifier dependent attributes count, while
        // no attributes or relations are passed.
        locations.forEach(location -> location.findChangeTimes(period, true, true, AttributeDef.clasz.emptyArray(), LocationRelation.clasz.emptyArray(), times));
    }

    void findAttributeChangeTimes(Period period, TimeSet times, AttributeDef[] attributes, boolean includeModifierDependentAttributes, boolean includeVisibility) {
        // An empty attribute array returns before visiting any member.
        if (attributes.length == 0)
            return;
        locations.forEach(location -> location.findChangeTimes(period, includeModifierDependentAttributes, includeVisibility, attributes, LocationRelation.clasz.emptyArray(), times));
    }

    @Override
    public <E extends Throwable> void forEach(Consumer<? super Location, E> locationConsumer) throws E {
        locations.forEach(locationConsumer);
    }

    @Override
    public <E extends Throwable> boolean anyMatch(Predicate<? super Location, E> locationPredicate) throws E {
        return locations.anyMatch(locationPredicate);
    }

    @Override
    public Stream<Location> stream() {
        return locations.stream();
    }

    @Override
    public boolean isEmpty() {
        return locations.isEmpty();
    }

    @Override
    public boolean containsAny(UnmodifiableList<Location> other) {
        return locations.containsAny(other);
    }

    @Override
    public boolean containsAll(UnmodifiableList<Location> others) {
        return locations.containsAll(others);
    }

    // (used by LocationSets, Config): the dbf export. It works on the shared location attributes
    // (LocationAttributeDefs) that the location parsers fill.

    public void createDbfExportColumns() {
        // Marks each member with the text "Y" in a shared attribute named DBF_EXPORT_ plus the set
        // id; the attribute is created once and reused, and a location in several sets gets one
        // flag per set.
        LocationAttributeDef attributeDef = LocationAttributeDefs.addIfAbsent("DBF_EXPORT_" + id, LocationAttributeDef.Type.TEXT);
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            location.getAttributes().setText(attributeDef, "Y");
        }
    }

    /**
     * True when all members without period values share one value, ignoring missing values.
     */
    private boolean isAttributeValueConstant(final LocationAttributeDef attributeDef) {
        // NaN and null count as missing, so values NaN, 3, 3 are constant while 3 and 4 are not;
        // an empty set is always constant.
        if (locations.isEmpty()) return true;

        if (attributeDef.getType() == LocationAttributeDef.Type.NUMBER) {
            float firstValue = Float.NaN;
            for (int i = 0, n = locations.size(); i < n; i++) {
                LocationAttributes attributes = locations.get(i).getAttributes();
                // Locations whose value varies over periods are left out of the comparison.
                if (attributes.getPeriodCount(attributeDef) > 0) continue;
                float value = attributes.getNumber(attributeDef);
                if (Float.isNaN(value)) continue;
                // The first present value becomes the reference, so comparing it with itself
                // passes.
                if (Float.isNaN(firstValue)) firstValue = value;
                if (value != firstValue) return false;
            }
        } else {
            String firstValue = null;
            for (int i = 0, n = locations.size(); i < n; i++) {
                LocationAttributes attributes = locations.get(i).getAttributes();
                if (attributes.getPeriodCount(attributeDef) > 0) continue;
                String value = attributes.getText(attributeDef);
                if (value == null) continue;
                if (firstValue == null) firstValue = value;
                if (!value.equals(firstValue)) return false;
            }
        }
        return true;
    }

    /**
     * Collects the attributes whose values differ within this set, because constant columns carry
     * nothing in the dbf. This set's own DBF_EXPORT_ flag is always left out.
     */
    private LocationAttributeDef[] getAttributeIndicesOfNonConstantValues() {
        // Sized for every attribute, then trimmed to the k attributes found.
        LocationAttributeDef[] res = new LocationAttributeDef[LocationAttributeDefs.size()];
        LocationAttributeDef ownFlagAttribute = LocationAttributeDefs.get("DBF_EXPORT_" + id);
        int k = 0;
        for (int i = 0, n = LocationAttributeDefs.size(); i < n; i++) {
            // ownFlagAttribute is null when createDbfExportColumns has not run for this set, and
            // then no attribute is skipped.
            if (ownFlagAttribute == null || i != ownFlagAttribute.getIndex()) {
                LocationAttributeDef attributeDef = LocationAttributeDefs.get(i);
                if (!isAttributeValueConstant(attributeDef)) res[k++] = attributeDef;
            }
        }
        return ObjectArrayUtils.resize(res, k);
    }

    /**
     * Returns the longest encoded byte length plus one, or 0 when no location has a value. Numbers
     * use '.' with no grouping and up to 5 decimals.
     */
    private int getMaximumFieldLength(LocationAttributeDef attributeDef, java.nio.charset.CharsetEncoder encoder) {
        // US symbols force '.' as the decimal separator whatever the default locale is.
        java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat("#.#", new java.text.DecimalFormatSymbols(java.util.Locale.US));
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(5);
        int res = 0;
        for (int i = 0, n = locations.size(); i < n; i++) {
            LocationAttributes attributes = locations.get(i).getAttributes();
            if (!attributes.isAvailable(attributeDef)) continue;
            String text = attributeDef.getType() == LocationAttributeDef.Type.TEXT
                    ? attributes.getText(attributeDef)
                    : decimalFormat.format(attributes.getNumber(attributeDef));
            if (text == null) continue;
            try {
                // One byte is added over the encoded length; e.g. "abc" in a one-byte charset
                // gives 4.
                int length = encoder.encode(java.nio.CharBuffer.wrap(text)).limit() + 1;
                if (length >= res) res = length;
            } catch (java.nio.charset.CharacterCodingException e) {
                // text that cannot be encoded does not count for the field length
            }
        }
        return res;
    }

    /**
     * Uses the same number format, so the result is capped at 5; whole numbers and NaN add nothing.
     */
    private int getMaximumNumberOfDecimals(LocationAttributeDef attributeDef) {
        java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat("#.#", new java.text.DecimalFormatSymbols(java.util.Locale.US));
        decimalFormat.setMinimumFractionDigits(0);
        decimalFormat.setMaximumFractionDigits(5);
        int res = 0;
        for (int i = 0, n = locations.size(); i < n; i++) {
            float value = locations.get(i).getAttributes().getNumber(attributeDef);
            if (Float.isNaN(value)) continue;
            String text = decimalFormat.format(value);
            // Example: 2.5 formats as "2.5" and counts 1 decimal, while 2.0 formats as "2" and
            // counts none.
            int dotPos = text.lastIndexOf('.');
            if (dotPos == -1) continue;
            res = Math.max(text.length() - dotPos - 1, res);
        }
        return res;
    }

    /**
     * Writes the set's attributes that differ between its locations to a dbf file beside the
     * shape file, one record per location, and the locations as polygons (when every location has
     * one) or points. Field names hold at most 10 characters: vowels and separators are removed
     * first, then the name is truncated in the centre.
     */
    public void exportToShapeFile(java.io.File file, java.nio.charset.Charset charset) throws Exception {
        final org.geotools.data.shapefile.dbf.DbaseFileHeader header = new org.geotools.data.shapefile.dbf.DbaseFileHeader();

        LocationAttributeDef[] attributeDefs = getAttributeIndicesOfNonConstantValues();
        final char[] lessImportantChars = {'a', 'e', 'i', 'o', 'u', 'A', 'E', 'I', 'O', 'U', '_', '.', ' ', '-'};
        java.nio.charset.CharsetEncoder encoder = charset.newEncoder();
        for (LocationAttributeDef attributeDef : attributeDefs) {
            // Number attributes become 'N' columns and all others 'C' character columns.
            char type = attributeDef.getType() == LocationAttributeDef.Type.NUMBER ? 'N' : 'C';
            int decimalCount = attributeDef.getType() == LocationAttributeDef.Type.NUMBER ? getMaximumNumberOfDecimals(attributeDef) : 0;
            int length = getMaximumFieldLength(attributeDef, encoder);
            String fieldName = attributeDef.getId();
            // The prefix is dropped, so another set's flag column is named after that set's id.
            if (fieldName.startsWith("DBF_EXPORT_")) fieldName = fieldName.substring("DBF_EXPORT_".length());
            // Example: "water_level_max" (15 characters) becomes "wtrlvlmx" once vowels and
            // separators are removed; only names still longer than 10 are truncated next.
            if (fieldName.length() > 10) fieldName = TextUtils.removeCharacters(fieldName, lessImportantChars);
            if (fieldName.length() > 10) fieldName = TextUtils.truncateInTheCenter(fieldName, 10);
            header.addColumn(fieldName.toUpperCase(), type, length, decimalCount);
        }
        header.setNumRecords(locations.size());

        java.io.File dbfFile = nl.ixvodex.util.FileUtils.getFileWithOtherExtension(file, "dbf");
        // An existing dbf beside the shape file is deleted before a new one is written.
        if (dbfFile.exists()) dbfFile.delete();
        try (java.io.RandomAccessFile randomAccessFile = new java.io.RandomAccessFile(dbfFile, "rw");
             java.nio.channels.FileChannel channel = randomAccessFile.getChannel()) {
            org.geotools.data.shapefile.dbf.DbaseFileWriter dbaseFileWriter = new org.geotools.data.shapefile.dbf.DbaseFileWriter(header, channel, charset);
            // The writer is closed in this finally before the channel and file of the
            // try-with-resources are closed.
            try {
                for (int i = 0, n = locations.size(); i < n; i++) {
                    LocationAttributes attributes = locations.get(i).getAttributes();
                    Object[] row = new Object[attributeDefs.length];
                    for (int j = 0; j < row.length; j++) {
                        LocationAttributeDef attributeDef = attributeDefs[j];
                        // Missing values stay null in the row.
                        if (!attributes.isAvailable(attributeDef)) continue;
                        row[j] = attributeDef.getType() == LocationAttributeDef.Type.NUMBER ? (Object) attributes.getNumber(attributeDef) : (Object) attributes.getText(attributeDef);
                    }
                    dbaseFileWriter.write(row);
                }
            } finally {
                dbaseFileWriter.close();
            }
        }

        // The datum of the first location is used for all shapes, so the set must not be empty.
        GeoDatum geoDatum = locations.get(0).getGeoPoint().getType();
        nl.ixvodex.util.geodatum.GeoMultiPoint[] shapes = new nl.ixvodex.util.geodatum.GeoMultiPoint[locations.size()];
        // Polygons are used only when every member has one; a single member without a polygon
        // makes the whole file points.
        nl.ixvodex.util.io.ShapeFileType shapeType = locations.isPolygonAvailableForEveryLocation() ? nl.ixvodex.util.io.ShapeFileType.POLYGON : nl.ixvodex.util.io.ShapeFileType.POINT;
        for (int i = 0; i < shapes.length; i++) {
            Location location = locations.get(i);
            shapes[i] = shapeType == nl.ixvodex.util.io.ShapeFileType.POINT ? new nl.ixvodex.util.geodatum.GeoSinglePoint(location.getGeoPoint()) : location.getPolygon();
        }
        // The shape file is written last, after the dbf beside it is complete.
        nl.ixvodex.util.io.ShapeFileWriter.write(file, shapeType, new nl.ixvodex.util.geodatum.GeoMultiPoints(geoDatum, shapes));
    }
}
