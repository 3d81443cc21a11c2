/*
 * Template node tied to one scenario workflow; it acts like its parent template except that its
 * trace text also carries the workflow id.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType;
import nl.ixvodex.fews.castor.ScenarioWorkflowComplexType;

public class WorkflowSpecificScenarioTemplateInfo extends TemplateInfo {
    private ScenarioWorkflowComplexType scenarioWorkflow;

    public WorkflowSpecificScenarioTemplateInfo(BasicScenarioTemplateComplexType basicScenario, ScenarioWorkflowComplexType scenarioWorkflow) {
        super(basicScenario);
        this.scenarioWorkflow = scenarioWorkflow;
    }

    public ScenarioWorkflowComplexType getScenarioWorkflow() {
        return scenarioWorkflow;
    }


    /**
     * For example, template "Base" with workflow id "W1" gives "Base( workflow-specific id: W1)",
     * which then follows " with template: " in the scenario's trace.
     */
    public String getTraceText() {
        return super.getTraceText() + "( workflow-specific id: " + scenarioWorkflow.getWorkflowId() + ")";
    }
}
