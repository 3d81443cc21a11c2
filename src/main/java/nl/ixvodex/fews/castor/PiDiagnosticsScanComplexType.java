package nl.ixvodex.fews.castor;

/**
 * Class PiDiagnosticsScanComplexType.
 */
public class PiDiagnosticsScanComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileLocation;

    private nl.ixvodex.fews.castor.SearchStringsComplexType _searchStrings;

    private java.lang.String _timeStepAlias;


      //----------------/
     //- Constructors -/
    //----------------/

    public PiDiagnosticsScanComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PiDiagnosticsScanComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fileLocation'.
     * 
     * @return the value of field 'FileLocation'.
     */
    public java.lang.String getFileLocation(
    ) {
        return this._fileLocation;
    }

    /**
     * Returns the value of field 'searchStrings'.
     * 
     * @return the value of field 'SearchStrings'.
     */
    public nl.ixvodex.fews.castor.SearchStringsComplexType getSearchStrings(
    ) {
        return this._searchStrings;
    }

    /**
     * Returns the value of field 'timeStepAlias'.
     * 
     * @return the value of field 'TimeStepAlias'.
     */
    public java.lang.String getTimeStepAlias(
    ) {
        return this._timeStepAlias;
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
     * Sets the value of field 'fileLocation'.
     * 
     * @param fileLocation the value of field 'fileLocation'.
     */
    public void setFileLocation(
            final java.lang.String fileLocation) {
        this._fileLocation = fileLocation;
    }

    /**
     * Sets the value of field 'searchStrings'.
     * 
     * @param searchStrings the value of field 'searchStrings'.
     */
    public void setSearchStrings(
            final nl.ixvodex.fews.castor.SearchStringsComplexType searchStrings) {
        this._searchStrings = searchStrings;
    }

    /**
     * Sets the value of field 'timeStepAlias'.
     * 
     * @param timeStepAlias the value of field 'timeStepAlias'.
     */
    public void setTimeStepAlias(
            final java.lang.String timeStepAlias) {
        this._timeStepAlias = timeStepAlias;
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
