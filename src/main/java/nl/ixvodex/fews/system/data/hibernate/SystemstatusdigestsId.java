/*
 * Key built from a string systemstatusmcid and an int systemstatusdigestid. Its equals and
 * hashCode use both fields and nothing else.
 */
package nl.ixvodex.fews.system.data.hibernate;

public class SystemstatusdigestsId implements java.io.Serializable {

    private String systemstatusmcid;
    /**
     * Primitive, so a key made by the no-argument constructor has id 0, never null.
     */
    private int systemstatusdigestid;

    public SystemstatusdigestsId() {
    }

    public SystemstatusdigestsId(String systemstatusmcid, int systemstatusdigestid) {
        this.systemstatusmcid = systemstatusmcid;
        this.systemstatusdigestid = systemstatusdigestid;
    }

    public String getSystemstatusmcid() {
        return this.systemstatusmcid;
    }

    public void setSystemstatusmcid(String systemstatusmcid) {
        this.systemstatusmcid = systemstatusmcid;
    }

    public int getSystemstatusdigestid() {
        return this.systemstatusdigestid;
    }

    public void setSystemstatusdigestid(int systemstatusdigestid) {
        this.systemstatusdigestid = systemstatusdigestid;
    }

    public boolean equals(Object other) {
        if ((this == other)) {
            return true;
        }
        if ((other == null)) {
            return false;
        }
        if (!(other instanceof SystemstatusdigestsId)) {
            return false;
        }
        SystemstatusdigestsId castOther = (SystemstatusdigestsId) other;

        // The string part treats two nulls as equal, and the int part is a plain == comparison.
        // Both parts must match.
        return ((this.getSystemstatusmcid() == castOther.getSystemstatusmcid()) || (this.getSystemstatusmcid() != null && castOther.getSystemstatusmcid() != null && this.getSystemstatusmcid().equals(castOther.getSystemstatusmcid()))) && (this.getSystemstatusdigestid() == castOther.getSystemstatusdigestid());
    }

    public int hashCode() {
        int result = 17;

        result = 37 * result + (getSystemstatusmcid() == null ? 0 : this.getSystemstatusmcid().hashCode());
        // Adds the int unchanged. With a null string and id 5, the result is 37*629+5 = 23278.
        // Large values wrap around in int arithmetic, which changes only the hash, not equality.
        result = 37 * result + this.getSystemstatusdigestid();
        return result;
    }

}
