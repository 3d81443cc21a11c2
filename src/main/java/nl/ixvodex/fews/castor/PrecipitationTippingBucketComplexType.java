package nl.ixvodex.fews.castor;

/**
 * Configuration for the tipping bucket precipitation function: one required input variable, one
 * required output variable, an optional default value and two optional gap lengths. className
 * names the class that implements the function.
 */
public class PrecipitationTippingBucketComplexType
    extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {
      //----------------------/
    //- Class/Member Variables -/
    //----------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _tippingBucketPrecipitation;

    /**
     * A float cannot be null, so _has_defaultValue records whether a value was set. Without the
     * flag, 0.0 could mean either unset or a configured zero.
     */
    private float _defaultValue;

   /**
     * keeps track of state for field: _defaultValue
    */
    private boolean _has_defaultValue;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _maxInterpolationGapLength;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _maxExtrapolationGapLength;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _precipitation;

    /**
     * The constructor sets this same name again. Keep both strings identical, or the object's
     * class name depends on which assignment ran last.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.precipitation.PrecipitationTippingBucketFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public PrecipitationTippingBucketComplexType() {
        super();
        // Runs after the field initializer, so a new instance always reports this class name
        // unless setClassName is called later.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.precipitation.PrecipitationTippingBucketFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteDefaultValue
     */
    public void deleteDefaultValue() {
        // Only clears the flag. The old float stays in _defaultValue and getDefaultValue still
        // returns it, so callers must check hasDefaultValue first.
        this._has_defaultValue= false;
    }

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    @Override
    public java.lang.String getClassName()
    {
        return this._className;
    }

    /**
     * Returns the value of field 'defaultValue'.
     * 
     * @return the value of field 'DefaultValue'.
     */
    public float getDefaultValue()
    {
        return this._defaultValue;
    }

    /**
     * Returns the value of field 'maxExtrapolationGapLength'.
     * 
     * @return the value of field 'MaxExtrapolationGapLength'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaxExtrapolationGapLength(
    ) {
        return this._maxExtrapolationGapLength;
    }

    /**
     * Returns the value of field 'maxInterpolationGapLength'.
     * 
     * @return the value of field 'MaxInterpolationGapLength'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaxInterpolationGapLength(
    ) {
        return this._maxInterpolationGapLength;
    }

    /**
     * Returns the value of field 'precipitation'.
     * 
     * @return the value of field 'Precipitation'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getPrecipitation(
    ) {
        return this._precipitation;
    }

    /**
     * Returns the value of field 'tippingBucketPrecipitation'.
     * 
     * @return the value of field 'TippingBucketPrecipitation'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getTippingBucketPrecipitation(
    ) {
        return this._tippingBucketPrecipitation;
    }

    /**
     * Method hasDefaultValue
     * 
     * @return true if at least one DefaultValue has been added
     */
    public boolean hasDefaultValue(
    ) {
        // Stays true from the first setDefaultValue until deleteDefaultValue, even when the value
        // set was 0.
        return this._has_defaultValue;
    }

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        // Turns the ValidationException into false and drops its message. Call validate directly
        // to see which rule failed.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    @Override
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor finds the field layout through PrecipitationTippingBucketComplexTypeDescriptor.
        // Renaming or moving this class breaks that lookup.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(
            final java.lang.String className) {
        // Accepts null or an empty string here. Only validation rejects them, because the
        // descriptor requires className to have at least one character.
        this._className = className;
    }

    /**
     * Sets the value of field 'defaultValue'.
     * 
     * @param defaultValue the value of field 'defaultValue'.
     */
    public void setDefaultValue(
            final float defaultValue) {
        this._defaultValue = defaultValue;
        // Setting the flag makes the marshaller write defaultValue even when the value is 0.
        this._has_defaultValue = true;
    }

    /**
     * Sets the value of field 'maxExtrapolationGapLength'.
     * 
     * @param maxExtrapolationGapLength the value of field
     * 'maxExtrapolationGapLength'.
     */
    public void setMaxExtrapolationGapLength(
            final nl.ixvodex.fews.castor.TimeSpanComplexType maxExtrapolationGapLength) {
        this._maxExtrapolationGapLength = maxExtrapolationGapLength;
    }

    /**
     * Sets the value of field 'maxInterpolationGapLength'.
     * 
     * @param maxInterpolationGapLength the value of field
     * 'maxInterpolationGapLength'.
     */
    public void setMaxInterpolationGapLength(
            final nl.ixvodex.fews.castor.TimeSpanComplexType maxInterpolationGapLength) {
        this._maxInterpolationGapLength = maxInterpolationGapLength;
    }

    /**
     * Sets the value of field 'precipitation'.
     * 
     * @param precipitation the value of field 'precipitation'.
     */
    public void setPrecipitation(
            final nl.ixvodex.fews.castor.OutputVariableComplexType precipitation) {
        this._precipitation = precipitation;
    }

    /**
     * Sets the value of field 'tippingBucketPrecipitation'.
     * 
     * @param tippingBucketPrecipitation the value of field
     * 'tippingBucketPrecipitation'.
     */
    public void setTippingBucketPrecipitation(
            final nl.ixvodex.fews.castor.InputVariableComplexType tippingBucketPrecipitation) {
        this._tippingBucketPrecipitation = tippingBucketPrecipitation;
    }

    /**
     * Method unmarshalPrecipitationTippingBucketComplexType
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType
     */
    public static nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType unmarshalPrecipitationTippingBucketComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class handed to the unmarshaller. Malformed XML or a schema
        // violation surfaces as MarshalException or ValidationException.
        return (nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType.class, reader);
    }

    /**
     * Method validate
     */
    @Override
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call checks the descriptor rules: tippingBucketPrecipitation
        // and precipitation present, and className at least one character long.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
