/*
 * Groups four maps that createSerie fills under the same key: the series it creates as
 * durXYSeries, the maximum series, the ratio series and a list of peak times. LinkedHashMap keeps
 * keys in insertion order, so each map iterates in the order the series were created. The getters
 * return the maps themselves, and callers add to them directly.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.peaksabove;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jfree.data.xy.XYSeries;

public class PeaksAboveXYSeriesMap {

	Map<Comparable, XYSeries> seriesMap = new LinkedHashMap<Comparable, XYSeries>();
    Map<Comparable, XYSeries> maxDifferenceSeriesMap = new LinkedHashMap<Comparable, XYSeries>();
	Map<Comparable, XYSeries> percMaxDifferenceSeriesMap = new LinkedHashMap<Comparable, XYSeries>();
	Map<Comparable, List<Long>> peakTimeArrayMap = new LinkedHashMap<Comparable, List<Long>>();

    public Map<Comparable, XYSeries> getSeriesMap() {
		return seriesMap;
	}

    public Map<Comparable, XYSeries> getMaxDifferenceSeriesMap() {
        return maxDifferenceSeriesMap;
    }

	public Map<Comparable, XYSeries> getPercMaxDifferenceSeriesMap() {
		return percMaxDifferenceSeriesMap;
	}

	public Map<Comparable, List<Long>> getPeakTimeArrayMap() {
		return peakTimeArrayMap;
	}


}
