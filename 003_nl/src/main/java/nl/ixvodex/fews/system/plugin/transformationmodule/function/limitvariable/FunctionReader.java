/*
 * Reads range-dependent transformations from configuration and picks which one applies to a set of
 * limit variable values. initReader keeps three parallel lists indexed by transformation order
 * (function group, limits per variable, output flag), plus the distinct limit variable ids.
 * retrieveValidFunction returns a FunctionRange for the first transformation whose limits hold
 * every variable's value, and getFirstFunction uses transformation 0 for a whole period.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.limitvariable;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.RangeConditionComplexType;
import nl.ixvodex.fews.castor.RangeDependentTransformationComplexType;
import nl.ixvodex.fews.castor.TransformationFunctionComplexType;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.Limits;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;

public class FunctionReader {
    private ArrayList<String> limitVariableList = new ArrayList<String>();
    private ArrayList<FunctionChoiceGroup> functionList = new ArrayList<>();
    private ArrayList<Map<String, ArrayList<Limits>>> rangeList = new ArrayList<>();
    private ArrayList<String> outputFlags = new ArrayList<>();

    /**
     * Takes the rangeTransformation array from the function's choice and sequence groups.
     */
    public FunctionReader(TransformationFunctionComplexType functionComplexType) throws Exception {
        initReader(functionComplexType
                .getTransformationFunctionComplexTypeChoice()
                .getRangeTransformationsSequenceGroup()
                .getRangeTransformation());
    }

    public FunctionReader(RangeDependentTransformationComplexType[] rangeDependentTransformationComplexTypes) throws Exception {
        initReader(rangeDependentTransformationComplexTypes);
    }

    /**
     * Ignores the limit values and assumes at least one transformation was configured.
     */
    public FunctionRange getFirstFunction(Period period) {
        FunctionRange functionRange = createFunctionRange(0, rangeList.get(0));
        functionRange.setStartTime(period.getStartTime());
        functionRange.setEndTime(period.getEndTime());
        return functionRange;
    }

    private void initReader(RangeDependentTransformationComplexType[] rangeDependentTransformationComplexTypes) throws Exception {
        // Collects each limit variable id once, in the order it first appears across all
        // transformations.
        for(final RangeDependentTransformationComplexType complexType : rangeDependentTransformationComplexTypes) {
            for(final RangeConditionComplexType rangeConditionComplexType : complexType.getRange()) {
                final String limitVariable = rangeConditionComplexType.getLimitVariableId();
                if(!limitVariableList.contains(limitVariable))
                    limitVariableList.add(limitVariable);
            }
        }

        for(final RangeDependentTransformationComplexType complexType : rangeDependentTransformationComplexTypes) {
            functionList.add(complexType.getFunctionChoiceGroup());
            final Map<String, ArrayList<Limits>> table = TransformationModuleUtils.createFunctionRangeMap(complexType);
            rangeList.add(table);
            final FlagEnumStringType flag = TransformationModuleUtils.retrieveOutputValueFlag(complexType);
            // Stores an empty string when there is no flag so that the index stays aligned with
            // the other lists.
            outputFlags.add(flag!=null ? flag.toString():"");
        }
    }

    /**
     * Select function based on limitVariable value Ranges
     */
    public FunctionRange retrieveValidFunction(final Map<String, float[]> limitParameters) throws Exception{
        // The check covers only the count of entries, not their keys.
        if(limitParameters.size()!=limitVariableList.size()) throw new IllegalArgumentException("The number of limit variables is:"+limitParameters.size()+" but should be:"+limitVariableList.size());

        for (int i = 0; i < rangeList.size(); i++) {
            Map<String, ArrayList<Limits>> function = rangeList.get(i);
            boolean ok = true;
            // Every variable must pass, and transformations are tried in configuration order, so
            // the first full match wins.
            for (String variable : limitVariableList) {
                if (!validateLimitVariable(limitParameters, function, variable, false)) {
                    ok = false;
                }
            }
            if (ok) {
                return createFunctionRange(i, function);
            }
        }
        // Returns null when no transformation matches, which FunctionRangeFactory handles by
        // trying the next step.
        return null;
    }

    private FunctionRange createFunctionRange(final int i, final Map<String, ArrayList<Limits>> function) {
        final FunctionRange functionRange = new FunctionRange();
        functionRange.setFunctionChoiceGroup(functionList.get(i));
        functionRange.setOutputFlag(!outputFlags.get(i).isEmpty() ? outputFlags.get(i) : null);
        functionRange.setLimitVariablesRange(function);
        return functionRange;
    }

    /**
     * Because callers pass false for ok, the method returns true only when at least one of the
     * variable's Limits accepts its first value.
     */
    private static boolean validateLimitVariable(final Map<String, float[]> limitParameters, final Map<String, ArrayList<Limits>> function, final String variable, boolean ok) {
        for (Limits limits : function.get(variable)) {
            if (limits.containsUntill(limitParameters.get(variable)[0])) {
                ok = true;
            }
        }
        return ok;
    }
}
