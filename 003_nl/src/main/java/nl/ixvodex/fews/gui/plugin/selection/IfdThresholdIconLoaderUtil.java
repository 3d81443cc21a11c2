/*
 * Static helpers that turn a topology tree into threshold infos for the icon loader. The expected
 * order is: resolve each node's threshold time series sets, read a non-aggregated info per node
 * from a TimeSeriesView, then combine bottom up so each group node carries the info of its whole
 * subtree. Recursive walks from the level-0 nodes also switch threshold icon display on or off for
 * every node.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class IfdThresholdIconLoaderUtil {
    private static final Logger log = LogManager.getLogger();

    private IfdThresholdIconLoaderUtil() {
    }

    /**
     * Levels are visited from the highest down to 0, so child groups are aggregated before their
     * parents read them. For example, with a leaf at level 2 under a group at level 1 under a
     * root, the leaf is stored first, then the group combines it, then the root combines the
     * group.
     */
    public static ConcurrentHashMap<SegmentNode, TimeSeriesInfo> getAggregatedTimeSeriesInfosForTopology(
            final Topology topology, final Map<SegmentNode, TimeSeriesInfo> nonAggregatedInfos) {
        ConcurrentHashMap<SegmentNode, TimeSeriesInfo> aggregatedInfos = new ConcurrentHashMap<>();
        for (int level = topology.getHighestNodeLevel(); level >= 0; level--)
            for (SegmentNode child : topology.getNodesAtLevel(level)) {
                if (child.isLeaf()) {
                    TimeSeriesInfo info = nonAggregatedInfos.get(child);
                    // A leaf without an info gets no entry, while every group node always gets a
                    // combined entry.
                    if (info == null) continue;
                    aggregatedInfos.put(child, info);
                } else
                    aggregatedInfos.put(child,
                            getAggregatedTimeSeriesInfoForGroupNode(child, aggregatedInfos, nonAggregatedInfos));
            }
        return aggregatedInfos;
    }

    static void setShowThresholdIconsForTopology(final Topology topology, final boolean showThresholdIcons) {
        setShowThresholdIcons(topology.getNodesAtLevel(0), showThresholdIcons);
    }

    private static void setShowThresholdIcons(final ArrayList<SegmentNode> nodes, final boolean showThresholdIcons) {
        for (SegmentNode node : nodes) {
            node.setDisplayThresholdIcons(showThresholdIcons);
            setShowThresholdIcons(node.getChildNodes(), showThresholdIcons);
        }
    }

    /**
     * Depth-first walk; putIfAbsent keeps the first entry for a node reached again, so callers
     * clear the map to rebuild it.
     */
    static void resolveThresholdTimeSeriesSetsForNodes(final ArrayList<SegmentNode> nodes,
                                                       final ThresholdValueSets thresholdValueSets, final long systemTime,
                                                       final Map<SegmentNode, TimeSeriesSets> timeSeriesSetsMap) {
        for (SegmentNode node : nodes) {
            timeSeriesSetsMap.putIfAbsent(node,
                    createThresholdTimeSeriesSetsForNode(thresholdValueSets, systemTime, node));
            resolveThresholdTimeSeriesSetsForNodes(node.getChildNodes(), thresholdValueSets, systemTime, timeSeriesSetsMap);
        }
    }

    /**
     * Nodes without locations get NONE. Every other node gets one per-location set for each
     * configured threshold value set id, and unknown ids are logged and skipped. For example,
     * three ids with one unknown fill two slots, and the array is trimmed from 3 to 2.
     */
    private static TimeSeriesSets createThresholdTimeSeriesSetsForNode(final ThresholdValueSets thresholdValueSets,
                                                                       final long systemTime, final SegmentNode node) {
        if (node.getLocations().isEmpty()) return TimeSeriesSets.NONE;
        final Set<String> nodeThresholdValueSets = node.getNode().getThresholdValueSets();
        TimeSeriesSets[] timeSeriesSetsArray = new TimeSeriesSets[nodeThresholdValueSets.size()];
        int setId = 0;
        for (String thresholdValueSetToken : nodeThresholdValueSets) {
            final ThresholdValueSet thresholdValueSet = thresholdValueSets.getThresholdValueSet(thresholdValueSetToken);
            if (thresholdValueSet == null) {
                log.error("Config.Error: Unknown threshold value set id {} in node {}", thresholdValueSetToken,
                        node.getNode().getId());
                continue;
            }
            TimeSeriesSets thresholdTimeSeriesSets = thresholdValueSet.getTimeSeriesSets();
            timeSeriesSetsArray[setId++] = thresholdTimeSeriesSets
                    .createTimeSeriesSetPerLocation(node.getLocations(), systemTime);
        }
        return new TimeSeriesSets(TimeSeriesSets.clasz.resizeArray(timeSeriesSetsArray, setId));
    }

    /**
     * Collects the leaf children's own infos, the non-leaf children's aggregated infos and the
     * node's own info; the hash set drops duplicates before they are combined into one info.
     */
    public static TimeSeriesInfo getAggregatedTimeSeriesInfoForGroupNode(final SegmentNode node,
                                                                         final Map<SegmentNode, TimeSeriesInfo> aggregatedInfos,
                                                                         final Map<SegmentNode, TimeSeriesInfo> nonAggregatedInfos) {
        final Set<TimeSeriesInfo> set = new HashSet<>();
        for (SegmentNode child : node.getChildNodes()) {
            if (child.isLeaf()) {
                TimeSeriesInfo info = nonAggregatedInfos.get(child);
                if (info == null) continue;
                set.add(info);
            } else {
                TimeSeriesInfo info = aggregatedInfos.get(child);
                if (info == null) continue;
                set.add(info);
            }
        }
        final TimeSeriesInfo info = nonAggregatedInfos.get(node);
        if (info != null) set.add(info);
        return new TimeSeriesInfos(TimeSeriesInfo.clasz.newArrayFrom(set)).combine();
    }

    /**
     * An empty nodesToReload means every node is read; otherwise only the listed nodes and nodes
     * without a cached info are read, and other cached infos are kept.
     */
    static void getNonAggregatedTimeSeriesInfosForTopology(final Topology topology, final TimeSeriesView timeSeriesView,
                                                           final Map<SegmentNode, TimeSeriesSets> timeSeriesSetsMap,
                                                           final Map<SegmentNode, TimeSeriesInfo> nonAggregatedInfos,
                                                           final Set<SegmentNode> nodesToReload) {
        getInfoForChildNodes(timeSeriesView, timeSeriesSetsMap, nonAggregatedInfos,
                topology.getNodesAtLevel(0), nodesToReload);
    }

    private static void getInfoForChildNodes(final TimeSeriesView timeSeriesView,
                                             final Map<SegmentNode, TimeSeriesSets> timeSeriesSetsMap,
                                             final Map<SegmentNode, TimeSeriesInfo> nonAggregatedInfos,
                                             final ArrayList<SegmentNode> nodes,
                                             final Set<SegmentNode> nodesToReload) {
        for (SegmentNode node : nodes) {
            if (!nonAggregatedInfos.containsKey(node) || nodesToReload.contains(node) || nodesToReload.isEmpty())
                nonAggregatedInfos.put(node,
                        getNonAggregatedTimeSeriesInfoForSegmentNode(node, timeSeriesSetsMap, timeSeriesView));
            getInfoForChildNodes(timeSeriesView, timeSeriesSetsMap, nonAggregatedInfos,
                    node.getChildNodes(), nodesToReload);
        }
    }

    /**
     * Thresholds are enabled on the view before reading. A DataStoreException is logged and turned
     * into NONE, so one failing node does not stop the tree walk.
     */
    static TimeSeriesInfo getNonAggregatedTimeSeriesInfoForSegmentNode(final SegmentNode node,
                                                                       final Map<SegmentNode, TimeSeriesSets> timeSeriesSetsMap,
                                                                       final TimeSeriesView timeSeriesView) {
        try {
            final TimeSeriesSets timeSeriesSets = timeSeriesSetsMap.get(node);
            timeSeriesView.setThresholdsVisible(true);
            return timeSeriesView.readInfos(timeSeriesSets).combine();
        } catch (DataStoreException dse) {
            log.error("An error occurred when loading threshold data for node {} {}", node, dse);
            return TimeSeriesInfo.NONE;
        }
    }
}
