/*
 * Records import state for one key made of mcid and datafeedid: a directory, the time and name of
 * the last file imported, counts of files read and failed, a log text, and creation,
 * local-availability, modification and expiry times. The shorter constructor leaves log and
 * expirytime null, while the longer one sets all eleven fields. The counts are BigInteger, so they
 * have no fixed upper limit. Nothing here adds to them; callers replace them through the setters.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

public class Importstatus implements Serializable {


    private ImportstatusId id;
    private String directory;
    private Date lastimporttime;
    private String lastfileimported;
    /**
     * Null until set when the empty constructor is used; a BigInteger is immutable, so counting up
     * means storing a new value, for example
     * setFilesreadcount(getFilesreadcount().add(BigInteger.ONE)), which fails if the count is
     * still null.
     */
    private BigInteger filesreadcount;
    private BigInteger filesfailedcount;
    /**
     * Filled only by the longer constructor or setLog; the shorter constructor leaves it null.
     */
    private String log;
    private Date creationtime;
    private Date localavailabletime;
    private Date modificationtime;
    /**
     * Filled only by the longer constructor or setExpirytime; otherwise it stays null.
     */
    private Date expirytime;

    public Importstatus() {
    }

    /**
     * Takes every field except log and expirytime, which stay null. The three Date arguments come
     * in a row, so passing them in the wrong order still compiles.
     */
    public Importstatus(ImportstatusId id, String directory, Date lastimporttime, String lastfileimported, BigInteger filesreadcount, BigInteger filesfailedcount, Date creationtime, Date localavailabletime, Date modificationtime) {
        this.id = id;
        this.directory = directory;
        this.lastimporttime = lastimporttime;
        this.lastfileimported = lastfileimported;
        this.filesreadcount = filesreadcount;
        this.filesfailedcount = filesfailedcount;
        this.creationtime = creationtime;
        this.localavailabletime = localavailabletime;
        this.modificationtime = modificationtime;
    }

    /**
     * Here log sits between filesfailedcount and creationtime, and expirytime comes last.
     * Neighbouring arguments share types (String, BigInteger, Date), so a misordered call still
     * compiles.
     */
    public Importstatus(ImportstatusId id, String directory, Date lastimporttime, String lastfileimported, BigInteger filesreadcount, BigInteger filesfailedcount, String log, Date creationtime, Date localavailabletime, Date modificationtime, Date expirytime) {
        this.id = id;
        this.directory = directory;
        this.lastimporttime = lastimporttime;
        this.lastfileimported = lastfileimported;
        this.filesreadcount = filesreadcount;
        this.filesfailedcount = filesfailedcount;
        this.log = log;
        this.creationtime = creationtime;
        this.localavailabletime = localavailabletime;
        this.modificationtime = modificationtime;
        this.expirytime = expirytime;
    }

    public ImportstatusId getId() {
        return this.id;
    }

    public void setId(ImportstatusId id) {
        this.id = id;
    }

    public String getDirectory() {
        return this.directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public Date getLastimporttime() {
        return this.lastimporttime;
    }

    public void setLastimporttime(Date lastimporttime) {
        this.lastimporttime = lastimporttime;
    }

    public String getLastfileimported() {
        return this.lastfileimported;
    }

    public void setLastfileimported(String lastfileimported) {
        this.lastfileimported = lastfileimported;
    }

    public BigInteger getFilesreadcount() {
        return this.filesreadcount;
    }

    public void setFilesreadcount(BigInteger filesreadcount) {
        this.filesreadcount = filesreadcount;
    }

    public BigInteger getFilesfailedcount() {
        return this.filesfailedcount;
    }

    public void setFilesfailedcount(BigInteger filesfailedcount) {
        this.filesfailedcount = filesfailedcount;
    }

    public String getLog() {
        return this.log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public Date getCreationtime() {
        return this.creationtime;
    }

    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }

    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }

    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }

    public Date getModificationtime() {
        return this.modificationtime;
    }

    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }

    public Date getExpirytime() {
        return this.expirytime;
    }

    public void setExpirytime(Date expirytime) {
        this.expirytime = expirytime;
    }


}
