package nl.ixvodex.util.io;

/**
 * A parser that reads other files beside the one it parses, through the given dir.
 */
public interface VirtualInputDirConsumer {
    void setVirtualInputDir(VirtualInputDir virtualInputDir);
}
