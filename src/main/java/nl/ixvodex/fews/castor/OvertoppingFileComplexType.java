package nl.ixvodex.fews.castor;

/**
 * Class OvertoppingFileComplexType.
 */
public class OvertoppingFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _coefficientId;

    private nl.ixvodex.fews.castor.types.OvertoppingFileEnumStringType _fileType;

    private java.lang.String _filename;

    private java.lang.String _mappingId;

    private java.lang.String _outputvariableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public OvertoppingFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OvertoppingFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'coefficientId'.
     * 
     * @return the value of field 'CoefficientId'.
     */
    public java.lang.String getCoefficientId(
    ) {
        return this._coefficientId;
    }

    /**
     * Returns the value of field 'fileType'.
     * 
     * @return the value of field 'FileType'.
     */
    public nl.ixvodex.fews.castor.types.OvertoppingFileEnumStringType getFileType(
    ) {
        return this._fileType;
    }

    /**
     * Returns the value of field 'filename'.
     * 
     * @return the value of field 'Filename'.
     */
    public java.lang.String getFilename(
    ) {
        return this._filename;
    }

    /**
     * Returns the value of field 'mappingId'.
     * 
     * @return the value of field 'MappingId'.
     */
    public java.lang.String getMappingId(
    ) {
        return this._mappingId;
    }

    /**
     * Returns the value of field 'outputvariableId'.
     * 
     * @return the value of field 'OutputvariableId'.
     */
    public java.lang.String getOutputvariableId(
    ) {
        return this._outputvariableId;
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
     * Sets the value of field 'coefficientId'.
     * 
     * @param coefficientId the value of field 'coefficientId'.
     */
    public void setCoefficientId(
            final java.lang.String coefficientId) {
        this._coefficientId = coefficientId;
    }

    /**
     * Sets the value of field 'fileType'.
     * 
     * @param fileType the value of field 'fileType'.
     */
    public void setFileType(
            final nl.ixvodex.fews.castor.types.OvertoppingFileEnumStringType fileType) {
        this._fileType = fileType;
    }

    /**
     * Sets the value of field 'filename'.
     * 
     * @param filename the value of field 'filename'.
     */
    public void setFilename(
            final java.lang.String filename) {
        this._filename = filename;
    }

    /**
     * Sets the value of field 'mappingId'.
     * 
     * @param mappingId the value of field 'mappingId'.
     */
    public void setMappingId(
            final java.lang.String mappingId) {
        this._mappingId = mappingId;
    }

    /**
     * Sets the value of field 'outputvariableId'.
     * 
     * @param outputvariableId the value of field 'outputvariableId'.
     */
    public void setOutputvariableId(
            final java.lang.String outputvariableId) {
        this._outputvariableId = outputvariableId;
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
