package nl.ixvodex.fews.castor;

/**
 * Class ModifiersGroupChoice.
 */
public class ModifiersGroupChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _hideModifiersButton;

    /**
     * keeps track of state for field: _hideModifiersButton
     */
    private boolean _has_hideModifiersButton;

    private boolean _modifiersIconVisible;

    /**
     * keeps track of state for field: _modifiersIconVisible
     */
    private boolean _has_modifiersIconVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifiersGroupChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ModifiersGroupChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteHideModifiersButton(
    ) {
        this._has_hideModifiersButton= false;
    }

    /**
     */
    public void deleteModifiersIconVisible(
    ) {
        this._has_modifiersIconVisible= false;
    }

    /**
     * Returns the value of field 'hideModifiersButton'.
     * 
     * @return the value of field 'HideModifiersButton'.
     */
    public boolean getHideModifiersButton(
    ) {
        return this._hideModifiersButton;
    }

    /**
     * Returns the value of field 'modifiersIconVisible'.
     * 
     * @return the value of field 'ModifiersIconVisible'.
     */
    public boolean getModifiersIconVisible(
    ) {
        return this._modifiersIconVisible;
    }

    /**
     * Method hasHideModifiersButton.
     * 
     * @return true if at least one HideModifiersButton has been added
     */
    public boolean hasHideModifiersButton(
    ) {
        return this._has_hideModifiersButton;
    }

    /**
     * Method hasModifiersIconVisible.
     * 
     * @return true if at least one ModifiersIconVisible has been added
     */
    public boolean hasModifiersIconVisible(
    ) {
        return this._has_modifiersIconVisible;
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
     * Sets the value of field 'hideModifiersButton'.
     * 
     * @param hideModifiersButton the value of field 'hideModifiersButton'.
     */
    public void setHideModifiersButton(
            final boolean hideModifiersButton) {
        this._hideModifiersButton = hideModifiersButton;
        this._has_hideModifiersButton = true;
    }

    /**
     * Sets the value of field 'modifiersIconVisible'.
     * 
     * @param modifiersIconVisible the value of field 'modifiersIconVisible'.
     */
    public void setModifiersIconVisible(
            final boolean modifiersIconVisible) {
        this._modifiersIconVisible = modifiersIconVisible;
        this._has_modifiersIconVisible = true;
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
