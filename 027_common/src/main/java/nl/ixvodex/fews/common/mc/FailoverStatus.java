/*
 * Failover states; isFailover reports true for every state except NO_FAILOVER.
 */
package nl.ixvodex.fews.common.mc;

public enum FailoverStatus {
	NO_FAILOVER,
	MANUAL_FAILOVER,
	FAILOVER;

	public boolean isFailover() {
		return this != NO_FAILOVER;
	}
}
