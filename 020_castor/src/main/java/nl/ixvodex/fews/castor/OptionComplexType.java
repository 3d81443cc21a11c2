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

}
