/*
 * Converts a float by choosing the equation whose Limits range holds the value, setting that
 * equation's first input variable to the value and returning its result. A second map serves
 * reverseConvert in the same way. A value outside every range gives NaN unless extrapolation is
 * switched on. With extrapolation on, values beyond either end reuse the lowest or highest range's
 * equation.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class EquationConverter implements IConverter {
    private final TreeMap<Limits, Equation> functionMap;
    private final TreeMap<Limits, Equation> reverseFunctionMap;
    private boolean extrapolation = false;

    public EquationConverter(Map<Limits, Equation> functionMap,
            Map<Limits, Equation> reverseFunctionMap) {
        super();
        if (functionMap == null)
            throw new IllegalArgumentException("functionMap missing");
        // Both maps are copied into TreeMaps so getEquation scans keys in sorted order and can use
        // firstKey and lastKey; a null reverse map becomes empty, which makes isReversable false.
        this.functionMap = new TreeMap<Limits, Equation>(functionMap);

        if (reverseFunctionMap == null)
            this.reverseFunctionMap = new TreeMap<Limits, Equation>();
        else
            this.reverseFunctionMap = new TreeMap<Limits, Equation>(
                    reverseFunctionMap);
    }

    public float convert(float input) {
        Equation equation = getEquation(input, functionMap);
        if (equation == null)
            return Float.NaN;
        String[] inputVariables = equation.getInputVariables();
        // The chosen equation keeps this value after the call, since it is set on the same
        // instance held in the map.
        if (inputVariables.length > 0)
            equation.setVariableValue(inputVariables[0], input);
        return equation.getValue();
    }

    public float reverseConvert(float input) {
        Equation equation = getEquation(input, reverseFunctionMap);
        if (equation == null)
            return Float.NaN;
        String[] inputVariables = equation.getInputVariables();
        if (inputVariables.length > 0)
            equation.setVariableValue(inputVariables[0], input);
        return equation.getValue();
    }

    public boolean isReversable() {
        return reverseFunctionMap.size() > 0;
    }

    public void setExtrapolationAllowed(boolean extrapolate) {
        this.extrapolation = extrapolate;
    }

    public boolean isExtrapolationAllowed() {
        return extrapolation;
    }

    public static boolean limitsOverlap(Limits checkLimits,
            ArrayList<Limits> allLimits) {

        for (Limits limits : allLimits) {
            if (limits.isAnyValueCommon(checkLimits))
                return true;
        }
        return false;

    }

    private Equation getEquation(float limit,
            TreeMap<Limits, Equation> functionMap) {
        Equation equation;

        if (functionMap.size() == 0)
            return null;

        for (Map.Entry<Limits, Equation> limits : functionMap.entrySet()) {
            Map.Entry mapEntry = (Map.Entry) limits;
            Limits key = (Limits) mapEntry.getKey();
            // The first key in sort order whose containsUntill accepts the value wins, even if a
            // later key would also accept it.
            if (key.containsUntill(limit)) {
                equation = (Equation) mapEntry.getValue();
                return equation;
            }
        }

        // Extrapolation only covers values past either end; a value in a gap between ranges still
        // falls through to null and so to NaN.
        if (extrapolation) {
            Limits firstKey = functionMap.firstKey();
            if (limit < firstKey.getLowerLimit())
                return functionMap.get(firstKey);
            Limits lastKey = functionMap.lastKey();
            if (limit > lastKey.getUpperLimit())
                return functionMap.get(lastKey);
        }

        return null;

    }
}
