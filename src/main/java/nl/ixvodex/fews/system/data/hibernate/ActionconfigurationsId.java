/*
 * Two-string key of action id plus version. Its equals and hashCode work on the values, so two
 * separately built keys holding equal strings compare equal and land in the same hash bucket.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ActionconfigurationsId implements Serializable {

	private String actionid;
	private String version;

	public ActionconfigurationsId() {
	}

	public ActionconfigurationsId(String actionid, String version) {
		this.actionid = actionid;
		this.version = version;
	}

	public String getActionid() {
		return this.actionid;
	}

	public void setActionid(String actionid) {
		this.actionid = actionid;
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
		if (!(other instanceof ActionconfigurationsId))
			return false;
		ActionconfigurationsId castOther = (ActionconfigurationsId) other;

		// Each field matches when both are null, or both are non-null and equal, so ("a", null)
		// equals another ("a", null) but not ("a", "1").
		return ((this.getActionid() == castOther.getActionid()) || (this
				.getActionid() != null
				&& castOther.getActionid() != null && this.getActionid()
				.equals(castOther.getActionid())))
				&& ((this.getVersion() == castOther.getVersion()) || (this
						.getVersion() != null
						&& castOther.getVersion() != null && this.getVersion()
						.equals(castOther.getVersion())));
	}

	@Override
	public int hashCode() {
		// Folds the fields in order with multiplier 37 from seed 17, so order matters: ("a","b")
		// gives (629+97)*37+98 = 26960, while ("b","a") gives 26996. A null field adds 0.
		int result = 17;

		result = 37 * result
				+ (getActionid() == null ? 0 : this.getActionid().hashCode());
		result = 37 * result
				+ (getVersion() == null ? 0 : this.getVersion().hashCode());
		return result;
	}

}
