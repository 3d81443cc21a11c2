package nl.ixvodex.fews.castor;

/**
 * Class ImportStateFileComplexType.
 */
public class ImportStateFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _importFile;

    private java.lang.String _relativeExportFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportStateFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportStateFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'importFile'.
     * 
     * @return the value of field 'ImportFile'.
     */
    public java.lang.String getImportFile(
    ) {
        return this._importFile;
    }

    /**
     * Returns the value of field 'relativeExportFile'.
     * 
     * @return the value of field 'RelativeExportFile'.
     */
    public java.lang.String getRelativeExportFile(
    ) {
        return this._relativeExportFile;
    }

}
