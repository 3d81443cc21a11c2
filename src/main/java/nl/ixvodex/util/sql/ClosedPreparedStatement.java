/*
 * Implements every PreparedStatement method for a statement that is already closed. It keeps no
 * state, so one shared object serves all callers. isClosed always answers true, and close returns
 * without doing anything. Every other method, including those inherited from Statement and
 * Wrapper, throws an SQLException with the message "PreparedStatement is closed". Code that holds
 * this object where a statement is expected can therefore close it or test it freely, but any
 * other use fails at once.
 */
package nl.ixvodex.util.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class ClosedPreparedStatement implements PreparedStatement {
	/**
	 * The object made by the private constructor. No per-instance state exists, so all holders may
	 * share it. The field is public and not final, so an assignment anywhere replaces it for every
	 * later reader.
	 */
	public static ClosedPreparedStatement INSTANCE = new ClosedPreparedStatement();

	/**
	 * Private, so INSTANCE is the only way code outside this class obtains one.
	 */
	private ClosedPreparedStatement() {
	}

	/**
	 * The message is the same across all throwing methods, so only the stack trace shows which
	 * call was made.
	 */
	public int executeUpdate() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Batching fails at the first addBatch, so no batch ever builds up to reach executeBatch.
	 */
	public void addBatch() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Clearing parameters also throws, so reset code run before reuse fails here rather than
	 * later.
	 */
	public void clearParameters() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public boolean execute() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Every parameter setter, whatever its type, throws before it looks at its index or value. A
	 * bad index or a null value therefore produces the same closed error.
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Byte-array and stream setters below never read from their arrays, streams or readers. Those
	 * sources are left untouched for the caller to close.
	 */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * All three setObject overloads throw the same way, whatever the target SQL type or scale.
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setArray(int i, Array x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setBlob(int i, Blob x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setClob(int i, Clob x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Metadata is refused as well, so code that inspects parameters before binding them fails at
	 * that first step.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setRef(int i, Ref x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Executing without SQL throws just as executeUpdate and execute do. No ResultSet is ever
	 * returned, so callers have nothing to close.
	 */
	public ResultSet executeQuery() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * The configuration getters throw rather than return defaults. Code that copies settings from
	 * this statement to a new one fails on the first read.
	 */
	public int getFetchDirection() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int getFetchSize() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int getMaxFieldSize() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int getMaxRows() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int getQueryTimeout() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int getResultSetConcurrency() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int getResultSetHoldability() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int getResultSetType() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int getUpdateCount() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Cancel throws too, so code that cancels a running statement from another thread gets an
	 * exception rather than a silent no-op.
	 */
	public void cancel() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void clearBatch() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Warnings cannot be cleared either. Cleanup code should call only close or isClosed on this
	 * object.
	 */
	public void clearWarnings() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Empty on purpose in effect: it is the only method besides isClosed that does not throw.
	 * Closing any number of times has no effect and raises nothing.
	 */
	public void close() throws SQLException {
	}

	public boolean getMoreResults() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Never returns update counts. The batch could not have been filled anyway, since addBatch
	 * throws.
	 */
	public int[] executeBatch() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Each setter for fetch, size, row and timeout limits throws, whatever value it is given,
	 * including zero or a negative number.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setFetchSize(int rows) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setMaxFieldSize(int max) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setMaxRows(int max) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public boolean getMoreResults(int current) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * The Statement methods that take SQL text throw before the text is read, so null or empty SQL
	 * gives the same error.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int executeUpdate(String sql) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void addBatch(String sql) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setCursorName(String name) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public boolean execute(String sql) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * No connection can be reached from this object, so callers cannot use it to find the owning
	 * connection.
	 */
	public Connection getConnection() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public ResultSet getResultSet() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Throws rather than returning null, unlike a statement that merely has no warnings.
	 */
	public SQLWarning getWarnings() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * The JDBC 4 setters for row ids, national strings, NClob and SQLXML follow the same rule as
	 * the older setters.
	 */
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * The overloads that take long lengths, and those without a length below them, behave exactly
	 * like the int-length versions: none reads its source.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Always true, so a check of isClosed before use lets callers avoid every throwing method.
	 */
	public boolean isClosed() throws SQLException {
		return true;
	}

	/**
	 * Pooling hints are refused both ways: setting one throws, and so does reading one.
	 */
	public void setPoolable(boolean poolable) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public boolean isPoolable() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Close-on-completion cannot be set or queried. This matters little, since close itself
	 * already does nothing.
	 */
	public void closeOnCompletion() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	public boolean isCloseOnCompletion() throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Unwrapping throws instead of returning an object, so no underlying driver statement can be
	 * reached through this one.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

	/**
	 * Throws rather than returning false, so code that probes for a wrapped type must catch
	 * SQLException here too.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		throw new SQLException("PreparedStatement is closed");
	}

}
