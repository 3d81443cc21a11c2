package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice6.
 */
public class TimeSeriesImportGeneralComplexTypeChoice6 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dataFeedId;

    private boolean _mapLocationsByLayerSigmaCoordinate;

    /**
     * keeps track of state for field: _mapLocationsByLayerSigmaCoordinate
     */
    private boolean _has_mapLocationsByLayerSigmaCoordinate;

    private java.lang.String _maximumVerticalSnapDistance;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice6() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice6()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMapLocationsByLayerSigmaCoordinate(
    ) {
        this._has_mapLocationsByLayerSigmaCoordinate= false;
    }

    /**
     * Returns the value of field 'dataFeedId'.
     * 
     * @return the value of field 'DataFeedId'.
     */
    public java.lang.String getDataFeedId(
    ) {
        return this._dataFeedId;
    }

    /**
     * Returns the value of field 'mapLocationsByLayerSigmaCoordinate'.
     * 
     * @return the value of field 'MapLocationsByLayerSigmaCoordinate'.
     */
    public boolean getMapLocationsByLayerSigmaCoordinate(
    ) {
        return this._mapLocationsByLayerSigmaCoordinate;
    }

    /**
     * Returns the value of field 'maximumVerticalSnapDistance'.
     * 
     * @return the value of field 'MaximumVerticalSnapDistance'.
     */
    public java.lang.String getMaximumVerticalSnapDistance(
    ) {
        return this._maximumVerticalSnapDistance;
    }

    /**
     * Method hasMapLocationsByLayerSigmaCoordinate.
     * 
     * @return true if at least one MapLocationsByLayerSigmaCoordinate has been added
     */
    public boolean hasMapLocationsByLayerSigmaCoordinate(
    ) {
        return this._has_mapLocationsByLayerSigmaCoordinate;
    }

    /**
     * Sets the value of field 'dataFeedId'.
     * 
     * @param dataFeedId the value of field 'dataFeedId'.
     */
    public void setDataFeedId(
            final java.lang.String dataFeedId) {
        this._dataFeedId = dataFeedId;
    }

    /**
     * Sets the value of field 'mapLocationsByLayerSigmaCoordinate'.
     * 
     * @param mapLocationsByLayerSigmaCoordinate the value of field 'mapLocationsByLayerSigmaCoordinate'.
     */
    public void setMapLocationsByLayerSigmaCoordinate(
            final boolean mapLocationsByLayerSigmaCoordinate) {
        this._mapLocationsByLayerSigmaCoordinate = mapLocationsByLayerSigmaCoordinate;
        this._has_mapLocationsByLayerSigmaCoordinate = true;
    }

    /**
     * Sets the value of field 'maximumVerticalSnapDistance'.
     * 
     * @param maximumVerticalSnapDistance the value of field 'maximumVerticalSnapDistance'.
     */
    public void setMaximumVerticalSnapDistance(
            final java.lang.String maximumVerticalSnapDistance) {
        this._maximumVerticalSnapDistance = maximumVerticalSnapDistance;
    }

}
