/*
 * Serializable holder pairing a LogparsertimesId key with the last log parse time; it only stores
 * and returns the values it is given, and the no-argument constructor leaves both null.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Logparsertimes implements Serializable {

    private LogparsertimesId id;
    private Date lastlogparsetime;

    public Logparsertimes() {
    }

	
    public Logparsertimes(LogparsertimesId id, Date lastlogparsetime) {
        this.id = id;
        this.lastlogparsetime = lastlogparsetime;
    }
   
    public LogparsertimesId getId() {
        return this.id;
    }
    
    public void setId(LogparsertimesId id) {
        this.id = id;
    }
    
    public Date getLastlogparsetime() {
        return this.lastlogparsetime;
    }
    
    public void setLastlogparsetime(Date lastlogparsetime) {
        this.lastlogparsetime = lastlogparsetime;
    }
}
