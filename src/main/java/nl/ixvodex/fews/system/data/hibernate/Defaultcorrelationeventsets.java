/*
 * Holds, for one event sets id, a default version string, an integer new version, two timestamps
 * and the set of Correlationeventsets tied to it. Each Correlationeventsets keeps its own
 * reference back to this class, and neither side updates the other, so adding an entry here does
 * not set that entry's reference. The set starts empty and is replaced only by the six-argument
 * constructor or the setter.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultcorrelationeventsets implements Serializable {


    private String eventsetsid;
    private String defaultversion;
    /**
     * Primitive int, so it defaults to 0 and can never be null.
     */
    private int newversion;
    private Date modificationtime;
    private Date localavailabletime;
    /**
     * Because Correlationeventsets does not override equals or hashCode, this set compares members
     * by identity, so two entries with equal ids can both be present.
     */
    private Set<Correlationeventsets> correlationeventsetses = new HashSet<Correlationeventsets>(0);


    public Defaultcorrelationeventsets() {
    }


    /**
     * Leaves defaultversion and modificationtime null and the set at its empty default.
     */
    public Defaultcorrelationeventsets(String eventsetsid, int newversion, Date localavailabletime) {
        this.eventsetsid = eventsetsid;
        this.newversion = newversion;
        this.localavailabletime = localavailabletime;
    }


    /**
     * The given set is kept as is, not copied; passing null leaves this field null instead of
     * empty.
     */
    public Defaultcorrelationeventsets(String eventsetsid, String defaultversion, int newversion, Date modificationtime, Date localavailabletime, Set<Correlationeventsets> correlationeventsetses) {
        this.eventsetsid = eventsetsid;
        this.defaultversion = defaultversion;
        this.newversion = newversion;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
        this.correlationeventsetses = correlationeventsetses;
    }


    public String getEventsetsid() {
        return this.eventsetsid;
    }


    public void setEventsetsid(String eventsetsid) {
        this.eventsetsid = eventsetsid;
    }


    public String getDefaultversion() {
        return this.defaultversion;
    }


    public void setDefaultversion(String defaultversion) {
        this.defaultversion = defaultversion;
    }


    public int getNewversion() {
        return this.newversion;
    }


    public void setNewversion(int newversion) {
        this.newversion = newversion;
    }


    public Date getModificationtime() {
        return this.modificationtime;
    }


    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }


    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }


    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }


    /**
     * Returns the live set, so callers change this object by editing it.
     */
    public Set<Correlationeventsets> getCorrelationeventsetses() {
        return this.correlationeventsetses;
    }


    public void setCorrelationeventsetses(Set<Correlationeventsets> correlationeventsetses) {
        this.correlationeventsetses = correlationeventsetses;
    }


}
