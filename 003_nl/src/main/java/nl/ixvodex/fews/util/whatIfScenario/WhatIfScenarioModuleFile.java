/*
 * Holds a module file name with two version strings, which are final, and a mutable considered
 * flag. The constructor is package-private, so only code in this package creates instances. clone
 * makes a shallow copy whose flag can then be toggled independently of the original.
 */
package nl.ixvodex.fews.util.whatIfScenario;

public final class WhatIfScenarioModuleFile implements Cloneable {

    private final String moduleFile;
    private final String moduleVersion;
    private final String originalVersion;
    private boolean isConsidered;

    WhatIfScenarioModuleFile(String moduleFile, String moduleVersion, String originalVersion, boolean considered) {
        this.moduleFile = moduleFile;
        this.moduleVersion = moduleVersion;
        this.originalVersion = originalVersion;
        this.isConsidered = considered;
    }

    public String getModuleFile() {
        return moduleFile;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public String getOriginalVersion() {
        return originalVersion;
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
