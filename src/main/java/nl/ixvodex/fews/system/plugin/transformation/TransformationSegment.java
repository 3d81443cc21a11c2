/*
 * Holds one segment of a transformation: a formula string, optional lower and upper value limits,
 * named coefficients, a constant, a quality flag, lookup tables, an attached object and an
 * optional location filter. ParseFunctionExpression must run before any evaluateFunction overload,
 * because it creates the JEP instance those methods bind variables on. It also records every
 * symbol of the formula as an input variable and groups variable names by function node. The check
 * methods test series maps against those variable lists. One JEP instance is reused, so bindings
 * made by one evaluation stay in place for the next until rebound.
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

import org.apache.log4j.Logger;
import org.nfunk.jep.ASTConstant;
import org.nfunk.jep.ASTFunNode;
import org.nfunk.jep.ASTStart;
import org.nfunk.jep.ASTVarNode;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Node;
import org.nfunk.jep.ParseException;
import org.nfunk.jep.ParserVisitor;
import org.nfunk.jep.SimpleNode;
import org.nfunk.jep.SymbolTable;

/**
 * The TransformationSegment class contains the necessary information for a segment of a transformation.
 */
class TransformationSegment
{
    /**
     * Used only by the parse warning and by the visitor's default visit.
     */
    private final static Logger log = Logger.getLogger(TransformationSegment.class);

    /**
     * The limits default to minus and plus Float.MAX_VALUE, which hasLimit reads as no limit.
     */
    private float lowerLimit;
    private float upperLimit;
    private final String functionExpression;
    private String functionType;
    private Locations locationList;
    private int flag;
    /**
     * Keyed by variable name; getCoefficient casts the values to Float.
     */
    private HashMap coefficients;
    private float constant;
    /**
     * Filled by the constructor and by parsing, so one name can appear twice.
     */
    private ArrayList<String> inputVariables;
    private ArrayList<String> outputVariables;
    private JEP function;
    /**
     * A set of lists of variable names, one list per group found by FunctionExpressionVisitor;
     * equal lists collapse into one entry.
     */
    private HashSet functionNodes;
    private HashMap tableData;

    private final static String WEIGHTEDAVERAGE = "weightedaverage";
    /**
     * Optional payload; getRatingCurveDefinition returns it only when it is a
     * RatingCurveDefinition.
     */
    private Object object = null;

    /**
     *
     * @param functionExpression a Function
     * @param downlimit lower limit of the segment
     * @param uplimit upper limit of the segment
     * @param outputVariable the output variable to which the function is applied
     * @param flag the input variable, may be null or empty
     */
    private TransformationSegment(String functionExpression,
                                  Float downlimit,
                                  Float uplimit,
                                  String outputVariable,
                                  String flag)
    {
        // NaN marks that no constant was given; the public constructor keeps it when its constant
        // argument is null.
        constant = Float.NaN;
        lowerLimit = -Float.MAX_VALUE;
        upperLimit = +Float.MAX_VALUE;
        functionNodes = new HashSet();
        inputVariables = new ArrayList<String>();
        outputVariables = new ArrayList<String>();
        this.functionExpression = functionExpression;
        functionType = "";
        // A null bound keeps the open default on that side.
        if (downlimit != null) lowerLimit = downlimit.floatValue();
        if (uplimit != null) upperLimit = uplimit.floatValue();
        addOutputVariable(outputVariable);
        // The flag parameter carries the input variable name here. It is added before parsing, and
        // parsing adds all formula symbols after it. If "H" is passed and the formula also uses H,
        // the list holds H twice, and the evaluation loops simply bind it twice.
        if (flag != null && !flag.equalsIgnoreCase("")) setInputVariables(flag);
        coefficients = null;
        // -1 stands for no quality flag; the public constructor overwrites it with 4, 8 or -1 as
        // produced by TransformationSegments.getIntFlag.
        this.flag = -1;
    }

    /**
     * This is the constructor used by the Transformation plugin
     * @param functionExpression the Function Expression
     * @param functionType
     * @param downlimit
     * @param uplimit
     * @param coefficients
     * @param constant
     * @param outputVariable
     * @param inputVariable
     * @param flag
     * @param tableData
     */
    public TransformationSegment(String functionExpression,
                                 String functionType,
                                 Float downlimit,
                                 Float uplimit,
                                 HashMap coefficients,
                                 Float constant,
                                 String outputVariable,
                                 String inputVariable,
                                 int flag,
                                 HashMap tableData,
                                 Object object,
                                 Locations locationList)
    {
        // Runs the defaults first; the fields set below then override coefficients and flag, which
        // that constructor resets.
        this(functionExpression, downlimit, uplimit, outputVariable, inputVariable);
        this.functionType = functionType;

        // Normalised to an empty string so the equalsIgnoreCase call in ParseFunctionExpression
        // cannot fail on null.
        if (this.functionType == null)
            this.functionType = "";

        this.coefficients = coefficients;

        if (constant != null) this.constant = constant.floatValue();

        this.flag = flag;
        this.tableData = tableData;
        this.object = object;
        this.locationList = locationList;
    }

