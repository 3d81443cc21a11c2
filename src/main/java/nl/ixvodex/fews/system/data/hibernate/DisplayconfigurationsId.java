/*
 * Pairs configtypeid and version into one value key. Its equals and hashCode are both built from
 * the same two fields, so keys that compare equal also hash alike.
 */
package nl.ixvodex.fews.system.data.hibernate;

public class DisplayconfigurationsId implements java.io.Serializable {

	// Fields

	private String configtypeid;
	private String version;

	// Constructors

	/** default constructor */
	public DisplayconfigurationsId() {
	}

	/** full constructor */
	public DisplayconfigurationsId(String configtypeid, String version) {
		this.configtypeid = configtypeid;
		this.version = version;
	}

	// Property accessors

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
	 * Two keys match when each field is either the same reference, or non-null on both sides and
	 * String-equal. Two null fields count as equal, while null against non-null does not, and
	 * instanceof lets a subclass instance compare equal.
	 */
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof DisplayconfigurationsId))
			return false;
		DisplayconfigurationsId castOther = (DisplayconfigurationsId) other;

		return ((this.getConfigtypeid() == castOther.getConfigtypeid()) || (this
				.getConfigtypeid() != null
				&& castOther.getConfigtypeid() != null && this
				.getConfigtypeid().equals(castOther.getConfigtypeid())))
				&& ((this.getVersion() == castOther.getVersion()) || (this
						.getVersion() != null
						&& castOther.getVersion() != null && this.getVersion()
						.equals(castOther.getVersion())));
	}

	/**
	 * Folds the fields as 37 times the running value plus the field hash, starting from 17 and
	 * using 0 for null; with both fields null this gives 37*(37*17) = 23273. Changing a field
	 * after the key is placed in a hash-based collection changes this value, and the entry may no
	 * longer be found there.
	 */
	public int hashCode() {
		int result = 17;

		result = 37
				* result
				+ (getConfigtypeid() == null ? 0 : this.getConfigtypeid()
						.hashCode());
		result = 37 * result
				+ (getVersion() == null ? 0 : this.getVersion().hashCode());
		return result;
	}

}
