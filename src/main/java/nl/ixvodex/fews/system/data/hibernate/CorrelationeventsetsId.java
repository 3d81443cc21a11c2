/*
 * Two-part key made of an event sets id and a version string. Its equals and hashCode compare by
 * value, so two separately built keys with the same parts match in hash-based collections.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class CorrelationeventsetsId implements Serializable {


    private String eventsetsid;
    private String version;


    public CorrelationeventsetsId() {
    }


    public CorrelationeventsetsId(String eventsetsid, String version) {
        this.eventsetsid = eventsetsid;
        this.version = version;
    }


    public String getEventsetsid() {
        return this.eventsetsid;
    }


    public void setEventsetsid(String eventsetsid) {
        this.eventsetsid = eventsetsid;
    }


    public String getVersion() {
        return this.version;
    }


    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * A part matches when both sides are null, or both are non-null and equal by String.equals.
     * The instanceof check lets a subclass instance compare equal.
     */
    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof CorrelationeventsetsId)) return false;
        CorrelationeventsetsId castOther = (CorrelationeventsetsId) other;

        return ((this.getEventsetsid() == castOther.getEventsetsid())
                || (this.getEventsetsid() != null && castOther.getEventsetsid() != null && this.getEventsetsid().equals(castOther.getEventsetsid())))
                && ((this.getVersion() == castOther.getVersion())
                || (this.getVersion() != null && castOther.getVersion() != null && this.getVersion().equals(castOther.getVersion())));
    }


    /**
     * Computes 37*(37*17 + h1) + h2, using 0 for a null part, so both parts null gives 629*37 =
     * 23273. Changing a part while the key sits in a hash set or map changes this value, and the
     * entry can no longer be found.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + (getEventsetsid() == null ? 0 : this.getEventsetsid().hashCode());
        result = 37 * result + (getVersion() == null ? 0 : this.getVersion().hashCode());
        return result;
    }


}
