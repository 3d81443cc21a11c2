package nl.ixvodex.libx.jep;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Not;

public class NotPlus extends Not {

    /**
     * Logical not where a NaN operand passes through unchanged. Zero gives 1.0, and any other
     * number gives 0.0.
     */
    public void run(Stack inStack) throws ParseException {
	// check the stack
	checkStack(inStack);

	// get the parameter from the stack
	Object param = inStack.pop();

	// check whether the argument is of the right type
	if (!(param instanceof Number)) {
	    throw new ParseException("Invalid parameter type");
	}
	double p1 = ((Number) param).doubleValue();

	// math: Not NaN is NaN
	if(Double.isNaN(p1))
	    inStack.push(param);
	else {
	// push the result on the inStack
	inStack.push(new Double((p1 == 0 ? 1 : 0)));
	}
    }
    
}
