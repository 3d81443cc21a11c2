package nl.ixvodex.fews.common.tables;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.common.mc.FewsSession;
import nl.ixvodex.fews.common.mc.FewsSessionsData;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads and writes FewsSessions rows keyed by taskRunId. Every write is committed through the
 * committer built for that table and key.
 */
public class FewsSessionsTableOC {

    private static final Logger log = LogManager.getLogger();

    public static final int TYPE_OCSESSION = 0;
    public static final int TYPE_FSSESSION = 1;
    public static final int TYPE_LOCALSESSION = 2;
    public static final int TYPE_SERVICESESSION = 3;
    public static final int TYPE_CMSESSION = 4;

    private final ExtendedDataSource dataSource;
    private final Committer committer;

    public FewsSessionsTableOC(ExtendedDataSource dataSource) {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
        this.committer = new Committer("FewsSessions", "taskRunId");

    }

    /**
     * Returns true only when the query fails, and false otherwise. Only the first matching config
     * manager session from another user is reported. If the user answers No, the JVM exits with
     * -1. Closing the dialog is not NO_OPTION, so it proceeds like Yes.
     */
    public static boolean checkForOtherActiveUser(ExtendedDataSource source, Component component) {
        final String q = "SELECT userId, lastRequestTime FROM FewsSessions WHERE sessionType = ? AND lastRequestTime > ? AND userId <> ?";
        String userId = null;
        long lastRequestTime = 0;
        try (ExtendedConnection connection = source.getConnection();
                ExtendedPreparedStatement st = connection.prepareStatement(q)) {
            st.setInt("sessionType", TYPE_CMSESSION);
            // sessions active within the last 3 hours
            st.setTimestamp("lastRequestTime", System.currentTimeMillis() - 10800000L);
            st.setString("userId", FewsSqlUtils.getTruncatedUserId());
            st.execute();
            try (ResultSet rs = st.getResultSet()) {
                if (rs.next()) {
                    userId = rs.getString("userId");
                    lastRequestTime = rs.getTimestamp("lastRequestTime").getTime();
                }
            }
        } catch (SQLException e) {
            log.error("Unable to create new session in database. Due to " + e.getMessage(), e);
            // A database failure skips the dialog and is reported to the caller through the true
            // result.
            return true;
        }
        if(userId != null && lastRequestTime != 0) {
            // Math.max clamps a negative age caused by clock difference. The integer division
            // truncates, so 150000 ms shows as 2 minutes.
            String message = "Other config manager " + userId + " is active with last action " + Math.max((System.currentTimeMillis()-lastRequestTime), 0) / 60000L + " minutes ago.";
            log.warn(message);
            if (JOptionPane.showConfirmDialog(component, 
                message+"\nWhen multiple users are using the config manager they will corrupt each others changes. \nPlease make sure "+userId+" is logged out before proceeding. \nDo you wish to continue?",
                "Multiple Config Manager Sessions Detected", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION)
                System.exit(-1);
        }
        return false;
    }

    /**
     * Inserts one row per taskRunId. The assert checks the SystemActivities row only when
     * assertions are enabled.
     */
    public void insertIntoFewsSessions(String taskRunId, String clientSystemInfo, int sessionType, String description, long expiryTime)
            throws Exception {
        dataSource.execute("INSERT INTO FewsSessions (taskRunId, ocAddress, userId, sessionMcId, loginTime, lastRequestTime, sessionType, pid, description, clientSystemInfo, expiryTime)", (connection, statement) -> {
            // taskRun should exist;
            assert connection.getInt("SELECT COUNT(*) FROM SystemActivities WHERE taskRunId = ?", st -> st.setString("taskRunId", taskRunId)) == 1;

            statement.setString("taskRunId", taskRunId);
            statement.setString("ocAddress", SystemUtils.HOST_NAME);
            statement.setString("userId", FewsSqlUtils.getTruncatedUserId());
            statement.setString("sessionMcId", FewsSqlUtils.getMcId(dataSource));

            // One timestamp is used for both columns, so a new session's loginTime equals its
            // lastRequestTime.
            final long startTime = connection.getTransactionStartTime();
            statement.setTimestamp("loginTime", startTime);
            statement.setTimestamp("lastRequestTime", startTime);
            statement.setInt("sessionType", sessionType);
            statement.setInt("pid", (int)ProcessHandle.current().pid());
            statement.setString("description", description);
            statement.setString("clientSystemInfo", clientSystemInfo);
            statement.setTimestamp("expiryTime", expiryTime);
            committer.commitInsertAndDownload(statement, taskRunId);
        });
    }

    /**
     * Update FewsSessions table lastRequestTime value by current time and expiryTime by current time + maximum year length.
     * If lastRequestTime is older than 5 minutes the update fails, in this case return false.
     *
     * @param taskRunId
     * @return true when the session was updated
     * @throws Exception
     */
    public boolean updateSession(String taskRunId)
            throws Exception {
        // The second condition blocks refreshing a session idle for more than 5 minutes (300000
        // ms). It also blocks one already closed by closeSession, which is backdated beyond that
        // window. Either case yields false.
        return dataSource.tryExecute("UPDATE FewsSessions SET lastRequestTime = ?, expiryTime = ? WHERE taskRunId = ? AND lastRequestTime > ?",
                (con, q) -> {
                    long now = con.getTransactionStartTime();
                    q.setString("taskRunId", taskRunId);
                    q.setTimestamp("lastRequestTime", now);
                    // The second lastRequestTime placeholder in the query is bound under the name
                    // lastRequestTime_2.
                    q.setTimestamp("lastRequestTime_2", now - 300000L);
                    q.setTimestamp("expiryTime", now + TimeUnit.YEAR.getMaximumMillis());

                    return committer.tryCommitUpdateAndDownload(q, taskRunId); 
                });
    }

    /**
     * Backdates lastRequestTime by 15 minutes (900000 ms). That places the session outside the
     * 5-minute windows of updateSession and getUsersLoggedIn, so it drops out at once.
     */
    public void closeSession(String taskRunId)
            throws Exception {
        dataSource.execute("UPDATE FewsSessions SET lastRequestTime = ? WHERE taskRunId = ?", (q) -> {
            q.setString("taskRunId", taskRunId);
            q.setTimestamp("lastRequestTime", q.getConnection().getTransactionStartTime() - 900000L);
            committer.commitUpdateAndDownload(q, taskRunId); 
        });
    }
    
    /**
     * Backdates by 4 hours (14400000 ms), beyond the 3-hour window checkForOtherActiveUser looks
     * at.
     */
    public void closeCMSession(String taskRunId)
            throws Exception {
        dataSource.execute("UPDATE FewsSessions SET lastRequestTime = ? WHERE taskRunId = ?", (q) -> {
            q.setString("taskRunId", taskRunId);
            q.setTimestamp("lastRequestTime", q.getConnection().getTransactionStartTime() - 14400000L);
            committer.commitUpdateAndDownload(q, taskRunId); 
        });
    }

    /**
     * Reads from the local database. Rows without lastRequestTime or with an unknown session type
     * are skipped. Rows that are equal as FewsSessionsData collapse into one entry: the existing
     * one stays when its shouldReplace returns true for the new row, otherwise the new row takes
     * its place.
     */
    public FewsSessionsData[] getUsersLoggedIn() throws SQLException {

        // use LinkedHashMap to ensure that order is retained in the user array
        final Map<FewsSessionsData, FewsSessionsData> sessionsMap = new LinkedHashMap<>();

        // get all session data on which some activity occurred within last 5 minutes
        final String query = "SELECT lastRequestTime, taskRunId, ocAddress, userId, sessionMcId, logInTime, sessionType FROM FewsSessions WHERE lastRequestTime > ?";
        dataSource.getLocal().executeQuery(query, st -> {
            st.setTimestamp("lastRequestTime", st.getConnection().getTransactionStartTime() - 300000L);
        }, rs -> {
            rs.forEach(rs::error, () -> {
                final FewsSessionsData data = readRow(rs);
                if (data != null)
                    if (data.getSessionType() != null)
                        sessionsMap.merge(data, data, (d1, d2) -> d1.shouldReplace(d2) ? d1 : d2);
            });
        });
        return FewsSessionsData.clasz.newArrayFrom(sessionsMap.values());
    }

    /**
     * Returns null when lastRequestTime is null. An out-of-range type still yields an object, with
     * a null session type, which the caller drops.
     */
    private static FewsSessionsData readRow(ExtendedResultSet rs) throws SQLException {
        long lastRequestTime = rs.getTimeStampAsMillis("lastRequestTime", Long.MIN_VALUE);
        if (lastRequestTime == Long.MIN_VALUE) {
            return null;
        }
        String taskRunId = rs.getString("taskRunId");
        String ocAddress = rs.getString("ocAddress");
        String userId = rs.getString("userId");
        String sessionMcId = rs.getString("sessionMcId");
        long logInTime = rs.getTimeStampAsMillis("logInTime", Long.MIN_VALUE);
        // The stored value is used as the ordinal of FewsSession.SESSION_TYPE, so reordering that
        // enum changes the meaning of existing rows.
        final byte typeOrdinal = rs.getByte("sessionType");
        FewsSession.SESSION_TYPE sessionType = null;
        final int numberOfTypes = FewsSession.SESSION_TYPE.values().length;
        if (typeOrdinal >= 0 && typeOrdinal < numberOfTypes) {
            sessionType = FewsSession.SESSION_TYPE.values()[typeOrdinal];
        } else {
            log.debug(String.format("FewsSessionData: Invalid session type '%s' found in database. Data row will be skipped.", typeOrdinal));
        }

        return new FewsSessionsData(taskRunId, ocAddress, userId, sessionMcId, logInTime, lastRequestTime, sessionType);
    }

}
