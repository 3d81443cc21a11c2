/*
 * Pairs a string identifier with one Date in a bare serializable holder; both fields are null
 * after the no-argument constructor and are never checked.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Purgetimes implements Serializable {

    private String purgetimeid;
    private Date purgetime;

    public Purgetimes() {
    }

    public Purgetimes(String purgetimeid, Date purgetime) {
        this.purgetimeid = purgetimeid;
        this.purgetime = purgetime;
    }

    public String getPurgetimeid() {
        return this.purgetimeid;
    }

    public void setPurgetimeid(String purgetimeid) {
        this.purgetimeid = purgetimeid;
    }

    /**
     * Returns the stored Date object itself, so mutating it changes this record's time.
     */
    public Date getPurgetime() {
        return this.purgetime;
    }

    public void setPurgetime(Date purgetime) {
        this.purgetime = purgetime;
    }

}
