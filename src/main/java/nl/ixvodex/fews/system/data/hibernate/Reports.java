/*
 * Carries one stored report: a composite ReportsId key, a link to a Moduleinstanceruns object, the
 * report content as bytes in blob, and creation, expiry and local availability timestamps. Every
 * field is plain storage with a getter and setter and no logic. The two full constructors differ
 * only in whether expirytime is set. The no-arg constructor leaves every field null.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Reports  implements Serializable {


     /**
      * Identity of the report: ReportsId supplies equals and hashCode over reportid, taskrunid and
      * moduleinstanceid. Reports itself does not override them, so two Reports objects with equal
      * ids are still unequal unless they are the same instance.
      */
     private ReportsId id;
     private Moduleinstanceruns moduleinstanceruns;
     private String subjecttaskrunid;
     private Date creationtime;
     /**
      * The array is stored and returned by reference, not copied. A caller that changes the array
      * after passing it in, or after calling getBlob, changes this object's content too.
      */
     private byte[] blob;
     private String subdirname;
     private Date expirytime;
     private Date localavailabletime;

    public Reports() {
    }

	
    /**
     * Leaves expirytime null; the eight-argument constructor below is the one that sets it.
     */
    public Reports(ReportsId id, Moduleinstanceruns moduleinstanceruns, String subjecttaskrunid, Date creationtime, byte[] blob, String subdirname, Date localavailabletime) {
        this.id = id;
        this.moduleinstanceruns = moduleinstanceruns;
        this.subjecttaskrunid = subjecttaskrunid;
        this.creationtime = creationtime;
        this.blob = blob;
        this.subdirname = subdirname;
        this.localavailabletime = localavailabletime;
    }
    public Reports(ReportsId id, Moduleinstanceruns moduleinstanceruns, String subjecttaskrunid, Date creationtime, byte[] blob, String subdirname, Date expirytime, Date localavailabletime) {
       this.id = id;
       this.moduleinstanceruns = moduleinstanceruns;
       this.subjecttaskrunid = subjecttaskrunid;
       this.creationtime = creationtime;
       this.blob = blob;
       this.subdirname = subdirname;
       this.expirytime = expirytime;
       this.localavailabletime = localavailabletime;
    }
   
    public ReportsId getId() {
        return this.id;
    }
    
    public void setId(ReportsId id) {
        this.id = id;
    }
    public Moduleinstanceruns getModuleinstanceruns() {
        return this.moduleinstanceruns;
    }
    
    public void setModuleinstanceruns(Moduleinstanceruns moduleinstanceruns) {
        this.moduleinstanceruns = moduleinstanceruns;
    }
    public String getSubjecttaskrunid() {
        return this.subjecttaskrunid;
    }
    
    public void setSubjecttaskrunid(String subjecttaskrunid) {
        this.subjecttaskrunid = subjecttaskrunid;
    }
    public Date getCreationtime() {
        return this.creationtime;
    }
    
    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }
    public byte[] getBlob() {
        return this.blob;
    }
    
    public void setBlob(byte[] blob) {
        this.blob = blob;
    }
    public String getSubdirname() {
        return this.subdirname;
    }
    
    public void setSubdirname(String subdirname) {
        this.subdirname = subdirname;
    }
    public Date getExpirytime() {
        return this.expirytime;
    }
    
    public void setExpirytime(Date expirytime) {
        this.expirytime = expirytime;
    }
    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }
    
    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }




}
