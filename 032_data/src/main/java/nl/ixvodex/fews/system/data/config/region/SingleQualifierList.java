/*
 * Holds exactly one Qualifier as a fixed-size Qualifiers collection, so size, lookup and subset
 * queries need no backing array. Note that contains compares with equals, while indexOf and
 * containsAll compare by reference, so an equal but distinct Qualifier is contained yet has index
 * -1.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.MemorySizeUtils;

public class SingleQualifierList implements Qualifiers {

	private static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(SingleQualifierList.class);

	private final Qualifier qualifier;

	SingleQualifierList(Qualifier qualifier) {
		this.qualifier = qualifier;
	}

	public Qualifier get(int index) {
		// Only index 0 exists; any other index, negative ones included, throws
		// IllegalArgumentException.
		if (index == 0) {
			return qualifier;
		} else {
			throw new IllegalArgumentException("index != 0");
		}
	}

	public int size() {
		return 1;
	}

	public boolean isEmpty() {
		return false;
	}

	public boolean contains(Qualifier qualifier) {
		return this.qualifier.equals(qualifier);
	}

	public int indexOf(Qualifier qualifier) {
		if (this.qualifier == qualifier) {
			return 0;
		} else {
			return -1;
		}
	}

	public Qualifiers getSubSet(Constraint<Qualifier> constraint) {
		// The constraint is checked with Long.MAX_VALUE as its second argument; a pass returns
		// this same instance, a fail returns the shared Qualifiers.NONE.
		if (constraint.isValid(qualifier, Long.MAX_VALUE)) {
			return this;
		} else {
			return Qualifiers.NONE;
		}
	}

	public boolean containsAll(QualifierSet set) {
		final int size = set.size();
		// An empty set is always contained, a set of two or more never is, and a single element
		// must be this exact qualifier instance.
		if (size == 0) {
			return true;
		} else if (size != 1) {
			return false;
		} else if (set.get(0) == qualifier) {
			return true;
		} else {
			return false;
		}
	}

	public long getMemorySize() {
		return SHALLOW_MEMORY_SIZE;
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Comparing hash codes first rejects most unequal objects before the class check and the
		// cast.
		if (hashCode() != o.hashCode()) return false;
		if (SingleQualifierList.class != o.getClass()) return false;
		return equals((SingleQualifierList) o);
	}

	public boolean equals(SingleQualifierList o) {
		if (this == o) return true;
		if (o == null) return false;
		return qualifier.equals(o.qualifier);
	}

	public int hashCode() {
		return qualifier.hashCode();
	}

	public String toString() {
		return qualifier.toString();
	}
}
