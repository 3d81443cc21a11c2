package nl.ixvodex.util;

import java.lang.reflect.Modifier;
import java.util.Objects;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

/**
 * An element that is also its own chain node in an EntrySet. Its hash code is fixed at
 * construction, and equality is decided by fastEquals.
 */
public abstract class Entry<T extends Entry> {
    public static final Clasz<Entry<?>> clasz = Clasz.get(Entry.class);
    /**
     * Marks an entry that is in no set. Its hash code is 0, which EntrySet.intern rejects, so this
     * entry can never be added.
     */
    public static final Entry<?> NULL_ENTRY = new Entry(0) {
        @Override public String toString() { return "NULL"; }
    };

    protected final int hashCode;

    public Entry(int hashCode) {
        this.hashCode = hashCode;
    }

    /**
     * Chains inside a set end with null, never with NULL_ENTRY, so NULL_ENTRY here only ever means
     * "not in a set".
     */
    Entry next = NULL_ENTRY; // Whenever an entry is added the next will be set to something else. Therefore NULL means not added case

    public static int hash(int h) {
        // Spreads the bits of h to reduce collisions in power-of-two sized tables
        h+=(h<<15)^0xffffcd7d;
        h^=h>>>10;
        h+=(h<<3);
        h^=h>>>6;
        h+=(h<<2)+(h<<14);
        return h^(h>>>16);
    }

    public static int hash(String v) {
        return hash(TextUtils.hash32(v));
    }

    /**
     * The two string hashes are combined before mixing; for example, hashes 1 and 2 give 31 * 1 +
     * 2 = 33.
     */
    public static int hash(String i, String j) {
        return hash(31 * TextUtils.hash32(i) + TextUtils.hash32(j));
    }

    /**
     * A null argument contributes 0 through Objects.hashCode.
     */
    public static int hash(Object i, Object j) {
        return hash(31 * Objects.hashCode(i) + Objects.hashCode(j));
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if(o==null)
            return false;

        Class clasz = getClass();
        if (!(o instanceof Entry))
            return false;
        Entry that = (Entry) o;

        if (hashCode != that.hashCode)
            return false;

        // A final class never equals another class. A non-final class can still match a subclass
        // instance if fastEquals accepts it.
        if(o.getClass()!=clasz && Modifier.isFinal(clasz.getModifiers()))
            return false;

        return fastEquals((T)that);
    }

    /**
     * method equals may only be overridden using this method. These will be called only when the hash's are identical
     */
    public boolean fastEquals(T that){
        return that==this;
    }

    public final int hashCode() {
        return hashCode;
    }

}
