/*
 * Result set for vjdbc. It reads timestamps straight from the native result set. Character and
 * binary streams come from getObject, and either a LOB object or a plain String or byte[] value is
 * accepted.
 */
package nl.ixvodex.fews.system.data.jdbc.vjdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.util.io.InterruptibleInputStream;
import nl.ixvodex.util.sql.DefaultExtendedResultSet;

public class VjdbcExtendedResultSet extends DefaultExtendedResultSet {
    public VjdbcExtendedResultSet(VjdbcExtendedStatement statement) {
        super(statement);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        // Sets wasNullValid, then returns the native value unchanged.
        wasNullValid = true;
        return nativeResultSet.getTimestamp(columnIndex);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        Object res = getObject(columnIndex);
        if(res == null)
            return null;

        if (res instanceof java.sql.Clob) {
            java.sql.Clob clob = (java.sql.Clob) res;
            return clob.getCharacterStream();
        } else {
            // Any non-Clob value is cast to String; any other type throws ClassCastException.
            return new StringReader((String) res);
        }
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        Object res = getObject(columnIndex);
        if(res == null)
            return null;

        if (res instanceof java.sql.Blob) {
            java.sql.Blob blob = (java.sql.Blob) res;
            return blob.getBinaryStream();
        } else {
            // A byte[] value is wrapped so that reads are interruptible against the connection's
            // last interrupt-check time.
            return new InterruptibleInputStream(new ByteArrayInputStream((byte[]) res),
                    connection.getLastCheckInterruptedNanoTime()) {
                public int read(byte[] b, int off, int len) throws IOException {
                    int res = super.read(b, off, len);
                    // Only reads that return a positive count are logged; end of stream (-1) and
                    // empty reads are not.
                    if (res > 0) logBytes(res);
                    return res;
                }
            };
        }
    }
}
