/*
 * Holds, for one flag conversion id, a default version string, an integer new version, a
 * modification time, a local-availability time and a set of Flagconversions. The set begins as an
 * empty HashSet, so it is safe to add to without a null check. The three-argument constructor
 * leaves defaultversion and modificationtime null, and the six-argument one also replaces the set.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultflagconversions implements Serializable {


    private String flagconversionid;
    private String defaultversion;
    /**
     * Primitive int, so it is 0 after the no-argument constructor and cannot be null.
     */
    private int newversion;
    private Date modificationtime;
    private Date localavailabletime;
    /**
     * Capacity 0 keeps an unused set small until its first add.
     */
    private Set<Flagconversions> flagconversionses = new HashSet<Flagconversions>(0);


    public Defaultflagconversions() {
    }


    /**
     * Sets only the id, newversion and local-availability time; the set stays empty.
     */
    public Defaultflagconversions(String flagconversionid, int newversion, Date localavailabletime) {
        this.flagconversionid = flagconversionid;
        this.newversion = newversion;
        this.localavailabletime = localavailabletime;
    }


    /**
     * The given set is stored itself, shared with the caller; passing null leaves this field null
     * rather than empty.
     */
    public Defaultflagconversions(String flagconversionid, String defaultversion, int newversion, Date modificationtime, Date localavailabletime, Set<Flagconversions> flagconversionses) {
        this.flagconversionid = flagconversionid;
        this.defaultversion = defaultversion;
        this.newversion = newversion;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
        this.flagconversionses = flagconversionses;
    }


    public String getFlagconversionid() {
        return this.flagconversionid;
    }


    public void setFlagconversionid(String flagconversionid) {
        this.flagconversionid = flagconversionid;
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
    public Set<Flagconversions> getFlagconversionses() {
        return this.flagconversionses;
    }


    public void setFlagconversionses(Set<Flagconversions> flagconversionses) {
        this.flagconversionses = flagconversionses;
    }


}
