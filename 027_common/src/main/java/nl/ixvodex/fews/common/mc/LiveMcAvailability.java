/*
 * Pairs an MC id with a status that can change, and gives the pair value semantics. Equality and
 * hashing use both fields, and ordering goes by id and then by status enum order. idEquals and
 * contentEquals each check one half, so a caller can match entries by id and then see whether only
 * the status differs.
 */
package nl.ixvodex.fews.common.mc;

import javax.annotation.Nullable;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastComparable;
import nl.ixvodex.util.TextUtils;

public final class LiveMcAvailability implements FastComparable<LiveMcAvailability> {
	public static final Clasz<LiveMcAvailability> clasz = Clasz.get(LiveMcAvailability.class);
	
	private final String mcId;
	private FailoverStatus status;

	public LiveMcAvailability(String mcId, FailoverStatus status) {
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

	public void setStatus(FailoverStatus status) {
		// The hash code depends on status, so an instance must not be changed here while it sits
		// in a hash set or is a map key.
		this.status = status;
	}

	public boolean isFailover() {
		// Any value other than NO_FAILOVER counts, so MANUAL_FAILOVER returns true here too.
		return status != FailoverStatus.NO_FAILOVER;
	}

	public boolean isManualFailover() {
		return status == FailoverStatus.MANUAL_FAILOVER;
	}

	public boolean idEquals(LiveMcAvailability availability) {
		return TextUtils.equals(mcId, availability.mcId);
	}

	public boolean contentEquals(LiveMcAvailability availability) {
		return status == availability.status;
	}
	
	@Override
	public int compareTo(LiveMcAvailability o) {
		int i = mcId.compareTo(o.mcId);
		if (i != 0)
			return i;
		return status.compareTo(o.status);
	}

	@Override
	public int hashCode() {
		// Combines both fields with the multiplier 31, in line with fastEquals comparing both
		// fields.
		return 0x1f * mcId.hashCode() + status.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LiveMcAvailability availability && fastEquals(availability);
	}

	@Override
	public boolean fastEquals(@Nullable LiveMcAvailability availability) {
		return this == availability
				|| availability != null
				&& TextUtils.equals(mcId, availability.mcId)
				&& status == availability.status;
	}

}
