/*
 * Three failover behaviours stored as the ints 0, 1 and 2, with toInt and fromCanRunOnFailoverInt
 * converting each way.
 */
package nl.ixvodex.fews.common.mc;

public enum FailoverPolicy {
    RUN_DUTY(0),
    RUN_DUTY_AND_FAILOVER(1),
    SUSPEND_DUTY_IN_FAILOVER(2);

    private final int canRunOnFailOver;

    FailoverPolicy(final int canRunOnFailOver) {
        this.canRunOnFailOver = canRunOnFailOver;
    }

    /**
     * True for RUN_DUTY_AND_FAILOVER and SUSPEND_DUTY_IN_FAILOVER; only RUN_DUTY gives false.
     */
    public boolean canRunOnFailover() {
        return this == SUSPEND_DUTY_IN_FAILOVER || this == RUN_DUTY_AND_FAILOVER;
    }

    public boolean suspendOnDutyInFailover() {
        return this == SUSPEND_DUTY_IN_FAILOVER;
    }

    public static FailoverPolicy fromCanRunOnFailoverInt(final int canRunOnFailOver) {
        switch (canRunOnFailOver) {
            case 0: return FailoverPolicy.RUN_DUTY;
            case 1: return FailoverPolicy.RUN_DUTY_AND_FAILOVER;
            case 2: return FailoverPolicy.SUSPEND_DUTY_IN_FAILOVER;
            // Any other int, such as 3 or -1, throws RuntimeException.
            default: throw new RuntimeException("Unexpected failover policy " + canRunOnFailOver);
        }
    }

    public int toInt() {
        return canRunOnFailOver;
    }
}
