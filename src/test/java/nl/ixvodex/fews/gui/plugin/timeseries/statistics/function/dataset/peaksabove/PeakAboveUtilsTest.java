/*
 * Builds three peak series, one with a missing step, one empty and one with two values. It then
 * checks the duration, mean, maximum and ratio arrays that PeakAboveUtils.fillPeakArrays writes
 * into a PeakAboveArrays.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.peaksabove;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

class PeakAboveUtilsTest {

	private static final long HOUR = 3600000L;

	private static TimeSeriesArray array(String name) {
		return new TimeSeriesArray(new TextHeader(name), SimpleEquidistantTimeStep.HOUR);
	}

	@Test
	void onePointPerNonEmptyPeakMeanOverNonMissingSteps() {
		TimeSeriesArray first = array("peak1");
		first.put(0, 2f);
		first.put(HOUR, 4f);
		// The missing step at two hours still counts toward the span of 2 hours, but not toward
		// the mean.
		first.putMissingValue(2 * HOUR);
		TimeSeriesArray peak2 = array("peak2");
		peak2.put(5 * HOUR, 1f);
		peak2.put(17 * HOUR, 5f);
		TimeSeriesArrays peaks = new TimeSeriesArrays(TextHeader.class, 0);
		peaks.add(first);
		peaks.add(array("empty"));
		peaks.add(peak2);
		// Each result array starts empty, and fillPeakArrays fills them from the three peaks.
		PeakAboveArrays result = new PeakAboveArrays(peaks, array("dur"), array("mean"), array("perc"), array("percMax"), array("max"));

		TimeSeriesArray parent = array("parent");
		parent.put(0, 0f);
		// The parent's first time, 0, is where the first point goes.
		PeakAboveUtils.fillPeakArrays(parent, result);

		TimeSeriesArray duration = result.getDurationArray();
		assertEquals(2, duration.size());
		// first peak at the parent's start, the next non-empty one an hour later (the empty one takes no slot)
		assertEquals(2 * HOUR / (24f * HOUR), duration.getValue(duration.indexOfTime(0)), 1e-6);
		// The second peak runs from hour 5 to hour 17, and 12 hours over 24 is 0.5.
		assertEquals(0.5f, duration.getValue(duration.indexOfTime(HOUR)), 1e-6);
		// mean divides by the two non-missing steps only: 6 / 2
		TimeSeriesArray mean = result.getRelativeDifferenceNormalizedMaximumArray();
		assertEquals(3f, mean.getValue(mean.indexOfTime(0)), 1e-6);
		// The largest value of the first peak is 4.
		assertEquals(4f, result.getMaxDifferenceArray().getValue(0), 1e-6);
		assertEquals(0.75f, result.getPercMaxDifferenceArray().getValue(0), 1e-6);
		// The second point of this array comes from the second peak.
		assertEquals(1.2f, result.getRelativeDifferenceNormalizedDurationArray().getValue(1), 1e-6);
	}
}
