/*
 * Combines eventcode and actionid into a value key. Its equals and hashCode use both fields in a
 * null-tolerant way, so two keys with equal or both-null fields are interchangeable in hash-based
 * collections.
 */
package nl.ixvodex.fews.system.data.hibernate;

public class EventactionmappingsId implements java.io.Serializable {

	// Fields

	private String eventcode;
	private String actionid;

	// Constructors

	/** default constructor */
	public EventactionmappingsId() {
	}

	/** full constructor */
	public EventactionmappingsId(String eventcode, String actionid) {
		this.eventcode = eventcode;
		this.actionid = actionid;
	}

	// Property accessors

	public String getEventcode() {
		return this.eventcode;
	}

	public void setEventcode(String eventcode) {
		this.eventcode = eventcode;
	}

	public String getActionid() {
		return this.actionid;
	}

	public void setActionid(String actionid) {
		this.actionid = actionid;
	}

	/**
	 * Fields match when they are the same reference, or both non-null and String-equal, so null
	 * equals only null. Both fields must match, and instanceof admits subclasses.
	 */
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof EventactionmappingsId))
			return false;
		EventactionmappingsId castOther = (EventactionmappingsId) other;

		return ((this.getEventcode() == castOther.getEventcode()) || (this
				.getEventcode() != null
				&& castOther.getEventcode() != null && this.getEventcode()
				.equals(castOther.getEventcode())))
				&& ((this.getActionid() == castOther.getActionid()) || (this
						.getActionid() != null
						&& castOther.getActionid() != null && this
						.getActionid().equals(castOther.getActionid())));
	}

	/**
	 * Computes 37*(37*17 + h(eventcode)) + h(actionid), with h(null) = 0. For example, eventcode
	 * "A" (hash 65) and a null actionid give 37*(629+65) = 25678. Overflow wraps silently, which
	 * does not break hashing.
	 */
	public int hashCode() {
		int result = 17;

		result = 37
				* result
				+ (getEventcode() == null ? 0 : this.getEventcode().hashCode());
		result = 37 * result
				+ (getActionid() == null ? 0 : this.getActionid().hashCode());
		return result;
	}

}
