/*
 * Stores and reads configuration revision records in a ConfigRevisions database table through an
 * ExtendedDataSource. Each public instance method opens its own connection and statement and runs
 * one SQL statement. If a SQLRecoverableException is thrown, the method loops and retries without
 * limit; any other SQLException is rethrown as a DataStoreException. The multi-row queries share
 * executeQueryStatement, and every read path turns rows into ConfigRevisionData through readRow.
 * The static getRevisionSet works on a connection supplied by the caller and collects revision ids
 * up to a given one, restarting the collection whenever a revision has more entries in
 * configRevisionStore than its recorded number of changes.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;

import org.apache.log4j.Logger;

/**
 * Holds no state but the data source, so every call gets a fresh connection and calls share
 * nothing between them.
 */
final class ConfigRevisionsTable implements ConfigRevisionsStorage
{
    private static final Logger log = Logger.getLogger(ConfigRevisionsTable.class);

    private final ExtendedDataSource dataSource;

    /**
     * Rejects a null data source at construction, so the methods never have to check it.
     */
    ConfigRevisionsTable(final ExtendedDataSource dataSource)
    {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }

    @Override
    public void addRevision(final ConfigRevisionData configRevisionData) throws DataStoreException
    {
        if (configRevisionData == null)
            throw new IllegalArgumentException("configRevisionData == null");
        if (configRevisionData.getRevisionId() == null)
            throw new IllegalArgumentException("configRevisionData.getRevisionId() == null");

        // A recoverable failure anywhere below reopens the connection and repeats the whole
        // insert, including the commit.
        while (true)
        {
            try
            {
                try (final ExtendedConnection connection = dataSource.getConnection();
                     final ExtendedPreparedStatement insertStatement = connection.prepareStatement(
                             "INSERT INTO ConfigRevisions (creationTime, creationUserId, commentText, numberOfChanges, localAvailableTime, revisionId) VALUES (?, ?, ?, ?, ?, ?)"))
                {
                    // Parameters are bound by column name rather than by index, and in a different
                    // order from the column list of the INSERT.
                    insertStatement.setString("revisionId", configRevisionData.getRevisionId());
                    insertStatement.setTimestamp("creationTime", configRevisionData.getCreationTime());
                    insertStatement.setString("creationUserId", configRevisionData.getCreationUserId());
                    insertStatement.setString("commentText", configRevisionData.getCommentText());
                    insertStatement.setInt("numberOfChanges", configRevisionData.getNumberOfChanges());
                    insertStatement.setTimestamp("localAvailableTime", configRevisionData.getLocalAvailableTime());
                    insertStatement.executeUpdate();
                    // The commit runs before the return, so a SQLException thrown by the commit
                    // itself goes to the same catch clauses as one from the insert.
                    connection.commit();
                    return;
                }
            }
            catch (final SQLRecoverableException e)
            {
                // Catching without rethrowing lets the while loop start over. The debug message is
                // the only trace of a retry, and a failure that keeps recurring keeps the call
                // looping.
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (final SQLException e)
            {
                // Any non-recoverable SQL failure ends the loop at once, wrapped for the storage
                // interface.
                throw new DataStoreException(e);
            }
        }
    }

    @Override
    public ConfigRevisionData getLatestRevision() throws DataStoreException
    {
        while (true)
        {
            try
            {
                // The subquery picks the largest creationTime. When several revisions share that
                // time, all of them match, and there is no ORDER BY to decide which comes first.
                try (final ExtendedConnection connection = dataSource.getConnection();
                     final ExtendedPreparedStatement statement = connection.prepareStatement(
                             "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, localAvailableTime" +
                             " FROM ConfigRevisions" +
                             " WHERE creationTime = (SELECT MAX(creationTime) FROM ConfigRevisions)"))
                {
                    final ConfigRevisionData[] configRevisionDataList = executeQueryStatement(statement);
                    // On an empty table, MAX returns NULL, the comparison matches no row and the
                    // method returns null. When several rows tie, only the first one returned is
                    // kept.
                    return configRevisionDataList.length > 0 ? configRevisionDataList[0] : null;
                }
            }
            catch (final SQLRecoverableException e)
            {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (final SQLException e)
            {
                throw new DataStoreException("Could not get latest revision id", e);
            }
        }
    }

    @Override
    public ConfigRevisionData[] getRevisions() throws DataStoreException
    {
        while (true)
        {
            try
            {
                // Rows come back newest first because of the descending sort on creationTime.
                try (final ExtendedConnection connection = dataSource.getConnection();
                     final ExtendedPreparedStatement statement = connection.prepareStatement(
                             "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, localAvailableTime " +
                             " FROM ConfigRevisions" +
                             " ORDER BY creationTime DESC"))
                {
                    return executeQueryStatement(statement);
                }
            }
            catch (final SQLRecoverableException e)
            {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (final SQLException e)
            {
                throw new DataStoreException(e);
            }
        }
    }

    @Override
    public ConfigRevisionData[] getRevisions(final Timestamp creationTimeStart,
                                             final Timestamp creationTimeEnd) throws DataStoreException
    {
        while (true)
        {
            try
            {
                // BETWEEN includes both ends, so a start and an end of the same instant return the
                // revisions created exactly at that instant. There is no ORDER BY, so the order of
                // the array is whatever the database yields.
                try (final ExtendedConnection connection = dataSource.getConnection();
                     final ExtendedPreparedStatement statement = connection.prepareStatement(
                             "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, localAvailableTime" +
                             " FROM ConfigRevisions" +
                             " WHERE creationTime BETWEEN ? AND ?"))
                {
                    statement.setTimestamp(1, creationTimeStart);
                    statement.setTimestamp(2, creationTimeEnd);

                    return executeQueryStatement(statement);
                }
            }
            catch (final SQLRecoverableException e)
            {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (final SQLException e)
            {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * Collects every readable row in result-set order. A recoverable failure is rethrown so the
     * calling method retries the whole query. Any other SQLException for a single row is handed to
     * the result set's error method and that row is left out. The statement stays open and is
     * closed by the caller's try-with-resources.
     */
    private static ConfigRevisionData[] executeQueryStatement(final ExtendedPreparedStatement statement)
            throws SQLException
    {
        final List<ConfigRevisionData> revisionList = new ArrayList<>();
        try (final ExtendedResultSet resultSet = statement.executeQuery())
        {
            while (resultSet.next())
            {
                try
                {
                    final ConfigRevisionData configRevisionData = readRow(resultSet);
                    if (configRevisionData == null) continue;
                    revisionList.add(configRevisionData);
                }
                catch (final SQLRecoverableException e)
                {
                    throw e;
                }
                catch (final SQLException e)
                {
                    // The row is dropped and iteration goes on. For example, a row whose
                    // revisionId is null makes readRow throw, and it ends up here instead of
                    // failing the whole query.
                    resultSet.error(e);
                }
            }
        }
        // An empty result gives an empty array, not null.
        return revisionList.toArray(new ConfigRevisionData[revisionList.size()]);
    }

    @Override
    public boolean isExistingRevisionId(final String revisionId) throws DataStoreException
    {
        // Null and empty ids are rejected before any connection is opened.
        if (revisionId == null || revisionId.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument revisionId.");

        while (true)
        {
            try
            {
                try (final ExtendedConnection connection = dataSource.getConnection();
                     final ExtendedPreparedStatement statement = connection.prepareStatement(
                             "SELECT 1 FROM ConfigRevisions WHERE revisionId= ?"))
                {
                    // Only existence matters, so at most one row is fetched.
                    statement.setMaxRows(1);
                    statement.setString(1, revisionId);
                    try (final ResultSet rs = statement.executeQuery())
                    {
                        // Returns true when at least one row matches the id.
                        return rs.next();
                    }
                }
            }
            catch (final SQLRecoverableException e)
            {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (final SQLException e)
            {
                throw new DataStoreException(e);
            }
        }
    }

    @Override
    public ConfigRevisionData getRevision(final String revisionId) throws DataStoreException
    {
        if (revisionId == null || revisionId.isEmpty())
            throw new IllegalArgumentException("Illegal value for argument revisionId.");

        while (true)
        {
            try
            {
                try (final ExtendedConnection connection = dataSource.getConnection();
                     final ExtendedPreparedStatement statement = connection.prepareStatement(
                             "SELECT revisionId, creationTime, creationUserId, commentText, numberOfChanges, localAvailableTime " +
                                     " FROM ConfigRevisions WHERE revisionId= ?"))
                {
                    statement.setMaxRows(1);
                    statement.setString(1, revisionId);
                    try (final ResultSet rs = statement.executeQuery())
                    {
                        // Unlike executeQueryStatement, a SQLException from readRow is not handled
                        // per row here. A recoverable one triggers a retry, and any other becomes
                        // a DataStoreException. An unknown id returns null.
                        return !rs.next() ? null : readRow(rs);
                    }
                }
            }
            catch (final SQLRecoverableException e)
            {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
            catch (final SQLException e)
            {
                throw new DataStoreException(e);
            }
        }
    }

    /** Reads the current row of the result set by column name. */
    private static ConfigRevisionData readRow(final ResultSet resultSet) throws SQLException
    {
        // Reads columns by name, so this works for any query that selects these six columns,
        // whatever their order.
        final String revisionId = resultSet.getString("revisionId");
        // A missing revisionId is reported as a SQLException, so callers handle it like any other
        // row-level SQL error.
        if (revisionId == null) throw new SQLException("SQL script is corrupt, revisionId is required");
        final Timestamp creationTime = resultSet.getTimestamp("creationTime");
        final String creationUserId = resultSet.getString("creationUserId");
        final String commentText = resultSet.getString("commentText");
        // By JDBC convention getInt yields 0 for a SQL NULL, so a missing count reads as zero
        // changes.
        final int numberOfChanges = resultSet.getInt("numberOfChanges");
        final Timestamp localAvailableTime = resultSet.getTimestamp("localAvailableTime");
        // Both timestamps are passed to the constructor as milliseconds since the epoch.
        return new ConfigRevisionData(revisionId, creationTime.getTime(), creationUserId, commentText, numberOfChanges,
                localAvailableTime.getTime());
    }

    /**
     * Walks all revisions from oldest to newest and, for each one, counts its rows in
     * configRevisionStore. It returns the ids gathered from the last restart point up to and
     * including revisionId. The caller owns the connection, and it is not closed here.
     */
    public static Set<String> getRevisionSet(final ExtendedConnection connection, final String revisionId) throws SQLException
    {
        Set<String> revisionSet = new HashSet<>();
        // A plain statement and a prepared counting statement are open at the same time on the one
        // connection, and the count is run once per revision row.
        try (final ExtendedStatement statement = connection.createStatement())
        {
            try (final ExtendedPreparedStatement countStatement = connection.prepareStatement(
                    "SELECT COUNT(revisionId) FROM configRevisionStore WHERE revisionId = ?"))
            {
                try (ExtendedResultSet revisions =
                             statement.executeQuery("SELECT revisionId, numberOfChanges" +
                                     " FROM configRevisions ORDER BY creationTime ASC"))
                {
                    while (revisions.next())
                    {
                        String currentRevisionId = revisions.getString(1);
                        int numberOfChanges = revisions.getInt(2);
                        // The same prepared statement is reused for every revision by rebinding
                        // its single parameter.
                        countStatement.setString(1, currentRevisionId);
                        // If the count query returns no row, the revision is treated as having
                        // zero entries.
                        int numberOfEntries = 0;
                        try (final ResultSet countResultSet = countStatement.executeQuery())
                        {
                            if (countResultSet.next())
                            {
                                numberOfEntries = countResultSet.getInt(1);
                            }
                        }
                        // Example: A has 3 changes and 3 entries, B has 2 changes and 5 entries, C
                        // has 1 change and 1 entry. Asking for C adds A, clears the set at B, then
                        // adds B and C, giving {B, C}.
                        if (numberOfEntries > numberOfChanges)
                        {
                            revisionSet.clear();
                        }
                        revisionSet.add(currentRevisionId);
                        // Stops as soon as the requested id is reached, so later revisions are
                        // never counted.
                        if (currentRevisionId.equals(revisionId))
                        {
                            return revisionSet;
                        }
                    }
                }
            }
        }
        // If revisionId is not found in ConfigRevisions, the ids gathered so far are thrown away
        // and an empty set is returned.
        return new HashSet<>();
    }

}
