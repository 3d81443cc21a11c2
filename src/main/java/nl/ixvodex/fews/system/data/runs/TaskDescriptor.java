/*
 * Identifies a task by id, with its workflow, description, creation and expiry times, and gives
 * access to its task properties. A descriptor built for a new task holds its frozen properties in
 * memory until markSaved. One built from stored data has no properties in memory and reads them
 * through the unmarshaller on each request, remembering only a failed read. Equality and hash code
 * depend on the id alone, and the shared NONE instance equals nothing but itself. The expiry time
 * is the only field that can change after construction.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.TextUtils;

public final class TaskDescriptor implements Expirable {
	/**
	 * Sentinel with DUMMY properties, a creation time of Long.MIN_VALUE and an expiry of
	 * Long.MAX_VALUE.
	 */
	public static final TaskDescriptor NONE = new TaskDescriptor();

	private final TaskPropertiesUnmarshaller unmarshaller;
	private final String id;
	private final String workFlowId;
	private final String description;
	private final long creationTime;
	private long expiryTime;
	private final WhatIfScenarioDescriptor whatIfScenarioDescriptor;
	/**
	 * Once set, getTaskProperties returns null without calling the unmarshaller again.
	 */
	private boolean loadingTaskPropertiesFailed = false;

	private TaskProperties unsavedTaskProperties;

	private TaskDescriptor() {
		unmarshaller = null;
		whatIfScenarioDescriptor = null;
		id = "none";
		workFlowId = "none";
		description = "";
		unsavedTaskProperties = TaskProperties.DUMMY;
		creationTime = Long.MIN_VALUE;
		expiryTime = Long.MAX_VALUE;
	}

	public TaskDescriptor(TaskPropertiesUnmarshaller unmarshaller, WhatIfScenarioDescriptor whatIfScenarioDescriptor, String id,
	                      String workFlowId, String description, long creationTime, long expiryTime) {
		if (unmarshaller == null) {
			throw new IllegalArgumentException("unmarshaller == null");
		}
		if (id == null) {
			throw new IllegalArgumentException("argument id is null");
		} else if (expiryTime == Long.MIN_VALUE) {
			throw new IllegalArgumentException("expiryTime == Long.MIN_VALUE");
		}

		// Creation times must be whole seconds, matching the rounding done by the other
		// constructor. For example, 1234000 passes and 1234500 throws.
		if (creationTime % 1000 != 0) {
			throw new IllegalArgumentException("creationTime not rounded to whole seconds");
		}

		this.unmarshaller = unmarshaller;
		this.whatIfScenarioDescriptor = whatIfScenarioDescriptor;
		this.id = id;
		this.workFlowId = workFlowId;
		this.description = description == null ? "" : description;

		unsavedTaskProperties = null;

		this.creationTime = creationTime;
		this.expiryTime = expiryTime;
	}

	public TaskDescriptor(TaskPropertiesUnmarshaller unmarshaller, String taskId, String description, TaskProperties taskProperties, long expiryTime) {
		if (unmarshaller == null) {
			throw new IllegalArgumentException("unmarshaller == null");
		}
		if (taskId == null) {
			throw new IllegalArgumentException("argument id is null");
		} else if (description == null) {
			throw new IllegalArgumentException("argument description is null");
		} else if (taskProperties == null) {
			throw new IllegalArgumentException("argument taskProperties is null");
		}

		// Frozen before it is kept, because getTaskProperties hands out this same object until
		// markSaved.
		taskProperties.freeze();

		this.unmarshaller = unmarshaller;
		this.whatIfScenarioDescriptor = taskProperties.getWhatIfScenarioDescriptor();
		this.id = taskId;
		this.workFlowId = taskProperties.getWorkflowId();
		this.description = description;

		this.unsavedTaskProperties = taskProperties;

		// Rounded so that creation times from both constructors keep the whole-second rule.
		this.creationTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		this.expiryTime = expiryTime;
	}

	public TaskProperties getTaskProperties() {
		if (loadingTaskPropertiesFailed) {
			return null;
		}
		TaskProperties res = unsavedTaskProperties;
		if (res != null) {
			return res;
		}

		// The result is not kept, so every call on a stored descriptor, or after markSaved,
		// unmarshals again.
		res = unmarshaller.unmarshal(this, whatIfScenarioDescriptor);
		if(res == null) {
			loadingTaskPropertiesFailed = true;
		}
		return res;
	}

	/**
	 * Call after the properties are stored; later reads then go through the unmarshaller.
	 */
	public void markSaved() {
		this.unsavedTaskProperties = null;
	}

	public String getId() {
		return id;
	}

	public String getWorkFlowId() {
		return workFlowId;
	}

	public String getWorkflowId() {
		return workFlowId;
	}

	public boolean isNone() {
		return this == NONE;
	}

	/**
	 * Like getTaskProperties, with TaskProperties.DUMMY instead of null when the properties can not
	 * be read.
	 */
	public TaskProperties unmarshallTaskProperties() {
		TaskProperties res = getTaskProperties();
		return res == null ? TaskProperties.DUMMY : res;
	}

	/**
	 * NONE when the task properties can not be read, else COLD or WARM after the state selection
	 * of the task.
	 */
	public StateSelectionType getStateSelectionType() {
		TaskProperties taskProperties = getTaskProperties();
		// DUMMY is treated like unreadable properties, so NONE and descriptors whose properties
		// fail to load both give StateSelectionType.NONE.
		if (taskProperties == null || taskProperties == TaskProperties.DUMMY) return StateSelectionType.NONE;
		return taskProperties.isColdStateSelected() ? StateSelectionType.COLD : StateSelectionType.WARM;
	}

	public String getDescription() {
		return description;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (this == NONE || o == NONE) {
			return false;
		}
		if (o == null) {
			return false;
		}
		// Cheap comparison before the class check. Hashes are id hashes here, so unequal hashes
		// mean unequal ids.
		if (hashCode() != o.hashCode()) {
			return false;
		}
		if (TaskDescriptor.class != o.getClass()) {
			return false;
		}
		return equals((TaskDescriptor)o);

	}

	public boolean equals(TaskDescriptor o) {
		if (this == o) {
			return true;
		}
		if (this == NONE || o == NONE) {
			return false;
		}
		if (o == null) {
			return false;
		}
		return TextUtils.equals(id, o.id);
	}

	public int hashCode() {
		if(this == NONE){
			return 0;
		}
		return id.hashCode();
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public WhatIfScenarioDescriptor getWhatIfScenarioDescriptor() {
		return whatIfScenarioDescriptor;
	}

	public String toString() {
		if (description != null && description.length() > 0) {
			return id + ':' + description;
		}
		return id;
	}
}
