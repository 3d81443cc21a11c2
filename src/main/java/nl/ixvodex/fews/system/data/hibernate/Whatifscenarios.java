/*
 * Holds one what-if scenario record as a mutable, serializable bean. It is keyed directly by the
 * whatifid string rather than by a composite key object. Besides texts, dates and two Integer
 * values, it keeps a Set of Tasks objects that starts as an empty HashSet. Instances are made
 * empty, with a seven-value constructor or with a twelve-value constructor, then read and changed
 * through getter/setter pairs that store and return values unchanged. No equals is defined, so
 * scenarios compare by Object identity.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("PMD")
public class Whatifscenarios  implements java.io.Serializable {


     /**
      * Plain string identifier; nothing here checks it for null or uniqueness.
      */
     private String whatifid;
     private String description;
     private String creationtaskrunid;
     private Date creationtime;
     /**
      * Stored as a plain string; nothing in this class parses or checks it.
      */
     private String whatifconfig;
     private Date localavailabletime;
     /**
      * Boxed Integer, so null is possible; unboxing a null result of getVisible or getPersistent
      * into an int throws NullPointerException.
      */
     private Integer visible;
     private Integer persistent;
     private Date expirytime;
     private Date modificationtime;
     private String name;
     /**
      * The field initializer runs before each constructor body, so an object made by the
      * no-argument or seven-value constructor starts with an empty, modifiable set rather than
      * null.
      */
     private Set<Tasks> taskses = new HashSet<>(0);

    public Whatifscenarios() {
    }

	
    /**
     * Sets seven fields; description, whatifconfig, expirytime and name stay null, and taskses
     * keeps the empty set from its initializer.
     */
    public Whatifscenarios(String whatifid, String creationtaskrunid, Date creationtime, Date localavailabletime, Integer visible, Integer persistent, Date modificationtime) {
        this.whatifid = whatifid;
        this.creationtaskrunid = creationtaskrunid;
        this.creationtime = creationtime;
        this.localavailabletime = localavailabletime;
        this.visible = visible;
        this.persistent = persistent;
        this.modificationtime = modificationtime;
    }
    /**
     * Sets all twelve fields; the passed taskses set replaces the initial empty one, so a null
     * argument leaves taskses null.
     */
    public Whatifscenarios(String whatifid, String description, String creationtaskrunid, Date creationtime, String whatifconfig, Date localavailabletime, Integer visible, Integer persistent, Date expirytime, Date modificationtime, String name, Set<Tasks> taskses) {
       this.whatifid = whatifid;
       this.description = description;
       this.creationtaskrunid = creationtaskrunid;
       this.creationtime = creationtime;
       this.whatifconfig = whatifconfig;
       this.localavailabletime = localavailabletime;
       this.visible = visible;
       this.persistent = persistent;
       this.expirytime = expirytime;
       this.modificationtime = modificationtime;
       this.name = name;
       this.taskses = taskses;
    }
   
    public String getWhatifid() {
        return this.whatifid;
    }
    
    public void setWhatifid(String whatifid) {
        this.whatifid = whatifid;
    }
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    public String getCreationtaskrunid() {
        return this.creationtaskrunid;
    }
    
    public void setCreationtaskrunid(String creationtaskrunid) {
        this.creationtaskrunid = creationtaskrunid;
    }
    public Date getCreationtime() {
        return this.creationtime;
    }
    
    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }
    public String getWhatifconfig() {
        return this.whatifconfig;
    }
    
    public void setWhatifconfig(String whatifconfig) {
        this.whatifconfig = whatifconfig;
    }
    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }
    
    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }
    public Integer getVisible() {
        return this.visible;
    }
    
    public void setVisible(Integer visible) {
        this.visible = visible;
    }
    public Integer getPersistent() {
        return this.persistent;
    }
    
    public void setPersistent(Integer persistent) {
        this.persistent = persistent;
    }
    public Date getExpirytime() {
        return this.expirytime;
    }
    
    public void setExpirytime(Date expirytime) {
        this.expirytime = expirytime;
    }
    public Date getModificationtime() {
        return this.modificationtime;
    }
    
    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Returns the live set, so adding or removing Tasks through the result changes this scenario.
     */
    public Set<Tasks> getTaskses() {
        return this.taskses;
    }
    
    /**
     * Replaces the whole set reference, which may be null; the earlier set is not merged or
     * cleared.
     */
    public void setTaskses(Set<Tasks> taskses) {
        this.taskses = taskses;
    }




}
