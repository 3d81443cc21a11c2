/*
 * Turns configured range-dependent transformations into lookup lists and picks, for a set of limit
 * variable values, the first function whose ranges contain all of them. initReader fills three
 * lists that stay aligned by function index (choice group, limit-variable-to-Limits map, output
 * flag) plus the distinct limit variable ids. retrieveValidFunction walks these lists in
 * configuration order and wraps the match in a FunctionRange.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.RangeConditionComplexType;
import nl.ixvodex.fews.castor.RangeDependentTransformationComplexType;
import nl.ixvodex.fews.castor.TransformationFunctionComplexType;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.converter.Limits;

public class FunctionReader {

    private ArrayList<String> limitVariableList = new ArrayList<String>();
    private ArrayList<FunctionChoiceGroup> functionList = new ArrayList<FunctionChoiceGroup>();
    private ArrayList<Map<String, ArrayList<Limits>>> rangeList = new ArrayList<Map<String, ArrayList<Limits>>>();
    private ArrayList<String> outputFlags = new ArrayList<String>();

    public FunctionReader(TransformationFunctionComplexType transformationFunctionComplexType) throws WorkflowPluginException {
        initReader(transformationFunctionComplexType.getRangeTransformation());
    }

    public FunctionReader(RangeDependentTransformationComplexType[] functions) throws WorkflowPluginException {
        initReader(functions);
    }

    /**
     * The first pass collects each limit variable id once, in order of first appearance across all
     * functions; the second pass adds one entry per function to each parallel list.
     */
    private void initReader(RangeDependentTransformationComplexType[] functions) throws WorkflowPluginException {
        for (RangeDependentTransformationComplexType function : functions) {
            for (RangeConditionComplexType range : function.getRange()) {
                String id = range.getLimitVariableId();
                if (!limitVariableList.contains(id)) {
                    limitVariableList.add(id);
                }
            }
        }

        for (RangeDependentTransformationComplexType function : functions) {
            functionList.add(function.getFunctionChoiceGroup());
            Map<String, ArrayList<Limits>> map = TransformationModuleUtils.createFunctionRangeMap(function);
            rangeList.add(map);
            FlagEnumStringType configuredOutputValueFlag = TransformationModuleUtils.retrieveOutputValueFlag(function);
            // An empty string marks a function with no output flag so the lists stay aligned;
            // createFunctionRange turns it back into null.
            String outputFlag = configuredOutputValueFlag != null ? configuredOutputValueFlag.toString() : "";
            outputFlags.add(outputFlag);
        }
    }

    /**
     * Each map value must be an array whose first element is that limit variable's current value,
     * as FunctionRangeFactory builds it. A function matches only when every known limit variable
     * is valid for it, so a function with no ranges for one of them never matches. Returns null
     * when no function matches.
     */
    public FunctionRange retrieveValidFunction(Map<String, float[]> limitVariableMap) throws WorkflowPluginException {
        // Only the counts are compared here, not the ids themselves.
        if (limitVariableMap.size() != limitVariableList.size()) {
            throw new IllegalArgumentException("The number of limit variables is:" + limitVariableMap.size()
                    + " but should be:" + limitVariableList.size());
        }

        for (int i = 0; i < rangeList.size(); i++) {
            Map<String, ArrayList<Limits>> rangeMap = rangeList.get(i);
            boolean validLimitVariableSet = true;

            for (String id : limitVariableList) {
                boolean validLimitVariable = false;
                validLimitVariable = validateLimitVariable(limitVariableMap, rangeMap, id, validLimitVariable);
                if (!validLimitVariable) {
                    validLimitVariableSet = false;
                }
            }

            if (validLimitVariableSet) {
                return createFunctionRange(i, rangeMap);
            }
        }
        return null;
    }

    private FunctionRange createFunctionRange(int i, Map<String, ArrayList<Limits>> rangeMap) {
        FunctionRange functionRange = new FunctionRange();
        functionRange.setFunctionChoiceGroup(functionList.get(i));
        String flag = outputFlags.get(i).length() > 0 ? outputFlags.get(i) : null;
        functionRange.setOutputFlag(flag);
        // The FunctionRange receives this reader's own map instance, not a copy.
        functionRange.setLimitVariablesRange(rangeMap);
        return functionRange;
    }

    /**
     * Returns the passed-in flag unchanged when the function has no ranges for id; otherwise
     * returns true if any of its ranges contains the value at index 0, and the passed-in flag if
     * none does.
     */
    private boolean validateLimitVariable(Map<String, float[]> limitVariableMap,
                                          Map<String, ArrayList<Limits>> rangeMap,
                                          String id,
                                          boolean limitIsValid) {
        ArrayList<Limits> list = rangeMap.get(id);
        if (list == null) {
            return limitIsValid;
        }
        for (Limits range : list) {
            float limit = limitVariableMap.get(id)[0];

            if (range.containsUntill(limit)) {
                limitIsValid = true;
            }
        }
        return limitIsValid;
    }
}
