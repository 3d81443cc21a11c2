/*
 * Two-part key of a travel times id and a version string. Its value-based equals and hashCode let
 * keys built separately from the same strings find each other in hash-based collections.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class CorrelationtraveltimesId implements Serializable {


    private String traveltimesid;
    private String version;


    public CorrelationtraveltimesId() {
    }


    public CorrelationtraveltimesId(String traveltimesid, String version) {
        this.traveltimesid = traveltimesid;
        this.version = version;
    }


    public String getTraveltimesid() {
        return this.traveltimesid;
    }


    public void setTraveltimesid(String traveltimesid) {
        this.traveltimesid = traveltimesid;
    }


    public String getVersion() {
        return this.version;
    }


    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * Both parts must match, where a part matches when both are null or both are non-null and
     * String.equals agrees. instanceof lets subclasses compare equal.
     */
    public boolean equals(Object other) {
        if ((this == other)) return true;
        if ((other == null)) return false;
        if (!(other instanceof CorrelationtraveltimesId)) return false;
        CorrelationtraveltimesId castOther = (CorrelationtraveltimesId) other;

        return ((this.getTraveltimesid() == castOther.getTraveltimesid())
                || (this.getTraveltimesid() != null && castOther.getTraveltimesid() != null && this.getTraveltimesid().equals(castOther.getTraveltimesid())))
                && ((this.getVersion() == castOther.getVersion())
                || (this.getVersion() != null && castOther.getVersion() != null && this.getVersion().equals(castOther.getVersion())));
    }


    /**
     * Computes 37*(37*17 + h1) + h2 with 0 for a null part. With a null travel times id and
     * version "1" (hash 49), the result is 23273 + 49 = 23322. Altering a part while the key is
     * held in a hash set or map changes this hash and breaks lookup.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result + (getTraveltimesid() == null ? 0 : this.getTraveltimesid().hashCode());
        result = 37 * result + (getVersion() == null ? 0 : this.getVersion().hashCode());
        return result;
    }


}
