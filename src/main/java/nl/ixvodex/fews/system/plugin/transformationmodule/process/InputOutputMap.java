/*
 * Holds two maps, each keyed by a string, one to arrays of input variable configurations and one
 * to arrays of output variable configurations; the getters return the maps themselves, so callers
 * fill them in place.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexType;

public class InputOutputMap {

    private final Map<String, InputVariableComplexType[]> inputMap;
    private final Map<String, OutputVariableComplexType[]> outputMap;

    public InputOutputMap() {
        // LinkedHashMap keeps entries in insertion order, so iteration follows the order in which
        // callers put them.
        inputMap = new LinkedHashMap<String, InputVariableComplexType[]>();
        outputMap = new LinkedHashMap<String, OutputVariableComplexType[]>();
    }

    public Map<String, InputVariableComplexType[]> getInputMap() {
        return inputMap;
    }

    public Map<String, OutputVariableComplexType[]> getOutputMap() {
        return outputMap;
    }
}
