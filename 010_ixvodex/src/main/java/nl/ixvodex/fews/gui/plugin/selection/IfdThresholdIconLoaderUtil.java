/*
 * Static helpers behind the threshold icon loader. They build threshold time series headers for
 * each segment node from its threshold value sets and locations, then read one combined info per
 * node from a time series view. Those infos are then aggregated up the topology, so a group node
 * holds the combination of its direct children and itself. Reads can be limited to changed nodes,
 * while aggregation always walks the whole tree. The per-node info map is owned by the caller and
 * filled in place.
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
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class IfdThresholdIconLoaderUtil {
	
	
	private static final Logger log = LogManager.getLogger();

    /** Not instantiatable */
	private IfdThresholdIconLoaderUtil() {}
	
	/**
	 * Goes from the deepest level up to level 0 so each child's aggregate is in the result before
	 * its parent needs it. Leaves without info are left out, while group nodes always get an
	 * entry. For example, a level 2 leaf is copied in first, then its level 1 parent combines it
	 * with its own info.
	 */
	public static ConcurrentHashMap<SegmentNode, TimeSeriesInfo> getAggregatedTimeSeriesInfosForTopology(final Topology topology, final Map<SegmentNode, TimeSeriesInfo> nonAggregatedTimeSeriesInfos) {
		final ConcurrentHashMap<SegmentNode, TimeSeriesInfo> timeSeriesInfoForNodes = new ConcurrentHashMap<>();
		for(int i = topology.getHighestNodeLevel(); i >= 0; --i) {
			for(final SegmentNode node : topology.getNodesAtLevel(i)) {
				if(node.isLeaf()) {
					final TimeSeriesInfo timeSeriesInfo = nonAggregatedTimeSeriesInfos.get(node);
					if (timeSeriesInfo == null) {
						continue;
					}
					timeSeriesInfoForNodes.put(node, timeSeriesInfo);
				}
				else{
					timeSeriesInfoForNodes.put(node, getAggregatedTimeSeriesInfoForGroupNode(node, timeSeriesInfoForNodes, nonAggregatedTimeSeriesInfos));
				}
			}
		}
		return timeSeriesInfoForNodes;
	}

	/**
	 * Sets the display flag on every node, recursing from the level 0 roots.
	 */
	static void setShowThresholdIconsForTopology(final Topology topology, final boolean show) {
		setShowThresholdIcons(topology.getNodesAtLevel(0), show);
	}
	
	private static void setShowThresholdIcons(final ArrayList<SegmentNode> nodes, final boolean show) {
		for(final SegmentNode node : nodes){
			node.setDisplayThresholdIcons(show);
			setShowThresholdIcons(node.getChildNodes(), show);
		}
	}
	
	/**
	 * Adds headers for each given node, then recurses into its children and merges their map into
	 * this one; a DataStoreException from the view reaches the caller.
	 */
	static ConcurrentHashMap<SegmentNode, FewsTimeSeriesHeaders> loadThresholdTimeSeriesHeadersForNodes(final ArrayList<SegmentNode> nodes, final ThresholdValueSets thresholdValueSets,
		final TimeSeriesView timeSeriesView, final long systemTime) throws DataStoreException {
		final ConcurrentHashMap<SegmentNode, FewsTimeSeriesHeaders> headers = new ConcurrentHashMap<>();
		for(final SegmentNode node : nodes){
			headers.putIfAbsent(node, timeSeriesView.createTimeSeriesHeaders(createThresholdTimeSeriesSetsForNode(thresholdValueSets, systemTime, node)));
			headers.putAll(IfdThresholdIconLoaderUtil.loadThresholdTimeSeriesHeadersForNodes(node.getChildNodes(), thresholdValueSets, timeSeriesView, systemTime));
		}
		return headers;
	}
	
	/**
	 * Builds one set of threshold time series per threshold value set of the node, laid out for
	 * the node's locations at the given system time; a node without locations gets NONE.
	 */
	private static TimeSeriesSets createThresholdTimeSeriesSetsForNode(final ThresholdValueSets thresholdValueSets, final long systemTime, final SegmentNode node) {
		if(node.getLocations().isEmpty()) return TimeSeriesSets.NONE;
		final Set<String> thresholdValueSetIds = node.getNode().getThresholdValueSets();
		final TimeSeriesSets[] timeSeriesSetsPerThreshold = new TimeSeriesSets[thresholdValueSetIds.size()];
		int i = 0;
		for (final String thresholdValueSetId : thresholdValueSetIds) {
			final ThresholdValueSet valueSet = thresholdValueSets.getThresholdValueSet(thresholdValueSetId);
			// Unknown ids are logged and skipped without advancing i, so i counts only filled
			// slots.
			if (valueSet == null) {
				log.error("Config.Error: Unknown threshold value set id %s in node %s", thresholdValueSetId, node.getNode().getId());
				continue;
			}
			final TimeSeriesSets thresholdTimeSeriesSets = valueSet.getTimeSeriesSets();
			timeSeriesSetsPerThreshold[i++] = thresholdTimeSeriesSets.createTimeSeriesSetPerLocation(node.getLocations(), systemTime);
		}
		// Trims the array to the i filled slots; for example, three ids with one unknown give an
		// array of three and a result of two.
		return new TimeSeriesSets(TimeSeriesSets.clasz.resizeArray(timeSeriesSetsPerThreshold, i));
	}

	/**
	 * Combines the infos of the direct children (raw info for leaves, aggregate for group
	 * children) with the node's own raw info, skipping children without an entry. Group children
	 * must already be aggregated in the given map. The set drops equal infos before combining.
	 */
	public static TimeSeriesInfo getAggregatedTimeSeriesInfoForGroupNode(final SegmentNode node, final Map<SegmentNode, TimeSeriesInfo> aggregatedTimeSeriesMapForNodes, final Map<SegmentNode, TimeSeriesInfo> nonAggregatedTimeSeriesInfos) {
		final Set<TimeSeriesInfo> timeSeriesInfosForNode = new HashSet<>();
		for(final SegmentNode childNode : node.getChildNodes()) {
			if(childNode.isLeaf()) {
				final TimeSeriesInfo groupNodeTimeSeriesInfo = nonAggregatedTimeSeriesInfos.get(childNode);
				if (groupNodeTimeSeriesInfo == null) {
					continue;
				}
				timeSeriesInfosForNode.add(groupNodeTimeSeriesInfo);
			}else{
				final TimeSeriesInfo aggregatedTimeSeriesInfo = aggregatedTimeSeriesMapForNodes.get(childNode);
				if (aggregatedTimeSeriesInfo == null) {
					continue;
				}
				timeSeriesInfosForNode.add(aggregatedTimeSeriesInfo);
			}
		}
		final TimeSeriesInfo nodeTimeSeriesInfo = nonAggregatedTimeSeriesInfos.get(node);
		if(nodeTimeSeriesInfo != null){
			timeSeriesInfosForNode.add(nodeTimeSeriesInfo);
		}
		return new TimeSeriesInfos(TimeSeriesInfo.clasz.newArrayFrom(timeSeriesInfosForNode)).combine();
	}

	static void getNonAggregatedTimeSeriesInfosForTopology(final Topology topology, final TimeSeriesView timeSeriesview,
														   final Map<SegmentNode, FewsTimeSeriesHeaders> fewsTimeSeriesHeadersMap,
														   final Map<SegmentNode, TimeSeriesInfo> nonAggregatedTimeSeriesInfos,
														   Set<SegmentNode> dirtySegments){

		getInfoForChildNodes(timeSeriesview, fewsTimeSeriesHeadersMap, nonAggregatedTimeSeriesInfos, topology.getNodesAtLevel(0), dirtySegments);
	}
	
	private static void getInfoForChildNodes(final TimeSeriesView timeSeriesView, final Map<SegmentNode, FewsTimeSeriesHeaders> fewsTimeSeriesHeadersMap,
											 final Map<SegmentNode, TimeSeriesInfo> nonAggregatedTimeSeriesInfos,
											 final ArrayList<SegmentNode> nodes, final Set<SegmentNode> dirtySegments) {
		for(final SegmentNode node : nodes){
		    // A node is re-read when it has no info yet, when it is in the dirty set, or when the
		    // dirty set is empty. Children are always visited, because a dirty node may sit below
		    // a clean one.
		    if (!nonAggregatedTimeSeriesInfos.containsKey(node)
					|| dirtySegments.contains(node) || dirtySegments.isEmpty()) {
                nonAggregatedTimeSeriesInfos.put(node, getNonAggregatedTimeSeriesInfoForSegmentNode(node, fewsTimeSeriesHeadersMap, timeSeriesView));
            }
            getInfoForChildNodes(timeSeriesView, fewsTimeSeriesHeadersMap, nonAggregatedTimeSeriesInfos, node.getChildNodes(), dirtySegments);
		}
	}
	
	static TimeSeriesInfo getNonAggregatedTimeSeriesInfoForSegmentNode(final SegmentNode node, final Map<SegmentNode, FewsTimeSeriesHeaders> fewsTimeSeriesHeadersMap, final TimeSeriesView timeSeriesView) {
		try {
			final FewsTimeSeriesHeaders headers = fewsTimeSeriesHeadersMap.get(node);
			// The threshold flag is set on the view again before every read.
			timeSeriesView.setThresholdsVisible(true);
			return timeSeriesView.readInfos(headers).combine();
		} catch (final DataStoreException e) {
			// A failed read is logged and the node gets NONE, so the rest of the tree still loads.
			log.error("An error occurred when loading threshold data for node " + node, e);
			return TimeSeriesInfo.NONE;
		}
	}
}
