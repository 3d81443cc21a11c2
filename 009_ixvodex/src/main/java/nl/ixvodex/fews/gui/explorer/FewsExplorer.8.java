/*
 * Part of the explorer frame that keeps the time series infos behind the explorer icons up to date
 * and manages the filters, locations, parameters, qualifiers and task runs those infos depend on.
 * A dedicated loader thread rebuilds the infos either from a database status snapshot or through a
 * TimeSeriesView, reading everything or only updating dirty entries. Per-filter relative start and
 * end times are turned into absolute periods around systemTime while the view is read. Task run
 * changes and time series addition flags feed back into the loader by marking infos dirty or
 * forcing a full reload. The init methods read activeRegionConfig and activeExplorerConfig, so
 * both must be set before those methods run.
 */
package nl.ixvodex.fews.gui.explorer;
import com.sun.management.OperatingSystemMXBean;
import java.awt.event.ActionEvent;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.DefaultListModel;
import javax.swing.JList;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.castor.types.ParameterSortOptionEnumStringType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionFilters;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeries;
import nl.ixvodex.fews.system.data.timeseries.DirtyTimeSeriesCollector;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesHeaderFactory;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.timeseriesstatussnapshot.TimeSeriesStatusSnapshotUtils;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.AutoOff;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.LongOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.swing.JCheckBoxTree;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Frame that also acts as the GUI environment for explorer components; the fields below are shared
 * between the event dispatch thread and the loader thread, which is why the infos fields are
 * volatile.
 */
public final class FewsExplorer extends JDisposableFrame implements FewsExplorerGuiEnvironment {

	static private final Logger log = LogManager.getLogger();

	/**
	 * Taken from the explorer config; when true, geometry and relations are read for any time
	 * instead of only the display time.
	 */
	private boolean showLocationsOutsideVisibilityPeriod;
	/**
	 * When this and every visible filter's validation icon flag are false, the loader asks only
	 * for SIMPLE statistics.
	 */
	private boolean loadValidationIcons = false;


	private FewsExplorerEnvironment environment;
	/**
	 * While set, removeAllTaskRuns ignores its action event.
	 */
	private final AutoOff disableEvents = new AutoOff();
	private RegionConfig activeRegionConfig = null;
	private ExplorerComplexType activeExplorerConfig = null;
	/**
	 * Selects the snapshot path in the loader and stops the task run methods from marking time
	 * series dirty.
	 */
	private boolean databaseTimeSeriesSnapshotUsed = false;
	private ExplorerParameterNode parameters = ExplorerParameterNode.NONE;
	private ExplorerQualifierNode qualifiers = ExplorerQualifierNode.NONE;
	private ExplorerLocations locations = ExplorerLocations.NONE;
	private ExplorerFilters filters = ExplorerFilters.NONE;

	/* Location bit sets of the selected filters, indexed by filter index. */
	private long[][] selectedFiltersLocationsBitSets = null;
	private final ExplorerTaskRuns taskRuns = new ExplorerTaskRuns();
	/**
	 * Written by the loader thread and replaced as a whole, never mutated in place, so readers see
	 * either the old or the new set.
	 */
	private volatile TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	/**
	 * Appended to every full read and snapshot read; its size is also the expected missing count
	 * on the snapshot fast path.
	 */
	private volatile TimeSeriesInfos temporaryFilterTimeSeriesInfos = TimeSeriesInfos.NONE;
	private volatile TimeSeriesInfos selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
	/**
	 * Dereferenced without a null check whenever the snapshot is not used, so it must be assigned
	 * before any task run method runs.
	 */
	private DirtyTimeSeriesCollector dirtyTimeSeriesCollector = null;
	private volatile boolean locationHistoryBarVisible = false;
	private JCheckBoxTree filterTree = null;
	private JList<ExplorerTaskRun> taskRunList = null;
	private ExplorerDebugMenu debugMenu = null;
	private final DefaultListModel taskRunListModel = new DefaultListModel();
	private Comparator<ExplorerParameter> parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
	private Comparator<ExplorerQualifier> qualifiersSortOption = ExplorerQualifier::byNameComparator;

