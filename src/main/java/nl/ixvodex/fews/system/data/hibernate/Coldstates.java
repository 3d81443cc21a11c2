/*
 * Holds one cold state record keyed by a ColdstatesId of module instance id and group id, with an
 * optional name and description, a binary payload and two timestamps. The four-argument
 * constructor covers the fields it treats as required and leaves name and description null. The
 * six-argument one sets everything.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Coldstates implements Serializable {

	private ColdstatesId id;
	private String name;
	private String description;
	/**
	 * The payload array is kept and handed out by reference, with no length or null check.
	 */
	private byte[] blob;
	/**
	 * creationtime and localavailabletime are the same Date objects the caller passed in, so later
	 * changes to those objects show through here.
	 */
	private Date creationtime;
	private Date localavailabletime;

	public Coldstates() {
	}

	public Coldstates(ColdstatesId id, byte[] blob, Date creationtime,
			Date localavailabletime) {
		this.id = id;
		this.blob = blob;
		this.creationtime = creationtime;
		this.localavailabletime = localavailabletime;
	}

	public Coldstates(ColdstatesId id, String name, String description,
			byte[] blob, Date creationtime, Date localavailabletime) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.blob = blob;
		this.creationtime = creationtime;
		this.localavailabletime = localavailabletime;
	}

	public ColdstatesId getId() {
		return this.id;
	}

	public void setId(ColdstatesId id) {
		this.id = id;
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

	public byte[] getBlob() {
		return this.blob;
	}

	public void setBlob(byte[] blob) {
		this.blob = blob;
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
