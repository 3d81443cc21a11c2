/*
 * Evaluates a * (x + b)^c for one named input through Math.pow, with the coefficients a, b and c
 * settable by name. A negative x + b with a non-integer c gives NaN.
 */
package nl.ixvodex.fews.util.converter;

public class PowerEquation implements Equation 
{
	private final String inputVarName;
	// a * (x + b)^c
	private double a;
	private double b;
	private double c;
	
	private double input = 0;
	
	public PowerEquation(String inputVarName, double a, double b, double c)
	{
		
		this.inputVarName = inputVarName;
		this.a = a;
		this.b = b;
		this.c = c;
	}
	
	@Override
	public double getValue()
	{
		return a * Math.pow(input + b, c);
	}

	@Override
	public boolean setVariableValue(String variableId, double value)
	{
		// The id is ignored, so any name sets the single input.
		input = value;
		return true;
	}

	@Override
	public String[] getInputVariables()
	{
		return new String[] { inputVarName };
	}

	@Override
	public String[] getCoefficients()
	{
		return new String[] { "a", "b", "c"};
	}

	@Override
	public boolean setCoefficientValue(String coefficientId, double value)
	{
		if (coefficientId == null)
			return false;
		if (coefficientId.equals("a"))
			a = value;
		else if (coefficientId.equals("b"))
			b = value;
		else if (coefficientId.equals("c"))
			c = value;
		else
			return false;
		return true;
	}
	
	@Override
	public String toString()
	{
		// The output is simplified for common shapes. For example, a=1, c=1, b=-2 gives x-2.0, and
		// a=2, b=0, c=3 gives 2.0*x^3.0.
		if (a == 1.0 && c == 1.0)
			return b < 0.0 ? inputVarName + b : inputVarName + "+" + b;
		else if (a == 1 && b == 0)
			return inputVarName + '^' + c;
		else if (b == 0)
			return a + "*" + inputVarName + '^' + c;
		else if (b > 0.0)
			return a + "*(" + inputVarName + '+' + b + ")^" + c;
		else
			return a + "*(" + inputVarName + b + ")^" + c;
	}

}
