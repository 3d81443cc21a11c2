package nl.ixvodex.fews.castor.archive;

/**
 * Class RatingCurvesComplexType.
 */
public class RatingCurvesComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _relativeFilePath.
     */
    private java.lang.String _relativeFilePath;

    /**
     * Field _areaId.
     */
    private java.lang.String _areaId;

    /**
     * Field _creationTime.
     */
    private nl.ixvodex.fews.castor.archive.DateTimeComplexType _creationTime;


    //----------------/
    //- Constructors -/
    //----------------/

    public RatingCurvesComplexType() {
        // All three fields start as null. Nothing here gives them defaults.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'areaId'.
     * 
     * @return the value of field 'AreaId'.
     */
    public java.lang.String getAreaId(
    ) {
        return this._areaId;
    }

    /**
     * Returns the value of field 'creationTime'.
     * 
     * @return the value of field 'CreationTime'.
     */
    public nl.ixvodex.fews.castor.archive.DateTimeComplexType getCreationTime(
    ) {
        return this._creationTime;
    }

    /**
     * Returns the value of field 'relativeFilePath'.
     * 
     * @return the value of field 'RelativeFilePath'.
     */
    public java.lang.String getRelativeFilePath(
    ) {
        // A single path string, unlike the list of paths kept by ProductsComplexType.
        return this._relativeFilePath;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only a ValidationException is turned into false; any other exception propagates to
            // the caller.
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
        // Output is driven by the descriptor for this class. A ValidationException can surface
        // here if the object does not meet its schema.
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'areaId'.
     * 
     * @param vAreaId the value of field 'areaId'.
     */
    public void setAreaId(
            final java.lang.String vAreaId) {
        // Stored as given. Null clears the value.
        this._areaId = vAreaId;
    }

    /**
     * Sets the value of field 'creationTime'.
     * 
     * @param vCreationTime the value of field 'creationTime'.
     */
    public void setCreationTime(
            final nl.ixvodex.fews.castor.archive.DateTimeComplexType vCreationTime) {
        // Stored by reference, so later changes to the passed object show up here.
        this._creationTime = vCreationTime;
    }

    /**
     * Sets the value of field 'relativeFilePath'.
     * 
     * @param vRelativeFilePath the value of field 'relativeFilePath'.
     */
    public void setRelativeFilePath(
            final java.lang.String vRelativeFilePath) {
        // Stored as given. Null clears the value.
        this._relativeFilePath = vRelativeFilePath;
    }

    /**
     * Method unmarshalRatingCurvesComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.archive.RatingCurvesComplexType
     */
    public static nl.ixvodex.fews.castor.archive.RatingCurvesComplexType unmarshalRatingCurvesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Parses a new instance from the reader and casts the untyped result. Malformed input
        // fails with MarshalException.
        return (nl.ixvodex.fews.castor.archive.RatingCurvesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.RatingCurvesComplexType.class, reader);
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
        // A new Validator is created on each call, so no validation state carries over between
        // calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
