/*
 * Keeps the threshold warning icons of a topology tree current. A background thread builds a time
 * series view for the current system time and reads threshold headers for every segment node. It
 * turns those headers into per-node infos, aggregates them up the tree and sets each node's icon
 * from the highest warning level. A Swing timer repaints the tree whenever any icon changed, while
 * a data change listener queues the affected nodes for a partial reload. init starts the thread,
 * timer and listener, and dispose stops them.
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
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTree;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZeroProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads the threshold icons for the IFD tree.
 */
public class IfdThresholdIconLoader implements Disposable {
	
	private static final Logger log = LogManager.getLogger();
	/**
	 * Rebuilt on the loader thread whenever its system time differs from the provider's; null
	 * until the first pass.
	 */
	private TimeSeriesView timeSeriesview = null;
	private final Topology topology;
	private final ThresholdValueSets thresholdValueSets;
	private final TimeZeroProvider timeZeroProvider;
	/**
	 * Checked at the top of each loader pass; init sets it and dispose clears it so the thread
	 * returns.
	 */
	private boolean alive = false;
	private final JTree topologyTree;
	private final DataStore dataStore;
	private final FewsEnvironment fewsEnvironment;
	/**
	 * Starts true and is set again whenever the view is rebuilt; the next pass reloads every node
	 * and clears it.
	 */
	private final AtomicBoolean loadAllTimeSeriesInfos = new AtomicBoolean(true);
	/**
	 * Replaced as a whole on the loader thread and read by the change listener, so the listener
	 * matches against whichever map is current.
	 */
	private ConcurrentHashMap<SegmentNode, FewsTimeSeriesHeaders> fewsTimeSeriesHeadersMap = new ConcurrentHashMap<>();
	private volatile long lastLoadTimeSeriesInfoTime = Long.MIN_VALUE;
	/**
	 * Time spent waiting for the tree or environment since the last rebuild, subtracted from the
	 * logged loading time.
	 */
	private long sleepMillis = 0l;
	/**
	 * Raised by the loader thread when any icon changed and consumed by the timer, so the repaint
	 * runs on the Swing event thread.
	 */
	private final AtomicBoolean updateIcons = new AtomicBoolean();
	private volatile long lastIconUpdateTime = Long.MIN_VALUE;
	/**
	 * Per-node infos before aggregation, kept between passes so a partial reload re-reads only
	 * dirty nodes; used from the loader thread.
	 */
	private final Map<SegmentNode, TimeSeriesInfo> nonAggregatedTimeSeriesInfos = new HashMap<>();
	/**
	 * Each entry is one change event's set of affected nodes; the loader takes at most one per
	 * pass.
	 */
	private final ConcurrentLinkedQueue<Set<SegmentNode>> dirtySegmentsQueue= new ConcurrentLinkedQueue<>();
	/**
	 * Fires every 100 ms; getAndSet clears the flag atomically, so several icon changes between
	 * ticks cause one repaint.
	 */
	private final Timer updateTimer = new Timer(100, new ActionListener() {
		@Override
        public void actionPerformed(final ActionEvent e) {
			if(updateIcons.getAndSet(false)) {
				lastIconUpdateTime = System.currentTimeMillis();
				topologyTree.repaint();
			}
        }
	});

	IfdThresholdIconLoader(final Topology topology, final ThresholdValueSets thresholdValueSets,
						   final TimeZeroProvider timeZeroProvider,
						   final JTree topologyTree,
						   final DataStore dataStore, final FewsEnvironment fewsEnvironment) {
		this.topology = topology;
		this.thresholdValueSets = thresholdValueSets;
		this.timeZeroProvider = timeZeroProvider;
		this.topologyTree = topologyTree;
		this.dataStore = dataStore;
		this.fewsEnvironment = fewsEnvironment;
	}

	public void init() {
		// Registered with this object as owner, which dispose uses to remove it again; changes
		// seen during the first load are already queued.
		dataStore.getRuns().getTimeSeriesBlobs().addChangeListener(this, dirtyGroups -> timeSeriesChangeListener((TimeSeriesGroup[]) dirtyGroups));
		alive = true;
		loadThresholdTimeSeriesInfoThread.setPriority(Thread.NORM_PRIORITY - 1);
		loadThresholdTimeSeriesInfoThread.start();
		updateTimer.start();
	}
	
	/**
	 * Collects every node that has at least one header in a changed group; the set holds each node
	 * once even when several headers match. The set is queued even when it is empty.
	 */
	private void timeSeriesChangeListener(final TimeSeriesGroup[] dirtyGroups) {
		final Set<SegmentNode> dirtySegments = new HashSet<>();
		fewsTimeSeriesHeadersMap.forEach((node, headers) -> {
			for(int i = 0; i < headers.size(); i++){
				for (final TimeSeriesGroup dirty : dirtyGroups) {
					if (dirty.equals(headers.get(i).getTimeSeriesGroup())) {
						dirtySegments.add(node);
					}
				}

			}
		});
		dirtySegmentsQueue.add(dirtySegments);

	};


