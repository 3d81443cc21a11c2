/*
 * Turns observed time series arrays into per-time-series archive import requests and then into
 * download periods. For each array of the requested type, the constructor first rereads the series
 * from the data store over the requested period when the array covers too little of it, and keeps
 * only requests with at least one period. The time points of all kept requests are merged and
 * sorted, and each pair of neighbouring points becomes one download period that carries the time
 * series keys of every request containing it. The getters then group the headers of the requests
 * that contain a given period by time step and parameter, or by parameter, qualifier set, ensemble
 * and module instance.
 */
package nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.openarchive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.externaldatasource.importrequestbuilder.DownloadPeriod;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadBox;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public final class ObservedTimeSeriesOpenArchiveSearchRequest {
    /**
     * Requests with at least one period; shared input of every grouping method below.
     */
    private final ArrayList<SingleTimeSeriesArchiveImportRequest> importRequests = new ArrayList<>();
    /**
     * Download periods in ascending time order, each with a non-empty key set.
     */
    private final ArrayList<DownloadPeriod> importPeriods = new ArrayList<>();

    public ObservedTimeSeriesOpenArchiveSearchRequest(TimeSeriesArrays<FewsTimeSeriesHeader> arrays,
                                                      Period period,
                                                      DataStore dataStore,
                                                      TimeSeriesType timeSeriesType) {
        // Created on first need and reused for all later arrays.
        TimeSeriesView timeSeriesView = null;
        for (int i = 0; i < arrays.size(); i++) {
            final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = arrays.get(i);
            final FewsTimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
            // Arrays of another type are skipped, and so is every array when the period is NEVER
            // or ANY_TIME.
            if (timeSeriesHeader.getTimeSeriesType() != timeSeriesType
                    || period == Period.NEVER
                    || period == Period.ANY_TIME) {
                continue;
            }

            final SingleTimeSeriesArchiveImportRequest timeSeriesImportRequest;
            // The array is reread when it is shorter than the requested period by more than one
            // daily step, e.g. with a one-day step, 8 days of data against a 10-day period gives 9
            // < 10 and a reread, while 9.5 days gives 10.5 and the array is used as it is.
            if (timeSeriesArray.getPeriod().getDuration()
                    + SimpleEquidistantTimeStep.DAY.getMaximumStepMillis() < period.getDuration()) {
                try {
                    if (timeSeriesView == null) {
                        timeSeriesView = dataStore.createTimeSeriesView(dataStore.getConfig().unmarshalRegionConfig(),
                                System.currentTimeMillis());
                    }
                    // Both ends are snapped back to the time step, e.g. with an hourly step a
                    // start of 10:30 becomes 10:00, while 10:00 stays.
                    final long start = timeSeriesHeader.getTimeStep().isValidTime(period.getStartTime()) ?
                            period.getStartTime() : timeSeriesHeader.getTimeStep().previousTime(period.getStartTime());
                    final long end = timeSeriesHeader.getTimeStep().isValidTime(period.getEndTime()) ?
                            period.getEndTime() : timeSeriesHeader.getTimeStep().previousTime(period.getEndTime());

                    FewsTimeSeriesHeaders singleHeader = new FewsTimeSeriesHeaders(
                            timeSeriesHeader.createCopyNewViewPeriod(new Period(start, end)));

                    TimeSeriesArrays<FewsTimeSeriesHeader> singleArray = timeSeriesView.read(singleHeader, Long.MAX_VALUE, false);
                    // One header was read, so anything other than one array is treated as an
                    // error.
                    if (singleArray.size() != 1) {
                        throw new RuntimeException("Unexpected amount of data was loaded from the database!");
                    }

                    timeSeriesImportRequest = createSingleArchiveImportRequest(singleArray.get(0), period);
                } catch (DataStoreException exception) {
                    // Store failures are rethrown unchecked, so the constructor fails.
                    throw new RuntimeException(exception);
                }
            } else {
                timeSeriesImportRequest = createSingleArchiveImportRequest(timeSeriesArray, period);
            }
            // A null request means the array is not EXTERNAL_HISTORICAL; the constructor returns
            // at once, so no download periods are built, even for requests already collected.
            if (timeSeriesImportRequest == null) {
                return;
            }
            // Requests without periods are dropped.
            if (timeSeriesImportRequest.getPeriodCount() != 0) {
                importRequests.add(timeSeriesImportRequest);
            }
        }

        // The set merges equal times from different requests; sorting gives the ascending order
        // getPeriods relies on.
        final Set<Long> allTimes = collectAllTimes();
        long[] times = new long[allTimes.size()];
        int i = 0;
        for (long time : allTimes) {
            times[i++] = time;
        }
        Arrays.sort(times);

        final ArrayList<Period> timePeriods = getPeriods(times);
        for (int j = 0; j < timePeriods.size(); j++) {
            final Period timePeriod = timePeriods.get(j);
            final TimeSeriesKeys timeSeriesKeys = getTimeSeriesKeys(timePeriod);
            if (!timeSeriesKeys.isEmpty()) {
                // Periods no kept request contains are not added.
                importPeriods.add(new DownloadPeriod(timePeriod, timeSeriesKeys));
            }
        }
    }

    /**
     * Neighbouring times become periods that end one millisecond before the next one starts, e.g.
     * times 0, 10 and 20 give 0–9 and 10–19, so the last time only closes a period; a single time
     * gives one zero-length period and no times give none.
     */
    private static ArrayList<Period> getPeriods(long[] times) {
        final ArrayList<Period> importPeriods = new ArrayList<>();
        if (times.length == 1) {
            importPeriods.add(new Period(times[0], times[0]));
        }

        for (int i = 0; i < times.length - 1; i++) {
            importPeriods.add(new Period(times[i], times[i + 1] - 1));
        }
        return importPeriods;
    }

    private Set<Long> collectAllTimes() {
        final Set<Long> allTimes = new HashSet<>();
        for (int i = 0; i < importRequests.size(); i++) {
            final long[] times = importRequests.get(i).getTimes();
            for (long time : times) {
                allTimes.add(time);
            }
        }
        return allTimes;
    }

    private static SingleTimeSeriesArchiveImportRequest createSingleArchiveImportRequest(
            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, Period period) {
        // Only EXTERNAL_HISTORICAL arrays yield a request; the caller reads null as a reason to
        // stop.
        if (timeSeriesArray.getHeader().getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL) {
            return null;
        }
        return new SingleTimeSeriesArchiveImportRequest(timeSeriesArray, period);
    }

    public int getPeriodCount() {
        return importPeriods.size();
    }

    public DownloadPeriod getPeriod(int i) {
        return importPeriods.get(i);
    }

    /**
     * Headers of the requests containing the period, grouped by time step and parameter; a header
     * can appear under only one key.
     */
    Map<Box<TimeStep, Parameter>, ArrayList<FewsTimeSeriesHeader>> getTimeSeriesRecord(Period period) {
        final Map<Box<TimeStep, Parameter>, ArrayList<FewsTimeSeriesHeader>> timeSeriesMap = new HashMap<>();
        for (SingleTimeSeriesArchiveImportRequest importRequest : importRequests) {
            final FewsTimeSeriesHeader header = importRequest.getFewsTimeSeriesHeader();
            if (!importRequest.contains(period)) {
                continue;
            }

            final Box<TimeStep, Parameter> timeStepParameterBox = new Box<>(header.getTimeStep(),
                    header.getParameter());
            timeSeriesMap.computeIfAbsent(timeStepParameterBox, stepParameterBox -> new ArrayList<>());
            timeSeriesMap.get(timeStepParameterBox).add(header);
        }
        return timeSeriesMap;
    }

    /**
     * Time series sets of the requests containing the period, grouped by parameter, qualifier set,
     * ensemble id and module instance id; the sets drop duplicates.
     */
    public Map<QuadBox<Parameter, QualifierSet, String, String>, Set<TimeSeriesSet>> getTimeSeriesPerParameter(
            Period period) {
        final Map<QuadBox<Parameter, QualifierSet, String, String>, Set<TimeSeriesSet>> timeSeriesPerParameter =
                new HashMap<>();
        for (SingleTimeSeriesArchiveImportRequest importRequest : importRequests) {
            final FewsTimeSeriesHeader header = importRequest.getFewsTimeSeriesHeader();
            if (!importRequest.contains(period)) {
                continue;
            }

            final QuadBox<Parameter, QualifierSet, String, String> parameterQuadBox =
                    new QuadBox<>(header.getParameter(), header.getQualifierSet(),
                            header.getEnsembleId(), header.getModuleInstanceId());
            timeSeriesPerParameter.putIfAbsent(parameterQuadBox, new HashSet<>());
            timeSeriesPerParameter.get(parameterQuadBox).add(header.getTimeSeriesSet());
        }
        return timeSeriesPerParameter;
    }

    private TimeSeriesKeys getTimeSeriesKeys(Period period) {
        final TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();
        for (SingleTimeSeriesArchiveImportRequest importRequest : importRequests) {
            if (!importRequest.contains(period)) {
                continue;
            }
            final FewsTimeSeriesHeader header = importRequest.getFewsTimeSeriesHeader();
            if (header.getTimeSeriesGroup() == null) {
                continue;
            }
            // When the set has more than one module instance descriptor, the wildcard "*" is used
            // instead of the header's own descriptor, so the key covers all of them.
            if (header.getTimeSeriesSet().getModuleInstanceDescriptors().size() > 1) {
                timeSeriesKeys.add(header.getTimeSeriesGroup(), "*",
                        header.getEnsembleMember());
            } else {
                timeSeriesKeys.add(header.getTimeSeriesGroup(), header.getModuleInstanceDescriptor(),
                        header.getEnsembleMember());
            }
        }
        return timeSeriesKeys;
    }
}
