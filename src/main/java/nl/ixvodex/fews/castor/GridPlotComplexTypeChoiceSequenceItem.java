package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequenceItem.
 */
public class GridPlotComplexTypeChoiceSequenceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotComplexTypeChoiceSequenceItem() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequenceItem()


      //-----------/
     //- Methods -/
    //-----------/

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
