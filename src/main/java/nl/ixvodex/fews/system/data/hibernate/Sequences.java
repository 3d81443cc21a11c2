/*
 * Holds one row of counters keyed by entryid and tagged with mcid. Four int fields are named for
 * the next task, task run, system status digest and revision ids. The class only stores and
 * returns these numbers; nothing here increments them or checks their range. Any code that hands
 * out ids from them must read, advance and write them back itself.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class Sequences  implements Serializable {


     /**
      * All five int fields are primitives, so the no-arg constructor leaves them at 0 while mcid
      * starts null. Being int, each counter is limited to Integer.MAX_VALUE and would wrap to a
      * negative value if incremented past it.
      */
     private int entryid;
     private String mcid;
     private int nexttaskid;
     private int nexttaskrunid;
     private int nextsystemstatusdigestid;
     private int nextrevisionid;

    public Sequences() {
    }

	
    public Sequences(int entryid, String mcid, int nexttaskid, int nexttaskrunid, int nextsystemstatusdigestid, int nextrevisionid) {
        this.entryid = entryid;
        this.mcid = mcid;
        this.nexttaskid = nexttaskid;
        this.nexttaskrunid = nexttaskrunid;
        this.nextsystemstatusdigestid = nextsystemstatusdigestid;
        this.nextrevisionid = nextrevisionid;
    }
   
    public int getEntryid() {
        return this.entryid;
    }
    
    public void setEntryid(int entryid) {
        this.entryid = entryid;
    }
    public String getMcid() {
        return this.mcid;
    }
    
    public void setMcid(String mcid) {
        this.mcid = mcid;
    }
    public int getNexttaskid() {
        return this.nexttaskid;
    }
    
    public void setNexttaskid(int nexttaskid) {
        this.nexttaskid = nexttaskid;
    }
    public int getNexttaskrunid() {
        return this.nexttaskrunid;
    }
    
    public void setNexttaskrunid(int nexttaskrunid) {
        this.nexttaskrunid = nexttaskrunid;
    }
    public int getNextsystemstatusdigestid() {
        return this.nextsystemstatusdigestid;
    }
    
    public void setNextsystemstatusdigestid(int nextsystemstatusdigestid) {
        this.nextsystemstatusdigestid = nextsystemstatusdigestid;
    }
    public int getNextrevisionid() {
        return this.nextrevisionid;
    }
    
    public void setNextrevisionid(int nextrevisionid) {
        this.nextrevisionid = nextrevisionid;
    }




}
