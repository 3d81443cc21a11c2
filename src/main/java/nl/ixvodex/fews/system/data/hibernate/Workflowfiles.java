/*
 * Holds one workflow-file record as a mutable, serializable bean. It stores a WorkflowfilesId key,
 * a Defaultworkflowfiles reference, name and description texts, creation time and user, an int
 * synchlevel, a configxml string and a localavailabletime date. Instances are made empty or
 * through a constructor that fills all nine fields, then used through getter/setter pairs that
 * neither check nor transform values. No equals is defined, so records compare by Object identity,
 * and key equality belongs to WorkflowfilesId.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;

@SuppressWarnings("PMD")
public class Workflowfiles  implements java.io.Serializable {


     /**
      * Key object; this class defines no equals of its own, so two records holding equal keys are
      * still different objects.
      */
     private WorkflowfilesId id;
     /**
      * Reference to a Defaultworkflowfiles object; this class only stores it and returns it.
      */
     private Defaultworkflowfiles defaultworkflowfiles;
     private String name;
     private String description;
     private Date creationtime;
     private String creationuserid;
     /**
      * Primitive int, so it reads 0 after the no-argument constructor and can never be null.
      */
     private int synchlevel;
     /**
      * Plain string; nothing here parses it or checks that it is well-formed XML.
      */
     private String configxml;
     private Date localavailabletime;

    public Workflowfiles() {
    }

    /**
     * Stores all nine arguments in declaration order without checks; any of the reference values
     * may be null.
     */
    public Workflowfiles(WorkflowfilesId id, Defaultworkflowfiles defaultworkflowfiles, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
       this.id = id;
       this.defaultworkflowfiles = defaultworkflowfiles;
       this.name = name;
       this.description = description;
       this.creationtime = creationtime;
       this.creationuserid = creationuserid;
       this.synchlevel = synchlevel;
       this.configxml = configxml;
       this.localavailabletime = localavailabletime;
    }
   
    public WorkflowfilesId getId() {
        return this.id;
    }
    
    public void setId(WorkflowfilesId id) {
        this.id = id;
    }
    public Defaultworkflowfiles getDefaultworkflowfiles() {
        return this.defaultworkflowfiles;
    }
    
    public void setDefaultworkflowfiles(Defaultworkflowfiles defaultworkflowfiles) {
        this.defaultworkflowfiles = defaultworkflowfiles;
    }
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    public Date getCreationtime() {
        return this.creationtime;
    }
    
    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }
    public String getCreationuserid() {
        return this.creationuserid;
    }
    
    public void setCreationuserid(String creationuserid) {
        this.creationuserid = creationuserid;
    }
    public int getSynchlevel() {
        return this.synchlevel;
    }
    
    public void setSynchlevel(int synchlevel) {
        this.synchlevel = synchlevel;
    }
    public String getConfigxml() {
        return this.configxml;
    }
    
    public void setConfigxml(String configxml) {
        this.configxml = configxml;
    }
    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }
    
    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }




}
