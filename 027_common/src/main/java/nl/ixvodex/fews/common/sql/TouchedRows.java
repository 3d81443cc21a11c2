/*
 * Collects pairs of an int id and a database row id in two parallel, growable arrays, then checks
 * them and looks them up. add appends pairs in call order and rejects the row id -1. validate
 * sorts both arrays together and fails on a repeated row id or int id, leaving them ordered by int
 * id. getRowId binary-searches the int ids, so it depends on that order. toSet copies the row ids
 * into a RowIdSet.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.SortUtils;

public final class TouchedRows {
    private final String stringId;
    private long[] intIds = Clasz.longs.emptyArray();
    private long[] rowIds = Clasz.longs.emptyArray();
    private int size = 0;

    public TouchedRows(final String stringId) {
        this.stringId = stringId;
    }

    public void add(final int intId, final long rowId) throws SQLException {
        if (rowId == -1) {
            throw new SQLException("Row id not generated for " + stringId + " " + intId);
        }
        ensureCapacity(size + 1);
        rowIds[size] = rowId;
        intIds[size] = intId;
        size++;
    }

    /**
     * Returns -1 when nothing was added rather than throwing; otherwise an int id that is not
     * present throws. Example: after add(7, 100), add(3, 200) and validate, intIds is [3, 7] and
     * rowIds is [200, 100], so getRowId(7) finds index 1 and returns 100.
     */
    public long getRowId(final int intId) throws SQLException {
        if (size == 0) return -1;

        final int index = LongArrayUtils.binarySearch(intIds, 0, size, intId);
        if (index < 0) {
            throw new SQLException("No row id generated for " + intId);
        }
        return rowIds[index];
    }

    private void ensureCapacity(final int capacity) {
        intIds = LongArrayUtils.ensureCapacity(intIds, capacity);
        rowIds = LongArrayUtils.ensureCapacity(rowIds, capacity);
    }

    public void validate() throws SQLException {
        SortUtils.sort(rowIds, 0, size, new long[][]{intIds});
        long lastRowId = -1;
        final int size = this.size;
        for (int i = 0; i < size; i++) {
            final long rowId = rowIds[i];
            if (rowId == lastRowId) throw new SQLException("Same row id added twice " + rowId);
            lastRowId = rowId;
        }
        SortUtils.sort(intIds, 0, size, new long[][]{rowIds});
        long lastIntId = -1;
        final int sizeInt = this.size;
        for (int i = 0; i < sizeInt; i++) {
            final long intId = intIds[i];
            if (intId == lastIntId) throw new SQLException("Same int id added twice " + intId);
            lastIntId = intId;
        }
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public RowIdSet toSet() {
        final RowIdSet rowIdSet = new RowIdSet();
        final int size = this.size;
        for (int i = 0; i < size; i++)
            rowIdSet.add(rowIds[i]);
        return rowIdSet;
    }

    public String getStringId() {
        return stringId;
    }
}
