/*
 * Stores and reads configuration revision records in the ConfigRevisions table through a data
 * source given at construction. Each instance method takes its own connection, statement and
 * result set and closes them in nested finally blocks, innermost first. SQL failures are wrapped
 * in DataStoreException, except in getRevision, which lets SQLException through. Reads go through
 * readRow, which turns one row into a ConfigRevisionData, and the list queries loop over their
 * rows in executeQueryStatement. The static helpers instead use a connection owned by the caller
 * and work out which revisions lead up to a given one, as a list or as a quoted SQL string.
 */
package nl.ixvodex.fews.system.data.tables.configrevision;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;

import org.apache.log4j.Logger;

public class ConfigRevisionsTable implements ConfigRevisionsStorage {
    private static final Logger log = Logger.getLogger(ConfigRevisionsTable.class);

    /**
     * Held for the object's life; every instance method asks it for a fresh connection and closes
     * that connection before returning.
     */
    private final ExtendedDataSource dataSource;

    /**
     * A null data source is refused here so that the other methods can use the field without
     * checking it.
     */
    public ConfigRevisionsTable(ExtendedDataSource dataSource) throws DataStoreException {
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        this.dataSource = dataSource;
    }

    /**
     * Inserts one row holding every field of the given record; a null record or a null revision id
     * is refused with IllegalArgumentException before any connection is opened.
     */
    public void addRevision(ConfigRevisionData configRevisionData) throws DataStoreException {
        if (configRevisionData == null) {
            throw new IllegalArgumentException("configRevisionData == null");
        }
        if (configRevisionData.getRevisionId() == null) {
            throw new IllegalArgumentException("configRevisionData.getRevisionId() == null");
        }
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                // The select only opens an updatable cursor over the table to reach its insert
                // row; setMaxRows(1) below keeps the cursor from holding more than one existing
                // row.
                ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ConfigRevisions", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try {
                    statement.setMaxRows(1);
                    ExtendedResultSet resultSet = statement.executeQuery();
                    try {
                        // Columns are filled by name on the insert row and nothing reaches the
                        // table until insertRow; apart from the revision id, the record's fields
                        // are written as given, without checks.
                        resultSet.moveToInsertRow();
                        resultSet.updateString("revisionId", configRevisionData.getRevisionId());
                        resultSet.updateTimestamp("creationTime", configRevisionData.getCreationTime());
                        resultSet.updateString("creationUserId", configRevisionData.getCreationUserId());
                        resultSet.updateString("commentText",configRevisionData.getCommentText());
                        resultSet.updateInt("numberOfChanges",configRevisionData.getNumberOfChanges());
                        resultSet.updateTimestamp("localAvailableTime",configRevisionData.getLocalAvailableTime());
                        resultSet.insertRow();
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Returns the revisionId of the row with the greatest creationTime, or null when the table is
     * empty, because MAX then yields NULL and the outer comparison matches no row.
     */
    public String getLatestRevisionId() throws DataStoreException {
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                ExtendedPreparedStatement statement = connection.prepareStatement("SELECT revisionId FROM ConfigRevisions WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisions)");
                try {
                    // When several rows share the latest creationTime, only one is kept, whichever
                    // the database returns first, because the query has no ORDER BY.
                    statement.setMaxRows(1);
                    final ResultSet resultSet = statement.executeQuery();
                    try {
                        final boolean hasRow = resultSet.next();
                        if (!hasRow) {
                            return null;
                        } else {
                            return resultSet.getString("revisionId");
                        }
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Returns every revision with the newest creationTime first; an empty table gives an empty
     * array.
     */
    public ConfigRevisionData[] getRevisions() throws DataStoreException {
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ConfigRevisions ORDER BY creationTime DESC");
                try {
                    List<ConfigRevisionData> res = executeQueryStatement(statement);
                    return res.toArray(new ConfigRevisionData[res.size()]);
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * BETWEEN includes both ends, so a revision created exactly at creationTimeStart or
     * creationTimeEnd is returned; no ORDER BY is given, so the order is whatever the database
     * returns.
     */
    public ConfigRevisionData[] getRevisions(Timestamp creationTimeStart, Timestamp creationTimeEnd) throws DataStoreException {
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ConfigRevisions WHERE creationTime BETWEEN ? AND ?");
                try {
                    statement.setTimestamp(1, creationTimeStart);
                    statement.setTimestamp(2, creationTimeEnd);
                    List<ConfigRevisionData> res = executeQueryStatement(statement);
                    return res.toArray(new ConfigRevisionData[res.size()]);
                } finally {
                    statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Runs the prepared statement and turns each row into a record through readRow; it closes the
     * result set but leaves the statement to the caller, which closes it in its own finally block.
     */
    private static List<ConfigRevisionData> executeQueryStatement(ExtendedPreparedStatement statement) throws DataStoreException, SQLException {
        List<ConfigRevisionData> res = new ArrayList<ConfigRevisionData>();
        ExtendedResultSet resultSet = statement.executeQuery();
        try {
            while (resultSet.next()) {
                try {
                    ConfigRevisionData configRevisionData = readRow(resultSet);
                    if (configRevisionData == null) {
                        continue;
                    }
                    res.add(configRevisionData);
                } catch (Exception e) {
                    resultSet.error(e);
                }
            }
        } finally {
            resultSet.close();
        }
        if (log.isDebugEnabled()) {
            log.debug("Rows found " + res.size() + " records");
        }
        return res;
    }

    /**
     * Null or empty ids are refused before the database is touched; otherwise the result is true
     * exactly when some row has that revisionId, and at most one row is fetched to find out.
     */
    public boolean isExistingRevisionId(String theRevisionId) throws DataStoreException {
        if (theRevisionId == null || theRevisionId.length() == 0) {
            throw new IllegalArgumentException("Illegal value for argument theRevisionId.");
        }
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ConfigRevisions WHERE revisionId= ?");
                try {
                    statement.setMaxRows(1);
                    statement.setString(1, theRevisionId);
                    ResultSet resultSet = statement.executeQuery();
                    try {
                        return resultSet.next();
                    } finally {
                        resultSet.close();
                    }
                } finally {
                       statement.close();
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * Returns the record for the given revision id, or null when no row has it; SQL failures reach
     * the caller as SQLException rather than being wrapped as in the other methods.
     */
    public ConfigRevisionData getRevision(String theRevisionId) throws SQLException, DataStoreException {
        if (theRevisionId == null || theRevisionId.length() == 0) {
            throw new IllegalArgumentException("Illegal value for argument theRevisionId.");
        }
        ExtendedConnection connection = dataSource.getConnection();
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ConfigRevisions WHERE revisionId= ?");
            try {
                statement.setMaxRows(1);
                statement.setString(1, theRevisionId);
                ResultSet resultSet = statement.executeQuery();
                try {
                    final boolean hasRow = resultSet.next();
                    if (!hasRow) {
                        return null;
                    }
                    return readRow(resultSet);
                } finally {
                    resultSet.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Reads the current row by column name; a null revisionId raises DataStoreException, while
     * both timestamps are handed to the record as milliseconds from getTime.
     */
    private static ConfigRevisionData readRow(ResultSet resultSet) throws SQLException, DataStoreException {
        String revisionId = resultSet.getString("revisionId");
        if (revisionId == null) {
            throw new DataStoreException("SQL script is corrupt, revisionId is required");
        }

        Timestamp creationTime = resultSet.getTimestamp("creationTime");
        String creationUserId = resultSet.getString("creationUserId");
        String commentText = resultSet.getString("commentText");
        int numberOfChanges = resultSet.getInt("numberOfChanges");

        Timestamp localAvailableTime = resultSet.getTimestamp("localAvailableTime");

        return new ConfigRevisionData(revisionId, creationTime.getTime(), creationUserId, commentText, numberOfChanges, localAvailableTime.getTime());

    }

    /**
     * Works on a connection the caller owns and leaves it open; the count query on
     * configRevisionStore is prepared once and run again for each revision, with the id bound anew
     * each time.
     */
    public static List<String> getRevisionList(final ExtendedConnection connection, final String theRevision)
                        throws SQLException
    {
        // Walks the revisions in order of creation. When a revision has more entries in the configRevisionStore
        // than its numberOfChanges, the revisions collected before it are dropped.
        // Returns an empty list when theRevision is not found.
        ArrayList<String> revisionList = new ArrayList<String>();
        ExtendedStatement statement = connection.createStatement();
        try {
            ExtendedPreparedStatement statement2 = connection.prepareStatement("SELECT count(*)  from configRevisionStore " +
                                                "WHERE revisionId = ?");
            try {
                ExtendedResultSet resultSet = statement.executeQuery("SELECT revisionId, numberOfChanges from configRevisions order by creationTime ASC");
                try {
                    while(resultSet.next()) {
                        String revision = resultSet.getString(1);
                        int numberOfChanges = resultSet.getInt(2);
                        statement2.setString(1, revision);
                        ResultSet resultSet2 = statement2.executeQuery();
                        int numberOfEntries = 0;
                        try {
                            // A count without GROUP BY gives one row; the default of 0 covers the
                            // case where no row comes back.
                            if(resultSet2.next()) {
                               numberOfEntries = resultSet2.getInt(1);
                            }
                        } finally {
                            resultSet2.close();
                        }
                        // Example: A (2 changes, 2 entries), B (3 changes, 5 entries), C (1
                        // change, 1 entry); asking for C first gives [A], then B clears the list
                        // and makes it [B], then C makes [B, C], which is returned.
                        if (numberOfEntries > numberOfChanges) {
                            // found an overrule delta.
                            // a previous revision is finished.
                            // Continue with next until the final revision.
                            revisionList.clear();
                        }
                        revisionList.add(revision);
                        // The walk stops at the requested revision, so revisions created after it
                        // never enter the list.
                        if (revision.equals(theRevision)) {
                            return revisionList;
                        }
                    }
                } finally {
                    resultSet.close();
                }
            } finally {
                statement2.close();
            }
        } finally {
            statement.close();
        }
        // Reached only when the loop ends without meeting theRevision.
        return new ArrayList<String>();
    }

    /**
     * Returns all the revisionIds up to the given revision as a list of quoted SQL strings.
     * Revisions that are overruled by a complete delta are skipped.
     * @param connection connection to the database containing the configRevisions table.
     * @param theRevision the revision for which all the revisionsIds are required.
     * @return SQL string containing all the revisionIds: '1234','2345','3456','4567'.
     * @throws SQLException
     */
    public static String getRevisionListSQLString(final ExtendedConnection connection, final String theRevision)
                        throws SQLException
    {
        // Uses the same list as getRevisionList, so the same clearing at overruling revisions and
        // the same empty result for an unknown revision apply.
        List<String> list = getRevisionList(connection, theRevision);
        String sqlString = "'" + TextUtils.join(list.toArray(), "','") + "'";
        return sqlString;
    }
}
