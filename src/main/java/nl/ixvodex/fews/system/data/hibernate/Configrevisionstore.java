/*
 * Holds one stored revision entry, keyed by a ConfigrevisionstoreId of table name, type id and
 * revision id. It carries a back reference to its owning Configrevisions, a version string and two
 * timestamps.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Configrevisionstore implements Serializable {

	private ConfigrevisionstoreId id;
	/**
	 * Back reference to the owning revision. Setting it does not add this entry to that revision's
	 * set.
	 */
	private Configrevisions configrevisions;
	private String version;
	private Date creationtime;
	private Date localavailabletime;

	public Configrevisionstore() {
	}

	/**
	 * The only constructor besides the no-argument one. Every field is supplied at once and stored
	 * without checks.
	 */
	public Configrevisionstore(ConfigrevisionstoreId id,
			Configrevisions configrevisions, String version,
			Date creationtime, Date localavailabletime) {
		this.id = id;
		this.configrevisions = configrevisions;
		this.version = version;
		this.creationtime = creationtime;
		this.localavailabletime = localavailabletime;
	}

	public ConfigrevisionstoreId getId() {
		return this.id;
	}

	public void setId(ConfigrevisionstoreId id) {
		this.id = id;
	}

	public Configrevisions getConfigrevisions() {
		return this.configrevisions;
	}

	public void setConfigrevisions(Configrevisions configrevisions) {
		this.configrevisions = configrevisions;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Date getCreationtime() {
		return this.creationtime;
	}

	public void setCreationtime(Date creationtime) {
		this.creationtime = creationtime;
	}

	public Date getLocalavailabletime() {
		return this.localavailabletime;
	}

	public void setLocalavailabletime(Date localavailabletime) {
		this.localavailabletime = localavailabletime;
	}

}
