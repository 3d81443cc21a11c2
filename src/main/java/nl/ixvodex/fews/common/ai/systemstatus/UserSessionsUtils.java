/*
 * Static helper that lists a user's live sessions of the OC, CM and AI session types. It reads
 * them from the sessions table of the component's data source, limited by the maximum age the
 * component's MC configuration sets for showing active sessions.
 */
package nl.ixvodex.fews.common.ai.systemstatus;

import nl.ixvodex.fews.common.ai.AComponent;
import nl.ixvodex.fews.common.mc.FewsSession;
import nl.ixvodex.fews.common.tables.FewsSessionsTable;

public final class UserSessionsUtils
{
    private UserSessionsUtils()
    {
    }

    public static FewsSession[] getActiveUserSessions(AComponent component, String user)
    {
        try
        {
            FewsSessionsTable fewsSessionsTable = new FewsSessionsTable(component.getDataSource());
            FewsSession.SESSION_TYPE[] sessionTypes = {
                FewsSession.SESSION_TYPE.TYPE_OCSESSION, FewsSession.SESSION_TYPE.TYPE_CMSESSION,
                FewsSession.SESSION_TYPE.TYPE_AISESSION};
            return fewsSessionsTable.getLiveSessions(user,
                component.getMcConfig().getActiveSessionMaxAgeDisplayTime(), sessionTypes);
        }
        catch (Exception e)
        {
            // Any failure, checked or unchecked, is rethrown as IllegalStateException carrying the
            // cause and its message.
            throw new IllegalStateException("Error reading active user sessions: " + e.getMessage(), e);
        }
    }
}
