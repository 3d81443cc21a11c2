/*
 * Holds one row of the LiveMCAvailabilities table: the mcId, whether it counts as alive, and
 * whether it is a failover entry.
 */
package nl.ixvodex.fews.system.data.tables;

public class LiveMCAvailabilitiesData {

    private final String mcId;
    private boolean alive;
    private boolean failover = false;

    /**
     * The mcId must be non-empty. failover arrives as an integer that must be 0 for false or 1 for
     * true; any other value, such as 2, throws IllegalArgumentException.
     */
    public LiveMCAvailabilitiesData(String mcId, boolean alive, int failover) {
        if (mcId == null || mcId.length() == 0)
            throw new IllegalArgumentException("Value for argument mcId is illegal.");
        this.mcId = mcId;
        this.alive = alive;
        if(failover == 0)
            this.failover = false;
        else if(failover == 1)
            this.failover = true;
        else
            throw new IllegalArgumentException("Value for argument isFailover is illegal.");
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("LiveMCAvailabilitiesData:\n");
        sb.append(mcId + "\n");
        sb.append(alive + "\n");
        sb.append(failover + "\n");
        return sb.toString();
    }

    public String getMcId() {
        return mcId;
    }

    public boolean isAlive() {
        return alive;
    }

    public boolean isFailover() {
        return failover;
    }
}
