/*
 * Reads the distinct task run ids in CurrentModuleInstanceRuns, optionally only from rows made
 * available at or after a given time. TableStorageUtils does the reading, and each call opens and
 * closes its own connection.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;

import org.apache.log4j.Logger;

public class CurrentModuleInstanceRunsTable2 {
    private static final Logger log = Logger.getLogger(CurrentModuleInstanceRunsTable2.class);

    private final ExtendedDataSource dataSource;

    public CurrentModuleInstanceRunsTable2(ExtendedDataSource dataSource) throws SQLException {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        this.dataSource = dataSource;
    }

    /**
     * A null date removes the filter and reads every row. Otherwise the comparison is inclusive,
     * so a row stamped exactly at date is included.
     */
    public String[] getTaskRunIds(Date date) throws SQLException {

        ExtendedConnection connection = dataSource.getConnection();
        try {
            if (date != null) {
                ExtendedPreparedStatement statement = connection.prepareStatement(
                        "SELECT DISTINCT taskRunId from CurrentModuleInstanceRuns where localAvailableTime >= ?"
                );
                try {
                    statement.setTimestamp(1, new Timestamp(date.getTime()));
                    // The return happens inside try, so the statement is closed first and the
                    // connection after it.
                    return TableStorageUtils.getTaskRunIds(statement);
                } finally {
                    statement.close();
                }
            } else {
                ExtendedPreparedStatement statement = connection.prepareStatement(
                        "SELECT DISTINCT taskRunId from CurrentModuleInstanceRuns"
                );
                try {
                    return TableStorageUtils.getTaskRunIds(statement);
                } finally {
                    statement.close();
                }
            }
        } finally {
            connection.close();
        }
    }
}
