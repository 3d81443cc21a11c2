/*
 * Intervention node for a variable transformation together with the transformation location nodes
 * it covers. The node text is the transformation's name, and the trace text puts that name before
 * the scenario's trace.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import java.util.List;

import nl.ixvodex.fews.castor.VariableTransformationComplexType;

public class VariableTransformationInfo extends InterventionInfo {

    private VariableTransformationComplexType variableTransformation;
    private List<TransformationLocationInfo> locationInfoList;


    public VariableTransformationInfo(ScenarioInfo scenarioInfo,
                                      VariableTransformationComplexType variableTransformation,
                                      List<TransformationLocationInfo> locationInfoList) {
        super(scenarioInfo);
        this.variableTransformation = variableTransformation;
        // The list is stored as passed and the getter returns that same list, so callers share it.
        this.locationInfoList = locationInfoList;
    }

    public VariableTransformationComplexType getVariableTransformation() {
        return variableTransformation;
    }

    public List<TransformationLocationInfo> getLocationInfoList() {
        return locationInfoList;
    }

    /**
     * For example, transformation "T1" in scenario "S" with template "B" gives
     * "VariableTransformation: T1 in scenario: S with template: B".
     */
    public String getTraceText() {
        return "VariableTransformation: " +variableTransformation.getName() +
                " in scenario: " + super.getTraceText();
    }

    public String toString() {
        return variableTransformation.getName();
    }


}
