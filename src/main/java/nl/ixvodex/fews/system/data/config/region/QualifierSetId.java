/*
 * Holds a qualifier set's ids as a strictly ascending, duplicate-free String array and exposes
 * them as a CharSequence whose text is the ids joined with '*'. The hash is computed once from the
 * array. Equality, ordering and reference comparison all work on the array, not on the joined
 * text. The static helpers accept a plain String (one id), a QualifierSetId or null, so
 * QualifierSet can keep single and multiple ids in one CharSequence field. createForIndex keeps
 * the array and hash and changes only the index.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastComparable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class QualifierSetId
implements CharSequence, MemorySizeProvider, FastComparable<QualifierSetId> {
    public static final Clasz<QualifierSetId> clasz = Clasz.get(QualifierSetId.class);

    private final String[] qualifierIds;
    private final int hashCode;
    private final int index;

    /**
     * Skips validation and hashing; only createForIndex calls it, to reuse an array that was
     * already checked and its hash.
     */
    private QualifierSetId(final String[] qualifierIds, final int hashCode, final int index) {
        this.qualifierIds = qualifierIds;
        this.hashCode = hashCode;
        this.index = index;
    }

    public QualifierSetId(final String... qualifierIds) {
        this(-1, qualifierIds);
    }

    public QualifierSetId(final int index, final String... qualifierIds) {
        // The ids must be non-null, distinct, ascending and at least one in number; for example,
        // ("b","a") fails the ascending check.
        final Arguments.Require requiredArguments = Arguments.require
                .notContainsNull(qualifierIds)
                .notNullAndNot(ObjectArrayUtils::containsDuplicates, qualifierIds)
                .notNullAnd(ObjectArrayUtils::isAscending, qualifierIds)
                .min(1, qualifierIds.length);
        // The character check runs only when index is -1; ids given with an index skip it.
        if (index == -1) {
            // ids may not contain special characters nor the '*' separator used by toString()
            requiredArguments.isTrueForEach(qualifierId ->
                    qualifierId == null || !(IdsCompressUtils.containsSpecialChar((String) qualifierId)
                            || ((String) qualifierId).indexOf('*') != -1),
                    (Object[]) qualifierIds);
        }
        this.qualifierIds = ObjectUtils.unsafe(qualifierIds);
        // The hash depends only on the array contents, so any two instances with the same ids
        // share it.
        hashCode = StringArrayUtils.hash32(qualifierIds);
        this.index = index;
    }

    public static int getUtfLength(final String... qualifierIds) {
        // The separators count as length minus one, and the UTF length of each id is added to
        // that.
        int i = 0 + (qualifierIds.length - 1);
        for (String qualifierId : qualifierIds) {
            i += TextUtils.getUtfLen(qualifierId);
        }
        return i;
    }

    @Override
    public int length() {
        // For the ids "a" and "bc": 1 separator + 1 + 2 = 4, the length of "a*bc".
        int i = 0 + (qualifierIds.length - 1);
        for (final String qualifierId : qualifierIds) {
            i += qualifierId.length();
        }
        return i;
    }

    @Override
    public char charAt(final int i) {
        // With assertions enabled this fails; otherwise it builds the joined string on every call.
        assert false;
        return toString().charAt(i);
    }

    @Override
    public CharSequence subSequence(final int i, final int i1) {
        assert false;
        return toString().subSequence(i, i1);
    }

    public int size() {
        return qualifierIds.length;
    }

    public String getQualifierId(final int i) {
        return qualifierIds[i];
    }

    @Override
    public String toString() {
        return TextUtils.join(qualifierIds, '*');
    }

    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        } else {
            // Counts only the object and its array; the id strings themselves are not added.
            return clasz.getShallowMemorySize()
                    + MemorySizeUtils.getShallowSizeOf(qualifierIds);
        }
    }

    @Override
    public int compareTo(final QualifierSetId other) {
        return StringArrayUtils.compare(qualifierIds, other.qualifierIds);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        // Only another QualifierSetId can be equal, so a String with the same joined text is not.
        return o instanceof QualifierSetId && fastEquals((QualifierSetId) o);
    }

    @Override
    public boolean fastEquals(@Nullable QualifierSetId other) {
        if (this == other)
            return true;
        else if (other == null)
            return false;
        else if (hashCode != other.hashCode)
            return false;
        else
            return StringArrayUtils.equals(qualifierIds, other.qualifierIds);
    }

    boolean internIdsEquals(@Nullable final QualifierSetId other) {
        // Compares the elements by reference, so equal ids match only when both arrays hold the
        // same string objects, for example after intern.
        if (this == other)
            return true;
        else if (other == null)
            return false;
        else if (hashCode != other.hashCode)
            return false;
        else
            return ObjectArrayUtils.referencesEquals(qualifierIds, other.qualifierIds);
    }


    @Override
    public int hashCode() {
        return hashCode;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The new instance shares this array and hash, so intern on either one changes both.
     */
    public QualifierSetId createForIndex(final int index) {
        return new QualifierSetId(qualifierIds, hashCode, index);
    }

    /**
     * Null and plain Strings count as one id. A String starting with '$' or '@' is rejected, and
     * any other CharSequence is cast to QualifierSetId.
     */
    public static int size(@Nullable final CharSequence qualifierSetId) {
        if (qualifierSetId == null) {
            return 1;
        } else if (qualifierSetId.getClass() == String.class) {
            final char ch = qualifierSetId.charAt(0);
            if (ch == '$' || ch == '@') throw new IllegalArgumentException("ch == '$' || ch == '@'");
            return 1;
        } else {
            return ((QualifierSetId) qualifierSetId).qualifierIds.length;
        }
    }

    /**
     * Null gives null, and a plain String is returned whatever i is; otherwise the id at position
     * i is returned.
     */
    public static @Nullable String get(@Nullable final CharSequence qualifierSetId, final int i) {
        if (qualifierSetId == null) {
            return null;
        } else if (qualifierSetId.getClass() == String.class) {
            final char ch = qualifierSetId.charAt(0);
            if (ch == '$' || ch == '@') throw new IllegalArgumentException("ch == '$' || ch == '@'");
            return (String) qualifierSetId;
        } else {
            return ((QualifierSetId) qualifierSetId).qualifierIds[i];
        }
    }

    /**
     * Replaces each id in place with the result of TextUtils.intern, so every instance that shares
     * this array sees the change.
     */
    public void intern() {
        for (int i = 0; i < qualifierIds.length; i++) {
            qualifierIds[i] = TextUtils.intern(qualifierIds[i]);
        }
    }

    public static String[] getQualifierIds(final CharSequence qualifierSetId) {
        return getQualifierIds(qualifierSetId, true);
    }

    /**
     * When copy is false, the backing array is returned without a copy, so callers must only read
     * it.
     */
    static String[] getQualifierIds(final @Nullable CharSequence qualifierSetId, final boolean copy) {
        if (qualifierSetId == null) {
            return Clasz.strings.emptyArray();
        } else if (qualifierSetId.getClass() == String.class) {
            return new String[]{(String) qualifierSetId};
        } else {
            if (copy) return Clasz.strings.copyOfArray(((QualifierSetId) qualifierSetId).qualifierIds);
            return ObjectUtils.unsafe(((QualifierSetId) qualifierSetId).qualifierIds);
        }
    }

    /**
     * Null sorts first and identical references give 0. Mixed types are compared as id arrays, so
     * "a" against the ids a,b compares ["a"] with ["a","b"].
     */
    public static int compare(@Nullable final CharSequence qualifierSetId1, @Nullable final CharSequence qualifierSetId2) {
        if (qualifierSetId1 == qualifierSetId2) {
            return 0;
        } else if (qualifierSetId1 == null) {
            return -1;
        } else if (qualifierSetId2 == null) {
            return 1;
        } else if (qualifierSetId1.getClass() == String.class && qualifierSetId2.getClass() == String.class) {
            return ((String) qualifierSetId1).compareTo((String) qualifierSetId2);
        } else if (qualifierSetId1.getClass() == QualifierSetId.class && qualifierSetId2.getClass() == QualifierSetId.class) {
            return ((QualifierSetId) qualifierSetId1).compareTo((QualifierSetId) qualifierSetId2);
        } else {
            final String[] ids1 = getQualifierIds(qualifierSetId1, false);
            final String[] ids2 = getQualifierIds(qualifierSetId2, false);
            return StringArrayUtils.compare(ids1, ids2);
        }
    }

    /**
     * Each given id must be present in this set as the same string object, not merely as equal
     * text.
     */
    public boolean containsAllReferences(final String[] otherIds) {
        return ObjectArrayUtils.allMatch(otherIds, otherId -> ObjectArrayUtils.containsReference(qualifierIds, otherId));
    }
}
