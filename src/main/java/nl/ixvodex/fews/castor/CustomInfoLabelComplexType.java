package nl.ixvodex.fews.castor;

/**
 * Class CustomInfoLabelComplexType.
 */
public class CustomInfoLabelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _labelText;

    private java.lang.String _locationId;

    private java.util.ArrayList _overrulingUnmodifiedDateTimeAttributeValueList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CustomInfoLabelComplexType() {
        super();
        this._overrulingUnmodifiedDateTimeAttributeValueList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CustomInfoLabelComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'labelText'.
     * 
     * @return the value of field 'LabelText'.
     */
    public java.lang.String getLabelText(
    ) {
        return this._labelText;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Method getOverrulingUnmodifiedDateTimeAttributeValue.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.UnmodifiedDateTimeAttributeValueComplexType at the given index
     */
    public nl.ixvodex.fews.castor.UnmodifiedDateTimeAttributeValueComplexType getOverrulingUnmodifiedDateTimeAttributeValue(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._overrulingUnmodifiedDateTimeAttributeValueList.size()) {
            throw new IndexOutOfBoundsException("getOverrulingUnmodifiedDateTimeAttributeValue: Index value '" + index + "' not in range [0.." + (this._overrulingUnmodifiedDateTimeAttributeValueList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.UnmodifiedDateTimeAttributeValueComplexType) _overrulingUnmodifiedDateTimeAttributeValueList.get(index);
    }

    /**
     * Method getOverrulingUnmodifiedDateTimeAttributeValueCount.
     * 
     * @return the size of this collection
     */
    public int getOverrulingUnmodifiedDateTimeAttributeValueCount(
    ) {
        return this._overrulingUnmodifiedDateTimeAttributeValueList.size();
    }

}
