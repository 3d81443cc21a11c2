package nl.ixvodex.fews.castor;

/**
 * Class LayerChoice.
 */
public class LayerChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.LayerGroupComplexType _layerGroup;

    private nl.ixvodex.fews.castor.WmsLayersComplexType _wmsLayers;

    private nl.ixvodex.fews.castor.EsriShapeLayerComplexType _esriShapeLayer;

    private nl.ixvodex.fews.castor.EsriAsciiGridLayerComplexType _esriAsciiGridLayer;

    private nl.ixvodex.fews.castor.CoverageTileArchiveLayerComplexType _coverageTileArchiveLayer;

    private nl.ixvodex.fews.castor.BitmapLayerComplexType _bitmapLayer;

    private nl.ixvodex.fews.castor.ServerShapeLayerComplexType _serverShapeLayer;

    private nl.ixvodex.fews.castor.OpenStreetMapLayerComplexType _openStreetMapLayer;

    private nl.ixvodex.fews.castor.WmsLayerComplexType _wmsLayer;

    private nl.ixvodex.fews.castor.GridLayer _gridLayer;

    private nl.ixvodex.fews.castor.GeoMapLayerComplexType _layer;


      //----------------/
     //- Constructors -/
    //----------------/

    public LayerChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.LayerChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'bitmapLayer'.
     * 
     * @return the value of field 'BitmapLayer'.
     */
    public nl.ixvodex.fews.castor.BitmapLayerComplexType getBitmapLayer(
    ) {
        return this._bitmapLayer;
    }

    /**
     * Returns the value of field 'coverageTileArchiveLayer'.
     * 
     * @return the value of field 'CoverageTileArchiveLayer'.
     */
    public nl.ixvodex.fews.castor.CoverageTileArchiveLayerComplexType getCoverageTileArchiveLayer(
    ) {
        return this._coverageTileArchiveLayer;
    }

    /**
     * Returns the value of field 'esriAsciiGridLayer'.
     * 
     * @return the value of field 'EsriAsciiGridLayer'.
     */
    public nl.ixvodex.fews.castor.EsriAsciiGridLayerComplexType getEsriAsciiGridLayer(
    ) {
        return this._esriAsciiGridLayer;
    }

    /**
     * Returns the value of field 'esriShapeLayer'.
     * 
     * @return the value of field 'EsriShapeLayer'.
     */
    public nl.ixvodex.fews.castor.EsriShapeLayerComplexType getEsriShapeLayer(
    ) {
        return this._esriShapeLayer;
    }

    /**
     * Returns the value of field 'gridLayer'.
     * 
     * @return the value of field 'GridLayer'.
     */
    public nl.ixvodex.fews.castor.GridLayer getGridLayer(
    ) {
        return this._gridLayer;
    }

    /**
     * Returns the value of field 'layer'.
     * 
     * @return the value of field 'Layer'.
     */
    public nl.ixvodex.fews.castor.GeoMapLayerComplexType getLayer(
    ) {
        return this._layer;
    }

    /**
     * Returns the value of field 'layerGroup'.
     * 
     * @return the value of field 'LayerGroup'.
     */
    public nl.ixvodex.fews.castor.LayerGroupComplexType getLayerGroup(
    ) {
        return this._layerGroup;
    }

    /**
     * Returns the value of field 'openStreetMapLayer'.
     * 
     * @return the value of field 'OpenStreetMapLayer'.
     */
    public nl.ixvodex.fews.castor.OpenStreetMapLayerComplexType getOpenStreetMapLayer(
    ) {
        return this._openStreetMapLayer;
    }

    /**
     * Returns the value of field 'serverShapeLayer'.
     * 
     * @return the value of field 'ServerShapeLayer'.
     */
    public nl.ixvodex.fews.castor.ServerShapeLayerComplexType getServerShapeLayer(
    ) {
        return this._serverShapeLayer;
    }

    /**
     * Returns the value of field 'wmsLayer'.
     * 
     * @return the value of field 'WmsLayer'.
     */
    public nl.ixvodex.fews.castor.WmsLayerComplexType getWmsLayer(
    ) {
        return this._wmsLayer;
    }

    /**
     * Returns the value of field 'wmsLayers'.
     * 
     * @return the value of field 'WmsLayers'.
     */
    public nl.ixvodex.fews.castor.WmsLayersComplexType getWmsLayers(
    ) {
        return this._wmsLayers;
    }

    /**
     * Sets the value of field 'bitmapLayer'.
     * 
     * @param bitmapLayer the value of field 'bitmapLayer'.
     */
    public void setBitmapLayer(
            final nl.ixvodex.fews.castor.BitmapLayerComplexType bitmapLayer) {
        this._bitmapLayer = bitmapLayer;
    }

    /**
     * Sets the value of field 'coverageTileArchiveLayer'.
     * 
     * @param coverageTileArchiveLayer the value of field 'coverageTileArchiveLayer'.
     */
    public void setCoverageTileArchiveLayer(
            final nl.ixvodex.fews.castor.CoverageTileArchiveLayerComplexType coverageTileArchiveLayer) {
        this._coverageTileArchiveLayer = coverageTileArchiveLayer;
    }

    /**
     * Sets the value of field 'esriAsciiGridLayer'.
     * 
     * @param esriAsciiGridLayer the value of field 'esriAsciiGridLayer'.
     */
    public void setEsriAsciiGridLayer(
            final nl.ixvodex.fews.castor.EsriAsciiGridLayerComplexType esriAsciiGridLayer) {
        this._esriAsciiGridLayer = esriAsciiGridLayer;
    }

    /**
     * Sets the value of field 'esriShapeLayer'.
     * 
     * @param esriShapeLayer the value of field 'esriShapeLayer'.
     */
    public void setEsriShapeLayer(
            final nl.ixvodex.fews.castor.EsriShapeLayerComplexType esriShapeLayer) {
        this._esriShapeLayer = esriShapeLayer;
    }

    /**
     * Sets the value of field 'gridLayer'.
     * 
     * @param gridLayer the value of field 'gridLayer'.
     */
    public void setGridLayer(
            final nl.ixvodex.fews.castor.GridLayer gridLayer) {
        this._gridLayer = gridLayer;
    }

    /**
     * Sets the value of field 'layer'.
     * 
     * @param layer the value of field 'layer'.
     */
    public void setLayer(
            final nl.ixvodex.fews.castor.GeoMapLayerComplexType layer) {
        this._layer = layer;
    }

    /**
     * Sets the value of field 'layerGroup'.
     * 
     * @param layerGroup the value of field 'layerGroup'.
     */
    public void setLayerGroup(
            final nl.ixvodex.fews.castor.LayerGroupComplexType layerGroup) {
        this._layerGroup = layerGroup;
    }

    /**
     * Sets the value of field 'openStreetMapLayer'.
     * 
     * @param openStreetMapLayer the value of field 'openStreetMapLayer'.
     */
    public void setOpenStreetMapLayer(
            final nl.ixvodex.fews.castor.OpenStreetMapLayerComplexType openStreetMapLayer) {
        this._openStreetMapLayer = openStreetMapLayer;
    }

    /**
     * Sets the value of field 'serverShapeLayer'.
     * 
     * @param serverShapeLayer the value of field 'serverShapeLayer'.
     */
    public void setServerShapeLayer(
            final nl.ixvodex.fews.castor.ServerShapeLayerComplexType serverShapeLayer) {
        this._serverShapeLayer = serverShapeLayer;
    }

    /**
     * Sets the value of field 'wmsLayer'.
     * 
     * @param wmsLayer the value of field 'wmsLayer'.
     */
    public void setWmsLayer(
            final nl.ixvodex.fews.castor.WmsLayerComplexType wmsLayer) {
        this._wmsLayer = wmsLayer;
    }

    /**
     * Sets the value of field 'wmsLayers'.
     * 
     * @param wmsLayers the value of field 'wmsLayers'.
     */
    public void setWmsLayers(
            final nl.ixvodex.fews.castor.WmsLayersComplexType wmsLayers) {
        this._wmsLayers = wmsLayers;
    }

}
