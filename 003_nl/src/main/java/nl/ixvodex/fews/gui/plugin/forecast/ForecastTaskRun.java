/*
 * Wraps one task run descriptor as a row for a forecast list, pairing it with its workflow, its
 * task properties and an optional environment. The constructor resolves the display strings once:
 * workflow name, what-if scenario name, description and user id. Status cells, the icon and the
 * tooltips are rebuilt on each call from the descriptor plus the list of current module runs.
 * Callers set that list, the selection and open flags and the shell group id after construction,
 * so the approved status, icon and tooltip reflect whatever list was set last. Two rows are equal
 * only when they wrap the same descriptor instance.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.text.DateFormat;

import javax.annotation.Nullable;
import javax.swing.Icon;

import nl.ixvodex.fews.common.sql.Synchronizer;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

public class ForecastTaskRun implements IconProvider
{
	@SuppressWarnings("UnusedDeclaration")
	public static final Clasz<ForecastTaskRun> clasz = Clasz.get(ForecastTaskRun.class);

	/**
	 * Window used by isAlmostExpired: 10 * 24 * 3600 * 1000 = 864,000,000 ms.
	 */
	private static final long ALMOST_EXPIRED_TIME_WINDOW = 10L * 24 * 3600 * 1000; // 10 days in millis

	private final TaskRunDescriptor taskRunDescriptor;
	private final FewsEnvironment ownerEnvironment;
	/**
	 * Fixed at construction: true when the passed task properties carried an archive task type.
	 */
	private final boolean archiveTask;
	private final WorkflowDescriptor workflowDescriptor;

	private boolean selected = false;
	/**
	 * Starts empty and is replaced whole by setCurrentModuleRuns; its size feeds the
	 * approved-status display and the icon, and its contents feed the partly-current tooltip
	 * branch.
	 */
	private UnmodifiableList<ModuleRunDescriptor> currentModuleRuns = ModuleRunDescriptor.clasz.emptyList();
	private boolean open = false;

	/**
	 * Display strings default to empty. fdoName keeps that default when the task has no user id,
	 * while description is overwritten in the constructor and may be null, which getToolTip checks
	 * for.
	 */
	private String workflowName = "";
	private String whatIfScenarioName = "";
	private String fdoName = "";
	private String description = "";
	private String fssGroupId = "";

	public ForecastTaskRun(TaskRunDescriptor taskRunDescriptor, TaskProperties taskProperties,
		WorkflowDescriptor workflowDescriptor, DateFormat dateFormat, @Nullable FewsEnvironment ownerEnvironment)
	{
		// Only ownerEnvironment may be null; below it decides whether names are shown raw or
		// formatted by the environment.
		Arguments.require.notNull(taskRunDescriptor).notNull(taskProperties).notNull(workflowDescriptor).notNull(
			dateFormat);
		this.taskRunDescriptor = taskRunDescriptor;
		this.ownerEnvironment = ownerEnvironment;

		// Without an environment the plain workflow name is used; with one, the environment
		// combines id, name and description into the display text.
		workflowName = ownerEnvironment == null ? workflowDescriptor.getName() :
			ownerEnvironment.getIdNameDescription(workflowDescriptor.getId(), workflowDescriptor.getName(),
				workflowDescriptor.getDescription());

		WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor()
			.getWhatIfScenarioDescriptor();
		// Identity check against the NONE sentinel. A scenario whose name is null, empty or only
		// whitespace falls back to its user-defined id.
		if(whatIfScenarioDescriptor == WhatIfScenarioDescriptor.NONE)
		{
			whatIfScenarioName = "";
		}
		else if(TextUtils.trimToNull(whatIfScenarioDescriptor.getName()) == null)
		{
			whatIfScenarioName = whatIfScenarioDescriptor.getUserDefinedId();
		}
		else
		{
			whatIfScenarioName = whatIfScenarioDescriptor.getName();
		}

		description = this.taskRunDescriptor.getTaskDescriptor().getDescription();
		archiveTask = taskProperties.getArchiveTaskType() != null;
		if(taskProperties.getUserId() != null)
		{
			fdoName = taskProperties.getUserId();
		}
		this.workflowDescriptor = workflowDescriptor;
	}

	public ForecastStatusDisplay getForecastApprovedStatusDisplay()
	{
		Synchronizer synchronizer = FewsInstance.getSynchronizer();
		// A missing synchronizer counts as not pending, so the display is still built when none is
		// available.
		boolean pending = synchronizer != null && synchronizer.isPending(
			taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId());
		return new ForecastApprovedStatusDisplay(taskRunDescriptor, currentModuleRuns.size(), pending);
	}

	public ForecastStatusDisplay getForecastSuccessStatusDisplay()
	{
		return new ForecastSuccessStatusDisplay(taskRunDescriptor.getStatus());
	}

	public ForecastStatusDisplay getForecastUsedStateDisplay()
	{
		// The state selection comes from the task properties held by the descriptor's own task,
		// not from the properties passed to the constructor.
		StateSelection stateSelection = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection();
		return new ForecastUsedStateDisplay(taskRunDescriptor.getStatus(), taskRunDescriptor.isForecast(),
			stateSelection, taskRunDescriptor.getUnexpectedColdState(), taskRunDescriptor.isBackupWarmStateUsed());
	}

	public String getDescription()
	{
		return description;
	}

	public String getToolTip()
	{
		StringBuilder stringBuilder = new StringBuilder(16);

 		final TaskRunStatus taskRunStatus = taskRunDescriptor.getStatus();
		// Partly current means some module runs are current but fewer than the run's module count,
		// or the run is still going. For example, 3 current of 5 gives true, 5 of 5 on a finished
		// run gives false, and an empty list always gives false.
		boolean partlyCurrent = (!currentModuleRuns.isEmpty() &&
			(currentModuleRuns.size() < taskRunDescriptor.getModuleRunCount() || taskRunDescriptor.isRunning()));

		// The three leading phrases exclude each other: partly current wins, then current and not
		// failed, then approved. A run matching none of them gets no leading phrase.
		if(partlyCurrent)
		{
			stringBuilder.append(Messages.get("ForecastTaskRun.PartlyCurrent"));
		}
		else if(!currentModuleRuns.isEmpty() && !taskRunStatus.isFailed())
		{
			stringBuilder.append(Messages.get("ForecastTaskRun.0"));
		}
		else if(taskRunStatus.isApproved())
		{
			stringBuilder.append(Messages.get("ForecastTaskRun.1"));
		}

		// Status suffixes are checked independently, each preceded by a space, so a status that
		// passes several checks adds several phrases.
		if(taskRunStatus.isFullySuccessful())
		{
			stringBuilder.append(' ').append(Messages.get("ForecastTaskRun.2"));
		}
		if(taskRunStatus.isPartlySuccessful())
		{
			stringBuilder.append(' ').append(Messages.get("ForecastTaskRun.3"));
		}
		if(taskRunStatus == TaskRunStatus.TERMINATED)
		{
			stringBuilder.append(' ').append(Messages.get("ForecastTaskRun.4"));
		}
		if(taskRunStatus.isFailed())
		{
			stringBuilder.append(' ').append(Messages.get("ForecastTaskRun.failedtooltip"));
		}

		if(description != null && !description.isEmpty())
		{
			stringBuilder.append(". " + description);
		}
		// Per-partition lines go after the description, so they land at the end of the first block
		// of text.
		if(taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
		{
			addInfoForPartitionedRun(taskRunDescriptor, stringBuilder);
		}

		// The module list is appended only in the partly-current case.
		if(!partlyCurrent) return stringBuilder.toString();

		return addCurrentModuleInfo(currentModuleRuns,stringBuilder);
	}

	/**
	 * Appends a header line, then one display name per current module run, each on its own line.
	 * It is capped at 20: the 21st run adds the "and more" line instead and stops the loop. It
	 * reads the region config and names through ownerEnvironment.
	 */
	private String addCurrentModuleInfo(final UnmodifiableList<ModuleRunDescriptor> currentModuleRuns, final StringBuilder stringBuilder)
	{
		RegionModuleInstanceDescriptors moduleInstanceDescriptors
			= ownerEnvironment.getRegionConfig().getModuleInstanceDescriptors();
		stringBuilder.append("\n" + Messages.get("ForecastTaskRun.CurrentAndFinishedModules"));
		int i = 0;
		for(final ModuleRunDescriptor moduleRun : currentModuleRuns)
		{
			i++;
			if(i > 20)
			{
				stringBuilder.append("\n" + Messages.get("ForecastTaskRun.AndMore"));
				break;
			}
			stringBuilder.append('\n');
			ModuleInstanceDescriptor moduleInstanceDescriptor
				= moduleInstanceDescriptors.get(moduleRun.getModuleInstanceIdOrPrefixedGroupId());
			String moduleName = moduleInstanceDescriptor == null ? moduleRun.getModuleInstanceIdOrPrefixedGroupId() : ownerEnvironment.getIdNameDescription(
				moduleInstanceDescriptor.getId(), moduleInstanceDescriptor.getName(),
				moduleInstanceDescriptor.getDescription());
			stringBuilder.append(String.format("%s", moduleName));
		}
		return stringBuilder.toString();
	}

	/**
	 * Appends one line for each partition, numbered 1 to the partition count, whose status differs
	 * from the run's overall status. For example, with 3 partitions where only partition 2
	 * differs, a single line for partition 2 is added.
	 */
	private static String addInfoForPartitionedRun(final TaskRunDescriptor taskRunDescriptor,
		final StringBuilder stringBuilder)
	{
		final TaskRunStatus allPartitionsStatus = taskRunDescriptor.getStatus();
		int partitionCount = taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount();
		for(int partitionId = 1; partitionId <= partitionCount; partitionId++)
		{
			TaskRunStatus partitionStatus = taskRunDescriptor.getStatus(partitionId);
			if(partitionStatus != allPartitionsStatus)
			{
				stringBuilder.append('\n');
				stringBuilder.append(Messages.get("ForecastTaskRun.StatusPartition"));
				stringBuilder.append(String.format(" %d = %s", partitionId, partitionStatus.name()));
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Extends getToolTip with how the initial state was chosen, then the approval time and the
	 * task run id. It returns null for non-forecast runs and for tasks whose properties are the
	 * NONE sentinel.
	 */
	public String getToolTipWithStateInfo(DateFormat dateFormat)
	{
		if(!taskRunDescriptor.isForecast())
		{
			return null;
		}

		StringBuilder stringBuilder = new StringBuilder(getToolTip());

		TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		if(taskProperties == TaskProperties.NONE)
		{
			return null;
		}
		StateSelection stateSelection = taskProperties.getStateSelection();
		// Branches on the selection type: cold, warm, or anything else, which is handled as the
		// default selection.
		if(stateSelection instanceof ColdStateSelection)
		{
			//if cold state selection
			long coldStateTime = stateSelection.getColdStateTime(taskRunDescriptor.getTime0());
			String coldStateGroupId = stateSelection.getColdStateGroupId();
			// A cold selection without a group id is shown as Default.
			if(coldStateGroupId == null) coldStateGroupId = "Default";
			String startedWith = Messages.get("ForecastTaskRun.ColdStateStart") + " " + coldStateGroupId + " "
				+ Messages.get("ForecastTaskRun.WithStartTime") + " " + dateFormat.format(coldStateTime) + " "
				+ Messages.get("ForecastTaskRun.AsSelectedByUser");
			stringBuilder.append(", \n" + startedWith);
		}
		else if(stateSelection instanceof WarmStateSelection)
		{
			//if Warm state selection

			UnexpectedColdState unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
			// When the descriptor records an unexpected cold state, the module instance id it
			// carries is named; otherwise the warm-state-used message is shown.
			if(unexpectedColdState != UnexpectedColdState.NONE)
			{
				stringBuilder.append(", \n" + Messages.get("ForecastTaskRun.WarmStateSelectedColdStateUsedFor") + " " + unexpectedColdState.getModuleInstanceId());
			}
			else
			{
				stringBuilder.append(", \n" + Messages.get("ForecastTaskRun.WarmStateSelectedWarmStateUsed"));
			}

			// The warm-state search period is resolved relative to the run's time zero before both
			// ends are formatted.
			Period stateSearchPeriod = stateSelection.getWarmStateRelativeSearchPeriod().getPeriod(
				taskRunDescriptor.getTime0());
			String startedWith = Messages.get("ForecastTaskRun.StateSearchPeriod") + " " + Messages.get(
				"ForecastTaskRun.From") + " " + dateFormat.format(stateSearchPeriod.getStartTime()) + "  "
				+ Messages.get("ForecastTaskRun.To") + "  " + dateFormat.format(stateSearchPeriod.getEndTime());
			stringBuilder.append(", \n" + startedWith);
		}
		else
		{

			/*
				ONLY FOR DEFAULT STATE SELECTION HERE WHERE BACKUP HOT/WARM STATE is 'ON' THEN SHOW INFO
			 */
			UnexpectedColdState unexpectedColdState = taskRunDescriptor.getUnexpectedColdState();
			if(unexpectedColdState != UnexpectedColdState.NONE)
			{
				stringBuilder.append(
					", \n" + Messages.get("ForecastTaskRun.DefaultWarmStateSelectedColdStateUsedFor") + " "
						+ unexpectedColdState.getModuleInstanceId());

				// A time zero of Long.MAX_VALUE is treated as undefined, so no relative period is
				// resolved and fixed text is shown instead.
				if(taskRunDescriptor.getTime0() == Long.MAX_VALUE)
				{
					String startedWith = Messages.get("ForecastTaskRun.StateSearchPeriod")
						+ " UNKNOWN since time0 of the forecast is UNDEFINED";
					stringBuilder.append(", \n" + startedWith);
				}
				else
				{
					Period stateSearchPeriod = unexpectedColdState.getStateSearchRelativePeriod().getPeriod(
						taskRunDescriptor.getTime0());
					String startedWith = Messages.get("ForecastTaskRun.StateSearchPeriod") + " " + Messages.get(
						"ForecastTaskRun.From") + " " + dateFormat.format(stateSearchPeriod.getStartTime()) + "  "
						+ Messages.get("ForecastTaskRun.To") + "  " + dateFormat.format(stateSearchPeriod.getEndTime());
					stringBuilder.append(", \n" + startedWith);
				}
			}
			else
			{
				// Long.MIN_VALUE marks an absent exported state time. If both are absent the
				// default message is shown; if only the latest is absent, the earliest time is
				// shown; otherwise both times are formatted.
				if(taskRunDescriptor.getEarliestExportedStateTime() == Long.MIN_VALUE && taskRunDescriptor.getLatestExportedStateTime() == Long.MIN_VALUE)
				{
					//if Default state selection -- No state starting points, saving and exporting
					stringBuilder.append(
						", \n" + Messages.get("ForecastTaskRun.DefaultStateSelectedDefaultStateUsed"));
				}
				else if(taskRunDescriptor.getLatestExportedStateTime() == Long.MIN_VALUE)
				{
					stringBuilder.append(
						", \n" + Messages.get("ForecastTaskRun.StateStart") + " " + dateFormat.format(
							taskRunDescriptor.getEarliestExportedStateTime()));
				}
				else
				{
					stringBuilder.append(", \n" + TextUtils.format(
						Messages.get("ForecastTaskRun.EarliestAndLatestStateTime"),
						dateFormat.format(taskRunDescriptor.getEarliestExportedStateTime()),
						dateFormat.format(taskRunDescriptor.getLatestExportedStateTime())));
				}
			}
		}

		long approvalTime = taskRunDescriptor.getApprovedTime();
		// An approval time of Long.MIN_VALUE is treated as not approved, and the line is omitted.
		if(approvalTime != Long.MIN_VALUE)
		{
			stringBuilder.append("\nApproved time: " + dateFormat.format(approvalTime));
		}

		stringBuilder.append("\nTaskRunId: " + taskRunDescriptor.getId());

		return stringBuilder.toString();
	}

	public Icon getIcon()
	{
		// The icon depends on the current module run count as well as the descriptor, so it
		// changes after setCurrentModuleRuns.
		return FewsIcons.getForecastIcon(taskRunDescriptor, currentModuleRuns.size());
	}

	public String getWorkflowName()
	{
		return workflowName;
	}

	public String getWhatIfScenarioName()
	{
		return whatIfScenarioName;
	}

	public String getFdoName()
	{
		return fdoName;
	}

	public String getForecastingShellId()
	{
		return taskRunDescriptor.getConcatenatedForecastingShellIds();
	}

	/**
	 * Set by callers after construction; until then the group id stays empty and matches only an
	 * empty string filter.
	 */
	public void setFssGroupId(final String fssGroupId)
	{
		this.fssGroupId = fssGroupId;
	}

	public String getFssGroupId()
	{
		return fssGroupId;
	}

	public String toString()
	{
		return taskRunDescriptor.toString();
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public TaskRunDescriptor getTaskRunDescriptor()
	{
		return taskRunDescriptor;
	}

	public int getCurrentModuleRunCount()
	{
		return currentModuleRuns.size();
	}

	public void setCurrentModuleRuns(UnmodifiableList<ModuleRunDescriptor> currentModuleRuns)
	{
		this.currentModuleRuns = currentModuleRuns;
	}

	public UnmodifiableList<ModuleRunDescriptor> getCurrentModuleRuns()
	{
		return currentModuleRuns;
	}

	public boolean isOpen()
	{
		return open;
	}

	public void setOpen(boolean open)
	{
		this.open = open;
	}

	/**
	 * Compares descriptor references, not descriptor contents.
	 */
	public boolean equals(Object o)
	{
		if(this == o) return true;
		if(!(o instanceof ForecastTaskRun)) return false;

		final ForecastTaskRun that = (ForecastTaskRun) o;

		return taskRunDescriptor == that.taskRunDescriptor;
	}

	public int hashCode()
	{
		return taskRunDescriptor.hashCode();
	}

	/**
	 * Compares the earliest expiry time with the current clock; an earliest expiry of exactly now
	 * is not yet expired.
	 */
	public boolean hasExpired()
	{
		return taskRunDescriptor.getEarliestExpiryTime() < System.currentTimeMillis();
	}

	public boolean isArchiveTask()
	{
		return archiveTask;
	}

	public WorkflowDescriptor getWorkflowDescriptor()
	{
		return workflowDescriptor;
	}

	public boolean isAlmostExpired()
	{
		// Uses getExpiryTime rather than the earliest expiry. It is true when expiry is at most 10
		// days away, and also for runs already past expiry, since the difference is then negative.
		// For example, expiry 5 days ahead leaves 432,000,000 ms, which is inside the window.
		return taskRunDescriptor.getExpiryTime() - System.currentTimeMillis() <= ALMOST_EXPIRED_TIME_WINDOW;
	}

}
