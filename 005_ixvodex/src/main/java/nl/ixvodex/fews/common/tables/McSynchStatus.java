/*
 * Holds an mcId, a remoteMcId and an enabled flag. idEquals matches on the two ids and
 * contentEquals on the flag alone.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.util.TextUtils;

public class McSynchStatus implements Comparable<McSynchStatus> {
    private final String mcId;
    private final String remoteMcId;
    private final boolean enabled;

    public McSynchStatus(String mcId, String remoteMcId, boolean enabled) {
        this.mcId = mcId;
        this.remoteMcId = remoteMcId;
        this.enabled = enabled;
    }

    public String getMcId() {
        return mcId;
    }

    public String getRemoteMcId() {
        return remoteMcId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean idEquals(McSynchStatus other) {
        if (!TextUtils.equals(mcId, other.mcId)) {
            return false;
        }

        if (!TextUtils.equals(remoteMcId, other.remoteMcId)) {
            return false;
        }

        return true;
    }

    public boolean contentEquals(McSynchStatus other) {
        return enabled == other.enabled;
    }

    /**
     * Orders by mcId, then remoteMcId, then enabled, with false before true; String.compareTo is
     * called directly, so a null id on either side throws NullPointerException.
     */
    @Override
    public int compareTo(McSynchStatus other) {
        final int c1 = mcId.compareTo(other.mcId);
        if (c1 != 0) {
            return c1;
        }

        final int c2 = remoteMcId.compareTo(other.remoteMcId);
        if (c2 != 0) {
            return c2;
        }

        return Boolean.valueOf(enabled).compareTo(other.enabled);
    }


}
