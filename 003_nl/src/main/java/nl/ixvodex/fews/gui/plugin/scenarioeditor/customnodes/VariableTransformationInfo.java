/*
 * Holds the user object of the variable transformation node: the owning scenario, the
 * transformation definition and its location entries, all fixed at construction. The trace text
 * names the transformation and then appends the scenario's own trace text, so one string places
 * the transformation in its scenario.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import java.util.List;

import nl.ixvodex.fews.castor.VariableTransformationComplexType;

/**
 * User object of the tree node that represents the whole variable transformation in the context objects tree.
 */
public final class VariableTransformationInfo implements InterventionInfo
{
    private final ScenarioInfo scenarioInfo;
    private final VariableTransformationComplexType variableTransformation;
    /**
     * Stored and returned as the same list reference, so changes made through the getter or by the
     * caller are seen here.
     */
    private final List<TransformationLocationInfo> locationInfoList;

    public VariableTransformationInfo(final ScenarioInfo scenarioInfo, final VariableTransformationComplexType variableTransformation,
                                      final List<TransformationLocationInfo> locationInfoList)
    {
        this.scenarioInfo = scenarioInfo;
        this.variableTransformation = variableTransformation;
        this.locationInfoList = locationInfoList;
    }

    public ScenarioInfo getScenarioInfo()
    {
        return scenarioInfo;
    }

    public VariableTransformationComplexType getVariableTransformation()
    {
        return variableTransformation;
    }

    public List<TransformationLocationInfo> getLocationInfoList()
    {
        return locationInfoList;
    }

    public String getTraceText()
    {
        // The trace text is built on each call from the scenario's trace text, so it follows
        // whatever that method returns.
        return "VariableTransformation: " + variableTransformation.getName() + " in scenario: " + scenarioInfo.getTraceText();
    }

    public String toString()
    {
        // Gives only the transformation name, without the scenario part that the trace text adds.
        return variableTransformation.getName();
    }
}
