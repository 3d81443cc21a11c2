package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdValueComplexTypeChoice7.
 */
public class LevelThresholdValueComplexTypeChoice7 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _downActionLogEventTypeIdFunction;

    private java.lang.String _downActionLogEventTypeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public LevelThresholdValueComplexTypeChoice7() {
        super();
    } //-- nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice7()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'downActionLogEventTypeId'.
     * 
     * @return the value of field 'DownActionLogEventTypeId'.
     */
    public java.lang.String getDownActionLogEventTypeId(
    ) {
        return this._downActionLogEventTypeId;
    }

    /**
     * Returns the value of field 'downActionLogEventTypeIdFunction'.
     * 
     * @return the value of field 'DownActionLogEventTypeIdFunction'.
     */
    public java.lang.String getDownActionLogEventTypeIdFunction(
    ) {
        return this._downActionLogEventTypeIdFunction;
    }

}
