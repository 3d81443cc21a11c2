/*
 * Three-part key holding the same string and int fields as SystemstatusdigestsId plus a metricid
 * string. Its equals and hashCode cover all three fields in that order. A metric key never equals
 * a digest key, even with matching first fields, because the instanceof test fails.
 */
package nl.ixvodex.fews.system.data.hibernate;

public class SystemstatusmetricsId implements java.io.Serializable {

    private String systemstatusmcid;
    /**
     * Defaults to 0 when the key is built through the no-argument constructor.
     */
    private int systemstatusdigestid;
    private String metricid;

    public SystemstatusmetricsId() {
    }

    public SystemstatusmetricsId(String systemstatusmcid, int systemstatusdigestid, String metricid) {
        this.systemstatusmcid = systemstatusmcid;
        this.systemstatusdigestid = systemstatusdigestid;
        this.metricid = metricid;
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

    public String getMetricid() {
        return this.metricid;
    }

    public void setMetricid(String metricid) {
        this.metricid = metricid;
    }

    public boolean equals(Object other) {
        if ((this == other)) {
            return true;
        }
        if ((other == null)) {
            return false;
        }
        if (!(other instanceof SystemstatusmetricsId)) {
            return false;
        }
        SystemstatusmetricsId castOther = (SystemstatusmetricsId) other;

        // Each string matches when both values are null or equal, and the int must be identical.
        // All three parts must match for the keys to be equal.
        return ((this.getSystemstatusmcid() == castOther.getSystemstatusmcid()) || (this.getSystemstatusmcid() != null && castOther.getSystemstatusmcid() != null && this.getSystemstatusmcid().equals(castOther.getSystemstatusmcid()))) && (this.getSystemstatusdigestid() == castOther.getSystemstatusdigestid()) && ((this.getMetricid() == castOther.getMetricid()) || (this.getMetricid() != null && castOther.getMetricid() != null && this.getMetricid().equals(castOther.getMetricid())));
    }

    public int hashCode() {
        int result = 17;

        // Uses the same 17/37 scheme as the digest key, with one more step. For (null, 5, null)
        // the result is 37*(37*(37*17+0)+5)+0 = 37*23278 = 861286.
        result = 37 * result + (getSystemstatusmcid() == null ? 0 : this.getSystemstatusmcid().hashCode());
        result = 37 * result + this.getSystemstatusdigestid();
        result = 37 * result + (getMetricid() == null ? 0 : this.getMetricid().hashCode());
        return result;
    }

}
