/*
 * Holds an ordered list of ConfigFileComplexType entries, filled one at a time with
 * addUnitConversionsFile or replaced wholesale with setUnitConversionsFile, and read back by
 * index, as a typed array or as a count.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UnitConversionsFilesComplexType.
 */
public class UnitConversionsFilesComplexType implements java.io.Serializable {
    /**
     * Raw list, so each read casts back to ConfigFileComplexType; only the typed add and set
     * methods put entries in.
     */
    private java.util.ArrayList _unitConversionsFileList = new java.util.ArrayList();


      //-----------/
     //- Methods -/
    //-----------/

    public void addUnitConversionsFile(final ConfigFileComplexType vUnitConversionsFile) throws java.lang.IndexOutOfBoundsException {
        this._unitConversionsFileList.add(vUnitConversionsFile);
    }


    public ConfigFileComplexType[] getUnitConversionsFile() {
        ConfigFileComplexType[] array = new ConfigFileComplexType[0];
        // A zero-length typed array makes toArray return an exact-size ConfigFileComplexType[], so
        // the cast holds; an empty list gives an empty array.
        return (ConfigFileComplexType[]) this._unitConversionsFileList.toArray(array);
    }


    public ConfigFileComplexType getUnitConversionsFile(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._unitConversionsFileList.size()) {
            // For an empty list the message reads [0..-1].
            throw new IndexOutOfBoundsException("getUnitConversionsFile: Index value '" + index + "' not in range [0.." + (this._unitConversionsFileList.size() - 1) + "]");
        }
        return (ConfigFileComplexType) _unitConversionsFileList.get(index);
    }

    /**
     * Method getUnitConversionsFileCount.
     * 
     * @return the size of this collection
     */
    public int getUnitConversionsFileCount() {
        return this._unitConversionsFileList.size();
    }

    /**
     * Replaces the contents of the collection by the given array.
     * 
     * @param vUnitConversionsFileArray
     */
    public void setUnitConversionsFile(final nl.ixvodex.fews.castor.ConfigFileComplexType[] vUnitConversionsFileArray) {
        // Clearing first makes this a replacement, not an append; the array must be non-null and
        // its order is kept.
        this._unitConversionsFileList.clear();
        for (int i = 0; i < vUnitConversionsFileArray.length; i++) {
            this._unitConversionsFileList.add(vUnitConversionsFileArray[i]);
        }
    }

}
