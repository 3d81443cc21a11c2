package nl.ixvodex.fews.system.data.jdbc.firebird;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.util.MathUtils;

public final class FirebirdUtils {
    private FirebirdUtils() {}

    /** 
     * Use this method to obtain the number of records in a specified index.
     * The number of results is NOT always 100% accurate!
     * @param connection opent connection
     * @param indexName string indexName
     * @return number of records in index
     * @throws SQLException
     */
    public static int getIndexSize(Connection connection, String indexName) throws SQLException {
        // The update is committed before the select. This also commits whatever else is pending on
        // the caller's connection.
        try (PreparedStatement updateStatement = connection.prepareStatement("UPDATE RDB$INDICES SET RDB$STATISTICS = -1 WHERE RDB$INDEX_NAME=?")) {
            // The name is upper-cased because the lookup compares names exactly.
            updateStatement.setString(1, indexName.toUpperCase());
            updateStatement.executeUpdate();
            connection.commit();
        }
        try (PreparedStatement selectStatement = connection.prepareStatement("SELECT RDB$STATISTICS FROM RDB$INDICES WHERE RDB$INDEX_NAME=?")) {
            selectStatement.setString(1, indexName.toUpperCase());
            try (ResultSet resultset = selectStatement.executeQuery()) {
                //noinspection SimplifiableIfStatement
                if (!resultset.next()) return 0;
                final double statistics = resultset.getDouble(1);
                if (statistics == 0) return 0;
                // The stored value is inverted, so 0.001 gives 1000. A missing index or a value of
                // zero returns 0.
                return MathUtils.round(1 / statistics);
            }
        }
    }
}
