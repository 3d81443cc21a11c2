/*
 * Converts a value by picking the equation whose limits hold it and evaluating that equation with
 * the value as its first input; reverse conversion uses a separate map. Both maps are copied into
 * TreeMaps ordered by DeprecatedLimits.compareTo, that is by lower limit and then by upper limit,
 * and getEquation walks them in that order. Each lookup resets the flag and then records the flag
 * of the chosen limits, which getLastFlag reports until the next conversion.
 */
package nl.ixvodex.fews.system.data.config.region.deprecated;

import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;

/**
 * Class implements {@link nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedConverter} using a collection of {@link DeprecatedEquation} that are mapped to {@link DeprecatedLimits}.
 * The mapping for the reverse conversion is optional.
 */
@Deprecated
@SuppressWarnings({"OverridableMethodCallDuringObjectConstruction", "AssignmentToCollectionOrArrayFieldFromParameter"})
public final class DeprecatedEquationConverter implements DeprecatedConverter {

    private final TreeMap<DeprecatedLimits, DeprecatedEquation> functionMap;
    private final TreeMap<DeprecatedLimits, DeprecatedEquation> reverseFunctionMap;

    // Read only by getEquation: when true, values below the first limits or above the last limits
    // fall back to those outer equations instead of giving NaN.
    private boolean extrapolation = false;

    // Flag of the limits used by the most recent lookup, or -1 when no equation was found; convert
    // and reverseConvert both set it.
    private int flag = -1;

    public DeprecatedEquationConverter(Map<DeprecatedLimits, DeprecatedEquation> map, Map<DeprecatedLimits, DeprecatedEquation> reverseMap) {
        Arguments.require.notNull(map);

        functionMap = new TreeMap<DeprecatedLimits, DeprecatedEquation>(map);

        // A null reverse map becomes an empty one, so isReversible is false and reverseConvert
        // returns NaN for every input.
        if (reverseMap == null) {
            reverseFunctionMap = new TreeMap<DeprecatedLimits, DeprecatedEquation>();
        }
        else {
            reverseFunctionMap = new TreeMap<DeprecatedLimits, DeprecatedEquation>(reverseMap);
        }
    }

    @Override
    public double convert(double value) {
        // The value is narrowed to float only for the limit check; the equation still receives the
        // full double, and each call overwrites the input held by that equation object.
        DeprecatedEquation function = getEquation((float) value, functionMap);
        if (function == null) {
            return Double.NaN;
        }
        String[] inputVariables = function.getInputVariables();
        if (inputVariables.length > 0) {
            function.setVariableValue(inputVariables[0], value);
        }
        return function.getValue();
    }

    @Override
    public double reverseConvert(double value) {
        DeprecatedEquation function = getEquation((float) value, reverseFunctionMap);
        if (function == null) {
            return Double.NaN;
        }
        String[] inputVariables = function.getInputVariables();
        if (inputVariables.length > 0) {
            function.setVariableValue(inputVariables[0], value);
        }
        return function.getValue();
    }

    @Override
    public boolean isReversible() {
        return !reverseFunctionMap.isEmpty();
    }

    @Override
    public void setExtrapolationAllowed(boolean allowed) {
        this.extrapolation = allowed;
    }

    @Override
    public int getLastFlag() {
        return flag;
    }

    @Override
    public boolean isExtrapolationAllowed() {
        return extrapolation;
    }

    @Nullable
    private DeprecatedEquation getEquation(float value, TreeMap<DeprecatedLimits, DeprecatedEquation> functionMap) {
        flag = -1;
        if (functionMap.isEmpty()) {
            return null;
        }
        // Limits are tried in ascending order, and the first whose half-open range lower <= value
        // < upper holds wins; with [0,10) and [10,20), the value 10 picks the second equation and
        // 9.99 picks the first.
        for (Map.Entry<DeprecatedLimits, DeprecatedEquation> entry : functionMap.entrySet()) {
            DeprecatedLimits LimitsKey = entry.getKey();
            if (LimitsKey.containsUntil(value)) {
                flag = LimitsKey.getFlag();
                return entry.getValue();
            }
        }

        // With extrapolation on and keys [0,10) and [10,20), -5 picks the first equation and 25
        // the second; exactly 20 is neither contained nor above the upper limit, so it still falls
        // through to null.
        if (extrapolation) {
            final DeprecatedLimits firstLimits = functionMap.firstKey();
            final DeprecatedLimits lastLimits = functionMap.lastKey();
            if (value < firstLimits.getLowerLimit()) {
                flag = firstLimits.getFlag();
                return functionMap.get(firstLimits);
            }
            if (value > lastLimits.getUpperLimit()) {
                flag = lastLimits.getFlag();
                return functionMap.get(lastLimits);
            }
        }

        flag = -1;
        return null;
    }

    @Override
    public String toString() {
        // Renders the forward map as a chain of conditionals: with e1 on [0,10) and e2 on [10,20)
        // for input x it gives x<0.0?NaN:x<10.0?e1:x<=20.0?e2:NaN. Entries without input variables
        // are skipped.
        StringBuilder builder = new StringBuilder(16);
        String lastEquation = "NaN";
        Map.Entry<DeprecatedLimits, DeprecatedEquation> lastEntry = null;
        for (Map.Entry<DeprecatedLimits, DeprecatedEquation> deprecatedLimitsDeprecatedEquationEntry : functionMap.entrySet()) {
            final DeprecatedLimits LimitsKey = deprecatedLimitsDeprecatedEquationEntry.getKey();
            String[] inputVariables = deprecatedLimitsDeprecatedEquationEntry.getValue().getInputVariables();
            if (inputVariables.length == 0) {
                continue;
            }
            builder.append(inputVariables[0])
                    .append('<').append(LimitsKey.getLowerLimit()).append('?').append(lastEquation).append(':');
            lastEquation = deprecatedLimitsDeprecatedEquationEntry.getValue().toString();
            lastEntry = deprecatedLimitsDeprecatedEquationEntry;
        }
        if (lastEntry != null) {
            String[] inputVariables = lastEntry.getValue().getInputVariables();
            if (inputVariables.length > 0) {
                builder.append(inputVariables[0])
                        .append("<=").append(lastEntry.getKey().getUpperLimit()).append('?').append(lastEquation).append(':').append("NaN");
            }
        }
        return builder.toString();
    }

}
