/*
 * Holds one record keyed by rootconfigfileid, with a string defaultversion, an int newversion, two
 * Date values and a set of Rootconfigfiles objects. It is built through three constructors and
 * read or changed through plain getter/setter pairs. No method derives one field from another;
 * each accessor stores or returns its field unchanged, so any consistency between fields is left
 * to the caller.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultrootconfigfiles implements Serializable {

    // Fields

    private String rootconfigfileid;
    private String defaultversion;
    private int newversion;
    private Date modificationtime;
    private Date localavailabletime;
    /**
     * Starts as an empty set, so an object built by the no-arg or minimal constructor returns an
     * empty set rather than null. The full constructor and the setter replace it with the caller's
     * set, which may be null.
     */
    private Set<Rootconfigfiles> rootconfigfileses = new HashSet<Rootconfigfiles>(0);

    // Constructors

    /** default constructor */
    public Defaultrootconfigfiles() {
    }

	/** minimal constructor */
    public Defaultrootconfigfiles(String rootconfigfileid, int newversion, Date localavailabletime) {
        // Leaves defaultversion and modificationtime null and the set empty. newversion is taken
        // as given, with no range check.
        this.rootconfigfileid = rootconfigfileid;
        this.newversion = newversion;
        this.localavailabletime = localavailabletime;
    }
    
    /** full constructor */
    public Defaultrootconfigfiles(String rootconfigfileid, String defaultversion, int newversion,
            Date modificationtime, Date localavailabletime, Set<Rootconfigfiles> rootconfigfileses) {
        this.rootconfigfileid = rootconfigfileid;
        this.defaultversion = defaultversion;
        this.newversion = newversion;
        this.modificationtime = modificationtime;
        this.localavailabletime = localavailabletime;
        // Keeps the caller's set reference itself rather than a copy, so later changes made
        // through either reference are seen by both.
        this.rootconfigfileses = rootconfigfileses;
    }

    // Property accessors

    public String getRootconfigfileid() {
        return this.rootconfigfileid;
    }
    
    public void setRootconfigfileid(String rootconfigfileid) {
        this.rootconfigfileid = rootconfigfileid;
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
     * Returns the live set, not a copy; adding to or removing from it changes this object's
     * contents.
     */
    public Set<Rootconfigfiles> getRootconfigfileses() {
        return this.rootconfigfileses;
    }
    
    public void setRootconfigfileses(Set<Rootconfigfiles> rootconfigfileses) {
        this.rootconfigfileses = rootconfigfileses;
    }

}
