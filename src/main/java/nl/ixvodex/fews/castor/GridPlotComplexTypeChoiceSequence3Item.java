package nl.ixvodex.fews.castor;

/**
 * Class GridPlotComplexTypeChoiceSequence3Item.
 */
public class GridPlotComplexTypeChoiceSequence3Item implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _uTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _vTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotComplexTypeChoiceSequence3Item() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotComplexTypeChoiceSequence3Item()


      //-----------/
     //- Methods -/
    //-----------/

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

}
