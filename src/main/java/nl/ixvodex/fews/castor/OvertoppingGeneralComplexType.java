package nl.ixvodex.fews.castor;

/**
 * Class OvertoppingGeneralComplexType.
 */
public class OvertoppingGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _debugLevel;

    /**
     * keeps track of state for field: _debugLevel
     */
    private boolean _has_debugLevel;

    private java.lang.String _diagnosticFile;

    private java.lang.String _inputDir;

    private java.lang.String _lookupDataSetDir;

    private java.lang.String _outputDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public OvertoppingGeneralComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OvertoppingGeneralComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteDebugLevel(
    ) {
        this._has_debugLevel= false;
    }

    /**
     * Returns the value of field 'debugLevel'.
     * 
     * @return the value of field 'DebugLevel'.
     */
    public int getDebugLevel(
    ) {
        return this._debugLevel;
    }

    /**
     * Returns the value of field 'diagnosticFile'.
     * 
     * @return the value of field 'DiagnosticFile'.
     */
    public java.lang.String getDiagnosticFile(
    ) {
        return this._diagnosticFile;
    }

    /**
     * Returns the value of field 'inputDir'.
     * 
     * @return the value of field 'InputDir'.
     */
    public java.lang.String getInputDir(
    ) {
        return this._inputDir;
    }

    /**
     * Returns the value of field 'lookupDataSetDir'.
     * 
     * @return the value of field 'LookupDataSetDir'.
     */
    public java.lang.String getLookupDataSetDir(
    ) {
        return this._lookupDataSetDir;
    }

    /**
     * Returns the value of field 'outputDir'.
     * 
     * @return the value of field 'OutputDir'.
     */
    public java.lang.String getOutputDir(
    ) {
        return this._outputDir;
    }

    /**
     * Method hasDebugLevel.
     * 
     * @return true if at least one DebugLevel has been added
     */
    public boolean hasDebugLevel(
    ) {
        return this._has_debugLevel;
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
     * Sets the value of field 'debugLevel'.
     * 
     * @param debugLevel the value of field 'debugLevel'.
     */
    public void setDebugLevel(
            final int debugLevel) {
        this._debugLevel = debugLevel;
        this._has_debugLevel = true;
    }

    /**
     * Sets the value of field 'diagnosticFile'.
     * 
     * @param diagnosticFile the value of field 'diagnosticFile'.
     */
    public void setDiagnosticFile(
            final java.lang.String diagnosticFile) {
        this._diagnosticFile = diagnosticFile;
    }

    /**
     * Sets the value of field 'inputDir'.
     * 
     * @param inputDir the value of field 'inputDir'.
     */
    public void setInputDir(
            final java.lang.String inputDir) {
        this._inputDir = inputDir;
    }

    /**
     * Sets the value of field 'lookupDataSetDir'.
     * 
     * @param lookupDataSetDir the value of field 'lookupDataSetDir'.
     */
    public void setLookupDataSetDir(
            final java.lang.String lookupDataSetDir) {
        this._lookupDataSetDir = lookupDataSetDir;
    }

    /**
     * Sets the value of field 'outputDir'.
     * 
     * @param outputDir the value of field 'outputDir'.
     */
    public void setOutputDir(
            final java.lang.String outputDir) {
        this._outputDir = outputDir;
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
