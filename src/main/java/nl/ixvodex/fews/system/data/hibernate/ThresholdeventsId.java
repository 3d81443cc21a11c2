/*
 * Pairs a task run id string with a BigInteger entry number to form a two-part key with
 * value-based equals and hashCode, null-safe in each part, so two all-null keys are equal. Both
 * fields have setters, so a key changed after insertion into a hash-based collection is no longer
 * found under its new hash.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.math.BigInteger;

public class ThresholdeventsId implements Serializable {

    private String taskrunid;
    private BigInteger evententryid;

    public ThresholdeventsId() {
    }

    public ThresholdeventsId(String taskrunid, BigInteger evententryid) {
        this.taskrunid = taskrunid;
        this.evententryid = evententryid;
    }

    public String getTaskrunid() {
        return this.taskrunid;
    }

    public void setTaskrunid(String taskrunid) {
        this.taskrunid = taskrunid;
    }

    public BigInteger getEvententryid() {
        return this.evententryid;
    }

    public void setEvententryid(BigInteger evententryid) {
        this.evententryid = evententryid;
    }

    @Override
    public boolean equals(Object other) {
        if ((this == other)) {
            return true;
        }
        if ((other == null)) {
            return false;
        }
        if (!(other instanceof ThresholdeventsId)) {
            return false;
        }
        ThresholdeventsId castOther = (ThresholdeventsId) other;

        // Each part matches when both are the same reference (including both null) or both are
        // non-null and equal; one null and one non-null never match.
        return ((this.getTaskrunid() == castOther.getTaskrunid())
                || (this.getTaskrunid() != null && castOther.getTaskrunid() != null && this.getTaskrunid().equals(castOther.getTaskrunid())))
            && ((this.getEvententryid() == castOther.getEvententryid()) || (this.getEvententryid() != null && castOther.getEvententryid() != null && this.getEvententryid().equals(castOther.getEvententryid())));
    }

    @Override
    public int hashCode() {
        // Seed 17 and multiplier 37 mix the parts in order; with both parts null the result is
        // 37*(37*17+0)+0 = 23273, and int overflow wraps silently.
        int result = 17;

        result = 37 * result + (getTaskrunid() == null ? 0 : this.getTaskrunid().hashCode());
        result = 37 * result + (getEvententryid() == null ? 0 : this.getEvententryid().hashCode());
        return result;
    }

}
