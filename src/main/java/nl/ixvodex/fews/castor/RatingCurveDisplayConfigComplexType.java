package nl.ixvodex.fews.castor;

/**
 * Class RatingCurveDisplayConfigComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class RatingCurveDisplayConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _stageAxisOrientation.
     */
    private java.lang.Object _stageAxisOrientation;

    /**
     * Field _thresholdType.
     */
    private java.lang.Object _thresholdType;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveDisplayConfigComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getStageAxisOrientation() {
        return this._stageAxisOrientation;
    }

    public java.lang.Object getThresholdType() {
        return this._thresholdType;
    }

}
