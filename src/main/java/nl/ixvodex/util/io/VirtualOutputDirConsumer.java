package nl.ixvodex.util.io;

/**
 * A serializer that writes other files beside the one it writes, through the given dir.
 */
public interface VirtualOutputDirConsumer {
    void setVirtualOutputDir(VirtualOutputDir virtualOutputDir);
}
