/*
 * Wraps a Task with the object it came from, a Priority and the time it was built, so that a
 * scheduler can run it later. Running it hands straight to the task.
 */
package nl.ixvodex.fews.system.scheduler;

import java.util.Date;

/**
 * A job is a task (event) needing execution.
 */
public class Job {
	private Object source;
	private Task task;
	private Priority priority;
	private Date creationTime;


	/**
	 * Create a new Job with the default (NORMAL) priority.
	 */
	public Job(Object source, Task task) {
		this(source, task, Priority.NORMAL);
	}

	public Job(Object source, Task task, Priority priority) {
		// A null task or priority is rejected here, but the source may be null.
		if (task == null || !(task instanceof Task)) {
			throw new IllegalArgumentException("Invalid task.");
		}
		if (priority == null) {
			throw new IllegalArgumentException("Invalid priority.");
		}
		this.source = source;
		this.task = task;
		this.priority = priority;
		// Set once at construction, so it records creation rather than execution time.
		creationTime = new Date();
	}

	public void run() throws Exception {
		// Any exception the task throws reaches the caller unchanged.
		task.run();
	}

	/** Two jobs are equal when their task and priority are equal. */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Job)) {
			return false;
		}
		Job newJob = (Job) obj;
		// Source and creation time are ignored, so jobs from different sources can compare equal.
		if (!getTask().equals(newJob.getTask()) ||
			!getPriority().equals(newJob.getPriority())) {
			return false;
		}
		return true;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Job:\n");
		// A null source appends the text "null".
		sb.append(source+"\n");
		sb.append(creationTime+"\n");
		sb.append(priority+"\n");
		sb.append(task+"\n");
		return sb.toString();
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public Priority getPriority() {
		return priority;
	}

	public Object getSource() {
		return source;
	}

	public Task getTask() {
		return task;
	}
}
