/*
 * Reads and writes per-controller failover status rows in the LiveMcAvailabilitiesTable's table,
 * LiveMcAvailabilities, through the local data source. Each row holds an mcId and an integer
 * isFailover code. readRow turns a result row into a LiveMcAvailability via toFailoverState, and
 * the write methods turn a status back into its code via fromFailoverState before binding it.
 * setMcAvailability creates a missing row, while updateMcAvailability only changes rows that
 * already exist.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.Objects;

import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.fews.common.mc.LiveMcAvailability;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.function.Consumer;

public class LiveMcAvailabilitiesTable {
    private final ExtendedDataSource dataSource;

    public LiveMcAvailabilitiesTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public LiveMcAvailability[] getMcAvailabilities() throws SQLException {
        return dataSource.getLocal().parse(
                "SELECT mcId, isFailover " +
                        "FROM LiveMcAvailabilities",
                rs -> rs.toArray(LiveMcAvailability.clasz,
                        rs::error, () -> readRow(rs), Objects::nonNull));
    }

    /**
     * Runs the same row conversion as getMcAvailabilities, restricted to one mcId. An unmatched id
     * yields null, and when several rows share the id only the first one read is returned.
     */
    public LiveMcAvailability getMcAvailability(final String mcId) throws SQLException {
        final LiveMcAvailability[] availabilities = dataSource.getLocal().parse(
                "SELECT mcId, isFailover " +
                        "FROM LiveMcAvailabilities " +
                        "WHERE mcId = ?",
                ps -> {
                    ps.setString("mcId", mcId);
                },
                rs -> rs.toArray(LiveMcAvailability.clasz,
                        rs::error, () -> readRow(rs), Objects::nonNull));

        if (availabilities.length == 0) {
            return null;
        } else {
            return availabilities[0];
        }

    }
    /**
     * Stores the status as an upsert: the update callback hands the outcome of
     * tryCommitExecuteUpdate back to upsert, and the insert callback binds the same mcId and code
     * for a new row. The code is computed once, before either callback runs.
     */
    public void setMcAvailability(final LiveMcAvailability availability) throws SQLException {
        final int isFailover = fromFailoverState(availability.getStatus());

        dataSource.upsert(
                "UPDATE LiveMcAvailabilities SET isFailover = ? WHERE mcId = ?", ps -> {
                    ps.setString("mcId", availability.getMcId());
                    ps.setInt("isFailover", isFailover);
                    return FewsSqlUtils.tryCommitExecuteUpdate(ps);
                },
                "INSERT INTO LiveMcAvailabilities (mcId, isFailover)", ps -> {
                    ps.setString("mcId", availability.getMcId());
                    ps.setInt("isFailover", isFailover);
                    FewsSqlUtils.commitInsert(ps);
                }
        );
    }
    /**
     * Update only: if no row has this mcId, nothing is written and no row is created.
     */
    public void updateMcAvailability(final LiveMcAvailability availability) throws SQLException {
        final int isFailover = fromFailoverState(availability.getStatus());
        dataSource.execute("UPDATE LiveMcAvailabilities SET isFailover = ? WHERE mcId = ?",
                (Consumer<ExtendedPreparedStatement>) ps -> {
                    ps.setString("mcId", availability.getMcId());
                    ps.setInt("isFailover", isFailover);
                    FewsSqlUtils.tryCommitExecuteUpdate(ps);
                });
    }

    /**
     * Must stay the exact inverse of fromFailoverState, since rows written with one are read back
     * with the other. For example, MANUAL_FAILOVER is stored as 1 and 1 reads back as
     * MANUAL_FAILOVER. Any stored code outside 0 to 2 throws instead of mapping to a status.
     */
    private static FailoverStatus toFailoverState(final int isFailover) {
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

    private static int fromFailoverState(final FailoverStatus failoverState) {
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
     * The column names read here must match the SELECT lists of both query methods.
     */
    private static LiveMcAvailability readRow(final ExtendedResultSet rs) throws SQLException {
        final String mcId = rs.getString("mcId");
        final FailoverStatus status = toFailoverState(rs.getInt("isFailover"));
        return new LiveMcAvailability(mcId, status);
    }
}
