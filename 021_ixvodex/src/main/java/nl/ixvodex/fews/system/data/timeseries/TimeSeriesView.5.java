/*
 * Builds time series headers and infos for the blobs that one system activity (task run) added,
 * and amalgamates external time series by reading them and writing them back in batches. Each
 * public or private entry follows the same sequence: under a lock on blobs it looks up the local
 * int ids and increments their reference counts, tries to load all referenced blobs within the
 * cache limit, otherwise loads them piecewise through loadNextHeaders while walking the headers,
 * reads each header with privateRead, and finally empties the cache lists and decrements the
 * reference counts. The privateRead* fields are inspected right after each privateRead call, so
 * every read must be followed by its checks before the next read.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class TimeSeriesView  {

    private static final Logger log = Logger.getLogger(TimeSeriesView.class);

    /**
     * One-element array so the header loop in createTimeSeriesHeaders still yields exactly one
     * header per group when the group is not EXTERNAL_FORECASTING; Long.MIN_VALUE is used as its
     * forecast time.
     */
    private static final long[] UNKNOWN_EXTERNAL_FORECAST_TIME = new long[]{ Long.MIN_VALUE };
    /**
     * One-element array holding null, so non-sample groups still get exactly one header per
     * forecast time.
     */
    private static final String[] UNKNOWN_SAMPLE_ID = new String[]{ null };

    /**
     * amalgamate throws IllegalStateException unless this flag and the next three are all false.
     */
    private boolean onlyModifiedPartOfExternalArraysStored = true;
    private boolean validatedOnWrite = true;
    private boolean modifiersVisible = true;
    private boolean displayUnitsUsed = false;
    private boolean localDatum = true;
    private boolean thresholdsVisible = false;
    /**
     * View-level cache lists handed to every blobs load and reference call; amalgamate uses its
     * own local lists for loading instead.
     */
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(100);
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(100);

    /**
     * The code treats POSITIVE_INFINITY as "no resolution found" and skips
     * setMarshallValueResolution in that case; -1 sync levels are treated as "none", as the assert
     * and the inconsistency check in amalgamate show.
     */
    private float privateReadFinestValueResolution = Float.POSITIVE_INFINITY;
    private int privateReadSyncLevel = -1;
    private int privateReadInconsistentSyncLevel = -1;
    /**
     * Holds the read sync level only while amalgamate writes; reset to -1 in its finally block.
     */
    private int privateWriteSyncLevel = -1;
    /**
     * Compared with the current time after each read in createAmalgamateTimeSeriesHeaders; the
     * latest expiry time becomes the copied header's expiry time.
     */
    private long privateReadEarliestExpiryTime = Long.MAX_VALUE;
    private long privateReadLatestExpiryTime = Long.MIN_VALUE;
    /**
     * When true, amalgamate passes a list to privateRead to collect blobs that need a download;
     * when false it passes null.
     */
    private boolean downloadScheduledOnDemand = false;
    private final TimeSeriesBlobs blobs;
    private final RegionConfig regionConfig;
    /**
     * createAmalgamateTimeSeriesHeaders requires ADDED_BY_SINGLE_TASK_RUN; amalgamate uses it to
     * choose between task-run ids and all ids.
     */
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;
    /**
     * Running totals over all amalgamate header builds; nothing here resets them.
     */
    private int amalgamateBlobsRead = 0;
    private long amalgamateReadDiskSpace = 0;



    /**
     * Returns headers for the external historical series of one system activity, each copied with
     * the period of the data actually read and the latest expiry time; series whose earliest
     * expiry lies before the start time are skipped and logged, and empty arrays are dropped.
     */
    private FewsTimeSeriesHeaders createAmalgamateTimeSeriesHeaders(SystemActivityDescriptor systemActivityDescriptor, TimeSeriesValueType valueType) throws DataStoreException {
        if ( viewMode != TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN )
            throw new IllegalStateException("viewMode != TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN"); //$NON-NLS-1$

        // Reference blobs
        final LocalIntIdList localIntIdList;
        TimeSeriesBlob[] referencedBlobs;
        // Id lookup and reference increment happen under one lock on blobs, so no other code
        // synchronizing on blobs runs between them.
        synchronized (blobs) {
            localIntIdList = blobs.getTaskRunsLocalIntIds(new SystemActivityDescriptor[] {systemActivityDescriptor}, TimeSeriesQueries.forType(TimeSeriesType.EXTERNAL_HISTORICAL,valueType));
            referencedBlobs = blobs.incrementReferenceCounter(localIntIdList, TimeSeriesQueries.ALL, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
        }
        amalgamateBlobsRead  += referencedBlobs.length;
        amalgamateReadDiskSpace  += TimeSeriesBlob.getDatabaseRowSize(referencedBlobs);
        // Taken once before the loop, so every header's expiry is compared against the same
        // instant.
        long currentTimeMillis = System.currentTimeMillis();
        try {
            // Load blobs without exceeding cache size limit
            boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, TimeSeriesQueries.ALL, cachedLoadedBlobs, cachedLoadedGroups);
            // Integer.MAX_VALUE means every blob is loaded and loadNextHeaders is never called; -1
            // forces a call at index 0. Its result is the last header index covered: if it returns
            // 4, headers 0 to 4 are read without loading and it is called again at 5.
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

            // Create headers
            FewsTimeSeriesHeaders headers= createTimeSeriesHeaders(systemActivityDescriptor, localIntIdList);
            FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(headers.size());

            // Get data headers for result view period
            for ( int i=0, m=headers.size(); i<m; i++ ) {
                // Load blobs if necessary
                if ( i > lastLoadedHeaderIndex )
                    lastLoadedHeaderIndex = loadNextHeaders(headers, i, TimeSeriesQueries.ALL);

                // Read data
                FewsTimeSeriesHeader header = headers.get(i);
                assert header.getTimeSeriesSet().getTimeSeriesType().isExternal();
                // Last argument tells privateRead whether this header lies within the loaded
                // range; no download list is collected here.
                TimeSeriesArray array = privateRead(header, TimeSeriesQueries.ALL,null,lastLoadedHeaderIndex >= i);
                // Uses the earliest expiry of the read that just finished.
                boolean expired = privateReadEarliestExpiryTime < currentTimeMillis;
                if ( expired ) {
                    log.info("Skip expired time series in amalgamate\n" + header); //$NON-NLS-1$
                } else if ( !array.isEmpty() ) {
                    res.add(header.createCopyNewViewPeriodAndExpiryTime(array.getPeriod(),privateReadLatestExpiryTime));
                }
            }
            return res;
        } finally {
            // Remove system activity blobs from the cache again and decrement reference counts
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    /**
     * Reads every external series in the given headers and writes it back, copying the read sync
     * level to the write and applying the finest value resolution found.
     */
    private void amalgamate(FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
        if ( timeSeriesHeaders == null )
            throw new NullPointerException("argument timeSeriesHeaders");
        if ( onlyModifiedPartOfExternalArraysStored )
            throw new IllegalStateException("onlyModifiedPartOfExternalArraysStored");
        if ( validatedOnWrite )
            throw new IllegalStateException("validatedOnWrite");
        if ( modifiersVisible )
            throw new IllegalStateException("modifiersVisible");
        if ( displayUnitsUsed )
            throw new IllegalStateException("displayUnitsUsed");

        // Get timeseries headers and groups
        internalizeTimeSeriesGroups(timeSeriesHeaders);
        TimeSeriesQueries timeSeriesQueries = getTimeSeriesQueries(timeSeriesHeaders);

        // Reference blobs
        final TimeSeriesBlob[] referencedBlobs;
        synchronized ( blobs ) {
            LocalIntIdList neededBlobIds;
            // In single-task-run mode only blobs of the headers' system activities are referenced;
            // otherwise all blobs matching the queries.
            if ( viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN )
                neededBlobIds = blobs.getTaskRunsLocalIntIds(timeSeriesHeaders.getSystemActivityDescriptors(), timeSeriesQueries);
            else
                neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, this.cachedLoadedBlobs, this.cachedLoadedGroups, true );
        }

        // Create list of downloads for time series that exceed memory cache

        List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(10000);
        List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(10000);
        List<TimeSeriesBlob> downloadRequiredBlobs = downloadScheduledOnDemand ? new ArrayList<TimeSeriesBlob>() : null;

        try {
            // Load blobs without exceeding cache size limit
            boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cachedLoadedBlobs, cachedLoadedGroups);
            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

            // Store time series
            TimeSeriesArrays arrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class,10);
            int arraysSize  = 0;
            for ( int i=0, n=timeSeriesHeaders.size(); i<n;  i++ ) {
                // Load blobs if necessary
                if ( i > lastLoadedHeaderIndex )
                    lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i, timeSeriesQueries);

                // Read time series data
                FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
                // Non-external headers are passed over without reading or writing.
                if ( header.getTimeSeriesSet().getTimeSeriesType().isExternal() ) {
                    // Read time series
                    TimeSeriesArray timeSeriesArray = privateRead(header, timeSeriesQueries,downloadRequiredBlobs,lastLoadedHeaderIndex >= i);
                    // privateRead must have set a sync level; a second, different level found
                    // during the read is only logged.
                    assert this.privateReadSyncLevel != -1;
                    if ( this.privateReadInconsistentSyncLevel != -1 )
                        log.warn("Amalgamate.Warn:Different synch levels found ("+this.privateReadSyncLevel+" and "+this.privateReadInconsistentSyncLevel+") during amalgamate of "+header.getTimeSeriesGroup());
                    this.privateWriteSyncLevel = this.privateReadSyncLevel;
                    if ( this.privateReadFinestValueResolution != Float.POSITIVE_INFINITY )
                        timeSeriesArray.setMarshallValueResolution(this.privateReadFinestValueResolution);

                    // Collect arrays and write them in batches of about 10 MB
                    arraysSize = arraysSize + timeSeriesArray.getMemorySize();
                    arrays.add(timeSeriesArray);
                    if ( arraysSize >= 10*1024*1024 ) {
                        write(arrays);
                        arrays.clear();
                        arraysSize = 0;
                    }
                }
            }
            // Store remaining time series arrays
            write(arrays);

        } finally {
            // Remove system activity blobs from the cache and decrement reference counts
            this.privateWriteSyncLevel = -1;
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }

    /** @return non-<code>null</code> infos for system activity */
    public TimeSeriesInfos readInfos(final SystemActivityDescriptor[] systemActivityDescriptors) throws DataStoreException {
        TimeSeriesInfo[] res = TimeSeriesInfo.EMPTY_ARRAY;
        // Number of filled entries in res; res is trimmed to this count at the end.
        int p = 0;

        for ( int i = 0; i < systemActivityDescriptors.length; i++ ) {
            SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors[i];
            final LocalIntIdList localIntIdList;
            TimeSeriesBlob[] referencedBlobs;
            // Reference blobs
            synchronized (blobs) {
                localIntIdList = blobs.getTaskRunsLocalIntIds(new SystemActivityDescriptor[] {systemActivityDescriptor}, TimeSeriesQueries.ALL);
                referencedBlobs = blobs.incrementReferenceCounter(localIntIdList, TimeSeriesQueries.ALL, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
            }
            try {
                // Load blobs without exceeding cache size limit
                boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, TimeSeriesQueries.ALL, cachedLoadedBlobs, cachedLoadedGroups);
                int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;

                FewsTimeSeriesHeaders headers = createTimeSeriesHeaders(systemActivityDescriptor, localIntIdList);

                // Threshold value sets are attached before infos are created, so they are
                // reflected in the infos.
                if ( thresholdsVisible )
                    addThresholdValueSetsToHeaders(headers);

                // Pre-grows capacity by this activity's header count; the per-item check below
                // still guarantees room for each entry.
                res = (TimeSeriesInfo[]) ObjectArrayUtils.ensureCapacity(res,res.length +headers.size());
                for ( int j=0, m=headers.size(); j<m; j++ ) {
                    // Load blobs if necessary
                    if ( j > lastLoadedHeaderIndex )
                        lastLoadedHeaderIndex = loadNextHeaders(headers, j, TimeSeriesQueries.ALL);
                    TimeSeriesInfo info = createInfo(headers.get(j), TimeSeriesQueries.ALL,null,lastLoadedHeaderIndex >= j);
                    // Skip empty time series infos and those that require a download
                    if( info.getBlobCount() <= 0f || info.isDownloadRequired() )
                        continue;
                    res = (TimeSeriesInfo[]) ObjectArrayUtils.ensureCapacity(res,p+1);
                    res[p++] = info;
                }
            } finally {
                // Remove system activity blobs from the cache again and decrement reference counts
                blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
                blobs.decrementReferenceCounter(referencedBlobs);
            }
         }

        return new TimeSeriesInfos((TimeSeriesInfo[]) ObjectArrayUtils.resize(res,p));
    }

    /**
     * Collects the non-modifier groups of the given ids into an array indexed by group index,
     * expanding each plural group into its singular members, then walks that array in index order
     * and creates one header per location-configured singular group, forecast time and sample id.
     */
    private FewsTimeSeriesHeaders createTimeSeriesHeaders(SystemActivityDescriptor systemActivityDescriptor, LocalIntIdList localIntIdList) throws DataStoreException {
        TimeSeriesGroups timeSeriesGroups = blobs.getTimeSeriesGroups();
        UniqueList<TimeSeriesSet> timeSeriesSets = new UniqueList<TimeSeriesSet>(10);

        // Determine singular and plural groups
        final TimeSeriesGroup[] in = new TimeSeriesGroup[timeSeriesGroups.size()];
        for ( int i=0, n=localIntIdList.size(); i<n; i++ ) {
            TimeSeriesGroup timeSeriesGroup = localIntIdList.getTimeSeriesGroup(i);
            // Skip modifier
            if ( timeSeriesGroup.isModifier() )
                continue;
            // Add time series group
            int index = timeSeriesGroup.getIndex();
            // A group is expanded only the first time it is seen; its members are written to their
            // own slots, overwriting any earlier entry.
            if ( in[index] == null ) {
                in[index] = timeSeriesGroup;
                if ( !timeSeriesGroup.isSingular() ) {
                    for ( int j=0, m=timeSeriesGroup.size(); j<m; j++ ) {
                        TimeSeriesGroup singular = timeSeriesGroup.get(j);
                        in[singular.getIndex()] = singular;
                    }
                }
            }
        }

        // Create time series headers for all non plural time series
        int j=0; TimeSeriesSet lastTimeSeriesSet = null; FewsTimeSeriesHeader[] res = new FewsTimeSeriesHeader[100];
        for ( int i=0; i<in.length; i++ ) {
            if ( in[i] == null )
                continue;
            TimeSeriesGroup timeSeriesGroup = in[i];
            // Plural groups are skipped because their singular members were placed in the array
            // above.
            if ( timeSeriesGroup.isPlural() )
                continue;
            Location location = regionConfig.getLocations().get(timeSeriesGroup.getLocationId());
            if ( location == null )
                // Time series group is for a location that is not configured
                continue;
            EnsembleMember ensembleMember = timeSeriesGroup.getEnsembleId() == null ? EnsembleMember.MAIN : new EnsembleMember(timeSeriesGroup.getEnsembleId(),timeSeriesGroup.getEnsembleMemberIndex());
            TimeSeriesSet timeSeriesSet;
            // Consecutive scalar groups that apply to the previous set reuse it, skipping the set
            // lookup; other value types always look the set up again.
            if ( lastTimeSeriesSet != null && lastTimeSeriesSet.getValueType() == TimeSeriesValueType.SCALAR && timeSeriesGroup.applies(lastTimeSeriesSet,location,ensembleMember) )
                timeSeriesSet = lastTimeSeriesSet;
            else {
                // Temporary series are looked up with synch level 9, all others with 0.
                int synchLevel =  timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.TEMPORARY ? 9 : 0;
                timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup,synchLevel,regionConfig,true);
                if ( timeSeriesSet == null )
                    // No time series set found for the time series group
                    continue;
                // The set returned by addIfAbsent is the one used for headers and remembered for
                // reuse.
                timeSeriesSet = timeSeriesSets.addIfAbsent(timeSeriesSet);
                lastTimeSeriesSet = timeSeriesSet;
            }

            // Get run descriptor
            ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = getModuleInstanceRunDescriptor(systemActivityDescriptor,timeSeriesGroup);
            // A null from getModuleInstanceRunDescriptor drops the group; NONE is a valid result
            // and keeps it.
            if ( moduleInstanceRunDescriptor == null )
                // No module instance run descriptor found for the time series group
                continue;

            // Find external forecast times and sample id's
            long[] externalForecastTimes = getExternalForecastTimes(systemActivityDescriptor, timeSeriesGroup);
            String[] sampleIds = getSampleIds(systemActivityDescriptor, timeSeriesGroup);

            // Create headers
            res = (FewsTimeSeriesHeader[]) ObjectArrayUtils.ensureCapacity(res, j + externalForecastTimes.length * sampleIds.length);
            // Without a task run descriptor for the activity no headers are created for this
            // group, though capacity was already reserved.
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
            if ( taskRunDescriptor != null ) {
                RatingCurveParameters ratingCurveParameters = timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE ? regionConfig.getParameterGroups().getRatingCurveParameters() : RatingCurveParameters.NONE;
                // One header per forecast time and sample id pair; for example two forecast times
                // of a non-sample group give 2 × 1 = 2 headers.
                for ( int k=0; k < externalForecastTimes.length; k++ ) {
                    for ( int l=0; l < sampleIds.length; l++ ) {
                        FewsTimeSeriesHeader header= new FewsTimeSeriesHeader(timeSeriesSet, ratingCurveParameters, location,  timeSeriesSet.getModuleInstanceDescriptors().get(0),
                                externalForecastTimes[k], sampleIds[l], moduleInstanceRunDescriptor, ModuleInstanceRunDescriptor.NONE,
                                ensembleMember, Period.ANY_TIME, Period.ANY_TIME, Period.NEVER, Period.NEVER, timeSeriesGroup, null, null, Long.MIN_VALUE,Long.MIN_VALUE,false, this.localDatum);
                        // The stored header is the copy carrying the task run descriptor, not the
                        // one built above.
                        res[j++] = header.createCopyNewTaskRunDescriptor(taskRunDescriptor);
                    }
                }
            }
        }

        return new FewsTimeSeriesHeaders((FewsTimeSeriesHeader[])ObjectArrayUtils.resize(res,j));
    }

    /**
     * External groups get NONE; otherwise the module instance run is searched by the group's
     * ensemble id first and then without one, and null is returned when both fail.
     */
    private ModuleInstanceRunDescriptor getModuleInstanceRunDescriptor(SystemActivityDescriptor systemActivityDescriptor, TimeSeriesGroup timeSeriesGroup) {
        if ( timeSeriesGroup.getTimeSeriesType().isExternal() )
            return ModuleInstanceRunDescriptor.NONE;
        assert timeSeriesGroup.getModuleInstanceId() != null;
        ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(timeSeriesGroup.getModuleInstanceId());

        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
        // NONE here does not drop the group in createTimeSeriesHeaders, which instead skips it
        // later because the same task run descriptor lookup fails.
        if ( taskRunDescriptor == null ) // No task run descriptor for this system activity
            return ModuleInstanceRunDescriptor.NONE;
        ModuleInstanceRunDescriptor res = moduleInstanceRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), timeSeriesGroup.getEnsembleId());
        if ( res != null )
            return res;
        // Fall back to a search without ensemble id
        res = moduleInstanceRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceDescriptor.getIdOrPrefixedGroupId(), null);
        if ( res != null )
            return res;

        return null;
    }

    /**
     * For EXTERNAL_FORECASTING groups returns the distinct forecasting start times of this
     * activity's blobs in ascending order; an empty result means the group gets no headers.
     */
    private long[] getExternalForecastTimes(SystemActivityDescriptor systemActivityDescriptor, TimeSeriesGroup timeSeriesGroup) {
        if ( timeSeriesGroup.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING )
            return UNKNOWN_EXTERNAL_FORECAST_TIME;
        Set<Long> res = new HashSet<Long>(10);

        for ( Iterator i = blobs.newToOldIterator(timeSeriesGroup); i.hasNext(); ) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            // System activity descriptors are compared by reference, not with equals.
            if ( blob.getSystemActivityDescriptor() != systemActivityDescriptor )
                continue;
            res.add(blob.getExternalForecastingStartTime());
        }
        if ( res.isEmpty() )
            return LongArrayUtils.EMPTY_ARRAY;
        Long[] array = res.toArray(new Long[res.size()]);
        Arrays.sort(array);
        return LongArrayUtils.unbox(array);
    }

    /**
     * For SAMPLE groups returns the distinct sample ids of this activity's blobs sorted in natural
     * string order; an empty result means the group gets no headers.
     */
    private String[] getSampleIds(SystemActivityDescriptor systemActivityDescriptor, TimeSeriesGroup timeSeriesGroup) {
        if ( timeSeriesGroup.getValueType() != TimeSeriesValueType.SAMPLE )
            return UNKNOWN_SAMPLE_ID;
        Set<String> res = new HashSet<String>(10);

        for ( Iterator i = blobs.newToOldIterator(timeSeriesGroup); i.hasNext(); ) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            if ( blob.getSystemActivityDescriptor() != systemActivityDescriptor )
                continue;
            assert blob.getSampleId() != null;
            res.add(blob.getSampleId());
        }
        if ( res.isEmpty() )
            return StringArrayUtils.EMPTY_ARRAY;
        String[] array = res.toArray(new String[res.size()]);
        Arrays.sort(array);
        return array;
    }
}
