/*
 * Holds one record keyed by a PiclientconfigurationsId and tied to a Defaultpiclientconfigurations
 * object, along with a name, a description, creation time and user, an integer level, a
 * configuration string and another time value. It is a container only: the getters return exactly
 * what the setters or the full constructor stored, with no checks or conversions. After the
 * no-argument constructor every reference field is null and the integer is 0, so callers must fill
 * the fields they need before use.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Piclientconfigurations implements Serializable {

    private PiclientconfigurationsId id;
    private Defaultpiclientconfigurations defaultpiclientconfigurations;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive, so it starts at 0 and can never be null, unlike the other non-key fields.
     */
    private int synchlevel;
    /**
     * Stored as an unparsed String; any XML handling happens outside this class.
     */
    private String configxml;
    private Date localavailabletime;

    public Piclientconfigurations() {
    }

	
    /**
     * Copies all nine values straight into the fields in the order given, with no null checks, so
     * a null id or default link passes through unchanged.
     */
    public Piclientconfigurations(PiclientconfigurationsId id, Defaultpiclientconfigurations defaultpiclientconfigurations, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultpiclientconfigurations = defaultpiclientconfigurations;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }
   

    public PiclientconfigurationsId getId() {
        return this.id;
    }

    public void setId(PiclientconfigurationsId id) {
        this.id = id;
    }

    public Defaultpiclientconfigurations getDefaultpiclientconfigurations() {
        return this.defaultpiclientconfigurations;
    }

    public void setDefaultpiclientconfigurations(Defaultpiclientconfigurations defaultpiclientconfigurations) {
        this.defaultpiclientconfigurations = defaultpiclientconfigurations;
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
     * Hands back the same Date instance that was stored rather than a copy, so mutating the
     * returned object alters this record.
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
