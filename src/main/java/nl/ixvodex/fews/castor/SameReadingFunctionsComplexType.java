package nl.ixvodex.fews.castor;

/**
 * Same Reading check does not involve a location, for a
 * specification of location, see SameReadingComplexType
 * 
 */
public class SameReadingFunctionsComplexType implements java.io.Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Validation flag of this check; unreliable by default. 
     */
    private nl.ixvodex.fews.castor.types.FlagEnumStringType _validationFlag;

    /**
     * Optional label of this check for later reference. 
     */
    private nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType _label;

    /**
     * Description of this check 
     */
    private java.lang.String _comment;

    /**
     * If true, then missing values are excluded from the same reading period.
     * <p>
     * Default is false. 
     */
    private boolean _excludeMissingsFromSameReadingPeriod = false;

    /**
     * keeps track of state for field: _excludeMissingsFromSameReadingPeriod
     */
    private boolean _has_excludeMissingsFromSameReadingPeriod;

    /**
     * The limit within which a series of observations is considered to be the
     * same.
     */
    private nl.ixvodex.fews.castor.ValidationLimitFunctionComplexType _sameReadingDeviaton;

    /**
     * A condition that must be satisfied for the same reading check. The period may
     * include 0, 1 or more values, depending on the specified period and the
     * interval between the observations in the time series to which the rule is
     * applied.
     */
    private nl.ixvodex.fews.castor.ValidationLimitFunctionComplexType _sameReadingPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public SameReadingFunctionsComplexType() {
        // Unlike SameReadingComplexType there is no location field. All other fields start null or
        // false except the validation flag set next.
        super();
        // A new check is flagged unreliable until setValidationFlag replaces it. Setting the flag
        // to null later does not bring this default back.
        setValidationFlag(nl.ixvodex.fews.castor.types.FlagEnumStringType.valueOf("unreliable"));
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteExcludeMissingsFromSameReadingPeriod
     * 
     */
    public void deleteExcludeMissingsFromSameReadingPeriod(
    ) {
        // Only the presence flag is cleared. The stored boolean keeps its previous value, so
        // callers must ask hasExcludeMissingsFromSameReadingPeriod before trusting the getter.
        this._has_excludeMissingsFromSameReadingPeriod= false;
    }

    /**
     * Returns the value of field 'comment'. The field 'comment' has
     * the following description: Description of this check 
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment(
    ) {
        return this._comment;
    }

    /**
     * Returns the value of field
     * 'excludeMissingsFromSameReadingPeriod'. If true, then missing
     * values are excluded from the same reading period.
     * <p>
     * Default is false. 
     * 
     * @return the value of field
     * 'ExcludeMissingsFromSameReadingPeriod'.
     */
    public boolean getExcludeMissingsFromSameReadingPeriod(
    ) {
        // False both when explicitly set to false and when never set. Use the has-method to
        // distinguish them.
        return this._excludeMissingsFromSameReadingPeriod;
    }

    /**
     * Returns the value of field 'label'. The field 'label' has the
     * following description: Optional label of this check for later
     * reference. 
     * 
     * @return the value of field 'Label'.
     */
    public nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType getLabel(
    ) {
        return this._label;
    }

    /**
     * Returns the value of field 'sameReadingDeviaton'. The field
     * 'sameReadingDeviaton' has the following description: The
     * limit within which a series of observations is considered to
     * be the same.
     * 
     * @return the value of field 'SameReadingDeviaton'.
     */
    public nl.ixvodex.fews.castor.ValidationLimitFunctionComplexType getSameReadingDeviaton(
    ) {
        // Returns the stored function limit itself, so edits to it change this check.
        return this._sameReadingDeviaton;
    }

    /**
     * Returns the value of field 'sameReadingPeriod'. The field
     * 'sameReadingPeriod' has the following description: A
     * condition that must be satisfied for the same reading check.
     * 
     * @return the value of field 'SameReadingPeriod'.
     */
    public nl.ixvodex.fews.castor.ValidationLimitFunctionComplexType getSameReadingPeriod(
    ) {
        return this._sameReadingPeriod;
    }

    /**
     * Returns the value of field 'validationFlag'.
     * 
     * @return the value of field 'ValidationFlag'.
     */
    public nl.ixvodex.fews.castor.types.FlagEnumStringType getValidationFlag(
    ) {
        return this._validationFlag;
    }

    /**
     * Method hasExcludeMissingsFromSameReadingPeriod
     * 
     * @return true if ExcludeMissingsFromSameReadingPeriod has been set
     */
    public boolean hasExcludeMissingsFromSameReadingPeriod(
    ) {
        // True from the first setter call until deleteExcludeMissingsFromSameReadingPeriod is
        // called.
        return this._has_excludeMissingsFromSameReadingPeriod;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException maps to false. Other exceptions thrown during validation
        // propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Nothing is caught, so marshalling and validation failures reach the caller.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Emits SAX events instead of writing text. The failure handling is the same.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'comment'. The field 'comment' has
     * the following description: Description of this check 
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(
            final java.lang.String comment) {
        this._comment = comment;
    }

    /**
     * Sets the value of field 'excludeMissingsFromSameReadingPeriod'.
     * If true, then missing values are excluded from the same
     * reading period.
     * <p>
     * Default is false. 
     * 
     * @param excludeMissingsFromSameReadingPeriod the value of field
     * 'excludeMissingsFromSameReadingPeriod'.
     */
    public void setExcludeMissingsFromSameReadingPeriod(
            final boolean excludeMissingsFromSameReadingPeriod) {
        this._excludeMissingsFromSameReadingPeriod = excludeMissingsFromSameReadingPeriod;
        // Setting false still marks the value present, so an explicit false is kept apart from
        // "not given".
        this._has_excludeMissingsFromSameReadingPeriod = true;
    }

    /**
     * Sets the value of field 'label'. The field 'label' has the
     * following description: Optional label of this check for later
     * reference. 
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType label) {
        this._label = label;
    }

    /**
     * Sets the value of field 'sameReadingDeviaton'. The field
     * 'sameReadingDeviaton' has the following description: The
     * limit within which a series of observations is considered to
     * be the same.
     * 
     * @param sameReadingDeviaton the value of field
     * 'sameReadingDeviaton'.
     */
    public void setSameReadingDeviaton(
            final nl.ixvodex.fews.castor.ValidationLimitFunctionComplexType sameReadingDeviaton) {
        this._sameReadingDeviaton = sameReadingDeviaton;
    }

    /**
     * Sets the value of field 'sameReadingPeriod'. The field
     * 'sameReadingPeriod' has the following description: A
     * condition that must be satisfied for the same reading check.
     * 
     * @param sameReadingPeriod the value of field
     * 'sameReadingPeriod'.
     */
    public void setSameReadingPeriod(
            final nl.ixvodex.fews.castor.ValidationLimitFunctionComplexType sameReadingPeriod) {
        // Kept by reference. No copy of the function limit is made.
        this._sameReadingPeriod = sameReadingPeriod;
    }

    /**
     * Sets the value of field 'validationFlag'.
     * 
     * @param validationFlag the value of field 'validationFlag'.
     */
    public void setValidationFlag(
            final nl.ixvodex.fews.castor.types.FlagEnumStringType validationFlag) {
        this._validationFlag = validationFlag;
    }

    /**
     * Method unmarshalSameReadingFunctionsComplexType
     * 
     * @param reader
     * 
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SameReadingFunctionsComplexType
     */
    public static nl.ixvodex.fews.castor.SameReadingFunctionsComplexType unmarshalSameReadingFunctionsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class handed to the unmarshaller. Malformed input fails with the
        // declared exceptions.
        return (nl.ixvodex.fews.castor.SameReadingFunctionsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SameReadingFunctionsComplexType.class, reader);
    }

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new validator per call, applying the rules from this class's descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
