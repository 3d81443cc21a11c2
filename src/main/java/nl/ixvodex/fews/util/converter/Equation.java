package nl.ixvodex.fews.util.converter;

/**
 * A basic mathematical equation with input variables and coefficients
 *
 */
public interface Equation 
{
    /**
     * returns the value of the equation with the current parameters
     * @return the value
     */
    double getValue();

    /**
     * Sets the value of an input variable
     * <p/>
     * Assigns the value to the variable with the indicated variableId
     * @param variableId the id of the variable
     * @param parameterValue the value to set
     * @return true if succeeded, otherwise false
     */
    boolean setVariableValue(String variableId, double parameterValue);

    /**
     * Get the names of the input variables
     * @return the input variables
     */
    String[] getInputVariables();

    /**
     * get the names of the coefficients
     * @return the coefficients
     */
    String[] getCoefficients();

    /**
     * Set the coefficients of the equation
     * @param coefficientId the Id of the coefficient
     * @param coefficientValue the value of the coefficient
     * @return true if successfully set, otherwise false
     */
    boolean setCoefficientValue(String coefficientId, double coefficientValue);
}
