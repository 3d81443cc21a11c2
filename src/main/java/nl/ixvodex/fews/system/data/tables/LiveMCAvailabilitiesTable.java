/*
 * Reads the LiveMCAvailabilities table, either as a row count or as one LiveMCAvailabilitiesData
 * per row built by readRow. Liveness is worked out from whether the isFailover column is NULL, and
 * the data constructor checks the flag's value. Each call opens and closes its own connection,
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

public class LiveMCAvailabilitiesTable {
    private final ExtendedDataSource dataSource;

    public LiveMCAvailabilitiesTable(ExtendedDataSource dataSource) throws SQLException {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }

    /**
     * COUNT(*) yields one row even for an empty table, so a missing row is treated as an
     * SQLException.
     */
    public int getLiveMCCount() throws SQLException {

        final ExtendedConnection connection = dataSource.getConnection();

        try {
            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM LiveMCAvailabilities");
            try {
                final ResultSet resultSet = statement.executeQuery();
                try {
                    final boolean hasRow = resultSet.next();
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

    /**
     * Returns the rows in the order the query delivers them. Rows whose data cannot be built are
     * passed to resultSet.error and left out of the array.
     */
    public LiveMCAvailabilitiesData[] getLiveMCAvailabilities() throws SQLException {
        final List<LiveMCAvailabilitiesData> res = new ArrayList<LiveMCAvailabilitiesData>();
        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM LiveMCAvailabilities");
            try {
                final ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    while (resultSet.next()) {
                        try {
                            final LiveMCAvailabilitiesData availabilitiesData = readRow(resultSet);
                            if (availabilitiesData == null) continue;
                            res.add(availabilitiesData);
                        } catch (Exception e) {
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
        return res.toArray(new LiveMCAvailabilitiesData[res.size()]);

    }

    private LiveMCAvailabilitiesData readRow(ResultSet resultSet) throws SQLException {

        final String mcId = resultSet.getString("mcId");
        final int isFailover = resultSet.getInt("isFailover");
        // wasNull refers to the preceding getInt, so a NULL isFailover becomes 0, which the
        // constructor accepts as failover false, with alive false. A stored 0 or 1 gives alive
        // true, while a value such as 2 makes the constructor throw, and the caller's catch hands
        // that to resultSet.error.
        final boolean alive = !resultSet.wasNull();

        final LiveMCAvailabilitiesData availabilitiesData = new LiveMCAvailabilitiesData(mcId, alive, isFailover);
        return availabilitiesData;
    }
}
