package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

/** A light weight class for storing information on the fews session.
 * <p>Partial implementation of hashcode and equality is used, excluding the taskRunId and the times from the hash code and equality determination. */
public class FewsSessionsData
{
    public static final Clasz<FewsSessionsData> clasz = Clasz.get(FewsSessionsData.class);

    private final String taskRunId;
    private final String ocAddress;
    private final String userId;
    private final String sessionMcId;
    private final FewsSession.SESSION_TYPE sessionType;

    private final long logInTime;
    private final long lastRequestTime;

    /**
     * Lazily cached; 0 means not yet computed, which is why a computed 0 is stored as 1.
     */
    private int hashCode;

    /**
     * taskRunId, ocAddress, userId and sessionMcId are required; sessionType is not checked, but
     * equals and getSessionTypeShortName need it non-null.
     */
    public FewsSessionsData(String taskRunId, String ocAddress, String userId, String sessionMcId, long logInTime, long lastRequestTime, FewsSession.SESSION_TYPE sessionType )
    {
        super();

        if (taskRunId == null) throw new IllegalArgumentException("taskRunId == null");
        if (ocAddress == null) throw new IllegalArgumentException("ocAddress == null");
        if (userId == null) throw new IllegalArgumentException("userId == null");
        if (sessionMcId == null) throw new IllegalArgumentException("sessionMcId == null");

        this.taskRunId = taskRunId;
        this.ocAddress = ocAddress;
        this.userId = userId;
        this.sessionMcId = sessionMcId;
        this.sessionType = sessionType;
        this.logInTime = logInTime;
        this.lastRequestTime = lastRequestTime;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public String getOcAddress() {
        return ocAddress;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionMcId() {
        return sessionMcId;
    }

    public String getSessionTypeShortName() {
        return sessionType.getName();
    }

    public long getLogInTime() {
        return logInTime;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public FewsSession.SESSION_TYPE getSessionType() {
        return sessionType;
    }

    @Override
    public boolean equals( Object obj )
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        return equals( (FewsSessionsData) obj );
    }

    // partial implementation of equality, not considering the taskRunId and the times
    public boolean equals( FewsSessionsData other )
    {
        if (!TextUtils.equals(ocAddress, other.ocAddress))
            return false;
        if (!TextUtils.equals(userId, other.userId))
            return false;
        if (!TextUtils.equals(sessionMcId, other.sessionMcId))
            return false;
        if (!sessionType.equals(other.sessionType))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if (result != 0)
            return result;

        // Hashes a subset of the fields compared by equals, so equal objects always hash equally.
        result = 31 * result + ocAddress.hashCode();
        result = 31 * result + sessionMcId.hashCode();
        result = 31 * result + userId.hashCode();
        if (result == 0)
            result = 1;
        return hashCode = result;
    }

    /**
     * Replaces when either the last request or the login time is later, so a later login alone is
     * enough. Equal times return false.
     */
    public boolean shouldReplace( FewsSessionsData current )
    {
        if (this.lastRequestTime > current.getLastRequestTime())
            return true;
        if (this.logInTime > current.getLogInTime())
            return true;
        return false;
    }

}
