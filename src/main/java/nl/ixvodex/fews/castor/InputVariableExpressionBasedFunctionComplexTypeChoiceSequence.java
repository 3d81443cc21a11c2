package nl.ixvodex.fews.castor;

/**
 * Class InputVariableExpressionBasedFunctionComplexTypeChoiceSequence.
 */
public class InputVariableExpressionBasedFunctionComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _templateVariableId;

    private java.lang.String _locationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputVariableExpressionBasedFunctionComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoiceSequence()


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
     * Returns the value of field 'templateVariableId'.
     * 
     * @return the value of field 'TemplateVariableId'.
     */
    public java.lang.String getTemplateVariableId(
    ) {
        return this._templateVariableId;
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
     * Sets the value of field 'templateVariableId'.
     * 
     * @param templateVariableId the value of field 'templateVariableId'.
     */
    public void setTemplateVariableId(
            final java.lang.String templateVariableId) {
        this._templateVariableId = templateVariableId;
    }

}
