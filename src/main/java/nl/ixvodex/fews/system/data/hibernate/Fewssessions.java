/*
 * Holds one record keyed by taskrunid, linked to a Systemactivities object and carrying ocaddress,
 * userid, sessionmcid and four Date values: logintime, lastrequesttime, modificationtime and
 * localavailabletime. A minimal and a full constructor differ only in whether lastrequesttime is
 * supplied. Every getter and setter stores or returns its field unchanged, with no checks or
 * derived values.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;

public class Fewssessions implements java.io.Serializable {

    // Fields

    private String taskrunid;
    /**
     * A single related object held by reference; nothing here keeps it consistent with taskrunid.
     */
    private Systemactivities systemactivities;
    private String ocaddress;
    private String userid;
    private String sessionmcid;
    /**
     * The Date fields are mutable objects stored by reference, so changing a Date the caller still
     * holds also changes this record.
     */
    private Date logintime;
    private Date lastrequesttime;
    private Date modificationtime;
    private Date localavailabletime;

    // Constructors

    /** default constructor */
    public Fewssessions() {
    }

    /** minimal constructor */
    public Fewssessions(String taskrunid, Systemactivities systemactivities, String ocaddress, String userid, String sessionmcid, Date logintime, Date modificationtime, Date localavailabletime) {
        // Sets every field except lastrequesttime, which stays null until the setter or the full
        // constructor supplies it.
        this.taskrunid = taskrunid;
        this.systemactivities = systemactivities;
        this.ocaddress = ocaddress;
        this.userid = userid;
        this.sessionmcid = sessionmcid;
        this.logintime = logintime;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
    }

    /** full constructor */
    public Fewssessions(String taskrunid, Systemactivities systemactivities, String ocaddress, String userid, String sessionmcid, Date logintime, Date lastrequesttime, Date modificationtime, Date localavailabletime) {
        this.taskrunid = taskrunid;
        this.systemactivities = systemactivities;
        this.ocaddress = ocaddress;
        this.userid = userid;
        this.sessionmcid = sessionmcid;
        this.logintime = logintime;
        // The only extra value over the minimal constructor; nothing checks that it falls after
        // logintime.
        this.lastrequesttime = lastrequesttime;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
    }

    // Property accessors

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

    public String getOcaddress() {
        return this.ocaddress;
    }
    
    public void setOcaddress(String ocaddress) {
        this.ocaddress = ocaddress;
    }

    public String getUserid() {
        return this.userid;
    }
    
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSessionmcid() {
        return this.sessionmcid;
    }
    
    public void setSessionmcid(String sessionmcid) {
        this.sessionmcid = sessionmcid;
    }

    public Date getLogintime() {
        return this.logintime;
    }
    
    public void setLogintime(Date logintime) {
        this.logintime = logintime;
    }

    public Date getLastrequesttime() {
        // Returns null for objects built with the minimal or no-arg constructor unless the setter
        // has been called.
        return this.lastrequesttime;
    }
    
    public void setLastrequesttime(Date lastrequesttime) {
        // Accepts any Date, including null or one earlier than logintime, without checks.
        this.lastrequesttime = lastrequesttime;
    }

    public Date getModificationtime() {
        return this.modificationtime;
    }
    
    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }

    public Date getLocalavailabletime() {
        // Returns the stored Date itself, so changing it through the result alters this record.
        return this.localavailabletime;
    }
    
    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }

}
