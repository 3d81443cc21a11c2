package nl.ixvodex.fews.system.data.timeseries;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesThinningUtils;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

public class TimeSeriesView {
    private boolean removeDeletedOnRead = true;
    private boolean removeArchiveMissingOnRead = true;
    private boolean unreliablesVisible = true;
    private boolean onlyLinkedHistoricalVisibleWhenForecastVisible = false;
    private boolean externalCommentsVisible = true;
    private QualifierGroups sumQualifierGroups = QualifierGroups.NONE;
    private boolean archiveIntegrationBlobUsed = false;
    private final TimeSeriesBlobs blobs;
    private final ExternalTables externalTables;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final RegionConfig regionConfig;
    /**
     * Integer.MAX_VALUE leaves the number of time steps unlimited.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final long systemTime;
    private Period geometryAndRelationPeriod = null;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
    /**
     * This is captured once when the view is constructed, so getBytes is told about the
     * constructing thread, not the calling thread.
     */
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();
    private long thinningTimeResolutionMillis = 1;
    private boolean commitTransaction = false;
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

    /**
     * This returns the modifiers stored in the blobs matching the sets, keyed by descriptor and
     * paired with their ensemble member. Only configured modifier types are read, and values are
     * converted to display units.
     */
    public MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>> getTimeSeriesModifiers(final TimeSeriesSets timeSeriesSets)
            throws DataStoreException {

        final MultiHashMap<ModifierDescriptor, Box<EnsembleMember, TimeSeriesModifier>> modifierMap = new MultiHashMap<>(10);

        final TimeSeriesQueries queries = TimeSeriesViewUtils.getModifierQueries(timeSeriesSets, blobs, geometryAndRelationPeriod,
                runningTaskRunDescriptor, regionConfig.getModuleInstanceDescriptors());
        final Locations locations = timeSeriesSets.getLocations(geometryAndRelationPeriod);
        final Parameters parameters = timeSeriesSets.getParameters();
        final TimeSeriesBlob[] resources = blobs.incrementReferenceCounter(queries);
        try {
            for (final TimeSeriesBlob blob : resources) {
                // Blobs whose modifier type is not configured in the region are skipped.
                if (TimeSeriesViewUtils.isValidModifierType(regionConfig.getModifierTypes(), blob.getModifierDescriptor().getModType())) {
                    final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
                    final Ensemble ensembleMembers = blob.getEnsembleMembers();
                    int elementIndex = 0;
                    for (int index = 0, size = ensembleMembers.size(); index < size; index++) {
                        final EnsembleMember ensembleMember = ensembleMembers.get(index);
                        for (int i = 0, size1 = timeSeriesGroup.size(); i < size1; i++, elementIndex++) {
                            final TimeSeriesGroup singularTimeSeriesGroup = timeSeriesGroup.get_2(i);
                            if (queries.containsSingular(singularTimeSeriesGroup)) {
                                final TimeSeriesModifier modifier = unmarshallAndConvertModifier(locations, parameters, blob,
                                        singularTimeSeriesGroup, blobs.getBytes(blob, elementIndex, eventDispatchThread));
                                if (modifier != null) {
                                    modifierMap.add(blob.getModifierDescriptor(), new Box<>(ensembleMember, modifier));
                                    // Only the first resolvable modifier of each ensemble member
                                    // is kept; the remaining groups of that member are not
                                    // unmarshalled.
                                    elementIndex += size1 - i;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        } finally {
            // The release sits in finally so it balances the increment at 80 even when
            // unmarshalling or conversion throws.
            blobs.decrementReferenceCounter(resources);
        }
        return modifierMap;
    }

    /**
     * Unmarshall data of the timeSeriesGroup from a buffer and immediately converts the data from system to display units.
     * Returns null when the timeSeriesGroup cannot be resolved or is filtered out.
     *
     * @param displayLocations   the locations the timeSeriesGroup location should be part of.
     * @param displayParameters  the parameters the timeSeriesGroup parameter should be part of.
     * @param timeSeriesGroup    the timeSeriesGroup that will be read from the buffer.
     * @param bytes              the buffer data to be unmarshalled.
     * @return the unmarshalled modifier
     */
    private TimeSeriesModifier unmarshallAndConvertModifier(final Locations displayLocations, final Parameters displayParameters,
            final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup, final byte[] bytes) {
        // Null bytes mean the element holds no data.
        if (bytes == null) return null;

        final TimeStep timeStep = TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep());
        if (timeStep == null) {
            return null;
        }

        final Location systemLocation = regionConfig.getLocations().getByPersistentId(timeSeriesGroup.getLocationId());
        if (systemLocation == null) {
            return null;
        }

        if (!displayLocations.contains(systemLocation)) {
            return null;
        }

        Parameter systemParameter;
        // A group without a parameter id gets Parameter.NONE and is not filtered against
        // displayParameters.
        if (timeSeriesGroup.getParameterId() == null) {
            systemParameter = Parameter.NONE;
        } else {
            systemParameter = regionConfig.getParameters().getByPersistentId(timeSeriesGroup.getParameterId());
            if (systemParameter == null) {
                return null;
            }

            if (!displayParameters.contains(systemParameter)) {
                return null;
            }
        }

        final TimeSeriesModifier modifier = blob.toTimeSeriesModifier(timeSeriesGroup, timeStep, null, bytes);
        if (modifier == null) {
            return null;
        }
        // geometryAndRelationPeriod starts as null and must be set before this runs, because its
        // start time is dereferenced here and in addModifier.
        return TimeSeriesViewUtils.convertFromSystemUnits(modifier, systemParameter, systemLocation,
                regionConfig.getParameters().getRatingCurveParameters(), headerFactory.isDisplayUnitsUsed(), headerFactory.isLocalDatum(),
                geometryAndRelationPeriod.getStartTime());
    }

    /**
     * Adds a modifier to the blobs of all time series keys matching the given sets.
     * The modifiers period should be within the supported time stamp period.
     *
     * @param modifierDescriptor the modifier type and additional time stamp of the modifier
     * @param displaySets              the locations / parameters to which this modifier applies
     * @param modifier           the actual modifier, converted to system units before storing. It's period must be within the supported time stamp (not geometry) period
     * @throws DataStoreException when modifier can't be stored.
     */
    public void addModifier(final ModifierDescriptor modifierDescriptor, final TimeSeriesSets displaySets,
            final TimeSeriesModifier modifier) throws DataStoreException {
        // A NONE or template descriptor is rejected, as are null or empty sets and a null
        // modifier.
        Arguments.require.notNull(displaySets)
                .not(displaySets.isEmpty())
                .notNullAndNotSame(ModifierDescriptor.NONE, modifierDescriptor)
                .not(ModifierDescriptor::isTemplate, modifierDescriptor)
                .notNull(modifier);

        // This is an exact class match, so subclasses of TimeValueTimeSeriesModifier skip the time
        // step checks.
        if (modifier.getClass() == TimeValueTimeSeriesModifier.class) {
            TimeValueTimeSeriesModifier timeValueTimeSeriesModifier = (TimeValueTimeSeriesModifier) modifier;
            // getTimeStep returns null when the sets do not share one time step; a time/value
            // modifier needs that common step.
            if (displaySets.getTimeStep() == null)
                throw new IllegalArgumentException("All time series sets should share the same time step for time/value modifier");
            if (!timeValueTimeSeriesModifier.getTimeStep().equals(displaySets.getTimeStep()))
                throw new IllegalArgumentException("!timeValueTimeSeriesModifier.getTimeStep().equals(timeSeriesSets.getTimeStep())");
        }

        // This is checked before anything is stored, so a modifier outside the supported time
        // stamp period leaves the blobs unchanged.
        if (!blobs.getSupportedTimeStampPeriod().contains(modifier.getPeriod()))
            throw new IllegalArgumentException("Period of modifier " + modifier.getPeriod() + " should be within " +
                    blobs.getSupportedTimeStampPeriod());

        // All matching keys get one modifier converted with the first set's parameter and that
        // set's first location, so every set is converted with those units and datum. get(0)
        // throws when that set has no locations in geometryAndRelationPeriod.
        final TimeSeriesSet next = displaySets.get(0);
        final Location firstLocation = next.getLocations(geometryAndRelationPeriod).get(0);

        final TimeSeriesModifier systemModifier = TimeSeriesViewUtils.convertToSystemUnits(modifier, next.getParameter(), firstLocation,
                regionConfig.getParameters().getRatingCurveParameters(), headerFactory.isDisplayUnitsUsed(), headerFactory.isLocalDatum(),
                geometryAndRelationPeriod.getStartTime());

        final boolean perEnsembleMember = perEnsembleMember(modifierDescriptor);

        // keysBuffer is an instance field reused across calls, so it is cleared first; two calls
        // running at once would share it.
        keysBuffer.clear();
        TimeSeriesViewUtils.findModifierTimeSeriesKeys(displaySets, blobs.getTimeSeriesGroups(), geometryAndRelationPeriod, perEnsembleMember,
                regionConfig.getModuleInstanceDescriptors(), blobs, keysBuffer);

        for (int i = 0, size = keysBuffer.size(); i < size; i++) {
            final String moduleInstanceId = keysBuffer.getModuleInstanceId(i);
            // A key without a module instance id is stored under ModuleInstanceDescriptor.NONE.
            final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceId == null ? ModuleInstanceDescriptor.NONE
                    : regionConfig.getModuleInstanceDescriptors().getByPersistentId(moduleInstanceId);
            TimeSeriesBlob blob = blobs.addModifier(
                    modifierDescriptor, keysBuffer.getTimeSeriesGroup(i),
                    moduleInstanceDescriptor, keysBuffer.getEnsembleMember(i), systemModifier);
            // addModifier hands back a referenced blob; it is released at once because it is not
            // read here.
            blobs.decrementReferenceCounter(new TimeSeriesBlob[]{blob});

        }
    }

    /**
     * This is true only for a configured TimeSeriesModifierType marked per ensemble member. An
     * unknown modType or any other modifier type gives false.
     */
    private boolean perEnsembleMember(ModifierDescriptor modifierDescriptor) {
        final String modType = modifierDescriptor.getModType();
        final ModifierType modifierType = regionConfig.getModifierTypes().getModifierType(modType);
        return modifierType instanceof TimeSeriesModifierType && ((TimeSeriesModifierType) modifierType).isPerEnsembleMember();
    }

    private TimeSeriesArray<FewsTimeSeriesHeader> privateReadWithModifiers(final FewsTimeSeriesHeader header, final WorkflowDescriptor workflowDescriptor, final RowIdSet fileIds, final IntSet rowIds, final TimeSeriesQueries queries, final boolean filterOnHeaderComparator, final TimeSeriesArray<FewsTimeSeriesHeader> resultArray, final TimeSeriesArray<FewsTimeSeriesHeader> aggregatedArray, final SystemActivityDescriptor activity) throws Exception {
        final QualifierAggregationType aggregationType = header.getTimeSeriesSet().getReadTransformation().getQualifierAggregationType();
        if (aggregationType == QualifierAggregationType.NONE) {
            // Without qualifier aggregation, the persistent id of the header's qualifier set is
            // used for both reading and modifiers.
            TimeSeriesArray<FewsTimeSeriesHeader> result = privateRead(header, header.getLocation(), header.getQualifierSet().getPersistentId(), workflowDescriptor, fileIds, rowIds, queries, filterOnHeaderComparator, resultArray, aggregatedArray, activity);
            applyModifiers(result, header.getLocation(), header.getQualifierSet().getPersistentId(), fileIds, rowIds);
            return result;
        } else {
            final CharSequence[] resolvedQualifierSetIds = TimeSeriesViewUtils.getResolvedQualifierSetIds(header);
            // With no resolved qualifier sets, the header's own qualifier set id is read and no
            // modifiers are applied.
            if (resolvedQualifierSetIds.length == 0)
                return privateRead(header, header.getLocation(), header.getQualifierSetId(), workflowDescriptor, fileIds, rowIds, queries, filterOnHeaderComparator, resultArray, aggregatedArray, activity);
            else if (resolvedQualifierSetIds.length == 1) {
                final CharSequence qualifierSetId = resolvedQualifierSetIds[0];
                final TimeSeriesArray<FewsTimeSeriesHeader> result = privateRead(header, header.getLocation(), qualifierSetId, workflowDescriptor, fileIds, rowIds, queries, filterOnHeaderComparator, resultArray, aggregatedArray, activity);
                applyModifiers(result, header.getLocation(), qualifierSetId, fileIds, rowIds);
                return result;
            } else {
                // With several qualifier sets, each one is read and modified separately. The
                // arrays are then combined with the configured aggregation type.
                final TimeSeriesArray[] timeSeriesArrays = new TimeSeriesArray[resolvedQualifierSetIds.length];
                for (int i = 0; i < resolvedQualifierSetIds.length; i++) {
                    final CharSequence qualifierSetId = resolvedQualifierSetIds[i];
                    final TimeSeriesArray result = privateRead(header, header.getLocation(), qualifierSetId, workflowDescriptor, fileIds, rowIds, queries, filterOnHeaderComparator, resultArray, aggregatedArray, activity);
                    applyModifiers(result, header.getLocation(), qualifierSetId, fileIds, rowIds);
                    timeSeriesArrays[i] = result;
                }
                return TimeSeriesUtils.combine(new TimeSeriesArrays(timeSeriesArrays), header, aggregationType.getAggregationType());
            }
        }
    }

    /**
     * Read the blobs matching the header from the blob database and fill a new or an existing reusableTimeSeriesArray.
     *
     * @param header                   the meta data to identify the blobs to read
     * @param location                 location to read the blobs for
     * @param qualifierSetId           the qualifier set to read the blobs for
     * @param workflowDescriptor       the current workflowDescriptor
     * @param fileIds                  the fileIds of the blobs to read from
     * @param rowIds                   the rowIds within the blob files to read from
     * @param queries                  the specification of the to be read blobs
     * @param filterOnHeaderComparator passed on to the reading of the blobs
     * @param resultArray              the resultArray, if null or of incorrect type, a new array will be created
     * @param aggregatedArray          the array to be aggregated with the resulting array
     * @param activity                 the systemActivy to be checked for amalgamate overwrites
     * @return the reused resultArray or the new instance created to store the read data; a thinned copy when thinning applies
     */
    private TimeSeriesArray<FewsTimeSeriesHeader> privateRead(final FewsTimeSeriesHeader header, final Location location, final CharSequence qualifierSetId, final WorkflowDescriptor workflowDescriptor, final RowIdSet fileIds, final IntSet rowIds, final TimeSeriesQueries queries, final boolean filterOnHeaderComparator, final TimeSeriesArray<FewsTimeSeriesHeader> resultArray, final TimeSeriesArray<FewsTimeSeriesHeader> aggregatedArray, final SystemActivityDescriptor activity) throws Exception {
        assert header != null;

        final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray;
        // A new array is built when none is given or when its type differs from the set's array
        // type; otherwise the given array is cleared and re-initialised for this header.
        if (resultArray == null || resultArray.getType() != header.getTimeSeriesSet().getArrayType()) {
            timeSeriesArray = TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, header.getStoredViewPeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime());
        } else {
            timeSeriesArray = resultArray;
            timeSeriesArray.clear();
            final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
            timeSeriesArray.initHeader(header);
            timeSeriesArray.initTimeStep(header.getTimeStep());
            timeSeriesArray.setDefaultValueResolution(header.getParameter().getValueResolution());
            timeSeriesArray.setDefaultDomainValueResolutions(ParameterUtils.toValueResolutions(timeSeriesSet.getDomainParameters()));
            // The stored view period is pre-allocated only when the period is fixed and stays
            // within maxNrOfTimeSteps.
            if (TimeSeriesViewUtils.isPeriodFixed(header, header.getViewPeriod(), getMaximumViewPeriod()) &&
                    !TimeSeriesViewUtils.isExceedingMaxNrOfTimeSteps(header, maxNrOfTimeSteps))
                timeSeriesArray.ensurePeriod(header.getStoredViewPeriod());
            // The required geometry is only set when no geo multi-point post-processing is
            // configured.
            if (header.getTimeSeriesSet().getCoveragePostProcessing().getGeoMultiPoint().isEmpty())
                timeSeriesArray.setRequiredGeometry(header.getGeometry());
        }
        timeSeriesArray.setForecastTime(header.getExternalForecastTime());

        // Never-stored series are not read from blobs; only the grid cell availability is checked
        // and the empty array is returned.
        if (header.isNeverStored()) {
            arrayBuilder.checkGridCellAvailable(header); //Coverage
            return timeSeriesArray;
        }

        // Reading external scalar and sample historical time series from the external tables
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // External historical scalar or sample series come only from the external tables and skip
        // the blob reads below. This is not used for mirrored tables, task-run specific views or
        // while committing a transaction.
        if ((externalTables != ExternalTables.NONE) // no external tables configured
                && !externalTables.isMirror()
                && (externalTables.getTimeSeriesValuesAndFlagsTable()) != null
                && timeSeriesSet.isExternalHistoricalScalarOrSample()
                && headerFactory.getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN
                && !commitTransaction) {
            final TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
            assert header.getTimeSeriesSet().getReadTransformation() == ReadTransformation.NONE;
            assert timeSeriesGroup != null;
            if (!timeSeriesGroup.isResolved()) {
                // The group is added before resolving so that the resolution can fill it.
                blobs.getTimeSeriesGroups().addIfAbsent(timeSeriesGroup);// add in order to be filled
                TimeSeriesViewUtils.resolveTimeSeriesGroups(header, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);
            }
            externalTables.getTimeSeriesValuesAndFlagsTable().read(timeSeriesArray);

            if (externalCommentsVisible && externalTables.getTimeSeriesCommentsTable() != null) {
                externalTables.getTimeSeriesCommentsTable().read(timeSeriesArray, header.getStoredViewPeriod());
            }

            return timeSeriesArray;
        }

        // Longitudinal profiles read every location of the set at systemTime. Child-location
        // coverages read every child of the original location. All of these go into the same
        // array.
        if (!header.getTimeSeriesSet().getCoveragePostProcessing().getType().isResolvedByChildLocations() && !header.getTimeSeriesSet().isOnThyFlyVerticalProfile()) {
            if (header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile()) {
                final Locations cachedLocations = header.getTimeSeriesSet().getLocations(systemTime);
                for (int index = 0, size = cachedLocations.size(); index < size; index++) {
                    putBlobs(header, cachedLocations.get(index), qualifierSetId, workflowDescriptor, fileIds, rowIds, queries, filterOnHeaderComparator, timeSeriesArray, aggregatedArray, activity);
                }
            } else {
                putBlobs(header, location, qualifierSetId, workflowDescriptor, fileIds, rowIds, queries, filterOnHeaderComparator, timeSeriesArray, aggregatedArray, activity);
            }
        } else { // take child locations from the original location
            final Locations childLocations = header.getOriginalLocation().getChildLocations();
            for (int index = 0, n = childLocations.size(); index < n; index++) {
                putBlobs(header, childLocations.get(index), qualifierSetId, workflowDescriptor, fileIds, rowIds, queries, filterOnHeaderComparator, timeSeriesArray, aggregatedArray, activity);
            }
        }

        // Apply thinning when a thinning resolution is set, no qualifier groups are summed and the array is scalar.
        if (thinningTimeResolutionMillis > 1 && sumQualifierGroups == QualifierGroups.NONE && timeSeriesArray.isScalar()) {
            // Thinning applies only when the resolution is above 1 ms, so the default of 1
            // disables it; the thinned result is returned in place of the filled array.
            return TimeSeriesThinningUtils.applyThinning(timeSeriesArray, thinningTimeResolutionMillis, false, true);
        }

        return timeSeriesArray;
    }

    /**
     * Extract the blobs matching the header at the given locations and put the data in resultArray.
     *
     * @param header             FewsTimeSeriesHeader describing which data we are looking for
     * @param location           Location of the blob to extract
     * @param qualifierSetId     the qualifier set of the blob to extract
     * @param workflowDescriptor the current workflowDescriptor
     * @param fileIds            RowIdSet with fileIds of the to be read blobs
     * @param rowIds             IntSet with rowIds of the to be read blobs within the corresponding files
     * @param queries            TimeSeriesQueries for the to be read blobs
     * @param filterOnComparator passed on to the reading of the blobs
     * @param resultArray        TimeSeriesArray to put the data of the blobs in
     * @param aggregatedArray    the array to be aggregated with the resulting array
     * @param activity           the systemActivity to check for amalgamate overwrites
     */
    private void putBlobs(final FewsTimeSeriesHeader header, final Location location, final CharSequence qualifierSetId, final WorkflowDescriptor workflowDescriptor, final RowIdSet fileIds, final IntSet rowIds, final TimeSeriesQueries queries, final boolean filterOnComparator, final TimeSeriesArray<FewsTimeSeriesHeader> resultArray, final TimeSeriesArray<FewsTimeSeriesHeader> aggregatedArray, final SystemActivityDescriptor activity) throws DataStoreException {
        // The builder is reset for each location read into the result array.
        arrayBuilder.reset();

        final TimeSeriesGroup cachedTimeSeriesGroup = header.getResolvedTimeSeriesGroups();
        if (cachedTimeSeriesGroup == null) return; // if no nothing found return

        // The flag is reset for each location, so the removeArchiveMissings step at 381 only
        // reacts to archive-integrated blobs read for this location.
        archiveIntegrationBlobUsed = false; // set to true when we read a blob integrated from the archive.

        final TimeSeriesGroup timeSeriesGroup = TimeSeriesGroup.getTimeSeriesGroup(cachedTimeSeriesGroup, location,qualifierSetId,header.getEnsembleMember() != EnsembleMember.MAIN, false, header.getTimeSeriesType());
        // Long.MAX_VALUE is passed as the transaction limit, and at 368 a returned Long.MAX_VALUE
        // is treated as no forecast transaction having been read.
        long transactionId = putBlobs(header, workflowDescriptor, fileIds, rowIds, queries, filterOnComparator, resultArray, aggregatedArray, activity, timeSeriesGroup, header.getModuleRunDescriptor(), Long.MAX_VALUE);

        // The cycle is applied after the forecast blobs and before the simulated historical blobs
        // are added.
        applyCycle(header, filterOnComparator, resultArray, aggregatedArray, timeSeriesGroup);

        // With onlyLinkedHistoricalVisibleWhenForecastVisible set, simulated historical data is
        // read only when the forecast read returned a transaction; otherwise it is read whenever a
        // historical module run is linked.
        if (header.getSimulatedHistoricalModuleRunDescriptor() != ModuleRunDescriptor.NONE &&
                (transactionId != Long.MAX_VALUE || !onlyLinkedHistoricalVisibleWhenForecastVisible)) {
                    TimeSeriesGroup historicalGroup =TimeSeriesGroup.getTimeSeriesGroup(cachedTimeSeriesGroup, location,qualifierSetId, header.getEnsembleMember() != EnsembleMember.MAIN, false, TimeSeriesType.SIMULATED_HISTORICAL);
                    // When a non-main ensemble member has no historical group of its own, the main
                    // member's historical group is used instead.
                    if (historicalGroup == null && header.getEnsembleMember() != EnsembleMember.MAIN) { // specific historical ensemble member not available -> take main ensemble member
                        historicalGroup =TimeSeriesGroup.getTimeSeriesGroup(cachedTimeSeriesGroup, location,qualifierSetId, false, false, TimeSeriesType.SIMULATED_HISTORICAL);
                    }
            // The historical read is limited to transactionId - 1, so it stays below the
            // forecast's transaction; for example, forecast transaction 500 limits the historical
            // blobs to 499.
            putBlobs(header, workflowDescriptor, fileIds, rowIds, queries, filterOnComparator, resultArray, aggregatedArray, activity, historicalGroup, header.getSimulatedHistoricalModuleRunDescriptor(), transactionId - 1);
        }

        // Deleted values are only removed from irregular series.
        if (removeDeletedOnRead && resultArray.getTimeStep() == IrregularTimeStep.INSTANCE) {
            resultArray.removeDeleted();
        }

        if (removeArchiveMissingOnRead && archiveIntegrationBlobUsed) {
            resultArray.removeArchiveMissings();
        }

        if (!unreliablesVisible) {
            resultArray.replaceUnreliablesWithMissings();
        }

        // Outside cycles, the array is clipped to the maximum view period. It is cut off at the
        // current virtual time when data after virtual time is hidden.
        if (header.getTimeSeriesSet().getCycle() == TimeSpan.NONE) // aparte afhandeling van cyclisch probleem: zie applyCycle()
            TimeSeriesViewUtils.remainWantedPeriod(resultArray, header,
                    TimeSeriesViewUtils.isDataAfterVirtualTimeHidden(header.getTimeSeriesSet()) ?
                            headerFactory.getMaximumViewPeriod().getCommon(Long.MIN_VALUE, VirtualTime.currentTimeMillis())
                            : headerFactory.getMaximumViewPeriod());

        // Amalgamate overwrites are checked only after all filtering of this location is done.
        checkForAmalgamateOverwrites(activity, header);
    }

}
