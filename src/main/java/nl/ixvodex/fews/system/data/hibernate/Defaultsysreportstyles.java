/*
 * Carries one record keyed by a string id, with a defaultversion, an int newversion, two Date
 * values and a set of Sysreportstyles objects. Its constructors and getter/setter pairs store and
 * return each field unchanged, with no validation.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultsysreportstyles implements Serializable {

	private String id;
	private String defaultversion;
	private int newversion;
	private Date modificationtime;
	private Date localavailabletime;
	/**
	 * Empty by default, so objects from the no-arg or two-argument constructor expose an empty
	 * set. The full constructor or the setter can leave it null.
	 */
	private Set<Sysreportstyles> sysreportstyleses = new HashSet<Sysreportstyles>(0);

	public Defaultsysreportstyles() {
	}

	public Defaultsysreportstyles(String id, int newversion) {
		// Takes no Date arguments, so defaultversion, modificationtime and localavailabletime all
		// stay null here.
		this.id = id;
		this.newversion = newversion;
	}

	public Defaultsysreportstyles(String id, String defaultversion,
			int newversion, Date modificationtime, Date localavailabletime,
			Set<Sysreportstyles> sysreportstyleses) {
		this.id = id;
		this.defaultversion = defaultversion;
		this.newversion = newversion;
		this.modificationtime = modificationtime;
		this.localavailabletime = localavailabletime;
		// Stores the passed set itself, so the caller and this object share one mutable
		// collection.
		this.sysreportstyleses = sysreportstyleses;
	}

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

	public Set<Sysreportstyles> getSysreportstyleses() {
		// Returns the stored set directly, so edits made through the result change this object.
		return this.sysreportstyleses;
	}

	public void setSysreportstyleses(Set<Sysreportstyles> sysreportstyleses) {
		this.sysreportstyleses = sysreportstyleses;
	}

}
