package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequenceItem.
 */
public class GridPlotComplexTypeChoiceSequenceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeSeriesSet;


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
    public java.lang.String getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

}
