/*
 * Contract for a scenario template node: access to its basic template and a trace text.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType;

public interface TemplateInfo {

    BasicScenarioTemplateComplexType getBasicScenarioTemplate();

    String getTraceText();
}
