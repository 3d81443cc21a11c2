/*
 * Pairs a synchid string with a synchtime timestamp as a plain serializable record.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Synchtimes  implements Serializable {


     private String synchid;
     /**
      * A mutable Date, stored and returned by reference, so a caller changing it changes this
      * record.
      */
     private Date synchtime;

    public Synchtimes() {
    }

	
    public Synchtimes(String synchid, Date synchtime) {
        this.synchid = synchid;
        this.synchtime = synchtime;
    }
   
    public String getSynchid() {
        return this.synchid;
    }
    
    public void setSynchid(String synchid) {
        this.synchid = synchid;
    }
    public Date getSynchtime() {
        return this.synchtime;
    }
    
    public void setSynchtime(Date synchtime) {
        this.synchtime = synchtime;
    }




}
