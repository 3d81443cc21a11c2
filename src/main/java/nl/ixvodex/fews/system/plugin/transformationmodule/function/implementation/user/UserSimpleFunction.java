/*
 * Evaluates a user-configured arithmetic expression once per time step, turning the values of
 * named input variables into one float output. setFunctionComplexType stores and classifies the
 * expression, initializeInputVariableIds parses it with JEP and splits its symbols into input
 * variables and coefficients, setCoefficientSet binds the coefficient values, and calculate binds
 * the input values and evaluates. The calls need that order: the later steps check for the state
 * the earlier ones set and throw IllegalStateException when it is absent. For the periodic
 * configuration type the validated output range limits are kept for the two getters; otherwise
 * they are NaN.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.UserCoefficientComplexType;
import nl.ixvodex.fews.castor.UserCoefficientSetComplexType;
import nl.ixvodex.fews.castor.UserPeriodicComplexType;
import nl.ixvodex.fews.castor.UserPeriodicOutputRangeComplexType;
import nl.ixvodex.fews.castor.UserSimpleComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.PeriodicShiftOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.libx.jep.JepPlus;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;
import org.nfunk.jep.JEP;
import org.nfunk.jep.SymbolTable;

/**
 * Computation class to implement a simple user-defined function expression.
 *
 */
