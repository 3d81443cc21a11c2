/*
 * Declares hooks and lookups for per-table modification times, tied to table creation, commits and
 * connection close, plus reset, a validity check, invalidation and refresh against a connection.
 */
package nl.ixvodex.sql;

import java.sql.SQLException;

public interface TableModificationTimes {
	void afterTableCreated(String tableName);

	long getModificationTime(ExtendedConnection con, String tableName) throws SQLException;

	long touchTableModificationTime(ExtendedConnection con, String tableName) throws SQLException;

	void afterCommit(String table, long modificationTime) throws SQLException;

	void afterConnectionClose(ExtendedDataSource dataSource, long cursorTx) throws SQLException;

	void reset();

	boolean isValid(ExtendedConnection c);

	void invalidate();

	void refresh(ExtendedConnection c) throws SQLException;
}
