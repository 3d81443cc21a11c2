/*
 * Keeps an ordered list of relative report paths, appended singly or replaced from an array, and
 * read back as an array or by index.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type GeneratedReportsComplexType: the relative file paths
 * of the exported reports.
 */
public class GeneratedReportsComplexType implements java.io.Serializable {

    private java.util.ArrayList<String> _relativeFilePathList = new java.util.ArrayList<String>();

    public void addRelativeFilePath(final String vRelativeFilePath) {
        this._relativeFilePathList.add(vRelativeFilePath);
    }

    public String[] getRelativeFilePath() {
        // Copies into a new array sized to the list, so editing the result leaves the stored paths
        // unchanged.
        return this._relativeFilePathList.toArray(new String[this._relativeFilePathList.size()]);
    }

    public String getRelativeFilePath(final int index) {
        return this._relativeFilePathList.get(index);
    }

    public int getRelativeFilePathCount() {
        return this._relativeFilePathList.size();
    }

    public void setRelativeFilePath(final String[] vRelativeFilePathArray) {
        // A null array makes addAll throw after this clear, leaving the list empty.
        this._relativeFilePathList.clear();
        java.util.Collections.addAll(this._relativeFilePathList, vRelativeFilePathArray);
    }
}
