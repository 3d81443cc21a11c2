/*
 * Holds one record keyed by a two-part ModuleinstancerunsId and linked to a Taskruns object and to
 * three sets of related objects. All state sits in private fields that plain getters and setters
 * read and write, with no checks or derived values, so any rule about the data must be kept by the
 * code that fills it. The no-argument constructor leaves every field null except the three sets,
 * which start empty. The other two constructors copy their arguments straight into the fields.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Moduleinstanceruns implements Serializable {

    private ModuleinstancerunsId id;
    private Taskruns taskruns;
    /**
     * Only the full constructor or the setter fills this, so after the four-argument constructor
     * it stays null.
     */
    private String previoustaskrunid;
    private Date creationtime;
    private Date localavailabletime;
    /**
     * Each set starts as an empty HashSet, so a getter on a freshly built object returns an empty
     * set rather than null. Duplicates are decided by the element types' own equals and hashCode.
     */
    private Set<Warmstates> warmstateses = new HashSet<Warmstates>(0);
    private Set<Reports> reportses = new HashSet<Reports>(0);
    private Set<Currentmoduleinstanceruns> currentmoduleinstancerunses = new HashSet<Currentmoduleinstanceruns>(0);

    public Moduleinstanceruns() {
    }

    /**
     * Fills the id, the Taskruns link and both times; previoustaskrunid stays null and the three
     * sets keep their empty defaults.
     */
    public Moduleinstanceruns(ModuleinstancerunsId id, Taskruns taskruns, Date creationtime, Date localavailabletime) {
        this.id = id;
        this.taskruns = taskruns;
        this.creationtime = creationtime;
        this.localavailabletime = localavailabletime;
    }

    /**
     * Keeps the given sets by reference, so later changes through the caller's set show up here
     * and the reverse; a null set argument replaces the empty default, and the getter then returns
     * null.
     */
    public Moduleinstanceruns(ModuleinstancerunsId id, Taskruns taskruns, String previoustaskrunid, Date creationtime, Date localavailabletime, Set<Warmstates> warmstateses, Set<Reports> reportses, Set<Currentmoduleinstanceruns> currentmoduleinstancerunses) {
        this.id = id;
        this.taskruns = taskruns;
        this.previoustaskrunid = previoustaskrunid;
        this.creationtime = creationtime;
        this.localavailabletime = localavailabletime;
        this.warmstateses = warmstateses;
        this.reportses = reportses;
        this.currentmoduleinstancerunses = currentmoduleinstancerunses;
    }

    public ModuleinstancerunsId getId() {
        return this.id;
    }

    public void setId(ModuleinstancerunsId id) {
        this.id = id;
    }

    public Taskruns getTaskruns() {
        return this.taskruns;
    }

    public void setTaskruns(Taskruns taskruns) {
        this.taskruns = taskruns;
    }

    public String getPrevioustaskrunid() {
        return this.previoustaskrunid;
    }

    public void setPrevioustaskrunid(String previoustaskrunid) {
        this.previoustaskrunid = previoustaskrunid;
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

    /**
     * Returns the stored set itself, not a copy, so adding to or removing from it changes this
     * object directly.
     */
    public Set<Warmstates> getWarmstateses() {
        return this.warmstateses;
    }

    /**
     * Swaps in the given set object, dropping the previous one rather than merging into it.
     */
    public void setWarmstateses(Set<Warmstates> warmstateses) {
        this.warmstateses = warmstateses;
    }

    public Set<Reports> getReportses() {
        return this.reportses;
    }

    public void setReportses(Set<Reports> reportses) {
        this.reportses = reportses;
    }

    public Set<Currentmoduleinstanceruns> getCurrentmoduleinstancerunses() {
        return this.currentmoduleinstancerunses;
    }

    public void setCurrentmoduleinstancerunses(Set<Currentmoduleinstanceruns> currentmoduleinstancerunses) {
        this.currentmoduleinstancerunses = currentmoduleinstancerunses;
    }

}
