/*
 * Keeps the last known failover status per MC id and picks which MC in an ordered priority list
 * should take over next: the first whose status is unknown or NO_FAILOVER.
 */
package nl.ixvodex.fews.master.mastercontroller;

import java.util.HashMap;

import nl.ixvodex.fews.common.mc.FailoverPriority;
import nl.ixvodex.fews.common.mc.FailoverStatus;
import nl.ixvodex.util.TextUtils;

public class FailoverStatusProvider {
    private final HashMap<String, FailoverStatus> mcFailoverStatusCache = new HashMap<>();

    public FailoverStatus setMcFailoverStatus(String mcId, FailoverStatus status) {
        // Returns the status that was replaced, or null when the id had none.
        return this.mcFailoverStatusCache.put(mcId, status);
    }

    public FailoverStatus getMcFailoverStatus(String mcId) {
        return this.mcFailoverStatusCache.get(mcId);
    }

    public FailoverPriority getNextAvailablePriority(FailoverPriority[] priorities) {
        // Array order is priority order; the first entry that passes wins.
        for (FailoverPriority priority : priorities) {
            FailoverStatus fs = this.getMcFailoverStatus(priority.getMcId());
            if (fs == null || fs == FailoverStatus.NO_FAILOVER) {
                return priority;
            }
        }

        return null;
    }

    public boolean isNextFailoverPriority(FailoverPriority[] priorities, String mcId) {
        FailoverPriority nextPriority = this.getNextAvailablePriority(priorities);
        // With no candidate left every id counts as next: if all MCs are in failover, any mcId
        // gives true.
        return nextPriority == null || TextUtils.equals(nextPriority.getMcId(), mcId);
    }
}
