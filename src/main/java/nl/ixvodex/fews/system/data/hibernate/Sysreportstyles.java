/*
 * Holds one system report style: a SysreportstylesId key, a link to Defaultsysreportstyles, name,
 * description and creation details, the style content as an XML string in configxml, and the set
 * of Sysreports linked to this style. It is the other side of the link that Sysreports holds in
 * its sysreportstyles field. The two sides are set separately, and nothing here keeps them in
 * step.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Sysreportstyles  implements Serializable {


     private SysreportstylesId id;
     private Defaultsysreportstyles defaultsysreportstyles;
     private String name;
     private String description;
     private Date creationtime;
     private String creationuserid;
     /**
      * A primitive int, so the no-arg constructor leaves it at 0 while the reference fields start
      * null.
      */
     private int synchlevel;
     private String configxml;
     private Date localavailabletime;
     /**
      * Starts as an empty HashSet with initial capacity 0. The no-arg and nine-argument
      * constructors therefore leave a non-null, empty set that callers can add to directly.
      */
     private Set<Sysreports> sysreportses = new HashSet<Sysreports>(0);

    public Sysreportstyles() {
    }

	
    /**
     * Keeps the default empty set for sysreportses; only the ten-argument constructor replaces it.
     */
    public Sysreportstyles(SysreportstylesId id, Defaultsysreportstyles defaultsysreportstyles, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultsysreportstyles = defaultsysreportstyles;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }
    /**
     * Replaces the default set with the caller's set object as given, so later changes to that set
     * show here. Passing null leaves the field null, and getSysreportses then returns null.
     */
    public Sysreportstyles(SysreportstylesId id, Defaultsysreportstyles defaultsysreportstyles, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime, Set<Sysreports> sysreportses) {
       this.id = id;
       this.defaultsysreportstyles = defaultsysreportstyles;
       this.name = name;
       this.description = description;
       this.creationtime = creationtime;
       this.creationuserid = creationuserid;
       this.synchlevel = synchlevel;
       this.configxml = configxml;
       this.localavailabletime = localavailabletime;
       this.sysreportses = sysreportses;
    }
   
    public SysreportstylesId getId() {
        return this.id;
    }
    
    public void setId(SysreportstylesId id) {
        this.id = id;
    }
    public Defaultsysreportstyles getDefaultsysreportstyles() {
        return this.defaultsysreportstyles;
    }
    
    public void setDefaultsysreportstyles(Defaultsysreportstyles defaultsysreportstyles) {
        this.defaultsysreportstyles = defaultsysreportstyles;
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
    /**
     * Returns the live set, not a copy, so adding or removing through it changes this object's
     * collection. Sysreports does not override equals or hashCode, so the set treats two distinct
     * instances with the same values as different members.
     */
    public Set<Sysreports> getSysreportses() {
        return this.sysreportses;
    }
    
    /**
     * Swaps in the whole set; this object no longer refers to the earlier set, and null is
     * accepted as is.
     */
    public void setSysreportses(Set<Sysreports> sysreportses) {
        this.sysreportses = sysreportses;
    }




}
