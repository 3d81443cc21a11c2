package nl.ixvodex.fews.castor;

/**
 * Class OutputPeakCorrectionComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class OutputPeakCorrectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _peakNumber.
     */
    private java.lang.Object _peakNumber;


      //----------------/
     //- Constructors -/
    //----------------/

    public OutputPeakCorrectionComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getPeakNumber() {
        return this._peakNumber;
    }

}
