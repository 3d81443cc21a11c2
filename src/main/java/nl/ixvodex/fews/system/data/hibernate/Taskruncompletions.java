/*
 * Records the completion of one task run. It holds the taskrunid string, a reference to a Taskruns
 * object, a completion status string, completion and modification times, an optional properties
 * string, a local availability time and a set of Archivemetadata. The six-argument constructor
 * leaves the properties null and the archive set empty, while the eight-argument one installs
 * both. All members are direct get/set accessors with no checks.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Taskruncompletions implements java.io.Serializable {

    /**
     * Set separately from taskruns; nothing in this class keeps this string in step with the
     * linked Taskruns object.
     */
    private String taskrunid;
    private Taskruns taskruns;
    /**
     * Free-form string; this class enforces no set of allowed values.
     */
    private String taskruncompletionstatus;
    private Date taskruncompletiontime;
    private Date modificationtime;
    /**
     * Kept as one string; nothing in this class splits or parses it.
     */
    private String taskrunproperties;
    private Date localavailabletime;
    /**
     * Starts empty, so the six-argument constructor still yields a usable, non-null set.
     */
    private Set<Archivemetadata> archivemetadatas = new HashSet<Archivemetadata>(0);

    public Taskruncompletions() {
    }

    public Taskruncompletions(String taskrunid, Taskruns taskruns, String taskruncompletionstatus, Date taskruncompletiontime, Date modificationtime, Date localavailabletime) {
        this.taskrunid = taskrunid;
        this.taskruns = taskruns;
        this.taskruncompletionstatus = taskruncompletionstatus;
        this.taskruncompletiontime = taskruncompletiontime;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
    }

    /**
     * Takes archivemetadatas by reference. Passing null makes getArchivemetadatas return null.
     */
    public Taskruncompletions(String taskrunid, Taskruns taskruns, String taskruncompletionstatus, Date taskruncompletiontime, Date modificationtime, String taskrunproperties, Date localavailabletime, Set<Archivemetadata> archivemetadatas) {
        this.taskrunid = taskrunid;
        this.taskruns = taskruns;
        this.taskruncompletionstatus = taskruncompletionstatus;
        this.taskruncompletiontime = taskruncompletiontime;
        this.modificationtime = modificationtime;
        this.taskrunproperties = taskrunproperties;
        this.localavailabletime = localavailabletime;
        this.archivemetadatas = archivemetadatas;
    }

    public String getTaskrunid() {
        return this.taskrunid;
    }

    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }

    public Taskruns getTaskruns() {
        return this.taskruns;
    }

    public void setTaskruns(Taskruns taskruns) {
        this.taskruns = taskruns;
    }

    public String getTaskruncompletionstatus() {
        return this.taskruncompletionstatus;
    }

    public void setTaskruncompletionstatus(String taskruncompletionstatus) {
        this.taskruncompletionstatus = taskruncompletionstatus;
    }

    public Date getTaskruncompletiontime() {
        return this.taskruncompletiontime;
    }

    public void setTaskruncompletiontime(Date taskruncompletiontime) {
        this.taskruncompletiontime = taskruncompletiontime;
    }

    public Date getModificationtime() {
        return this.modificationtime;
    }

    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }

    public String getTaskrunproperties() {
        return this.taskrunproperties;
    }

    public void setTaskrunproperties(String taskrunproperties) {
        this.taskrunproperties = taskrunproperties;
    }

    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }

    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }

    /**
     * Returns the live set, so additions made by callers change this record directly.
     */
    public Set<Archivemetadata> getArchivemetadatas() {
        return this.archivemetadatas;
    }

    public void setArchivemetadatas(Set<Archivemetadata> archivemetadatas) {
        this.archivemetadatas = archivemetadatas;
    }

}
