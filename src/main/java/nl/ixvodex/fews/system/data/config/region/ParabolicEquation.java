/*
 * Evaluates the quadratic a + b·input + c·input² for one stored input, with coefficients set in
 * the constructor or later by name; set the input before calling getValue.
 */
package nl.ixvodex.fews.system.data.config.region;

public class ParabolicEquation implements Equation {

	private final String expression = "a + (b*input) + (c*input^2)";
	private float a;
	private float b;
	private float c;

	private float input = 0;

	public ParabolicEquation(float a, float b, float c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	public float getValue() {
		// With a=1, b=2, c=3 and input 2, this gives 1 + 4 + 12 = 17.
		return a + (b * input) + (c * input * input);
	}

	public boolean setVariableValue(String variableId, float value) {
		// The id is ignored, so any name sets the single input.
		input = value;
		return true;
	}

	public String[] getInputVariables() {
		return new String[] { "input" };
	}

	public String[] getCoefficients() {
		return new String[] { "a", "b", "c" };
	}

	public boolean setCoefficientValue(String coefficientId, float value) {
		// Null or any name other than "a", "b" or "c" returns false and changes nothing.
		if (coefficientId == null) {
			return false;
		}
		if (coefficientId.equals("a")) {
			a = value;
		} else if (coefficientId.equals("b")) {
			b = value;
		} else if (coefficientId.equals("c")) {
			c = value;
		} else {
			return false;
		}
		return true;
	}

    public String toString() {
		return expression;
	}
}
