/*
 * Holds an unordered set of travel-time locations that serves as a value, for example as a key for
 * a group of upstream locations. Equality is set equality, hashing caches the set's hash code, and
 * ordering compares the string form, in which the locations are sorted and joined by "+". The
 * array accessor returns a freshly sorted array, and the shared NONE instance wraps the single
 * none location.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocation;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;

/**
 * <p>
 * Class containing one or more TravelTimeLocations.
 * </p>
 */
public final class TravelTimeLocations implements Comparable<TravelTimeLocations>, None {

    public static final Clasz<TravelTimeLocations> clasz = Clasz.get(TravelTimeLocations.class);

    /**
     * Recognised by identity in toString and isNone, not by its contents.
     */
    public static final TravelTimeLocations NONE = new TravelTimeLocations(new TravelTimeLocation[]{TravelTimeLocation.NONE});

    private final HashSet<TravelTimeLocation> locationsArray;
    /**
     * Zero means not yet computed; hashCode maps a real hash of 0 to 1 so a cached value is never
     * mistaken for an empty cache.
     */
    private int cachedHashCode = 0;

    /**
     * Constructor
     */
    public TravelTimeLocations() {
        locationsArray = new HashSet<TravelTimeLocation>();
    }

    /**
     * Constructor
     *
     * @param locs The locations to contain.
     */
    public TravelTimeLocations( final TravelTimeLocation locs[] ) {
        locationsArray = new HashSet<TravelTimeLocation>();
        // Duplicate locations in the array collapse into one entry.
        Collections.addAll( locationsArray, locs );
    }

    /**
     * @param location The TravelTimeLocation to add.
     */
    public void add( final TravelTimeLocation location ) {
        locationsArray.add( location );
    }

    /**
     * @return A single string, joining the string representation of all locations contained.
     */
    @Override
    public String toString() {

        if( this == NONE ) {
            return "NONE";
        }

        TravelTimeLocation[] locations = new TravelTimeLocation[ locationsArray.size() ];
        locationsArray.toArray( locations );
        StringBuilder builder = new StringBuilder( 2*locations.length );
        // Sorting gives equal sets the same string whatever the hash-set iteration order, which
        // compareTo relies on.
        Arrays.sort( locations );

        for( int i = 0; i < locations.length; i++ ) {
            builder.append( locations[ i ].toString() );

            if( i < locations.length - 1 ) {
                builder.append( "+" );
            }
        }

        return builder.toString();
    }

    /**
     * Get the contained locations, in a sorted array
     *
     * @return Sorted array of locations.
     */
    public TravelTimeLocation[] getTravelTimeLocations() {
        TravelTimeLocation[] result = TravelTimeLocation.clasz.newArrayFrom(locationsArray);
        Arrays.sort(result);
        return result;
    }

    /**
     * @return The number of contained locations.
     */
    public int size() {
        return locationsArray.size();
    }

    /**
     * @param n Index to get.
     * @return The nth location.
     */
    public TravelTimeLocation get( final int n ) {
        // Re-sorts the set on every call, so index n refers to sorted order; indices outside 0 to
        // size-1 yield null rather than throwing.
        TravelTimeLocation[] locations = getTravelTimeLocations();

        if( n < 0 || n >= locations.length ) {
            return null;
        }

        return locations[ n ];
    }

    @Override
    public boolean equals( final Object o ) {
        if( this == o ) {
            return true;
        }

        if( o == null ) {
            return false;
        }

        // Cheap reject before the full set comparison, since equal sets share a hash code.
        if( this.hashCode() != o.hashCode() ) {
            return false;
        }

        // Exact class check; the class is final, so subclasses cannot occur.
        if( TravelTimeLocations.class != o.getClass() ) {
            return false;
        }

        return locationsArray.equals( ( ( TravelTimeLocations ) o ).locationsArray );
    }

    @Override
    public int hashCode() {
        if( cachedHashCode != 0 ) {
            return cachedHashCode;
        }

        int hash = locationsArray.hashCode();

        if( hash == 0 ) {
            hash = 1;
        }

        return ( this.cachedHashCode = hash );
    }

    public int compareTo( final TravelTimeLocations o ) {
        // Orders by the sorted, "+"-joined string form; NONE compares by the text "NONE".
        return toString().compareTo( o.toString() );
    }

    /**
     * @return True if this object is NONE
     */
    public boolean isNone(){
        return this == NONE;
    }
}
