/*
 * Holds an ordered set of constraints over identifiable, attribute-providing items and answers
 * aggregate questions about them. Most of these questions descend into a constraint's
 * sub-constraints. The shared NONE instance stands for "no sub-constraints", so the static helpers
 * compare an entry's sub-constraints with it by identity to choose between recursing and reading
 * the leaf's attribute definition. The collect method flattens the tree into two index-aligned
 * builders.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

public final class Constraints<T extends AttributesProvider & Identifiable> implements None {
    public static final Clasz<Constraints<?>> clasz = Clasz.get(Constraints.class);
    public static final Constraints<?> NONE = new Constraints<>();

    private final Constraint<T>[] array;

    @NoneConstructor(ReferencesOtherNones.NO)
    private Constraints() {
        //noinspection unchecked
        array = Clasz.get(Constraint.class).clasz().emptyArray();
    }

    @SafeVarargs
    public Constraints(Constraint<T>... attributeAndValues) {
        array = ObjectUtils.unsafe(attributeAndValues);
    }

    public int size() {
        return array.length;
    }

    public Constraint<T> get(int index) {
        return array[index];
    }

    /**
     * An empty set answers false here, while isOnlyAttributeBased answers true for an empty array.
     */
    boolean isAttributeValueArraySupportedForAll() {
        if (array.length == 0)
            return false;

        for (Constraint<T> constraint : array)
            if (!constraint.isAttributeValueArraySupported())
                return false;
        return true;
    }

    boolean isModifierDependent() {
        for (Constraint<T> constraint : array)
            if (constraint.isModifierDependent())
                return true;

        return false;
    }

    @Override
    public String toString() {
        return TextUtils.join(array, ',');
    }

    /**
     * Returns the type shared by every entry and resolves nested sub-constraints recursively. It
     * gives null when the set is empty, when the first entry has no type, or when any later
     * entry's type differs by identity; types X, X, Y give null.
     */
    @Nullable
    private AttributeDef.Type getCommonAttributeType() {
        if (array.length == 0)
            return null;

        AttributeDef.Type type = getCommonAttributeType(array[0]);
        if (type == null)
            return null;

        for (int i = 1; i < array.length; i++)
            if (type != getCommonAttributeType(array[i]))
                return null;

        return type;
    }

    private boolean isOnlyAttributeBased() {
        for (Constraint<T> constraint : array)
            if (!isOnlyAttributeBased(constraint))
                return false;

        return true;
    }

    /**
     * A leaf whose attribute definition is NONE yields null, and that makes every enclosing set's
     * common type null too.
     */
    @Nullable
    static AttributeDef.Type getCommonAttributeType(Constraint<?> entry) {
        Constraints subConstraints = entry.getSubConstraints();
        if (subConstraints != NONE)
            return subConstraints.getCommonAttributeType();

        AttributeDef attributeDef = entry.getAttributeDef();
        return attributeDef.isNone() ? null : attributeDef.getType();
    }

    static boolean isOnlyAttributeBased(Constraint<?> entry) {
        Constraints subConstraints = entry.getSubConstraints();
        if (subConstraints != NONE)
            return subConstraints.isOnlyAttributeBased();

        return !entry.getAttributeDef().isNone();
    }

    /**
     * Walks the constraints in order, recursing into sub-constraints, and appends each leaf's
     * relation and attribute definition. A leaf is skipped when both its relation and its
     * definition are identical to the previous leaf's in this same call. The tracking variables
     * are local, so each recursive call starts afresh.
     */
    void collect(ArrayBuilder<LocationRelation> locationRelations, ArrayBuilder<AttributeDef> attributeDefs) {
        /* Add the used attribute definitions. */
        LocationRelation previousLocationRelation = null;
        AttributeDef previousAttributeDef = null;
        for (Constraint constraint : array) {
            Constraints subConstraints = constraint.getSubConstraints();
            if (subConstraints != Constraints.NONE)
                subConstraints.collect(locationRelations, attributeDefs);
            else {
                LocationRelation locationRelation = constraint.getLocationRelation();
                AttributeDef attributeDef = constraint.getAttributeDef();
                if (previousLocationRelation != locationRelation || previousAttributeDef != attributeDef) {
                    // The first real relation back-fills NONE for every definition already
                    // collected. With definitions [A, B] and no relations, a leaf (C, R) yields
                    // relations [NONE, NONE, R] and definitions [A, B, C].
                    if (!locationRelation.isNone() && locationRelations.isEmpty())
                        for (int j = 0, size = attributeDefs.size(); j < size; j++) {
                            locationRelations.add(LocationRelation.NONE);
                        }

                    // Relations stay empty until then; after that, NONE relations are appended
                    // too, so the two builders stay aligned.
                    if (!locationRelation.isNone() || !locationRelations.isEmpty())
                        locationRelations.add(locationRelation);

                    attributeDefs.add(attributeDef);
                    previousAttributeDef = attributeDef;
                    previousLocationRelation = locationRelation;
                }
            }
        }
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
