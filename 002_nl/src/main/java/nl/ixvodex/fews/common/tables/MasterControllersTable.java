package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

import nl.ixvodex.fews.common.mc.McStatus;
import nl.ixvodex.fews.common.mc.Source;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.DateUtils;

import org.apache.log4j.Logger;

public class MasterControllersTable {
    private final static Logger log = Logger.getLogger(MasterControllersTable.class);
    private final ExtendedDataSource dataSource;
    private final long configuredMinimumRemoteRetentionMillis;

    public MasterControllersTable(ExtendedDataSource dataSource, long configuredMinimumRemoteRetentionMillis) {
        this.dataSource = dataSource;
        this.configuredMinimumRemoteRetentionMillis = configuredMinimumRemoteRetentionMillis;
    }

    /**
     * Records a heartbeat for the given source using the current server time, inserting the row if absent.
     */
    public void doHeartBeat(final Source source) throws SQLException {
        doHeartBeat(source.getMCID(), source.getDatabaseIntId());
    }

    /**
     * Records a heartbeat for the given mcId using the current server time, inserting the row if absent.
     */
    private void doHeartBeat(final String mcId, final int databaseIntId) throws SQLException {
        // Server time is read once, so both the UPDATE and INSERT paths write the same
        // database-clock timestamp rather than the JVM clock.
        final long currentTransactionMillis = dataSource.getCurrentServerTime();

        try {
            dataSource.upsert(
                    "UPDATE MasterControllers SET lastHeartbeatTime = ? WHERE mcId = ?", ps -> {
                ps.setTimestamp("lastHeartbeatTime", currentTransactionMillis);
                ps.setString("mcId", mcId);
                return FewsSqlUtils.tryCommitExecuteUpdate(ps);
            },
                    "INSERT INTO MasterControllers (mcId, databaseIntId, name, lastHeartbeatTime)", ps -> {
                ps.setString("mcId", mcId);
                ps.setInt("databaseIntId", databaseIntId);
                // The name defaults to mcId only on first insert. The UPDATE path leaves name and
                // databaseIntId untouched.
                ps.setString("name", mcId);
                ps.setTimestamp("lastHeartbeatTime", currentTransactionMillis);
                FewsSqlUtils.commitInsert(ps);
            });
        } catch (Exception e) {
            // Every failure, including SQLException, is rethrown unchecked with mcId and
            // databaseIntId in the message.
            throw new RuntimeException("Could not upsert mcId " + mcId + " and databaseIntId " + databaseIntId + " to MasterControllers table " + e.getMessage(), e);
        }
    }


    /**
     * @param acceptanceThreshold maximum allowed age in milliseconds of the most recent heartbeat
     * @return true if the most recent entry in the MasterControllers shows that recently data was saved in this database.
     */
    public boolean hasRecentMCHeartbeats(final long acceptanceThreshold) throws SQLException {
        final long currentServerTime = dataSource.getCurrentServerTime();
        final long maxLastHeartBeat = dataSource.getLocal().parse("SELECT lastHeartbeatTime FROM MasterControllers",
                rs -> {
                    // Starting at YEAR2000 means an empty table, or one with only older
                    // heartbeats, is measured from that date. It then counts as not recent unless
                    // the threshold exceeds that whole span.
                    long latest = DateUtils.YEAR2000;
                    while (rs.next()) {
                        final long heartBeat = rs.getTimeStampAsMillis("lastHeartbeatTime");
                        if (heartBeat > latest) {
                            latest = heartBeat;
                        }
                    }
                    return latest;
                });

        // The comparison is strict, so a heartbeat exactly acceptanceThreshold old is not recent.
        return currentServerTime - maxLastHeartBeat < acceptanceThreshold;
    }


    /**
     *
     * @return all McStatus objects in the MasterControllers table, or an empty array when the table does not exist.
     * The freshness depends on both the minimum remote retention and the actual age of the heartbeat
     */
    public McStatus[] getMcStatus() throws SQLException {
        // A missing table yields an empty array instead of an exception.
        if (!dataSource.tableExists("MasterControllers")) {
            return McStatus.clasz.emptyArray();
        } else {
            final String localMcId = FewsSqlUtils.getMcId(dataSource.getLocal());
            final McStatus[] mcStatus = dataSource.getLocal().parse("SELECT mcId, localModificationTime FROM MasterControllers",
                    (rs) -> {
                        return rs.toArray(McStatus.clasz, rs::error, () -> readRow(rs, localMcId), Objects::nonNull);
                    });

            // order by mcId
            Arrays.sort(mcStatus, Comparator.comparing(McStatus::getMcId));
            return mcStatus;
        }
    }

    /**
     * @return Master Controller status, or null when the table does not exist
     */
    public McStatus getMcStatus(final String mcId) throws SQLException {
        final String localMcId = FewsSqlUtils.getMcId(dataSource.getLocal());
        if (!dataSource.tableExists("MasterControllers")) {
            return null;
        }

        return dataSource.getLocal().parseSingleRow("SELECT mcId, localModificationTime FROM MasterControllers WHERE mcId = ?",
                ps -> ps.setString("mcId", mcId), (rs) -> {
                                      return readRow(rs, localMcId);
                                  }, null);
    }

    private McStatus readRow(final ExtendedResultSet rs, final String localMcId) throws SQLException {
        final long millis = rs.getTimeStampAsMillis("localModificationTime");
        final String mcId = rs.getString("mcId");

        // The local heartbeat must be at most 30 s old; remote heartbeats may be as old as the configured
        // minimum remote retention, but at least 300 s
        final long retention = mcId.equalsIgnoreCase(localMcId) ? 30000L : Math.max(configuredMinimumRemoteRetentionMillis, 300000L);

        // Age is measured against the connection's transaction start time. With a start of 1 000
        // 000 ms, a local row is fresh from 970 000 ms onward.
        final boolean freshEnough = millis >= rs.getStatement().getConnection().getTransactionStartTime() - retention;

        return new McStatus(mcId, freshEnough, millis);
    }
}
