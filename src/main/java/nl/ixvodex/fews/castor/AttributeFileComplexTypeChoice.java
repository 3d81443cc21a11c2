package nl.ixvodex.fews.castor;

/**
 * Class AttributeFileComplexTypeChoice.
 */
public class AttributeFileComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _csvFile;

    private java.lang.String _dbfFile;

    private java.lang.String _esriShapeFile;

    private nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence _attributeFileComplexTypeChoiceSequence;

    private nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence2 _attributeFileComplexTypeChoiceSequence2;

    private nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence3 _attributeFileComplexTypeChoiceSequence3;

    private nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence4 _attributeFileComplexTypeChoiceSequence4;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeFileComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeFileComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeFileComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'AttributeFileComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence getAttributeFileComplexTypeChoiceSequence(
    ) {
        return this._attributeFileComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'attributeFileComplexTypeChoiceSequence2'.
     * 
     * @return the value of field 'AttributeFileComplexTypeChoiceSequence2'.
     */
    public nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence2 getAttributeFileComplexTypeChoiceSequence2(
    ) {
        return this._attributeFileComplexTypeChoiceSequence2;
    }

    /**
     * Returns the value of field 'attributeFileComplexTypeChoiceSequence3'.
     * 
     * @return the value of field 'AttributeFileComplexTypeChoiceSequence3'.
     */
    public nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence3 getAttributeFileComplexTypeChoiceSequence3(
    ) {
        return this._attributeFileComplexTypeChoiceSequence3;
    }

    /**
     * Returns the value of field 'attributeFileComplexTypeChoiceSequence4'.
     * 
     * @return the value of field 'AttributeFileComplexTypeChoiceSequence4'.
     */
    public nl.ixvodex.fews.castor.AttributeFileComplexTypeChoiceSequence4 getAttributeFileComplexTypeChoiceSequence4(
    ) {
        return this._attributeFileComplexTypeChoiceSequence4;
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
     * Returns the value of field 'dbfFile'.
     * 
     * @return the value of field 'DbfFile'.
     */
    public java.lang.String getDbfFile(
    ) {
        return this._dbfFile;
    }

    /**
     * Returns the value of field 'esriShapeFile'.
     * 
     * @return the value of field 'EsriShapeFile'.
     */
    public java.lang.String getEsriShapeFile(
    ) {
        return this._esriShapeFile;
    }

}
