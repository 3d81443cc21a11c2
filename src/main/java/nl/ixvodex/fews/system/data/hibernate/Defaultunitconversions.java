/*
 * Holds one record keyed by unitconversionid, with a defaultversion, an int newversion, two Date
 * values and a set of Unitconversions objects. Values flow in through one of three constructors or
 * the setters, and out through the getters, with no checks or derived values.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultunitconversions implements Serializable {

	// Fields

	private String unitconversionid;
	private String defaultversion;
	/**
	 * Reads 0 when the no-arg constructor was used, since a primitive int cannot be null.
	 */
	private int newversion;
	private Date modificationtime;
	private Date localavailabletime;
	/**
	 * Begins as an empty set so that objects built without the full constructor never return null
	 * here.
	 */
	private Set<Unitconversions> unitconversionses = new HashSet<Unitconversions>(0);

	// Constructors

	/** default constructor */
	public Defaultunitconversions() {
	}

	/** minimal constructor */
	public Defaultunitconversions(String unitconversionid, int newversion,
			Date localavailabletime) {
		// Sets only the key, newversion and localavailabletime; defaultversion and
		// modificationtime remain null.
		this.unitconversionid = unitconversionid;
		this.newversion = newversion;
		this.localavailabletime = localavailabletime;
	}

	/** full constructor */
	public Defaultunitconversions(String unitconversionid,
			String defaultversion, int newversion, Date modificationtime,
			Date localavailabletime, Set<Unitconversions> unitconversionses) {
		this.unitconversionid = unitconversionid;
		this.defaultversion = defaultversion;
		this.newversion = newversion;
		this.modificationtime = modificationtime;
		this.localavailabletime = localavailabletime;
		// Assigns the given set itself; the caller keeps a live handle on this object's
		// collection.
		this.unitconversionses = unitconversionses;
	}

	// Property accessors

	public String getUnitconversionid() {
		return this.unitconversionid;
	}

	public void setUnitconversionid(String unitconversionid) {
		this.unitconversionid = unitconversionid;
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

	public Set<Unitconversions> getUnitconversionses() {
		// Returns the live set; mutating it changes this object without calling the setter.
		return this.unitconversionses;
	}

	public void setUnitconversionses(Set<Unitconversions> unitconversionses) {
		this.unitconversionses = unitconversionses;
	}

}
