/*
 * Turns each non-empty peak series into five summary numbers and prepares the chart series that
 * show such results. fillPeakArrays walks the peak series in order and gets total, count, mean and
 * maximum from the private helpers. It writes all five values for one peak at one output time,
 * which starts at the parent's first time rounded to the duration array's step. createSerie
 * registers new series and an empty time list under one key in a PeaksAboveXYSeriesMap.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.peaksabove;

import java.util.ArrayList;

import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.jfree.data.xy.XYSeries;

public final class PeakAboveUtils {
	
	private PeakAboveUtils() {
	}
	
	public static void fillPeakArrays(TimeSeriesArray parentArray, PeakAboveArrays peakAboveTimeSeriesArrays) {
		long time = parentArray.getStartTime();
		// make sure we have the exact correct time by rounding to the nearest time step of the duration array
		time = peakAboveTimeSeriesArrays.getDurationArray().getTimeStep().nearestTime(time);

		final TimeSeriesArrays peakTimeSeriesArrays = peakAboveTimeSeriesArrays.getPeakArrays();
		final int numberOfArrays = peakTimeSeriesArrays.size();
		for(int i = 0; i<numberOfArrays; i++) {
			final TimeSeriesArray peakArray = peakTimeSeriesArrays.get(i);
			if (!peakArray.isEmpty()) {
				float totalOfArray = calculateTotal(peakArray);
				// The period length is divided as milliseconds per day, so a 36-hour peak gives
				// 129600000 / 86400000 = 1.5 days.
				float durationInDays = (float)(peakArray.getPeriod().getDuration() / (1000.0 * 60 * 60 * 24));
				// The total skips missing values, so this divides by the number of non-missing
				// entries only.
				final int valueCount = calculateNonMissingCount(peakArray);
				float meanValue = valueCount == 0 ? 0f : totalOfArray / (float)valueCount;
				float maxDifference = calculateMaxDifference(peakArray);
				float percDifference = 0;
				float meanMaxDifference = 0;
				// Keeps both ratios at 0 when the maximum is 0 or missing, instead of dividing by it.
				if (maxDifference != 0f && !Float.isNaN(maxDifference)) {
					percDifference = totalOfArray / maxDifference;
					meanMaxDifference = meanValue / maxDifference;
				}
				
				peakAboveTimeSeriesArrays.getDurationArray().putOriginal(time, durationInDays);
				peakAboveTimeSeriesArrays.getRelativeDifferenceNormalizedMaximumArray().putOriginal(time, meanValue);
				peakAboveTimeSeriesArrays.getRelativeDifferenceNormalizedDurationArray().putOriginal(time, percDifference);
                peakAboveTimeSeriesArrays.getMaxDifferenceArray().putOriginal(time, maxDifference);
				peakAboveTimeSeriesArrays.getPercMaxDifferenceArray().putOriginal(time, meanMaxDifference);
				
				// Output times are spaced one hour apart per written peak, and empty peaks do not
				// advance the time: with peaks A, empty, B, the values for B land one hour after
				// A.
				time += 60*60*1000L;
			}
		}
	}

	/**
	 * Takes the maximum over the peak's float values and its own times, skipping NaN entries; the
	 * caller checks for a NaN or zero result before dividing by it.
	 */
	private static float calculateMaxDifference(final TimeSeriesArray peakArray) {
		float[] values = peakArray.toFloatArray();
		long[] times = peakArray.toTimesArray();
		return StatisticFunctions.MAX_SKIP_NAN.calc(values, TimeSeriesUtils.createTimesIterator(peakArray, times));
	}

	/**
	 * Counts entries the array does not flag as missing; as the mean's divisor, four entries with
	 * one missing give mean = total / 3.
	 */
	private static int calculateNonMissingCount(final TimeSeriesArray peakArray) {
		int count = 0;
		for(int i = 0; i<peakArray.size(); i++) {
			if (!peakArray.isMissingValue(i)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Adds only non-missing entries, the same ones calculateNonMissingCount counts, so total and
	 * count describe one set of values.
	 */
	private static float calculateTotal(final TimeSeriesArray peakArray) {
		float sum = 0;
		for(int i = 0; i<peakArray.size(); i++) {
			if (!peakArray.isMissingValue(i)) {
				sum += peakArray.getValue(i);
			}
		}
		return sum;
	}
	
	/**
	 * Midpoint of the peak: the span is halved before it is added to the start, so start 0 h and
	 * end 6 h give 3 h; integer division drops an odd millisecond.
	 */
	public static long calculatePeakTime(final TimeSeriesArray peakArray) {
		final long time = peakArray.getStartTime() + (peakArray.getEndTime() - peakArray.getStartTime()) / 2;
		return time;
	}

	/**
	 * The false argument turns off auto-sorting, so points keep the order they are added in; an
	 * existing key has its series and list replaced in all four maps.
	 */
	public static void createSerie(final Comparable key, final PeaksAboveXYSeriesMap peaksAboveXYSeriesMap) {
		final XYSeries durXYSeries = new XYSeries(key, false);
        final XYSeries maxDiffXYSeries = new XYSeries(key, false);
		final XYSeries percXYSeries = new XYSeries(key, false);
		peaksAboveXYSeriesMap.getSeriesMap().put(key, durXYSeries);
        peaksAboveXYSeriesMap.getMaxDifferenceSeriesMap().put(key, maxDiffXYSeries);
		peaksAboveXYSeriesMap.getPercMaxDifferenceSeriesMap().put(key, percXYSeries);
		peaksAboveXYSeriesMap.getPeakTimeArrayMap().put(key, new ArrayList<Long>());
	}

}
