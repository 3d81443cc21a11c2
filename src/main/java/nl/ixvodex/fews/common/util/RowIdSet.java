/*
 * Stores row ids in the LongSet layout, grouping ids that share a sign, a remainder modulo 100 and
 * a block of 6400 under one key, whose bitmap bits step the id by 100. The chunking and range
 * methods sort keys by offset and rebuild each id as offset plus bit index times multiplier.
 */
package nl.ixvodex.fews.common.util;

import java.util.Arrays;
import java.util.Comparator;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongLongMap;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.LongSet;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongConsumer;

public class RowIdSet extends LongSet {
	public final static Clasz<RowIdSet> clasz = Clasz.get(RowIdSet[]::new);
	private final static long KEY_MASK = 0x00ffffffffffffffL;
	public RowIdSet() {
	}

	public RowIdSet(long... values) {
		super(values);
	}

	public RowIdSet(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public RowIdSet(int initialCapacity) {
		super(initialCapacity);
	}

	@Override protected long getKey(long rowId) {
		long value = Math.abs(rowId); // encode multiplier (sign) bit
		// The remainder modulo 100 goes into the top byte and the id divided by 6400 into the low
		// bits, so 12345 becomes 45<<56 | 1; a negative id also sets the top bit.
		long key = (value % 100) << 56 | (value / 100) >> 6;
		return rowId >= 0 ? key : 0x8000_0000_0000_0000L | key;
	}

	/**
	 * Negative ids step by -100, so their bits run downward from a negative offset.
	 */
	@Override protected long getMultiplier(long key) {
		return (key & 0x8000_0000_0000_0000L) == 0 ? 100L : -100L;
	}

	/**
	 * Rebuilds the first id of the key's group: key 45<<56 | 1 gives 1*64*100 + 45 = 6445, and
	 * 12345 is bit 59 since 6445 + 59*100 = 12345.
	 */
	@Override protected long getOffset(long key) {
		// 8 leading bits are taken!
		long value = (((key & KEY_MASK) << 6) * 100) + ((key & 0x7fff_ffff_ffff_ffffL) >> 56);
		return (key & 0x8000_0000_0000_0000L) == 0 ? value : -value;
	}

	@Override protected long getShift(long key) {
		return (key & 0x7fff_ffff_ffff_ffffL) >> 56;
	}

	// =============================================================================================
	// Divide entries to chunks with limited row count
	// =============================================================================================

	public void chunk(int maxRowCount, Consumer<LongRange, Error> action) {
		// make sure we're processing up-going entries
		final LongLongMap.Entry[] entries = LongLongMap.Entry.clasz.newArrayFrom(map.entrySet());
		Arrays.sort(entries, Comparator.comparingLong(e -> getOffset(e.getKey())));
		int rowCount = 0;
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		long prev = -1L;
		for (final LongLongMap.Entry entry : entries) {
			final long bitmap = entry.getValue();
			assert bitmap != 0;
			final long key = entry.getKey();
			long offset = getOffset(key);
			long multiplier = getMultiplier(key);
			// A range is emitted only after more than maxRowCount ids are gathered, and only when
			// the next key lies in another block. For example, 6445/100 and 6412/100 are both 64,
			// so they share a block. As a result, a range may exceed the limit.
			if (rowCount > maxRowCount && offset / multiplier != prev / multiplier) {
				action.accept(LongRange.create(min, max));
				min = Long.MAX_VALUE;
				max = Long.MIN_VALUE;
				rowCount = 0;
			}
			rowCount += Long.bitCount(bitmap);
			// The lowest and highest set bits give the two outermost ids held by this key.
			final long first = offset + Long.numberOfTrailingZeros(bitmap) * multiplier;
			final long last = offset + (63 - Long.numberOfLeadingZeros(bitmap)) * multiplier;
			// Both ends are compared because, with a negative multiplier, the highest bit gives
			// the smallest id.
			min = Math.min(min, Math.min(first, last));
			max = Math.max(max, Math.max(first, last));
			prev = offset;
		}
		if (rowCount > 0) action.accept(LongRange.create(min, max));
	}

	public <E extends Throwable> void ascendingForEachChunk(
			final int maxChunkSize, final Consumer<RowIdSet, E> output
	) throws E {
		// A set that is small enough is handed over itself rather than copied.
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
			// Splits follow the same rule as chunk: only between different blocks, and only once
			// the chunk already holds more than maxChunkSize ids.
			if (offset / multiplier != previousOffset / multiplier && chunk.size() > maxChunkSize) {
				output.accept(chunk);
				chunk = new RowIdSet();
			}

			while (bi < 64) {
				// An empty byte of the bitmap is skipped in one step of eight bits.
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

	/** The range from the smallest to the largest id; the set must not be empty. */
	public LongRange getRange() {
		return LongRange.create(getMin(), getMax());
	}

	public LongRange[] toRanges() {
		if (isEmpty()) return LongRange.clasz.emptyArray();

		// TODO: improve range generation: non-contiguous lines can be returned
		long[] mins = new long[100];
		// Each of the 100 slots tracks one class of floorMod(n, 100), so a range can include ids
		// not in the set; 5, 105 and 7 give 5..105 and 7..7 before joining.
		Arrays.fill(mins, Long.MAX_VALUE);
		long[] maxs = new long[100];
		Arrays.fill(maxs, Long.MIN_VALUE);
		forEach((LongConsumer)n -> {
			int row = (int)Math.floorMod(n, 100L);
			mins[row] = Math.min(mins[row], n);
			maxs[row] = Math.max(maxs[row], n);
		});
		int size = 100 - LongArrayUtils.count(mins, Long.MAX_VALUE);
		LongRange[] ranges = LongRange.clasz.newArray(size);
		int j = 0;
		for (int i = 0; i < mins.length; i++) {
			if (mins[i] != Long.MAX_VALUE) ranges[j++] = LongRange.create(mins[i], maxs[i]);
		}
		assert j == size;
		Arrays.sort(ranges);
		return LongRange.joinOverlapping(ranges);
	}
}
