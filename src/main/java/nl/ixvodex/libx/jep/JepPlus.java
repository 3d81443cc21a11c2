/*
 * Configures a JEP parser whose operators and standard functions are the Plus commands of this
 * package, all sharing the one FloatArrayFactory that the parser holds. Every constructor ends
 * with init(), which installs an OperatorSetPlus built on that factory. addStandardFunctions
 * registers the function table with the same factory. Each getValueAsObject call resets the
 * factory before JEP evaluates the parsed expression, so every command in one evaluation runs
 * after that reset.
 */
package nl.ixvodex.libx.jep;

import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.timeseries.TextHeader;

import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;
import org.nfunk.jep.type.NumberFactory;

public class JepPlus extends JEP {
    public static final TextHeader WORK_ARRAY = new TextHeader("work array");
    //work array for storing intermediate results
    private final FloatArrayFactory floatArrayFactory = new FloatArrayFactory();

    public JepPlus() {
        init();
    }

    /**
     * Preprocess operators with special meaning in XML
     */
    public String preprocessXmlOperators(String in) {
        // Turns dotted, XML-friendly tokens into the symbols of the installed operator set; with
        // OperatorSetPlus, "a .le. b .and. c .ne. 0" becomes "a <= b && c != 0". The dots are
        // escaped, so only the literal lower-case dotted forms match.
        return in
                .replaceAll("\\.lt\\.", getOperatorSet().getLT().getSymbol().toString())
                .replaceAll("\\.gt\\.", getOperatorSet().getGT().getSymbol().toString())
                .replaceAll("\\.ne\\.", getOperatorSet().getNE().getSymbol().toString())
                .replaceAll("\\.eq\\.", getOperatorSet().getEQ().getSymbol().toString())
                .replaceAll("\\.ge\\.", getOperatorSet().getGE().getSymbol().toString())
                .replaceAll("\\.le\\.", getOperatorSet().getLE().getSymbol().toString())
                .replaceAll("\\.and\\.", getOperatorSet().getAnd().getSymbol().toString())
                .replaceAll("\\.or\\.", getOperatorSet().getOr().getSymbol().toString());
    }

    public JepPlus(JEP jep) {
        super(jep);
        init();
    }

    public JepPlus(
            boolean traverse, boolean allowUndeclared, boolean complexMode, NumberFactory nf) {
        super(traverse, allowUndeclared, complexMode, nf);
        init();
    }

    private void init() {
        // Replaces the superclass operator set. It runs in each constructor after the superclass
        // constructor has finished.
        super.opSet = new OperatorSetPlus(floatArrayFactory);
    }

    @Override
    public void addStandardFunctions() {
        funTab.put("sin", new SinePlus(floatArrayFactory));
        funTab.put("cos", new CosinePlus(floatArrayFactory));
        funTab.put("tan", new TangentPlus(floatArrayFactory));
        funTab.put("asin", new ArcSinePlus(floatArrayFactory));
        funTab.put("acos", new ArcCosinePlus(floatArrayFactory));
        funTab.put("atan", new ArcTangentPlus(floatArrayFactory));
        funTab.put("sinh", new SineHPlus(floatArrayFactory));
        funTab.put("cosh", new CosineHPlus(floatArrayFactory));
        funTab.put("tanh", new TanHPlus(floatArrayFactory));
        funTab.put("asinh", new ArcSineHPlus(floatArrayFactory));
        funTab.put("acosh", new ArcCosineHPlus(floatArrayFactory));
        funTab.put("atanh", new ArcTanHPlus(floatArrayFactory));
        funTab.put("log", new LogarithmPlus(floatArrayFactory));
        funTab.put("ln", new NaturalLogarithmPlus(floatArrayFactory));
        funTab.put("exp", new ExpPlus(floatArrayFactory));
        funTab.put("sqrt", new SquareRootPlus(floatArrayFactory));
        funTab.put("abs", new AbsPlus(floatArrayFactory));
        funTab.put("pow", new PowerPlus(floatArrayFactory));
        funTab.put("sum", new AddPlus(false, floatArrayFactory));
        funTab.put("min", new MinPlus(false, floatArrayFactory));
        funTab.put("max", new MaxPlus(false, floatArrayFactory));
        funTab.put("minSkipMissings", new MinPlus(true, floatArrayFactory));
        funTab.put("maxSkipMissings", new MaxPlus(true, floatArrayFactory));
        funTab.put("sumSkipMissings", new AddPlus(true, floatArrayFactory));
        funTab.put("average", new AveragePlus(floatArrayFactory));
        // Serial statistics take a StatisticFunctions value and a TwoArgFloatMathFunction, and
        // serialAverage passes null for the latter. Spatial statistics take only the first.
        funTab.put("serialMin", new SerialStatistic(StatisticFunctions.MIN, TwoArgFloatMathFunctions.MIN));
        funTab.put("serialMinSkipMissings", new SerialStatistic(StatisticFunctions.MIN_SKIP_NAN, TwoArgFloatMathFunctions.MIN_SKIP_NAN));
        funTab.put("serialMax", new SerialStatistic(StatisticFunctions.MAX, TwoArgFloatMathFunctions.MAX));
        funTab.put("serialMaxSkipMissings", new SerialStatistic(StatisticFunctions.MAX_SKIP_NAN, TwoArgFloatMathFunctions.MAX_SKIP_NAN));
        funTab.put("serialSum", new SerialStatistic(StatisticFunctions.SUM, TwoArgFloatMathFunctions.ADD));
        funTab.put("serialSumSkipMissings", new SerialStatistic(StatisticFunctions.SUM_SKIP_NAN, TwoArgFloatMathFunctions.ADD_SKIP_NAN));
        funTab.put("serialAverage", new SerialStatistic(StatisticFunctions.MEAN, null));
        funTab.put("spatialMin", new SpatialStatistic(StatisticFunctions.MIN));
        funTab.put("spatialMax", new SpatialStatistic(StatisticFunctions.MAX));
        funTab.put("spatialSum", new SpatialStatistic(StatisticFunctions.SUM));
        funTab.put("spatialSumSkipMissings", new SpatialStatistic(StatisticFunctions.SUM_SKIP_NAN));
        funTab.put("spatialAverage", new SpatialStatistic(StatisticFunctions.MEAN));
        // IfPlus takes no factory; it writes its choices into a clone of the condition array.
        funTab.put("if", new IfPlus());
        funTab.put("isMissing", new IsMissing(floatArrayFactory));
    }

    @Override
    public Object getValueAsObject() {
        // The reset comes before super.getValueAsObject, so the value returned is produced after
        // the reset.
        floatArrayFactory.reset();
        return super.getValueAsObject();
    }

    // (used by UserDefinedEquation): sets an existing, non-constant variable; false when there is none
    public boolean setVarValue(String name, double value) {
        Variable var = getVar(name);
        if (var == null || var.isConstant()) return false;
        // Returns what Variable.setValue reports, with the double boxed as a Double. A name that
        // does not exist is never created here.
        return var.setValue(value);
    }
}