    /**
     * Parses the function expression and build a JEP expression.
     * After the constructor has been executed the function is ready to use.
     *
     * @throws IllegalArgumentException if functionExpression is not valid
     */
    public void ParseFunctionExpression() throws IllegalArgumentException
    {
        Node topNode;

        // A new parser is built on each call. Because undeclared names are allowed, every unknown
        // name becomes a variable in the symbol table rather than a parse error.
        function = new JepPlus();
        function.addStandardFunctions();
        function.setAllowUndeclared(true);

        function.parseExpression(functionExpression);

        // The error text is taken before the check so it can be put into the exception message.
        String errorInfo = function.getErrorInfo();
        if (function.hasError())
        {
            if (functionExpression.contains("%"))
            {
                log.warn("Below exception could also be caused by the '%' character in: '" + functionExpression +"'.");
            }
            throw new IllegalArgumentException(errorInfo +" see in expression "+functionExpression);
        }
        //get the input variable from the function expression and store in inputVariables arraylist
        SymbolTable symbolTable = function.getSymbolTable();
        // Every symbol table key is appended to inputVariables. The order follows the table's
        // enumeration, not the order of appearance in the formula.
        @SuppressWarnings("unchecked")
        Enumeration<String> eSymbol = symbolTable.keys();
        while (eSymbol.hasMoreElements())
        {
            String variable =  eSymbol.nextElement();
            setInputVariables(variable);
        }

        // For the weighted-average type the walk starts at the top node's first child when there
        // is one, so the top node itself is never counted as a group and only that child's subtree
        // is walked.
        if(functionType.equalsIgnoreCase(WEIGHTEDAVERAGE))
        {
            if(function.getTopNode().jjtGetNumChildren() > 0)
                topNode = function.getTopNode().jjtGetChild(0);
            else topNode = function.getTopNode();
        } else
            topNode = function.getTopNode();

        FunctionExpressionVisitor visitor = new FunctionExpressionVisitor();
        try
        {
            // The visitor's checked ParseException is rethrown unchecked, so callers only see
            // IllegalArgumentException or RuntimeException from parsing.
            topNode.jjtAccept(visitor, null);
        } catch (ParseException e)
        {
            throw new RuntimeException(e);
        }
        HashSet set = visitor.getSet();
        if (topNode != null)
            evaluateNodes(set);
   }

    /**
     * Copies each non-empty name list from the visitor's set into functionNodes, and drops empty
     * lists. Example: a visitor set of [a, b] and [] adds only [a, b]. functionNodes is never
     * cleared, so a second parse adds to the groups already there.
     */
    private void evaluateNodes(HashSet hashSet)
    {
        ArrayList arrayList = new ArrayList();
        String string;

        Iterator setIterator = hashSet.iterator();
        Iterator arrayIterator;

        while (setIterator.hasNext())
        {
            ArrayList iarraylist = (ArrayList) setIterator.next();
            arrayIterator = iarraylist.iterator();
            while (arrayIterator.hasNext())
            {
                string = (String) arrayIterator.next();
                arrayList.add(string);
            }
            if (arrayList.isEmpty() == false)
            {
                functionNodes.add(arrayList);
                // A fresh list is needed because the previous one now belongs to functionNodes,
                // and adding to it would change a set element.
                arrayList = new ArrayList();
            }
        }
    }

    public String getFunctionExpression()
    {
        return functionExpression;

    }
    public String getFunctionType()
    {
        return functionType;

    }

    public JEP getFunction()
    {
        return function;
    }

    public HashSet getFunctionNodes()
    {
        return functionNodes;
    }

    /**
     * True when either bound differs from its open default; setting a bound back to
     * ±Float.MAX_VALUE makes it count as unlimited again.
     */
    public boolean hasLimit()
    {
        return lowerLimit != -Float.MAX_VALUE || upperLimit != +Float.MAX_VALUE;
    }

    public float getLowerLimit()
    {
        return lowerLimit;
    }

