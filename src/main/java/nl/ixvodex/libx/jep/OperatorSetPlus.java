/*
 * Builds JEP's operator set, then overwrites its comparison, logical and arithmetic operators with
 * the Plus commands. Each comparison pairs a JEP comparison code with the matching two-argument
 * float function. Comparisons and arithmetic get the parser's shared factory; the logical and not
 * commands take none.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.TwoArgFloatMathFunctions;

import org.nfunk.jep.Operator;
import org.nfunk.jep.OperatorSet;

class OperatorSetPlus extends OperatorSet {
	OperatorSetPlus (FloatArrayFactory floatArrayFactory) {
		super();
		super.OP_GT = new Operator(">", new ComparativePlus(ComparativePlus.GT, TwoArgFloatMathFunctions.GREATER_THAN, floatArrayFactory));
		super.OP_LT = new Operator("<", new ComparativePlus(ComparativePlus.LT, TwoArgFloatMathFunctions.LESS_THAN, floatArrayFactory));
		super.OP_EQ = new Operator("==",new ComparativePlus(ComparativePlus.EQ, TwoArgFloatMathFunctions.EQUALS, floatArrayFactory));
		super.OP_LE = new Operator("<=",new ComparativePlus(ComparativePlus.LE, TwoArgFloatMathFunctions.LESS_EQUALS, floatArrayFactory));
		super.OP_GE = new Operator(">=",new ComparativePlus(ComparativePlus.GE, TwoArgFloatMathFunctions.GREATER_EQUALS, floatArrayFactory));
		super.OP_NE = new Operator("!=",new ComparativePlus(ComparativePlus.NE, TwoArgFloatMathFunctions.NOT_EQUALS, floatArrayFactory));
		
		// LogicalPlus passes a NaN operand through as the result instead of combining it.
		super.OP_AND = new Operator("&&", new LogicalPlus(LogicalPlus.AND));
		super.OP_OR = new Operator("||", new LogicalPlus(LogicalPlus.OR));
		super.OP_NOT = new Operator("!", new NotPlus());
		
		// Addition uses skipMissings false, the same as the sum function.
		super.OP_ADD = new Operator("+", new AddPlus(false, floatArrayFactory));
		super.OP_SUBTRACT = new Operator("-", new SubtractPlus(floatArrayFactory));
		// Unary minus is named UMinus but shows the symbol -, which keeps it apart from binary
		// subtraction.
		super.OP_UMINUS = new Operator("UMinus","-",new UMinusPlus(floatArrayFactory));
		super.OP_MULTIPLY = new Operator("*", new MultiplyPlus(floatArrayFactory));
		super.OP_DIVIDE = new Operator("/", new DividePlus(floatArrayFactory));
		super.OP_POWER = new Operator("^", new PowerPlus(floatArrayFactory));
		
	}

}
