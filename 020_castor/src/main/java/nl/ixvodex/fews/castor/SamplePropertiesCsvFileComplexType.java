package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertiesCsvFileComplexType.
 */
public class SamplePropertiesCsvFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _charset;

    private int _file;

    /**
     * keeps track of state for field: _file
     */
    private boolean _has_file;

    private nl.ixvodex.fews.castor.SamplePropertiesResourceSequence _samplePropertiesResourceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertiesCsvFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SamplePropertiesCsvFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteFile(
    ) {
        this._has_file= false;
    }

    /**
     * Returns the value of field 'charset'.
     * 
     * @return the value of field 'Charset'.
     */
    public java.lang.String getCharset(
    ) {
        return this._charset;
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public int getFile(
    ) {
        return this._file;
    }

    /**
     * Returns the value of field 'samplePropertiesResourceSequence'.
     * 
     * @return the value of field 'SamplePropertiesResourceSequence'.
     */
    public nl.ixvodex.fews.castor.SamplePropertiesResourceSequence getSamplePropertiesResourceSequence(
    ) {
        return this._samplePropertiesResourceSequence;
    }

    /**
     * Method hasFile.
     * 
     * @return true if at least one File has been added
     */
    public boolean hasFile(
    ) {
        return this._has_file;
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
     * Sets the value of field 'charset'.
     * 
     * @param charset the value of field 'charset'.
     */
    public void setCharset(
            final java.lang.String charset) {
        this._charset = charset;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(
            final int file) {
        this._file = file;
        this._has_file = true;
    }

    /**
     * Sets the value of field 'samplePropertiesResourceSequence'.
     * 
     * @param samplePropertiesResourceSequence the value of field 'samplePropertiesResourceSequence'.
     */
    public void setSamplePropertiesResourceSequence(
            final nl.ixvodex.fews.castor.SamplePropertiesResourceSequence samplePropertiesResourceSequence) {
        this._samplePropertiesResourceSequence = samplePropertiesResourceSequence;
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
