/*
 * Key of config type id plus version. Its equals and hashCode are based on the two string values,
 * so logically equal keys match in hash-based lookups.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ConfigmanconfigurationsId implements Serializable {

	private String configtypeid;
	private String version;

	public ConfigmanconfigurationsId() {
	}

	public ConfigmanconfigurationsId(String configtypeid, String version) {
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

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof ConfigmanconfigurationsId))
			return false;
		ConfigmanconfigurationsId castOther = (ConfigmanconfigurationsId) other;

		// Fields are compared null-safely: each is equal when both are null or both are equal
		// strings. The key matches only if type id and version both match.
		return ((this.getConfigtypeid() == castOther.getConfigtypeid()) || (this
				.getConfigtypeid() != null
				&& castOther.getConfigtypeid() != null && this
				.getConfigtypeid().equals(castOther.getConfigtypeid())))
				&& ((this.getVersion() == castOther.getVersion()) || (this
						.getVersion() != null
						&& castOther.getVersion() != null && this.getVersion()
						.equals(castOther.getVersion())));
	}

	@Override
	public int hashCode() {
		// Order-sensitive hash: ("a","b") gives (629+97)*37+98 = 26960, while the swapped pair
		// gives (629+98)*37+97 = 26996.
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