    public float getUpperLimit()
    {
        return upperLimit;
    }

    public void setLowerLimit(float downlimit) { lowerLimit = downlimit; }

    public void setUpperLimit(float uplimit) { upperLimit = uplimit; }

    public HashMap getCoefficients()
    {
        return coefficients;
    }

    /**
     * Returns NaN when there is no coefficient map or the name is not in it.
     */
    public Float getCoefficient(String coefficient)
    {
        if (coefficients == null)
            return Float.NaN;
        if (coefficients.containsKey(coefficient))
            return (Float) coefficients.get(coefficient);
        else
            return Float.NaN;
    }

    public float getConstant()
    {
        return constant;
    }

    public HashMap getTableData()
    {
        return tableData;
    }

    /**
     * Returns null both when no tables were given and when the id is absent.
     */
    public Object getTableData(String id)
    {
        if (tableData == null)
            return null;
        if (tableData.containsKey(id))
            return tableData.get(id);
        else
            return null;
    }

    public ArrayList<String> getInputVariables()
    {
        return inputVariables;
    }

    /**
     * Index-based access; an index outside the list throws IndexOutOfBoundsException.
     */
    public String getInputVariables(int iVariable)
    {
        return inputVariables.get(iVariable);
    }

    private void setInputVariables(String inputVariable)
    {
        inputVariables.add(inputVariable);
    }

    public ArrayList<String> getOutputVariables()
    {
        return outputVariables;
    }

    public String getOutputVariable(int iVariable)
    {
        return outputVariables.get(iVariable);
    }

    public void addOutputVariable(String outputVariable)
    {
        outputVariables.add(outputVariable);
    }

    public int getFlag()
    {
        return flag;
    }

    public RatingCurveDefinition getRatingCurveDefinition()
    {
        if (object instanceof RatingCurveDefinition)
            return (RatingCurveDefinition)object;
        else
            return null;
    }

    /**
     * Every input variable must be a key of seriesIn or of the coefficient map. The first one
     * found in neither throws. The returned list is the segment's own list, not a copy.
     */
    public ArrayList<String> getInputVariablesAfterCheck(Map seriesIn) throws Exception
    {
        String variable;
        int numVariables = inputVariables.size();
        for (int ivariable = 0; ivariable < numVariables; ivariable++)
        {
            variable = inputVariables.get(ivariable);
            if (!seriesIn.containsKey(variable) &&
                    (coefficients == null || !coefficients.containsKey(variable)))
                throw new Exception("Input Series/Coefficients does not contain ID " + variable);
        }
        return inputVariables;
    }

