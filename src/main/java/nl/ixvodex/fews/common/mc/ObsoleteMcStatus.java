/*
 * Holds a fixed record of one master controller's id, its alive flag and the time of its last
 * heartbeat, all set once by the constructor.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;

public final class ObsoleteMcStatus
{
    public static final Clasz<ObsoleteMcStatus> clasz = Clasz.get(ObsoleteMcStatus.class);

    private final String mcId;
    private final boolean alive;
    private final long lastHeartbeatTime;

    public ObsoleteMcStatus(final String mcId, final boolean alive, final long lastHeartbeatTime)
    {
        this.mcId = mcId;
        this.alive = alive;
        this.lastHeartbeatTime = lastHeartbeatTime;
    }

    public String toString()
    {
        // Prints the id, then "alive" or "down", then the heartbeat time formatted by DateUtils.
        return mcId + (alive ? " alive " : " down ") + DateUtils.toString(lastHeartbeatTime);
    }

    public String getMcId()
    {
        return mcId;
    }

    public boolean isAlive()
    {
        return alive;
    }

    public long getLastHeartbeatTime()
    {
        return lastHeartbeatTime;
    }
}
