/*
 * Extends the JEP expression parser so that arithmetic operators and most registered functions run
 * through Plus command classes, each of which first offers its arguments to CommandUtils.run and
 * falls back to the JEP behaviour when that returns null. Every constructor ends in init, which
 * swaps in OperatorSetPlus. addStandardFunctions fills the function table with these commands and
 * with serial and spatial time series statistics. getValueAsObject prunes variables before
 * evaluating.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.timeseries.TextHeader;

import org.nfunk.jep.JEP;
import org.nfunk.jep.Node;
import org.nfunk.jep.SimpleNode;
import org.nfunk.jep.SymbolTable;
import org.nfunk.jep.function.If;
import org.nfunk.jep.type.NumberFactory;

public class JepPlus extends JEP {

    public static final TextHeader WORK_ARRAY = new TextHeader("work array");

    // Converts the XML friendly comparison operators (.lt., .gt., .ne., .eq., .ge., .le.) to the operator set symbols.
    public String preprocessXmlOperators(String expression) {
        // Each pattern escapes its dots, so only the dotted forms match and a bare "lt" inside a
        // name is left alone. The symbols come from getOperatorSet(), which after init is the
        // OperatorSetPlus. Example: "a .ge. b" becomes "a >= b" with JEP's usual GE symbol.
        expression = expression.replaceAll("\\.lt\\.", getOperatorSet().getLT().getSymbol().toString());
        expression = expression.replaceAll("\\.gt\\.", getOperatorSet().getGT().getSymbol().toString());
        expression = expression.replaceAll("\\.ne\\.", getOperatorSet().getNE().getSymbol().toString());
        expression = expression.replaceAll("\\.eq\\.", getOperatorSet().getEQ().getSymbol().toString());
        expression = expression.replaceAll("\\.ge\\.", getOperatorSet().getGE().getSymbol().toString());
        expression = expression.replaceAll("\\.le\\.", getOperatorSet().getLE().getSymbol().toString());
        return expression;
    }

    /**
     * Every constructor calls init last, so the operator set is replaced only after the superclass
     * constructor has finished.
     */
    public JepPlus() {
        init();
    }

    public JepPlus(JEP j) {
        super(j);
        init();
    }

    public JepPlus(boolean traverseIn, boolean allowUndeclaredIn, boolean implicitMulIn, NumberFactory numberFactoryIn) {
        super(traverseIn, allowUndeclaredIn, implicitMulIn, numberFactoryIn);
        init();
    }

    /**
     * Replaces the inherited operator set, so expressions parsed afterwards bind +, -, unary
     * minus, *, / and ^ to the Plus commands.
     */
    private void init() {
        super.opSet = new OperatorSetPlus();
    }

    /**
     * Does not call the superclass version, so the functions this method supplies are exactly the
     * entries listed here.
     */
    @Override
    public void addStandardFunctions() {
        // Trigonometric
        funTab.put("sin", new SinePlus());
        funTab.put("cos", new CosinePlus());
        funTab.put("tan", new TangentPlus());
        funTab.put("asin", new ArcSinePlus());
        funTab.put("acos", new ArcCosinePlus());
        funTab.put("atan", new ArcTangentPlus());

        // Hyperbolic
        funTab.put("sinh", new SineHPlus());
        funTab.put("cosh", new CosineHPlus());
        funTab.put("tanh", new TanHPlus());
        funTab.put("asinh", new ArcSineHPlus());
        funTab.put("acosh", new ArcCosineHPlus());
        funTab.put("atanh", new ArcTanHPlus());

        // Logarithms, powers and other elementary functions
        funTab.put("log", new LogarithmPlus());
        funTab.put("ln", new NaturalLogarithmPlus());
        funTab.put("exp", new ExpPlus());
        funTab.put("sqrt", new SquareRootPlus());
        funTab.put("abs", new AbsPlus());
        funTab.put("pow", new PowerPlus());

        // The boolean picks the missing-value handling: false for sum, min and max, and true for
        // the SkipMissings variants.
        funTab.put("sum", new AddPlus(false));
        funTab.put("min", new MinPlus(false));
        funTab.put("max", new MaxPlus(false));
        funTab.put("minSkipMissings", new MinPlus(true));
        funTab.put("maxSkipMissings", new MaxPlus(true));
        funTab.put("sumSkipMissings", new AddPlus(true));
        funTab.put("average", new AveragePlus());

        // time series statistics
        funTab.put("serialMin", new SerialStatistic(StatisticFunctions.MIN, TwoArgFloatMathFunctions.MIN));
        funTab.put("serialMinSkipMissings", new SerialStatistic(StatisticFunctions.MIN_SKIP_NAN, TwoArgFloatMathFunctions.MIN_SKIP_NAN));
        funTab.put("serialMax", new SerialStatistic(StatisticFunctions.MAX, TwoArgFloatMathFunctions.MAX));
        funTab.put("serialMaxSkipMissings", new SerialStatistic(StatisticFunctions.MAX_SKIP_NAN, TwoArgFloatMathFunctions.MAX_SKIP_NAN));
        funTab.put("serialSum", new SerialStatistic(StatisticFunctions.SUM, TwoArgFloatMathFunctions.ADD));
        funTab.put("serialSumSkipMissings", new SerialStatistic(StatisticFunctions.SUM_SKIP_NAN, TwoArgFloatMathFunctions.ADD_SKIP_NAN));
        // Passing null as the pairwise function makes serialAverage return NaN for coverage
        // series, as SerialStatistic.calc shows, while scalar series still get the mean.
        funTab.put("serialAverage", new SerialStatistic(StatisticFunctions.MEAN, null));

        // spatial statistics
        funTab.put("spatialMin",                new SpatialStatistic(StatisticFunctions.MIN));
        funTab.put("spatialMax",                new SpatialStatistic(StatisticFunctions.MAX));
        funTab.put("spatialSum",                new SpatialStatistic(StatisticFunctions.SUM));
        funTab.put("spatialSumSkipMissings",    new SpatialStatistic(StatisticFunctions.SUM_SKIP_NAN));
        funTab.put("spatialAverage",            new SpatialStatistic(StatisticFunctions.MEAN));


        funTab.put("if", new If());
        funTab.put("isMissing", new IsMissing());
    }

    /**
     * Prunes variables only when an expression has been parsed; with no top node it goes straight
     * to the superclass evaluation.
     */
    @Override
    public Object getValueAsObject() {
        if (getTopNode() != null) {
            removeNotUsedVariables();
        }
        return super.getValueAsObject();
    }

    /**
     * Compares the symbol table size with the number of children of the top node and returns early
     * when they match. Otherwise each child that is a SimpleNode and whose id is not a key in the
     * symbol table is passed to removeVariable by its toString() text. Only direct children of the
     * top node are inspected, not deeper nodes.
     */
    protected void removeNotUsedVariables() {
        Node node = getTopNode();
        SymbolTable symbolTable = getSymbolTable();
        int varsInFunction = node.jjtGetNumChildren();
        //all variables are used
        if (symbolTable.keySet().size() == varsInFunction) {
            return;
        }

        for (int i = 0; i < varsInFunction; i++) {
            Node var = node.jjtGetChild(i);
            if (SimpleNode.class.isInstance(var)) {
                if (!symbolTable.containsKey(((SimpleNode) var).getId())) {
                    removeVariable(var.toString());
                }
            }
        }
    }
}
