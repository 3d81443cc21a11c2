/*
 * Holds one configuration revision: its revision id, who created it and when, an optional comment,
 * a count of changes, a local availability time, and the set of Configrevisionstore entries that
 * belong to it. Each Configrevisionstore points back here through its configrevisions field.
 * Neither side's setter updates the other, so adding an entry to this set does not set that
 * entry's back reference, and setting the back reference does not add the entry here.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Configrevisions implements Serializable {

	private String revisionid;
	private Date creationtime;
	private String creationuserid;
	private String commenttext;
	private int numberofchanges;
	private Date localavailabletime;
	/**
	 * Starts as an empty HashSet with initial capacity 0, so objects built by the no-argument or
	 * five-argument constructor return a non-null set until a setter replaces it.
	 * Configrevisionstore defines no equals, so the set tells its entries apart by identity.
	 */
	private Set<Configrevisionstore> configrevisionstores = new HashSet<Configrevisionstore>(
			0);

	public Configrevisions() {
	}

	public Configrevisions(String revisionid, Date creationtime,
			String creationuserid, int numberofchanges, Date localavailabletime) {
		this.revisionid = revisionid;
		this.creationtime = creationtime;
		this.creationuserid = creationuserid;
		this.numberofchanges = numberofchanges;
		this.localavailabletime = localavailabletime;
	}

	/**
	 * Takes the caller's set as it is rather than copying it, so later changes to that set show
	 * here.
	 */
	public Configrevisions(String revisionid, Date creationtime,
			String creationuserid, String commenttext,
			int numberofchanges, Date localavailabletime,
			Set<Configrevisionstore> configrevisionstores) {
		this.revisionid = revisionid;
		this.creationtime = creationtime;
		this.creationuserid = creationuserid;
		this.commenttext = commenttext;
		this.numberofchanges = numberofchanges;
		this.localavailabletime = localavailabletime;
		this.configrevisionstores = configrevisionstores;
	}

	public String getRevisionid() {
		return this.revisionid;
	}

	public void setRevisionid(String revisionid) {
		this.revisionid = revisionid;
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

	public String getCommenttext() {
		return this.commenttext;
	}

	public void setCommenttext(String commenttext) {
		this.commenttext = commenttext;
	}

	public int getNumberofchanges() {
		return this.numberofchanges;
	}

	public void setNumberofchanges(int numberofchanges) {
		this.numberofchanges = numberofchanges;
	}

	public Date getLocalavailabletime() {
		return this.localavailabletime;
	}

	public void setLocalavailabletime(Date localavailabletime) {
		this.localavailabletime = localavailabletime;
	}

	public Set<Configrevisionstore> getConfigrevisionstores() {
		return this.configrevisionstores;
	}

	public void setConfigrevisionstores(
			Set<Configrevisionstore> configrevisionstores) {
		this.configrevisionstores = configrevisionstores;
	}

}
