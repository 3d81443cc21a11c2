package nl.ixvodex.fews.castor;

/**
 * Class AttributeFileComplexTypeChoiceSequence.
 */
public class AttributeFileComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _csvFile;

    private java.lang.String _readOnly;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeFileComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'readOnly'.
     * 
     * @return the value of field 'ReadOnly'.
     */
    public java.lang.String getReadOnly(
    ) {
        return this._readOnly;
    }

}
