package nl.ixvodex.fews.castor;

/**
 * Class ShowElevationFunctionComplexType.
 */
public class ShowElevationFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ErrorBarComplexType> _errorBarList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShowElevationFunctionComplexType() {
        super();
        this._errorBarList = new java.util.ArrayList<nl.ixvodex.fews.castor.ErrorBarComplexType>();
    } //-- nl.ixvodex.fews.castor.ShowElevationFunctionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addErrorBar.
     * 
     * @param vErrorBar
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addErrorBar(
            final nl.ixvodex.fews.castor.ErrorBarComplexType vErrorBar)
    throws java.lang.IndexOutOfBoundsException {
        this._errorBarList.add(vErrorBar);
    }

    /**
     * Method getErrorBar.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ErrorBarComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ErrorBarComplexType getErrorBar(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._errorBarList.size()) {
            throw new IndexOutOfBoundsException("getErrorBar: Index value '" + index + "' not in range [0.." + (this._errorBarList.size() - 1) + "]");
        }

        return this._errorBarList.get(index);
    }

    /**
     * Method getErrorBar.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ErrorBarComplexType[] getErrorBar(
    ) {
        nl.ixvodex.fews.castor.ErrorBarComplexType[] array = new nl.ixvodex.fews.castor.ErrorBarComplexType[0];
        return this._errorBarList.toArray(array);
    }

    /**
     * Method getErrorBarCount.
     * 
     * @return the size of this collection
     */
    public int getErrorBarCount(
    ) {
        return this._errorBarList.size();
    }

}
