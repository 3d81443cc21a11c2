/*
 * Holds one basic scenario template and uses the template's name both as its trace text and as its
 * display text.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType;

public final class BasicTemplateInfo extends TemplateInfo {

    private final BasicScenarioTemplateComplexType basicScenarioTemplate;

    /**
     * The same template goes to the super constructor and into this class's own field, which the
     * getter and both text methods read.
     */
    public BasicTemplateInfo(BasicScenarioTemplateComplexType basicScenarioTemplate) {
        super(basicScenarioTemplate);
        this.basicScenarioTemplate = basicScenarioTemplate;
    }

    public final BasicScenarioTemplateComplexType getBasicScenarioTemplate() {
        return basicScenarioTemplate;
    }

    @Override
    public String getTraceText() {
        return basicScenarioTemplate.getName();
    }

    public final String toString() {
        return basicScenarioTemplate.getName();
    }
}
