/*
 * Holds an unordered set of travel time locations plus an optional default regression equation,
 * and serves as a lookup key for a group of upstream locations. Equal locations collapse through
 * the set. Every read that exposes an order sorts the locations by their natural ordering first.
 * Equality and hash code depend only on the set, not on the default equation.
 */
package nl.ixvodex.fews.system.data.config.traveltimes;

import java.util.Arrays;
import java.util.HashSet;

import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;

public final class TravelTimeLocations
        implements Comparable {


    private final RegressionEquation defaultEquation;
    /**
     * Raw HashSet of TravelTimeLocation; its iteration order is not defined, which is why the
     * readers sort.
     */
    private HashSet locationsArray = new HashSet();
    private String separator = "; ";

    public TravelTimeLocations() {
        defaultEquation = null;
    }

    public TravelTimeLocations(TravelTimeLocation[] locations) {
        this(locations, null);
    }

    /**
     * Equal locations collapse into one entry; a null array fails when its length is read.
     */
    public TravelTimeLocations(TravelTimeLocation[] locations, RegressionEquation defaultEquation) {
        for (int i = 0; i < locations.length; i++) {
            this.locationsArray.add(locations[i]);
        }
        this.defaultEquation = defaultEquation;
    }

    public void add(TravelTimeLocation location) {
        locationsArray.add(location);
    }

    public RegressionEquation getDefaultEquation() {
        return defaultEquation;
    }

    @Override
    public String toString() {
        // Joins the sorted text forms with the separator; for example, locations with text A and B
        // give A; B.
        TravelTimeLocation[] locations = (TravelTimeLocation[])
                locationsArray.toArray(new TravelTimeLocation[locationsArray.size()]);
        StringBuffer buffer = new StringBuffer();

        Arrays.sort(locations);

        for (int i = 0; i < locations.length; i++) {
            buffer.append(locations[i].toString());
            if (i < (locations.length - 1)) {
                buffer.append(separator);
            }
        }

        return buffer.toString();
    }

    public TravelTimeLocation[] getTravelTimeLocations() {
        TravelTimeLocation[] locations = (TravelTimeLocation[])
                locationsArray.toArray(new TravelTimeLocation[locationsArray.size()]);

        Arrays.sort(locations);

        return locations;
    }

    public int size() {
        return locationsArray.size();
    }

    /**
     * Sorts a fresh copy on every call; an index outside 0 to size minus 1 returns null instead of
     * throwing.
     */
    public TravelTimeLocation get(int index) {
        TravelTimeLocation[] travelTimeLocations = getTravelTimeLocations();
        return (index >= 0 && index < travelTimeLocations.length) ?
                travelTimeLocations[index] : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (TravelTimeLocations.class != o.getClass()) return false;

        return equals((TravelTimeLocations) o);
    }

    public boolean equals(TravelTimeLocations o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;

        // Plain set equality, so the default equation plays no part.
        return locationsArray.equals(o.locationsArray);
    }

    private transient int cachedHashCode = 0;

    @Override
    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;

        h = locationsArray.hashCode();
        // Zero marks the cache as empty, so a hash of 0 is stored as 1.
        if (h == 0)
            h = 1;
        return cachedHashCode = h;
    }

    /**
     * Orders by the joined text from toString.
     */
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }
}
