package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExportModuleComplexType.
 */
public class ThresholdExportModuleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ThresholdExportComplexType> _exportList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdExportModuleComplexType() {
        super();
        this._exportList = new java.util.ArrayList<nl.ixvodex.fews.castor.ThresholdExportComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdExportModuleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addExport.
     * 
     * @param vExport
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExport(
            final nl.ixvodex.fews.castor.ThresholdExportComplexType vExport)
    throws java.lang.IndexOutOfBoundsException {
        this._exportList.add(vExport);
    }

    /**
     * Method getExport.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ThresholdExportComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ThresholdExportComplexType getExport(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._exportList.size()) {
            throw new IndexOutOfBoundsException("getExport: Index value '" + index + "' not in range [0.." + (this._exportList.size() - 1) + "]");
        }

        return this._exportList.get(index);
    }

    /**
     * Method getExport.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdExportComplexType[] getExport(
    ) {
        nl.ixvodex.fews.castor.ThresholdExportComplexType[] array = new nl.ixvodex.fews.castor.ThresholdExportComplexType[0];
        return this._exportList.toArray(array);
    }

    /**
     * Method getExportCount.
     * 
     * @return the size of this collection
     */
    public int getExportCount(
    ) {
        return this._exportList.size();
    }

}
