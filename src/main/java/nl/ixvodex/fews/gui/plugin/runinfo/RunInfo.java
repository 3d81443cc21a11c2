/*
 * Immutable row record for the run-info table, built by the panel's load thread and read on the
 * event thread by the table model and the cell renderer. Each instance pairs one task run and its
 * workflow with either one location, one modifier and that modifier's numbered summary, or with
 * Location.NONE, ModifierDescriptor.NONE and an empty summary when the run has no modifier row.
 */
package nl.ixvodex.fews.gui.plugin.runinfo;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Clasz;

public class RunInfo
{
	public static final Clasz<RunInfo> clasz = Clasz.get(RunInfo.class);

	/**
	 * True when the data store reports this run's forecast as current; the renderer uses it to
	 * colour the Dispatch cell.
	 */
	private final boolean currentRun;
	private final TaskRunDescriptor taskRunDescriptor;
	private final WorkflowDescriptor workflowDescriptor;
	private final Location location;
	private final ModifierDescriptor modifierDescriptor;
	/**
	 * Summary text with a sequence number in front, such as "1:..." from the panel's getSummary,
	 * or "" for a row without a modifier.
	 */
	private final String modifierSummary;

	public RunInfo(boolean currentRun, TaskRunDescriptor taskRunDescriptor, WorkflowDescriptor workflowDescriptor,
			Location location, ModifierDescriptor modifierDescriptor, String modifierSummary)
	{
		this.currentRun = currentRun;
		this.taskRunDescriptor = taskRunDescriptor;
		this.workflowDescriptor = workflowDescriptor;
		this.location = location;
		this.modifierDescriptor = modifierDescriptor;
		this.modifierSummary = modifierSummary;
	}

	public boolean isCurrentRun() { return currentRun; }

	public TaskRunDescriptor getTaskRunDescriptor() { return taskRunDescriptor; }

	public WorkflowDescriptor getWorkflowDescriptor() { return workflowDescriptor; }

	public Location getLocation() { return location; }

	public ModifierDescriptor getModifierDescriptor() { return modifierDescriptor; }

	public String getModifierSummary() { return modifierSummary; }
}
