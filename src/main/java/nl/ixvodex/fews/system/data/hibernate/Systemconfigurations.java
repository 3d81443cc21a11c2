/*
 * Holds one system configuration record. It stores a composite SystemconfigurationsId key, a link
 * to a Defaultsystemconfigurations object, a name and description, the creator id and creation
 * time, an int synch level, the configuration as an XML string and a local availability time. It
 * has the same fields as the report template record but keeps no child collection. Values pass
 * through get/set pairs untouched.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;

public class Systemconfigurations implements java.io.Serializable {

    /**
     * Composite key of config type id and version. Its equals and hashCode compare both parts,
     * while this class itself keeps identity equality.
     */
    private SystemconfigurationsId id;
    private Defaultsystemconfigurations defaultsystemconfigurations;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Defaults to 0 when the instance is built through the no-argument constructor.
     */
    private int synchlevel;
    private String configxml;
    /**
     * Date is mutable and is stored as passed, so changing the caller's Date afterwards also
     * changes this field.
     */
    private Date localavailabletime;

    public Systemconfigurations() {
    }

    /**
     * Sets every field at once. There is no shorter variant, so any value not yet known must be
     * passed as null.
     */
    public Systemconfigurations(SystemconfigurationsId id, Defaultsystemconfigurations defaultsystemconfigurations, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultsystemconfigurations = defaultsystemconfigurations;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }

    public SystemconfigurationsId getId() {
        return this.id;
    }

    public void setId(SystemconfigurationsId id) {
        this.id = id;
    }

    public Defaultsystemconfigurations getDefaultsystemconfigurations() {
        return this.defaultsystemconfigurations;
    }

    public void setDefaultsystemconfigurations(Defaultsystemconfigurations defaultsystemconfigurations) {
        this.defaultsystemconfigurations = defaultsystemconfigurations;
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
