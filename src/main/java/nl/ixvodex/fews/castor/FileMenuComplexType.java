package nl.ixvodex.fews.castor;

/**
 * Class FileMenuComplexType.
 */
public class FileMenuComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExportTimeSeriesComplexType _exportTimeSeries;

    private nl.ixvodex.fews.castor.ExportTimeSeriesComplexType _openMostRecentCurrentForecast;

    private nl.ixvodex.fews.castor.ExportTimeSeriesComplexType _openMostRecentForecast;

    private nl.ixvodex.fews.castor.ExportTimeSeriesComplexType _openLastForecast;

    private nl.ixvodex.fews.castor.ExportTimeSeriesComplexType _setSystemTimeToLast;

    private nl.ixvodex.fews.castor.DeleteLocalDataStore _deleteLocalDataStore;


      //----------------/
     //- Constructors -/
    //----------------/

    public FileMenuComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FileMenuComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'deleteLocalDataStore'.
     * 
     * @return the value of field 'DeleteLocalDataStore'.
     */
    public nl.ixvodex.fews.castor.DeleteLocalDataStore getDeleteLocalDataStore(
    ) {
        return this._deleteLocalDataStore;
    }

    /**
     * Returns the value of field 'exportTimeSeries'.
     * 
     * @return the value of field 'ExportTimeSeries'.
     */
    public nl.ixvodex.fews.castor.ExportTimeSeriesComplexType getExportTimeSeries(
    ) {
        return this._exportTimeSeries;
    }

    /**
     * Returns the value of field 'openLastForecast'.
     * 
     * @return the value of field 'OpenLastForecast'.
     */
    public nl.ixvodex.fews.castor.ExportTimeSeriesComplexType getOpenLastForecast(
    ) {
        return this._openLastForecast;
    }

    /**
     * Returns the value of field 'openMostRecentCurrentForecast'.
     * 
     * @return the value of field 'OpenMostRecentCurrentForecast'.
     */
    public nl.ixvodex.fews.castor.ExportTimeSeriesComplexType getOpenMostRecentCurrentForecast(
    ) {
        return this._openMostRecentCurrentForecast;
    }

    /**
     * Returns the value of field 'openMostRecentForecast'.
     * 
     * @return the value of field 'OpenMostRecentForecast'.
     */
    public nl.ixvodex.fews.castor.ExportTimeSeriesComplexType getOpenMostRecentForecast(
    ) {
        return this._openMostRecentForecast;
    }

    /**
     * Returns the value of field 'setSystemTimeToLast'.
     * 
     * @return the value of field 'SetSystemTimeToLast'.
     */
    public nl.ixvodex.fews.castor.ExportTimeSeriesComplexType getSetSystemTimeToLast(
    ) {
        return this._setSystemTimeToLast;
    }

    /**
     * Sets the value of field 'deleteLocalDataStore'.
     * 
     * @param deleteLocalDataStore the value of field 'deleteLocalDataStore'.
     */
    public void setDeleteLocalDataStore(
            final nl.ixvodex.fews.castor.DeleteLocalDataStore deleteLocalDataStore) {
        this._deleteLocalDataStore = deleteLocalDataStore;
    }

    /**
     * Sets the value of field 'exportTimeSeries'.
     * 
     * @param exportTimeSeries the value of field 'exportTimeSeries'.
     */
    public void setExportTimeSeries(
            final nl.ixvodex.fews.castor.ExportTimeSeriesComplexType exportTimeSeries) {
        this._exportTimeSeries = exportTimeSeries;
    }

    /**
     * Sets the value of field 'openLastForecast'.
     * 
     * @param openLastForecast the value of field 'openLastForecast'.
     */
    public void setOpenLastForecast(
            final nl.ixvodex.fews.castor.ExportTimeSeriesComplexType openLastForecast) {
        this._openLastForecast = openLastForecast;
    }

    /**
     * Sets the value of field 'openMostRecentCurrentForecast'.
     * 
     * @param openMostRecentCurrentForecast the value of field 'openMostRecentCurrentForecast'.
     */
    public void setOpenMostRecentCurrentForecast(
            final nl.ixvodex.fews.castor.ExportTimeSeriesComplexType openMostRecentCurrentForecast) {
        this._openMostRecentCurrentForecast = openMostRecentCurrentForecast;
    }

    /**
     * Sets the value of field 'openMostRecentForecast'.
     * 
     * @param openMostRecentForecast the value of field 'openMostRecentForecast'.
     */
    public void setOpenMostRecentForecast(
            final nl.ixvodex.fews.castor.ExportTimeSeriesComplexType openMostRecentForecast) {
        this._openMostRecentForecast = openMostRecentForecast;
    }

    /**
     * Sets the value of field 'setSystemTimeToLast'.
     * 
     * @param setSystemTimeToLast the value of field 'setSystemTimeToLast'.
     */
    public void setSetSystemTimeToLast(
            final nl.ixvodex.fews.castor.ExportTimeSeriesComplexType setSystemTimeToLast) {
        this._setSystemTimeToLast = setSystemTimeToLast;
    }

}
