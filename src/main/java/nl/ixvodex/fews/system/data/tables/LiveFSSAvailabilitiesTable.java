/*
 * Reads the LiveFSSAvailabilities table, either as a row count or as one LiveFSSAvailabilitiesData
 * per row. Rows are mapped by readRow, which skips the entry whose fssId is TARGET_SYNCH and works
 * out liveness from whether queueLength is NULL. Each call opens and closes its own connection,
 * statement and result set.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

public class LiveFSSAvailabilitiesTable {
    /**
     * The fssId of a row that readRow drops from the returned array.
     */
    public static final String TARGET_SYNCH = "*synch";
    private final ExtendedDataSource dataSource;

    public LiveFSSAvailabilitiesTable(ExtendedDataSource dataSource) throws SQLException {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }

    /**
     * Counts every row, including a TARGET_SYNCH row, so the result can be one higher than the
     * length of the array from getLiveFSSAvailabilities.
     */
    public int getLiveFSSCount() throws SQLException {

        final ExtendedConnection connection = dataSource.getConnection();

        try {
            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM LiveFSSAvailabilities");
            try {
                final ResultSet resultSet = statement.executeQuery();
                try {
                    final boolean hasRow = resultSet.next();
                    // COUNT(*) yields one row even for an empty table, so a missing row is
                    // reported as an SQLException.
                    if (!hasRow)
                        throw new SQLException();
                    return resultSet.getInt(1);
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    public LiveFSSAvailabilitiesData[] getLiveFSSAvailabilities() throws SQLException {
        final List<LiveFSSAvailabilitiesData> res = new ArrayList<LiveFSSAvailabilitiesData>();
        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM LiveFSSAvailabilities");
            try {
                final ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    while (resultSet.next()) {
                        try {
                            final LiveFSSAvailabilitiesData liveFSSAvailabilitiesData = readRow(resultSet);
                            if (liveFSSAvailabilitiesData == null) continue;
                            res.add(liveFSSAvailabilitiesData);
                        } catch (Exception e) {
                            // A row that throws while being read, such as one whose empty fssId
                            // the data constructor rejects, goes to resultSet.error instead of
                            // leaving the loop directly.
                            resultSet.error(e);
                        }
                    }
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
        return res.toArray(new LiveFSSAvailabilitiesData[res.size()]);

    }

    private LiveFSSAvailabilitiesData readRow(ResultSet resultSet) throws SQLException {

        final String fssId = resultSet.getString("fssId");
        // Returning null makes the loop in getLiveFSSAvailabilities skip this row.
        if (fssId.equals(TARGET_SYNCH))
            return null;
        final String mcId = resultSet.getString("mcId");
        final int queueLength = resultSet.getInt("queueLength");
        // wasNull reports on the getInt just before it. A NULL queueLength therefore gives alive
        // false with queueLength 0, and any stored number, even 0, gives alive true; putting
        // another read between these two lines would change the result.
        final boolean alive = !resultSet.wasNull();

        return new LiveFSSAvailabilitiesData(mcId, fssId, alive, queueLength);
    }
}
