/*
 * Represents a node in the workflow tree: a named group that holds workflow descriptors and child
 * nodes, built from parsed config elements. Nodes are built bottom-up.
 * createWorkflowNodeFromCastor first gathers contents through collectChildren, which recurses into
 * nested nodes and inlines referenced group nodes. It then constructs the node and wires parent,
 * children and descriptors through one-shot init methods. Each node receives a process-wide
 * increasing identity key under which it is registered in the caller's nodesById map. Two
 * factories build the synthetic "root" nodes that WorkflowDescriptors uses.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.GroupNodeComplexType;
import nl.ixvodex.fews.castor.NodeElementsChoiceItem;
import nl.ixvodex.fews.castor.TreeNodeComplexType;
import nl.ixvodex.fews.castor.WorkflowNodeComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;
import nl.ixvodex.util.WildcardPattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class WorkflowNode implements Identifiable, MemorySizeProvider, None {

	public static final Clasz<WorkflowNode> clasz = Clasz.get(WorkflowNode.class);

	private static final Logger log = LogManager.getLogger();


	/**
	 * NEW_IDENTITY is initialised before NONE, so NONE takes key 0 and every later node a distinct
	 * higher key.
	 */
	private final static AtomicInteger NEW_IDENTITY = new AtomicInteger(0);

	public static final WorkflowNode NONE = new WorkflowNode();

	private final int identityKey = NEW_IDENTITY.getAndIncrement();

	@NullForNone private final String id;
	private final String description;
	/**
	 * These four are null after construction and set once each by the init methods; the getters
	 * throw while they are still null.
	 */
	@Nullable private WorkflowNode parentNode = null;
	@Nullable private WorkflowNodes childNodes = null;
	@Nullable private UnmodifiableSet<WorkflowDescriptor> set = null;
	@Nullable private WorkflowDescriptor[] workflowDescriptors = null;

	@NoneConstructor(ReferencesOtherNones.YES)
	private WorkflowNode() {
		this.id = null;
		this.description = "";
		this.childNodes = WorkflowNodes.NONE;
	}

	private WorkflowNode(String id, String description) {
		Arguments.require.notNull(id).notNull(description);
		this.id = id;
		this.description = description;
	}

	private void initParentNode(WorkflowNode parentNode) {
		Arguments.require
			.notNull(parentNode);
		// Each init method fails on a second call, so a node's parent, children or descriptors
		// cannot be reassigned.
		ExceptionUtils.illegalStateWhen(this.parentNode != null,
			"parentNode already initialized");
		this.parentNode = parentNode;
	}

	private void initChildNodes(WorkflowNodes childNodes) {
		Arguments.require
			.notNull(childNodes);
		ExceptionUtils.illegalStateWhen(this.childNodes != null,
			"childNodes already initialized");
		this.childNodes = childNodes;
	}

	private void initChildWorkflowDescriptors(WorkflowDescriptor[] workflowDescriptors) {
		Arguments.require.notNull(workflowDescriptors);
		ExceptionUtils.illegalStateWhen(this.workflowDescriptors != null,
			"childWorkflowDescriptors already initialized");
		this.workflowDescriptors = workflowDescriptors;
		// Keeps the array for listing and a hashed copy keyed by id hash for
		// containsWorkflowDescriptor.
		this.set = new UnmodifiableSet<>(WorkflowDescriptor.clasz.copyOfArray(workflowDescriptors),
			d -> d.getId().hashCode());
	}

	@Override
	@NullForNone
	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public UnmodifiableList<WorkflowDescriptor> getWorkflowDescriptors() {
		return WorkflowDescriptor.clasz.listUnsafe(workflowDescriptors);
	}

	public WorkflowNode getParentNode() {
		// Also throws on NONE, whose parent is never set.
		ExceptionUtils.illegalStateWhen(parentNode == null,
			"initParentNode should be called immediately after construction of WorkflowNode");
		return parentNode;
	}

	public WorkflowNodes getChildNodes() {
		// NONE is answered before the null check so callers get an empty node list.
		if (this == NONE) return WorkflowNodes.NONE;
		ExceptionUtils.illegalStateWhen(childNodes == null,
			"initChildNodes should be called immediately after construction of WorkflowNode");
		return childNodes;
	}

	boolean containsWorkflowDescriptor(WorkflowDescriptor workflowDescriptor) {
		// Checks this node's own descriptors by id first, then asks the child nodes.
		return this.set.get(workflowDescriptor.getId().hashCode(), workflowDescriptor.getId(),
			WorkflowDescriptor::idEquals) != null || childNodes.contains(workflowDescriptor);
	}

	private static void collectChildren(WorkflowNodeComplexType nodeType,
		Map<String, WorkflowDescriptor> workflowDescriptorsById, Set<WorkflowDescriptor> allDescriptorsById, List<WorkflowDescriptor> descriptors, List<WorkflowNode> childNodes,
		Map<Long, WorkflowNode> nodesById, Map<String, GroupNodeComplexType> groupNodesById,
        TimeSteps steps, ConfigFileSelection<Type.Workflows> selection, ConfigFile file) {
		// Each element is one of three kinds: a workflow reference (by id, by id pattern, or an
		// inline definition), a nested node, or the id of a group node.
		for (int i = 0, n = nodeType.getNodeElements().getNodeElementsChoiceCount(); i < n; i++) {
			NodeElementsChoiceItem nodeOrWorkflow = nodeType.getNodeElements().getNodeElementsChoice(i).getNodeElementsChoiceItem();
			if (nodeOrWorkflow.getWorkflowElements() != null) {
				if (nodeOrWorkflow.getWorkflowElements().getWorkflowId() != null) {
					WorkflowDescriptor workflowDescriptor = workflowDescriptorsById.get(nodeOrWorkflow.getWorkflowElements().getWorkflowId());
					// A missing workflow id is logged and skipped; the node is still built without
					// it.
					if (workflowDescriptor == null) {
						log.error("Config.Error: Could not find workflow %s from node %s %n%s",nodeOrWorkflow.getWorkflowElements().getWorkflowId(),((TreeNodeComplexType) nodeType).getName(),file);
					} else {
						descriptors.add(workflowDescriptor);
						allDescriptorsById.add(workflowDescriptor);
					}
				} else if (nodeOrWorkflow.getWorkflowElements().getWorkflowIdPattern() != null) {
					WildcardPattern pattern = new WildcardPattern(nodeOrWorkflow.getWorkflowElements().getWorkflowIdPattern());
					// Adds every descriptor in the map whose id matches, including inline ones
					// created earlier in this parse, in map iteration order.
					workflowDescriptorsById.values().forEach(d -> {
						if (pattern.matches(d.getId())) {
							descriptors.add(d);
							allDescriptorsById.add(d);
						}
					});
				} else {
					try {
						WorkflowDescriptor d = WorkflowDescriptor.createFromCastor(nodeOrWorkflow.getWorkflowElements().getWorkflowDescriptor(),
							steps,
							selection,
							file);
						// Adding to workflowDescriptorsById changes the caller's map, which is how
						// WorkflowDescriptors notices inline descriptors; a duplicate id is logged
						// and the definition dropped.
						CollectionUtils.extend(workflowDescriptorsById,d.getId(),d);
						descriptors.add(d);
					} catch (DuplicateException e) {
						WorkflowDescriptor wd = (WorkflowDescriptor)e.getExistingValue();
						log.error("Config.Error: duplicate workflow id %s%n%s%n%s",wd.getId(),file,wd.getDescriptorsConfigFile());
					} catch (Exception e) {
						log.error("Config.Error: workflow id %s %s%n%s",nodeOrWorkflow.getWorkflowElements().getWorkflowDescriptor().getId(),e,file);
					}
				}
			} else if (nodeOrWorkflow.getNode() != null) {
				WorkflowNode child = createWorkflowNodeFromCastor(nodeOrWorkflow.getNode(),
					workflowDescriptorsById, allDescriptorsById, false, nodesById, groupNodesById,
                    steps, selection, file);
				// A null child, from a failed registration, is left out.
				if (child != null) childNodes.add(child);
			} else {
                String nodeId = nodeOrWorkflow.getNodeId();
                // A group's contents are merged into this node's own lists, adding no tree level;
                // a group referenced in several places produces separate copies each time.
                GroupNodeComplexType grouped = groupNodesById.get(nodeId);
                if (grouped != null) {
                    collectChildren(grouped, workflowDescriptorsById, allDescriptorsById, descriptors, childNodes, nodesById, groupNodesById,
                        steps, selection, file);
                } else {
                    log.error("Config.Error: node %s does not exist.%n%s", nodeId, file);
                }
			}
		}
	}

	static WorkflowNode create(@Nullable WorkflowNodeComplexType workflowNodeType,
                               Map<String, WorkflowDescriptor> workflowDescriptorsById,
                               Map<Long, WorkflowNode> nodesById, Map<String, GroupNodeComplexType> groupNodesById,
                               TimeSteps steps, ConfigFileSelection<Type.Workflows> selection, ConfigFile file) {
		Arguments.require
			.notNull(workflowDescriptorsById);
		// Returns NONE when there are no descriptors at all or no definition, building nothing.
		if (workflowDescriptorsById.isEmpty()) return NONE;
		if (workflowNodeType == null) return NONE;
		// A fresh set per call collects the descriptors this tree references; topLevel true makes
		// the node's parent NONE.
		return createWorkflowNodeFromCastor(workflowNodeType,
			workflowDescriptorsById, new HashSet<>(workflowDescriptorsById.size()), true, nodesById,
            groupNodesById, steps, selection, file);
	}

	static WorkflowNode createAllWorkflowRootNode(WorkflowDescriptor[] workflowDescriptors) {
		// Flat root: all descriptors sit directly on it and it has no child nodes.
		WorkflowNode rootNode = new WorkflowNode("root","");
		rootNode.initParentNode(NONE);
		rootNode.initChildNodes(WorkflowNodes.NONE);
		rootNode.initChildWorkflowDescriptors(workflowDescriptors);
		return rootNode;
	}

	/**
	 * The given nodes already had their parent set to NONE during creation, so their getParentNode
	 * does not return this root.
	 */
	static WorkflowNode createAllNodesRootNode(ArrayList<WorkflowNode> childNodes) {
		WorkflowNode rootNode = new WorkflowNode("root","");
		rootNode.initParentNode(NONE);
		rootNode.initChildWorkflowDescriptors(WorkflowDescriptor.clasz.emptyArray());
		rootNode.initChildNodes(new WorkflowNodes(clasz.newArrayFrom(childNodes)));
		return rootNode;
	}

	@Nullable
	private static WorkflowNode createWorkflowNodeFromCastor(WorkflowNodeComplexType nodeType,
		Map<String, WorkflowDescriptor> workflowDescriptorsById, Set<WorkflowDescriptor> allWorkflowDescriptors,
		boolean topLevel,
		Map<Long, WorkflowNode> nodesById, Map<String, GroupNodeComplexType> groupNodesById,
        TimeSteps steps, ConfigFileSelection<Type.Workflows> selection, ConfigFile file) {
        assert nodeType instanceof TreeNodeComplexType;
		// Names are interned for use as ids, and a missing description becomes "".
		String id = TextUtils.intern(((TreeNodeComplexType) nodeType).getName());
		String description = TextUtils.intern(nodeType.getNodeElements().getDescription(),"");
		List<WorkflowNode> childNodes = new ArrayList<>();
		List<WorkflowDescriptor> descriptors = new ArrayList<>();
		// Children are built first so the parent can be constructed with its complete contents.
		collectChildren(nodeType, workflowDescriptorsById, allWorkflowDescriptors, descriptors, childNodes, nodesById, groupNodesById, steps,selection,file);
		WorkflowNodes children = WorkflowNodes.createWorkflowNodes(clasz.newArrayFrom(childNodes));
		WorkflowNode node = new WorkflowNode(id, description);
		// Non-top-level nodes get their parent here, once, from the node that contains them.
		children.forEach(c -> c.initParentNode(node));
		node.initChildNodes(children);
		node.initChildWorkflowDescriptors(WorkflowDescriptor.clasz.newArrayFrom(descriptors));
		try {
			// extend throws when the identity key is already registered; the node is then logged
			// and discarded, and a top-level node gets parent NONE only after registration
			// succeeds.
			CollectionUtils.extend(nodesById, (long) node.identityKey, node);
			if (topLevel) node.initParentNode(NONE);
			return node;
		} catch (DuplicateException e) {
			log.error("Config.Error: Duplicate node %s  used%n%s",node.id,file);
			return null;
		}
	}

	public int getIdentityKey_2() {
		return identityKey;
	}

	@Override
	public String toString() {
		if (this == NONE) return "none";
		return id;
	}

	@Override
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		// Counts the children but only the shallow size of the descriptor array, not the
		// descriptors themselves.
		return clasz.getShallowMemorySize() +
		childNodes.getMemorySize() +
		MemorySizeUtils.getShallowSizeOf(workflowDescriptors);
	}

	@Override public boolean isNone() { return this == NONE; }
}
