/*
 * Names one system activity by a string id and packs its type and ensemble partition count into
 * bytes to keep each instance small; the static block asserts a shallow size of 24. A volatile
 * flag byte tracks the temporary and new states, and changes to it are made under the instance
 * lock. Equality goes by id, and the NONE sentinel equals only itself. byteHashCode turns the id's
 * trailing digits into a cached non-zero byte. Static helpers collect descriptors from providers,
 * remove them from collections and look for non-temporary entries.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

public final class SystemActivityDescriptor extends Entry implements Identifiable,MemorySizeProvider, nl.ixvodex.fews.openapi.SystemActivityDescriptor {
	/**
	 * The static block asserts this is 24, so adding a field trips that assertion when assertions
	 * are on.
	 */
	public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(
			SystemActivityDescriptor.class);

	public static final SystemActivityDescriptor[] EMPTY_ARRAY = {};

	/**
	 * Sentinel with id "none", type FS and partition count 1. equals treats it by identity, so an
	 * ordinary descriptor with id "none" is never equal to it.
	 */
	public static final SystemActivityDescriptor NONE = new SystemActivityDescriptor();

	private static final byte TEMPORARY_FLAG = 1;
	private static final byte NEW_FLAG = 2;

	static {
		assert SHALLOW_MEMORY_SIZE == 24;
	}

	private final String id;
	private final byte ensemblePartitionCount;
	private final byte typeIntId;
	/**
	 * Volatile so that isTemporary and isNew read the latest value without a lock. Every instance,
	 * NONE included, starts marked new.
	 */
	private volatile byte flags = NEW_FLAG;
	/**
	 * Lazily cached. 0 means "not computed yet", which is why byteHashCode never returns 0.
	 */
	private byte byteHashCode = 0;

	private SystemActivityDescriptor() {
		super(0);
		id = "none";
		typeIntId = (byte)SystemActivityType.FS.getIntId();
		ensemblePartitionCount = 1;
	}

	public SystemActivityDescriptor(String id, int ensemblePartitionCount, SystemActivityType type, boolean temporary) {
		// Java requires the super call to come first, so hash(id) runs before the id checks below.
		super(hash(id));

		if (TextUtils.trimToNull(id) == null)
			throw new IllegalArgumentException("id == null");
		if (type == null)
			throw new IllegalArgumentException("type == null");
		// The range 0..127 lets the byte cast below keep the value. A count of 0 means not
		// partitioned, as isPartitionedEnsembleRun shows.
		if (ensemblePartitionCount < 0)
			throw new IllegalArgumentException("partitionCount < 0");
		if (ensemblePartitionCount > Byte.MAX_VALUE)
			throw new IllegalArgumentException("partitionCount > Byte.MAX_VALUE");

		this.id = id;
		this.ensemblePartitionCount = (byte)ensemblePartitionCount;
		this.typeIntId = (byte)type.getIntId();
		if (temporary)
			flags |= TEMPORARY_FLAG;
	}

	public boolean isTemporary() {
		return (flags & TEMPORARY_FLAG) != 0;
	}

	void setTemporary(boolean temporary) {
		setFlag(TEMPORARY_FLAG, temporary);
	}

	public boolean isNew() {
		return (flags & NEW_FLAG) != 0;
	}

	public void clearNewMark() {
		setFlag(NEW_FLAG, false);
	}

	/**
	 * The unlocked check returns false when the bit already has the wanted value. Doing the
	 * read-modify-write under the lock keeps a concurrent change to the other bit from being lost.
	 * Returns true when it wrote.
	 */
	private boolean setFlag(byte flag, boolean value) {
		if (((flags & flag) != 0) == value)
			return false;
		synchronized (this) {
			if (value)
				flags |= flag;
			else
				flags &= ~flag;
		}
		return true;
	}

	/**
	 * Returns the id of this descriptor.
	 */
	public String getId() {
		return id;
	}

	public boolean isPartitionedEnsembleRun() {
		return ensemblePartitionCount != 0;
	}

	/**
	 * Returns the ensemble partition count of this descriptor.
	 */
	public int getEnsemblePartitionCount() {
		return ensemblePartitionCount;
	}

	public boolean idEquals(String id) {
		return TextUtils.equals(this.id, id);
	}

	public SystemActivityType getType() {
		return SystemActivityType.getByIntId(typeIntId);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true; // use identity for NONE instance
		if (this == NONE || o == NONE)
			return false;
		if (o == null)
			return false;
		// A cheap hashCode comparison rejects most objects before the exact class check and the id
		// comparison.
		if (this.hashCode() != o.hashCode())
			return false;
		if (SystemActivityDescriptor.class != o.getClass())
			return false;
		return equals((SystemActivityDescriptor)o);
	}
	/**
	 * Compares ids only. Type, partition count and flags are ignored.
	 */
	public boolean equals(SystemActivityDescriptor o) {
		if (this == o)
			return true; // use identity for NONE instance
		if (this == NONE || o == NONE)
			return false;
		if (o == null)
			return false;
		return TextUtils.equals(id, o.id);
	}

	public String toString() {
		return this == NONE ? "NONE" : id;
	}

	/**
	 * Shallow instance size plus the size of the id string.
	 */
	public long getMemorySize() {
		return SHALLOW_MEMORY_SIZE + MemorySizeUtils.sizeOf(id);
	}

	/**
	 * Starts at -128 and, scanning from the end, adds each non-zero digit times a multiplier that
	 * grows tenfold only on non-zero digits. For id "128": 8 gives -120, 2 gives -100, 1 gives 0,
	 * and 0 then becomes 1. An id with no digits yields -128.
	 */
	public byte byteHashCode() {
		byte res = byteHashCode;
		if (res != 0)
			return res;

		// use the last (at most five) digits of the identifier, excluding zeros
		int h = Byte.MIN_VALUE;
		// Only the last five characters are scanned; a shorter id is scanned whole.
		int start = id.length() <= 5 ? 0 : id.length() - 5;
		for(int i = id.length() - 1, mult = 1; i >= start; i--) {
			char c = id.charAt(i);
			if (c != '0' && Character.isDigit(c)) {
				int digit = Character.digit(c, 10);
				int inc = mult * digit;
				// The scan stops at the first digit that would push the value past 127, and any
				// digits further left are ignored.
				if (h + inc > Byte.MAX_VALUE)
					break;
				h += inc;
				mult *= 10;
			}
		}

		assert h <= Byte.MAX_VALUE;

		res = (byte)h;
		// 0 is the "not computed" marker, so it is replaced with 1.
		if (res == 0)
			res = (byte)1;

		byteHashCode = res;

		return res;
	}

	/**
	 * Drops, through the iterator, each provider whose descriptor
	 * ObjectArrayUtils.containsReference finds in the removed array. The iterable's iterator must
	 * support remove.
	 */
	public static void remove(Iterable<? extends SystemActivityDescriptorProvider> iterable,
			SystemActivityDescriptor[] removedSystemActivityDescriptors) {
		for (Iterator<? extends SystemActivityDescriptorProvider> it = iterable.iterator(); it.hasNext(); ) {
			SystemActivityDescriptorProvider provider = it.next();
			SystemActivityDescriptor systemActivityDescriptor = provider.getSystemActivityDescriptor();
			if (!ObjectArrayUtils.containsReference(removedSystemActivityDescriptors, systemActivityDescriptor))
				continue;
			it.remove();
		}
	}

	public static SystemActivityDescriptor[] getSystemActivityDescriptors(
			SystemActivityDescriptorProvider[] providers) {
		// Same length and order as the providers array.
		SystemActivityDescriptor[] res = new SystemActivityDescriptor[providers.length];
		for (int i = 0; i < res.length; i++)
			res[i] = providers[i].getSystemActivityDescriptor();
		return res;
	}

	public static SystemActivityDescriptor[] getSystemActivityDescriptors(
			Iterable<? extends SystemActivityDescriptorProvider> iterable) {
		List<SystemActivityDescriptor> res = new ArrayList<>();
		for (SystemActivityDescriptorProvider provider : iterable) {
			SystemActivityDescriptor systemActivityDescriptor = provider.getSystemActivityDescriptor();
			res.add(systemActivityDescriptor);
		}
		// No providers gives the shared EMPTY_ARRAY instead of a new array.
		if (res.isEmpty())
			return SystemActivityDescriptor.EMPTY_ARRAY;
		else
			return res.toArray(new SystemActivityDescriptor[res.size()]);
	}

	/**
	 * Returns true at the first non-temporary descriptor. An empty array gives false.
	 */
	public static boolean containsNonTemporary(SystemActivityDescriptor[] systemActivityDescriptors) {
		for(SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors)
			if (!systemActivityDescriptor.isTemporary())
				return true;
		return false;
	}
}
