/*
 * Three failover states; MANUAL_FAILOVER and FAILOVER both count as failover, and NO_FAILOVER does
 * not.
 */
package nl.ixvodex.fews.common.mc;

public enum FailoverStatus {
    MANUAL_FAILOVER,
    FAILOVER,
    NO_FAILOVER;

    public boolean isFailover() {
        return this != NO_FAILOVER;
    }
}
