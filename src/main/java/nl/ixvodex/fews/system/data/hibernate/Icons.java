/*
 * Holds one stored record keyed by IconsId, with a linked Defaulticons object, a name and
 * description, creation details, a synchlevel number, raw bytes in blob and a localavailabletime.
 * The empty constructor leaves every reference null and synchlevel at 0 for the setters to fill.
 * The full constructor sets all nine fields without any checks.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Icons implements Serializable {


    private IconsId id;
    private Defaulticons defaulticons;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive int, so it defaults to 0 when the empty constructor is used and can never be null.
     */
    private int synchlevel;
    /**
     * Kept as the array reference itself rather than a copy, both in the constructor and in
     * setBlob.
     */
    private byte[] blob;
    private Date localavailabletime;

    public Icons() {
    }

    public Icons(IconsId id, Defaulticons defaulticons, String name, String description, Date creationtime, String creationuserid, int synchlevel, byte[] blob, Date localavailabletime) {
        this.id = id;
        this.defaulticons = defaulticons;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.blob = blob;
        this.localavailabletime = localavailabletime;
    }

    public IconsId getId() {
        return this.id;
    }

    public void setId(IconsId id) {
        this.id = id;
    }

    public Defaulticons getDefaulticons() {
        return this.defaulticons;
    }

    public void setDefaulticons(Defaulticons defaulticons) {
        this.defaulticons = defaulticons;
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
     * Returns the internal array, so writing into the returned array changes this record's bytes
     * directly.
     */
    public byte[] getBlob() {
        return this.blob;
    }

    /**
     * Keeps the caller's array, so later writes by the caller into that array also change this
     * record.
     */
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
