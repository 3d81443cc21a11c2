/*
 * Stores a failover priority and an active flag per mcId in McFailoverPriorities. Entries are
 * hidden by setting visible to 0 rather than being deleted. getVisible filters on visible=1 and
 * priority not -1 before picking the newest row per mcId, so an older visible row still shows when
 * a newer one is hidden. updateInsertFailoverPriorities maps each mcId to its newest globalRowId
 * first, then inserts or updates every given priority in one execute with a single commit.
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

/** Implements a table which holds ordering information for MC failover */
public class McFailoverPrioritiesTable {

    private final ExtendedDataSource dataSource;

    public McFailoverPrioritiesTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** Returns the visible {@link FailoverPriority} objects from the table, ordered by priority */
    public FailoverPriority[] getVisible() throws Exception {
        // Reads from the local source only.
        MemoryResultSet rs = dataSource.getLocal().parse(
            "SELECT priority, mcId, active, creationTime, globalRowId FROM McFailoverPriorities WHERE visible=1 AND priority <> -1",
            r -> new MemoryResultSet((ExtendedResultSet)r));
        // Sorting groups each mcId; keeping the row whose key differs from the next one selects
        // the newest row of each group.
        rs.sort("mcId", "creationTime", "globalRowId"); //takes the most recent for each mcId
        rs.setKeyColumns("mcId");
        FailoverPriority[] priorities = rs.toArrayWhere(FailoverPriority.clasz,
                                                        rs::error,
                                                        rs::isKeyDifferentFromNextRow,
                                                        () -> readRow(rs));
        // The final order is ascending priority, so priorities 3, 1, 2 come out as 1, 2, 3.
        Arrays.sort(priorities, Comparator.comparingInt(FailoverPriority::getPriority));
        return priorities;
    }

    private static FailoverPriority readRow(ExtendedResultSet rs) throws SQLException {
        // Only active=1 maps to true; any other stored value reads as inactive.
        return new FailoverPriority(
            rs.getString("mcId"),
            rs.getInt("priority"),
            rs.getInt("active") == 1);
    }

    public void deleteFailoverPriorities(FailoverPriority[] priorities) throws SQLException {
        dataSource.execute((con) -> {
            ExtendedConnection connection = (ExtendedConnection)con;
            for (FailoverPriority priority : priorities) {
                // Matches on mcId and priority, so every row of that mcId with that priority is
                // hidden; the rows stay in the table.
                connection.execute("UPDATE McFailoverPriorities SET " +
                                       "visible=? WHERE mcId = ? AND priority = ?",
                                   (st) -> {
                                       ExtendedPreparedStatement statement = (ExtendedPreparedStatement)st;
                                       statement.setInt("visible", 0);
                                       statement.setString("mcId", priority.getMcId());
                                       statement.setInt("priority", priority.getPriority());
                                       FewsSqlUtils.executeUpdate(statement);
                                   });
            }
            // One commit after the loop, so the whole array is hidden in the same transaction.
            FewsSqlUtils.commit(connection, "McFailoverPriorities");
        });
    }

    public void updateInsertFailoverPriorities(FailoverPriority[] priorities) throws SQLException {
        // Reads through dataSource, not getLocal(), and over all rows whether visible or not.
        MemoryResultSet rs = dataSource.parse(
            "SELECT mcId, creationTime, globalRowId FROM McFailoverPriorities",
            r -> new MemoryResultSet((ExtendedResultSet)r));
        rs.sort("mcId", "creationTime", "globalRowId"); //takes the most recent for each mcId
        rs.setKeyColumns("mcId");
        Map<String, Long> rowMap = new HashMap<>();
        rs.forEachWhere(rs::error,
                        rs::isKeyDifferentFromNextRow,
                        () -> CollectionUtils.extend(rowMap, rs.getString("mcId"), rs.getLong("globalRowId")));
        dataSource.execute((con) -> {
            ExtendedConnection connection = (ExtendedConnection)con;
            for (FailoverPriority priority : priorities) {
                // A null entry means the mcId has no row yet, so a new one is inserted with a
                // fresh entry id and visible set to 1.
                Long globalRowId = rowMap.get(priority.getMcId());
                if (globalRowId == null) {
                    connection.execute("INSERT INTO McFailoverPriorities (mcId, entryId, priority, visible, active)",
                        (s) -> {
                            ExtendedPreparedStatement statement = (ExtendedPreparedStatement)s;
                            statement.setString("mcId", priority.getMcId());
                            statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
                            statement.setInt("priority", priority.getPriority());
                            statement.setInt("visible", 1);
                            statement.setInt("active", priority.isActive() ? 1 : 0);
                            FewsSqlUtils.executeInsert(statement);
                        });
                } else {
                    // Updates the newest row of the mcId and sets visible back to 1, so an entry
                    // hidden by deleteFailoverPriorities becomes visible again.
                    connection.execute("UPDATE McFailoverPriorities SET priority=?, visible=?, active=? WHERE globalRowId=?",
                        (s) -> {
                            ExtendedPreparedStatement statement = (ExtendedPreparedStatement)s;
                            statement.setLong("globalRowId", globalRowId);
                            statement.setInt("priority", priority.getPriority());
                            statement.setInt("visible", 1);
                            statement.setInt("active", priority.isActive() ? 1 : 0);
                            FewsSqlUtils.executeUpdate(statement);
                        });
                }
            }
            // A single commit covers every insert and update in the loop.
            FewsSqlUtils.commit(connection, "McFailoverPriorities");
        });
    }

}
