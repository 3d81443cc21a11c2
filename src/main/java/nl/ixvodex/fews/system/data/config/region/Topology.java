/*
 * Builds a tree of segment nodes from a topology config and links them by workflow, by group
 * membership and by flow between nodes. nodeMap holds one insertion-ordered map per level, and a
 * group stored at level L keeps its children at level L+1. createTopology fills the levels
 * recursively through createGroupNode and createLeaveNode, then runs four linking passes in a
 * fixed order, because the links are resolved by id through getNode and need every node to exist
 * first. The group-level pass runs last, since it reads the leaves' previous/next links and each
 * node's ancestor at a given level. The public walks start from the level-0 nodes and refresh task
 * run descriptors, refresh status, or look for a dirty icon anywhere below.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.NodeComplexType;
import nl.ixvodex.fews.castor.NodesComplexType;
import nl.ixvodex.fews.castor.NodesComplexTypeChoice;
import nl.ixvodex.fews.castor.TopologyComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class Topology {
    private static final Logger log = Logger.getLogger(Topology.class);

    /**
     * Index is the tree level; starts with two levels from initMap and grows through extendNodeMap
     * as groups nest deeper.
     */
    private LinkedHashMap<String, SegmentNode>[] nodeMap = null;
    /**
     * Filled only by setWorkflowDescriptor, for nodes whose workflow id is non-null; nodes sharing
     * a descriptor share one list.
     */
    private Map<WorkflowDescriptor, ArrayList<SegmentNode>> workflowDescriptorSegmentNodeMap = new HashMap< WorkflowDescriptor, ArrayList<SegmentNode>>();
    private WorkflowDescriptors workflowDescriptors;
    private boolean enableAutoRun = false;

    public boolean isEnableAutoRun() {
        return enableAutoRun;
    }

    public Topology(final WorkflowDescriptors workflowDescriptors) {
        this.workflowDescriptors = workflowDescriptors;
        initMap();
    }

    /**
     * Depth-first from each top-level node, with a parent handled before its children.
     */
    public void loadTaskRunDescriptors() {
        final ArrayList<SegmentNode> list = getNodesAtLevel(0);
        for (int i = 0; i < list.size(); ++i) {
            final SegmentNode segmentNode = list.get(i);
            loadTaskRunDescriptors(segmentNode);
        }
    }

    private static void loadTaskRunDescriptors(final SegmentNode segmentNode) {
        segmentNode.loadTaskRunDescriptor();
        segmentNode.updateStatus();
        for (int j = 0; j < segmentNode.getChildNodes().size(); ++j) {
            final SegmentNode childNode = segmentNode.getChildNodes().get(j);
            childNode.loadTaskRunDescriptor();
            loadTaskRunDescriptors(childNode);
        }
    }

    public void updateStatus() {
        final ArrayList<SegmentNode> list = getNodesAtLevel(0);
        for (int i = 0; i < list.size(); ++i) {
            final SegmentNode segmentNode = list.get(i);
            updateStatusSegmentNode(segmentNode);
        }
    }

    private static void updateStatusSegmentNode(final SegmentNode segmentNode) {
        segmentNode.updateStatus();
        for (int j = 0; j < segmentNode.getChildNodes().size(); ++j) {
            final SegmentNode childNode = segmentNode.getChildNodes().get(j);
            childNode.updateStatus();
            updateStatusSegmentNode(childNode);
        }
    }

    /**
     * Stops at the first top-level subtree that reports a dirty icon.
     */
    public boolean isAnySegmentDirty() {
        final ArrayList<SegmentNode> list = getNodesAtLevel(0);
        for (int i = 0; i < list.size(); ++i) {
            final SegmentNode segmentNode = list.get(i);
            if (isSegmentIconOrChildrenDirty(segmentNode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once setWorkflowDescriptor has registered at least one node.
     */
    public boolean hasAnySegmentWorkflows() {
        return !workflowDescriptorSegmentNodeMap.isEmpty();
    }

    /**
     * True if this node or any descendant has dirty icon info; a leaf only checks itself.
     */
    private static boolean isSegmentIconOrChildrenDirty(final SegmentNode segmentNode) {
        // 1st condition
        if (segmentNode.isIconInfoDirty()) {
            return true;
        }

        // 2nd condition
        if (!segmentNode.isLeaf()) {
            for (int i = 0; i < segmentNode.getChildNodes().size(); ++i) {
                boolean dirty = isSegmentIconOrChildrenDirty(segmentNode.getChildNodes().get(i));
                if (dirty) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new list in insertion order, so callers may change it freely; a level beyond the
     * array throws ArrayIndexOutOfBoundsException.
     */
    public ArrayList<SegmentNode> getNodesAtLevel(final int level)
    {
        final Map<String, SegmentNode> groupNodes = nodeMap[level];
        final ArrayList<SegmentNode> nodes = new ArrayList<SegmentNode>();
        for (Iterator<String> iterator = groupNodes.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();
            final SegmentNode groupNode = groupNodes.get(key);
            nodes.add(groupNode);
        }
        return nodes;
    }

    /**
     * A null file yields an empty topology; a DataStoreException from unmarshalling or building is
     * logged and the topology is returned as far as it got, so callers never see that exception
     * from here.
     */
    public static Topology createFromCastor(ConfigFile configFile, final WorkflowDescriptors workflowDescriptors) throws DataStoreException {
        log.debug("Start init of topology");
        if (configFile == null)
            return new Topology(workflowDescriptors);
        final Topology topology = new Topology(workflowDescriptors);
        try {
            final TopologyComplexType topologyComplexType = configFile.unmarshal(TopologyComplexType.class);
            return topology.createTopology(topologyComplexType, 0);
        }
        catch(DataStoreException e) {
            log.error(e.getMessage(), e);
            return topology;
        }
    }

    /**
     * Each top-level entry becomes a group node stored at level 0, while its subtree is built from
     * level 1 downward; the linking passes then run once over all levels.
     */
    public Topology createTopology(final TopologyComplexType topologyComplexType, final int level) throws DataStoreException
    {
        enableAutoRun = topologyComplexType.getEnableAutoRun();

        final String[] childNodesIds = new String[topologyComplexType.getNodesCount()];

        extendNodeMap(level);

        final int count = topologyComplexType.getNodesCount();
        for (int i = 0; i < count; ++i) {
            final Node node = createGroupNode(topologyComplexType.getNodes(i), level + 1);
            node.setLevel(level);
            childNodesIds[i] = node.getId();

            final SegmentNode segmentNode = new SegmentNode(node);
            nodeMap[level].put(node.getId(), segmentNode);
        }

        // Order matters: flow links between nodes must exist before setConnectivityGroupNodes
        // derives group links from them, and the group/child links feed the ancestor lookups used
        // there.
        setWorkflowDescriptor();
        setConnectivityLeaveNodes();
        setGroupAndChildNodes();
        setConnectivityGroupNodes();

        return this;
    }

    private void initMap() {
        // Generic arrays can't be created directly, so raw LinkedHashMap arrays are used here and
        // in extendNodeMap.
        nodeMap = new LinkedHashMap[2];
        nodeMap[0] = new LinkedHashMap<String, SegmentNode>();
        nodeMap[1] = new LinkedHashMap<String, SegmentNode>();
    }

    /**
     * Adds one map at the end when level is the first index past the array; callers go one level
     * deeper at a time, so no gap appears. Example: length 2 and level 2 give a new array of
     * length 3, with maps 0 and 1 copied and map 2 new.
     */
    private void extendNodeMap(int level) {
        if (level + 1 <= nodeMap.length)
            return;
        final LinkedHashMap<String, SegmentNode>[] newNodeMap = new LinkedHashMap[level + 1];
        for (int i = 0; i < nodeMap.length; ++i)
            newNodeMap[i] = nodeMap[i];
        newNodeMap[newNodeMap.length - 1] = new LinkedHashMap<String, SegmentNode>();
        nodeMap = newNodeMap;
    }

    /**
     * Walks from the deepest level up, so each shared list holds deeper nodes before shallower
     * ones and keeps insertion order within a level.
     */
    private void setWorkflowDescriptor() throws DataStoreException {
        for (int i = nodeMap.length - 1; i >= 0; --i) {
            final Set<String> keySet = nodeMap[i].keySet();
            for (final Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
                final SegmentNode segmentNode = getNode(iterator.next());

                if (segmentNode.getNode().getWorkflowId() == null) {
                    continue;
                }

                final WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(segmentNode.getNode().getWorkflowId());

                final ArrayList<SegmentNode> list;
                if (workflowDescriptorSegmentNodeMap.containsKey(workflowDescriptor)) {
                    list = workflowDescriptorSegmentNodeMap.get(workflowDescriptor);
                } else {
                    list = new ArrayList<SegmentNode>();
                }
                list.add(segmentNode);
                workflowDescriptorSegmentNodeMap.put(workflowDescriptor, list);

                segmentNode.setWorkflowDescriptor(workflowDescriptor);
            }
        }
    }

    /**
     * Returns null when no node uses the descriptor; the returned list is the stored one, not a
     * copy.
     */
    public ArrayList<SegmentNode> getSegmentNodesByWorkflowDescriptor(final WorkflowDescriptor workflowDescriptor) {
        return workflowDescriptorSegmentNodeMap.get(workflowDescriptor);
    }

    private void setGroupAndChildNodes() throws DataStoreException {
        for (int i = nodeMap.length - 1; i >= 0; --i) {
            final Set<String> keySet = nodeMap[i].keySet();
            for (final Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
                final SegmentNode segmentNode = getNode(iterator.next());

                // Top-level nodes get no group id here, so getNode finds nothing for them and they
                // get a null group node.
                final SegmentNode groupNode = getNode(segmentNode.getNode().getGroupId());
                segmentNode.setGroupNode(groupNode);

                final String[] childNodes = segmentNode.getNode().getChildNodesIds();
                if (childNodes == null)
                    continue;

                for (int j = 0; j < childNodes.length; ++j) {
                    final SegmentNode childNode = getNode(childNodes[j]);
                    segmentNode.addChildNodes(childNode);
                }
            }
        }
    }

    /**
     * Runs over every level, but only leaves get previous ids set in this class; an id that
     * matches no node is skipped, and each found link is recorded in both directions.
     */
    private void setConnectivityLeaveNodes() throws DataStoreException {
        for (int i = nodeMap.length - 1; i >= 0; --i) {

            final Set<String> keySet = nodeMap[i].keySet();
            for (final Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {

                final SegmentNode currentSegmentNode = nodeMap[i].get(iterator.next());

                final String[] previousNodes = (currentSegmentNode.getNode()).getPreviousNodesIds();

                if (previousNodes == null)
                    continue;

                for (int j = 0; j < previousNodes.length; ++j) {
                    final SegmentNode previousNode = getNode(previousNodes[j]);

                    if (previousNode == null)
                        continue;

                    currentSegmentNode.addPreviousNode(previousNode);
                    previousNode.addNextNode(currentSegmentNode);
                }
            }
        }
    }

    /**
     * The group's child ids must be non-null, which the caller checks. For each child's next (or
     * previous) node, it takes that node's ancestor at the group's own level and links the group
     * to it. Example: group A has child a1, and a1's next node b1 lies under group B at the same
     * level, so A gets B as next. If b1 lay under A too, the ancestor is A itself and is skipped.
     */
    private void determineConnectivityGroupNode(final SegmentNode groupNode, final boolean findNextNode) throws DataStoreException {
        SegmentNode childNode;
        final String[] childNodes = groupNode.getNode().getChildNodesIds();

        for (int j = 0; j < childNodes.length; ++j) {

            childNode = getNode(childNodes[j]);

            if (findNextNode) {

                if (childNode.getNextNodes() == null)
                    continue;
                for (int k = 0; k < childNode.getNextNodes().size(); ++k) {

                    final SegmentNode nextNode = childNode.getNextNodes().get(k);

                    final SegmentNode groupSegmentNodeAtSameLevel = nextNode.getSegmentNodeAtLevel(groupNode.getNode().getLevel());
                    // The linked node may have no ancestor at this level, for example when it sits
                    // higher in the tree; no group link is made then.
                    if (groupSegmentNodeAtSameLevel == null)
                        continue;

                    // a group is not connected to itself
                    if (((Object) groupSegmentNodeAtSameLevel).equals(groupNode))
                        continue;

                    groupNode.addNextNode(groupSegmentNodeAtSameLevel);
                }
            }
            else {

                if (childNode.getPreviousNodes() == null)
                    continue;

                for (int k = 0; k < childNode.getPreviousNodes().size(); ++k) {

                    final SegmentNode previousNode = childNode.getPreviousNodes().get(k);

                    final SegmentNode groupSegmentNodeAtSameLevel = previousNode.getSegmentNodeAtLevel(groupNode.getNode().getLevel());
                    if (groupSegmentNodeAtSameLevel == null)
                        continue;

                    if (((Object) groupSegmentNodeAtSameLevel).equals(groupNode))
                        continue;

                    groupNode.addPreviousNode(groupSegmentNodeAtSameLevel);
                }
            }
        }
    }

    /**
     * Deepest level first, so a subgroup's own group links already exist when its parent reads
     * them as a child's next/previous nodes. Each group is handled in both directions, and the
     * group at the other end gets the matching link when its own turn comes.
     */
    private void setConnectivityGroupNodes() throws DataStoreException {
        for (int i = nodeMap.length - 1; i >= 0; --i) {
            final Set<String> keySet = nodeMap[i].keySet();

            for (final Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {

                final SegmentNode currentNode = nodeMap[i].get(iterator.next());

                if(currentNode.getNode().getChildNodesIds() != null && currentNode.getNode().getChildNodesIds().length > 0) {
                    determineConnectivityGroupNode(currentNode, true);
                    determineConnectivityGroupNode(currentNode, false);
                }
            }
        }
    }

    /**
     * Searches from level 0 down and returns the first match, or null if no level holds the id.
     */
    public SegmentNode getNode(final String id) {
        for (int i = 0; i < nodeMap.length; ++i)
            if (nodeMap[i].containsKey(id))
                return nodeMap[i].get(id);
        return null;
    }

    private void validateWorkflowId(final String workflowId) throws DataStoreException {
        if (workflowDescriptors.get(workflowId) == null)
            throw new DataStoreException("Invalid workflow id " + workflowId + ". This workflowId does not exist");
    }

    /**
     * level is where this group's children go; the caller sets the group's own level and stores
     * it. Child ids list leaves first, then subgroups, each in config order.
     */
    private Node createGroupNode(final NodesComplexType nodesComplexType, final int level) throws DataStoreException {

        extendNodeMap(level);

        final Node groupNode = new Node();

        final String id = TextUtils.intern(nodesComplexType.getId());
        assert id != null;
        groupNode.setId(id);
        // A group without its own workflow id gets the id of WorkflowDescriptor.NONE, so it is
        // still picked up by setWorkflowDescriptor.
        final String workflowId = TextUtils.intern(nodesComplexType.getWorkflowId(), WorkflowDescriptor.NONE.getId());
        groupNode.setWorkflowId(workflowId);
        groupNode.setMapExtendId(TextUtils.intern(nodesComplexType.getMapExtentId()));
        if (nodesComplexType.getSharedNodeOptionsGroup() != null) groupNode.setAreaId(nodesComplexType.getSharedNodeOptionsGroup().getAreaId());
        if (nodesComplexType.getSharedNodeOptionsGroup() != null) groupNode.setUrl(nodesComplexType.getSharedNodeOptionsGroup().getUrl());
        final String name = TextUtils.intern(nodesComplexType.getName(), id);
        groupNode.setName(name);

        // the binding keeps one choice per repeat; gather their nodes and groups into one
        final NodesComplexTypeChoice nodesComplexTypeChoice = new NodesComplexTypeChoice();
        for (final NodesComplexTypeChoice choice : nodesComplexType.getNodesComplexTypeChoice()) {
            for (final NodeComplexType node : choice.getNode()) nodesComplexTypeChoice.addNode(node);
            for (final NodesComplexType nodes : choice.getNodes()) nodesComplexTypeChoice.addNodes(nodes);
        }

        // One slot per leaf and per subgroup, filled in that order through pos.
        final String[] childNodes = new String[nodesComplexTypeChoice.getNodeCount() + nodesComplexTypeChoice.getNodesCount()];

        int pos = 0;
        for (int i = 0; i < nodesComplexTypeChoice.getNodeCount(); ++i) {
            final Node leaveNode = createLeaveNode(nodesComplexTypeChoice.getNode(i), level);
            leaveNode.setGroupId(groupNode.getId());
            childNodes[pos] = leaveNode.getId();
            ++pos;
        }
        for (int i = 0; i < nodesComplexTypeChoice.getNodesCount(); ++i) {
            // The subgroup is stored at this level, but its own children go one level deeper.
            final int newLevel = level + 1;
            final Node node = this.createGroupNode(nodesComplexTypeChoice.getNodes(i), newLevel);
            childNodes[pos] = node.getId();

            node.setLevel(level);
            node.setGroupId(groupNode.getId());
            final SegmentNode segmentNode = new SegmentNode(node);

            // Runs after the subgroup's subtree is built, so an id clash with any node at any
            // level, including its own descendants, throws.
            checkId(node.getId());
            nodeMap[level].put(node.getId(), segmentNode);
            ++pos;
        }
        groupNode.setChildNodesIds(childNodes);
        return groupNode;
    }

    private Node createLeaveNode(final NodeComplexType nodeComplexType, final int level) throws DataStoreException {
        final Node node = new Node();

        final String id = TextUtils.intern(nodeComplexType.getId());
        assert id != null;
        node.setId(id);
        node.setLevel(level);
        node.setRunLocal(nodeComplexType.getLocalRun());
        final String name = TextUtils.intern(nodeComplexType.getName(), id);
        node.setName(name);
        // A leaf may have no workflow; only an id that is present is checked against the known
        // descriptors.
        node.setWorkflowId(TextUtils.intern(nodeComplexType.getWorkflowId()));

        if (nodeComplexType.getWorkflowId() != null)
            validateWorkflowId(nodeComplexType.getWorkflowId());

        node.setNextNodeId(TextUtils.intern(nodeComplexType.getNextNodeId()));

        final String[] ids = new String[nodeComplexType.getPreviousNodeIdCount()];

        for (int i = 0; i < nodeComplexType.getPreviousNodeIdCount(); ++i) {
            ids[i] = TextUtils.intern(nodeComplexType.getPreviousNodeId(i));
        }

        node.setPreviousNodesIds(ids);

        // Same-level duplicates get this message; checkId below then also rejects an id already
        // used at any other level.
        if (nodeMap[level].containsKey(node.getId()))
            throw new DataStoreException("Id " + node.getId() + " is defined twice in the topology.xml file.");

        node.setMapExtendId(TextUtils.intern(nodeComplexType.getMapExtentId()));
        if (nodeComplexType.getSharedNodeOptionsGroup() != null) node.setAreaId(nodeComplexType.getSharedNodeOptionsGroup().getAreaId());
        if (nodeComplexType.getSharedNodeOptionsGroup() != null) node.setUrl(nodeComplexType.getSharedNodeOptionsGroup().getUrl());
        node.setLocations(nodeComplexType.getLocationId());

        final SegmentNode segmentNode = new SegmentNode(node);

        checkId(node.getId());
        nodeMap[level].put(node.getId(), segmentNode);
        return node;
    }

    /**
     * Throws if the id is present at any level, so ids must be unique across the whole tree.
     */
    private void checkId(String id) throws DataStoreException {
        for (int i = 0; i < nodeMap.length; ++i)
            if (nodeMap[i].containsKey(id))
                throw new DataStoreException("Id " + id + " is not unique");
    }
}
