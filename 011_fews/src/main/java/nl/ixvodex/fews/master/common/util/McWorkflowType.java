/*
 * Enumerates the four master-controller workflows, each with a display title and a run interval.
 * isApplicable decides whether a workflow applies, given a data-synch-only flag and an import
 * synch level. forWorkflowId maps both the "MC_" and the "MC:" spelling of an id to a constant.
 */
package nl.ixvodex.fews.master.common.util;

public enum McWorkflowType
{
    /**
     * 1*24*60*60*1000 = 86,400,000 ms. The synchronisation entry gives 129,600,000 ms, and both
     * fit in an int.
     */
    MC_MARKED_RECORD_MANAGER("MC_MarkedRecordManager", 1 * 24 * 60 * 60 * 1000),
    MC_ROLLING_BARREL("MC_RollingBarrel", 1 * 24 * 60 * 60 * 1000),
    MC_SYNCHRONISATION("MC_Synchronisation", 1 * 36 * 60 * 60 * 1000),
    /**
     * The L suffix makes the last multiplication long. 1,581,120,000 × 1000 would not fit in an
     * int.
     */
    MC_SYSTEM_ALERTER("MC_SystemAlerter", 50 * 366 * 24 * 60 * 60 * 1000L);

    private final String title;
    private final McInterval interval;

    McWorkflowType(final String title, long milliseconds)
    {
        this.title = title;
        interval = new McInterval(milliseconds);
    }

    @Override
    public String toString()
    {
        return title;
    }

    /**
     * With dataSynchOnly, every type applies. Otherwise the system alerter never applies,
     * synchronisation applies only when importSynchLevel is above 0, and the other two always
     * apply.
     */
    public boolean isApplicable(final boolean dataSynchOnly, final int importSynchLevel)
    {
        if (dataSynchOnly) return true;
        if (this == MC_SYSTEM_ALERTER) return false;
        return this != MC_SYNCHRONISATION || importSynchLevel > 0;
    }

    public McInterval getInterval()
    {
        return interval;
    }

    /**
     * Accepts the title or the colon spelling. Null or any other string gives null, because equals
     * is called on the non-null side.
     */
    public static McWorkflowType forWorkflowId(final String workflowId) {
        if (MC_SYSTEM_ALERTER.toString().equals(workflowId)) return MC_SYSTEM_ALERTER;
        if ("MC:SystemAlerter".equals(workflowId)) return MC_SYSTEM_ALERTER;

        if (MC_MARKED_RECORD_MANAGER.toString().equals(workflowId)) return MC_MARKED_RECORD_MANAGER;
        if ("MC:MarkedRecordManager".equals(workflowId)) return MC_MARKED_RECORD_MANAGER;

        if (MC_SYNCHRONISATION.toString().equals(workflowId)) return MC_SYNCHRONISATION;
        if ("MC:Synchronisation".equals(workflowId)) return MC_SYNCHRONISATION;

        if (MC_ROLLING_BARREL.toString().equals(workflowId)) return MC_ROLLING_BARREL;
        if ("MC:RollingBarrel".equals(workflowId)) return MC_ROLLING_BARREL;

        return null;
    }
}
