/*
 * Immutable description of a base build that comes in one of two shapes. One is a local build
 * known only by name and directory. The other is a registered build carrying a global row id,
 * type, implementation version, build number, creation time and creating user. Each constructor
 * fills the other shape's fields with sentinels, so callers can tell the shapes apart by those
 * values.
 */
package nl.ixvodex.fews.common.basebuilds;

import java.io.File;

import nl.ixvodex.util.Clasz;

public final class BaseBuild
{
    public static final Clasz<BaseBuild> clasz = Clasz.get(BaseBuild.class);
    private final String name;
    private final File localDir;
    private final long globalRowId;
    private final String buildType;
    private final String implementationVersion;
    private final int buildNumber;
    private final long creationTime;
    private final String creationUserId;

    /**
     * Local form: the global row id is -1, build number and creation time take their type's
     * minimum value, and the remaining strings are null.
     */
    public BaseBuild(String name, File localDir)
    {
        this.name = name;
        this.localDir = localDir;
        this.globalRowId = -1;
        this.buildType = null;
        this.implementationVersion = null;
        this.buildNumber = Integer.MIN_VALUE;
        this.creationTime = Long.MIN_VALUE;
        this.creationUserId = null;
    }

    /**
     * Registered form: the local directory is always null.
     */
    public BaseBuild(String name, long globalRowId, String buildType,
        String implementationVersion, int buildNumber, long creationTime,
        String creationUserId)
    {
        this.name = name;
        this.globalRowId = globalRowId;
        this.buildType = buildType;
        this.implementationVersion = implementationVersion;
        this.buildNumber = buildNumber;
        this.localDir = null;
        this.creationTime = creationTime;
        this.creationUserId = creationUserId;
    }

    public String getName()
    { return name; }

    public File getLocalDir()
    { return localDir; }

    public long getGlobalRowId()
    { return globalRowId; }

    public String getBuildType()
    { return buildType; }

    public String getImplementationVersion()
    { return implementationVersion; }

    public int getBuildNumber()
    { return buildNumber; }

    public long getCreationTime()
    { return creationTime; }

    public String getCreationUserId()
    { return creationUserId; }

    /**
     * Returns only the name, so string concatenation and display show a build by its name.
     */
    @Override
    public String toString()
    { return name; }
}
