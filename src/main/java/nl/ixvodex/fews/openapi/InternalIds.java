/*
 * Mutable InternalId list; add() returns a new entry, add(other) takes a whole list, and copyFrom
 * takes another list as source.
 */
package nl.ixvodex.fews.openapi;

public interface InternalIds {

    InternalId add();

    int size();

    InternalId get(final int index);

    void clear();

    boolean isEmpty();

    void copyFrom(InternalIds other);

    void add(InternalIds other);
}
