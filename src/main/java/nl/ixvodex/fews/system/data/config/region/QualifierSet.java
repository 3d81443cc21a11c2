/*
 * Represents an immutable combination of qualifiers with at most one qualifier per qualifier
 * group, plus a shared NONE instance that holds no qualifiers. The constructors validate the
 * qualifiers and derive an order-independent persistent id by sorting the ids into a
 * QualifierSetId, and the hash is taken from that persistent id. The id field is built the same
 * way from the qualifiers' ids. initNonOfGroups must run before contains is asked about a
 * qualifier whose isNonOfGroup is true, and before getUnavailableGroups is called, because both
 * read the groups that initNonOfGroups computes.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

@Immutable
public final class QualifierSet
extends ComparableEntry<QualifierSet>
implements MemorySizeProvider, UnmodifiableList<Qualifier>, None {
    public static final Clasz<QualifierSet> clasz = Clasz.get(QualifierSet.class);
    public static final QualifierSet NONE = new QualifierSet();

    /**
     * Position in the region's qualifier set list, or -1 for NONE and for sets built with the
     * public constructor.
     */
    private final int index;
    private final @Nullable CharSequence id;
    private final @Nullable CharSequence persistentId;
    /**
     * Qualifiers in the order given; get(int) and fastEquals depend on this order, while id and
     * persistentId do not.
     */
    private final Qualifier[] array;
    /**
     * Largest Qualifier index in the array, -1 for NONE.
     */
    private final int maxIndex;
    /**
     * Groups that have no qualifier in this set; stays null until initNonOfGroups runs, and for
     * NONE it is never set.
     */
    private @Nullable QualifierGroups unavailableGroups = null;
    /**
     * Joined short name of a multi-qualifier set, built on first use; single-qualifier sets
     * delegate to their qualifier without caching.
     */
    private @Nullable String cachedShortName = null;

    @NoneConstructor(ReferencesOtherNones.NO)
    private QualifierSet() {
        // NONE gets hash 0, null ids, an empty array and -1 for both indexes.
        super(0);
        id = null;
        persistentId = null;
        array = Qualifier.clasz.emptyArray();
        maxIndex = -1;
        index = -1;
    }

    /**
     * A set outside the region's qualifier set list (index -1), for callers that combine
     * qualifiers themselves.
     */
    public QualifierSet(final Qualifier... qualifiers) {
        this(qualifiers, -1);
    }

    QualifierSet(final Qualifier[] qualifiers, final int index) {
        this(qualifiers, getPersistentQualifierSetId(qualifiers), index);
    }

    private QualifierSet(final Qualifier[] qualifiers, final CharSequence persistentId, final int index) {
        // Rejects a null or empty array, the Qualifier.NONE instance and null elements before the
        // hash is computed from the persistent id.
        super(Arguments.require.notNullAndNotEmpty(qualifiers)
                .notContainsReference(Qualifier.NONE, qualifiers)
                .notContainsNull(qualifiers)
                .toSuper(calculateHashcode(persistentId)));

        this.array = ObjectUtils.unsafe(qualifiers);
        this.index = index;

        // A single qualifier reuses its own ids and index, so no QualifierSetId is built for it.
        if (qualifiers.length == 1) {
            final Qualifier qualifier = qualifiers[0];
            this.id = qualifier.getId();
            this.persistentId = qualifier.getPersistentId();
            maxIndex = qualifier.getIndex();
        } else {

            int maxIdx = -1;
            for (final Qualifier qualifier : qualifiers) {
                maxIdx = Math.max(maxIdx, qualifier.getIndex());
                if (!qualifier.getGroup().isNone()) {
                    // Each grouped qualifier must be the only one of its group; for example, two
                    // qualifiers of the same group give a count of 2 and an
                    // IllegalArgumentException.
                    final int countQualifierGroup = QualifierUtils.countQualifierGroup(qualifiers, qualifier.getGroup());
                    if (countQualifierGroup != 1) {
                        throw new IllegalArgumentException(String.format("%d qualifiers belong to the same group %s", countQualifierGroup, qualifier.getGroup()));
                    }
                }
            }
            // When Qualifier.hasPersistentId holds, id is built from the sorted qualifier ids;
            // otherwise id is the very object stored as persistentId.
            this.id = Qualifier.hasPersistentId(qualifiers) ? getQualifierSetId(qualifiers) : persistentId;
            this.persistentId = persistentId;
            this.maxIndex = maxIdx;
        }
    }

    private static CharSequence getQualifierSetId(final Qualifier[] qualifiers) {
        if (qualifiers.length == 1) {
            return qualifiers[0].getId();
        } else {
            // Sorting makes the id independent of the argument order, so qualifiers passed as b,a
            // and as a,b get equal ids.
            final String[] ids = Qualifier.getIds(qualifiers);
            SortUtils.sort(ids, Clasz.strings.newArray(qualifiers.length));
            return new QualifierSetId(ids);
        }
    }

    static CharSequence getPersistentQualifierSetId(final Qualifier[] qualifiers) {
        if (qualifiers.length == 1) {
            final String persistentId = qualifiers[0].getPersistentId();
            assert persistentId != null;
            return persistentId;
        } else {
            // Sorting also meets QualifierSetId's rule of strictly ascending ids, so two
            // qualifiers with the same persistent id are rejected there as duplicates.
            final String[] persistentIds = Qualifier.getPersistentIds(qualifiers);
            SortUtils.sort(persistentIds, Clasz.strings.newArray(qualifiers.length));
            return new QualifierSetId(persistentIds);
        }
    }

    public boolean contains(final String qualifierId) {
        for (final Qualifier qualifier : array) {
            if (TextUtils.equals(qualifier.getId(), qualifierId)) return true;
        }
        return false;
    }

    @Override
    public boolean contains(final Qualifier qualifier) {
        // Ordinary qualifiers are matched by reference. A qualifier whose isNonOfGroup is true
        // counts as contained when this set has no qualifier of its group. NONE has no qualifiers
        // at all, so it contains every such qualifier.
        if (!qualifier.isNonOfGroup()) {
            return ObjectArrayUtils.containsReference(array, qualifier);
        } else if (this == NONE) {
            return true;
        } else {
            assert unavailableGroups != null;
            return unavailableGroups.contains(qualifier.getGroup());
        }
    }

    @Override
    public Qualifier get(final int i) {
        return array[i];
    }

    public @Nullable Qualifier get(final QualifierGroup group) {
        for (final Qualifier qualifier : array) {
            // Groups are compared by reference; the method returns null when the set has no
            // qualifier of the group.
            if (qualifier.getGroup() == group) return qualifier;
        }
        return null;
    }

    public QualifierGroups getUnavailableGroups() {
        // NONE is rejected because its unavailable groups are never computed.
        ExceptionUtils.illegalStateWhen(this == NONE, "this == NONE");
        assert unavailableGroups != null;
        return unavailableGroups;
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public String toString() {
        if (this == NONE) return "no qualifiers";
        assert id != null;
        return id.toString();
    }

    public @Nullable CharSequence getId() {
        return id;
    }

    public @Nullable CharSequence getPersistentId() {
        return persistentId;
    }

    public String getShortName() {
        if (this == NONE) {
            return "";
        }
        if (cachedShortName != null) {
            return cachedShortName;
        }
        // The single-qualifier case returns before the cache is written.
        if (array.length == 1) {
            return array[0].getShortName();
        }
        final String shortName = TextUtils.join(Clasz.strings.newArrayFromMapped(array, Qualifier::getShortName), ' ', '\0');
        cachedShortName = shortName;
        return shortName;
    }

    /**
     * This comparison depends on order: the same qualifiers in a different order are not
     * fastEquals, so use equalsIgnoreOrder for that case.
     */
    @Override
    public boolean fastEquals(@Nullable final QualifierSet set) {
        if (this == set) {
            return true;
        } else if (set == null) {
            return false;
        } else if (hashCode != set.hashCode) {
            return false;
        } else if (array.length != set.array.length) {
            return false;
        } else {
            for (int i = 0; i < set.array.length; i++) {
                if (!array[i].fastEquals(set.array[i])) {
                    return false;
                }
            }
        }
        assert TextUtils.equals(id, set.id);
        return true;
    }

    /**
     * The sorted ids are compared, so the order of the qualifiers does not matter.
     */
    public boolean equalsIgnoreOrder(@Nullable final QualifierSet set) {
        if (this == set) {
            return true;
        } else if (set == null) {
            return false;
        } else {
            return TextUtils.equals(id, set.id);
        }
    }

    /**
     * The hash is taken from the persistent id; because that id is sorted, sets with the same
     * qualifiers in any order get the same hash.
     */
    static int calculateHashcode(final CharSequence ids) {
        return hash(ids.hashCode());
    }

    @Override
    public int compareToEntry(final QualifierSet other) {
        // QualifierSetId.compare puts a null id first, so NONE sorts before every other set.
        return QualifierSetId.compare(id, other.id);
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        } else {
            // A single-qualifier set shares its qualifier's id objects, so only multi-qualifier
            // sets add their id, and they add persistentId only when it is a separate object.
            long size = clasz.getShallowMemorySize()
                    + MemorySizeUtils.getShallowSizeOf(array);
            if (array.length > 1) {
                size += MemorySizeUtils.sizeOf(id);
            }
            if (id != persistentId && array.length > 1) {
                size += MemorySizeUtils.sizeOf(persistentId);
            }
            return size;
        }
    }

    public boolean appliesTo(final Constraint<Qualifier> qualifiersConstraint) {
        // Returns true for the always-valid constraint, or when the constraint accepts at least
        // one qualifier with Long.MAX_VALUE as the second argument; NONE, having no qualifiers,
        // passes only the always-valid constraint.
        if (qualifiersConstraint == Constraint.ALWAYS_VALID_CONSTRAINT) return true;
        for (final Qualifier qualifier : array) {
            if (qualifiersConstraint.isValid(qualifier, Long.MAX_VALUE)) return true;
        }
        return false;
    }

    public boolean containsAny(final Qualifiers qualifiers) {
        return qualifiers.containsAny(array);
    }

    /**
     * Returns true only when every qualifier is in the given Qualifiers; an empty array makes it
     * true.
     */
    boolean allPartOf(final Qualifiers qualifiers) {
        for (final Qualifier qualifier : array) {
            if (!qualifiers.contains(qualifier)) {
                return false;
            }
        }
        return true;
    }

    public QualifierSet removeGroups(final QualifierGroups groups, final RegionQualifiers allQualifiers) {
        if (this == NONE) {
            return this;
        }
        // copy of the retained qualifiers, only created once a qualifier has been skipped
        Qualifier[] array = null;
        // j counts the retained qualifiers. While nothing has been skipped, j equals i and no copy
        // is made. For [a,b,c] with b's group removed: at i=0, j becomes 1; at i=1, b is skipped;
        // at i=2, j is 1, not 2, so a copy holding [a] is made, c goes to slot 1, and j becomes 2.
        int j = 0;
        for (int i = 0; i < this.array.length; i++) {
            final Qualifier qualifier = this.array[i];
            if (!groups.contains(qualifier.getGroup())) {
                if (j == i) {
                    j++;
                } else {
                    if (array == null) {
                        array = Qualifier.clasz.copyOfArrayRange(this.array, 0, j, this.array.length);
                    }
                    array[j++] = qualifier;
                }
            }
        }
        // No qualifier retained gives NONE, all retained gives this set. If only trailing
        // qualifiers were dropped, the original array's prefix is used; otherwise the compacted
        // copy is used, and either one is resolved through allQualifiers.
        if (j == 0) {
            return NONE;
        } else if (j == this.array.length) {
            return this;
        } else if (array == null) {
            return allQualifiers.getQualifierSet(this.array, 0, j);
        } else {
            return allQualifiers.getQualifierSet(array, 0, j);
        }
    }

    boolean internQualifierIdsEquals(final CharSequence ids) {
        return internIdEquals(ids, id);
    }

    public boolean internPersistentIdEquals(final @Nullable CharSequence ids) {
        return internIdEquals(persistentId, ids);
    }

    /**
     * Two Strings are compared with TextUtils.internEquals and two QualifierSetIds are compared
     * element by element by reference; a String paired with a QualifierSetId is never equal.
     */
    public static boolean internIdEquals(final @Nullable CharSequence ids1, final @Nullable CharSequence ids2) {
        if (ids2 == ids1) {
            return true;
        } else if (ids2 instanceof String && (ids1 instanceof String)) {
            return TextUtils.internEquals((String) ids2, (String) ids1);
        } else if (ids2 instanceof QualifierSetId && ids1 instanceof QualifierSetId) {
            return ((QualifierSetId) ids2).internIdsEquals((QualifierSetId) ids1);
        } else {
            return false;
        }
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    /**
     * Must be called before contains gets a qualifier whose isNonOfGroup is true, and before
     * getUnavailableGroups.
     */
    void initNonOfGroups(final RegionQualifierGroups regionQualifierGroups) {
        unavailableGroups = detectUnavailableGroups(regionQualifierGroups, array);
    }

    private static QualifierGroups detectUnavailableGroups(final RegionQualifierGroups groups, final Qualifier[] array) {
        if (groups.isEmpty()) {
            return QualifierGroups.NONE;
        }
        // Marks each group index used by a grouped qualifier. For example, with groups [g0,g1,g2]
        // and one qualifier of g1, used is [false,true,false], count is 2 and the result is
        // [g0,g2].
        final boolean[] used = new boolean[groups.size()];
        for (final Qualifier qualifier : array) {
            final QualifierGroup group = qualifier.getGroup();
            if (!group.isNone()) {
                used[group.getIndex()] = true;
            }
        }
        final int count = BooleanArrayUtils.count(used, false);
        // When no group is used, the region's own groups object is returned instead of a copy.
        if (count == groups.size()) {
            return groups;
        } else {
            final QualifierGroup[] missing = new QualifierGroup[count];
            int i = 0;
            for (int j = 0; j < used.length; j++) {
                if (!used[j]) {
                    missing[i++] = groups.get(j);
                }
            }
            assert missing.length == i;
            return new UnmodifiableQualifierGroupList(missing);
        }
    }

    public int getIndex() {
        return index;
    }

    public void addQualifiersTo(final long[] indices) {
        for (final Qualifier qualifier : array) {
            qualifier.addTo(indices);
        }
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
