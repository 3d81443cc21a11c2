package nl.ixvodex.fews.castor;

/**
 * Class ValueLabelsComplexType.
 */
public class ValueLabelsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _showUnits;

    /**
     * keeps track of state for field: _showUnits
     */
    private boolean _has_showUnits;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValueLabelsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ValueLabelsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteShowUnits(
    ) {
        this._has_showUnits= false;
    }

    /**
     * Returns the value of field 'showUnits'.
     * 
     * @return the value of field 'ShowUnits'.
     */
    public boolean getShowUnits(
    ) {
        return this._showUnits;
    }

    /**
     * Method hasShowUnits.
     * 
     * @return true if at least one ShowUnits has been added
     */
    public boolean hasShowUnits(
    ) {
        return this._has_showUnits;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'showUnits'.
     * 
     * @param showUnits the value of field 'showUnits'.
     */
    public void setShowUnits(
            final boolean showUnits) {
        this._showUnits = showUnits;
        this._has_showUnits = true;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
