package nl.ixvodex.sql.hsqldb;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.sql.DefaultExtendedResultSet;

import org.hsqldb.jdbc.JDBCBlobClient;

/**
 * HSQLDB result set: a blob column gives the id of the blob in the database as its handle, which
 * HyperExtendedConnection.getBlobInputStream reads.
 */
public class HyperExtendedResultSet extends DefaultExtendedResultSet {

    HyperExtendedResultSet(HyperExtendedStatement statement, ResultSet resultSet, Recycled recycled) {
        super(statement, resultSet, recycled);
    }

    /**
     * The blob id; 0 for a null value (wasNull tells).
     */
    @Override
    public long getBlobHandle(int columnIndex) throws SQLException {
        markColumnUsed(columnIndex);
        wasNullValid = true;
        try {
            final Blob blob = nativeResultSet.getBlob(columnIndex);
            if (blob == null) return 0;
            return ((JDBCBlobClient) blob).getBlob().getId();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
}
