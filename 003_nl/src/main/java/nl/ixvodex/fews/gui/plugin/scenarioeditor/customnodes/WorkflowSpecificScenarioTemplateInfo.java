/*
 * Pairs a basic scenario template with one scenario workflow and exposes both. Its trace text adds
 * the workflow id to the template name, so templates that share a name can be told apart. Its
 * plain string form is only the template name.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType;
import nl.ixvodex.fews.castor.ScenarioWorkflowComplexType;

public final class WorkflowSpecificScenarioTemplateInfo implements TemplateInfo
{
    private final ScenarioWorkflowComplexType scenarioWorkflow;
    private final BasicScenarioTemplateComplexType basicScenarioTemplate;

    /**
     * Arguments come template first and workflow second, the reverse of the field order, so
     * callers must not swap them.
     */
    public WorkflowSpecificScenarioTemplateInfo(final BasicScenarioTemplateComplexType basicScenarioTemplate,
                                                final ScenarioWorkflowComplexType scenarioWorkflow)
    {
        this.scenarioWorkflow = scenarioWorkflow;
        this.basicScenarioTemplate = basicScenarioTemplate;
    }

    public ScenarioWorkflowComplexType getScenarioWorkflow()
    {
        return scenarioWorkflow;
    }

    public String getTraceText()
    {
        // For a template named "Base" and workflow id "wf1", the result is "Base(
        // workflow-specific id: wf1)".
        return basicScenarioTemplate.getName() + "( workflow-specific id: " + scenarioWorkflow.getWorkflowId() + ')';
    }

    public final BasicScenarioTemplateComplexType getBasicScenarioTemplate()
    {
        return basicScenarioTemplate;
    }

    public final String toString()
    {
        return basicScenarioTemplate.getName();
    }
}
