package nl.ixvodex.fews.castor;

/**
 * Class QuadTreeLayerSequence.
 */
public class QuadTreeLayerSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridPlotDataLayerComplexType _quadtreeSubgridVelocitiesLayer;

    private nl.ixvodex.fews.castor.GridPlotDataLayerComplexType _quadtreeWaterLevelsLayer;


      //----------------/
     //- Constructors -/
    //----------------/

    public QuadTreeLayerSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.QuadTreeLayerSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'quadtreeSubgridVelocitiesLayer'.
     * 
     * @return the value of field 'QuadtreeSubgridVelocitiesLayer'.
     */
    public nl.ixvodex.fews.castor.GridPlotDataLayerComplexType getQuadtreeSubgridVelocitiesLayer(
    ) {
        return this._quadtreeSubgridVelocitiesLayer;
    }

    /**
     * Returns the value of field 'quadtreeWaterLevelsLayer'.
     * 
     * @return the value of field 'QuadtreeWaterLevelsLayer'.
     */
    public nl.ixvodex.fews.castor.GridPlotDataLayerComplexType getQuadtreeWaterLevelsLayer(
    ) {
        return this._quadtreeWaterLevelsLayer;
    }

    /**
     * Sets the value of field 'quadtreeSubgridVelocitiesLayer'.
     * 
     * @param quadtreeSubgridVelocitiesLayer the value of field 'quadtreeSubgridVelocitiesLayer'.
     */
    public void setQuadtreeSubgridVelocitiesLayer(
            final nl.ixvodex.fews.castor.GridPlotDataLayerComplexType quadtreeSubgridVelocitiesLayer) {
        this._quadtreeSubgridVelocitiesLayer = quadtreeSubgridVelocitiesLayer;
    }

    /**
     * Sets the value of field 'quadtreeWaterLevelsLayer'.
     * 
     * @param quadtreeWaterLevelsLayer the value of field 'quadtreeWaterLevelsLayer'.
     */
    public void setQuadtreeWaterLevelsLayer(
            final nl.ixvodex.fews.castor.GridPlotDataLayerComplexType quadtreeWaterLevelsLayer) {
        this._quadtreeWaterLevelsLayer = quadtreeWaterLevelsLayer;
    }

}
