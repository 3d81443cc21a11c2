package nl.ixvodex.fews.castor;

/**
 * Class ImportStateActivityComplexTypeChoice.
 */
public class ImportStateActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _stateConfigFile;

    private nl.ixvodex.fews.castor.ImportStateFileGroup _importStateFileGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportStateActivityComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportStateActivityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'importStateFileGroup'.
     * 
     * @return the value of field 'ImportStateFileGroup'.
     */
    public nl.ixvodex.fews.castor.ImportStateFileGroup getImportStateFileGroup(
    ) {
        return this._importStateFileGroup;
    }

    /**
     * Returns the value of field 'stateConfigFile'.
     * 
     * @return the value of field 'StateConfigFile'.
     */
    public java.lang.String getStateConfigFile(
    ) {
        return this._stateConfigFile;
    }

}
