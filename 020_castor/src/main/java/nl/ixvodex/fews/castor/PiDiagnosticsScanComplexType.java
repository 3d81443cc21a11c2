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

}
