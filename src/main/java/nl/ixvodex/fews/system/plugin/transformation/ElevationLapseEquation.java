/*
 * Evaluates input + (z_in - z_out) * lapserate / 100 directly in Java; the expression string is
 * used only as the toString output. Values live in two maps: coefficients, fixed at construction
 * and changed only through setCoefficientValue, and inputVariables, set for each evaluation
 * through setVariableValue. An elevation supplied as a coefficient stays fixed and is not created
 * as an input variable, so setVariableValue for it returns false. Callers set the input variables
 * first and then call getValue, which reads whatever the maps hold at that moment.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.HashMap;

/**
 * Equation used to convert temperatures with elevation information.
 */
public class ElevationLapseEquation {
    private static final String expression = "input + (z_in - z_out) * lapserate / 100";

    public static final String LAPSERATE_VARIABLE = "lapserate";
    public static final String ZIN_VARIABLE = "z_in";
    public static final String ZOUT_VARIABLE = "z_out";
    public static final String INPUT = "input";

    private HashMap<String, Double> coefficients = new HashMap<String, Double>();
    private HashMap<String, Double> inputVariables = new HashMap<String, Double>();

    /*
     * Constructor for building conversion equation.
     */
    public ElevationLapseEquation(final HashMap<String, Double> coefficients) {
        if (coefficients != null) {
            // The caller's map is kept and the defaults below are put into it, not into a copy.
            this.coefficients = coefficients;
        }
        if (this.coefficients.containsKey(LAPSERATE_VARIABLE) == false) {
            this.coefficients.put(LAPSERATE_VARIABLE, 0.6d);
        }
        if (this.coefficients.containsKey(ZIN_VARIABLE) == false) {
            inputVariables.put(ZIN_VARIABLE, 0d);
        }
        if (this.coefficients.containsKey(ZOUT_VARIABLE) == false) {
            inputVariables.put(ZOUT_VARIABLE, 0d);
        }
        // Every instance has an input variable, and getValue reads it unconditionally.
        inputVariables.put(INPUT, 0d);
    }

    public double getValue() {
        // A coefficient value wins over an input variable of the same name; for input 10, z_in
        // 500, z_out 300 and lapse rate 0.6 the result is 10 + 200 * 0.6 / 100 = 11.2.
        double lapseRate = coefficients.get(LAPSERATE_VARIABLE);
        double z_in;
        if (coefficients.containsKey(ZIN_VARIABLE)) {
            z_in = coefficients.get(ZIN_VARIABLE);
        } else {
            z_in = inputVariables.get(ZIN_VARIABLE);
        }
        double z_out;
        if (coefficients.containsKey(ZOUT_VARIABLE)) {
            z_out = coefficients.get(ZOUT_VARIABLE);
        } else {
            z_out = inputVariables.get(ZOUT_VARIABLE);
        }
        return inputVariables.get("input") + (z_in - z_out)  * lapseRate / 100d;
    }

    public boolean setVariableValue(String variableName, double value) {
        // Unknown names are rejected rather than added, so the set of input variables never
        // changes after construction.
        if (inputVariables.containsKey(variableName) == false) {
            return false;
        }
        inputVariables.put(variableName, value);
        return true;
    }

    public String[] getInputVariables() {
        return inputVariables.keySet().toArray(new String[inputVariables.size()]);
    }

    public String[] getCoefficients() {
        return coefficients.keySet().toArray(new String[coefficients.size()]);
    }

    public boolean setCoefficientValue(String name, double value) {
        // Only coefficients present after construction can be changed; new names return false.
        if (coefficients.containsKey(name) == false) {
            return false;
        }
        coefficients.put(name, value);
        return true;
    }

    @Override
    public String toString() {
        return expression;
    }
}
