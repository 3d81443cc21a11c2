/*
 * Holds one record keyed by a RegionconfigurationsId, a config type id plus version pair, and
 * linked to a Defaultregionconfigurations object. Alongside the key it stores a name, a
 * description, creation time and user, an integer level, a configuration string and another time.
 * Getters return whatever the setters or the nine-argument constructor last stored, with no
 * checks. The no-argument constructor leaves reference fields null and the integer at 0.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Regionconfigurations implements Serializable {

    /**
     * Two instances with equal config type id and version strings compare equal, so records built
     * separately with the same pair share the same key.
     */
    private RegionconfigurationsId id;
    private Defaultregionconfigurations defaultregionconfigurations;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive, so it reads 0 until set and cannot hold a null.
     */
    private int synchlevel;
    /**
     * Kept as plain text; no XML parsing or validation happens in this class.
     */
    private String configxml;
    private Date localavailabletime;

    public Regionconfigurations() {
    }

	
    /**
     * Writes all nine arguments into the fields exactly as passed, without null checks or copies.
     */
    public Regionconfigurations(RegionconfigurationsId id, Defaultregionconfigurations defaultregionconfigurations, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultregionconfigurations = defaultregionconfigurations;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }
   

    public RegionconfigurationsId getId() {
        return this.id;
    }

    public void setId(RegionconfigurationsId id) {
        this.id = id;
    }

    public Defaultregionconfigurations getDefaultregionconfigurations() {
        return this.defaultregionconfigurations;
    }

    public void setDefaultregionconfigurations(Defaultregionconfigurations defaultregionconfigurations) {
        this.defaultregionconfigurations = defaultregionconfigurations;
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
