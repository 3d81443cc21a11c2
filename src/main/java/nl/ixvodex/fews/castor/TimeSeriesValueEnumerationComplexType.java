package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesValueEnumerationComplexType.
 */
public class TimeSeriesValueEnumerationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.util.List<nl.ixvodex.fews.castor.EnumerationValueComplexType> _valueList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesValueEnumerationComplexType() {
        super();
        this._valueList = new java.util.ArrayList<nl.ixvodex.fews.castor.EnumerationValueComplexType>();
    } //-- nl.ixvodex.fews.castor.TimeSeriesValueEnumerationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addValue.
     * 
     * @param vValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValue(
            final nl.ixvodex.fews.castor.EnumerationValueComplexType vValue)
    throws java.lang.IndexOutOfBoundsException {
        this._valueList.add(vValue);
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Method getValue.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.EnumerationValueComplexType at the given index
     */
    public nl.ixvodex.fews.castor.EnumerationValueComplexType getValue(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._valueList.size()) {
            throw new IndexOutOfBoundsException("getValue: Index value '" + index + "' not in range [0.." + (this._valueList.size() - 1) + "]");
        }

        return this._valueList.get(index);
    }

    /**
     * Method getValue.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EnumerationValueComplexType[] getValue(
    ) {
        nl.ixvodex.fews.castor.EnumerationValueComplexType[] array = new nl.ixvodex.fews.castor.EnumerationValueComplexType[0];
        return this._valueList.toArray(array);
    }

    /**
     * Method getValueCount.
     * 
     * @return the size of this collection
     */
    public int getValueCount(
    ) {
        return this._valueList.size();
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

}
