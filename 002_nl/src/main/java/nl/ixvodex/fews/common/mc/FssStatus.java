/*
 * Immutable snapshot of one FSS instance: its id, an MC id, the task run it holds with a
 * one-character status, a liveness flag and a last heartbeat time. The static isAlive reduces an
 * array of these snapshots to one flag that is true if any instance is alive.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;

public class FssStatus {
    public static final Clasz<FssStatus> clasz = Clasz.get(FssStatus[]::new);
    private final String fssId;
    private final String mcId;
    private final String taskRunId;
    private final char taskRunStatus;
    private final boolean alive;
    private final long lastHeartbeatTime;

    public FssStatus(String fssId, String mcId, String taskRunId, char taskRunStatus, boolean alive, long lastHeartbeatTime) {
        this.fssId = fssId;
        this.mcId = mcId;
        this.taskRunId = taskRunId;
        this.taskRunStatus = taskRunStatus;
        this.alive = alive;
        this.lastHeartbeatTime = lastHeartbeatTime;
    }

    public String getFssId() {
        return fssId;
    }

    public String getMcId() {
        return mcId;
    }

    public String getTaskRunId() {
        return taskRunId;
    }

    public char getTaskRunStatus() {
        return taskRunStatus;
    }

    /**
     * Only the status character 'R' counts as running; every other character gives false.
     */
    public boolean isRunningTask() {
        return taskRunStatus == 'R';
    }

    public boolean isAlive() {
        return alive;
    }

    /**
     * Returns true at the first alive element. An empty array gives false, and a null array or a
     * null element throws a NullPointerException.
     */
    public static boolean isAlive(FssStatus[] fssInstances) {
        if (fssInstances.length == 0) return false;
        for (FssStatus fssInstance : fssInstances) if (fssInstance.alive) return true;
        return false;
    }

    public long getLastHeartbeatTime() {
        return lastHeartbeatTime;
    }
}
