/*
 * Holds one warm-state record as a mutable, serializable bean. It stores a WarmstatesId key, a
 * Moduleinstanceruns reference, optional name and description, a byte array payload, creation and
 * state times, an int synchlevel and expiry and availability dates. Instances are made empty, with
 * a seven-value constructor or with a constructor that sets all ten fields, then used through
 * getter/setter pairs. Nothing is validated or computed, and equality is Object identity, with key
 * comparison done by WarmstatesId.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;

@SuppressWarnings("PMD")
public class Warmstates  implements java.io.Serializable {


     /**
      * Composite key of task run id and state id, compared field by field in WarmstatesId.
      */
     private WarmstatesId id;
     /**
      * Reference to a Moduleinstanceruns object; this class only stores it and returns it.
      */
     private Moduleinstanceruns moduleinstanceruns;
     private String name;
     private String description;
     /**
      * The same array reference is stored and returned; neither the constructors nor getBlob or
      * setBlob copy it.
      */
     private byte[] blob;
     private Date creationtime;
     private Date statetime;
     /**
      * Primitive int that reads 0 when never set; it can never be null.
      */
     private int synchlevel;
     private Date expirytime;
     private Date localavailabletime;

    public Warmstates() {
    }

	
    /**
     * Sets seven fields; name, description and expirytime stay null until set through their
     * setters.
     */
    public Warmstates(WarmstatesId id, Moduleinstanceruns moduleinstanceruns, byte[] blob, Date creationtime, Date statetime, int synchlevel, Date localavailabletime) {
        this.id = id;
        this.moduleinstanceruns = moduleinstanceruns;
        this.blob = blob;
        this.creationtime = creationtime;
        this.statetime = statetime;
        this.synchlevel = synchlevel;
        this.localavailabletime = localavailabletime;
    }
    /**
     * Sets all ten fields in declaration order; arguments are stored without checks, so nulls and
     * any date order are kept.
     */
    public Warmstates(WarmstatesId id, Moduleinstanceruns moduleinstanceruns, String name, String description, byte[] blob, Date creationtime, Date statetime, int synchlevel, Date expirytime, Date localavailabletime) {
       this.id = id;
       this.moduleinstanceruns = moduleinstanceruns;
       this.name = name;
       this.description = description;
       this.blob = blob;
       this.creationtime = creationtime;
       this.statetime = statetime;
       this.synchlevel = synchlevel;
       this.expirytime = expirytime;
       this.localavailabletime = localavailabletime;
    }
   
    public WarmstatesId getId() {
        return this.id;
    }
    
    public void setId(WarmstatesId id) {
        this.id = id;
    }
    public Moduleinstanceruns getModuleinstanceruns() {
        return this.moduleinstanceruns;
    }
    
    public void setModuleinstanceruns(Moduleinstanceruns moduleinstanceruns) {
        this.moduleinstanceruns = moduleinstanceruns;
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
    public byte[] getBlob() {
        return this.blob;
    }
    
    public void setBlob(byte[] blob) {
        this.blob = blob;
    }
    public Date getCreationtime() {
        return this.creationtime;
    }
    
    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }
    public Date getStatetime() {
        return this.statetime;
    }
    
    public void setStatetime(Date statetime) {
        this.statetime = statetime;
    }
    public int getSynchlevel() {
        return this.synchlevel;
    }
    
    public void setSynchlevel(int synchlevel) {
        this.synchlevel = synchlevel;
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
