/*
 * Holds one unit-conversion record as a mutable, serializable bean. It stores a UnitconversionsId
 * key of an id string and a version string, a Defaultunitconversions reference, name and
 * description texts, creation time and user, an int synchlevel, a configxml string and a
 * localavailabletime date. Instances are made empty or through a constructor that sets all nine
 * fields, then read and changed through getter/setter pairs that store and return values
 * unchanged. No equals is defined, so records compare by Object identity, and key comparison is
 * left to UnitconversionsId.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;

@SuppressWarnings("PMD")
public class Unitconversions  implements java.io.Serializable {


     /**
      * Key whose equals compares both the id and version strings, so two records with the same id
      * but different versions have different keys.
      */
     private UnitconversionsId id;
     /**
      * Reference to a Defaultunitconversions object; this class only stores and returns it.
      */
     private Defaultunitconversions defaultunitconversions;
     private String name;
     private String description;
     private Date creationtime;
     private String creationuserid;
     private int synchlevel;
     /**
      * Kept as a plain string; nothing here parses it or checks that it is well-formed XML.
      */
     private String configxml;
     private Date localavailabletime;

    public Unitconversions() {
    }

    /**
     * No argument is checked, so nulls are stored as given and synchlevel takes any int value.
     */
    public Unitconversions(UnitconversionsId id, Defaultunitconversions defaultunitconversions, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
       this.id = id;
       this.defaultunitconversions = defaultunitconversions;
       this.name = name;
       this.description = description;
       this.creationtime = creationtime;
       this.creationuserid = creationuserid;
       this.synchlevel = synchlevel;
       this.configxml = configxml;
       this.localavailabletime = localavailabletime;
    }
   
    public UnitconversionsId getId() {
        return this.id;
    }
    
    public void setId(UnitconversionsId id) {
        this.id = id;
    }
    public Defaultunitconversions getDefaultunitconversions() {
        return this.defaultunitconversions;
    }
    
    public void setDefaultunitconversions(Defaultunitconversions defaultunitconversions) {
        this.defaultunitconversions = defaultunitconversions;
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
