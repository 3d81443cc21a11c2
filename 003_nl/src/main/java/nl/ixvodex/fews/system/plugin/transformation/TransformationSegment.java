/*
 * Holds one parsed function expression together with its value limits, coefficients, table data,
 * location filter and input and output variable names, and evaluates it on time series data.
 * ParseFunctionExpression must run before any evaluateFunction overload, because it creates the
 * JEP parser that those overloads bind variables into. It also adds every name found in the
 * expression to the input variables and records groups of variable names, one per outermost
 * function node that has a non-function operand. The check and filter methods test or reshape
 * caller-supplied series maps, keyed by variable name, before evaluation; one of them also changes
 * the series it is given.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.ASTConstant;
import org.nfunk.jep.ASTFunNode;
import org.nfunk.jep.ASTStart;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.ParserVisitor;
import org.nfunk.jep.SimpleNode;

class TransformationSegment {
    private static final Logger log = LogManager.getLogger();
    /**
     * The limits default to the extreme float values, which hasLimit treats as meaning no limit
     * was set.
     */
    private float lowerLimit = -Float.MAX_VALUE;
    private float upperLimit = Float.MAX_VALUE;
    private final String functionExpression;
    private String functionType;
    private Locations locationList;
    /**
     * Stays -1 unless the public constructor supplies a flag.
     */
    private int flag;
    /**
     * Maps identifier to a Float coefficient; getCoefficient casts each value found to Float.
     */
    private HashMap coefficients;
    /**
     * NaN when the caller passed no constant.
     */
    private float constant = Float.NaN;
    private ArrayList<String> inputVariables = new ArrayList<String>();
    private ArrayList<String> outputVariables = new ArrayList<String>();
    private JEP function;
    /**
     * Set of lists of variable names, one list per group found by the visitor; equal lists
     * collapse into one entry.
     */
    private HashSet functionNodes = new HashSet();
    private HashMap tableData;
    private static final String WEIGHTEDAVERAGE = "weightedaverage";
    private Object object;

    /**
     * An empty or null input variable name is ignored, but a null output variable name is still
     * added to the output list.
     */
    private TransformationSegment(String functionExpression, Float lowerLimit, Float upperLimit, String outputVariable, String inputVariable) {
        this.functionExpression = functionExpression;

        functionType = "";

        if (lowerLimit != null) {
            this.lowerLimit = lowerLimit;
        }

        if (upperLimit != null) {
            this.upperLimit = upperLimit;
        }

        addOutputVariable(outputVariable);

        if (inputVariable != null && !inputVariable.equalsIgnoreCase(""))
            setInputVariables(inputVariable);
        coefficients = null;
        flag = -1;
    }

    /**
     * Delegates the expression, limits and variable names to the private constructor, then sets
     * the remaining fields; a null function type becomes "" so later equalsIgnoreCase calls cannot
     * fail on null.
     */
    public TransformationSegment(String function, String functionType, Float lowerLimit, Float upperLimit, HashMap coefficients, Float constant, String outputVariable,
            String inputSeries, int flag, HashMap tableData, Object object, Locations locationList) {

        this(function, lowerLimit, upperLimit, outputVariable, inputSeries);

        this.functionType = functionType;
        if (this.functionType == null)
            this.functionType = "";

        this.coefficients = coefficients;

        if (constant != null)
            this.constant = constant;

        this.flag = flag;
        this.tableData = tableData;
        this.object = object;
        this.locationList = locationList;
    }

    public void ParseFunctionExpression() throws IllegalArgumentException {
        Node topNode = null;

        function = new JepPlus();
        function.addStandardFunctions();
        // Allowing undeclared names lets the expression use variables that are bound only later,
        // when an evaluateFunction overload runs.
        function.setAllowUndeclared(true);
        function.parseExpression(functionExpression);

        String errorInfo = function.getErrorInfo();
        if (function.hasError()) {
            if (functionExpression.contains("%")) {
                log.warn("Below exception could also be caused by the '%' character in: '" + functionExpression + "'.");
            }
            throw new IllegalArgumentException(errorInfo + " see in expression " + functionExpression);
        } else {

            // Every symbol-table key is appended to the input variables, after any name given to
            // the constructor, so that name can appear twice.
            Enumeration symbolTable = function.getSymbolTable().keys();

            while (symbolTable.hasMoreElements()) {
                setInputVariables((String) symbolTable.nextElement());
            }
            // For the weighted-average type, the visit starts at the first child of the top node
            // when there is one, so the grouping looks at the level below the root.
            if (functionType.equalsIgnoreCase(WEIGHTEDAVERAGE)) {
                if (function.getTopNode().jjtGetNumChildren() > 0)
                    topNode = function.getTopNode().jjtGetChild(0);
                else
                    topNode = function.getTopNode();
            } else {
                topNode = function.getTopNode();
            }
        }

        FunctionExpressionVisitor visitor = new FunctionExpressionVisitor();

        try {
            topNode.jjtAccept(visitor, null);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        // Each element of the visitor's set is a list of variable names; evaluateNodes copies the
        // non-empty ones into functionNodes.
        HashSet set = visitor.getSet();
        if (topNode != null)
            evaluateNodes(set);
    }

    /**
     * Copies each list into a fresh one and keeps it only if non-empty, so groups from the visitor
     * with no variable names are dropped.
     */
    private void evaluateNodes(HashSet set) {
        ArrayList<String> arrayList = new ArrayList<String>();

        for (Iterator iter = set.iterator(); iter.hasNext();) {
            for (String s : (ArrayList<String>) iter.next())
                arrayList.add(s);
            if (!arrayList.isEmpty()) {
                functionNodes.add(arrayList);
                arrayList = new ArrayList<String>();
            }

        }
    }

    public String getFunctionExpression() {
        return functionExpression;
    }

    public String getFunctionType() {
        return functionType;
    }

    public JEP getFunction() {
        return function;
    }

    public HashSet getFunctionNodes() {
        return functionNodes;
    }

    /**
     * True when either limit differs from its default extreme, for example a lower limit of 0 with
     * the upper left at Float.MAX_VALUE.
     */
    public boolean hasLimit() {
        return lowerLimit != -Float.MAX_VALUE || upperLimit != Float.MAX_VALUE;
    }

    public float getLowerLimit() {
        return lowerLimit;
    }

    public float getUpperLimit() {
        return upperLimit;
    }

    public void setLowerLimit(float lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public void setUpperLimit(float upperLimit) {
        this.upperLimit = upperLimit;
    }

    public HashMap getCoefficients() {
        return coefficients;
    }

    /**
     * Returns NaN both when there is no coefficient map and when the identifier is absent, so
     * callers cannot tell those two cases apart.
     */
    public Float getCoefficient(String identifier) {
        if (coefficients == null) {
            return Float.NaN;
        }

        if (coefficients.containsKey(identifier)) {
            return (Float) coefficients.get(identifier);
        }
        return Float.NaN;
    }

    public float getConstant() {
        return constant;
    }

    public HashMap getTableData() {
        return tableData;
    }

    /**
     * Returns null both when there is no table data and when the identifier is absent.
     */
    public Object getTableData(String identifier) {
        if (tableData == null) {
            return null;
        }

        if (tableData.containsKey(identifier)) {
            return tableData.get(identifier);
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller also change this segment.
     */
    public ArrayList<String> getInputVariables() {
        return inputVariables;
    }

    public String getInputVariables(int i) {
        return inputVariables.get(i);
    }

    private void setInputVariables(String inputVariableID) {
        this.inputVariables.add(inputVariableID);
    }

    public ArrayList<String> getOutputVariables() {
        return outputVariables;
    }

    public String getOutputVariable(int i) {
        return outputVariables.get(i);
    }

    public void addOutputVariable(String outputVariableID) {
        this.outputVariables.add(outputVariableID);
    }

    public int getFlag() {
        return flag;
    }


    /**
     * Returns the extra object only when it is a RatingCurveDefinition; otherwise null.
     */
    public RatingCurveDefinition getRatingCurveDefinition() {
        if (object instanceof RatingCurveDefinition) {
            return (RatingCurveDefinition) object;
        } else {
            return null;
        }

    }

    /**
     * Every input variable must be a key of seriesIn or of the coefficient map; the first name
     * found in neither throws, otherwise the live input list is returned.
     */
    public ArrayList<String> getInputVariablesAfterCheck(Map seriesIn) throws Exception {
        String str;
        int totalInputVariables = inputVariables.size();

        for (int i = 0; i < totalInputVariables; i++) {
            str = inputVariables.get(i);
            if (!seriesIn.containsKey(str)) {
                if (coefficients != null && coefficients.containsKey(str)) {
                    continue;
                } else {
                    throw new Exception("Input Series/Coefficients does not contain ID " + str);
                }

            }
        }
        return inputVariables;
    }

    /**
     * With no location list the same map is returned; otherwise a new map holds, per key, only the
     * series whose header location is in the list, and keys with no matching series map to an
     * empty collection.
     */
    public Map filterSeriesForLocations(Map seriesIn) {
        if (locationList == null)
            return seriesIn;
        HashMap filteredMap = new HashMap(seriesIn.size());
        for (Object o : seriesIn.keySet()) {
            String seriesId = (String) o;
            TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays)seriesIn.get(seriesId);
            TimeSeriesArrays filteredArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 1);
            int size = timeSeriesArrays.size();
            for (int i = 0; i < size; i++) {
                TimeSeriesArray series = timeSeriesArrays.get(i);
                // Assumes every series header is a FewsTimeSeriesHeader.
                Location location = ((FewsTimeSeriesHeader)series.getHeader()).getLocation();
                if (locationList.contains(location))
                    filteredArrays.add(series);
            }
            filteredMap.put(seriesId, filteredArrays);
        }
        return filteredMap;
    }

    /**
     * First marks unreliable values as missing in every series of every entry of seriesIn, not
     * only in input series, and changes them in place; then runs the same input check as
     * getInputVariablesAfterCheck.
     */
    public ArrayList<String> getInputVariablesAndSetUnreliableToMissing(Map seriesIn) throws Exception {
        String str = "";
        for (Object o : seriesIn.keySet()) {
            String seriesId = (String) o;
            TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) seriesIn.get(seriesId);
            int size = timeSeriesArrays.size();
            for (int i = 0; i < size; i++) {
                TimeSeriesArray series = timeSeriesArrays.get(i);
                series.setAllUnreliableToMissing();
            }
        }
        int totalInputVariables = inputVariables.size();
        for (int i = 0; i < totalInputVariables; i++) {
            str = inputVariables.get(i);
            if (!seriesIn.containsKey(str)) {
                if (coefficients != null && coefficients.containsKey(str)) {
                    continue;
                } else {
                    throw new Exception("Input Series/Coefficients does not contain ID " + str);
                }

            }
        }
        return inputVariables;
    }

    public ArrayList<String> getOutputVariablesAfterCheck(Map seriesOut) throws WorkflowPluginException {
        String str;
        int totalOutputVariables = outputVariables.size();
        for (int i = 0; i < totalOutputVariables; i++) {
            str = outputVariables.get(i);
            if (!seriesOut.containsKey(str)) {
                throw new WorkflowPluginException("Output Series does not contain output variable ID " + str);
            }
        }
        return outputVariables;
    }

    /**
     * Returns false as soon as a present input has a non-scalar series, or has any series at all
     * while isDataContinuous is false; inputs absent from the map are skipped, so with no matching
     * inputs the result is true.
     */
    public boolean checkInputTimeSeriesType(Map seriesIn, boolean isDataContinuous) {
        int noOfVars = inputVariables.size();
        for (int i = 0; i < noOfVars; i++) {
            String key = inputVariables.get(i);
            if (seriesIn.containsKey(key)) {
                TimeSeriesArrays tsArrays = (TimeSeriesArrays) seriesIn.get(key);
                int tsArrayCount = tsArrays.size();
                for (int j = 0; j < tsArrayCount; j++) {
                    if (!tsArrays.get(j).isScalar() || !isDataContinuous) {
                        return false;
                    }

                }
            }
        }
        return true;
    }

    /**
     * Binds each input variable and returns the parser's value as an object; inputs found neither
     * in seriesIn nor among the coefficients are not bound here.
     */
    public Object evaluateFunction(Map seriesIn, Period period) {

        if (seriesIn == null)
            throw new IllegalArgumentException("SeriesIn does not contain any TimeSeries");

        if (period == null) {
            throw new IllegalArgumentException("Period == null");
        }

        TimeSeriesArray filteredArray;
        TimeSeriesArray ts;
        int totalInputs = inputVariables.size();
        for (int i = 0; i < totalInputs; i++) {
            String key = inputVariables.get(i);

            if (seriesIn.containsKey(key)) {

                if (seriesIn.get(key) instanceof TimeSeriesArrays) {
                    // Only the first series of the collection is used for the variable.
                    ts = ((TimeSeriesArrays) seriesIn.get(key)).get(0);
                } else
                    throw new IllegalArgumentException("SeriesIn should be instance of TimeSeries Collection");

                filteredArray = null;
                // The sub-array over the period is taken only when the period start fits the
                // series time step; otherwise the variable gets NaN below.
                if (ts.getTimeStep().isValidTime(period.getStartTime())) {
                    filteredArray = ts.subArray(period);
                    // A period that is all missing or all unreliable binds NaN rather than the
                    // sub-array.
                    if (filteredArray.isCompletelyMissing() || filteredArray.isEveryValueUnreliable()) {
                        function.addVariable(key, Double.NaN);
                        continue;
                    }
                }
                if (filteredArray == null) {
                    function.addVariable(key, Double.NaN);
                } else {
                    // The sub-array object itself is bound, not a single number.
                    function.addVariable(key, filteredArray);
                }

            } else if (coefficients != null && coefficients.containsKey(key)) {
                Float coefficient = getCoefficient(key);
                function.addVariable(key, coefficient.floatValue());
            }
        }
        return function.getValueAsObject();
    }


    /**
     * Binds every non-coefficient input to the same series value at the given time, so inputs [Q,
     * a] with a = 2, expression a*Q and a value of 5 at that time give 10.
     */
    public float evaluateFunction(TimeSeriesArray seriesFloatArray, long time) {

        if (seriesFloatArray == null) {
            throw new IllegalArgumentException("seriesFloatArray does not contain any TimeSeriesArray ");
        }

        int totalInputs = inputVariables.size();
        for (int i = 0; i < totalInputs; i++) {
            String key = inputVariables.get(i);
            if ((coefficients != null) && coefficients.containsKey(key)) {
                Float coefficient = getCoefficient(key);
                function.addVariable(key, coefficient.floatValue());
            } else {

                int index = seriesFloatArray.indexOfTime(time);
                if (index < 0) {
                    // A time not in the series, or a missing or unreliable value, gives NaN
                    // straight away, before the function is evaluated.
                    return Float.NaN;
                }

                if (seriesFloatArray.isMissingValue(index) || seriesFloatArray.isValueUnreliable(index)) {
                    return Float.NaN;
                } else {
                    function.addVariable(key, seriesFloatArray.getValue(index));
                }
            }
        }

        return (float) function.getValue();
    }

    /**
     * @param value to input to evaluate function
     * @return result
     */
    public float evaluateFunction(float value) {

        // A NaN input short-circuits to NaN without evaluating the function; otherwise each
        // non-coefficient input is bound to the same value.
        if (Float.isNaN(value)) {
            return Float.NaN;
        } else {
            int totalInputs = inputVariables.size();

            for (int i = 0; i < totalInputs; i++) {
                String key = inputVariables.get(i);

                if ((coefficients != null) && coefficients.containsKey(key)) {
                    Float coefficient = getCoefficient(key);
                    function.addVariable(key, coefficient.floatValue());
                } else {
                    function.addVariable(key, value);
                }
            }
        }
        return (float) function.getValue();
    }

    public Object getObject() {
        return object;
    }

    // -------------------------- INNER CLASSES --------------------------

    /** Visitor Parser */
    class FunctionExpressionVisitor implements ParserVisitor {

        /**
         * Completed groups of variable names.
         */
        private HashSet hashSet = new HashSet();
        /**
         * Variable names collected for the group now being visited.
         */
        private ArrayList arraylist = new ArrayList();
        /**
         * Depth of open function nodes that have at least one non-function child.
         */
        private int count = 0;

        public Object visit(SimpleNode node, Object data) throws ParseException {
            if(log.isDebugEnabled())
                log.debug(node + ": acceptor not unimplemented in subclass?");
            data = node.childrenAccept(this, data);
            return data;
        }

        public Object visit(ASTStart node, Object data) throws ParseException {
            data = node.childrenAccept(this, data);
            return data;
        }

        /**
         * A function node counts when any child is not itself a function node. A group is closed
         * when the outermost such node finishes, so a*b + c*d gives the groups [a, b] and [c, d],
         * because the + node has only function children.
         */
        public Object visit(ASTFunNode node, Object data) throws ParseException {
            boolean match = false;
            int numChildren = node.jjtGetNumChildren();
            for (int i = 0; i < numChildren; i++) {

                if (!(node.jjtGetChild(i) instanceof ASTFunNode)) {
                    match = true;
                }
            }
            if (match) {
                count++;
            }

            data = node.childrenAccept(this, data);
            if (match) {
                count--;
            }
            if (count == 0 && match) {
                hashSet.add(arraylist);
                arraylist = null;
                arraylist = new ArrayList();
            }
            return data;
        }

        public Object visit(ASTVarNode node, Object data) throws ParseException {
            data = node.childrenAccept(this, data);
            // The name is added after the children are visited, into whatever group is open at
            // that point.
            arraylist.add(node.getName());

            return data;
        }

        public Object visit(ASTConstant node, Object data) throws ParseException {
            data = node.childrenAccept(this, data);
            return data;
        }

        public HashSet getSet() {
            return hashSet;
        }
    }
}
