/*
 * Holds, for one config type id, a default version string, an integer new version, a modification
 * time, a local-availability time and a set of Displayconfigurations. The set starts as an empty
 * HashSet, so it can be added to before any setter runs. The three-argument constructor leaves
 * defaultversion and modificationtime null, while the six-argument one sets every field, including
 * the set.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultdisplayconfigurations implements Serializable {


    private String configtypeid;
    private String defaultversion;
    /**
     * Primitive int, so a newly built empty instance reads 0 here.
     */
    private int newversion;
    private Date modificationtime;
    private Date localavailabletime;
    /**
     * Capacity 0 keeps an unused set small; it grows on the first add.
     */
    private Set<Displayconfigurations> displayconfigurationses = new HashSet<Displayconfigurations>(0);


    public Defaultdisplayconfigurations() {
    }


    /**
     * Only the id, newversion and local-availability time are set; the set keeps its empty
     * default.
     */
    public Defaultdisplayconfigurations(String configtypeid, int newversion, Date localavailabletime) {
        this.configtypeid = configtypeid;
        this.newversion = newversion;
        this.localavailabletime = localavailabletime;
    }


    /**
     * Keeps the caller's set reference, not a copy, so edits through either reference show in
     * both; null replaces the empty default.
     */
    public Defaultdisplayconfigurations(String configtypeid, String defaultversion, int newversion, Date modificationtime, Date localavailabletime, Set<Displayconfigurations> displayconfigurationses) {
        this.configtypeid = configtypeid;
        this.defaultversion = defaultversion;
        this.newversion = newversion;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
        this.displayconfigurationses = displayconfigurationses;
    }


    public String getConfigtypeid() {
        return this.configtypeid;
    }


    public void setConfigtypeid(String configtypeid) {
        this.configtypeid = configtypeid;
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
     * Returns the live set, so changes made through it alter this object.
     */
    public Set<Displayconfigurations> getDisplayconfigurationses() {
        return this.displayconfigurationses;
    }


    public void setDisplayconfigurationses(Set<Displayconfigurations> displayconfigurationses) {
        this.displayconfigurationses = displayconfigurationses;
    }


}
