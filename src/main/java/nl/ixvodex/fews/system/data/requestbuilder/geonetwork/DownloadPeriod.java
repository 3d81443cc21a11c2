/*
 * Pairs one search period with the time series groups that need data in it; the constructor stores
 * the given set as is, replacing the initial empty set, and callers read it only through an
 * iterator.
 */
package nl.ixvodex.fews.system.data.requestbuilder.geonetwork;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Period;

public class DownloadPeriod {
	private final Period period;
	private Set<TimeSeriesGroup> timeSeriesGroups = new HashSet<TimeSeriesGroup>();

	public DownloadPeriod(Period period, Set<TimeSeriesGroup> timeSeriesGroups)
		 {
		this.period = period;
		this.timeSeriesGroups = timeSeriesGroups;
	}

	public Period getPeriod () {
		return period;
	}

	public Iterator<TimeSeriesGroup> getIterator () {
		return timeSeriesGroups.iterator ();
	}
}
