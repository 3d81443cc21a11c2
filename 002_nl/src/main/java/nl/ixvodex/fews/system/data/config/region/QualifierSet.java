/*
 * An immutable, indexed, ordered set of qualifiers with at most one qualifier per qualifier group,
 * identified by an id built from its members' ids. The constructor validates the members and
 * derives the id, persistent id and highest qualifier index. initNonOfGroups must run before
 * contains is asked about a "non of group" qualifier, because that answer reads the unavailable
 * groups it records. Equality and hashing go through the id, while removeGroups derives smaller
 * sets through a RegionQualifiers lookup. NONE is the single empty instance; its id is null, so
 * several methods test for it first.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

public final class QualifierSet implements Comparable<QualifierSet>, MemorySizeProvider, UnmodifiableList<Qualifier> {

    public static final Clasz<QualifierSet> clasz = Clasz.get(QualifierSet[]::new);

    /**
     * Empty set with index and maxIndex -1 and a null id; equals, hashCode, toString,
     * getShortName, getMemorySize and removeGroups handle it by reference before touching the id.
     */
    public static final QualifierSet NONE = new QualifierSet();

    private final int index;
    private final CharSequence id;
    private final CharSequence persistentId;
    private final Qualifier[] array;
    private final int maxIndex;
    /**
     * Stays null until initNonOfGroups is called; NONE never gets a value.
     */
    private QualifierGroups unavailableGroups = null;
    /**
     * Filled lazily by getShortName for multi-qualifier sets only.
     */
    private transient String cachedShortName = null;

    private QualifierSet() {
        this.id = null;
        this.persistentId = null;
        this.array = Qualifier.clasz.emptyArray();
        this.maxIndex = -1;
        this.index = -1;
    }

    QualifierSet(final Qualifier[] array, final int index) {
        // Rejects a null or empty array, null entries and the Qualifier.NONE instance, so NONE
        // cannot be built through this path.
        Arguments.require.notNullAndNotEmpty(array).notContainsReference(Qualifier.NONE, array).notContainsNull(array);

        this.array = array;
        this.index = index;

        // A single-qualifier set reuses that qualifier's id objects, so two-qualifier sets and up
        // are the only ones that own an id.
        if (array.length == 1) {
            final Qualifier qualifier = array[0];
            this.id = qualifier.getId();
            this.persistentId = qualifier.getPersistentId();
            this.maxIndex = qualifier.getIndex();
        }
        else {
            int maxIndex = -1;
            for (Qualifier qualifier : array) {
                maxIndex = Math.max(maxIndex, qualifier.getIndex());

                // Check qualifier groups
                final QualifierGroup qualifierGroup = qualifier.getGroup();
                if (qualifierGroup != QualifierGroup.NONE) {
                    // Counted once for each member of a group, so a group appearing twice fails on
                    // its first member, with a message of "2 qualifiers".
                    final int nrOfQualifiersInGroup = QualifierUtils.countQualifierGroup(array, qualifierGroup);
                    if (nrOfQualifiersInGroup != 1) {
                        throw new IllegalArgumentException(nrOfQualifiersInGroup + " qualifiers belong to the same group " + qualifierGroup);
                    }
                }
            }

            this.id = getQualifierSetId(array);
            // Without any persistent id the plain id object is shared, which getMemorySize detects
            // by reference.
            this.persistentId = Qualifier.hasPersistentId(array) ? getPersistentQualifierSetId(array) : this.id;

            this.maxIndex = maxIndex;
        }
    }

    public static CharSequence getQualifierSetId(Qualifier[] array) {
        if (array.length == 1)
            return array[0].getId();

        final String[] ids = Qualifier.getIds(array);
        // The ids are sorted before being combined, so sets with the same members in different
        // order get equal ids; equalsIgnoreOrder relies on this.
        SortUtils.sort(ids, Clasz.strings.newArray(array.length));
        return new QualifierSetId(ids);
    }

    public static CharSequence getPersistentQualifierSetId(final Qualifier[] array) {
        if (array.length == 1)
            return array[0].getPersistentId();

        final String[] ids = Qualifier.getPersistentIds(array);
        SortUtils.sort(ids, Clasz.strings.newArray(array.length));
        return new QualifierSetId(ids);
    }

    public boolean contains(final String qualifierId) {
        for (final Qualifier qualifier : array) {
            if (qualifier.getId().equals(qualifierId))
                return true;
        }
        return false;
    }

    @Override
    public boolean contains(final Qualifier qualifier) {
        // A "non of group" qualifier is contained when its group has no member here, which NONE
        // satisfies for every group; other qualifiers are matched by reference.
        return qualifier.isNonOfGroup()
               ? (this == NONE || this.unavailableGroups.contains(qualifier.getGroup()))
               : ObjectArrayUtils.containsReference(array, qualifier);
    }

    @Override
    public Qualifier get(final int index) {
        return array[index];
    }

    /**
     * Returns null when no member belongs to the group; at most one can, by the constructor's
     * check.
     */
    public Qualifier get(final QualifierGroup group) {
        for (Qualifier qualifier : array) {
            if (qualifier.getGroup() == group)
                return qualifier;
        }
        return null;
    }

    public QualifierGroups getUnavailableGroups() {
        if (this == NONE)
            throw new IllegalStateException("this == NONE");

        return unavailableGroups;
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public String toString() {
        return this == NONE ? "no qualifiers" : id.toString();
    }

    public CharSequence getId() {
        return id;
    }

    public CharSequence getPersistentId() {
        return persistentId;
    }

    public String getShortName() {
        if (this == NONE)
            return "";

        final String cachedShortName = this.cachedShortName;
        if (cachedShortName != null)
            return cachedShortName;

        // Single-qualifier results are not cached because the qualifier already supplies them.
        if (array.length == 1)
            return array[0].getShortName();

        final String shortName = TextUtils.join(
                Clasz.strings.newArrayFromMapped(array, Qualifier::getShortName), ' ', '\0');
        this.cachedShortName = shortName;
        return shortName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (this == NONE || other == NONE)
            return false;
        if (other == null)
            return false;
        // The hash is the id's hash, so this cheap test rejects most unequal sets before the class
        // check and element comparison.
        if (hashCode() != other.hashCode())
            return false;
        if (QualifierSet.class != other.getClass())
            return false;

        return equals((QualifierSet) other);
    }

    public boolean equals(final QualifierSet other) {
        if (this == other)
            return true;
        if (other == null)
            return false;

        if (hashCode() != other.hashCode())
            return false;

        final Qualifier[] array = this.array;
        final Qualifier[] otherArray = other.array;
        if (array.length != otherArray.length)
            return false;

        // Compares position by position, so the same qualifiers in another order are unequal here
        // but equal under equalsIgnoreOrder.
        for (int i = 0; i < otherArray.length; i++) {
            if (!array[i].equals(otherArray[i]))
                return false;
        }

        assert QualifierSetId.equals(id, other.id);
        return true;
    }

    public boolean equalsIgnoreOrder(final QualifierSet other) {
        if (this == other)
            return true;
        if (other == null)
            return false;

        return QualifierSetId.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return this == NONE ? 0 : id.hashCode();
    }

    @Override
    public int compareTo(final QualifierSet other) {
        return QualifierSetId.compare(this.id, other.id);
    }

    @Override
    public long getMemorySize() {
        if (this == NONE)
            return 0;

        long size = clasz.getShallowMemorySize() +
            // Sub object
            MemorySizeUtils.getShallowSizeOf(array);

        // Own object
        if (array.length > 1)
            size += MemorySizeUtils.sizeOf(id);

        // The persistent id is counted only when it is a separate object from the id.
        if (id != persistentId && array.length > 1)
            size += MemorySizeUtils.sizeOf(persistentId);

        return size;
    }

    public boolean appliesTo(final Constraint<Qualifier> qualifierFilter) {
        // This shortcut returns true even for NONE, which would otherwise return false because it
        // has no members.
        if (qualifierFilter == Constraint.ALWAYS_VALID_CONSTRAINT)
            return true;

        for (final Qualifier qualifier : array) {
            // A set applies when any one member passes the filter, checked at time Long.MAX_VALUE.
            if (qualifierFilter.isValid(qualifier, Long.MAX_VALUE))
                return true;
        }
        return false;
    }

    public boolean containsAny(final Qualifiers qualifiers) {
        return qualifiers.containsAny(array);
    }

    public boolean containsAny(final long[] qualifierIndices) {
        return Qualifier.containsAny(array, qualifierIndices);
    }

    public QualifierSet removeGroups(final QualifierGroups groups, RegionQualifiers qualifiers) {
        if (this == NONE)
            return this;

        // Kept qualifiers stay in place in the original array until the first one is dropped, and
        // the copy is made only after that. With [a,b,c] and b's group removed, i=2 copies a and
        // stores c, giving n=2 and the set {a,c}; removing only c leaves newArray null, and the
        // set becomes the first 2 entries of the original array.
        Qualifier[] newArray = null;
        int n = 0;
        for (int i = 0; i < array.length; i++) {
            final Qualifier qualifier = array[i];
            if (groups.contains(qualifier.getGroup()))
                continue;

            if (n == i)
                n++;
            else {
                if (newArray == null)
                    newArray = Qualifier.clasz.copyOfArrayRange(array, 0, n, array.length);
                newArray[n++] = qualifier;
            }
        }

        // No kept members gives NONE, all kept gives this, and otherwise the matching set comes
        // from the region's qualifiers.
        return n == 0 ? NONE : n == array.length ? this : newArray == null ?
                qualifiers.getQualifierSet(array, 0, n) : qualifiers.getQualifierSet(newArray, 0, n);
    }

    public boolean idEquals(final CharSequence qualifierSetId) {
        return QualifierSetId.equals(id, qualifierSetId);
    }

    public boolean persistentIdEquals(final CharSequence qualifierSetId) {
        return QualifierSetId.equals(persistentId, qualifierSetId);
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    void initNonOfGroups(final RegionQualifierGroups qualifierGroups) {
        this.unavailableGroups = detectUnavailableGroups(qualifierGroups, array);
    }

    private static QualifierGroups detectUnavailableGroups(final RegionQualifierGroups allGroups, final Qualifier[] qualifiers) {
        // Handle trivial cases
        if (allGroups.isEmpty())
            return QualifierGroups.NONE;

        // Mark available groups
        final boolean[] available = new boolean[allGroups.size()];
        for (final Qualifier qualifier : qualifiers) {
            final QualifierGroup group = qualifier.getGroup();
            if (group != QualifierGroup.NONE)
                available[group.getIndex()] = true;
        }

        // Return unavailable groups. Try to avoid allocation of a new list.
        final int n = BooleanArrayUtils.count(available, false);
        // When no group is used, the full group list is returned as is, with no allocation. With
        // three groups and one member in group 1, available is [false,true,false], so n=2 and the
        // result lists groups 0 and 2.
        if (n == allGroups.size())
            return allGroups;
        else {
            int j = 0;
            final QualifierGroup[] unavailableGroups = new QualifierGroup[n];
            for (int i = 0; i < available.length; i++) {
                if (!available[i])
                    unavailableGroups[j++] = allGroups.get(i);
            }
            assert unavailableGroups.length == j;
            return new UnmodifiableQualifierGroupList(unavailableGroups);
        }
    }

    public int getIndex() {
        return index;
    }

    public void addQualifiersTo(final long[] qualifierIndices) {
        for (Qualifier qualifier : array)
            qualifier.addTo(qualifierIndices);
    }
}
