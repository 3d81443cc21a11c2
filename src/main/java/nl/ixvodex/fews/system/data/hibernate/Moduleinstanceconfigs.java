/*
 * Serializable record for a module instance configuration, keyed by a ModuleinstanceconfigsId,
 * holding name, description, creation time and user, a sync level, the configuration as an XML
 * string and a local availability time, plus a reference to a Defaultmoduleinstanceconfigs object.
 * Each value is stored by the constructor or setters and returned unchanged by the getters. The
 * XML text is kept as a string and is not parsed here.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Moduleinstanceconfigs implements Serializable {

    /**
     * Record equality is not overridden, so two instances match only if they are the same object;
     * compare ids to find the same record.
     */
    private ModuleinstanceconfigsId id;
    private Defaultmoduleinstanceconfigs defaultmoduleinstanceconfigs;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive int, so it is 0 rather than null after the no-argument constructor.
     */
    private int synchlevel;
    private String configxml;
    private Date localavailabletime;

    public Moduleinstanceconfigs() {
    }

	
    /**
     * Takes every field in declaration order; the String parameters sit among other types, so a
     * swapped name and description would compile unnoticed.
     */
    public Moduleinstanceconfigs(ModuleinstanceconfigsId id, Defaultmoduleinstanceconfigs defaultmoduleinstanceconfigs, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultmoduleinstanceconfigs = defaultmoduleinstanceconfigs;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }
   
    public ModuleinstanceconfigsId getId() {
        return this.id;
    }
    
    public void setId(ModuleinstanceconfigsId id) {
        this.id = id;
    }
    
    public Defaultmoduleinstanceconfigs getDefaultmoduleinstanceconfigs() {
        return this.defaultmoduleinstanceconfigs;
    }
    
    public void setDefaultmoduleinstanceconfigs(Defaultmoduleinstanceconfigs defaultmoduleinstanceconfigs) {
        this.defaultmoduleinstanceconfigs = defaultmoduleinstanceconfigs;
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
    
    /**
     * Returns the stored text as it is, which may be null; no XML parsing or validation happens
     * here.
     */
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
