/*
 * Wraps a topology node in a Swing tree node that accepts children, so the selection tree can hold
 * both segment nodes and what-if nodes. The segment lookup climbs the parent chain, and the memory
 * estimate counts this node plus its child array.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TopologyNode;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.swing.SmallMutableTreeNode;

public class TopologyTreeNode extends SmallMutableTreeNode implements MemorySizeProvider {
	public static final Clasz<TopologyTreeNode> clasz = Clasz.get(TopologyTreeNode.class);
	private final TopologyNode topologyNode;
	TopologyTreeNode(TopologyNode topologyNode) {
		super(topologyNode,true,Clasz.treeNodes);
		this.topologyNode = topologyNode;
	}

	public WorkflowDescriptor getWorkflowDescriptor() {
		return topologyNode.getWorkflowDescriptor();
	}

	boolean isSegmentNode() {
		return topologyNode instanceof SegmentNode;
	}

	boolean isWhatIfNode() {
		return topologyNode instanceof WhatIfNode;
	}

	WhatIfNode getWhatIfNode() {
		return (WhatIfNode) topologyNode;
	}

	/**
	 * Returns the nearest segment node at or above this node, so a what-if node under a segment
	 * yields that segment. A parentless non-segment node yields SegmentNode.NONE, and any parent
	 * must be a TopologyTreeNode for the cast to succeed.
	 */
	SegmentNode getSegmentNode() {
		if (topologyNode instanceof SegmentNode) {
			return (SegmentNode) topologyNode;
		}
		if (getParent() == null) {
			return SegmentNode.NONE;
		}
		return ((TopologyTreeNode)getParent()).getSegmentNode();
	}

	public TopologyNode getTopologyNode() {
		return topologyNode;
	}

	public long getMemorySize() {
		long size = clasz.getShallowMemorySize();
		if (getChildCount() > 0) size += MemorySizeUtils.getShallowSizeOfObjectArray(getChildCount());
		return size;
	}
}
