/*
 * One named location relation, with its index in its LocationRelations registry and whether it is
 * one to many. Real instances come from the package constructor, while NONE is a single sentinel
 * with a null id and index -1. Equality is by reference, which relies on the registry keeping one
 * instance per id. Sorting puts NONE first and orders the others by id.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
public final class LocationRelation implements Comparable<LocationRelation>, IdentityKeyProvider, None {
    public static final Clasz<LocationRelation> clasz = Clasz.get(LocationRelation.class);
    /**
     * Each instance, NONE included, takes its key from IdentityKey.next() when it is created, and
     * getIdentityKey returns it.
     */
    private final long identityKey = IdentityKey.next();
    public static final LocationRelation NONE = new LocationRelation();
    public static final LocationRelation[] EMPTY_ARRAY = new LocationRelation[0];

    @NullForNone
    private final String id;
    private final int index;
    private final boolean oneToMany;

    @NoneConstructor(ReferencesOtherNones.NO)
    private LocationRelation() {
        id = null;
        index = -1;
        oneToMany = false;
    }

    LocationRelation(final String id, final int index, final boolean oneToMany) {
        // A non-null id and a non-negative index set real relations apart from NONE, whose index
        // is -1.
        Arguments.require.notNull(id).notNegative(index);
        this.id = id;
        this.index = index;
        this.oneToMany = oneToMany;
    }

    @NullForNone
    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public boolean isOneToMany() {
        return oneToMany;
    }

    @Override
    public String toString() {
        if (isNone())
            return "none";

        assert id != null;
        return id;
    }

    /**
     * Relations are equal only when they are the same object; two separate instances with the same
     * id are not equal.
     */
    @Override
    public boolean equals(@Nullable final Object other) {
        return this == other;
    }

    @Override
    public int hashCode() {
        // Same-object equality makes any stable hash valid; the id hash spreads real relations,
        // and NONE hashes to 0.
        if (isNone())
            return 0;

        assert id != null;
        return id.hashCode();
    }

    /**
     * Compares arrays element by element by reference; two nulls are equal through the first
     * check, while one null and one array are not.
     */
    public static boolean equals(@Nullable LocationRelation[] relations0, @Nullable LocationRelation[] relations1) {
        if (relations0 == relations1)
            return true;

        if (relations0 == null)
            return false;

        if (relations1 == null)
            return false;

        final int size = relations0.length;
        if (relations1.length != size)
            return false;

        for (int i = 0; i < size; i++)
            if (relations0[i] != relations1[i])
                return false;

        return true;
    }

    @Override
    public int compareTo(final LocationRelation other) {
        if (this == other)
            return 0;

        // NONE sorts before every real relation; for two real relations, "a" comes before "b" by
        // String.compareTo.
        if (isNone())
            return -1;

        if (other.isNone())
            return 1;

        assert id != null;
        assert other.id != null;

        return id.compareTo(other.id);
    }

    @Override
    public long getIdentityKey() {
        return identityKey;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}
