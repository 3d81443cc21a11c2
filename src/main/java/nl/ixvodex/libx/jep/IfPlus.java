/*
 * Evaluates the three-argument if function, extending JEP's If to handle missing values (NaN) and
 * float arrays. The condition child is evaluated first. A float[] condition evaluates both
 * branches. One of four evaluateArray overloads, chosen by which branches are arrays, then picks a
 * value for each element. A scalar condition (a Double, or the real part of a Complex) evaluates
 * only the branch it selects. A NaN condition yields NaN and evaluates neither branch.
 */
package nl.ixvodex.libx.jep;

import org.nfunk.jep.EvaluatorI;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.If;
import org.nfunk.jep.type.Complex;

public class IfPlus extends If {

    // JEP 2.4 callback form: a child's value is pv.eval(child), the function's value is returned
    @Override
    public Object evaluate(Node node, EvaluatorI pv) throws ParseException {
        // allow only 3 args
        int nChild = node.jjtGetNumChildren();
        if (nChild != 3)
            throw new ParseException("If operator must have 3 arguments.");

        // get the value of the condition
        Object condition = pv.eval(node.jjtGetChild(0));
        // With an array condition both branches are always evaluated, because each element may
        // need either one. The result is written into a copy of the condition array.
        if (condition instanceof float[]) {
            // Without the clone, evaluateArray would overwrite the array returned for the
            // condition in place.
            condition = ((float[]) condition).clone();
            // get the value of true-branch
            Object branch1 = pv.eval(node.jjtGetChild(1));

            // get the value of the false-branch
            Object branch2 = pv.eval(node.jjtGetChild(2));
            // A branch that is not a float[] must be a Number, and its float value is then used
            // for every element.
            if (branch1 instanceof float[] && branch2 instanceof float[])
                return evaluateArray((float[]) condition, (float[]) branch1, (float[]) branch2);
            else if (branch1 instanceof float[])
                return evaluateArray((float[]) condition, (float[]) branch1, ((Number) branch2).floatValue());
            else if (branch2 instanceof float[])
                return evaluateArray((float[]) condition, ((Number) branch1).floatValue(), (float[]) branch2);
            else
                return evaluateArray((float[]) condition, ((Number) branch1).floatValue(), ((Number) branch2).floatValue());
        }
        // get the condition
        double cond = Double.NaN;
        // Only Double and Complex are accepted; any other type throws, including other Number
        // types.
        if (condition instanceof Double) {
            cond = ((Double) condition).doubleValue();
        } else if (condition instanceof Complex) {
            cond = ((Complex) condition).re();
        } else {
            throw new ParseException("Condition in if operator must be double or complex");
        }

        // The NaN is returned boxed as a Double.
        if (Double.isNaN(cond)) {
            return cond;
        } else if (cond > 0) {
            return pv.eval(node.jjtGetChild(1));
        } else if (nChild == 3 || cond < 0) // default: false-branch
            return pv.eval(node.jjtGetChild(2));
        else
            return pv.eval(node.jjtGetChild(3));
    }

    /**
     * Every overload uses the same element rule: NaN stays NaN, any other non-zero value takes the
     * true value, and zero takes the false one. For example, condition {1, 0, NaN} with branch1
     * {5, 6, 7} and branch2 {8, 9, 10} gives {5, 9, NaN}. Branch arrays must be at least as long
     * as the condition.
     */
    private static float[] evaluateArray(float[] condition, float[] branch1, float[] branch2) {
        for (int i = 0; i < condition.length; i++)
            if (!Float.isNaN(condition[i]))
                condition[i] = condition[i] != 0 ? branch1[i] : branch2[i];
        return condition;
    }

    private static float[] evaluateArray(float[] condition, float branch1, float[] branch2) {
        for (int i = 0; i < condition.length; i++)
            if (!Float.isNaN(condition[i]))
                condition[i] = condition[i] != 0 ? branch1 : branch2[i];
        return condition;
    }

    private static float[] evaluateArray(float[] condition, float[] branch1, float branch2) {
        for (int i = 0; i < condition.length; i++)
            if (!Float.isNaN(condition[i]))
                condition[i] = condition[i] != 0 ? branch1[i] : branch2;
        return condition;
    }

    private static float[] evaluateArray(float[] condition, float branch1, float branch2) {
        for (int i = 0; i < condition.length; i++)
            if (!Float.isNaN(condition[i]))
                condition[i] = condition[i] != 0 ? branch1 : branch2;
        return condition;
    }

}
