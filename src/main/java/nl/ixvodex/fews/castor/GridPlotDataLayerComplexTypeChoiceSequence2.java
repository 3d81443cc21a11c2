package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeChoiceSequence2.
 */
public class GridPlotDataLayerComplexTypeChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _uTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _vTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotDataLayerComplexTypeChoiceSequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoiceSequence2()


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
