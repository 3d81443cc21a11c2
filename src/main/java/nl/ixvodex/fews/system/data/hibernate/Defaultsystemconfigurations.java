/*
 * Holds one record keyed by configtypeid, with a defaultversion, an int newversion, two Date
 * values and a set of Systemconfigurations objects. It offers a no-arg, a minimal and a full
 * constructor plus getter/setter pairs that store and return values as they are. No logic links
 * the fields.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultsystemconfigurations implements Serializable {

	// Fields

	private String configtypeid;
	private String defaultversion;
	/**
	 * A primitive int, so an object from the no-arg constructor reads 0 here rather than null.
	 */
	private int newversion;
	private Date modificationtime;
	private Date localavailabletime;
	/**
	 * Empty by default, so a getter call after the no-arg or minimal constructor returns an empty
	 * set rather than null.
	 */
	private Set<Systemconfigurations> systemconfigurationses = new HashSet<Systemconfigurations>(0);

	// Constructors

	/** default constructor */
	public Defaultsystemconfigurations() {
	}

	/** minimal constructor */
	public Defaultsystemconfigurations(String configtypeid, int newversion,
			Date localavailabletime) {
		// Leaves defaultversion and modificationtime null; configtypeid and localavailabletime are
		// taken as passed, including null.
		this.configtypeid = configtypeid;
		this.newversion = newversion;
		this.localavailabletime = localavailabletime;
	}

	/** full constructor */
	public Defaultsystemconfigurations(String configtypeid,
			String defaultversion, int newversion, Date modificationtime,
			Date localavailabletime, Set<Systemconfigurations> systemconfigurationses) {
		this.configtypeid = configtypeid;
		this.defaultversion = defaultversion;
		this.newversion = newversion;
		this.modificationtime = modificationtime;
		this.localavailabletime = localavailabletime;
		// Keeps the caller's set reference, so both sides see later changes; passing null makes
		// the getter return null.
		this.systemconfigurationses = systemconfigurationses;
	}

	// Property accessors

	public String getConfigtypeid() {
		return this.configtypeid;
	}

	public void setConfigtypeid(String configtypeid) {
		this.configtypeid = configtypeid;
	}

	public String getDefaultversion() {
		return this.defaultversion;
	}

	public void setDefaultversion(String defaultversion) {
		this.defaultversion = defaultversion;
	}

	public int getNewversion() {
		return this.newversion;
	}

	public void setNewversion(int newversion) {
		this.newversion = newversion;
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

	public Set<Systemconfigurations> getSystemconfigurationses() {
		// Returns the stored set, not a copy; changes through it alter this object.
		return this.systemconfigurationses;
	}

	public void setSystemconfigurationses(
			Set<Systemconfigurations> systemconfigurationses) {
		this.systemconfigurationses = systemconfigurationses;
	}

}
