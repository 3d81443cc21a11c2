/*
 * Collects sourceId strings in the order they are added and hands them back as an array.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * The sourceId elements, in document order, per SourceElementsDescriptor.
 */
public class SourceElements implements java.io.Serializable {

    private java.util.List<java.lang.String> _sourceIdList = new java.util.ArrayList<java.lang.String>();

    public void addSourceId(final java.lang.String vSourceId) {
        this._sourceIdList.add(vSourceId);
    }

    public java.lang.String[] getSourceId() {
        java.lang.String[] array = new java.lang.String[0];
        // toArray with an empty array returns a new array, so callers changing it leave the list
        // untouched.
        return this._sourceIdList.toArray(array);
    }

}
