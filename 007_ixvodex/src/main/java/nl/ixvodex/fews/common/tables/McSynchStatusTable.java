/*
 * Records for each remote MC whether synchronization with it is switched on. isMcSyncSwitchedOn
 * reads the newest McSynchStatus row for remoteMcId and treats a missing row as off. setMcSynch
 * writes the flag through an update-or-insert; when switching on, it first resets
 * lastSuccessfulSynchStartTime to NULL in every LocalSynchTimes row.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.function.Consumer;

/** Encapsulates the database table which contains the synchronization status with respect to remote mcs.*/
public class McSynchStatusTable {

    private final ExtendedDataSource dataSource;

    public McSynchStatusTable(ExtendedDataSource dataSource) { this.dataSource = dataSource; }

    public boolean isMcSyncSwitchedOn(String remoteMcId) throws SQLException {
        MemoryResultSet rs = dataSource.parse(
            "SELECT enabled, creationTime, globalRowId FROM McSynchStatus WHERE remoteMcId=?",
            statementObject -> {
                ExtendedPreparedStatement statement = (ExtendedPreparedStatement)statementObject;
                statement.setString("remoteMcId", remoteMcId);
            },
            resultSetObject -> new MemoryResultSet((ExtendedResultSet)resultSetObject));
        // No row means off. Otherwise the newest row wins, by creationTime and then globalRowId,
        // and any nonzero enabled value counts as on.
        if (rs.isEmpty()) { return false; }
        rs.sort("creationTime", "globalRowId");
        rs.last();
        return rs.getInt("enabled") != 0;
    }

    public void setMcSynch(
        String mcId, String remoteMcId, boolean switchedOn
    ) throws Exception {
        int onOff = switchedOn ? 1 : 0;
        // Only switching on clears the local synch start times; switching off leaves them as they
        // are.
        if (switchedOn) {
            //clear all local synch start times
            int localSyncRows = dataSource.getInt("SELECT COUNT(1) FROM LocalSynchTimes");
            // The update runs only when LocalSynchTimes has rows.
            if (localSyncRows > 0) {
                dataSource.execute(
                    "UPDATE LocalSynchTimes SET lastSuccessfulSynchStartTime=NULL",
                    (Consumer)statementObject -> FewsSqlUtils.tryCommitExecuteUpdate((ExtendedPreparedStatement)statementObject));
            }
        }
        Sequences.getNewEntryId(dataSource);
        dataSource.upsert(
            "UPDATE McSynchStatus SET enabled = ? WHERE remoteMcId = ?",
            statementObject -> {
                ExtendedPreparedStatement statement = (ExtendedPreparedStatement)statementObject;
                statement.setString("remoteMcId", remoteMcId);
                statement.setInt("enabled", onOff);
                return FewsSqlUtils.tryCommitExecuteUpdate(statement);
            },
            "INSERT INTO McSynchStatus (mcId, remoteMcId, enabled, entryId)",
            statementObject -> {
                ExtendedPreparedStatement statement = (ExtendedPreparedStatement)statementObject;
                statement.setString("mcId", mcId);
                statement.setString("remoteMcId", remoteMcId);
                // The insert path draws its own entryId from entryIdSequence and records mcId as
                // the local MC.
                statement.setLong("entryId", statement.getConnection().getLong(
                    "SELECT NEXT VALUE FOR entryIdSequence"));
                statement.setInt("enabled", onOff);
                FewsSqlUtils.commitInsert(statement);
            });
    }
}
