/*
 * Holds, for one travel times id, a default version string, an integer new version, two timestamps
 * and the set of Correlationtraveltimes grouped under it. Each Correlationtraveltimes separately
 * holds a reference back to this class, and no method here keeps the two in step, so a new entry
 * has to be linked on both sides. The set begins empty and changes only through the six-argument
 * constructor, the setter or edits to the live set the getter returns.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultcorrelationtraveltimes implements Serializable {


    private String traveltimesid;
    private String defaultversion;
    /**
     * Primitive int: 0 after the no-argument constructor, never null.
     */
    private int newversion;
    private Date modificationtime;
    private Date localavailabletime;
    /**
     * Correlationtraveltimes has no equals or hashCode override, so membership is by identity and
     * two objects with the same id can both be in this set.
     */
    private Set<Correlationtraveltimes> correlationtraveltimeses = new HashSet<Correlationtraveltimes>(0);


    public Defaultcorrelationtraveltimes() {
    }


    /**
     * Fills only the id, newversion and local-availability time; defaultversion and
     * modificationtime remain null.
     */
    public Defaultcorrelationtraveltimes(String traveltimesid, int newversion, Date localavailabletime) {
        this.traveltimesid = traveltimesid;
        this.newversion = newversion;
        this.localavailabletime = localavailabletime;
    }


    /**
     * Stores the passed set reference itself, so it is shared with the caller; null replaces the
     * empty default.
     */
    public Defaultcorrelationtraveltimes(String traveltimesid, String defaultversion, int newversion, Date modificationtime, Date localavailabletime, Set<Correlationtraveltimes> correlationtraveltimeses) {
        this.traveltimesid = traveltimesid;
        this.defaultversion = defaultversion;
        this.newversion = newversion;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
        this.correlationtraveltimeses = correlationtraveltimeses;
    }


    public String getTraveltimesid() {
        return this.traveltimesid;
    }


    public void setTraveltimesid(String traveltimesid) {
        this.traveltimesid = traveltimesid;
    }


    public String getDefaultversion() {
        return this.defaultversion;
    }


    public void setDefaultversion(String defaultversion) {
        this.defaultversion = defaultversion;
    }


    public int getNewversion() {
        return this.newversion;
    }


    public void setNewversion(int newversion) {
        this.newversion = newversion;
    }


    public Date getModificationtime() {
        return this.modificationtime;
    }


    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }


    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }


    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }


    /**
     * Returns the live set rather than a copy.
     */
    public Set<Correlationtraveltimes> getCorrelationtraveltimeses() {
        return this.correlationtraveltimeses;
    }


    public void setCorrelationtraveltimeses(Set<Correlationtraveltimes> correlationtraveltimeses) {
        this.correlationtraveltimeses = correlationtraveltimeses;
    }


}
