/*
 * Holds, for one action id, a default version string, an integer new version, two timestamps and
 * two child collections of Actionconfigurations and Eventactionmappings. Both sets start as empty
 * HashSets, so code that never assigns them can add to them without a null check. The
 * three-argument constructor fills only the id, newversion and local-availability time, leaving
 * defaultversion and modificationtime null and the sets at their empty defaults. The
 * seven-argument constructor sets everything, including both sets.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultactionconfigurations implements Serializable {


    private String actionid;
    private String defaultversion;
    /**
     * Primitive int, unlike the String defaultversion, so it reads as 0 after the no-argument
     * constructor.
     */
    private int newversion;
    private Date modificationtime;
    private Date localavailabletime;
    /**
     * An initial capacity of 0 keeps an unused set small; the HashSet grows on its first add.
     */
    private Set<Actionconfigurations> actionconfigurationses = new HashSet<Actionconfigurations>(0);
    private Set<Eventactionmappings> eventactionmappingses = new HashSet<Eventactionmappings>(0);


    public Defaultactionconfigurations() {
    }


    public Defaultactionconfigurations(String actionid, int newversion, Date localavailabletime) {
        this.actionid = actionid;
        this.newversion = newversion;
        this.localavailabletime = localavailabletime;
    }


    /**
     * Keeps the caller's set references rather than copies, so later changes through either
     * reference show in both; passing null replaces the empty default with null.
     */
    public Defaultactionconfigurations(String actionid, String defaultversion, int newversion, Date modificationtime, Date localavailabletime, Set<Actionconfigurations> actionconfigurationses, Set<Eventactionmappings> eventactionmappingses) {
        this.actionid = actionid;
        this.defaultversion = defaultversion;
        this.newversion = newversion;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
        this.actionconfigurationses = actionconfigurationses;
        this.eventactionmappingses = eventactionmappingses;
    }


    public String getActionid() {
        return this.actionid;
    }


    public void setActionid(String actionid) {
        this.actionid = actionid;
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
     * Returns the live set, so adding to or removing from the result changes this object directly.
     */
    public Set<Actionconfigurations> getActionconfigurationses() {
        return this.actionconfigurationses;
    }


    public void setActionconfigurationses(Set<Actionconfigurations> actionconfigurationses) {
        this.actionconfigurationses = actionconfigurationses;
    }


    public Set<Eventactionmappings> getEventactionmappingses() {
        return this.eventactionmappingses;
    }


    /**
     * As with the other set, the caller's object is stored itself, not a copy.
     */
    public void setEventactionmappingses(Set<Eventactionmappings> eventactionmappingses) {
        this.eventactionmappingses = eventactionmappingses;
    }


}
