/*
 * Keeps threshold warning icons on the topology tree nodes up to date. A low-priority background
 * thread builds a time series view and per-node threshold time series sets, reads each node's own
 * info, aggregates infos up the tree through IfdThresholdIconLoaderUtil, and gives each node the
 * icon of its highest warning level. A Swing timer repaints the tree when any icon changed.
 * Listeners registered in init record changed time series groups and module runs in dirty sets, so
 * the thread reloads only the affected nodes, or everything when the system time changes. init
 * starts the work and dispose ends it.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTree;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZeroProvider;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiPredicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IfdThresholdIconLoader implements Disposable {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Created and replaced only on the loader thread in loadAll; while it is null the next
	 * iteration does a full load.
	 */
	private TimeSeriesView timeSeriesview = null;
	private final Topology topology;
	private final ThresholdValueSets thresholdValueSets;
    private final TimeZeroProvider timeZeroProvider;
	/**
	 * Set true in init before the thread starts and false in dispose; the loader loop checks it on
	 * every iteration.
	 */
	private boolean alive = false;
	private final JTree topologyTree;
	private final DataStore dataStore;
	private final FewsEnvironment fewsEnvironment;
	/**
	 * Threshold time series sets per node, rebuilt in loadAll and read by loadChanged to decide
	 * which nodes are dirty.
	 */
	private final Map<SegmentNode, TimeSeriesSets> timeSeriesSetsMap = new HashMap<>();
	/**
	 * Time spent waiting in updateThresholdIcon during the current load, subtracted from the
	 * elapsed time so the log reports only working time.
	 */
	private long sleepMillis = 0;

	/**
	 * Raised by the loader thread when any icon changed and consumed by the timer, so each batch
	 * of changes causes one repaint.
	 */
	private final AtomicBoolean updateIcons = new AtomicBoolean();

	/**
	 * Each node's own info, kept across loads so loadChanged rereads only dirty nodes and reuses
	 * the rest.
	 */
	private final Map<SegmentNode, TimeSeriesInfo> nonAggregatedTimeSeriesInfos = new HashMap<>();

	// Flag wil be set if anything has changed that may cause the ifd threshold icons to be updated.
	private final AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);
	// Flag will be set to true if a run has finished.
	private final AtomicBoolean runFinished = new AtomicBoolean(true);

	// Track which time series blobs and module instances have changed since the last time the icons were updated
	private final HashSet<TimeSeriesGroup> dirtyTimeSeries = new HashSet<>();
	/**
	 * Both dirty sets are locked on themselves because listener callbacks fill them while the
	 * loader thread drains them.
	 */
	private final HashSet<String> dirtyModuleInstanceIdsOrPrefixedGroupIds = new HashSet<>();

	/**
	 * The loader waits on this for up to 1000 ms between iterations; releasing it through
	 * getSleepSemaphore wakes the loader early.
	 */
	private final Semaphore sleepSemaphore = new Semaphore(0);
	/**
	 * Exists only under unit tests, letting a test wait until a load has finished with no further
	 * change pending.
	 */
	private final Semaphore unitTestUpdateFinishedSemaphore = SystemUtils.isUnitTestRunning() ? new Semaphore(0) : null;

	// Timer to start the re-draw of the tree.
	private final Timer updateTimer = new Timer(100, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// getAndSet clears the flag, so a tick repaints only when icons changed since the
			// previous tick.
			if (updateIcons.getAndSet(false)) topologyTree.repaint();
		}
	});

	// Separate thread for reading the threshold icons
	private final Thread loadThresholdTimeSeriesInfoThread = new Thread("_loadThresholdTimeSeriesInfoThread") {
		@Override
		public void run() {
			// wait for run list to be populated
			dataStore.getRuns().waitForInitialRefresh();

			while (alive) {
				try {
					long start = Long.MIN_VALUE;

					// A full reload happens on the first pass and whenever the provider's system
					// time differs from the one the view was created for.
					if (timeSeriesview == null || timeSeriesview.getSystemTime() != timeZeroProvider.getSystemTime()) {
						// no view yet or the system time changed: reload all data
						start = System.currentTimeMillis();
						sleepMillis = 0;
						loadAll();
					} else if (
							(!fewsEnvironment.isLocalTaskRunning() || runFinished.getAndSet(false))
						&&  timeSeriesBlobsChanged.getAndSet(false)
					) {
						// check if we should load the information
						start = System.currentTimeMillis();
						sleepMillis = 0;
						// Reached only when the change flag was set and either no local task is
						// running or a run finished since the last check. While a local task runs
						// and nothing finished, the change flag is left set and the dirty sets
						// keep accumulating.
						loadChanged();
					}


					if (start != Long.MIN_VALUE) {
						// Example: a load taking 15000 ms, of which 6000 ms was waiting, gives
						// 9000 ms, below the 10 s limit, so nothing is logged.
						final long msec = System.currentTimeMillis() - start - sleepMillis;
						if (msec > 10 * 1000) log.info("{} forecast tree threshold icons updated in {}", timeSeriesview.getInfoReadCount(), TimeSpan.formatTimeSpan(msec, new ArrayList<>()));

						// Not released if a change arrived during the load, since another load is
						// then due.
						if (SystemUtils.isUnitTestRunning() && !timeSeriesBlobsChanged.get())
							unitTestUpdateFinishedSemaphore.release();
					}
					ThreadUtils.tryAcquire(sleepSemaphore, 1000L);

				} catch (Interruption i) {
					// The loop continues after an interruption as long as alive is still true.
					log.debug("load threshold time series info thread interrupted");
				} catch (Exception e) {
					log.error("Exception when loading threshold time series infos for the IFD", e);
				} catch (Throwable t) {
					log.error("Error thrown when threshold time series infos for the IFD", t);
					// Errors are logged and rethrown, which ends the loader thread.
					throw t;
				}
			}
		}

		private void loadAll() throws DataStoreException {

			assert Thread.currentThread() == loadThresholdTimeSeriesInfoThread;

			timeSeriesview = dataStore.createTimeSeriesView(fewsEnvironment.getRegionConfig(), timeZeroProvider.getSystemTime());
			timeSeriesview.setThresholdsVisible(true);

			// Cleared because resolveThresholdTimeSeriesSetsForNodes uses putIfAbsent and would
			// otherwise keep sets built for the old system time.
			timeSeriesSetsMap.clear();

			IfdThresholdIconLoaderUtil.resolveThresholdTimeSeriesSetsForNodes(topology.getNodesAtLevel(0), thresholdValueSets, timeZeroProvider.getSystemTime(), timeSeriesSetsMap);

			// A full load covers all pending changes, so the flag and dirty sets are reset;
			// changes arriving after these resets are handled on a later pass.
			timeSeriesBlobsChanged.set(false);

			synchronized (dirtyTimeSeries) {
				dirtyTimeSeries.clear();
			}

			synchronized (dirtyModuleInstanceIdsOrPrefixedGroupIds) {
				dirtyModuleInstanceIdsOrPrefixedGroupIds.clear();
			}

			// An empty set makes the utility reread every node.
			loadIfdThresholdIconsInfos(Collections.<SegmentNode>emptySet());
		}

		private void loadChanged() {

			assert Thread.currentThread() == loadThresholdTimeSeriesInfoThread;
			TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
			RegionConfig regionConfig = fewsEnvironment.getRegionConfig();
			final IntSet timeSeriesGroupIndices;

			synchronized (dirtyTimeSeries) {
				// The indices are taken and the set is cleared under one lock, so groups added by
				// listeners during the reload wait for the next pass.
				timeSeriesGroupIndices = TimeSeriesSetGroupUtils.getIndices(dirtyTimeSeries);
				dirtyTimeSeries.clear();
			}

			final IntSet moduleInstanceIndices;

			synchronized (dirtyModuleInstanceIdsOrPrefixedGroupIds) {
				// Changed module run ids are mapped to module instance indices. Each node whose
				// sets the view reports dirty for these group or module instance indices is then
				// reloaded through a separate call.
				moduleInstanceIndices = ModuleInstanceUtils.getIndices(dirtyModuleInstanceIdsOrPrefixedGroupIds, regionConfig.getModuleInstanceDescriptors());
				dirtyModuleInstanceIdsOrPrefixedGroupIds.clear();
			}

			// reload the infos of the segment nodes for which the time series changed
			CollectionUtils.forEachWhere(timeSeriesSetsMap, (BiPredicate<SegmentNode, TimeSeriesSets>) (node, timeSeriesSets) -> timeSeriesview.isDirty(timeSeriesSets, timeSeriesGroupIndices, moduleInstanceIndices), (BiConsumer<SegmentNode, TimeSeriesSets>) (node, timeSeriesSets) -> loadIfdThresholdIconsInfos(Set.of(node)));
		}

		// Rereads the infos of the given nodes, of nodes with no stored info yet, or of all nodes
		// when the set is empty. It then re-aggregates the whole topology and walks every node
		// from level 0. loadChanged calls it once per dirty node.
		private void loadIfdThresholdIconsInfos(Set<SegmentNode> dirtyNodes) {

			IfdThresholdIconLoaderUtil.getNonAggregatedTimeSeriesInfosForTopology(
					topology,
					timeSeriesview,
					timeSeriesSetsMap,
					nonAggregatedTimeSeriesInfos,
					dirtyNodes
			);

			final ConcurrentHashMap<SegmentNode, TimeSeriesInfo> aggregatedTimeSeriesInfo =
					IfdThresholdIconLoaderUtil.getAggregatedTimeSeriesInfosForTopology(topology, nonAggregatedTimeSeriesInfos);

			// Only raises the flag; the timer is what clears it.
			if (updateThresholdIcon(aggregatedTimeSeriesInfo, topology.getNodesAtLevel(0))) updateIcons.set(true);
		}

		/**
		 * Calls updateThresholdIcon for the given nodes and all their descendants.
		 *
		 * @param aggregatedTimeSeriesInfo combined info of nonAggregatedTimeSeriesInfos in each node
		 * @param startNodes               nodes from which the threshold icon update starts
		 * @return true if the icon of any node was changed.
		 */
		private boolean updateThresholdIcon(final ConcurrentHashMap<SegmentNode, TimeSeriesInfo> aggregatedTimeSeriesInfo, final ArrayList<SegmentNode> startNodes) {
			boolean changedValue = false;
			for (final SegmentNode segmentNode : startNodes) {

				// Checked before each node, so a walk can pause midway while the user loads infos
				// or while the tree is not displayable. Unit tests skip the display check.
				while (fewsEnvironment.isLoadingTimeSeriesInfos() || !(topologyTree.isDisplayable() || SystemUtils.isUnitTestRunning())) {
					// avoid update while the user is loading or when not displayed
					sleepMillis += 100;
					ThreadUtils.sleep(100L);
				}

				final TimeSeriesInfo info = aggregatedTimeSeriesInfo.get(segmentNode);
				// Without an info or a warning level the node gets a null icon.
				if (segmentNode.updateThresholdIcon(info != null && info.getMaxWarningLevel() != null ? info.getMaxWarningLevel().getWarningIcon() : null)) {
					changedValue = true;
				}

				// The subtree result is combined with this node's result, so a change anywhere
				// below still reports true.
				if (updateThresholdIcon(aggregatedTimeSeriesInfo, segmentNode.getChildNodes())) {
					changedValue = true;
				}
			}

			return changedValue;
		}

	};

	/**
	 * Only stores its collaborators; nothing runs until init.
	 */
	IfdThresholdIconLoader(Topology topology, ThresholdValueSets thresholdValueSets, TimeZeroProvider timeZeroProvider, JTree topologyTree, DataStore dataStore, FewsEnvironment fewsEnvironment) {
		this.topology = topology;
		this.thresholdValueSets = thresholdValueSets;
		this.timeZeroProvider = timeZeroProvider;
		this.topologyTree = topologyTree;
		this.dataStore = dataStore;
		this.fewsEnvironment = fewsEnvironment;
	}

	public void init() {

		// Listeners are registered with this loader as owner so dispose can remove them all
		// through removeListeners(this).
		dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(this, (TimeSeriesGroup[] timeSeriesGroups) -> timeSeriesChangeListener(timeSeriesGroups));

		dataStore.getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this, (ModuleRunDescriptor[] moduleRunDescriptors) -> dataStoreCurrentsChangeListener(moduleRunDescriptors));
		// A completed task run lets pending changes be processed even while a local task is
		// running.
		dataStore.getRuns().getTaskRunDescriptors().addCompletedListener(this, (TaskRunDescriptor[] taskRunDescriptors) -> runFinished.set(true));

		alive = true;
		loadThresholdTimeSeriesInfoThread.setPriority(Thread.MIN_PRIORITY + 3);
		loadThresholdTimeSeriesInfoThread.start();
		updateTimer.start();
	}

	private void timeSeriesChangeListener(TimeSeriesGroup[] changedTimeSeriesGroups) {
		synchronized (dirtyTimeSeries) {
			TimeSeriesSetGroupUtils.addAll(dirtyTimeSeries, changedTimeSeriesGroups);
		}
		// The flag is raised after the groups are added, so a loader that sees the flag also finds
		// the groups.
		timeSeriesBlobsChanged.set(true);
	}

	private void dataStoreCurrentsChangeListener(ModuleRunDescriptor[] moduleRunDescriptors) {
		synchronized (dirtyModuleInstanceIdsOrPrefixedGroupIds) {
			ModuleInstanceUtils.addAll(dirtyModuleInstanceIdsOrPrefixedGroupIds, moduleRunDescriptors);
		}
		timeSeriesBlobsChanged.set(true);
	}

	Semaphore getUnitTestUpdateFinishedSemaphore() {
		return unitTestUpdateFinishedSemaphore;
	}

	public Semaphore getSleepSemaphore() {
		return sleepSemaphore;
	}

	@Override
	public void dispose() {
		// alive is cleared first so the loop ends, then the thread, listeners and timer are
		// stopped.
		alive = false;
		ThreadUtils.stop(loadThresholdTimeSeriesInfoThread);
		dataStore.removeListeners(this);
		updateTimer.stop();
	}
}
