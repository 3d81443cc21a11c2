/*
 * Represents one activity record keyed by the taskrunid string, with a type string and an
 * availability time. It also carries seven sets of related objects: task runs, reports, sessions,
 * log entries, archives, time series and Mccpts. Each set starts empty, so a freshly built
 * instance can be filled by adding to what the getters return. The ten-argument constructor
 * instead installs the caller's sets wholesale. All members are plain get/set accessors with no
 * checks.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Systemactivities implements java.io.Serializable {

    /**
     * The only identifying field. Because equals is not overridden, two instances with the same
     * taskrunid are still different objects to any set or map.
     */
    private String taskrunid;
    private String taskruntype;
    private Date localavailabletime;
    /**
     * An initial capacity of 0 keeps each unused set small until an element is added.
     */
    private Set<Taskruns> taskrunses = new HashSet<Taskruns>(0);
    private Set<Sysreports> sysreportses = new HashSet<Sysreports>(0);
    private Set<Fewssessions> fewssessionses = new HashSet<Fewssessions>(0);
    private Set<Logentries> logentrieses = new HashSet<Logentries>(0);
    private Set<Archives> archiveses = new HashSet<Archives>(0);
    private Set<Timeseries> timeserieses = new HashSet<Timeseries>(0);
    private Set<Mccpts> mccptses = new HashSet<Mccpts>(0);

    public Systemactivities() {
    }

    /**
     * Leaves all seven sets at their empty initial values.
     */
    public Systemactivities(String taskrunid, String taskruntype, Date localavailabletime) {
        this.taskrunid = taskrunid;
        this.taskruntype = taskruntype;
        this.localavailabletime = localavailabletime;
    }

    /**
     * Each set argument replaces the matching empty set by reference. A null argument makes that
     * getter return null.
     */
    public Systemactivities(String taskrunid, String taskruntype, Date localavailabletime, Set<Taskruns> taskrunses, 
                             Set<Sysreports> sysreportses, Set<Fewssessions> fewssessionses, Set<Logentries> logentrieses, 
                             Set<Archives> archiveses, Set<Timeseries> timeserieses, Set<Mccpts> mccptses) {
        this.taskrunid = taskrunid;
        this.taskruntype = taskruntype;
        this.localavailabletime = localavailabletime;
        this.taskrunses = taskrunses;
        this.sysreportses = sysreportses;
        this.fewssessionses = fewssessionses;
        this.logentrieses = logentrieses;
        this.archiveses = archiveses;
        this.timeserieses = timeserieses;
        this.mccptses = mccptses;
    }

    public String getTaskrunid() {
        return this.taskrunid;
    }

    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }

    public String getTaskruntype() {
        return this.taskruntype;
    }

    public void setTaskruntype(String taskruntype) {
        this.taskruntype = taskruntype;
    }

    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }

    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }

    /**
     * Each of the seven getters returns the stored set itself, so callers change the relationship
     * in place.
     */
    public Set<Taskruns> getTaskrunses() {
        return this.taskrunses;
    }

    public void setTaskrunses(Set<Taskruns> taskrunses) {
        this.taskrunses = taskrunses;
    }

    public Set<Sysreports> getSysreportses() {
        return this.sysreportses;
    }

    public void setSysreportses(Set<Sysreports> sysreportses) {
        this.sysreportses = sysreportses;
    }

    public Set<Fewssessions> getFewssessionses() {
        return this.fewssessionses;
    }

    public void setFewssessionses(Set<Fewssessions> fewssessionses) {
        this.fewssessionses = fewssessionses;
    }

    public Set<Logentries> getLogentrieses() {
        return this.logentrieses;
    }

    public void setLogentrieses(Set<Logentries> logentrieses) {
        this.logentrieses = logentrieses;
    }

    public Set<Archives> getArchiveses() {
        return this.archiveses;
    }

    public void setArchiveses(Set<Archives> archiveses) {
        this.archiveses = archiveses;
    }

    public Set<Timeseries> getTimeserieses() {
        return this.timeserieses;
    }

    public void setTimeserieses(Set<Timeseries> timeserieses) {
        this.timeserieses = timeserieses;
    }

    public Set<Mccpts> getMccptses() {
        return this.mccptses;
    }

    public void setMccptses(Set<Mccpts> mccptses) {
        this.mccptses = mccptses;
    }

}
