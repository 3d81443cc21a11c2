/*
 * Holds, for one config type id, a default version string, an integer new version, a modification
 * time, a local-availability time and a set of Configmanconfigurations. The set starts as an empty
 * HashSet, so it is usable before any setter runs. Only the six-argument constructor replaces that
 * set; the three-argument one leaves defaultversion and modificationtime null.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultconfigmanconfigurations implements Serializable {


    private String configtypeid;
    private String defaultversion;
    /**
     * Primitive int, so it is 0 when built through the no-argument constructor.
     */
    private int newversion;
    private Date modificationtime;
    private Date localavailabletime;
    /**
     * Capacity 0 keeps an empty set small until the first element is added.
     */
    private Set<Configmanconfigurations> configmanconfigurationses = new HashSet<Configmanconfigurations>(0);


    public Defaultconfigmanconfigurations() {
    }


    /**
     * Sets only the id, newversion and local-availability time; defaultversion and
     * modificationtime stay null and the set stays empty.
     */
    public Defaultconfigmanconfigurations(String configtypeid, int newversion, Date localavailabletime) {
        this.configtypeid = configtypeid;
        this.newversion = newversion;
        this.localavailabletime = localavailabletime;
    }


    /**
     * Stores the caller's set reference, so edits through either reference affect both; a null
     * argument replaces the empty default with null.
     */
    public Defaultconfigmanconfigurations(String configtypeid, String defaultversion, int newversion, Date modificationtime, Date localavailabletime, Set<Configmanconfigurations> configmanconfigurationses) {
        this.configtypeid = configtypeid;
        this.defaultversion = defaultversion;
        this.newversion = newversion;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
        this.configmanconfigurationses = configmanconfigurationses;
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
     * Returns the live set, not a copy, so changes to it alter this object.
     */
    public Set<Configmanconfigurations> getConfigmanconfigurationses() {
        return this.configmanconfigurationses;
    }


    public void setConfigmanconfigurationses(Set<Configmanconfigurations> configmanconfigurationses) {
        this.configmanconfigurationses = configmanconfigurationses;
    }


}
