/*
 * Links an action configuration id to an event code for one mc id. compareTo orders by mcId, then
 * action config id, then event code. idEquals matches those three and also the entry id when both
 * sides carry a real one, while contentEquals ignores the entry id entirely.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

public class ActionMapping implements Comparable<ActionMapping> {
	public static final Clasz<ActionMapping> clasz = Clasz.get(ActionMapping.class);

	private final Long entryId;
	private final String mcId;
	private final String actionConfigId;
	private final String eventCode;

	public ActionMapping(final Long entryId, final String mcId, final String actionConfigId, final String eventCode) {
		this.entryId = entryId;
		this.mcId = mcId;
		this.actionConfigId = actionConfigId;
		this.eventCode = eventCode;
	}

	public Long getEntryId() {
		return entryId;
	}

	public String getMcId() {
		return mcId;
	}

	public String getActionConfigId() {
		return actionConfigId;
	}

	public String getEventCode() {
		return eventCode;
	}

	@Override
	public String toString() {
		return "ActionMapping{" +
				"entryId=" + entryId +
				", mcId='" + mcId + '\'' +
				", actionConfigId='" + actionConfigId + '\'' +
				", eventCode='" + eventCode + '\'' +
				'}';
	}

	@Override
	public int compareTo(final ActionMapping right) {
		int cmp = ObjectUtils.compare(mcId, right.mcId);
		if (cmp != 0) return cmp;
		cmp = actionConfigId.compareTo(right.actionConfigId);
		if (cmp != 0) return cmp;
		return eventCode.compareTo(right.eventCode);
	}

	public boolean idEquals(final ActionMapping that) {
		if (!TextUtils.equals(this.mcId, that.mcId)) return false;
		if (!TextUtils.equals(this.actionConfigId, that.actionConfigId)) return false;
		if (!TextUtils.equals(this.eventCode, that.eventCode)) return false;
		// The entry id counts only when both sides have one that is neither null nor
		// Long.MIN_VALUE; entry 5 against null still matches, but 5 against 7 does not.
		if (this.entryId != null && this.entryId.longValue() != Long.MIN_VALUE) {
			if (that.entryId != null && that.entryId.longValue() != Long.MIN_VALUE) {
				if (this.entryId.longValue() != that.entryId.longValue()) return false;
			}
		}
		return true;
	}

	public boolean contentEquals(final ActionMapping that) {
		if (!TextUtils.equals(this.mcId, that.mcId)) return false;
		if (!TextUtils.equals(this.actionConfigId, that.actionConfigId)) return false;
		if (!TextUtils.equals(this.eventCode, that.eventCode)) return false;
		return true;
	}
}
