/*
 * Holds the identity and host resources of one MC as an immutable value. Equality, hashing and
 * fastEquals use rowId alone, while compareTo sorts by id, then entryId, then rowId, so two
 * descriptors can be equal yet compare as non-zero when their ids differ.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Clasz;

public class McDescriptor implements LogTaskRunIdProvider, nl.ixvodex.util.FastComparable<McDescriptor> {
    public static final Clasz<McDescriptor> clasz = Clasz.get(McDescriptor.class);

    private final String id;
    private final String name;
    private final long rowId;
    private final long entryId;
    private final int databaseIntId;
    private final String logTaskRunId;
    private final String hostName;
    private final double cpu;
    private final int memoryMB;
    private final int diskSpaceMB;

    /**
     * Uses the id as the name.
     */
    public McDescriptor(String id, long rowId, long entryId, int databaseIntId, String logTaskRunId, String hostName, double cpu, int memoryMB, int diskSpaceMB) {
        this(id, id, rowId, entryId, databaseIntId, logTaskRunId, hostName, cpu, memoryMB, diskSpaceMB);
    }

    public McDescriptor(String id, String name, long rowId, long entryId, int databaseIntId, String logTaskRunId, String hostName, double cpu, int memoryMB, int diskSpaceMB) {
        this.id          = id;
        this.name        = name;
        this.rowId       = rowId;
        this.entryId     = entryId;
        this.databaseIntId = databaseIntId;
        this.logTaskRunId = logTaskRunId;
        this.hostName    = hostName;
        this.cpu         = cpu;
        this.memoryMB    = memoryMB;
        this.diskSpaceMB = diskSpaceMB;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Creates a copy, but with a different name. */
    public McDescriptor forName(String name) {
        // The copy keeps the rowId, so it equals and hashes like the original.
        return new McDescriptor(id, name, rowId, entryId, databaseIntId, logTaskRunId, hostName, cpu, memoryMB, diskSpaceMB);
    }

    public long getRowId() {
        return rowId;
    }

    public long getEntryId() {
        return entryId;
    }

    public int getDatabaseIntId() {
        return databaseIntId;
    }

    @Override
    public String getLogTaskRunId() {
        return logTaskRunId;
    }

    public String getHostName() {
        return hostName;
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

    /**
     * Only rowId decides equality; the getClass comparison means a subclass instance never equals
     * a plain McDescriptor.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        McDescriptor that = (McDescriptor) o;

        if ( rowId != that.rowId ) return false;

        return true;
    }

    @Override public int hashCode() {
        // Folds the 64-bit rowId into 32 bits by XOR of its halves, consistent with equals.
        return (int) (rowId ^ (rowId >>> 32));
    }

    /**
     * Returns id, not name, so a copy from forName prints the same as the original.
     */
    @Override public String toString() {
        return id;
    }

    @Override
    public boolean fastEquals(McDescriptor o) {
        // Same rowId test as equals but without the class check; null gives false.
        return this == o || null != o && rowId == o.rowId;
    }

    @Override
    public int compareTo(McDescriptor o) {
        // A null argument or null id throws NullPointerException here.
        int i = id.compareTo(o.id);
        if (i != 0) return i;
        i = Long.compare(entryId, o.entryId);
        if (i != 0) return i;
        return Long.compare(rowId, o.rowId);
    }
}
