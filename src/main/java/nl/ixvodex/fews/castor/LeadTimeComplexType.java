package nl.ixvodex.fews.castor;

/**
 * Class LeadTimeComplexType.
 */
public class LeadTimeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _outputVariableId;

    private java.lang.String _time;


      //----------------/
     //- Constructors -/
    //----------------/

    public LeadTimeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LeadTimeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'time'.
     * 
     * @return the value of field 'Time'.
     */
    public java.lang.String getTime(
    ) {
        return this._time;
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

    /**
     * Sets the value of field 'time'.
     * 
     * @param time the value of field 'time'.
     */
    public void setTime(
            final java.lang.String time) {
        this._time = time;
    }

}
