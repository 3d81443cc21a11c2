/*
 * Indexed, mutable list of ExternalId; add() returns a new entry instead of taking one.
 */
package nl.ixvodex.fews.openapi;

public interface ExternalIds {

    int size();

    ExternalId get(final int index);

    void copyFrom(ExternalIds other);

    ExternalId add();

    void clear();

    boolean isEmpty();
}
