package nl.ixvodex.fews.castor;

/**
 * Class HideParameters.
 */
public class HideParameters implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _parameterIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public HideParameters() {
        super();
        this._parameterIdList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.HideParameters()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addParameterId.
     * 
     * @param vParameterId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameterId(
            final java.lang.String vParameterId)
    throws java.lang.IndexOutOfBoundsException {
        this._parameterIdList.add(vParameterId);
    }

    /**
     * Method getParameterId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getParameterId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._parameterIdList.size()) {
            throw new IndexOutOfBoundsException("getParameterId: Index value '" + index + "' not in range [0.." + (this._parameterIdList.size() - 1) + "]");
        }

        return this._parameterIdList.get(index);
    }

    /**
     * Method getParameterId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getParameterId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._parameterIdList.toArray(array);
    }

    /**
     * Method getParameterIdCount.
     * 
     * @return the size of this collection
     */
    public int getParameterIdCount(
    ) {
        return this._parameterIdList.size();
    }

}
