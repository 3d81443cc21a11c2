/*
 * Presents one Location as a Locations list of size one. Most queries, such as geometry, identity
 * key and the time or modifier dependence flags, go straight to that location. List operations
 * answer for a single element, returning either this same object or Locations.NONE. The visibility
 * period is read from the location once, at construction, and getVisible tests against that stored
 * copy. Equality, hash code and text follow the wrapped location.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collection;
import java.util.Set;

import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;

final class SingleLocationList implements Locations {

    final static long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(SingleLocationList.class);

    private final Location location;
    /**
     * Captured in the constructor, so getVisible does not ask the location again.
     */
    private final Period visiblePeriod;

    @Override
    public boolean hasVisibilityPeriod() {
        return location.hasVisibilityPeriod();
    }

    @Override
    public boolean isTimeDependentSet() {
        return location.isTimeDependentSet();
    }

    @Override
    public boolean isModifierDependentSet() {
        return location.isModifierDependentSet();
    }

    @Override
    public Geometry getPointsGeometry(long time, AttributeDef xField, AttributeDef yField) {
        return location.getPointsGeometry(time, xField, yField);
    }

    @Override
    public void addTo(Period period, long[] index) {
        location.addTo(period, index);
    }

    @Override
    public long getIdentityKey() {
        return location.getIdentityKey();
    }

    SingleLocationList(Location location) {
        this.location = location;
        this.visiblePeriod = location.getVisibilityPeriod();
    }

    @Deprecated @Override
    public Location get(String id) {
        if (location.idEquals(id))
            return location;
        return null;
    }

    @Override
    public Location get(int index) {
        // Only index 0 is valid; any other index throws.
        if (index == 0)
            return location;
        else
            throw new IllegalArgumentException("index != 0");
    }

    @Override
    public Location getFirst() {
        return location;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean contains(Location location) {
        return this.location.equals(location);
    }

    public boolean contains(nl.ixvodex.fews.openapi.Location location) {
        // The cast through Object lets an open API location reach the overload above.
        return contains((Location) (Object) location);
    }

    @Override
    public int indexOf(Location location) {
        // Compares by reference, while contains uses equals.
        if (this.location == location)
            return 0;
        else
            return -1;
    }

    @Override
    public Locations retainAll(Locations locations) {
        // Keeps this list when the other one contains the location, otherwise returns the empty
        // NONE.
        if (locations.contains(location))
            return this;
        else
            return Locations.NONE;
    }

    @Override
    public Locations retainAll(Set<Location> locations) {
        if (locations.contains(location))
            return this;
        else
            return Locations.NONE;
    }

    @Override
    public Geometry getPointsGeometry(long time) {
        return location.getPointsGeometry(time);
    }

    @Override
    public Geometry getPolygonsGeometry(GeoDatum geoDatum, long time) {
        return location.getPolygonGeometry(time);
    }

    @Override
    public Geometry getLinesGeometry(long time) {
        return location.getLineGeometry(time);
    }

    @Override
    public Location[] getPolygonlessLocations() {
        // The polygon is looked up at Long.MAX_VALUE; a location with a polygon there gives an
        // empty array, and one without gives a one-element array.
        if (location.getPolygonGeometry(Long.MAX_VALUE) != null)
            return Location.EMPTY_ARRAY;
        else
            return new Location[]{location};
    }

    @Override
    public boolean isPolygonAvailableForEveryLocation() {
        return location.getPolygonGeometry(Long.MAX_VALUE) != null;
    }

    @Override
    public boolean isLineAvailableForEveryLocation() {
        return location.getLineGeometry(Long.MAX_VALUE) != null;
    }

    @Override
    public Locations getSorted() {
        // A single element is always in order, so this list is returned unchanged.
        return this;
    }

    @Override
    public Locations getSubSet(Constraint<Location> constraint) {
        // A constraint that depends on time for this location cannot be settled by one check, so
        // LocationUtils builds the list with the constraint; otherwise a single check at
        // Long.MAX_VALUE chooses between this list and NONE.
        if (location.isTimeDependent(constraint))
            return LocationUtils.asList(new Location[]{location}, true, constraint);
        if (constraint.isValid(location, Long.MAX_VALUE))
            return this;
        else
            return Locations.NONE;
    }

    @Override
    public Locations getVisible(Period period) {
        Period visiblePeriod = this.visiblePeriod;
        // A reference test against ANY_TIME skips the overlap check; for any other period this
        // list is kept when the two periods share some time.
        if (visiblePeriod == Period.ANY_TIME)
            return this;
        if (visiblePeriod.isAnyTimeCommon(period))
            return this;
        return Locations.NONE;
    }

    @Override
    public void addTo(Collection<Location> collection, Constraint<Location> constraint) {
        // Precondition: callers must not pass a constraint that is time dependent for this
        // location, because one check at Long.MAX_VALUE could not decide it.
        if (location.isTimeDependent(constraint))
            throw new IllegalStateException("location.isTimeDependent(constraint)");
        if (!constraint.isValid(location, Long.MAX_VALUE))
            return;
        collection.add(location);
    }

    @Override
    public long getMemorySize() {
        return SHALLOW_MEMORY_SIZE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // Comparing hash codes first rejects most other objects before the class check.
        if (hashCode() != o.hashCode())
            return false;
        if (SingleLocationList.class != o.getClass())
            return false;
        return equals((SingleLocationList) o);
    }

    public boolean equals(SingleLocationList o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        return location.equals(o.location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
