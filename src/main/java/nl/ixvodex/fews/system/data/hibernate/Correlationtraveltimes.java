/*
 * Holds one stored configuration entry: a name, a description, a creation time and user id, an
 * integer sync level, an XML string and a local-availability time, keyed by the two-part
 * CorrelationtraveltimesId. It also refers to a Defaultcorrelationtraveltimes, whose own set of
 * Correlationtraveltimes is a separate field that this class never touches, so both sides must be
 * set to link them. Instances are either built empty and filled by setters, or filled in one step
 * by the nine-argument constructor.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

/**
 * No equals or hashCode override, so two instances with equal ids are still different objects to
 * any HashSet, including the one in Defaultcorrelationtraveltimes.
 */
public class Correlationtraveltimes implements Serializable {

    private CorrelationtraveltimesId id;
    private Defaultcorrelationtraveltimes defaultcorrelationtraveltimes;
    private String name;
    private String description;
    private Date creationtime;
    private String creationuserid;
    /**
     * Primitive int: it defaults to 0 when the no-argument constructor is used, and it cannot hold
     * null.
     */
    private int synchlevel;
    private String configxml;
    private Date localavailabletime;


    public Correlationtraveltimes() {
    }


    /**
     * Stores every argument as given; nothing is validated and the Date and id references are
     * kept, not copied.
     */
    public Correlationtraveltimes(CorrelationtraveltimesId id, Defaultcorrelationtraveltimes defaultcorrelationtraveltimes, String name, String description, Date creationtime, String creationuserid, int synchlevel, String configxml, Date localavailabletime) {
        this.id = id;
        this.defaultcorrelationtraveltimes = defaultcorrelationtraveltimes;
        this.name = name;
        this.description = description;
        this.creationtime = creationtime;
        this.creationuserid = creationuserid;
        this.synchlevel = synchlevel;
        this.configxml = configxml;
        this.localavailabletime = localavailabletime;
    }


    public CorrelationtraveltimesId getId() {
        return this.id;
    }


    public void setId(CorrelationtraveltimesId id) {
        this.id = id;
    }


    public Defaultcorrelationtraveltimes getDefaultcorrelationtraveltimes() {
        return this.defaultcorrelationtraveltimes;
    }


    /**
     * Sets only this side of the link; the given object's set is left unchanged.
     */
    public void setDefaultcorrelationtraveltimes(Defaultcorrelationtraveltimes defaultcorrelationtraveltimes) {
        this.defaultcorrelationtraveltimes = defaultcorrelationtraveltimes;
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
