/*
 * Describes a read-only list of locations. It supports lookup by id or position, membership tests,
 * point and polygon geometry, and derived lists: sorted, filtered by a constraint, visible at a
 * time, or intersected with another set. NONE is the shared empty list. On NONE, each derived-list
 * method returns NONE itself, the lookups return null and both array methods return
 * Location.EMPTY_ARRAY, so callers can pass it where no locations apply.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Set;

import nl.ixvodex.util.coverage.Geometry;

public interface Locations {

    Locations[] EMPTY_ARRAY = new Locations[0];
    /**
     * The empty list has size 0 and isEmpty is true. contains and containsId return false, and
     * isPolygonAvailableForEveryLocation returns false even though there is no location that could
     * lack a polygon.
     */
    Locations NONE = new Locations() {
        @Override
        public Location get(final String id) {
            return null;
        }

        @Override
        public Location get(final int index) {
            return null;
        }

        @Override
        public Location getFirst() {
            return null;
        }

        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public boolean contains(final Location location) {
            return false;
        }

        @Override
        public boolean containsId(final String id) {
            return false;
        }

        @Override
        public Locations retainAll(final Locations locations) {
            return this;
        }

        @Override
        public Locations retainAll(final Set<Location> locations) {
            return this;
        }

        // For the empty list both geometry getters return null rather than an empty geometry, so
        // callers that use NONE get null here.
        @Override
        public Geometry getPointsGeometry() {
            return null;
        }

        @Override
        public Geometry getPolygonsGeometry() {
            return null;
        }

        @Override
        public Location[] getPolygonlessLocations() {
            return Location.EMPTY_ARRAY;
        }

        @Override
        public boolean isPolygonAvailableForEveryLocation() {
            return false;
        }

        @Override
        public Location[] toArray() {
            return Location.EMPTY_ARRAY;
        }

        @Override
        public Locations getSorted() {
            return this;
        }

        @Override
        public Locations getSubSet(final Location.Constraint constraint) {
            return this;
        }

        @Override
        public Locations getVisible(final long time) {
            return this;
        }
    };


    Location get(String id);

    Location get(int index);

    Location getFirst();

    int size();

    boolean isEmpty();

    boolean contains(Location location);

    boolean containsId(String id);

    Locations retainAll(Locations locations);

    Locations retainAll(Set<Location> locations);

    Geometry getPointsGeometry();

    Geometry getPolygonsGeometry();

    Location[] getPolygonlessLocations();

    boolean isPolygonAvailableForEveryLocation();

    Location[] toArray();

    Locations getSorted();

    Locations getSubSet(Location.Constraint constraint);

    Locations getVisible(long time);
}
