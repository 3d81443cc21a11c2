package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetComplexTypeSequence.
 */
public class TimeSeriesSetComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationRelationId;

    private boolean _skipLocationsWithoutRelation;

    /**
     * keeps track of state for field: _skipLocationsWithoutRelation
     */
    private boolean _has_skipLocationsWithoutRelation;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesSetComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteSkipLocationsWithoutRelation(
    ) {
        this._has_skipLocationsWithoutRelation= false;
    }

    /**
     * Returns the value of field 'locationRelationId'.
     * 
     * @return the value of field 'LocationRelationId'.
     */
    public java.lang.String getLocationRelationId(
    ) {
        return this._locationRelationId;
    }

    /**
     * Returns the value of field 'skipLocationsWithoutRelation'.
     * 
     * @return the value of field 'SkipLocationsWithoutRelation'.
     */
    public boolean getSkipLocationsWithoutRelation(
    ) {
        return this._skipLocationsWithoutRelation;
    }

    /**
     * Method hasSkipLocationsWithoutRelation.
     * 
     * @return true if at least one SkipLocationsWithoutRelation has been added
     */
    public boolean hasSkipLocationsWithoutRelation(
    ) {
        return this._has_skipLocationsWithoutRelation;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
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
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'locationRelationId'.
     * 
     * @param locationRelationId the value of field 'locationRelationId'.
     */
    public void setLocationRelationId(
            final java.lang.String locationRelationId) {
        this._locationRelationId = locationRelationId;
    }

    /**
     * Sets the value of field 'skipLocationsWithoutRelation'.
     * 
     * @param skipLocationsWithoutRelation the value of field 'skipLocationsWithoutRelation'.
     */
    public void setSkipLocationsWithoutRelation(
            final boolean skipLocationsWithoutRelation) {
        this._skipLocationsWithoutRelation = skipLocationsWithoutRelation;
        this._has_skipLocationsWithoutRelation = true;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
