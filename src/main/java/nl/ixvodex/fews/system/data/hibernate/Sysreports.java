/*
 * Holds one system report: the rendered content in blob, a one-byte renderformat code, the
 * report's mcid and name, timestamps, and links to its Systemactivities, Sysreportstyles and
 * Sysreporttemplates objects. Unlike Reports, there is no separate id class; taskrunid is a plain
 * String field, and equals and hashCode are Object's. Sysreportstyles keeps a set of these
 * objects, so a report and its style point at each other. Setting sysreportstyles here only
 * assigns the field and does not add this report to that style's set.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Sysreports  implements Serializable {


     private String taskrunid;
     private Systemactivities systemactivities;
     private Sysreportstyles sysreportstyles;
     private Sysreporttemplates sysreporttemplates;
     private String reportmcid;
     private String reportname;
     private Date creationtime;
     /**
      * Stored and returned by reference, not copied. Changing the array after passing it in, or
      * after getBlob, changes this object's content.
      */
     private byte[] blob;
     /**
      * A primitive byte, so it can hold -128 to 127 and is 0 after the no-arg constructor. This
      * class gives no meaning to any code value and does not check it.
      */
     private byte renderformat;
     private Date expirytime;
     private Date localavailabletime;

    public Sysreports() {
    }

	
    /**
     * Leaves expirytime null; the eleven-argument constructor below is the one that sets it.
     */
    public Sysreports(String taskrunid, Systemactivities systemactivities, Sysreportstyles sysreportstyles, Sysreporttemplates sysreporttemplates, String reportmcid, String reportname, Date creationtime, byte[] blob, byte renderformat, Date localavailabletime) {
        this.taskrunid = taskrunid;
        this.systemactivities = systemactivities;
        this.sysreportstyles = sysreportstyles;
        this.sysreporttemplates = sysreporttemplates;
        this.reportmcid = reportmcid;
        this.reportname = reportname;
        this.creationtime = creationtime;
        this.blob = blob;
        this.renderformat = renderformat;
        this.localavailabletime = localavailabletime;
    }
    /**
     * Identical to the constructor above except that it also assigns expirytime.
     */
    public Sysreports(String taskrunid, Systemactivities systemactivities, Sysreportstyles sysreportstyles, Sysreporttemplates sysreporttemplates, String reportmcid, String reportname, Date creationtime, byte[] blob, byte renderformat, Date expirytime, Date localavailabletime) {
       this.taskrunid = taskrunid;
       this.systemactivities = systemactivities;
       this.sysreportstyles = sysreportstyles;
       this.sysreporttemplates = sysreporttemplates;
       this.reportmcid = reportmcid;
       this.reportname = reportname;
       this.creationtime = creationtime;
       this.blob = blob;
       this.renderformat = renderformat;
       this.expirytime = expirytime;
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
    public Sysreportstyles getSysreportstyles() {
        return this.sysreportstyles;
    }
    
    public void setSysreportstyles(Sysreportstyles sysreportstyles) {
        this.sysreportstyles = sysreportstyles;
    }
    public Sysreporttemplates getSysreporttemplates() {
        return this.sysreporttemplates;
    }
    
    public void setSysreporttemplates(Sysreporttemplates sysreporttemplates) {
        this.sysreporttemplates = sysreporttemplates;
    }
    public String getReportmcid() {
        return this.reportmcid;
    }
    
    public void setReportmcid(String reportmcid) {
        this.reportmcid = reportmcid;
    }
    public String getReportname() {
        return this.reportname;
    }
    
    public void setReportname(String reportname) {
        this.reportname = reportname;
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
    public byte getRenderformat() {
        return this.renderformat;
    }
    
    public void setRenderformat(byte renderformat) {
        this.renderformat = renderformat;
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
