package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;
import nl.ixvodex.util.UnmodifiableList;

/**
 * The default methods of Locations. They live here so that Locations declares none: a class is
 * initialised together with its superinterfaces that declare default methods, and Locations.NONE,
 * which is Location.NONE, would then be read while Location is still being initialised and stay
 * null.
 */
public interface LocationsDefaults extends UnmodifiableList<Location> {

    default boolean containsId(String id) {
        return get(id) != null;
    }

    default Location[] toArray() {
        Location[] res = Location.clasz.newArray(size());
        for (int i = 0; i < res.length; i++) res[i] = get(i);
        return res;
    }

    default java.util.Iterator<Location> iterator() {
        return stream().iterator();
    }

    /**
     * The location with this id, null when there is none. RegionLocations finds it by hash.
     */
    default @Nullable Location get(String id) {
        for (int i = 0, n = size(); i < n; i++) {
            Location location = get(i);
            if (location.getId().equals(id)) return location;
        }
        return null;
    }

    /**
     * the relations between the locations; only the region's own list has them.
     */
    default LocationRelations getRelations() {
        return LocationRelations.NONE;
    }

    @Override
    Location get(int i);
}
