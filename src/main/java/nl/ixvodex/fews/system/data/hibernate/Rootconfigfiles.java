/*
 * Holds one root config file record: a RootconfigfilesId key of rootconfigfileid and version, a
 * link to a Defaultrootconfigfiles object, name, description and creation details, and the file
 * content as raw bytes in blob. It parallels Reporttemplates, except that the content is binary
 * rather than an XML string. Fields are plain storage with getters and setters and no checks.
 * equals and hashCode are Object's, so only the same instance is equal.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Rootconfigfiles  implements Serializable {


     private RootconfigfilesId id;
     private Defaultrootconfigfiles defaultrootconfigfiles;
     private String name;
     private String description;
     private Date creationtime;
     private String creationuserid;
     /**
      * A primitive int, so the no-arg constructor leaves it at 0 while the reference fields start
      * null.
      */
     private int synchlevel;
     /**
      * Stored and returned by reference, not copied. Changes a caller makes to the array after
      * passing it in, or after getBlob, show up in this object.
      */
     private byte[] blob;
     private Date localavailabletime;

    public Rootconfigfiles() {
    }

	
    /**
     * Sets all nine fields; there is no variant that omits any of them.
     */
    public Rootconfigfiles(RootconfigfilesId id, Defaultrootconfigfiles defaultrootconfigfiles, String name, String description, Date creationtime, String creationuserid, int synchlevel, byte[] blob, Date localavailabletime) {
        this.id = id;
        this.defaultrootconfigfiles = defaultrootconfigfiles;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.blob = blob;
        this.localavailabletime = localavailabletime;
    }
   
    public RootconfigfilesId getId() {
        return this.id;
    }
    
    public void setId(RootconfigfilesId id) {
        this.id = id;
    }
    public Defaultrootconfigfiles getDefaultrootconfigfiles() {
        return this.defaultrootconfigfiles;
    }
    
    public void setDefaultrootconfigfiles(Defaultrootconfigfiles defaultrootconfigfiles) {
        this.defaultrootconfigfiles = defaultrootconfigfiles;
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
    public byte[] getBlob() {
        return this.blob;
    }
    
    public void setBlob(byte[] blob) {
        this.blob = blob;
    }
    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }
    
    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }




}
