/*
 * Stores row ids as a LongSet grouped by value modulo 100 and by blocks of 64 consecutive
 * quotients. getOffset and getMultiplier turn a group key back into values, ascendingForEachChunk
 * rebuilds the values from their bit buckets in chunks, and contains adds a range check before the
 * lookup.
 */
package nl.ixvodex.fews.common.util;

import java.util.Arrays;
import java.util.Comparator;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongLongMap;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.function.Consumer;

public final class RowIdSet extends LongSet {
	public static final Clasz<RowIdSet> clasz = Clasz.get(RowIdSet.class);
	private static final long KEY_MASK = 0x00ff_ffff_ffff_ffffL;

	public RowIdSet() {
		super();
	}

	public RowIdSet(final int initialCapacity) {
		super(initialCapacity);
	}

	public RowIdSet(final int initialCapacity, final float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public RowIdSet(final long... values) {
		super(values);
	}

	/**
	 * Puts abs(value) % 100 in the top byte below the sign bit and (abs(value) / 100) >> 6 in the
	 * low bits, and sets the sign bit for negatives; for 12345, residue 45 and quotient 123 give
	 * key 45<<56 | 1.
	 */
	protected long getKey(final long value) {
		long key = Math.abs(value);
		key = key % 100L << 56 | key / 100L >> 6;
		return value >= 0 ? key : 0x8000_0000_0000_0000L | key;
	}

	protected long getMultiplier(final long groupKey) {
		return (groupKey & 0x8000_0000_0000_0000L) == 0 ? 100L : -100L;
	}

	/**
	 * Undoes getKey for bit 0 of the group: key 45<<56 | 1 gives 1*64*100 + 45 = 6445, and bit 59
	 * then stands for 6445 + 59*100 = 12345.
	 */
	protected long getOffset(final long groupKey) {
		long offset = (groupKey & KEY_MASK) << 6;
		offset = offset * 100L + ((groupKey & 0x7fff_ffff_ffff_ffffL) >> 56);
		return (groupKey & 0x8000_0000_0000_0000L) == 0 ? offset : -offset;
	}

	protected long getShift(final long groupKey) {
		return (groupKey & 0x7fff_ffff_ffff_ffffL) >> 56;
	}

	public <E extends Throwable> void ascendingForEachChunk(
			final int maxChunkSize, final Consumer<RowIdSet, E> output
	) throws E {
		// Small sets are passed as this set itself.
		if (size() <= maxChunkSize) {
			output.accept(this);
			return;
		}

		final LongLongMap.Entry[] source = LongLongMap.Entry.clasz.newArrayFrom(map.entrySet());
		Arrays.sort(source, Comparator.comparingLong(e -> getOffset(e.getKey())));

		RowIdSet chunk = new RowIdSet();
		long previousOffset = -1;
		for (final LongLongMap.Entry e : source) {
			assert e.getValue() != 0;
			final long groupKey = e.getKey();
			final long offset = getOffset(groupKey);
			final long multiplier = getMultiplier(groupKey);

			int bi = 0;
			long bucket = e.getValue();
			// Offsets with the same quotient by the multiplier (6445 and 6401 both give 64) stay
			// in one chunk; a chunk is emitted only at such a change and only once it holds more
			// than maxChunkSize values.
			if (offset / multiplier != previousOffset / multiplier && chunk.size() > maxChunkSize) {
				output.accept(chunk);
				chunk = new RowIdSet();
			}

			while (bi < 64) {
				// Skips a whole byte of the bucket when none of its bits are set.
				if ((bucket & 0xffL << bi) == 0) {
					bi += 8;
					continue;
				}

				for (final int s = bi + 8; bi < s; bi++) {
					if ((bucket & 1L << bi) != 0) {
						chunk.extend(offset + bi * multiplier);
					}
				}
			}

			previousOffset = offset;
		}

		if (chunk.isEmpty()) return;
		output.accept(chunk);
	}

	/**
	 * Returns whether idValue lies within [minFilterId, maxFilterId] and is contained in rowIds.
	 */
	public static boolean contains(final RowIdSet rowIds, final long minFilterId, final long maxFilterId,
								   final long idValue) {
		if (idValue < minFilterId) return false;
		if (idValue > maxFilterId) return false;

		return rowIds.contains(idValue);
	}

	@Override public RowIdSet duplicate() {
		return new RowIdSet(toArray());
	}
}
