package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

/**
 * Keeps one TimeSeriesGroupAdmin per time series group, stored at the group's index. Slots can be
 * null, and only indices below timeSeriesGroupAdminsSize are in use. Public queries are
 * synchronized on this instance while they read the admins.
 */
public class TimeSeriesBlobs {

    /**
     * Size of the timeSeriesGroupAdmins array.
     */
    private int timeSeriesGroupAdminsSize = 0;

    private final TimeSeriesBlobsStorage storage;
    private TimeSeriesGroupAdmin[] timeSeriesGroupAdmins = null;


    //-------------------------------------------------------------------------------
    // scan index arrays
    //-------------------------------------------------------------------------------

    private void scanGroup(TimeSeriesGroup timeSeriesGroup, TimeSeriesQueries allQueries, LocalIntIdList res) {
        assert timeSeriesGroup != null;
        assert allQueries != null;
        assert res != null;

        // Every group that is scanned must have at least one query.
        final TimeSeriesQuery[] queries = allQueries.getGroupQueries(timeSeriesGroup);
        assert queries.length > 0;

        final int timeSeriesGroupIndex = timeSeriesGroup.getIndex();
        // A group with an index beyond the admins array has no blobs, so it adds nothing to res.
        if (timeSeriesGroupIndex >= timeSeriesGroupAdminsSize)
            return;
        final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroupIndex];
        if (admin == null)
            return;

        // getCommonPeriod returns null when the queries do not share a single period. That only
        // happens with more than one query, and then each entry is checked against every query.
        final Period period = TimeSeriesQuery.getCommonPeriod(queries);
        // period == null -> queries.length > 1
        assert period != null || queries.length > 1;

