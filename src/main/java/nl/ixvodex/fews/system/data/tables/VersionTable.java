/*
 * Reads and writes the number held in the first column of the first row of the Version table,
 * using the connection given to the constructor; each method closes its result set and statement
 * in finally blocks, also when it throws.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

public class VersionTable {
    private ExtendedConnection connection;

    public VersionTable(ExtendedConnection connection) throws SQLException {
        this.connection = connection;
    }

    public int getVersion() throws SQLException {
        ExtendedPreparedStatement select = connection.prepareStatement("SELECT * FROM Version");
        try {

            final ExtendedResultSet rs = select.executeQuery();
            try {
                if (!rs.next()) throw new SQLException("Version table must contain at least 1 record");
                // Only the first row is read; any further rows are ignored.
                return rs.getInt(1, -1);
            }
            finally {
                rs.close();
            }
        } finally {
            select.close();
        }
    }

    public void setVersion(int version) throws SQLException {
        ExtendedPreparedStatement select = connection.prepareStatement("SELECT * FROM Version");
        try {
            ExtendedResultSet rs = select.executeQuery();
            try {
                if (!rs.next()) throw new SQLException("Version table must contain at least 1 record");
                // Changes the first column of the current row through the result set, and
                // updateRow writes it back to the table.
                rs.updateInt(1, version);
                rs.updateRow();                
            } finally {
                rs.close();
            }
        } finally {
            select.close();
        }
    }
}
