/*
 * Holds one time series record as a mutable, serializable bean. It stores a TimeseriesId key, a
 * Systemactivities reference, identifying strings, begin and end dates, int codes, a byte array
 * payload and several further dates and optional values. Callers build it empty, with the 15-value
 * constructor or with the 22-value constructor, then read and change it through getter/setter
 * pairs. No method validates or derives anything, so each getter returns exactly what the last
 * constructor or setter stored, null included. The class defines no equals or hashCode, so
 * instances compare by Object identity, while key comparison is done by TimeseriesId.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;

@SuppressWarnings("PMD")
public class Timeseries  implements java.io.Serializable {


     /**
      * Composite key whose own equals and hashCode use both of its string parts; comparing two
      * Timeseries objects does not consult it.
      */
     private TimeseriesId id;
     /**
      * Reference to a Systemactivities object; this class only stores and returns it.
      */
     private Systemactivities systemactivities;
     private String taskrunid;
     private String moduleinstanceid;
     private String parameterid;
     private String locationid;
     private Date begintime;
     private Date endtime;
     /**
      * Primitive int, so it can never be null; after the no-argument constructor it reads 0 until
      * set.
      */
     private int timeseriestype;
     private String ensemblememberid;
     /**
      * The same array reference is kept by the constructors and setter and handed out by the
      * getter, so writes into that array show up in this object.
      */
     private byte[] blob;
     private Date creationtime;
     /**
      * Like timeseriestype, an int that reads 0 when never set; any int value is accepted.
      */
     private int synchlevel;
     private Date expirytime;
     private Date localavailabletime;
     private int valuetype;
     private String timestepid;
     private Date externalforecastingstarttime;
     /**
      * Boxed, unlike the int codes, so null means unset; unboxing a null result of getConstantflag
      * into an int throws NullPointerException.
      */
     private Integer constantflag;
     /**
      * Boxed Double that stays null unless the full constructor or the setter gives it a value;
      * nothing compares it with the blob contents.
      */
     private Double maxvalue;
     private String modifierid;
     private String sampleid;

    /**
     * Leaves every reference field null and every int field 0; fields are then filled through the
     * setters.
     */
    public Timeseries() {
    }

	
    /**
     * Fills 15 of the 22 fields; taskrunid, expirytime, externalforecastingstarttime,
     * constantflag, maxvalue, modifierid and sampleid stay null. No argument is checked, so nulls
     * and a begintime later than endtime are stored as given.
     */
    public Timeseries(TimeseriesId id, Systemactivities systemactivities, String moduleinstanceid, String parameterid, String locationid, Date begintime, Date endtime, int timeseriestype, String ensemblememberid, byte[] blob, Date creationtime, int synchlevel, Date localavailabletime, int valuetype, String timestepid) {
        this.id = id;
        this.systemactivities = systemactivities;
        this.moduleinstanceid = moduleinstanceid;
        this.parameterid = parameterid;
        this.locationid = locationid;
        this.begintime = begintime;
        this.endtime = endtime;
        this.timeseriestype = timeseriestype;
        this.ensemblememberid = ensemblememberid;
        this.blob = blob;
        this.creationtime = creationtime;
        this.synchlevel = synchlevel;
        this.localavailabletime = localavailabletime;
        this.valuetype = valuetype;
        this.timestepid = timestepid;
    }
    /**
     * Fills all 22 fields in declaration order; as in the shorter constructor, every argument is
     * stored unchecked.
     */
    public Timeseries(TimeseriesId id, Systemactivities systemactivities, String taskrunid, String moduleinstanceid, String parameterid, String locationid, Date begintime, Date endtime, int timeseriestype, String ensemblememberid, byte[] blob, Date creationtime, int synchlevel, Date expirytime, Date localavailabletime, int valuetype, String timestepid, Date externalforecastingstarttime, Integer constantflag, Double maxvalue, String modifierid, String sampleid) {
       this.id = id;
       this.systemactivities = systemactivities;
       this.taskrunid = taskrunid;
       this.moduleinstanceid = moduleinstanceid;
       this.parameterid = parameterid;
       this.locationid = locationid;
       this.begintime = begintime;
       this.endtime = endtime;
       this.timeseriestype = timeseriestype;
       this.ensemblememberid = ensemblememberid;
       this.blob = blob;
       this.creationtime = creationtime;
       this.synchlevel = synchlevel;
       this.expirytime = expirytime;
       this.localavailabletime = localavailabletime;
       this.valuetype = valuetype;
       this.timestepid = timestepid;
       this.externalforecastingstarttime = externalforecastingstarttime;
       this.constantflag = constantflag;
       this.maxvalue = maxvalue;
       this.modifierid = modifierid;
       this.sampleid = sampleid;
    }
   
    public TimeseriesId getId() {
        return this.id;
    }
    
    public void setId(TimeseriesId id) {
        this.id = id;
    }
    public Systemactivities getSystemactivities() {
        return this.systemactivities;
    }
    
    public void setSystemactivities(Systemactivities systemactivities) {
        this.systemactivities = systemactivities;
    }
    public String getTaskrunid() {
        return this.taskrunid;
    }
    
    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }
    public String getModuleinstanceid() {
        return this.moduleinstanceid;
    }
    
    public void setModuleinstanceid(String moduleinstanceid) {
        this.moduleinstanceid = moduleinstanceid;
    }
    public String getParameterid() {
        return this.parameterid;
    }
    
    public void setParameterid(String parameterid) {
        this.parameterid = parameterid;
    }
    public String getLocationid() {
        return this.locationid;
    }
    
    public void setLocationid(String locationid) {
        this.locationid = locationid;
    }
    public Date getBegintime() {
        return this.begintime;
    }
    
    public void setBegintime(Date begintime) {
        this.begintime = begintime;
    }
    public Date getEndtime() {
        return this.endtime;
    }
    
    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }
    public int getTimeseriestype() {
        return this.timeseriestype;
    }
    
    public void setTimeseriestype(int timeseriestype) {
        this.timeseriestype = timeseriestype;
    }
    public String getEnsemblememberid() {
        return this.ensemblememberid;
    }
    
    public void setEnsemblememberid(String ensemblememberid) {
        this.ensemblememberid = ensemblememberid;
    }
    /**
     * Returns the stored array itself rather than a copy.
     */
    public byte[] getBlob() {
        return this.blob;
    }
    
    public void setBlob(byte[] blob) {
        this.blob = blob;
    }
    public Date getCreationtime() {
        return this.creationtime;
    }
    
    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }
    public int getSynchlevel() {
        return this.synchlevel;
    }
    
    public void setSynchlevel(int synchlevel) {
        this.synchlevel = synchlevel;
    }
    /**
     * Null on objects built with the shorter constructor until setExpirytime is called.
     */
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
    public int getValuetype() {
        return this.valuetype;
    }
    
    public void setValuetype(int valuetype) {
        this.valuetype = valuetype;
    }
    public String getTimestepid() {
        return this.timestepid;
    }
    
    public void setTimestepid(String timestepid) {
        this.timestepid = timestepid;
    }
    public Date getExternalforecastingstarttime() {
        return this.externalforecastingstarttime;
    }
    
    public void setExternalforecastingstarttime(Date externalforecastingstarttime) {
        this.externalforecastingstarttime = externalforecastingstarttime;
    }
    public Integer getConstantflag() {
        return this.constantflag;
    }
    
    public void setConstantflag(Integer constantflag) {
        this.constantflag = constantflag;
    }
    public Double getMaxvalue() {
        return this.maxvalue;
    }
    
    public void setMaxvalue(Double maxvalue) {
        this.maxvalue = maxvalue;
    }
    public String getModifierid() {
        return this.modifierid;
    }
    
    public void setModifierid(String modifierid) {
        this.modifierid = modifierid;
    }
    public String getSampleid() {
        return this.sampleid;
    }
    
    public void setSampleid(String sampleid) {
        this.sampleid = sampleid;
    }




}
