package nl.ixvodex.fews.castor;

/**
 * Class WftrSleepActivityComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class WftrSleepActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _sleepTimeMillis.
     */
    private java.lang.Object _sleepTimeMillis;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrSleepActivityComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getSleepTimeMillis() {
        return this._sleepTimeMillis;
    }

}
