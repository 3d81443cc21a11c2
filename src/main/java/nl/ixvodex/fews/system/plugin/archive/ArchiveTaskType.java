/*
 * Offers exactly two task kinds, export and import, as shared constants; the private constructor
 * means no other instance can be created outside this class.
 */
package nl.ixvodex.fews.system.plugin.archive;

public class ArchiveTaskType {

    public static final ArchiveTaskType EXPORT = new ArchiveTaskType("export");
    public static final ArchiveTaskType IMPORT = new ArchiveTaskType("import");

    private final String type;

    private ArchiveTaskType(String type) {
        if (type == null)
            throw new NullPointerException("Argument 'type' missing");
        this.type = type;
    }

    public String toString() {
        return type;
    }

    /**
     * Equality compares the wrapped text, consistent with hashCode below, so instances work as
     * hash keys.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ArchiveTaskType))
            return false;
        ArchiveTaskType archiveRunType = (ArchiveTaskType) o;
        if (!type.equals(archiveRunType.type))
            return false;
        return true;
    }

    public int hashCode() {
        return type.hashCode();
    }

}
