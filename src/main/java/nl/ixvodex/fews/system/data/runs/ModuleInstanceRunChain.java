/*
 * Walks a module instance run descriptor back through its previous descriptors and collects their
 * task run descriptors into a hash set, and their byte hash codes into an int set, for membership
 * tests. The walk ends at the ModuleInstanceRunDescriptor.NONE sentinel. Equality and hash code
 * depend only on the front descriptor, which is compared by identity. NONE is an empty chain that
 * equals only itself.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.util.IntSet;

public final class ModuleInstanceRunChain {
    public static final ModuleInstanceRunChain NONE = new ModuleInstanceRunChain();

    private final ModuleInstanceRunDescriptor frontModuleInstanceRunDescriptor;
    private final Set<TaskRunDescriptor> set;
    private final IntSet taskRunByteHashCodeSet;

    public ModuleInstanceRunChain() {
        this.frontModuleInstanceRunDescriptor = ModuleInstanceRunDescriptor.NONE;
        this.set = new HashSet<TaskRunDescriptor>(0);
        this.taskRunByteHashCodeSet = new IntSet(0);
    }

    public ModuleInstanceRunChain(final ModuleInstanceRunDescriptor frontModuleInstanceRunDescriptor) {
        this.frontModuleInstanceRunDescriptor = frontModuleInstanceRunDescriptor;
        // count the descriptors in the chain
        int size = 1;
        // Counts the front as one and then each previous descriptor before the sentinel; front,
        // p1, NONE gives 2. The sets are presized with this count, but duplicate task runs
        // collapse, so size() can be smaller.
        for (ModuleInstanceRunDescriptor descriptor = frontModuleInstanceRunDescriptor; (descriptor = descriptor.getPreviousModuleInstanceRunDescriptor()) != ModuleInstanceRunDescriptor.NONE; )
            size++;
        this.set = new HashSet<TaskRunDescriptor>(size);
        set.add(frontModuleInstanceRunDescriptor.getTaskRunDescriptor());
        this.taskRunByteHashCodeSet = new IntSet(size);
        taskRunByteHashCodeSet.add(frontModuleInstanceRunDescriptor.getTaskRunDescriptor().byteHashCode());

        // The same walk as the count, now adding each previous descriptor's task run and its byte
        // hash.
        for (ModuleInstanceRunDescriptor descriptor = frontModuleInstanceRunDescriptor; (descriptor = descriptor.getPreviousModuleInstanceRunDescriptor()) != ModuleInstanceRunDescriptor.NONE; ) {
            set.add(descriptor.getTaskRunDescriptor());
            taskRunByteHashCodeSet.add(descriptor.getTaskRunDescriptor().byteHashCode());
        }
    }

    public boolean contains(final TaskRunDescriptor taskRunDescriptor) {
        return set.contains(taskRunDescriptor);
    }

    public boolean containsTaskRunByteHashCode(final byte taskRunByteHashCode) {
        // The byte argument is widened to int, matching the way the values were added.
        return taskRunByteHashCodeSet.contains(taskRunByteHashCode);
    }

    public ModuleInstanceRunDescriptor getFrontModuleInstanceRunDescriptor() {
        return frontModuleInstanceRunDescriptor;
    }

    public int size() {
        return set.size();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The NONE singleton is unequal to every other chain, including ones built with the
        // no-argument constructor.
        if (this == NONE || o == NONE) {
            return false;
        }
        if (o == null) {
            return false;
        }
        // quick tests
        if (hashCode() != o.hashCode()) {
            return false;
        }
        if (ModuleInstanceRunChain.class != o.getClass()) {
            return false;
        }

        return equals((ModuleInstanceRunChain) o);
    }

    public boolean equals(final ModuleInstanceRunChain o) {
        if (this == o) {
            return true;
        }
        if (this == NONE || o == NONE) {
            return false;
        }
        if (o == null) {
            return false;
        }
        // Identity, not equals, so chains from equal but distinct front descriptors differ.
        if (o.frontModuleInstanceRunDescriptor != frontModuleInstanceRunDescriptor) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return frontModuleInstanceRunDescriptor.hashCode();
    }
}
