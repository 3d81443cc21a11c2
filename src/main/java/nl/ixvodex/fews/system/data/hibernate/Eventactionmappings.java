/*
 * Holds one record identified by an EventactionmappingsId (an eventcode plus actionid pair) and
 * linked to a Defaultactionconfigurations object, with two Date values. It has only a no-arg and a
 * full constructor, and its accessors pass values through unchanged.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;

public class Eventactionmappings implements java.io.Serializable {

	// Fields

	private EventactionmappingsId id;
	/**
	 * A single related object held by reference; no consistency with id.actionid is enforced here.
	 */
	private Defaultactionconfigurations defaultactionconfigurations;
	private Date modificationtime;
	private Date localavailabletime;

	// Constructors

	/** default constructor */
	public Eventactionmappings() {
	}

	/** full constructor */
	public Eventactionmappings(EventactionmappingsId id,
			Defaultactionconfigurations defaultactionconfigurations,
			Date modificationtime, Date localavailabletime) {
		// All four values are stored as passed, with no null checks; the Dates and the id are
		// shared with the caller, not copied.
		this.id = id;
		this.defaultactionconfigurations = defaultactionconfigurations;
		this.modificationtime = modificationtime;
		this.localavailabletime = localavailabletime;
	}

	// Property accessors

	public EventactionmappingsId getId() {
		// Returns the key object itself, so mutating it changes this object's identity as
		// EventactionmappingsId equality sees it.
		return this.id;
	}

	public void setId(EventactionmappingsId id) {
		this.id = id;
	}

	public Defaultactionconfigurations getDefaultactionconfigurations() {
		return this.defaultactionconfigurations;
	}

	public void setDefaultactionconfigurations(
			Defaultactionconfigurations defaultactionconfigurations) {
		this.defaultactionconfigurations = defaultactionconfigurations;
	}

	public Date getModificationtime() {
		return this.modificationtime;
	}

	public void setModificationtime(Date modificationtime) {
		this.modificationtime = modificationtime;
	}

	public Date getLocalavailabletime() {
		return this.localavailabletime;
	}

	public void setLocalavailabletime(Date localavailabletime) {
		this.localavailabletime = localavailabletime;
	}

}
