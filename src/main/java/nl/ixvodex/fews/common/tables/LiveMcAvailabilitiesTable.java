/*
 * Keeps availability rows per mc in LiveMcAvailabilities, reading through the local data source
 * and mapping the isFailover column to FailoverStatus as 0, 1 and 2. One mcId can have several
 * rows, and reads treat the row last in creationTime-then-globalRowId order as current. Both
 * setMcAvailability variants select the existing rows and insert one if there are none. They then
 * recount within the same transaction to detect a concurrent insert, and otherwise update the
 * latest row. updateMcAvailability instead changes every row of the mcId and never inserts.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.TextUtils;

public class LiveMcAvailabilitiesTable {

    private final ExtendedDataSource dataSource;

    public LiveMcAvailabilitiesTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Counts the entries from getMcAvailabilities, one per mcId, whose mcId differs from the given
     * one and whose isFailover() is false. For A (not failover), B (failover) and C (not
     * failover), asking for A yields 1.
     */
    public int getRemoteMcCount(String mcId) throws Exception {
        int mcCount = 0;
        for (LiveMcAvailability mcAvailability : getMcAvailabilities()) {
            if (!TextUtils.equals(mcAvailability.getMcId(), mcId) && !mcAvailability.isFailover())
                mcCount += 1;
        }
        return mcCount;
    }

    public LiveMcAvailability[] getMcAvailabilities() throws Exception {
        MemoryResultSet availabilitiesResultSet = dataSource.getLocal().parse(
            "SELECT mcId, isFailover, creationTime, globalRowId FROM LiveMcAvailabilities",
            MemoryResultSet::new);
        // to ensure the first in equals the most recent heartbeat for that mc,
        // and the last in equals the last heartbeat of the last mc
        availabilitiesResultSet.sort("mcId", "creationTime", "globalRowId");
        availabilitiesResultSet.setKeyColumns("mcId");
        // The predicate keeps a row only when the next row has a different mcId or there is no
        // next row, so each mcId group yields its last row. Rows A@1, A@5 and B@3 give A@5 and
        // B@3.
        return availabilitiesResultSet.toArrayWhere(
            LiveMcAvailability.clasz,
            availabilitiesResultSet::error,
            availabilitiesResultSet::isKeyDifferentFromNextRow,
            () -> readRow(availabilitiesResultSet));
    }

    public LiveMcAvailability getMcAvailability(String mcId) throws Exception {
        MemoryResultSet mcAvailabilitiesResultSet;
        mcAvailabilitiesResultSet = dataSource.getLocal().parse("" +
            "SELECT mcId, creationTime, globalRowId, isFailover " +
            "FROM LiveMcAvailabilities " +
            "WHERE mcId = ?",
            statement -> statement.setString("mcId", mcId),
            MemoryResultSet::new);
        // Returns null when the mc has no row. Otherwise the row with the greatest creationTime is
        // read, with globalRowId deciding ties.
        if (mcAvailabilitiesResultSet.isEmpty()) {
            return null;
        } else {
            mcAvailabilitiesResultSet.sort("creationTime", "globalRowId");
            mcAvailabilitiesResultSet.last();
            return readRow(mcAvailabilitiesResultSet);
        }
    }

    /**
     * As setMcAvailability(mcAvailability); with failSafe a row already in FAILOVER is not
     * overwritten.
     */
    public void setMcAvailability(final LiveMcAvailability mcAvailability,
            boolean failSafe
    ) throws SQLException {
        // The status is converted first, so a status without a mapping throws before any query
        // runs.
        final int failoverState = fromFailoverState(mcAvailability.getStatus());

        MemoryResultSet resultSet = dataSource.getLocal().parse(
                "SELECT creationTime, globalRowId FROM LiveMcAvailabilities WHERE mcId = ?",
                statement -> {
                    statement.setString("mcId", mcAvailability.getMcId());
                    statement.setFetchSize(0);
                },
                rs -> new MemoryResultSet(rs));
        // With no row for this mc an insert is tried. If the insert loses a race, the rows are
        // selected again and the update path below runs on them.
        if (resultSet.isEmpty()) {
            // try to insert if we get a duplicate key, select
            Boolean added = dataSource.tryExecute("INSERT INTO LiveMcAvailabilities (mcId, entryId, isFailover)",
                    (connection, statement) -> {
                        statement.setString("mcId", mcAvailability.getMcId());
                        // entryId is drawn from entryIdSequence on the same connection as the
                        // insert.
                        statement.setLong("entryId", connection.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                        statement.setInt("isFailover", failoverState);
                        FewsSqlUtils.executeInsert(statement);
                        // check to see if we have added it
                        int count = connection.getInt("SELECT COUNT(*) FROM LiveMcAvailabilities WHERE mcId=?", countStatement -> {
                            countStatement.setString("mcId", mcAvailability.getMcId());
                        });
                        // More than one row after this uncommitted insert means another writer
                        // inserted for the same mcId. Returning false skips the commit and leads
                        // to the reselect below.
                        if (count > 1) {
                            return false;
                        }
                        FewsSqlUtils.commit(statement);
                        return true;
                    });
            if (added) {
                return;
            }
            // if failed reselect and try again
            resultSet = dataSource.getLocal().parse(
                    "SELECT creationTime, globalRowId FROM LiveMcAvailabilities WHERE mcId = ?",
                    statement -> {
                        statement.setString("mcId", mcAvailability.getMcId());
                        statement.setFetchSize(0);
                    },
                    rs -> new MemoryResultSet(rs));
        }
        // Only the latest row, by creationTime then globalRowId, is updated; older rows for the mc
        // keep their value.
        resultSet.sort("creationTime", "globalRowId");
        resultSet.last();
        long globalRowId = resultSet.getRequiredLong("globalRowId");
        // With failSafe, the extra condition excludes a row whose isFailover is 2, the code for
        // FAILOVER, so the update then matches no row and that value stays.
        dataSource.execute("UPDATE LiveMcAvailabilities SET isFailover = ? WHERE globalRowId = ?" + (failSafe ? " AND isFailover <> 2 " : ""),
                statement -> {
                    statement.setLong("globalRowId", globalRowId);
                    statement.setInt("isFailover", failoverState);
                    FewsSqlUtils.commitUpdate(statement);
                });
    }

    /**
     * Follows the same select, insert, recount and update sequence as the failSafe variant. Here
     * the final update has no extra condition and the select sets no fetch size.
     */
    public void setMcAvailability(LiveMcAvailability mcAvailability) throws SQLException {
        int isFailoverState = fromFailoverState(mcAvailability.getStatus());
        MemoryResultSet mcAvailabilitiesResultSet = dataSource.getLocal().parse(
            "SELECT creationTime, globalRowId FROM LiveMcAvailabilities WHERE mcId = ?",
            statement -> statement.setString("mcId", mcAvailability.getMcId()),
            MemoryResultSet::new
        );
        if (mcAvailabilitiesResultSet.isEmpty()) {
            //we're 'first' entry, so insert a new one
            boolean inserted = dataSource.tryExecute("" +
                    "INSERT INTO LiveMcAvailabilities (mcId, entryId, isFailover)",
                (connection, statement) -> {
                    statement.setString("mcId", mcAvailability.getMcId());
                    statement.setLong("entryId", statement.getConnection()
                        .getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                    statement.setInt("isFailover", isFailoverState);
                    FewsSqlUtils.executeInsert(statement);

                    //mc could have been inserted by another party while we're still in the tryExecute transaction.
                    int countForMc = connection.getInt("SELECT COUNT(*) FROM LiveMcAvailabilities WHERE mcId=?",
                        argument -> argument.setString("mcId", mcAvailability.getMcId())
                    );
                    if (countForMc > 1) {
                        return false;
                    }
                    FewsSqlUtils.commit(statement);
                    return true;
                });
            if (inserted)
                return;
            else
                mcAvailabilitiesResultSet = dataSource.getLocal().parse(
                    "SELECT creationTime, globalRowId FROM LiveMcAvailabilities WHERE mcId = ?",
                    statement -> statement.setString("mcId", mcAvailability.getMcId()),
                    MemoryResultSet::new
                );
        }
        //mc already found, so update the last found row
        mcAvailabilitiesResultSet.sort("creationTime", "globalRowId");
        mcAvailabilitiesResultSet.last();
        // Reads the id with getLong, where the failSafe variant uses getRequiredLong.
        long globalRowId = mcAvailabilitiesResultSet.getLong("globalRowId");
        dataSource.execute(
            "UPDATE LiveMcAvailabilities SET isFailover = ? WHERE globalRowId = ?",
            (statement) -> {
                statement.setLong("globalRowId", globalRowId);
                statement.setInt("isFailover", isFailoverState);
                FewsSqlUtils.commitUpdate(statement);
            });
    }

    /**
     * Unlike setMcAvailability, this touches every row with the mcId and inserts nothing, so an mc
     * without rows stays absent.
     */
    public void updateMcAvailability(LiveMcAvailability mcAvailability) throws SQLException {
        int isFailoverState = fromFailoverState(mcAvailability.getStatus());
        dataSource.execute(
            "UPDATE LiveMcAvailabilities SET isFailover = ? WHERE mcId = ?",
            (statement) -> {
                statement.setString("mcId", mcAvailability.getMcId());
                statement.setInt("isFailover", isFailoverState);
                FewsSqlUtils.tryCommitExecuteUpdate(statement);
            }
        );
    }

    /**
     * Inverse of fromFailoverState. Any stored value other than 0, 1 or 2 throws
     * UnsupportedOperationException out of readRow, and so out of getMcAvailability.
     */
    private static FailoverStatus toFailoverState(int isFailover) {
        switch (isFailover) {
            case 0 :
                return FailoverStatus.NO_FAILOVER;
            case 1 :
                return FailoverStatus.MANUAL_FAILOVER;
            case 2 :
                return FailoverStatus.FAILOVER;
            default:
                throw new UnsupportedOperationException("Unsupported isFailover value " + isFailover);
        }
    }

    /**
     * Produces the value stored in isFailover; a status outside the three mapped ones throws
     * UnsupportedOperationException.
     */
    private static int fromFailoverState(FailoverStatus failoverState) {
        switch (failoverState) {
            case NO_FAILOVER :
                return 0;
            case MANUAL_FAILOVER :
                return 1;
            case FAILOVER :
                return 2;
            default:
                throw new UnsupportedOperationException("Unsupported FailoverState " + failoverState);
        }
    }

    /**
     * Reads the cursor's current row, so callers position it first. The cursor must contain the
     * mcId and isFailover columns.
     */
    private static LiveMcAvailability readRow(ExtendedResultSet mcAvailabilitiesResultSet) throws SQLException {
        String mcId = mcAvailabilitiesResultSet.getString("mcId");
        FailoverStatus isFailover = toFailoverState(mcAvailabilitiesResultSet.getInt("isFailover"));
        return new LiveMcAvailability(mcId, isFailover);
    }

}
