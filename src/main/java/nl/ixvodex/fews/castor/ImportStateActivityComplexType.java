package nl.ixvodex.fews.castor;

/**
 * Class ImportStateActivityComplexType.
 */
public class ImportStateActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private nl.ixvodex.fews.castor.ImportStateActivityComplexTypeChoice _importStateActivityComplexTypeChoice;

    private nl.ixvodex.fews.castor.CalendarTimeSpanComplexType _expiryTime;

    private int _synchLevel;

    private java.lang.String _compressedStateLocation;

    private java.lang.String _stateConfigFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportStateActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportStateActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'compressedStateLocation'.
     * 
     * @return the value of field 'CompressedStateLocation'.
     */
    public java.lang.String getCompressedStateLocation(
    ) {
        return this._compressedStateLocation;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'expiryTime'.
     * 
     * @return the value of field 'ExpiryTime'.
     */
    public nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getExpiryTime(
    ) {
        return this._expiryTime;
    }

    /**
     * Returns the value of field 'importStateActivityComplexTypeChoice'.
     * 
     * @return the value of field 'ImportStateActivityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.ImportStateActivityComplexTypeChoice getImportStateActivityComplexTypeChoice(
    ) {
        return this._importStateActivityComplexTypeChoice;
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

    /**
     * Returns the value of field 'synchLevel'.
     * 
     * @return the value of field 'SynchLevel'.
     */
    public int getSynchLevel(
    ) {
        return this._synchLevel;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'stateConfigFile'.
     * 
     * @param stateConfigFile the value of field 'stateConfigFile'.
     */
    public void setStateConfigFile(
            final java.lang.String stateConfigFile) {
        this._stateConfigFile = stateConfigFile;
    }

}
