/*
 * Inserts the task run id of every synch record as a current forecasting shell session through
 * CurrentSessionsTable.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.synch.CurrentSessionsTable;
import nl.ixvodex.util.sql.ExtendedDataSource;

public class CurrentSessionsData {

    /**
     * Null arguments are rejected and an empty array inserts nothing. The returned list is never
     * filled, so it comes back empty. An SQLException from creating the table or from any insert
     * becomes a ForecastArchiverException, and rows already inserted are not undone here.
     */
    public List insertData(SynchData[] synchData, ExtendedDataSource dataSource)
            throws ForecastArchiverException, InterruptedException {
        if (synchData == null) {
            throw new IllegalArgumentException("synchData == null");
        }
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        List problemRecords = new ArrayList();
        CurrentSessionsTable currentSessionsTable;

        try {
            currentSessionsTable = new CurrentSessionsTable(dataSource);
            for (int i = 0; i < synchData.length; i++) {
                currentSessionsTable.insertCurrentFSSession(synchData[i].getTaskRunId());
            }
        } catch (SQLException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
        return problemRecords;
    }
}
