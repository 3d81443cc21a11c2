/*
 * Holds one threshold event as a mutable record, keyed by a separate ThresholdeventsId object that
 * pairs a task run id with an entry number. The other fields name the module instance, threshold
 * value set, parameter, location and threshold involved. They also give the event time and value
 * and carry action, issue, expiry and bookkeeping values. The record defines no equals or hashCode
 * of its own, so two instances compare by identity; records are compared by key through their id
 * objects.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

public class Thresholdevents implements Serializable {

    /**
     * Composite key held as its own object and stored by reference, so changing the id's fields
     * after assigning it changes this record's key too.
     */
    private ThresholdeventsId id;
    private String moduleinstanceid;
    private String thresholdvaluesetid;
    private String parameterid;
    private String locationid;
    private String thresholdid;
    private String rateofchange;
    private String unitfromtimestep;
    /**
     * Arbitrary-precision integer, so values beyond the long range are kept without overflow; both
     * constructors take it, unlike the optional fields.
     */
    private BigInteger thresholdintid;
    private String timeseriestype;
    private Date eventtime;
    /**
     * Primitive double: a record from the no-argument constructor reports 0.0 until set, a missing
     * value cannot be stored as null, and NaN is kept as given.
     */
    private double eventvalue;
    private String eventactionid;
    /**
     * Wrapper type that may be null; unboxing a null into an int throws NullPointerException.
     */
    private Integer eventissued;
    private Date creationtime;
    private Date expirytime;
    /**
     * Held as a Date, separate from the task run id string in the key; nothing here checks the two
     * against each other.
     */
    private Date taskrunidtimezero;
    private Date localavailabletime;
    private Date modificationtime;

    public Thresholdevents() {
    }

    /**
     * Short form: leaves rateofchange, unitfromtimestep, eventactionid, eventissued, expirytime
     * and taskrunidtimezero null; the event value must be given because the field is primitive.
     */
    public Thresholdevents(ThresholdeventsId id, String moduleinstanceid, String thresholdvaluesetid, String parameterid, String locationid, String thresholdid, BigInteger thresholdintid, String timeseriestype, Date eventtime, double eventvalue, Date creationtime, Date localavailabletime, Date modificationtime) {
        this.id = id;
        this.moduleinstanceid = moduleinstanceid;
        this.thresholdvaluesetid = thresholdvaluesetid;
        this.parameterid = parameterid;
        this.locationid = locationid;
        this.thresholdid = thresholdid;
        this.thresholdintid = thresholdintid;
        this.timeseriestype = timeseriestype;
        this.eventtime = eventtime;
        this.eventvalue = eventvalue;
        this.creationtime = creationtime;
        this.localavailabletime = localavailabletime;
        this.modificationtime = modificationtime;
    }

    /**
     * Full form: every field is set from its argument with no validation or copying, so a caller
     * that later mutates a passed Date changes this record as well.
     */
    public Thresholdevents(ThresholdeventsId id, String moduleinstanceid, String thresholdvaluesetid, String parameterid, String locationid, String thresholdid, String rateofchange, String unitfromtimestep, BigInteger thresholdintid, String timeseriestype, Date eventtime, double eventvalue, String eventactionid, Integer eventissued, Date creationtime, Date expirytime, Date taskrunidtimezero, Date localavailabletime, Date modificationtime) {
        this.id = id;
        this.moduleinstanceid = moduleinstanceid;
        this.thresholdvaluesetid = thresholdvaluesetid;
        this.parameterid = parameterid;
        this.locationid = locationid;
        this.thresholdid = thresholdid;
        this.rateofchange = rateofchange;
        this.unitfromtimestep = unitfromtimestep;
        this.thresholdintid = thresholdintid;
        this.timeseriestype = timeseriestype;
        this.eventtime = eventtime;
        this.eventvalue = eventvalue;
        this.eventactionid = eventactionid;
        this.eventissued = eventissued;
        this.creationtime = creationtime;
        this.expirytime = expirytime;
        this.taskrunidtimezero = taskrunidtimezero;
        this.localavailabletime = localavailabletime;
        this.modificationtime = modificationtime;
    }

    /**
     * Returns the key object itself, so setters called on it alter this record's key.
     */
    public ThresholdeventsId getId() {
        return this.id;
    }

    public void setId(ThresholdeventsId id) {
        this.id = id;
    }

    public String getModuleinstanceid() {
        return this.moduleinstanceid;
    }

    public void setModuleinstanceid(String moduleinstanceid) {
        this.moduleinstanceid = moduleinstanceid;
    }

    public String getThresholdvaluesetid() {
        return this.thresholdvaluesetid;
    }

    public void setThresholdvaluesetid(String thresholdvaluesetid) {
        this.thresholdvaluesetid = thresholdvaluesetid;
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

    public String getThresholdid() {
        return this.thresholdid;
    }

    public void setThresholdid(String thresholdid) {
        this.thresholdid = thresholdid;
    }

    public String getRateofchange() {
        return this.rateofchange;
    }

    public void setRateofchange(String rateofchange) {
        this.rateofchange = rateofchange;
    }

    public String getUnitfromtimestep() {
        return this.unitfromtimestep;
    }

    public void setUnitfromtimestep(String unitfromtimestep) {
        this.unitfromtimestep = unitfromtimestep;
    }

    public BigInteger getThresholdintid() {
        return this.thresholdintid;
    }

    public void setThresholdintid(BigInteger thresholdintid) {
        this.thresholdintid = thresholdintid;
    }

    public String getTimeseriestype() {
        return this.timeseriestype;
    }

    public void setTimeseriestype(String timeseriestype) {
        this.timeseriestype = timeseriestype;
    }

    /**
     * Returns the stored Date object; mutating it changes this record's event time.
     */
    public Date getEventtime() {
        return this.eventtime;
    }

    public void setEventtime(Date eventtime) {
        this.eventtime = eventtime;
    }

    public double getEventvalue() {
        return this.eventvalue;
    }

    public void setEventvalue(double eventvalue) {
        this.eventvalue = eventvalue;
    }

    public String getEventactionid() {
        return this.eventactionid;
    }

    public void setEventactionid(String eventactionid) {
        this.eventactionid = eventactionid;
    }

    public Integer getEventissued() {
        return this.eventissued;
    }

    public void setEventissued(Integer eventissued) {
        this.eventissued = eventissued;
    }

    public Date getCreationtime() {
        return this.creationtime;
    }

    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }

    public Date getExpirytime() {
        return this.expirytime;
    }

    public void setExpirytime(Date expirytime) {
        this.expirytime = expirytime;
    }

    public Date getTaskrunidtimezero() {
        return this.taskrunidtimezero;
    }

    public void setTaskrunidtimezero(Date taskrunidtimezero) {
        this.taskrunidtimezero = taskrunidtimezero;
    }

    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }

    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }

    public Date getModificationtime() {
        return this.modificationtime;
    }

    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }

}
