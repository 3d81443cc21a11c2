/*
 * Extends a time series header with a statistical function type and a time text, both fixed at
 * construction, and marks its string form with a Statistics suffix.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;

/**
 * This class extends the {@link FewsTimeSeriesHeader} by a {@link TimeSeriesStatisticalFunction.FunctionType}
 * and a time text.
 */
public class FewsStatisticHeader
	extends FewsTimeSeriesHeader {


    private TimeSeriesStatisticalFunction.FunctionType functionType;
    private String timeText;


	/**
	 * Passes the given header to the superclass constructor; functionType and timeText are stored
	 * as given, null included.
	 */
	public FewsStatisticHeader(FewsTimeSeriesHeader fewsHeader, TimeSeriesStatisticalFunction.FunctionType functionType, String timeText) {
		super(fewsHeader);
		this.functionType = functionType;
		this.timeText = timeText;
	}

    public TimeSeriesStatisticalFunction.FunctionType getFunctionType() {
		return functionType;
	}

    public String getTimeText() {
	 return timeText;
	}

	@Override
    public String toString() {
	    return super.toString() + " Statistics";
	}
}
