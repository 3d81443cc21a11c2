/*
 * Static helpers for Gaussian smoothing of a time series around a centre time. Each uses b, the
 * rounded bandwidth, and a window of 4 * b steps on each side, which is 8 * b + 1 points.
 * calculateReducedBandWidth returns how many points to drop from both ends so that no missing or
 * NaN point is used. calculateNorm sums the weights over the remaining points, and
 * calculateSmoothedValue divides each weight by that sum, so both must get the same bandwidth,
 * time and trim.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.filter.gaussian;

import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

public class FilterGaussianFunctionUtil {

	/**
	 * The weight is exp(-(dt / w)^2), so at dt = w it is e^-1, about 0.37.
	 */
	public static double calculateNormAtTimeStep(final long timeCentre, final long time, final double windowWidth) {
		// CheckStyle:LineLength OFF
		final double norm = Math.exp(-1.0 * (time - timeCentre) * (time - timeCentre) / (windowWidth * windowWidth));
		// CheckStyle:LineLength On
		return norm;
	}

	public static int calculateReducedBandWidth(final TimeSeriesArray timeSeries, final long time, final double bandwidth) {
		int lastMissingOrNanpointInMovingWindow = -1;
		final int maximumBandWidth;
		final int b;
		final TimeStep timeStepTimeSeries;
		final long startTime;
		b = MathUtils.round(bandwidth); // integer band width

		maximumBandWidth = 4 * b; // assume behaves zero after 4 windowWidth
		timeStepTimeSeries = timeSeries.getTimeStep();
		startTime = time - 4 * (b * timeStepTimeSeries.getMaximumStepMillis());
		// A gap at index i in the first half forces a trim of i + 1; a gap in the second half is
		// first mirrored to 8b - i. Example b = 1 (9 points, centre 4): a gap at i = 6 mirrors to
		// 2, giving a trim of 3 so that only points 3 to 5 are used. A gap at the centre gives a
		// trim of 5.
		for (int i = 0; i < (2 * maximumBandWidth + 1); i++) {
			final int indxPnt = timeSeries.indexOfTime(startTime + (timeStepTimeSeries.getMaximumStepMillis() * i));
			if (indxPnt==-1 || Float.isNaN(timeSeries.getValue(indxPnt))) {
				if (i<maximumBandWidth) {
					if (i>lastMissingOrNanpointInMovingWindow) lastMissingOrNanpointInMovingWindow=i;
				} else {
					final int indexPntFlippedFirstPart = maximumBandWidth - (i - maximumBandWidth);
					if (indexPntFlippedFirstPart > lastMissingOrNanpointInMovingWindow) {
						lastMissingOrNanpointInMovingWindow = indexPntFlippedFirstPart;
					}
				}
			}
		}
		if (lastMissingOrNanpointInMovingWindow != -1) return (lastMissingOrNanpointInMovingWindow + 1);
		else return 0;
	}

	public static double calculateNorm(final long timeStepMillis, final double bandwidth, final long time,
			final int indexMissingOrNanInMovingWindow) {
		int b;
		int maximumBandWidth;
		double norm;
		long bandWidthMillis;
		long startTime;
		b = MathUtils.round(bandwidth); // integer band width
		norm = 0;
		maximumBandWidth = 2 * (4 * b) + 1; // assume behaves zero after 4 windowWidth
		bandWidthMillis = b * timeStepMillis;
		// The kernel width uses the unrounded bandwidth, while the window length uses the rounded
		// b.
		double fExact = bandwidth * (timeStepMillis);
		startTime = time - 4 * bandWidthMillis;
		for (int i = indexMissingOrNanInMovingWindow; i < (maximumBandWidth
				- indexMissingOrNanInMovingWindow); ++i) {
			norm = norm + calculateNormAtTimeStep(time, (startTime + (timeStepMillis * i)), fExact);
		}
		return norm;
	}

	public static double calculateSmoothedValue(final TimeSeriesArray timeSeries, final long time, final double bandwidth
			, final double norm
			, final int indexMissingOrNanInMovingWindow) {
		double value;
		int b;
		TimeStep timeStep;
		long bandWidthMillis, startTime;
		int maximumBandWidth;
		b = MathUtils.round(bandwidth); // integer band width
		timeStep = timeSeries.getTimeStep();
		maximumBandWidth = 2 * (4 * b) + 1; // assume behaves zero after 4 windowWidth
		bandWidthMillis = b * timeStep.getMaximumStepMillis();
		// A trim that leaves no points, as after a gap at the centre (5 >= 9 - 5), yields NaN
		// instead of an empty sum.
		if (indexMissingOrNanInMovingWindow >= (maximumBandWidth - indexMissingOrNanInMovingWindow)) return Float.NaN;
		value = 0;
		startTime = time - 4 * bandWidthMillis;
		for (int i = indexMissingOrNanInMovingWindow; i < (maximumBandWidth
				- indexMissingOrNanInMovingWindow); ++i) {
			final long currTime = startTime + (timeStep.getMaximumStepMillis() * i);
			// Dividing each weight by norm makes the weights over the used points sum to 1.
			value = value + (timeSeries.getValue(timeSeries.indexOfTime(currTime))
					* (FilterGaussianFunctionUtil.calculateNormAtTimeStep(time, currTime, bandwidth * timeStep
					.getMaximumStepMillis()) / norm));
		}
		return value;
	}

}
