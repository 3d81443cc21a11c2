/*
 * Wraps a basic scenario template; its node text and trace text are both the template name, and
 * subclasses can extend the trace.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType;

public class TemplateInfo {
    private BasicScenarioTemplateComplexType basicScenarioTemplate;

    public TemplateInfo(BasicScenarioTemplateComplexType basicScenarioTemplate) {
        this.basicScenarioTemplate = basicScenarioTemplate;
    }

    public BasicScenarioTemplateComplexType getBasicScenarioTemplate() {
        return basicScenarioTemplate;
    }

    public String getTraceText() {
        // ScenarioInfo appends this text after " with template: ".
        return basicScenarioTemplate.getName();
    }

    public String toString() {
        return basicScenarioTemplate.getName();
    }
}
