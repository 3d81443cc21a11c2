/*
 * Inverts y = a*(x+b)^c as x = (y/a)^(1/c) - b, reading y from its single input. For example, a=2,
 * b=1, c=2 and input 18 give (18/2)^0.5 - 1 = 2, and forward 2*(2+1)^2 returns 18.
 */
package nl.ixvodex.fews.util.converter;

public class ReversePowerEquation implements Equation
{
    //power equation : y = a*(x+b)^c
    //reversed       : x = (y/a)^(1/c) - b
    private final String expression = "(input / a) ^ ( 1/ c) - b";
    private double a;
    private double b;
    private double c;

    //Input
    private double input = 0;

    //Constructor
    public ReversePowerEquation(double a, double b, double c)
    {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    //functional methods
    @Override
    public double getValue()
    {
        // If a is 0 or c is 0, the division produces an infinite value, and a negative y/a with a
        // fractional 1/c gives NaN.
        return Math.pow(input / a,1 / c) - b;
    }


    @Override
    public boolean setVariableValue(String variableId, double value)
    {
        // The id is ignored, so any name sets the input.
        input = value;
        return true;
    }

    @Override
    public String[] getInputVariables()
    {
        // The input name is always "input", whatever name the forward equation used.
        return new String[]{ "input" };
    }

    @Override
    public String[] getCoefficients()
    {
        return new String[]{ "a", "b", "c" };
    }

    @Override
    public boolean setCoefficientValue(String coefficientId, double coefficientValue)
    {
        if (coefficientId == null)
            return false;
        if (coefficientId.equals("a"))
            a = coefficientValue;
        else if (coefficientId.equals("b"))
            b = coefficientValue;
        else if (coefficientId.equals("c"))
            c = coefficientValue;
        else
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return expression;
    }
}