        final Period[] periods = admin.periods;
        final int[] localIntIds = admin.localIntIds;
        assert periods != null;
        assert localIntIds != null;

        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL) {
            // full check if there is no single common period for all queries (which boolean fullCheck holds)
            final boolean fullCheck = period == null;
            if (fullCheck) {
                for (int i = 0, n = admin.size; i < n; i++) {
                    final Period p = periods[i];
                    if (TimeSeriesQuery.contains(queries, p))
                        res.add(localIntIds[i], timeSeriesGroup, p);
                }
            } else {
                for (int i = 0, n = admin.size; i < n; i++) {
                    final Period p = periods[i];
                    if (period.isAnyTimeCommon(p))
                        res.add(localIntIds[i], timeSeriesGroup, p);
                }
            }
        } else if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING) {
            final long externalForecastTime = TimeSeriesQuery.getCommonExternalForecastTime(queries);
            // full check if:
            // - there is no single common period for all queries
            // - there are multiple queries with different external forecast/start times
            final boolean fullCheck = period == null || queries.length > 1 && externalForecastTime == Long.MIN_VALUE;
            for (int i = 0, n = admin.size; i < n; i++) {
                final Period p = periods[i];
                // When there is no common period, every entry is a candidate and the full check
                // decides.
                if (period == null || period.isAnyTimeCommon(p)) {
                    final long adminExternalForecastTime = admin.getExternalForecastTime(i);
                    // if the query does not define a external forecast time or external forecast times are identical
                    if (externalForecastTime == Long.MIN_VALUE || adminExternalForecastTime == externalForecastTime) {
                        // if external forecast times are different (and different queries with partly equal period)
                        if (!fullCheck || TimeSeriesQuery.contains(queries, p, adminExternalForecastTime))
                            res.add(localIntIds[i], timeSeriesGroup, p);
                    }
                }
            }
        } else if (timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL) {
            final ModuleInstanceRunChain moduleInstanceRunChain = TimeSeriesQuery.getCommonModuleInstanceRunChain(queries);
            final byte[] taskRunByteHashCodes = admin.taskRunByteHashCodes;
            assert moduleInstanceRunChain != null || queries.length > 1;
            final boolean fullCheck = period == null || moduleInstanceRunChain == null;
            for (int i = 0, n = admin.size; i < n; i++) {
                final Period p = periods[i];
                if (period == null || period.isAnyTimeCommon(p)) {
                    final byte adminTaskRunByteHashCode = taskRunByteHashCodes[i];
                    // A chain of NONE or null does not filter on task run. Otherwise the entry's
                    // byte hash code must belong to the common chain.
                    if (moduleInstanceRunChain == ModuleInstanceRunChain.NONE || moduleInstanceRunChain == null ||
                        moduleInstanceRunChain.containsTaskRunByteHashCode(adminTaskRunByteHashCode)) {
                        if (!fullCheck || TimeSeriesQuery.contains(queries, p, adminTaskRunByteHashCode))
                            res.add(localIntIds[i], timeSeriesGroup, p);
                    }
                }
            }
        } else {
            // (timeSeriesType.isSimulatedForecastingOrTemporary())
            assert timeSeriesType.isSimulatedForecastingOrTemporary();

            final byte[] taskRunByteHashCodes = admin.taskRunByteHashCodes;
            final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = TimeSeriesQuery.getCommonModuleInstanceRunDescriptor(queries);
            // When there is no common descriptor, 0 is never compared, because the null test in
            // the condition below short-circuits first.
            final byte commonByteHashCode = moduleInstanceRunDescriptor == null ? 0 : moduleInstanceRunDescriptor.getTaskRunDescriptor().byteHashCode();
            final boolean fullCheck = period == null || moduleInstanceRunDescriptor == null;
            for (int i = 0, n = admin.size; i < n; i++) {
                final Period p = periods[i];
                if (period == null || period.isAnyTimeCommon(p)) {
                    final byte adminByteHashCode = taskRunByteHashCodes[i];
                    if (moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE || moduleInstanceRunDescriptor == null ||
                        adminByteHashCode == commonByteHashCode) {
                        if (!fullCheck || TimeSeriesQuery.contains(queries, p, adminByteHashCode))
                            res.add(localIntIds[i], timeSeriesGroup, p);
                    }
                }
            }
        }
    }

    /**
     * Returns the local int ids of all blobs of the time series groups with the specified parameter and location
     * whose period has any time in common with the specified period.
     *
     * @param period   of interest
     * @param parameterId  of interest
     * @param locationId   of interest
     * @return list of matching local int ids
     */
    public synchronized LocalIntIdList getLocalIntIds(Period period, String parameterId, String locationId) {
        // Starts large to avoid repeated growth during the scan, then is trimmed before returning.
        final LocalIntIdList res = new LocalIntIdList(5000);
        for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
            final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin != null) {
                final TimeSeriesGroup timeSeriesGroup = admin.timeSeriesGroup;
                if (TextUtils.equals(timeSeriesGroup.getParameterId(), parameterId)
                    && timeSeriesGroup.containsLocationId(locationId)) {
                    final Period[] periods = admin.periods;
                    final int[] localIntIds = admin.localIntIds;
                    for (int j = 0, n = admin.size; j < n; j++) {
                        final Period p = periods[j];
                        if (period.isAnyTimeCommon(p)) {
                            final int localIntId = localIntIds[j];
                            res.add(localIntId, timeSeriesGroup, p);
                        }
                    }
                }
            }
        }
        res.trimToSize();
        return res;
    }

    public TimeSeriesGroups getTimeSeriesGroups() {
        return storage.getTimeSeriesGroups();
    }

    public TimeSeriesGroup[] getTimeSeriesGroups(String parameterId, String locationId) {
        return storage.getTimeSeriesGroups().getTimeSeriesGroups(parameterId, locationId);
    }


    // --------------------------------------------------------------------------
    // External forecasting query methods
    // --------------------------------------------------------------------------

    /**
     * Returns a unique sorted list of all forecasting start times of the specified external forecasting time series
     * that start time was contained in period and time series blob taskRun is a blob with task run descriptor matching
     * the run stage.
     *
     * @param timeSeriesGroup of interest, can have plural time series groups
     * @param period        containing forecasting start times
     * @param taskRunDescriptor of the currently running simulation
     * @return sorted list of external forecast start times
     */
    public synchronized long[] getExternalForecastTimes(TimeSeriesGroup timeSeriesGroup, Period period, TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (period == null)
            throw new IllegalArgumentException("period == null");
        if (timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING");

        int size = 0;
        // An index of -1 means the group is not registered. It is replaced by the registered equal
        // group from storage. An unknown group yields an empty array.
        if (timeSeriesGroup.getIndex() == -1) {
            final TimeSeriesGroups groups = storage.getTimeSeriesGroups();
            timeSeriesGroup = groups.get(timeSeriesGroup);
            if (timeSeriesGroup == null)
                return LongArrayUtils.EMPTY_ARRAY;
        }

        // get main and plural admins
        final TimeSeriesGroupAdmin[] admins = getAdmins(timeSeriesGroup);
        long[] res = new long[10];

        // first find all non what if time series runs within the specified interval
        for (int i = 0; i < admins.length; i++) {
            final TimeSeriesGroupAdmin admin = admins[i];
            final byte[] byteHashCodes = admin.taskRunByteHashCodes; // it is faster to store locally
            for (int j = 0, n = admin.size; j < n; j++) {
                // check period
                final long externalForecastTime = admin.getExternalForecastTime(j);
                if (period.contains(externalForecastTime))
                    if (byteHashCodes[j] == 0) {
                        if (size == res.length)
                            res = LongArrayUtils.ensureCapacity(res, size + 1);
                        res[size] = externalForecastTime;
                        size++;
                    }
            }
        }

        // check if the task run belongs to a what if scenario
        final boolean whatIf = taskRunDescriptor != TaskRunDescriptor.NONE &&
            taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null;
        // For a what if run, the start times of matching blobs are read from the blobs themselves.
        // The blobs are locked by reference counting and released in finally, even when reading
        // fails.
        if (whatIf) {
            // what if scenario, only check task runs related to the current run stage
            final LocalIntIdList localIntIdList = new LocalIntIdList(10); 
            for (int i = 0; i < admins.length; i++)
                scanAdminExternalForecasts(admins[i], localIntIdList, period, taskRunDescriptor);

            if (!localIntIdList.isEmpty()) {
                final TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(localIntIdList);
                try {
                    // repack response
                    for (int i = 0; i < timeSeriesBlobs.length; i++) {
                        if (size == res.length)
                            res = LongArrayUtils.ensureCapacity(res, size + 1);
                        res[size] = timeSeriesBlobs[i].getExternalForecastingStartTime();
                        size++;
                    }
                } finally {
                    decrementReferenceCounter(timeSeriesBlobs);
                }
            }
        }

        // trim res
        res = LongArrayUtils.resize(res, size);

        // sort & remove duplicates
        Arrays.sort(res);
        // The same forecast time can come from the main and plural admins, or from both passes.
        // Sorting and removing duplicates returns each time once. Example: [5, 3, 5] becomes [3,
        // 5].
        res = LongArrayUtils.removeDuplicates(res);
        return res;
    }

    /**
     * Returns the latest external forecast time for the specified time series queries or Long.MIN_VALUE.
     *
     * @param timeSeriesQueries of interest
     * @return the latest external forecast time for the specified time series queries or Long.MIN_VALUE
     */
    public synchronized long getLastExternalForecastTime(TimeSeriesQueries timeSeriesQueries) {
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesQueries == null");
        timeSeriesQueries.registerNewPlurals();
        long res = Long.MIN_VALUE;
        for (int i = 0, n = timeSeriesQueries.getTimeSeriesGroupCount(); i < n; i++) {
            final TimeSeriesGroup group = timeSeriesQueries.getTimeSeriesGroups(i);
            if (group.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[group.getIndex()];
                if (admin != null) {
                    for (int k = 0, m = admin.size; k < m; k++) {
                        final long externalForecastTime = admin.getExternalForecastTime(k);
                        // Starting at Long.MIN_VALUE with >= returns Long.MIN_VALUE when no
                        // external forecasting entry exists.
                        if (externalForecastTime >= res)
                            res = externalForecastTime;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Returns the latest end time for the specified time series queries or Long.MIN_VALUE.
     *
     * @param timeSeriesQueries of interest
     * @return the latest end time for the specified time series queries or Long.MIN_VALUE
     */
    public synchronized long getLastTime(TimeSeriesQueries timeSeriesQueries) {
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesQueries == null");
        timeSeriesQueries.registerNewPlurals();
        long res = Long.MIN_VALUE;
        for (int i = 0, n = timeSeriesQueries.getTimeSeriesGroupCount(); i < n; i++) {
            final TimeSeriesGroup group = timeSeriesQueries.getTimeSeriesGroups(i);
            final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[group.getIndex()];
            if (admin != null) {
                final Period[] periods = admin.periods;
                for (int k = 0, m = admin.size; k < m; k++) {
                    // end of period
                    final long time = periods[k].getEndTime();
                    // Returns Long.MIN_VALUE when no admin has an entry.
                    if (time >= res)
                        res = time;
                }
            }
        }
        return res;
    }

    /**
     * return the task run descriptor from the last finished run/forecast that can be found in the for time series run
     * requested time series groups.
     *
     * @param timeSeriesQueries Time series queries to get forecast for
     * @return task run descriptor from last forecast, <code>NONE</code> if none can be found
     */
    public synchronized TaskRunDescriptor getLastForecast(TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesQueries == null");

        timeSeriesQueries.registerNewPlurals();

        // find last for each group finished run (latest period)
        final LocalIntIdList localIntIdList = new LocalIntIdList(1);
        for (int i = 0, n = timeSeriesQueries.getTimeSeriesGroupCount(); i < n; i++) {
            final TimeSeriesGroup group = timeSeriesQueries.getTimeSeriesGroups(i);
            // External groups are skipped. Only non external groups carry task run descriptors of
            // finished runs here.
            if (!group.getTimeSeriesType().isExternal()) {
                final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[group.getIndex()];
                if (admin != null && admin.size != 0)
                    localIntIdList.add(admin.localIntIds[admin.size - 1], group, admin.periods[admin.size - 1]);
            }
        }

        // get blobs and find the completed task run descriptor with the latest creation time
        final TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIdList);
        try {
            long creationTime = Long.MIN_VALUE;
            TaskRunDescriptor res = TaskRunDescriptor.NONE;
            for (int i = 0; i < blobs.length; i++) {
                final TimeSeriesBlob blob = blobs[i];
                final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
                // The >= means that among equal creation times, the later blob in the array wins.
                // Blobs without a task run, or with a task run that is not completed, are ignored.
                if (taskRunDescriptor != TaskRunDescriptor.NONE &&
                    taskRunDescriptor.getStatus().isCompleted() &&
                    taskRunDescriptor.getCreationTime() >= creationTime
                    ) {
                    creationTime = taskRunDescriptor.getCreationTime();
                    res = taskRunDescriptor;
                }
            }
            return res;
        } finally {
            // Always releases the references taken by incrementReferenceCounter, including on
            // exceptions.
            decrementReferenceCounter(blobs);
        }
    }



    private static final TimeSeriesGroupAdmin[] EMPTY_ADMIN_ARRAY = new TimeSeriesGroupAdmin[0];

    /**
     * Returns an array of all available TimeSeriesGroupAdmins for the specified timeSeriesGroup and all of its plural
     * time series group on their turn.  Plural groups with no available admins will not be returned.
     */
    private TimeSeriesGroupAdmin[] getAdmins(TimeSeriesGroup timeSeriesGroup) {
        // The group must be registered. The main admin comes first, followed by plural admins in
        // plural order, with null admins skipped. The first pass only counts entries so that the
        // array has exactly the right size.
        assert timeSeriesGroup.getIndex() != -1;

        int size = 0;
        final TimeSeriesGroupAdmin mainAdmin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        if (mainAdmin != null)
            size++;
        for (int i = 0, n = timeSeriesGroup.getPluralGroupsSize(); i < n; i++) {
            final TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
            final TimeSeriesGroupAdmin pluralAdmin = timeSeriesGroupAdmins[pluralGroup.getIndex()];
            if (pluralAdmin != null)
                size++;
        }

        // The shared empty array is returned instead of a new zero-length array.
        if (size == 0)
            return EMPTY_ADMIN_ARRAY;

        final TimeSeriesGroupAdmin[] res = new TimeSeriesGroupAdmin[size];
        int k = 0;
        if (mainAdmin != null)
            res[k++] = mainAdmin;
        for (int i = 0, n = timeSeriesGroup.getPluralGroupsSize(); i < n; i++) {
            final TimeSeriesGroup pluralGroup = timeSeriesGroup.getPluralGroup(i);
            final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[pluralGroup.getIndex()];
            if (admin != null)
                res[k++] = admin;
        }
        return res;
    }

    private TimeSeriesGroupAdmin getAdmin(TimeSeriesGroup timeSeriesGroup) {
        assert timeSeriesGroup.getIndex() != -1;
        assert timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize;
        final TimeSeriesGroupAdmin res = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        if (res == null)
            return null;
        // The admin at a group's index must belong to that same group instance.
        assert res.timeSeriesGroup == timeSeriesGroup;
        return res;
    }

    public synchronized int getExternalForecastTimeCompressionMethod(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (timeSeriesGroup.getIndex() == -1) {
            final TimeSeriesGroups groups = storage.getTimeSeriesGroups();
            timeSeriesGroup = groups.get(timeSeriesGroup);
            // An unregistered group with no registered equal returns -1.
            if (timeSeriesGroup == null) {
                return -1;
            }
        }
        assert timeSeriesGroup.getIndex() < timeSeriesGroupAdminsSize;
        final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        return admin.externalForecastTimeCompressionMethod;
    }




    //-----------------------------------------------------------------------------------------------------------------
    // Get last relevant forecast time and get relevant blobs approach
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Returns the last external forecast start time within the search period. Non what if and non modifier runs are
     * checked first, then modifier runs and finally runs of the what if task run descriptor, each only after the
     * result found so far.
     *
     * @param timeSeriesGroup             external forecasting, non modifier TimeSeriesGroup or null
     * @param modifierTimeSeriesGroup     external forecasting, modifier TimeSeriesGroup or null
     * @param searchPeriod                Period to search this forecast time
     * @param whatIfTaskRunDescriptor     Task run descriptor of the what if run
     * @return the last external forecast start time satisfying the search constraints or long min value if none
     *         available.
     * @throws DataStoreException  On error
     */
    public synchronized long getLastExternalForecastTime(TimeSeriesGroup timeSeriesGroup, TimeSeriesGroup modifierTimeSeriesGroup, Period searchPeriod, TaskRunDescriptor whatIfTaskRunDescriptor) throws DataStoreException {
        if (timeSeriesGroup != null && timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING");
        if (modifierTimeSeriesGroup != null && modifierTimeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING)
            throw new IllegalArgumentException("modifierTimeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING");
        if (timeSeriesGroup != null && timeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        if (modifierTimeSeriesGroup != null && modifierTimeSeriesGroup.getIndex() == -1)
            throw new IllegalArgumentException("modifierTimeSeriesGroup.getIndex() == -1");
        if (timeSeriesGroup != null && timeSeriesGroup.isModifier())
            throw new IllegalArgumentException("timeSeriesGroup.isModifier()");
        if (modifierTimeSeriesGroup != null && !modifierTimeSeriesGroup.isModifier())
            throw new IllegalArgumentException("!modifierTimeSeriesGroup.isModifier()");

        // A null group contributes no admins, so either search can be skipped by passing null.
        final TimeSeriesGroupAdmin[] admins = timeSeriesGroup == null ? EMPTY_ADMIN_ARRAY : getAdmins(timeSeriesGroup);
        final TimeSeriesGroupAdmin[] modifierAdmins = modifierTimeSeriesGroup == null ? EMPTY_ADMIN_ARRAY : getAdmins(modifierTimeSeriesGroup);
        long res = getLastExternalForecastTimeNonWhatIfNonModifier(admins, searchPeriod);
        assert res <= searchPeriod.getEndTime();

        // nothing later can be found when the end of the search period is reached
        if (res == searchPeriod.getEndTime())
            return res;

        if (modifierAdmins.length > 0) {
            // check modifier runs within the search period and after the last non modifier run
            final Period modifierSearchPeriod = new Period(Math.max(res + 1L, searchPeriod.getStartTime()), searchPeriod.getEndTime());
            final long modifierExternalForecastTime = getLastExternalForecastTimeWhatIfOrModifier(modifierAdmins, modifierSearchPeriod, TaskRunDescriptor.NONE);
            if (modifierExternalForecastTime != Long.MIN_VALUE)
                res = modifierExternalForecastTime;
        }
        assert res <= searchPeriod.getEndTime();

        if (res == searchPeriod.getEndTime())
            return res;

        // What if runs are searched in the non modifier admins only, and only when a what if task
        // run descriptor is given.
        if (admins.length > 0 && whatIfTaskRunDescriptor != TaskRunDescriptor.NONE) {
            // check what if runs within the search period and after the result found so far
            final Period whatIfSearchPeriod = new Period(Math.max(res + 1L, searchPeriod.getStartTime()), searchPeriod.getEndTime());
            final long whatIfExternalForecastTime = getLastExternalForecastTimeWhatIfOrModifier(admins, whatIfSearchPeriod, whatIfTaskRunDescriptor);
            if (whatIfExternalForecastTime != Long.MIN_VALUE)
                res = whatIfExternalForecastTime;
        }

        return res;
    }

    /**
     * Returns the latest external forecast time for the specified task descriptor. This task descriptor can be
     * implemented in multiple time series groups.
     *
     * @param admins                      Array of admins to scan
     * @param searchPeriod                Period to search in
     * @param whatIfTaskRunDescriptor     The what if task run descriptor of the run stage
     * @return The latest external forecast time
     * @throws DataStoreException  On error
     */
    private long getLastExternalForecastTimeWhatIfOrModifier(TimeSeriesGroupAdmin[] admins, Period searchPeriod, TaskRunDescriptor whatIfTaskRunDescriptor) throws DataStoreException {
        // No admins means no forecast time. Long.MIN_VALUE is the "none" value that callers test
        // for.
        if (admins.length == 0)
            return Long.MIN_VALUE;

        final LocalIntIdList localIntIdList = new LocalIntIdList(10);
        for (int i = 0; i < admins.length; i++)
            scanAdminExternalForecasts(admins[i], localIntIdList, searchPeriod, whatIfTaskRunDescriptor);

        // lock blobs and check if any blob can be found
        if (localIntIdList.isEmpty())
            return Long.MIN_VALUE;
        // Blobs are locked while their forecast times are read, and released in finally.
        final TimeSeriesBlob[] timeSeriesBlobs = incrementReferenceCounter(localIntIdList);
        try {
            // request the external forecast times with the correct task run descriptors from the blobs in storage
            return TimeSeriesBlob.getLastExternalForecastTime(timeSeriesBlobs, whatIfTaskRunDescriptor);
        } finally {
            decrementReferenceCounter(timeSeriesBlobs);
        }
    }

    private static void scanAdminExternalForecasts(TimeSeriesGroupAdmin admin, LocalIntIdList res, Period searchPeriod, TaskRunDescriptor whatIfTaskRunDescriptor) {
        assert whatIfTaskRunDescriptor == TaskRunDescriptor.NONE || whatIfTaskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null;

        // With NONE, every entry in the search period is collected regardless of hash code.
        // Otherwise only entries whose byte hash code equals that of the what if task run are
        // collected.
        final byte whatIfHashCode = whatIfTaskRunDescriptor == TaskRunDescriptor.NONE ? 0 : whatIfTaskRunDescriptor.byteHashCode();
        final byte[] byteHashCodes = admin.taskRunByteHashCodes; 
        final int[] localIntIds = admin.localIntIds;
        final Period[] periods = admin.periods;
        for (int i = 0, n = admin.size; i < n; i++) {
            final long externalForecastTime;
            if (searchPeriod.contains(externalForecastTime = admin.getExternalForecastTime(i))) {
                if (whatIfTaskRunDescriptor == TaskRunDescriptor.NONE || byteHashCodes[i] == whatIfHashCode) 
                    res.add(localIntIds[i], admin.timeSeriesGroup, periods[i]);
            }
        }
    }
}
