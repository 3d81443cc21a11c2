/*
 * Keeps the warning-level icons on a topology tree's nodes up to date in the background. The
 * data-store listeners registered in init only record dirty time series groups, module instance
 * ids and external forecast product ids, then raise a flag. A low-priority worker thread wakes
 * about once a second, or sooner when the sleep semaphore is released. It rebuilds everything when
 * the system time changes, and otherwise reloads only the nodes whose threshold time series sets
 * report dirty. Icons are written into the nodes, and a Swing timer repaints the tree on the event
 * thread only when the worker marked a change. init must run before any loading happens, and
 * dispose stops the thread, the listeners and the timer.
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
import nl.ixvodex.fews.system.data.config.region.ProductUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZeroProvider;
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IfdThresholdIconLoader implements Disposable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Stays null until the first loadAll; its system time is compared with the provider's on each
     * pass to decide whether a full reload is needed.
     */
    private TimeSeriesView timeSeriesview = null;
    private final Topology topology;
    private final ThresholdValueSets thresholdValueSets;
    private final TimeZeroProvider timeZeroProvider;
    /**
     * Set true in init and false in dispose; the worker loop exits at the next pass once it is
     * false.
     */
    private boolean alive = false;
    private final JTree topologyTree;
    private final DataStore dataStore;
    private final FewsEnvironment fewsEnvironment;
    /**
     * Holds an entry for every node reachable from the level-0 nodes, filled by loadAll;
     * loadChanged scans it to find nodes whose time series are dirty.
     */
    private final Map<SegmentNode, TimeSeriesSets> timeSeriesSetsMap = new HashMap<>(); // not accessed and updated in the EDT
    private long sleepMillis = 0;  // Total time spend waiting for imported time series info update, to substract the time from the elapsed time.
    /**
     * Set by the worker when any node icon changed and consumed by the timer, so many updates
     * between two ticks cause a single repaint.
     */
    private final AtomicBoolean updateIcons = new AtomicBoolean();
    /**
     * Cached per-node infos kept across passes, so a partial reload can re-aggregate the whole
     * tree while reading data only for changed nodes.
     */
    private final Map<SegmentNode, TimeSeriesInfo> nonAggregatedTimeSeriesInfos = new HashMap<>();
    private final AtomicBoolean timeSeriesBlobsChanged = new AtomicBoolean(true);  // Is time series data changed
    private final AtomicBoolean runFinished = new AtomicBoolean(true); // Is a model run completed, true to force initial load
    /**
     * The three dirty sets are filled on listener threads and drained by the worker, each guarded
     * by its own monitor.
     */
    private final HashSet<TimeSeriesGroup> dirtyTimeSeries = new HashSet<>();
    private final HashSet<String> dirtyModuleInstanceIdsOrPrefixedGroupIds = new HashSet<>();
    private final HashSet<String> dirtyExternalForecastProductIds = new HashSet<>();
    /**
     * Starts with no permits; releasing it wakes the worker before its one-second wait ends.
     */
    private final Semaphore sleepSemaphore = new Semaphore(0);
    /**
     * Exists only under unit tests, where a permit is released after each load pass that leaves no
     * pending changes.
     */
    private final Semaphore unitTestUpdateFinishedSemaphore = SystemUtils.isUnitTestRunning() ? new Semaphore(0) : null;
    /**
     * Fires on the event dispatch thread every 100 ms, so repainting never happens on the worker
     * thread.
     */
    private final Timer updateTimer = new Timer(100, new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent event) {
            if (updateIcons.getAndSet(false)) topologyTree.repaint();
        }
    });
    /**
     * Created together with the loader but started only in init.
     */
    private final Thread loadThresholdTimeSeriesInfoThread = ThreadUtils.newThread(this::loadRunnable,
            "_loadThresholdTimeSeriesInfoThread");

    IfdThresholdIconLoader(final Topology topology,
                           final ThresholdValueSets thresholdValueSets,
                           final TimeZeroProvider timeZeroProvider,
                           final JTree topologyTree,
                           final DataStore dataStore,
                           final FewsEnvironment fewsEnvironment) {
        this.topology = topology;
        this.thresholdValueSets = thresholdValueSets;
        this.timeZeroProvider = timeZeroProvider;
        this.topologyTree = topologyTree;
        this.dataStore = dataStore;
        this.fewsEnvironment = fewsEnvironment;
    }

    /**
     * Listeners are registered with this as owner so dispose can remove them all with one
     * removeListeners call. alive must be true before the thread starts, or the loop would exit on
     * its first check.
     */
    public void init() {
        dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(this, groups -> timeSeriesChangeListener(groups));
        dataStore.getRuns().getModuleRunDescriptors().addCurrentsChangeListener(this,
                descriptors -> dataStoreCurrentsChangeListener(descriptors));
        dataStore.getRuns().getExternalForecastVisibility().addChangeListener(this,
                productIds -> dataStoreExternalForecastVisibilityChangeListener(productIds));
        // A completed task run sets runFinished, which lets pending changes be loaded even while a
        // local task is still running.
        dataStore.getRuns().getTaskRunDescriptors().addCompletedListener(this, descriptors -> runFinished.set(true));
        alive = true;
        loadThresholdTimeSeriesInfoThread.setPriority(Thread.MIN_PRIORITY + 1);
        loadThresholdTimeSeriesInfoThread.start();
        updateTimer.start();
    }

    /**
     * The flag is set only after the groups are in the set, so a worker that clears the flag and
     * drains the set cannot miss them; at worst it runs one extra pass.
     */
    private void timeSeriesChangeListener(final TimeSeriesGroup[] groups) {
        synchronized (dirtyTimeSeries) {
            TimeSeriesSetGroupUtils.addAll(dirtyTimeSeries, groups);
        }
        timeSeriesBlobsChanged.set(true);
    }

    private void dataStoreCurrentsChangeListener(final ModuleRunDescriptor[] descriptors) {
        synchronized (dirtyModuleInstanceIdsOrPrefixedGroupIds) {
            ModuleInstanceUtils.addAll(dirtyModuleInstanceIdsOrPrefixedGroupIds, descriptors);
        }
        timeSeriesBlobsChanged.set(true);
    }

    private void dataStoreExternalForecastVisibilityChangeListener(final String[] productIds) {
        synchronized (dirtyExternalForecastProductIds) {
            CollectionUtils.addAll(dirtyExternalForecastProductIds, productIds);
        }
        timeSeriesBlobsChanged.set(true);
    }

    /**
     * Blocks until the data store's initial refresh is done, then loops until alive is false,
     * choosing between a full reload, an incremental reload or nothing on each pass.
     */
    private void loadRunnable() {
        assert Thread.currentThread() == loadThresholdTimeSeriesInfoThread;
        dataStore.getRuns().waitForInitialRefresh();
        while (true)
            try {
                if (!alive) break;

                ElapsedTime elapsedTime = null;
                if (timeSeriesview == null || timeSeriesview.getSystemTime() != timeZeroProvider.getSystemTime()) {
                    elapsedTime = ElapsedTime.start();
                    // Reset so that the time updateThresholdIcon spends waiting for the tree is
                    // subtracted from the measured duration.
                    sleepMillis = 0;
                    loadAll();
                } else if (!fewsEnvironment.isLocalTaskRunning() || runFinished.getAndSet(false)) {
                    if (timeSeriesBlobsChanged.getAndSet(false)) {
                        elapsedTime = ElapsedTime.start();
                        sleepMillis = 0;
                        loadChanged();
                    }
                }
                if (elapsedTime != null) {
                    // For example, 12000 ms elapsed with 3000 ms of waiting gives 9000 ms, which
                    // is not logged because only passes over 10000 ms are.
                    final long elapsed = elapsedTime.toMillis() - sleepMillis;
                    if (elapsed > 10000)
                        log.info("%d forecast tree threshold icons updated in %s",
                                timeSeriesview.getInfoReadCount(), TimeSpan.formatTimeSpanLazy(elapsed));
                    // The permit is released only if no new change arrived during the pass, so a
                    // waiting test resumes once the icons have settled.
                    if (SystemUtils.isUnitTestRunning() && !timeSeriesBlobsChanged.get())
                        unitTestUpdateFinishedSemaphore.release(); // notify unit test frameworks that an update completed
                }
                // Waits up to 1000 ms for a permit, so polling continues even when nobody releases
                // the semaphore.
                ThreadUtils.tryAcquire(sleepSemaphore, Timeout.start(1000));
            } catch (final Interruption e) {
                log.debug("load threshold time series info thread interrupted");
            } catch (final Exception e) {
                log.error("Exception when loading threshold time series infos for the IFD %s", e);
            } catch (final Throwable e) {
                log.error("Error thrown when threshold time series infos for the IFD %s", e);
                throw e;
            }
    }

    /**
     * Creates a view for the current system time, rebuilds the node-to-sets map and then reads
     * every node. The pending dirty groups and module ids are dropped because the full read covers
     * them.
     */
    private void loadAll() throws DataStoreException {
        assert Thread.currentThread() == loadThresholdTimeSeriesInfoThread;
        timeSeriesview = dataStore.createTimeSeriesView(fewsEnvironment.getRegionConfig(),
                timeZeroProvider.getSystemTime());
        timeSeriesview.setThresholdsVisible(true);
        timeSeriesSetsMap.clear();
        IfdThresholdIconLoaderUtil.resolveThresholdTimeSeriesSetsForNodes(topology.getNodesAtLevel(0),
                thresholdValueSets, timeZeroProvider.getSystemTime(), timeSeriesSetsMap);
        // Cleared before reading, so changes reported during the load set it again and trigger an
        // incremental pass afterwards.
        timeSeriesBlobsChanged.set(false);
        synchronized (dirtyTimeSeries) {
            dirtyTimeSeries.clear();
        }
        synchronized (dirtyModuleInstanceIdsOrPrefixedGroupIds) {
            dirtyModuleInstanceIdsOrPrefixedGroupIds.clear();
        }
        loadIfdThresholdIconsInfos(Collections.emptySet());
    }

    /**
     * Each dirty set is converted to an index set and cleared under its own lock, keeping the
     * locks short. Each node the view reports as dirty is then reloaded on its own.
     */
    private void loadChanged() {
        assert Thread.currentThread() == loadThresholdTimeSeriesInfoThread;
        new TimeSeriesGroup.TimeSeriesGroupFilter();
        RegionConfig regionConfig = fewsEnvironment.getRegionConfig();
        final IntSet dirtyExternalForecastProductIndices;
        final IntSet dirtyModuleInstanceIndices;
        final IntSet timeSeriesSetGroupIndices;
        synchronized (dirtyTimeSeries) {
            timeSeriesSetGroupIndices = TimeSeriesSetGroupUtils.getIndices(dirtyTimeSeries);
            dirtyTimeSeries.clear();
        }
        synchronized (dirtyModuleInstanceIdsOrPrefixedGroupIds) {
            dirtyModuleInstanceIndices = ModuleInstanceUtils.getIndices(dirtyModuleInstanceIdsOrPrefixedGroupIds,
                    regionConfig.getModuleInstanceDescriptors());
            dirtyModuleInstanceIdsOrPrefixedGroupIds.clear();
        }
        synchronized (dirtyExternalForecastProductIds) {
            dirtyExternalForecastProductIndices = ProductUtils.getIndices(dirtyExternalForecastProductIds,
                    regionConfig.getProducts());
            dirtyExternalForecastProductIds.clear();
        }
        // Every dirty node triggers its own read followed by a full re-aggregation and icon update
        // of the tree.
        CollectionUtils.forEachWhere(timeSeriesSetsMap,
                (k, v) -> timeSeriesview.isDirty(v, timeSeriesSetGroupIndices, dirtyModuleInstanceIndices,
                        dirtyExternalForecastProductIndices), // Filter out nodes which time series are unchanged
                (k, v) -> loadIfdThresholdIconsInfos(Set.of(k))); // Refresh only dirty nodes
    }

    /**
     * An empty set makes the util read every node; otherwise only the given nodes and nodes
     * without a cached info are read. Aggregation then always covers the whole topology.
     */
    private void loadIfdThresholdIconsInfos(final Set<SegmentNode> nodesToReload) {
        IfdThresholdIconLoaderUtil.getNonAggregatedTimeSeriesInfosForTopology(topology, timeSeriesview,
                timeSeriesSetsMap, nonAggregatedTimeSeriesInfos, nodesToReload);
        if (updateThresholdIcon(IfdThresholdIconLoaderUtil.getAggregatedTimeSeriesInfosForTopology(topology,
                nonAggregatedTimeSeriesInfos), topology.getNodesAtLevel(0)))
            updateIcons.set(true);
    }

    /**
     * Walks the tree depth first and returns true if any node in these subtrees received a
     * different icon.
     */
    private boolean updateThresholdIcon(final ConcurrentHashMap<SegmentNode, TimeSeriesInfo> infos,
                                        final ArrayList<SegmentNode> nodes) {
        boolean dirty = false;
        for (SegmentNode node : nodes) {
            // Yield CPU time to display nodes before collecting and storing all threshold icons (allow for a low priority loading thread)
            while (fewsEnvironment.isLoadingTimeSeriesInfos() ||
                    (!topologyTree.isShowing() && !SystemUtils.isUnitTestRunning())) {
                sleepMillis += 100;
                ThreadUtils.sleep(100);
            }
            final TimeSeriesInfo info = infos.get(node);
            // Store the icon of the highest warning level in the node
            if (node.updateThresholdIcon(info != null && info.getMaxWarningLevel() != null ?
                    info.getMaxWarningLevel().getWarningIcon() : null))
                dirty = true;
            if (updateThresholdIcon(infos, node.getChildNodes())) // Include all icons for sub levels
                dirty = true;
        }
        return dirty;
    }

    Semaphore getUnitTestUpdateFinishedSemaphore() {
        return unitTestUpdateFinishedSemaphore;
    }

    public Semaphore getSleepSemaphore() {
        return sleepSemaphore;
    }

    /**
     * alive is cleared before the thread is stopped, so the loop sees it and exits instead of
     * starting another pass.
     */
    @Override
    public void dispose() {
        alive = false;
        ThreadUtils.stop(loadThresholdTimeSeriesInfoThread);
        dataStore.removeListeners(this);
        updateTimer.stop();
    }
}
