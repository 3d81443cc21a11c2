/*
 * Builds spectral wave axes and densities: a geometric frequency axis, an evenly stepped direction
 * axis in degrees with a radian conversion, and one-dimensional Pierson-Moskowitz and JONSWAP
 * densities. The public JONSWAP method evaluates the Pierson-Moskowitz density per bin and passes
 * it to a private overload that applies the peak-enhancement factor. Both convert the bin to
 * radians per second and take 2π times the reciprocal of the peak argument.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.wave;

import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;

public final class WaveFunctionUtils {
	private static final double TWO_PI = 2 * Math.PI;

	private WaveFunctionUtils() {
	}

	static double[] calculateFrequencyAxisValues(double frequencyLow, double frequencyHigh, int binCount) throws IOException {
		if (frequencyLow >= frequencyHigh)
			throw new IOException("frequencyLow >= frequencyHigh : " + frequencyLow + " >= " + frequencyHigh);

		double[] frequencies = new double[binCount + 1];
		frequencies[0] = frequencyLow;
		// Each interior value is the previous one times (high/low)^(1/binCount), so low=0.05,
		// high=0.4, binCount=3 gives 0.05, 0.1, 0.2, and the last slot is then set to high exactly
		// (0.4) so rounding cannot drift.
		for (int i = 1; i < binCount; i++)
			frequencies[i] = frequencies[i - 1] * MathUtils.pow(frequencyHigh / frequencyLow, 1f / binCount);
		frequencies[binCount] = frequencyHigh;
		return frequencies;
	}

	static int[] calculateDirectionAxisValues(int directionalResolution) throws IOException {
		if (!(directionalResolution < 360))
			throw new IOException("directionalResolution >= 360: " + directionalResolution + " >= 360");

		ArrayList<Integer> list = new ArrayList<Integer>(100);
		// Angles start at 0 and step by directionalResolution while below 360, so a step of 30
		// gives 12 values, 0 to 330.
		for (int angle = 0; angle < 360; angle += directionalResolution)
			list.add(angle);
		return IntArrayUtils.unbox(Clasz.boxedIntegers.newArrayFrom(list));
	}

	static double[] directionBinsToRadians(int[] directionDegrees) {
		final double deg2rad = Math.PI / 180;
		final double[] directionRadians = new double[directionDegrees.length];
		for (int i = 0; i < directionDegrees.length; i++)
			directionRadians[i] = deg2rad * directionDegrees[i];
		return directionRadians;
	}

	static double calculate1DPiersonMoskowitzSpectrum(double waveHeightM0, double peakFrequency, double frequencyBin) {
		peakFrequency = TWO_PI * (1.0 / peakFrequency);  /* radians per second */
		frequencyBin *= TWO_PI;

		double spectralDensityValue = 0;
		double temp = 1.25 * MathUtils.pow(peakFrequency, 4) / MathUtils.pow(frequencyBin, 4);
		// When temp is 10 or more, exp(-temp) is below about 4.5e-5, so the density is left at 0.
		if (!(temp >= 10))  /*  else value very small */
			spectralDensityValue = (0.3125 * MathUtils.pow(waveHeightM0, 2) * MathUtils.pow(peakFrequency, 4) * MathUtils.pow(frequencyBin, -5)) * Math.exp(-temp);
		return spectralDensityValue;
	}

	static double[] calculate1DJonswapSpectrum(double waveHeightM0, double peakFrequency, double gammaShape, double[] frequencyBins) {
		double[] spectralDensityValues = new double[frequencyBins.length];
		for (int i = 0; i < frequencyBins.length; i++)
			spectralDensityValues[i] = calculate1DJonswapSpectrum(
					calculate1DPiersonMoskowitzSpectrum(waveHeightM0, peakFrequency, frequencyBins[i]),
					peakFrequency,
					frequencyBins[i],
					gammaShape);
		return spectralDensityValues;
	}

	private static double calculate1DJonswapSpectrum(double piersonMoskowitzSpectralDensity, double frequencyPeak, double frequencyBin, double gammaShape) {
		/* radians per second */

		frequencyPeak = TWO_PI * (1.0 / frequencyPeak);
		frequencyBin = TWO_PI * frequencyBin;

		// Spectral width is 0.07 at or below the peak and 0.09 above it; once a exceeds 10,
		// gamma^exp(-a) is within gamma^4.5e-5 of 1, so it is taken as 1.
		final double sigma = frequencyBin <= frequencyPeak ? 0.07f : 0.09;
		final double exponent1 = MathUtils.pow((frequencyBin - frequencyPeak) / (sigma * frequencyPeak), 2);
		final double a = exponent1 * 0.5f;
		final double b = gammaShape;
		final double exponent2;
		if (a <= 10)
			exponent2 = MathUtils.pow(b, Math.exp(-a));
		else
			exponent2 = 1;
		// c depends only on gammaShape; the result is scaled by 1/(5c) and divided by the bin
		// frequency in radians per second.
		final double c = 0.06533 * MathUtils.pow(gammaShape, 0.8015) + 0.13467;
		return (1 / (5 * c)) * piersonMoskowitzSpectralDensity * exponent2 / frequencyBin;
	}
}
