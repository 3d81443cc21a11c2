package nl.ixvodex.fews.castor;

/**
 * Holds the same coefficients as StructureCrumpWeirCoefficientSetComplexType, but each as text. A
 * String can be null, so null marks an unset entry and no has-flags are kept. Nothing in this
 * class parses or checks the text.
 */
public class StructureCrumpWeirCoefficientSetFunctionsComplexType extends nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexType implements java.io.Serializable {

    /**
     * Null until set. An empty string is kept as an empty string, distinct from null.
     */
    private java.lang.String _pUpValue;
    private java.lang.String _width;
    private java.lang.String _sSlope;
    private java.lang.String _dischargeCoefficient;
    /**
     * Held as text, not as a boolean, so any string is stored as given.
     */
    private java.lang.String _energyHeadCorrection;
    private nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice _structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice;


    /**
     * Returns the value of field 'dischargeCoefficient'.
     * 
     * @return the value of field 'DischargeCoefficient'.
     */
    public java.lang.String getDischargeCoefficient()
    {
        // May return null. Unlike the float getter on the coefficient set type, there is no
        // default value.
        return this._dischargeCoefficient;
    } //-- java.lang.String getDischargeCoefficient() 

    /**
     * Returns the value of field 'energyHeadCorrection'.
     * 
     * @return the value of field 'EnergyHeadCorrection'.
     */
    public java.lang.String getEnergyHeadCorrection()
    {
        // Returns the raw text; callers must interpret it themselves.
        return this._energyHeadCorrection;
    } //-- java.lang.String getEnergyHeadCorrection() 

    /**
     * Returns the value of field 'pUpValue'.
     * 
     * @return the value of field 'PUpValue'.
     */
    public java.lang.String getPUpValue()
    {
        return this._pUpValue;
    } //-- java.lang.String getPUpValue() 

    /**
     * Returns the value of field 'sSlope'.
     * 
     * @return the value of field 'SSlope'.
     */
    public java.lang.String getSSlope()
    {
        return this._sSlope;
    } //-- java.lang.String getSSlope() 

    /**
     * Returns the value of field
     * 'structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice'
     * .
     * 
     * @return the value of field
     * 'StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice
     * '.
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice getStructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice()
    {
        return this._structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice getStructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice() 

    /**
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public java.lang.String getWidth()
    {
        return this._width;
    } //-- java.lang.String getWidth() 

    /**
     * Only ValidationException becomes false, and the reason is lost. Call validate() to see it.
     */
    @Override public boolean isValid()
    {
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    @Override public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'dischargeCoefficient'.
     * 
     * @param dischargeCoefficient the value of field
     * 'dischargeCoefficient'.
     */
    public void setDischargeCoefficient(final java.lang.String dischargeCoefficient)
    {
        // Passing null clears the entry, since null is the only unset marker.
        this._dischargeCoefficient = dischargeCoefficient;
    } //-- void setDischargeCoefficient(java.lang.String) 

    /**
     * Sets the value of field 'energyHeadCorrection'.
     * 
     * @param energyHeadCorrection the value of field
     * 'energyHeadCorrection'.
     */
    public void setEnergyHeadCorrection(final java.lang.String energyHeadCorrection)
    {
        this._energyHeadCorrection = energyHeadCorrection;
    } //-- void setEnergyHeadCorrection(java.lang.String) 

    /**
     * Sets the value of field 'pUpValue'.
     * 
     * @param pUpValue the value of field 'pUpValue'.
     */
    public void setPUpValue(final java.lang.String pUpValue)
    {
        this._pUpValue = pUpValue;
    } //-- void setPUpValue(java.lang.String) 

    /**
     * Sets the value of field 'sSlope'.
     * 
     * @param sSlope the value of field 'sSlope'.
     */
    public void setSSlope(final java.lang.String sSlope)
    {
        this._sSlope = sSlope;
    } //-- void setSSlope(java.lang.String) 

    /**
     * Sets the value of field
     * 'structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice'
     * .
     * 
     * @param structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice the
     * value of field
     * 'structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice
     * '.
     */
    public void setStructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice(final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice)
    {
        // Null is accepted and means the choice is absent.
        this._structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice = structureCrumpWeirCoefficientSetFunctionsComplexTypeChoice;
    } //-- void setStructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice) 

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(final java.lang.String width)
    {
        // Stored exactly as given, with no trimming or parsing.
        this._width = width;
    } //-- void setWidth(java.lang.String) 

    /**
     * Method
     * unmarshalStructureCrumpWeirCoefficientSetFunctionsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType
     */
    public static nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType unmarshalStructureCrumpWeirCoefficientSetFunctionsComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast assumes the root element maps to this class. This method does not close the
        // reader.
        return (nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetFunctionsComplexType unmarshalStructureCrumpWeirCoefficientSetFunctionsComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made per call, so validations share no state.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
