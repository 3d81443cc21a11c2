package nl.ixvodex.fews.castor;

/**
 * Class WorkflowDependentScenarioTemplateComplexType.
 */
public class WorkflowDependentScenarioTemplateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType _basicScenarioTemplate;

    private nl.ixvodex.fews.castor.ScenarioWorkflowComplexType _scenarioWorkflow;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowDependentScenarioTemplateComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'basicScenarioTemplate'.
     * 
     * @return the value of field 'BasicScenarioTemplate'.
     */
    public nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType getBasicScenarioTemplate(
    ) {
        return this._basicScenarioTemplate;
    }

    /**
     * Returns the value of field 'scenarioWorkflow'.
     * 
     * @return the value of field 'ScenarioWorkflow'.
     */
    public nl.ixvodex.fews.castor.ScenarioWorkflowComplexType getScenarioWorkflow(
    ) {
        return this._scenarioWorkflow;
    }

    /**
     * Sets the value of field 'basicScenarioTemplate'.
     * 
     * @param basicScenarioTemplate the value of field 'basicScenarioTemplate'.
     */
    public void setBasicScenarioTemplate(
            final nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType basicScenarioTemplate) {
        this._basicScenarioTemplate = basicScenarioTemplate;
    }

    /**
     * Sets the value of field 'scenarioWorkflow'.
     * 
     * @param scenarioWorkflow the value of field 'scenarioWorkflow'.
     */
    public void setScenarioWorkflow(
            final nl.ixvodex.fews.castor.ScenarioWorkflowComplexType scenarioWorkflow) {
        this._scenarioWorkflow = scenarioWorkflow;
    }

}
