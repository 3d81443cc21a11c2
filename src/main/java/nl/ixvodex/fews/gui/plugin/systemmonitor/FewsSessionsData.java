/*
 * Holds one monitored client session, immutable apart from a lazily cached hash code. Equality and
 * hashing depend only on the address, user and session id, not on the task run id or the times. So
 * two records for the same session are equal even when their times differ, and shouldReplace
 * decides between them by comparing last-request time first and login time second.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

public class FewsSessionsData {
    /**
     * Shared type descriptor that can create arrays of this class.
     */
    public static final Clasz<FewsSessionsData> clasz = Clasz.get(FewsSessionsData[]::new);

    private final String taskRunId;
    private final String ocAddress;
    private final String userId;
    private final String sessionMcId;
    private final long logInTime;
    private final long lastRequestTime;

    /**
     * Cached hash; 0 means not computed yet.
     */
    private int hashCode;

    /**
     * The four string fields must not be null because hashCode calls their hashCode directly; the
     * times are taken as given.
     */
    public FewsSessionsData(String taskRunId, String ocAddress, String userId, String sessionMcId, long logInTime, long lastRequestTime) {
        if (taskRunId == null) throw new IllegalArgumentException("taskRunId == null");
        if (ocAddress == null) throw new IllegalArgumentException("ocAddress == null");
        if (userId == null) throw new IllegalArgumentException("userId == null");
        if (sessionMcId == null) throw new IllegalArgumentException("sessionMcId == null");

        this.taskRunId = taskRunId;
        this.ocAddress = ocAddress;
        this.userId = userId;
        this.sessionMcId = sessionMcId;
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

    public long getLogInTime() {
        return logInTime;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        return equals((FewsSessionsData)obj);
    }


    /**
     * Compares only address, user id and session id, matching the fields used by hashCode.
     */
    public boolean equals(FewsSessionsData fewsSessionData) {
        if (!TextUtils.equals(ocAddress, fewsSessionData.ocAddress)) return false;
        if (!TextUtils.equals(userId, fewsSessionData.userId)) return false;
        if (!TextUtils.equals(sessionMcId, fewsSessionData.sessionMcId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int i = hashCode;
        if (i != 0) return i;
        int result = 0;
        result = 31 * result + ocAddress.hashCode();
        result = 31 * result + sessionMcId.hashCode();
        result = 31 * result + userId.hashCode();
        // A computed hash of 0 is mapped to 1 so it can be told apart from the not-yet-computed
        // marker and is cached after the first call.
        if (result == 0) result = 1;
        hashCode = result;
        return result;
    }

    /** Returns true if this entry has a later last request time or a later login time than the given data. */
    public boolean shouldReplace(FewsSessionsData newData) {
        // Returns true as soon as either time of this entry is later. For example, with equal
        // request times and a login time of 200 against 100, the result is true.
        if (this.lastRequestTime > newData.getLastRequestTime()) return true;
        if (this.logInTime > newData.getLogInTime()) return true;
        return false;
    }
}
