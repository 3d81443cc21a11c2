package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.mc.FewsSession;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;

public class FewsSessionsTable {

    private final ExtendedDataSource dataSource;

    public FewsSessionsTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Counts only OC sessions of mcId whose last request falls within timeOutInMillis before the
     * transaction start.
     */
    public int countLiveSessions(String mcId, long timeOutInMillis) throws SQLException {
        return dataSource.getInt("SELECT COUNT(*) FROM FewsSessions WHERE sessionMcId=? AND lastRequestTime IS NOT NULL AND lastRequestTime > ? AND sessionType=?",
                (ExtendedPreparedStatement ps) -> {
                    ps.setString("sessionMcId", mcId);
                    // Example: a transaction start of 10:00 with a timeout of 600,000 ms keeps
                    // requests made after 09:50.
                    ps.setTimestamp("lastRequestTime", ps.getConnection().getTransactionStartTime() - timeOutInMillis);
                    // Session type is stored as the enum ordinal, so reordering SESSION_TYPE
                    // changes what stored rows mean.
                    ps.setInt("sessionType", FewsSession.SESSION_TYPE.TYPE_OCSESSION.ordinal());
                });
    }

    public FewsSession[] getLiveSessions(final String mcId, final long timeOutInMillis, final FewsSession.SESSION_TYPE[] sessionTypes) throws SQLException {
        String sql = "SELECT taskRunId, sessionMcId, userId, ocAddress, loginTime, sessionType, clientSystemInfo, pid, description " +
                " FROM FewsSessions WHERE lastRequestTime IS NOT NULL AND lastRequestTime > ?";

        // A null or empty array applies no type filter.
        if (sessionTypes != null && sessionTypes.length > 0) {
            sql += " AND sessionType IN (" + toCommaSeparatedString(sessionTypes) + ")";
        }
        // A null mcId returns sessions of all MCs.
        if (mcId != null) {
            sql += " AND sessionMcId=?";
        }

        final List<FewsSession> sessions = new ArrayList<>();

        dataSource.getLocal().executeQuery(
                sql,
                (ExtendedPreparedStatement ps) -> {
                    // Parameters are bound in placeholder order: lastRequestTime first, then the
                    // optional sessionMcId.
                    ps.setTimestamp("lastRequestTime", ps.getConnection().getTransactionStartTime() - timeOutInMillis);
                    if (mcId != null)
                        ps.setString("sessionMcId", mcId);
                },
                rs -> {
                    while (rs.next())
                        sessions.add(createSession(rs));
                }
        );

        return sessions.toArray(new FewsSession[sessions.size()]);
    }

    private FewsSession createSession(ExtendedResultSet rs) throws SQLException {
        FewsSession session = new FewsSession();

        session.setTaskRunId(rs.getString("taskRunId"));
        session.setMcId(rs.getString("sessionMcId"));
        session.setUserId(rs.getString("userId"));
        session.setOcAddress(rs.getString("ocAddress"));
        session.setLoginTime(rs.getTimeStampAsMillis("loginTime"));
        session.setSessionType(rs.getInt("sessionType"));
        session.setClientSystemInfo(rs.getString("clientSystemInfo"));
        session.setPid("" + rs.getInt("pid"));
        session.setDescription(rs.getString("description"));

        return session;
    }

    /**
     * Joins the ordinals, e.g. types with ordinals 0 and 2 give "0,2".
     */
    private static String toCommaSeparatedString(FewsSession.SESSION_TYPE[] values) {
        StringBuilder buf = new StringBuilder(10);
        boolean firstItem = true;
        for (FewsSession.SESSION_TYPE intValue : values) {
            if (!firstItem)
                buf.append(',');
            buf.append(intValue.ordinal());
            firstItem = false;
        }
        return buf.toString();
    }
}
