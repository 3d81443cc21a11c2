/*
 * Holds one archive record keyed by an ArchivesId pair of task run ids and linked to a
 * Systemactivities object. It also carries an optional subject name, a binary payload, and
 * creation, expiry and local-availability times. The four-argument constructor sets only the key,
 * the link and the two mandatory times, leaving subjectname, blob and expirytime null; the
 * seven-argument one fills them all.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Archives implements Serializable {

	private ArchivesId id;
	private Systemactivities systemactivities;
	private String subjectname;
	/**
	 * Null after the short constructor until setBlob is called. getBlob returns the stored array
	 * itself, not a copy.
	 */
	private byte[] blob;
	private Date creationtime;
	/**
	 * Set only by the full constructor or setExpirytime. Null means no expiry was given.
	 */
	private Date expirytime;
	private Date localavailabletime;

	public Archives() {
	}

	public Archives(ArchivesId id, Systemactivities systemactivities,
			Date creationtime, Date localavailabletime) {
		this.id = id;
		this.systemactivities = systemactivities;
		this.creationtime = creationtime;
		this.localavailabletime = localavailabletime;
	}

	public Archives(ArchivesId id, Systemactivities systemactivities,
			String subjectname, byte[] blob, Date creationtime,
			Date expirytime, Date localavailabletime) {
		this.id = id;
		this.systemactivities = systemactivities;
		this.subjectname = subjectname;
		this.blob = blob;
		this.creationtime = creationtime;
		this.expirytime = expirytime;
		this.localavailabletime = localavailabletime;
	}

	public ArchivesId getId() {
		return this.id;
	}

	public void setId(ArchivesId id) {
		this.id = id;
	}

	public Systemactivities getSystemactivities() {
		return this.systemactivities;
	}

	public void setSystemactivities(Systemactivities systemactivities) {
		this.systemactivities = systemactivities;
	}

	public String getSubjectname() {
		return this.subjectname;
	}

	public void setSubjectname(String subjectname) {
		this.subjectname = subjectname;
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

	public Date getExpirytime() {
		return this.expirytime;
	}

	public void setExpirytime(Date expirytime) {
		this.expirytime = expirytime;
	}

	public Date getLocalavailabletime() {
		return this.localavailabletime;
	}

	public void setLocalavailabletime(Date localavailabletime) {
		this.localavailabletime = localavailabletime;
	}

}
