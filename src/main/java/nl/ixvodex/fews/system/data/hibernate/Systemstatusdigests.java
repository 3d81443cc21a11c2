/*
 * Holds one status digest record under a SystemstatusdigestsId key, with a digest time, an
 * optional expiry time and a local availability time. All of them are exposed through plain
 * get/set pairs.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;

public class Systemstatusdigests implements java.io.Serializable {

    /**
     * Two digests compare by object identity; only the key class compares by value.
     */
    private SystemstatusdigestsId id;
    private Date systemstatusdigesttime;
    private Date expirytime;
    private Date localavailabletime;

    public Systemstatusdigests() {
    }

    /**
     * Leaves expirytime null, which is how a digest without an expiry is built.
     */
    public Systemstatusdigests(SystemstatusdigestsId id, Date systemstatusdigesttime, Date localavailabletime) {
        this.id = id;
        this.systemstatusdigesttime = systemstatusdigesttime;
        this.localavailabletime = localavailabletime;
    }

    /**
     * The only constructor that sets expirytime; otherwise it matches the three-argument form.
     */
    public Systemstatusdigests(SystemstatusdigestsId id, Date systemstatusdigesttime, Date expirytime, Date localavailabletime) {
        this.id = id;
        this.systemstatusdigesttime = systemstatusdigesttime;
        this.expirytime = expirytime;
        this.localavailabletime = localavailabletime;
    }

    public SystemstatusdigestsId getId() {
        return this.id;
    }

    public void setId(SystemstatusdigestsId id) {
        this.id = id;
    }

    public Date getSystemstatusdigesttime() {
        return this.systemstatusdigesttime;
    }

    public void setSystemstatusdigesttime(Date systemstatusdigesttime) {
        this.systemstatusdigesttime = systemstatusdigesttime;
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
