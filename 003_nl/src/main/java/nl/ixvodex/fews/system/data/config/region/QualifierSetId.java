/*
 * Represents one or more qualifier ids as a CharSequence, and offers static helpers that accept
 * any qualifier-set CharSequence as null, a plain String holding a single id, or a QualifierSetId
 * holding several. The constructor checks that the ids are sorted and distinct, then caches their
 * hash. The static methods branch on the exact runtime class, and any other CharSequence class
 * fails its cast. The textual form joins the ids with '*'.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;

public class QualifierSetId implements CharSequence, MemorySizeProvider, Comparable<QualifierSetId> {
    /**
     * Computed once per class and added to the array's shallow size in getMemorySize.
     */
    private static final long SHALLOW_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(QualifierSetId.class);

    /**
     * Holds the caller's array itself, not a copy, and intern() replaces its elements in place.
     */
    final String[] qualifierIds;
    private final int hashCode;

    public QualifierSetId(final String... qualifierIds) {
        // Requires at least one id, and a joined length from getUtfLength of at most 64.
        Arguments.require.notNull(qualifierIds)
                .notContainsNull(qualifierIds)
                .not(ObjectArrayUtils.containsDuplicates(qualifierIds))
                .isTrue(ObjectArrayUtils.isAscending(qualifierIds))
                .min(1, qualifierIds.length)
                .max(64, getUtfLength(qualifierIds));
        // These checks only run when assertions are enabled, and they keep '*' free to act as the
        // separator in toString.
        for (String qualifierId : qualifierIds) {
            assert !IdsCompressUtils.containsSpecialChar(qualifierId);
            assert qualifierId.indexOf('*') == -1;
        }

        this.qualifierIds = qualifierIds;
        // The hash is computed once here, so equals and hashCode never rehash the array.
        this.hashCode = StringArrayUtils.hash32(qualifierIds);
    }

    /**
     * Counts one separator between each pair of ids plus each id's length from
     * TextUtils.getUtfLen; for example {"ab","c"} gives 1 + 2 + 1 = 4.
     */
    public static int getUtfLength(String... qualifierIds) {
        int res = 0;
        res += qualifierIds.length - 1;
        for (String qualifierId : qualifierIds) res += TextUtils.getUtfLen(qualifierId);
        return res;
    }

    @Override
    public int length() {
        String[] qualifierIds = this.qualifierIds;
        int res = 0;
        res += qualifierIds.length - 1;
        for (String qualifierId : qualifierIds) res += qualifierId.length();
        return res;
    }

    @Override
    public char charAt(int index) {
        // Builds the whole joined string on every call, and assert false flags any use when
        // assertions are on.
        assert false;
        return toString().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        assert false;
        return toString().subSequence(start, end);
    }


    public int size() {
        return qualifierIds.length;
    }

    public String get(final int index) {
        return qualifierIds[index];
    }

    public boolean contains(final String id) {
        return StringArrayUtils.contains(qualifierIds, id);
    }


    @Override
    public String toString() {
        return TextUtils.join(qualifierIds, '*');
    }

    @Override
    public long getMemorySize() {
        // Covers this object and the array's own shallow size, but not the strings it refers to.
        return SHALLOW_SIZE + MemorySizeUtils.getShallowSizeOf(qualifierIds);
    }

    @Override
    public int compareTo(final QualifierSetId o) {
        return StringArrayUtils.compare(qualifierIds, o.qualifierIds);
    }

    @Override
    public boolean equals(final Object o) {
        // Compares the cached hash codes first, so element-wise comparison only runs when the
        // hashes match.
        return this == o || o != null && getClass() == o.getClass() && hashCode() == o.hashCode() && equals((QualifierSetId) o);
    }

    public boolean equals(final QualifierSetId o) {
        return this == o || o != null && hashCode == o.hashCode && StringArrayUtils.equals(qualifierIds, o.qualifierIds);
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * Treats null as one qualifier and rejects a String starting with '$' or '@'.
     */
    public static int size(final CharSequence qualifierSetId) {
        if (qualifierSetId == null)
            return 1;
        else if (qualifierSetId.getClass() == String.class) {
            final char ch = qualifierSetId.charAt(0);
            if (ch == '$' || ch == '@')
                throw new IllegalArgumentException("ch == '$' || ch == '@'");
            else
                return 1;
        }
        return ((QualifierSetId) qualifierSetId).qualifierIds.length;
    }

    /**
     * For a String the index is ignored and the String itself is returned, while null gives null.
     */
    public static String get(final CharSequence qualifierSetId, final int index) {
        if (qualifierSetId == null)
            return null;
        else if (qualifierSetId.getClass() == String.class) {
            final char ch = qualifierSetId.charAt(0);
            if (ch == '$' || ch == '@')
                throw new IllegalArgumentException("ch == '$' || ch == '@'");
            else
                return (String) qualifierSetId;
        }
        return ((QualifierSetId) qualifierSetId).qualifierIds[index];
    }

    public static String join(final CharSequence sequence, final char separator) {
        // Null becomes the empty string, and a String comes back unchanged whatever separator is
        // given.
        if (sequence == null)
            return "";
        else if (sequence.getClass() == String.class)
            return sequence.toString();
        return TextUtils.join(((QualifierSetId) sequence).qualifierIds, separator);
    }

    public static boolean equals(final CharSequence qualifierSetId, final int index, final String id) {
        // The identity test also returns true when both arguments are null.
        if (qualifierSetId == id)
            return true;
        else if (qualifierSetId == null)
            return false;
        else if (qualifierSetId.getClass() == String.class)
            return TextUtils.equals((String) qualifierSetId, id);
        return TextUtils.equals(((QualifierSetId) qualifierSetId).qualifierIds[index], id);
    }

    public static int hashCode(final CharSequence qualifierSetId) {
        // A String is hashed with TextUtils.hash32, while a set returns its cached hash.
        if (qualifierSetId == null)
            return 0;
        else if (qualifierSetId.getClass() == String.class)
            return TextUtils.hash32((String) qualifierSetId);
        assert qualifierSetId.getClass() == QualifierSetId.class;
        return qualifierSetId.hashCode();
    }

    public static boolean hashCodeEquals(final CharSequence s1, final CharSequence s2) {
        // Only the hash codes are compared, so true can still be a collision, and the result only
        // tells whether a full equals check is worth doing.
        if (s1 == s2)
            return true;
        else if (s1 == null)
            return false;
        else if (s2 == null)
            return false;
        return s1.hashCode() == s2.hashCode();
    }

    public static boolean equals(final CharSequence s1, final CharSequence s2) {
        if (s1 == s2)
            return true;
        else if (s1 == null)
            return false;
        else if (s2 == null)
            return false;
        final Class<? extends CharSequence> c1 = s1.getClass();
        final Class<? extends CharSequence> c2 = s2.getClass();
        // Values of different classes are never equal, so a String and a one-id set with the same
        // text compare unequal; for Strings the cheap length test runs before hashing.
        if (c1 != c2)
            return false;
        else if (c1 == String.class && s1.length() != s2.length())
            return false;
        else if (s1.hashCode() != s2.hashCode())
            return false;
        return s1.equals(s2);
    }

    public void intern() {
        // The array may have been handed out by getQualifierIds with copy false, so those callers
        // see the replaced elements.
        for (int i = 0; i < qualifierIds.length; i++) qualifierIds[i] = TextUtils.intern(qualifierIds[i]);
    }

    public static String[] getQualifierIds(final CharSequence qualifierSetId) {
        return getQualifierIds(qualifierSetId, true);
    }

    public static String[] getQualifierIds(final CharSequence qualifierSetId, final boolean copy) {
        if (qualifierSetId == null)
            return StringArrayUtils.EMPTY_ARRAY;
        else if (qualifierSetId.getClass() == String.class)
            return new String[]{(String) qualifierSetId};
        else if (copy)
            return StringArrayUtils.copyOf(((QualifierSetId) qualifierSetId).qualifierIds);
        return ((QualifierSetId) qualifierSetId).qualifierIds;
    }

    public static int compare(final CharSequence aId, final CharSequence bId) {
        // Null sorts before everything else.
        if (aId == bId)
            return 0;
        else if (aId == null)
            return -1;
        else if (bId == null)
            return 1;
        else if (aId.getClass() == String.class && bId.getClass() == String.class)
            return ((String) aId).compareTo((String) bId);
        else if (aId.getClass() == QualifierSetId.class && bId.getClass() == QualifierSetId.class)
            return ((QualifierSetId) aId).compareTo((QualifierSetId) bId);
        // Mixed String and set arguments are compared as arrays, with the String wrapped as one
        // element; for example "b" against {"a","c"} compares {"b"} with {"a","c"}.
        return StringArrayUtils.compare(getQualifierIds(aId, false), getQualifierIds(bId, false));
    }
}
