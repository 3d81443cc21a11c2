package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdValueComplexTypeChoice6.
 */
public class LevelThresholdValueComplexTypeChoice6 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _upActionLogEventTypeId;

    private java.lang.String _upActionLogEventTypeIdFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public LevelThresholdValueComplexTypeChoice6() {
        super();
    } //-- nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice6()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'upActionLogEventTypeId'.
     * 
     * @return the value of field 'UpActionLogEventTypeId'.
     */
    public java.lang.String getUpActionLogEventTypeId(
    ) {
        return this._upActionLogEventTypeId;
    }

    /**
     * Returns the value of field 'upActionLogEventTypeIdFunction'.
     * 
     * @return the value of field 'UpActionLogEventTypeIdFunction'.
     */
    public java.lang.String getUpActionLogEventTypeIdFunction(
    ) {
        return this._upActionLogEventTypeIdFunction;
    }

}
