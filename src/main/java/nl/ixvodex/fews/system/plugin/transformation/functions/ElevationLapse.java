/*
 * Adjusts temperature values for elevation by passing them through an elevation-lapse equation.
 * The factories build that equation from a configuration object, or from the default lapse rate of
 * 0.6 alone. The constructor records whether the equation takes an input and/or output reference
 * elevation. Every conversion method writes its variables into the one shared equation and then
 * calls getValue. Height variables therefore persist between calls, and the order of calls on an
 * instance matters.
 */
package nl.ixvodex.fews.system.plugin.transformation.functions;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import nl.ixvodex.fews.castor.ElevationLapseCoefficientsComplexType;
import nl.ixvodex.fews.castor.types.ElevationLapseCoefficientsComplexTypeUseReferenceElevationType;
import nl.ixvodex.fews.system.data.config.region.ElevationLapseEquation;
import nl.ixvodex.fews.system.data.config.region.Equation;
import nl.ixvodex.fews.system.data.config.region.IConverter;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;

public class ElevationLapse implements IConverter{
    private final Equation elevationLapse;
    /**
     * True when the equation lists the ZIN or ZOUT variable; only then are heights written before
     * evaluation.
     */
    private boolean z_in,z_out;
	
    public static IConverter createFromCastor(ElevationLapseCoefficientsComplexType castorEquations) {
    	HashMap coefficients = new HashMap();

		// With no configuration, only the lapse rate is set, so neither flag becomes true.
		if(castorEquations==null) {
    		//default lapse rate for temperature
    		coefficients.put(ElevationLapseEquation.LAPSERATE_VARIABLE, new Float(0.6f));    		
    	}
    	else{
    		float lapseRate= castorEquations.getTemperatureLapseRate();
    		coefficients.put(ElevationLapseEquation.LAPSERATE_VARIABLE, new Float(lapseRate));
			// The reference elevation goes to one side only; if the setting is neither INPUT nor
			// OUTPUT, only the lapse rate is stored.
			if(castorEquations.getUseReferenceElevation().equals(ElevationLapseCoefficientsComplexTypeUseReferenceElevationType.INPUT)){
				float elevation= castorEquations.getReferenceElevation();
				coefficients.put(ElevationLapseEquation.ZIN_VARIABLE, new Float(elevation));
			}
			else if(castorEquations.getUseReferenceElevation().equals(ElevationLapseCoefficientsComplexTypeUseReferenceElevationType.OUTPUT)){
				float elevation= castorEquations.getReferenceElevation();
				coefficients.put(ElevationLapseEquation.ZOUT_VARIABLE, new Float(elevation));
			}

    	}
		return new ElevationLapse(new ElevationLapseEquation(coefficients));
    }
    
    public static ElevationLapse getInstance() {
    		HashMap coefficients = new HashMap();
    		//default lapse rate for temperature
    		coefficients.put(ElevationLapseEquation.LAPSERATE_VARIABLE, new Float(0.6f));
    	return new ElevationLapse(new ElevationLapseEquation(coefficients)) ;
    }
    
    protected ElevationLapse(Equation equation) {
        if(equation==null)
	    	throw new IllegalArgumentException("equation");
        this.elevationLapse = equation;
        // A non-negative binarySearch result means the name was found; this relies on
        // getInputVariables returning a sorted array.
        z_in= Arrays.binarySearch(elevationLapse.getInputVariables(), ElevationLapseEquation.ZIN_VARIABLE)>= 0;
        z_out= Arrays.binarySearch(elevationLapse.getInputVariables(), ElevationLapseEquation.ZOUT_VARIABLE)>= 0;
    }
    
   public Coverage getTemperatureValue(final Coverage inputCoverage, final Geometry outputGeometry){
  		if (inputCoverage == null) {
  			return null;
  		}
  		if (outputGeometry == null) {
  			return null;
  		}
  		// Output cell i is computed from input cell i, so the two geometries must have equal cell
  		// counts, otherwise null is returned.
  		final int count = inputCoverage.getGeometry().getCellCount();
		final int outputCount = outputGeometry.getCellCount();
		// Fallback heights, used for any cell whose center height is NaN.
		final double firstCellHeightIn =inputCoverage.getGeometry().getFirstCellCenter().getHeight();
		final double firstCellHeightOut =outputGeometry.getFirstCellCenter().getHeight();

  		if (count!=outputCount ){
  				return null;
  		}
		final float input[] = new float[count];
		try {
			inputCoverage.read(input);
		} 
        catch (IOException e) {
        	// A read failure is reported as null instead of propagating the exception.
        	return null;
		}
		final float output[] = new float[count];
		
		for (int iValue = 0; iValue < count; iValue++) {
			if(z_in) {
				double centerHeight = inputCoverage.getGeometry().getCellCenterHeight(iValue);
				// Example: if cell 3 has a NaN height, the first input cell's height is used for
				// it.
				elevationLapse.setVariableValue(ElevationLapseEquation.ZIN_VARIABLE,  (float)(Double.isNaN(centerHeight)?firstCellHeightIn:centerHeight));
			}
			if(z_out) {
				double centerHeight = outputGeometry.getCellCenterHeight(iValue);
				elevationLapse.setVariableValue(ElevationLapseEquation.ZOUT_VARIABLE,  (float)(Double.isNaN(centerHeight)?firstCellHeightOut:centerHeight));
			}
		    elevationLapse.setVariableValue(ElevationLapseEquation.INPUT, input[iValue]);
			output[iValue] = elevationLapse.getValue();
		}
		
        return new Coverage(outputGeometry, output);
	}
    /**
     * The two heights are ignored unless the equation has the matching reference elevation
     * variable.
     */
    public float getTemperatureValue(final float inputTemperature, final float inputHeight,final float outputHeight)
	{
    	if(z_in) {
			elevationLapse.setVariableValue(ElevationLapseEquation.ZIN_VARIABLE,  inputHeight);
		}
		if(z_out) {
			elevationLapse.setVariableValue(ElevationLapseEquation.ZOUT_VARIABLE,  outputHeight);
		}
		elevationLapse.setVariableValue(ElevationLapseEquation.INPUT, inputTemperature);
		return elevationLapse.getValue();
     }

	/**
	 * Sets only the input value, so any height variables keep whatever an earlier call or the
	 * coefficients left.
	 */
	public float convert(float input) {
		elevationLapse.setVariableValue(ElevationLapseEquation.INPUT, input);
		return elevationLapse.getValue();
	}

	/**
	 * No reverse mapping exists: NaN is always returned, consistent with isReversable being false.
	 */
	public float reverseConvert(float input) {
		return Float.NaN;
	}

	public boolean isReversable() {
		return false;
	}

	/**
	 * Extrapolation cannot be enabled; the flag is discarded.
	 */
	public void setExtrapolationAllowed(boolean extrapolate) {
	}

	public boolean isExtrapolationAllowed() {
		return false;
	}

}
