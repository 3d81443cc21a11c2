/*
 * Registry of location relations, which maps each id to one LocationRelation instance and also
 * lists them by index. addIfAbsent gives a new relation the next index, so indices run 0, 1, 2 in
 * the order ids are first added, and get(int) returns the relation with that index. The registry
 * keeps one instance per id, which is what makes LocationRelation's reference equality work. NONE
 * is a separate sentinel registry, recognised by identity.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NoneConstructorVoidArgument;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.function.IntConsumer;

public final class LocationRelations implements None {
    public static final LocationRelations NONE = new LocationRelations(NoneConstructorVoidArgument.INSTANCE);
    private final Map<String, LocationRelation> map = new HashMap<>();
    private final ArrayList<LocationRelation> list = new ArrayList<>();
    /**
     * Mirrors list.size(); it is updated each time a relation is added.
     */
    private int size = 0;

    @NoneConstructor(ReferencesOtherNones.NO)
    private LocationRelations(NoneConstructorVoidArgument none) {
    }

    public LocationRelations() {
    }

    public int size() {
        return size;
    }

    public LocationRelation get(final int index) {
        return list.get(index);
    }

    @Nullable
    public LocationRelation get(final String id) {
        // Returns null for an id that was never added.
        return map.get(id);
    }

    public LocationRelation addIfAbsent(final String id, final boolean oneToMany) {
        // For ids "a" then "b", the relations get indices 0 and 1; adding "a" again returns the
        // existing instance and creates none.
        final LocationRelation locationRelation = map.computeIfAbsent(id, k -> {
            final LocationRelation relation = new LocationRelation(id, list.size(), oneToMany);
            assert list.size() == map.size();
            list.add(relation);
            size = list.size();
            return relation;
        });
        // The flag from the first definition is fixed; a later request with the other flag is an
        // error rather than a change.
        if (locationRelation.isOneToMany() == oneToMany)
            return locationRelation;

        ExceptionUtils.illegalStateWhen(
            oneToMany,
            "Location relation  %s already defined as one to one relation and can not be redefined as one to many later",
            id
        );
        // This message covers the case where the stored relation is one to many and a one-to-one
        // relation is now asked for.
        throw new IllegalStateException(
            String.format("Location relation  %s already defined as one to many relation and can not be redefined as one to one later", id)
        );
    }

    public LocationRelation[] getRelationsFromIndices(final IntSet indices) {
        final ArrayBuilder<LocationRelation> builder = LocationRelation.clasz.newArrayBuilder();
        // Array order follows the iteration order of the IntSet; each index must be below size(),
        // or get throws.
        indices.forEach((IntConsumer) index -> builder.add(get(index)));
        return builder.build();
    }

    public boolean isNone() {
        return this == NONE;
    }
}