    /**
     * Without a location list the same map is returned. Otherwise a new map with the same keys is
     * built; each value keeps only the arrays whose header location is in the list. Headers must
     * be FewsTimeSeriesHeader for the cast. A key whose arrays all fall outside the list keeps an
     * empty collection.
     */
    public Map filterSeriesForLocations(Map series)
    {
        if (locationList == null)
            return series;
        HashMap res = new HashMap(series.size());
        String variable;
        int n;
        Iterator iterator = series.keySet().iterator();
        while (iterator.hasNext())
        {
            variable = (String)iterator.next();
            TimeSeriesArrays allTimeSeriesArrays = (TimeSeriesArrays)series.get(variable);
            TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(allTimeSeriesArrays.getHeaderClass(),1);
            n = allTimeSeriesArrays.size();
            for (int i = 0; i < n; i++)
            {
                TimeSeriesArray timeSeriesArray = allTimeSeriesArrays.get(i);
                FewsTimeSeriesHeader timeSeriesHeader = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader());
                Location location = timeSeriesHeader.getLocation();
                if (locationList.contains(location))
                {
                    timeSeriesArrays.add(timeSeriesArray);
                }
            }
            res.put(variable,timeSeriesArrays);
        }
        return res;
    }

    /**
     * Sets all unreliable values in the incoming series to missing and checks that every input
     * variable of this segment is available as a series or a coefficient.
     * @param seriesIn The incoming series
     * @return the list of input variables of this segment
     * @throws Exception if an input variable is neither a series nor a coefficient
     */
    public ArrayList<String> getInputVariablesAndSetUnreliableToMissing(Map seriesIn) throws Exception
    {
        // Changes the passed arrays in place, and for every key in the map, not just this
        // segment's inputs. It then runs the same presence check as getInputVariablesAfterCheck.
        String inVariable ="";
        TimeSeriesArrays timeSeriesArrays;
        Iterator iterator = seriesIn.keySet().iterator();
        String variable;
        int n;
        //Loop the Series and set all unreliable values to Missing
        while (iterator.hasNext())
        {
            inVariable = (String)iterator.next();
            timeSeriesArrays = (TimeSeriesArrays)seriesIn.get(inVariable);
            n = timeSeriesArrays.size();
            for (int i = 0; i < n; i++)
            {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                timeSeriesArray.setAllUnreliableToMissing();
            }
        }
        //Now check the input variables
        int numVariables = inputVariables.size();
        for (int ivariable = 0; ivariable < numVariables; ivariable++)
        {
            variable = inputVariables.get(ivariable);
            if (!seriesIn.containsKey(variable) &&
                    (coefficients == null || !coefficients.containsKey(variable)))
                throw new Exception("Input Series/Coefficients does not contain ID " + variable);
        }
        return inputVariables;
    }

    /**
     * Unlike the input check, coefficients do not count here; each output name must be a key of
     * seriesOut.
     */
    public ArrayList<String> getOutputVariablesAfterCheck(Map seriesOut) throws WorkflowPluginException
    {
        String variable;
        int numVariables = outputVariables.size();
        for (int ivariable = 0; ivariable < numVariables; ivariable++)
        {
            variable = outputVariables.get(ivariable);
            if (!seriesOut.containsKey(variable))
                throw new WorkflowPluginException("Output Series does not contain output variable ID " + variable);
        }
        return outputVariables;
    }

    /**
     * Checks the time series of all input variables of this segment.
     *
     * @param seriesIn
     * @param isScalar
     * @return false if isScalar is false or any input time series is not scalar, otherwise true
     */
    public boolean checkInputTimeSeriesType(Map seriesIn, boolean isScalar)
    {
        String variable;
        TimeSeriesArrays timeSeriesArrays;
        int numVariables = inputVariables.size();
        for (int ivariable = 0; ivariable < numVariables; ivariable++)
        {
            variable = inputVariables.get(ivariable);
            if (seriesIn.containsKey(variable))
            {
                timeSeriesArrays = (TimeSeriesArrays)seriesIn.get(variable);
                int n = timeSeriesArrays.size();
                for (int i = 0; i < n; i++)
                {
                    TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                    if (!timeSeriesArray.isScalar() || !isScalar)
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * evaluate FunctionType ResultTimeSeries if a ResultTimeSeries is expected from a function
     *
     * @param series map TimeSeriesId, TimeSeriesArray of the TransformationSegment
     * @param period
     * @return Object containing a TimeSeriesArray
     */
    public Object evaluateFunction(Map series, Period period)
    {
        if (series == null)
            throw new IllegalArgumentException("SeriesIn does not contain any TimeSeries");

        if (period == null)
            throw new IllegalArgumentException("Period == null");

        TimeSeriesArray timeSeriesArray;
        String variable;
        int numVariables = inputVariables.size();
        for (int ivariable = 0; ivariable < numVariables; ivariable++)
        {
            variable = inputVariables.get(ivariable);
            if (series.containsKey(variable))
            {
                if (!(series.get(variable) instanceof TimeSeriesArrays))
                    throw new IllegalArgumentException("SeriesIn should be instance of TimeSeries Collection");

                // Only the first array of each collection is used.
                timeSeriesArray = ((TimeSeriesArrays)series.get(variable)).get(0);
                TimeSeriesArray timeSeriesSubArray = null;

                // The series is cut to the period only when the period start lies on its time
                // step. Otherwise timeSeriesSubArray stays null and the variable is bound to NaN
                // below.
                if (timeSeriesArray.getTimeStep().isValidTime(period.getStartTime()))
                {
                    timeSeriesSubArray = timeSeriesArray.subArray(period);
                    
                    if (timeSeriesSubArray.isCompletelyMissing() || timeSeriesSubArray.isEveryValueUnreliable())
                    {
                       function.addVariable(variable, Double.NaN);
                       // Skips the null check below, since NaN is already bound for this variable.
                       continue;
                    }
                }

                if (timeSeriesSubArray == null)
                {
                    function.addVariable(variable, Double.NaN);
                }
                else
                {
                    // The whole sub-array is bound as the variable's value, so the result may be a
                    // series object rather than a number.
                    function.addVariable(variable, timeSeriesSubArray);
                }
            }
            else if (coefficients != null && coefficients.containsKey(variable))
            {
                Float v = getCoefficient(variable);
                function.addVariable(variable, v.floatValue());
            }
        }
        return function.getValueAsObject();
    }

    /**
     * evaluate functiontype Timeseriesgap ( one input)
     * use function to calculate a value for every gap
     *
     * @param seriesFloatArray  timeseriesArray
     * @param gap time of the value to use
     * @return Result of the function
     */
    public float evaluateFunction( TimeSeriesArray seriesFloatArray, long gap)
    {
        if (seriesFloatArray == null)
            throw new IllegalArgumentException("seriesFloatArray does not contain any TimeSeriesArray ");


        String variable;
        int numVariables = inputVariables.size();
        for (int ivariable = 0; ivariable < numVariables; ivariable++)
        {
            variable = inputVariables.get(ivariable);
            if (coefficients != null && coefficients.containsKey(variable))
            {
                Float v = getCoefficient(variable);
                function.addVariable(variable, v.floatValue());
            }
            else
            {
                // A time not in the array, or a missing or unreliable value there, returns NaN at
                // once. Variables bound earlier in the loop stay bound.
                int iTime = seriesFloatArray.indexOfTime(gap);
                if (iTime < 0)
                    return Float.NaN;
                //if missing value skip this gap
                if (seriesFloatArray.isMissingValue(iTime) || seriesFloatArray.isValueUnreliable(iTime))
                    return Float.NaN;
                function.addVariable(variable, seriesFloatArray.getValue(iTime));
            }
        }

        // The double result is narrowed to float.
        return (float) function.getValue();
    }

    /**
     * evaluate function for 1 timeseries value
     *
     * @param value typed value
     * @return resulting typed value
     */
    public float evaluateFunction(float value)
    {
        if (Float.isNaN(value))
            return Float.NaN;

        String variable;
        int numVariables = inputVariables.size();
        for (int ivariable = 0; ivariable < numVariables; ivariable++)
        {
            variable = inputVariables.get(ivariable);
            if (coefficients != null && coefficients.containsKey(variable))
            {
                Float v = getCoefficient(variable);
                function.addVariable(variable, v.floatValue());
            }
            else
            {
                function.addVariable(variable, value);
            }
        }
        return (float) function.getValue();
    }

    /**
     * get the object of the transformationSegment.
     * @return the object of the transformationSegment.
     */
    public Object getObject()
    {
        return object;
    }

    /**
     * The FunctionExpressionVisitor Class is used to get the nodes within a bracket without
     * any nested nodes inside.
     */
    class FunctionExpressionVisitor implements ParserVisitor
    {
        private HashSet hashSet;
        /**
         * Depth of enclosing qualifying function nodes; a group closes only when it returns to 0.
         */
        private int count;
        /**
         * Names collected since the last closed group, in visit order.
         */
        private ArrayList arraylist;


        FunctionExpressionVisitor()
        {
            super();
            hashSet = new HashSet();
            arraylist = new ArrayList();
            count = 0;
        }

        /**
         * Fallback for node types without their own visit method; it logs at debug level and still
         * visits the children, so variables below such nodes are collected.
         */
        public Object visit(SimpleNode node, Object data) throws ParseException
        {
            // Do a default visit on this type of node
            if (log.isDebugEnabled())
            {
                log.debug(node + ": acceptor not unimplemented in subclass?");
            }
            data = node.childrenAccept(this, data);
            return data;
        }

        public Object visit(ASTStart node, Object data) throws ParseException
        {
            data = node.childrenAccept(this, data);
            return data;
        }

        public Object visit(ASTFunNode node, Object data) throws ParseException
        {
            boolean ja = false;

            int numNodes = node.jjtGetNumChildren();
            for (int inode = 0; inode < numNodes; inode++)
            {
                if (!(node.jjtGetChild(inode) instanceof ASTFunNode))
                    ja = true;
            }

            // The count rises only for qualifying nodes, so nested qualifying nodes add their
            // names to the outer group instead of closing their own.
            if (ja)
                count++;

            data = node.childrenAccept(this, data);

            if (ja)
                count--;

            if (count == 0 && ja)
            {
                // The list is handed to the set and replaced, not cleared, so the stored group is
                // not changed by later names.
                hashSet.add(arraylist);
                arraylist = null;
                arraylist = new ArrayList();
            }

            return data;
        }

        public Object visit(ASTVarNode node, Object data) throws ParseException
        {
            data = node.childrenAccept(this, data);
            // Names are appended after any children are visited, in the order the tree is walked.
            arraylist.add(node.getName());
            return data;
        }


        public Object visit(ASTConstant node, Object data) throws ParseException
        {
            data = node.childrenAccept(this, data);
            return data;
        }

        public HashSet getSet()
        {
            return hashSet;
        }

    }

}
