package nl.ixvodex.fews.gui.plugin.slide;

import java.util.Arrays;

import nl.ixvodex.util.Period;

/**
 * The settings of a slide as actions: at each time the slide has reached the action's level. A move
 * starts the up/down time span of the slide properties before that time and runs linearly from
 * the previous level (the start value for the first action). The chart series is the resulting
 * level curve: a point where each move starts and one where it ends.
 */
public class SlideDataSet {
	private final long[] times;
	private final float[] values;
	private final Period viewPeriod;
	private final float startValue;
	private final SlideProperties slideProperties;
	private long[] chartTimes;
	private float[] chartValues;

	public SlideDataSet(long[] times, float[] values, Period viewPeriod, float startValue, SlideProperties slideProperties) {
		if (times.length != values.length) throw new IllegalArgumentException("times.length != values.length");
		this.times = times;
		this.values = values;
		this.viewPeriod = viewPeriod;
		this.startValue = startValue;
		this.slideProperties = slideProperties;
		createChartSeries();
	}

	/**
	 * New settings for the period: the slide moves to its default open/close level at the start of
	 * the period and back to the preceding value at its end.
	 */
	public SlideDataSet(Period period, Period viewPeriod, float precedingValue, SlideProperties slideProperties) {
		this(new long[]{shift(period.getStartTime(), slideProperties), shift(period.getEndTime(), slideProperties)},
				new float[]{slideProperties.getDefaultOpenCloseValue(), precedingValue}, viewPeriod, precedingValue, slideProperties);
	}

	/**
	 * The actions of a level curve as createChartSeries makes it: the first value is the start
	 * value, every point whose value differs from the point before is an action; missing values
	 * are left out. A curve that does not change is one action at its last time.
	 */
	public static SlideDataSet createFromChartSeries(long[] chartTimes, float[] chartValues, Period viewPeriod, SlideProperties slideProperties) {
		long[] times = new long[chartTimes.length];
		float[] values = new float[chartTimes.length];
		int n = 0;
		float startValue = Float.NaN;
		float level = Float.NaN;
		long lastTime = Long.MIN_VALUE;
		for (int i = 0; i < chartTimes.length; i++) {
			if (Float.isNaN(chartValues[i])) continue;
			lastTime = chartTimes[i];
			if (Float.isNaN(startValue)) {
				startValue = chartValues[i];
			} else if (chartValues[i] != level) {
				times[n] = chartTimes[i];
				values[n++] = chartValues[i];
			}
			level = chartValues[i];
		}
		if (n == 0 && lastTime != Long.MIN_VALUE) {
			times[0] = lastTime;
			values[0] = level;
			n = 1;
		}
		return new SlideDataSet(Arrays.copyOf(times, n), Arrays.copyOf(values, n), viewPeriod, startValue, slideProperties);
	}

	private static long shift(long time, SlideProperties slideProperties) {
		long timeSpan = slideProperties.getUpDownTimeSpan();
		if (timeSpan == Long.MIN_VALUE) return time;
		return time + timeSpan;
	}

	/**
	 * Times that do not come after the previous point are left out: the slide cannot move back in
	 * time.
	 */
	private void createChartSeries() {
		long timeSpan = slideProperties.getUpDownTimeSpan();
		long[] resTimes = new long[2 * times.length];
		float[] resValues = new float[2 * times.length];
		int n = 0;
		float level = Float.isNaN(startValue) ? 0f : startValue;
		for (int i = 0; i < times.length; i++) {
			long moveStart = timeSpan == Long.MIN_VALUE ? times[i] : times[i] - timeSpan;
			if (moveStart < times[i] && (n == 0 || moveStart > resTimes[n - 1])) {
				resTimes[n] = moveStart;
				resValues[n++] = level;
			}
			if (n == 0 || times[i] > resTimes[n - 1]) {
				resTimes[n] = times[i];
				resValues[n++] = values[i];
			}
			level = values[i];
		}
		chartTimes = Arrays.copyOf(resTimes, n);
		chartValues = Arrays.copyOf(resValues, n);
	}

	public int size() {
		return times.length;
	}

	public long getTime(int index) {
		return times[index];
	}

	public float getValue(int index) {
		return values[index];
	}

	public float getStartValue() {
		return startValue;
	}

	public Period getViewPeriod() {
		return viewPeriod;
	}

	public SlideProperties getSlideProperties() {
		return slideProperties;
	}

	public long[] getChartTimes() {
		return chartTimes;
	}

	public float[] getChartValues() {
		return chartValues;
	}

	public int getChartValuesLength() {
		return chartValues.length;
	}
}
