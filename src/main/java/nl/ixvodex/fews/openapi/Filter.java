/*
 * Interface for a named filter holding time series sets, parameters and locations, sub-filter ids
 * through an iterator, and view and edit permission strings.
 */
package nl.ixvodex.fews.openapi;

import java.util.Iterator;

public interface Filter {

    String getId();

    String getName();

    String getDescription();

    TimeSeriesSets getTimeSeriesSets();

    Parameters getParameters();

    Locations getLocations();

    Iterator<String> subFilterIterator();

    boolean hasSubFilters();

    String getViewPermission();

    String getEditPermission();
}
