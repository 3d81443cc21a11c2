package nl.ixvodex.fews.castor;

/**
 * Class GridPlotDataLayerComplexTypeChoice3.
 */
public class GridPlotDataLayerComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _sigmaScaleReferenceTimeSeriesSet;

    private java.lang.String _zParameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridPlotDataLayerComplexTypeChoice3() {
        super();
    } //-- nl.ixvodex.fews.castor.GridPlotDataLayerComplexTypeChoice3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'sigmaScaleReferenceTimeSeriesSet'.
     * 
     * @return the value of field 'SigmaScaleReferenceTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getSigmaScaleReferenceTimeSeriesSet(
    ) {
        return this._sigmaScaleReferenceTimeSeriesSet;
    }

    /**
     * Returns the value of field 'zParameterId'.
     * 
     * @return the value of field 'ZParameterId'.
     */
    public java.lang.String getZParameterId(
    ) {
        return this._zParameterId;
    }

}
