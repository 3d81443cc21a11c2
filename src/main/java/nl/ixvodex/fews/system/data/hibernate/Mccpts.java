/*
 * Serializable record keyed by a single task run id string, linking to a Systemactivities object
 * and holding three id strings plus creation and local availability times. Two constructors fill
 * it, one of them without the fssid value; all fields are plain stored values read back by
 * getters.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Mccpts implements Serializable {

    /**
     * Unlike the other records here, the key is this one string rather than a separate id class.
     * equals is not overridden, so instances compare by identity.
     */
    private String taskrunid;
    private Systemactivities systemactivities;
    private String mcid;
    private String fssid;
    private String cptid;
    private Date creationtime;
    private Date localavailabletime;

    public Mccpts() {
    }

	
    /**
     * Leaves fssid null, so callers of getFssid must handle null when this constructor was used.
     */
    public Mccpts(String taskrunid, Systemactivities systemactivities, String mcid, String cptid, Date creationtime, Date localavailabletime) {
        this.taskrunid = taskrunid;
        this.systemactivities = systemactivities;
        this.mcid = mcid;
        this.cptid = cptid;
        this.creationtime = creationtime;
        this.localavailabletime = localavailabletime;
    }
    /**
     * Fills all seven fields, with fssid placed between mcid and cptid; swapping these same-typed
     * strings would compile but store them in the wrong fields.
     */
    public Mccpts(String taskrunid, Systemactivities systemactivities, String mcid, String fssid, String cptid, Date creationtime, Date localavailabletime) {
       this.taskrunid = taskrunid;
       this.systemactivities = systemactivities;
       this.mcid = mcid;
       this.fssid = fssid;
       this.cptid = cptid;
       this.creationtime = creationtime;
       this.localavailabletime = localavailabletime;
    }
   
    public String getTaskrunid() {
        return this.taskrunid;
    }
    
    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }
    
    public Systemactivities getSystemactivities() {
        return this.systemactivities;
    }
    
    public void setSystemactivities(Systemactivities systemactivities) {
        this.systemactivities = systemactivities;
    }
    
    public String getMcid() {
        return this.mcid;
    }
    
    public void setMcid(String mcid) {
        this.mcid = mcid;
    }
    
    public String getFssid() {
        return this.fssid;
    }
    
    public void setFssid(String fssid) {
        this.fssid = fssid;
    }
    
    public String getCptid() {
        return this.cptid;
    }
    
    public void setCptid(String cptid) {
        this.cptid = cptid;
    }
    
    public Date getCreationtime() {
        return this.creationtime;
    }
    
    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }
    
    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }
    
    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }
}
