/*
 * Row pairing an MC id with its failover status, ordered by id and then by the status constant's
 * declaration order. idEquals matches on id alone, contentEquals on status alone, and equals and
 * hashCode use both fields. setStatus changes the hash as well, so an instance should not be
 * changed while it is held in a hash-based collection.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

public class LiveMcAvailability implements Comparable<LiveMcAvailability> {
	public static final Clasz<LiveMcAvailability> clasz = Clasz.get(LiveMcAvailability.class);

	private final String mcId;
	private FailoverStatus status;

	public LiveMcAvailability(final String mcId, final FailoverStatus status) {
		this.mcId = mcId;
		this.status = status;
	}

	@Override
	public String toString() {
		return mcId + " " + status;
	}

	public String getMcId() {
		return mcId;
	}

	public FailoverStatus getStatus() {
		return status;
	}

	public void setStatus(final FailoverStatus failoverStatus) {
		this.status = failoverStatus;
	}

	/**
	 * Any status other than NO_FAILOVER counts, MANUAL_FAILOVER included.
	 */
	public boolean isFailover() {
		return status != FailoverStatus.NO_FAILOVER;
	}

	public boolean isManualFailover() {
		return status == FailoverStatus.MANUAL_FAILOVER;
	}

	public boolean idEquals(final LiveMcAvailability mc) {
		return TextUtils.equals(mcId, mc.getMcId());
	}

	public boolean contentEquals(final LiveMcAvailability mc) {
		return status == mc.getStatus();
	}

	@Override
	public int compareTo(final LiveMcAvailability mc) {
		int c = mcId.compareTo(mc.getMcId());
		if (c != 0) {
			return c;
		}
		c = status.compareTo(mc.getStatus());
		return c;
	}

	@Override
	public int hashCode() {
		return 31 * mcId.hashCode() + status.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		} else if (obj.getClass() != LiveMcAvailability.class) {
			return false;
		} else {
			return equals((LiveMcAvailability) obj);
		}
	}

	public boolean equals(final LiveMcAvailability mc) {
		if (!mcId.equals(mc.getMcId())) {
			return false;
		}
		if (!status.equals(mc.getStatus())) {
			return false;
		}
		return true;
	}
}
