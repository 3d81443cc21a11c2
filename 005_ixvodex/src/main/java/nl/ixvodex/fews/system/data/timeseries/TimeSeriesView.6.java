/*
 * Builds time series headers for many kinds of query (time series sets, locations, filters,
 * samples, rating curves, lookup tables), reads rating curves valid at the view's system time, and
 * amalgamates stored time series rows into new blobs. Every header-creating method hands a
 * consumer, often `headers::add`, to `headerFactory` and then post-processes the collected
 * headers. When `thresholdsVisible` is set, threshold value sets are attached. When
 * `defaultCreationTime` has been set, it is stamped on each header. The view keeps mutable
 * per-instance state (flags, `keysBuffer`, amalgamate counters). `amalgamate` refuses to run
 * unless both `validatedOnWrite` and `removeDeletedOnRead` have been switched off first.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobDiskspaceCalculator;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {
    private static final Logger log = LogManager.getLogger();
    /**
     * Per-thread scratch array shared by all views. `amalgamate` takes it out with
     * `TimeSeriesViewUtils.getBuffer` and puts it back in a `finally` block, so it is returned
     * even when an amalgamate step throws.
     */
    private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();
    /**
     * Both this flag and `validatedOnWrite` start true. `amalgamate` throws
     * `IllegalStateException` unless a caller has set both to false beforehand.
     */
    private boolean removeDeletedOnRead = true;
    private boolean validatedOnWrite = true;
    /**
     * When true, every header-creating method except the rating curve and lookup table ones passes
     * its result through `addThresholdValueSetsToHeaders` before returning.
     */
    private boolean thresholdsVisible = false;
    /**
     * Blob cache handed to `TimeSeriesBlobDiskspaceCalculator` when `amalgamate` measures the disk
     * space of the rows it just wrote.
     */
    private TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    /**
     * Read only by `getStopper`, which turns any other value into a limit on how many headers the
     * factory collects per call.
     */
    private int maxNrOfHeaders = Integer.MAX_VALUE; // if set to Integer.MAX_VALUE no maximum is applied.
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    /**
     * Reference instant for the rating curve readers, which pick the curve in effect at this time.
     */
    private final long systemTime;
    /**
     * Reset to zero at the start of each `amalgamate` run. Afterwards, together with
     * `amalgamateReadDiskSpace`, it serves as the baseline that the written rows and disk space
     * are compared against.
     */
    private int amalgamateBlobsRead = 0;
    private long amalgamateReadDiskSpace = 0;
    /**
     * `Long.MIN_VALUE` is the "not set" marker. Any other value overwrites the creation time of
     * every header the create methods return.
     */
    private long defaultCreationTime = Long.MIN_VALUE;

    /**
     * Creates the time series header for the matching of a timeSeriesSets. If one or more timeSeries are found, the
     * first one will returned. Otherwise null is returned.
     */
    public FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        checkThread();
        // Capacity 1 because only the first matching header is returned.
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(1);
        // The factory pushes each match into the list through the `headers::add` consumer.
        headerFactory.createTimeSeriesHeader(timeSeriesSet, headers::add);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(headers);
        }
        // Applied to every collected header, although callers only receive the first one.
        if (defaultCreationTime != Long.MIN_VALUE) headers.forEach(h -> ((FewsTimeSeriesHeader)h).setCreationTime(defaultCreationTime));
        // Returns null rather than an empty result when the factory found no match.
        return headers.isEmpty() ? null : headers.get(0);
    }

    // --------------------------------------------------------------------------------------------------------
    // Methods to find headers for Rating Curves and Lookup Tables

    public FewsTimeSeriesHeaders createAvailableRatingCurveHeaders() throws DataStoreException{
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        // Searches all locations of the region configuration. The value type selects rating curves
        // instead of lookup tables.
        headerFactory.createAvailableRatingCurveOrLookupHeaders(regionConfig.getLocations(), TimeSeriesValueType.RATING_CURVE, headers);
        return headers;
    }

    public FewsTimeSeriesHeaders createAvailableLookupTableHeaders() throws DataStoreException{
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        headerFactory.createAvailableRatingCurveOrLookupHeaders(regionConfig.getLocations(), TimeSeriesValueType.LOOKUP_TABLE, headers);
        return headers;
    }

    public FewsTimeSeriesHeaders createAvailableLookupTableHeaders(Locations locations) throws DataStoreException{
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        // Same as the no-argument variant, but restricted to the given locations instead of the
        // whole region.
        headerFactory.createAvailableRatingCurveOrLookupHeaders(locations, TimeSeriesValueType.LOOKUP_TABLE, headers);
        return headers;
    }

    public FewsTimeSeriesHeaders createReadRatingCurvesHeaders(Locations locations) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        // The false flag is the only difference from
        // `createReadRatingCurvesHeadersIncludingWithQualifiers`, which passes true.
        headerFactory.createReadRatingCurvesHeaders(locations, headers, false);
        return headers;
    }

    public FewsTimeSeriesHeaders createReadRatingCurvesHeadersIncludingWithQualifiers(Locations locations) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        headerFactory.createReadRatingCurvesHeaders(locations, headers, true);
        return headers;
    }

    public FewsTimeSeriesHeader createReadRatingCurvesHeader(Location location, QualifierSet qualifierSet) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(1);
        // Capacity 1 and first-only return mirror `createTimeSeriesHeader`. Null means no rating
        // curve header exists for this location and qualifier set.
        headerFactory.createReadRatingCurvesHeader(location, qualifierSet, headers::add);
        return headers.isEmpty() ? null : headers.get(0);
    }

    public FewsTimeSeriesHeader createReadLookupTableHeader(Location location, Parameter lookupTableOuput, Parameter lookupTableInput, QualifierSet qualifierSet) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(1);
        headerFactory.createReadLookupTableHeader(location, lookupTableOuput, lookupTableInput, qualifierSet, headers);
        return headers.isEmpty() ? null : headers.get(0);
    }

    public Map<Location,RatingCurve> readSystemTimeRatingCurves(Locations locations) throws DataStoreException {
        checkThread();
        Map<Location,RatingCurve> result = new HashMap<>();
        // One series is read per rating curve header. Each series holds the successive curves of
        // one location over time.
        TimeSeriesArrays<FewsTimeSeriesHeader> ratingCurvesSeries = read(createReadRatingCurvesHeaders(locations));
        for (int index = 0, count = ratingCurvesSeries.size(); index < count; index++) {
            TimeSeriesArray<FewsTimeSeriesHeader> ratingCurveSeries = ratingCurvesSeries.get(index);
            // Empty series are skipped, so the index searches below always have at least one entry
            // to find.
            if (!ratingCurveSeries.isEmpty()){
                Location location = ratingCurveSeries.getHeader().getLocation();
                // Takes the curve in force at system time. Example: curves at t=10 and t=20 with
                // systemTime=15 give the t=10 curve. With systemTime=5 nothing lies at or before
                // it, so the first later curve (t=10) is used.
                int systemIndex = ratingCurveSeries.lastIndexBeforeOrAtTime(systemTime);
                if (systemIndex == -1)
                    systemIndex = ratingCurveSeries.firstIndexAfterTime(systemTime); // can still happen for new table on a moment past the queried time
                assert systemIndex != -1;
                // `putIfAbsent` keeps the first series read for a location, so later series for
                // the same location do not replace its curve.
                result.putIfAbsent(location, ratingCurveSeries.getRatingCurve(systemIndex));
            }
        }
        return result;
    }

    public RatingCurve readSystemTimeRatingCurve(Location location, QualifierSet qualifierSet) throws DataStoreException {
        checkThread();
        TimeSeriesArray<FewsTimeSeriesHeader> ratingCurveSeries = read(createReadRatingCurvesHeader(location, qualifierSet));
        // No stored curve for this location and qualifier set gives null, not an exception.
        if(ratingCurveSeries.isEmpty()) return null;
        // Uses the same fallback as `readSystemTimeRatingCurves`: the last curve at or before
        // system time, else the first one after it.
        int systemIndex = ratingCurveSeries.lastIndexBeforeOrAtTime(systemTime);
        if (systemIndex == -1)
            systemIndex = ratingCurveSeries.firstIndexAfterTime(systemTime); // can still happen for new table on a moment past the queried time
        assert systemIndex != -1;
        return ratingCurveSeries.getRatingCurve(systemIndex);
    }

    // --------------------------------------------------------------------------------------------------------
    // Methods to create headers that can be used for the reading of timeseries
    
    /**
     * Creates the time series header for the matching of a timeSeriesSets. If one or more timeSeries are found, the
     * first one will returned. Otherwise null is returned.
     */
    public FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location) throws DataStoreException {
        checkThread();
        // For sets with a location relation, the set is first narrowed to the given location
        // before headers are created.
        if (timeSeriesSet.getLocationRelation() != LocationRelation.NONE) {
            timeSeriesSet = timeSeriesSet.createSubSet(location);
        }
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(1);
        // The location is passed for both location arguments of the factory call.
        headerFactory.createTimeSeriesHeader(timeSeriesSet, location, location, headers);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(headers);
        }
        if (defaultCreationTime != Long.MIN_VALUE) headers.forEach(h -> ((FewsTimeSeriesHeader)h).setCreationTime(defaultCreationTime));
        return headers.isEmpty() ? null : headers.get(0);
    }

    /**
     * Creates the time series header for the matching of a timeSeriesSet, location and ensemble member. If one or more
     * timeSeries are found, the first one will returned. Otherwise null is returned.
     */
    public FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location, EnsembleMember ensembleMember) throws DataStoreException {
        checkThread();
        if (timeSeriesSet.getLocationRelation() != LocationRelation.NONE) {
            timeSeriesSet = timeSeriesSet.createSubSet(location);
        }
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(1);
        // The ensemble member is passed on to the factory in addition to the location.
        headerFactory.createTimeSeriesHeader(timeSeriesSet, location, location, ensembleMember, headers);
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(headers);
        }
        if (defaultCreationTime != Long.MIN_VALUE) headers.forEach(h -> ((FewsTimeSeriesHeader)h).setCreationTime(defaultCreationTime));
        return headers.isEmpty() ? null : headers.get(0);
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(FewsTimeSeriesHeaders targetHeaders, boolean includeQualifiers) throws DataStoreException {
        checkThread();
        // Sized to the number of target headers, since roughly one result per target is expected.
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(targetHeaders.size());
        // The stopper lets the factory stop early once `maxNrOfHeaders` headers have been
        // collected.
        headerFactory.createTimeSeriesHeaders(targetHeaders, includeQualifiers, headers::add, getStopper(headers));
        if (defaultCreationTime != Long.MIN_VALUE) headers.forEach(h -> ((FewsTimeSeriesHeader)h).setCreationTime(defaultCreationTime));
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(headers);
        }
        return headers;
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesInfos infos) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        headerFactory.createTimeSeriesHeaders(infos, headers::add, getStopper(headers));
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(headers);
        }
        if (defaultCreationTime != Long.MIN_VALUE) headers.forEach(h -> ((FewsTimeSeriesHeader)h).setCreationTime(defaultCreationTime));
        return headers;
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        headerFactory.createTimeSeriesHeaders(timeSeriesSets, headers::add, getStopper(headers));
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(headers);
        }
        if (defaultCreationTime != Long.MIN_VALUE) headers.forEach(h -> ((FewsTimeSeriesHeader)h).setCreationTime(defaultCreationTime));
        return headers;
    }

    /**
     * Reusable key buffer shared by the Location/Period and Filters overloads. Its contents belong
     * to whichever call is running.
     */
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(Sample sample) throws DataStoreException {
        // Returns an empty result when there is no sample, without consulting the region
        // configuration.
        if (sample == Sample.NONE)
            return new FewsTimeSeriesHeaders(0);
        // The sample refers to its location by persistent id. An id unknown to the region
        // configuration also yields an empty result.
        Location location = regionConfig.getLocations().getByPersistentId(sample.getLocationId());
        if (location == null)
            return new FewsTimeSeriesHeaders(0);
        // Queries only the single instant of the sample time.
        return createTimeSeriesHeaders(location, Period.create(sample.getTime()));
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(Location location, Period period) throws DataStoreException {
        checkThread();
        // `Location.NONE` short-circuits to an empty result before the factory is called.
        if (location == Location.NONE)
            return new FewsTimeSeriesHeaders(0);
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        headerFactory.createTimeSeriesHeaders(location, period, keysBuffer, headers::add, getStopper(headers));
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(headers);
        }
        if (defaultCreationTime != Long.MIN_VALUE) headers.forEach(h -> ((FewsTimeSeriesHeader)h).setCreationTime(defaultCreationTime));
        return headers;
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(Filters filters) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        headerFactory.createTimeSeriesHeaders(filters, keysBuffer, headers::add, getStopper(headers));
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(headers);
        }
        if (defaultCreationTime != Long.MIN_VALUE) headers.forEach(h -> ((FewsTimeSeriesHeader)h).setCreationTime(defaultCreationTime));
        return headers;
    }

    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        headerFactory.createTimeSeriesHeaders(timeSeriesSet, headers::add, getStopper(headers));
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(headers);
        }
        if (defaultCreationTime != Long.MIN_VALUE) headers.forEach(h -> ((FewsTimeSeriesHeader)h).setCreationTime(defaultCreationTime));
        return headers;
    }

    private BooleanSupplier getStopper(FewsTimeSeriesHeaders headers) {
        // The default of `Integer.MAX_VALUE` means no limit, so the stopper always answers
        // "continue".
        if (maxNrOfHeaders == Integer.MAX_VALUE)
            return () -> false;
        // Copies the field into a local, so the lambda keeps the limit in force at creation time
        // even if the field changes later.
        int maxNrOfHeaders = this.maxNrOfHeaders;
        // The stopper is polled while the list grows. With a limit of 500, it starts returning
        // true once 500 headers are present.
        return () -> headers.size() >= maxNrOfHeaders;
    }
    
    /**
     * Reduces the number of timeblobs 
     * Amalgamate can only be called if removeDeletedOnRead and validatedOnWrite are set to false.
     * 
     * @param descriptors - the activities to be included in the amalgamated blobs.
     * @param timeout - timeoutfactory
     * @param processedRowIds - output - the processedRowIds
     * @throws DataStoreException
     */
    public boolean amalgamate(SystemActivityDescriptor[] descriptors, Timeout timeout, RowIdSet processedRowIds, BooleanOutput inSync) throws DataStoreException {
        // Enforces the documented precondition before any state is touched.
        if (validatedOnWrite) throw new IllegalStateException("validatedOnWrite");
        if (removeDeletedOnRead) throw new IllegalStateException("removeDeletedOnRead");
        checkThread();
        // Statistics calculation is enabled on the shared array builder for the rows built during
        // amalgamation.
        arrayBuilder.setCalculateStatistics(true);
        // The counters are cleared so the final comparison only reflects this run.
        amalgamateBlobsRead = 0;
        amalgamateReadDiskSpace = 0;
        // All amalgamated rows are written under this single new blob id. The id is later used to
        // select exactly those rows for the size report.
        long amalgamatedBlobId = blobs.newBlobId(creatorSystemActivityDescriptor);
        TimeSeriesValueType[] types = TimeSeriesValueType.values();
        // There is one per-type call below for each of the seven value types. The assertion
        // catches a type added without a matching call.
        assert types.length == 7;  // This method needs to be extended if more types are added
        TimeSeriesArray<TimeSeriesHeader> scalarsBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        ElapsedTime.start();
        boolean success;
        Set<SystemActivityDescriptor> amalgamateDescriptors = new HashSet<>();
        try {
            // The `&&` chain stops at the first type that returns false. Remaining types are then
            // not processed, and false is returned after the size report.
            success = amalgamateScalars(        descriptors, timeout, scalarsBuilderBuffer, processedRowIds, amalgamateDescriptors, inSync) &&
                      amalgamateGrids(          descriptors, timeout, scalarsBuilderBuffer, processedRowIds, amalgamateDescriptors, inSync) &&
                      amalgamateLongitudinalProfiles( descriptors, timeout, scalarsBuilderBuffer, processedRowIds, amalgamateDescriptors, inSync) &&
                      amalgamatePolygonsProfiles(     descriptors, timeout, scalarsBuilderBuffer, processedRowIds, amalgamateDescriptors, inSync) &&
                      amalgamateRatingCurves(         descriptors, timeout, scalarsBuilderBuffer, processedRowIds, amalgamateDescriptors, inSync) &&
                      amalgamateLookUpTables(         descriptors, timeout, scalarsBuilderBuffer, processedRowIds, amalgamateDescriptors, inSync) &&
                      amalgamateSamples(              descriptors, timeout, scalarsBuilderBuffer, processedRowIds, amalgamateDescriptors, inSync);
        } catch (Exception e) {
            // Any failure, checked or unchecked, reaches the caller as a `DataStoreException`.
            throw DataStoreException.convert(e);
        } finally {
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarsBuilderBuffer);
        }
        // Flushing first makes the just-written rows visible to the reference-counted query below.
        blobs.flush(); // the following reads must read data that is just stored.
        // Counts a reference on every blob of the creating activity. The `finally` block below
        // releases them whether or not the filtering and size calculation succeed.
        TimeSeriesBlob[] allBlobs = blobs.incrementReferenceCounter(
                new SystemActivityDescriptor[]{creatorSystemActivityDescriptor}, TimeSeriesQueries.ALL);
        // This local shadows the `blobs` field, so the store is reached through `this.blobs` from
        // here on.
        TimeSeriesBlob[] blobs;
        long amalgamatedDiskSpace;
        try{
            // Keeps only the rows carrying the amalgamated blob id allocated at the start.
            blobs = TimeSeriesBlob.clasz.newArrayFromWhere(allBlobs, b -> b.getBlobId() == amalgamatedBlobId);
            amalgamatedDiskSpace = new TimeSeriesBlobDiskspaceCalculator(this.blobs, cache, regionConfig.getLocations()).calculate(blobs);
        }finally{
            this.blobs.decrementReferenceCounter(allBlobs);
        }
        TimeSeriesBlob.getJoinedPeriod(blobs);
        // Builds a summary of row count, formatted disk space and covered period per time step for
        // the log message.
        String amalgamatedDescription = String.format("%d rows (%s, %s)", blobs.length, ByteSize.toStringLazy(amalgamatedDiskSpace), TimeSeriesViewUtils.getPeriodPerTimeStep(blobs, regionConfig.getTimeSteps()));
        Object amalgamateReadDiskSpaceText = ByteSize.toStringLazy(amalgamateReadDiskSpace);
        String amalgamateDescriptorsText = TimeSeriesViewUtils.getAmalgamatedRunsText(amalgamateDescriptors);
        // `&&` binds tighter than `||`. The result counts as acceptable when both rows and disk
        // space stay within 110% of what was read, or when the result is small anyway (at most 100
        // rows or at most 10 MiB). Example: 200 rows and 50 MB read give limits of 220 rows and 55
        // MB, so 215 rows at 54 MB is logged as info.
        if ( blobs.length <= amalgamateBlobsRead * 110/100 &&
             amalgamatedDiskSpace <= amalgamateReadDiskSpace * 110l / 100l ||
             blobs.length <= 100 || 
             amalgamatedDiskSpace <= 10l * 1024l * 1024l) {
            log.info("Amalgamate.Info: %s, %d rows (%s) amalgamated to %s", amalgamateDescriptorsText, amalgamateBlobsRead , amalgamateReadDiskSpaceText, amalgamatedDescription);
        } else {
            // Reported as an error but not thrown, so the method still returns `success`.
            log.error("Amalgamate.Error: Amalgamate of %s increased the number of rows or disk space: %d rows (%s) amalgamated to %s", amalgamateDescriptorsText, amalgamateBlobsRead , amalgamateReadDiskSpaceText, amalgamatedDescription);
        }
        return success;
    }

    private boolean amalgamateScalars(SystemActivityDescriptor[] descriptors, Timeout timeout, final TimeSeriesArray<TimeSeriesHeader> builderBuffer, RowIdSet idsProcessed, final Set<SystemActivityDescriptor> amalgamateSamActs, final BooleanOutput inSync) throws Exception {
        // Each per-type wrapper delegates to the general `amalgamate` overload with its fixed
        // value type, here scalars.
        return amalgamate(descriptors, TimeSeriesValueType.SCALAR, timeout, builderBuffer, idsProcessed, amalgamateSamActs, inSync);
    }

    private boolean amalgamateGrids(SystemActivityDescriptor[] descriptors, Timeout timeout, final TimeSeriesArray<TimeSeriesHeader> builderBuffer, RowIdSet idsProcessed, final Set<SystemActivityDescriptor> amalgamateSamActs,  final BooleanOutput inSync) throws Exception {
        return amalgamate(descriptors, TimeSeriesValueType.GRID, timeout, builderBuffer, idsProcessed, amalgamateSamActs, inSync);
    }

    private boolean amalgamateLongitudinalProfiles(SystemActivityDescriptor[] descriptors, Timeout timeout, final TimeSeriesArray<TimeSeriesHeader> builderBuffer, RowIdSet idsProcessed, final Set<SystemActivityDescriptor> amalgamateSamActs, final BooleanOutput inSync) throws Exception {
        return amalgamate(descriptors, TimeSeriesValueType.LONGITUDINAL_PROFILE, timeout, builderBuffer, idsProcessed, amalgamateSamActs, inSync);
    }

    private boolean amalgamatePolygonsProfiles(SystemActivityDescriptor[] descriptors, Timeout timeout, final TimeSeriesArray<TimeSeriesHeader> builderBuffer, RowIdSet idsProcessed, final Set<SystemActivityDescriptor> amalgamateSamActs, final BooleanOutput inSync) throws Exception {
        return amalgamate(descriptors, TimeSeriesValueType.POLYGON, timeout, builderBuffer, idsProcessed, amalgamateSamActs, inSync);
    }

}
