package nl.ixvodex.fews.castor;

/**
 * Class StageDischargePowerCoefficientSetComplexType.
 */
public class StageDischargePowerCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _a.
     */
    private float _a;

    /**
     * keeps track of state for field: _a
     */
    private boolean _has_a;

    /**
     * Field _b.
     */
    private float _b;

    /**
     * keeps track of state for field: _b
     */
    private boolean _has_b;

    /**
     * Field _c.
     */
    private float _c;

    /**
     * keeps track of state for field: _c
     */
    private boolean _has_c;

    /**
     * Field _type.
     */
    private nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType _type;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargePowerCoefficientSetComplexType(
    ) {
        // a, b and c start at 0 with their has-flags false. A getter returning 0 therefore cannot
        // tell unset from set to 0; use hasA, hasB and hasC for that.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'a'.
     * 
     * @return the value of field 'A'.
     */
    public float getA(
    ) {
        return this._a;
    }

    /**
     * Returns the value of field 'b'.
     * 
     * @return the value of field 'B'.
     */
    public float getB(
    ) {
        return this._b;
    }

    /**
     * Returns the value of field 'c'.
     * 
     * @return the value of field 'C'.
     */
    public float getC(
    ) {
        return this._c;
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType getType(
    ) {
        // Returns null until setType is called. type has no separate has-flag.
        return this._type;
    }

    /**
     * Method hasA.
     * 
     * @return true if field 'a' has been set
     */
    public boolean hasA(
    ) {
        // Once set, this stays true, because nothing in this class clears the flag.
        return this._has_a;
    }

    /**
     * Method hasB.
     * 
     * @return true if field 'b' has been set
     */
    public boolean hasB(
    ) {
        return this._has_b;
    }

    /**
     * Method hasC.
     * 
     * @return true if field 'c' has been set
     */
    public boolean hasC(
    ) {
        return this._has_c;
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
            // Only ValidationException becomes false. Other exceptions still escape.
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
    @Override
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor walks the fields that the descriptor for this class reports.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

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
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'a'.
     * 
     * @param a the value of field 'a'.
     */
    public void setA(
            final float a) {
        this._a = a;
        // The flag is set on every call, including for 0 or NaN, so hasA reports true afterwards.
        this._has_a = true;
    }

    /**
     * Sets the value of field 'b'.
     * 
     * @param b the value of field 'b'.
     */
    public void setB(
            final float b) {
        this._b = b;
        // As with a, any value, 0 included, marks b as present.
        this._has_b = true;
    }

    /**
     * Sets the value of field 'c'.
     * 
     * @param c the value of field 'c'.
     */
    public void setC(
            final float c) {
        this._c = c;
        // As with a, any value, 0 included, marks c as present.
        this._has_c = true;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType type) {
        // Passing null makes type unset again, since null is the only unset marker for this field.
        this._type = type;
    }

    /**
     * Method unmarshalStageDischargePowerCoefficientSetComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType
     */
    public static nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType unmarshalStageDischargePowerCoefficientSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller is asked for this class, so the cast matches.
        return (nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, and it checks this object against its descriptor.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
