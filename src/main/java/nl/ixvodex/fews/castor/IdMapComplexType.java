package nl.ixvodex.fews.castor;

/**
 * Class IdMapComplexType.
 */
public class IdMapComplexType implements java.io.Serializable {
    private EmptyElement _ignoreExternalQualifiersWhenMappingToInternal;
    private ThresholdIdMapSequence _thresholdIdMapSequence;



      //----------------/
     //- Constructors -/
    //----------------/

    public IdMapComplexType() {
        super();
        // The field initializer already holds "1.1"; this call sets it again through the setter,
        // so the two literals must stay equal or the constructor's value is the one that holds.
        setVersion( "1.1" );
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'compactIdMapSequence'.
     * 
     * @return the value of field 'CompactIdMapSequence'.
     */
    public CompactIdMapSequence getCompactIdMapSequence(
    ) {
        // Returns the held reference, not a copy, so changes made through it show in this object;
        // null until a value is set.
        return this._compactIdMapSequence;
    } //-- nl.ixvodex.fews.castor.CompactIdMapSequence getCompactIdMapSequence() 

    /**
     * Returns the value of field 'enableOneToOneMapping'.
     * 
     * @return the value of field 'EnableOneToOneMapping'.
     */
    public EmptyElement getEnableOneToOneMapping(
    ) {
        // Null means this child has not been set; there is no separate flag for it.
        return this._enableOneToOneMapping;
    } //-- nl.ixvodex.fews.castor.EmptyElement getEnableOneToOneMapping() 

    /**
     * Returns the value of field 'fullIdMapSequence'.
     * 
     * @return the value of field 'FullIdMapSequence'.
     */
    public FullIdMapSequence getFullIdMapSequence(
    ) {
        // Returns the held reference; null until a value is set.
        return this._fullIdMapSequence;
    } //-- nl.ixvodex.fews.castor.FullIdMapSequence getFullIdMapSequence() 

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public String getVersion(
    ) {
        return this._version;
    } //-- java.lang.String getVersion() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false; any other exception thrown by validate()
        // still reaches the caller.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The object is written through its class descriptor; the declared ValidationException
        // lets an invalid object be refused instead of written.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'compactIdMapSequence'.
     * 
     * @param compactIdMapSequence the value of field
     * 'CompactIdMapSequence'.
     */
    public void setCompactIdMapSequence(
            final CompactIdMapSequence compactIdMapSequence) {
        // Null is accepted and clears this child.
        this._compactIdMapSequence = compactIdMapSequence;
    } //-- void setCompactIdMapSequence(nl.ixvodex.fews.castor.CompactIdMapSequence) 

    /**
     * Sets the value of field 'enableOneToOneMapping'.
     * 
     * @param enableOneToOneMapping the value of field
     * 'EnableOneToOneMapping'.
     */
    public void setEnableOneToOneMapping(
            final EmptyElement enableOneToOneMapping) {
        this._enableOneToOneMapping = enableOneToOneMapping;
    } //-- void setEnableOneToOneMapping(nl.ixvodex.fews.castor.EmptyElement) 

    /**
     * Sets the value of field 'fullIdMapSequence'.
     * 
     * @param fullIdMapSequence the value of field
     * 'FullIdMapSequence'.
     */
    public void setFullIdMapSequence(
            final FullIdMapSequence fullIdMapSequence) {
        this._fullIdMapSequence = fullIdMapSequence;
    } //-- void setFullIdMapSequence(nl.ixvodex.fews.castor.FullIdMapSequence) 

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'Version'.
     */
    public void setVersion(
            final String version) {
        this._version = version;
    } //-- void setVersion(java.lang.String) 

    /**
     * Method unmarshalIdMapComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.IdMapComplexType
     */
    public static nl.ixvodex.fews.castor.IdMapComplexType unmarshalIdMapComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory; the cast holds because this class is the target handed to the
        // unmarshaller.
        return (nl.ixvodex.fews.castor.IdMapComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.IdMapComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.IdMapComplexType unmarshalIdMapComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call, so nothing carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _version
     */
    private String _version = "1.1";

    /**
     * Field _fullIdMapSequence
     */
    private FullIdMapSequence _fullIdMapSequence;

    /**
     * Field _compactIdMapSequence
     */
    private CompactIdMapSequence _compactIdMapSequence;

    /**
     * Field _enableOneToOneMapping
     */
    private EmptyElement _enableOneToOneMapping;

    /**
     * Returns the value of field
     * 'ignoreExternalQualifiersWhenMappingToInternal'.
     * 
     * @return the value of field
     * 'ignoreExternalQualifiersWhenMappingToInternal'.
     */
    public EmptyElement getIgnoreExternalQualifiersWhenMappingToInternal()
    {
        // Same presence rule: non-null turns the option on, null leaves it off.
        return this._ignoreExternalQualifiersWhenMappingToInternal;
    }

    /**
     * Returns the value of field 'thresholdIdMapSequence'. The
     * field 'thresholdIdMapSequence' has the following description:
     * ThresholdIdMap contains rules for converting thresholds from
     * internal to external ids and vice versa.  A threshold alarm level
     * may for instance have the following external and internal id: 
     * Internal id: LHMDG.level.H2.LHRIJN_ALARM_1  External id:
     * LHRIJNH2.ALARM1  By converting the external alarm level  to the
     * internal id the internal tresholdgroup: LHMDG.level.H2 can be
     * determined.
     * 
     * @return the value of field 'thresholdIdMapSequence'.
     */
    public ThresholdIdMapSequence getThresholdIdMapSequence()
    {
        return this._thresholdIdMapSequence;
    }

    /**
     * Sets the value of field
     * 'ignoreExternalQualifiersWhenMappingToInternal'.
     * 
     * @param ignoreExternalQualifiersWhenMappingToInternal the
     * value of field 'ignoreExternalQualifiersWhenMappingToInternal'.
     */
    public void setIgnoreExternalQualifiersWhenMappingToInternal(EmptyElement ignoreExternalQualifiersWhenMappingToInternal)
    {
        // Pass null to switch the option off.
        this._ignoreExternalQualifiersWhenMappingToInternal = ignoreExternalQualifiersWhenMappingToInternal;
    }

    /**
     * Sets the value of field 'thresholdIdMapSequence'. The field
     * 'thresholdIdMapSequence' has the following description:
     * ThresholdIdMap contains rules for converting thresholds from
     * internal to external ids and vice versa.  A threshold alarm level
     * may for instance have the following external and internal id: 
     * Internal id: LHMDG.level.H2.LHRIJN_ALARM_1  External id:
     * LHRIJNH2.ALARM1  By converting the external alarm level  to the
     * internal id the internal tresholdgroup: LHMDG.level.H2 can be
     * determined.
     * 
     * @param thresholdIdMapSequence the value of field
     * 'thresholdIdMapSequence'.
     */
    public void setThresholdIdMapSequence(ThresholdIdMapSequence thresholdIdMapSequence)
    {
        this._thresholdIdMapSequence = thresholdIdMapSequence;
    }

    /**
     * Field _enableCaseInsensitivity
     */
    private EmptyElement _enableCaseInsensitivity;

    /**
     * Returns the value of field 'enableCaseInsensitivity'.
     * 
     * @return the value of field 'enableCaseInsensitivity'.
     */
    public EmptyElement getEnableCaseInsensitivity()
    {
        return this._enableCaseInsensitivity;
    }

    /**
     * Sets the value of field 'enableCaseInsensitivity'.
     * 
     * @param enableCaseInsensitivity the value of field
     * 'enableCaseInsensitivity'.
     */
    public void setEnableCaseInsensitivity(EmptyElement enableCaseInsensitivity)
    {
        this._enableCaseInsensitivity = enableCaseInsensitivity;
    }

}
