/*
 * Holds one value-property column: an id, a property type, a name, optional editable and width
 * settings, and an ordered list of enumeration strings. Scalar fields are stored and returned as
 * given. Editable and width are primitives, each paired with a has flag that its setter raises and
 * its delete method lowers, so a deleted field keeps its old value but reports as absent.
 * Enumeration values only grow through addEnumerationValue and are read back as a fresh array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertyColumnComplexType.
 * 
 * Bound through ValuePropertyColumnComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ValuePropertyColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _valuePropertyId.
     */
    private java.lang.String _valuePropertyId;

    /**
     * Field _propertyType.
     */
    private nl.ixvodex.fews.castor.types.PropertyTypeEnumStringType _propertyType;

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _editable.
     */
    private boolean _editable;

    /**
     * keeps track of state for field: _editable
     */
    private boolean _has_editable;

    /**
     * Field _width.
     */
    private int _width;

    /**
     * keeps track of state for field: _width
     */
    private boolean _has_width;

    /**
     * Field _enumerationValueList.
     */
    private java.util.ArrayList _enumerationValueList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValuePropertyColumnComplexType() {
        super();
        // Creating the list here means a new instance already works with addEnumerationValue, and
        // getEnumerationValue returns an empty array rather than failing.
        this._enumerationValueList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addEnumerationValue(final java.lang.String vEnumerationValue) throws java.lang.IndexOutOfBoundsException {
        // Appends in call order and keeps duplicates and nulls; the list is raw, so only this
        // parameter type keeps its contents Strings.
        this._enumerationValueList.add(vEnumerationValue);
    }

    public void deleteEditable() {
        // Only lowers the flag; getEditable still returns the last stored value.
        this._has_editable= false;
    }

    public void deleteWidth() {
        this._has_width= false;
    }

    public boolean getEditable() {
        return this._editable;
    }

    public java.lang.String[] getEnumerationValue() {
        java.lang.String[] array = new java.lang.String[0];
        // Passing a zero-length String array makes toArray return a new String[] sized to the
        // list. For example, three added values give a length-3 array, and changing that array
        // does not change the list.
        return (java.lang.String[]) this._enumerationValueList.toArray(array);
    }

    public java.lang.String getName() {
        return this._name;
    }

    public nl.ixvodex.fews.castor.types.PropertyTypeEnumStringType getPropertyType() {
        return this._propertyType;
    }

    public java.lang.String getValuePropertyId() {
        return this._valuePropertyId;
    }

    public int getWidth() {
        return this._width;
    }

    public boolean hasEditable() {
        return this._has_editable;
    }

    public boolean hasWidth() {
        return this._has_width;
    }

    public void setEditable(final boolean editable) {
        this._editable = editable;
        this._has_editable = true;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

    public void setPropertyType(final nl.ixvodex.fews.castor.types.PropertyTypeEnumStringType propertyType) {
        this._propertyType = propertyType;
    }

    public void setValuePropertyId(final java.lang.String valuePropertyId) {
        this._valuePropertyId = valuePropertyId;
    }

    public void setWidth(final int width) {
        this._width = width;
        this._has_width = true;
    }

}
