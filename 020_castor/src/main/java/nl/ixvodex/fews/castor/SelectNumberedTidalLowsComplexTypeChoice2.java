package nl.ixvodex.fews.castor;

/**
 * Class SelectNumberedTidalLowsComplexTypeChoice2.
 */
public class SelectNumberedTidalLowsComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private long _minutesAfterTidalExtreme;

    /**
     * keeps track of state for field: _minutesAfterTidalExtreme
     */
    private boolean _has_minutesAfterTidalExtreme;

    private java.lang.String _minutesAfterTidalExtremeAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectNumberedTidalLowsComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectNumberedTidalLowsComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMinutesAfterTidalExtreme(
    ) {
        this._has_minutesAfterTidalExtreme= false;
    }

    /**
     * Returns the value of field 'minutesAfterTidalExtreme'.
     * 
     * @return the value of field 'MinutesAfterTidalExtreme'.
     */
    public long getMinutesAfterTidalExtreme(
    ) {
        return this._minutesAfterTidalExtreme;
    }

    /**
     * Returns the value of field 'minutesAfterTidalExtremeAttributeId'.
     * 
     * @return the value of field 'MinutesAfterTidalExtremeAttributeId'.
     */
    public java.lang.String getMinutesAfterTidalExtremeAttributeId(
    ) {
        return this._minutesAfterTidalExtremeAttributeId;
    }

    /**
     * Method hasMinutesAfterTidalExtreme.
     * 
     * @return true if at least one MinutesAfterTidalExtreme has been added
     */
    public boolean hasMinutesAfterTidalExtreme(
    ) {
        return this._has_minutesAfterTidalExtreme;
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
     * Sets the value of field 'minutesAfterTidalExtreme'.
     * 
     * @param minutesAfterTidalExtreme the value of field 'minutesAfterTidalExtreme'.
     */
    public void setMinutesAfterTidalExtreme(
            final long minutesAfterTidalExtreme) {
        this._minutesAfterTidalExtreme = minutesAfterTidalExtreme;
        this._has_minutesAfterTidalExtreme = true;
    }

    /**
     * Sets the value of field 'minutesAfterTidalExtremeAttributeId'.
     * 
     * @param minutesAfterTidalExtremeAttributeId the value of field 'minutesAfterTidalExtremeAttributeId'.
     */
    public void setMinutesAfterTidalExtremeAttributeId(
            final java.lang.String minutesAfterTidalExtremeAttributeId) {
        this._minutesAfterTidalExtremeAttributeId = minutesAfterTidalExtremeAttributeId;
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
