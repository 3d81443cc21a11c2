package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds one task definition as a mutable record: its identity, links to two related objects,
 * scheduling fields (priority, first due time, repeat interval and end), status fields,
 * timestamps, a free-text properties string and a set of its runs. Values enter through the
 * no-argument constructor and setters, or through one of two constructors. They leave through
 * getters that return the stored values unchanged. The run set is the other side of the link held
 * in each Taskruns, and neither class updates the other side when one is set.
 */
public class Tasks implements Serializable {

    private String taskid;
    private Defaultworkflowfiles defaultworkflowfiles;
    private Whatifscenarios whatifscenarios;
    private String description;
    private String ownermcid;
    /**
     * Wrapper type, so unlike taskpriority it can be null; unboxing a null value into a primitive
     * context throws NullPointerException.
     */
    private Integer canrunonfailover;
    /**
     * Primitive int: an object made with the no-argument constructor reports priority 0 until set,
     * and null cannot be stored.
     */
    private int taskpriority;
    private Date taskfirstduetime;
    /**
     * Float wrapper that may be null when no repeat is stored; this class fixes no unit for it.
     */
    private Float taskrepeattime;
    private Date taskrepeatuntiltime;
    /**
     * Free string; neither the constructors nor the setter check it against any set of allowed
     * values.
     */
    private String taskstatus;
    private Date taskpendingsincetime;
    private String tasktag;
    /**
     * Plain string id rather than a Taskruns reference, so nothing here ties it to an existing run
     * object.
     */
    private String creationtaskrunid;
    private Date creationtime;
    private Date modificationtime;
    private String taskproperties;
    private Date expirytime;
    private Date localavailabletime;
    /**
     * Starts as an empty set so a new task can be iterated without a null check.
     */
    private Set<Taskruns> taskrunses = new HashSet<>(0);

    public Tasks() {
    }

    /**
     * Short form: leaves whatifscenarios, description, the due, repeat and pending-since times,
     * tag, properties and expiry null, and keeps the empty run set; a priority must be given
     * because the field is primitive.
     */
    public Tasks(String taskid, Defaultworkflowfiles defaultworkflowfiles, String ownermcid, Integer canrunonfailover, int taskpriority, String taskstatus, String creationtaskrunid, Date creationtime, Date modificationtime, Date localavailabletime) {
        this.taskid = taskid;
        this.defaultworkflowfiles = defaultworkflowfiles;
        this.ownermcid = ownermcid;
        this.canrunonfailover = canrunonfailover;
        this.taskpriority = taskpriority;
        this.taskstatus = taskstatus;
        this.creationtaskrunid = creationtaskrunid;
        this.creationtime = creationtime;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
    }

    /**
     * Full form: the run set is stored by reference, so the task and the caller share it, and a
     * null argument leaves the field null instead of empty.
     */
    public Tasks(String taskid, Defaultworkflowfiles defaultworkflowfiles, Whatifscenarios whatifscenarios, String description, String ownermcid, Integer canrunonfailover, int taskpriority, Date taskfirstduetime, Float taskrepeattime, Date taskrepeatuntiltime, String taskstatus, Date taskpendingsincetime, String tasktag, String creationtaskrunid, Date creationtime, Date modificationtime, String taskproperties, Date expirytime, Date localavailabletime, Set<Taskruns> taskrunses) {
        this.taskid = taskid;
        this.defaultworkflowfiles = defaultworkflowfiles;
        this.whatifscenarios = whatifscenarios;
        this.description = description;
        this.ownermcid = ownermcid;
        this.canrunonfailover = canrunonfailover;
        this.taskpriority = taskpriority;
        this.taskfirstduetime = taskfirstduetime;
        this.taskrepeattime = taskrepeattime;
        this.taskrepeatuntiltime = taskrepeatuntiltime;
        this.taskstatus = taskstatus;
        this.taskpendingsincetime = taskpendingsincetime;
        this.tasktag = tasktag;
        this.creationtaskrunid = creationtaskrunid;
        this.creationtime = creationtime;
        this.modificationtime = modificationtime;
        this.taskproperties = taskproperties;
        this.expirytime = expirytime;
        this.localavailabletime = localavailabletime;
        this.taskrunses = taskrunses;
    }

    public String getTaskid() {
        return this.taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public Defaultworkflowfiles getDefaultworkflowfiles() {
        return this.defaultworkflowfiles;
    }

    public void setDefaultworkflowfiles(
            Defaultworkflowfiles defaultworkflowfiles) {
        this.defaultworkflowfiles = defaultworkflowfiles;
    }

    public Whatifscenarios getWhatifscenarios() {
        return this.whatifscenarios;
    }

    public void setWhatifscenarios(Whatifscenarios whatifscenarios) {
        this.whatifscenarios = whatifscenarios;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwnermcid() {
        return this.ownermcid;
    }

    public void setOwnermcid(String ownermcid) {
        this.ownermcid = ownermcid;
    }

    public Integer getCanrunonfailover() {
        return this.canrunonfailover;
    }

    public void setCanrunonfailover(Integer canrunonfailover) {
        this.canrunonfailover = canrunonfailover;
    }

    /**
     * Returns 0 for a task whose priority was never set, which callers cannot tell apart from an
     * explicit 0.
     */
    public int getTaskpriority() {
        return this.taskpriority;
    }

    public void setTaskpriority(int taskpriority) {
        this.taskpriority = taskpriority;
    }

    public Date getTaskfirstduetime() {
        return this.taskfirstduetime;
    }

    public void setTaskfirstduetime(Date taskfirstduetime) {
        this.taskfirstduetime = taskfirstduetime;
    }

    public Float getTaskrepeattime() {
        return this.taskrepeattime;
    }

    public void setTaskrepeattime(Float taskrepeattime) {
        this.taskrepeattime = taskrepeattime;
    }

    public Date getTaskrepeatuntiltime() {
        return this.taskrepeatuntiltime;
    }

    public void setTaskrepeatuntiltime(Date taskrepeatuntiltime) {
        this.taskrepeatuntiltime = taskrepeatuntiltime;
    }

    public String getTaskstatus() {
        return this.taskstatus;
    }

    public void setTaskstatus(String taskstatus) {
        this.taskstatus = taskstatus;
    }

    public Date getTaskpendingsincetime() {
        return this.taskpendingsincetime;
    }

    public void setTaskpendingsincetime(Date taskpendingsincetime) {
        this.taskpendingsincetime = taskpendingsincetime;
    }

    public String getTasktag() {
        return this.tasktag;
    }

    public void setTasktag(String tasktag) {
        this.tasktag = tasktag;
    }

    public String getCreationtaskrunid() {
        return this.creationtaskrunid;
    }

    public void setCreationtaskrunid(String creationtaskrunid) {
        this.creationtaskrunid = creationtaskrunid;
    }

    public Date getCreationtime() {
        return this.creationtime;
    }

    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }

    public Date getModificationtime() {
        return this.modificationtime;
    }

    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }

    public String getTaskproperties() {
        return this.taskproperties;
    }

    public void setTaskproperties(String taskproperties) {
        this.taskproperties = taskproperties;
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

    /**
     * Returns the live set; adding a run here does not set that run's tasks field.
     */
    public Set<Taskruns> getTaskrunses() {
        return this.taskrunses;
    }

    public void setTaskrunses(Set<Taskruns> taskrunses) {
        this.taskrunses = taskrunses;
    }

}
