/*
 * Immutable snapshot of a client session whose identity is ocAddress, userId, sessionMcId and
 * sessionType. The task run id, client info and the two timestamps are carried along but ignored
 * by equality. The hash is computed once in the constructor, and fastEquals checks it first to
 * reject most mismatches cheaply. shouldReplace lets a caller choose the more recent of two
 * entries.
 */
package nl.ixvodex.fews.common.mc;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.TextUtils;

public final class FewsSessionsData implements FastEquals<FewsSessionsData> {
    public static final Clasz<FewsSessionsData> clasz = Clasz.get(FewsSessionsData.class);

    private final String taskRunId;
    private final String ocAddress;
    private final String userId;
    private final String sessionMcId;
    private final FewsSession.SESSION_TYPE sessionType;
    private final String clientInfo;
    private final long logInTime;
    private final long lastRequestTime;

    /**
     * Built from ocAddress, sessionMcId and userId only. sessionType is left out, so sessions that
     * differ only in type share a hash but still compare unequal.
     */
    private final int hashCode;

    public FewsSessionsData(String taskRunId,
                            String ocAddress, String userId,
                            String sessionMcId,
                            long logInTime,
                            long lastRequestTime,
                            FewsSession.SESSION_TYPE sessionType,
                            String clientInfo) {
        // taskRunId and the three strings used by the hash must be non-null. sessionType and
        // clientInfo are not checked.
        if (taskRunId == null) {
            throw new IllegalArgumentException("taskRunId == null");
        }
        if (ocAddress == null) {
            throw new IllegalArgumentException("ocAddress == null");
        }
        if (userId == null) {
            throw new IllegalArgumentException("userId == null");
        }
        if (sessionMcId == null) {
            throw new IllegalArgumentException("sessionMcId == null");
        }
        this.taskRunId = taskRunId;
        this.ocAddress = ocAddress;
        this.userId = userId;
        this.sessionMcId = sessionMcId;
        this.sessionType = sessionType;
        this.clientInfo = clientInfo;
        this.logInTime = logInTime;
        this.lastRequestTime = lastRequestTime;

        // Uses the 31-multiplier scheme familiar from String hashing: (31*ocAddress +
        // sessionMcId)*31 + userId.
        hashCode = 31 * (31 * ocAddress.hashCode() + sessionMcId.hashCode()) + userId.hashCode();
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

    public String getClientInfo() {
        return clientInfo;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof FewsSessionsData && fastEquals((FewsSessionsData) obj);
    }

    @Override
    public boolean fastEquals(@Nullable FewsSessionsData that) {
        if (this == that)
            return true;
        if (that == null)
            return false;

        // Objects whose cached hashes differ cannot have equal identity strings, so this rejects
        // them before any string comparison.
        if (hashCode != that.hashCode)
            return false;

        if (!TextUtils.equals(ocAddress, that.ocAddress))
            return false;
        if (!TextUtils.equals(userId, that.userId))
            return false;
        if (!TextUtils.equals(sessionMcId, that.sessionMcId))
            return false;
        if (!sessionType.equals(that.sessionType))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * True when this entry is more recent than the argument: a later last request wins, otherwise
     * a later login does. For example, a last request of 100 against 200 falls through, and a
     * login of 50 against 40 then returns true. Equal times give false.
     */
    public boolean shouldReplace(FewsSessionsData fewsSessionsData) {
        if (lastRequestTime > fewsSessionsData.getLastRequestTime())
            return true;
        if (logInTime > fewsSessionsData.getLogInTime())
            return true;
        return false;
    }
}
