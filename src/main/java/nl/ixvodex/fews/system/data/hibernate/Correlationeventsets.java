/*
 * Holds one stored configuration entry: a name, a description, a creation time and user id, an
 * integer sync level, an XML string and a local-availability time, keyed by the two-part
 * CorrelationeventsetsId. It also points to a Defaultcorrelationeventsets, which keeps its own set
 * of Correlationeventsets in a separate field, so linking the two sides takes a change on each
 * side. An instance can be built empty and filled through its setters, or filled at once through
 * the nine-argument constructor.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

/**
 * equals and hashCode are not overridden, so equality is object identity: two instances with equal
 * ids count as separate members of a HashSet such as the one in Defaultcorrelationeventsets.
 */
public class Correlationeventsets implements Serializable {

    private CorrelationeventsetsId id;
    private Defaultcorrelationeventsets defaultcorrelationeventsets;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive int, so an instance made with the no-argument constructor holds 0 here, never
     * null.
     */
    private int synchlevel;
    private String configxml;
    private Date localavailabletime;


    public Correlationeventsets() {
    }


    /**
     * Each argument is stored as passed, with no null checks, and the Date and id objects are
     * shared with the caller rather than copied.
     */
    public Correlationeventsets(CorrelationeventsetsId id, Defaultcorrelationeventsets defaultcorrelationeventsets, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultcorrelationeventsets = defaultcorrelationeventsets;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }


    public CorrelationeventsetsId getId() {
        return this.id;
    }


    public void setId(CorrelationeventsetsId id) {
        this.id = id;
    }


    public Defaultcorrelationeventsets getDefaultcorrelationeventsets() {
        return this.defaultcorrelationeventsets;
    }


    /**
     * Only this reference changes; the given object's set of Correlationeventsets does not gain
     * this instance.
     */
    public void setDefaultcorrelationeventsets(Defaultcorrelationeventsets defaultcorrelationeventsets) {
        this.defaultcorrelationeventsets = defaultcorrelationeventsets;
    }


    public String getName() {
        return this.name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getDescription() {
        return this.description;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public Date getCreationtime() {
        return this.creationtime;
    }


    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }


    public String getCreationuserid() {
        return this.creationuserid;
    }


    public void setCreationuserid(String creationuserid) {
        this.creationuserid = creationuserid;
    }


    public int getSynchlevel() {
        return this.synchlevel;
    }


    public void setSynchlevel(int synchlevel) {
        this.synchlevel = synchlevel;
    }


    public String getConfigxml() {
        return this.configxml;
    }


    public void setConfigxml(String configxml) {
        this.configxml = configxml;
    }


    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }


    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }


}
