/*
 * Pairs a fixed MC id with a failover status that, unlike the id, can be replaced later through
 * setStatus. Both predicates read only the current status.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;

public class LiveMcAvailability {
    public static final Clasz<LiveMcAvailability> clasz = Clasz.get(LiveMcAvailability[]::new);
    private final String mcId;
    private FailoverStatus status;

    public LiveMcAvailability(String mcId, FailoverStatus status) {
        this.mcId = mcId;
        this.status = status;
    }

    public String getMcId() {
        return mcId;
    }

    public FailoverStatus getStatus() {
        return status;
    }

    public void setStatus(FailoverStatus status) {
        this.status = status;
    }

    /**
     * Any value other than NO_FAILOVER counts as failover, so a null status also gives true here.
     */
    public boolean isFailover() {
        return status != FailoverStatus.NO_FAILOVER;
    }

    public boolean isManualFailover() {
        return status == FailoverStatus.MANUAL_FAILOVER;
    }
}
