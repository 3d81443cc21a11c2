/*
 * Holds one stored record keyed by a two-part FlagconversionsId, together with a linked
 * Defaultflagconversions object, a name and description, creation details, a synchlevel number, a
 * configuration text in configxml and a localavailabletime. The empty constructor leaves every
 * reference field null and synchlevel at 0, to be filled through the setters. The full constructor
 * sets all nine fields at once. No method checks or copies its argument, so whatever is passed in,
 * including null, is kept as is.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Flagconversions implements Serializable {


    /**
     * Composite key; whether two keys match is decided by FlagconversionsId.equals, which compares
     * both of its parts.
     */
    private FlagconversionsId id;
    private Defaultflagconversions defaultflagconversions;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive int, so it can never be null; an object built with the empty constructor reports 0
     * here until setSynchlevel is called.
     */
    private int synchlevel;
    private String configxml;
    private Date localavailabletime;

    public Flagconversions() {
    }

    /**
     * Stores the arguments in the order given with no validation; the Date objects are kept by
     * reference, so later changes to a passed Date show up in this record.
     */
    public Flagconversions(FlagconversionsId id, Defaultflagconversions defaultflagconversions, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultflagconversions = defaultflagconversions;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }

    public FlagconversionsId getId() {
        return this.id;
    }

    public void setId(FlagconversionsId id) {
        this.id = id;
    }

    public Defaultflagconversions getDefaultflagconversions() {
        return this.defaultflagconversions;
    }

    public void setDefaultflagconversions(Defaultflagconversions defaultflagconversions) {
        this.defaultflagconversions = defaultflagconversions;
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
