/*
 * Holds one run of a task as a mutable record: a task reference, an activity reference, dispatch
 * identifiers and times, a status string, expiry and bookkeeping times, and two child collections.
 * Objects are filled either through the no-argument constructor and then setters, or through one
 * of two constructors. They are read back through plain getters that do no conversion or checking.
 * The task link is two-sided: Tasks keeps a set of these runs while each run points at its Tasks,
 * and neither class updates the other side, so callers must keep both in step.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Taskruns implements Serializable {

    private String taskrunid;
    /**
     * Points back to the owning task; setting it does not add this run to that task's run set.
     */
    private Tasks tasks;
    private Systemactivities systemactivities;
    private String taskdispatchmcid;
    private String taskdispatchfssid;
    private Date taskdispatchtime;
    private Date scheduleddispatchtime;
    private String taskrunstatus;
    private Date expirytime;
    private Date modificationtime;
    private Date localavailabletime;
    /**
     * Both child sets start empty rather than null, so code iterating a freshly built object needs
     * no null check; the constructor argument requests an initial capacity of zero.
     */
    private Set<Moduleinstanceruns> moduleinstancerunses = new HashSet<>(0);
    private Set<Taskruncompletions> taskruncompletionses = new HashSet<>(0);

    public Taskruns() {
    }

    /**
     * Short form: leaves the FSS dispatch id and the expiry time null and keeps the two empty
     * default sets.
     */
    public Taskruns(String taskrunid, Tasks tasks, Systemactivities systemactivities, String taskdispatchmcid, Date taskdispatchtime, Date scheduleddispatchtime, String taskrunstatus, Date modificationtime, Date localavailabletime) {
        this.taskrunid = taskrunid;
        this.tasks = tasks;
        this.systemactivities = systemactivities;
        this.taskdispatchmcid = taskdispatchmcid;
        this.taskdispatchtime = taskdispatchtime;
        this.scheduleddispatchtime = scheduleddispatchtime;
        this.taskrunstatus = taskrunstatus;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
    }

    /**
     * Full form: the given sets replace the defaults by reference, so later changes to the
     * caller's sets show up here, and passing null leaves a field null instead of empty.
     */
    public Taskruns(String taskrunid, Tasks tasks, Systemactivities systemactivities, String taskdispatchmcid, String taskdispatchfssid, Date taskdispatchtime, Date scheduleddispatchtime, String taskrunstatus, Date expirytime, Date modificationtime, Date localavailabletime, Set<Moduleinstanceruns> moduleinstancerunses, Set<Taskruncompletions> taskruncompletionses) {
        this.taskrunid = taskrunid;
        this.tasks = tasks;
        this.systemactivities = systemactivities;
        this.taskdispatchmcid = taskdispatchmcid;
        this.taskdispatchfssid = taskdispatchfssid;
        this.taskdispatchtime = taskdispatchtime;
        this.scheduleddispatchtime = scheduleddispatchtime;
        this.taskrunstatus = taskrunstatus;
        this.expirytime = expirytime;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
        this.moduleinstancerunses = moduleinstancerunses;
        this.taskruncompletionses = taskruncompletionses;
    }

    public String getTaskrunid() {
        return this.taskrunid;
    }

    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }

    public Tasks getTasks() {
        return this.tasks;
    }

    public void setTasks(Tasks tasks) {
        this.tasks = tasks;
    }

    public Systemactivities getSystemactivities() {
        return this.systemactivities;
    }

    public void setSystemactivities(Systemactivities systemactivities) {
        this.systemactivities = systemactivities;
    }

    public String getTaskdispatchmcid() {
        return this.taskdispatchmcid;
    }

    public void setTaskdispatchmcid(String taskdispatchmcid) {
        this.taskdispatchmcid = taskdispatchmcid;
    }

    public String getTaskdispatchfssid() {
        return this.taskdispatchfssid;
    }

    public void setTaskdispatchfssid(String taskdispatchfssid) {
        this.taskdispatchfssid = taskdispatchfssid;
    }

    public Date getTaskdispatchtime() {
        return this.taskdispatchtime;
    }

    public void setTaskdispatchtime(Date taskdispatchtime) {
        this.taskdispatchtime = taskdispatchtime;
    }

    public Date getScheduleddispatchtime() {
        return this.scheduleddispatchtime;
    }

    public void setScheduleddispatchtime(Date scheduleddispatchtime) {
        this.scheduleddispatchtime = scheduleddispatchtime;
    }

    public String getTaskrunstatus() {
        return this.taskrunstatus;
    }

    public void setTaskrunstatus(String taskrunstatus) {
        this.taskrunstatus = taskrunstatus;
    }

    public Date getExpirytime() {
        return this.expirytime;
    }

    public void setExpirytime(Date expirytime) {
        this.expirytime = expirytime;
    }

    public Date getModificationtime() {
        return this.modificationtime;
    }

    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }

    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }

    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }

    /**
     * Returns the live set, not a copy; adding or removing through it changes this object.
     */
    public Set<Moduleinstanceruns> getModuleinstancerunses() {
        return this.moduleinstancerunses;
    }

    public void setModuleinstancerunses(
            Set<Moduleinstanceruns> moduleinstancerunses) {
        this.moduleinstancerunses = moduleinstancerunses;
    }

    public Set<Taskruncompletions> getTaskruncompletionses() {
        return this.taskruncompletionses;
    }

    /**
     * Replacing the set drops the old instance; null is stored as given, after which the getter
     * returns null.
     */
    public void setTaskruncompletionses(
            Set<Taskruncompletions> taskruncompletionses) {
        this.taskruncompletionses = taskruncompletionses;
    }

}
