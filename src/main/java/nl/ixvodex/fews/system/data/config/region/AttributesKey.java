/*
 * Holds an immutable identity for a set of attributes: the attribute definitions, the optional
 * location relations they are read through, and a time. create builds a key from a constraint,
 * equals compares keys using a precomputed hash, and toIdentityKey turns a key into a long-valued
 * identity under a parent id. A null relations array stands for attributes read directly on the
 * location, and getLocationRelation then answers LocationRelation.NONE.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityArrayKey;
import nl.ixvodex.util.IdentityCompoundKey;
import nl.ixvodex.util.IdentityTripleKey;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.TextUtils;

/** This key is the identity of a {@link Attributes} instance. */
@Immutable
public final class AttributesKey {
    @Nullable
    private final LocationRelation[] locationRelations;
    private final AttributeDef[] attributeDefs;
    private final long time;
    private final int hashCode;

    private AttributesKey(LocationRelation locationRelation, AttributeDef attributeDef, long time) {
        // A none relation is stored as null, so a single attribute read directly on the location
        // has the same form as a key built with no collected relations.
        this.locationRelations = locationRelation.isNone() ? null : new LocationRelation[]{locationRelation};
        this.attributeDefs = new AttributeDef[]{attributeDef};
        this.time = time;
        // The hash is computed once from the relations, definitions and time; Arrays.hashCode
        // gives 0 for the null relations array.
        this.hashCode = 31 * (31 * Arrays.hashCode(this.locationRelations) + Arrays.hashCode(this.attributeDefs)) + Long.hashCode(time);
    }

    private AttributesKey(@Nullable LocationRelation[] locationRelations, AttributeDef[] attributeDefs, long time) {
        this.locationRelations = locationRelations;
        this.attributeDefs = attributeDefs;
        this.time = time;
        this.hashCode = 31 * (31 * Arrays.hashCode(locationRelations) + Arrays.hashCode(attributeDefs)) + Long.hashCode(time);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AttributesKey that = (AttributesKey) obj;
        // Keys whose cached hashes differ are rejected here, before the array comparisons.
        if (this.hashCode != that.hashCode) return false;
        if (this.time != that.time) return false;
        if (!AttributeDef.internEquals(this.attributeDefs, that.attributeDefs)) return false;
        return LocationRelation.equals(this.locationRelations, that.locationRelations);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    long getTime() {
        return time;
    }

    int size() {
        return attributeDefs.length;
    }

    LocationRelation getLocationRelation(int index) {
        return locationRelations == null ? LocationRelation.NONE : locationRelations[index];
    }

    AttributeDef getAttributeDef(int index) {
        return attributeDefs[index];
    }

    static AttributesKey create(Constraint<?> constraint, long time) {
        Constraints subConstraints = constraint.getSubConstraints();
        // Without sub-constraints the key holds exactly one definition, taken from the constraint
        // together with its relation.
        if (subConstraints.isNone())
            return new AttributesKey(constraint.getLocationRelation(), constraint.getAttributeDef(), time);
        ArrayBuilder<LocationRelation> entityBuilder = LocationRelation.clasz.newArrayBuilder();
        ArrayBuilder<AttributeDef> attributeBuilder = AttributeDef.clasz.newArrayBuilder();
        // The sub-constraints fill both builders; when no relation was collected, the relations
        // array stays null, as for a key on a location.
        subConstraints.collect(entityBuilder, attributeBuilder);
        return entityBuilder.isEmpty() ?
                new AttributesKey(null, attributeBuilder.build(), time) :
                new AttributesKey(entityBuilder.build(), attributeBuilder.build(), time);
    }

    Key toIdentityKey(long parentId) {
        // A single definition gets a compact key: two or three parts on a location, or four longs
        // when read through a relation.
        if (attributeDefs.length == 1) {
            if (locationRelations == null) { // on a location
                // At time Long.MIN_VALUE the time is left out; for example, parent 7 with
                // definition identity 3 gives a compound key of 7 and 3.
                return time == Long.MIN_VALUE
                        ? new IdentityCompoundKey(parentId,
                        attributeDefs[0].getIdentityKey())
                        : new IdentityTripleKey(parentId,
                        attributeDefs[0].getIdentityKey(), time);
            }
            // Here the time comes last, while the multi-definition layouts below put it second.
            return new IdentityArrayKey(new long[]{
                    parentId,
                    locationRelations[0].getIdentityKey(),
                    attributeDefs[0].getIdentityKey(),
                    time});
        }
        if (locationRelations == null) { // on a location
            // The layout is parent id, time, then one identity per definition, so two definitions
            // give an array of length 4.
            final long[] key = Clasz.longs.newArray(attributeDefs.length + 2);
            int i = 0;
            key[i++] = parentId;
            key[i++] = time;
            for (AttributeDef attributeDef : attributeDefs)
                key[i++] = attributeDef.getIdentityKey();
            return new IdentityArrayKey(key);
        }
        // Relation identities come before definition identities; two relations and two definitions
        // give 2 + 2 + 2 = 6 longs.
        final long[] key = Clasz.longs.newArray(locationRelations.length + attributeDefs.length + 2);
        int i = 0;
        key[i++] = parentId;
        key[i++] = time;
        for (LocationRelation locationRelation : locationRelations)
            key[i++] = locationRelation.getIdentityKey();
        for (AttributeDef attributeDef : attributeDefs)
            key[i++] = attributeDef.getIdentityKey();
        return new IdentityArrayKey(key);
    }

    @Override
    public String toString() {
        return TextUtils.join(attributeDefs);
    }
}
