package nl.ixvodex.fews.castor;

/**
 * Coefficient values for one set. Each primitive field has a _has_ flag because a float or boolean
 * cannot be null. The flag is what tells an explicit value apart from the default 0.0f or false.
 * No method in this class clears a flag once it is set.
 */
public class StructureCrumpWeirCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {

    /**
     * Reads 0.0f until set. Check hasPUpValue() before treating that 0.0f as a real value.
     */
    private float _pUpValue;
    private boolean _has_pUpValue;
    private float _width;
    private boolean _has_width;
    private float _sSlope;
    private boolean _has_sSlope;
    private float _dischargeCoefficient;
    private boolean _has_dischargeCoefficient;
    /**
     * getEnergyHeadCorrection() returns false both when unset and when explicitly set to false.
     * Only hasEnergyHeadCorrection() tells the two apart.
     */
    private boolean _energyHeadCorrection;
    private boolean _has_energyHeadCorrection;
    /**
     * Has no has-flag; null means absent.
     */
    private nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice _structureCrumpWeirCoefficientSetComplexTypeChoice;

    /**
     * Returns the value of field 'dischargeCoefficient'.
     * 
     * @return the value of field 'DischargeCoefficient'.
     */
    public float getDischargeCoefficient() {
        // A result of 0.0f may only mean the value was never set; see hasDischargeCoefficient().
        return this._dischargeCoefficient;
    } //-- float getDischargeCoefficient() 

    /**
     * Returns the value of field 'energyHeadCorrection'.
     * 
     * @return the value of field 'EnergyHeadCorrection'.
     */
    public boolean getEnergyHeadCorrection() {
        // False here may mean unset; see hasEnergyHeadCorrection().
        return this._energyHeadCorrection;
    } //-- boolean getEnergyHeadCorrection() 

    /**
     * Returns the value of field 'pUpValue'.
     * 
     * @return the value of field 'PUpValue'.
     */
    public float getPUpValue() {
        return this._pUpValue;
    } //-- float getPUpValue() 

    /**
     * Returns the value of field 'sSlope'.
     * 
     * @return the value of field 'SSlope'.
     */
    public float getSSlope() {
        return this._sSlope;
    } //-- float getSSlope() 

    /**
     * Returns the value of field
     * 'structureCrumpWeirCoefficientSetComplexTypeChoice'.
     * 
     * @return the value of field
     * 'StructureCrumpWeirCoefficientSetComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice getStructureCrumpWeirCoefficientSetComplexTypeChoice() {
        return this._structureCrumpWeirCoefficientSetComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice getStructureCrumpWeirCoefficientSetComplexTypeChoice() 

    /**
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public float getWidth() {
        return this._width;
    } //-- float getWidth() 

    /**
     * Method hasDischargeCoefficient.
     * 
     * @return true if DischargeCoefficient has been set
     */
    public boolean hasDischargeCoefficient() {
        return this._has_dischargeCoefficient;
    } //-- boolean hasDischargeCoefficient() 

    /**
     * Method hasEnergyHeadCorrection.
     * 
     * @return true if EnergyHeadCorrection has been set
     */
    public boolean hasEnergyHeadCorrection() {
        return this._has_energyHeadCorrection;
    } //-- boolean hasEnergyHeadCorrection() 

    /**
     * Method hasPUpValue.
     * 
     * @return true if PUpValue has been set
     */
    public boolean hasPUpValue() {
        return this._has_pUpValue;
    } //-- boolean hasPUpValue() 

    /**
     * Method hasSSlope.
     * 
     * @return true if SSlope has been set
     */
    public boolean hasSSlope() {
        return this._has_sSlope;
    } //-- boolean hasSSlope() 

    /**
     * Method hasWidth.
     * 
     * @return true if Width has been set
     */
    public boolean hasWidth() {
        return this._has_width;
    } //-- boolean hasWidth() 

    /**
     * Only ValidationException becomes false, and the reason is dropped. Any other runtime
     * exception still propagates.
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
    public void setDischargeCoefficient(final float dischargeCoefficient) {
        // Value and flag are written together, so setting 0.0f still counts as set. No range check
        // is made: negative values and NaN are stored as given.
        this._dischargeCoefficient = dischargeCoefficient;
        this._has_dischargeCoefficient = true;
    } //-- void setDischargeCoefficient(float) 

    /**
     * Sets the value of field 'energyHeadCorrection'.
     * 
     * @param energyHeadCorrection the value of field
     * 'energyHeadCorrection'.
     */
    public void setEnergyHeadCorrection(final boolean energyHeadCorrection) {
        // Setting false still marks the field as present.
        this._energyHeadCorrection = energyHeadCorrection;
        this._has_energyHeadCorrection = true;
    } //-- void setEnergyHeadCorrection(boolean) 

    /**
     * Sets the value of field 'pUpValue'.
     * 
     * @param pUpValue the value of field 'pUpValue'.
     */
    public void setPUpValue(final float pUpValue) {
        // Marks the value present even when it equals the 0.0f default.
        this._pUpValue = pUpValue;
        this._has_pUpValue = true;
    } //-- void setPUpValue(float) 

    /**
     * Sets the value of field 'sSlope'.
     * 
     * @param sSlope the value of field 'sSlope'.
     */
    public void setSSlope(final float sSlope) {
        this._sSlope = sSlope;
        this._has_sSlope = true;
    } //-- void setSSlope(float) 
    
    /**
     * Sets the value of field
     * 'structureCrumpWeirCoefficientSetComplexTypeChoice'.
     * 
     * @param structureCrumpWeirCoefficientSetComplexTypeChoice the value of field
     * 'structureCrumpWeirCoefficientSetComplexTypeChoice'.
     */
    public void setStructureCrumpWeirCoefficientSetComplexTypeChoice(final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice structureCrumpWeirCoefficientSetComplexTypeChoice) {
        // Null is accepted and means the choice is absent.
        this._structureCrumpWeirCoefficientSetComplexTypeChoice = structureCrumpWeirCoefficientSetComplexTypeChoice;
    } //-- void setStructureCrumpWeirCoefficientSetComplexTypeChoice(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice) 

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(final float width) {
        // Any float is stored unchecked, including zero, negative values and NaN.
        this._width = width;
        this._has_width = true;
    } //-- void setWidth(float) 

    /**
     * Method unmarshalStructureCrumpWeirCoefficientSetComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType
     */
    public static nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType unmarshalStructureCrumpWeirCoefficientSetComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast assumes the root element maps to this class. This method does not close the
        // reader.
        return (nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType unmarshalStructureCrumpWeirCoefficientSetComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is made per call.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
