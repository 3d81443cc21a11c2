package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdComplexTypeChoice.
 */
public class LevelThresholdComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _upWarningLevelId;

    private java.lang.String _downWarningLevelId;


      //----------------/
     //- Constructors -/
    //----------------/

    public LevelThresholdComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.LevelThresholdComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'downWarningLevelId'.
     * 
     * @return the value of field 'DownWarningLevelId'.
     */
    public java.lang.String getDownWarningLevelId(
    ) {
        return this._downWarningLevelId;
    }

    /**
     * Returns the value of field 'upWarningLevelId'.
     * 
     * @return the value of field 'UpWarningLevelId'.
     */
    public java.lang.String getUpWarningLevelId(
    ) {
        return this._upWarningLevelId;
    }

}
