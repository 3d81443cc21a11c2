package nl.ixvodex.fews.castor;

/**
 * Class NorthArrowChoice.
 */
public class NorthArrowChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NorthArrow _northArrow;

    private boolean _northArrowVisible;

    /**
     * keeps track of state for field: _northArrowVisible
     */
    private boolean _has_northArrowVisible;


      //----------------/
     //- Constructors -/
    //----------------/

    public NorthArrowChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.NorthArrowChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteNorthArrowVisible(
    ) {
        this._has_northArrowVisible= false;
    }

    /**
     * Returns the value of field 'northArrow'.
     * 
     * @return the value of field 'NorthArrow'.
     */
    public nl.ixvodex.fews.castor.NorthArrow getNorthArrow(
    ) {
        return this._northArrow;
    }

    /**
     * Returns the value of field 'northArrowVisible'.
     * 
     * @return the value of field 'NorthArrowVisible'.
     */
    public boolean getNorthArrowVisible(
    ) {
        return this._northArrowVisible;
    }

    /**
     * Method hasNorthArrowVisible.
     * 
     * @return true if at least one NorthArrowVisible has been added
     */
    public boolean hasNorthArrowVisible(
    ) {
        return this._has_northArrowVisible;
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
     * Sets the value of field 'northArrow'.
     * 
     * @param northArrow the value of field 'northArrow'.
     */
    public void setNorthArrow(
            final nl.ixvodex.fews.castor.NorthArrow northArrow) {
        this._northArrow = northArrow;
    }

    /**
     * Sets the value of field 'northArrowVisible'.
     * 
     * @param northArrowVisible the value of field 'northArrowVisible'.
     */
    public void setNorthArrowVisible(
            final boolean northArrowVisible) {
        this._northArrowVisible = northArrowVisible;
        this._has_northArrowVisible = true;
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
