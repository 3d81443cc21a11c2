/*
 * Holds a base build's name together with either a local directory or a global row id; each
 * constructor sets one of them and leaves the other at null or -1 to mark it as absent.
 */
package nl.ixvodex.fews.common.basebuilds;

import java.io.File;

import nl.ixvodex.util.Clasz;

public class BaseBuild {

    public static final Clasz<BaseBuild> clasz = Clasz.get(BaseBuild.class);
    private final String name;
    private final File localDir;
    private final long globalRowId;

    public BaseBuild(String name, File localDir) {
        this.name = name;
        this.localDir = localDir;
        this.globalRowId = -1;
    }

    public BaseBuild(String name, long globalRowId) {
        this.name = name;
        this.globalRowId = globalRowId;
        this.localDir = null;
    }

    public String getName() {
        return name;
    }

    public File getLocalDir() {
        return localDir;
    }

    public long getGlobalRowId() {
        return globalRowId;
    }

    @Override
    public String toString() {
        return name;
    }
}
