/*
 * Indexed collection of TimeSeriesSet with its locations.
 */
package nl.ixvodex.fews.openapi;

public interface TimeSeriesSets {

    TimeSeriesSet get(final int index);

    int size();

    /**
     * The two createSubSets overloads select either by parameters and locations or by a typeless
     * id and an int array type.
     */
    TimeSeriesSets createSubSets(Parameters parameters, Locations locations);

    Locations getLocations();

    TimeSeriesSets createSubSets(String typelessId, int arrayType);
}
