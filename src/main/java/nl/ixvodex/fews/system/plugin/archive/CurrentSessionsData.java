/*
 * Records a current session for each synchronisation record by passing its task run id to
 * CurrentSessionsTable's insertCurrentFSSession, one call per record in array order.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.tables.CurrentSessionsTable;
import nl.ixvodex.util.sql.ExtendedDataSource;

public class CurrentSessionsData {

    public List insertData(SynchData[] synchData, ExtendedDataSource dataSource) throws ForecastArchiverException {
        // A null array or data source is rejected before any table is touched; an empty array
        // makes no inserts and returns an empty list.
        if (synchData == null)
            throw new IllegalArgumentException("synchData == null");
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");

        List problemRecords = new ArrayList();

        try {
            CurrentSessionsTable currentSessionsTable = new CurrentSessionsTable(dataSource);
            for (int i = 0; i < synchData.length; i++) {
                currentSessionsTable.insertCurrentFSSession(synchData[i].getTaskRunId());
            }
        } catch (SQLException e) {
            // An SQLException on any record stops the remaining inserts and is rethrown wrapped.
            throw new ForecastArchiverException(e.getMessage(), e);
        }

        return problemRecords;
    }

}
