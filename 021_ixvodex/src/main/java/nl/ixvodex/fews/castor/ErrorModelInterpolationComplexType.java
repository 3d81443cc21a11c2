package nl.ixvodex.fews.castor;

/**
 * Inform the system how to interpolate error data
 *  which has no values for certain periods.
 *  all attributes except defaultValue are required when
 * 	this element is present.
 * 
 */
public class ErrorModelInterpolationComplexType
implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Interpolation Type
     */
    private nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType _interpolationType;

    /**
     * If the interpolation option is set to 'Persistent',
     *  the last non-hole value is extended into the hole for
     *  how many time node this last non-hole value should be applied. 
     *  If the hole is longer than this value, leave it as holes.
     */
    private int _gapLength;

    /**
     * keeps track of state for field: _gapLength
     */
    private boolean _has_gapLength;

    /**
     * When this variable is set, any holes left should be
     *  filled up with this value.
     */
    private float _defaultValue;

    /**
     * keeps track of state for field: _defaultValue
     */
    private boolean _has_defaultValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorModelInterpolationComplexType() 
     {
        // New instances have no interpolation type (null), a gapLength of 0 and a defaultValue of
        // 0.0f, with both presence flags false until a setter runs.
        super();
    } //-- nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteDefaultValue(
    ) {
        // Only the presence flag is cleared. The stored float stays, so getDefaultValue still
        // returns the old value afterwards. Check hasDefaultValue before reading it.
        this._has_defaultValue= false;
    } //-- void deleteDefaultValue() 

    public void deleteGapLength(
    ) {
        // As with deleteDefaultValue, getGapLength keeps returning the last stored length; only
        // hasGapLength turns false.
        this._has_gapLength= false;
    } //-- void deleteGapLength() 

    /**
     * Returns the value of field 'defaultValue'. The field
     * 'defaultValue' has the following description: When this
     * variable is set, any holes left should be
     * filled up with this value.
     * 
     * @return the value of field 'DefaultValue'.
     */
    public float getDefaultValue(
    ) {
        // A float cannot be null, so 0.0f here means either "never set" or an explicit zero. Only
        // hasDefaultValue tells the two apart.
        return this._defaultValue;
    } //-- float getDefaultValue() 

    /**
     * Returns the value of field 'gapLength'. The field
     * 'gapLength' has the following description: If the
     * interpolation option is set to 'Persistent',
     * the last non-hole value is extended into the hole for
     * how many time node this last non-hole value should be
     * applied.
     *  If the hole is longer than this value, leave it as holes.
     * 
     * @return the value of field 'GapLength'.
     */
    public int getGapLength(
    ) {
        // Returns 0 when never set. No range is checked on the way in, so a negative or zero
        // length comes back exactly as it was stored.
        return this._gapLength;
    } //-- int getGapLength() 

    /**
     * Returns the value of field 'interpolationType'.
     * 
     * @return the value of field 'InterpolationType'.
     */
    public nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType getInterpolationType(
    ) {
        return this._interpolationType;
    } //-- nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType getInterpolationType() 

    /**
     * Method hasDefaultValue
     * 
     * 
     * 
     * @return true if at least one DefaultValue has been added
     */
    public boolean hasDefaultValue(
    ) {
        return this._has_defaultValue;
    } //-- boolean hasDefaultValue() 

    /**
     * Method hasGapLength
     * 
     * 
     * 
     * @return true if at least one GapLength has been added
     */
    public boolean hasGapLength(
    ) {
        // Becomes true on any setGapLength call, including setGapLength(0), and stays true until
        // deleteGapLength.
        return this._has_gapLength;
    } //-- boolean hasGapLength() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false. Runtime exceptions raised during
        // validation still reach the caller.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML to the writer. The throws clause shows this can also
        // fail with ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'defaultValue'. The field
     * 'defaultValue' has the following description: When this
     * variable is set, any holes left should be
     * filled up with this value.
     * 
     * @param defaultValue the value of field 'defaultValue'.
     */
    public void setDefaultValue(
            final float defaultValue) {
        this._defaultValue = defaultValue;
        // Storing the value without raising this flag would leave hasDefaultValue reporting the
        // field as absent.
        this._has_defaultValue = true;
    } //-- void setDefaultValue(float) 

    /**
     * Sets the value of field 'gapLength'. The field 'gapLength'
     * has the following description: If the interpolation option
     * is set to 'Persistent',
     * the last non-hole value is extended into the hole for
     * how many time node this last non-hole value should be
     * applied.
     *  If the hole is longer than this value, leave it as holes.
     * 
     * @param gapLength the value of field 'gapLength'.
     */
    public void setGapLength(
            final int gapLength) {
        this._gapLength = gapLength;
        // The flag is set whatever the value, so zero and negative lengths count as present.
        this._has_gapLength = true;
    } //-- void setGapLength(int) 

    /**
     * Sets the value of field 'interpolationType'.
     * 
     * @param interpolationType the value of field
     * 'interpolationType'.
     */
    public void setInterpolationType(
            final nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType interpolationType) {
        // This field has no presence flag; passing null is the only way to clear it.
        this._interpolationType = interpolationType;
    } //-- void setInterpolationType(nl.ixvodex.fews.castor.types.ErrorModelInterpolationEnumStringType) 

    /**
     * Method unmarshalErrorModelInterpolationComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType
     */
    public static nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType unmarshalErrorModelInterpolationComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor is asked to build exactly this class from the reader.
        return (nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType unmarshalErrorModelInterpolationComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws ValidationException when this object breaks the schema rules Castor holds for the
        // class; isValid relies on that.
        validator.validate(this);
    } //-- void validate() 

}
