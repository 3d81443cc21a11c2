/*
 * Splits an ascending slice of row ids into inclusive id ranges that can be read in chunks. Each
 * range takes ids until it holds minChunkSize of them. After that it grows only while it is
 * shorter than maxChunkSize and no id from rowIds lies between its ids. Ranges are collected in a
 * growable array, which is trimmed at the end.
 */
package nl.ixvodex.fews.common.sql;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongRange;

final class RowSetChunkerUtils
{
	private RowSetChunkerUtils()
	{
	}

	static LongRange[] toRanges(final long[] ids, final RowIdSet rowIds, final int minChunkSize, final int maxChunkSize)
	{
		return toRanges(ids, 0, ids.length, rowIds, minChunkSize, maxChunkSize);
	}

	static LongRange[] toRanges(final long[] ids, final int offset, final int length, final RowIdSet rowIds, final int minChunkSize, final int maxChunkSize)
	{
		if(length == 0)
			return LongRange.clasz.emptyArray();
		assert LongArrayUtils.isAscending(ids, offset, length);

		// determine number of and guess maximum number of ranges needed
		int rangesLength = 0;
		int rangesCapacity = ids.length / maxChunkSize;
		if(ids.length % maxChunkSize != 0)
			rangesCapacity++;
		LongRange[] ranges = LongRange.clasz.newArray(rangesCapacity);

		// initialize current state
		int rangePosition = offset;
		int rangeLength = 1;
		long rangeHigh = ids[rangePosition];
		boolean rangeConnected = true; // no other rows lie between the ids of this range
		int endPosition = offset + length;
		for(int i = offset + 1; i < endPosition; i++)
		{
			long id = ids[i];
			// Once a gap holds any other row id, the flag stays false for the rest of this range.
			rangeConnected &= id == rangeHigh + 1 || !rowIds.containsAnyInRange(rangeHigh + 1, id - 1);

			// Example with min 2, max 3 and rowIds holding 5: ids 1,2,3,7,8 give [1,3] and [7,8],
			// because 7 arrives when the range is full and 8 is taken to reach the minimum.
			if(rangeLength < minChunkSize || rangeLength < maxChunkSize && rangeConnected)
			{
				rangeLength++;
				rangeHigh = id;
			}
			else
			{
				// store range and initialize state for next range
				ranges = LongRange.clasz.ensureCapacity(ranges, rangesLength + 1);
				ranges[rangesLength++] = LongRange.create(ids[rangePosition], ids[rangePosition + rangeLength - 1]);
				rangePosition = i;
				rangeLength = 1;
				rangeHigh = id;
				rangeConnected = true;
			}
		}
		// Always true here, because a range holds at least one id.
		if(rangeLength > 0)
		{
			// store final range
			ranges = LongRange.clasz.ensureCapacity(ranges, rangesLength + 1);
			ranges[rangesLength++] = LongRange.create(ids[rangePosition], ids[rangePosition + rangeLength - 1]);
		}
		return LongRange.clasz.resizeArray(ranges, rangesLength);
	}
}
