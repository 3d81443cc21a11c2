/*
 * Immutable value for one synch setting between a local mcId and a remoteMcId, with an enabled
 * flag. idEquals matches the two ids and contentEquals matches only the flag. compareTo orders by
 * mcId, then remoteMcId, then enabled, with false before true.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

public final class McSynchStatus implements Comparable<McSynchStatus> {

    public static final Clasz<McSynchStatus> clasz = Clasz.get(McSynchStatus.class);

    private final String mcId;
    private final String remoteMcId;
    private final boolean enabled;

    public String getMcId() {
        return mcId;
    }

    public String getRemoteMcId() {
        return remoteMcId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public McSynchStatus(final String mcId, final String remoteMcId, final boolean enabled) {
        this.mcId = mcId;
        this.remoteMcId = remoteMcId;
        this.enabled = enabled;
    }

    public boolean idEquals(final McSynchStatus key) {
        if (!TextUtils.equals(mcId, key.mcId)) return false;
        if (!TextUtils.equals(remoteMcId, key.remoteMcId)) return false;
        return true;
    }

    public boolean contentEquals(final McSynchStatus key) {
        return enabled == key.enabled;
    }

    @Override
    public int compareTo(final McSynchStatus other) {
        // String.compareTo throws NullPointerException on a null id, so ordering needs both ids
        // set.
        int compare = mcId.compareTo(other.mcId);
        if (compare != 0) return compare;
        compare = remoteMcId.compareTo(other.remoteMcId);
        if (compare != 0) return compare;
        return Boolean.valueOf(enabled).compareTo(other.enabled);
    }
}
