package nl.ixvodex.fews.castor;

/**
 * Class ModuleConfigFilesComplexType.
 */
public class ModuleConfigFilesComplexType implements java.io.Serializable {
    private java.util.List<nl.ixvodex.fews.castor.ConfigFileComplexType> _moduleConfigFileList = new java.util.ArrayList<nl.ixvodex.fews.castor.ConfigFileComplexType>();


    /**
     * Method addModuleConfigFile.
     * 
     * @param vModuleConfigFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleConfigFile(
            final nl.ixvodex.fews.castor.ConfigFileComplexType vModuleConfigFile)
    throws java.lang.IndexOutOfBoundsException {
        this._moduleConfigFileList.add(vModuleConfigFile);
    }

    /**
     * Method getModuleConfigFile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ConfigFileComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ConfigFileComplexType getModuleConfigFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._moduleConfigFileList.size()) {
            throw new IndexOutOfBoundsException("getModuleConfigFile: Index value '" + index + "' not in range [0.." + (this._moduleConfigFileList.size() - 1) + "]");
        }

        return this._moduleConfigFileList.get(index);
    }

    /**
     * Method getModuleConfigFile.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ConfigFileComplexType[] getModuleConfigFile(
    ) {
        nl.ixvodex.fews.castor.ConfigFileComplexType[] array = new nl.ixvodex.fews.castor.ConfigFileComplexType[0];
        return this._moduleConfigFileList.toArray(array);
    }

    /**
     * Method getModuleConfigFileCount.
     * 
     * @return the size of this collection
     */
    public int getModuleConfigFileCount() {
        return this._moduleConfigFileList.size();
    }

    /**
     * Replaces the contents of the collection by the given array.
     * 
     * @param vModuleConfigFileArray
     */
    public void setModuleConfigFile(final nl.ixvodex.fews.castor.ConfigFileComplexType[] vModuleConfigFileArray) {
        this._moduleConfigFileList.clear();
        for (int i = 0; i < vModuleConfigFileArray.length; i++) {
            this._moduleConfigFileList.add(vModuleConfigFileArray[i]);
        }
    }

}
