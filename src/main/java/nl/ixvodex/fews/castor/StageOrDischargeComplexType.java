package nl.ixvodex.fews.castor;

/**
 * Class StageOrDischargeComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class StageOrDischargeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _thresholdValueSetSequence.
     */
    private java.lang.Object _thresholdValueSetSequence;

    /**
     * Field _timeSeriesSet.
     */
    private java.lang.Object _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageOrDischargeComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getThresholdValueSetSequence() {
        return this._thresholdValueSetSequence;
    }

    public java.lang.Object getTimeSeriesSet() {
        return this._timeSeriesSet;
    }

}
