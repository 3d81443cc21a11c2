/*
 * Two-part key of a task run id and a subject task run id. Its equals and hashCode work on the
 * values, so equal string pairs built separately act as the same key in hash-based collections.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class ArchivesId implements Serializable {

	private String taskrunid;
	private String subjecttaskrunid;

	public ArchivesId() {
	}

	public ArchivesId(String taskrunid, String subjecttaskrunid) {
		this.taskrunid = taskrunid;
		this.subjecttaskrunid = subjecttaskrunid;
	}

	public String getTaskrunid() {
		return this.taskrunid;
	}

	public void setTaskrunid(String taskrunid) {
		this.taskrunid = taskrunid;
	}

	public String getSubjecttaskrunid() {
		return this.subjecttaskrunid;
	}

	public void setSubjecttaskrunid(String subjecttaskrunid) {
		this.subjecttaskrunid = subjecttaskrunid;
	}

	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof ArchivesId))
			return false;
		ArchivesId castOther = (ArchivesId) other;

		// A field pair matches if both are null or both are equal strings. Both fields must match,
		// so swapping the two ids gives a different key.
		return ((this.getTaskrunid() == castOther.getTaskrunid()) || (this
				.getTaskrunid() != null
				&& castOther.getTaskrunid() != null && this.getTaskrunid()
				.equals(castOther.getTaskrunid())))
				&& ((this.getSubjecttaskrunid() == castOther
						.getSubjecttaskrunid()) || (this
						.getSubjecttaskrunid() != null
						&& castOther.getSubjecttaskrunid() != null && this
						.getSubjecttaskrunid().equals(
								castOther.getSubjecttaskrunid())));
	}

	@Override
	public int hashCode() {
		// With both ids null the result is 37*(37*17)+0 = 23273. Any int overflow from large
		// string hashes wraps silently.
		int result = 17;

		result = 37 * result
				+ (getTaskrunid() == null ? 0 : this.getTaskrunid().hashCode());
		result = 37
				* result
				+ (getSubjecttaskrunid() == null ? 0 : this
						.getSubjecttaskrunid().hashCode());
		return result;
	}

}
