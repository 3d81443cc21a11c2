/*
 * Holds one record keyed by a ModuleparametersId and linked to a Defaultmoduleparameters object,
 * together with descriptive text, a creation time and user, an integer level, a configuration
 * string and a second time. Fields are set either one by one through setters after the no-argument
 * constructor or all at once through the nine-argument constructor. No method validates or derives
 * anything, so a field left unset stays null, or 0 for the integer. The object does no work of its
 * own beyond storing these values.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Moduleparameters implements Serializable {

    private ModuleparametersId id;
    private Defaultmoduleparameters defaultmoduleparameters;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * A primitive int, so it reads 0 rather than null until set and cannot show a missing value.
     */
    private int synchlevel;
    /**
     * Kept as a plain String; nothing in this class parses it or checks that it is well-formed
     * XML.
     */
    private String configxml;
    private Date localavailabletime;

    public Moduleparameters() {
    }

	
    /**
     * Takes every field at once; a caller without a value for some reference field must pass null
     * for it, since no shorter constructor exists.
     */
    public Moduleparameters(ModuleparametersId id, Defaultmoduleparameters defaultmoduleparameters, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultmoduleparameters = defaultmoduleparameters;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }
   

    public ModuleparametersId getId() {
        return this.id;
    }

    public void setId(ModuleparametersId id) {
        this.id = id;
    }

    public Defaultmoduleparameters getDefaultmoduleparameters() {
        return this.defaultmoduleparameters;
    }

    public void setDefaultmoduleparameters(Defaultmoduleparameters defaultmoduleparameters) {
        this.defaultmoduleparameters = defaultmoduleparameters;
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

    /**
     * Returns the stored Date object itself, so changing it through its setters changes this
     * record's time too.
     */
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
