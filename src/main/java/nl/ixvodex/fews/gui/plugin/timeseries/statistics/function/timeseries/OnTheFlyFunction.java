package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * The function of an on-the-fly time series, a series whose values the time series dialog
 * evaluates from a formula over other displayed series. The values are put in the series by the
 * dialog, so init has nothing to compute; the formula, with the series written out, tells on-the-fly
 * series apart.
 */
public class OnTheFlyFunction extends TimeSeriesStatisticalFunction {
	private final String distinctDescription;

	public OnTheFlyFunction(String distinctDescription) {
		super(FunctionType.NONE, 0L, false);
		if (distinctDescription == null) throw new IllegalArgumentException("distinctDescription == null");
		this.distinctDescription = distinctDescription;
	}

	@Override
	public void init(TimeSeriesArrays allTSArrays) {
	}

	public String getDistinctDescription() {
		return distinctDescription;
	}
}
