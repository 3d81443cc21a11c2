package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeChoiceSequence.
 */
public class GridPlotDataLayerComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _redGreenBlueOpaquenessPercentage;

    /**
     * keeps track of state for field: _redGreenBlueOpaquenessPercentage
     */
    private boolean _hasRedGreenBlueOpaquenessPercentage;

    private int _redGreenBlueVisibilityThreshold;

    /**
     * keeps track of state for field: _redGreenBlueVisibilityThreshold
     */
    private boolean _hasRedGreenBlueVisibilityThreshold;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _valueTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _directionTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _uTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _vTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotDataLayerComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'directionTimeSeriesSet'.
     * 
     * @return the value of field 'DirectionTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getDirectionTimeSeriesSet(
    ) {
        return this._directionTimeSeriesSet;
    }

    /**
     * Returns the value of field 'redGreenBlueOpaquenessPercentage'.
     * 
     * @return the value of field 'RedGreenBlueOpaquenessPercentage'.
     */
    public int getRedGreenBlueOpaquenessPercentage(
    ) {
        return this._redGreenBlueOpaquenessPercentage;
    }

    /**
     * Returns the value of field 'redGreenBlueVisibilityThreshold'.
     * 
     * @return the value of field 'RedGreenBlueVisibilityThreshold'.
     */
    public int getRedGreenBlueVisibilityThreshold(
    ) {
        return this._redGreenBlueVisibilityThreshold;
    }

    /**
     * Returns the value of field 'uTimeSeriesSet'.
     * 
     * @return the value of field 'UTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getUTimeSeriesSet(
    ) {
        return this._uTimeSeriesSet;
    }

    /**
     * Returns the value of field 'vTimeSeriesSet'.
     * 
     * @return the value of field 'VTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getVTimeSeriesSet(
    ) {
        return this._vTimeSeriesSet;
    }

    /**
     * Returns the value of field 'valueTimeSeriesSet'.
     * 
     * @return the value of field 'ValueTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getValueTimeSeriesSet(
    ) {
        return this._valueTimeSeriesSet;
    }

    /**
     * Method hasRedGreenBlueOpaquenessPercentage.
     * 
     * @return true if at least one RedGreenBlueOpaquenessPercentage has been added
     */
    public boolean hasRedGreenBlueOpaquenessPercentage(
    ) {
        return this._hasRedGreenBlueOpaquenessPercentage;
    }

    /**
     * Method hasRedGreenBlueVisibilityThreshold.
     * 
     * @return true if at least one RedGreenBlueVisibilityThreshold has been added
     */
    public boolean hasRedGreenBlueVisibilityThreshold(
    ) {
        return this._hasRedGreenBlueVisibilityThreshold;
    }

}
