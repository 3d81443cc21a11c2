package nl.ixvodex.fews.castor;

/**
 * Class RecordDefinition.
 */
public class RecordDefinition implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _levelId;

    private java.lang.String _parameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public RecordDefinition() {
        super();
    } //-- nl.ixvodex.fews.castor.RecordDefinition()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'levelId'.
     * 
     * @return the value of field 'LevelId'.
     */
    public java.lang.String getLevelId(
    ) {
        return this._levelId;
    }

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Sets the value of field 'levelId'.
     * 
     * @param levelId the value of field 'levelId'.
     */
    public void setLevelId(
            final java.lang.String levelId) {
        this._levelId = levelId;
    }

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

}
