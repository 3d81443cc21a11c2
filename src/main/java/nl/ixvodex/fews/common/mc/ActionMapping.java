/*
 * Immutable mapping that ties an action configuration id to an event code within an mcId, with an
 * optional entry id. Two comparisons exist: idEquals also checks the entry id when both sides have
 * one, while contentEquals ignores it. compareTo orders by mcId, then action configuration id,
 * then event code.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

public final class ActionMapping implements Comparable<ActionMapping> {
    public static final Clasz<ActionMapping> clasz = Clasz.get(ActionMapping.class);
    private final Long entryId;

    private final String mcId;
    private final String actionConfigId;
    private final String eventCode;

    public ActionMapping(Long entryId, String mcId, String actionConfigId, String eventCode) {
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
    public int compareTo(ActionMapping o) {
        int mcComp = ObjectUtils.compare(mcId, o.mcId);
        if (mcComp != 0) return mcComp;
        // These two fields must be non-null on this side, since String.compareTo is called on them
        // directly; only mcId goes through ObjectUtils.compare.
        int actionIdComp = actionConfigId.compareTo(o.actionConfigId);
        if (actionIdComp != 0) return actionIdComp;
        return eventCode.compareTo(o.eventCode);
    }

    /**
     * Check if id's are equal, which includes mcId, actionConfigurationId and event codes
     */
    public boolean idEquals(ActionMapping actionMapping) {
        if (!TextUtils.equals(mcId, actionMapping.mcId))
            return false;
        if (!TextUtils.equals(actionConfigId, actionMapping.actionConfigId))
            return false;
        if (!TextUtils.equals(eventCode, actionMapping.eventCode))
            return false;
        // Entry-id is an optional field, check only if both objects have valid ids set
        if (entryId != null && entryId != Long.MIN_VALUE) {
            if (actionMapping.entryId != null && actionMapping.entryId != Long.MIN_VALUE) {
                return entryId.longValue() == actionMapping.entryId.longValue();
            }

        }
        return true;

    }

    /**
     * Check if mcId, actionConfigurationId and event code are equal
     */
    public boolean contentEquals(ActionMapping actionMapping) {
        // Same three checks as idEquals, with the entry id never consulted.
        if (!TextUtils.equals(mcId, actionMapping.mcId))
            return false;
        if (!TextUtils.equals(actionConfigId, actionMapping.actionConfigId))
            return false;
        if (!TextUtils.equals(eventCode, actionMapping.eventCode))
            return false;
        return true;
    }
}
