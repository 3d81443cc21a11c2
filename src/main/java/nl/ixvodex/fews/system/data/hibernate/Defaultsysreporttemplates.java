/*
 * Holds one record keyed by a string id, with a defaultversion, an int newversion, two Date values
 * and a set of Sysreporttemplates objects. Three constructors fill different subsets of the
 * fields, and every getter and setter passes its field through unchanged.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultsysreporttemplates implements java.io.Serializable {

	// Fields

	private String id;
	private String defaultversion;
	private int newversion;
	private Date modificationtime;
	private Date localavailabletime;
	/**
	 * Initialised to an empty set so that only the full constructor or the setter can make it
	 * null.
	 */
	private Set<Sysreporttemplates> sysreporttemplateses = new HashSet<Sysreporttemplates>(0);

	// Constructors

	/** default constructor */
	public Defaultsysreporttemplates() {
	}

	/** minimal constructor */
	public Defaultsysreporttemplates(String id, int newversion,
			Date localavailabletime) {
		// Sets only id, newversion and localavailabletime. defaultversion and modificationtime
		// stay null and the set stays empty.
		this.id = id;
		this.newversion = newversion;
		this.localavailabletime = localavailabletime;
	}

	/** full constructor */
	public Defaultsysreporttemplates(String id, String defaultversion,
			int newversion, Date modificationtime, Date localavailabletime,
			Set<Sysreporttemplates> sysreporttemplateses) {
		this.id = id;
		this.defaultversion = defaultversion;
		this.newversion = newversion;
		this.modificationtime = modificationtime;
		this.localavailabletime = localavailabletime;
		// Assigns the caller's set by reference; no copy or null check is made.
		this.sysreporttemplateses = sysreporttemplateses;
	}

	// Property accessors

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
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

	public Set<Sysreporttemplates> getSysreporttemplateses() {
		// Hands out the internal set itself, so callers can add or remove elements without going
		// through the setter.
		return this.sysreporttemplateses;
	}

	public void setSysreporttemplateses(
			Set<Sysreporttemplates> sysreporttemplateses) {
		this.sysreporttemplateses = sysreporttemplateses;
	}
}
