package nl.ixvodex.fews.castor;

/**
 * Class ImportSimulatedComplexType.
 */
public class ImportSimulatedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _importFolder;

    private java.lang.String _timeSeriesSetIdMap;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportSimulatedComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportSimulatedComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'importFolder'.
     * 
     * @return the value of field 'ImportFolder'.
     */
    public java.lang.String getImportFolder(
    ) {
        return this._importFolder;
    }

    /**
     * Returns the value of field 'timeSeriesSetIdMap'.
     * 
     * @return the value of field 'TimeSeriesSetIdMap'.
     */
    public java.lang.String getTimeSeriesSetIdMap(
    ) {
        return this._timeSeriesSetIdMap;
    }

    /**
     * Sets the value of field 'importFolder'.
     * 
     * @param importFolder the value of field 'importFolder'.
     */
    public void setImportFolder(
            final java.lang.String importFolder) {
        this._importFolder = importFolder;
    }

    /**
     * Sets the value of field 'timeSeriesSetIdMap'.
     * 
     * @param timeSeriesSetIdMap the value of field 'timeSeriesSetIdMap'.
     */
    public void setTimeSeriesSetIdMap(
            final java.lang.String timeSeriesSetIdMap) {
        this._timeSeriesSetIdMap = timeSeriesSetIdMap;
    }

}
