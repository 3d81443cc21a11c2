/*
 * Collects, per location relation, the ids of the locations a location is related to, then
 * resolves them into location objects. Use runs in a fixed order: the public constructor and
 * initRelatedLocation fill the ids while unfrozen; freeze or freezeForUnitTest turns the ids into
 * a Locations array and sets ids to null; after that, deduplicate, getAll, get, forEach, equals
 * and hashCode may be used. Each relation's getIndex is the position in both arrays, and indices
 * past an array's end read as absent. isRelationConstant and findChanged compare instances over
 * the same relation indices.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.Duplicable;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.ExceptionUtils.illegalStateWhen;
import static nl.ixvodex.util.MemorySizeUtils.getShallowSizeOf;
import static nl.ixvodex.util.MemorySizeUtils.isAlreadyCounted;
import static nl.ixvodex.util.TextUtils.trimToNull;

@Immutable
public final class RelatedLocations implements Duplicable<RelatedLocations>, MemorySizeProvider, None, FastEquals<RelatedLocations> {

    public static final Clasz<RelatedLocations> clasz = Clasz.get(RelatedLocations.class);
    private static final Logger log = LogManager.getLogger();

    public static final RelatedLocations NONE = new RelatedLocations();

    /**
     * Supplies the relation for each index, in forEach, toString and freeze, and the target size
     * in checkArray.
     */
    private final LocationRelations locationRelations;
    @Nullable
    private Object[] ids; // LocationIds==String or LocaionIds==String[] or null if frozen

    @Nullable
    private Locations[] locations; // Locations or null if not exist

    @NoneConstructor(ReferencesOtherNones.YES)
    private RelatedLocations() {
        this.locationRelations = LocationRelations.NONE;
        this.ids = null;
        this.locations = (Locations[]) Clasz.get(Location.class).emptyArray();
    }

    private RelatedLocations(LocationRelations locationRelations, Object[] ids, Locations[] locations) {
        this.locationRelations = locationRelations;
        this.ids = ids;
        this.locations = locations;
    }

    public RelatedLocations(LocationRelations locationRelations) {
        // Starts unfrozen: empty ids grown by checkArray, and no locations until freeze.
        this.locationRelations = locationRelations;
        this.ids = Clasz.strings.emptyArray();
        this.locations = null;
    }

    // CONSTRUCT
    public void initRelatedLocation(LocationRelation locationRelation, @Nullable String relatedLocationId, String locationId) {
        require.notNullAndNotNone(locationRelation);
        illegalStateWhen(this.ids == null, "do not call after freeze");
        // Sizes ids to the current number of relations so that locationRelation.getIndex() can be
        // used as an array index.
        checkArray();

        int index = locationRelation.getIndex();
        Object existingIds = ids[index];
        // Once a relation has a value, a blank or null id is ignored rather than clearing it.
        if (existingIds != null && trimToNull(relatedLocationId) == null) {
            return;
        }
        if (existingIds == null) {
            // The stored value is the trimmed id, or null if the id was blank, which leaves the
            // slot empty.
            ids[index] = trimToNull(relatedLocationId);
        } else if (existingIds instanceof String) {
            String existingId = (String) existingIds;
            if (TextUtils.equals(existingId, relatedLocationId)) {
                return;
            }

            // A single-valued relation keeps its first id and logs the conflict instead of
            // failing.
            if (!locationRelation.isOneToMany()) {
                log.error("Config.Error: location relation %s already created for location %s. " +
                    "First value %s will be used instead of %s", locationRelation.getId(), locationId, existingId, relatedLocationId);
                return;
            }
            // For a one-to-many relation, "A" followed by "B" becomes {"A","B"}; a later "C" gives
            // {"A","B","C"}, and a repeated "B" leaves it unchanged.
            ids[index] = new String[] {existingId, relatedLocationId};
        } else {
            String[] existingRepeatedIds = (String[])existingIds;
            if (StringArrayUtils.contains(existingRepeatedIds, relatedLocationId)) {
                return;
            }

            String[] newIds = Clasz.strings.resizeArray(existingRepeatedIds, existingRepeatedIds.length + 1);
            newIds[newIds.length - 1] = relatedLocationId;
            ids[index] = newIds;
        }
    }

    private void checkArray() {
        int size = locationRelations.size();
        if (ids.length == size) {
            return;
        }

        ids = Clasz.objects.resizeArray(ids, size);
    }

    public void freezeForUnitTest(RegionLocations locations, Location location) {
        illegalStateWhen(this == NONE, "this == NONE");
        illegalStateWhen(this.ids == null, "Frozen");

        // Relations come from the region rather than from this instance and are used only to name
        // the relation in the log message for a missing location.
        LocationRelations regionLocationRelations = locations.getRelations();
        Object[] ids = this.ids;
        // Trailing empty slots are dropped: ids [x, null, y, null] give length 3, and later
        // lookups of index 3 read as absent through the length checks.
        int length = ObjectArrayUtils.lastIndexOfNonNull(ids, 0, ids.length) + 1;

        assert length > 0;
        Locations[] newArray = Locations.clasz.newArray(length);

        for (int i = 0; i < newArray.length; i++) {
            // When the region has no relations, null is passed and appears as the relation name in
            // error messages.
            LocationRelation regionRelation = regionLocationRelations.size() == 0 ? null : regionLocationRelations.get(i);
            Object relatedIds = ids[i];
            Locations value = toRelatedLocations(locations, location, regionRelation, relatedIds);
            newArray[i] = value;
        }

        this.locations = newArray;
        // Setting ids to null marks the object frozen, so initRelatedLocation, duplicate and
        // another freeze are refused afterwards.
        this.ids = null;
    }

    @Nullable
    private static Locations toRelatedLocations(RegionLocations locations, Location location, LocationRelation regionRelation, @Nullable Object relatedIds) {
        // A null entry stays absent in the frozen array.
        if (relatedIds == null) {
            return null;
        }

        if (relatedIds instanceof String) {
            return getRelatedLocation(locations, location, regionRelation, (String)relatedIds);
        }

        // For several ids, each is resolved in turn and ids that cannot be found are left out
        // instead of failing the whole relation.
        ArrayBuilder builder = Location.clasz.newArrayBuilder();
        for (String id : (String[])relatedIds) {
            Location relatedLocation = getRelatedLocation(locations, location, regionRelation, id);
            if (relatedLocation != null){
                builder.add(relatedLocation);
            }
        }
        return LocationUtils.asList((Location[])builder.build());
    }

    @Nullable
    private static Location getRelatedLocation(RegionLocations locations, Location location, LocationRelation regionRelation, String id) {
        // Looks the id up in the region's locations; on a miss it logs the relation, the location
        // and its config file, adding the location set when the location has one, and returns
        // null.
        Location relatedLocation = locations.get(id);
        if (relatedLocation != null) {
            return relatedLocation;
        }

        String message = String.format("Cannot find related location %s for relation %s defined for location %s",
                id, regionRelation, location.getId());
        if (location.getResourceLocationSetId() == null) {
            log.error("%s%n%s", message, location.getConfigFile());
        } else {
            log.error("%s in locationSet %s%n%s", message, location.getResourceLocationSetId(), location.getConfigFile());
        }
        return null;
    }

    public void freeze(RegionLocations locations, Location location) {
        illegalStateWhen(this == NONE, "this == NONE");
        illegalStateWhen(this.ids == null, "Frozen");

        Object[] ids = this.ids;
        // Uses the same trailing-null trimming as freezeForUnitTest, but takes relations from this
        // instance's own locationRelations.
        int length = ObjectArrayUtils.lastIndexOfNonNull(ids, 0, ids.length) + 1;

        Locations[] newArray = Locations.clasz.newArray(length);
        for (int i = 0; i < newArray.length; i++) {
            Object relatedIds = ids[i];
            Locations value = toRelatedLocations(locations, location, this.locationRelations.get(i), relatedIds);
            newArray[i] = value;
        }

        this.locations = newArray;
        this.ids = null;
    }

    public void deduplicate(Deduplicator deduplicator) {
        // Requires the frozen state; each non-null entry is replaced by the deduplicator's
        // interned instance, and null slots are kept.
        illegalStateWhen(this.ids != null, "First call freeze");

        Locations[] values = this.locations;
        for (int i = 0; i < values.length; i++) {
            Locations relatedLocation = values[i];
            if (relatedLocation != null) {
                values[i] = deduplicator.intern(relatedLocation);
            }
        }
    }

    // GET
    public boolean isAvailable(LocationRelation locationRelation) {
        require.notNull(locationRelation);
        if (this == NONE) {
            return false;
        }

        int index = locationRelation.getIndex();
        Object[] ids = this.ids;
        // Before freeze the answer comes from the ids, after freeze from the resolved locations,
        // so the same relation can report differently if freeze could not resolve its ids.
        if (ids != null) {
            return index >= ids.length ? false : ids[index] != null;
        }

        Locations[] values = this.locations;
        return index >= values.length ? false : values[index] != null;
    }

    @Nullable
    public Location get(LocationRelation locationRelation) {
        // Only single-valued relations are accepted here; one-to-many relations must use getAll.
        if (locationRelation.isOneToMany()) {
            throw new IllegalArgumentException(String.format("One to many location relation for %s not allowed", locationRelation.getId()));
        }

        Locations locations = getAll(locationRelation);
        if (locations == null) {
            return null;
        } else {
            // A single-valued relation was resolved to one Location, which is itself a Locations,
            // so the cast gets it back.
            return (Location)locations;
        }
    }


    @Nullable
    public Locations getAll(LocationRelation locationRelation) {
        require.notNullAndNotNone(locationRelation);
        // NONE returns null before the frozen check.
        if (this == NONE) {
            return null;
        }

        Locations[] locations = this.locations;
        illegalStateWhen(locations == null, "first call freeze");
        int index = locationRelation.getIndex();
        return index >= locations.length ? null : locations[index];
    }

    /**
     * Visits only relations that have a resolved value, pairing each with the relation at the same
     * index; requires the frozen state.
     */
    public void forEach(BiConsumer<LocationRelation, Locations, Error> doToRelatedLocation) {
        Locations[] values = this.locations;
        illegalStateWhen(values == null, "first call freeze");
        for (int i = 0; i < values.length; i++) {
            Locations locations = values[i];
            if (locations != null) {
                doToRelatedLocation.accept(locationRelations.get(i), locations);
            }
        }
    }

    @Nullable
    private Object getUnfrozenLocationIds(LocationRelation locationRelation) {
        Object[] ids = this.ids;
        int index = locationRelation.getIndex();
        return index >= ids.length ? null : ids[index];
    }

    @Override
    public long getMemorySize() {
        // Returns 0 for an instance already counted, so shared instances add to a total only once.
        if (isAlreadyCounted(this)) {
            return 0;
        }

        long size = clasz.getShallowMemorySize() + getShallowSizeOf(ids);
        size += getShallowSizeOf(this.locations);
        if (this.locations == null) {
            return size;
        }

        for (Locations relatedLocations : this.locations) {
            if (relatedLocations == null) {
                continue;
            }

            assert !relatedLocations.isNone();
            // Entries of size 1 are not added to the total.
            if (relatedLocations.size() == 1) {
                continue;
            }

            size += relatedLocations.getMemorySize();
        }

        return size;
    }

    @Override
    public RelatedLocations duplicate() {
        // NONE is returned as is; otherwise only an unfrozen instance can be copied, giving a new
        // unfrozen instance with its own ids array and no locations.
        if (this == NONE) {
            return this;
        }
        illegalStateWhen(this.ids == null, "Frozen");
        return new RelatedLocations(this.locationRelations, Clasz.objects.copyOfArray(this.ids), null);
    }

    /**
     * Gives a new unfrozen instance with the same relations and no ids.
     */
    RelatedLocations createEmpty() {
        return new RelatedLocations(this.locationRelations);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof RelatedLocations && fastEquals((RelatedLocations)obj);
    }

    @Override
    public boolean fastEquals(@Nullable RelatedLocations other) {
        // Comparison needs the frozen state, where the resolved locations decide equality; NONE
        // qualifies because its ids are null.
        illegalStateWhen(ids != null, "!Frozen");

        if (other == this) {
            return true;
        }

        if (other == null) {
            return false;
        }

        return Arrays.equals(locations, other.locations);
    }

    /**
     * Compares only the given relations, reading an index past either array as null, so arrays of
     * different lengths can still be equal.
     */
    public boolean equals(@Nullable RelatedLocations other, LocationRelation[] doToRelatedLocations) {
        illegalStateWhen(ids != null, "!Frozen");

        if (other == this) {
            return true;
        }

        if (other == null) {
            return false;
        }

        Locations[] myRelatedLocations = this.locations;
        Locations[] otherArray = other.locations;
        for (LocationRelation doToRelatedLocation : doToRelatedLocations) {
            int index = doToRelatedLocation.getIndex();
            Locations myValue = index >= myRelatedLocations.length ? null : myRelatedLocations[index];
            Locations otherValue = index >= otherArray.length ? null : otherArray[index];

            if (!Objects.equals(myValue, otherValue)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Requires the frozen state like equals, so hash codes agree with fastEquals.
        illegalStateWhen(ids != null, "!Frozen");

        return Arrays.hashCode(this.locations);
    }

    @Override
    public String toString() {
        if (this == NONE) {
            return "NONE";
        }

        // Shows the raw ids before freeze and the resolved locations after, each as relation=value
        // with several ids joined by commas.
        StringJoiner stringJoiner = StringJoiner.newSkipMissing(" ");
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                Object relatedIds = ids[i];
                if (relatedIds == null) {
                    continue;
                }

                String s = relatedIds.getClass() == String.class ? relatedIds.toString() : TextUtils.join((Object[]) relatedIds, ',');
                stringJoiner.format("%s=%s", locationRelations.get(i), s);
            }
        } else {
            for (int i = 0; i < locations.length; i++) {
                Locations locations = this.locations[i];
                if (locations == null) {
                    continue;
                }
                stringJoiner.format("%s=%s", locationRelations.get(i), locations);
            }

        }


        return stringJoiner.toString();
    }

    /**
     * Tells whether a relation has the same value in count instances starting at start; a NONE
     * relation or a single instance is always constant.
     */
    static boolean isRelationConstant(LocationRelation relation, RelatedLocations[] notNoneRelatedLocationsArray, int start, int count) {
        if (relation.isNone()) {
            return true;
        }

        if (count == 1) {
            return true;
        }

        RelatedLocations relatedLocations = notNoneRelatedLocationsArray[start];
        // The first instance's state chooses the comparison: resolved locations if it is frozen,
        // raw ids otherwise.
        if (relatedLocations.locations != null) {
            Locations locations = relatedLocations.getAll(relation);
            for (int i = start + 1, end = start + count; i < end; i++) {
                if (!Objects.equals(notNoneRelatedLocationsArray[i].getAll(relation), locations)) {
                    return false;
                }
            }
            return true;
        }

        Object relationLocationIds = relatedLocations.getUnfrozenLocationIds(relation);
        for (int i = start + 1, end = start + count; i < end; i++) {
            Object otherRelatedLocationIds = notNoneRelatedLocationsArray[i].getUnfrozenLocationIds(relation);
            if (!idsEquals(otherRelatedLocationIds, relationLocationIds)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Entries match when they are the same object, or when both are String[] with equal contents;
     * single String ids match only by reference.
     */
    private static boolean idsEquals(Object a, Object b) {
        if (a == b) {
            return true;
        }

        if (!(a instanceof String[])) {
            return false;
        }

        if (!(b instanceof String[])) {
            return false;
        }

        return StringArrayUtils.equals((String[])a, (String[])b);
    }

    /**
     * Adds every relation index whose values differ, up to the longer array, reading missing
     * entries as null: mine [A, B] against other [A] adds index 1.
     */
    void findChanged(RelatedLocations other, IntSet changed) {
        Locations[] myRelatedLocations = locations;
        Locations[] otherRelatedLocations = other.locations;

        int max = Math.max(myRelatedLocations.length, otherRelatedLocations.length);
        for (int i = 0; i < max; i++) {
            Locations myValue = i >= myRelatedLocations.length ? null : myRelatedLocations[i];
            Locations otherValue = i >= otherRelatedLocations.length ? null : otherRelatedLocations[i];

            if (!Objects.equals(myValue, otherValue)) {
                changed.add(i);
            }
        }
    }

    /**
     * Adds the index of every relation that has a resolved value; needs the frozen state.
     */
    void findAllRelationIndices(IntSet changed) {
        Locations[] myRelatedLocations = locations;

        for (int i = 0; i < myRelatedLocations.length; i++) {
            if (myRelatedLocations[i] != null) {
                changed.add(i);
            }
        }
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
