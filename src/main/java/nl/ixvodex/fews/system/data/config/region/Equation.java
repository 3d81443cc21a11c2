/*
 * Contract for an equation evaluated by getValue after named input variables and coefficients are
 * set by id.
 */
package nl.ixvodex.fews.system.data.config.region;

public interface Equation {
    public float getValue();

    public boolean setVariableValue(String variableId, float value);

    public String[] getInputVariables();

    public String[] getCoefficients();

    public boolean setCoefficientValue(String coefficientId, float value);
}
