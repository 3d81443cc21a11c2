package nl.ixvodex.fews.castor;

/**
 * Specification of criteria for a same reading check.
 */
public class SameReadingComplexType implements java.io.Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Identification of a level for which the same reading check should be performed. 
     */
    private java.lang.String _locationId;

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
    private nl.ixvodex.fews.castor.ValidationLimitComplexType _sameReadingDeviaton;

    /**
     * A condition that must be satisfied for the same reading check. The period may
     * include 0, 1 or more values, depending on the specified period and the
     * interval between the observations in the time series to which the rule is
     * applied.
     */
    private nl.ixvodex.fews.castor.ValidationLimitComplexType _sameReadingPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public SameReadingComplexType() {
        // Every field starts null or false except the validation flag, which the next line sets.
        // locationId, deviation and period stay null until a setter is called.
        super();
        // A new check is flagged unreliable until setValidationFlag replaces it. Setting the flag
        // to null afterwards does not bring this default back.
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
        // Only the presence flag is cleared. The stored boolean keeps its last value, so the
        // getter can still return true after a delete. Test
        // hasExcludeMissingsFromSameReadingPeriod first to tell "not given" apart from false.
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
        // Returns false both when set to false and when never set. The has-method tells the two
        // apart.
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
     * Returns the value of field 'locationId'. The field
     * 'locationId' has the following description: Identification of
     * a level for which the same reading check should be performed.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'sameReadingDeviaton'. The field
     * 'sameReadingDeviaton' has the following description: The
     * limit within which a series of observations is considered to
     * be the same.
     * 
     * @return the value of field 'SameReadingDeviaton'.
     */
    public nl.ixvodex.fews.castor.ValidationLimitComplexType getSameReadingDeviaton(
    ) {
        // Returns the stored reference, not a copy, so changes to the returned limit change this
        // check.
        return this._sameReadingDeviaton;
    }

    /**
     * Returns the value of field 'sameReadingPeriod'. The field
     * 'sameReadingPeriod' has the following description: A
     * condition that must be satisfied for the same reading check.
     * 
     * @return the value of field 'SameReadingPeriod'.
     */
    public nl.ixvodex.fews.castor.ValidationLimitComplexType getSameReadingPeriod(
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
        // False after construction. True only after a setter call and until the next delete.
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
        // Only ValidationException is turned into false. Runtime exceptions from validation still
        // reach the caller.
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
        // Writes this object as XML to the writer. Nothing is caught here, so marshalling and
        // validation failures reach the caller as the declared exceptions.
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
        // Same as the writer form, but emits SAX events to the handler instead of text.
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
        // Marks the value as present even when it is false, so an explicit false differs from an
        // absent value.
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
     * Sets the value of field 'locationId'. The field 'locationId'
     * has the following description: Identification of a level for
     * which the same reading check should be performed.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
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
            final nl.ixvodex.fews.castor.ValidationLimitComplexType sameReadingDeviaton) {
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
            final nl.ixvodex.fews.castor.ValidationLimitComplexType sameReadingPeriod) {
        // Stored by reference, so the caller and this check share the same limit object.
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
     * Method unmarshalSameReadingComplexType
     * 
     * @param reader
     * 
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SameReadingComplexType
     */
    public static nl.ixvodex.fews.castor.SameReadingComplexType unmarshalSameReadingComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class. Read or
        // validation failures surface as the declared exceptions.
        return (nl.ixvodex.fews.castor.SameReadingComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SameReadingComplexType.class, reader);
    }

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new validator is made on every call. It checks this object against the rules
        // registered in its class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
