/*
 * Immutable snapshot of one forecasting shell's resource use: its descriptor, claimed and free
 * slot counts, Java heap use, a database connection figure, and the resources of its host. Values
 * are stored exactly as passed, and getters return them unchanged.
 */
package nl.ixvodex.fews.common.mc;

public final class FssResources {
    private final FssDescriptor fssDescriptor;
    private final int claimedSlots;
    private final int freeSlots;
    private final long javaHeapSpaceUsage;
    /**
     * Stored as a double although the name says count.
     */
    private final double dbConnectionCount;
    private final FssHostResources hostResources;

    /**
     * No checks are made, so null descriptors or host resources and negative counts are kept as
     * given.
     */
    public FssResources(final FssDescriptor fssDescriptor, final int claimedSlots, final int freeSlots, final long javaHeapSpaceUsage, double dbConnectionCount, final FssHostResources hostResources) {
        this.fssDescriptor = fssDescriptor;
        this.claimedSlots = claimedSlots;
        this.freeSlots = freeSlots;
        this.javaHeapSpaceUsage = javaHeapSpaceUsage;
        this.dbConnectionCount = dbConnectionCount;
        this.hostResources = hostResources;
    }

    public FssDescriptor getFssDescriptor() {
        return fssDescriptor;
    }

    public int getClaimedSlots() {
        return claimedSlots;
    }

    public int getFreeSlots() {
        return freeSlots;
    }

    public long getJavaHeapSpaceUsage() {
        return javaHeapSpaceUsage;
    }

    public double getDbConnectionCount() {
        return dbConnectionCount;
    }

    public FssHostResources getHostResources() {
        return hostResources;
    }
}
