/*
 * Holds one record keyed by a PiserviceconfigurationsId and linked to a
 * Defaultpiserviceconfigurations object, plus a name, a description, creation time and user, an
 * integer level, a configuration string and a second time. The class has no behaviour beyond
 * storage: each getter returns the field its setter or the full constructor last wrote. An object
 * built with the no-argument constructor has null in every reference field and 0 in the integer
 * until the setters run.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Piserviceconfigurations implements Serializable {

    private PiserviceconfigurationsId id;
    private Defaultpiserviceconfigurations defaultpiserviceconfigurations;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * A primitive int, so it defaults to 0 and has no way to record that no value was given.
     */
    private int synchlevel;
    /**
     * Kept as raw text; this class neither reads nor validates its XML content.
     */
    private String configxml;
    private Date localavailabletime;

    public Piserviceconfigurations() {
    }

	
    /**
     * Assigns all nine arguments directly with no validation, so any of the reference arguments
     * may be null and will be stored as null.
     */
    public Piserviceconfigurations(PiserviceconfigurationsId id, Defaultpiserviceconfigurations defaultpiserviceconfigurations, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultpiserviceconfigurations = defaultpiserviceconfigurations;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }
   

    public PiserviceconfigurationsId getId() {
        return this.id;
    }

    public void setId(PiserviceconfigurationsId id) {
        this.id = id;
    }

    public Defaultpiserviceconfigurations getDefaultpiserviceconfigurations() {
        return this.defaultpiserviceconfigurations;
    }

    public void setDefaultpiserviceconfigurations(Defaultpiserviceconfigurations defaultpiserviceconfigurations) {
        this.defaultpiserviceconfigurations = defaultpiserviceconfigurations;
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
     * Returns the stored Date instance itself, so a caller that mutates it changes the value held
     * here.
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
