/*
 * Holds one action configuration record as a mutable bean: a two-part key object, a reference to a
 * Defaultactionconfigurations object, descriptive text, creation metadata, a synch level number
 * and the configuration body kept as one XML string. Instances are filled either through the
 * all-argument constructor or through the no-argument constructor followed by setters. Nothing is
 * validated or copied on the way in or out.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Actionconfigurations implements Serializable {

	/**
	 * Composite key. Matching two records by key relies on ActionconfigurationsId comparing its
	 * action id and version values, not on object identity.
	 */
	private ActionconfigurationsId id;
	private Defaultactionconfigurations defaultactionconfigurations;
	private String name;
	private String description;
	private Date creationtime;
	private String creationuserid;
	private int synchlevel;
	/**
	 * Configuration content kept as raw text. This class never parses it, so malformed XML only
	 * shows up for whoever reads it.
	 */
	private String configxml;
	private Date localavailabletime;

	/**
	 * Leaves every reference field null and synchlevel at 0 until the setters fill them.
	 */
	public Actionconfigurations() {
	}

	public Actionconfigurations(ActionconfigurationsId id, Defaultactionconfigurations defaultactionconfigurations,
			String name, String description, Date creationtime, String creationuserid, int synchlevel,
			String configxml, Date localavailabletime) {
		this.id = id;
		this.defaultactionconfigurations = defaultactionconfigurations;
		this.name = name;
		this.description = description;
		this.creationtime = creationtime;
		this.creationuserid = creationuserid;
		this.synchlevel = synchlevel;
		this.configxml = configxml;
		this.localavailabletime = localavailabletime;
	}

	public ActionconfigurationsId getId() {
		return this.id;
	}

	public void setId(ActionconfigurationsId id) {
		this.id = id;
	}

	public Defaultactionconfigurations getDefaultactionconfigurations() {
		return this.defaultactionconfigurations;
	}

	public void setDefaultactionconfigurations(
			Defaultactionconfigurations defaultactionconfigurations) {
		this.defaultactionconfigurations = defaultactionconfigurations;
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
