package nl.ixvodex.fews.castor;

/**
 * Class ParameterAttributeFileComplexType.
 */
public class ParameterAttributeFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AttributesSequence _attributesSequence;

    private nl.ixvodex.fews.castor.types.CharsetEnumStringType _charset;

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
    public nl.ixvodex.fews.castor.types.CharsetEnumStringType getCharset(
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

}
