/*
 * Base for intervention nodes that belong to a scenario; its trace text is the scenario's, which
 * subclasses prefix with their own description.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

public abstract class InterventionInfo {
    private ScenarioInfo scenarioInfo;


    public InterventionInfo(ScenarioInfo scenarioInfo) {
        this.scenarioInfo = scenarioInfo;
    }

    public ScenarioInfo getScenarioInfo() {
        return scenarioInfo;
    }


    public String getTraceText() {
        return scenarioInfo.getTraceText();
    }
}
