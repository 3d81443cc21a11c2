/*
 * Collection of Filter looked up by id or index, with a size and a default filter.
 */
package nl.ixvodex.fews.openapi;

public interface Filters {

    Filter get(final String id);

    Filter get(final int index);

    int size();

    Filter getDefaultFilter();
}
