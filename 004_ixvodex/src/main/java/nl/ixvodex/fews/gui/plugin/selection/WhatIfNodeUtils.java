/*
 * Static helpers that build, find, select and delete what-if nodes in a TopologyTree's node
 * hierarchy. Building groups one template's descriptors by what-if id and by parent id, then
 * attaches them as nested nodes below a segment. The finders walk the node tree recursively:
 * segments are matched by what-if template id, and what-if nodes by what-if id or by generated id
 * ignoring case. Selection turns tree paths into a WhatIfSelection; deletion removes descriptors
 * from the store by user-defined id, apart from the tree nodes that TopologyTree removes itself.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreePath;

import nl.ixvodex.fews.gui.explorer.WhatIfSelection;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplate;
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.util.Arguments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class WhatIfNodeUtils {
	private static final Logger log = LogManager.getLogger();

	private WhatIfNodeUtils() {
	}

	/**
	 * Attaches the what-ifs of the segment's template as a forest below parent: what-ifs without a
	 * parent become direct children, and the rest hang under their parent what-if, recursively. A
	 * what-if whose parent id is not among these descriptors is never reached. Example: A (no
	 * parent), B (parent A), C (parent B) and D (parent X, absent) give A, then B, then C under
	 * the segment, and no node for D.
	 */
	static void addWhatIfTreeNodes(TopologyTreeNode parent, WhatIfScenarioDescriptors whatIfScenarioDescriptors){
		// Only segment nodes carry a template, so passing a what-if node as parent fails this
		// argument check.
		Arguments.require.isTrue(parent.isSegmentNode());
		WhatIfScenarioDescriptor[] whatIfScenarioDescriptorsForTemplateId = whatIfScenarioDescriptors.getForWhatIfTemplateId(parent.getSegmentNode().getWhatIfTemplate().getId());
		if (whatIfScenarioDescriptorsForTemplateId.length < 1 ){
			return;
		}

		Map<String, WhatIfScenarioDescriptor> whatIfScenarioDescriptorMap = createWhatIfMap(whatIfScenarioDescriptorsForTemplateId);
		// Maps each parent id to its child descriptors. Because these are HashSets, siblings are
		// added in no defined order, while top-level nodes follow the LinkedHashMap's insertion
		// order.
		Map<String, Set<WhatIfScenarioDescriptor>> whatIfScenarioDescriptorChildrenMap = new HashMap<>();
		whatIfScenarioDescriptorMap.values().forEach(whatIfScenarioDescriptor -> {
			// getWhatIf() is non-null here because createWhatIfMap left out descriptors that have
			// no what-if.
			WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
			if (whatIf.getParentId() != null){
				whatIfScenarioDescriptorChildrenMap.putIfAbsent(whatIf.getParentId(), new HashSet<>());
				whatIfScenarioDescriptorChildrenMap.get(whatIf.getParentId()).add(whatIfScenarioDescriptor);
			}
		});
		for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : whatIfScenarioDescriptorMap.values()){
			WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
			if(whatIf.getParentId() != null){
				continue;
			}
			TopologyTreeNode whatIfNode = new TopologyTreeNode(new WhatIfNode(whatIfScenarioDescriptor));
			parent.add(whatIfNode);
			addChildNodes(whatIfNode, whatIfScenarioDescriptorChildrenMap, whatIf.getId());
		}
	}

	/**
	 * Adds one new node for the descriptor under every matching place and returns those parent
	 * nodes rather than the new ones, or an empty set when nothing matches. A top-level what-if
	 * goes under each segment with the same template; a nested one goes under every node of its
	 * parent what-if, so a parent shown under two segments gets the child twice.
	 */
	static Set<TopologyTreeNode> addWhatIfTreeNodeForWhatIfScenarioDescriptor(TopologyTreeNode rootNode, WhatIfScenarioDescriptor whatIfScenarioDescriptor){
		Set<TopologyTreeNode> parentTreeNodes;
		if (whatIfScenarioDescriptor.getParentWhatIfId() == null){
			parentTreeNodes = getTopologyNodesForTemplate(rootNode, whatIfScenarioDescriptor.getWhatIf().getTemplateId());
		}
		else
		{
			parentTreeNodes = getAllTopologyTreeNodesForWhatIf(rootNode, whatIfScenarioDescriptor.getWhatIf().getParentId());
		}

		if (parentTreeNodes.isEmpty()){
			return parentTreeNodes;
		}
		parentTreeNodes.forEach(parentTreeNode -> parentTreeNode.add(new TopologyTreeNode(new WhatIfNode(whatIfScenarioDescriptor))));
		return parentTreeNodes;
	}

	/**
	 * Depth-first recursion keyed on what-if id; it stops at ids that have no children.
	 */
	private static void addChildNodes(TopologyTreeNode parentTopologyTreeNode, Map<String, Set<WhatIfScenarioDescriptor>> childrenMap, String whatIfId) {
		if (!childrenMap.containsKey(whatIfId)){
			return;
		}
		Set<WhatIfScenarioDescriptor> whatIfScenarioDescriptors = childrenMap.get(whatIfId);

		whatIfScenarioDescriptors.forEach(whatIfScenarioDescriptor -> {
			WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();

			TopologyTreeNode whatIfChildTopologyTreeNode = new TopologyTreeNode(new WhatIfNode(whatIfScenarioDescriptor));
			parentTopologyTreeNode.add(whatIfChildTopologyTreeNode);
			addChildNodes(whatIfChildTopologyTreeNode, childrenMap, whatIf.getId());
		});
	}

	/**
	 * Keyed by what-if id in input order; descriptors without a what-if are dropped, and a
	 * repeated id keeps the last descriptor.
	 */
	private static Map<String, WhatIfScenarioDescriptor> createWhatIfMap(WhatIfScenarioDescriptor[] whatIfScenarioDescriptorsForTemplateId) {
		Map<String, WhatIfScenarioDescriptor> whatIfScenarioDescriptorMap = new LinkedHashMap<>(whatIfScenarioDescriptorsForTemplateId.length);

		for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : whatIfScenarioDescriptorsForTemplateId) {
			WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
			if (whatIf != null){
				whatIfScenarioDescriptorMap.put(whatIf.getId(), whatIfScenarioDescriptor);
			}
		}
		return whatIfScenarioDescriptorMap;
	}

	/**
	 * Searches only below node, since node itself is not tested, and skips what-if subtrees. A
	 * matching segment is collected and its descendants are not searched, so only the topmost
	 * match on each branch is returned.
	 */
	private static Set<TopologyTreeNode> getTopologyNodesForTemplate(TopologyTreeNode node, String alternativeTemplateId) {
		Set<TopologyTreeNode> nodesWithTemplate = new HashSet<>();
		Enumeration children = node.children();

		while(children.hasMoreElements()){
			TopologyTreeNode currentNode = (TopologyTreeNode)children.nextElement();
			if (currentNode.isWhatIfNode()){
				continue;
			}
			if (alternativeTemplateId.equals(currentNode.getSegmentNode().getWhatIfTemplate().getId())){
				nodesWithTemplate.add(currentNode);
				continue;
			}
			nodesWithTemplate.addAll(getTopologyNodesForTemplate(currentNode, alternativeTemplateId));
		}
		return nodesWithTemplate;
	}

	/**
	 * Unlike the template search, this keeps descending below matches and compares what-if ids
	 * case-sensitively.
	 */
	private static Set<TopologyTreeNode> getAllTopologyTreeNodesForWhatIf(TopologyTreeNode node, String whatIfId) {
		Set<TopologyTreeNode> whatIfNodes = new HashSet<>();
		Enumeration children = node.children();

		while(children.hasMoreElements()){
			TopologyTreeNode currentNode = (TopologyTreeNode)children.nextElement();
			if (currentNode.isWhatIfNode() && whatIfId.equals(currentNode.getWhatIfNode().getWhatIfScenarioDescriptor().getWhatIf().getId())){
				whatIfNodes.add(currentNode);
			}
			whatIfNodes.addAll(getAllTopologyTreeNodesForWhatIf(currentNode, whatIfId));
		}
		return whatIfNodes;
	}

	/**
	 * Matches generated ids ignoring case, over the whole tree below node; a descriptor listed
	 * under several segments yields one node for each place it appears.
	 */
	public static Set<TopologyTreeNode> getAllWhatIfNodesForDescriptor(TopologyTreeNode node, WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
		Set<TopologyTreeNode> whatIfNodes = new HashSet<>();
		Enumeration children = node.children();

		while(children.hasMoreElements()){
			TopologyTreeNode currentNode = (TopologyTreeNode)children.nextElement();
			if (currentNode.isWhatIfNode() && currentNode.getWhatIfNode().getWhatIfScenarioDescriptor().getGeneratedId().equalsIgnoreCase(whatIfScenarioDescriptor.getGeneratedId())){
				whatIfNodes.add(currentNode);
			}
			whatIfNodes.addAll(getAllWhatIfNodesForDescriptor(currentNode, whatIfScenarioDescriptor));
		}
		return whatIfNodes;
	}

	/**
	 * With mustBeAlone true, the first deciding path wins: a selected segment that has a template
	 * returns NONE, and the first what-if node returns a single selection even if later paths
	 * would rule it out. With false, segments and the root are ignored and distinct descriptors
	 * (by equals) are collected in selection order; a selection with no what-if at all gives NONE.
	 */
	static WhatIfSelection getWhatIfSelection(TreePath[] selectionPaths, boolean mustBeAlone) {
		if (selectionPaths == null || selectionPaths.length < 1){
			return WhatIfSelection.NONE;
		}

		ArrayList<WhatIfScenarioDescriptor> whatIfScenarioDescriptors = new ArrayList<>(selectionPaths.length);
		for(TreePath path : selectionPaths) {
			TopologyTreeNode selectedNode = (TopologyTreeNode)path.getLastPathComponent();
			if (selectedNode.isRoot()){
				continue;
			}
			if (selectedNode.isSegmentNode()){
				if (mustBeAlone && selectedNode.getSegmentNode().getWhatIfTemplate() != WhatIfTemplate.NONE){
					return WhatIfSelection.NONE;
				}
				continue;
			}
			WhatIfScenarioDescriptor whatIfScenarioDescriptor = selectedNode.getWhatIfNode().getWhatIfScenarioDescriptor();
			if (mustBeAlone){
				return new WhatIfSelection(whatIfScenarioDescriptor);
			}
			if (!whatIfScenarioDescriptors.contains(whatIfScenarioDescriptor)){
				whatIfScenarioDescriptors.add(whatIfScenarioDescriptor);
			}
		}
		if (whatIfScenarioDescriptors.isEmpty()){
			return WhatIfSelection.NONE;
		}

		WhatIfScenarioDescriptor[] whatIfScenarioDescriptorsArray = WhatIfScenarioDescriptor.clasz.newArrayFrom(whatIfScenarioDescriptors);

		return new WhatIfSelection(whatIfScenarioDescriptorsArray);
	}

	/**
	 * Each descriptor is removed on its own by user-defined id; a failure for one is logged, and
	 * the rest are still attempted.
	 */
	static void deleteSelectedWhatIfScenarioDescriptors(WhatIfSelection whatIfSelection, WhatIfScenarioDescriptors whatIfScenarioDescriptors) {

		whatIfSelection.asSet().forEach(((whatIfScenarioDescriptor) ->
				deleteWhatIfScenarioDescriptor(whatIfScenarioDescriptor.getUserDefinedId(), whatIfScenarioDescriptors)));
	}

	private static void deleteWhatIfScenarioDescriptor(String whatIfScenarioDescriptorUserDefinedId, WhatIfScenarioDescriptors whatIfScenarioDescriptors) {

		try {
			// Both checks ignore case, so ids that differ only in case are treated as the same
			// descriptor.
			if (whatIfScenarioDescriptors.containsUserDefinedIdIgnoreCase(whatIfScenarioDescriptorUserDefinedId)){
				whatIfScenarioDescriptors.removeByUserDefinedIdIgnoreCase(whatIfScenarioDescriptorUserDefinedId);
			}
		}
		catch (Exception e)
		{
			log.warn("Deletion request for whatIf " + whatIfScenarioDescriptorUserDefinedId + " failed.", e);
		}
	}

}
