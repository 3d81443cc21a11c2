/*
 * Holds one series header and the gap periods in which that series should be searched for in the
 * archive. For a series with a regular time step, the gaps are runs of missing values, widened
 * outward to day boundaries. For an irregular series, they are the spaces between samples inside
 * the requested period, trimmed inward to day boundaries. In both cases only periods of at least
 * one day step are kept.
 */
package nl.ixvodex.fews.system.data.requestbuilder.geonetwork;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SingleTimeSeriesArchiveImportRequest {
	private final FewsTimeSeriesHeader fewsTimeSeriesHeader;
	private final ArrayList<Period> periods = new ArrayList<Period>();

	public boolean contains(Period period) {
		for (Period currentPeriod : periods) {
			if (currentPeriod.getEndTime() == period.getStartTime() || currentPeriod.getStartTime() == period.getEndTime())
				continue; // Ends exactly where the other starts, do not count this as any time being in common

			if (currentPeriod.isAnyTimeCommon(period))
				return true;
		}
		return false;
	}

	public SingleTimeSeriesArchiveImportRequest(TimeSeriesArray timeSeriesArray, Period period) {
		fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		// Long.MAX_VALUE marks that no run of missing values is open.
		long startTime = Long.MAX_VALUE;

		// The requested period is used only for irregular series; regular ones are scanned over
		// their whole loaded range.
		if (fewsTimeSeriesHeader.getTimeSeriesSet ().getTimeStep ().isRegular()) {
			createImportPeriodForEquidistantTimeSeries(timeSeriesArray, startTime);
		}
		else {
			createImportPeriodForNonEquidistantTimeSeries(timeSeriesArray, period);

		}
	}

	private void createImportPeriodForNonEquidistantTimeSeries(TimeSeriesArray timeSeriesArray, Period period) {
		if (timeSeriesArray.isEmpty()){
			// An empty irregular series gives one gap covering the whole requested period, unless
			// that period is Period.NEVER.
			if (period != Period.NEVER)
				periods.add(period);
		}
		else{
			long start = period.getStartTime();
			for (int i = 0; i < timeSeriesArray.size(); i++) {
				long time = timeSeriesArray.getTime(i);
				// Samples before the requested start are skipped, and a sample after the end is
				// clamped to the end so the gap stops there.
				if (time >= period.getStartTime ()) {
					if (time > period.getEndTime ()) {
						time = period.getEndTime ();
					}
					// The gap since the previous sample, or since the period start, is shrunk to
					// whole days. For example, samples at day 2 12:00 and day 6 08:00 give about
					// day 3 00:00 to day 6 00:00, three days, so the gap is kept.
					long startSearchPeriod = SimpleEquidistantTimeStep.DAY.nextTime(start);
					long endSearchPeriod = SimpleEquidistantTimeStep.DAY.isValidTime(time) ? time : SimpleEquidistantTimeStep.DAY.previousTime(time);
					if (endSearchPeriod - startSearchPeriod >= SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) {
						Period period1 = new Period(startSearchPeriod, endSearchPeriod);
						periods.add(period1);
					}
					start = time;
				}
			}
			// The gap from the last sample to the period end, trimmed the same way.
			long startSearchPeriod = SimpleEquidistantTimeStep.DAY.nextTime(start);
			long endSearchPeriod = SimpleEquidistantTimeStep.DAY.isValidTime(period.getEndTime()) ? period.getEndTime() : SimpleEquidistantTimeStep.DAY.previousTime(period.getEndTime());
			if (endSearchPeriod - startSearchPeriod >= SimpleEquidistantTimeStep.DAY.getMaximumStepMillis())
				periods.add(new Period(startSearchPeriod, endSearchPeriod));
		}
	}

	private void createImportPeriodForEquidistantTimeSeries(TimeSeriesArray timeSeriesArray, long startTime) {
		//create the periods to search in
		for (int j = 0; j < timeSeriesArray.size(); j++){
			// A value with flag 13 ends a missing run just as a present value does.
			boolean missingValue =  timeSeriesArray.isMissingValue(j) && timeSeriesArray.isCompletedMissing(j) && timeSeriesArray.getFlag(j) != 13 ;

			if ( missingValue && startTime == Long.MAX_VALUE ){
				startTime = timeSeriesArray.getTime ( j );
			}
			else if ( (!missingValue || j == timeSeriesArray.size () -1) && startTime != Long.MAX_VALUE){
				// At the last sample the run closes at the series end time; otherwise it closes at
				// the sample before the first present value.
				long endTime = j == timeSeriesArray.size () -1 ? timeSeriesArray.getEndTime (): timeSeriesArray.getTime ( j - 1 );
				Period period1 = new Period(startTime, endTime);
				// The start moves back and the end moves forward to day boundaries, unless they
				// already lie on one.
				long start = SimpleEquidistantTimeStep.DAY.isValidTime (period1.getStartTime ()) ? period1.getStartTime () : SimpleEquidistantTimeStep.DAY.previousTime (period1.getStartTime ());
				long end = SimpleEquidistantTimeStep.DAY.isValidTime (period1.getEndTime ()) ? period1.getEndTime () : SimpleEquidistantTimeStep.DAY.nextTime(period1.getEndTime());
				Period period = new Period(start, end);
				if (period.getDuration() >= SimpleEquidistantTimeStep.DAY.getMaximumStepMillis ()){
					periods.add(period);
					// The open start is reset only when a period is stored, so a run shorter than
					// a day step stays open and is measured again at the next closing sample.
					startTime = Long.MAX_VALUE;
				}
			}
		}
	}

	public FewsTimeSeriesHeader getFewsTimeSeriesHeader() {
		return fewsTimeSeriesHeader;
	}

	/**
	 * Flattens the gaps into start and end pairs, two entries per period, for the merge that sorts
	 * them.
	 */
	public long[] getTimes() {
		long[] times = new long[periods.size() * 2];

		for (int i = 0; i < periods.size(); i++) {
			Period period = periods.get(i);
			times[i * 2] = period.getStartTime();
			times[i * 2 + 1] = period.getEndTime();
		}

		return times;
	}

	public int getPeriodCount() {
		return periods.size();
	}


	public String getLocationId() {
		return fewsTimeSeriesHeader.getLocationId();
	}

	public String getParameterId() {
		return fewsTimeSeriesHeader.getParameterId();
	}
}
