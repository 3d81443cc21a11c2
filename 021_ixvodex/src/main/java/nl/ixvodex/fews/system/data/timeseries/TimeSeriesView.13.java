package nl.ixvodex.fews.system.data.timeseries;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

public class TimeSeriesView {

    /**
     * One shared array holding only NONE; it is handed out directly, so callers must not write
     * into it.
     */
    private static final ModuleInstanceRunDescriptor [] UNKNOWN_MODULE_RUN_DESCRIPTOR =
        new ModuleInstanceRunDescriptor[] {ModuleInstanceRunDescriptor.NONE};

    private boolean missingSimulatedHistoricalVisible = true;
    private boolean missingSimulatedForecastVisible = true;

    private boolean displayUnitsUsed = false; 
    private TaskRunDescriptors selectedTaskRuns = TaskRunDescriptors.NONE;

    private int forecastSearchCount = 0;
    private Period forecastSearchPeriod = null;

    private String writeSampleId = null;

    private final TimeSeriesBlobs blobs;
    private final RegionConfig regionConfig;

    private Period overrulingViewPeriod = null;
    private IntMap<Period> overrulingViewPeriodPerTimeSeries = null;

    private long onWriteCreationTime = Long.MIN_VALUE;

    private boolean overruleViewPeriodAlways = false;
    private boolean useDefaultPeriodForMissingPeriod = false;

    private Period maximumViewPeriod = Period.ANY_TIME;
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private Period defaultViewPeriod = null;

    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor creatorTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;

    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
    private final long systemTime;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors; 

