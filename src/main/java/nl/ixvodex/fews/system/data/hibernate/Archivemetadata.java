/*
 * Holds one archive metadata record keyed directly by a task run id string, carrying a
 * Taskruncompletions reference, a binary payload and three timestamps. The two constructors differ
 * only in whether expirytime is supplied. The shorter one leaves it null, so readers of
 * getExpirytime must handle a missing expiry.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;

public class Archivemetadata implements Serializable {

	/**
	 * Plain string identifier with no separate key class. This class defines no equals or
	 * hashCode, so two instances are equal only when they are the same object.
	 */
	private String taskrunid;
	private Taskruncompletions taskruncompletions;
	/**
	 * Stored and returned as the same array reference, so a change made through one holder's array
	 * is seen by every other holder of that array.
	 */
	private byte[] blob;
	private Date creationtime;
	private Date expirytime;
	private Date localavailabletime;

	public Archivemetadata() {
	}

	public Archivemetadata(String taskrunid,
			Taskruncompletions taskruncompletions, byte[] blob,
			Date creationtime, Date localavailabletime) {
		this.taskrunid = taskrunid;
		this.taskruncompletions = taskruncompletions;
		this.blob = blob;
		this.creationtime = creationtime;
		this.localavailabletime = localavailabletime;
	}

	public Archivemetadata(String taskrunid,
			Taskruncompletions taskruncompletions, byte[] blob,
			Date creationtime, Date expirytime, Date localavailabletime) {
		this.taskrunid = taskrunid;
		this.taskruncompletions = taskruncompletions;
		this.blob = blob;
		this.creationtime = creationtime;
		this.expirytime = expirytime;
		this.localavailabletime = localavailabletime;
	}

	public String getTaskrunid() {
		return this.taskrunid;
	}

	public void setTaskrunid(String taskrunid) {
		this.taskrunid = taskrunid;
	}

	public Taskruncompletions getTaskruncompletions() {
		return this.taskruncompletions;
	}

	public void setTaskruncompletions(
			Taskruncompletions taskruncompletions) {
		this.taskruncompletions = taskruncompletions;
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
