/*
 * Builds a two-dimensional directional wave spectrum by multiplying a JONSWAP frequency spectrum
 * with a cosine-power spreading function centred on the mean direction. init computes the
 * frequency bins and direction bins from the configuration, along with the direction bins in
 * radians for the cosine. calculate checks all five input units on its first call only, derives
 * the spreading exponent and normalising coefficient from the directional spreading, and fills a
 * flat array ordered frequency-major. That array and both axes are written to the output.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.wave;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.Spectrum2DComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarToScalarMapFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.commons.math3.special.Gamma;

public class Spectrum2DFunction implements Calculation,
                                           ScalarToScalarMapFunction,
                                           Initializable,
                                           FunctionComplexTypeConsumer {
    @Input
    Variable significantWaveHeight = null;
    @Input
    Variable peakWavePeriod = null;
    @Input
    Variable peakShapeGamma = null;
    @Input
    Variable direction = null;
    @Input
    Variable directionalSpreading = null;
    
    @Output
    Variable output = null;

    private Spectrum2DComplexType functionComplexType = null;
    private final AtomicBoolean unitsChecked = new AtomicBoolean(false);

    // Bin values:
    private double[] bins_freq = null;
    /**
     * Direction bin values as returned by WaveFunctionUtils; they are reported as the second
     * output axis, while bins_dir_rad holds their radian form for the cosine.
     */
    private int[]    bins_dir = null;
    private double[] bins_dir_rad = null;

    private static final double DEGREES_TO_RADIANS = Math.PI / 180.0;
    private static final double TWO_PI = 2.0 * Math.PI;

    @Override
    public void setFunctionComplexType( FunctionBaseComplexType functionComplexType ) {
        this.functionComplexType = (Spectrum2DComplexType) functionComplexType;
    }

    @Override
    public void init() throws Exception {
        // Set up frequency:
        final double frequencyLow = functionComplexType.getFrequencyAxis().getFrequencyLow();
        final double frequencyHigh = functionComplexType.getFrequencyAxis().getFrequencyHigh();
        final int frequencyNumBins = functionComplexType.getFrequencyAxis().getFrequencyNumBins();
        // Unlike the one-dimensional functions, no low-below-high check is made before building
        // the frequency bins.
        bins_freq = WaveFunctionUtils.calculateFrequencyAxisValues( frequencyLow, frequencyHigh, frequencyNumBins );

        // Set up directions:
        final int directionalResolution = functionComplexType.getDirectionAxis().getDirectionalResolution();
        bins_dir = WaveFunctionUtils.calculateDirectionAxisValues( directionalResolution );
        bins_dir_rad = WaveFunctionUtils.directionBinsToRadians( bins_dir );
    }

    /**
     * The frequency spectrum is computed once per call, then spread over every direction bin.
     */
    @Override
    public void calculate() throws Exception {
        // Only check units once:
        if (!unitsChecked.getAndSet(true))
            checkUnits(significantWaveHeight, peakWavePeriod, peakShapeGamma, direction, directionalSpreading);
        // Do the directional spectrum calculation:
        // Frequency spectrum:
        double[] spectrum;
        // A NaN height or period gives a zero frequency spectrum, so every directional value
        // becomes zero while the loops still run.
        if(Float.isNaN(significantWaveHeight.value) || Float.isNaN(peakWavePeriod.value))
            spectrum = new double[bins_freq.length];
        else
            spectrum = WaveFunctionUtils.calculate1DJonswapSpectrum(significantWaveHeight.value, peakWavePeriod.value, peakShapeGamma.value, bins_freq);
        // Directional spread:
        final double exponent = calculateSpreadingExponent(directionalSpreading.value);
        final double coefficient = calculateSpreadingCoefficient(directionalSpreading.value);
        // Values:
        float[] values = new float[bins_dir.length * bins_freq.length];
        // omega is 2 pi times the bin frequency, so 0.1 gives about 0.628.
        double omega, sdf, angleRad, dsf;
        // Loop over frequencies:
        for(int f = 0; f < bins_freq.length; f++) {
            // Angular frequency:
            omega = TWO_PI * bins_freq[f];
            // Actual direction rad:
            angleRad = DEGREES_TO_RADIANS * (direction.value % 360);
            // Variance density spectrum:
            sdf = spectrum[f];
            // Loop over directions:
            for(int d = 0; d < bins_dir.length; d++ ) {
                // Spreading function:
                dsf = Math.cos(bins_dir_rad[d] - angleRad);
                // Only positive cosines are raised to the exponent. A bin more than 90 degrees
                // from the mean direction has a negative cosine and is clipped to 0, so a bin 180
                // degrees away contributes nothing.
                if(dsf > 0)
                    dsf = MathUtils.pow(dsf, exponent);
                if( dsf < 0 )
                    dsf = 0.0;
                dsf *= coefficient;
                // Variance density directional spectrum:
                double vds = sdf * dsf * omega;
                // The extra factor 2 pi times pi / 180 is about 0.1097 and applies to every value.
                vds = vds * TWO_PI * Math.PI / 180.0;

                // The flat index is frequency-major: with 36 direction bins, f = 2 and d = 5 land
                // at 77.
                values[f * bins_dir.length + d] = (float) vds;
            }
        }
        // Axis 0 is frequency and axis 1 is direction, matching the f * bins_dir.length + d layout
        // of values.
        float[][] axesValues = new float[2][];
        axesValues[0] = ArrayConversionUtils.toFloatArray(bins_freq);
        axesValues[1] = ArrayConversionUtils.toFloatArray(bins_dir);

        // Set output domainAxisValues (frequency):
        output.domainAxesValues = axesValues;
        // Set output values:
        output.values = values;


    }

    /**
     * Converts the spreading to radians, raises it to the power -2 and subtracts 2, flooring the
     * result at 1. A spreading of 30 gives 0.5236 rad and about 1.65, 10 gives about 30.8, and 60
     * gives about -1.09, which is raised to 1.
     */
    private static double calculateSpreadingExponent(final double spreading) {
        double exponent = -2.0 + MathUtils.pow(DEGREES_TO_RADIANS * spreading, -2.0 );
        if (exponent < 1.0)
            exponent = 1.0;
        return exponent;
    }

    /**
     * Recomputes the exponent S and returns the normalising coefficient of the spreading function.
     * Below 12 it uses 2^S Γ(S/2+1)^2 / (π Γ(S+1)), so S = 1 gives 2 × 0.7854 / π = 0.5. From 12
     * upward it uses sqrt(S / 2π) / (1 - 1/(4S)) instead.
     */
    private static double calculateSpreadingCoefficient(final double spreading) {
        // Exponent:
        final double S = calculateSpreadingExponent(spreading);

        // Coefficient:
        double coefficient;
        if( S < 12 )
            coefficient = MathUtils.pow(2.0, S ) * MathUtils.pow(Gamma.gamma((S / 2.0) + 1.0), 2.0) / (Math.PI * Gamma.gamma(S + 1.0));
        else // S >= 12
            coefficient = Math.sqrt(S / 2.0 / Math.PI) / (1.0 - (1.0 / (4.0 * S)));

        return coefficient;
    }

    /**
     * Exact string comparison; the two angle inputs accept either "degree" or "degrees", and every
     * other input has exactly one accepted spelling.
     */
    private static void checkUnits(final Variable hs,
                                   final Variable tp,
                                   final Variable gamma,
                                   final Variable direction,
                                   final Variable directionalSpreading) throws Exception {
        if ( !hs.header.getUnit().equals( "m" ) )
            throw new IOException("significantWaveHeight is in " + hs.header.getUnit() + " but should be in m (meters)!" );
        if ( !tp.header.getUnit().equals( "s" ) )
            throw new IOException("peakWavePeriod is in " + tp.header.getUnit() + " but should be in s (seconds) !");
        if ( !gamma.header.getUnit().equals( "-" ) )
            throw new IOException("peakShapeGamma is in " + gamma.header.getUnit() + " but should be dimensionless !");
        if ( !direction.header.getUnit().equals( "degree" ) && !direction.header.getUnit().equals( "degrees" ) )
            throw new IOException("direction is in " + direction.header.getUnit() + " but should be in degrees !");
        if ( !directionalSpreading.header.getUnit().equals( "degree" ) && !directionalSpreading.header.getUnit().equals( "degrees" ) )
            throw new IOException("directionalSpreading is in " + directionalSpreading.header.getUnit() + " but should be in degrees !");
    }


}
