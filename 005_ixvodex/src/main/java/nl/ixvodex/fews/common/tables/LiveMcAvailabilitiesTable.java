/*
 * Reads and writes LiveMcAvailabilities rows through an ExtendedDataSource, turning each row into
 * a LiveMcAvailability by mapping the integer isFailover column (0, 1, 2) to a FailoverStatus and
 * back. One mcId can have several rows, so readers sort by mcId, creationTime and globalRowId and
 * treat the last row of each mcId as its current state. setMcAvailability inserts a first row when
 * the mcId has none and otherwise updates only the newest row by globalRowId. The batch methods
 * addAll, updateAll and deleteAll each handle a whole array and commit once after the loop.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.TextUtils;

public class LiveMcAvailabilitiesTable {
    private final ExtendedDataSource dataSource;

    public LiveMcAvailabilitiesTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Uses the one-row-per-mcId list from getMcAvailabilities, so each remote mcId counts at most
     * once; the local mcId and entries whose isFailover() is true are skipped.
     */
    public int getRemoteMcCount(String localMcId) throws Exception {
        int count = 0;
        LiveMcAvailability[] liveMcAvailabilities = getMcAvailabilities();

        for (LiveMcAvailability liveMcAvailability : liveMcAvailabilities) {
            if (!TextUtils.equals(liveMcAvailability.getMcId(), localMcId) && !liveMcAvailability.isFailover()) {
                count++;
            }
        }

        return count;
    }

    public LiveMcAvailability[] getMcAvailabilities() throws Exception {
        MemoryResultSet resultSet = dataSource.getLocal().parse(
            "SELECT mcId, isFailover, creationTime, globalRowId " +
                "FROM LiveMcAvailabilities",
            result -> new MemoryResultSet((ExtendedResultSet) result));

        // Sorting by mcId first groups each mcId's rows, with the newest last; with mcId as the
        // key column, isKeyDifferentFromNextRow keeps only the last row of each group. For
        // example, rows (A,t1), (A,t2) and (B,t1) give the A,t2 and B,t1 rows.
        resultSet.sort("mcId", "creationTime", "globalRowId");
        resultSet.setKeyColumns("mcId");
        return resultSet.toArrayWhere(LiveMcAvailability.clasz, resultSet::error, resultSet::isKeyDifferentFromNextRow,
            () -> readRow(resultSet));
    }

    public LiveMcAvailability getMcAvailability(String mcId) throws Exception {
        MemoryResultSet resultSet = dataSource.getLocal().parse(
            "SELECT mcId, creationTime, globalRowId, isFailover " +
                "FROM LiveMcAvailabilities " +
                "WHERE mcId = ?",
            statement -> ((ExtendedPreparedStatement) statement).setString("mcId", mcId),
            result -> new MemoryResultSet((ExtendedResultSet) result));

        // An mcId without rows gives null instead of an exception.
        if (resultSet.isEmpty()) {
            return null;
        }

        // The newest row is taken by creationTime, and globalRowId decides between rows with the
        // same creationTime.
        resultSet.sort("creationTime", "globalRowId");
        resultSet.last();

        return readRow(resultSet);
    }

    /**
     * The stored value always comes from liveMcAvailability's status; the failover argument only
     * adds the condition isFailover <> 2 to the update, so a row already at 2 (FAILOVER) is left
     * as it is when failover is true. A null status makes the switch in fromFailoverState throw
     * NullPointerException.
     */
    public void setMcAvailability(LiveMcAvailability liveMcAvailability, boolean failover) throws SQLException {
        int newFailoverState = fromFailoverState(liveMcAvailability.getStatus());

        MemoryResultSet selectResult = dataSource.getLocal().parse(
            "SELECT creationTime, globalRowId " +
                "FROM LiveMcAvailabilities " +
                "WHERE mcId = ?",
            statement -> ((ExtendedPreparedStatement) statement).setString("mcId", liveMcAvailability.getMcId()),
            result -> new MemoryResultSet((ExtendedResultSet) result));

        if (selectResult.isEmpty()) {
            boolean inserted = dataSource.tryExecute(
                "INSERT INTO LiveMcAvailabilities (mcId, entryId, isFailover)",
                (connection, statement) -> {
                    statement.setString("mcId", liveMcAvailability.getMcId());
                    // Each new row gets its own entryId from entryIdSequence.
                    statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                    statement.setInt("isFailover", newFailoverState);
                    FewsSqlUtils.executeInsert(statement);
                    // More than one row for this mcId after the insert means another writer also
                    // inserted one; the lambda then returns false before the commit, and the code
                    // below updates the newest row instead.
                    if (connection.getInt("SELECT COUNT(*) FROM LiveMcAvailabilities WHERE mcId=?",
                        st -> st.setString("mcId", liveMcAvailability.getMcId())) > 1) {
                        return false;
                    }
                    FewsSqlUtils.commit(statement);
                    return true;
                });

            if (inserted) {
                return;
            }

            // Reads the rows again after the uncommitted insert so the update below works on the
            // rows present now.
            selectResult = dataSource.getLocal().parse(
                "SELECT creationTime, globalRowId " +
                    "FROM LiveMcAvailabilities " +
                    "WHERE mcId = ?",
                statement -> ((ExtendedPreparedStatement) statement).setString("mcId", liveMcAvailability.getMcId()),
                result -> new MemoryResultSet((ExtendedResultSet) result));
        }

        // The newest row, ordered by creationTime and then globalRowId, is the only one updated,
        // through its globalRowId.
        selectResult.sort("creationTime", "globalRowId");
        selectResult.last();
        long globalRowId = selectResult.getLong("globalRowId");

        dataSource.execute(
            "UPDATE LiveMcAvailabilities " +
                "SET isFailover = ? " +
                "WHERE globalRowId = ?" +
                (failover ? " AND isFailover <> 2 " : ""),
            statement -> {
                statement.setLong("globalRowId", globalRowId);
                statement.setInt("isFailover", newFailoverState);
                FewsSqlUtils.commitUpdate(statement);
            });
    }

    /**
     * Unlike setMcAvailability, this updates every row with the mcId, not only the newest, and
     * inserts nothing when the mcId has no row.
     */
    public void updateMcAvailability(LiveMcAvailability liveMcAvailability) throws SQLException {
        int isFailover = fromFailoverState(liveMcAvailability.getStatus());
        dataSource.execute("UPDATE LiveMcAvailabilities " +
                "SET isFailover = ? " +
                "WHERE mcId = ?",
            statement -> {
                statement.setString("mcId", liveMcAvailability.getMcId());
                statement.setInt("isFailover", isFailover);
                FewsSqlUtils.tryCommitExecuteUpdate(statement);
            });
    }

    /**
     * Inverse of fromFailoverState: 0 is NO_FAILOVER, 1 is MANUAL_FAILOVER and 2 is FAILOVER; any
     * other stored value throws UnsupportedOperationException.
     */
    private static FailoverStatus toFailoverState(int isFailover) {
        switch (isFailover) {
            case 0:
                return FailoverStatus.NO_FAILOVER;
            case 1:
                return FailoverStatus.MANUAL_FAILOVER;
            case 2:
                return FailoverStatus.FAILOVER;
            default:
                throw new UnsupportedOperationException("Unsupported isFailover value " + isFailover);
        }
    }

    private static int fromFailoverState(FailoverStatus failoverState) {
        switch (failoverState) {
            case NO_FAILOVER:
                return 0;
            case MANUAL_FAILOVER:
                return 1;
            case FAILOVER:
                return 2;
            default:
                throw new UnsupportedOperationException("Unsupported FailoverState " + failoverState);
        }
    }

    /**
     * Only mcId and isFailover are read; the other selected columns are used only for sorting.
     */
    private static LiveMcAvailability readRow(ExtendedResultSet rs) throws SQLException {
        String mcId = rs.getString("mcId");
        FailoverStatus failoverState = toFailoverState(rs.getInt("isFailover"));
        return new LiveMcAvailability(mcId, failoverState);
    }

    public void addAll(LiveMcAvailability[] addedMcAvailabilities) throws SQLException {
        dataSource.tryExecute(
            "INSERT INTO LiveMcAvailabilities (mcId, entryId, isFailover)",
            (connection, statement) -> {
                for (LiveMcAvailability mcAvailability : addedMcAvailabilities) {
                    statement.setString("mcId", mcAvailability.getMcId());
                    // entryId is drawn from the sequence once per element, before the row is added
                    // to the batch.
                    statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
                    statement.setInt("isFailover", fromFailoverState(mcAvailability.getStatus()));
                    FewsSqlUtils.addInsertBatch(statement);
                }
                statement.executeBatch();
                FewsSqlUtils.commit(statement);
                return null;
            });
    }

    /**
     * Each element updates every row that has its mcId.
     */
    public void updateAll(LiveMcAvailability[] updatedMcAvailabilities) throws SQLException {
        dataSource.tryExecute(
            "UPDATE LiveMcAvailabilities SET isFailover=? WHERE mcId=?",
            (connection, statement) -> {
                for (LiveMcAvailability mcAvailability : updatedMcAvailabilities) {
                    statement.setString("mcId", mcAvailability.getMcId());
                    statement.setInt("isFailover", fromFailoverState(mcAvailability.getStatus()));
                    FewsSqlUtils.addUpdateBatch(statement);
                }
                statement.executeBatch();
                FewsSqlUtils.commit(statement);
                return null;
            });
    }

    public void deleteAll(LiveMcAvailability[] deletedMcAvailabilities) throws SQLException {
        dataSource.tryExecute(
            "DELETE FROM LiveMcAvailabilities WHERE mcId=?",
            statement -> {
                // Each mcId runs its own delete, which removes all rows with that mcId; the single
                // commit comes after the loop.
                for (LiveMcAvailability mcAvailability : deletedMcAvailabilities) {
                    statement.setString("mcId", mcAvailability.getMcId());
                    statement.executeUpdate();
                }
                FewsSqlUtils.commit(statement);
                return null;
            });
    }

}
