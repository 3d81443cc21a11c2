/*
 * Adapts the generic extended statement to Oracle. Native statements get a query timeout of 5
 * seconds when they are created on the event dispatch thread, and 0 otherwise. Byte arrays and
 * strings above a size threshold are bound through session temporary LOBs created with
 * DBMS_LOB.CREATETEMPORARY. Each execute method frees those LOBs in a finally block. Messages
 * containing ORA-01013 are rethrown as SQLRecoverableException, and executeUpdate also turns the
 * uncleared-batch error into one.
 */
package nl.ixvodex.fews.system.data.jdbc.oracle;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.StatementKey;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.apache.log4j.Logger;

public class OracleExtendedStatement extends DefaultExtendedStatement {
	private static final Logger log = Logger.getLogger(OracleExtendedStatement.class);
	/**
	 * Temporary LOBs bound since the last execute. The lists are created lazily on first use, and
	 * cleanUpTemporaryLobs frees and empties them after every execute call.
	 */
	private List<BLOB> temporaryBlobs = null;
	private List<CLOB> temporaryClobs = null;

	public OracleExtendedStatement(DefaultExtendedConnection connection, StatementKey statementKey) throws SQLException {
		super(connection, statementKey);
	}

	protected OracleExtendedResultSet createExtendedResultSet() throws SQLException {
		return new OracleExtendedResultSet(this);
	}

	protected PreparedStatement createNativePreparedStatement() throws SQLException {
		final PreparedStatement res = super.createNativePreparedStatement();
		// A timeout of 0 means no limit in JDBC, so only statements built on the event dispatch
		// thread can be cut off, after 5 seconds.
		res.setQueryTimeout(ThreadUtils.isEventDispatchThread() ? 5 : 0);
		return res;
	}

	protected Statement createNativeUnpreparedStatement() throws SQLException {
		final Statement res = super.createNativeUnpreparedStatement();
		res.setQueryTimeout(ThreadUtils.isEventDispatchThread() ? 5 : 0);
		return res;
	}

	public void setBlob(final int parameterIndex, final byte[] value) throws SQLException {
		// Null and arrays up to 1024 bytes are bound directly by the superclass; larger ones go
		// through a temporary BLOB.
		if ((value != null) && (value.length > 1024)) {
			try (CallableStatement statement = connection.getNativeConnection().prepareCall("{call DBMS_LOB.CREATETEMPORARY(?, TRUE)}")) {
				statement.registerOutParameter(1, oracle.jdbc.OracleTypes.BLOB);
				statement.execute();

				final BLOB aBlob = (BLOB) statement.getObject(1);
				if (temporaryBlobs == null) temporaryBlobs = new ArrayList<>(1);
				temporaryBlobs.add(aBlob);
				// LOB positions are 1-based, so position 1 writes the whole array from the start.
				aBlob.putBytes(1, value);
				// The argument is a BLOB, so this resolves to the Blob overload, not back to this
				// byte-array method.
				setBlob(parameterIndex, aBlob);
				return;
			}
		} else {
			super.setBlob(parameterIndex, value);
		}
	}

	public void setClob(final int parameterIndex, final String value) throws SQLException {
		// Each char counts as two bytes: 512 chars gives 1024 and is bound directly, while 513
		// chars gives 1026 and uses a temporary CLOB.
		if ((value != null) && (value.length() * 2 > 1024)) {
			try (CallableStatement statement = connection.getNativeConnection().prepareCall("{call DBMS_LOB.CREATETEMPORARY(?, TRUE)}")) {
				statement.registerOutParameter(1, oracle.jdbc.OracleTypes.CLOB);
				statement.execute();

				final CLOB clob = (CLOB) statement.getObject(1);
				if (temporaryClobs == null) temporaryClobs = new ArrayList<>(1);
				temporaryClobs.add(clob);
				clob.putChars(1, value.toCharArray());
				setClob(parameterIndex, clob);
				return;
			}
		} else {
			super.setClob(parameterIndex, value);
		}

	}

	public int executeUpdate() throws SQLException {
		try {
			return super.executeUpdate();
		} catch (SQLRecoverableException e) {
			throw e;
		} catch (SQLException e) {
			// A message is needed for the text checks below, so an exception without one is
			// rethrown unchanged.
			if (e.getMessage() == null) throw e;
			if (e.getMessage().contains("ORA-01013")) throw new SQLRecoverableException(e.getMessage(), e);
			if (e.getMessage().contains("batch must be either executed or cleared")) {
				// The batch is cleared and the transaction rolled back before reporting. Errors
				// here are only logged so that the recoverable exception still reaches the caller.
				try {
					getNativeStatement().clearBatch();
					connection.rollback();
				} catch (Exception ex) {
					log.error(ex.getMessage(), ex);
				}
				throw new SQLRecoverableException(e);
			}
			throw e;
		} finally {
			// Runs on success and on failure, so temporary LOBs never outlive the statement
			// execution that used them.
			cleanUpTemporaryLobs();
		}
	}

	public boolean execute() throws SQLException {
		try {
			return super.execute();
		} catch (SQLException e) {
			if ((e.getMessage() != null) && (e.getMessage().contains("ORA-01013")))
				throw new SQLRecoverableException(e.getMessage(), e);
			else
				throw e;
		} finally {
			cleanUpTemporaryLobs();
		}
	}

	public ExtendedResultSet executeQuery() throws SQLException {
		try {
			return super.executeQuery();
		} catch (SQLException e) {
			if ((e.getMessage() != null) && (e.getMessage().contains("ORA-01013")))
				throw new SQLRecoverableException(e.getMessage(), e);
			else
				throw e;
		} finally {
			cleanUpTemporaryLobs();
		}
	}

	public int[] executeBatch() throws SQLException {
		try {
			return super.executeBatch();
		} catch (SQLException e) {
			if ((e.getMessage() != null) && (e.getMessage().contains("ORA-01013")))
				throw new SQLRecoverableException(e.getMessage(), e);
			else
				throw e;
		} finally {
			cleanUpTemporaryLobs();
		}
	}

	private void cleanUpTemporaryLobs() throws SQLException {
		if (temporaryBlobs != null) {
			for (int i = 0, n = temporaryBlobs.size(); i < n; i++) temporaryBlobs.get(i).freeTemporary();
			temporaryBlobs.clear();
		}
		if (temporaryClobs != null) {
			for (int i = 0, n = temporaryClobs.size(); i < n; i++) temporaryClobs.get(i).freeTemporary();
			temporaryClobs.clear();
		}
	}

    /**
     * Matches on the message text; a null message counts as no violation.
     */
    protected boolean isUniqueConstraintViolation(SQLException e) {
        String message = e.getMessage();
        if (message == null) return false;
        return message.contains("ORA-00001");
    }
}
