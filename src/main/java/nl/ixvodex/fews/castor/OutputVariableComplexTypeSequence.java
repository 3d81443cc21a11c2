package nl.ixvodex.fews.castor;

/**
 * Class OutputVariableComplexTypeSequence.
 */
public class OutputVariableComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public OutputVariableComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'variableId'.
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId(
    ) {
        return this._variableId;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'variableId'.
     * 
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(
            final java.lang.String variableId) {
        this._variableId = variableId;
    }

}
