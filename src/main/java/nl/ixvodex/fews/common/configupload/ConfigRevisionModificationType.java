package nl.ixvodex.fews.common.configupload;

/**
 * When files in the config revision are compared with the version on the filesystem,
 * they can be in 5 different states
 */
public enum ConfigRevisionModificationType {

    /**
     * Label files with this type when you are unsure for what reason to label them
     */
    UNKNOWN("unknown", false),

    /**
     * File version in revision and filesystem are identical
     */
    UNCHANGED("unchanged", false),

    /**
     * File exists in the filesystem and in the configuration management, but the versions are different
     */
    MODIFIED("modified", true),

    /**
     * File exists in the filesystem but not in the config revision
     */
    NEW("new", true),

    /**
     * File exists in config revision but not in filesystem
     */
    DELETED("deleted", true),

    /**
     * This lone semicolon ends the constant list, so new constants go above it.
     */
    ;

    private final String text;
    private final boolean needsFilterUpdate;

    ConfigRevisionModificationType(String text, boolean needsFilterUpdate) {
        // A null text falls back to the constant name.
        this.text = text != null ? text : this.name();
        this.needsFilterUpdate = needsFilterUpdate;
    }

    @Override
    public String toString() {
        return this.text;
    }

    /**
     * Whether files with this modification type need a filter update.
     */
    public boolean needsFilterUpdate() {
        // True only for MODIFIED, NEW and DELETED.
        return needsFilterUpdate;
    }

}
