package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeChoiceSequence2.
 */
public class GridPlotDataLayerComplexTypeChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _uTimeSeriesSet;

    private java.lang.String _vTimeSeriesSet;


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
    public java.lang.String getUTimeSeriesSet(
    ) {
        return this._uTimeSeriesSet;
    }

    /**
     * Returns the value of field 'vTimeSeriesSet'.
     * 
     * @return the value of field 'VTimeSeriesSet'.
     */
    public java.lang.String getVTimeSeriesSet(
    ) {
        return this._vTimeSeriesSet;
    }

}
