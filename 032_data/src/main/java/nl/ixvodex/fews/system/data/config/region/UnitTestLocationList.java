/*
 * Stores locations by id in insertion order, and lets tests add them through addForUnitTest. Id
 * lookups, size and emptiness are read straight from the map. Index, equality, hashing, geometry,
 * sorting and subset queries go to a list that getList builds from the map values with
 * LocationUtils.asList. That list is cached until the next add clears it, so a query after an add
 * always sees the new location.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

public final class UnitTestLocationList implements Locations {
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(UnitTestLocationList.class);
    /**
     * A LinkedHashMap keeps insertion order, so list positions follow the order of addForUnitTest
     * calls: adding "A" and then "B" makes get(1) return B.
     */
    private final Map<String, Location> map = new LinkedHashMap<String, Location>();
    /**
     * Null means no list has been built since the last change; getList fills it in on demand.
     */
    private Locations cachedList = null;

    public String toString() {
        return getList().toString();
    }

    public Location get(final String id) {
        return map.get(id);
    }

    public Location get(final int index) {
        return getList().get(index);
    }

    public Location getFirst() {
        return getList().getFirst();
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Matches by id only, so a different Location object with an id already in the map counts as
     * contained; a null argument fails on getId().
     */
    public boolean contains(final Location location) {
        return map.containsKey(location.getId());
    }

    public boolean containsId(final String id) {
        return map.containsKey(id);
    }

    public int indexOf(final Location location) {
        return getList().indexOf(location);
    }

    public boolean equals(final Object o) {
        if(this == o) return true;
        if(o == null) return false;
        // Requires the exact class, so another Locations implementation holding the same locations
        // is never equal to this one.
        if(UnitTestLocationList.class != o.getClass()) return false;
        return equals((UnitTestLocationList) o);
    }

    public boolean equals(final UnitTestLocationList o) {
        if(this == o) return true;
        if(o == null) return false;
        // Compares the derived lists, so order matters: the same locations added in a different
        // order are not equal, which also holds for hashCode below.
        return getList().equals(o.getList());
    }

    public int hashCode() {
        return getList().hashCode();
    }

    public Locations retainAll(final Locations locations) {
        return getList().retainAll(locations);
    }

    public Locations retainAll(Set<Location> locations) {
        return getList().retainAll(locations);
    }

    public Geometry getPointsGeometry(){
        return getList().getPointsGeometry();
    }

    public Geometry getPolygonsGeometry(GeoDatum geoDatum){
        return getList().getPolygonsGeometry(geoDatum);
    }

    public Geometry getLinesGeometry(){
        return getList().getLinesGeometry();
    }

    public Location[] getPolygonlessLocations(){
        return getList().getPolygonlessLocations();
    }

	public boolean isPolygonAvailableForEveryLocation() {
		return getList().isPolygonAvailableForEveryLocation();
	}
	
	public boolean isLineAvailableForEveryLocation() {
		return getList().isLineAvailableForEveryLocation();
	}

    public Locations getSorted(){
        return getList().getSorted();
    }

    public Locations getSubSet(final Location.Constraint constraint) {
        return getList().getSubSet(constraint);
    }

    public Locations getVisible(final long time) {
        return getList().getVisible(time);
    }

    public void addTo(final Collection<Location> collection, final Location.Constraint constraint) {
        getList().addTo(collection, constraint);
    }

    /**
     * Reads the field once into a local and rebuilds only on a miss; the result is kept until
     * addForUnitTest resets the field.
     */
    private Locations getList() {
        Locations res = cachedList;
        if(res != null) return res;
        res = LocationUtils.asList(map.values());
        cachedList = res;
        return res;
    }

    public Location addForUnitTest(final String id, final String name, final String description, final String shortName,
                                   final GeoPoint geoPoint, final String label, final String toolTipText,
                                   final String shapeFileLocationSetId, final Period visibilityPeriod,
                                   final RelatedLocations relatedLocations, final Attributes attributes) {
        // Dropped before the put, so even the duplicate path below leaves the next query to
        // rebuild from the restored map.
        cachedList = null;
        Location res = new Location(id, name, description, shortName, geoPoint, label, toolTipText, shapeFileLocationSetId, visibilityPeriod, relatedLocations, attributes, "unit test");
        // put replaces an entry with the same id, so its return value tells whether the id was
        // already used.
        Location existing = map.put(id, res);
        if(existing == null) return res;
        // revert
        map.put(id, existing);
        throw new IllegalArgumentException("Location " + id + " already exists");
    }

    public long getMemorySize() {
        // Adds the shallow size of this object and of the map, plus the cached list only when one
        // has been built, so the result drops after an add clears the cache.
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.getShallowSizeOf(map);
        if (cachedList!= null) {
            res += cachedList.getMemorySize();
        }
        return res;
    }


}
