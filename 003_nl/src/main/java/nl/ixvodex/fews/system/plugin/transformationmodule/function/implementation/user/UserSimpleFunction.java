/*
 * Evaluates a configured JEP expression at each calculation step and writes the result to the
 * output variable. setFunctionComplexType must run first. It reads the expression, and for the
 * periodic variant also reads validated output-range limits; it then trims the expression and
 * turns the keyword "missing" into a fixed number. initializeExpressionVariableIds parses the
 * expression and fills ordered maps of input variables, coefficients and the special
 * previous-output variable, which every later call depends on; setCoefficientSet then fills in
 * coefficient values. calculate copies input values and the previous output into the parser,
 * evaluates it, and converts the result into a scalar or an array on the output.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.user;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import nl.ixvodex.fews.castor.ExpressionCoefficientComplexType;
import nl.ixvodex.fews.castor.ExpressionCoefficientSetComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.UserPeriodicComplexType;
import nl.ixvodex.fews.castor.UserPeriodicOutputRangeComplexType;
import nl.ixvodex.fews.castor.UserSimpleComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.CopyCommentsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.PeriodicShiftOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.ExpressionUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.JEP;
import org.nfunk.jep.Variable;
import org.nfunk.jep.type.Complex;

public class UserSimpleFunction
              implements Calculation,
                         CopyCommentsProvider,
                         FunctionComplexTypeConsumer<FunctionBaseComplexType>,
                         CoefficientSetConsumer<ExpressionCoefficientSetComplexType>,
                         ExpressionBasedInputVariableLoadingFunction,
                         PeriodicShiftOutputFunction,
                         UsePreviousOutputValueFunction {
    private static final Logger log = LogManager.getLogger();

    /**
     * Matches ids made only of the digits 0 to 9, so "12" matches and "h12" does not;
     * validateVariableIds uses it to warn about such ids.
     */
    private static final String numericRegex = "[0-9]+";
    private static final Pattern numericPattern = Pattern.compile(numericRegex);

    /**
     * These stay NaN unless the configuration is a UserPeriodicComplexType; setFunctionComplexType
     * resets them to NaN for the simple configuration.
     */
    private float periodicOutputRangeLowerLimit = Float.NaN;
    private float periodicOutputRangeUpperLimit = Float.NaN;

    /**
     * When the trimmed expression equals this keyword in any case, the expression text becomes
     * String.valueOf(-9999f), which is "-9999.0", so parsing still succeeds, and calculate writes
     * NaN without evaluating.
     */
    private static final String EXPRESSION_MISSING = "missing";
    private static final float  MISSING_VALUE     = -9999f;
    private boolean expressionIsMissingValue = false;

    private boolean copyComments = false;
    /**
     * If the expression uses this identifier, it is given the output's previousValue rather than
     * an input series; usePreviousOutputValue reports whether it occurs.
     */
    private static final String PREVIOUS_OUTPUT_VALUE_ID = "PREVIOUS_OUTPUT_VALUE";

    /**
     * jepFunction is parsed lazily in initializeExpressionVariableIds; the three maps are built
     * there, and every other method that reads them throws IllegalStateException until then.
     */
    private JEP                            jepFunction;
    private String                         expression;
    private Map<String, Variable>          expressionVariables;
    private Map<String, Variable>          expressionCoefficients;
    private Map<String, Variable>          expressionSpecialVariables;

    /**
     * setExpressionVariableValues reads this array by position in the key order of
     * expressionVariables, so element i must belong to the i-th id returned by
     * getExpressionVariableIds.
     */
    @Input
    nl.ixvodex.util.timeseries.Variable[] inputValues = null;  // Note: name must be equal to 'expressionVariablesFieldName'
    private static final String EXPRESSION_INPUT_VARIABLES_FIELD_NAME = "inputValues";

    /**
     * Receives either a scalar value or a values array from calculate; its previousValue feeds the
     * special variable.
     */
    @Output
    nl.ixvodex.util.timeseries.Variable output = null;

    /**
     * Any configuration that is not a UserPeriodicComplexType is cast to UserSimpleComplexType, so
     * another type fails with ClassCastException; the periodic branch always turns copyComments
     * off.
     */
    @Override
    public void setFunctionComplexType( FunctionBaseComplexType functionComplexType ) throws Exception {
        // Clearing the parsed function makes the next initializeExpressionVariableIds parse the
        // new expression rather than reuse the old one.
        jepFunction = null;
        if ( functionComplexType instanceof UserPeriodicComplexType ) {
            expression = ((UserPeriodicComplexType) functionComplexType).getExpression();
            UserPeriodicOutputRangeComplexType userPeriodicRangeComplexType = ((UserPeriodicComplexType) functionComplexType).getPeriodicOutputRange();
            float lowerLimit = userPeriodicRangeComplexType.getLowerLimit();
            float upperLimit = userPeriodicRangeComplexType.getUpperLimit();
            // Both limits must be finite and lowerLimit must be strictly below upperLimit; for
            // example 0 and 360 are accepted, while 360 and 360 are rejected.
            if ( Float.isNaN( lowerLimit ) || Float.isInfinite( lowerLimit ) )
                throw new Exception( "Configuration error: lowerLimit should not be NaN or infinite. Please specify a valid number for lowerLimit." );
            if ( Float.isNaN( upperLimit ) || Float.isInfinite( upperLimit ) )
                throw new Exception( "Configuration error: upperLimit should not be NaN or infinite. Please specify a valid number for upperLimit." );
            if ( lowerLimit >= upperLimit )
                throw new Exception( "Configuration error: lowerLimit (" + lowerLimit + ") >= upperLimit (" + upperLimit + "). Please change limits so that lowerLimit < upperLimit.");
            periodicOutputRangeLowerLimit = lowerLimit;
            periodicOutputRangeUpperLimit = upperLimit;
            copyComments = false;
        }
        else {
            expression = ((UserSimpleComplexType) functionComplexType).getExpression();
            copyComments = ((UserSimpleComplexType) functionComplexType).getCopyComment();
            periodicOutputRangeLowerLimit = Float.NaN;
            periodicOutputRangeUpperLimit = Float.NaN;
        }

        // The expression is trimmed before the keyword test, so " Missing " is also treated as the
        // missing expression.
        expression = expression.trim(); // remove whitespace from start and end
        if ( log.isDebugEnabled() )
            log.debug( "Expression used: '" + expression + "'" );
        if ( expression.equalsIgnoreCase( EXPRESSION_MISSING ) ) {
            expressionIsMissingValue = true;
            expression = String.valueOf( MISSING_VALUE );
        } else {
            expressionIsMissingValue = false;
        }
    }

    /**
     * Only logs a warning and never rejects an id; a null array is skipped.
     */
    private static void validateVariableIds( final String[] ids ) {
        if (ids == null) return;
        for ( String id : ids ) {
            if (numericPattern.matcher( id ).matches() )
                log.warn( "Config.Warn variable id '" + id + "'  shouldn't be a number. When used in expressions they will be interpreted as a constant value");
        }
    }

    /**
     * Requires setFunctionComplexType to have set the expression. On each call it replaces all
     * three maps, so earlier coefficient values are lost and setCoefficientSet must run again
     * afterwards.
     */
    @Override
    public void initializeExpressionVariableIds(String[] expressionVariableIds) throws Exception {
        if ( expression == null )
            throw new IllegalStateException( this.getClass().getSimpleName() + ".initializeExpressionVariableIds: expression not initialised." );
        if ( jepFunction == null ) {
            jepFunction = ExpressionUtils.initJepFunction(expression);
        }
        expressionVariables = new LinkedHashMap<>(); // Needs to be linked giving the order of input variables ids
        expressionCoefficients = new LinkedHashMap<>();
        expressionSpecialVariables = new LinkedHashMap<String, Variable>();
        // PREVIOUS_OUTPUT_VALUE is the only special identifier recognised here and in
        // setExpressionSpecialVariableValues.
        String[] specialVariablesIds = new String[] {
            PREVIOUS_OUTPUT_VALUE_ID
        };
        // ExpressionUtils fills the three empty maps from the parsed function, using the
        // configured input ids and the special ids; their key order later fixes how inputValues is
        // indexed.
        ExpressionUtils.getVariablesAndCoefficients( jepFunction, expressionVariableIds, expressionVariables, expressionCoefficients, specialVariablesIds, expressionSpecialVariables );
        validateVariableIds(expressionVariableIds);
    }

    /**
     * Returns the variable ids in map insertion order, which is the order the input array must
     * follow.
     */
    @Override
    public String[] getExpressionVariableIds() {
        if ( expressionVariables == null )
            throw new IllegalStateException( this.getClass().getSimpleName() + ".getExpressionVariableIds: expressionVariables not initialised." );
        Set<String> expressionVariablesIds = expressionVariables.keySet();
        return expressionVariablesIds.toArray(new String[expressionVariablesIds.size()]);
    }

    /**
     * Returns coefficient ids in insertion order; the call throws if the maps have not been built
     * yet.
     */
    @Override
    public String[] getExpressionCoefficientIds() {
        if ( expressionCoefficients == null )
            throw new IllegalStateException( this.getClass().getSimpleName() + ".getExpressionCoefficientIds: expressionCoefficients not initialised." );
        Set<String> expressionCoefficientIds = expressionCoefficients.keySet();
        return expressionCoefficientIds.toArray(new String[expressionCoefficientIds.size()]);
    }

    @Override
    public String getExpressionVariablesFieldName() {
        return EXPRESSION_INPUT_VARIABLES_FIELD_NAME; // name of function's field for the input time series array
    }

    /**
     * A null coefficient set still goes through validateCoefficients with a null array, so that
     * check decides whether it is allowed. Values are copied into the parser only when an array is
     * present.
     */
    @Override
    public void setCoefficientSet( ExpressionCoefficientSetComplexType expressionCoefficientSetComplexType ) throws Exception {
        if ( expressionCoefficients == null )
            throw new IllegalStateException( this.getClass().getSimpleName() + ".setCoefficientSet: expressionCoefficients not initialised." );
        ExpressionCoefficientComplexType[] expressionCoefficientComplexTypes = expressionCoefficientSetComplexType == null ?
                        null : expressionCoefficientSetComplexType.getCoefficient();
        ExpressionUtils.validateCoefficients( expressionCoefficientComplexTypes, expressionVariables.keySet(), expressionCoefficients.keySet() );
        if ( expressionCoefficientComplexTypes != null )
            ExpressionUtils.setExpressionCoefficientValues( expressionCoefficients, expressionCoefficientComplexTypes, expression );
    }

    @Override
    public void calculate() throws Exception {
        // The missing case returns before the initialization check, so a "missing" expression
        // needs no parsed function or input variables.
        if ( expressionIsMissingValue ) {
            output.value = Float.NaN;
            return;
        }
        if ( expressionVariables == null )
            throw new IllegalStateException( this.getClass().getSimpleName() + ".calculate: expressionVariables not initialised." );

        // Inputs are validated against the variable ids before any are written into the parser,
        // then regular and special variables are set, and only then is the expression evaluated.
        ExpressionUtils.validateVariables( expressionVariables.keySet(), inputValues );
        setExpressionVariableValues();
        setExpressionSpecialVariableValues();

        // The result may be a number, a complex value, a string or a float array
        Object result = jepFunction.getValueAsObject();
        // Runs after evaluation so that a parse or evaluation error recorded in the parser is
        // raised before the result is used.
        ExpressionUtils.checkError( jepFunction, expression );

        // Each branch clears the member it does not set. A Complex keeps only its real part, so
        // 3+4i gives 3. A String gives NaN, and any other type is cast to float[], with value set
        // to NaN.
        if ( result == null ) {
            output.value = Float.NaN;
            output.values = null;
        } else if ( result instanceof Number) {
                output.value = ((Number) result).floatValue();
                output.values = null;
        } else if ( result instanceof Complex ) {
            Complex resultComplex = (Complex) result;
            output.value = (float) resultComplex.re();
            output.values = null;
        } else if ( result instanceof String ) {
            output.value = Float.NaN;
            output.values = null;
        } else {
            output.value = Float.NaN;
            output.values = (float[]) result;
        }
    }

    /**
     * The counter i advances in step with the map iteration, so the i-th entry pairs with
     * inputValues[i]. A non-null values array is used in preference to the scalar value.
     */
    private void setExpressionVariableValues() throws Exception {
        int i = 0;
        for ( Map.Entry<String,Variable> entry : expressionVariables.entrySet() ) {
            String variableId  = entry.getKey();
            Variable expressionVariable = entry.getValue();
            nl.ixvodex.util.timeseries.Variable inputValue = inputValues[i++];

            if ( inputValue.values != null )
                ExpressionUtils.setExpressionVariableValue( expressionVariable, inputValue.values, variableId, expression );
            else
                ExpressionUtils.setExpressionVariableValue( expressionVariable, inputValue.value, variableId, expression );
        }
    }

    /**
     * Entries with any other id are ignored; the previous output value is taken from the output
     * variable at each call.
     */
    private void setExpressionSpecialVariableValues() throws Exception {
        for ( Map.Entry<String,Variable> entry : expressionSpecialVariables.entrySet() ) {
            String variableId  = entry.getKey();
            Variable expressionVariable = entry.getValue();
            if ( PREVIOUS_OUTPUT_VALUE_ID.equals(variableId) )
                ExpressionUtils.setExpressionVariableValue( expressionVariable, output.previousValue, variableId, expression );
        }
    }

    /**
     * True only when the parsed expression refers to PREVIOUS_OUTPUT_VALUE; calling this before
     * initializeExpressionVariableIds throws.
     */
    @Override
    public boolean usePreviousOutputValue() {
        if ( expressionSpecialVariables == null )
            throw new IllegalStateException(this.getClass().getSimpleName() + ".usePreviousOutputValue: expressionSpecialVariables not initialised.");
        return !expressionSpecialVariables.isEmpty() && expressionSpecialVariables.containsKey( PREVIOUS_OUTPUT_VALUE_ID );
    }

    /**
     * NaN for the simple configuration; otherwise the validated finite lower limit.
     */
    @Override
    public float getPeriodicOutputRangeLowerLimit() {
        return periodicOutputRangeLowerLimit;
    }

    @Override
    public float getPeriodicOutputRangeUpperLimit() {
        return periodicOutputRangeUpperLimit;
    }

    /**
     * Always false for the periodic configuration; otherwise the copy-comment flag from the simple
     * configuration.
     */
    @Override
    public boolean copyComments() {
        return copyComments;
    }
}
