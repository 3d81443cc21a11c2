/*
 * Two archive task kinds, each printing its lowercase label through toString.
 */
package nl.ixvodex.fews.system.data.runs;

public enum ArchiveTaskType {
    EXPORT("export"),
    IMPORT("import");

    private final String type;

    ArchiveTaskType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
