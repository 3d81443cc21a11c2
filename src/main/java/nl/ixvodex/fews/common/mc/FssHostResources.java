/*
 * Immutable value holding a host's resource figures: total and used memory, total and used disk
 * space, a cpu figure, and the system cpu load. It has only a constructor and getters.
 */
package nl.ixvodex.fews.common.mc;

public final class FssHostResources {
    private final long memory;
    private final long usedMemory;
    private final long diskSpace;
    private final long usedDiskSpace;
    private final double cpu;
    private final double systemCpuLoad;

    /**
     * Arguments follow the field order, with the system cpu load last; no range checks are done.
     */
    public FssHostResources(final long memory, final long usedMemory, final long diskSpace, final long usedDiskSpace, final double cpu, double systemCpuLoad) {
        this.memory = memory;
        this.usedMemory = usedMemory;
        this.diskSpace = diskSpace;
        this.usedDiskSpace = usedDiskSpace;
        this.cpu = cpu;
        this.systemCpuLoad = systemCpuLoad;
    }

    public long getMemory() {
        return memory;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public long getDiskSpace() {
        return diskSpace;
    }

    public long getUsedDiskSpace() {
        return usedDiskSpace;
    }

    public double getCpu() {
        return cpu;
    }

    public double getSystemCpuLoad() {
        return systemCpuLoad;
    }
}
