/*
 * Hands out consecutive partition ranges to activities. get() reuses the current range until it is
 * invalidated and then allocates the next block of singleActivityParallelCount partitions.
 * Example: with a count of 3, the blocks are 1..3 and then 4..6. invalidateForCompleteActivity
 * keeps the old range for getForDeleteTemporaryActivity, while the next get() starts a new block.
 */
package nl.ixvodex.fews.system.workflow;

import nl.ixvodex.util.IntRange;

public class CurrentPartitions {

    private int partitionCount = 0;
    private int singleActivityParallelCount = 1;

    private IntRange currentPartitions = null;
    private boolean completed = false;

    public IntRange getForDeleteTemporaryActivity() {
        if (completed && currentPartitions != null)
            return currentPartitions;
        return get();
    }

    public IntRange get() {
        if (completed) {
            currentPartitions = null;
            completed = false;
        }
        if (currentPartitions != null) {
            return currentPartitions;
        } else {
            currentPartitions = IntRange.create(partitionCount + 1, partitionCount + singleActivityParallelCount);
            partitionCount += singleActivityParallelCount;
            return currentPartitions;
        }
    }

    public void setParallelForecastingShellCount(int count) {
        singleActivityParallelCount = count;
    }

    public void invalidateForCompleteActivity() {
        completed = true;
    }

    public void invalidate() {
        completed = false;
        currentPartitions = null;
    }
}
