/*
 * Declares per-table modification times that are read or touched through a connection and updated
 * after a commit with a version. The whole record can be checked for validity, invalidated,
 * refreshed or reset.
 */
package nl.ixvodex.sql;

import java.sql.SQLException;

public interface TableModificationTimes {
    void afterTableCreated(String tableName);

    long getModificationTime(ExtendedConnection connection, String tableName) throws SQLException;
    void touchTableModificationTimes(ExtendedConnection connection, String[] tableNames) throws SQLException;
    void afterCommit(long version, String[] tableNames) throws SQLException;
    void reset();
    boolean isValid(ExtendedConnection connection);
    void invalidate();
    void refresh(ExtendedConnection connection) throws SQLException;
}
