/*
 * Wraps jTDS prepared statements for SQL Server, adding failure mapping, timestamp binding and a
 * direct blob reader. The execute methods and getNativeUnpreparedStatement map SQLExceptions the
 * same way: a "Connection object is closed" message marks the connection dead and becomes
 * SQLRecoverableException, "Rerun the transaction" becomes SQLRecoverableException without marking
 * it, and "Thread execution interrupted" becomes Interruption. The parameterless executeQuery,
 * executeUpdate and execute also retire the connection when a SocketTimeoutException is the
 * deepest cause. beforeExecute switches auto-commit off, and the data source's closeConnection
 * switches it back on. Private jTDS members, reached by reflection and
 * SqlServerPackageScopeAccessor, let timestamps be bound as text and blobs be read straight from
 * the response stream.
 */
package nl.ixvodex.sql.sqlserver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import net.sourceforge.jtds.jdbc.JtdsPreparedStatement;
import net.sourceforge.jtds.jdbc.JtdsStatement;
import net.sourceforge.jtds.jdbc.ResponseStream;
import net.sourceforge.jtds.jdbc.SqlServerPackageScopeAccessor;
import net.sourceforge.jtds.jdbc.TdsCore;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.util.sql.ClosedPreparedStatement;
import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.sql.DefaultExtendedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.function.Consumer;

public class SqlServerExtendedStatement extends DefaultExtendedStatement {
	/**
	 * Used by setTimestamp to bind a formatted string with SQL type VARCHAR and two zero ints.
	 */
	private final static Method SET_PARAMETER_METHOD;
	/**
	 * TdsCore's private in field, from which getBlobInputStream takes the response stream.
	 */
	private final static Field IN_FIELD;