	/**
	 * Indexed by Filter.getIndex and sized to the filter count in initExplorerFilters; a null
	 * entry means the filter has no overruling time.
	 */
	private final AtomicSparseArray<RelativeTime> overrulingFilterStartTimes = RelativeTime.clasz.newAtomicSparseArray(0);
	private final AtomicSparseArray<RelativeTime> overrulingFilterEndTimes = RelativeTime.clasz.newAtomicSparseArray(0);
	/**
	 * Consumed with getAndSet(false) by the loader, so each addition can force at most one full
	 * reload.
	 */
	private final AtomicBoolean timeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean ensembleTimeSeriesAdded = new AtomicBoolean(false);
	private final AtomicBoolean sampleTimeSeriesAdded = new AtomicBoolean(false);
	private final JPopupMenuPlus filterTreeContextMenu = new JPopupMenuPlus();

	private long displayTime;
	/**
	 * Base for all relative times below; it stays Long.MIN_VALUE until assigned elsewhere.
	 */
	private volatile long systemTime = Long.MIN_VALUE;

	private final LabelGenerator filterLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.Predefined.NAME});
	private final LabelGenerator locationLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.Predefined.NAME});
	private final LabelGenerator parameterLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.Predefined.NAME});
	private final LabelGenerator qualifierLabelGenerator = new LabelGenerator(new AttributeDef[]{AttributeDef.Predefined.NAME});
	/**
	 * Registered in disposables so the thread is released with the frame; it runs
	 * loadTimeSeriesInfosRunnable.
	 */
	private final ExtendedThread loadTimeSeriesInfosThread =
			disposables.add(ThreadUtils.newThread(this::loadTimeSeriesInfosRunnable, "_FewsExplorer Load Time Series Info Thread"));

	///////////////////////////////////////
	//           TimeSeriesInfo          //
	///////////////////////////////////////

	private void loadTimeSeriesInfos(DirtyTimeSeries dirtyTimeSeries) {
		// Only the loader thread may rebuild the infos, and only while the location history bar is
		// hidden; dirtyTimeSeries can be overruled to ALL further down.
		assert Thread.currentThread() == loadTimeSeriesInfosThread;
		assert !locationHistoryBarVisible;
		try {
			// Wall-clock and process CPU time are sampled here for the summary log line; the
			// Output holders are out-parameters filled by readSnapshot.
			final ElapsedTime elapsedTime = ElapsedTime.start();
			OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			long cpuTime = operatingSystemMXBean.getProcessCpuTime();
			IntegerOutput skipped = Output.of(0);
			IntegerOutput missing = Output.of(0);
			IntegerOutput available = Output.of(0);
			LongOutput time = Output.of(Long.MIN_VALUE);
			LongOutput size = Output.of(0L);

			// Snapshot fast path: the previous infos supply the headers, and the method returns
			// early only when a snapshot time was found, nothing was skipped and exactly as many
			// were missing as there are temporary filter infos.
			if (this.databaseTimeSeriesSnapshotUsed && !timeSeriesInfos.isNone()) {
				// The headers are copied into an array before the field may be dropped for memory
				// below.
				final TimeSeriesInfo[] timeSeriesInfoArray = TimeSeriesInfo.clasz.newArrayFrom(this.timeSeriesInfos);
				long freeMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
				// Low-memory rule: under 50 MiB free, or under five times the current infos size.
				// For example, 20 MiB of infos with 80 MiB free gives 80 < 100, so the old infos
				// are released before the new ones are built.
				if (freeMemory < 50 * 1024 * 1024 || freeMemory < 5 * timeSeriesInfos.getMemorySize()) {
					this.timeSeriesInfos = TimeSeriesInfos.NONE;
					this.selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
				}
				this.timeSeriesInfos = TimeSeriesStatusSnapshotUtils.readSnapshot(
						environment.getDataStore(),
						activeRegionConfig,
						timeSeriesInfoArray,
						time,
						skipped,
						missing,
						available,
						size);
				// Any other outcome falls through to the full path, which rebuilds the headers
				// from the view.
				if (time.get() != Long.MIN_VALUE && skipped.get() == 0 && missing.get() == temporaryFilterTimeSeriesInfos.size()) {
					log.info("Reading time series info snapshot for %s finished in %s. available:%s skipped:%s missing:%s size:%s",
							environment.getDateFormat().duplicate().format(time.get()),
							elapsedTime,
							available,
							skipped,
							missing,
							ByteSize.toStringLazy(size.get()));
					return;
				}
			}

			final TimeSeriesView timeSeriesView = environment.createTimeSeriesView(displayTime);
			final TimeSeriesHeaderFactory headerFactory = timeSeriesView.getHeaderFactory();
			// Snapshot mode turns the view period off with Period.NEVER; otherwise each filter
			// gets its period from getOverrulingFilterPeriod, which may return null for no
			// overruling.
			headerFactory.setOverruleViewPeriodAlways(true);
			if (databaseTimeSeriesSnapshotUsed) {
				headerFactory.setOverrulingViewPeriod(Period.NEVER);
			} else {
				headerFactory.setOverrulingViewPeriodPerFilter(this::getOverrulingFilterPeriod);
			}
			timeSeriesView.setGeometryAndRelationPeriod(
					showLocationsOutsideVisibilityPeriod ? Period.ANY_TIME : Period.create(displayTime));
			timeSeriesView.getHeaderFactory().setThresholdsVisible(true);
			timeSeriesView.setCommentsVisible(false);
			headerFactory.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
			headerFactory.setMissingSampleVisible(false);
			timeSeriesView.setOverlayIconsForMissingViewPeriodVisible(false);
			// When neither a visible filter nor loadValidationIcons needs validation icons, only
			// SIMPLE statistics are calculated, which keeps the read cheaper.
			final boolean validationIconsVisible = filters.getVisible().isValidationIconsVisibleForAny();
			if (!validationIconsVisible && !loadValidationIcons) {
				timeSeriesView.setCalculatedStatistics(TimeSeriesInfoStatistics.SIMPLE);
			}

			// External validation infos and task run selection are applied only outside snapshot
			// mode.
			if (!this.databaseTimeSeriesSnapshotUsed) {
				timeSeriesView.setExternalTableValidationTimeSeriesInfosReadEnabled(validationIconsVisible);
				headerFactory.setTaskRunSelection(taskRuns.getTaskRunDescriptors());
			}
			headerFactory.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(true);


			// This local shadows the filters field from here on; it is the visible filter set
			// passed through remain with the event/workflow predicate, and it is what is read and
			// tested below.
			Filters filters = this.filters.getVisible().remain(f -> f.isEventFilter() || f.isWorkflowFilter());
			// Snapshot mode calculates no statistics in the view; without snapshot and without
			// previous infos, a backup load runs first and a full read is forced.
			if (this.databaseTimeSeriesSnapshotUsed) {
				timeSeriesView.setCalculatedStatistics(0L);
			} else if (timeSeriesInfos.isNone()) {
				loadTimeSeriesInfosBackup(timeSeriesView, filters);
				dirtyTimeSeries = DirtyTimeSeries.ALL;
			}
			TimeSeriesInfos infos = null;
			if (this.databaseTimeSeriesSnapshotUsed) {
				dirtyTimeSeries = DirtyTimeSeries.ALL;
			}
			// Additions force a full reload only when the filters could be affected:
			// constraint-based filters, ensemble sets or samples. The flags are cleared even when
			// they do not apply.
			if (timeSeriesAdded.getAndSet(false) && filters.containsAnyConstraintBasedFilter()) dirtyTimeSeries = DirtyTimeSeries.ALL;
			if (ensembleTimeSeriesAdded.getAndSet(false) && filters.containsAnyEnsembleTimeSeriesSet()) dirtyTimeSeries = DirtyTimeSeries.ALL;
			if (sampleTimeSeriesAdded.getAndSet(false) && filters.containsSample()) dirtyTimeSeries = DirtyTimeSeries.ALL;

			int updatedInfosCount = 0;
			// An incremental update needs previous infos and a partial dirty set;
			// updatedInfosCount then counts only the touched infos.
			if (dirtyTimeSeries != DirtyTimeSeries.ALL && !timeSeriesInfos.isNone()) {
				infos = timeSeriesView.updateDirtyInfos(timeSeriesInfos, dirtyTimeSeries);
				updatedInfosCount = timeSeriesView.getUpdatedInfosCount();
			}

			// A null here means a full read, either because ALL is dirty or because there were no
			// previous infos.
			if (infos == null) {
				// Release the current infos before a full read when memory is low
				long freeMemory = MemoryManager.HEAP_SIZE - MemoryManager.getUsedMemoryAfterLastGC();
				if (freeMemory < 50 * 1024 * 1024 || freeMemory < 5 * timeSeriesInfos.getMemorySize()) {
					timeSeriesInfos = TimeSeriesInfos.NONE;
					selectedFiltersTimeSeriesInfos = TimeSeriesInfos.NONE;
				}

				infos = timeSeriesView.readInfos(filters);
				// Temporary filter infos are not produced by readInfos, so they are merged in
				// after every full read.
				infos = infos.add(temporaryFilterTimeSeriesInfos);
				updatedInfosCount = infos.size();
			}

			// In snapshot mode the freshly read infos only supply headers for readSnapshot; infos
			// is nulled so that only the array holds them during the read.
			if (this.databaseTimeSeriesSnapshotUsed) {
				final TimeSeriesInfo[] timeSeriesInfoArray = TimeSeriesInfo.clasz.newArrayFrom(infos);
				infos = null;

				ElapsedTime readingTime = ElapsedTime.start();
				this.timeSeriesInfos = TimeSeriesStatusSnapshotUtils.readSnapshot(
						environment.getDataStore(),
						activeRegionConfig,
						timeSeriesInfoArray,
						time,
						skipped,
						missing,
						available,
						size).add(temporaryFilterTimeSeriesInfos);
				if (time.get() != Long.MIN_VALUE) {
					log.info("Reading time series info snapshot for %s finished in %s (IO %s). available:%s skipped:%s missing:%s size:%s",
							environment.getDateFormat().duplicate().format(time.get()),
							elapsedTime,
							readingTime,
							available,
							skipped,
							missing,
							ByteSize.toStringLazy(size.get()));
				}
			} else {
				timeSeriesInfos = infos;
			}

			// CPU share is process CPU nanoseconds divided by elapsed nanoseconds; for example, 3
			// s of CPU over 1.5 s elapsed logs 200% on a multi-core machine.
			final int processCpu = MathUtils.round((double) (operatingSystemMXBean.getProcessCpuTime() - cpuTime) / elapsedTime.toNanos() * 100.0);
			long infosSize = timeSeriesInfos.getMemorySize();
			final String message = String.format("%d icons updated in %s, cpu %d%%, %s memory used by icons",
					updatedInfosCount, elapsedTime, processCpu, ByteSize.toStringLazy(infosSize));
			// Info level is used only for full non-snapshot reloads that took over 5 s or hold
			// over 50 MiB; everything else goes to debug.
			if (dirtyTimeSeries == DirtyTimeSeries.ALL && ! this.databaseTimeSeriesSnapshotUsed && (elapsedTime.toMillis() > 5000 || infosSize > 50 * 1024 * 1024)) log.info(message);
			else log.debug(message);

		} catch (DataStoreException e) {
			// On failure timeSeriesInfos keeps whatever was last assigned, which may be NONE after
			// the low-memory release.
			log.error(e);
		}
	}

	/**
	 * Period from systemTime plus multiplier times the unit's maximum milliseconds; for example,
	 * start -2 and end 1 with unit value M give systemTime-2M to systemTime+M. Null unless both
	 * ends are set.
	 */
	private Period getOverrulingFilterPeriod(Filter filter) {
		final RelativeTime startTime = overrulingFilterStartTimes.get(filter.getIndex());
		final RelativeTime endTime = overrulingFilterEndTimes.get(filter.getIndex());
		return startTime == null || endTime == null ? null :
				Period.create(
						systemTime + startTime.getMultiplier() * startTime.getTimeUnit().getMaximumMillis(),
						systemTime + endTime.getMultiplier() * endTime.getTimeUnit().getMaximumMillis());
	}

	/**
	 * Unlike getOverrulingFilterPeriod, this uses calendar arithmetic, so month and year lengths
	 * follow the calendar; the calendar is reset to systemTime before each end because add mutates
	 * it.
	 */
	private Period toPeriod(RelativeTime startPeriod, RelativeTime endPeriod, Calendar calendar) {
		calendar.setTimeInMillis(systemTime);
		calendar.add(startPeriod.getTimeUnit().getCalendarFieldNumber(), startPeriod.getMultiplier());
		long t1 = calendar.getTimeInMillis();
		calendar.setTimeInMillis(systemTime);
		calendar.add(endPeriod.getTimeUnit().getCalendarFieldNumber(), endPeriod.getMultiplier());
		long t2 = calendar.getTimeInMillis();
		return Period.create(t1, t2);
	}

	/**
	 * Long.MIN_VALUE marks a missing entry; null is returned when all entries are missing, which
	 * includes a zero-length array (count 0 equals length 0).
	 */
	private long[] toTimes(AtomicSparseArray<RelativeTime> sparseRelativeTimes) {
		final long[] times = new long[sparseRelativeTimes.length()];
		for (int i = 0; i < times.length; i++) {
			RelativeTime relativeTime = sparseRelativeTimes.get(i);
			times[i] = relativeTime == null ? Long.MIN_VALUE : systemTime + relativeTime.getMultiplier() * relativeTime.getTimeUnit().getMaximumMillis();
		}
		if (LongArrayUtils.count(times, Long.MIN_VALUE) == times.length) return null;
		return times;
	}

	/**
	 * Marking all dirty makes the next load re-read infos for the changed task run selection.
	 */
	private void removeSelectedTaskRuns(ActionEvent e) {
		taskRuns.removeSelected();
		if (!this.databaseTimeSeriesSnapshotUsed) dirtyTimeSeriesCollector.markAllDirty();
		loadTaskRunList();
		updateSelectedTaskRunConsumers();
	}

	/**
	 * Ignored while disableEvents is set, so programmatic changes do not clear the runs.
	 */
	private void removeAllTaskRuns(ActionEvent e) {
		if (disableEvents.isSet()) return;
		clearTaskRuns();
	}

	/**
	 * The list model and taskRuns are cleared together so the visible list and the selection state
	 * stay in step.
	 */
	void clearTaskRuns() {
		taskRunListModel.clear();
		taskRuns.clear();
		if (!this.databaseTimeSeriesSnapshotUsed) dirtyTimeSeriesCollector.markAllDirty();
		updateFewsExplorerSelection();
	}

	/**
	 * Needs both active configs; the location labels come from locationLabelGenerator.
	 */
	private void initExplorerLocations() {
		showLocationsOutsideVisibilityPeriod = activeExplorerConfig.getShowLocationsOutsideVisibilityPeriod();
		locations = new ExplorerLocations(activeRegionConfig.getLocations(), locationLabelGenerator);
		initLocationTreeContextMenu();
	}

	/**
	 * The overruling arrays are made at least as long as the filter count so every Filter.getIndex
	 * fits; the bit sets array is reallocated, dropping earlier entries.
	 */
	private void initExplorerFilters() {
		final RegionFilters regionFilters = activeRegionConfig.getFilters();
		filters = new ExplorerFilters(regionFilters, filterLabelGenerator);
		overrulingFilterStartTimes.ensureLength(regionFilters.size());
		overrulingFilterEndTimes.ensureLength(regionFilters.size());
		selectedFiltersLocationsBitSets = new long[regionFilters.size()][];
		initFilterTreeContextMenu();
	}

	/**
	 * Attributes are added in the order ID, NAME, DESCRIPTION; with no debug option on, the result
	 * is an empty array.
	 */
	private AttributeDef[] getDefaultLabel() {
		ArrayBuilder builder = AttributeDef.clasz.newArrayBuilder();
		if (debugMenu.isIdsVisible()) builder.add(AttributeDef.Predefined.ID);
		if (debugMenu.isNamesVisible()) builder.add(AttributeDef.Predefined.NAME);
		if (debugMenu.isDescriptionsVisible()) builder.add(AttributeDef.Predefined.DESCRIPTION);
		return (AttributeDef[]) builder.build();
	}

	/**
	 * Must run on the event dispatch thread once the frame is visible. Runs already present
	 * (matched by system activity descriptor) and runs of workflows the user may not view are
	 * skipped; each new run is marked selected, while JList.setSelectedValue leaves only the last
	 * added one highlighted in the list.
	 */
	void addTaskRuns(final TaskRunDescriptorSelection taskRunDescriptors) {
		assert !isVisible() || ThreadUtils.isEventDispatchThread();
		ModuleRunDescriptors moduleRunDescriptors = environment.getDataStore().getRuns().getModuleRunDescriptors();
		taskRunList.clearSelection();
		taskRuns.deselectAll();
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			if (taskRuns.get(taskRunDescriptor.getSystemActivityDescriptor()) != null) continue;
			final String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
			if (!userHasViewWorkflowPermission(workflowId)) continue;
			final WorkflowDescriptor workflow = activeRegionConfig.getWorkflowDescriptors().get(workflowId);
			ExplorerTaskRun taskRun = new ExplorerTaskRun(taskRunDescriptor, workflow, environment.getDateFormat());
			// The icon reflects how many current module runs the task run has.
			taskRun.setIcon(FewsIcons.getForecastIcon(taskRunDescriptor, moduleRunDescriptors.getCurrentModuleRuns(taskRunDescriptor).size()));
			taskRuns.add(taskRun);
			taskRun.setSelected(true);
			taskRunListModel.addElement(taskRun);
			taskRunList.setSelectedValue(taskRun, true);
			updateUI();
		}
		if (!this.databaseTimeSeriesSnapshotUsed) dirtyTimeSeriesCollector.markAllDirty();
		updateFewsExplorerSelection();
		updateUI();
	}

	/**
	 * Maps the set to list indices; an empty set or no match clears the list selection.
	 */
	private void selectTaskRunInlist(Set<ExplorerTaskRun> selectedTaskRuns) {
		final IntArrayBuilder builder = Clasz.ints.newArrayBuilder();
		for (int i = 0; i < taskRunListModel.getSize(); i++) {
			if (selectedTaskRuns.contains(taskRunListModel.getElementAt(i))) builder.add(i);
		}
		taskRunList.setSelectedIndices(builder.build());
	}

	/**
	 * Default is the original order; only a NAME sort option in the parameter list config switches
	 * to sorting by name.
	 */
	private void initExplorerParameters() {
		parameters = new ExplorerParameterNode(activeRegionConfig.getParameters().getRootNode(), parameterLabelGenerator, true, activeRegionConfig.getParameters());
		parametersSortOption = ExplorerParameter.ORIGINAL_ORDER_COMPARATOR;
		if (activeExplorerConfig.getParameterListConfig() != null) {
			ParameterSortOptionEnumStringType sortOption = activeExplorerConfig.getParameterListConfig().getSortOption();
			if (ParameterSortOptionEnumStringType.NAME.equals(sortOption)) parametersSortOption = ExplorerParameter.BY_NAME_COMPARATOR;
		}
		parameters.sort(parametersSortOption);
		initParameterTreeContextMenu();
	}

	/**
	 * Summed qualifier groups come from user settings; sorting uses the by-name comparator unless
	 * qualifiersSortOption was changed elsewhere.
	 */
	private void initExplorerQualifiers() {
		final Set<QualifierGroup> summedQualifierGroups = getSummedQualifierGroupsFromUserSettings();
		qualifiers = new ExplorerQualifierNode(activeRegionConfig.getQualifiers().getRootNode(), qualifierLabelGenerator, summedQualifierGroups, true, activeRegionConfig.getQualifiers());
		initQualifierTreeContextMenu();
		qualifiers.sort(qualifiersSortOption);
	}

	/**
	 * The setting is a semicolon-separated list of group ids, for example "a;b"; ids with no
	 * matching group are ignored, and a missing or empty setting gives an empty set.
	 */
	private Set<QualifierGroup> getSummedQualifierGroupsFromUserSettings() {
		final Set<QualifierGroup> summedQualifierGroups = new HashSet<>();
		if (!UserSettings.variableExistsAndNotEmpty("FewsExplorer", "summedQualifiers")) return summedQualifierGroups;
		final List<String> qualifierGroupNames = Arrays.asList(TextUtils.split(UserSettings.getString("FewsExplorer", "summedQualifiers"), ';'));
		activeRegionConfig.getQualifierGroups().forEachWhere(qualifierGroup -> qualifierGroupNames.contains(qualifierGroup.getId()), summedQualifierGroups::add);
		return summedQualifierGroups;
	}

	/**
	 * removeAll comes first so that repeated initialisation with a new region config does not
	 * duplicate the menu items; the menu is bound to filterTree as invoker.
	 */
	private void initFilterTreeContextMenu() {
		filterTreeContextMenu.removeAll();
		filterTreeContextMenu.setTextPrefixedWithNumber(false);
		filterTreeContextMenu.setInvoker(filterTree);
		filterTreeContextMenu.setLightWeightPopupEnabled(false);
		filterTreeContextMenu.registerAsContextMenu();
		addShowDataViewerToolBarMenuItem(filterTreeContextMenu);
		filterTreeContextMenu.add(Messages.get("FewsExplorer.FilterPeriod"), KeyStrokes.CTRL_ALT_P, this::filterPeriodMenuItemListener);
		filterTreeContextMenu.add(Messages.get("FewsExplorer.ResetAllFilterPeriods"), this::resetAllFiltersPeriodsMenuItemListener);
		filterTreeContextMenu.add(Messages.get("FewsExplorer.DeselectAll"), this::deselectAllMenuItemListener);

	}
}
