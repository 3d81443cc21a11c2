package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class LevelThresholdComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _downWarningLevelId.
     */
    private java.lang.String _downWarningLevelId;

    /**
     * Field _upWarningLevelId.
     */
    private java.lang.String _upWarningLevelId;


      //----------------/
     //- Constructors -/
    //----------------/

    public LevelThresholdComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getDownWarningLevelId() {
        return this._downWarningLevelId;
    }

    public java.lang.String getUpWarningLevelId() {
        return this._upWarningLevelId;
    }

}
