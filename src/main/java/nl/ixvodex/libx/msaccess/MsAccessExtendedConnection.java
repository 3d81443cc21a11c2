/*
 * Extended connection for an MS Access database that builds MsAccessExtendedStatement objects for
 * its statements and makes the transaction methods do nothing, since the data source sets its
 * native connection to auto-commit.
 */
package nl.ixvodex.libx.msaccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.StatementKey;

public class MsAccessExtendedConnection extends DefaultExtendedConnection {
	MsAccessExtendedConnection(MsAccessExtendedDataSource extendedDataSource) throws SQLException {
		super(extendedDataSource);
	}

	protected MsAccessExtendedStatement createExtendedStatement(StatementKey key) throws SQLException {
		return new MsAccessExtendedStatement(this, key);
	}

	/**
	 * Overriding it here makes it callable from the data source in this package, which swaps the
	 * native connection while compacting and closing.
	 */
	protected void setNativeConnection(Connection nativeConnection) throws SQLException {
		super.setNativeConnection(nativeConnection);
	}

	// -------------------------------------------------------------------------
	// Unsupported methods
	// -------------------------------------------------------------------------

	public void commit() throws SQLException {
	}

	/**
	 * Like commit, this does nothing, because with auto-commit every statement is already final.
	 */
	public void rollback() throws SQLException {
	}

	public void setTransactionIsolation(int level) throws SQLException {
	}

	/**
	 * Returns a placeholder savepoint with id 0 so callers get a non-null object; rollback and
	 * release with it do nothing.
	 */
	public Savepoint setSavepoint() throws SQLException {
		return new Savepoint() {
			@Override
			public int getSavepointId() throws SQLException {
				return 0;
			}

			@Override
			public String getSavepointName() throws SQLException {
				return "";
			}
		};
	}

	public void rollback(Savepoint savepoint) throws SQLException {
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
	}

}
