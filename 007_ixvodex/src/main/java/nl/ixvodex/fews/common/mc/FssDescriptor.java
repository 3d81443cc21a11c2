/*
 * Immutable value describing one Fss entry: its group, host, the host's slot count, cpu, memory
 * and disk figures, its index on the host, the index it was awakened by, and the task run id it
 * reports for logging. Equality and hashing depend only on rowId, while the natural ordering sorts
 * by group name and then by id, so a sorted order and an equality check look at different fields.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;

public class FssDescriptor implements Comparable<FssDescriptor>, LogTaskRunIdProvider {
    /**
     * Shared type handle; FssGroupQueues uses it to build filtered arrays of descriptors from an
     * FssDescriptors collection.
     */
    public static final Clasz<FssDescriptor> clasz = Clasz.get(FssDescriptor.class);

    private final long id;
    private final FssGroup group;
    private final String hostName;
    private final int hostSlotCount;
    private final double cpu;
    private final int memoryMB;
    private final int diskSpaceMB;
    private final int indexAtHost;
    private final int awakenedByIndexAtHost;
    private final String fssTaskRunId;
    /**
     * Sole field used by equals and hashCode, so two descriptors with the same rowId count as the
     * same key in the status map even if every other field differs.
     */
    private final long rowId;

    public FssDescriptor(
            long id,
            FssGroup group,
            String hostName,
            int hostSlotCount,
            double cpu,
            int memoryMB,
            int diskSpaceMB,
            int indexAtHost,
            int awakenedByIndexAtHost,
            String fssTaskRunId,
            long rowId) {
        this.id = id;
        this.group = group;
        this.hostName = hostName;
        this.hostSlotCount = hostSlotCount;
        this.cpu = cpu;
        this.memoryMB = memoryMB;
        this.diskSpaceMB = diskSpaceMB;
        this.indexAtHost = indexAtHost;
        this.awakenedByIndexAtHost = awakenedByIndexAtHost;
        this.fssTaskRunId = fssTaskRunId;
        this.rowId = rowId;
    }

    public long getId() {
        return id;
    }

    public FssGroup getGroup() {
        return group;
    }

    public String getHostName() {
        return hostName;
    }

    public int getHostSlotCount() {
        return hostSlotCount;
    }

    public double getCpu() {
        return cpu;
    }

    public int getMemoryMB() {
        return memoryMB;
    }

    public int getDiskSpaceMB() {
        return diskSpaceMB;
    }

    public int getIndexAtHost() {
        return indexAtHost;
    }

    public int getAwakenedByIndexAtHost() {
        return awakenedByIndexAtHost;
    }

    /**
     * Exposes fssTaskRunId under the LogTaskRunIdProvider contract; there is no separate getter
     * for it.
     */
    @Override
    public String getLogTaskRunId() {
        return fssTaskRunId;
    }

    public long getRowId(){
        return rowId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass is never equal to a plain
        // FssDescriptor, even with the same rowId.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FssDescriptor that = (FssDescriptor) o;

        return rowId == that.rowId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit rowId into an int by XOR-ing its high and low halves, e.g. rowId
        // 0x100000001 gives 1 ^ 0x100000001 = 0x100000000, which casts to 0.
        return (int) (rowId ^ (rowId >>> 32));
    }

    @Override
    public String toString() {
        return group + " " + id;
    }

    @Override
    public int compareTo(FssDescriptor that) {
        // Different groups are ordered by String.compareTo on their names; inside one group, ids
        // are compared numerically.
        if (!this.group.equals(that.group)) {
            return this.group.getName().compareTo(that.group.getName());
        }
        return Long.compare(this.id, that.id);
    }
}
