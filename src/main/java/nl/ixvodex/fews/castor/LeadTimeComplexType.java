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

}
