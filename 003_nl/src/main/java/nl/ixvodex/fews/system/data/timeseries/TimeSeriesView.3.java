/*
 * Reads sample-type time series and attaches derived metadata such as threshold sets, validation
 * limits and modifiers. Data is stored in blobs that are reference-counted and loaded into a
 * bounded per-view cache. readSamples checks the headers, turns them into queries and raises the
 * reference counters of the matching blobs. It then loads them whole or in batches, builds one
 * array per header and collects the matching samples into a set. Every path that raises reference
 * counters lowers them again and clears the cache in a finally block. The shared scratch state
 * (neededBlobs, the download list, the thread-local buffer) is reset there as well.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.openapi.TimeSeriesSets;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValidationRuleSet;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {

    private static final Logger log = Logger.getLogger(TimeSeriesView.class);

    /**
     * Per-thread scratch array; readSamples takes it out with getBuffer and hands it back with
     * setBuffer in its finally block, so a thread reuses one buffer across calls.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    /**
     * applyModifiers asserts this flag, so both overloads expect it to be true when called.
     */
    private boolean modifiersVisible = true;

    /**
     * Passed to privateRead for every header; null unless set elsewhere.
     */
    private WorkflowDescriptor singleWorkflowDescriptor = null;

    /**
     * Used by addThresholdValueSetsToHeaders to pick the first applicable threshold value set.
     */
    private ThresholdGroupList selectedThresholdGroups;

    /**
     * Filled by loadWhenNotExceedingCacheSize and emptied by clearCache in the finally blocks, so
     * it only holds blobs for the read in progress.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Reusable buffer in which only the first neededBlobsSize slots are valid; applyModifiers
     * reads that many entries after findNeededBlobs, and readSamples nulls them and resets the
     * size so blobs are not kept between reads.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    /**
     * When true, the end of readSamples passes the blobs collected in downloadOnDemandBlobs to the
     * download request listeners.
     */
    private boolean downloadScheduledOnDemand = false;
    private final List<TimeSeriesBlob> downloadOnDemandBlobs = new ArrayList<>();
    private final Samples samples;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    /**
     * Passed to ThreadUtils.checkInterrupted and replaced by its return value each time, so the
     * value carries from one check to the next.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final long systemTime;
    /**
     * Used when testing threshold value sets and validation rule sets for applicability; null
     * unless set elsewhere.
     */
    private Period geometryAndRelationPeriod = null;
    /**
     * Copied onto every header by addCreationTimeToHeaders, which writes Long.MIN_VALUE when
     * nothing else was assigned.
     */
    private long defaultCreationTime = Long.MIN_VALUE;
    /**
     * Created on the first readSamples call and reused by later calls.
     */
    private SamplesQuery samplesQuery = null;
   /**
    * Volatile so other threads can poll it; 100 when idle, 0 at the start of readSamples, then
    * i*100/n per header, for example 75 at i=3 of 4, and set back to 100 in the finally block.
    */
   private volatile int progress = 100;
    /**
     * Returns the distinct samples found in the arrays of all given headers; throws
     * IllegalArgumentException before any reading if one header is not of value type SAMPLE.
     */
    public Sample[] readSamples(final FewsTimeSeriesHeaders timeSeriesHeaders) throws DataStoreException {
        Arguments.require.notNull(timeSeriesHeaders);

        this.progress=0;
        final int n = timeSeriesHeaders.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesValueType valueType = timeSeriesHeaders.get(i).getTimeSeriesSet().getValueType();
            if (valueType != TimeSeriesValueType.SAMPLE) {
                throw new IllegalArgumentException("valueType != TimeSeriesValueType.SAMPLE");
            }
        }
        // The inner isDebugEnabled check repeats the outer one, so this loop only logs each time
        // series set once per call when debug logging is on.
        if (!timeSeriesHeaders.isEmpty() && log.isDebugEnabled()) {
            final nl.ixvodex.fews.system.data.config.region.TimeSeriesSets sets = timeSeriesHeaders.getTimeSeriesSets();
            final int n1 = sets.size();
            for (int i = 0; i < n1; i++) {
                if (log.isDebugEnabled()) {
                    log.debug("read time series for " + sets.get(i));
                }
            }
        }

        this.checkThread();

        TimeSeriesViewUtils.addReadTimeSeriesGroups(runningTaskRunDescriptor, timeSeriesHeaders);

        // Groups are internalized into the blobs' group registry before queries are derived from
        // that same registry.
        TimeSeriesViewUtils.internalizeTimeSeriesGroups(timeSeriesHeaders, blobs.getTimeSeriesGroups());
        final TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(timeSeriesHeaders, blobs.getTimeSeriesGroups());

        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

        long start = System.nanoTime();
        final TimeSeriesBlob[] referencedBlobs;

        // In this mode blob references are limited to the headers' single system activity
        // descriptors; otherwise every blob matching the queries is referenced.
        if (headerFactory.getViewMode() == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            referencedBlobs = blobs.incrementReferenceCounter(timeSeriesHeaders.getSingleSystemActivityDescriptors(), timeSeriesQueries);
        } else {
            referencedBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        }
         
        if(samplesQuery ==null){
        	samplesQuery= new SamplesQuery();
        	
        }
        // A set, so a sample matched by several headers is returned once; the order of the
        // returned array is not defined.
        final Set<Sample> res = new HashSet<Sample>();
       // Taken before the try block so the finally block can always return it to the thread-local
       // cache.
       final TimeSeriesArray scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try {
            final IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(referencedBlobs);
            final IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);

            // If everything fits in the cache, lastLoadedHeaderIndex becomes Integer.MAX_VALUE and
            // loadNextHeaders is never called. Otherwise it starts at -1, so i=0 triggers a batch
            // load. For example, if loadNextHeaders returns 2, headers 0 to 2 use that batch and
            // i=3 triggers the next load.
            boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);

            int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
            final int n1 = timeSeriesHeaders.size();
            for (int i = 0; i < n1; i++) {
            	this.progress=(i*100/n1);
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

                if (i > lastLoadedHeaderIndex) {
                    lastLoadedHeaderIndex = loadNextHeaders(timeSeriesHeaders, i,
                            referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries);
                }

                final FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
                final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
                // Only logs; a group index of -1 on a read-only set means the key combination has
                // never been stored.
                if (timeSeriesGroup.getIndex() == -1 && header.getTimeSeriesSet().getReadWriteMode().isReadOnly() && log.isDebugEnabled()) {
                    log.debug("Trying to read time series data for a not yet used key combination:" + timeSeriesGroup);
                }

                TimeSeriesArray timeSeriesArray;
                try {
                    // The flag lastLoadedHeaderIndex >= i tells privateRead whether this header
                    // falls inside the range loaded so far.
                    timeSeriesArray = privateRead(header, singleWorkflowDescriptor, referencedLocalIntIds, referencedTimeSeriesGroups, timeSeriesQueries, lastLoadedHeaderIndex >= i, null, scalarBuilderBuffer, SystemActivityDescriptor.NONE);
                } catch (OutOfMemoryError e) {
                    // Rethrown with the steps, period and header in the message so the failing
                    // read can be identified.
                    throw new OutOfMemoryError(e.getMessage() + " while reading " + TimeSeriesViewUtils.getStepsAndPeriod(header, getMaximumViewPeriod()) + " for " + header);
                }
                 
                    // Adds the samples that samplesQuery finds for this array to res.
                    samples.find(samplesQuery,timeSeriesArray,res);
                     
            }

            return res.toArray(new Sample[res.size()]);
        } finally {
            // The finally block runs on success and on failure: it handles scheduled downloads,
            // clears neededBlobs, lowers the reference counters raised above, empties the cache,
            // returns the buffer and resets the array builder.
            this.progress = 100;
            if (downloadScheduledOnDemand) {
                scheduleDownloadRequiredBlobs();
            }

            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;

            start = System.nanoTime();
            blobs.decrementReferenceCounter(referencedBlobs);
            blobs.clearCache(cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);
            arrayBuilder.reset();
        }
    }

    /**
     * Collects the arrays that report a missing flag source into a list created only when the
     * first one is found. With none, it returns without validating; otherwise it runs
     * privateValidate on just those arrays.
     */
    private void addMissingFlagSources(final TimeSeriesArrays timeSeriesArrays, final TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {
        TimeSeriesArrays missingFlagSources = null;
        final int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (timeSeriesArray.isFlagSourceMissing()) {
                if (missingFlagSources == null) {
                    missingFlagSources = new TimeSeriesArrays(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
                }

                missingFlagSources.add(timeSeriesArray);
            }
        }

        if (missingFlagSources == null) {
            return;
        }

        privateValidate(missingFlagSources, false, true, scalarBuilderBuffer);
    }

    /**
     * Works in two passes. The first resolves threshold sets that need no rating curve at once and
     * queues the others with a rating curve header. The second reads all queued rating curves in
     * one read call and resolves with the curve valid at systemTime. Display units are switched
     * off on headerFactory during the first pass and restored in finally, even if it throws.
     */
    private void addThresholdValueSetsToHeaders(FewsTimeSeriesHeaders headers) throws DataStoreException {
        ThresholdValueSets thresholdValueSets = regionConfig.getThresholdValueSets();

        boolean displayUnitUsed = headerFactory.isDisplayUnitsUsed();
        headerFactory.setDisplayUnitsUsed(false);

        FewsTimeSeriesHeaders ratingCurveHeaders = null;
        FewsTimeSeriesHeaders conversionRequiredHeaders = null;
        try {
            int n = headers.size();
            for (int i = 0; i < n; i++) {
                FewsTimeSeriesHeader header = headers.get(i);

                // Rating curve headers are skipped, so their existing threshold value set is left
                // as it is.
                if (header.getTimeSeriesSet().getValueType() == TimeSeriesValueType.RATING_CURVE) {
                    continue;
                }

                ThresholdValueSet thresholdValueSet = thresholdValueSets.getFirstApplicable(header, selectedThresholdGroups, geometryAndRelationPeriod);
                if (thresholdValueSet == null) {
                    header.setThresholdValueSet(null);
                    continue;
                }

                if (!thresholdValueSet.needsRatingCurveForParameter(header.getParameter())) {
                    header.setThresholdValueSet(thresholdValueSet.createResolvedThresholdValueSet(header.getParameter(), header.getLocation(), systemTime, displayUnitUsed, isLocalDatum()));
                    continue;
                }

                // Location.NONE on the threshold set means the header's own location supplies the
                // rating curve.
                Location ratingCurveLocation = thresholdValueSet.getRatingCurveLocation() == Location.NONE ? header.getLocation() : thresholdValueSet.getRatingCurveLocation();
                FewsTimeSeriesHeader ratingCurvesHeader = headerFactory.createReadRatingCurvesHeader(ratingCurveLocation, thresholdValueSet.getRatingCurveQualifierSet());

                // With no rating curve header the thresholds cannot be converted, so the header
                // gets no threshold set.
                if (ratingCurvesHeader == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Cannot calculate threshold values because rating curve for location " + ratingCurveLocation + " is missing.");
                    }
                    header.setThresholdValueSet(null);
                    continue;
                }

                // Stores the unresolved set for now; the second pass replaces it with a resolved
                // one or with null.
                header.setThresholdValueSet(thresholdValueSet);
                // Both lists are created together, so entry i of ratingCurveHeaders always belongs
                // to entry i of conversionRequiredHeaders.
                if (ratingCurveHeaders == null) {
                    ratingCurveHeaders = new FewsTimeSeriesHeaders(headers.size());
                    conversionRequiredHeaders = new FewsTimeSeriesHeaders(headers.size());
                }
                ratingCurveHeaders.add(ratingCurvesHeader);
                conversionRequiredHeaders.add(header);
            }
        } finally {
            headerFactory.setDisplayUnitsUsed(displayUnitUsed);
        }

        if (ratingCurveHeaders == null) {
            return;
        }

        // The result is indexed like ratingCurveHeaders, which the assert below checks per entry.
        TimeSeriesArrays ratingCurves = read(ratingCurveHeaders);

        int n = conversionRequiredHeaders.size();
        for (int i = 0; i < n; i++) {
            FewsTimeSeriesHeader header = conversionRequiredHeaders.get(i);
            ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
            assert thresholdValueSet != null;
            TimeSeriesArray ratingCurveArray = ratingCurves.get(i);
            assert ratingCurveArray.getHeader() == ratingCurveHeaders.get(i);
            if (ratingCurveArray.isEmpty()) {
                if (log.isDebugEnabled()) {
                    log.debug("Cannot calculate threshold values because rating curve for " + ratingCurveArray.getHeader().getLocationId() + " is empty.");
                }
                header.setThresholdValueSet(null);
            } else {
                // Uses the last curve at or before systemTime, falling back to the first curve
                // after it. With curves at t=10 and t=20, systemTime 15 selects 10 and systemTime
                // 5 also selects 10, via the fallback.
                int index = ratingCurveArray.lastIndexBeforeOrAtTime(systemTime);
                if (index == -1) {
                    index = ratingCurveArray.firstIndexAfterTime(systemTime);
                }
                assert index != -1;
                RatingCurve ratingCurve = ratingCurveArray.getRatingCurve(index);

                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

                header.setThresholdValueSet(thresholdValueSet.createResolvedThresholdValueSet(ratingCurve, header.getParameter(), header.getLocation(), systemTime, displayUnitUsed, isLocalDatum()));
            }
        }
    }

    /**
     * Sets the threshold value set of every header to null.
     */
    private static void removeThresholdValueSetsFromHeaders(FewsTimeSeriesHeaders headers) {
        int n = headers.size();
        for (int i = 0; i < n; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            header.setThresholdValueSet(null);
        }
    }

    /**
     * Overwrites the creation time of every header with defaultCreationTime.
     */
    private void addCreationTimeToHeaders(final FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
            fewsTimeSeriesHeaders.get(i).setCreationTime(defaultCreationTime);
        }
    }

   

    /**
     * Headers without a validation module instance are skipped. Every rule set is checked and each
     * applicable one overwrites the limits, so the last applicable rule set in configuration order
     * wins.
     */
    private void addValidationRulesToHeader(final TimeSeriesArrays arrays) {
        final int n = arrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();

            ModuleInstanceDescriptor validationModuleInstanceDescriptor = getValidationModuleInstanceDescriptor(header);
            if (validationModuleInstanceDescriptor == null) {
                continue;
            }
            for (ValidationRuleSet validationRuleSet : regionConfig.getValidationRuleSets()) {
                ExtremeValuesValidationLimits extremeValuesValidationLimits = validationRuleSet.getExtremeValuesValidationLimits();
                if (extremeValuesValidationLimits != null && validationRuleSet.isApplicable(header, validationModuleInstanceDescriptor, geometryAndRelationPeriod)) {
                    header.setExtremeValuesValidationLimits(extremeValuesValidationLimits);
                }
            }
        }
    }

    /**
     * Copies the pending blobs and clears the list before notifying, so each pending blob is
     * passed to the listeners once.
     */
    private void scheduleDownloadRequiredBlobs() {
        if (downloadOnDemandBlobs.isEmpty()) {
            return;
        }
        
        TimeSeriesBlob[] array = downloadOnDemandBlobs.toArray(new TimeSeriesBlob[downloadOnDemandBlobs.size()]);
        downloadOnDemandBlobs.clear();
        blobs.notifyDownloadRequestListeners(array);
    }

    /**
     * Returns early when the arrays yield no modifier queries or no blob is referenced; the early
     * return at zero references happens before the try, because there is nothing to release.
     */
    private void applyModifiers(final TimeSeriesArrays arrays) throws DataStoreException {
        assert modifiersVisible;

        final TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getModifierQueries(arrays);
        if (timeSeriesQueries == TimeSeriesQueries.NONE) {
            return;
        }
        long start = System.nanoTime();
        final TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(timeSeriesQueries);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        if (referencedBlobs.length == 0) {
            return;
        }

        try {
            checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

            // Only enabled modifiers supply local ids and are loaded, while the group set is taken
            // from all referenced blobs.
            final TimeSeriesBlob[] enabledModifiers = TimeSeriesBlob.remainEnabledModifiers(referencedBlobs);
            final IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(enabledModifiers);
            final IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);

            start = System.nanoTime();
            blobs.loadWhenNotExceedingCacheSize(enabledModifiers, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);

            int n = arrays.size();
            for (int i = 0; i < n; i++) {
                checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

                TimeSeriesArray array = arrays.get(i);
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                final TimeSeriesGroup modifierTimeSeriesGroup = header.getModifierTimeSeriesGroup();
                // An array may get both its general modifier group and its
                // ensemble-member-specific group applied, in that order.
                if (modifierTimeSeriesGroup != null) {
                    applyModifiers(array, referencedLocalIntIds, referencedTimeSeriesGroups, modifierTimeSeriesGroup);
                }

                final TimeSeriesGroup specificEnsembleMemberModifierTimeSeriesGroup = header.getSpecificEnsembleMemberModifierTimeSeriesGroup();
                if (specificEnsembleMemberModifierTimeSeriesGroup != null) {
                    applyModifiers(array, referencedLocalIntIds, referencedTimeSeriesGroups, specificEnsembleMemberModifierTimeSeriesGroup);
                }
            }

        } finally {
            // Runs even if applying a modifier throws, so the reference counters raised above are
            // always lowered again.
            start = System.nanoTime();
            blobs.clearCache(cache);
            blobs.decrementReferenceCounter(referencedBlobs);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);
        }

    }

    /**
     * Fills neededBlobs with the blobs of the given modifier group over the header's stored view
     * period and applies each one to the array. Returns without change when none are found.
     */
    private void applyModifiers(final TimeSeriesArray array,
                                final IntSet referencedLocalIntIds,
                                final IntSet referencedTimeSeriesGroups,
                                final TimeSeriesGroup modifierTimeSeriesGroup) throws DataStoreException {
        assert modifiersVisible;

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        if (modifierTimeSeriesGroup == null) {
            return;
        }

        // The group is expected to be registered already; an index of -1 means it is not.
        assert modifierTimeSeriesGroup.getIndex() != -1;

        findNeededBlobs(referencedLocalIntIds, referencedTimeSeriesGroups, modifierTimeSeriesGroup, header.getStoredViewPeriod(), Period.NEVER, SystemActivityDescriptor.NONE, ModuleRunDescriptor.NONE, header.getExternalForecastTime(), null);
        if (neededBlobsSize == 0) {
            return;
        }

        // Rating curve arrays get modifiers in buffer order and are then trimmed to the wanted
        // period within the maximum view period. Other arrays get modifiers in reverse buffer
        // order and are not trimmed.
        if (array.getType() == TimeSeriesArray.Type.RATING_CURVE) {
            int n = neededBlobsSize;
            for (int i = 0; i < n; i++) {
                applyModifier(array, neededBlobs[i], modifierTimeSeriesGroup);
            }
            TimeSeriesViewUtils.remainWantedPeriod(array, header, headerFactory.getMaximumViewPeriod());
        } else {
            for (int i = neededBlobsSize - 1; i >= 0; i--) {
                applyModifier(array, neededBlobs[i], modifierTimeSeriesGroup);
            }
        }
    }

}
