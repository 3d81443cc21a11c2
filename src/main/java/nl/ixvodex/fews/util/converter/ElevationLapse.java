package nl.ixvodex.fews.util.converter;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Converter that shifts a temperature by the height difference between the input and output
 * locations. It is not reversible and ignores the extrapolation flag.
 */
public class ElevationLapse implements Converter {

	private final Equation elevationLapse;
	private boolean z_in;
	private boolean z_out;
	
	public static ElevationLapse getInstance() 
	{
		final HashMap<String, Double> coefficients = new HashMap<>();
		// 0.6 degrees per 100 m. With z_in 200 and z_out 700, an input of 10 gives 10 + (200 -
		// 700) * 0.6 / 100 = 7.
		coefficients.put(ElevationLapseEquation.LAPSERATE_VARIABLE, 0.6); // C/100m
		
		return new ElevationLapse(new ElevationLapseEquation(coefficients));
	}
	
	public ElevationLapse(Equation equation)
	{
        if( equation == null )
            throw new IllegalArgumentException( "equation" );

		elevationLapse = equation;
		// Heights are fed per call only when the equation lists them as input variables. When they
		// are given as coefficients, they stay fixed.
		z_in = Arrays.binarySearch(elevationLapse.getInputVariables(), ElevationLapseEquation.ZIN_VARIABLE) >= 0;
		z_out = Arrays.binarySearch(elevationLapse.getInputVariables(), ElevationLapseEquation.ZOUT_VARIABLE) >= 0;
	}

	public Coverage getTemperatureValue(Coverage inputCoverage, Geometry outputGeometry)
	{
		if (null == inputCoverage)
			return null;
		if (null == outputGeometry) 
			return null;
		// Each input cell maps to the output cell with the same index, so the counts must match.
		// Otherwise the result is null, as it is for a null argument or a failed read.
		final int count = inputCoverage.getGeometry().size();
		final int outputCount =  outputGeometry.size();
		
		// The first cell's height stands in for any cell whose Z is NaN.
		final double firstCellHeightIn = inputCoverage.getGeometry().getZ(0);
		final double firstCellHeightOut = outputGeometry.getZ(0);
		
		if (count != outputCount)
			return null; 
		
		final float[] input = new float[count];
		try
		{
			inputCoverage.read(input);
		} catch (IOException e)
		{
			return null;
		}
		
		// The shared equation is set and evaluated cell by cell. One instance must therefore not
		// be used by concurrent calls.
		final float[] output = new float[count];
		for (int iValue = 0; iValue < count; iValue++) 
		{
			// set dynamic input (z_, ...)
			// set the value to the elevationLapse of the equation if its a dynamic input listItem
			if (z_in) 
			{
				// get z value (can be NaN when the source Coverage returned by the datasource did not have a geometry z value)
				// Use the first cell z value as underlying has one or more NaN positions.
				double centerHeight = inputCoverage.getGeometry().getZ(iValue);
				elevationLapse.setVariableValue(ElevationLapseEquation.ZIN_VARIABLE, 
						(float) (Double.isNaN(centerHeight) ? firstCellHeightIn : centerHeight)); 
			}
			if (z_out) 
			{
				double centerHeight = outputGeometry.getZ(iValue);
				elevationLapse.setVariableValue(ElevationLapseEquation.ZOUT_VARIABLE, 
						(float) (Double.isNaN(centerHeight) ? firstCellHeightOut : centerHeight));
			}
			elevationLapse.setVariableValue(ElevationLapseEquation.INPUT, input[iValue]);
			output[iValue] = (float) elevationLapse.getValue();
		}
		return new Coverage(outputGeometry, output);
	}

	/**
	 * Single-point form. A height held as a coefficient ignores the argument passed for it.
	 */
	public double getTemperatureValue(double inputTemperature, double inputHeight, double outputHeight)
	{
		// set dynamic input (z_, ...)
		if (z_in) elevationLapse.setVariableValue(ElevationLapseEquation.ZIN_VARIABLE, inputHeight);
		if (z_out) elevationLapse.setVariableValue(ElevationLapseEquation.ZOUT_VARIABLE, outputHeight);
		
		// set the value to the elevationLapse of the equation
		elevationLapse.setVariableValue(ElevationLapseEquation.INPUT, inputTemperature);
		return elevationLapse.getValue();
	}
	
	/**
	 * Only the input is updated here. The heights left by the previous call, or 0 initially, still
	 * apply.
	 */
	@Override
    public double convert(double input)
    {
		// set the value to the elevationLapse of the equation
		elevationLapse.setVariableValue(ElevationLapseEquation.INPUT, input);
		return elevationLapse.getValue();
    }

	@Override
    public double reverseConvert(double input)
    {
        return Double.NaN;
    }

    @Override
    public boolean isReversable()
	{
		return false;
	}
    
    @Override
    public void setExtrapolationAllowed(boolean extrapolate) 
    { 
    }

    @Override
	public boolean isExtrapolationAllowed() { return false; }
}
