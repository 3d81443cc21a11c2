package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodperiod;

import nl.ixvodex.fews.system.data.runs.FloodPeriod;

/**
 * The status of a flood period as the details panel offers it. The order follows the int ids of
 * the stored status (nl.ixvodex.fews.system.data.runs.FloodPeriodStatus), so the ordinal converts.
 */
enum FloodPeriodStatus {
    Provisional,
    Approved,
    Abandoned;

    /**
     * Null when the period has no status.
     */
    static FloodPeriodStatus getFloodPeriodStatus(FloodPeriod floodPeriod) {
        nl.ixvodex.fews.system.data.runs.FloodPeriodStatus status = floodPeriod.getStatus();
        return status == null ? null : values()[status.getIntId()];
    }
}
