package nl.ixvodex.fews.castor;

/**
 * Class OptionComplexType.
 */
public class OptionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.Integer> _disabledAttributeIdList;

    private java.lang.String _value;


      //----------------/
     //- Constructors -/
    //----------------/

    public OptionComplexType() {
        super();
        this._disabledAttributeIdList = new java.util.ArrayList<java.lang.Integer>();
    } //-- nl.ixvodex.fews.castor.OptionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addDisabledAttributeId.
     * 
     * @param vDisabledAttributeId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisabledAttributeId(
            final int vDisabledAttributeId)
    throws java.lang.IndexOutOfBoundsException {
        this._disabledAttributeIdList.add(vDisabledAttributeId);
    }

    /**
     * Method getDisabledAttributeId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the int at the given index
     */
    public int getDisabledAttributeId(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._disabledAttributeIdList.size()) {
            throw new IndexOutOfBoundsException("getDisabledAttributeId: Index value '" + index + "' not in range [0.." + (this._disabledAttributeIdList.size() - 1) + "]");
        }

        return this._disabledAttributeIdList.get(index);
    }

    /**
     * Method getDisabledAttributeId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public int[] getDisabledAttributeId(
    ) {
        int size = this._disabledAttributeIdList.size();
        int[] array = new int[size];
        java.util.Iterator<java.lang.Integer> iter = _disabledAttributeIdList.iterator();
        for (int index = 0; index < size; index++) {
            array[index] = iter.next();
        }

        return array;
    }

    /**
     * Method getDisabledAttributeIdCount.
     * 
     * @return the size of this collection
     */
    public int getDisabledAttributeIdCount(
    ) {
        return this._disabledAttributeIdList.size();
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public java.lang.String getValue(
    ) {
        return this._value;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final java.lang.String value) {
        this._value = value;
    }

}
