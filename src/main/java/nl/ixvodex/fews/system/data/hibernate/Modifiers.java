/*
 * Serializable record keyed by a ModifiersId, holding a name, description and user id, enabled and
 * visible flags as Integer, an optional enabled period, creation, modification, expiry and local
 * availability times, and a sync level. Two constructors exist: the shorter leaves the enabled
 * period bounds and the expiry time null, and the longer sets all thirteen fields. Getters and
 * setters only store and return values, with no checks between related fields such as the period
 * start and end.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Modifiers implements Serializable {

    private ModifiersId id;
    private String name;
    private String description;
    private String userid;
    /**
     * Integer wrapper rather than int, so the value can be null; unboxing a null into an int
     * throws NullPointerException.
     */
    private Integer enabled;
    /**
     * The start and end of the enabled period are independent fields; nothing here checks that the
     * start comes before the end or that both are set together.
     */
    private Date enabledperiodstarttime;
    private Date enabledperiodendtime;
    private Integer visible;
    private Date creationtime;
    private Date modificationtime;
    /**
     * Integer like enabled and visible, so it may be null, whereas Maplayers and
     * Moduleinstanceconfigs keep their sync level as a primitive int that defaults to 0.
     */
    private Integer synchlevel;
    private Date expirytime;
    private Date localavailabletime;

    /**
     * The no-argument constructor leaves every field null, including the Integer flags.
     */
    public Modifiers() {
    }

	
    /**
     * Ten-argument form; enabledperiodstarttime, enabledperiodendtime and expirytime stay null
     * after it.
     */
    public Modifiers(ModifiersId id, String name, String description, String userid, Integer enabled, Integer visible, Date creationtime, Date modificationtime, Integer synchlevel, Date localavailabletime) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.userid = userid;
        this.enabled = enabled;
        this.visible = visible;
        this.creationtime = creationtime;
        this.modificationtime = modificationtime;
        this.synchlevel = synchlevel;
        this.localavailabletime = localavailabletime;
    }
    /**
     * Several adjacent parameters share a type (four Strings, then later three Dates in a row), so
     * mixing up their order compiles but stores values in the wrong fields.
     */
    public Modifiers(ModifiersId id, String name, String description, String userid, Integer enabled, Date enabledperiodstarttime, Date enabledperiodendtime, Integer visible, Date creationtime, Date modificationtime, Integer synchlevel, Date expirytime, Date localavailabletime) {
       this.id = id;
       this.name = name;
       this.description = description;
       this.userid = userid;
       this.enabled = enabled;
       this.enabledperiodstarttime = enabledperiodstarttime;
       this.enabledperiodendtime = enabledperiodendtime;
       this.visible = visible;
       this.creationtime = creationtime;
       this.modificationtime = modificationtime;
       this.synchlevel = synchlevel;
       this.expirytime = expirytime;
       this.localavailabletime = localavailabletime;
    }
   
    public ModifiersId getId() {
        return this.id;
    }
    
    public void setId(ModifiersId id) {
        this.id = id;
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
    
    public String getUserid() {
        return this.userid;
    }
    
    public void setUserid(String userid) {
        this.userid = userid;
    }
    
    public Integer getEnabled() {
        return this.enabled;
    }
    
    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }
    
    public Date getEnabledperiodstarttime() {
        return this.enabledperiodstarttime;
    }
    
    public void setEnabledperiodstarttime(Date enabledperiodstarttime) {
        this.enabledperiodstarttime = enabledperiodstarttime;
    }
    
    public Date getEnabledperiodendtime() {
        return this.enabledperiodendtime;
    }
    
    public void setEnabledperiodendtime(Date enabledperiodendtime) {
        this.enabledperiodendtime = enabledperiodendtime;
    }
    
    public Integer getVisible() {
        return this.visible;
    }
    
    public void setVisible(Integer visible) {
        this.visible = visible;
    }
    
    public Date getCreationtime() {
        return this.creationtime;
    }
    
    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }
    
    public Date getModificationtime() {
        return this.modificationtime;
    }
    
    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }
    
    public Integer getSynchlevel() {
        return this.synchlevel;
    }
    
    public void setSynchlevel(Integer synchlevel) {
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
