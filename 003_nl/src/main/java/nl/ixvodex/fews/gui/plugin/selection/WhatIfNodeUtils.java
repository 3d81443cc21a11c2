/*
 * Builds and searches the what-if part of the selection tree, where what-if nodes hang under
 * segment nodes and branch what-ifs hang under their parent what-if. addWhatIfTreeNodes fills one
 * segment from the scenario descriptors for its template.
 * addWhatIfTreeNodeForWhatIfScenarioDescriptor inserts one scenario everywhere it belongs, and the
 * search methods walk the children recursively. The class also turns selected tree paths into a
 * WhatIfSelection and removes selected scenarios from a descriptor buffer.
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
     * Requires a segment node, checked through Arguments.require. It collects the visible
     * scenarios for the segment's what-if template by id and groups those whose parent is also
     * collected under that parent's id. The rest are added directly under the segment, and the
     * children of each one are added recursively, so a scenario with a hidden or absent parent
     * appears at top level.
     */
    static void addWhatIfTreeNodes(final TopologyTreeNode topologyTreeNode, WhatIfScenarioDescriptors whatIfScenarioDescriptors) {
        Arguments.require.isTrue(topologyTreeNode.isSegmentNode());
        WhatIfScenarioDescriptor[] selectableWhatIfs = whatIfScenarioDescriptors.getForWhatIfTemplateId(topologyTreeNode.getSegmentNode().getWhatIfTemplate().getId());

        if (selectableWhatIfs.length < 1) {
            return;
        }
        // The LinkedHashMap keeps input order for top-level nodes; children come from HashSets, so
        // sibling order under a what-if is not fixed.
        final Map<String, WhatIfScenarioDescriptor> selectableWhatIfScenarioDescriptorsById = createWhatIfMap(selectableWhatIfs);
        final Map<String, Set<WhatIfScenarioDescriptor>> selectableWhatIfScenarioDescriptorsByParentId = new HashMap<>();
        selectableWhatIfScenarioDescriptorsById.values().forEach(whatIfScenarioDescriptor -> {
            final WhatIf whatIf1 = whatIfScenarioDescriptor.getWhatIf();
            // Only a parent that is itself in the map gets a group; a null parent id or one
            // outside the map leaves the scenario at top level.
            if (whatIf1.getParentId() != null && selectableWhatIfScenarioDescriptorsById.containsKey(whatIf1.getParentId())) {
                selectableWhatIfScenarioDescriptorsByParentId.putIfAbsent(whatIf1.getParentId(), new HashSet<>());
                selectableWhatIfScenarioDescriptorsByParentId.get(whatIf1.getParentId()).add(whatIfScenarioDescriptor);
            }
        });

        for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : selectableWhatIfScenarioDescriptorsById.values()) {
            final WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
            if (selectableWhatIfScenarioDescriptorsByParentId.containsKey(whatIf.getParentId())) {
                continue; // these are added at their correct level by addChildNodes.
            }
            final TopologyTreeNode whatIfNode = new TopologyTreeNode(new WhatIfNode(whatIfScenarioDescriptor, topologyTreeNode.getWorkflowDescriptor()));
            topologyTreeNode.add(whatIfNode);
            addChildNodes(whatIfNode, selectableWhatIfScenarioDescriptorsByParentId, whatIf.getId());
        }
    }

    /**
     * Returns the parents the new node was added under, empty if none matched; each parent gets
     * its own WhatIfNode built with that parent's workflow descriptor.
     */
    static Set<TopologyTreeNode> addWhatIfTreeNodeForWhatIfScenarioDescriptor(final TopologyTreeNode topologyNode, final WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        Set<TopologyTreeNode> parents;
        if (whatIfScenarioDescriptor.getParentWhatIfId() == null) {
            // Base what-ifs are added beneath every segment node with a matching what-if template.
            parents = getTopologyNodesForTemplate(topologyNode, whatIfScenarioDescriptor.getWhatIf().getTemplateId());
        } else {
            // Branch what-ifs are added beneath every what-if node of their parent what-if.
            parents = getAllTopologyTreeNodesForWhatIf(topologyNode, whatIfScenarioDescriptor.getWhatIf().getParentId());
        }
        if (parents.isEmpty()) {
            return parents;
        }
        for (TopologyTreeNode parent : parents) {
            final TopologyTreeNode whatIfNode = new TopologyTreeNode(new WhatIfNode(whatIfScenarioDescriptor, parent.getWorkflowDescriptor()));
            parent.add(whatIfNode);
        }
        return parents;
    }

    /**
     * Depth-first: each child is added, and its own children are added beneath it before the next
     * sibling.
     */
    private static void addChildNodes(final TopologyTreeNode parentNode, final Map<String, Set<WhatIfScenarioDescriptor>> selectableWhatIfScenarioDescriptorsByParentId, final String parentId) {
        if (!selectableWhatIfScenarioDescriptorsByParentId.containsKey(parentId)) {
            return;
        }
        selectableWhatIfScenarioDescriptorsByParentId.get(parentId).forEach(childScenario -> {
            final WhatIf whatIf = childScenario.getWhatIf();
            final TopologyTreeNode whatIfNode = new TopologyTreeNode(new WhatIfNode(childScenario, parentNode.getWorkflowDescriptor()));
            parentNode.add(whatIfNode);
            addChildNodes(whatIfNode, selectableWhatIfScenarioDescriptorsByParentId, whatIf.getId());
        });
    }

    /**
     * Skips invisible descriptors and those without a what-if. A later descriptor with the same
     * what-if id replaces the earlier value but keeps the earlier position.
     */
    private static Map<String, WhatIfScenarioDescriptor> createWhatIfMap(final WhatIfScenarioDescriptor[] whatIfs) {
        final Map<String, WhatIfScenarioDescriptor> whatIfsById = new LinkedHashMap<>(whatIfs.length);
        for (WhatIfScenarioDescriptor whatIfScenarioDescriptor : whatIfs) {
            if (!whatIfScenarioDescriptor.isVisible()) {
                continue;
            }
            final WhatIf whatIf = whatIfScenarioDescriptor.getWhatIf();
            if (whatIf == null) {
                continue;
            }
            whatIfsById.put(whatIf.getId(), whatIfScenarioDescriptor);
        }
        return whatIfsById;
    }

    /**
     * Does not descend into what-if nodes or below a matching segment, so segments nested in a
     * match are not returned; non-matching segments are searched recursively.
     */
    private static Set<TopologyTreeNode> getTopologyNodesForTemplate(final TopologyTreeNode topologyTreeNode, final String templateId) {
        final Set<TopologyTreeNode> result = new HashSet<>();
        final Enumeration<?> enumeration = topologyTreeNode.children();
        while (enumeration.hasMoreElements()) {
            final TopologyTreeNode child = (TopologyTreeNode) enumeration.nextElement();
            if (child.isWhatIfNode()) {
                continue;
            }
            if (templateId.equals(child.getSegmentNode().getWhatIfTemplate().getId())) {
                result.add(child);
                continue;
            }
            result.addAll(getTopologyNodesForTemplate(child, templateId));
        }
        return result;
    }

    /**
     * Unlike the template search, keeps descending after a match, so a what-if shown under several
     * segments or branches is found at every occurrence.
     */
    private static Set<TopologyTreeNode> getAllTopologyTreeNodesForWhatIf(final TopologyTreeNode topologyTreeNode, final String whatIfId) {
        final Set<TopologyTreeNode> result = new HashSet<>();
        final Enumeration<?> enumeration = topologyTreeNode.children();
        while (enumeration.hasMoreElements()) {
            final TopologyTreeNode child = (TopologyTreeNode) enumeration.nextElement();
            if (child.isWhatIfNode() && whatIfId.equals(child.getWhatIfNode().getWhatIfScenarioDescriptor().getWhatIf().getId())) {
                result.add(child);
            }
            result.addAll(getAllTopologyTreeNodesForWhatIf(child, whatIfId));
        }
        return result;
    }

    /**
     * Matches by generated id ignoring case, so nodes holding different descriptor objects for the
     * same scenario are all found.
     */
    public static Set<TopologyTreeNode> getAllWhatIfNodesForDescriptor(final TopologyTreeNode topologyTreeNode, final WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        final Set<TopologyTreeNode> result = new HashSet<>();
        final Enumeration<?> enumeration = topologyTreeNode.children();
        while (enumeration.hasMoreElements()) {
            final TopologyTreeNode child = (TopologyTreeNode) enumeration.nextElement();
            if (child.isWhatIfNode() && child.getWhatIfNode().getWhatIfScenarioDescriptor().getGeneratedId().equalsIgnoreCase(whatIfScenarioDescriptor.getGeneratedId())) {
                result.add(child);
            }
            result.addAll(getAllWhatIfNodesForDescriptor(child, whatIfScenarioDescriptor));
        }
        return result;
    }

    /**
     * Root nodes are ignored, and any other non-segment node is cast to a what-if node. With
     * allowSingleScenarioOnly, the first what-if node in path order wins, and a segment with a
     * what-if template reached before it yields NONE. Otherwise duplicates are dropped and only
     * scenarios sharing the first kept scenario's template are collected. Example: paths to A and
     * B of template T and C of template U give a selection of A and B plus one warning.
     */
    static WhatIfSelection getWhatIfSelection(TreePath[] paths, boolean allowSingleScenarioOnly) {
        if (paths == null || paths.length < 1) {
            return WhatIfSelection.NONE;
        }
        String templateId = null;
        final ArrayList<WhatIfScenarioDescriptor> scenarios = new ArrayList<>(paths.length);
        for (TreePath path : paths) {
            final TopologyTreeNode node = (TopologyTreeNode) path.getLastPathComponent();
            if (node.isRoot()) {
                continue;
            }
            if (node.isSegmentNode()) {
                if (allowSingleScenarioOnly && node.getSegmentNode().getWhatIfTemplate() != WhatIfTemplate.NONE) {
                    return WhatIfSelection.NONE; // a segment with a what-if template is selected, no single scenario
                }
                continue;
            }
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = node.getWhatIfNode().getWhatIfScenarioDescriptor();
            if (allowSingleScenarioOnly) {
                return new WhatIfSelection(whatIfScenarioDescriptor);
            }
            // The duplicate check uses the descriptors' equals, so a scenario reached by two paths
            // is added once.
            if (scenarios.contains(whatIfScenarioDescriptor)) {
                continue;
            }

            if (templateId == null) {
                templateId = whatIfScenarioDescriptor.getWhatIf().getTemplateId();
            }
            if (!templateId.equals(whatIfScenarioDescriptor.getWhatIf().getTemplateId())) {
                // scenarios with different templates cannot be shown in one editor, skip this one
                log.warn("WhatIfEditor cannot show whatIf's with different templates ({} != {})", templateId, whatIfScenarioDescriptor.getWhatIf().getTemplateId());
                continue;
            }
            scenarios.add(whatIfScenarioDescriptor);
        }
        if (scenarios.isEmpty()) {
            return WhatIfSelection.NONE;
        }
        return new WhatIfSelection(WhatIfScenarioDescriptor.clasz.newArrayFrom(scenarios));
    }

    /**
     * Removes each selected scenario from the buffer by user-defined id, ignoring case. Ids
     * missing from the buffer are skipped, and a failed removal is logged as a warning without
     * stopping the others.
     */
    static void deleteSelectedWhatIfScenarioDescriptors(WhatIfSelection whatIfSelection, WhatIfScenarioDescriptors buffer) {
        whatIfSelection.asSet().forEach(whatIfScenarioDescriptor -> {
            deleteWhatIfScenarioDescriptor(whatIfScenarioDescriptor.getUserDefinedId(), buffer);
        });
    }

    private static void deleteWhatIfScenarioDescriptor(final String whatIfId, WhatIfScenarioDescriptors whatIfScenarioDescriptors) {
        try {
            if (!whatIfScenarioDescriptors.containsUserDefinedIdIgnoreCase(whatIfId)) {
                return;
            }
            whatIfScenarioDescriptors.removeByUserDefinedIdIgnoreCase(whatIfId);
        } catch (Exception ex) {
            log.warn("Deletion request for whatIf " + whatIfId + " failed.", ex);
        }
    }

}
