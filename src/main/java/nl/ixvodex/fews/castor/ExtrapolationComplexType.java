package nl.ixvodex.fews.castor;

/**
 * Class ExtrapolationComplexType.
 */
@SuppressWarnings("unused")
public class ExtrapolationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _extrapolationSteps
     */
    private int _extrapolationSteps;

    /**
     * keeps track of state for field: _extrapolationSteps
     */
    private boolean _has_extrapolationSteps;

    /**
     * Field _cleanUpProfile
     */
    private boolean _cleanUpProfile;

    /**
     * keeps track of state for field: _cleanUpProfile
     */
    private boolean _has_cleanUpProfile;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExtrapolationComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteCleanUpProfile
     */
    public void deleteCleanUpProfile() {
        // Only the flag is reset. _cleanUpProfile keeps its last value, and getCleanUpProfile
        // still returns it.
        this._has_cleanUpProfile= false;
    }

    /**
     * Method deleteExtrapolationSteps
     */
    public void deleteExtrapolationSteps() {
        // Only the flag is cleared; getExtrapolationSteps keeps returning the previous number.
        this._has_extrapolationSteps= false;
    }

    /**
     * Returns the value of field 'cleanUpProfile'.
     * 
     * @return the value of field 'CleanUpProfile'.
     */
    public boolean getCleanUpProfile() {
        // This gives false both when the field was never set and when it was set to false;
        // hasCleanUpProfile tells the two apart.
        return this._cleanUpProfile;
    }

    /**
     * Returns the value of field 'extrapolationSteps'.
     * 
     * @return the value of field 'ExtrapolationSteps'.
     */
    public int getExtrapolationSteps() {
        // This gives 0 when the field was never set, the same as an explicit 0; check
        // hasExtrapolationSteps to tell them apart.
        return this._extrapolationSteps;
    }

    /**
     * Method hasCleanUpProfile
     */
    public boolean hasCleanUpProfile() {
        return this._has_cleanUpProfile;
    }

    /**
     * Method hasExtrapolationSteps
     */
    public boolean hasExtrapolationSteps() {
        return this._has_extrapolationSteps;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Only a ValidationException becomes false; other exceptions still propagate.
            this.validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'cleanUpProfile'.
     * 
     * @param cleanUpProfile the value of field 'cleanUpProfile'.
     */
    public void setCleanUpProfile(final boolean cleanUpProfile) {
        this._cleanUpProfile = cleanUpProfile;
        // The flag is set even for false, so an explicit false counts as present.
        this._has_cleanUpProfile = true;
    }

    /**
     * Sets the value of field 'extrapolationSteps'.
     * 
     * @param extrapolationSteps the value of field
     * 'extrapolationSteps'.
     */
    public void setExtrapolationSteps(final int extrapolationSteps) {
        this._extrapolationSteps = extrapolationSteps;
        // The flag is set even for 0, so an explicit 0 counts as present.
        this._has_extrapolationSteps = true;
    }

    /**
     * Method unmarshalExtrapolationComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ExtrapolationComplexType unmarshalExtrapolationComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ExtrapolationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExtrapolationComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is created on each call.
        validator.validate(this);
    }

}
