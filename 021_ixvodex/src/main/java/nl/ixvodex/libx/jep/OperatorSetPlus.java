/*
 * Operator set installed by JepPlus.init that rebinds +, -, unary minus, *, / and ^ to the Plus
 * commands while keeping their usual symbols; + uses AddPlus(false), the same variant registered
 * as sum.
 */
package nl.ixvodex.libx.jep;

import org.nfunk.jep.Operator;
import org.nfunk.jep.OperatorSet;

public class OperatorSetPlus extends OperatorSet{
    public OperatorSetPlus(){
        this.OP_ADD = new Operator("+", new AddPlus(false));
        this.OP_SUBTRACT = new Operator("-", new SubtractPlus());
        this.OP_UMINUS   = new Operator("UMinus", "-", new UMinusPlus());
        this.OP_MULTIPLY = new Operator("*", new MultiplyPlus());
        this.OP_DIVIDE   = new Operator("/", new DividePlus());
        this.OP_POWER    = new Operator("^", new PowerPlus());
    }
}
