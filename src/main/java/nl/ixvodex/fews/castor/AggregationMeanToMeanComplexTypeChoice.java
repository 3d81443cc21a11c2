package nl.ixvodex.fews.castor;

/**
 * Class AggregationMeanToMeanComplexTypeChoice.
 */
public class AggregationMeanToMeanComplexTypeChoice implements 
java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _validationRulesGroup
     */
    private nl.ixvodex.fews.castor.ValidationRulesGroup _validationRulesGroup;

    /**
     * Field _ignoreMissings
     */
    private boolean _ignoreMissings = false;

    /**
     * keeps track of state for field: _ignoreMissings
     */
    private boolean _has_ignoreMissings;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationMeanToMeanComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteIgnoreMissings.
     */
    public void deleteIgnoreMissings() {
        // Only the has-flag is cleared. The stored value stays, so getIgnoreMissings still returns
        // the last value set.
        this._has_ignoreMissings= false;
    }

    /**
     * Returns the value of field 'ignoreMissings'.
     * 
     * @return boolean
     * @return the value of field 'ignoreMissings'.
     */
    public boolean getIgnoreMissings() {
        // Returns false on a new object even though nothing was set. Use hasIgnoreMissings to tell
        // the default from an explicit false.
        return this._ignoreMissings;
    }

    /**
     * Returns the value of field 'validationRulesGroup'.
     * 
     * @return ValidationRulesGroup
     * @return the value of field 'validationRulesGroup'.
     */
    public nl.ixvodex.fews.castor.ValidationRulesGroup getValidationRulesGroup() {
        return this._validationRulesGroup;
    }

    /**
     * Method hasIgnoreMissings.
     * 
     * @return true if the field IgnoreMissings has been set
     */
    public boolean hasIgnoreMissings() {
        // False on a new object and after deleteIgnoreMissings. True only after setIgnoreMissings
        // has been called.
        return this._has_ignoreMissings;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Other exceptions propagate to the
            // caller.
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
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'ignoreMissings'.
     * 
     * @param ignoreMissings the value of field 'ignoreMissings'.
     */
    public void setIgnoreMissings(final boolean ignoreMissings) {
        this._ignoreMissings = ignoreMissings;
        // Marking the field as set is what separates an explicit false from the default false.
        this._has_ignoreMissings = true;
    }

    /**
     * Sets the value of field 'validationRulesGroup'.
     * 
     * @param validationRulesGroup the value of field
     * 'validationRulesGroup'.
     */
    public void setValidationRulesGroup(final nl.ixvodex.fews.castor.ValidationRulesGroup validationRulesGroup) {
        // Null is accepted. Under the choice compositor, setting this together with ignoreMissings
        // can fail validation.
        this._validationRulesGroup = validationRulesGroup;
    }

    /**
     * Method unmarshalAggregationMeanToMeanComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.AggregationMeanToMeanComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.AggregationMeanToMeanComplexTypeChoice unmarshalAggregationMeanToMeanComplexTypeChoice(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.AggregationMeanToMeanComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AggregationMeanToMeanComplexTypeChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
