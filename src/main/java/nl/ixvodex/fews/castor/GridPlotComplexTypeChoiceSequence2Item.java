package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequence2Item.
 */
public class GridPlotComplexTypeChoiceSequence2Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _valueTimeSeriesSet;

    private java.lang.String _directionTimeSeriesSet;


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
    public java.lang.String getDirectionTimeSeriesSet(
    ) {
        return this._directionTimeSeriesSet;
    }

    /**
     * Returns the value of field 'valueTimeSeriesSet'.
     * 
     * @return the value of field 'ValueTimeSeriesSet'.
     */
    public java.lang.String getValueTimeSeriesSet(
    ) {
        return this._valueTimeSeriesSet;
    }

}
