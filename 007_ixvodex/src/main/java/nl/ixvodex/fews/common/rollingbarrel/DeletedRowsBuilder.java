/*
 * Collects deleted global row ids per upper-case table name and turns them into a DeletedRows.
 * Each add method creates a table's set on first use. The bulk methods register the table even
 * when they add nothing, and build then leaves out tables whose sets are empty. The component id
 * and regeneration time given at construction go into every DeletedRows built, and build empties
 * the builder so it can collect the next batch.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.SQLException;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Predicate;

public class DeletedRowsBuilder {

    private final LinkedHashMap<String, RowIdSet> map = new LinkedHashMap<>();
    private long globalRowIdRegenerationTime;
    private String componentId;

    public DeletedRowsBuilder(long globalRowIdRegenerationTime, String componentId) {
        this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;
        this.componentId = componentId;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Returns the table's live set so bulk callers can keep adding to it without another map
     * lookup.
     */
    public RowIdSet add(String upperCaseTableName, long globalRowId) {
        RowIdSet rowIds = map.computeIfAbsent(upperCaseTableName, (s) -> new RowIdSet());
        rowIds.add(globalRowId);
        return rowIds;
    }

    /**
     * Returns how many ids were new, as the size after minus the size before; e.g. a set {1,2}
     * given {2,3} grows to three ids, so 1 is returned.
     */
    public int addForEach(String upperCaseTableName, RowIdSet rowIds) {
        if (rowIds.isEmpty()) {
            map.computeIfAbsent(upperCaseTableName, (s) -> new RowIdSet());
            return 0;
        }

        RowIdSet oldRowIds = map.computeIfAbsent(upperCaseTableName, (s) -> new RowIdSet());
        int oldSize = oldRowIds.size();
        oldRowIds.addAll(rowIds);
        return oldRowIds.size() - oldSize;
    }

    /**
     * Counts new ids the same way as the RowIdSet overload, taking the ids from an array.
     */
    public int addForEach(String upperCaseTableName, long[] rowIds) {
        if (rowIds.length == 0) {
            map.computeIfAbsent(upperCaseTableName, (s) -> new RowIdSet());
            return 0;
        }

        RowIdSet oldRowIds = map.computeIfAbsent(upperCaseTableName, (s) -> new RowIdSet());
        int oldSize = oldRowIds.size();
        oldRowIds.addAll(rowIds);
        return oldRowIds.size() - oldSize;
    }

    /**
     * Consumes the rest of the result set, reading the id column of each row. The first row goes
     * through add so the set is looked up once; k counts rows read, not the growth of the set.
     */
    public int addForEach(String upperCaseTableName, String upperCaseGlobalRowIdColumnName, ExtendedResultSet rs) throws SQLException {
        if (!rs.next()) {
            map.computeIfAbsent(upperCaseTableName, (s) -> new RowIdSet());
            return 0;
        }

        int k = 0;
        long globalRowId = rs.getLong(upperCaseGlobalRowIdColumnName);
        RowIdSet rowIds = add(upperCaseTableName, globalRowId);
        k++;
        while (rs.next()) {
            globalRowId = rs.getLong(upperCaseGlobalRowIdColumnName);
            rowIds.add(globalRowId);
            k++;
        }
        return k;
    }

    /**
     * The first loop runs only until the predicate accepts a row, creating the set through add;
     * rejected rows get their id column marked as used on the result set. The second loop then
     * adds each further accepted row directly to that set.
     */
    public int addForEachWithWhere(String upperCaseTableName, String upperCaseGlobalRowIdColumnName, ExtendedResultSet rs, Predicate<ExtendedResultSet, SQLException> predicate) throws SQLException {
        RowIdSet rowIds = null;
        int k = 0;
        while (rowIds == null && rs.next()) {
            if (predicate.test(rs)) {
                long globalRowId = rs.getLong(upperCaseGlobalRowIdColumnName);
                rowIds = add(upperCaseTableName, globalRowId);
                k++;
            } else {
                rs.markColumnsUsed(new String[]{upperCaseGlobalRowIdColumnName});
            }
        }

        if (rowIds == null) {
            map.computeIfAbsent(upperCaseTableName, (s) -> new RowIdSet());
            return 0;
        }

        while (rs.next()) {
            if (predicate.test(rs)) {
                long globalRowId = rs.getLong(upperCaseGlobalRowIdColumnName);
                rowIds.add(globalRowId);
                k++;
            }
        }
        if (k == 0) map.computeIfAbsent(upperCaseTableName, (s) -> new RowIdSet());
        return k;
    }

    /**
     * Copies only non-empty sets into a new map and then clears this builder, so tables registered
     * without ids are left out of the result.
     */
    public DeletedRows build(long globalRowId) {
        LinkedHashMap<String, RowIdSet> m = new LinkedHashMap<>();
        CollectionUtils.forEachWhere(map.entrySet(),
                entry -> !entry.getValue().isEmpty(),
                entry -> CollectionUtils.extend(m, entry.getKey(), entry.getValue()));
        map.clear();
        return new DeletedRows(globalRowId, componentId, DeletedRows.DELETED_ROWS_VERSION, m, globalRowIdRegenerationTime);
    }

}
