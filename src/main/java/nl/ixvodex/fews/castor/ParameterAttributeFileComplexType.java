package nl.ixvodex.fews.castor;

/**
 * Class ParameterAttributeFileComplexType.
 */
public class ParameterAttributeFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AttributesSequence _attributesSequence;

    private java.lang.String _charset;

    private java.lang.String _csvFile;

    private java.lang.String _parameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterAttributeFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ParameterAttributeFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributesSequence'.
     * 
     * @return the value of field 'AttributesSequence'.
     */
    public nl.ixvodex.fews.castor.AttributesSequence getAttributesSequence(
    ) {
        return this._attributesSequence;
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
     * Returns the value of field 'csvFile'.
     * 
     * @return the value of field 'CsvFile'.
     */
    public java.lang.String getCsvFile(
    ) {
        return this._csvFile;
    }

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Sets the value of field 'attributesSequence'.
     * 
     * @param attributesSequence the value of field 'attributesSequence'.
     */
    public void setAttributesSequence(
            final nl.ixvodex.fews.castor.AttributesSequence attributesSequence) {
        this._attributesSequence = attributesSequence;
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
     * Sets the value of field 'csvFile'.
     * 
     * @param csvFile the value of field 'csvFile'.
     */
    public void setCsvFile(
            final java.lang.String csvFile) {
        this._csvFile = csvFile;
    }

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

}
