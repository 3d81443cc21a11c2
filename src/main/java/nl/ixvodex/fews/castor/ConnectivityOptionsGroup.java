package nl.ixvodex.fews.castor;

/**
 * Class ConnectivityOptionsGroup.
 */
public class ConnectivityOptionsGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _filterIdList;

    private java.lang.String _mapExtentId;

    private java.lang.String _displayGroupId;

    private java.lang.String _timeSeriesButtonsPanelId;

    private boolean _alwaysVisibleInForecasterNotes;

    private nl.ixvodex.fews.castor.ConnectivityOptionsGroupChoice _connectivityOptionsGroupChoice;

    private java.lang.String _dataDownloadDisplayId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConnectivityOptionsGroup() {
        super();
        this._filterIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ConnectivityOptionsGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'alwaysVisibleInForecasterNotes'.
     * 
     * @return the value of field 'AlwaysVisibleInForecasterNotes'.
     */
    public boolean getAlwaysVisibleInForecasterNotes(
    ) {
        return this._alwaysVisibleInForecasterNotes;
    }

    /**
     * Returns the value of field 'connectivityOptionsGroupChoice'.
     * 
     * @return the value of field 'ConnectivityOptionsGroupChoice'.
     */
    public nl.ixvodex.fews.castor.ConnectivityOptionsGroupChoice getConnectivityOptionsGroupChoice(
    ) {
        return this._connectivityOptionsGroupChoice;
    }

    /**
     * Returns the value of field 'dataDownloadDisplayId'.
     * 
     * @return the value of field 'DataDownloadDisplayId'.
     */
    public java.lang.String getDataDownloadDisplayId(
    ) {
        return this._dataDownloadDisplayId;
    }

    /**
     * Returns the value of field 'displayGroupId'.
     * 
     * @return the value of field 'DisplayGroupId'.
     */
    public java.lang.String getDisplayGroupId(
    ) {
        return this._displayGroupId;
    }

    /**
     * Method getFilterId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getFilterId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._filterIdList.toArray(array);
    }

    /**
     * Returns the value of field 'mapExtentId'.
     * 
     * @return the value of field 'MapExtentId'.
     */
    public java.lang.String getMapExtentId(
    ) {
        return this._mapExtentId;
    }

    /**
     * Returns the value of field 'timeSeriesButtonsPanelId'.
     * 
     * @return the value of field 'TimeSeriesButtonsPanelId'.
     */
    public java.lang.String getTimeSeriesButtonsPanelId(
    ) {
        return this._timeSeriesButtonsPanelId;
    }

}
