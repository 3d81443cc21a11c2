package nl.ixvodex.fews.castor;

/**
 * Class CsvTableMetadataComplexTypeChoice.
 */
public class CsvTableMetadataComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoiceItem _csvTableMetadataComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public CsvTableMetadataComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'csvTableMetadataComplexTypeChoiceItem'.
     * 
     * @return the value of field 'CsvTableMetadataComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoiceItem getCsvTableMetadataComplexTypeChoiceItem(
    ) {
        return this._csvTableMetadataComplexTypeChoiceItem;
    }


    /**
     * Sets the value of field 'csvTableMetadataComplexTypeChoiceItem'.
     * 
     * @param csvTableMetadataComplexTypeChoiceItem the value of field 'csvTableMetadataComplexTypeChoiceItem'.
     */
    public void setCsvTableMetadataComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.CsvTableMetadataComplexTypeChoiceItem csvTableMetadataComplexTypeChoiceItem) {
        this._csvTableMetadataComplexTypeChoiceItem = csvTableMetadataComplexTypeChoiceItem;
    }

}
