/*
 * Holds one pending-deletion record: an identifier, a table name, a raw byte key, and three times.
 * Values go in through the six-argument constructor or the setters and come back unchanged through
 * the getters. Nothing here checks the table name, interprets the key bytes, or orders the times,
 * so any expiry rule must be applied by the code that reads these records.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Recordspendingdeletion implements Serializable {

    private String pendingdeletionid;
    private String tablename;
    /**
     * Stored and returned by reference, so changing the array after passing it to setRecordkey, or
     * after getting it from getRecordkey, changes this object's key as well.
     */
    private byte[] recordkey;
    private Date creationtime;
    /**
     * Nothing here requires this to fall after creationtime; the setters accept any Date,
     * including null.
     */
    private Date expirytime;
    private Date localavailabletime;

    public Recordspendingdeletion() {
    }

    /**
     * Keeps the given byte array and Date objects themselves rather than copies, so later changes
     * to them by the caller show up in this record.
     */
    public Recordspendingdeletion(String pendingdeletionid, String tablename, byte[] recordkey, Date creationtime, Date expirytime, Date localavailabletime) {
        this.pendingdeletionid = pendingdeletionid;
        this.tablename = tablename;
        this.recordkey = recordkey;
        this.creationtime = creationtime;
        this.expirytime = expirytime;
        this.localavailabletime = localavailabletime;
    }

    public String getPendingdeletionid() {
        return this.pendingdeletionid;
    }

    public void setPendingdeletionid(String pendingdeletionid) {
        this.pendingdeletionid = pendingdeletionid;
    }

    public String getTablename() {
        return this.tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public byte[] getRecordkey() {
        return this.recordkey;
    }

    public void setRecordkey(byte[] recordkey) {
        this.recordkey = recordkey;
    }

    public Date getCreationtime() {
        return this.creationtime;
    }

    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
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

}