public class UserSimpleFunction implements SingleTimeFunction, FunctionComplexTypeConsumer, CoefficientSetConsumer,
        ExpressionBasedInputVariableLoadingFunction, PeriodicShiftOutputFunction {

    private static final Logger log = Logger.getLogger(UserSimpleFunction.class);
    /**
     * Both limits stay NaN unless a periodic configuration with finite limits, lower below upper,
     * has been set.
     */
    private float periodicOutputRangeLowerLimit = Float.NaN;
    private float periodicOutputRangeUpperLimit = Float.NaN;
    /**
     * Compared case-insensitively with the trimmed expression, so "Missing" or "MISSING" also
     * match.
     */
    private static final String EXPRESSION_MISSING = "missing";
    /**
     * Substituted for the keyword so the expression still parses and classifies as a plain number;
     * calculate outputs NaN for it, not this value.
     */
    private static final float MISSING_VALUE = -9999;
    private boolean expressionIsMissingValue = false;

    // fields

    private JepPlus jepFunction = null;
    /**
     * Cached from the parser after parsing, and read by initializeInputVariableIds to find every
     * symbol the expression uses.
     */
    private SymbolTable symbolTable = null;
    /**
     * After initializeInputVariableIds, only the configured ids that occur in the expression, in
     * symbol-table order; inputValues[n] is paired with variableIds[n].
     */
    private String[] variableIds = null;
    /**
     * Every expression symbol other than pi that is not a configured input variable; each needs a
     * matching coefficient in the coefficient set.
     */
    private String[] coefficientIds = null;
    private InputVariable[] inputValues;
    protected OutputVariable output = new OutputVariable();

    /**
     * True when the trimmed expression parses as a double, such as "3.5" or the substituted
     * missing value; input value checks are then skipped.
     */
    private boolean expressionIsValue = false;
    private String expression;

    @Override
	public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws WorkflowPluginException {

        // Dropping the parser forces the new expression to be parsed again on next use instead of
        // reusing the old parse.
        jepFunction = null;
        if (functionComplexType instanceof UserPeriodicComplexType) {
            expression = ((UserPeriodicComplexType)functionComplexType).getExpression();
            UserPeriodicOutputRangeComplexType periodicOutputRangeComplexType = ((UserPeriodicComplexType) functionComplexType).getPeriodicOutputRange();
            final float lowerLimit = periodicOutputRangeComplexType.getLowerLimit();
            final float upperLimit = periodicOutputRangeComplexType.getUpperLimit();

            // Both limits must be finite and strictly ordered; for example 0 and 360 pass, while
            // 360 and 0 or 5 and 5 throw.
            if (Float.isNaN(lowerLimit) || Float.isInfinite(lowerLimit)) {
                throw new WorkflowPluginException(
                        "Configuration error: lowerLimit should not be NaN or infinite. " +
                        "Please specify a valid number for lowerLimit.");
            }

            if (Float.isNaN(upperLimit) || Float.isInfinite(upperLimit)) {
                throw new WorkflowPluginException(
                        "Configuration error: upperLimit should not be NaN or infinite. " +
                        "Please specify a valid number for upperLimit.");
            }

            if (lowerLimit >= upperLimit) {
                throw new WorkflowPluginException(
                        "Configuration error: lowerLimit (" + lowerLimit + ") >= upperLimit (" + upperLimit + "). " +
                        "Please change limits so that lowerLimit < upperLimit.");
            }

            periodicOutputRangeLowerLimit = lowerLimit;
            periodicOutputRangeUpperLimit = upperLimit;
        } else {
            // Any type other than the periodic one is cast to the simple type, so another function
            // type fails here with ClassCastException.
            expression = ((UserSimpleComplexType)functionComplexType).getExpression();
            periodicOutputRangeLowerLimit = Float.NaN;
            periodicOutputRangeUpperLimit = Float.NaN;
        }

        // trim whitespaces (spaces, tabs, etc) from begin and end of expression
        expression = expression.trim();

        if (log.isDebugEnabled()) {
            log.debug("Expression used: '" + expression + "'");
        }

        // Example: "  missing " trims to "missing", sets the flag, and the expression becomes
        // "-9999.0", which then also marks expressionIsValue.
        if (expression.equalsIgnoreCase(EXPRESSION_MISSING)) {
            expressionIsMissingValue = true;
            expression = String.valueOf(MISSING_VALUE);
        } else {
            expressionIsMissingValue = false;
        }

        // test if expression is a single value
        try {
            // Only the parse result matters; the parsed number itself is discarded.
            Double.parseDouble(expression);
            expressionIsValue = true;

        } catch (NumberFormatException x) {
            expressionIsValue = false;
        }
    }

    /**
     * Called lazily from the other methods when no parser exists, so the expression must already
     * be set.
     */
    private void initializeJep() throws WorkflowPluginException {

        // initialize Function
        jepFunction = new JepPlus();
        jepFunction.addStandardFunctions();
        jepFunction.addConstant("pi", Math.PI);

        // Undeclared symbols are accepted and added to the symbol table instead of causing a parse
        // error, which is how variables and coefficients are found.
        jepFunction.setAllowUndeclared(true);

        jepFunction.parseExpression(expression);

        // A parse error is turned into a configuration exception carrying the parser's error text.
        if (jepFunction.hasError()) {
        	throw new WorkflowPluginException(
        			"Invalid expression: " + expression + "\n" +
        			jepFunction.getErrorInfo() + "\n" +
        			"Also please note that the variableIds and coefficientIds in the expression" +
		        " should not start with a numerical character and should not contain" +
		        " operators or special characters, like e.g. 'cos', '*', '/' or '%'.");
        }

        symbolTable = jepFunction.getSymbolTable();
    }

    @Override
    public void initializeInputVariableIds(String[] variableIds) throws WorkflowPluginException {

    	if (expression == null)
    		throw new IllegalStateException("UserSimpleFunction.initializeInputVariableIds: symbolTable not initialised.");

        if (jepFunction == null) {
            initializeJep();
        }

        ArrayList<String> variableIdList = new ArrayList<String>();
        ArrayList<String> coefficientIdList = new ArrayList<String>();

        // A configured variable named pi is only warned about; the symbol loop below skips pi, so
        // it never becomes an input variable.
        for (int i = 0; variableIds != null && i < variableIds.length; i++) {
            if (variableIds[i].equals("pi")) {
                log.warn("pi is pre-defined constant in the user/simple-transformation. Please remove the variable with id pi");
                log.warn("Variable pi will be ignored and replaced with the predefined value of pi");
            }
        }

        @SuppressWarnings("rawtypes")
        Enumeration symbols = symbolTable.keys();
        // The loop counts up to the table size while pulling names from the enumeration, visiting
        // each symbol once.
        for (int n = 0; n < symbolTable.size(); n++) {
            String symbolName = (String) symbols.nextElement();
            if (symbolName.equals("pi"))
                continue;
                // if symbol is a variableId, then it is a real
                // input variable and not a coefficient
            if (variableIds != null && ObjectArrayUtils.contains(variableIds, symbolName)) {
                // it is a true input variable
                variableIdList.add(symbolName);
            } else {
                // it is a coefficient
                coefficientIdList.add(symbolName);
            }
        }
        this.variableIds = variableIdList.toArray(new String[variableIdList.size()]);
        this.coefficientIds = coefficientIdList.toArray(new String[coefficientIdList.size()]);
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws WorkflowPluginException {

        // A coefficient set of any other subtype fails with ClassCastException; null means no set
        // is configured.
        UserCoefficientSetComplexType userCoefficientSetComplexType =(UserCoefficientSetComplexType)coefficientSet;

        if (userCoefficientSetComplexType != null) {
            UserCoefficientComplexType[] coefficients = userCoefficientSetComplexType.getCoefficient();
            //we do not allow coefficient with id = pi in the configuration file
            //pi id is reserved for coded constant and should not be supplied by the configuration
            for(int i=0; i<coefficients.length; i++) {
                // A coefficient id of pi is rejected outright, unlike an input variable id of pi,
                // which is only warned about.
                if (coefficients[i].getId().equals("pi")) {
                    throw new WorkflowPluginException(
                            "Invalid configuration: 'pi' is a predefined constant in user transformation." +
                                    " Please remove the coefficient with id 'pi'.");
                }
            }
            validateCoefficients(coefficients);
            setCoefficientValues(coefficients);
        } else {
            // With no set configured, the expression must use no coefficients at all.
            validateCoefficients(null);
        }
    }

    private void validateCoefficients(UserCoefficientComplexType[] coefficients) throws WorkflowPluginException {

    	// Requires initializeInputVariableIds to have run first, since that is where
    	// coefficientIds is filled.
    	if (coefficientIds == null)
    		throw new IllegalStateException("UserSimpleFunction.validateCoefficients: coefficientIds not initialised.");
        if (coefficients == null) {
            if (coefficientIds.length != 0)
            	throw new WorkflowPluginException(
			        "Invalid configuration: coefficients or variables " + Arrays.asList(coefficientIds) +
					        " are defined in the transformation expression, but are not detected as " +
					        "configured input variables or coefficients." +
					        " Please check if all required input variables and coefficients are correctly" +
					        " defined in the configuration.");
        } else {
            // Only the counts are compared here; ids that differ are caught later by
            // getCoefficientWithId.
            if (coefficients.length != coefficientIds.length) {
                String coefficientsMessage;
                // The message lists the ids of the configured coefficients and then the detected
                // input variable ids, each followed by a comma.
                if (coefficients != null && coefficients.length > 0) {
                    coefficientsMessage = "The expected coefficients are ";
                    for (int i = 0; i < coefficients.length; i++) {
                        coefficientsMessage += coefficients[i].getId() + ", ";
                    }
                } else {
                    coefficientsMessage = "No coefficients are expected.";
                }

                String variablesMessage;
                if (variableIds != null && variableIds.length > 0) {
                    variablesMessage = "The expected variables are ";
                    for (int i = 0; i < variableIds.length; i++) {
                        variablesMessage += variableIds[i] + ", ";
                    }
                } else {
                    variablesMessage = "No variables are expected.";
                }
                throw new WorkflowPluginException(
                        "Invalid configuration: " + coefficientsMessage + " " + variablesMessage +
                                " Please check if all required input variables and coefficients are correctly defined in the configuration.");

            }
        }
    }

    private void setCoefficientValues(UserCoefficientComplexType[] coefficients) throws WorkflowPluginException {
        if (jepFunction == null) {
            initializeJep();
        }

        // Values are bound by looking up each id the expression uses, so the order of coefficients
        // in the configuration does not matter.
        for (int n = 0; n < coefficientIds.length; n++) {
            String id = coefficientIds[n];
            UserCoefficientComplexType coefficient = getCoefficientWithId(id, coefficients);
            // A false return from the parser is turned into a configuration exception for that id.
            boolean success = jepFunction.setVarValue(id, coefficient.getValue());
            if (!success) {
            	throw new WorkflowPluginException(
            			"Error while setting value for coefficient with id '" + id + "'." +
            					" Please check if all required input variables and coefficients are correctly" +
		                    " defined in the configuration.");
            }
        }
    }

    private UserCoefficientComplexType getCoefficientWithId(String id, UserCoefficientComplexType[] coefficients)
    		throws WorkflowPluginException {

    	if (id == null)
    		throw new IllegalArgumentException("UserSimpleFunction.getCoefficientWithId: id is null.");
        if (coefficients == null || coefficients.length == 0)
        	throw new WorkflowPluginException("Invalid configuration: coefficient with id '" + id + "' not defined in coefficientSet.");
        // With duplicate ids the first matching coefficient wins.
        for (int n = 0; n < coefficients.length; n++) {
            if (id.equals(coefficients[n].getId())) {
                return coefficients[n];
            }
        }
        throw new WorkflowPluginException("Invalid configuration: coefficient with id '" + id + "' not defined in coefficientSet.");
    }

    /**
     * No work is needed here; parsing and binding happen in the setters and lazily in calculate.
     */
    @Override
    public void init() throws WorkflowPluginException {
    }

    @Override
    public void calculate() throws WorkflowPluginException {

        if (jepFunction == null) {
            initializeJep();
        }

        // A missing expression always yields NaN without binding or evaluating anything.
        if (expressionIsMissingValue) {
            output.value = Float.NaN;
            return;
        }

        validateInputVariableValues(inputValues);

        for (int n = 0; n < variableIds.length; n++) {
            // Any NaN input makes the whole output NaN at once; variables after it are not bound
            // for this step.
            if (Float.isNaN(inputValues[n].value)) {
                output.value = Float.NaN;
                return;
            }
            boolean success = jepFunction.setVarValue(variableIds[n], inputValues[n].value);
            if (!success) {
            	throw new WorkflowPluginException(
			            "Error while setting value for variable with id '" + variableIds[n] + "'." +
					            " Please check if all required input variables and coefficients are correctly" +
					            " defined in the configuration.");
            }
        }

        // The double result is narrowed to float. Example: a=2, b=1, x=3 in "a*x+b" gives 7.0.
        final float value = (float) jepFunction.getValue();
        if (jepFunction.hasError()) {
        	throw new WorkflowPluginException(
			        "Error while evaluating expression: " + jepFunction.getErrorInfo() + "\n" +
					        "Also please check if all required input variables and coefficients are correctly" +
					        " defined in the configuration.");
        }
        // The output is written only after a successful evaluation, so on an error it keeps its
        // previous value.
        output.value = value;
    }

    /**
     * Checks only shape and initialisation, not the values themselves; NaN values are handled in
     * calculate.
     */
    private void validateInputVariableValues(InputVariable[] inputValues) throws WorkflowPluginException {

    	// if expression is value we do not expect inputvalues
    	if (expressionIsValue)
    		return;

    	if (variableIds == null)
    		throw new IllegalStateException("UserSimpleFunction.setInputVariableValues: variableIds not initialised.");
        if (inputValues == null)
        	throw new IllegalArgumentException("UserSimpleFunction.setInputVariableValues: inputValues is null.");
        // Inputs are matched by position, so the count must equal the number of variables used in
        // the expression, not the number configured.
        if (inputValues.length != variableIds.length) {
            throw new WorkflowPluginException(
                    "Invalid configuration: expected value(s) for " + variableIds.length + " variable(s), " +
					        "but " + inputValues.length + " value(s) supplied." +
					        " Please check if all required input variables and coefficients are correctly" +
					        " defined in the configuration.");
        }
    }

    @Override
    public String[] getInputVariableIds() {
        // Callers get the filtered ids and must supply input values in this same order.
        if (variableIds == null)
        	throw new IllegalStateException("UserSimpleFunction.getInputVariableIds: variableIds not initialised.");
        return variableIds;
    }

	@Override
	public float getPeriodicOutputRangeLowerLimit() {
		// Returns NaN for a simple configuration; for a periodic one it is finite and below the
		// upper limit.
		return periodicOutputRangeLowerLimit;
	}

	@Override
	public float getPeriodicOutputRangeUpperLimit() {
		// Returns NaN for a simple configuration; for a periodic one it is finite and above the
		// lower limit.
		return periodicOutputRangeUpperLimit;
	}
}
