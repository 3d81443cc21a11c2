package nl.ixvodex.fews.castor;

/**
 * Class ThresholdIdComplexType.
 */
public class ThresholdIdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _intId;

    private java.lang.String _outputVariableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdIdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdIdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'intId'.
     * 
     * @return the value of field 'IntId'.
     */
    public java.lang.String getIntId(
    ) {
        return this._intId;
    }

    /**
     * Returns the value of field 'outputVariableId'.
     * 
     * @return the value of field 'OutputVariableId'.
     */
    public java.lang.String getOutputVariableId(
    ) {
        return this._outputVariableId;
    }

    /**
     * Sets the value of field 'intId'.
     * 
     * @param intId the value of field 'intId'.
     */
    public void setIntId(
            final java.lang.String intId) {
        this._intId = intId;
    }

    /**
     * Sets the value of field 'outputVariableId'.
     * 
     * @param outputVariableId the value of field 'outputVariableId'.
     */
    public void setOutputVariableId(
            final java.lang.String outputVariableId) {
        this._outputVariableId = outputVariableId;
    }

}
