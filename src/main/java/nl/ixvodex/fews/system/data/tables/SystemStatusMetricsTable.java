/*
 * Keeps a flag for whether the time-series sample id column is empty, as one row of
 * SystemStatusMetrics whose systemStatusMcId is "timeSeriesSampleIdColumnEmpty". The flag is
 * stored in systemStatusDigestId as 1 or 0. The getter reads that row, and the setter deletes the
 * row and then writes it again through an upsert.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;

public class SystemStatusMetricsTable {
    private final ExtendedDataSource dataSource;

    public SystemStatusMetricsTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Returns Boolean rather than boolean; null is given as parseSingleRow's last argument.
     */
    public Boolean isTimeSeriesSampleIdColumnEmpty() throws SQLException {
        return dataSource.parseSingleRow("SELECT systemStatusDigestId FROM SystemStatusMetrics WHERE systemStatusMcId=?",
                statement -> {
                    statement.setString("systemStatusMcId", "timeSeriesSampleIdColumnEmpty");
                },
                resultSet -> {
                    // the flag is stored as an integer, non-zero means true
                    return resultSet.getInt("systemStatusDigestId") != 0;
                },
                null
        );
    }

    /**
     * The delete is committed before the upsert, so a leftover flag row is removed first and the
     * upsert usually takes the insert path. metricId is written only on insert, with metricValue
     * set to 0.
     */
    public void setTimeSeriesSampleIdColumnEmpty(String metricId, boolean empty) throws Exception {
        // For example, empty=true stores 1, and the getter then reads it back as true.
        final int digestId = empty ? 1 : 0;
        dataSource.execute("DELETE FROM SystemStatusMetrics WHERE systemStatusMcId=?",
                statement -> {
                    statement.setString("systemStatusMcId", "timeSeriesSampleIdColumnEmpty");
                    statement.executeUpdate();
                    FewsSqlUtils.commit(statement);
                }
        );

        dataSource.upsert(
                "UPDATE SystemStatusMetrics SET systemStatusDigestId = ? WHERE systemStatusMcId = ?",
                updateStatement -> {
                    updateStatement.setString("systemStatusMcId", "timeSeriesSampleIdColumnEmpty");
                    updateStatement.setInt("systemStatusDigestId", digestId);
                    return FewsSqlUtils.tryCommitExecuteUpdate(updateStatement);
                },
                "INSERT INTO SystemStatusMetrics (systemStatusMcId, systemStatusDigestId, metricId, metricValue)",
                insertStatement -> {
                    insertStatement.setString("systemStatusMcId", "timeSeriesSampleIdColumnEmpty");
                    insertStatement.setInt("systemStatusDigestId", digestId);
                    insertStatement.setString("metricId", metricId);
                    insertStatement.setFloat("metricValue", 0.0f);
                    FewsSqlUtils.commitInsert(insertStatement);
                }
        );
    }
}
