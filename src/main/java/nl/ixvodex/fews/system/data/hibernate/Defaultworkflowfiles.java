/*
 * Holds one record keyed by workflowid, with a defaultversion, an int newversion, two Date values
 * and three separate sets of Workflowtargetfsss, Workflowfiles and Tasks objects. Constructors
 * fill either the minimal fields or all of them. Getters and setters pass each value through
 * unchanged, and the three sets are independent of one another.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Defaultworkflowfiles implements Serializable {

	// Fields

	private String workflowid;
	private String defaultversion;
	private int newversion;
	private Date modificationtime;
	private Date localavailabletime;
	/**
	 * Each of the three sets starts as its own empty set, so objects from the no-arg or minimal
	 * constructor return empty sets rather than null.
	 */
	private Set<Workflowtargetfsss> workflowtargetfssses = new HashSet<Workflowtargetfsss>(0);
	private Set<Workflowfiles> workflowfileses = new HashSet<Workflowfiles>(0);
	private Set<Tasks> taskses = new HashSet<Tasks>(0);

	// Constructors

	/** default constructor */
	public Defaultworkflowfiles() {
	}

	/** minimal constructor */
	public Defaultworkflowfiles(String workflowid, int newversion,
			Date localavailabletime) {
		// Fills only workflowid, newversion and localavailabletime. defaultversion and
		// modificationtime stay null and all three sets stay empty.
		this.workflowid = workflowid;
		this.newversion = newversion;
		this.localavailabletime = localavailabletime;
	}

	/** full constructor */
	public Defaultworkflowfiles(String workflowid, String defaultversion,
			int newversion, Date modificationtime, Date localavailabletime,
			Set<Workflowtargetfsss> workflowtargetfssses,
			Set<Workflowfiles> workflowfileses, Set<Tasks> taskses) {
		this.workflowid = workflowid;
		this.defaultversion = defaultversion;
		this.newversion = newversion;
		this.modificationtime = modificationtime;
		this.localavailabletime = localavailabletime;
		// The three sets are stored by reference, not copied, so the caller shares them with this
		// object; a null argument leaves that getter returning null.
		this.workflowtargetfssses = workflowtargetfssses;
		this.workflowfileses = workflowfileses;
		this.taskses = taskses;
	}

	// Property accessors

	public String getWorkflowid() {
		return this.workflowid;
	}

	public void setWorkflowid(String workflowid) {
		this.workflowid = workflowid;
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

	public Set<Workflowtargetfsss> getWorkflowtargetfssses() {
		// Like the other two set getters, returns the internal set itself, so edits through it
		// change this object.
		return this.workflowtargetfssses;
	}

	public void setWorkflowtargetfssses(
			Set<Workflowtargetfsss> workflowtargetfssses) {
		this.workflowtargetfssses = workflowtargetfssses;
	}

	public Set<Workflowfiles> getWorkflowfileses() {
		return this.workflowfileses;
	}

	public void setWorkflowfileses(Set<Workflowfiles> workflowfileses) {
		this.workflowfileses = workflowfileses;
	}

	public Set<Tasks> getTaskses() {
		return this.taskses;
	}

	public void setTaskses(Set<Tasks> taskses) {
		this.taskses = taskses;
	}

}
