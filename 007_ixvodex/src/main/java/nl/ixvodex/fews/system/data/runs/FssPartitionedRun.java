/*
 * Keeps the current partition number and partition count of a partitioned run, and works out from
 * them which slice of ensemble indices a task loops over. In release mode the values live in
 * static volatile fields shared by the whole process. Otherwise they are kept per ThreadGroup, so
 * each thread group sees only its own values and falls back to partition -1 and count 0. Outside
 * release mode the setters must therefore run in the same thread group as the later readers.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.SystemUtils;

public final class FssPartitionedRun {

    private static final Map<ThreadGroup, Integer> PARTITIONS = new ConcurrentHashMap<>();
    private static final Map<ThreadGroup, Integer> PARTITION_COUNTS = new ConcurrentHashMap<>();

    private static volatile int partition = -1;
    private static volatile int partitionCount = 0;

    private static final boolean releaseMode = SystemUtils.isReleaseMode(FssPartitionedRun.class);

    private FssPartitionedRun() {
    }

    public static int getPartition() {
        if (!releaseMode) {
            return PARTITIONS.getOrDefault(Thread.currentThread().getThreadGroup(), -1);
        }
        return partition;
    }

    public static int getPartitionCount() {
        if (!releaseMode) {
            return PARTITION_COUNTS.getOrDefault(Thread.currentThread().getThreadGroup(), 0);
        }
        return partitionCount;
    }

    public static boolean isPartitioned() {
        return getPartitionCount() > 0;
    }

    public static void setPartitionCount(int partitionCount) {
        if (!releaseMode) {
            PARTITION_COUNTS.put(Thread.currentThread().getThreadGroup(), partitionCount);
        } else {
            FssPartitionedRun.partitionCount = partitionCount;
        }
    }

    public static void setPartition(int partition) {
        if (!releaseMode) {
            PARTITIONS.put(Thread.currentThread().getThreadGroup(), partition);
        } else {
            FssPartitionedRun.partition = partition;
        }
    }

    public static IntRange getLoopRange(TaskRunTime taskRunTime, IntRange rootEnsembleIdRange, int ensembleIdCount, boolean obeyEnsemblePartitioning) {
        if (!FssPartitionedRun.isPartitioned()) {
            // Unpartitioned runs loop over all indices from 0 to ensembleIdCount - 1.
            return IntRange.create(0, ensembleIdCount - 1);
        }
        //!=null implies that root tasks ensemble partitioning is used
        if (taskRunTime.getTaskRunDescriptor().getTaskDescriptor().getEncodedPartitionSequence() == null) {
            if (FssPartitionedRun.isPartitioned() && obeyEnsemblePartitioning) {
                int count = FssPartitionedRun.getPartitionCount();
                // Partition numbers count from 1 here, so one is subtracted to get a zero-based
                // slice index.
                int index = FssPartitionedRun.getPartition() - 1;
                return FssPartitionedRun.getLoopRange(ensembleIdCount, index, count);
            } else {
                return IntRange.create(0, ensembleIdCount - 1);
            }
        } else {
            // If there is only 1 ensemble id, do all of them
            if (rootEnsembleIdRange.size() == 1) {
                return IntRange.create(0, ensembleIdCount - 1);
            } else {
                // The partition is offset by the root range's minimum id, and the root range size
                // serves as the partition count, which is at least 2 in this branch.
                int index = FssPartitionedRun.getPartition() - rootEnsembleIdRange.getMinInt();
                int count = rootEnsembleIdRange.size();
                return FssPartitionedRun.getLoopRange(ensembleIdCount, index, count);
            }
        }
    }

    private static IntRange getLoopRange(int size, int index, int count) {
        // Uses integer division and gives the remainder to the last slice. For example, size 10
        // and count 3 give a slice size of 3 and the ranges 0-2, 3-5 and 6-9.
        int partitionSize = size / count;
        int start = index * partitionSize;
        // the last partition also takes the remainder
        if (index == count - 1) {
            return IntRange.create(start, size - 1);
        } else {
            return IntRange.create(start, start + partitionSize - 1);
        }
    }

}
