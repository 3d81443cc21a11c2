/*
 * Mutable collector that gathers deleted row ids per table and turns them into a DeletedRows. The
 * add methods register a table even when they get no ids. build drops the tables that stayed
 * empty, passes the rest to DeletedRows, and clears the builder for reuse.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.SQLException;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.function.Predicate;

public final class DeletedRowsBuilder {

	/**
	 * Keys go to the DeletedRows constructor as given, and that constructor checks they are upper
	 * case, so callers must pass upper-case names.
	 */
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
	 * Returns the table's live set, which later adds extend directly.
	 */
	public RowIdSet add(String tableName, long rowId) {
		RowIdSet rowIds = map.computeIfAbsent(tableName, k -> new RowIdSet());
		rowIds.add(rowId);
		return rowIds;
	}

	/**
	 * @return number of updated ids
	 */
	public int addForEach(String upperCaseTableName, RowIdSet rowIds) {
		// With no ids the table is still registered, so isEmpty turns false even though build will
		// drop it.
		if (rowIds.isEmpty()) {
			map.computeIfAbsent(upperCaseTableName, k -> new RowIdSet());
			return 0;
		} else {
			RowIdSet existing = map.computeIfAbsent(upperCaseTableName, k -> new RowIdSet());
			int sizeBefore = existing.size();
			existing.addAll(rowIds);
			// Counts only ids that were new: with {1,2} stored, adding {2,3} returns 1.
			return existing.size() - sizeBefore;
		}
	}

	/**
	 * Stores the caller's set itself, replacing any set already gathered for that table.
	 */
	public void putRowIdSet(String upperCaseTableName, RowIdSet rowIds) {
		map.put(upperCaseTableName, rowIds);
	}

	/**
	 * @return number of updated ids
	 */
	public int addForEach(String upperCaseTableName, long[] rowIds) {
		if (rowIds.length == 0) {
			map.computeIfAbsent(upperCaseTableName, k -> new RowIdSet());
			return 0;
		} else {
			RowIdSet existing = map.computeIfAbsent(upperCaseTableName, k -> new RowIdSet());
			int sizeBefore = existing.size();
			existing.addAll(rowIds);
			return existing.size() - sizeBefore;
		}
	}

	/**
	 * @return number of updated ids
	 */
	public int addForEach(String upperCaseTableName, String rowIdColumnName, ExtendedResultSet rs) throws SQLException {
		// Unlike the other addForEach variants, this counts rows read, duplicates included.
		if (!rs.next()) {
			map.computeIfAbsent(upperCaseTableName, k -> new RowIdSet());
			return 0;
		}
		// The first row goes through add so the set is fetched once and reused for the remaining
		// rows.
		int count = 0;
		RowIdSet deletedRowIds = add(upperCaseTableName, rs.getLong(rowIdColumnName));
		++count;
		while (rs.next()) {
			deletedRowIds.add(rs.getLong(rowIdColumnName));
			++count;
		}
		return count;
	}

	/**
	 * Counts only rows the predicate accepts; a table whose rows are all rejected is still
	 * registered with an empty set.
	 */
	public int addForEachWithWhere(String upperCaseTableName, String rowIdColumnName, ExtendedResultSet rs, Predicate<ExtendedResultSet, SQLException> statusPredicate) throws SQLException {
		int count = 0;
		RowIdSet deletedRowIds = null;
		// The first loop stops at the first accepted row, so the table's set is created only when
		// there is something to add.
		while (deletedRowIds == null && rs.next()) {
			if (!statusPredicate.test(rs)) {
				rs.markColumnsUsed(rowIdColumnName);
				continue;
			}
			deletedRowIds = add(upperCaseTableName, rs.getLong(rowIdColumnName));
			count++;
		}
		// No row was accepted, so the table is registered empty and 0 returned.
		if (deletedRowIds == null) {
			map.computeIfAbsent(upperCaseTableName, k -> new RowIdSet());
			return 0;
		}
		while (rs.next()) {
			if (!statusPredicate.test(rs)) {
				continue;
			}
			deletedRowIds.add(rs.getLong(rowIdColumnName));
			count++;
		}
		if (count == 0) {
			map.computeIfAbsent(upperCaseTableName, k -> new RowIdSet());
		}
		return count;
	}

	/**
	 * Copies only non-empty tables, then clears the builder; component id and regeneration time
	 * are kept for the next build.
	 */
	public DeletedRows build(long globalRowId) {
		LinkedHashMap<String, RowIdSet> map = new LinkedHashMap<>();
		CollectionUtils.forEachWhere(this.map.entrySet(), entry -> !entry.getValue().isEmpty(),
				entry -> CollectionUtils.extend(map, entry.getKey(), entry.getValue()));
		this.map.clear();
		return new DeletedRows(globalRowId, componentId, DeletedRows.DELETED_ROWS_VERSION, map, globalRowIdRegenerationTime);
	}

}
