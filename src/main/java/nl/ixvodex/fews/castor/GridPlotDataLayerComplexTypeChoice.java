package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeChoice.
 */
public class GridPlotDataLayerComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ContourValuesComplexType _contourValues;

    private boolean _onlyContourLines;

    /**
     * keeps track of state for field: _onlyContourLines
     */
    private boolean _hasOnlyContourLines;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;

    private nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoiceSequence _gridPlotDataLayerComplexTypeChoiceSequence;

    private nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoiceSequence2 _gridPlotDataLayerComplexTypeChoiceSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotDataLayerComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'contourValues'.
     * 
     * @return the value of field 'ContourValues'.
     */
    public nl.ixvodex.fews.castor.ContourValuesComplexType getContourValues(
    ) {
        return this._contourValues;
    }

    /**
     * Returns the value of field 'gridPlotDataLayerComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'GridPlotDataLayerComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoiceSequence getGridPlotDataLayerComplexTypeChoiceSequence(
    ) {
        return this._gridPlotDataLayerComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'gridPlotDataLayerComplexTypeChoiceSequence2'.
     * 
     * @return the value of field 'GridPlotDataLayerComplexTypeChoiceSequence2'.
     */
    public nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoiceSequence2 getGridPlotDataLayerComplexTypeChoiceSequence2(
    ) {
        return this._gridPlotDataLayerComplexTypeChoiceSequence2;
    }

    /**
     * Returns the value of field 'onlyContourLines'.
     * 
     * @return the value of field 'OnlyContourLines'.
     */
    public boolean getOnlyContourLines(
    ) {
        return this._onlyContourLines;
    }

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

    /**
     * Method hasOnlyContourLines.
     * 
     * @return true if at least one OnlyContourLines has been added
     */
    public boolean hasOnlyContourLines(
    ) {
        return this._hasOnlyContourLines;
    }

}
