package nl.ixvodex.fews.castor;

/**
 * Castor-bound interpolation options of an error model set.
 */
public class ErrorModelInterpolationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _interpolationType
     */
    private nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType _interpolationType;

    /**
     * Field _gapLength
     */
    private int _gapLength;

    /**
     * keeps track of state for field: _gapLength
     */
    private boolean _has_gapLength;

    /**
     * Field _defaultValue
     */
    private float _defaultValue;

    /**
     * keeps track of state for field: _defaultValue
     */
    private boolean _has_defaultValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorModelInterpolationComplexType() {
        // The interpolation type starts null and both numeric fields start at 0 with their
        // presence flags false. Nothing is preset here.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteDefaultValue
     * 
     */
    public void deleteDefaultValue() {
        // Only the presence flag is cleared. getDefaultValue still returns the last value set, so
        // check hasDefaultValue before reading it.
        this._has_defaultValue= false;
    } //-- void deleteDefaultValue() 

    /**
     * Method deleteGapLength
     * 
     */
    public void deleteGapLength() {
        // Only the flag is cleared. The old gap length stays readable through getGapLength, so
        // hasGapLength decides whether it counts.
        this._has_gapLength= false;
    } //-- void deleteGapLength() 

    /**
     * Returns the value of field 'defaultValue'.
     * 
     * @return float
     * @return the value of field 'defaultValue'.
     */
    public float getDefaultValue() {
        // This is 0.0f until a setter runs. A stored 0.0f and an unset value look the same here,
        // so only hasDefaultValue can tell them apart.
        return this._defaultValue;
    } //-- float getDefaultValue() 

    /**
     * Returns the value of field 'gapLength'.
     * 
     * @return int
     * @return the value of field 'gapLength'.
     */
    public int getGapLength() {
        // This is 0 until setGapLength runs, and 0 is also a value that can be set. Use
        // hasGapLength to know which.
        return this._gapLength;
    } //-- int getGapLength() 

    /**
     * Returns the value of field 'interpolationType'.
     * 
     * @return ErrorModelInterpolationEnumStringType
     * @return the value of field 'interpolationType'.
     */
    public nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType getInterpolationType(
    ) {
        // This may be null. It has no presence flag, so null is the only sign that it is absent.
        return this._interpolationType;
    } //-- nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType getInterpolationType() 

    /**
     * Method hasDefaultValue
     * 
     * @return boolean
     */
    public boolean hasDefaultValue() {
        // This is true from setDefaultValue until deleteDefaultValue, even if the value set was 0.
        return this._has_defaultValue;
    } //-- boolean hasDefaultValue() 

    /**
     * Method hasGapLength
     * 
     * @return boolean
     */
    public boolean hasGapLength() {
        return this._has_gapLength;
    } //-- boolean hasGapLength() 

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid() {
        try {
            // A ValidationException becomes false here, so the reason is lost. Call validate
            // directly to see which rule failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'defaultValue'.
     * 
     * @param defaultValue the value of field 'defaultValue'.
     */
    public void setDefaultValue(float defaultValue) {
        this._defaultValue = defaultValue;
        // The flag is raised together with the value, so any call to this setter counts as
        // present, including one with 0.0f.
        this._has_defaultValue = true;
    } //-- void setDefaultValue(float) 

    /**
     * Sets the value of field 'gapLength'.
     * 
     * @param gapLength the value of field 'gapLength'.
     */
    public void setGapLength(int gapLength) {
        this._gapLength = gapLength;
        // Setting 0 or a negative gap still marks the field present. No range is checked here.
        this._has_gapLength = true;
    } //-- void setGapLength(int) 

    /**
     * Sets the value of field 'interpolationType'.
     * 
     * @param interpolationType the value of field
     * 'interpolationType'.
     */
    public void setInterpolationType(nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType interpolationType) {
        // No null check. Passing null makes the field absent again.
        this._interpolationType = interpolationType;
    } //-- void setInterpolationType(nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType) 

    /**
     * Method unmarshalErrorModelInterpolationComplexType
     * 
     * 
     * 
     * @param reader
     * @return ErrorModelInterpolationComplexType
     */
    public static nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType unmarshalErrorModelInterpolationComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object. The result is a new
        // instance built from the reader, not this one.
        return (nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType unmarshalErrorModelInterpolationComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator is made on every call. It throws on the first rule broken rather than
        // collecting all of them.
        validator.validate(this);
    } //-- void validate() 

}
