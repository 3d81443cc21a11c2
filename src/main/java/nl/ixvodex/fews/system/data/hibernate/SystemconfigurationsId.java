/*
 * Value key made of a config type id and a version. Its equals and hashCode both use exactly those
 * two strings, so equal keys always hash alike.
 */
package nl.ixvodex.fews.system.data.hibernate;

public class SystemconfigurationsId implements java.io.Serializable {

    private String configtypeid;
    private String version;

    public SystemconfigurationsId() {
    }

    public SystemconfigurationsId(String configtypeid, String version) {
        this.configtypeid = configtypeid;
        this.version = version;
    }

    public String getConfigtypeid() {
        return this.configtypeid;
    }

    public void setConfigtypeid(String configtypeid) {
        this.configtypeid = configtypeid;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The instanceof test lets an instance of a subclass compare equal to this key.
     */
    public boolean equals(Object other) {
        if ((this == other)) {
            return true;
        }
        if ((other == null)) {
            return false;
        }
        if (!(other instanceof SystemconfigurationsId)) {
            return false;
        }
        SystemconfigurationsId castOther = (SystemconfigurationsId) other;

        // Each part matches when both values are null, or when both are non-null and equal by
        // String.equals. One null and one non-null value gives false.
        return ((this.getConfigtypeid() == castOther.getConfigtypeid()) || (this.getConfigtypeid() != null && castOther.getConfigtypeid() != null && this.getConfigtypeid().equals(castOther.getConfigtypeid()))) && ((this.getVersion() == castOther.getVersion()) || (this.getVersion() != null && castOther.getVersion() != null && this.getVersion().equals(castOther.getVersion())));
    }

    public int hashCode() {
        // Seed 17 and multiplier 37 mix both parts, and a null part adds 0. For (null, null) the
        // result is 37*(37*17+0)+0 = 23273.
        int result = 17;

        result = 37 * result + (getConfigtypeid() == null ? 0 : this.getConfigtypeid().hashCode());
        result = 37 * result + (getVersion() == null ? 0 : this.getVersion().hashCode());
        return result;
    }

}
