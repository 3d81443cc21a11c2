/*
 * Extends the JDK's com.sun.rowset cached row set, overriding blob updates by column index with an
 * empty body so they leave row data untouched.
 */
package nl.ixvodex.fews.jdbc;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * A CachedRowSetImpl whose updateBlob method does nothing.
 */
public class FewsCachedRowSetImpl extends CachedRowSetImpl {
    public FewsCachedRowSetImpl() throws SQLException {
        super();
    }

    public void updateBlob( int i, Blob blob ) throws SQLException {
    }
}
