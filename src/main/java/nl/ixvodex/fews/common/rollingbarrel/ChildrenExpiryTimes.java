/*
 * Set of ChildrenExpiryTime entries looked up by long key hash. Lookups and inserts compute the
 * same hash from the key, so an entry added by addIfAbsent is found by get.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import javax.annotation.Nullable;

import nl.ixvodex.util.Entry;
import nl.ixvodex.util.EntrySet;

public final class ChildrenExpiryTimes {

	private final EntrySet<ChildrenExpiryTime> set = new EntrySet<>();

	@Nullable
	public ChildrenExpiryTime get(long primaryKeyHash) {
		// Returns null when no entry matches; the predicate compares full key hashes, since
		// different keys can share a bucket hash.
		return set.get(Entry.hash(Long.hashCode(primaryKeyHash)), time -> time.getPrimaryKeyHash() == primaryKeyHash);
	}

	public ChildrenExpiryTime addIfAbsent(long primaryKeyHash) {
		// A fresh candidate is built on each call and handed to intern, which returns the entry
		// the set holds for that key.
		return set.intern(new ChildrenExpiryTime(primaryKeyHash));
	}

}
