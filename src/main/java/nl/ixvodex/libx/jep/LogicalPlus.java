package nl.ixvodex.libx.jep;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.Logical;

/**
 * && and || on numbers, where a NaN operand passes through as the result.
 */
public class LogicalPlus extends Logical {
    private final int val;
    public LogicalPlus(int i) {
	super(i);
	val = i;
    }

    public void run(Stack inStack) throws ParseException {
	// check the stack
	checkStack(inStack);

	// get the parameter from the stack
	Object param2 = inStack.pop();
	// The right operand is on top of the stack, so it is popped first.
	Object param1 = inStack.pop();

	// check whether the argument is of the right type
	if (!(param1 instanceof Number) || !(param2 instanceof Number)) {
	    throw new ParseException("Invalid parameter type");
	}
	// If p1 is NaN, p1 is the result, else a NaN p2 is; NaN && 0 gives NaN, not 0.
	double p1 = ((Number) param1).doubleValue();
	double p2 = ((Number) param2).doubleValue();

	// a missing (NaN) operand is passed on as the result
	if(Double.isNaN(p1))
	    inStack.push(param1);
	else if (Double.isNaN(p2))
	    inStack.push(param2);
	else {
	    boolean result = false;
	    // Any nonzero value counts as true, negatives included, so 2 && -1 gives 1.0.
	    switch (val) {
	        case AND:
		    result = ((p1 != 0) && (p2 != 0));
		    break;
	        case OR:
		    result = ((p1 != 0) || (p2 != 0));
		    break;
	    }
	    // push the result on the inStack
	    inStack.push(new Double((result ? 1 : 0)));
	}
    }
}