     /**
      * Builds an any-time query for the main ensemble member of every location; locations for
      * which no internal group is found are skipped.
      */
     private TimeSeriesQueries getAnyTimeAnyForecastTimeSeriesQueries(TimeSeriesSets timeSeriesSets) {
        TimeSeriesQueries res = new TimeSeriesQueries(10);
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet set = timeSeriesSets.get(i);
            Locations locations = set.getLocations();
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location location = locations.get(j);
                TimeSeriesGroup g = getInternalTimeSeriesGroup(set, location, EnsembleMember.MAIN);
                if (g != null)
                    res.add(g, Period.ANY_TIME);
            }
        }
        return res;
    }

     public TaskRunDescriptor getCreatorTaskRunDescriptor() {
        return creatorTaskRunDescriptor;
    }

    public ModuleInstanceDescriptor getCreatorModuleInstanceDescriptor() {
        return creatorModuleInstanceDescriptor;
    }

    public String getWriteSampleId() {
        return writeSampleId;
    }

    /**
     * Null is allowed; an empty or blank id is rejected.
     */
    public void setWriteSampleId(final String writeSampleId) {
        if (writeSampleId != null && writeSampleId.trim().length() == 0)
            throw new IllegalArgumentException("writeSampleId != null && writeSampleId.trim().length() == 0");
        this.writeSampleId = writeSampleId;
    }

    public long getOnWriteCreationTime() {
        return onWriteCreationTime;
    }

    /**
     * Times must be whole seconds: 2000 is accepted, 1500 is rejected. The default Long.MIN_VALUE
     * is not a multiple of 1000, so this setter cannot restore it.
     */
    public void setOnWriteCreationTime(long onWriteCreationTime) {
        if (onWriteCreationTime % 1000 != 0)
            throw new IllegalArgumentException("onWriteCreationTime not rounded to whole seconds");
        this.onWriteCreationTime = onWriteCreationTime;
    }

    public Period getOverrulingViewPeriod() {
        return overrulingViewPeriod;
    }

    /**
     * The single period and the per-series periods exclude each other; setting one clears the
     * other.
     */
    public void setOverrulingViewPeriod(final Period overrulingViewPeriod) {
        this.overrulingViewPeriod = overrulingViewPeriod;
        this.overrulingViewPeriodPerTimeSeries = null;
    }

    public void setOverrulingViewPeriodPerTimeSeries(final IntMap<Period> overrulingPeriodPerTimeSeries) throws DataStoreException {
        this.overrulingViewPeriodPerTimeSeries = overrulingPeriodPerTimeSeries;
        this.overrulingViewPeriod = null;
    }

    public boolean isOverruleViewPeriodAlways() {
        return overruleViewPeriodAlways;
    }

    public void setOverruleViewPeriodAlways(final boolean overruleViewPeriodAlways) {
        this.overruleViewPeriodAlways = overruleViewPeriodAlways;
    }

    public Period getDefaultViewPeriod() {
        return defaultViewPeriod;
    }

    public void setDefaultViewPeriod(final Period defaultViewPeriod) {
        this.defaultViewPeriod = defaultViewPeriod;
    }

    public Period getMaximumViewPeriod() {
        return maximumViewPeriod;
    }

    /**
     * Null is rejected; ANY_TIME is the default.
     */
    public void setMaximumViewPeriod(final Period maximumPeriod) {
        if (maximumPeriod == null)
            throw new IllegalArgumentException("maximumPeriod == null");
        this.maximumViewPeriod = maximumPeriod;
    }

    public int getMaxNrOfTimeSteps() {
        return maxNrOfTimeSteps;
    }

    public void setMaxNrOfTimeSteps(final int maxNrOfTimeSteps) {
        this.maxNrOfTimeSteps = maxNrOfTimeSteps;
    }

    /**
     * Returns null for non-sample series or when no visible, unmodified blob overlaps time. The
     * header is narrowed to the single instant [time, time] so only blobs covering that moment
     * match.
     */
    public String getSampleId(FewsTimeSeriesHeader header, long time) throws DataStoreException {
        if (header.getTimeSeriesSet().getValueType() != TimeSeriesValueType.SAMPLE)
            return null;

        header = header.createCopyNewViewPeriod(new Period(time, time));

        FewsTimeSeriesHeaders timeSeriesHeaders = new FewsTimeSeriesHeaders(header);
        internalizeTimeSeriesGroups(timeSeriesHeaders);
        TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(timeSeriesHeaders);

        TimeSeriesBlob[] referencedBlobs;
        // Blobs are pinned under the lock so none can be released while the loop below reads them;
        // the finally block always unpins them.
        synchronized (blobs) {
            LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds);
        }

        Period storedViewPeriod = header.getStoredViewPeriod();

        try {
            // Newest first, so the sample id of the most recent visible blob is returned. Blobs
            // with a modifier are ignored.
            for (Iterator i = blobs.newToOldIterator(header.getTimeSeriesGroup()); i.hasNext();) {
                TimeSeriesBlob blob = (TimeSeriesBlob)i.next();
                if (blob.getModifierDescriptor() != ModifierDescriptor.NONE)
                    continue;
                assert (blob.getReferenceCounter() > 0);
                if (storedViewPeriod.isAnyTimeCommon(blob.getPeriod()) && isBlobVisible(blob))
                    return blob.getSampleId();
            }
            return null;
        } finally {
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    /**
     * Every sample blob at time is pinned under the blobs lock with direct load, so its bytes can
     * be read after the lock is released; the finally block always releases the pins, even when
     * loading throws.
     */
    public Map<Parameter, TimeSeriesArray> getSampleValues(String sampleId, long time) throws DataStoreException {
        TimeSeriesBlob [] referencedBlobs;
        synchronized (blobs) {
            LocalIntIdList localIntIds = blobs.getSampleLocalIntIds(time);
            referencedBlobs = blobs.incrementReferenceCounter(localIntIds,
                    TimeSeriesQueries.ALL, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, null, null);
        }

        // Keys are kept in the natural ordering of Parameter.
        Map<Parameter, TimeSeriesArray> res = new TreeMap<Parameter, TimeSeriesArray>();
        Arrays.sort(referencedBlobs);
        try {
            blobs.load(referencedBlobs, TimeSeriesQueries.ALL, null, null);
            // Walks the sorted blobs from last to first, so when two matching blobs carry the same
            // parameter, the one at the lower index is put last and wins.
            for (int i = referencedBlobs.length - 1; i >= 0; i--) {
                TimeSeriesBlob blob = referencedBlobs[i];
                if (blob.sampleIdEquals(sampleId))
                    putSampleBlob(blob, res);
            }
        } finally {
            blobs.decrementReferenceCounter(referencedBlobs);
        }
        return res;
    }

    private void putSampleBlob(final TimeSeriesBlob blob, Map<Parameter, TimeSeriesArray> res) throws DataStoreException {
        TimeSeriesGroup group = blob.getTimeSeriesGroup();
        TimeStep timeStep = TimeStepUtils.getTimeStep(group.getTimeStepId());
        assert group.getValueType() == TimeSeriesValueType.SAMPLE;

        Parameters parameters = regionConfig.getParameters();
        TimeSeriesArray floatArray;
        for (int i = 0, n = group.size(); i < n; i++) {
            TimeSeriesGroup g = group.get(i);

            byte [] bytes = blobs.getBytes(blob, i);

            // A null byte array ends the whole group, not just this member; parameters already put
            // from earlier members stay in the result.
            if (bytes == null) {
                return;
            } else if (bytes == ByteArrayUtils.EMPTY_ARRAY) {
                floatArray = new TimeSeriesArray(TimeSeriesHeader.NONE);
                putSingleFloatValue(floatArray, blob, g, blob.getPeriod());
            } else {
                floatArray = blob.toTimeSeriesArray(g, timeStep, null, blobs, bytes);
            }

            // A member without a parameter id maps to Parameter.NONE; an id that is not found in
            // the config gives null, and that member is left out.
            Parameter parameter = g.getParameterId() == null ? Parameter.NONE : parameters.get(g.getParameterId());
            if (parameter != null) {
                // Conversion is applied only when display units are used: divide by the multiplier
                // first, then subtract the increment. With multiplier 2 and increment 1, a value
                // of 10 becomes 10 / 2 - 1 = 4.
                UnitConversion unitConversion = displayUnitsUsed ? parameter.getGroup().getDisplayUnitConversion() : null; 
                if (unitConversion != null) {
                    float increment = unitConversion.getIncrement();
                    float multiplier = unitConversion.getMultiplier();
                    // Identity factors are skipped so the array is not rewritten for nothing.
                    if (multiplier != 1.0f)
                        TimeSeriesUtils.put(floatArray, TwoArgFloatMathFunctions.DIVIDE, floatArray, multiplier);
                    if (increment != 0.0f)
                        TimeSeriesUtils.put(floatArray, TwoArgFloatMathFunctions.SUBTRACT, floatArray, increment);
                }
                res.put(parameter, floatArray);
            }
        }
    }

    /**
     * Gathers distinct forecast times over all locations of all sets, newest first. Example: times
     * {t1, t3, t2} with forecastSearchCount 2 give [t3, t2].
     */
    public long[] getForecastTimes(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        if (timeSeriesSets == null)
            throw new IllegalArgumentException("timeSeriesSets == null");


        Set<Long> set = new HashSet<Long>();
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Ensemble ensemble = getEnsemble(timeSeriesSet);
            Locations locations = timeSeriesSet.getLocations();
            for (int j = 0, m = locations.size(); j < m; j++) {
                Location location = locations.get(j);
                if (timeSeriesSet.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                    long[] forecastTimes = getExternalForecastTimes(timeSeriesSet, location, ensemble);
                    for (int k = 0; k < forecastTimes.length; k++) {
                        long forecastTime = forecastTimes[k];
                        // Long.MIN_VALUE marks a location without an external forecast and is
                        // skipped.
                        if (forecastTime != Long.MIN_VALUE)
                            set.add(forecastTime);
                    }
                } else if (timeSeriesSet.getTimeSeriesType().isSimulated()) {
                    ModuleInstanceRunDescriptor[] moduleInstanceRunDescriptors = getModuleInstanceRunDescriptors(timeSeriesSet, location, ensemble, null);
                    for (int k = 0; k < moduleInstanceRunDescriptors.length; k++) {
                        ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = moduleInstanceRunDescriptors[k];
                        // The NONE placeholder has no task run, so it is skipped before reading
                        // time0.
                        if (moduleInstanceRunDescriptor != ModuleInstanceRunDescriptor.NONE) {
                            long time0 = moduleInstanceRunDescriptor.getTaskRunDescriptor().getTime0();
                            set.add(time0);
                        }
                    }
                }
            }
        }


        Long [] array = set.toArray(new Long[set.size()]);
        Arrays.sort(array, Collections.reverseOrder());

        // A count of 0 means no limit.
        if (forecastSearchCount != 0 && array.length > forecastSearchCount) 
            array = (Long[]) ObjectArrayUtils.resize(array, forecastSearchCount);

        return LongArrayUtils.unbox(array);
    }

    /**
     * Returns the runs to show for one location: the NONE placeholder for external series and for
     * missing runs when missing data is visible, otherwise real runs only.
     */
    private ModuleInstanceRunDescriptor[] getModuleInstanceRunDescriptors(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble, TaskRunDescriptor addedBySingleTaskRunDescriptor) throws DataStoreException {
        ModuleInstanceRunDescriptor[] res;
        if (timeSeriesSet.getTimeSeriesType().isExternal())
            return UNKNOWN_MODULE_RUN_DESCRIPTOR;

        ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(timeSeriesSet, location, ensemble);
        boolean missingVisible = timeSeriesSet.getTimeSeriesType().isForecast() ?
                missingSimulatedForecastVisible : missingSimulatedHistoricalVisible;

        if (forecastSearchPeriod == null && forecastSearchCount == 0) { 
            if (moduleInstanceDescriptor == null) {
                // A null descriptor means the set has more than one module instance; no single run
                // can be picked, so only the placeholder or nothing is returned.
                assert timeSeriesSet.getModuleInstanceDescriptors().size() > 1;
                res = missingVisible && (viewMode.isCurrentRunsVisible() || viewMode == TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS) ?
                    UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleInstanceRunDescriptor.EMPTY_ARRAY;
            } else if (viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN) {
               if (addedBySingleTaskRunDescriptor == null)
                   return ModuleInstanceRunDescriptor.EMPTY_ARRAY;
                res = new ModuleInstanceRunDescriptor[] {moduleInstanceRunDescriptors.get(addedBySingleTaskRunDescriptor, moduleInstanceDescriptor, ensemble)};
            } else {
               // Upper bound is the current run plus every selected run; the array is trimmed to
               // the count actually filled.
               int count = 1 + selectedTaskRuns.size();
                res = new ModuleInstanceRunDescriptor[count];
                int i = 0;
                ModuleInstanceRunDescriptor current;
                if (viewMode.isCurrentRunsVisible()) {
                    // Add the current module run and remember it
                    current = getCurrentModuleInstanceRunDescriptor(moduleInstanceDescriptor, ensemble);
                    assert current != null;
                    // A missing current run (NONE) is added only when missing series are visible.
                    if (current != ModuleInstanceRunDescriptor.NONE || missingVisible)
                        res[i++] = current;
                } else {
                    current = null;
                }
                if (viewMode.isSelectedRunsVisible()) {
                    // Add the selected runs, skipping the current run
                    for (TaskRunDescriptor selectedTaskRun : selectedTaskRuns) {
                        ModuleInstanceRunDescriptor descriptor = moduleInstanceRunDescriptors.get(selectedTaskRun, moduleInstanceDescriptor, ensemble);
                        // Compared by identity, so a selected run that is the current run is not
                        // listed twice.
                        if (descriptor != null && descriptor != current) // Skip the already added current run
                            res[i++] = descriptor;
                    }
                }
                // Fallback when nothing was added and the current run was not looked up yet; here
                // current is added even if it is NONE.
                if (i == 0 && viewMode == TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS && current == null) {
                    current = getCurrentModuleInstanceRunDescriptor(moduleInstanceDescriptor, ensemble);
                    assert current != null;
                    res[i++] = current;
                }
                if (i != res.length)
                    res = (ModuleInstanceRunDescriptor[]) ObjectArrayUtils.resize(res, i);
            }
        } else { // Forecast search period != null || forecastSearchCount != 0
            // In search mode an ambiguous module instance yields no runs at all, not the
            // placeholder.
            if (moduleInstanceDescriptor == null)
                return ModuleInstanceRunDescriptor.EMPTY_ARRAY;
            res = getMultipleModuleInstanceRunDescriptors(moduleInstanceDescriptor, ensemble, missingVisible);
        }
        return res;
    }

    /**
     * Collects approved runs for this module instance and ensemble whose time0 lies in the search
     * period, newest first, capped at forecastSearchCount when that is not 0.
     */
    private ModuleInstanceRunDescriptor[] getMultipleModuleInstanceRunDescriptors(ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, boolean missingVisible) {
        Period searchPeriod = forecastSearchPeriod == null ? getExternalForecastSearchPeriod(Long.MAX_VALUE) : forecastSearchPeriod;
        Set<ModuleInstanceRunDescriptor> set = new HashSet<ModuleInstanceRunDescriptor>();
        for (ModuleInstanceRunDescriptor descriptor : moduleInstanceRunDescriptors) {
            if (!descriptor.appliesTo(moduleInstanceDescriptor, ensemble))
                continue;
            if (!descriptor.getTaskRunDescriptor().getStatus().isApproved())
                continue;
            if (!searchPeriod.contains(descriptor.getTaskRunDescriptor().getTime0()))
                continue;
            set.add(descriptor);
        }

        // No matching run gives the placeholder when missing series are visible, otherwise an
        // empty array.
        if (set.isEmpty())
            return missingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleInstanceRunDescriptor.EMPTY_ARRAY;

        ModuleInstanceRunDescriptor[] res = set.toArray(new ModuleInstanceRunDescriptor[set.size()]);
        Arrays.sort(res, ModuleInstanceRunDescriptor.NEW_TO_OLD_COMPARATOR);

        if (forecastSearchCount != 0 && res.length > forecastSearchCount)
            res = (ModuleInstanceRunDescriptor[]) ObjectArrayUtils.resize(res, forecastSearchCount);

        return res;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public boolean isUseDefaultPeriodForMissingPeriod() {
        return useDefaultPeriodForMissingPeriod;
    }

    public void setUseDefaultPeriodForMissingPeriod(final boolean useDefaultPeriodForMissingPeriod) {
        this.useDefaultPeriodForMissingPeriod = useDefaultPeriodForMissingPeriod;
    }

    /**
     * Returns the input itself when no series is cyclic, so nothing is copied. A cyclic series may
     * come back as several arrays, so the result can hold more entries than the input.
     */
    private static TimeSeriesArrays removeCyclicAutoFilled(TimeSeriesArrays arrays) {
        if (!containsCyclic(arrays))
            return arrays;

        TimeSeriesArrays res = new TimeSeriesArrays(FewsTimeSeriesHeader.class, arrays.size());
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray a = arrays.get(i);
            FewsTimeSeriesHeader h = (FewsTimeSeriesHeader)a.getHeader();
            if (h.getTimeSeriesSet().getCycle() == TimeSpan.NONE)
                res.add(a);
            else
                res.addAll(TimeSeriesUtils.removeCyclicAutoFilledAndMissings(a));
        }
        return res;
    }

    private static boolean containsCyclic(TimeSeriesArrays arrays) {
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray a = arrays.get(i);
            FewsTimeSeriesHeader h = (FewsTimeSeriesHeader)a.getHeader();
            // Compared by identity with TimeSpan.NONE; any other cycle value counts as cyclic.
            if (h.getTimeSeriesSet().getCycle() != TimeSpan.NONE)
                return true;
        }
        return false;
    }

    public SystemActivityDescriptor getCreatorSystemActivityDescriptor() {
        return creatorSystemActivityDescriptor;
    }

}
