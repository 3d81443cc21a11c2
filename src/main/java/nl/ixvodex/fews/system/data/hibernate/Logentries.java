/*
 * Holds one log entry keyed by LogentriesId and linked to a Systemactivities object. It also
 * carries a module instance id, numeric log type and level, a creation time, an event code, an
 * acknowledgement flag, a message, and expiry and local-availability times. The shorter
 * constructor sets only the seven fields it takes. The longer one sets all eleven. All accessors
 * store and return values as given.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Logentries implements Serializable {


    private LogentriesId id;
    /**
     * Reference to the linked Systemactivities object, assigned by both constructors and replaced
     * only through setSystemactivities.
     */
    private Systemactivities systemactivities;
    private String moduleinstanceid;
    /**
     * Primitive int, like loglevel, so both read 0 on an object built with the empty constructor
     * rather than null.
     */
    private int logtype;
    private Date logcreationtime;
    private int loglevel;
    private String eventcode;
    /**
     * Integer rather than int, so it can be null. It stays null after the shorter constructor,
     * which is distinct from any numeric value.
     */
    private Integer eventacknowledged;
    private String logmessage;
    private Date expirytime;
    private Date localavailabletime;

    public Logentries() {
    }

	
    /**
     * Leaves moduleinstanceid, eventcode, eventacknowledged and expirytime null; only the fields
     * taken here are assigned.
     */
    public Logentries(LogentriesId id, Systemactivities systemactivities, int logtype, Date logcreationtime, int loglevel, String logmessage, Date localavailabletime) {
        this.id = id;
        this.systemactivities = systemactivities;
        this.logtype = logtype;
        this.logcreationtime = logcreationtime;
        this.loglevel = loglevel;
        this.logmessage = logmessage;
        this.localavailabletime = localavailabletime;
    }
    /**
     * Neighbouring arguments share types (int, String, Date), so swapping logtype with loglevel,
     * or expirytime with localavailabletime, still compiles.
     */
    public Logentries(LogentriesId id, Systemactivities systemactivities, String moduleinstanceid, int logtype, Date logcreationtime, int loglevel, String eventcode, Integer eventacknowledged, String logmessage, Date expirytime, Date localavailabletime) {
       this.id = id;
       this.systemactivities = systemactivities;
       this.moduleinstanceid = moduleinstanceid;
       this.logtype = logtype;
       this.logcreationtime = logcreationtime;
       this.loglevel = loglevel;
       this.eventcode = eventcode;
       this.eventacknowledged = eventacknowledged;
       this.logmessage = logmessage;
       this.expirytime = expirytime;
       this.localavailabletime = localavailabletime;
    }
   
    public LogentriesId getId() {
        return this.id;
    }

    public void setId(LogentriesId id) {
        this.id = id;
    }
    public Systemactivities getSystemactivities() {
        return this.systemactivities;
    }

    public void setSystemactivities(Systemactivities systemactivities) {
        this.systemactivities = systemactivities;
    }
    public String getModuleinstanceid() {
        return this.moduleinstanceid;
    }

    public void setModuleinstanceid(String moduleinstanceid) {
        this.moduleinstanceid = moduleinstanceid;
    }
    public int getLogtype() {
        return this.logtype;
    }

    public void setLogtype(int logtype) {
        this.logtype = logtype;
    }
    public Date getLogcreationtime() {
        return this.logcreationtime;
    }

    public void setLogcreationtime(Date logcreationtime) {
        this.logcreationtime = logcreationtime;
    }
    public int getLoglevel() {
        return this.loglevel;
    }

    public void setLoglevel(int loglevel) {
        this.loglevel = loglevel;
    }
    public String getEventcode() {
        return this.eventcode;
    }

    public void setEventcode(String eventcode) {
        this.eventcode = eventcode;
    }
    public Integer getEventacknowledged() {
        return this.eventacknowledged;
    }

    public void setEventacknowledged(Integer eventacknowledged) {
        this.eventacknowledged = eventacknowledged;
    }
    public String getLogmessage() {
        return this.logmessage;
    }

    public void setLogmessage(String logmessage) {
        this.logmessage = logmessage;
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
