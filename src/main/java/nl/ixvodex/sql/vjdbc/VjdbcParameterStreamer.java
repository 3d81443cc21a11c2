package nl.ixvodex.sql.vjdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.UnmodifiableList;

/**
 * Prepared statement that only collects parameters: every set call writes the parameter index and
 * its value to the request stream of the vjdbc servlet (singleBlobQuery), which binds them on the
 * server. Streams and readers are sent as byte[] and String. Executing is not supported here.
 */
final class VjdbcParameterStreamer implements ExtendedPreparedStatement {
  private final String sql;
  private final ObjectOutputStream out;
  private final ExtendedConnection connection;
  private final String[] parameterNames;
  private boolean closed = false;

  VjdbcParameterStreamer(String sql, ObjectOutputStream out, ExtendedConnection connection) throws SQLException {
    this.sql = sql;
    this.out = out;
    this.connection = connection;
    this.parameterNames = SqlUtils.getParameterNames(sql);
  }

  private void write(int parameterIndex, Object value) throws SQLException {
    try {
      if (value instanceof InputStream) value = ((InputStream) value).readAllBytes();
      else if (value instanceof Reader) value = IOUtils.readAll((Reader) value);
      out.writeInt(parameterIndex);
      out.writeObject(value);
    } catch (IOException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  @Override public UnmodifiableList<String> getParameterNames() {
    return UnmodifiableList.asList(parameterNames);
  }

  @Override public void addBatch() throws SQLException {
    throw new SQLFeatureNotSupportedException("addBatch");
  }

  @Override public void addBatch(java.lang.String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("addBatch");
  }

  @Override public void cancel() throws SQLException {
    throw new SQLFeatureNotSupportedException("cancel");
  }

  @Override public void clearBatch() throws SQLException {
    throw new SQLFeatureNotSupportedException("clearBatch");
  }

  @Override public void clearParameters() throws SQLException {
    // parameters already streamed can not be taken back
  }

  @Override public void clearWarnings() throws SQLException {
    throw new SQLFeatureNotSupportedException("clearWarnings");
  }

  @Override public void closeOnCompletion() throws SQLException {
    throw new SQLFeatureNotSupportedException("closeOnCompletion");
  }

  @Override public void close() {
    closed = true;
  }

  @Override public int[] executeBatchWhenBufferFull() throws SQLException {
    throw new SQLFeatureNotSupportedException("executeBatchWhenBufferFull");
  }

  @Override public int[] executeBatch() throws SQLException {
    throw new SQLFeatureNotSupportedException("executeBatch");
  }

  @Override public nl.ixvodex.sql.ExtendedResultSet executeQuery() throws SQLException {
    throw new SQLFeatureNotSupportedException("executeQuery");
  }

  @Override public nl.ixvodex.sql.ExtendedResultSet executeQuery(java.lang.String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("executeQuery");
  }

  @Override public int executeUpdate() throws SQLException {
    throw new SQLFeatureNotSupportedException("executeUpdate");
  }

  @Override public int executeUpdate(java.lang.String p0, int[] p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("executeUpdate");
  }

  @Override public int executeUpdate(java.lang.String p0, java.lang.String[] p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("executeUpdate");
  }

  @Override public int executeUpdate(java.lang.String p0, int p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("executeUpdate");
  }

  @Override public int executeUpdate(java.lang.String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("executeUpdate");
  }

  @Override public boolean execute() throws SQLException {
    throw new SQLFeatureNotSupportedException("execute");
  }

  @Override public boolean execute(java.lang.String p0, int[] p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("execute");
  }

  @Override public boolean execute(java.lang.String p0, java.lang.String[] p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("execute");
  }

  @Override public boolean execute(java.lang.String p0, int p1) throws SQLException {
    throw new SQLFeatureNotSupportedException("execute");
  }

  @Override public boolean execute(java.lang.String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("execute");
  }

  @Override public int findParameter(java.lang.String p0) throws SQLException {
    for (int i = 0; i < parameterNames.length; i++) {
      if (parameterNames[i].equalsIgnoreCase(p0)) return i + 1;
    }
    throw new SQLException("Can not find " + p0 + " in " + sql);
  }

  @Override public nl.ixvodex.sql.BlobInputStream getBlobInputStream(nl.ixvodex.util.function.Runnable<java.sql.SQLException> p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBlobInputStream");
  }

  @Override public java.io.Reader getClobReader(nl.ixvodex.util.function.Runnable<java.sql.SQLException> p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getClobReader");
  }

  @Override public nl.ixvodex.sql.ExtendedConnection getConnection() {
    return connection;
  }

  @Override public int getFetchDirection() throws SQLException {
    throw new SQLFeatureNotSupportedException("getFetchDirection");
  }

  @Override public int getFetchSize() throws SQLException {
    throw new SQLFeatureNotSupportedException("getFetchSize");
  }

  @Override public java.sql.ResultSet getGeneratedKeys() throws SQLException {
    throw new SQLFeatureNotSupportedException("getGeneratedKeys");
  }

  @Override public int getMaxFieldSize() throws SQLException {
    throw new SQLFeatureNotSupportedException("getMaxFieldSize");
  }

  @Override public int getMaxRows() throws SQLException {
    throw new SQLFeatureNotSupportedException("getMaxRows");
  }

  @Override public nl.ixvodex.sql.MemoryResultSetMetaData getMetaData() throws SQLException {
    throw new SQLFeatureNotSupportedException("getMetaData");
  }

  @Override public boolean getMoreResults() throws SQLException {
    throw new SQLFeatureNotSupportedException("getMoreResults");
  }

  @Override public boolean getMoreResults(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getMoreResults");
  }

  @Override public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
    throw new SQLFeatureNotSupportedException("getParameterMetaData");
  }

  @Override public int getQueryTimeout() throws SQLException {
    throw new SQLFeatureNotSupportedException("getQueryTimeout");
  }

  @Override public int getResultSetConcurrency() throws SQLException {
    throw new SQLFeatureNotSupportedException("getResultSetConcurrency");
  }

  @Override public int getResultSetHoldability() throws SQLException {
    throw new SQLFeatureNotSupportedException("getResultSetHoldability");
  }

  @Override public int getResultSetType() throws SQLException {
    throw new SQLFeatureNotSupportedException("getResultSetType");
  }

  @Override public java.sql.ResultSet getResultSet() throws SQLException {
    throw new SQLFeatureNotSupportedException("getResultSet");
  }

  @Override public java.lang.String getSql() {
    return sql;
  }

  @Override public java.lang.String getTableName() {
    return SqlUtils.getSqlStatementTableName(sql);
  }

  @Override public int getUpdateCount() throws SQLException {
    throw new SQLFeatureNotSupportedException("getUpdateCount");
  }

  @Override public java.sql.SQLWarning getWarnings() throws SQLException {
    throw new SQLFeatureNotSupportedException("getWarnings");
  }

  @Override public boolean isCloseOnCompletion() throws SQLException {
    throw new SQLFeatureNotSupportedException("isCloseOnCompletion");
  }

  @Override public boolean isClosed() throws SQLException {
    return closed;
  }

  @Override public boolean isPoolable() throws SQLException {
    throw new SQLFeatureNotSupportedException("isPoolable");
  }

  @Override public boolean isWrapperFor(java.lang.Class<?> p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("isWrapperFor");
  }

  @Override public void setArray(int p0, java.sql.Array p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
    try {
      write(p0, p1 == null ? null : p1.readNBytes((int) Math.min(p2, Integer.MAX_VALUE)));
    } catch (IOException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  @Override public void setBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setBlob(int p0, java.io.InputStream p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setBlob(int p0, java.sql.Blob p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setBoolean(int p0, boolean p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setByte(int p0, byte p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setBytes(int p0, byte[] p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setCharacterStream(int p0, java.io.Reader p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setClob(int p0, java.io.Reader p1, long p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setClob(int p0, java.io.Reader p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setClob(int p0, java.sql.Clob p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setCursorName(java.lang.String p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setCursorName");
  }

  @Override public void setDate(int p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setDate(int p0, java.sql.Date p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setDouble(int p0, double p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setEscapeProcessing(boolean p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setEscapeProcessing");
  }

  @Override public void setFetchDirection(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setFetchDirection");
  }

  @Override public void setFetchSize(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setFetchSize");
  }

  @Override public void setFloat(int p0, float p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setInt(int p0, int p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setLong(int p0, long p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setMaxFieldSize(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setMaxFieldSize");
  }

  @Override public void setMaxRows(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setMaxRows");
  }

  @Override public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setNClob(int p0, java.io.Reader p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setNClob(int p0, java.sql.NClob p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setNString(int p0, java.lang.String p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setNull(int p0, int p1, java.lang.String p2) throws SQLException {
    write(p0, null);
  }

  @Override public void setNull(int p0, int p1) throws SQLException {
    write(p0, null);
  }

  @Override public void setObject(int p0, java.lang.Object p1, int p2, int p3) throws SQLException {
    write(p0, p1);
  }

  @Override public void setObject(int p0, java.lang.Object p1, int p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setObject(int p0, java.lang.Object p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setPoolable(boolean p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setPoolable");
  }

  @Override public void setQueryTimeout(int p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("setQueryTimeout");
  }

  @Override public void setRef(int p0, java.sql.Ref p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setRowId(int p0, java.sql.RowId p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setShort(int p0, short p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setString(int p0, java.lang.String p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setTime(int p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setTime(int p0, java.sql.Time p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setTimestamp(int p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
    write(p0, p1);
  }

  @Override public void setTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setTimestamp(int p0, long p1) throws SQLException {
    write(p0, new java.sql.Timestamp(p1));
  }

  @Override public void setURL(int p0, java.net.URL p1) throws SQLException {
    write(p0, p1);
  }

  @Override public void setUnicodeStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
    write(p0, p1);
  }

  @Override public <T> T unwrap(java.lang.Class<T> p0) throws SQLException {
    throw new SQLFeatureNotSupportedException("unwrap");
  }
}
