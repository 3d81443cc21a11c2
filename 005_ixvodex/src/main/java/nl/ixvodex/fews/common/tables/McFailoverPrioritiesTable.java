/*
 * Reads and writes McFailoverPriorities rows as FailoverPriority objects. Readers leave out rows
 * with priority -1, keep only the newest row per mcId (sorted by mcId, creationTime and
 * globalRowId) and return the result in ascending priority order. updateInsertFailoverPriorities
 * updates the newest row of each known mcId or inserts a new one, and deleteFailoverPriorities
 * hides rows by setting visible to 0. addAll, updateAll and deleteAll write arrays in batches that
 * match rows only by mcId, and deleteAll removes rows for good.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FailoverPriority;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.CollectionUtils;

public class McFailoverPrioritiesTable {
    private final ExtendedDataSource dataSource;

    public McFailoverPrioritiesTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The visible=1 filter runs before the newest row per mcId is chosen, so if an mcId's newest
     * row is hidden but an older row is visible, the older row is returned.
     */
    public FailoverPriority[] getVisible() throws Exception {
        MemoryResultSet resultSet = dataSource.getLocal().parse(
            "SELECT priority, mcId, active, creationTime, entryId, globalRowId " +
                "FROM McFailoverPriorities " +
                "WHERE visible=1 " +
                "AND priority <> -1",
            result -> new MemoryResultSet((ExtendedResultSet) result));

        resultSet.sort("mcId", "creationTime", "globalRowId");
        resultSet.setKeyColumns("mcId");
        FailoverPriority[] failoverPriorities = resultSet.toArrayWhere(FailoverPriority.clasz, resultSet::error, resultSet::isKeyDifferentFromNextRow,
            () -> readRow(resultSet));

        // Arrays.sort on objects is stable, so entries with equal priority keep their mcId order;
        // priorities 3, 1, 2 come back as 1, 2, 3.
        Arrays.sort(failoverPriorities, Comparator.comparingInt(FailoverPriority::getPriority));

        return failoverPriorities;
    }

    /**
     * Same as getVisible, but rows with visible=0 are included.
     */
    public FailoverPriority[] getAll() throws Exception {
        MemoryResultSet resultSet = dataSource.getLocal().parse(
            "SELECT priority, mcId, active, creationTime, entryId, globalRowId " +
                "FROM McFailoverPriorities " +
                "WHERE priority <> -1",
            result -> new MemoryResultSet((ExtendedResultSet) result));

        resultSet.sort("mcId", "creationTime", "globalRowId");
        resultSet.setKeyColumns("mcId");
        FailoverPriority[] failoverPriorities = resultSet.toArrayWhere(FailoverPriority.clasz, resultSet::error, resultSet::isKeyDifferentFromNextRow,
            () -> readRow(resultSet));

        Arrays.sort(failoverPriorities, Comparator.comparingInt(FailoverPriority::getPriority));

        return failoverPriorities;
    }

    /**
     * Only an active value of 1 gives true; any other stored value gives false.
     */
    private static FailoverPriority readRow(ExtendedResultSet rs) throws SQLException {
        return new FailoverPriority(
            rs.getString("mcId"),
            rs.getLong("entryId"),
            rs.getInt("priority"),
            rs.getInt("active") == 1);
    }

    public void deleteFailoverPriorities(FailoverPriority[] deletedFailoverPriorities) throws SQLException {
        // All hide updates run on one connection and are committed together after the loop, under
        // the table name.
        dataSource.execute(connection -> {
            for (FailoverPriority failoverPriority : deletedFailoverPriorities) {
                // The row is hidden by setting visible to 0 instead of being deleted
                connection.execute(
                    "UPDATE McFailoverPriorities " +
                        "SET visible=? " +
                        "WHERE mcId = ? " +
                        "AND priority = ?",
                    statement -> {
                        statement.setInt("visible", 0);
                        // Matching on both mcId and priority hides every row of that mcId that has
                        // this priority, not only the newest one.
                        statement.setString("mcId", failoverPriority.getMcId());
                        statement.setInt("priority", failoverPriority.getPriority());
                        FewsSqlUtils.executeUpdate(statement);
                    });
            }

            FewsSqlUtils.commit(connection, "McFailoverPriorities");
        });
    }

    public void updateInsertFailoverPriorities(FailoverPriority[] failoverPriorities) throws SQLException {
        // There is no priority or visible filter here, so hidden rows and priority -1 rows still
        // count as existing and are updated rather than inserted again.
        MemoryResultSet resultSet = dataSource.parse(
            "SELECT mcId, creationTime, globalRowId " +
                "FROM McFailoverPriorities",
            result -> new MemoryResultSet((ExtendedResultSet) result));

        resultSet.sort("mcId", "creationTime", "globalRowId");
        resultSet.setKeyColumns("mcId");

        // So we look only at the 'last' item
        Map<String, Long> existingMcFailoverRows = new HashMap<>();
        // Collects, for each mcId, the globalRowId of its newest row.
        resultSet.forEachWhere(
            resultSet::error,
            resultSet::isKeyDifferentFromNextRow,
            () -> CollectionUtils.extend(existingMcFailoverRows, resultSet.getString("mcId"), resultSet.getLong("globalRowId")));

        dataSource.execute(connection -> {
            for (FailoverPriority failoverPriority : failoverPriorities) {
                Long globalRowId = existingMcFailoverRows.get(failoverPriority.getMcId());
                if (globalRowId == null) {
                    // It does not exist yet
                    connection.execute(
                        "INSERT INTO McFailoverPriorities (mcId, entryId, priority, visible, active)",
                        statement -> {
                            statement.setString("mcId", failoverPriority.getMcId());
                            // entryId comes from EntryIdSequence; new rows start visible with the
                            // given priority and active flag.
                            statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
                            statement.setInt("priority", failoverPriority.getPriority());
                            statement.setInt("visible", 1);
                            statement.setInt("active", failoverPriority.isActive() ? 1 : 0);
                            FewsSqlUtils.executeInsert(statement);
                        });
                } else {
                    // It exists, update it
                    connection.execute(
                        "UPDATE McFailoverPriorities " +
                            "SET priority=?, visible=?, active=? " +
                            "WHERE globalRowId=?",
                        statement -> {
                            // Only the newest row of the mcId is changed, and visible is set back
                            // to 1, so a hidden entry becomes visible again.
                            statement.setLong("globalRowId", globalRowId);
                            statement.setInt("priority", failoverPriority.getPriority());
                            statement.setInt("visible", 1);
                            statement.setInt("active", failoverPriority.isActive() ? 1 : 0);
                            FewsSqlUtils.executeUpdate(statement);
                        });
                }
            }

            // One commit covers all inserts and updates of the loop.
            FewsSqlUtils.commit(connection, "McFailoverPriorities");
        });
    }

    /**
     * Each element gets its own entryId before it is batched; every added row is visible.
     */
    public void addAll(FailoverPriority[] addedFailoverPriorities) throws SQLException {
        dataSource.tryExecute(
            "INSERT INTO McFailoverPriorities (mcId, entryId, priority, visible, active)",
            (connection, statement) -> {
                for (FailoverPriority failoverPriority : addedFailoverPriorities) {
                    statement.setString("mcId", failoverPriority.getMcId());
                    statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
                    statement.setInt("priority", failoverPriority.getPriority());
                    statement.setInt("visible", 1);
                    statement.setInt("active", failoverPriority.isActive() ? 1 : 0);
                    FewsSqlUtils.addInsertBatch(statement);
                }
                statement.executeBatch();
                FewsSqlUtils.commit(statement);
                return null;
            });
    }

    /**
     * Matches by mcId alone, so all rows of an mcId get the new values and become visible again.
     */
    public void updateAll(FailoverPriority[] editedFailoverPriorities) throws SQLException {
        dataSource.tryExecute(
            "UPDATE McFailoverPriorities SET active=?, priority=?, visible=? WHERE mcId=?",
            (connection, statement) -> {
                for (FailoverPriority failoverPriority : editedFailoverPriorities) {
                    statement.setString("mcId", failoverPriority.getMcId());
                    statement.setInt("priority", failoverPriority.getPriority());
                    statement.setInt("visible", 1);
                    statement.setInt("active", failoverPriority.isActive() ? 1 : 0);
                    FewsSqlUtils.addUpdateBatch(statement);
                }
                statement.executeBatch();
                FewsSqlUtils.commit(statement);
                return null;
            });
    }

    /**
     * Unlike deleteFailoverPriorities, this removes every row of each mcId instead of hiding it.
     */
    public void deleteAll(FailoverPriority[] deletedFailoverPriorities) throws SQLException {
        dataSource.tryExecute(
            "DELETE FROM McFailoverPriorities WHERE mcId=?",
            statement -> {
                for (FailoverPriority failoverPriority : deletedFailoverPriorities) {
                    statement.setString("mcId", failoverPriority.getMcId());
                    statement.executeUpdate();
                }
                FewsSqlUtils.commit(statement);
                return null;
            });
    }

}
