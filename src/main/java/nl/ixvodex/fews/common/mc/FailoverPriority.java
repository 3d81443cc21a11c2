/*
 * Holds one MC's failover ranking: its id, a priority of zero or above, an active marker and an
 * optional entry id. The id and entry id are fixed, while priority and active can be changed after
 * construction. idEquals matches on the id alone, and contentEquals also compares priority.
 * compareTo orders by id, then priority, then active.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

public final class FailoverPriority implements Comparable<FailoverPriority> {

    public static final Clasz<FailoverPriority> clasz = Clasz.get(FailoverPriority.class);

    private final String mcId;
    private int priority = 0;
    private boolean active = false;
    private long entryId;

    public FailoverPriority(String mcId, int priority, boolean active) {
        // Without an entry id, getEntryId returns Long.MIN_VALUE.
        this(mcId, Long.MIN_VALUE, priority, active);
    }

    public FailoverPriority(String mcId, long entryId, int priority, boolean active) {
        // Negative priorities are rejected here and in setPriority, so priority always stays zero
        // or above.
        Arguments.require.isTrue(priority > -1);
        this.mcId = mcId;
        this.entryId = entryId;
        this.priority = priority;
        this.active = active;
    }

    @Override
    public String toString() {
        return mcId + ", priority=" + priority + ", active " + active;
    }

    public String getMcId() {

        return mcId;
    }

    public long getEntryId() {
        return entryId;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPriority(int priority) {
        Arguments.require.isTrue(priority > -1);
        this.priority = priority;
    }

    public boolean idEquals(final FailoverPriority fp) {
        if (!TextUtils.equals(mcId, fp.mcId))
            return false;
        return true;
    }

    public boolean contentEquals(final FailoverPriority fp) {
        if (!TextUtils.equals(mcId, fp.mcId))
            return false;
        if (priority != fp.priority)
            return false;
        return true;
    }

    @Override
    public int compareTo(final FailoverPriority fp) {
        int cmp = mcId.compareTo(fp.mcId);
        if (cmp != 0)
            return cmp;
        // Subtraction cannot overflow because both priorities are zero or above; for example 3 - 5
        // gives -2, so priority 3 sorts first.
        cmp = priority - fp.priority;
        if (cmp != 0)
            return cmp;
        // false sorts before true, so an inactive entry precedes an active one with the same id
        // and priority.
        return Boolean.valueOf(active).compareTo(fp.active);
    }
}
