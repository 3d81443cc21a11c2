/*
 * Holds one image record keyed by a ReportimagesId and linked to a Defaultreportimages object,
 * with a name, a description, creation time and user, an integer level, raw image bytes and a
 * second time. The values are stored and returned as given through the nine-argument constructor
 * or the setters, with no decoding or validation of the bytes. After the no-argument constructor
 * all reference fields are null and the integer is 0.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Reportimages implements Serializable {

    private ReportimagesId id;
    private Defaultreportimages defaultreportimages;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive, so it defaults to 0 and cannot hold null.
     */
    private int synchlevel;
    /**
     * The byte array is stored and returned by reference, so changing it outside this object after
     * setBlob or getBlob changes the stored image too; nothing here checks its format or length.
     */
    private byte[] blob;
    private Date localavailabletime;

    public Reportimages() {
    }

	
    /**
     * Stores the blob array and the Date objects themselves, not copies, so later edits by the
     * caller carry into this record.
     */
    public Reportimages(ReportimagesId id, Defaultreportimages defaultreportimages, String name, String description, Date creationtime, String creationuserid, int synchlevel, byte[] blob, Date localavailabletime) {
        this.id = id;
        this.defaultreportimages = defaultreportimages;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.blob = blob;
        this.localavailabletime = localavailabletime;
    }
   

    public ReportimagesId getId() {
        return this.id;
    }

    public void setId(ReportimagesId id) {
        this.id = id;
    }

    public Defaultreportimages getDefaultreportimages() {
        return this.defaultreportimages;
    }

    public void setDefaultreportimages(Defaultreportimages defaultreportimages) {
        this.defaultreportimages = defaultreportimages;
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
