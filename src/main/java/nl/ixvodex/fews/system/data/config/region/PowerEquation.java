/*
 * Evaluates a*(input + b)^c, with three coefficients given at construction and one input that
 * starts at zero. Set the values through the setters, then read getValue.
 */
package nl.ixvodex.fews.system.data.config.region;

public class PowerEquation implements Equation {
	private final String expression = "a*(input + b)^ c";
	private float a;
	private float b;
	private float c;
	private float input = 0f;
	
	
	public PowerEquation(
			float a,
			float b,
			float c
	)
	{
		this.a = a;
		this.b = b;
		this.c = c;
		
	}

	
	public float getValue() {
		// Math.pow works in double, and the result is cast back to float. For example, a=2, b=1,
		// c=2 and input=3 gives 2*4^2 = 32.
		return (float) (this.a * Math.pow(this.input + this.b,this.c));
	}

	
	public boolean setVariableValue(String variableId, float value) {
		// Any variableId sets the single input, so this always returns true.
		this.input = value;
		return true;
	}

	
	public String[] getInputVariables() {
		return new String []{"input"};
	}

	
	public String[] getCoefficients() {
		return new String[]{"a","b","c"};
	}

	
	public boolean setCoefficientValue(String coefficientId, float value) {
		// A null or unknown id returns false and changes nothing. Matching is case-sensitive.
		if (coefficientId == null) {
            return false;
        } 
		else if (coefficientId.equals( "a")) {
            this.a = value;
        } 
		else if (coefficientId.equals("b")) {
            this.b = value;
        } 
		else if (coefficientId.equals("c")) {
            this.c = value;
        } 
		else {
            return false;
        }

        return true;
	}

	public String toString() {
        return expression;
    }


}
