/*
 * Works out, for one time series, which periods are worth requesting from an archive: the gaps in
 * its data inside a retention span, widened to whole days. The constructor reads the header's time
 * step and takes the regular or irregular path, and both fill the same list of periods. After
 * construction that list is only read: contains tests a period for overlap, and getTimes and
 * getPeriodCount hand the periods to the caller.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SingleTimeSeriesArchiveImportRequest {
    private final FewsTimeSeriesHeader fewsTimeSeriesHeader;
    /**
     * Filled only while the constructor runs, in the order the gaps are found along the series.
     */
    private final ArrayList<Period> periods = new ArrayList<>();

    /**
     * True when a stored period equals the given one or shares time with it; two periods that only
     * touch at an end point do not count, so with a stored period [0,10] a query of [10,20] is
     * skipped.
     */
    public boolean contains(Period period) {
        for (Period importPeriod : periods) {
            if (importPeriod.fastEquals(period)) return true;
            if (importPeriod.getEndTime() == period.getStartTime()
                    || importPeriod.getStartTime() == period.getEndTime()
                    || !importPeriod.isAnyTimeCommon(period)) {
                continue;
            }
            return true;
        }
        return false;
    }

    public SingleTimeSeriesArchiveImportRequest(TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, Period retentionTimeSpan) {
        this.fewsTimeSeriesHeader = timeSeriesArray.getHeader();
        if (fewsTimeSeriesHeader.getTimeSeriesSet().getTimeStep().isRegular())
            createImportPeriodForEquidistantTimeSeries(timeSeriesArray, retentionTimeSpan);
        else
            createImportPeriodForNonEquidistantTimeSeries(timeSeriesArray, retentionTimeSpan);
    }

    private void createImportPeriodForNonEquidistantTimeSeries(TimeSeriesArray timeSeriesArray, Period importerTimeSpan) {
        // An empty series asks for the whole span, unless the span is Period.NEVER; in that case
        // the loop below finds no values and adds nothing.
        if (timeSeriesArray.isEmpty() && importerTimeSpan != Period.NEVER) {
            periods.add(importerTimeSpan);
            return;
        }
        // Each gap runs from the previous value's time (the span start at first) to the current
        // value's time.
        long lastCheckedTime = importerTimeSpan.getStartTime();

        for (int i = 0; i < timeSeriesArray.size(); i++) {
            long time = timeSeriesArray.getTime(i);
            if (time < importerTimeSpan.getStartTime()) continue;
            // Values past the span end are clamped to it, so no gap reaches beyond the span.
            if (time > importerTimeSpan.getEndTime()) time = importerTimeSpan.getEndTime();

            // The gap is shrunk inward to whole days, for example last value at day 1 12:00 and
            // next at day 4 06:00 gives day 2 00:00 to day 4 00:00, two days, which is kept.
            long startTime = SimpleEquidistantTimeStep.DAY.nextTime(lastCheckedTime);
            long endTime = SimpleEquidistantTimeStep.DAY.isValidTime(time) ? time
                    : SimpleEquidistantTimeStep.DAY.previousTime(time);// this is when time step is not regular
            // Only gaps of at least one day are added; the stretch after the last value adds
            // nothing.
            if (endTime - startTime >= SimpleEquidistantTimeStep.DAY.getMaximumStepMillis())
                periods.add(new Period(startTime, endTime));
            lastCheckedTime = time;
        }
    }

    private void createImportPeriodForEquidistantTimeSeries(TimeSeriesArray timeSeriesArray, Period importerTimeSpan) {
        // A series with no values at all asks for the whole span.
        if (timeSeriesArray.isCompletelyMissing()) {
            periods.add(importerTimeSpan);
            return;
        }
        // The span is widened by one step on both sides and the array is extended to cover it, so
        // missing time steps at either edge are also scanned.
        long startTime = timeSeriesArray.getHeader().getTimeStep().previousTime(importerTimeSpan.getStartTime());
        long endTime = timeSeriesArray.getHeader().getTimeStep().nextTime(importerTimeSpan.getEndTime());
        timeSeriesArray.ensurePeriod(new Period(startTime, endTime));
        long missingPeriodBegin = Long.MAX_VALUE;

        for (int i = 0; i < timeSeriesArray.size(); i++) {
            // A value counts as missing only when it is fully missing and not already flagged
            // ARCHIVE_MISSING, so steps the archive has already reported as absent are not asked
            // for again.
            boolean isValueMissing = timeSeriesArray.isMissingValue(i) && timeSeriesArray.isCompletedMissing(i) && timeSeriesArray.getFlag(i) != Flag.Bytes.ARCHIVE_MISSING;
            if (isValueMissing && missingPeriodBegin == Long.MAX_VALUE)
                missingPeriodBegin = timeSeriesArray.getTime(i);
            else if (!isValueMissing || i == timeSeriesArray.size() - 1) {
                if (missingPeriodBegin == Long.MAX_VALUE)
                    continue;
                // A run closed by a present value ends at the step before it; at the last index
                // the run ends at the array's end time.
                long missingPeriodEnd = i == timeSeriesArray.size() - 1 ? timeSeriesArray.getEndTime() : timeSeriesArray.getTime(i - 1);

                Period missingImportPeriod = new Period(missingPeriodBegin, missingPeriodEnd);
                // Runs shorter than a day are dropped, for example an hourly run from 10:00 to
                // 20:00.
                if (missingImportPeriod.getDuration() < SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) {
                    missingPeriodBegin = Long.MAX_VALUE;
                    continue;
                }
                // Kept runs are widened outward to day boundaries, so a run from day 1 03:00 to
                // day 3 05:00 becomes day 1 00:00 to day 4 00:00.
                long importStartTime = SimpleEquidistantTimeStep.DAY.isValidTime(missingImportPeriod.getStartTime()) ? missingImportPeriod.getStartTime()
                        : SimpleEquidistantTimeStep.DAY.previousTime(missingImportPeriod.getStartTime());
                long importEndTime = SimpleEquidistantTimeStep.DAY.isValidTime(missingImportPeriod.getEndTime()) ? missingImportPeriod.getEndTime()
                        : SimpleEquidistantTimeStep.DAY.nextTime(missingImportPeriod.getEndTime());
                Period importPeriod = new Period(importStartTime, importEndTime);

                periods.add(importPeriod);
                missingPeriodBegin = Long.MAX_VALUE;
            }
        }
    }


    public FewsTimeSeriesHeader getFewsTimeSeriesHeader() {
        return fewsTimeSeriesHeader;
    }

    /**
     * Flattens the periods as start, end pairs, so period i sits at indexes 2i and 2i+1 and the
     * length is twice getPeriodCount.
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
