/*
 * Holds one record identified by a DisplayconfigurationsId (a configtypeid plus version pair) and
 * linked to one Defaultdisplayconfigurations object. It also carries a name, a description, a
 * creation time and creationuserid, an int synchlevel, an XML string and a localavailabletime. It
 * has only a no-arg and a full constructor, and all accessors store or return fields unchanged.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.util.Date;

public class Displayconfigurations implements java.io.Serializable {

	// Fields

	private DisplayconfigurationsId id;
	/**
	 * Holds a reference to a single related object; nothing here checks that its key matches the
	 * configtypeid inside id.
	 */
	private Defaultdisplayconfigurations defaultdisplayconfigurations;
	private String name;
	private String description;
	private Date creationtime;
	private String creationuserid;
	private int synchlevel;
	/**
	 * Kept as one raw String; no parsing or validation happens in this class.
	 */
	private String configxml;
	private Date localavailabletime;

	// Constructors

	/** default constructor */
	public Displayconfigurations() {
	}

	/** full constructor */
	public Displayconfigurations(DisplayconfigurationsId id,
			Defaultdisplayconfigurations defaultdisplayconfigurations,
			String name, String description, Date creationtime,
			String creationuserid, int synchlevel, String configxml,
			Date localavailabletime) {
		// The only constructor besides the no-arg one, so building a usable object otherwise means
		// calling setters one by one; after the no-arg constructor every reference field is null
		// and synchlevel is 0.
		this.id = id;
		this.defaultdisplayconfigurations = defaultdisplayconfigurations;
		this.name = name;
		this.description = description;
		this.creationtime = creationtime;
		this.creationuserid = creationuserid;
		this.synchlevel = synchlevel;
		this.configxml = configxml;
		this.localavailabletime = localavailabletime;
	}

    // Property accessors
    
	public DisplayconfigurationsId getId() {
		// Returns the id object itself. Because DisplayconfigurationsId compares by field values,
		// calling its setters through this reference changes this object's key.
		return this.id;
	}

	public void setId(DisplayconfigurationsId id) {
		this.id = id;
	}

	public Defaultdisplayconfigurations getDefaultdisplayconfigurations() {
		return this.defaultdisplayconfigurations;
	}

	public void setDefaultdisplayconfigurations(
			Defaultdisplayconfigurations defaultdisplayconfigurations) {
		this.defaultdisplayconfigurations = defaultdisplayconfigurations;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreationtime() {
		return this.creationtime;
	}

	public void setCreationtime(Date creationtime) {
		this.creationtime = creationtime;
	}

	public String getCreationuserid() {
		return this.creationuserid;
	}

	public void setCreationuserid(String creationuserid) {
		this.creationuserid = creationuserid;
	}

	public int getSynchlevel() {
		return this.synchlevel;
	}

	public void setSynchlevel(int synchlevel) {
		this.synchlevel = synchlevel;
	}

	public String getConfigxml() {
		return this.configxml;
	}

	public void setConfigxml(String configxml) {
		this.configxml = configxml;
	}

	public Date getLocalavailabletime() {
		return this.localavailabletime;
	}

	public void setLocalavailabletime(Date localavailabletime) {
		this.localavailabletime = localavailabletime;
	}

}
