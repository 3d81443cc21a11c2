/*
 * Holds one report template record as a serializable bean. It carries a composite key object, a
 * link to a Defaultsysreporttemplates instance, descriptive text, creation and availability times,
 * an int synch level, a configuration XML string and the set of Sysreports tied to it. State lives
 * only in private fields reached through get/set pairs, and no method checks or transforms a
 * value. The no-argument constructor yields an empty instance to fill through setters. The two
 * full constructors differ only in whether the Sysreports set is supplied.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Sysreporttemplates implements Serializable {

    /**
     * Key object for the record. Two templates are not compared through it, because this class
     * keeps Object's identity-based equals and hashCode.
     */
    private SysreporttemplatesId id;
    private Defaultsysreporttemplates defaultsysreporttemplates;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive, so an instance built by the no-argument constructor reads 0 here rather than
     * null.
     */
    private int synchlevel;
    /**
     * Kept as a raw string; nothing in this class parses or validates the XML.
     */
    private String configxml;
    private Date localavailabletime;
    /**
     * Starts as an empty set, so getSysreportses returns null only if a null is passed to the
     * ten-argument constructor or to setSysreportses.
     */
    private Set<Sysreports> sysreportses = new HashSet<Sysreports>( 0);

    public Sysreporttemplates() {
    }

    /**
     * Leaves sysreportses as the empty set from its initializer.
     */
    public Sysreporttemplates( SysreporttemplatesId id, Defaultsysreporttemplates defaultsysreporttemplates, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultsysreporttemplates = defaultsysreporttemplates;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }
    
     /**
      * Stores the given set itself, not a copy, so later changes made through the caller's
      * reference show up in this template.
      */
     public Sysreporttemplates( SysreporttemplatesId id
            , Defaultsysreporttemplates defaultsysreporttemplates
            , String name
            , String description
            , Date creationtime
            , String creationuserid
            , int synchlevel
            , String configxml
            , Date localavailabletime
            , Set<Sysreports> sysreportses) {
        this.id = id;
        this.defaultsysreporttemplates = defaultsysreporttemplates;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
        this.sysreportses = sysreportses;
    }

    public SysreporttemplatesId getId() {
        return this.id;
    }

    public void setId( SysreporttemplatesId id) {
        this.id = id;
    }

    public Defaultsysreporttemplates getDefaultsysreporttemplates() {
        return this.defaultsysreporttemplates;
    }

    public void setDefaultsysreporttemplates( Defaultsysreporttemplates defaultsysreporttemplates) {
        this.defaultsysreporttemplates = defaultsysreporttemplates;
    }

    public String getName() {
        return this.name;
    }

    public void setName( String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription( String description) {
        this.description = description;
    }

    public Date getCreationtime() {
        return this.creationtime;
    }

    public void setCreationtime( Date creationtime) {
        this.creationtime = creationtime;
    }

    public String getCreationuserid() {
        return this.creationuserid;
    }

    public void setCreationuserid( String creationuserid) {
        this.creationuserid = creationuserid;
    }

    public int getSynchlevel() {
        return this.synchlevel;
    }

    public void setSynchlevel( int synchlevel) {
        this.synchlevel = synchlevel;
    }

    public String getConfigxml() {
        return this.configxml;
    }

    public void setConfigxml( String configxml) {
        this.configxml = configxml;
    }

    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }

    public void setLocalavailabletime( Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }

    /**
     * Returns the live set; adding to it or removing from it changes this template's contents
     * directly.
     */
    public Set<Sysreports> getSysreportses() {
        return this.sysreportses;
    }

    public void setSysreportses( Set<Sysreports> sysreportses) {
        this.sysreportses = sysreportses;
    }

}
