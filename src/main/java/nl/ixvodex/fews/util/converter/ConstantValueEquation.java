/*
 * An Equation whose value is fixed when it is built. It has no input variables or coefficients, so
 * both setters report failure and leave the constant unchanged.
 */
package nl.ixvodex.fews.util.converter;

public class ConstantValueEquation implements Equation
{
    private double constant;

    public ConstantValueEquation(double constant)
    {
        this.constant = constant;
    }

    @Override
    public double getValue()
    {
        return constant;
    }

    @Override
    public boolean setVariableValue(String variableId, double value)
    {
        return false;
    }

    @Override
    public String[] getInputVariables()
    {
        // The array is empty, so EquationConverter skips setting an input and evaluates this
        // equation as it is.
        return new String[]{};
    }

    @Override
    public String[] getCoefficients()
    {
        return new String[]{};
    }

    @Override
    public boolean setCoefficientValue(String coefficientId, double value)
    {
        return false;
    }
}
