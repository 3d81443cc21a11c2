package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeChoice2Sequence.
 */
public class GridPlotDataLayerComplexTypeChoice2Sequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;

    private boolean _showArrowsOnLines;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotDataLayerComplexTypeChoice2Sequence() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice2Sequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'showArrowsOnLines'.
     * 
     * @return the value of field 'ShowArrowsOnLines'.
     */
    public boolean getShowArrowsOnLines(
    ) {
        return this._showArrowsOnLines;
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

}
