/*
 * Holds a data set name and an ordered list of custom string properties. The list can be read as a
 * whole array, by index or by count, and setCustomProperty replaces it in one step.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type SharedGeneralSettingsGroup.
 */
public class SharedGeneralSettingsGroup implements java.io.Serializable {

    private String _dataSetName;

    private java.util.ArrayList<nl.ixvodex.fews.castor.archive.StringPropertyComplexType> _customPropertyList = new java.util.ArrayList<nl.ixvodex.fews.castor.archive.StringPropertyComplexType>();

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < count.
     */
    public nl.ixvodex.fews.castor.archive.StringPropertyComplexType getCustomProperty(final int index) {
        return this._customPropertyList.get(index);
    }

    public nl.ixvodex.fews.castor.archive.StringPropertyComplexType[] getCustomProperty() {
        // The returned array is new, so edits to it do not reach the list.
        return this._customPropertyList.toArray(new nl.ixvodex.fews.castor.archive.StringPropertyComplexType[0]);
    }

    public int getCustomPropertyCount() {
        return this._customPropertyList.size();
    }

    public String getDataSetName() {
        return this._dataSetName;
    }

    /**
     * Replaces the list with the array's entries.
     */
    public void setCustomProperty(final nl.ixvodex.fews.castor.archive.StringPropertyComplexType[] vCustomPropertyArray) {
        // Clearing first drops the old entries even when the array is empty. A null array leaves
        // the list empty, because addAll then throws after the clear. Null and duplicate entries
        // are kept as given.
        this._customPropertyList.clear();
        java.util.Collections.addAll(this._customPropertyList, vCustomPropertyArray);
    }

    public void setDataSetName(final String dataSetName) {
        this._dataSetName = dataSetName;
    }

}
