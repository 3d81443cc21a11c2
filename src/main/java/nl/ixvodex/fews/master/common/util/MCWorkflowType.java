/*
 * Enumerates the four MC workflow kinds with their underscore title and a fixed interval, and
 * decides which kinds apply on a given node. forWorkflowId maps either spelling of an id to its
 * constant, and toString returns the underscore title, so forWorkflowId(t.toString()) returns t
 * for every constant.
 */
package nl.ixvodex.fews.master.common.util;

public enum MCWorkflowType {

    /**
     * Intervals are in milliseconds: 86400000 is 24 hours and 129600000 is 36 hours.
     */
    MC_MARKED_RECORD_MANAGER("MC_MarkedRecordManager", 86400000L),
    MC_ROLLING_BARREL("MC_RollingBarrel", 86400000L),
    MC_SYNCHRONISATION("MC_Synchronisation", 129600000L),
    MC_SYSTEM_ALERTER("MC_SystemAlerter", 1581120000000L);

    private final String title;
    private final Interval interval;

    private MCWorkflowType(String title, long intervalMs) {
        this.title = title;
        this.interval = new Interval(intervalMs);
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * A master runs every kind. Elsewhere the system alerter never applies and synchronisation
     * applies only when mcs is positive. For example, isApplicable(false, 0) is false for
     * MC_SYNCHRONISATION but true for MC_ROLLING_BARREL.
     */
    public boolean isApplicable(boolean master, int mcs) {
        if ( master)
            return true;
        if ( this == MCWorkflowType.MC_SYSTEM_ALERTER )
            return false;
        if ( this == MCWorkflowType.MC_SYNCHRONISATION && mcs <= 0)
            return false;

        return true;
    }

    public Interval getInterval() {
        return interval;
    }

    /**
     * Comparisons are exact and case-sensitive; an unknown or null id returns null.
     */
    public static MCWorkflowType forWorkflowId(String workflowId) {
        if ( "MC_SystemAlerter".equals( workflowId ) ) return MCWorkflowType.MC_SYSTEM_ALERTER;
        if ( "MC:SystemAlerter".equals( workflowId ) ) return MCWorkflowType.MC_SYSTEM_ALERTER;
        if ( "MC_MarkedRecordManager".equals( workflowId ) ) return MCWorkflowType.MC_MARKED_RECORD_MANAGER;
        if ( "MC:MarkedRecordManager".equals( workflowId ) ) return MCWorkflowType.MC_MARKED_RECORD_MANAGER;
        if ( "MC_Synchronisation".equals( workflowId ) ) return MCWorkflowType.MC_SYNCHRONISATION;
        if ( "MC:Synchronisation".equals( workflowId ) ) return MCWorkflowType.MC_SYNCHRONISATION;
        if ( "MC_RollingBarrel".equals( workflowId) ) return MCWorkflowType.MC_ROLLING_BARREL;
        if ( "MC:RollingBarrel".equals( workflowId) ) return MCWorkflowType.MC_ROLLING_BARREL;

        return null;
    }
}
