/*
 * Builds a one-dimensional Pierson-Moskowitz variance density spectrum over a fixed frequency axis
 * at each calculation step. setFunctionComplexType stores the configuration, and init computes the
 * frequency bins from it once. calculate checks the units of significant wave height and peak
 * period on its first call only, evaluates the spectrum bin by bin with WaveFunctionUtils, and
 * writes the values along with the frequency axis to the output. A NaN height or period gives an
 * all-zero spectrum of matching length.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.wave;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.PiersonMoskowitzSpectrum1DComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarToScalarMapFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.Variable;

public class PiersonMoskowitzSpectrum1DFunction implements Calculation,
                                                  ScalarToScalarMapFunction,
                                                  Initializable,
                                                  FunctionComplexTypeConsumer {
    @Input
    Variable significantWaveHeight = null;
    @Input
    Variable peakWavePeriod = null;
    @Output
    Variable output = null;

    /**
     * Must be set before init, which reads the frequency axis from it.
     */
    private PiersonMoskowitzSpectrum1DComplexType functionComplexType = null;
    /**
     * getAndSet lets only the first calculate call run checkUnits; later calls skip it.
     */
    private final AtomicBoolean unitsChecked = new AtomicBoolean(false);

    // Bin values:
    private double[] bins_freq = null;

    @Override
    public void setFunctionComplexType( FunctionBaseComplexType functionComplexType ) {
        this.functionComplexType = (PiersonMoskowitzSpectrum1DComplexType) functionComplexType;
    }

    @Override
    public void init() throws Exception {
        // Set up frequency:
        final double frequencyLow = functionComplexType.getFrequencyAxis().getFrequencyLow();
        final double frequencyHigh = functionComplexType.getFrequencyAxis().getFrequencyHigh();
        final int frequencyNumBins = functionComplexType.getFrequencyAxis().getFrequencyNumBins();

        // Equal limits are rejected too; the number of bins is passed on unchecked.
        if (frequencyLow >= frequencyHigh)
            throw new IOException("frequencyLow >= frequencyHigh : " + frequencyLow + " >= " + frequencyHigh);

        bins_freq = WaveFunctionUtils.calculateFrequencyAxisValues(frequencyLow, frequencyHigh, frequencyNumBins);
    }

    @Override
    public void calculate() throws Exception {
        // Only check units once:
        if (!unitsChecked.getAndSet(true))
            checkUnits(significantWaveHeight, peakWavePeriod);

        // Input values:
        double[] values;
        // A NaN height or period gives a zero array of the bin length, so the output keeps the
        // same shape as for valid inputs.
        if(Float.isNaN(significantWaveHeight.value) || Float.isNaN(peakWavePeriod.value))
            values = new double[bins_freq.length];
        else
            // Do the 1D spectrum calculation:
            values = calculate(significantWaveHeight.value, peakWavePeriod.value);

        // A single domain axis, the frequency bins converted to float, rebuilt on every call.
        float[][] axesValues = new float[1][];
        axesValues[0] = ArrayConversionUtils.toFloatArray(bins_freq);

        // Set output domainAxisValues (frequency):
        output.domainAxesValues = axesValues;
        // Set output values:
        output.values = ArrayConversionUtils.toFloatArray(values);

    }

    /**
     * Each bin is evaluated on its own from hs, tp and that bin's frequency, so values[f] lines up
     * with bins_freq[f].
     */
    private double[] calculate(final double hs,
                               final double tp) {
        // Values:
        double[] values = new double[bins_freq.length];
        // Loop over frequencies:
        for(int f = 0; f < bins_freq.length; f++)
            values[f] = WaveFunctionUtils.calculate1DPiersonMoskowitzSpectrum(hs, tp, bins_freq[f]);
        return values;
    }

    /**
     * Exact string comparison: only "m" and "s" pass.
     */
    private static void checkUnits(final Variable hs,
                                   final Variable tp) throws Exception {
        if ( !hs.header.getUnit().equals( "m" ) )
            throw new IOException("significantWaveHeight is in " + hs.header.getUnit() + " but should be in m (meters)!" );
        if ( !tp.header.getUnit().equals( "s" ) )
            throw new IOException("peakWavePeriod is in " + tp.header.getUnit() + " but should be in s (seconds) !");
    }

}
