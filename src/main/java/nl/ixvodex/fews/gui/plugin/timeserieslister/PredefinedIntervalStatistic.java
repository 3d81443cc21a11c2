package nl.ixvodex.fews.gui.plugin.timeserieslister;

import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.IntervalStatistic;

/**
 * The interval statistics that can be asked for by name (the web service's interval statistics
 * request): those of the explorer's interval statistics dialog, named by their local name.
 */
public enum PredefinedIntervalStatistic {
	NUMBER_OF_VALUES(IntervalStatistic.NUMBER_OF_VALUES),
	PERCENTAGE_AVAILABLE(IntervalStatistic.PERCENTAGE_AVAILABLE),
	PERCENTAGE_RELIABLE(IntervalStatistic.PERCENTAGE_RELIABLE),
	PERCENTAGE_UNRELIABLE(IntervalStatistic.PERCENTAGE_UNRELIABLE),
	PERCENTAGE_DOUBTFUL(IntervalStatistic.PERCENTAGE_DOUBTFUL),
	PERCENTAGE_SOFT_MIN(IntervalStatistic.PERCENTAGE_SOFT_MIN),
	PERCENTAGE_HARD_MIN(IntervalStatistic.PERCENTAGE_HARD_MIN),
	PERCENTAGE_SOFT_MAX(IntervalStatistic.PERCENTAGE_SOFT_MAX),
	PERCENTAGE_HARD_MAX(IntervalStatistic.PERCENTAGE_HARD_MAX),
	PERCENTAGE_RATE_OF_CHANGE(IntervalStatistic.PERCENTAGE_RATE_OF_CHANGE),
	PERCENTAGE_OSCILLATION(IntervalStatistic.PERCENTAGE_OSCILLATION),
	PERCENTAGE_SAME_READING(IntervalStatistic.PERCENTAGE_SAME_READING),
	NUMBER_OF_PERIODS_SAME_READING(IntervalStatistic.NUMBER_OF_PERIODS_SAME_READING),
	MINIMUM(IntervalStatistic.MINIMUM),
	MAXIMUM(IntervalStatistic.MAXIMUM),
	MEAN(IntervalStatistic.MEAN),
	ABOVE_THRESHOLD(IntervalStatistic.ABOVE_THRESHOLD),
	BELOW_THRESHOLD(IntervalStatistic.BELOW_THRESHOLD);

	private final IntervalStatistic intervalStatistic;

	PredefinedIntervalStatistic(IntervalStatistic intervalStatistic) {
		this.intervalStatistic = intervalStatistic;
	}

	/**
	 * The statistic of the local name; null when no statistic has that name.
	 */
	public static PredefinedIntervalStatistic getByName(String name) {
		for (PredefinedIntervalStatistic statistic : values()) {
			if (statistic.getLocalName().equals(name)) return statistic;
		}
		return null;
	}

	public String getLocalName() {
		return intervalStatistic.getLocalName();
	}

	/**
	 * The TimeSeriesInfoIntervalStatistics constant of the statistic.
	 */
	public int getIntervalStatisticFlag() {
		return (int) intervalStatistic.getIntervalStatisticFlag();
	}
}
