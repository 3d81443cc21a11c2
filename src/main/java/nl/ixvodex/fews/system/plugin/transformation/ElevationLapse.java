package nl.ixvodex.fews.system.plugin.transformation;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;

/**
 * Converts a temperature value which takes the difference in elevation into account.
 * <p>
 *     The conversion equation is: output = input + (z_in - z_out) * lapserate / 100, hence z_out represents the elevation of the target coverage
 *     and z_in the elevation of the reference coverage of the input variable. The lapserate (which normally is expressed in deg/100 m) is a
 *     coefficient of the equation.
 * </p>
 */
public class ElevationLapse {
    /**
     * The equation keeps its variables between calls, so calls on one instance overwrite each
     * other's values.
     */
    private final ElevationLapseEquation elevationLapse;

    /**
     * True only when the elevation is a settable input variable. When it is fixed as a
     * coefficient, setting it would be refused, so it is skipped.
     */
    private boolean z_in;
    private boolean z_out;

    /**
     * The default lapse rate is 0.6. For example, input 10 with z_in 500 and z_out 1500 gives 10 +
     * (500 - 1500) * 0.6 / 100 = 4.
     */
    public static ElevationLapse getInstance() {
        final HashMap<String, Double> coefficients = new HashMap<String, Double>();
        coefficients.put(ElevationLapseEquation.LAPSERATE_VARIABLE, 0.6d);
        return new ElevationLapse(new ElevationLapseEquation(coefficients));
    }

    public ElevationLapse(ElevationLapseEquation elevationLapse) {
        if (elevationLapse == null) {
            throw new IllegalArgumentException("equation");
        }
        this.elevationLapse = elevationLapse;
        z_in = Arrays.asList(this.elevationLapse.getInputVariables()).contains(ElevationLapseEquation.ZIN_VARIABLE);
        z_out = Arrays.asList(this.elevationLapse.getInputVariables()).contains(ElevationLapseEquation.ZOUT_VARIABLE);
    }

    /**
     * Takes the elevation into account to convert the coverage with temperature values to a new coverage.
     * <p>
     * If the number of the coverage does not match the number of the target coverage, <code>null</code> is returned.
     * The elevation of the source and target coverages are determined with <code>getGeometry().getZ()</code>. If the
     * elevation for a source or target "location" is missing (NaN), the elevation of the first value is used.
     * </p>
     * 
     * @param coverageInput the input coverage with temperature information.
     * @param targetGeometry the target geometry for which the values need to be calculated using this conversion.
     * @return a <code>Coverage</code> with the field temperature values.
     */
    public Coverage getTemperatureValue(Coverage coverageInput, Geometry targetGeometry) {
        if (coverageInput == null) {
            return null;
        }
        if (targetGeometry == null) {
            return null;
        }
        final int coverageInputSize = coverageInput.getGeometry().size();
        final int targetGeometrySize = targetGeometry.size();
        // The elevation of the first location is the fallback wherever an elevation is NaN.
        final double defaultZIn = coverageInput.getGeometry().getZ(0);
        final double defaultZOut = targetGeometry.getZ(0);
        if (coverageInputSize != targetGeometrySize) {
            return null;
        }
        final float[] inputValues = new float[coverageInputSize];
        // A failed read yields null rather than an exception.
        try {
            coverageInput.read(inputValues);
        } catch (IOException e) {
            return null;
        }
        final float[] outputValues = new float[coverageInputSize];

        // Source and target locations are paired by index, so both geometries must list locations
        // in the same order.
        for (int index = 0; index < coverageInputSize; index++) {
            if (z_in) {
                double z = coverageInput.getGeometry().getZ(index);
                elevationLapse.setVariableValue(ElevationLapseEquation.ZIN_VARIABLE, (float) (Double.isNaN(z) ? defaultZIn : z));
            }
            if (z_out) {
                double z = targetGeometry.getZ(index);
                elevationLapse.setVariableValue(ElevationLapseEquation.ZOUT_VARIABLE, (float) (Double.isNaN(z) ? defaultZOut : z));
            }
            elevationLapse.setVariableValue(ElevationLapseEquation.INPUT, inputValues[index]);
            outputValues[index] = (float) elevationLapse.getValue();
        }
        
    // NaN is the missing value of the new coverage.
    return new Coverage(targetGeometry, outputValues);
    }

	/**
	 * zIn and zOut are ignored when they are fixed as coefficients of the equation.
	 */
	public double getTemperatureValue(double inputValue, double zIn, double zOut) {
        if (z_in) {
            elevationLapse.setVariableValue(ElevationLapseEquation.ZIN_VARIABLE, zIn);
        }
        if (z_out) {
            elevationLapse.setVariableValue(ElevationLapseEquation.ZOUT_VARIABLE, zOut);
        }
        elevationLapse.setVariableValue(ElevationLapseEquation.INPUT, inputValue);
        return elevationLapse.getValue();
	}

    /**
     * Only the input changes. The elevations from the previous call, or the configured ones, are
     * reused.
     */
    public double convert(final double inputValue) {
        elevationLapse.setVariableValue(ElevationLapseEquation.INPUT, inputValue);
        return elevationLapse.getValue();
    }

    /**
     * Reverse conversion is not provided. This method will always return NaN.
     *
     * @param value value to be reverse transformed
     * @return NaN
     */
    public double reverseConvert(final double value) {
        return Double.NaN;
    }

    /**
     * Not reversible.
     * 
     * @return <code>false</code>
     */
    public boolean isReversable() {
        return false;
    }

    public void setExtrapolationAllowed(boolean allowed) {}
    
    public boolean isExtrapolationAllowed() {
        return false;
    }

	public int getLastFlag() {
		return -1;
	}
}
