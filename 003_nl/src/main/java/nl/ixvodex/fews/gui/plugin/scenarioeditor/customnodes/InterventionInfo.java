/*
 * Contract for an intervention node: it exposes its owning scenario and a trace text.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

public interface InterventionInfo {

    public ScenarioInfo getScenarioInfo();

    public String getTraceText();
}
