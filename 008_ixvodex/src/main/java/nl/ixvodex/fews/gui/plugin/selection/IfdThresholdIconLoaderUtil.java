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

/**
 * This class provides utilities for loading threshold values and icons for the nodes in the IFD tree
 */

public final class IfdThresholdIconLoaderUtil {
    private static final Logger log = LogManager.getLogger();

    /*
     * Only (static) utility methods; therefore, no need for constructor
     */
    private IfdThresholdIconLoaderUtil() {
    }

    /**
     * Works bottom-up from the highest level to level 0, so every child group node is aggregated
     * before its parent reads it. Leaves without info get no entry, while group nodes always get
     * one.
     */
    public static ConcurrentHashMap<SegmentNode, TimeSeriesInfo> getAggregatedTimeSeriesInfosForTopology(Topology topology, final Map<SegmentNode, TimeSeriesInfo> nonAggregatedTimeSeriesInfos) {
        final ConcurrentHashMap<SegmentNode, TimeSeriesInfo> aggregatedTimeSeriesInfo = new ConcurrentHashMap<>();
        // loop over levels of topology
        for (int level = topology.getHighestNodeLevel(); level >= 0; level--) {
            // get all group nodes at current level
            for (SegmentNode groupNode : topology.getNodesAtLevel(level)) {

                // if the node on the current level is a leaf get the aggregate time series info
                // if no info is present the node is skipped
                if (groupNode.isLeaf()) {
                    final TimeSeriesInfo segmentNodeInfo = nonAggregatedTimeSeriesInfos.get(groupNode);
                    if (segmentNodeInfo == null) continue;
                    aggregatedTimeSeriesInfo.put(groupNode, segmentNodeInfo);
                }
                // group node:
                // here the parent node and the non aggregated time series info need to be combined to
                // get the total aggregated time series info for this group of nodes
                else {
                    aggregatedTimeSeriesInfo.put(groupNode, getAggregatedTimeSeriesInfoForGroupNode(groupNode, aggregatedTimeSeriesInfo, nonAggregatedTimeSeriesInfos));
                }
            }
        }
        return aggregatedTimeSeriesInfo;
    }

    /**
     * Sets the display flag on every node of the tree, depth first.
     */
    static void setShowThresholdIconsForTopology(Topology topology, boolean showIcons) {
        setShowThresholdIcons(topology.getNodesAtLevel(0), showIcons);
    }

    private static void setShowThresholdIcons(ArrayList<SegmentNode> nodes, boolean showIcons) {
        for (SegmentNode segmentNode : nodes) {
            segmentNode.setDisplayThresholdIcons(showIcons);
            setShowThresholdIcons(segmentNode.getChildNodes(), showIcons);
        }
    }

    /**
     * Fills the map for the given nodes and all their descendants. putIfAbsent keeps existing
     * entries, so callers clear the map to resolve again for another system time.
     */
    static void resolveThresholdTimeSeriesSetsForNodes(ArrayList<SegmentNode> nodes, ThresholdValueSets thresholdValueSets, long systemTime, Map<SegmentNode, TimeSeriesSets> timeSeriesSetsMap) {
        for (SegmentNode node : nodes) {

            // entries already present in the map are kept
            timeSeriesSetsMap.putIfAbsent(node, createThresholdTimeSeriesSetsForNode(thresholdValueSets, systemTime, node));

            resolveThresholdTimeSeriesSetsForNodes(node.getChildNodes(), thresholdValueSets, systemTime, timeSeriesSetsMap);
        }

    }

    /**
     * Builds one TimeSeriesSets per threshold value set configured on the node, each expanded per
     * location of the node at systemTime. Nodes without locations get NONE.
     */
    private static TimeSeriesSets createThresholdTimeSeriesSetsForNode(ThresholdValueSets thresholdValueSets, long systemTime, SegmentNode segmentNode) {
        if (segmentNode.getLocations().size() == 0) return TimeSeriesSets.NONE;

        final Set<String> allThresholdValueSetIds = segmentNode.getNode().getThresholdValueSets();
        TimeSeriesSets[] timeSeriesSetsPerValueSet = new TimeSeriesSets[allThresholdValueSetIds.size()];

        int k = 0;
        for (String thresholdValueSetId : allThresholdValueSetIds) {
            ThresholdValueSet thresholdValueSet = thresholdValueSets.getThresholdValueSet(thresholdValueSetId);
            // Unknown ids are logged and skipped. k then counts only resolved sets.
            if (thresholdValueSet == null) {
                log.error("Config.Error: Unknown threshold value set id {} in node {}", thresholdValueSetId, segmentNode.getNode().getId());
                continue;
            }

            TimeSeriesSets timeSeriesSets = thresholdValueSet.getTimeSeriesSets();
            timeSeriesSetsPerValueSet[k++] = timeSeriesSets.createTimeSeriesSetPerLocation(segmentNode.getLocations(), systemTime);
        }
        // The array is trimmed to the resolved sets, e.g. three ids with one unknown give two
        // entries.
        return new TimeSeriesSets(TimeSeriesSets.clasz.resizeArray(timeSeriesSetsPerValueSet, k));
    }

