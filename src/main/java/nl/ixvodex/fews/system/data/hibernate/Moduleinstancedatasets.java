/*
 * Serializable record for a module instance dataset, keyed by a ModuleinstancedatasetsId, holding
 * name, description, creation time and user, a sync level, a raw byte payload and a local
 * availability time, plus a reference to a Defaultmoduleinstancedatasets object. Its fields match
 * Maplayers except for the key and the referenced type. Values are only stored and read back, with
 * no checks.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Moduleinstancedatasets implements Serializable {

    /**
     * equals is not overridden here, so instances compare by identity; use the id's equals to
     * decide whether two instances refer to the same record.
     */
    private ModuleinstancedatasetsId id;
    private Defaultmoduleinstancedatasets defaultmoduleinstancedatasets;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive int that defaults to 0 and cannot hold null.
     */
    private int synchlevel;
    private byte[] blob;
    private Date localavailabletime;

    public Moduleinstancedatasets() {
    }

	
    public Moduleinstancedatasets(ModuleinstancedatasetsId id, Defaultmoduleinstancedatasets defaultmoduleinstancedatasets, String name, String description, Date creationtime, String creationuserid, int synchlevel, byte[] blob, Date localavailabletime) {
        this.id = id;
        this.defaultmoduleinstancedatasets = defaultmoduleinstancedatasets;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.blob = blob;
        this.localavailabletime = localavailabletime;
    }
   
    public ModuleinstancedatasetsId getId() {
        return this.id;
    }
    
    public void setId(ModuleinstancedatasetsId id) {
        this.id = id;
    }
    
    public Defaultmoduleinstancedatasets getDefaultmoduleinstancedatasets() {
        return this.defaultmoduleinstancedatasets;
    }
    
    public void setDefaultmoduleinstancedatasets(Defaultmoduleinstancedatasets defaultmoduleinstancedatasets) {
        this.defaultmoduleinstancedatasets = defaultmoduleinstancedatasets;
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
    
    /**
     * Hands out the stored array itself, so a caller's edits to its bytes change this record;
     * setBlob keeps the given array without copying.
     */
    public byte[] getBlob() {
        return this.blob;
    }
    
    public void setBlob(byte[] blob) {
        this.blob = blob;
    }
    
    /**
     * The Dates returned here and by getCreationtime are the stored mutable objects, so calling
     * setTime on them changes this record.
     */
    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }
    
    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }
}
