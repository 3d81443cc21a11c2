/*
 * Holds an ordered list of workflow nodes backed by an array, plus a set of the nodes' identity
 * keys, so that membership by node is a set lookup rather than a scan. createWorkflowNodes turns
 * empty input into the shared NONE instance, and size, toString and isNone treat NONE specially.
 * Equality compares hash codes first and then the elements in order.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CachedHashCode;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;

@Immutable
public final class WorkflowNodes extends CachedHashCode<WorkflowNodes> implements UnmodifiableList<WorkflowNode>, MemorySizeProvider, None {
    public static final Clasz<WorkflowNodes> clasz = Clasz.get(WorkflowNodes.class);
    public static final WorkflowNodes NONE = new WorkflowNodes();

    /**
     * Filled once in the constructor from each node's getIdentityKey_2, so contains(WorkflowNode)
     * answers by key, not by object equality; NONE leaves it empty.
     */
    private final IntSet identities = new IntSet(); // use fast checks to minimize run time of contains methods
    private final WorkflowNode[] array;

    @NoneConstructor(ReferencesOtherNones.NO)
    private WorkflowNodes() {
        array = Clasz.get(WorkflowNode.class).emptyArray();
    }

    /**
     * A zero-length array returns NONE, so all empty lists share one instance; a null array fails
     * the notNull check before its length is read.
     */
    static WorkflowNodes createWorkflowNodes(WorkflowNode[] array) {
        Arguments.require.notNull(array);
        return array.length == 0 ? NONE : new WorkflowNodes(array);
    }

    @SuppressWarnings("CopyConstructorMissesField")
    WorkflowNodes(WorkflowNode[] array) {
        this.array = ObjectUtils.unsafe(array);
        for (WorkflowNode workflowNode : array)
            identities.extend(workflowNode.getIdentityKey_2());
    }

    @Override
    public int size() {
        return this == NONE ? 0 : array.length;
    }

    @Override
    public WorkflowNode get(int index) {
        return array[index];
    }

    @Override
    public boolean fastEquals(@Nullable WorkflowNodes o) {
        if (this == o) return true;
        if (o == null) return false;
        // Unequal hash codes reject quickly; only when the hashes match are the elements compared
        // pairwise in order, so the same nodes in a different order are not equal.
        return hashCode() == o.hashCode() && Arrays.equals(array, o.array);
    }

    protected int calculateHashCode() {
        return Arrays.hashCode(array);
    }

    @Override
    public boolean contains(WorkflowNode key) {
        return identities.contains(key.getIdentityKey_2());
    }

    public boolean contains(WorkflowDescriptor workflowDescriptor) {
        for (WorkflowNode workflowNode : array)
            if (workflowNode.containsWorkflowDescriptor(workflowDescriptor)) return true;
        return false;
    }

    @Override
    public String toString() {
        return this == NONE ? "NONE" : String.format("size=%d", array.length);
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when this instance was already counted, so a list reachable from several
        // owners adds its size only once.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;

        long memorySize = clasz.getShallowMemorySize();
        memorySize += MemorySizeUtils.sizeOf(array);
        memorySize += identities.getMemorySize();
        return memorySize;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}
