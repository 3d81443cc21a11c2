/*
 * Collects locations without duplicates, keyed by location index, in the order first added, and
 * turns them into a Locations list.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;

public final class LocationSetBuilder {

    private final IntSet set = new IntSet();
    private Location[] array = Location.EMPTY_ARRAY;
    private int size = 0;

    public LocationSetBuilder() {
    }

    public LocationSetBuilder add(Location location) {
        // A location whose index is already in the set is ignored, so adding it twice keeps one
        // copy.
        if (!set.add(location.getIndex()))
            return this;
        if (size == array.length)
            array = ObjectArrayUtils.resize(array, new Location[ObjectArrayUtils.newCapacity(size + 1)]);
        array[size++] = location;
        return this;
    }

    public Locations build() {
        return LocationUtils.asList(array, 0, size);
    }
}