    /**
     * Returns the aggregated time series info for the children of the given group node. Combines the aggregated time series infos of all child group nodes,
     * the non-aggregated time series infos of all child leaf nodes and the non-aggregated time series info of the parent node.
     *
     * @param groupNode                        the node to get the aggregated time series info for
     * @param aggregatedTimeSeriesInfo         map with aggregated time series info
     * @param nonAggregatedTimeSeriesInfo      map with non-aggregated time series info per node
     * @return the time series info for all child nodes combined
     */
    public static TimeSeriesInfo getAggregatedTimeSeriesInfoForGroupNode(SegmentNode groupNode, Map<SegmentNode, TimeSeriesInfo> aggregatedTimeSeriesInfo, Map<SegmentNode, TimeSeriesInfo> nonAggregatedTimeSeriesInfo) {
        // A set, so equal infos reached more than once are combined only once.
        final HashSet<TimeSeriesInfo> timeSeriesInfos = new HashSet<>();

        for (SegmentNode childNode : groupNode.getChildNodes()) {
            if (childNode.isLeaf()) {
                final TimeSeriesInfo segmentNodeInfo = nonAggregatedTimeSeriesInfo.get(childNode);
                if (segmentNodeInfo == null) continue;
                timeSeriesInfos.add(segmentNodeInfo);
            }
            // only add the aggregated nodes (filters dead nodes)
            else {
                final TimeSeriesInfo childNodeAggregatedSeriesInfo = aggregatedTimeSeriesInfo.get(childNode);
                if (childNodeAggregatedSeriesInfo == null) continue;
                timeSeriesInfos.add(childNodeAggregatedSeriesInfo);
            }
        }

        // The group node's own info is combined with its children's, so thresholds at the group's
        // own locations count too.
        final TimeSeriesInfo groupNodeInfo = nonAggregatedTimeSeriesInfo.get(groupNode);
        if (groupNodeInfo != null) timeSeriesInfos.add(groupNodeInfo);

        return new TimeSeriesInfos(TimeSeriesInfo.clasz.newArrayFrom(timeSeriesInfos)).combine();
    }

    /**
     * Reads infos into nonAggregatedTimeSeriesInfos for every node of the tree that needs reading.
     */
    static void getNonAggregatedTimeSeriesInfosForTopology(Topology topology, TimeSeriesView timeSeriesview, Map<SegmentNode, TimeSeriesSets> timeSeriesSetsMap, Map<SegmentNode, TimeSeriesInfo> nonAggregatedTimeSeriesInfos, final Set<SegmentNode> nodesToUpdate) {
        getInfoForChildNodes(timeSeriesview, timeSeriesSetsMap, nonAggregatedTimeSeriesInfos, topology.getNodesAtLevel(0), nodesToUpdate);
    }

    /**
     * Recursive function to load all root nodes and sub nodes that need to be updated
     *
     * @param timeSeriesview                     view from which to read time series info
     * @param timeSeriesSetsMap                  predetermined timeSeriesSets map for all nodes
     * @param nodeInfoMap                        map to write the loaded info to
     * @param topologyChildren                   children of the loaded node
     * @param nodesToRead                        set of all nodes that are out of date
     */
    private static void getInfoForChildNodes(final TimeSeriesView timeSeriesview, final Map<SegmentNode, TimeSeriesSets> timeSeriesSetsMap, final Map<SegmentNode, TimeSeriesInfo> nodeInfoMap, final ArrayList<SegmentNode> topologyChildren, final Set<SegmentNode> nodesToRead) {
        for (final SegmentNode childNode : topologyChildren) {
            // A node is read when it has no entry yet, is in nodesToRead, or nodesToRead is empty.
            // An empty set therefore means every node is read.
            if (!nodeInfoMap.containsKey(childNode) || nodesToRead.contains(childNode) || nodesToRead.isEmpty()) {
                nodeInfoMap.put(childNode, getNonAggregatedTimeSeriesInfoForSegmentNode(childNode, timeSeriesSetsMap, timeSeriesview));
            }

            // The recursion goes into the children whether or not this node was read.
            getInfoForChildNodes(timeSeriesview, timeSeriesSetsMap, nodeInfoMap, childNode.getChildNodes(), nodesToRead);
        }
    }

    /**
     * Returns the combined info of the node's threshold sets.
     */
    static TimeSeriesInfo getNonAggregatedTimeSeriesInfoForSegmentNode(SegmentNode node, Map<SegmentNode, TimeSeriesSets> timeSeriesSetsMap, TimeSeriesView timeSeriesview) {
        try {
            final TimeSeriesSets thresholdTimeSeriesSets = timeSeriesSetsMap.get(node);
            timeSeriesview.setThresholdsVisible(true);

            return timeSeriesview.readInfos(thresholdTimeSeriesSets).combine();
        } catch (DataStoreException e) {
            log.error("An error occurred when loading threshold data for node " + node, e);
            // A data store failure yields NONE for this node, so the other nodes are still read.
            return TimeSeriesInfo.NONE;
        }
    }
}
