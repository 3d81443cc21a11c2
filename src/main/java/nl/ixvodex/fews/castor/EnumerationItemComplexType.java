package nl.ixvodex.fews.castor;

/**
 * Class EnumerationItemComplexType.
 */
public class EnumerationItemComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _hasValue;

    private java.lang.String _text;

    private java.util.ArrayList _itemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnumerationItemComplexType() {
        super();
        this._itemList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.EnumerationItemComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addItem.
     * 
     * @param vItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addItem(
            final nl.ixvodex.fews.castor.EnumerationItemComplexType vItem)
    throws java.lang.IndexOutOfBoundsException {
        this._itemList.add(vItem);
    }

    /**
     */
    public void deleteValue(
    ) {
        this._hasValue= false;
    }

    /**
     * Method getItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.EnumerationItemComplexType at the given index
     */
    public nl.ixvodex.fews.castor.EnumerationItemComplexType getItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._itemList.size()) {
            throw new IndexOutOfBoundsException("getItem: Index value '" + index + "' not in range [0.." + (this._itemList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.EnumerationItemComplexType) _itemList.get(index);
    }

    /**
     * Method getItem.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EnumerationItemComplexType[] getItem(
    ) {
        nl.ixvodex.fews.castor.EnumerationItemComplexType[] array = new nl.ixvodex.fews.castor.EnumerationItemComplexType[0];
        return (nl.ixvodex.fews.castor.EnumerationItemComplexType[]) this._itemList.toArray(array);
    }

    /**
     * Method getItemCount.
     * 
     * @return the size of this collection
     */
    public int getItemCount(
    ) {
        return this._itemList.size();
    }

    /**
     * Returns the value of field 'text'.
     * 
     * @return the value of field 'Text'.
     */
    public java.lang.String getText(
    ) {
        return this._text;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public float getValue(
    ) {
        return this._value;
    }

    /**
     * Method hasValue.
     * 
     * @return true if at least one Value has been added
     */
    public boolean hasValue(
    ) {
        return this._hasValue;
    }

    /**
     * Sets the value of field 'text'.
     * 
     * @param text the value of field 'text'.
     */
    public void setText(
            final java.lang.String text) {
        this._text = text;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final float value) {
        this._value = value;
        this._hasValue = true;
    }

}
