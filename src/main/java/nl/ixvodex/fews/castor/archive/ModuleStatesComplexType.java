/*
 * Holds two independent ordered lists, structured module state entries and plain relative file
 * paths; each can be appended to one element at a time, replaced from an array, counted, or read
 * back as a new array. Nothing keeps the two lists in step.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type ModuleStatesComplexType.
 */
public class ModuleStatesComplexType implements java.io.Serializable {

    /**
     * Starts empty rather than null, so getState returns an empty array when no state was added.
     */
    private java.util.ArrayList<ModuleStateComplexType> _stateList = new java.util.ArrayList<ModuleStateComplexType>();

    /** The older form of the list: plain relative paths of the state zip files (read by SimulationMetaDataReader). */
    private java.util.ArrayList<String> _relativeFilePathList = new java.util.ArrayList<String>();

    public void addState(final ModuleStateComplexType vState) {
        this._stateList.add(vState);
    }

    public ModuleStateComplexType[] getState() {
        return this._stateList.toArray(new ModuleStateComplexType[this._stateList.size()]);
    }

    public int getStateCount() {
        return this._stateList.size();
    }

    public void setState(final ModuleStateComplexType[] vStateArray) {
        // Clearing first makes this a replacement; a null array then makes addAll throw and leaves
        // the list empty.
        this._stateList.clear();
        java.util.Collections.addAll(this._stateList, vStateArray);
    }

    public void addRelativeFilePath(final String vRelativeFilePath) {
        this._relativeFilePathList.add(vRelativeFilePath);
    }

    public String[] getRelativeFilePath() {
        return this._relativeFilePathList.toArray(new String[this._relativeFilePathList.size()]);
    }

    public int getRelativeFilePathCount() {
        return this._relativeFilePathList.size();
    }

    public void setRelativeFilePath(final String[] vRelativeFilePathArray) {
        this._relativeFilePathList.clear();
        java.util.Collections.addAll(this._relativeFilePathList, vRelativeFilePathArray);
    }
}