	private final Thread loadThresholdTimeSeriesInfoThread = new Thread("_loadThresholdTimeSeriesInfoThread") {
		@Override
        public void run() {
			// Blocks until the run data has had its first refresh before any view is built.
			dataStore.getRuns().waitForInitialRefresh();
			while (true) {
				try {
					if(!alive) return;
					
					long startMillis = Long.MIN_VALUE;
					
					// A new system time invalidates both the view and the headers, so both are
					// rebuilt and a full reload is requested.
					if(timeSeriesview == null || timeSeriesview.getSystemTime() != timeZeroProvider.getSystemTime()) {
						startMillis = System.currentTimeMillis();
						sleepMillis = 0l;
						timeSeriesview = dataStore.createTimeSeriesView(dataStore.getConfig().unmarshalRegionConfig(), timeZeroProvider.getSystemTime());
						timeSeriesview.setThresholdsVisible(true);
						fewsTimeSeriesHeadersMap = IfdThresholdIconLoaderUtil.loadThresholdTimeSeriesHeadersForNodes(topology.getNodesAtLevel(0), thresholdValueSets, timeSeriesview, timeZeroProvider.getSystemTime());
						loadAllTimeSeriesInfos.set(true);
					}
						
					if(loadAllTimeSeriesInfos.getAndSet(false)) {
						// An empty set makes the util re-read every node.
						this.loadIfdThresholdIconsInfos(Collections.<SegmentNode>emptySet());
					}
					
					// Only one queued change is handled per 100 ms pass; later ones wait for
					// following passes.
					if(!dirtySegmentsQueue.isEmpty()){
						this.loadIfdThresholdIconsInfos(dirtySegmentsQueue.poll());
					}

					// Only a pass that rebuilt the view is timed, and it is logged only above 10 s
					// without the waits; for example 15 s elapsed with 6 s of waiting gives 9 s
					// and no log.
					if (startMillis != Long.MIN_VALUE) {
						final long loadingTime = System.currentTimeMillis() - startMillis - sleepMillis;
						if (loadingTime > 10000l) {
							log.info("%d forecast tree threshold icons updated in %s", timeSeriesview.getInfoReadCount(), TimeSpan.formatTimeSpan(loadingTime, new ArrayList<>()));
						}
					}
					ThreadUtils.sleep(100l);
				} catch (final Interruption ignored) {
					// The loop goes on after an interruption and returns at the alive check once
					// dispose has cleared the flag.
					log.debug("load threshold time series info thread interrupted");
				} catch (final Exception e) {
					log.error("Exception when loading threshold time series infos for the IFD", e);
				} catch (final Throwable e) {
					// Errors that are not exceptions are rethrown, which ends the thread.
					log.error("Error thrown when threshold time series infos for the IFD", e);
					throw e;
				}
			}
		}
		
		// Refreshes the raw infos for the given nodes, or all nodes when the set is empty,
		// re-aggregates the whole tree and applies the icons; the timestamp is written even when
		// no icon changed.
		private void loadIfdThresholdIconsInfos(final Set<SegmentNode> dirtySegments) {
			IfdThresholdIconLoaderUtil.getNonAggregatedTimeSeriesInfosForTopology(topology, timeSeriesview, fewsTimeSeriesHeadersMap, nonAggregatedTimeSeriesInfos, dirtySegments);
			final ConcurrentHashMap<SegmentNode, TimeSeriesInfo> timeSeriesMapForTopology = IfdThresholdIconLoaderUtil.getAggregatedTimeSeriesInfosForTopology(topology, nonAggregatedTimeSeriesInfos);
			if (updateThresholdIcon(timeSeriesMapForTopology, topology.getNodesAtLevel(0))) {
				updateIcons.set(true);
			}
			lastLoadTimeSeriesInfoTime = System.currentTimeMillis();
		}
		
		// Walks the tree depth first and returns true if any node's icon changed; a node without
		// info or warning level gets a null icon.
		private boolean updateThresholdIcon(final ConcurrentHashMap<SegmentNode, TimeSeriesInfo> timeSeriesMapForTopology, final ArrayList<SegmentNode> nodesForLevel) {
			boolean updated = false;
			for (final SegmentNode node : nodesForLevel) {
				// Waits while the environment is loading infos or the tree is not displayable, a
				// check skipped in unit tests; each wait adds to sleepMillis.
				while (fewsEnvironment.isLoadingTimeSeriesInfos() || (!topologyTree.isDisplayable() && !SystemUtils.isUnitTestRunning())) {
					sleepMillis += 100l;
					ThreadUtils.sleep(100l);
				}
				final TimeSeriesInfo infoForNode = timeSeriesMapForTopology.get(node);
				if (node.updateThresholdIcon(infoForNode != null && infoForNode.getMaxWarningLevel() != null ? infoForNode.getMaxWarningLevel().getWarningIcon() : null)) {
					updated = true;
				}
				if (updateThresholdIcon(timeSeriesMapForTopology, node.getChildNodes())) {
					updated = true;
				}
			}
			return updated;
		}
	};
	
	/**
	 * Written by the loader thread; volatile so a caller on another thread sees the latest time.
	 */
	long getLastLoadTimeSeriesInfoTime() {
		return lastLoadTimeSeriesInfoTime;
	}

	long getLastIconUpdateTime() {
		return lastIconUpdateTime;
	}

	@Override
	public void dispose() {
		// Clearing alive before stopping the thread lets the loop end at its own check.
		alive = false;
		ThreadUtils.stop(new Thread[]{loadThresholdTimeSeriesInfoThread});
		dataStore.removeListeners(this);
		updateTimer.stop();
	}
}
