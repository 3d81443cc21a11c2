/*
 * Holds one module file entry for a what-if scenario: the file, its current version, the original
 * version, and whether it is considered. setModuleVersion changes only the current version;
 * originalVersion is set only by the constructor or its own setter.
 */
package nl.ixvodex.fews.util.whatIfScenario;

public class WhatIfScenarioModuleFile implements Cloneable{
    private String moduleFile;
    private String moduleVersion;
    private boolean isConsidered;
    private String originalVersion;// original module version

    public WhatIfScenarioModuleFile(String moduleFile, String moduleVersion, String originalVersion, boolean considered) {
        this.moduleFile = moduleFile;
        this.isConsidered = considered;
        this.originalVersion = originalVersion; 
        this.moduleVersion = moduleVersion;
    }

    public String getModuleFile() {
        return moduleFile;
    }

    public void setModuleFile(String moduleFile) {
        this.moduleFile = moduleFile;
    }

    public String getModuleVersion() {
        return this.moduleVersion;
    }

    public String getOriginalVersion() {
        return originalVersion;
    }

    public void setOriginalVersion(String originalVersion) {
        this.originalVersion = originalVersion;
    }

    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    public boolean isConsidered() {
        return isConsidered;
    }

    public void setConsidered(boolean considered) {
        isConsidered = considered;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
