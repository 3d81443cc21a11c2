/*
 * Presents exactly one Location through the Locations interface, so code that works on location
 * lists can take a single location without building a collection. Every query answers from that
 * one element: the size is fixed at 1, and index lookups accept only 0. Each filtering method
 * returns either this same instance or Locations.NONE. Equality, hash and text all come from the
 * wrapped location.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Set;

import nl.ixvodex.util.coverage.Geometry;

public class SingleLocationList implements Locations {
	private final Location location;

	/**
	 * Package-private, so instances are made only from within this package; the location is stored
	 * as given.
	 */
	SingleLocationList(final Location location) {
		this.location = location;
	}

	public Location get(final String id) {
		// An id that does not match gives null rather than an exception, unlike the index lookup
		// below.
		if (location.idEquals(id)) return location;
		return null;
	}

	public Location get(final int index) {
		// Any index other than 0, including negative ones, is rejected because the list has only
		// one slot.
		if (index != 0) throw new IllegalArgumentException("index != 0");
		return location;
	}

	public Location getFirst() {
		return location;
	}

	public int size() {
		return 1;
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean contains(final Location location) {
		return this.location.equals(location);
	}

	public boolean containsId(final String id) {
		 return location.idEquals(id);
	}

	public Locations retainAll(final Locations locations) {
		// Keeping a single element either leaves the list unchanged or empties it, so no new list
		// is ever built.
		if (locations.contains(location)) return this;
		return Locations.NONE;
	}

	public Locations retainAll(final Set<Location> locations) {
		if (locations.contains(location)) return this;
		return Locations.NONE;
	}

	public Geometry getPointsGeometry() {
		return location.getPointGeometry();
	}

	public Geometry getPolygonsGeometry() {
		return location.getPolygonGeometry();
	}

	public Location[] getPolygonlessLocations() {
		// A location that has a polygon yields the shared empty array; otherwise a fresh
		// one-element array is returned.
		if (location.getPolygonGeometry() != null) return Location.EMPTY_ARRAY;
		return new Location[] {location};
	}

	public boolean isPolygonAvailableForEveryLocation() {
		return location.getPolygonGeometry() != null;
	}

	public Location[] toArray() {
		return new Location[] {location};
	}

	public Locations getSorted() {
		// A single element is already in order, so sorting returns the same instance.
		return this;
	}

	public Locations getSubSet(final Location.Constraint constraint) {
		if (constraint.isValid(location)) return this;
		return Locations.NONE;
	}

	public Locations getVisible(final long time) {
		 if (location.isVisible(time)) return this;
		return Locations.NONE;
	}

	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Comparing hashes first is a cheap rejection: the hash is the location's hash, so two
		// equal lists always agree on it.
		if (hashCode() != o.hashCode()) return false;
		if (SingleLocationList.class != o.getClass()) return false;
		return equals((SingleLocationList) o);
	}

	public boolean equals(final SingleLocationList o) {
		if (this == o) return true;
		if (o == null) return false;
		return location.equals(o.location);
	}

	public int hashCode() {
		return location.hashCode();
	}

	public String toString() {
		return location.toString();
	}
}
