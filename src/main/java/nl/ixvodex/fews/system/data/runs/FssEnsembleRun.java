/*
 * Holds the ensemble partition settings as static state shared by the whole process: the current
 * partition, -1 by default, and the partition count, 0 by default. isPartitioned depends only on
 * the count being positive.
 */
package nl.ixvodex.fews.system.data.runs;

public final class FssEnsembleRun {
    private static int partition = -1;
    private static int partitionCount = 0;

    private FssEnsembleRun() {
    }

    public static int getPartition() {
        return partition;
    }

    public static int getPartitionCount() {
        return partitionCount;
    }

    public static boolean isPartitioned() {
        return partitionCount > 0;
    }

    public static void setPartitionCount(int partitionCount) {
        FssEnsembleRun.partitionCount = partitionCount;
    }

    public static void setPartition(int partition) {
        FssEnsembleRun.partition = partition;
    }
}
