/*
 * Adjusts statement behaviour for vjdbc. It creates vjdbc result sets and copies timestamps to
 * millisecond precision before binding them. Binary streams are read fully into byte arrays, and
 * auto-commit is switched off before each execution.
 */
package nl.ixvodex.sql.vjdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.sql.DefaultExtendedStatement;
import nl.ixvodex.util.IOUtils;

public class VjdbcExtendedStatement extends DefaultExtendedStatement {
  VjdbcExtendedStatement(final VjdbcExtendedConnection connection, final NativeStatement nativeStatement) throws SQLException {
    super(connection, nativeStatement);
  }

  protected VjdbcExtendedResultSet createExtendedResultSet(final ResultSet nativeResultSet, final DefaultExtendedResultSet.Recycled recycled) {
    return new VjdbcExtendedResultSet(this, nativeResultSet, recycled);
  }

  protected void setNativeTimestamp(int index, Timestamp value) throws SQLException {
    // Rebuilding from getTime keeps only milliseconds: a value ending in .123456789 is bound as
    // .123000000.
    super.setNativeTimestamp(index, new Timestamp(value.getTime()));
  }

  public void setBinaryStream(final int index, final InputStream is) throws SQLException {
    try {
      // The whole stream is buffered in memory before binding, and a null stream binds null.
      setBytes(index, is==null?null:IOUtils.readBytes(is));
    }
    catch (IOException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  protected void beforeExecute() throws SQLException {
    // The data source's closeConnection switches auto-commit back on when the connection is
    // released.
    connection.getNativeConnection().setAutoCommit(false); // JDBC default is true
    super.beforeExecute();
  }
}
