/*
 * Reads and writes failover priority rows in McFailoverPriorities, converting each row to a
 * FailoverPriority. The reader keeps only the newest row per mcId, ordered by creationTime and
 * then globalRowId. deleteFailoverPriorities and updateInsertFailoverPriorities loop on one
 * connection and commit once at the end, while addAll, updateAll and deleteAll reuse one prepared
 * statement for all items and commit after the loop. Removal is either soft, by setting visible to
 * 0, or hard, by deleting every row of an mcId.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FailoverPriority;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.CollectionUtils;

public final class McFailoverPrioritiesTable {
    private final ExtendedDataSource dataSource;

    public McFailoverPrioritiesTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Loads visible rows from the local source and skips priority -1. Sorting by mcId,
     * creationTime and globalRowId groups each mcId's rows with its newest row last, and
     * isKeyDifferentFromNextRow keeps only the row just before the mcId changes. Example: rows (A,
     * time 10), (A, time 20) and (B, time 5) yield the A row at time 20 and the B row. The result
     * is then ordered by priority, lowest first.
     */
    public FailoverPriority[] getVisible() throws Exception {
        final MemoryResultSet set = dataSource.getLocal().parse("SELECT priority, mcId, active, creationTime, entryId, globalRowId FROM McFailoverPriorities WHERE visible=1 AND priority <> -1",
                statement -> statement.setFetchSize(0),
                MemoryResultSet::new
        );
        set.sort("mcId", "creationTime", "globalRowId");
        set.setKeyColumns("mcId");
        final FailoverPriority[] prioritys = set.toArrayWhere(FailoverPriority.clasz, set::error, set::isKeyDifferentFromNextRow, () -> readRow(set));
        Arrays.sort(prioritys, Comparator.comparingInt(FailoverPriority::getPriority));
        return prioritys;
    }

    /**
     * Priority is read with getInt, so unlike the other columns it is not required; active is true
     * only for the value 1.
     */
    private static FailoverPriority readRow(final ExtendedResultSet set) throws SQLException {
	    return new FailoverPriority(set.getRequiredString("mcId"), set.getRequiredLong("entryId"), set.getInt("priority"), set.getRequiredInt("active") == 1);
    }

    /**
     * Hides rows rather than deleting them: it sets visible to 0 on rows that match both mcId and
     * priority, and commits all items together after the loop.
     */
    public void deleteFailoverPriorities(final FailoverPriority[] prioritys) throws SQLException {
        dataSource.execute(connection -> {
            for (final FailoverPriority priority : prioritys) {
                connection.execute("UPDATE McFailoverPriorities SET visible=? WHERE mcId = ? AND priority = ?",
                        statement -> {
                            statement.setInt("visible", 0);
                            statement.setString("mcId", priority.getMcId());
                            statement.setInt("priority", priority.getPriority());
                            FewsSqlUtils.executeUpdate(statement);
                        });
            }
            FewsSqlUtils.commit(connection, "McFailoverPriorities");
        });
    }

    /**
     * Maps each mcId to the globalRowId of its newest row, hidden rows included. For an mcId with
     * no row it then inserts a visible row with a fresh entryId. Otherwise it rewrites priority,
     * active and visible on that newest row only.
     */
    public void updateInsertFailoverPriorities(final FailoverPriority[] prioritys) throws SQLException {
        final MemoryResultSet set = dataSource.parse("SELECT mcId, creationTime, globalRowId FROM McFailoverPriorities",
                statement -> statement.setFetchSize(0),
                MemoryResultSet::new
        );
        set.sort("mcId", "creationTime", "globalRowId");
        set.setKeyColumns("mcId");
        final Map<String, Long> idsMap = new HashMap<>();
        set.forEachWhere(set::error, set::isKeyDifferentFromNextRow, () -> CollectionUtils.extend(idsMap, set.getRequiredString("mcId"), set.getRequiredLong("globalRowId")));
        dataSource.execute(connection -> {
            for (final FailoverPriority priority : prioritys) {
                // The map is not updated inside the loop, so an mcId that is absent from the table
                // and listed twice in the array is inserted twice.
                final Long currentId = idsMap.get(priority.getMcId());
                if (currentId == null) {
                    connection.execute("INSERT INTO McFailoverPriorities (mcId, entryId, priority, visible, active)",
                            statement -> {
				                statement.setString("mcId", priority.getMcId());
				                // The entryId is drawn from EntryIdSequence on the same
				                // connection.
				                statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
				                statement.setInt("priority", priority.getPriority());
				                statement.setInt("visible", 1);
				                statement.setInt("active", priority.isActive() ? 1 : 0);
				                FewsSqlUtils.executeInsert(statement);
			                });
                } else {
                    connection.execute("UPDATE McFailoverPriorities SET priority=?, visible=?, active=? WHERE globalRowId=?",
                            statement -> {
    	                    statement.setLong("globalRowId", currentId);
    	                    statement.setInt("priority", priority.getPriority());
    	                    statement.setInt("visible", 1);
    	                    statement.setInt("active", priority.isActive() ? 1 : 0);
    	                    FewsSqlUtils.executeUpdate(statement);
                        });
                }
            }
            FewsSqlUtils.commit(connection, "McFailoverPriorities");
        });
    }

    /**
     * Batch-inserts each item as a visible row with its own entryId from EntryIdSequence, then
     * executes and commits once after the loop.
     */
    public void addAll(final FailoverPriority[] priorities) throws SQLException {
        dataSource.tryExecute("INSERT INTO McFailoverPriorities (mcId, entryId, priority, visible, active)",
        (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
            for (final FailoverPriority priority : priorities) {
    		    statement.setString("mcId", priority.getMcId());
                statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
                statement.setInt("priority", priority.getPriority());
                statement.setInt("visible", 1);
                statement.setInt("active", priority.isActive() ? 1 : 0);
                FewsSqlUtils.addInsertBatch(statement);
    	    }
    	    statement.executeBatch();
    	    FewsSqlUtils.commit(statement);
    	    return null;
        });
    }


    /**
     * Matches by mcId alone, so every row of that mcId, older or hidden ones too, gets the new
     * values and becomes visible.
     */
    public void updateAll(final FailoverPriority[] priorities) throws SQLException {
        dataSource.tryExecute("UPDATE McFailoverPriorities SET active=?, priority=?, visible=? WHERE mcId=?",
        (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
            for (final FailoverPriority priority : priorities) {
                statement.setString("mcId", priority.getMcId());
    		    statement.setInt("priority", priority.getPriority());
    		    statement.setInt("visible", 1);
    		    statement.setInt("active", priority.isActive() ? 1 : 0);
                FewsSqlUtils.addUpdateBatch(statement);
    	    }
    	    statement.executeBatch();
    	    FewsSqlUtils.commit(statement);
    	    return null;
        });
    }


    /**
     * Hard-deletes every row of each item's mcId and ignores its priority, with one commit after
     * the loop.
     */
    public void deleteAll(final FailoverPriority[] priorities) throws SQLException {
        dataSource.tryExecute("DELETE FROM McFailoverPriorities WHERE mcId=?",
        (ExtendedPreparedStatement statement) -> {
            for (final FailoverPriority priority : priorities) {
    		    statement.setString("mcId", priority.getMcId());
                statement.executeUpdate();
    	    }
    	    FewsSqlUtils.commit(statement);
    	return null;
        });
    }
}
