package nl.ixvodex.fews.castor;

/**
 * Class AttributesComplexType.
 */
public class AttributesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _hasValue;

    private java.lang.String _description;

    private java.lang.String _colour;

    private java.lang.String _image;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteValue(
    ) {
        this._hasValue= false;
    }

    /**
     * Returns the value of field 'colour'.
     * 
     * @return the value of field 'Colour'.
     */
    public java.lang.String getColour(
    ) {
        return this._colour;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'image'.
     * 
     * @return the value of field 'Image'.
     */
    public java.lang.String getImage(
    ) {
        return this._image;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public int getValue(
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
     * Sets the value of field 'colour'.
     * 
     * @param colour the value of field 'colour'.
     */
    public void setColour(
            final java.lang.String colour) {
        this._colour = colour;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'image'.
     * 
     * @param image the value of field 'image'.
     */
    public void setImage(
            final java.lang.String image) {
        this._image = image;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final int value) {
        this._value = value;
        this._hasValue = true;
    }

}
