package nl.ixvodex.fews.castor;

/**
 * Class ModuleDataSetFilesComplexType.
 */
public class ModuleDataSetFilesComplexType implements java.io.Serializable {
    private java.util.List<nl.ixvodex.fews.castor.ConfigFileComplexType> _moduleDataSetFileList = new java.util.ArrayList<nl.ixvodex.fews.castor.ConfigFileComplexType>();


    /**
     * Method addModuleDataSetFile.
     * 
     * @param vModuleDataSetFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleDataSetFile(
            final nl.ixvodex.fews.castor.ConfigFileComplexType vModuleDataSetFile)
    throws java.lang.IndexOutOfBoundsException {
        this._moduleDataSetFileList.add(vModuleDataSetFile);
    }

    /**
     * Method getModuleDataSetFile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ConfigFileComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ConfigFileComplexType getModuleDataSetFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._moduleDataSetFileList.size()) {
            throw new IndexOutOfBoundsException("getModuleDataSetFile: Index value '" + index + "' not in range [0.." + (this._moduleDataSetFileList.size() - 1) + "]");
        }

        return this._moduleDataSetFileList.get(index);
    }

    /**
     * Method getModuleDataSetFile.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ConfigFileComplexType[] getModuleDataSetFile(
    ) {
        nl.ixvodex.fews.castor.ConfigFileComplexType[] array = new nl.ixvodex.fews.castor.ConfigFileComplexType[0];
        return this._moduleDataSetFileList.toArray(array);
    }

    /**
     * Method enumerateModuleDataSetFile.
     * 
     * @return an Enumeration over all ConfigFileComplexType elements
     */
    public java.util.Enumeration<? extends nl.ixvodex.fews.castor.ConfigFileComplexType> enumerateModuleDataSetFile() {
        return java.util.Collections.enumeration(this._moduleDataSetFileList);
    }

    /**
     * Method getModuleDataSetFileCount.
     * 
     * @return the size of this collection
     */
    public int getModuleDataSetFileCount() {
        return this._moduleDataSetFileList.size();
    }

    /**
     * Replaces the contents of the collection by the given array.
     * 
     * @param vModuleDataSetFileArray
     */
    public void setModuleDataSetFile(final nl.ixvodex.fews.castor.ConfigFileComplexType[] vModuleDataSetFileArray) {
        this._moduleDataSetFileList.clear();
        for (int i = 0; i < vModuleDataSetFileArray.length; i++) {
            this._moduleDataSetFileList.add(vModuleDataSetFileArray[i]);
        }
    }

}
