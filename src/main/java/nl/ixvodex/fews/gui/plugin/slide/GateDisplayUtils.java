package nl.ixvodex.fews.gui.plugin.slide;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class GateDisplayUtils {

	private GateDisplayUtils() {
	}

	/**
	 * The arrays without the simulated series (slides are set on external series only).
	 */
	public static TimeSeriesArrays removeSimulated(TimeSeriesArrays arrays) {
		ArrayList<TimeSeriesArray> res = new ArrayList<TimeSeriesArray>();
		for (int i = 0, n = arrays.size(); i < n; i++) {
			TimeSeriesHeader header = arrays.get(i).getHeader();
			if (header instanceof FewsTimeSeriesHeader && ((FewsTimeSeriesHeader) header).getTimeSeriesType().isSimulated()) continue;
			res.add(arrays.get(i));
		}
		return new TimeSeriesArrays(res.toArray(new TimeSeriesArray[res.size()]));
	}

	/**
	 * The view period all the arrays' time series sets have in common at the system time;
	 * Period.ANY_TIME when no array has a view period.
	 */
	public static Period getCommonPeriodFromTimeSeriesSets(long systemTime, TimeSeriesArrays arrays) {
		Period res = Period.ANY_TIME;
		for (int i = 0, n = arrays.size(); i < n; i++) {
			TimeSeriesHeader header = arrays.get(i).getHeader();
			if (!(header instanceof FewsTimeSeriesHeader)) continue;
			RelativePeriod viewPeriod = ((FewsTimeSeriesHeader) header).getTimeSeriesSet().getRelativeViewPeriod();
			if (viewPeriod == null) continue;
			res = res.getCommon(viewPeriod.getPeriod(systemTime));
		}
		return res;
	}
}
