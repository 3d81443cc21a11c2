package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalLowsComplexTypeChoice.
 */
public class SelectNumberedTidalLowsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private long _minutesBeforeTidalExtreme;

    /**
     * keeps track of state for field: _minutesBeforeTidalExtreme
     */
    private boolean _has_minutesBeforeTidalExtreme;

    private java.lang.String _minutesBeforeTidalExtremeAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectNumberedTidalLowsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMinutesBeforeTidalExtreme(
    ) {
        this._has_minutesBeforeTidalExtreme= false;
    }

    /**
     * Returns the value of field 'minutesBeforeTidalExtreme'.
     * 
     * @return the value of field 'MinutesBeforeTidalExtreme'.
     */
    public long getMinutesBeforeTidalExtreme(
    ) {
        return this._minutesBeforeTidalExtreme;
    }

    /**
     * Returns the value of field 'minutesBeforeTidalExtremeAttributeId'.
     * 
     * @return the value of field 'MinutesBeforeTidalExtremeAttributeId'.
     */
    public java.lang.String getMinutesBeforeTidalExtremeAttributeId(
    ) {
        return this._minutesBeforeTidalExtremeAttributeId;
    }

    /**
     * Method hasMinutesBeforeTidalExtreme.
     * 
     * @return true if at least one MinutesBeforeTidalExtreme has been added
     */
    public boolean hasMinutesBeforeTidalExtreme(
    ) {
        return this._has_minutesBeforeTidalExtreme;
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
     * Sets the value of field 'minutesBeforeTidalExtreme'.
     * 
     * @param minutesBeforeTidalExtreme the value of field 'minutesBeforeTidalExtreme'.
     */
    public void setMinutesBeforeTidalExtreme(
            final long minutesBeforeTidalExtreme) {
        this._minutesBeforeTidalExtreme = minutesBeforeTidalExtreme;
        this._has_minutesBeforeTidalExtreme = true;
    }

    /**
     * Sets the value of field 'minutesBeforeTidalExtremeAttributeId'.
     * 
     * @param minutesBeforeTidalExtremeAttributeId the value of field 'minutesBeforeTidalExtremeAttributeId'.
     */
    public void setMinutesBeforeTidalExtremeAttributeId(
            final java.lang.String minutesBeforeTidalExtremeAttributeId) {
        this._minutesBeforeTidalExtremeAttributeId = minutesBeforeTidalExtremeAttributeId;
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
