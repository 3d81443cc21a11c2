/*
 * Holds an ordered list of at least one id, each a String or a QualifierSetId, and computes its
 * hash once at construction. Across the model an id slot is a CharSequence that is null, a single
 * String, a single QualifierSetId, or an IdSequence holding several ids. The static helpers check
 * the exact runtime class so they can treat all four cases alike. As a CharSequence the instance
 * shows its packed text: length and toString both go through IdsCompressUtils, which encodes the
 * list with '$', '@' and '#'. Equality and ordering use the array elements, and the cached hash
 * serves as a quick reject.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;

public class IdSequence implements CharSequence, MemorySizeProvider, Comparable<IdSequence> {
    private final static long SHALLOW_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(IdSequence.class);

    /**
     * Either exactly a String[] or a wider array holding at least one QualifierSetId.
     * containsAnyQualifierSetId relies on this and tests only the array class.
     */
    final CharSequence[] ids;
    /**
     * Computed by hash32 at construction; it stays valid only while the entries of ids keep their
     * content, which intern preserves.
     */
    private final int hashCode;

    public IdSequence(CharSequence... ids) {
        // A CharSequence[] holding only Strings is rejected, so callers must pass a String[] in
        // that case, as addIdSequence does.
        Arguments.require.notNull(ids).min(1, ids.length).isTrue(ids.getClass() == String[].class || ObjectArrayUtils.isTrueForAny(ids, o -> o != null && o.getClass() == QualifierSetId.class));

        // The array is stored without a copy, so the caller must not change it afterwards or the
        // cached hash stops matching the contents.
        this.ids = ids;
        this.hashCode = hash32(ids);
    }

    public int length() {
        // This is the length of the packed text, not the number of ids. For example, ids ab1, ab2,
        // ab3, x pack to $ab#1#2#3@x, giving 11.
        return IdsCompressUtils.getPackedLength(this);
    }

    public char charAt(int index) {
        // With assertions enabled any call fails here; otherwise the whole packed string is
        // rebuilt for every character read.
        assert false;
        return toString().charAt(index);
    }

    public CharSequence subSequence(int start, int end) {
        assert false;
        return toString().subSequence(start, end);
    }

    public int size() {
        return ids.length;
    }

    public CharSequence get(int index) {
        return ids[index];
    }

    public boolean contains(String id) {
        return ObjectArrayUtils.contains(ids, id);
    }

    public String toString() {
        return IdsCompressUtils.pack(this);
    }

    public long getMemorySize() {
        // Counts this object plus the shallow size of the array, not the id objects it refers to.
        return SHALLOW_SIZE + MemorySizeUtils.getShallowSizeOf(ids);
    }

    public int compareTo(IdSequence o) {
        return ObjectArrayUtils.compare(this.ids, o.ids);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Different cached hashes prove inequality, so most mismatches are rejected before the
        // elements are compared.
        if (hashCode() != o.hashCode()) {
            return false;
        }

        return equals((IdSequence) o);
    }

    public boolean equals(IdSequence o) {
        if (this == o) return true;
        if (o == null) return false;

        if (hashCode != o.hashCode) {
            return false;
        }

        // Arrays.equals compares element by element with equals, so a String[] and a
        // CharSequence[] with equal contents compare equal.
        return Arrays.equals(this.ids, o.ids);
    }

    public int hashCode() {
        return hashCode;
    }

    /**
     * A null slot, a single String and a QualifierSetId each count as one id; only an IdSequence
     * can report more.
     */
    public static int size(CharSequence idSequence) {
        if (idSequence == null) {
            return 1;
        }

        if (idSequence.getClass() == QualifierSetId.class) {
            return 1;
        }

        if (idSequence.getClass() == String.class) {
            // An empty String fails here with an index exception, because charAt(0) is read before
            // any other check.
            char ch = idSequence.charAt(0);
            // Not allowed to call this method on packed ids
            if (ch == '$' || ch == '@') {
                throw new IllegalArgumentException("ch == '$' || ch == '@'");
            }

            return 1;
        } else {
            return ((IdSequence) idSequence).ids.length;
        }
    }

    /**
     * Counts only the slots holding several ids, that is IdSequence instances; nulls, Strings and
     * QualifierSetIds are not counted.
     */
    public static int countPlural(CharSequence[] idSequences) {
        int res = 0;
        for (CharSequence idSequence : idSequences) {
            if (idSequence != null && idSequence.getClass() == IdSequence.class) {
                res++;
            }
        }
        return res;
    }

    public static String getString(CharSequence idSequence, int index) {
        CharSequence res = get(idSequence, index);
        if (res == null) {
            return null;
        }

        return res.toString();
    }

    public boolean containsAnyQualifierSetId() {
        return ids.getClass() != String[].class;
    }

    public static boolean containsAnyQualifierSetId(CharSequence idSequence) {
        if (idSequence == null) {
            return false;
        }

        if (idSequence.getClass() == String.class) {
            return false;
        }

        if (idSequence.getClass() == QualifierSetId.class) {
            return true;
        }

        return ((IdSequence) idSequence).containsAnyQualifierSetId();
    }

    /**
     * For a single-id slot the index is ignored and the id itself is returned. For an IdSequence,
     * an index out of range throws ArrayIndexOutOfBoundsException.
     */
    public static CharSequence get(CharSequence idSequence, int index) {
        if (idSequence == null) {
            return null;
        }

        if (idSequence.getClass() == String.class) {
            char ch = idSequence.charAt(0);
            // Not allowed to call this method on packed ids
            if (ch == '$' || ch == '@') {
                throw new IllegalArgumentException("ch == '$' || ch == '@'");
            }

            return idSequence;
        } else if (idSequence.getClass() == QualifierSetId.class) {
            return idSequence;
        } else {
            return ((IdSequence) idSequence).ids[index];
        }
    }

    public static String join(CharSequence sequence, char separator) {
        if (sequence == null) {
            return "";
        }
        // A single id is returned as it is, with no separator added.
        if (sequence.getClass() == String.class || sequence.getClass() == QualifierSetId.class) {
            return sequence.toString();
        }

        return TextUtils.join(((IdSequence) sequence).ids, separator);
    }

    public static boolean equals(CharSequence idSequence, int index, CharSequence id) {
        // Reference equality covers both values being null, or both being the same object.
        if (idSequence == id) {
            return true;
        }

        if (idSequence == null) {
            return false;
        }

        // A single-id slot is compared as a whole, ignoring the index, through the class-aware
        // equals below.
        if (idSequence.getClass() == String.class || idSequence.getClass() == QualifierSetId.class) {
            return equals(idSequence, id);
        } else {
            return ObjectUtils.equals(((IdSequence) idSequence).ids[index], id);
        }
    }

    public static int hashCode(CharSequence idSequence) {
        if (idSequence == null) {
            return 0;
        }

        if (idSequence.getClass() == String.class) {
            // Strings are hashed with TextUtils.hash32, the same function that hash32 applies to
            // each String element, not with String.hashCode.
            return TextUtils.hash32((String) idSequence);
        } else {
            assert idSequence.getClass() == IdSequence.class || idSequence.getClass() == QualifierSetId.class;
            return idSequence.hashCode();
        }
    }

    public static boolean hashCodeEquals(CharSequence s1, CharSequence s2) {
        if (s1 == s2) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        // Unlike hashCode(CharSequence), this uses each object's own hashCode, so for Strings it
        // compares String.hashCode values.
        return s1.hashCode() == s2.hashCode();
    }

    public static boolean equals(CharSequence s1, CharSequence s2) {
        if (s1 == s2) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        Class<? extends CharSequence> c1 = s1.getClass();
        Class<? extends CharSequence> c2 = s2.getClass();
        // A String never equals an IdSequence or a QualifierSetId here, even when their text would
        // match.
        if (c1 != c2) {
            return false;
        }
        // For Strings, comparing lengths is the cheapest reject and is done before hashing.
        if (c1 == String.class && s1.length() != s2.length()) {
            return false;
        }
        if (s1.hashCode() != s2.hashCode()) {
            return false;
        }

        return s1.equals(s2);
    }

    public void intern() {
        for (int i = 0; i < ids.length; i++) {
            CharSequence id = ids[i];
            if (id != null && id.getClass() == String.class) {
                // Interned copies have the same content, so the cached hashCode stays correct.
                ids[i] = ((String) id).intern();
            }
        }
    }

    public static int hash32(CharSequence[] ids) {
        if (ids == null) {
            return 0;
        }
        if (ids.getClass() == String[].class) {
            return StringArrayUtils.hash32((String[]) ids);
        }

        // Mixed arrays combine element hashes as 31 * h + e, starting from 1. For two elements
        // with hashes a and b this gives 961 + 31a + b.
        int h = 1;
        for (CharSequence element : ids) {
            h = 31 * h + hash32(element);
        }
        return h;
    }

    private static int hash32(CharSequence element) {
        if (element == null) {
            return 0;
        }
        if (element.getClass() == String.class) {
            return TextUtils.hash32((String) element);
        }
        return element.hashCode(); // Assuming correct hash function in QualifierSetId
    }

    String[] toStringArray() {
        return toStringArray(ids);
    }

    static String[] toStringArray(CharSequence[] ids) {
        if (ids.getClass() == String[].class) {
            // A String[] is returned itself, not copied, so callers must not modify the result.
            return (String[]) ids;
        }

        return ObjectArrayUtils.toStringArray(ids);
    }
}
