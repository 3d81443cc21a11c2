/*
 * Works out which whole-day periods of one time series still need to be imported from an archive.
 * The constructor chooses between two strategies based on whether the series' time step is
 * regular. For irregular series it takes the stretches between consecutive values, and for regular
 * series it takes runs of missing values. Both strategies keep only stretches of at least a day.
 * The list is filled only during construction and is afterwards read through contains and
 * getTimes.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import static nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep.DAY;

//TODO: enable gap detection for these containers?
public final class SingleTimeSeriesArchiveImportRequest{

	private final FewsTimeSeriesHeader fewsTimeSeriesHeader;
	private final ArrayList<Period> periods = new ArrayList<>();

	/**
	 * True when the query equals a stored period or shares time with one. Periods that only touch
	 * end-to-start are skipped before the overlap test, so adjacent days do not count as already
	 * requested.
	 */
	public boolean contains(Period period){
		for (Period importRequestPeriod : periods) {
			if (importRequestPeriod.fastEquals(period)){
				return true;
			} else {
				if (importRequestPeriod.getEndTime() == period.getStartTime()){
					//they are directly after each other, no problem
					continue;
				}
				if (importRequestPeriod.getStartTime() == period.getEndTime()){
					//they are directly after each other, no problem
					continue;
				}
				if (importRequestPeriod.isAnyTimeCommon(period)){
					return true;
				}
			}
		}
		return false;
	}

	SingleTimeSeriesArchiveImportRequest(TimeSeriesArray<FewsTimeSeriesHeader> series, Period importPeriod) {
		this.fewsTimeSeriesHeader = series.getHeader();
		if (fewsTimeSeriesHeader.getTimeSeriesSet().getTimeStep().isRegular()){
			createImportPeriodForEquidistantTimeSeries(series, importPeriod);
		} else {
			createImportPeriodForNonEquidistantTimeSeries(series, importPeriod);
		}
	}

	private void createImportPeriodForNonEquidistantTimeSeries(TimeSeriesArray<FewsTimeSeriesHeader> series,
															   Period importPeriod) {
		// An empty series with a real import period gets the whole import period, without
		// splitting it into days.
		if (series.isEmpty() && importPeriod != Period.NEVER) {
			periods.add(importPeriod);
			return;
		}

		// prevTime starts at the import start, so the first stretch runs from there to the first
		// value inside the period.
		long prevTime = importPeriod.getStartTime();

		for (int i = 0; i < series.size(); i++) {
			long newTime = series.getTime(i);
			if (newTime < importPeriod.getStartTime()){
				continue;
			}
			if (newTime > importPeriod.getEndTime()) {
				// Do not go past import end time. e.g. metadb start>endtime
				newTime = importPeriod.getEndTime();
			}

			long beginTime = DAY.nextTime(prevTime); // start is exclusive
			long endTime = DAY.isValidTime(newTime) ? newTime : DAY.previousTime(newTime); // end is inclusive
			// Example: prevTime 03:00 day 1 and newTime 10:00 day 4 give 00:00 day 2 to 00:00 day
			// 4, which is two days, so the period is added. Once a value has been clamped to the
			// import end, later values give a begin after the end and add nothing.
			if (endTime - beginTime >= DAY.getMaximumStepMillis()){
				// only add if end-start = 24 hours
				// otherwise partial import of the first day
				periods.add(new Period(beginTime, endTime));
			}

			prevTime = newTime;
		}

		// The stretch from the last value to the import end, with the same whole-day rule.
		long importEndTime = importPeriod.getEndTime();
		long beginTime = DAY.nextTime(prevTime);
		long endTime = DAY.isValidTime(importEndTime) ? importEndTime : DAY.previousTime(importEndTime);
		if (endTime - beginTime >= DAY.getMaximumStepMillis()){
			periods.add(new Period(beginTime, endTime));
		}
	}

	private void createImportPeriodForEquidistantTimeSeries(TimeSeriesArray<FewsTimeSeriesHeader> series,
															Period importPeriod) {
		if (series.isCompletelyMissing()) {
			periods.add(importPeriod);
			return;
		}

		long importStartTimeWithBuffer = series.getHeader().getTimeStep().previousTime(importPeriod.getStartTime());
		long importEndTimeWithBuffer = series.getHeader().getTimeStep().nextTime(importPeriod.getEndTime());
		series.ensurePeriod(new Period(importStartTimeWithBuffer, importEndTimeWithBuffer));

		// collect the gaps of at least a day as periods to import
		long gapStartTime = Long.MAX_VALUE;
		for (int i = 0; i < series.size(); i++) {
			// Steps flagged ARCHIVE_MISSING are not gaps, so they break a run even when their
			// value is missing.
			boolean isGap = series.isMissingValue(i)
					&& series.isCompletedMissing(i)
					&& series.getFlag(i) != Flag.Bytes.ARCHIVE_MISSING;

			if (isGap && gapStartTime == Long.MAX_VALUE) {
				gapStartTime = series.getTime(i);
				continue;
			}

			// A gap closes at the first non-gap step, ending at the previous step's time, or at
			// the last index, ending at the series end time. Gaps shorter than a day are dropped.
			if ((!isGap || i == series.size() - 1) && gapStartTime != Long.MAX_VALUE) {
				long gapEndTime = i == series.size() - 1 ? series.getEndTime() : series.getTime(i-1);
				Period gap = new Period(gapStartTime, gapEndTime);
				if (gap.getDuration() < DAY.getMaximumStepMillis()) {
					gapStartTime = Long.MAX_VALUE;
					continue;
				}

				// widen the gap to whole days
				long gapStartTimeLenient = DAY.isValidTime(gap.getStartTime()) ? gap.getStartTime() : DAY.previousTime(gap.getStartTime());
				long gapEndTimeLenient = DAY.isValidTime(gap.getEndTime()) ? gap.getEndTime() : DAY.nextTime(gap.getEndTime());
				Period gapHalfOpen = new Period(gapStartTimeLenient, gapEndTimeLenient);


				periods.add(gapHalfOpen);
				gapStartTime = Long.MAX_VALUE;
			}
		}
	}

	public FewsTimeSeriesHeader getFewsTimeSeriesHeader() {
		return fewsTimeSeriesHeader;
	}

	public long[] getTimes() {
		// Lays the periods out as start, end pairs in list order, e.g. two periods give [s0, e0,
		// s1, e1]. With no periods the array is empty.
		long[] times = new long[2 * periods.size()];
		for (int i = 0; i < periods.size(); i++) {
			Period period = periods.get(i);
			times[i * 2] = period.getStartTime();
			times[i * 2 + 1] = period.getEndTime();
		}
		return times;
	}

	int getPeriodCount() {
		return periods.size();
	}

	public String getLocationId() {
		return fewsTimeSeriesHeader.getLocationId();
	}

	public String getParameterId() {
		return fewsTimeSeriesHeader.getParameterId();
	}
}
