/*
 * Builds a one-dimensional JONSWAP variance density spectrum over a fixed frequency axis at each
 * calculation step. setFunctionComplexType stores the configuration, and init, which needs it,
 * computes the frequency bins once from it. calculate checks input units on its first call only,
 * computes the spectrum from significant wave height, peak period and peak-shape gamma, and writes
 * the values together with the frequency axis to the output. A NaN height or period produces an
 * all-zero spectrum of the same length.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.wave;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.JonswapSpectrum1DComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarToScalarMapFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.Variable;

public class JonswapSpectrum1DFunction implements Calculation,
                                                  ScalarToScalarMapFunction,
                                                  Initializable,
                                                  FunctionComplexTypeConsumer {
    @Input
    Variable significantWaveHeight = null;
    @Input
    Variable peakWavePeriod = null;
    @Input
    Variable peakShapeGamma = null;
    @Output
    Variable output = null;

    /**
     * Must be set before init, which reads the frequency axis from it.
     */
    private JonswapSpectrum1DComplexType functionComplexType = null;
    /**
     * getAndSet lets only the first calculate call check units; later calls skip the check even if
     * the headers change.
     */
    private final AtomicBoolean unitsChecked = new AtomicBoolean(false);

    // Bin values:
    private double[] bins_freq = null;

    @Override
    public void setFunctionComplexType( FunctionBaseComplexType functionComplexType ) {
        this.functionComplexType = (JonswapSpectrum1DComplexType) functionComplexType;
    }

    @Override
    public void init() throws Exception {
        // Set up frequency:
        final double frequencyLow = functionComplexType.getFrequencyAxis().getFrequencyLow();
        final double frequencyHigh = functionComplexType.getFrequencyAxis().getFrequencyHigh();
        final int frequencyNumBins = functionComplexType.getFrequencyAxis().getFrequencyNumBins();

        // Equal limits are rejected as well; the bin count is not checked here.
        if (frequencyLow >= frequencyHigh)
            throw new IOException("frequencyLow >= frequencyHigh : " + frequencyLow + " >= " + frequencyHigh);

        bins_freq = WaveFunctionUtils.calculateFrequencyAxisValues(frequencyLow, frequencyHigh, frequencyNumBins);
    }

    @Override
    public void calculate() throws Exception {
        // Only check units once:
        if (!unitsChecked.getAndSet(true))
            checkUnits(significantWaveHeight, peakWavePeriod, peakShapeGamma);
        
        // Input values:
        double[] values;
        // A NaN height or period yields zeros with the same length as the axis, so the output
        // shape stays fixed. A NaN gamma is not tested here and is passed on.
        if(Float.isNaN(significantWaveHeight.value) || Float.isNaN(peakWavePeriod.value))
            values = new double[bins_freq.length];
        else
            // Do the 1D spectrum calculation:
            values = WaveFunctionUtils.calculate1DJonswapSpectrum(significantWaveHeight.value, peakWavePeriod.value, peakShapeGamma.value, bins_freq);

        // A single domain axis, the frequency bins converted to float, rebuilt on every call.
        float[][] axesValues = new float[1][];
        axesValues[0] = ArrayConversionUtils.toFloatArray(bins_freq);

        // Set output domainAxisValues (frequency):
        output.domainAxesValues = axesValues;
        // Set output values:
        output.values = ArrayConversionUtils.toFloatArray(values);

    }

    /**
     * Units are compared as exact strings, so "m", "s" and "-" are the only accepted spellings;
     * "meter" or "sec" fail with IOException.
     */
    private static void checkUnits(final Variable hs,
                                   final Variable tp,
                                   final Variable gamma) throws Exception {
        if ( !hs.header.getUnit().equals( "m" ) )
            throw new IOException("significantWaveHeight is in " + hs.header.getUnit() + " but should be in m (meters)!" );
        if ( !tp.header.getUnit().equals( "s" ) )
            throw new IOException("peakWavePeriod is in " + tp.header.getUnit() + " but should be in s (seconds) !");
        if ( !gamma.header.getUnit().equals( "-" ) )
            throw new IOException("peakShapeGamma is in " + gamma.header.getUnit() + " but should be dimensionless !");
    }
}
