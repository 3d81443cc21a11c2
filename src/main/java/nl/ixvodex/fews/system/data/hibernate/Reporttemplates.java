/*
 * Holds one report template record: a ReporttemplatesId key of configtypeid and version, a link to
 * a Defaultreporttemplates object, name, description and creation details, and the template
 * content as an XML string in configxml. Fields are plain storage with getters and setters, and
 * there is no validation. The class keeps Object identity for equals and hashCode, so two
 * instances with equal ids are unequal unless they are the same object.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Reporttemplates  implements Serializable {


     private ReporttemplatesId id;
     private Defaultreporttemplates defaultreporttemplates;
     private String name;
     private String description;
     private Date creationtime;
     private String creationuserid;
     /**
      * A primitive int, so an object built with the no-arg constructor reports 0 here until it is
      * set. The reference fields start as null instead.
      */
     private int synchlevel;
     /**
      * Kept as an unparsed String; nothing in this class checks that it is well-formed XML.
      */
     private String configxml;
     private Date localavailabletime;

    public Reporttemplates() {
    }

	
    /**
     * Sets every field at once; there is no shorter form. A caller without a
     * Defaultreporttemplates object can pass null or use the no-arg constructor and setters.
     */
    public Reporttemplates(ReporttemplatesId id, Defaultreporttemplates defaultreporttemplates, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultreporttemplates = defaultreporttemplates;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }
   
    public ReporttemplatesId getId() {
        return this.id;
    }
    
    public void setId(ReporttemplatesId id) {
        this.id = id;
    }
    public Defaultreporttemplates getDefaultreporttemplates() {
        return this.defaultreporttemplates;
    }
    
    public void setDefaultreporttemplates(Defaultreporttemplates defaultreporttemplates) {
        this.defaultreporttemplates = defaultreporttemplates;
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
    public Date getCreationtime() {
        return this.creationtime;
    }
    
    public void setCreationtime(Date creationtime) {
        this.creationtime = creationtime;
    }
    public String getCreationuserid() {
        return this.creationuserid;
    }
    
    public void setCreationuserid(String creationuserid) {
        this.creationuserid = creationuserid;
    }
    public int getSynchlevel() {
        return this.synchlevel;
    }
    
    public void setSynchlevel(int synchlevel) {
        this.synchlevel = synchlevel;
    }
    public String getConfigxml() {
        return this.configxml;
    }
    
    public void setConfigxml(String configxml) {
        this.configxml = configxml;
    }
    public Date getLocalavailabletime() {
        return this.localavailabletime;
    }
    
    public void setLocalavailabletime(Date localavailabletime) {
        this.localavailabletime = localavailabletime;
    }




}
