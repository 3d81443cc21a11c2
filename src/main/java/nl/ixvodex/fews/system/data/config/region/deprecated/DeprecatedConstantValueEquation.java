/*
 * Equation that always yields its fixed constant. It exposes no input variables or coefficients,
 * so setVariableValue and setCoefficientValue change nothing and return false, and
 * DeprecatedEquationConverter returns the constant without setting an input.
 */
package nl.ixvodex.fews.system.data.config.region.deprecated;

import nl.ixvodex.util.Clasz;

@Deprecated
public final class DeprecatedConstantValueEquation implements DeprecatedEquation {

    private final double constant;

    public DeprecatedConstantValueEquation(double constant) {
        this.constant = constant;
    }

    @Override public double getValue() {
        return constant;
    }

    @Override public boolean setVariableValue(String name, double value) {
        return false;
    }

    @Override public String[] getInputVariables() {
        return Clasz.strings.emptyArray();
    }

    @Override public String[] getCoefficients() {
        return Clasz.strings.emptyArray();
    }

    @Override public boolean setCoefficientValue(String name, double value) {
        return false;
    }

}
