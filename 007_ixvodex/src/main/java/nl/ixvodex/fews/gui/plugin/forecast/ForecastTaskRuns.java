/*
 * Loads task runs from the data store once, at construction, and wraps the ones that pass its
 * filters as ForecastTaskRun objects in an insertion-ordered map keyed by system activity
 * descriptor. Loading also marks each run as current or not and gives it a forecasting shell group
 * name, found through a master-controller-to-shell lookup read once per load. The getter methods
 * then return filtered arrays using the workflow's forecast flag, view and delete permissions, and
 * local or central availability. When water coach time is set, they also hide runs whose time zero
 * plus the workflow delay is still ahead of virtual time. Selection and open state live on each
 * ForecastTaskRun; getTaskRunDescriptors collects the selected ones, and makeTaskRunCurrent
 * approves a single run.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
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
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForecastTaskRuns implements ExtendedIterable<ForecastTaskRun> {
	/**
	 * Built with the private constructor, so it has no data store and never loads; every count is
	 * zero and every filter returns an empty array.
	 */
	public static final ForecastTaskRuns NONE = new ForecastTaskRuns();

	private static final Logger log = LogManager.getLogger();

	/**
	 * Null when the three-argument constructor is used; it is passed unchanged to each
	 * ForecastTaskRun.
	 */
	private final FewsEnvironment fewsEnvironment;
	private DataStore dataStore = null;
	private DateFormat dateFormat = null;
	private WorkflowDescriptors workflowDescriptors = null;

	/**
	 * Replaced as a whole at the end of loadTaskRuns. Because it is a LinkedHashMap, runs keep the
	 * data store's iteration order. A run whose activity descriptor is already present replaces
	 * the earlier value but keeps its position.
	 */
	private Map<SystemActivityDescriptor, ForecastTaskRun> items = Collections.emptyMap();
	/**
	 * When true, loading skips the summary, completion, activity-type and forecast-workflow
	 * checks, and isVisibleTaskRun also shows non-forecast workflows.
	 */
	private boolean allForecasts = false;

	private ForecastTaskRuns() {
		fewsEnvironment = null;
		items = Collections.emptyMap();
	}

	/**
	 * Uses no environment, forecast workflows only and no local-availability requirement.
	 */
	public ForecastTaskRuns(final DataStore dataStore, final WorkflowDescriptors workflowDescriptors, final DateFormat dateFormat) {
		this(dataStore, workflowDescriptors, dateFormat, null, false, false);
	}

	public ForecastTaskRuns(final DataStore dataStore, final WorkflowDescriptors workflowDescriptors, final DateFormat dateFormat, final FewsEnvironment fewsEnvironment, final boolean allForecasts, final boolean requireLocalAvailability) {
		// Only these three are checked; fewsEnvironment may be null.
		Arguments.require.notNull(dataStore).notNull(workflowDescriptors).notNull(dateFormat);

		this.allForecasts = allForecasts;
		this.dataStore = dataStore;
		this.workflowDescriptors = workflowDescriptors;
		this.dateFormat = dateFormat;
		this.fewsEnvironment = fewsEnvironment;

		// Runs last, after every field it reads has been assigned.
		loadTaskRuns(allForecasts, requireLocalAvailability);
	}

	@Override
	public Iterator<ForecastTaskRun> iterator() {
		return items.values().iterator();
	}

	public void deselectAll() {
		for (final ForecastTaskRun taskRun : items.values()) {
			taskRun.setSelected(false);
		}
	}

	/**
	 * Counts by a full pass over the map, so the cost grows with the number of loaded runs.
	 */
	public int getSelectedCount() {
		int selected = 0;
		for (final ForecastTaskRun taskRun : this) {
			if (taskRun.isSelected()) {
				selected++;
			}
		}
		return selected;
	}

	public int getCount() {
		return items.values().size();
	}

	public Clasz<ForecastTaskRun> getElementClasz() {
		return ForecastTaskRun.clasz;
	}

	public TaskRunDescriptorSelection getTaskRunDescriptors() {
		// The array is sized from the selected count, so the loop below fills every slot in map
		// order.
		final TaskRunDescriptor[] ret = new TaskRunDescriptor[getSelectedCount()];
		int i = 0;
		for (final Iterator it = iterator(); it.hasNext(); ) {
			final ForecastTaskRun forecastTaskRun = (ForecastTaskRun) it.next();
			if (!forecastTaskRun.isSelected())
				continue;
			ret[i++] = forecastTaskRun.getTaskRunDescriptor();
		}
		return TaskRunDescriptorSelection.asSelection(ret);
	}

	/**
	 * Marks each given run open as a side effect. It returns every descriptor in array order and
	 * does not filter on the current flag.
	 */
	public static TaskRunDescriptorSelection extractNonCurrentTaskRunDescriptors(final ForecastTaskRun[] dialogTaskRuns) {
		final TaskRunDescriptor[] ret = new TaskRunDescriptor[dialogTaskRuns.length];
		int i = 0;
		for (int j = 0; j < dialogTaskRuns.length; j++) {
			final ForecastTaskRun taskRun = dialogTaskRuns[j];
			taskRun.setOpen(true);
			ret[i++] = taskRun.getTaskRunDescriptor();
		}
		return TaskRunDescriptorSelection.asSelection(ret);
	}

	private void loadTaskRuns(final boolean allForecasts, final boolean requireLocalAvailability) {
		Map<SystemActivityDescriptor, ForecastTaskRun> items = new LinkedHashMap<SystemActivityDescriptor, ForecastTaskRun>();
		final ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();

		final Map<String, FssDescriptors> fssDescriptorsPerMc = getFssDescriptorsPerMc();

		for (final TaskRunDescriptor taskRunDescriptor : dataStore.getRuns().getTaskRunDescriptors()) {
			// Unless allForecasts is set, a run needs a properties summary and a completed status.
			if ((!allForecasts && !taskRunDescriptor.isPropertiesSummaryAvailable()) || (!allForecasts && !taskRunDescriptor.getStatus().isCompleted()))
				continue;
			// Deleted runs are skipped in every mode.
			if (taskRunDescriptor.isDeleted())
				continue;
			final SystemActivityType type = taskRunDescriptor.getSystemActivityDescriptor().getType();
			// Unless allForecasts is set, only SO, FS, IFD and ARCHIVE_INTEGRATION activities are
			// kept.
			if (!allForecasts && type != SystemActivityType.SO && type != SystemActivityType.FS && type != SystemActivityType.IFD && type != SystemActivityType.ARCHIVE_INTEGRATION)
				continue;
			final String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
			// Workflows with these prefixes are skipped even when allForecasts is set.
			if (workflowId.startsWith("MC_") || workflowId.startsWith("MC:"))
				continue;
			final WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowId);
			// A run whose workflow is no longer configured cannot be wrapped, so it is skipped
			// with a debug message.
			if (workflowDescriptor == null) {
				if (log.isDebugEnabled())
					log.debug("Skip forecast in datastore for workflow " + workflowId + ", workflow no longer in configuration");
				continue;
			}
			if (!allForecasts && !workflowDescriptor.isForecast())
				continue;
			// With requireLocalAvailability, a run must have its time series available locally.
			if (requireLocalAvailability && !taskRunDescriptor.getSystemActivityDescriptor().isTimeSeriesLocallyAvailable())
				continue;

			final TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
			// Runs without task properties, and archive tasks, are skipped in every mode.
			if (taskProperties == TaskProperties.NONE || taskProperties.getArchiveTaskType() != null)
				continue;
			// A failure while building or enriching one run is logged, and only that run is left
			// out.
			try {
				final ForecastTaskRun taskRun = new ForecastTaskRun(taskRunDescriptor, taskProperties, workflowDescriptor, dateFormat, fewsEnvironment);
				// The current flag comes from the module run descriptors read once before the
				// loop.
				taskRun.setCurrent(moduleRunDescriptors.isForecastCurrent(taskRunDescriptor));
				taskRun.setFssGroupId(getFssGroupId(fssDescriptorsPerMc, taskRun));
				items.put(taskRun.getTaskRunDescriptor().getSystemActivityDescriptor(), taskRun);
			} catch (Exception ex) {
				log.warn("Skipping forecast, " + taskRunDescriptor, ex);
			}
		}

		// Assigned only after the loop. If reading the runs throws, the exception propagates and
		// the field keeps its earlier value.
		this.items = items;
	}

	/**
	 * Builds a map from master controller id to that controller's forecasting shell descriptors,
	 * read through its shell groups. Any failure is logged and yields an empty map, so every run
	 * then gets an empty group id.
	 */
	private Map<String, FssDescriptors> getFssDescriptorsPerMc() {
		if (dataStore == null) {
			return Collections.emptyMap();
		}

		try {
			final ExtendedDataSource dataSource = dataStore.getDataSource();

			final Map<String, McDescriptor> mcDescriptors = new MasterControllersTable(dataSource).getAll();
			final Map<String, FssDescriptors> fssDescriptorsPerMcId = new HashMap<String, FssDescriptors>();
			final FssGroupsTable fssGroupsTable = new FssGroupsTable(dataSource);
			final ForecastingShellsTable forecastingShellsTable = new ForecastingShellsTable(dataSource);
			// The key is the descriptor's own getId(), not the key of the table map.
			CollectionUtils.forEach(mcDescriptors, (k, v) -> fssDescriptorsPerMcId.put(v.getId(),
					forecastingShellsTable.read(fssGroupsTable.getFssGroups(v))));

			return fssDescriptorsPerMcId;
		} catch (final Exception ex) {
			log.warn("Could not read forecasting shell groups per master controller", ex);
			return Collections.emptyMap();
		}
	}

	/**
	 * Returns the name of the group of the run's forecasting shell, or an empty string when any
	 * lookup step finds nothing.
	 */
	private static String getFssGroupId(final Map<String, FssDescriptors> fssDescriptorsPerMcId, final ForecastTaskRun taskRun) {
		final TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
		// Partitioned runs ask for the shell id with argument 1, other runs with -1.
		final String fssString = taskRunDescriptor.getForecastingShellId(taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun() ? 1 : -1);
		if (fssString == null) {
			return "";
		}

		// A non-numeric id parses to -1 and yields an empty string, as does a literal "-1".
		final long fssId = TextUtils.tryParseLong(fssString, -1);
		if (fssId == -1) {
			return "";
		}

		// Shells are looked up within the run's own master controller, so the same shell id under
		// another controller does not match.
		final FssDescriptors descriptors = fssDescriptorsPerMcId.get(taskRunDescriptor.getMasterControllerId());
		if (descriptors == null) {
			return "";
		}

		final FssDescriptor fssDescriptor = descriptors.getById(fssId);
		if (fssDescriptor == null) {
			return "";
		}

		return fssDescriptor.getGroup().getName();
	}

	public ForecastTaskRun[] getVisibleTaskRuns() {
		// Virtual time is read once, so every run is compared with the same instant.
		final long virtualCurrentTimeMillis = VirtualTime.currentTimeMillis();
		return toArrayWhere(it -> isVisibleTaskRun(it, virtualCurrentTimeMillis));
	}

	private boolean isVisibleTaskRun(final ForecastTaskRun taskRun, final long virtualCurrentTimeMillis) {
		if (VirtualTime.isWaterCoachTimeSet() && !isTillCurrentTime(taskRun, virtualCurrentTimeMillis))
			return false; // when watercoach time is set only forecasts up to the current time are shown

		// The forecast check can be bypassed by allForecasts, but the view permission check always
		// applies.
		return (taskRun.getWorkflowDescriptor().isForecast() || allForecasts) &&
				Permissions.getInstance().hasPermission(taskRun.getWorkflowDescriptor().getViewPermission());
	}

	/**
	 * Unlike getVisibleTaskRuns, this ignores allForecasts. It also needs delete permission, or a
	 * workflow that allows deletion by the creator.
	 */
	ForecastTaskRun[] getVisibleTaskRunsWithPossibleDeletePermission() {
		final long virtualCurrentTimeMillis = VirtualTime.currentTimeMillis();
		return toArrayWhere(it -> isVisibleWithPossibleDeletePermission(it, virtualCurrentTimeMillis));
	}

	private static boolean isVisibleWithPossibleDeletePermission(final ForecastTaskRun taskRun, final long virtualCurrentTimeMillis) {
		if (VirtualTime.isWaterCoachTimeSet() && !isTillCurrentTime(taskRun, virtualCurrentTimeMillis))
			return false; // when watercoach time is set only forecasts up to the current time are shown

		return taskRun.getWorkflowDescriptor().isForecast()
				&& Permissions.getInstance().hasPermission(taskRun.getWorkflowDescriptor().getViewPermission())
				&& (Permissions.getInstance().hasPermission(taskRun.getWorkflowDescriptor().getDeletePermission()) || taskRun.getWorkflowDescriptor().isDeleteByCreatorAllowed());
	}

	/**
	 * Keeps forecast runs the user may view whose simulated time series are local or which were
	 * downloaded. The water coach cutoff is checked after those conditions.
	 */
	public ForecastTaskRun[] getLocalAvailableVisibleTaskRuns() {
		final long virtualCurrentTimeMillis = VirtualTime.currentTimeMillis();
		final ArrayBuilder<ForecastTaskRun> builder = ForecastTaskRun.clasz.newArrayBuilder();
		for (final ForecastTaskRun forecastTaskRun : this) {
			final TaskRunDescriptor taskRunDescriptor = forecastTaskRun.getTaskRunDescriptor();
			if (!forecastTaskRun.getWorkflowDescriptor().isForecast() ||
					!Permissions.getInstance().hasPermission(forecastTaskRun.getWorkflowDescriptor().getViewPermission()) ||
					(!taskRunDescriptor.isSimulatedTimeSeriesLocallyAvailable() && !taskRunDescriptor.isDownloaded()))
				continue;

			if (VirtualTime.isWaterCoachTimeSet() && !isTillCurrentTime(forecastTaskRun, virtualCurrentTimeMillis))
				continue; // when watercoach time is set only forecasts up to the current time are shown

			builder.add(forecastTaskRun);
		}
		return builder.build();
	}

	/**
	 * The opposite of the local view: it keeps runs that are neither local nor downloaded, and
	 * also drops archive tasks, SO activities and temporary runs. It applies no water coach
	 * cutoff.
	 */
	public ForecastTaskRun[] getCentralVisibleTaskRuns() {
		final ArrayBuilder<ForecastTaskRun> builder = ForecastTaskRun.clasz.newArrayBuilder();
		for (final ForecastTaskRun forecastTaskRun : this) {
			final TaskRunDescriptor taskRunDescriptor = forecastTaskRun.getTaskRunDescriptor();
			if (!forecastTaskRun.getWorkflowDescriptor().isForecast() ||
					forecastTaskRun.isArchiveTask() ||
					!Permissions.getInstance().hasPermission(forecastTaskRun.getWorkflowDescriptor().getViewPermission()) ||
					(taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.SO) ||
					taskRunDescriptor.getSystemActivityDescriptor().isTemporary() ||
					taskRunDescriptor.isSimulatedTimeSeriesLocallyAvailable() ||
					taskRunDescriptor.isDownloaded())
				continue;
			builder.add(forecastTaskRun);
		}
		return builder.build();
	}

	/**
	 * Returns the viewable forecast runs flagged current during loading, after the water coach
	 * cutoff.
	 */
	ForecastTaskRun[] getTaskRunsCurrent() {
		final long virtualCurrentTimeMillis = VirtualTime.currentTimeMillis();
		final List<ForecastTaskRun> ret = new ArrayList<ForecastTaskRun>();
		for (final ForecastTaskRun forecastTaskRun : this) {
			if (VirtualTime.isWaterCoachTimeSet() && !isTillCurrentTime(forecastTaskRun, virtualCurrentTimeMillis))
				continue; // when watercoach time is set only forecasts up to the current time are shown

			if (!forecastTaskRun.isCurrent() ||
					!forecastTaskRun.getWorkflowDescriptor().isForecast() ||
					!Permissions.getInstance().hasPermission(forecastTaskRun.getWorkflowDescriptor().getViewPermission()))
				continue;
			ret.add(forecastTaskRun);
		}
		return ForecastTaskRun.clasz.newArrayFrom(ret);
	}

	/**
	 * Returns false without approving when the run failed or has no child module runs. These
	 * children are the runs that made time series, states or reports. Otherwise it returns whether
	 * the approval succeeded.
	 */
	public static boolean makeTaskRunCurrent(final Runs runs, final ModuleRunDescriptors moduleRunDescriptors, final ForecastTaskRun taskRun) {
		if (taskRun.getTaskRunDescriptor().getStatus().isFailed()) {
			log.warn(ForecastDialog.getLanguage().getString("ForecastTaskRuns.3") + taskRun.getTaskRunDescriptor().getId() + ForecastDialog.getLanguage().getString("ForecastTaskRuns.4") + " " + ForecastDialog.getLanguage().getString("ForecastTaskRuns.TaskRunFailed"));
			return false;
		}
		if (moduleRunDescriptors.getTaskRunChildren(taskRun.getTaskRunDescriptor()).length == 0) {
			log.warn(ForecastDialog.getLanguage().getString("ForecastTaskRuns.3") + taskRun.getTaskRunDescriptor().getId() + ForecastDialog.getLanguage().getString("ForecastTaskRuns.4") + " " + ForecastDialog.getLanguage().getString("ForecastTaskRuns.TaskRunDidNotCreateTimeSeriesOrStatesOrReports"));
			return false;
		}

		boolean success = true;
		try {
			// These checks run only when assertions are enabled; status is otherwise not checked
			// again here.
			assert taskRun.getTaskRunDescriptor().getStatus().isCompleted();
			assert !taskRun.getTaskRunDescriptor().getStatus().isFailed();
			// Only DataStoreException is caught and turned into false; other exceptions reach the
			// caller.
			runs.approve(taskRun.getTaskRunDescriptor(), true, true);
		} catch (final DataStoreException de) {
			log.warn(ForecastDialog.getLanguage().getString("ForecastTaskRuns.3") + taskRun.getTaskRunDescriptor().getId() + ForecastDialog.getLanguage().getString("ForecastTaskRuns.4"), de);
			success = false;
		}

		return success;
	}

	/**
	 * Example: with time0 1000, a delay of 500 and virtual time 1400, 1500 is greater than 1400,
	 * so the run is hidden; at virtual time 1500 it is shown. A delay of Long.MIN_VALUE counts as
	 * zero, so the run shows once time0 is reached.
	 */
	private static boolean isTillCurrentTime(final ForecastTaskRun taskRun, final long virtualCurrentTimeMillis) {
		long waterCoachDelaySpanMillis = taskRun.getWorkflowDescriptor().getWaterCoachDelaySpanMillis();
		if (waterCoachDelaySpanMillis == Long.MIN_VALUE)
			waterCoachDelaySpanMillis = 0;

		return (taskRun.getTaskRunDescriptor().getTime0() + waterCoachDelaySpanMillis) <= virtualCurrentTimeMillis;
	}
}
