package nl.ixvodex.fews.gui.explorer;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * The time series that were copied in the explorer's displays (for example from a grid display),
 * newest first, so that they can be pasted later. At most MAX_HISTORY selections are kept.
 */
public class FewsExplorerClipBoard {

	private static final int MAX_HISTORY = 10;

	private final ArrayList<ArrayList<TimeSeriesHeader>> historySelectedHeaders = new ArrayList<ArrayList<TimeSeriesHeader>>();

	public synchronized void setSelectedTimeSeriesHeader(FewsTimeSeriesHeaders timeSeriesHeaders) {
		if (timeSeriesHeaders == null) throw new IllegalArgumentException("timeSeriesHeaders == null");
		ArrayList<TimeSeriesHeader> headers = new ArrayList<TimeSeriesHeader>(timeSeriesHeaders.size());
		for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) headers.add(timeSeriesHeaders.get(i));
		historySelectedHeaders.add(0, headers);
		while (historySelectedHeaders.size() > MAX_HISTORY) historySelectedHeaders.remove(historySelectedHeaders.size() - 1);
	}

	/**
	 * The copied selections, newest first; a copy, so the caller may change it.
	 */
	public synchronized ArrayList<ArrayList<TimeSeriesHeader>> getHistorySelectedHeaders() {
		return new ArrayList<ArrayList<TimeSeriesHeader>>(historySelectedHeaders);
	}
}
