/*
 * Computes input + (z_in - z_out) * lapserate / 100 from two maps, one for coefficients and one
 * for input variables. A name present in the coefficients map is fixed. Otherwise z_in and z_out
 * become input variables that start at 0, and input is always an input variable. getValue reads
 * each name from whichever map holds it. For example, input 10, z_in 500, z_out 200 and lapserate
 * 0.6 give 10 + 300 * 0.6 / 100 = 11.8.
 */
package nl.ixvodex.fews.util.converter;

import java.util.HashMap;

public class ElevationLapseEquation implements Equation 
{
    /**
     * This text is only returned by toString, and getValue computes the formula separately, so
     * both must change together.
     */
    private final String expression = "input + (z_in - z_out) * lapserate / 100";
    
    // Coefficient and input varables
    public static String LAPSERATE_VARIABLE = "lapserate";
    public static String ZIN_VARIABLE = "z_in";
    public static String ZOUT_VARIABLE = "z_out";
    
    public static String INPUT = "input";
    
	private HashMap<String, Double> coefficients = new HashMap<>();
	private HashMap<String, Double> inputVariables = new HashMap<>();
    
    /**
     * A non-null map is kept as given, not copied, so the default lapserate added below is written
     * into the caller's map.
     */
    public ElevationLapseEquation(HashMap<String, Double> coefficients) 
    {
    	if (coefficients != null)
    		this.coefficients = coefficients;
    	
    	if (!this.coefficients.containsKey(LAPSERATE_VARIABLE))
    		this.coefficients.put(LAPSERATE_VARIABLE,.6);
    	// Passing z_in as a coefficient fixes it, and setVariableValue then refuses that name.
    	if (!this.coefficients.containsKey(ZIN_VARIABLE)) 
    		inputVariables.put(ZIN_VARIABLE, 0.0);
    	if (!this.coefficients.containsKey(ZOUT_VARIABLE)) 
    		inputVariables.put(ZOUT_VARIABLE, 0.0);
    	inputVariables.put(INPUT, 0.0);
    }
    
    @Override
    public double getValue()
    {
    	final double lapserate = coefficients.get(LAPSERATE_VARIABLE).doubleValue();
    	final double z_in;
    	if (coefficients.containsKey(ZIN_VARIABLE))
    		z_in = coefficients.get(ZIN_VARIABLE).doubleValue();
    	else
    		z_in = inputVariables.get(ZIN_VARIABLE).doubleValue();
    	
    	final double z_out;
    	if (coefficients.containsKey(ZOUT_VARIABLE))
    		z_out = coefficients.get(ZOUT_VARIABLE).doubleValue();
    	else
    		z_out = inputVariables.get(ZOUT_VARIABLE).doubleValue();
    	
    	final double input = inputVariables.get(INPUT).doubleValue();
    	
        return input + (z_in - z_out) * lapserate / 100;
    }

    @Override
	public boolean setVariableValue(String variableId, double value)
    {
        // Only names created in the constructor are accepted; an unknown id returns false and is
        // not added.
        if( !inputVariables.containsKey(variableId) )
            return false;
        inputVariables.put( variableId,value );
        return true;
    }

    @Override
	public String[] getInputVariables()
	{
		// The names come out in HashMap iteration order, which is not fixed.
		return inputVariables.keySet().toArray(new String[inputVariables.size()]);
	}

    @Override
	public String[] getCoefficients()
    {
		return coefficients.keySet().toArray(new String[coefficients.size()]);
	}

    @Override
    public boolean setCoefficientValue(String coefficientId, double value)
	{
		// Only existing coefficients can be changed; a new id is rejected.
		if (!coefficients.containsKey(coefficientId))
            return false;
        coefficients.put(coefficientId, value);
        return true;
    }

    @Override
    public String toString()
    {
        return expression;
	}
}
