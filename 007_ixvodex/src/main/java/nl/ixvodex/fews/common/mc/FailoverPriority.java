/*
 * Holds an MC id with a non-negative failover priority and an active flag; the id is fixed once
 * constructed, while priority and active can change.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

/** Java object to use for failover priority table in the Fews MC.  */
public class FailoverPriority {

    public static final Clasz<FailoverPriority> clasz = Clasz.get(FailoverPriority.class);

    private final String mcId;
    private int priority = 0;
    private boolean active = false;

    public FailoverPriority( String mcId, int priority, boolean active ) {
        // Priority must be zero or more, both here and in setPriority; -1 is rejected.
        Arguments.require.isTrue(priority > -1);
        this.mcId = mcId;
        this.priority = priority;
        this.active = active;
    }

    @Override
    public String toString() {
        return this.mcId + ", priority=" + this.priority + ", active " + this.active;
    }

    public String getMcId() {
        return mcId;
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

}
