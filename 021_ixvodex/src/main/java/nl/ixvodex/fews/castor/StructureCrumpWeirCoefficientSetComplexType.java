package nl.ixvodex.fews.castor;

/**
 * Validity ranges only refer to the invert level on the upstream and downstream sides of the weir. 
 * 
 */
public class StructureCrumpWeirCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _pUpValue;

    /**
     * keeps track of state for field: _pUpValue
     */
    private boolean _has_pUpValue;

    /**
     * Like every float in this class, this defaults to 0 until set. hasWidth is what tells an
     * unset width apart from an explicit 0.
     */
    private float _width;

    /**
     * keeps track of state for field: _width
     */
    private boolean _has_width;

    /**
     * Defaults to 0 until set. Check hasSSlope before treating a 0 as a real slope.
     */
    private float _sSlope;

    /**
     * keeps track of state for field: _sSlope
     */
    private boolean _has_sSlope;

    /**
     * equal to mu
     * 
     */
    private float _dischargeCoefficient;

    /**
     * keeps track of state for field: _dischargeCoefficient
     */
    private boolean _has_dischargeCoefficient;

    /**
     * true: add 70% of h^2^/2g to H<br/> false: do not add H
     * 
     */
    private boolean _energyHeadCorrection;

    /**
     * keeps track of state for field: _energyHeadCorrection
     */
    private boolean _has_energyHeadCorrection;

    /**
     * Stays null until it is set or unmarshalled.
     */
    private nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice _structureCrumpWeirCoefficientSetComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirCoefficientSetComplexType() {
        // Every float starts at 0, the boolean at false, and every has-flag at false.
        super();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * equal to mu
     * 
     */
    public float getDischargeCoefficient(
    ) {
        // Meaningful only when hasDischargeCoefficient is true; otherwise this returns the default
        // 0.
        return this._dischargeCoefficient;
    }

    /**
     * true: add 70% of h<sup>2</sup>/2g to H
     * false: do not add H
     * 
     */
    public boolean getEnergyHeadCorrection(
    ) {
        // Returns false both when set to false and when never set, so use hasEnergyHeadCorrection
        // to tell these apart. Worked example: with h²/2g of 0.10, true adds 0.07 to H.
        return this._energyHeadCorrection;
    }

    /**
     * Returns the value of field 'pUpValue'.
     *
     * @return the value of field 'PUpValue'.
     */
    public float getPUpValue(
    ) {
        return this._pUpValue;
    }

    /**
     * Returns the value of field 'sSlope'.
     *
     * @return the value of field 'SSlope'.
     */
    public float getSSlope(
    ) {
        return this._sSlope;
    }

    /**
     * Returns the value of field
     * 'structureCrumpWeirCoefficientSetComplexTypeChoice'.
     *
     * @return the value of field
     * 'StructureCrumpWeirCoefficientSetComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice getStructureCrumpWeirCoefficientSetComplexTypeChoice(
    ) {
        return this._structureCrumpWeirCoefficientSetComplexTypeChoice;
    }

    /**
     * Returns the value of field 'width'.
     *
     * @return the value of field 'Width'.
     */
    public float getWidth(
    ) {
        return this._width;
    }

    /**
     * Method hasDischargeCoefficient.
     *
     * @return true if at least one DischargeCoefficient has been
     * added
     */
    public boolean hasDischargeCoefficient(
    ) {
        // Despite the "at least one" wording, this is a single flag. Only the setter sets it, and
        // nothing in this class clears it.
        return this._has_dischargeCoefficient;
    }

    /**
     * Method hasEnergyHeadCorrection.
     *
     * @return true if at least one EnergyHeadCorrection has been
     * added
     */
    public boolean hasEnergyHeadCorrection(
    ) {
        return this._has_energyHeadCorrection;
    }

    /**
     * Method hasPUpValue.
     *
     * @return true if at least one PUpValue has been added
     */
    public boolean hasPUpValue(
    ) {
        return this._has_pUpValue;
    }

    /**
     * Method hasSSlope.
     *
     * @return true if at least one SSlope has been added
     */
    public boolean hasSSlope(
    ) {
        return this._has_sSlope;
    }

    /**
     * Method hasWidth.
     *
     * @return true if at least one Width has been added
     */
    public boolean hasWidth(
    ) {
        return this._has_width;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    @Override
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
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * equal to mu
     * 
     *
     * @param dischargeCoefficient
     */
    public void setDischargeCoefficient(
            final float dischargeCoefficient) {
        this._dischargeCoefficient = dischargeCoefficient;
        // The flag is set together with the value, so an explicit 0 still counts as present.
        this._has_dischargeCoefficient = true;
    }

    /**
     * true: add 70% of h<sup>2</sup>/2g to H
     * false: do not add H
     * 
     *
     * @param energyHeadCorrection
     */
    public void setEnergyHeadCorrection(
            final boolean energyHeadCorrection) {
        this._energyHeadCorrection = energyHeadCorrection;
        // Marks the correction as given even when the value passed is false.
        this._has_energyHeadCorrection = true;
    }

    /**
     * Sets the value of field 'pUpValue'.
     *
     * @param pUpValue the value of field 'pUpValue'.
     */
    public void setPUpValue(
            final float pUpValue) {
        this._pUpValue = pUpValue;
        // After this, hasPUpValue stays true even if the value is 0.
        this._has_pUpValue = true;
    }

    /**
     * Sets the value of field 'sSlope'.
     *
     * @param sSlope the value of field 'sSlope'.
     */
    public void setSSlope(
            final float sSlope) {
        this._sSlope = sSlope;
        // After this, hasSSlope stays true even if the value is 0.
        this._has_sSlope = true;
    }

    /**
     * Sets the value of field
     * 'structureCrumpWeirCoefficientSetComplexTypeChoice'.
     *
     * @param structureCrumpWeirCoefficientSetComplexTypeChoice the
     * value of field
     * 'structureCrumpWeirCoefficientSetComplexTypeChoice'.
     */
    public void setStructureCrumpWeirCoefficientSetComplexTypeChoice(
            final nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexTypeChoice structureCrumpWeirCoefficientSetComplexTypeChoice) {
        this._structureCrumpWeirCoefficientSetComplexTypeChoice = structureCrumpWeirCoefficientSetComplexTypeChoice;
    }

    /**
     * Sets the value of field 'width'.
     *
     * @param width the value of field 'width'.
     */
    public void setWidth(
            final float width) {
        this._width = width;
        // After this, hasWidth stays true even if the value is 0.
        this._has_width = true;
    }

    /**
     * Method unmarshalStructureCrumpWeirCoefficientSetComplexType
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType unmarshalStructureCrumpWeirCoefficientSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StructureCrumpWeirCoefficientSetComplexType.class, reader);
    }

    /**
     * Method validate
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new validator is built on each call, and isValid relies on this throwing rather than
        // returning a result.
        validator.validate(this);
    }

}
