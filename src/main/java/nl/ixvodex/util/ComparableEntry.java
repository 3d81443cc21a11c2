/*
 * Base for comparable entries: the final compareTo delegates to compareToEntry, so subclasses
 * define ordering only there.
 */
package nl.ixvodex.util;

import nl.ixvodex.util.Entry;

public abstract class ComparableEntry<T extends Entry<T>> extends Entry<T> implements Comparable<T> {
    public ComparableEntry(int id) {
        super(id);
    }

    @Override
    public final int compareTo(T entry) {
        return compareToEntry(entry);
    }

    public abstract int compareToEntry(T entry);
}
