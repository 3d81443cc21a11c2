/*
 * Shifts an input value by an elevation difference scaled by a lapse rate: input + (z_in - z_out)
 * * lapserate / 100. State lives in two maps: coefficients, supplied at construction, and
 * inputVariables, filled by the constructor. z_in and z_out are read from coefficients when
 * present there; otherwise they become input variables starting at 0. Callers set values through
 * the setters, which only update ids already present, and then call getValue.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;

public class ElevationLapseEquation implements Equation {

    private final String expression = "input + (z_in - z_out) * lapserate / 100";

    public static String LAPSERATE_VARIABLE = "lapserate";

    public static String ZIN_VARIABLE = "z_in";

    public static String ZOUT_VARIABLE = "z_out";

    public static String INPUT = "input";

    private HashMap<String, Float> coefficients = new HashMap<String, Float>();

    private HashMap<String, Float> inputVariables = new HashMap<String, Float>();

    /**
     * A non-null map is kept by reference, so the defaults below are also written into the
     * caller's map; a null map leaves the empty one in place.
     */
    public ElevationLapseEquation(HashMap<String, Float> coefficients) {
        if (coefficients != null) {
            this.coefficients = coefficients;
        }

        // set defaults
        if (!this.coefficients.containsKey(LAPSERATE_VARIABLE)) {
            this.coefficients.put(LAPSERATE_VARIABLE, 0.6f);
        }

        if (!this.coefficients.containsKey(ZIN_VARIABLE)) {
            inputVariables.put(ZIN_VARIABLE, 0f);
        }

        if (!this.coefficients.containsKey(ZOUT_VARIABLE)) {
            inputVariables.put(ZOUT_VARIABLE, 0f);
        }

        inputVariables.put(INPUT, 0f);
    }

    public float getValue() {
        float lapserate = coefficients.get(LAPSERATE_VARIABLE);
        float z_in;
        if (coefficients.containsKey(ZIN_VARIABLE)) {
            z_in = coefficients.get(ZIN_VARIABLE);
        } else {
            z_in = inputVariables.get(ZIN_VARIABLE);
        }
        float z_out;
        if (coefficients.containsKey(ZOUT_VARIABLE)) {
            z_out = coefficients.get(ZOUT_VARIABLE);
        } else {
            z_out = inputVariables.get(ZOUT_VARIABLE);
        }
        float input = inputVariables.get(INPUT);

        // Example: input 10, z_in 500, z_out 200 and lapserate 0.6 give 10 + 300 * 0.6 / 100 =
        // 11.8.
        return input + (z_in - z_out) * lapserate / 100f;
    }

    /**
     * Only ids the constructor created are accepted: input always, and z_in or z_out only when it
     * was not supplied as a coefficient.
     */
    public boolean setVariableValue(String variableId, float value) {
        if (!inputVariables.containsKey(variableId)) {
            return false;
        }
        inputVariables.put(variableId, value);
        return true;
    }

    public String[] getInputVariables() {
        return inputVariables.keySet().toArray(new String[inputVariables.size()]);
    }

    public String[] getCoefficients() {
        return coefficients.keySet().toArray(new String[coefficients.size()]);
    }

    public boolean setCoefficientValue(String coefficientId, float value) {
        if (!coefficients.containsKey(coefficientId)) {
            return false;
        }
        coefficients.put(coefficientId, value);
        return true;
    }

    public String toString() {
        return expression;
    }
}
