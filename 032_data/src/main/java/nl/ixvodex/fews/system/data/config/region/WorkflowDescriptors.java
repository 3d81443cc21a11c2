/*
 * Builds a region's workflow descriptor list, and the optional workflow node tree that groups it,
 * from every workflow-descriptor config file. create() parses the files in sorted order and
 * gathers three things: descriptors, root node definitions and group node definitions. It then
 * passes the node definitions to WorkflowNode.create, which can add inline descriptors to the
 * shared id map. The descriptor array is fixed once constructed. Lookup by id tries a hashed set
 * first, then falls back to a concurrent side set that only the unit-test builder fills; index
 * positions past the fixed array continue into the side array.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.GroupNodeComplexType;
import nl.ixvodex.fews.castor.WorkflowDescriptorComplexType;
import nl.ixvodex.fews.castor.WorkflowDescriptorsComplexType;
import nl.ixvodex.fews.castor.WorkflowNodeComplexType;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AtomicSparseArray;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UnmodifiableSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class WorkflowDescriptors implements CollectionMemorySizeProvider, UnmodifiableList<WorkflowDescriptor>, None {
	public static final Clasz<WorkflowDescriptors> clasz = Clasz.get(WorkflowDescriptors.class);

	private static final Logger log = LogManager.getLogger();

	/**
	 * Empty instance returned when the region has no descriptor files; isNone and toString
	 * recognise it by identity.
	 */
	public static final WorkflowDescriptors NONE = new WorkflowDescriptors();

	/**
	 * Hashed copy of array keyed by the hash of each descriptor id, used for the fast path of
	 * get(String).
	 */
	private final UnmodifiableSet<WorkflowDescriptor> set;
	private final WorkflowDescriptor[] array;
	/**
	 * Side collections filled only through createBuilderForUnitTest; both start empty, so
	 * get(String) skips the map until something is built.
	 */
	private final ConcurrentEntrySet<WorkflowDescriptor> additionalMap = new ConcurrentEntrySet<>(WorkflowDescriptor.clasz,0);
	private final AtomicSparseArray<WorkflowDescriptor> additionalArray = WorkflowDescriptor.clasz.newAtomicSparseArray(0);
	/**
	 * Either the tree root built from config or a flat root over all descriptors; the
	 * three-argument constructor never leaves it NONE.
	 */
	private final WorkflowNode rootNode;
    private final WorkflowNodes nodes;

    static WorkflowDescriptors create(
        ConfigFileSelection<Type.Regions> regionSelection, ConfigFileSelection<Type.Workflows> selection, TimeSteps steps) {
		Arguments.require.notNull(regionSelection).notNull(steps);

		ConfigFile[] descriptorFiles = regionSelection.getAll(RegionConfigType.WORKFLOW_DESCRIPTORS);
		if (descriptorFiles.length == 0) return NONE;

		// Sorting fixes the processing order, which decides that the first file wins on a
		// duplicate descriptor id and the last file wins on a duplicate group node id.
		Arrays.sort(descriptorFiles);

		WorkflowDescriptor[] workflowDescriptors = WorkflowDescriptor.clasz.emptyArray();
		// descriptorsById gets only top-level declarations, while allDescriptorsById also receives
		// inline descriptors created during node parsing; a size difference between them later
		// reveals those additions.
		Map<String, WorkflowDescriptor> descriptorsById = new HashMap<>();
        Map<String, WorkflowDescriptor> allDescriptorsById = new HashMap<>();
        ArrayList<WorkflowNodeComplexType> nodeTypes = new ArrayList<>(100);
        // A group with an id already seen replaces the earlier definition but keeps its original
        // insertion position.
        Map<String, GroupNodeComplexType> groupNodeTypesById = new LinkedHashMap<>(100);

		int size = 0;
		for (ConfigFile file : descriptorFiles) {
			WorkflowDescriptorsComplexType specificDescriptors;
			try {
				specificDescriptors = file.unmarshal(WorkflowDescriptorsComplexType.class);
			} catch (Exception e) {
				// A file that cannot be parsed is logged and skipped as a whole; later files are
				// still processed.
				log.error("Config.Error:%s%n%s", e, file);
				continue;
			}

			// Grows the array to fit this file's descriptors; size counts only slots actually
			// filled, because a failed descriptor leaves no entry.
			workflowDescriptors = WorkflowDescriptor.clasz.ensureCapacity(workflowDescriptors, size, size + specificDescriptors.getWorkflowDescriptorCount());

            for (int i = 0, n = specificDescriptors.getWorkflowDescriptorCount(); i < n; i++) {
				WorkflowDescriptorComplexType descriptor = specificDescriptors.getWorkflowDescriptor(i);
				try {
					WorkflowDescriptor wd = WorkflowDescriptor.createFromCastor(descriptor, steps, selection, file);
                    // extend throws DuplicateException when the id is already present; since
                    // descriptorsById is extended first, a duplicate leaves both maps and the
                    // array unchanged and logs both files involved.
                    CollectionUtils.extend(descriptorsById, wd.getId(), wd);
                    CollectionUtils.extend(allDescriptorsById, wd.getId(), wd);
					workflowDescriptors[size++] = wd;
				} catch (DuplicateException e) {
					WorkflowDescriptor wd = (WorkflowDescriptor)e.getExistingValue();
					log.error("Config.Error: duplicate workflow id %s%n%s%n%s",wd.getId(),file,wd.getDescriptorsConfigFile());
				} catch (Exception e) {
					log.error("Config.Error: workflow id %s %s%n%s",descriptor.getId(),e,file);
				}
			}

            // Only the direct node definitions of each file's root node become candidate top-level
            // nodes, concatenated across files.
            if (specificDescriptors.getRootNode() != null) {
                for (int i = 0; i < specificDescriptors.getRootNode().getNodeCount(); i++) {
                    nodeTypes.add(specificDescriptors.getRootNode().getNode(i));
                }
            }

            for (int i = 0 ; i < specificDescriptors.getNodeCount(); i++) {
                groupNodeTypesById.put(specificDescriptors.getNode(i).getId() , specificDescriptors.getNode(i));
            }
        }

        Map<Long, WorkflowNode> nodesById = new LinkedHashMap<>();
        ArrayList<WorkflowNode> workflowRootNodes = new ArrayList<>();
        Map<Long, WorkflowNode> newNodesById = new LinkedHashMap<>();
        // Every definition is built against the same allDescriptorsById and nodesById, so
        // nodesById accumulates every node created, keyed by identity key in creation order; NONE
        // results are skipped.
        for (WorkflowNodeComplexType nodeType : nodeTypes) {
            WorkflowNode newNode = WorkflowNode.create(nodeType, allDescriptorsById, nodesById, groupNodeTypesById, steps, selection, ConfigFile.NONE);
            if (newNode.isNone()) continue;
            workflowRootNodes.add(newNode);
            newNodesById.putAll(nodesById);
        }
        nodesById = newNodesById;

        // With no top-level nodes, NONE is passed as root and the constructor substitutes a flat
        // root holding every descriptor.
        if (workflowRootNodes.isEmpty()) {
            return new WorkflowDescriptors(
                WorkflowDescriptor.clasz.resizeArray(workflowDescriptors, size), WorkflowNodes.NONE, WorkflowNode.NONE);
        }


        // WorkflowNode.create() may have added new descriptors for missing ones
        // so recreate the descriptor list and size if we detect a discrepancy.
        if (descriptorsById.size() != allDescriptorsById.size()) {
            // Merges inline descriptors in without overwriting top-level ones; the rebuilt array
            // follows HashMap order, not file order.
            allDescriptorsById.values().stream().forEach(d -> descriptorsById.putIfAbsent(d.getId(), d));
            workflowDescriptors = WorkflowDescriptor.clasz.newArrayFrom(descriptorsById.values());
            size = workflowDescriptors.length;
        }

        // The top-level nodes go under a synthetic root, and nodes lists every created node,
        // nested ones included.
        WorkflowNode rootNode = WorkflowNode.createAllNodesRootNode(workflowRootNodes);
        WorkflowNodes nodes = WorkflowNodes.createWorkflowNodes(
            WorkflowNode.clasz.newArrayFrom(nodesById.values()));

        return new WorkflowDescriptors(
            WorkflowDescriptor.clasz.resizeArray(workflowDescriptors, size), nodes, rootNode);
	}

    private WorkflowDescriptors(WorkflowDescriptor[] array, WorkflowNodes nodes, WorkflowNode rootNode) {
		Arguments.require.notNull(array);
		this.set = new UnmodifiableSet<>(WorkflowDescriptor.clasz.copyOfArray(array), d -> d.getId().hashCode());
		this.array = array;
        this.nodes = nodes;
        // Example: with no configured tree, a region with descriptors A and B gets a root whose
        // own descriptors are A and B and which has no child nodes.
        this.rootNode = rootNode.isNone() ? WorkflowNode.createAllWorkflowRootNode(array) : rootNode;
	}

	@NoneConstructor(ReferencesOtherNones.YES)
	private WorkflowDescriptors() {
		array = WorkflowDescriptor.clasz.emptyArray();
		// The empty set is built without an id hash function.
		set = new UnmodifiableSet<>(array);
        rootNode = WorkflowNode.NONE;
        nodes = WorkflowNodes.NONE;
	}

    public WorkflowNodes getNodes() {
        return nodes;
    }

    public WorkflowNode getRootNode() {
        return rootNode;
    }


    @Nullable
	public WorkflowDescriptor get(String id) {
		Arguments.require.notNull(id);

		// Fast lookup from initial array.
		WorkflowDescriptor wd = this.set.get(id.hashCode(), id, WorkflowDescriptor::idEquals);
		if (wd != null) return wd;

		// Skip slower lookup if there are no additional ones.
		if (additionalArray.isEmpty()) return null;

		// Lookup from additional concurrent set.
		return this.additionalMap.get(id);
	}

	@Override
	public WorkflowDescriptor get(final int index) {
		// Example: with 3 fixed and 2 added descriptors, index 4 gives j = 1, the second
		// descriptor built by the test builder; index 5 throws.
		if (index < array.length) return array[index];

		final int j = index - array.length;
		if (j < additionalArray.length()) return additionalArray.get(j);

		throw new IllegalArgumentException("index >= size()");
	}

	@Override
	public boolean contains(WorkflowDescriptor item) {
		// Compares by identity, so a different descriptor object with the same id is not
		// contained, and NONE never is.
		return !item.isNone() && get(item.getId()) == item;
	}

	@Override
	public int size() {
		return array.length + additionalArray.length();
	}

	@Override
	public int  getMaxElementsPerBucket() {
		return 1;
	}

	@Override
	public String toString() {
		if (this == NONE) return "NONE";
		// Reports only the fixed array length, not the descriptors added later.
		return String.format("size=%d", array.length);
	}

	@Override
	public long getMemorySize() {
		// Returns 0 when this instance was already counted, so a shared instance adds to a total
		// only once.
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
		return clasz.getShallowMemorySize() +
		MemorySizeUtils.sizeOf(array) +
		additionalArray.getShallowMemorySize() +
		set.getShallowMemUsage() +
		MemorySizeUtils.getShallowSizeOf(additionalMap) +
		rootNode.getMemorySize();
	}

	WorkflowDescriptor.Builder createBuilderForUnitTest() {
		return new WorkflowDescriptor.Builder() {
			@Override
			public WorkflowDescriptor build() {
				// Holding the lock keeps the map and array additions paired, so concurrent
				// builders cannot leave get(int) and get(String) disagreeing.
				synchronized (additionalMap) { // Only needed for unit tests
					WorkflowDescriptor wd = new WorkflowDescriptor(this);
					additionalMap.extend(wd);
					additionalArray.add(wd);
					return wd;
				}
			}
		};
	}

	public boolean isAnyAllowEnsembleMemberSelection() {
		// Looks only at the fixed array, not at descriptors added through the test builder.
		return ObjectArrayUtils.anyMatch(array, WorkflowDescriptor::isAllowEnsembleMemberSelection);
	}

	@Override public boolean isNone() { return this == NONE; }
}
