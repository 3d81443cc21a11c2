/*
 * Immutable entry pairing a file's path relative to a base build with the sha256 string given,
 * neither of them checked.
 */
package nl.ixvodex.fews.common.basebuilds;

import nl.ixvodex.util.Clasz;

public final class BaseBuildFile
{
    public static final Clasz<BaseBuildFile> clasz = Clasz.get(BaseBuildFile.class);

    private final String relativePath;
    private final String sha256;

    public BaseBuildFile(String relativePath, String sha256)
    {
        this.relativePath = relativePath;
        this.sha256 = sha256;
    }

    public String getRelativePath()
    {
        return relativePath;
    }

    public String getSha256()
    {
        return sha256;
    }
}
