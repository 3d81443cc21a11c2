/*
 * Holds one configuration-manager configuration record: a key of config type id and version, a
 * reference to a Defaultconfigmanconfigurations object, name and description, creator id and time,
 * a synch level, and the configuration body as an XML string. It has the same fields as the action
 * configuration record, but with a different key and default link. Values go in through the full
 * constructor or the setters and come out unchanged.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Configmanconfigurations implements Serializable {

	private ConfigmanconfigurationsId id;
	private Defaultconfigmanconfigurations defaultconfigmanconfigurations;
	private String name;
	private String description;
	private Date creationtime;
	private String creationuserid;
	/**
	 * Primitive int, so it cannot be absent. A record built with the no-argument constructor reads
	 * 0 here until it is set.
	 */
	private int synchlevel;
	/**
	 * Stored verbatim; this class neither parses nor checks the XML.
	 */
	private String configxml;
	private Date localavailabletime;

	public Configmanconfigurations() {
	}

	/**
	 * Takes every field, including the default-configuration link. It accepts null for any
	 * reference without checks.
	 */
	public Configmanconfigurations(ConfigmanconfigurationsId id,
			Defaultconfigmanconfigurations defaultconfigmanconfigurations,
			String name, String description, Date creationtime,
			String creationuserid, int synchlevel, String configxml,
			Date localavailabletime) {
		this.id = id;
		this.defaultconfigmanconfigurations = defaultconfigmanconfigurations;
		this.name = name;
		this.description = description;
		this.creationtime = creationtime;
		this.creationuserid = creationuserid;
		this.synchlevel = synchlevel;
		this.configxml = configxml;
		this.localavailabletime = localavailabletime;
	}

	public ConfigmanconfigurationsId getId() {
		return this.id;
	}

	public void setId(ConfigmanconfigurationsId id) {
		this.id = id;
	}

	public Defaultconfigmanconfigurations getDefaultconfigmanconfigurations() {
		return this.defaultconfigmanconfigurations;
	}

	public void setDefaultconfigmanconfigurations(
			Defaultconfigmanconfigurations defaultconfigmanconfigurations) {
		this.defaultconfigmanconfigurations = defaultconfigmanconfigurations;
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
