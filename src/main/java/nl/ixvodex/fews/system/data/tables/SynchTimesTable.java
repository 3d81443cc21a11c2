/*
 * Records, per synchronisation id, the time of the last synchronisation in the SynchTimes table.
 * Rows are keyed by synchId plus a profileId column that holds mcId and profileId joined with a
 * colon, so mcId a with profile b is stored as a:b. setLastSynchTime is the write path: it looks
 * the row up, then inserts it or updates it in place. Every public method other than the
 * constructor is synchronized on the instance and opens and closes its own connection, and SQL
 * errors reach the caller unchanged.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

/**
 * Helper class to record and read records in the SynchTimes table
 */
public class SynchTimesTable {
    private final ExtendedDataSource dataSource;

    public SynchTimesTable(final ExtendedDataSource dataSource) throws SQLException {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }

    /**
     * Matches on synchId alone, so it returns the synchTime of the first row with this id under
     * any profile, or null when no row has it; a null or empty id is rejected.
     */
    public synchronized Date getLastSynchTime(final String activityId) throws SQLException {
        if (activityId == null || activityId.length() == 0)
            throw new IllegalArgumentException("Illegal value for argument channelId.");

        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ResultSet resultSet;
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM SynchTimes WHERE " +
                        "synchId = ?");
                try {
                    statement.setString(1, activityId);
                    resultSet = statement.executeQuery();
                    try {
                        final boolean hasRow = resultSet.next();
                        if (!hasRow)
                            return null;
                        return resultSet.getTimestamp("synchTime");
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Looks up the profile-specific row; null when none exists, which setLastSynchTime reads as
     * the signal to insert.
     */
    public synchronized Date getLastSynchTime(final String mcId, final String profileId, final String activityId) throws SQLException {
        if (mcId == null || mcId.length() == 0)
            throw new IllegalArgumentException("Illegal value for argument mcId.");
        if (profileId == null || profileId.length() == 0)
            throw new IllegalArgumentException("Illegal value for argument profileId.");
        if (activityId == null || activityId.length() == 0)
            throw new IllegalArgumentException("Illegal value for argument channelId.");
        // Built the same way as in insertLastSynchDate and updateLastSynchDate, so lookups hit the
        // rows those methods write.
        final String mcIdProfileId = mcId + ':' + profileId;

        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ResultSet resultSet;
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM SynchTimes WHERE " +
                        "profileId = ? AND synchId = ?");
                try {
                    statement.setString(1, mcIdProfileId);
                    statement.setString(2, activityId);
                    resultSet = statement.executeQuery();
                    try {
                        final boolean hasRow = resultSet.next();
                        if (!hasRow)
                            return null;
                        return resultSet.getTimestamp("synchTime");
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Same query as the three-argument getLastSynchTime, but mcId is not checked and is joined as
     * given, so a null mcId becomes the text null in the key.
     */
    public synchronized Date getLastSynchTime2(final String mcId, final String profileId, final String activityId) throws SQLException {
        if (profileId == null || profileId.length() == 0)
            throw new IllegalArgumentException("Illegal value for argument profileId.");
        if (activityId == null || activityId.length() == 0)
            throw new IllegalArgumentException("Illegal value for argument channelId.");
        final String mcIdProfileId = mcId + ':' + profileId;

        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ResultSet resultSet;
            {
                final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM SynchTimes WHERE " +
                        "profileId = ? AND synchId = ?");
                try {
                    statement.setString(1, mcIdProfileId);
                    statement.setString(2, activityId);
                    resultSet = statement.executeQuery();
                    try {
                        final boolean hasRow = resultSet.next();
                        if (!hasRow)
                            return null;
                        return resultSet.getTimestamp("synchTime");
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    statement.close();
                }
            }
        } finally {
            connection.close();
        }
    }

    /**
     * All four arguments must be set. The lookup and the insert or update both run inside this
     * synchronized method, so two calls through the same instance cannot both find no row and both
     * insert; writers using another instance are not covered by this lock.
     */
    public synchronized void setLastSynchTime(
            final String mcId, final String profileId, final String activityId, final Date lastSynchTime) throws SQLException {
        if (mcId == null || mcId.length() == 0)
            throw new IllegalArgumentException("Illegal argument for mcId.");
        if (profileId == null || profileId.length() == 0)
            throw new IllegalArgumentException("Illegal argument for profileId.");
        if (activityId == null || activityId.length() == 0)
            throw new IllegalArgumentException("Illegal argument for activityId.");
        if (lastSynchTime == null)
            throw new IllegalArgumentException("Illegal argument for lastSynchTime.");

        final Date synchTime = getLastSynchTime(mcId, profileId, activityId);
        if (synchTime == null)
            insertLastSynchDate(mcId, profileId, activityId, lastSynchTime);
        else
            updateLastSynchDate(mcId, profileId, activityId, lastSynchTime);
    }

    /**
     * Adds a new row through the insert row of an updatable cursor over the whole table. No
     * existing row is checked here, and setLastSynchTime calls it only after finding none for the
     * key.
     */
    protected void insertLastSynchDate(
            final String mcId, final String profileId, final String channelId, final Date lastSynchDate) throws SQLException {
        final String mcIdProfileId = mcId + ':' + profileId;

        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM SynchTimes",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            try {
                // The rows of this query are never read; the cursor is needed only for
                // moveToInsertRow.
                final ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    resultSet.moveToInsertRow();
                    resultSet.updateString("profileId", mcIdProfileId);
                    resultSet.updateString("synchId", channelId);
                    // The Date is stored through its millisecond value.
                    resultSet.updateTimestamp("synchTime", lastSynchDate.getTime());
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
    }

    /**
     * Removes the rows of every synchId for this mcId and profile pair at once; with no matching
     * rows it does nothing, and the arguments are not checked.
     */
    public synchronized void deleteLastSynchDate(final String mcId, final String profileId) throws SQLException {
        final String mcIdProfileId = mcId + ':' + profileId;

        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ExtendedPreparedStatement statement = connection.prepareStatement(
                    "DELETE FROM SynchTimes WHERE profileId = ?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            try {
                statement.setString(1, mcIdProfileId);
                statement.execute();
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Changes synchTime of the matching row in place. If the row is gone by the time this runs, an
     * SQLException naming the key is thrown instead.
     */
    private void updateLastSynchDate(final String mcId, final String profileId, final String channelId, final Date lastSynchDate) throws SQLException {
        final String mcIdProfileId = mcId + ':' + profileId;

        final ExtendedConnection connection = dataSource.getConnection();
        try {
            final ExtendedPreparedStatement statement = connection.prepareStatement(
                    "SELECT * FROM SynchTimes WHERE profileId = ? AND synchId = ?",
                    ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            try {
                statement.setString(1, mcIdProfileId);
                statement.setString(2, channelId);
                final ExtendedResultSet resultSet = statement.executeQuery();
                try {
                    final boolean successful = resultSet.next();
                    if (!successful)
                        throw new SQLException("Can not find row in SynchTimesTable for MC-Profile id " + mcIdProfileId +
                                " and Channel id " + channelId);
                    resultSet.updateTimestamp("synchTime", lastSynchDate.getTime());
                    resultSet.updateRow();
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
}
