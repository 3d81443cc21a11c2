/*
 * Reads and writes McSynchStatus rows, each holding mcId, remoteMcId and an enabled flag stored as
 * an integer, through an ExtendedDataSource. getAll and isMcSyncSwitchedOn read from the local
 * source, while setMcSynch and the bulk methods write through the data source itself.
 * setParameters is shared by the insert step of setMcSynch and by addAll, so every inserted row
 * gets a fresh entryId from the sequence.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.function.Consumer;

public final class McSynchStatusTable {
    private final ExtendedDataSource dataSource;

    public McSynchStatusTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    private McSynchStatus parseMcSynchStatus(final ExtendedResultSet set) throws Exception {
        final String mcId = set.getRequiredString("mcId");
        final String remoteMcId = set.getRequiredString("remoteMcId");
        // Any non-zero value counts as enabled.
        final boolean enabled = set.getRequiredInt("enabled") != 0;
        return new McSynchStatus(mcId, remoteMcId, enabled);
    }

    /**
     * Returns every row as stored, with no filtering or ordering, so several rows for the same
     * pair all appear.
     */
    public McSynchStatus[] getAll() throws Exception {
        final ArrayBuilder<McSynchStatus> builder = McSynchStatus.clasz.newArrayBuilder();
        dataSource.getLocal().executeQuery("SELECT mcId, remoteMcId, enabled FROM McSynchStatus", set -> set.forEach(() -> builder.add(parseMcSynchStatus(set))));
        return builder.build();
    }

    /**
     * Looks at all rows for the remote id, whatever their mcId, and returns the enabled flag of
     * the newest one, ordered by creationTime and then globalRowId. With no rows it returns false.
     * Example: rows (enabled 1, time 10) and (enabled 0, time 20) give false.
     */
    public boolean isMcSyncSwitchedOn(final String remoteMcId) throws SQLException {
        final MemoryResultSet set = dataSource.getLocal().parse("SELECT enabled, creationTime, globalRowId FROM McSynchStatus WHERE remoteMcId=?",
                statement -> {
        	        statement.setString("remoteMcId", remoteMcId);
    		        statement.setFetchSize(0);
    	        },
                MemoryResultSet::new
        );
        if (set.isEmpty()) return false;
        set.sort("creationTime", "globalRowId");
        set.last();
        return set.getInt("enabled") != 0;
    }

    public void setMcSynch(final String mcId, final String remoteMcId, final boolean enabled) throws Exception {
        // Before synch is switched on, lastSuccessfulSynchStartTime is cleared in every
        // LocalSynchTimes row, when any rows exist.
        if (enabled && dataSource.getInt("SELECT COUNT(1) FROM LocalSynchTimes") > 0) {
            dataSource.execute("UPDATE LocalSynchTimes SET lastSuccessfulSynchStartTime=NULL",
                    (Consumer<ExtendedPreparedStatement, SQLException>) FewsSqlUtils::tryCommitExecuteUpdate);
        }

        // The update matches on remoteMcId only, so it changes every row for that remote whatever
        // its mcId. Its result is returned to upsert, and the insert step supplies a complete new
        // row that includes mcId.
        dataSource.upsert("UPDATE McSynchStatus SET enabled = ? WHERE remoteMcId = ?", statement -> {
        	statement.setString("remoteMcId", remoteMcId);
        	statement.setInt("enabled", enabled ? 1 : 0);
            return FewsSqlUtils.tryCommitExecuteUpdate(statement);
	    }, "INSERT INTO McSynchStatus (mcId, remoteMcId, enabled, entryId)", statement -> {
	     	setParameters(statement, mcId, remoteMcId, enabled);
    		FewsSqlUtils.commitInsert(statement);
        });
    }

    private static void setParameters(final ExtendedPreparedStatement statement, final String mcId, final String remoteMcId, final boolean enabled) throws SQLException {
        statement.setString("mcId", mcId);
        statement.setString("remoteMcId", remoteMcId);
        // The sequence is read on the statement's own connection.
        statement.setLong("entryId", ObjectUtils.<ExtendedConnection>ignoreCloseable(statement.getConnection()).getLong("SELECT NEXT VALUE FOR entryIdSequence"));
        statement.setInt("enabled", enabled ? 1 : 0);
    }

    /**
     * Batch-inserts every status with a new entryId and commits once after executing the batch.
     */
    public void addAll(final McSynchStatus[] statuses) throws SQLException {
        dataSource.execute("INSERT INTO McSynchStatus (mcId, remoteMcId, enabled, entryId)",
        (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
            for (final McSynchStatus status : statuses) {
                setParameters(statement, status.getMcId(), status.getRemoteMcId(), status.isEnabled());
    		    FewsSqlUtils.addInsertBatch(statement);
    	    }
    	    statement.executeBatch();
    	    FewsSqlUtils.commit(statement);
        });
    }

    /**
     * Deletes the rows that match both ids, with one executeUpdate per status, then commits once.
     */
    public void deleteAll(final McSynchStatus[] statuses) throws SQLException {
        dataSource.tryExecute("DELETE FROM McSynchStatus WHERE mcId=? AND remoteMcId=?",
        (ExtendedPreparedStatement statement) -> {
            for (final McSynchStatus status : statuses) {
                statement.setString("mcId", status.getMcId());
                statement.setString("remoteMcId", status.getRemoteMcId());
                statement.executeUpdate();
    	    }
    	    FewsSqlUtils.commit(statement);
    	    return null;
        });
    }

    /**
     * Batch-updates the flag on rows that match both ids and commits once after the batch.
     */
    public void updateAll(final McSynchStatus[] statuses) throws SQLException {
        dataSource.execute("UPDATE McSynchStatus SET enabled = ? WHERE mcId=? AND remoteMcId = ?",
        (ExtendedPreparedStatement statement) -> {
            for (final McSynchStatus status : statuses) {
                statement.setString("mcId", status.getMcId());
                statement.setString("remoteMcId", status.getRemoteMcId());
                statement.setInt("enabled", status.isEnabled() ? 1 : 0);
                FewsSqlUtils.addUpdateBatch(statement);
    	    }
    	    statement.executeBatch();
    	    FewsSqlUtils.commit(statement);
        });
    }

}
