/*
 * Collects pairs of an int id and the row id generated for it, kept in two parallel arrays that
 * grow as needed and share one size count. validate rejects duplicate row ids or int ids and
 * leaves both arrays sorted by int id, which the binary search in getRowId(int) needs.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.SortUtils;

public class TouchedRows {

	private final String stringId;
	private long[] intIds = Clasz.longs.emptyArray();
	private long[] rowIds = Clasz.longs.emptyArray();
	private int size = 0;

	public TouchedRows(String stringId) {
		this.stringId = stringId;
	}

	public void add(int intId, long rowId) throws SQLException {
		// A row id of -1 means no row id was generated.
		if (rowId == -1) throw new SQLException("Row id not generated for " + stringId + ' ' + intId);
		ensureCapacity(size + 1);
		rowIds[size] = rowId;
		intIds[size] = intId;
		size++;
	}

	public long getRowId() throws SQLException {
		// For the single-row case, exactly one pair must be present.
		if (size == 0) throw new SQLException("Now row id generated");
		if (size > 1) throw new SQLException("More than one row id generated");
		return rowIds[0];
	}

	public long getRowId(int intId) throws SQLException {
		// With no pairs, -1 is returned instead of an exception.
		if (size == 0) return -1;
		// The search expects intIds sorted ascending within size, as validate leaves them; a
		// negative index means the id is absent.
		final int index = LongArrayUtils.binarySearch(intIds, 0, size, intId);
		if (index < 0) throw new SQLException("No row id generated for " + intId);
		return rowIds[index];
	}

	private void ensureCapacity(int minCapacity) {
		intIds = LongArrayUtils.ensureCapacity(intIds, minCapacity);
		rowIds = LongArrayUtils.ensureCapacity(rowIds, minCapacity);
	}

	public void clear() {
		// The arrays keep their capacity and contents, and only the count is reset for reuse.
		size = 0;
	}

	public void validate() throws SQLException {
		// Sorting by row id, carrying the int ids along, puts equal values side by side for the
		// adjacent comparison.
		SortUtils.sort(rowIds, 0, size, intIds);
		long second = -1;
		for (int i = 0, n = size; i < n; i++) {
			long first = rowIds[i];
			if (first == second)
				throw new SQLException("Same row id added twice " + first);
			second = first;
		}

		SortUtils.sort(intIds, 0, size, rowIds);
		second = -1;
		for (int i = 0, n = size; i < n; i++) {
			long first = intIds[i];
			if (first == second)
				throw new SQLException("Same int id added twice " + first);
			second = first;
		}
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public RowIdSet toSet() {
		RowIdSet rowIdSet = new RowIdSet();
		for (int i = 0, n = size; i < n; i++) {
			rowIdSet.add(rowIds[i]);
		}
		return rowIdSet;
	}

	public String getStringId() {
		return stringId;
	}
}
