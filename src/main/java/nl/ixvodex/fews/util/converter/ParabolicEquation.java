/*
 * Evaluates a + b*x + c*x^2 for a single named input, with the coefficients a, b and c settable by
 * name.
 */
package nl.ixvodex.fews.util.converter;

public class ParabolicEquation implements Equation 
{

	private final String inputVarName;
	// a + b*x + c*x^2
	private double a;
	private double b;
	private double c;
	
	private double input = 0;
	
	public ParabolicEquation(String inputVarName, double a, double b, double c)
	{
		this.inputVarName = inputVarName;
		this.a = a;
		this.b = b;
		this.c = c;
	}
	
	@Override
	public double getValue()
	{
		return a + b*input + c*input*input;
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
		return new String[] { inputVarName};
	}

	@Override
	public String[] getCoefficients()
	{
		return new String[] { "a", "b", "c"};
	}

	@Override
	public boolean setCoefficientValue(String coefficientId, double value)
	{
		// The null check comes before equals, which would otherwise throw.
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
		// Zero terms and unit multipliers are left out. For example, a=1, b=0 and c=2 print as
		// 1.0+2.0*x^2, and all-zero coefficients print as an empty string.
		final StringBuilder res = new StringBuilder();
		
		if (a != 0.0)
		{
			res.append(a);
			if (b != 0.0 || c != 0.0)
				res.append('+');
		}
		
		if (b != 0.0)
		{
			if (b != 1.0)
				res.append(b).append('*');
			res.append(inputVarName);
			if (c != 0.0)
				res.append('+');
		}
		
		if (c != 0.0)
		{
			if (c != 1.0)
				res.append(c).append('*');
			res.append(inputVarName).append("^2");
		}
		
		return res.toString();
	}

}
