/*
 * Immutable holder for one session row: task run id, OC address, user id, session MC id, and the
 * login and last request times in milliseconds. The constructor rejects a null in any of the four
 * strings but accepts any times; FewsSessionsTable passes Long.MIN_VALUE when the login time
 * column is empty.
 */
package nl.ixvodex.fews.system.data.tables;

public class FewsSessionsData
{
    private final String taskRunId;
    private final String ocAddress;
    private final String userId;
    private final String sessionMcId;
    private final long logInTime;
    private final long lastRequestTime;

    public FewsSessionsData(String taskRunId, String ocAddress, String userId,
            String sessionMcId, long logInTime, long lastRequestTime)
    {
        // A row with a null in any of these columns therefore throws IllegalArgumentException,
        // which FewsSessionsTable catches per row and skips.
        if (taskRunId == null)
            throw new IllegalArgumentException("taskRunId == null");
        if (ocAddress == null)
            throw new IllegalArgumentException("ocAddress == null");
        if (userId == null)
            throw new IllegalArgumentException("userId == null");
        if (sessionMcId == null)
            throw new IllegalArgumentException("sessionMcId == null");
        this.taskRunId = taskRunId;
        this.ocAddress = ocAddress;
        this.userId = userId;
        this.sessionMcId = sessionMcId;
        this.logInTime = logInTime;
        this.lastRequestTime = lastRequestTime;
    }

    public String getTaskRunId()
    {
        return taskRunId;
    }

    public String getOcAddress()
    {
        return ocAddress;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getSessionMcId()
    {
        return sessionMcId;
    }

    public long getLogInTime()
    {
        return logInTime;
    }

    public long getLastRequestTime()
    {
        return lastRequestTime;
    }
}
