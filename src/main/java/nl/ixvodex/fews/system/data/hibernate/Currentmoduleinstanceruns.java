/*
 * Plain record pairing a module instance id with a task run id plus two timestamps, modification
 * and local availability. It is built empty and filled by setters, or set all at once through the
 * four-argument constructor.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

/**
 * There is no key class and no equals or hashCode override, so instances compare by identity even
 * when all four fields are equal.
 */
public class Currentmoduleinstanceruns implements Serializable {


    private String moduleinstanceid;
    private String taskrunid;
    private Date modificationtime;
    private Date localavailabletime;


    public Currentmoduleinstanceruns() {
    }


    /**
     * Stores each value as passed; a null is accepted for every argument.
     */
    public Currentmoduleinstanceruns(String moduleinstanceid, String taskrunid, Date modificationtime, Date localavailabletime) {
        this.moduleinstanceid = moduleinstanceid;
        this.taskrunid = taskrunid;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
    }


    public String getModuleinstanceid() {
        return this.moduleinstanceid;
    }


    public void setModuleinstanceid(String moduleinstanceid) {
        this.moduleinstanceid = moduleinstanceid;
    }


    public String getTaskrunid() {
        return this.taskrunid;
    }


    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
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


}
