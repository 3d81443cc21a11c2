/*
 * Value object for a default configuration file, identified by table name, id and default version.
 * Equality and hashing treat every deleted or inactive version (null, blank or "none") as one
 * value, so such entries compare equal regardless of how the absence is written.
 */
package nl.ixvodex.fews.configmanagement;

public final class DefaultConfigFileData implements Cloneable
{
    private final String id;
    private final String defaultVersion;
    private String configTableName;

    public static boolean isDeletedOrInactiveFileVersion(String version)
    {
        // For example, null, "  " and "none" are inactive, while "None" is not because the
        // comparison is case-sensitive.
        return version == null || version.trim().isEmpty() || "none".equals(version);
    }

    public static boolean isMcWorkflowFile(String fileType, String id)
    {
        // True for ids such as "MC:abc" or "MC_abc" when the file type is exactly "WorkflowFiles".
        return id != null && "WorkflowFiles".equals(fileType) && (id.startsWith("MC:") || id.startsWith("MC_"));
    }

    private static boolean versionNullableEquals(String version1, String version2)
    {
        boolean isDeletedOrInactiveFileVersion1 = isDeletedOrInactiveFileVersion(version1);
        boolean isDeletedOrInactiveFileVersion2 = isDeletedOrInactiveFileVersion(version2);

        // Two inactive versions are equal, an inactive and an active version never are, and two
        // active versions compare as strings.
        return (isDeletedOrInactiveFileVersion1 && isDeletedOrInactiveFileVersion2)
            || (!isDeletedOrInactiveFileVersion1 && !isDeletedOrInactiveFileVersion2 && version1.equals(version2));
    }

    public DefaultConfigFileData(String configTableName, String id, String defaultVersion)
    {
        this.configTableName = configTableName;
        this.id = id;
        this.defaultVersion = defaultVersion;
    }

    public String getDefaultVersion()
    {
        return defaultVersion;
    }

    public String getId()
    {
        return id;
    }

    public String toString()
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(id);
        buffer.append(": (version ");
        buffer.append(defaultVersion);
        buffer.append(')');
        return buffer.toString();
    }

    public String getConfigTableName()
    {
        return configTableName;
    }

    public boolean equals(Object otherObject)
    {
        if (otherObject == this) return true;
        if (!(otherObject instanceof DefaultConfigFileData)) return false;
        final DefaultConfigFileData defaultConfigFileData = (DefaultConfigFileData)otherObject;
        return versionNullableEquals(defaultVersion, defaultConfigFileData.defaultVersion) &&
            defaultConfigFileData.id.equals(id) &&
            defaultConfigFileData.configTableName.equals(configTableName);
    }

    public int hashCode()
    {
        int result = 17;
        // Every inactive version contributes 0, so null and "none" hash alike, as equals requires.
        result = 37 * result + (isDeletedOrInactiveFileVersion(defaultVersion) ? 0 : defaultVersion.hashCode());
        result = 37 * result + (id == null ? 0 : id.hashCode());
        result = 37 * result + (configTableName == null? 0 : configTableName.hashCode());
        return result;
    }

    public DefaultConfigFileData clone()
    {
        try
        {
            // The copy is shallow and shares the same strings; only configTableName can later
            // diverge through its setter.
            return (DefaultConfigFileData)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * configTableName takes part in equals and hashCode, so changing it while the object is a key
     * in a hash collection makes it unfindable there.
     */
    public void setConfigTableName(String configTableName)
    {
        this.configTableName = configTableName;
    }
}
