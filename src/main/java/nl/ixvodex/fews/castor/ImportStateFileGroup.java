package nl.ixvodex.fews.castor;

/**
 * Class ImportStateFileGroup.
 */
public class ImportStateFileGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ImportStateFileGroupChoice _importStateFileGroupChoice;

    private java.lang.String _stateImportDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportStateFileGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportStateFileGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'importStateFileGroupChoice'.
     * 
     * @return the value of field 'ImportStateFileGroupChoice'.
     */
    public nl.ixvodex.fews.castor.ImportStateFileGroupChoice getImportStateFileGroupChoice(
    ) {
        return this._importStateFileGroupChoice;
    }

    /**
     * Returns the value of field 'stateImportDir'.
     * 
     * @return the value of field 'StateImportDir'.
     */
    public java.lang.String getStateImportDir(
    ) {
        return this._stateImportDir;
    }

}
