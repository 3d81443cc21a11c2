/*
 * Keeps row ids with their string id, optional int id and expiry time in parallel arrays that grow
 * by one slot per add, so index i in each getter means the i-th added entry.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import nl.ixvodex.util.Clasz;

public class AlmostExpiringRowIds
{
	/**
	 * size and isEmpty read only this array, so they count every add call.
	 */
	private long[] rowIds = Clasz.longs.emptyArray();
	private String[] ids = Clasz.strings.emptyArray();
	private int[] intIds = Clasz.ints.emptyArray();
	private long[] expiryTimes = Clasz.longs.emptyArray();

	public boolean isEmpty()
	{
		return rowIds.length == 0;
	}

	public int size()
	{
		return rowIds.length;
	}

	public long getRowId(int index)
	{
		return rowIds[index];
	}

	public String getId(int index)
	{
		return ids[index];
	}

	public int getIntId(int index)
	{
		return intIds[index];
	}

	public long getExpiryTime(int index)
	{
		return expiryTimes[index];
	}

	public void add(long rowId, String id, long expiryTime)
	{
		int length = rowIds.length;
		rowIds = Clasz.longs.resizeArray(rowIds, length + 1);
		rowIds[length] = rowId;

		length = ids.length;
		ids = Clasz.strings.resizeArray(ids, length + 1);
		ids[length] = id;

		length = expiryTimes.length;
		expiryTimes = Clasz.longs.resizeArray(expiryTimes, length + 1);
		expiryTimes[length] = expiryTime;
	}


	/**
	 * intIds grows only here, so getIntId(i) lines up with row i only if every add used this
	 * overload.
	 */
	public void add(long rowId, String id, int intId, long expiryTime)
	{
		add(rowId, id, expiryTime);
		int length = intIds.length;
		intIds = Clasz.ints.resizeArray(intIds, length + 1);
		intIds[length] = intId;
	}
}
