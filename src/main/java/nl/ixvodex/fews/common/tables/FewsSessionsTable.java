/*
 * Runs the same live-session queries over FewsSessions as the other FewsSessionsTable: a session
 * is live when its lastRequestTime is later than the transaction start time minus liveWindow. This
 * final class reads the connection through ObjectUtils.ignoreCloseable before taking its
 * transaction start time. getLiveSessions drops admin-interface sessions whose clientSystemInfo
 * equals the name of AdminInterfaceComponents.AI_LOGGER, and taskRunId is read with
 * getRequiredString.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;
import java.util.ArrayList;

import nl.ixvodex.fews.common.mc.AdminInterfaceComponents;
import nl.ixvodex.fews.common.mc.FewsSession;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.ObjectUtils;

public final class FewsSessionsTable
{
    private final ExtendedDataSource dataSource ;

    public FewsSessionsTable(ExtendedDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * Counts only the OC sessions of mcId; with liveWindow 300000 and transaction start T, a
     * session last seen at T minus 4 minutes counts and one last seen at T minus 6 minutes does
     * not.
     */
    public int countLiveSessions(String mcId, long liveWindow) throws SQLException
    {
        return dataSource.getInt(
                "SELECT COUNT(*) FROM FewsSessions WHERE sessionMcId=? " +
                "AND lastRequestTime IS NOT NULL AND lastRequestTime > ? AND sessionType=?",
                (ExtendedPreparedStatement pps) -> {
                    pps.setString("sessionMcId", mcId );

                    final ExtendedConnection connection = ObjectUtils.ignoreCloseable(pps.getConnection());
                    final long transactionStartTime = connection.getTransactionStartTime();

                    pps.setTimestamp("lastRequestTime", transactionStartTime - liveWindow);
                    pps.setInt("sessionType", FewsSession.SESSION_TYPE.TYPE_OCSESSION.ordinal());
                }
        );
    }

    /**
     * Filters are appended in the order type list, then mcId; the binder always sets
     * lastRequestTime and sets sessionMcId only when mcId is non-null, so it matches the
     * placeholders the SQL actually contains.
     */
    public FewsSession[] getLiveSessions(String mcId, long liveWindow, FewsSession.SESSION_TYPE[] sessionTypes) throws SQLException
    {
        final StringBuilder sb = new StringBuilder("SELECT taskRunId, sessionMcId, userId, ocAddress, loginTime, sessionType, clientSystemInfo, pid, description "+
                " FROM FewsSessions WHERE lastRequestTime IS NOT NULL AND lastRequestTime > ?");
        if (sessionTypes != null && sessionTypes.length > 0)
            sb.append(" AND sessionType IN (").append(toCommaSeparatedString(sessionTypes)).append(")");

        if (mcId != null)
            sb.append(" AND sessionMcId=?");

        final ArrayList<FewsSession> sessions = new ArrayList<FewsSession>();

        dataSource.getLocal().executeQuery( sb.toString(),
                (ExtendedPreparedStatement pps) -> {
                    final ExtendedConnection connection = ObjectUtils.ignoreCloseable(pps.getConnection());
                    final long transactionStartTime = connection.getTransactionStartTime();
                    pps.setTimestamp("lastRequestTime", transactionStartTime - liveWindow);
                    if (mcId != null)
                        pps.setString("sessionMcId", mcId);
                },
                (ExtendedResultSet resultSet) -> {
                    while (resultSet.next())
                    {
                        // Each row is built first and then checked: an AI session is skipped only
                        // when its clientSystemInfo names the AI logger. AI sessions of other
                        // clients are kept, and the skip applies even when sessionTypes asks for
                        // AI sessions.
                        final FewsSession fewsSession = createSession(resultSet);
                        // Skip AI sessions of the AI logger
                        if (fewsSession.getSessionType() == FewsSession.SESSION_TYPE.TYPE_AISESSION.ordinal())
                        {
                            if (AdminInterfaceComponents.AI_LOGGER.getName().equals(fewsSession.getClientSystemInfo()))
                                continue;
                        }

                        sessions.add(fewsSession);
                    }
                });
        return sessions.toArray(new FewsSession[sessions.size()]);
    }

    /**
     * taskRunId must be present, through getRequiredString; the other columns are read as they
     * are, with pid read as an int and turned into a string.
     */
    private FewsSession createSession(ExtendedResultSet resultSet) throws SQLException
    {
        final FewsSession fewsSession = new FewsSession();
        fewsSession.setTaskRunId(resultSet.getRequiredString("taskRunId"));
        fewsSession.setMcId(resultSet.getString("sessionMcId"));
        fewsSession.setUserId(resultSet.getString("userId"));
        fewsSession.setOcAddress(resultSet.getString("ocAddress"));
        fewsSession.setLoginTime(resultSet.getTimeStampAsMillis("loginTime"));
        fewsSession.setSessionType(resultSet.getInt("sessionType"));
        fewsSession.setClientSystemInfo(resultSet.getString("clientSystemInfo"));
        fewsSession.setPid("" + resultSet.getInt("pid"));
        fewsSession.setDescription(resultSet.getString("description"));
        return fewsSession;
    }

    /**
     * Joins the ordinals with commas and no spaces; for example, ordinals 1 and 3 give 1,3. It is
     * only called with a non-empty array.
     */
    private static String toCommaSeparatedString(FewsSession.SESSION_TYPE[] sessionTypes)
    {
        final StringBuilder types = new StringBuilder(10);
        boolean first = true;
        for (FewsSession.SESSION_TYPE type : sessionTypes)
        {
            if (!first)
                types.append(',');
            types.append(type.ordinal());
            first = false;
        }
        return types.toString();
    }
}
