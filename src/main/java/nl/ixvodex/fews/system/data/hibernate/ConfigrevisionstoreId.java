/*
 * Three-part key of config table name, config type id and revision id. Its equals and hashCode
 * work on the values, so keys built separately from equal strings match in maps and sets.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ConfigrevisionstoreId implements Serializable {

	private String configtablename;
	private String configtypeid;
	private String revisionid;

	public ConfigrevisionstoreId() {
	}

	public ConfigrevisionstoreId(String configtablename, String configtypeid,
			String revisionid) {
		this.configtablename = configtablename;
		this.configtypeid = configtypeid;
		this.revisionid = revisionid;
	}

	public String getConfigtablename() {
		return this.configtablename;
	}

	public void setConfigtablename(String configtablename) {
		this.configtablename = configtablename;
	}

	public String getConfigtypeid() {
		return this.configtypeid;
	}

	public void setConfigtypeid(String configtypeid) {
		this.configtypeid = configtypeid;
	}

	public String getRevisionid() {
		return this.revisionid;
	}

	public void setRevisionid(String revisionid) {
		this.revisionid = revisionid;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof ConfigrevisionstoreId))
			return false;
		ConfigrevisionstoreId castOther = (ConfigrevisionstoreId) other;

		// All three fields must match, and each comparison is null-safe: it matches when both
		// sides are null or both hold equal strings. So ("t", "c", null) equals another ("t", "c",
		// null) but not one that has a revision id.
		return ((this.getConfigtablename() == castOther.getConfigtablename()) || (this
				.getConfigtablename() != null
				&& castOther.getConfigtablename() != null && this
				.getConfigtablename().equals(castOther.getConfigtablename())))
				&& ((this.getConfigtypeid() == castOther.getConfigtypeid()) || (this
						.getConfigtypeid() != null
						&& castOther.getConfigtypeid() != null && this
						.getConfigtypeid()
						.equals(castOther.getConfigtypeid())))
				&& ((this.getRevisionid() == castOther.getRevisionid()) || (this
						.getRevisionid() != null
						&& castOther.getRevisionid() != null && this
						.getRevisionid().equals(castOther.getRevisionid())));
	}

	@Override
	public int hashCode() {
		// Seed 17 is folded with multiplier 37 over the three fields in order, with null
		// contributing 0. An all-null key hashes to 17*37*37*37 = 861101. Large string hashes can
		// overflow int, which wraps without error.
		int result = 17;

		result = 37
				* result
				+ (getConfigtablename() == null ? 0 : this.getConfigtablename()
						.hashCode());
		result = 37
				* result
				+ (getConfigtypeid() == null ? 0 : this.getConfigtypeid()
						.hashCode());
		result = 37
				* result
				+ (getRevisionid() == null ? 0 : this.getRevisionid()
						.hashCode());
		return result;
	}

}