	static {
		// Missing jTDS members fail class initialisation with a RuntimeException.
		try {
			SET_PARAMETER_METHOD = JtdsPreparedStatement.class.getDeclaredMethod("setParameter", int.class, Object.class, int.class, int.class, int.class);
			SET_PARAMETER_METHOD.setAccessible(true);
			IN_FIELD = TdsCore.class.getDeclaredField("in");
			IN_FIELD.setAccessible(true);
		} catch (NoSuchMethodException | NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The division by 1000 truncates: a network timeout of 30000 ms gives 30 seconds, and 999 ms
	 * gives 0.
	 */
	SqlServerExtendedStatement(SqlServerExtendedConnection connection, NativeStatement nativeStatement) throws SQLException {
		super(connection, nativeStatement);

		// Query timeout follows the connection's network timeout
		nativeStatement.nativeStatement.setQueryTimeout(connection.getNetworkTimeout() / 1000);
	}

	@Override
	protected SqlServerExtendedResultSet createExtendedResultSet(ResultSet resultSet, DefaultExtendedResultSet.Recycled recycled) {
		return new SqlServerExtendedResultSet(this, resultSet, recycled);
	}

	protected Statement getNativeUnpreparedStatement() throws SQLException {
		// get sanitized statement to handle exceptions that the native PreparedStatement throws
		try {
			return super.getNativeUnpreparedStatement();
		} catch (SQLException e) {
			// The message checks need text, so a null message is rethrown as is; the same order of
			// checks is repeated in the execute methods below.
			if (e.getMessage() == null) throw e;
			if (e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
			if (e.getMessage().contains("Connection object is closed")) {
				// The dead mark comes before the rethrow, so the pool learns of it whatever the
				// caller does with the exception.
				connection.markDead();
				throw new SQLRecoverableException(e);
			}
			if (e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
			throw e;
		}
	}

	@Override
	public DefaultExtendedResultSet executeQuery() throws SQLException {
		try {
			return super.executeQuery();
		} catch (SQLException e) {
			// SocketTimeoutException caught and converted to SQLRecoverableException to force a new connection
			if (ExceptionUtils.getDeepestCause(e) instanceof SocketTimeoutException) {
				// The deepest-cause check comes before the message checks, so a timeout is handled
				// even when the outer message is null.
				super.getConnection().markDead();
				throw new SQLRecoverableException(e);
			}

			if (e.getMessage() == null) throw e;
			if (e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
			if (e.getMessage().contains("Connection object is closed")) {
				connection.markDead();
				throw new SQLRecoverableException(e);
			}
			if (e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
			throw e;
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		try {
			return super.executeUpdate();
		} catch (SQLException e) {
			// Same order as executeQuery(): the socket timeout is checked in the whole cause
			// chain, then the outer message.
			if (ExceptionUtils.getDeepestCause(e) instanceof SocketTimeoutException) {
				connection.markDead();
				throw new SQLRecoverableException(e);
			}
			if (e.getMessage() == null) throw e;
			if (e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
			if (e.getMessage().contains("Connection object is closed")) {
				connection.markDead();
				throw new SQLRecoverableException(e);
			}
			if (e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
			throw e;
		}
	}

	@Override
	public boolean execute() throws SQLException {
		try {
			return super.execute();
		} catch (SQLException e) {
			if (ExceptionUtils.getDeepestCause(e) instanceof SocketTimeoutException) {
				connection.markDead();
				throw new SQLRecoverableException(e);
			}
			if (e.getMessage() == null) throw e;
			if (e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
			if (e.getMessage().contains("Connection object is closed")) {
				connection.markDead();
				throw new SQLRecoverableException(e);
			}
			if (e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
			throw e;
		}
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		try {
			return super.execute(sql, columnIndexes);
		} catch (SQLException e) {
			if (e.getMessage() == null) throw e;
			if (e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
			if (e.getMessage().contains("Connection object is closed")) {
				connection.markDead();
				throw new SQLRecoverableException(e);
			}
			if (e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
			throw e;
		}
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		try {
			return super.execute(sql);
		} catch (SQLException e) {
			if (e.getMessage() == null) throw e;
			if (e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
			if (e.getMessage().contains("Connection object is closed")) {
				connection.markDead();
				throw new SQLRecoverableException(e);
			}
			if (e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
			throw e;
		}
	}

	@Override
	public DefaultExtendedResultSet executeQuery(String sql) throws SQLException {
		try {
			return super.executeQuery(sql);
		} catch (SQLException e) {
			if (e.getMessage() == null) throw e;
			if (e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
			if (e.getMessage().contains("Connection object is closed")) {
				connection.markDead();
				throw new SQLRecoverableException(e);
			}
			if (e.getMessage().contains("Thread execution interrupted")) throw new Interruption();
			throw e;
		}
	}

	@Override
	public void setTimestamp(int parameterIndex, long millis) throws SQLException {
		// Long.MIN_VALUE is the null marker here too and binds SQL NULL of type TIMESTAMP.
		if (millis == Long.MIN_VALUE) {
			setNull(parameterIndex, Types.TIMESTAMP);
			return;
		}

		// Millis outside the data source's supported period are rejected with the raw value in the
		// message.
		if (!connection.getDataSource().getSupportedTimeStampPeriod().contains(millis)) throw new SQLException(millis + " not supported");

		checkClosed();
		try {
			// Timestamp is passed as a formatted string to keep millisecond precision
			SET_PARAMETER_METHOD.invoke(getNativePreparedStatement(), parameterIndex,
					connection.getDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(millis), Types.VARCHAR, 0, 0);
		} catch (SQLRecoverableException e) {
			// A SQLRecoverableException raised in the try marks the connection dead before it is
			// rethrown; any other failure is wrapped with the parameter index and the time as a
			// Date.
			connection.markDead();
			throw e;
		} catch (Exception e) {
			throw new SQLException("Error setting timestamp parameter  " + parameterIndex + " with " + new Date(millis) + ' ' + ExceptionUtils.getMessage(e), e);
		}
		// Update cache to allow logging of setting time values
		n.parameterTypes[parameterIndex - 1] = Types.TIMESTAMP;
		n.parameterLengths[parameterIndex - 1] = 8;
		n.parameterLongs[parameterIndex - 1] = millis;
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp value) throws SQLException {
		// A null Timestamp maps to Long.MIN_VALUE so that it binds SQL NULL.
		setTimestamp(parameterIndex, value == null ? Long.MIN_VALUE : value.getTime());
	}

	protected void beforeExecute() throws SQLException {
		// Auto-commit is switched off before the base step runs; the data source's closeConnection
		// turns it back on.
		connection.getNativeConnection().setAutoCommit(false);
		super.beforeExecute();
	}

	@Override
	public BlobInputStream getBlobInputStream(nl.ixvodex.util.function.Runnable<SQLException> endOfStreamHandler) throws SQLException {
		// Reads the blob directly from the jTDS response stream
		ExtendedResultSet rs = executeQuery();
		// Tells the finally block whether the returned stream has taken over rs; on every early
		// return or failure rs is closed there.
		boolean handedOver = false;
		try {
			if (rs.getMetaData().getColumnCount() != 1) throw new IllegalStateException("Query should only contain one column " + getSql());
			TdsCore tdsCore = SqlServerPackageScopeAccessor.getTds((JtdsStatement) n.nativeStatement);
			ResponseStream responseStream = (ResponseStream) IN_FIELD.get(tdsCore);
			// The response stream is checked byte by byte with peek, skip, read and readInt; a
			// first byte other than 209, a negative read or a size of 0 each return null, and the
			// finally block then closes rs.
			if ((byte) SqlServerPackageScopeAccessor.peek(responseStream) != (byte) 209) return null;
			SqlServerPackageScopeAccessor.skip(responseStream, 1);
			if (SqlServerPackageScopeAccessor.read(responseStream) < 0) return null;
			SqlServerPackageScopeAccessor.skip(responseStream, 24);
			// This size is both the limit of the input stream and the blob size of the wrapper.
			int size = SqlServerPackageScopeAccessor.readInt(responseStream);
			if (size == 0) return null;
			SpeedMonitor readSpeedMonitor = connection.getDataSource().getReadMonitor();
			// Each read touches the connection's stop-running time and logs bytes to the data
			// source's read monitor; at end of stream rs is closed before endOfStreamHandler runs.
			BlobInputStream blobInputStream = new BlobInputStream(SqlServerPackageScopeAccessor.getInputStream(responseStream, size), size,
					logRead -> {
						connection.touchStopRunningTime();
						readSpeedMonitor.logBytes(logRead);
					}, () -> {
				rs.close();
				ExceptionUtils.run(endOfStreamHandler);
			}, Consumer.none());
			handedOver = true;
			return blobInputStream;
		} catch (IllegalAccessException | IOException e) {
			// Reflection and IO failures become SQLException, and rs is still closed in the
			// finally block.
			throw new SQLException(e);
		} finally {
			if (!handedOver) rs.close();
		}
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		// Only a BlobInputStream is accepted, because its getBlobSize supplies the length passed
		// to super; a null stream is passed with length 0.
		if (x != null && !(x instanceof BlobInputStream)) throw new SQLException("Only blob input stream allowed for jtds");
		// let super handle row and speed logging if remainder is executed
		super.setBinaryStream(parameterIndex, x, x == null ? 0 : (int) ((BlobInputStream) x).getBlobSize());
	}

	@Override
	public void close() {
		if (isClosed()) return;
		// The jTDS cleanup is skipped when the native statement is
		// ClosedPreparedStatement.INSTANCE; a SQLException from it is ignored so that
		// super.close() still runs.
		if (n.nativeStatement != ClosedPreparedStatement.INSTANCE) try {
			SqlServerPackageScopeAccessor.cleanUp((JtdsStatement) n.nativeStatement);
		} catch (SQLException ignored) {
		}
		super.close();
	}


}
