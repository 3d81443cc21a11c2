/*
 * Key made of a module instance id and a group id. It compares and hashes by value, so separately
 * built keys with equal strings are interchangeable in maps and sets.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ColdstatesId implements Serializable {

	private String moduleinstanceid;
	private String groupid;

	public ColdstatesId() {
	}

	public ColdstatesId(String moduleinstanceid, String groupid) {
		this.moduleinstanceid = moduleinstanceid;
		this.groupid = groupid;
	}

	public String getModuleinstanceid() {
		return this.moduleinstanceid;
	}

	public void setModuleinstanceid(String moduleinstanceid) {
		this.moduleinstanceid = moduleinstanceid;
	}

	public String getGroupid() {
		return this.groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof ColdstatesId))
			return false;
		ColdstatesId castOther = (ColdstatesId) other;

		// Both fields must match, and null matches only null: ("m", null) equals ("m", null) but
		// not ("m", "g").
		return ((this.getModuleinstanceid() == castOther.getModuleinstanceid()) || (this
				.getModuleinstanceid() != null
				&& castOther.getModuleinstanceid() != null && this
				.getModuleinstanceid().equals(
						castOther.getModuleinstanceid())))
				&& ((this.getGroupid() == castOther.getGroupid()) || (this
						.getGroupid() != null
						&& castOther.getGroupid() != null && this.getGroupid()
						.equals(castOther.getGroupid())));
	}

	@Override
	public int hashCode() {
		// Field order is part of the hash: seed 17, then result*37 plus the module instance id
		// hash, then the same step for the group id. Null adds 0, so an all-null key hashes to
		// 23273.
		int result = 17;

		result = 37
				* result
				+ (getModuleinstanceid() == null ? 0 : this
						.getModuleinstanceid().hashCode());
		result = 37 * result
				+ (getGroupid() == null ? 0 : this.getGroupid().hashCode());
		return result;
	}

}
