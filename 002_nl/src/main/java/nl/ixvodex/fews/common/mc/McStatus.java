/*
 * Immutable snapshot of one MC: its id, whether it is alive and its last heartbeat time. It has no
 * logic beyond the getters.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;

public class McStatus {
    public static final Clasz<McStatus> clasz = Clasz.get(McStatus[]::new);
    private final String mcId;
    private final boolean alive;
    private final long lastHeartbeatTime;

    public McStatus(String mcId, boolean alive, long lastHeartbeatTime) {
        this.mcId = mcId;
        this.alive = alive;
        this.lastHeartbeatTime = lastHeartbeatTime;
    }

    public String getMcId() {
        return mcId;
    }

    public boolean isAlive() {
        return alive;
    }

    public long getLastHeartbeatTime() {
        return lastHeartbeatTime;
    }
}
