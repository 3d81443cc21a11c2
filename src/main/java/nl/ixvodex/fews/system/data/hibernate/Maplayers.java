/*
 * Serializable record for a map layer, keyed by a MaplayersId, holding descriptive text, creation
 * details, a sync level, a raw byte payload and a local availability time, plus a reference to a
 * Defaultmaplayers object. Each value is only stored by the constructor or setters and read back
 * by getters, with no checks or conversions.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Maplayers implements Serializable {

    /**
     * Maplayers does not override equals, so two instances are equal only if they are the same
     * object; compare their ids to match records.
     */
    private MaplayersId id;
    private Defaultmaplayers defaultmaplayers;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive int, so it defaults to 0 and cannot be null, unlike the Integer sync level in
     * Modifiers.
     */
    private int synchlevel;
    private byte[] blob;
    private Date localavailabletime;

    public Maplayers() {
    }

	
    public Maplayers(MaplayersId id, Defaultmaplayers defaultmaplayers, String name, String description, Date creationtime, String creationuserid, int synchlevel, byte[] blob, Date localavailabletime) {
        this.id = id;
        this.defaultmaplayers = defaultmaplayers;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.blob = blob;
        this.localavailabletime = localavailabletime;
    }
   
    public MaplayersId getId() {
        return this.id;
    }
    
    public void setId(MaplayersId id) {
        this.id = id;
    }
    
    public Defaultmaplayers getDefaultmaplayers() {
        return this.defaultmaplayers;
    }
    
    public void setDefaultmaplayers(Defaultmaplayers defaultmaplayers) {
        this.defaultmaplayers = defaultmaplayers;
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
     * Returns the stored array itself, not a copy, so a caller changing its bytes changes this
     * object; setBlob likewise keeps the caller's array.
     */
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
