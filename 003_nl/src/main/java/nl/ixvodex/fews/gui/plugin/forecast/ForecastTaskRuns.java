/*
 * Loads task runs from the data store once, at construction, into an insertion-ordered map keyed
 * by system activity descriptor. Only runs that pass a chain of status, type, workflow and
 * task-property filters are kept, and each kept run is tagged with its current module runs and an
 * FSS group name. The GUI then reads that fixed set through query methods that filter it again at
 * call time on view permission, virtual time and local availability, or that collect selected runs
 * into a descriptor selection. Selection flags live on the shared ForecastTaskRun objects, so
 * deselectAll and getTaskRunDescriptors see changes made elsewhere.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.text.DateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskStatus;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.None;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastTaskRuns implements ExtendedIterable<ForecastTaskRun>, None
{
	/**
	 * Shared empty instance built with the private constructor, so its map stays empty and isNone
	 * is true only for this object.
	 */
	public static final ForecastTaskRuns NONE = new ForecastTaskRuns();
	private static final Logger log = LogManager.getLogger();

	private final FewsEnvironment fewsEnvironment;
	private DataStore dataStore = null;
	private DateFormat dateFormat = null;
	private WorkflowDescriptors workflowDescriptors = null;
	/**
	 * Keyed by system activity descriptor, so a run with an equal key replaces the earlier value
	 * while keeping its position. loadTaskRuns swaps in a LinkedHashMap, so iteration follows the
	 * order in which the data store's task run descriptors were read.
	 */
	private Map<SystemActivityDescriptor, ForecastTaskRun> items = Collections.emptyMap();

	/**
	 * When true, loadTaskRuns skips several of its filters and isVisibleTaskRun accepts
	 * non-forecast workflows.
	 */
	private boolean allForecasts = false;

	/**
	 * Used for NONE; fewsEnvironment, dataStore and the other fields stay null and nothing is
	 * loaded.
	 */
	private ForecastTaskRuns()
	{
		this.fewsEnvironment = null;
		this.items = Collections.emptyMap();
	}

	/**
	 * Load all task runs from the datastore and provide access to them.
	 */
	public ForecastTaskRuns(DataStore dataStore, WorkflowDescriptors workflowDescriptors, DateFormat dateFormat)
	{
		// Delegates with no environment and with allForecasts and locallyAvailableOnly both false,
		// so only filtered forecast runs are loaded and local availability is not required.
		this(dataStore, workflowDescriptors, dateFormat, null, false, false);
	}

	/**
	 * Load all task runs from the datastore and provide access to them.
	 *
	 * @param fewsEnvironment optional forecast data environment
	 */
	public ForecastTaskRuns(DataStore dataStore, WorkflowDescriptors workflowDescriptors, DateFormat dateFormat, FewsEnvironment fewsEnvironment, boolean allForecasts, final boolean locallyAvailableOnly)
	{
		// dataStore, workflowDescriptors and dateFormat are required; fewsEnvironment may be null
		// and is passed as is to each ForecastTaskRun.
		Arguments.require.notNull(dataStore).notNull(workflowDescriptors).notNull(dateFormat);

		this.allForecasts = allForecasts;

		this.dataStore = dataStore;
		this.workflowDescriptors = workflowDescriptors;
		this.dateFormat = dateFormat;
		this.fewsEnvironment = fewsEnvironment;

		// Runs last because loadTaskRuns reads dataStore, workflowDescriptors, dateFormat and
		// fewsEnvironment, so they must already be assigned.
		loadTaskRuns(allForecasts,locallyAvailableOnly);
	}

	public Iterator<ForecastTaskRun> iterator()
	{
		return items.values().iterator();
	}

	public void deselectAll()
	{
		for (ForecastTaskRun item : items.values())
			item.setSelected(false);
	}

	/**
	 * Counts with a full pass over the runs. getTaskRunDescriptors sizes its array from this
	 * count, so the selection must not change between the two passes.
	 */
	public int getSelectedCount()
	{
		int count = 0;
		for (ForecastTaskRun r : this)
			if (r.isSelected())
				count++;
		return count;
	}

	public int getCount()
	{
		return items.values().size();
	}

	public Clasz<ForecastTaskRun> getElementClasz()
	{
		return ForecastTaskRun.clasz;
	}

	/**
	 * Collects the descriptors of selected runs in map order; with nothing selected the selection
	 * is built from a zero-length array.
	 */
	public TaskRunDescriptorSelection getTaskRunDescriptors()
	{
		TaskRunDescriptor[] descriptors = new TaskRunDescriptor[getSelectedCount()];
		int index = 0;
		for (ForecastTaskRun run : this)
			if (run.isSelected())
				descriptors[index++] = run.getTaskRunDescriptor();
		return TaskRunDescriptorSelection.asSelection(descriptors);
	}

	/**
	 * Marks every given run open as a side effect and returns all their descriptors in array
	 * order, without checking the selection flag.
	 */
	public static TaskRunDescriptorSelection extractNonCurrentTaskRunDescriptors(ForecastTaskRun[] taskRuns)
	{
		TaskRunDescriptor[] descriptors = new TaskRunDescriptor[taskRuns.length];
		int index = 0;
		for (int i = 0; i < taskRuns.length; i++)
		{
			ForecastTaskRun taskRun = taskRuns[i];
			taskRun.setOpen(true);
			descriptors[index++] = taskRun.getTaskRunDescriptor();
		}
		return TaskRunDescriptorSelection.asSelection(descriptors);
	}

	/**
	 * The filters are nested, so a descriptor must pass each in turn: summary-or-terminated,
	 * completed or partly completed, not deleted, activity type, workflow id prefix, known
	 * workflow, forecast workflow, local availability, task properties and no archive task type.
	 * allForecasts bypasses only the summary, completion, activity type and forecast-workflow
	 * checks. The result replaces items in one assignment at the end, so the field is never seen
	 * half-filled.
	 */
	private void loadTaskRuns(boolean allForecasts,final boolean locallyAvailableOnly)
	{
		LinkedHashMap<SystemActivityDescriptor, ForecastTaskRun> items = new LinkedHashMap<SystemActivityDescriptor, ForecastTaskRun>();
		ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
		// Read once before the loop, so each run's FSS group is resolved from an in-memory map
		// instead of a table read per run.
		final Map<String, FssDescriptors> fssDescriptorsPerMc = getFssDescriptorsPerMc();
		for (TaskRunDescriptor descriptor : dataStore.getRuns().getTaskRunDescriptors())
		{
			// True for a run that counts as completed or partly completed while its status is
			// neither completed nor terminated; such runs pass the next check even without a
			// properties summary.
			boolean terminatedForecast = descriptor.isCompletedOrPartlyCompleted() && !descriptor.getStatus().isCompletedOrTerminated();
			if (allForecasts || terminatedForecast || descriptor.isAllPropertiesSummaryAvailable())
			{
				if (allForecasts || descriptor.isCompletedOrPartlyCompleted())
				{
					if (!descriptor.isDeleted())
					{
						final SystemActivityType activityType = descriptor.getSystemActivityDescriptor().getType();
						// Without allForecasts only SO, FS, IFD and archive-sourced activity types
						// are kept.
						if (allForecasts || activityType == SystemActivityType.SO || activityType == SystemActivityType.FS
								|| activityType == SystemActivityType.IFD || activityType.isFromArchive())
						{
							final String workflowId = descriptor.getTaskDescriptor().getWorkflowId();
							// Workflow ids starting with MC_ or MC: are skipped even when
							// allForecasts is set.
							if (!workflowId.startsWith("MC_") && !workflowId.startsWith("MC:"))
							{
								// The literal id none maps to WorkflowDescriptor.NONE. Any other
								// id missing from the configuration gives null, and that run is
								// skipped with a debug message.
								WorkflowDescriptor workflowDescriptor =
										workflowId.equals("none")
												? WorkflowDescriptor.NONE
												: workflowDescriptors.get(workflowId);
								if (workflowDescriptor == null)
								{
									if (log.isDebugEnabled())
										log.debug("Skip forecast in datastore for workflow " + workflowId + ", workflow no longer in configuration");
								}
								else if (allForecasts || workflowDescriptor.isForecast())
								{
									if (!locallyAvailableOnly || descriptor.getSystemActivityDescriptor().isTimeSeriesLocallyAvailable())
									{
										// A tagged task whose task descriptor status is DELETED is
										// treated as a draft: it gets TaskProperties.NONE yet is
										// still kept, while a non-draft run without properties is
										// dropped.
										boolean draftTask = descriptor.getTaskDescriptor().getTag() != null && descriptor.getTaskDescriptor().getStatus() == TaskStatus.DELETED;
										final TaskProperties taskProperties = draftTask ? TaskProperties.NONE : descriptor.getTaskDescriptor().getTaskProperties(); // Non draft forecast task without task properties cannot be displayed

										if (draftTask || taskProperties != TaskProperties.NONE)
										{
											// Runs whose task properties name an archive task type
											// are left out.
											if (taskProperties.getArchiveTaskType() == null)
											{
												// A failure while building or enriching one run is
												// logged and only that run is skipped, so one bad
												// descriptor does not stop the load.
												try
												{
													ForecastTaskRun taskRun = new ForecastTaskRun(descriptor, taskProperties, workflowDescriptor, dateFormat, fewsEnvironment);
													taskRun.setCurrentModuleRuns(moduleRunDescriptors.getCurrentModuleRuns(descriptor));
													taskRun.setFssGroupId(getFssGroupId(fssDescriptorsPerMc, taskRun));
													items.put(taskRun.getTaskRunDescriptor().getSystemActivityDescriptor(), taskRun);
												}
												catch (Exception e)
												{
													log.warn("Skipping forecast, {} {}", descriptor, e);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		this.items = items;
	}

	/**
	 * Builds a map from master controller id to the FSS descriptors of that controller's FSS
	 * groups, reading three tables through the data store's data source. A null dataStore or any
	 * exception yields an empty map, after which getFssGroupId returns an empty string for every
	 * run.
	 */
	private Map<String, FssDescriptors> getFssDescriptorsPerMc()
	{
		if (dataStore == null)
			return Collections.emptyMap();
		try
		{
			ExtendedDataSource dataSource = dataStore.getDataSource();
			Map<String, McDescriptor> master = new MasterControllersTable(dataSource).getAll();
			final HashMap<String, FssDescriptors> fssDescriptorsPerMc = new HashMap<String, FssDescriptors>();
			final FssGroupsTable fssGroupsTable = new FssGroupsTable(dataSource);
			final ForecastingShellsTable fssTable = new ForecastingShellsTable(dataSource);
			// Keyed by mcDescriptor.getId(), which getFssGroupId looks up with the run's master
			// controller id; the key of master itself is not used.
			CollectionUtils.forEach(master, (mcId, mcDescriptor) ->
					fssDescriptorsPerMc.put(mcDescriptor.getId(), fssTable.read(fssGroupsTable.getFssGroups(mcDescriptor))));
			return fssDescriptorsPerMc;
		}
		catch (Exception e)
		{
			return Collections.emptyMap();
		}
	}

	/**
	 * Resolves a run's FSS group name and returns an empty string at the first missing step: no
	 * shell id, a non-numeric id, an unknown master controller or an unknown shell. Partitioned
	 * runs ask for the shell id with argument 1, others with -1. For example "12" parses to 12 and
	 * is looked up in that controller's descriptors, while "abc" parses to the fallback -1 and
	 * returns empty.
	 */
	private static String getFssGroupId(Map<String, FssDescriptors> fssDescriptorsPerMc, ForecastTaskRun taskRun)
	{
		final TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
		final boolean partitionedRun = taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun();
		final String fssChoice = taskRunDescriptor.getForecastingShellId(partitionedRun ? 1 : -1);
		if (fssChoice == null)
			return "";

		// Figure out FSS group from FSS descriptor:
		final long fssId = TextUtils.tryParseLong(fssChoice, -1);
		if (fssId == -1)
			return "";
		FssDescriptors fssDescriptors = fssDescriptorsPerMc.get(taskRunDescriptor.getMasterControllerId());
		if (fssDescriptors == null)
			return "";
		FssDescriptor fssDescriptor = fssDescriptors.getById(fssId);
		if (fssDescriptor == null)
			return "";
		return fssDescriptor.getGroup().getName();
	}

	/**
	 * Filters at call time, so results follow current permissions and virtual time. The time is
	 * read once, so every run is judged against the same instant.
	 */
	public ForecastTaskRun[] getVisibleTaskRuns()
	{
		final long currentTimeMillis = VirtualTime.currentTimeMillis();
		return toArrayWhere(task -> isVisibleTaskRun(task, currentTimeMillis));
	}

	/**
	 * A run is visible when virtual time is not set or its getTime0 plus delay has passed, when
	 * its workflow is a forecast or allForecasts is set, and when the user may view the workflow.
	 */
	private boolean isVisibleTaskRun(final ForecastTaskRun task, final long currentTimeMillis)
	{
		return (!VirtualTime.isWaterCoachTimeSet() || isTillCurrentTime(task, currentTimeMillis)) &&
			(task.getWorkflowDescriptor().isForecast() || allForecasts) &&
			Permissions.getInstance().hasPermission(task.getWorkflowDescriptor().getViewPermission());
	}

	/**
	 * Unlike getVisibleTaskRuns, this ignores allForecasts and also requires delete permission or
	 * delete-by-creator being allowed; the run's creator is not compared here.
	 */
	ForecastTaskRun[] getVisibleTaskRunsWithPossibleDeletePermission()
	{
		final long currentTimeMillis = VirtualTime.currentTimeMillis();
		return toArrayWhere(task -> isVisibleWithPossibleDeletePermission(task, currentTimeMillis));
	}

	private static boolean isVisibleWithPossibleDeletePermission(final ForecastTaskRun task, final long currentTimeMillis)
	{
		return (!VirtualTime.isWaterCoachTimeSet() || isTillCurrentTime(task, currentTimeMillis)) &&
			task.getWorkflowDescriptor().isForecast() &&
			Permissions.getInstance().hasPermission(task.getWorkflowDescriptor().getViewPermission()) &&
			(Permissions.getInstance().hasPermission(task.getWorkflowDescriptor().getDeletePermission()) || task.getWorkflowDescriptor().isDeleteByCreatorAllowed());
	}

	/**
	 * Keeps viewable forecast runs whose simulated time series are local or which are downloaded,
	 * within the virtual-time cutoff; allForecasts is not consulted.
	 */
	public ForecastTaskRun[] getLocalAvailableVisibleTaskRuns()
	{
		final long currentTimeMillis = VirtualTime.currentTimeMillis();

		ArrayBuilder<ForecastTaskRun> r = ForecastTaskRun.clasz.newArrayBuilder();
		for (ForecastTaskRun task : this)
		{
			TaskRunDescriptor descriptor = task.getTaskRunDescriptor();
			if (task.getWorkflowDescriptor().isForecast() &&
				Permissions.getInstance().hasPermission(task.getWorkflowDescriptor().getViewPermission()) &&
				(descriptor.isSimulatedTimeSeriesLocallyAvailable() || descriptor.isDownloaded()) &&
				(!VirtualTime.isWaterCoachTimeSet() || isTillCurrentTime(task, currentTimeMillis)))
				r.add(task);
		}
		return r.build();
	}

	/**
	 * Keeps viewable forecast runs that are not archive tasks, not of type SO, not temporary, and
	 * neither locally simulated nor downloaded. No virtual-time check is applied.
	 */
	public ForecastTaskRun[] getCentralVisibleTaskRuns()
	{
		ArrayBuilder<ForecastTaskRun> r = ForecastTaskRun.clasz.newArrayBuilder();
		for (ForecastTaskRun task : this)
		{
			TaskRunDescriptor descriptor = task.getTaskRunDescriptor();
			final SystemActivityType type = descriptor.getSystemActivityDescriptor().getType();
			if (task.getWorkflowDescriptor().isForecast() &&
				!task.isArchiveTask() &&
				Permissions.getInstance().hasPermission(task.getWorkflowDescriptor().getViewPermission())&&
				type != SystemActivityType.SO &&
				!descriptor.getSystemActivityDescriptor().isTemporary() &&
				!descriptor.isSimulatedTimeSeriesLocallyAvailable() && !descriptor.isDownloaded())
				r.add(task);
		}
		return r.build();
	}

	/**
	 * Keeps one run per workflow id among viewable runs within the virtual-time cutoff that have
	 * at least one current module run. The greatest approved time wins, and because of <= a tie
	 * goes to the later run in map order: A then B, both approved at 100, leaves B. Each workflow
	 * keeps the position where it was first seen.
	 */
	ForecastTaskRun[] getTaskRunsCurrent()
	{
		final long currentTimeMillis = VirtualTime.currentTimeMillis();

		LinkedHashMap<String, ForecastTaskRun> runs = new LinkedHashMap<String, ForecastTaskRun>();
		for (ForecastTaskRun task : this)
			if ((!VirtualTime.isWaterCoachTimeSet() || isTillCurrentTime(task, currentTimeMillis)) &&
					task.getCurrentModuleRunCount() != 0 &&
					Permissions.getInstance().hasPermission(task.getWorkflowDescriptor().getViewPermission()))
			{
				String workflowId = task.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId();
				ForecastTaskRun previous = runs.get(workflowId);
				if (previous == null || previous.getTaskRunDescriptor().getApprovedTime() <= task.getTaskRunDescriptor().getApprovedTime())
					runs.put(workflowId, task);
			}
		return ForecastTaskRun.clasz.newArrayFrom(runs.values());
	}

	/**
	 * Tries to approve one run and reports success. A failed status, or a run with no completed or
	 * uncompletable module run descriptor locally available, is refused with a warning. A
	 * DataStoreException from approve is logged and returned as false instead of propagating.
	 */
	public static boolean makeTaskRunCurrent(Runs runs, ForecastTaskRun taskRun)
	{
		boolean success = true;

		if (taskRun.getTaskRunDescriptor().getStatus().isFailed())
		{
			log.warn(Messages.get("ForecastTaskRuns.3") + taskRun.getTaskRunDescriptor().getId() + Messages.get("ForecastTaskRuns.4") + " " + Messages.get("ForecastTaskRuns.TaskRunFailed")); //$NON-NLS-1$ //$NON-NLS-2$
			success = false;
		}
		else if (!taskRun.getTaskRunDescriptor().isUncompletableOrCompletedModuleRunDescriptorLocallyAvailable())
		{
			log.warn(Messages.get("ForecastTaskRuns.3") + taskRun.getTaskRunDescriptor().getId() + Messages.get("ForecastTaskRuns.4") + " " + Messages.get("ForecastTaskRuns.TaskRunDidNotCreateTimeSeriesOrStatesOrReports")); //$NON-NLS-1$ //$NON-NLS-2$
			success = false;
		}
		else
		{
			// Assertions run only with -ea; they record that this branch implies a completed,
			// non-failed status.
			assert taskRun.getTaskRunDescriptor().getStatus().isCompleted();
			assert !taskRun.getTaskRunDescriptor().getStatus().isFailed();

			try
			{
				runs.approve(taskRun.getTaskRunDescriptor(), taskRun.getWorkflowDescriptor(), true, true);
			}
			catch (DataStoreException ex)
			{
				log.warn(Messages.get("ForecastTaskRuns.3") + taskRun.getTaskRunDescriptor().getId() + Messages.get("ForecastTaskRuns.4"), ex); //$NON-NLS-1$ //$NON-NLS-2$
				success = false;
			}
		}

		return success;
	}

	/**
	 * A delay of Long.MIN_VALUE counts as zero. Otherwise, for example, getTime0 1000 with delay
	 * 500 makes the run visible from virtual time 1500 onward.
	 */
	private static boolean isTillCurrentTime(ForecastTaskRun task, long currentTimeMillis)
	{
		long millis = task.getWorkflowDescriptor().getWaterCoachDelaySpanMillis();
		if (millis == Long.MIN_VALUE)
			millis = 0;
		return task.getTaskRunDescriptor().getTime0() + millis <= currentTimeMillis;
	}

	/**
	 * Identity check: only the NONE constant reports true, even though a loaded instance may also
	 * hold no runs.
	 */
	public boolean isNone()
	{
		return this == NONE;
	}
}
