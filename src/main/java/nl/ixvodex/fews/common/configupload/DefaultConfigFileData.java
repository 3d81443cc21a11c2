/*
 * Holds a config file's table name, id and default version. equals and hashCode treat a null,
 * blank or "none" version as the same empty version, and the static helpers test versions and ids
 * by these rules.
 */
package nl.ixvodex.fews.common.configupload;

public final class DefaultConfigFileData {
    public static boolean isDeletedOrInactiveFileVersion(String fileVersion) {
        // "none" matches case-sensitively, and only a blank string is trimmed.
        return fileVersion == null || fileVersion.trim().isEmpty() || "none".equals(fileVersion);
    }
    public static boolean isMcWorkflowFile(String configFileTableName, String configFileId) {
        // True only for ids in the WorkflowFiles table that start with "MC:" or "MC_".
        return configFileId != null && "WorkflowFiles".equals(configFileTableName) && (configFileId.startsWith("MC:") || configFileId.startsWith("MC_"));
    }
    private final String id;
    private final String defaultVersion;
    private String configTableName;

    public DefaultConfigFileData(String configFileTableName, String configFileName, String version) {
        this.configTableName = configFileTableName;
        this.id = configFileName;
        this.defaultVersion = version;
    }
    /**
     * Versions are equal when both are deleted or inactive, or when both are set and equal.
     * When only one of them is deleted or inactive they differ.
     */
    private static boolean versionNullableEquals(String defaultVersion, String defaultVersion1) {
        // Example: null and "none" are equal, "1.0" and " " differ, and "1.0" equals "1.0".
        boolean thisTreatedAsEmptyVersion = isDeletedOrInactiveFileVersion(defaultVersion);
        boolean otherTreatedAsEmptyVersion = isDeletedOrInactiveFileVersion(defaultVersion1);
        return (thisTreatedAsEmptyVersion && otherTreatedAsEmptyVersion) || (!thisTreatedAsEmptyVersion && !otherTreatedAsEmptyVersion && defaultVersion.equals(defaultVersion1));
    }

    public String getDefaultVersion() {
        return defaultVersion;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(20*7);
        sb.append(id);
        sb.append(": (version ");
        sb.append(defaultVersion);
        sb.append(')');
        return sb.toString();
    }


    public String getConfigTableName() {
        return configTableName;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;

        if (!(other instanceof DefaultConfigFileData)) return false;

        DefaultConfigFileData anotherDefaultConfigFileData = (DefaultConfigFileData) other;
        // Uses the same empty-version rule as hashCode, so equal objects get equal hashes.
        return versionNullableEquals(this.defaultVersion, anotherDefaultConfigFileData.defaultVersion) &&
                anotherDefaultConfigFileData.id.equals(this.id) &&
                anotherDefaultConfigFileData.configTableName.equals(this.configTableName);
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Every empty-like version adds 0, which keeps the hash consistent with
        // versionNullableEquals.
        result = 37 * result + (isDeletedOrInactiveFileVersion(defaultVersion) ? 0 : defaultVersion.hashCode());
        result = 37 * result + (id == null ? 0 : id.hashCode());
        result = 37 * result + (configTableName == null ? 0 : configTableName.hashCode());
        return result;
    }
}
