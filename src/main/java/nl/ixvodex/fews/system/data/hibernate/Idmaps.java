/*
 * Holds one stored record keyed by IdmapsId, with a linked Defaultidmaps object, a name and
 * description, creation details, a synchlevel number, a configuration text in configxml and a
 * localavailabletime. The empty constructor leaves every reference null and synchlevel at 0 until
 * the setters fill them. The full constructor assigns all nine fields directly. No accessor
 * validates, copies or transforms its value.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Idmaps implements Serializable {


    private IdmapsId id;
    private Defaultidmaps defaultidmaps;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive int, so it is 0 rather than null on an object built with the empty constructor.
     */
    private int synchlevel;
    /**
     * Kept as plain text exactly as passed; nothing here parses it or checks that it is XML.
     */
    private String configxml;
    private Date localavailabletime;

    public Idmaps() {
    }

    /**
     * Assigns each argument as given; Date arguments are held by reference, so a caller that later
     * changes one changes this record too.
     */
    public Idmaps(IdmapsId id, Defaultidmaps defaultidmaps, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultidmaps = defaultidmaps;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }

    public IdmapsId getId() {
        return this.id;
    }

    public void setId(IdmapsId id) {
        this.id = id;
    }

    public Defaultidmaps getDefaultidmaps() {
        return this.defaultidmaps;
    }

    public void setDefaultidmaps(Defaultidmaps defaultidmaps) {
        this.defaultidmaps = defaultidmaps;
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
