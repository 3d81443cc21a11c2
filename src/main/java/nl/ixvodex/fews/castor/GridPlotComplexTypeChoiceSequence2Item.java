package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequence2Item.
 */
public class GridPlotComplexTypeChoiceSequence2Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _valueTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _directionTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotComplexTypeChoiceSequence2Item() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence2Item()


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
     * Returns the value of field 'valueTimeSeriesSet'.
     * 
     * @return the value of field 'ValueTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getValueTimeSeriesSet(
    ) {
        return this._valueTimeSeriesSet;
    }

}
