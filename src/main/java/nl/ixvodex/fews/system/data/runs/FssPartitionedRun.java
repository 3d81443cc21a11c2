/*
 * Holds the partition number and partition count of a partitioned run. These are kept globally, or
 * per UnitTestThreadGroup when the calling thread belongs to one, so tests can run with separate
 * settings side by side. getLoopRange turns them into the inclusive range of item indexes a
 * partition should handle.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.UnitTestThreadGroup;

public final class FssPartitionedRun {
    private FssPartitionedRun() {
    }

    private static final Map<UnitTestThreadGroup, Short> PARTITIONS = new ConcurrentHashMap<>();
    private static final Map<UnitTestThreadGroup, Short> PARTITION_COUNTS = new ConcurrentHashMap<>();

    /**
     * Without any setter call, the defaults of -1 and 0 make isPartitioned false.
     */
    private static volatile short partition = -1;
    private static volatile short partitionCount = 0;

    public static short getPartition() {
        UnitTestThreadGroup unitTestThreadGroup = UnitTestThreadGroup.getCurrent();
        // A test thread group that has set nothing gets the same defaults as the global case, not
        // the global values.
        if (unitTestThreadGroup != null) return PARTITIONS.getOrDefault(unitTestThreadGroup, (short) -1);
        return partition;
    }

    public static short getPartitionCount() {
        UnitTestThreadGroup unitTestThreadGroup = UnitTestThreadGroup.getCurrent();
        if (unitTestThreadGroup != null) return PARTITION_COUNTS.getOrDefault(unitTestThreadGroup, (short) 0);
        return partitionCount;
    }

    public static boolean isPartitioned() {
        return getPartitionCount() > 0;
    }

    public static void setPartitionCount(final int value) {
        setPartitionCount(MathUtils.toShortExact(value));
    }

    public static void setPartitionCount(final short partitionCount) {
        UnitTestThreadGroup unitTestThreadGroup = UnitTestThreadGroup.getCurrent();
        if (unitTestThreadGroup != null) {
            PARTITION_COUNTS.put(unitTestThreadGroup, partitionCount);
        } else {
            FssPartitionedRun.partitionCount = partitionCount;
        }
    }

    public static void setPartition(final int value) {
        setPartition(MathUtils.toShortExact(value));
    }

    public static void setPartition(final short partition) {
        UnitTestThreadGroup unitTestThreadGroup = UnitTestThreadGroup.getCurrent();
        if (unitTestThreadGroup != null) {
            PARTITIONS.put(unitTestThreadGroup, MathUtils.toShortExact(partition));
        } else {
            FssPartitionedRun.partition = partition;
        }
    }

    public static IntRange getLoopRange(final TaskRunTime taskRunTime, final IntRange partitionRange, final int itemCount, final boolean unPartitine) {
        // Returns the whole range when unpartitioned. Without an encoded partition sequence, the
        // items are split only when unPartitine is set, using the one-based partition number. With
        // a sequence, the items are split across partitionRange, offset by its minimum, unless
        // that range holds a single partition.
        if (!isPartitioned()) return IntRange.create(0, itemCount - 1);
        if (taskRunTime.getTaskRunDescriptor().getRunTime().getEncodedPartitionSequence() == null) {
            if (isPartitioned() && unPartitine) return getLoopRange(itemCount, getPartition() - 1, getPartitionCount());
            return IntRange.create(0, itemCount - 1);
        }
        if (partitionRange.size() == 1) return IntRange.create(0, itemCount - 1);
        return getLoopRange(itemCount, getPartition() - partitionRange.getMinInt(), partitionRange.size());
    }

    private static IntRange getLoopRange(final int itemCount, final int partition, final int partitionCount) {
        // With 10 items and 3 partitions there are 3 per partition, giving 0..2, 3..5 and 6..9.
        // With fewer items than partitions the quotient is 0, so earlier partitions get 0..-1 and
        // the last gets every item.
        final int itemCountPerPartition = itemCount / partitionCount;
        final int start = partition * itemCountPerPartition;
        // the last partition also takes the remainder
        if (partition == partitionCount - 1) return IntRange.create(start, itemCount - 1);
        return IntRange.create(start, start + itemCountPerPartition - 1);
    }
}
